/*
 * Sends requests for a single order through OrderApi and opens a share sheet for a product. Each
 * request method gets the Retrofit OrderApi proxy, casts the returned Observable to the caller's
 * T, and passes it with the subscriber to the inherited apiExecute, so results reach the caller
 * only through that subscriber. receive first asks the user to confirm in a dialog and sends
 * nothing unless they do. share builds a OnekeyShare payload and shows it, with no network call of
 * its own.
 */
package com.galtatra.puhuiyouping.module.me.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.UiUtil
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback

import com.mob.MobSDK
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.me.OrderApi

import io.reactivex.Observable

/**
 * Declares no fields; receive uses mActivity, which is not declared here, to host its dialog.
 */
class OrderModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {


    /**
     * 获取订单详情
     */
    fun <T> get_order_one(id: String?, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(OrderApi::class.java).get_order_one(id) as Observable<T>)
            .apply {
                // The cast is unchecked, so T must match what get_order_one really emits; a wrong
                // T only fails when a value reaches the subscriber.
                super.apiExecute(true, this, subscriber)
            }
    }

    /**
     * 删除订单
     */
    fun <T> del_order(id: String?, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(OrderApi::class.java).del_order(id) as Observable<T>)
            .apply {
                super.apiExecute(true, this, subscriber)
            }
    }

    /**
     * 收到货
     */
    fun <T> receive(id: String?, subscriber: APISubscriber<T>) {
        // Tapping outside cannot close the dialog, so the user must choose a button; cancel only
        // dismisses it and sends no request.
        AppDialog.Builder(mActivity.get())
            .setMessage("亲，确定已收到货物吗")
            .setCanceledOnTouchOutside(false)
            .setPositiveButton("确认") { di, _ ->
                di!!.dismiss()
                (RetrofitManager.getInstance().getApi(OrderApi::class.java).receive(id) as Observable<T>)
                    .apply {
                        // Inside apply, this is the Observable, while super still refers to
                        // OrderModel's base class, so the call works from within the button
                        // listener.
                        super.apiExecute(true, this, subscriber)
                    }
            }.setNegativeButton("取消") { di, _ ->
                di!!.dismiss()
            }
            .create()
            .show()
    }

    /**
     * 退款申请
     */
    fun <T> tui_kuan(
        order_id: String?,
        radio: String?,
        content: String?,
        goods_id: String?,
        imgs: String?,
        subscriber: APISubscriber<T>
    ) {
        (RetrofitManager.getInstance()
            .getApi(OrderApi::class.java)
            .tui_kuan(order_id, radio, content, goods_id, imgs) as Observable<T>)
            .apply {
                super.apiExecute(true, this, subscriber)
            }
    }

    /**
     * 退款金额
     */
    fun <T> tui_kuan_money(
        isLoading: Boolean,
        order_id: String?,
        goods_id: String?,
        subscriber: APISubscriber<T>
    ) {
        (RetrofitManager.getInstance().getApi(OrderApi::class.java)
            .tui_kuan_money(order_id, goods_id) as Observable<T>)
            .apply {
                // Unlike the other order calls here, the first flag comes from the caller, so the
                // refund amount can be fetched with isLoading false.
                super.apiExecute(isLoading, this, subscriber)
            }
    }


    fun share(
        goods_id: String,
        goods_name: String,
        imgurl: String
    ) {
        // The product page link carries goods_id as its id query value and is used both as the
        // title URL and as the shared URL.
        var link = "http://www.store.example/h5/#/pages/extend-view/productDetail/productDetail?id=$goods_id"
        val oks = OnekeyShare()
        oks.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
            override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
                // Sets the share type to web page for whichever platform the user picks.
                paramsToShare.shareType = Platform.SHARE_WEBPAGE
            }
        })
        oks.setCallback(object : PlatformActionListener {
            // Success shows nothing; only cancel and error show a toast.
            override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
            }

            override fun onCancel(p0: Platform?, p1: Int) {
                UiUtil.showToast("分享已取消")
            }

            override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                UiUtil.showToast(p2!!.message)
            }
        })
        oks.setImageUrl(imgurl)

        oks.setTitle("好物推荐")
        // Requires a current user, because the nickname is read with !!; for nickname N and
        // goods_name Tea the text becomes 【N】已购买"Tea".
        var text = String.format(
            "【%s】已购买\"%s\"",
            UserHelper.getInstance().user!!.nickname,
            goods_name
        )
        oks.setText(text)
        oks.setTitleUrl(link)
        oks.url = link


        // 启动分享GUI
        oks.show(MobSDK.getContext())
    }


}
