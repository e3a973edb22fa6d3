package com.galtatra.puhuiyouping.module.base.ui

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.webkit.WebView

import cn.jx.android.base.BaseApplication
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.UiUtil
import cn.jx.android.web.WebInfoActivity
import cn.jx.android.web.webview.WebClient
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.base.R
import com.galtatra.puhuiyouping.module.base.comm.PayDialogUtil

class PHCommWebActivity : WebInfoActivity() {

    /**
     * Created on first use; it drives the loading dialog and the article request.
     */
    val configModel by lazy { ConfigModel(this) }
    /**
     * Read in this class only when a pay link is handled.
     */
    val commModel by lazy { CommModel(this) }

    override fun initData() {
        val extras = intent.extras
        findViewById<View>(R.id.ic_toolbar).visibility = View.GONE
        if (null == extras) {
            throw NullPointerException()
        } else if (extras.containsKey("web_url")) {
            // The client is assigned before super.initData() so the overrides are in place for
            // that call.
            bwv_webinfo.webClient = object : WebClient() {
                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    // The page stays hidden and the dialog stays up from page start until
                    // onPageFinished makes the page visible and dismisses the dialog.
                    configModel.showLoadingDialog()
                    view?.visibility = View.GONE
                    pb_Progress.visibility = View.GONE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    view?.visibility = View.VISIBLE
                    configModel.dismissLoadingDialog()
                }

                override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                    Log.d(TAG, "shouldOverrideUrlLoading: url=$url")
                    when {
                        // Matching uses contains, so the first branch, in this order, whose text
                        // appears anywhere in the url wins.
                        url!!.contains("puhui://post/order_user_live") -> {
                            // the price follows "price=" in the url
                            val s = url.split("price=".toRegex()).toTypedArray()
                            // Takes the text after the first "price=" up to the next "&". For
                            // example, "...?price=1250.5&x=1" gives "1250.5", and the fourth
                            // argument becomes 1250 / 500 = 2 by integer division.
                            val price = s[1].substringBefore("&")
                            PayDialogUtil.showPayDialog(
                                this@PHCommWebActivity,
                                price,
                                "",
                                (price.toFloat().toInt() / 500).toString(),
                                "TAG_0",
                                commModel,
                                object : DataChangeObserver<String> {
                                    override fun onDataChanged(jsonData: String?) {
                                        val datas = JSON.parseObject(jsonData)
                                        val intValue = datas.getIntValue("pay_state")
                                        // Only a pay_state of 0 reloads the page and shows the
                                        // toast; other states are ignored.
                                        if (0 == intValue) {
                                            webView!!.reload()
                                            UiUtil.showToast("购买成功，成长值 +$price")
                                        }
                                    }
                                })
                            // Returning true keeps the WebView from loading the custom-scheme url
                            // itself.
                            return true
                        }
                        url.contains("puhui://post/login") -> {
                            JXRouter.getInstance()
                                .navigation(IUserProvider::class.java)
                                .startToLogin(BaseApplication.getInstance(), null)
                            return true
                        }
                        url.contains("puhui://post/back") -> {
                            this@PHCommWebActivity.finish()
                            return true
                        }
                    }
                    return super.shouldOverrideUrlLoading(webView, url)
                }
            }
            super.initData()
        } else if (extras.containsKey(WEB_TAG_KEY)) {
            configModel.article(extras.getString(WEB_TAG_KEY),
                object : APISubscriber<String>() {
                    override fun onNext(data: String) {
                        val o = JSON.parseObject(data)
                        val content = o.getString("content")
                        // Wraps the content in a page whose viewport fits the device width, with
                        // images capped at full width and their height scaled to match.
                        val html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> </head><body>" + content.replace("<img", "<img style=\"max-width:100%;height:auto\"") + "</body></html>"
                        bwv_webinfo.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, th: Throwable?) {
                        super.onError(errorCode, errorMsg, th)
                        // A failed request closes the screen after the inherited error handling.
                        finish()
                    }
                })
        } else finish()
    }

    override fun onBackPressed() {
        // Back always closes the activity rather than running the inherited back handling.
        finish()
    }

    companion object {
        const val WEB_TAG_KEY = "web_tag_key"
        const val WEB_TAG_TYPE = "web_tag_type"
    }
}
