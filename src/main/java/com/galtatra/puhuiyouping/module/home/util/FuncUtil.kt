/*
 * Helpers for the goods screen. One shows a bottom dialog for choosing product specs and sends the
 * result as an index-keyed map to a DataChangeObserver. One binds plus/minus buttons to a quantity
 * field. One plays a fly-to-cart animation from a product image to a ShopWindow. In
 * showSelectDialog, CommSpecAdapter and InitialSkuSubscriber both receive dataMap, and the adapter
 * also receives skuMap and profileMap, so they share one selection state. Callers keep the
 * returned dialog and pass it back so the next call reuses it.
 */
package com.galtatra.puhuiyouping.module.home.util

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.UiUtil

import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.bean.ComyInfo
import com.galtatra.puhuiyouping.module.home.vm.ShopCartModel
import com.galtatra.puhuiyouping.module.home.window.ShopWindow

object FuncUtil {

    fun showSelectDialog(
        selectDialog: Dialog?,
        mContext: Context,
        mComyInfo: ComyInfo,
        shopCartModel: ShopCartModel?, datachange: DataChangeObserver<HashMap<Int, String>>
    ): Dialog? {
        // A dialog passed back in is shown again as it stands. mComyInfo is then ignored, so the
        // selection from the earlier opening is kept.
        if (selectDialog != null){
            selectDialog.show()
            return selectDialog
        }
        // Defaults are count "1" and sku id "0". Price and image come from the product, and key 4
        // starts with the shop profile text.
        val dataMap: HashMap<Int, String> = HashMap()//t1:count t2:sku_id t3:price t4:imgs t5:sp_name
        val profileMap: HashMap<Int, String> = HashMap()
        dataMap.put(0,"1")
        dataMap.put(1,"0")
        dataMap.put(2,mComyInfo.price!!)
        dataMap.put(3,mComyInfo.imgs!!)
        dataMap.put(4,mComyInfo.shoplist!!.shop_profiles!!)
        // When there is no spec tree, no dialog is built and null is returned. If stock is below
        // 1, the observer gets null after a toast. Otherwise it gets the defaults at once, with
        // count 1.
        if (mComyInfo.sku_arr == null || mComyInfo.sku_arr!!.tree == null || mComyInfo.sku_arr!!.tree!!.size == 0){
            if (mComyInfo.stock!! < 1){
                UiUtil.showToast("当前商品库存不足")
                datachange.onDataChanged(null)
                return null
            }
            datachange.onDataChanged(dataMap)
            return null
        }
        // Keyed by spec group index, this holds the chosen value id per group, while profileMap
        // holds the chosen value names. The adapter shares both maps.
        var skuMap: HashMap<Int, String> = HashMap()

        val builder = AppDialog.Builder(mContext)
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.ph_dialog_comm_select, null, false)
        val dialog = builder.setContentView(contentView)
                .create(R.style.bottom_dialog_app)
        dialog.window?.setGravity(Gravity.BOTTOM)
        val params = dialog.window!!.attributes
        params.width = mContext.resources.displayMetrics.widthPixels
        dialog.show()
        val ivImg = dialog.findViewById<ImageView>(R.id.iv_img)
        val tvPrice = dialog.findViewById<TextView>(R.id.tv_price)
        val btnSure = dialog.findViewById<TextView>(R.id.btn_sure)
        dialog.findViewById<View>(R.id.ic_close).setOnClickListener { dialog.dismiss() }
        // The count is taken from the edit field's text as it is, without parsing. It is written
        // over key 0 before the shared map goes to the observer.
        btnSure.setOnClickListener {
            dialog.dismiss()
            val edtCount = dialog.findViewById<TextView>(R.id.edt_count)
            dataMap.put(0,edtCount.text.toString())
            datachange.onDataChanged(dataMap)
        }
        tvPrice.text = mComyInfo.price
        ImgLoader.loadImg(ivImg, mComyInfo.imgs, 0)
        val tvName = dialog.findViewById<TextView>(R.id.tv_name)
        tvName.text = mComyInfo.goods_name
        val tvNumber = dialog.findViewById<TextView>(R.id.tv_number)
        tvNumber.text = String.format("编号：%s", mComyInfo.goods_id)
        val rvSx = dialog.findViewById<RecyclerView>(R.id.rv_sx)
        rvSx.layoutManager = LinearLayoutManager(mContext)
        rvSx.isNestedScrollingEnabled = false
        rvSx.adapter = CommSpecAdapter(
                mContext,
                ivImg,
                mComyInfo,
                dataMap,
            skuMap,
            profileMap,
                btnSure,
                shopCartModel,
                tvPrice,
                contentView,
                rvSx,
                R.layout.ph_item_comminfo_sx,
                mComyInfo.sku_arr!!.tree)

