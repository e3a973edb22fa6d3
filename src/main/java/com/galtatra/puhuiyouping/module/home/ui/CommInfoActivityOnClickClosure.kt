package com.galtatra.puhuiyouping.module.home.ui

import android.view.View

import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.widget.RoundImageView

import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.util.FuncUtil

class CommInfoActivityOnClickClosure(activity: CommInfoActivity) : DataChangeObserver<HashMap<Int, String>> {
    val activity: CommInfoActivity = activity

    // Adds the selected goods to the cart, then plays the cart animation
    override fun onDataChanged(t: HashMap<Int, String>?) {
        if (t == null) return
        val id = t[0]
        val num = t[1]
        val apiSubscriber = object : APISubscriber<String>() {
            override fun onNext(t: String) {
                FuncUtil.animShopCart(activity.findViewById<RoundImageView>(R.id.iv_anim_img) as View
                        , activity.shopWindow!!)
            }
        }
        activity.shopCartModel.cartadd(activity.mComyInfo!!.goods_id,
                num, id, apiSubscriber)
    }
}
