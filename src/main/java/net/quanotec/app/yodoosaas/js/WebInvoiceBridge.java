/*
 * The page's calls arrive on a WebView thread, and the bridge forwards each one to the registered
 * listener on the main thread.
 */
package net.quanotec.app.yodoosaas.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/** The object the invoice page calls (as window.invoiceJSHook) to hand a request to the app. */
public class WebInvoiceBridge {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebInvoiceListener listener;

    /** Told on the main thread about each request of the page. */
    public interface WebInvoiceListener {
        void onResponse(String url, int code);
    }

    public void setListener(WebInvoiceListener listener) {
        this.listener = listener;
    }

    /** Called by the page with the address to query and the kind of request (4: show the invoice itself). */
    @JavascriptInterface
    public void requestFromWeb(final String url, final int code) {
        // JavascriptInterface methods do not run on the main thread, so the call is posted; the
        // listener is read when the post runs, and the request is dropped if none is set then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponse(url, code);
                }
            }
        });
    }
}
