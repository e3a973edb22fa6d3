/*
 * Shows a draggable floating cart badge inside the app and keeps its item count in sync with the
 * server. The view is inflated through the base class, which calls initView to capture the count
 * label and make the whole window open ShopCartActivity when tapped. Every call to show refreshes
 * the count through ShopCartModel, and addCartSum reuses the same refresh but passes an observer
 * that plays a scale animation once a positive count arrives. The count label must exist before
 * any refresh response arrives.
 */
package com.galtatra.puhuiyouping.module.home.window

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.widget.window.DragWindowView

import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.ui.ShopCartActivity
import com.galtatra.puhuiyouping.module.home.vm.ShopCartModel

class ShopWindow : DragWindowView()  {

    /**
     * Created on first use; the cast requires the window's activity to be a FragmentActivity.
     */
    val shopCartModel : ShopCartModel by lazy {
        ShopCartModel(activity as FragmentActivity)
    }

    var tv_num : TextView ?= null

    override fun initLayout(): Int {
        return R.layout.ph_layout_drag
    }

    override fun initView(view: View) {
        super.initView(view)
        tv_num = view.findViewById(R.id.tv_num)

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(v?.context, ShopCartActivity::class.java)
                v?.context?.startActivity(intent)
            }
        })
    }

    /**
     * Parses the "cart_num" field from the response: for example, 3 shows the label with text "3"
     * and notifies dataChange, while 0 or less hides the label and skips the observer.
     */
    fun updataCartSum(dataChange: DataChangeObserver<String>?){
        shopCartModel.carnum(object : APISubscriber<String>(){
            override fun onNext(t: String) {

                val cartSum = JSON.parseObject(t).getIntValue("cart_num")
                if(cartSum >0){
                    tv_num!!.visibility = View.VISIBLE
                    tv_num!!.text = "${cartSum}"

                    dataChange?.onDataChanged("")

                } else {
                    tv_num!!.visibility = View.GONE
                }
            }

        })
    }

    /**
     * The animation runs only when the refreshed count is positive, because the observer is
     * notified on that branch alone.
     */
    fun addCartSum(){
        updataCartSum(object : DataChangeObserver<String>{
            override fun onDataChanged(t: String?) {
                val anim = AnimationUtils.loadAnimation(
                    context,
                    R.anim.ph_shop_car_scale
                )
                contentView.startAnimation(anim)
            }
        })
    }
    override fun generateLayoutParams(): WindowManager.LayoutParams {
        val params = super.generateLayoutParams()

        // Replaces whatever window type the base class set, making the floating view an ordinary
        // application window.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION

        return params
    }

    override fun show(context: Context?): Boolean {
        val show = super.show(context)
        // Runs after the base show so the label is already inflated; its result is returned
        // unchanged.
        updataCartSum(null)
        return show
    }

}
