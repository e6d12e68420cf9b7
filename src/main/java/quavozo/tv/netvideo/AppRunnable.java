/*
 * Runnable that sets up casting for NetVideoApp: mode 0 calls initCastHost and any other mode
 * calls initCastContext, both with the stored app.
 */
package quavozo.tv.netvideo;

public final class AppRunnable implements Runnable {
    public final int mode;
    public final NetVideoApp app;

    public AppRunnable(NetVideoApp app, int i) {
        this.mode = i;
        this.app = app;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                NetVideoApp.initCastHost(this.app);
                return;
            default:
                NetVideoApp.initCastContext(this.app);
                return;
        }
    }
}
