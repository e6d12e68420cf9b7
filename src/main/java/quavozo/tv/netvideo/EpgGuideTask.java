/*
 * Runnable that makes one MainPlayer.EpgGuide static call on the stored guide, chosen by mode 0, 1
 * or 2, with tickAutohide for every other value; it holds no other state, so posting it repeatedly
 * repeats the same call.
 */
package quavozo.tv.netvideo;

public final class EpgGuideTask implements Runnable {
    public final MainPlayer.EpgGuide guide;
    public final int mode;

    public EpgGuideTask(MainPlayer.EpgGuide guide, int mode) {
        this.mode = mode;
        this.guide = guide;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainPlayer.EpgGuide.scrollToCurrent(guide);
                return;
            case 1:
                MainPlayer.EpgGuide.focusCurrentChannel(guide);
                return;
            case 2:
                MainPlayer.EpgGuide.show(guide);
                return;
            default:
                MainPlayer.EpgGuide.tickAutohide(guide);
                return;
        }
    }
}
