/*
 * Runnable for MainWebview that chooses by its constructor mode: 0 calls retryAfterTimeout, any
 * other value calls runScheduledTask, each given the stored screen.
 */
package quavozo.tv.netvideo;

public final class WebviewRunnable implements Runnable {

    public final int mode;
    public final MainWebview webview;

    public WebviewRunnable(MainWebview webview, int i) {
        this.mode = i;
        this.webview = webview;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainWebview.retryAfterTimeout(this.webview);
                return;
            default:
                MainWebview.runScheduledTask(this.webview);
                return;
        }
    }
}
