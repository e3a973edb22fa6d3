/*
 * Shows the result of a finished payment and offers four follow-up actions on that order. The
 * payment data arrives as a JSON string in the launching Intent. initView parses it, fills the
 * amount and points labels, and keeps the order id in order_id. onClick then branches on the
 * tapped view. The order-list, consign and refund branches each ask for confirmation in a dialog.
 * On confirm, each opens its next screen and then closes the cart, order and commodity pages plus
 * this one, so Back does not return into the finished purchase flow.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.app.Dialog
import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.galtatra.puhuiyouping.api.me.IMeProvider

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.vm.ShopCartModel

/**
 * 简述 : 支付完成提示页
 */
class PayTipsActitity : BaseActivity() {

    /**
     * Set in initView from the order JSON and later sent by the consign and refund actions. If the
     * JSON has no order_id key, it stays null.
     */
    var order_id: String? = null

    override fun initLayout(): Int {
        return R.layout.ph_activity_paytips;
    }
    /**
     * Built lazily on first use, which happens only in the consign and share branches, so just
     * viewing the page creates no model.
     */
    val shopCartModel: ShopCartModel by lazy { ShopCartModel(this) }
    override fun initView(savedInstanceState: Bundle?) {
        setTitle("支付成功")

        // Registers these four ids so taps on them reach onClick below. Each id has its own branch
        // there.
        addClickViews(R.id.tv_wyfh, R.id.tv_wyjs, R.id.tv_wytd, R.id.tv_wysd)

        // KEY_ORDER_DATA is a JSON string. It must hold order_id, money and points, and the values
        // are read as strings.
        var kdata: JSONObject = JSON.parseObject(intent.getStringExtra("KEY_ORDER_DATA"))
        order_id = kdata.getString("order_id")

        var iv_amount: TextView = findViewById(R.id.iv_amount)
        iv_amount.text = kdata.getString("money")

        var iv_jl: TextView = findViewById(R.id.iv_jl)
        // The points value is put into the template, so points "30" gives "获得积分30".
        iv_jl.text = String.format("获得积分%s", kdata.getString("points"))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_wyfh -> {
                var vDialog: Dialog = AppDialog.Builder(mContext).setMessage("收货后7日内无退货返10%可用积分！")
                        .setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            val argus: Bundle = Bundle()
                            argus.putInt("KEY_ITEM_INDEX", 2)
                            // Index 2 is passed to the order list screen, which comes from the
                            // IMeProvider found through JXRouter.
                            JXRouter.getInstance().navigation(IMeProvider::class.java).startOrderList(mContext, argus)

                            // These three calls, plus finish(), run after the next screen has been
                            // started. They clear the purchase pages from the back stack.
                            JXActivityManager.getInstance().finishActivity(CommInfoActivity::class.java)
                            JXActivityManager.getInstance().finishActivity(ShopOrderActivity::class.java)
                            JXActivityManager.getInstance().finishActivity(ShopCartActivity::class.java)
                            finish()

                        })
                        .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                        .create()
                vDialog.show()
            }
            R.id.tv_wyjs -> {
                var vDialog: Dialog = AppDialog.Builder(mContext).setMessage("选择寄售后你将获得200%的可用积分，是否继续？")
                        .setPositiveButton("是", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // Only onNext is overridden, so the screen change and closing happen
                            // only after a successful response. On failure the page stays open.
                            shopCartModel.consignment(order_id,  object : APISubscriber<String>(){
                                override fun onNext(t: String) {
                                    // The response body is a JSON string whose points field is
                                    // passed to JSTipsActitity as KEY_JF_DATA.
                                    var jdata: JSONObject = JSON.parseObject(t)

                                    val intent = Intent(mContext, JSTipsActitity::class.java)
                                    intent.putExtra("KEY_ORDER_ID", order_id)
                                    intent.putExtra("KEY_JF_DATA", jdata.getString("points"))
                                    startActivity(intent)

                                    JXActivityManager.getInstance().finishActivity(CommInfoActivity::class.java)
                                    JXActivityManager.getInstance().finishActivity(ShopOrderActivity::class.java)
                                    JXActivityManager.getInstance().finishActivity(ShopCartActivity::class.java)
                                    finish()
                                }
                            })


                        })
                        .setNegativeButton("否", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                        .create()
                vDialog.show()

            }
            R.id.tv_wytd -> {
                // Unlike the other two dialogs, this one ignores taps outside it, so refund is
                // left only through its buttons.
                var vDialog: Dialog = AppDialog.Builder(mContext).setMessage("亲，确定要退款吗？")
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()

                            val argus: Bundle = Bundle()
                            argus.putString("KEY_ORDER_ID", order_id)
                            // Refund tag 0 and the order id go in the Bundle to
                            // IMeProvider.startOrderRefund.
                            argus.putInt("KEY_REFUND_TAG", 0)
                            JXRouter.getInstance().navigation(IMeProvider::class.java).startOrderRefund(mContext, argus)

                            JXActivityManager.getInstance().finishActivity(CommInfoActivity::class.java)
                            JXActivityManager.getInstance().finishActivity(ShopOrderActivity::class.java)
                            JXActivityManager.getInstance().finishActivity(ShopCartActivity::class.java)
                            finish()

                        })
                        .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                        .create()
                vDialog.show()
            }
            R.id.tv_wysd -> {
                // The goods id, name and image URL come from extras on the launching Intent, not
                // from the order JSON.
                var goods_id: String = intent.getStringExtra("KEY_GOODS_ID")
                var goods_name: String = intent.getStringExtra("KEY_GOODS_NAME")
                var goods_imgurl: String = intent.getStringExtra("KEY_GOODS_IMGURL")

                // Sharing leaves this page open and closes nothing, unlike the other three
                // actions.
                shopCartModel.share(goods_id, goods_name, goods_imgurl)
            }
        }
    }
}
