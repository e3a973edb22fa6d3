/*
 * Bridges a data-change callback to the cart: the posted map supplies the quantity and SKU id, a
 * cart-add request goes through the activity's cart model, and its success callback starts the
 * cart animation.
 */
package com.galtatra.puhuiyouping.module.home.ui

import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.widget.RoundImageView

import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.util.FuncUtil

class AddToCartObserver(val activity: CommInfoActivity) : DataChangeObserver<HashMap<Int, String>> {
    // Adds the selected goods to the cart, then plays the cart animation
    override fun onDataChanged(t: HashMap<Int, String>?) {
        if (t == null) return
        val num = t[0]
        val skuId = t[1]
        val apiSubscriber = object : APISubscriber<String>() {
            override fun onNext(t: String) {
                FuncUtil.animShopCart(activity.findViewById<RoundImageView>(R.id.iv_anim_img)
                        , activity.shopWindow!!)
            }
        }
        // Requires the activity's mComyInfo to be set before the map arrives, otherwise the !!
        // throws.
        activity.shopCartModel.cartadd(activity.mComyInfo!!.goods_id,
                skuId, num, apiSubscriber)
    }
}
