package quavozo.tv.netvideo;

import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class DispatchTask implements Runnable {
    /**
     * The expected types of target and argument depend on mode, and a mismatch throws
     * ClassCastException in run.
     */
    public final Object argument;
    public final int mode;
    public final Object target;

    public DispatchTask(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 need an EpgGuide target with a String or HashMap argument. Mode 2 needs a
        // MainWebview with a Function1. Any other value needs a MainWebview with a String.
        switch (mode) {
            case 0:
                MainPlayer.EpgGuide.parseAndApply((MainPlayer.EpgGuide) target, (String) argument);
                return;
            case 1:
                MainPlayer.EpgGuide.applyEpg((MainPlayer.EpgGuide) target, (HashMap) argument);
                return;
            case 2:
                MainWebview.checkServer((MainWebview) target, (Function1) argument);
                return;
            default:
                MainWebview.showErrorDialogNow((MainWebview) target, (String) argument);
                return;
        }
    }
}
