package cn.jx.android.web.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 开启 JS 的 WebView，页面回调通过 WebClient 设置
 */
public class BridgeWebView extends WebView {

    private WebClient mWebClient;

    public BridgeWebView(Context context) {
        super(context);
        // Both constructors run init, so settings and the default WebClient apply however the view
        // is created.
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebClient(new WebClient());
    }

    public WebClient getWebClient() {
        return mWebClient;
    }

    public void setWebClient(WebClient webClient) {
        // Stored as well as set, so getWebClient returns the same client the WebView uses.
        mWebClient = webClient;
        setWebViewClient(webClient);
    }
}
