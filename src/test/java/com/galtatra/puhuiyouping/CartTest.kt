package com.galtatra.puhuiyouping

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.jx.android.util.PreferenceUtil
import cn.sharesdk.onekeyshare.OnekeyShare
import com.alibaba.fastjson.JSONObject
import com.galtatra.puhuiyouping.module.base.widget.PayInputView
import com.galtatra.puhuiyouping.module.home.ui.JSTipsActitity
import com.galtatra.puhuiyouping.module.home.ui.PayTipsActitity
import com.galtatra.puhuiyouping.module.home.ui.ShopCartActivity
import com.galtatra.puhuiyouping.module.home.ui.ShopOrderActivity
import com.galtatra.puhuiyouping.module.me.ui.address.AddressActivity
import com.galtatra.puhuiyouping.module.me.ui.order.OrderListActivity
import com.galtatra.puhuiyouping.module.me.ui.order.RefundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CartTest : ShopFlow() {

    /** 两家店：201 归“鲜果小铺”；购物车 101 红M×1、101 白M×3、201×3（列表新的在前） */
    fun cartScreen(): ShopCartActivity {
        // Adds a second shop and moves 201 into it, so the cart shows two groups.
        server.db.getJSONArray("shops").add(JSONObject().fluentPut("shop_id", "2").fluentPut("shop_name", "鲜果小铺")
            .fluentPut("shop_profiles", "产地直发").fluentPut("shop_head", ""))
        server.goods("201").put("shop_id", "2")
        // Lines are added in this order and the list shows newest first. So 201's shop is group 0,
        // and in group 1 10103 comes before 10101.
        cartLine("101", "10101", 1)
        cartLine("101", "10103", 3)
        cartLine("201", "0", 3)
        return openCart(mainScreen())
    }

    fun ShopCartActivity.group(i: Int): View = findViewById<RecyclerView>(R.id.rv_list).item(i)

    fun ShopCartActivity.line(group: Int, i: Int): View =
        group(group).findViewById<RecyclerView>(R.id.rv_item_order_comms).item(i)

    fun ShopCartActivity.amount() = textOf(R.id.tv_amount)

    @Test
    fun cartGroupedByShopWithSelectionTotals() {
        val cart = cartScreen()
        assertEquals(listOf("鲜果小铺", "普惠优品自营店"), cart.mAdapter.data.map { it.shop_name })
        assertEquals(listOf("10103", "10101"), cart.mAdapter.data[1].goods_list!!.map { it.sku_id })
        assertEquals("0.00", cart.amount())
        cart.click(R.id.cb_all)
        // Everything is ticked: 275.70 below plus 10101×1 at 59.00 gives 334.70.
        assertEquals("334.70", cart.amount())
        cart.click(R.id.cb_all)
        assertEquals("0.00", cart.amount())
        cart.line(1, 0).click(R.id.rb_select)
        // line(1, 0) is 10103×3, which comes to 186.00, or 62.00 each.
        assertEquals("186.00", cart.amount())
        cart.group(0).click(R.id.rb_select)
        // Adds 201×3 at 89.70: 186.00 + 89.70 = 275.70.
        assertEquals("275.70", cart.amount())
        // 自营店两件只勾了一件：店与全选都不算勾上，结算仍带上这一件
        assertFalse(cart.group(1).findViewById<CheckBox>(R.id.rb_select).isChecked)
        assertFalse(cart.findViewById<CheckBox>(R.id.cb_all).isChecked)
        cart.click(R.id.btn_js_sure)
        // Order lines follow cart group order: 201 (sku "0") first, then 10103. 10101 is left out
        // because it was not ticked.
        assertEquals(listOf("0", "10103"), ShopOrderActivity.orderData!!.flatMap { it.goods_list!!.map { g -> g.sku_id } })
    }

    @Test
    fun quantityChangesAreSavedAndRefusalsRevert() {
        val cart = cartScreen()
        cart.line(1, 1).click(R.id.iv_jia) // 101 红M 1 → 2
        await("saved") { cartNum("101", "10101") == 2 }
        assertEquals("the other spec of the same goods", 3, cartNum("101", "10103"))
        cart.line(0, 0).click(R.id.iv_jian) // 201 3 → 2
        await("saved") { cartNum("201", "0") == 2 }

        // With stock at 2, the step from 2 to 3 is refused. The server count stays 2 and the field
        // goes back to 2.
        server.goods("201").put("stock", 2)
        cart.line(0, 0).click(R.id.iv_jia)
        awaitToast("库存不足")
        assertEquals(2, cartNum("201", "0"))
        await("reverted") { cart.line(0, 0).textOf(R.id.edt_count) == "2" }
    }

    @Test
    fun manageDeletesSelectedOnlyAfterConfirmation() {
        val cart = cartScreen()
        cart.click(R.id.tv_toolbar_right)
        assertEquals("完成", cart.textOf(R.id.tv_toolbar_right))
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.ll_sc).visibility)
        cart.line(1, 0).click(R.id.rb_select)
        cart.click(R.id.btn_sc_sure)
        // Cancel first: neither the server nor the list may lose a line.
        dialogWith(R.id.cancel_btn).button(R.id.cancel_btn)
        assertEquals(3, server.db.getJSONArray("carts").size)
        assertEquals("cancel keeps the lines", 3, cart.mAdapter.data.sumOf { it.goods_list!!.size })

        cart.click(R.id.btn_sc_sure)
        val ask = dialogWith(R.id.confirm_btn)
        assertTrue(ask.findViewById<TextView>(R.id.message).text.contains("确定删除"))
        ask.button(R.id.confirm_btn)
        // Deleting goes through a request, so wait on the server's count, then check that only
        // 10103 went.
        await("deleted") { server.db.getJSONArray("carts").size == 2 }
        assertEquals(null, cartNum("101", "10103"))
        // The remaining lines keep the newest-first order.
        assertEquals(listOf("赣南脐橙5斤装", "纯棉圆领T恤"), cart.mAdapter.data.flatMap { it.goods_list!!.map { g -> g.goods_name } })
    }

    /** 选 201×3 去结算 → 确认订单 */
    fun checkout(): ShopOrderActivity {
        val cart = cartScreen()
        cart.click(R.id.btn_js_sure)
        // With nothing ticked yet, only a toast appears and no page opens.
        awaitToast("请选择需要购买商品")
        cart.group(0).click(R.id.rb_select)
        cart.click(R.id.btn_js_sure)
        val order = next(ShopOrderActivity::class.java)
        // ll_yf appears once the shipping fee for the default address has come back.
        await("shipping") { order.findViewById<View>(R.id.ll_yf).visibility == View.VISIBLE }
        return order
    }

    @Test
    fun checkoutTakesSelectedLinesDefaultAddressAndShipping() {
        val order = checkout()
        assertEquals(listOf("赣南脐橙5斤装"), order.mAdapter.data.flatMap { it.goods_list!!.map { g -> g.goods_name } })
        assertEquals("张三", order.textOf(R.id.tv_name))
        // 97.70 = 89.70 for 201×3 + 8.00 shipping.
        assertEquals("8.00", order.textOf(R.id.tv_amount_yf))
        assertEquals("97.70", order.textOf(R.id.tv_amount))

        // 换一个（偏远）地址：运费重算
        order.click(R.id.cl_address)
        val request = startedIntent()
        assertEquals("order", request.getStringExtra("tag"))
        val pick = start(request) as AddressActivity
        await("addresses") { pick.mAdapter!!.itemCount == 2 }
        // The address in 新疆 is the remote one. Its fee is 18.00, so the total becomes 89.70 +
        // 18.00 = 107.70.
        val i = pick.mAdapter!!.data.indexOfFirst { it.province!!.startsWith("新疆") }
        pick.mAdapter!!.onItemClickListener.onItemClick(null, null, i, i.toLong())
        assertTrue(pick.isFinishing)
        // Both pages were built separately, so the result is handed back by hand.
        shadowOf(order).receiveResult(request, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        await("new fee") { order.textOf(R.id.tv_amount_yf) == "18.00" }
        assertEquals("107.70", order.textOf(R.id.tv_amount))
    }

    @Test
    fun checkoutWithoutDefaultAddressAsksForOne() {
        // No address is default any more, so the order page has no address and no shipping row.
        server.db.getJSONArray("addresses").forEach { (it as JSONObject).put("is_default", 0) }
        val cart = cartScreen()
        cart.group(0).click(R.id.rb_select)
        cart.click(R.id.btn_js_sure)
        val order = next(ShopOrderActivity::class.java)
        await("order lines") { order.mAdapter.itemCount == 1 }
        assertEquals(View.GONE, order.findViewById<View>(R.id.ll_yf).visibility)
        // Paying is refused until an address is set, and the address list opens with tag "order".
        order.click(R.id.btn_js_sure)
        awaitToast("请设置收货地址")
        val pick = startedIntent()
        assertEquals(AddressActivity::class.java.name to "order", pick.component!!.className to pick.getStringExtra("tag"))
    }

    fun payDialogOf(order: Activity): android.app.Dialog { order.click(R.id.btn_js_sure); return dialogWith(R.id.rb_pay_ye) }

    fun balanceInput(order: ShopOrderActivity): PayInputView {
        val pay = payDialogOf(order)
        assertTrue("balance is the default", pay.findViewById<android.widget.RadioButton>(R.id.rb_pay_ye).isChecked)
        pay.button(R.id.btn_sure)
        var f: DialogFragment? = null
        // The password dialog fragment is tagged "Pay". It is not showing at once, so wait until
        // its dialog shows.
        await("password dialog") { f = order.supportFragmentManager.findFragmentByTag("Pay") as DialogFragment?; f?.dialog?.isShowing == true }
        assertEquals("97.70", f!!.dialog!!.findViewById<TextView>(R.id.tv_withdraw_input_amount).text.toString())
        return f!!.dialog!!.findViewById(R.id.piv_withdraw_input_pwd)
    }

    @Test
    fun balancePayRefusesWrongPasswordThenPays() {
        val order = checkout()
        // Filling all six digits submits the password.
        balanceInput(order).setText("111111")
        awaitToast("支付密码错误")
        // A wrong password costs nothing: the balance is unchanged and there is still no order
        // beyond the five already there.
        assertEquals("1000.00", server.user("13800138000").getString("money"))
        assertEquals(5, server.db.getJSONArray("orders").size)

        balanceInput(order).setText("123456")
        val tips = next(PayTipsActitity::class.java)
        // 1000.00 − 97.70 = 902.30. The new order takes id 6, after the five existing ones.
        assertEquals("902.30", server.user("13800138000").getString("money"))
        assertEquals(1, server.order("6").getIntValue("payment_state"))
        assertEquals("97.70", tips.textOf(R.id.iv_amount))
        assertEquals("获得积分89", tips.textOf(R.id.iv_jl))
        // Paid lines leave the cart.
        assertEquals(null, cartNum("201", "0"))
    }

    @Test
    fun alipayAndWechatCreateUnpaidOrdersAndChoiceIsRemembered() {
        val order = checkout()
        var pay = payDialogOf(order)
        pay.button(R.id.ll_pay_zfb)
        pay.button(R.id.btn_sure)
        await("alipay order") { server.order("6") != null }
        // KEY_PAY_TAG holds the last method chosen, 1 for Alipay and 2 for WeChat, and the dialog
        // reopens on it.
        assertEquals(1, PreferenceUtil.getInt(order, "KEY_PAY_TAG", 0))
        pay = payDialogOf(order)
        assertTrue(pay.findViewById<android.widget.RadioButton>(R.id.rb_pay_zfb).isChecked)
        pay.button(R.id.ll_pay_wx)
        pay.button(R.id.btn_sure)
        await("wechat order") { server.order("7") != null }
        assertEquals(2, PreferenceUtil.getInt(order, "KEY_PAY_TAG", 0))
        pass()
        // Neither third-party order is marked paid, and the balance is untouched.
        assertEquals(0, server.order("6").getIntValue("payment_state"))
        assertEquals(0, server.order("7").getIntValue("payment_state"))
        assertEquals("1000.00", server.user("13800138000").getString("money"))
    }

    @Test
    fun afterPaymentShipConsignRefundAndShowOff() {
        val order = checkout()
        balanceInput(order).setText("123456")
        // The same intent starts the tips page three times, because each action below closes it or
        // leaves it.
        val paid = startedIntent()
        assertEquals(PayTipsActitity::class.java.name, paid.component!!.className)

        var tips = start(paid)
        tips.click(R.id.tv_wysd)
        assertTrue(OnekeyShare.last!!.url.endsWith("productDetail?id=201"))

        tips.click(R.id.tv_wyfh)
        dialogWith(R.id.confirm_btn).button(R.id.confirm_btn)
        val list = startedIntent()
        // The order list opens on tab index 2.
        assertEquals(OrderListActivity::class.java.name to 2, list.component!!.className to list.getIntExtra("KEY_ITEM_INDEX", 0))
        assertTrue(tips.isFinishing)

        tips = start(paid)
        tips.click(R.id.tv_wytd)
        dialogWith(R.id.confirm_btn).button(R.id.confirm_btn)
        val refund = startedIntent()
        assertEquals(RefundActivity::class.java.name, refund.component!!.className)
        assertEquals("6", refund.getStringExtra("KEY_ORDER_ID"))

        tips = start(paid)
        tips.click(R.id.tv_wyjs)
        dialogWith(R.id.confirm_btn).button(R.id.confirm_btn)
        val js = next(JSTipsActitity::class.java)
        assertEquals("获取积分收益178积分", js.textOf(R.id.iv_jl))
        // Confirming receipt sets shipment_state to 3, while payment_state stays non-zero.
        assertEquals(3, server.order("6").getIntValue("shipment_state"))
        assertFalse(server.order("6").getIntValue("payment_state") == 0)
    }
}