        // preselect the first value of every spec group
        for (i in mComyInfo.sku_arr!!.tree!!.indices) {
            // Every pass of the inner loop writes v[0] again, so each group ends with its first
            // value. A group whose v is empty gets no entry.
            for (j in mComyInfo.sku_arr!!.tree!![i].v!!.indices) {
                skuMap.put(i, mComyInfo.sku_arr!!.tree!![i].v!![0].id!!)
                profileMap.put(i, mComyInfo.sku_arr!!.tree!![i].v!![0].name!!)
            }
        }
        var skuIDMsg = StringBuffer()
        // The ids are joined in group order and the trailing comma is removed. For example,
        // {0:"12",1:"34"} becomes "12,34", the id string sent to get_goodssku.
        for (i in 0 until skuMap.size) {
            skuIDMsg.append(skuMap[i])
            skuIDMsg.append(",")
        }
        skuIDMsg.delete(skuIDMsg.length-1,skuIDMsg.length)
        var profileMsg = StringBuffer()
        for (i in 0 until profileMap.size) {
            profileMsg.append(profileMap[i])
            profileMsg.append(",")
        }
        profileMsg.delete(profileMsg.length - 1, profileMsg.length)
        // Key 4 now holds the preselected spec names instead of the shop profile text.
        dataMap.put(4, profileMsg.toString())
        // Confirm starts disabled, and the button is handed to InitialSkuSubscriber together with
        // dataMap and the layout.
        btnSure.isEnabled = false
        // This path requires shopCartModel to be non-null, because `!!` throws if it is null.
        shopCartModel!!.get_goodssku(mComyInfo.goods_id,
            skuIDMsg.toString(),
            InitialSkuSubscriber(dataMap, btnSure, contentView))
        return dialog
    }

    /**
     * Both listeners share the captured count. The field's text is kept between 1 and maxSum, and
     * each change is reported with the whole layout.
     */
    fun countCZ(layout: View, maxSum: Int, datachange: DataChangeObserver<View>?){
        var count = 0
        val edtCount = layout.findViewById<TextView>(R.id.edt_count)
        try {
            // If the starting text is not an integer, count stays 0.
            count = edtCount.text.toString().toInt()
        }catch (e: Exception){}
        layout.findViewById<View>(R.id.iv_jia).setOnClickListener{
            // Text typed by the user wins. The last known count is used only when the text is not
            // an integer.
            count = edtCount.text.toString().toIntOrNull() ?: count//以输入框里的数量为准
            // With maxSum 5 and text "5", a click changes nothing and no callback is made.
            if (count >= maxSum) {
                return@setOnClickListener
            }
            // The tag keeps the value from before the change, so an observer can compare. For
            // example, 3 gives tag "3" and text "4".
            edtCount.tag = count.toString()
            count++
            edtCount.text = count.toString()
            datachange?.onDataChanged(layout)
        }
        layout.findViewById<View>(R.id.iv_jian).setOnClickListener{
            count = edtCount.text.toString().toIntOrNull() ?: count
            if (count <= 1) {
                return@setOnClickListener
            }
            edtCount.tag = count.toString()
            count--
            edtCount.text = count.toString()
            Log.d("TAG", "onClick: 1111")
            datachange?.onDataChanged(layout)
        }
    }

    fun animShopCart(goodImg: View, catWindow: ShopWindow) {

        val image_location = IntArray(2)
        goodImg.getLocationInWindow(image_location)
        // Start and end points are taken in window coordinates. The start is the image centre, and
        // the end is the cart view's horizontal centre, two fifths of the way down.
        val startX = image_location[0] + goodImg.width / 2f
        val startY = image_location[1] + goodImg.height / 2f
        val cart_location = catWindow.viewLocation
        val arrive_x = cart_location[0] + catWindow.contentView.width / 2f
        val arrive_y = cart_location[1] + catWindow.contentView.height * 2 / 5f
        val alpha = AlphaAnimation(0.0f, 1.0f)
        alpha.duration = 280

        // For the first 300 ms the image fades in over 280 ms and shrinks to 10% around its own
        // centre.
        val scaleAnim = ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnim.duration = 300

        // X moves linearly and Y accelerates. Both start at 300 ms and run for 700 ms, so the path
        // curves like a throw and ends at 1000 ms.
        val xAnim = TranslateAnimation(0f, arrive_x - startX, 0f, 0f)
        xAnim.startOffset = 300
        xAnim.duration = 700
        xAnim.setInterpolator(LinearInterpolator())

        val yAnim = TranslateAnimation(0f, 0f, 0f, arrive_y - startY)
        yAnim.startOffset = 300
        yAnim.duration = 700
        yAnim.setInterpolator(AccelerateInterpolator()) //添 加抛物线 AccelerateInterpolator 动画
        // Passing false lets each child keep its own interpolator, which the curved path depends
        // on.
        val set = AnimationSet(false)
        set.addAnimation(alpha)
        set.addAnimation(scaleAnim)
        set.addAnimation(xAnim)
        set.addAnimation(yAnim)

        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                goodImg.visibility = View.VISIBLE
            }

            // The cart count is raised only when the image arrives, and the image is hidden first.
            override fun onAnimationEnd(animation: Animation) {
                goodImg.visibility  = View.INVISIBLE
                goodImg.clearAnimation()
                set.cancel()
                animation.cancel()
                catWindow.addCartSum()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // No transform is kept after the end, so the view returns to its own place while hidden.
        set.fillAfter = false
        goodImg.startAnimation(set)
    }
}
