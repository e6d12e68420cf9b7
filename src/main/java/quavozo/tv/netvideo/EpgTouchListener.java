/*
 * Touch listener that sends events to EpgGuide.onScrollTouch in mode 0 and to
 * MainSetup.onConfigTouch otherwise, casting the target to match.
 */
package quavozo.tv.netvideo;

import android.view.MotionEvent;
import android.view.View;

public final class EpgTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public EpgTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            default:
                return MainSetup.onConfigTouch(((MainSetup) target), view, motionEvent);
            case 0:
                // The handler's boolean is returned as is; under View.OnTouchListener, true
                // consumes the event.
                return MainPlayer.EpgGuide.onScrollTouch(((MainPlayer.EpgGuide) target), view, motionEvent);
        }
    }
}
