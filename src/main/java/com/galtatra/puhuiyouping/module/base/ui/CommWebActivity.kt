/*
 * Shows either a URL page or a server article, depending on which extra the launching intent
 * carries, and closes when it carries neither. For a URL, it installs a WebClient that hides the
 * WebView and shows ConfigModel's loading dialog during each page load, then defers to the base
 * initData. For an article key, it fetches the HTML content through ConfigModel and loads it into
 * the same WebView.
 */
package com.galtatra.puhuiyouping.module.base.ui

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView

import cn.jx.android.net.APISubscriber
import cn.jx.android.web.WebInfoActivity
import cn.jx.android.web.webview.WebClient

import com.alibaba.fastjson.JSON

/**
 * 通用简单Webview
 */
class CommWebActivity : WebInfoActivity() {
    /**
     * Created on first use and tied to this activity.
     */
    val configModel: ConfigModel by lazy { ConfigModel(this) }

    companion object{
        const val WEB_TAG_KEY="web_tag_key"
        const val WEB_TAG_TYPE="web_tag_type"
    }
    override fun initData() {
        // Throws if the activity was started without extras.
        val bundle = intent.extras!!
        if (bundle.containsKey("web_url")) {//url
            bwv_webinfo.webClient = object : WebClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    configModel.showLoadingDialog()
                    // The view stays hidden until onPageFinished dismisses the dialog and shows it
                    // again.
                    view?.visibility = View.GONE
                    pb_Progress.visibility = View.GONE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    configModel.dismissLoadingDialog()
                    view?.visibility = View.VISIBLE
                }
            }
            super.initData()
        } else if (bundle.containsKey(WEB_TAG_KEY)) {//内容详情
            configModel.article(bundle.getString(WEB_TAG_KEY), object : APISubscriber<String>() {
                override fun onNext(t: String) {
                    // The content field is wrapped with a viewport meta tag, and every "<img" gets
                    // max-width 100% so images scale to the screen width.
                    val data = JSON.parseObject(t).getString("content")
                    val body: String = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> </head>" +
                            "<body>" + data.replace("<img", "<img style=\"max-width:100%;height:auto\"") + "</body></html>"
                    bwv_webinfo.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null)
                }

                override fun onError(errorCode: Int, errorMsg: String?, th: Throwable?) {
                    super.onError(errorCode, errorMsg, th)
                    // On error the activity closes instead of staying blank.
                    finish()
                }
            })
        } else {
            finish()
        }
    }
}
