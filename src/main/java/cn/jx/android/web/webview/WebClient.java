package cn.jx.android.web.webview;

import android.webkit.WebViewClient;

/**
 * BridgeWebView 使用的 WebViewClient，页面回调由子类覆写
 * （shouldOverrideUrlLoading(WebView, WebResourceRequest) 默认转给 shouldOverrideUrlLoading(WebView, String)）
 */
public class WebClient extends WebViewClient {
}
