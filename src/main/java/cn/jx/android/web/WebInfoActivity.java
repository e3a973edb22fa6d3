package cn.jx.android.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.jx.android.base.BaseActivity;
import cn.jx.android.content.BaseIntentKey;
import cn.jx.android.lib.base.R;
import cn.jx.android.web.webview.BridgeWebView;

/**
 * 网页页面：标题取 web_title，加载 web_url；子类可覆写 initData 加载其他内容
 */
public class WebInfoActivity extends BaseActivity {

    protected BridgeWebView bwv_webinfo;
    protected ProgressBar pb_Progress;

    @Override
    public int initLayout() {
        return R.layout.base_activity_webinfo;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bwv_webinfo = findViewById(R.id.bwv_webinfo);
        pb_Progress = findViewById(R.id.pb_Progress);
        // The bar hides at 100 and is not shown again by this code.
        bwv_webinfo.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_Progress.setProgress(newProgress);
                if (newProgress == 100) {
                    pb_Progress.setVisibility(View.GONE);
                }
            }
        });
        // This runs after BaseActivity has set the layout, so the toolbar title view exists.
        setTitle(getIntent().getStringExtra(BaseIntentKey.WEB_TITLE));
        initData();
    }

    /**
     * 加载 web_url
     */
    public void initData() {
        // Subclasses that override this to load other content need not read web_url.
        bwv_webinfo.loadUrl(getIntent().getStringExtra(BaseIntentKey.WEB_URL));
    }
}
