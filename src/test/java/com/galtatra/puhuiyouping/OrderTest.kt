package com.galtatra.puhuiyouping

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.sharesdk.onekeyshare.OnekeyShare
import com.galtatra.puhuiyouping.module.home.ui.PayTipsActitity
import com.galtatra.puhuiyouping.module.me.ui.order.OrderFragment
import com.galtatra.puhuiyouping.module.me.ui.order.OrderInfoActivity
import com.galtatra.puhuiyouping.module.me.ui.order.OrderListActivity
import com.galtatra.puhuiyouping.module.me.ui.order.OrderWlActivity
import com.galtatra.puhuiyouping.module.me.ui.order.RefundActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.Random

class OrderTest : AppTest() {

    private val buttons = setOf("取消订单", "立即支付", "立即闪兑", "我要退款", "查看物流", "确认收货")

    // ---------------------------------------------------------------- 列表

    @Test
    fun tabsFilterOrdersByStateWithTheirButtons() {
        val list = openOrders()
        val all = list.tab(0)
        assertEquals(listOf("5", "4", "3", "2", "1"), all.ids())
        assertEquals(listOf("取消订单", "立即支付"), all.row("1").buttons())
        assertEquals(listOf("立即闪兑", "我要退款"), all.row("2").buttons())
        assertEquals(listOf("查看物流", "我要退款", "确认收货", "立即闪兑"), all.row("3").buttons())
        assertEquals(listOf("查看物流", "我要退款"), all.row("4").buttons())
        assertEquals(emptyList<String>(), all.row("5").buttons())
        assertTrue(all.row("5").texts().contains("待审核"))
        assertTrue(all.row("3").texts().containsAll(listOf("不粘炒锅", "快充数据线1米", "数量x2")))
        val expected = listOf("1", "2", "3", "5", "4")
        for (i in 1..5) assertEquals("tab $i", listOf(expected[i - 1]), list.tab(i).ids())
        // 指示条随页面滑到最后一个标签（不绘制时由测试推动滚动）
        val pager = list.findViewById<ViewPager>(R.id.vp_orderlist)
        repeat(20) { settle(); pager.computeScroll() }
        val tabs = list.findViewById<View>(R.id.tv_order_all).parent as ViewGroup
        val last = tabs.getChildAt(tabs.childCount - 1)
        assertTrue(last.width > 0)
        assertEquals(last.x + tabs.getChildAt(0).paddingLeft, list.findViewById<View>(R.id.view_indicator).x, 0f)
    }

    @Test
    fun refundButtonReturnsOnARowReboundFromAConsignedOrder() {
        synchronized(server) {
            server.db.getJSONArray("orders").removeIf { (it as com.alibaba.fastjson.JSONObject).getString("order_id") != "2" }
            server.order("2").put("shipment_state", 3)
        }
        val all = openOrders().tab(0)
        assertEquals(listOf("立即闪兑"), all.row("2").buttons())
        synchronized(server) { server.order("2").put("shipment_state", 0) }
        val srl = all.view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        srl.autoRefresh()
        await("refreshed") { settle(); all.mAdapter.data.single().shipment_state == 0 }
        settleList(srl)
        assertEquals(listOf("立即闪兑", "我要退款"), all.row("2").buttons())
    }

    @Test
    fun listShowsTheFirstPageOfTen() {
        synchronized(server) {
            val orders = server.db.getJSONArray("orders")
            for (i in 100 until 112) orders.add((server.order("1").clone() as com.alibaba.fastjson.JSONObject).apply { put("order_id", "$i") })
        }
        assertEquals((111 downTo 102).map { "$it" }, openOrders().tab(1).ids())
    }

    // ---------------------------------------------------------------- 详情

    @Test
    fun detailShowsGoodsAddressTimesAndRefund() {
        val list = openOrders()
        list.tab(2).row("2").performClick()
        val info = next(OrderInfoActivity::class.java)
        await("detail") { settle(); info.findViewById<View>(R.id.tv_ddh) != null }
        val texts = info.window.decorView.texts()
        val o = server.order("2")
        assertTrue(texts.toString(), texts.containsAll(listOf("纯棉圆领T恤", "张三", "13800138000", o.getString("order_num"),
            "2024-05-02 10:00:00", "2024-05-02 10:01:00", "余额支付", o.getString("order_money"), "立即闪兑", "我要退款")))
        assertTrue(texts.any { it.contains("科技园南路1号") })
        assertTrue(texts.none { it == "退款状态" || it == "确认收货" || it == "立即支付" })

        list.tab(4).row("5").performClick()
        val refunded = next(OrderInfoActivity::class.java)
        await("refund section") { settle(); refunded.findViewById<View>(R.id.tv_sqsj) != null }
        val rt = refunded.window.decorView.texts()
        assertTrue(rt.toString(), rt.containsAll(listOf("待审核", "不想买了", "颜色选错了", "2024-05-05 12:00:00", server.order("5").getString("order_money"))))
        assertTrue(rt.none { it == "我要退款" })
    }

    // ---------------------------------------------------------------- 取消、支付、收货

    @Test
    fun cancelUnpaidOrderOnlyAfterConfirmation() {
        val list = openOrders()
        val all = list.tab(0)
        all.row("1").click(R.id.tv_qxdd)
        dialog("确定要取消订单").press("取消")
        assertFalse(server.order("1").getBooleanValue("_deleted"))
        assertEquals(5, all.ids().size)

        all.row("1").click(R.id.tv_qxdd)
        dialog("确定要取消订单").press("确认")
        await("cancelled") { settle(); server.order("1").getBooleanValue("_deleted") && all.ids().size == 4 }
        val rv = all.view!!.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue((0 until rv.childCount).none { rv.getChildAt(it).texts().contains(server.order("1").getString("order_num")) })
        val unpaid = list.tab(1, empty = true)
        assertEquals(emptyList<String>(), unpaid.ids())
    }

    @Test
    fun payUnpaidOrderWithBalanceThenOpenToShipTab() {
        val list = openOrders()
        val unpaid = list.tab(1)
        val money = server.order("1").getString("order_money")

        unpaid.row("1").click(R.id.tv_ljzf)
        payWithBalance("654321")
        awaitToast("支付密码错误")
        assertEquals(0, server.order("1").getIntValue("payment_state"))
        assertEquals("1000.00", server.user("13800138000").getString("money"))

        unpaid.row("1").click(R.id.tv_ljzf)
        payWithBalance("123456")
        val tips = next(PayTipsActitity::class.java)
        assertEquals(money, tips.textOf(R.id.iv_amount))
        assertEquals(1, server.order("1").getIntValue("payment_state"))
        assertEquals("%.2f".format(1000 - money.toDouble()), server.user("13800138000").getString("money"))
        await("removed from unpaid") { settle(); unpaid.ids().isEmpty() && unpaid.view!!.findViewById<RecyclerView>(R.id.rv_list).childCount == 0 }

        // 支付成功页“我要发货”：订单列表直接打开在待发货（KEY_ITEM_INDEX = 2）
        tips.click(R.id.tv_wyfh)
        dialog("收货后7日内").press("确认")
        val shipping = next(OrderListActivity::class.java)
        await("tab 2") { settle(); shipping.findViewById<ViewPager>(R.id.vp_orderlist).currentItem == 2 }
        assertEquals(listOf("2", "1"), shipping.tab(2).ids())
    }

    @Test
    fun confirmReceiptMovesShippedOrderToFinished() {
        val list = openOrders()
        list.tab(3).row("3").click(R.id.tv_qrsh)
        dialog("确定已收到货物").press("确认")
        await("received") { settle(); server.order("3").getIntValue("shipment_state") == 2 }
        assertEquals(listOf("4", "3"), list.tab(5).ids())
    }

    @Test
    fun detailCancelsAndConfirmsReceiptLikeTheList() {
        val list = openOrders()
        list.tab(1).row("1").performClick()
        val unpaid = next(OrderInfoActivity::class.java)
        await("detail 1") { settle(); unpaid.findViewById<View>(R.id.ll_dzf).visibility == View.VISIBLE }
        unpaid.click(R.id.tv_qxdd)
        dialog("确定要取消订单").press("确认")
        awaitToast("订单已取消")
        assertTrue(server.order("1").getBooleanValue("_deleted"))
        assertTrue(unpaid.window.decorView.texts().none { it in buttons })

        list.tab(3).row("3").performClick()
        val info = next(OrderInfoActivity::class.java)
        await("detail 3") { settle(); info.findViewById<View>(R.id.ll_dqs).visibility == View.VISIBLE }
        info.click(R.id.tv_qrsh)
        dialog("确定已收到货物").press("确认")
        awaitToast("操作成功")
        assertEquals(2, server.order("3").getIntValue("shipment_state"))
        assertTrue(info.window.decorView.texts().none { it == "确认收货" })
    }

    // ---------------------------------------------------------------- 物流、分享

    @Test
    fun logisticsShowsCompanyNumberAndTimeline() {
        openOrders().tab(3).row("3").click(R.id.tv_ckwl)
        val wl = next(OrderWlActivity::class.java)
        await("wl") { settle(); wl.textOf(R.id.tv_refundinfo_courierCompany).isNotEmpty() }
        assertEquals("顺丰速运", wl.textOf(R.id.tv_refundinfo_courierCompany))
        assertEquals("SF1000000000003", wl.textOf(R.id.tv_refundinfo_courierNumber))
        val rv = wl.findViewById<RecyclerView>(R.id.rv_refundinfo_delivery)
        assertEquals(3, rv.adapter!!.itemCount)
        assertEquals(listOf("2024-05-04 18:20:00", "【深圳市】快件已到达南山科技园营业点，正在派送"), rv.item(0).texts())
        assertEquals(listOf("2024-05-03 16:00:00", "【广州市】顺丰速运已收取快件"), rv.item(2).texts())
    }

    @Test
    fun shareGoodsOfAnOrder() {
        OnekeyShare.last = null
        openOrders().tab(2).row("2").click(R.id.tv_ljsd)
        val share = OnekeyShare.last!!
        assertTrue(share.url, share.url.endsWith("productDetail?id=101"))
        assertEquals("【普惠用户】已购买\"纯棉圆领T恤\"", share.text)
        awaitToast("分享已取消")
    }

    // ---------------------------------------------------------------- 退款

    @Test
    fun refundBeforeShipmentNeedsAReasonAndShowsUnderRefunds() {
        val list = openOrders()
        list.tab(2).row("2").click(R.id.tv_wytk)
        val refund = next(RefundActivity::class.java)
        await("amount") { settle(); refund.textOf(R.id.tv_spzj).isNotEmpty() }
        assertEquals(server.order("2").getString("order_money"), refund.textOf(R.id.tv_spzj))

        refund.click(R.id.btn_sure)
        awaitToast("请选择退款原因")
        assertEquals(0, server.order("2").getIntValue("state"))

        refund.reason(1)
        assertEquals("不想买了", refund.textOf(R.id.tv_tkyy))
        refund.text(R.id.edt_bz, "尺码不合适")
        refund.click(R.id.btn_sure)
        dialog("您的退款申请已提交").press("确定")
        assertTrue(refund.isFinishing)
        val tk = server.order("2").getJSONArray("tui").getJSONObject(0)
        assertEquals(listOf(-4, "不想买了", "尺码不合适"), listOf(server.order("2").getIntValue("state"), tk.getString("message"), tk.getString("remark")))

        val refunds = list.tab(4)
        assertEquals(listOf("5", "2"), refunds.ids())
        refunds.row("2").performClick()
        val info = next(OrderInfoActivity::class.java)
        await("refund section") { settle(); info.findViewById<View>(R.id.tv_sqsj) != null }
        assertTrue(info.window.decorView.texts().containsAll(listOf("待审核", "不想买了", "尺码不合适")))
    }

    @Test
    fun refundOfShippedGoodsNeedsAPhotoThatIsCompressedAndUploaded() {
        // 详情里已发货订单的每件商品有“退款”：只退快充数据线
        openOrders().tab(3).row("3").performClick()
        val info = next(OrderInfoActivity::class.java)
        await("detail") { settle(); info.findViewById<View>(R.id.ll_dqs).visibility == View.VISIBLE }
        info.findViewById<RecyclerView>(R.id.rv_item_order_comms).item(1).click(R.id.tv_tk)
        val refund = next(RefundActivity::class.java)
        await("amount") { settle(); refund.textOf(R.id.tv_spzj).isNotEmpty() }
        val line = server.order("3").getJSONArray("OrderGoods").getJSONObject(1)
        assertEquals("401", line.getString("goods_id"))
        assertEquals(line.getString("goods_money"), refund.textOf(R.id.tv_spzj))
        refund.reason(0)
        refund.click(R.id.btn_sure)
        awaitToast("请上传图片凭证")
        assertEquals(0, server.order("3").getIntValue("state"))

        // 从相册选一张图（大于 200KB，须经压缩再上传）
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        refund.findViewById<RecyclerView>(R.id.rv_img).item(0).performClick()
        val pick = shadowOf(refund).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        val photo = Uri.parse("content://media/external/images/media/7")
        val png = noisePng()
        shadowOf(refund.contentResolver).registerInputStream(photo, ByteArrayInputStream(png))
        shadowOf(refund).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(2, refund.findViewById<RecyclerView>(R.id.rv_img).adapter!!.itemCount)

        refund.click(R.id.btn_sure)
        dialog("您的退款申请已提交")
        assertEquals("只剩提示框，加载框已关", 1, ShadowDialog.getShownDialogs().count { it.isShowing })
        val o = server.order("3")
        assertEquals(-4, o.getIntValue("state"))
        assertEquals(listOf("1", "401"), o.getJSONArray("tui").getJSONObject(0).let { listOf(it.getString("_imgs"), it.getString("_goods_id")) })
        val uploaded = URL(server.baseUrl() + "upload/1.jpg").readBytes()
        assertTrue(uploaded.size in 1 until png.size / 4)
    }

    // ---------------------------------------------------------------- 工具

    /** 我的 → 菜单“我的订单” */
    private fun openOrders(): OrderListActivity {
        val main = login()
        main.click(R.id.rb_main_me)
        val row = main.findViewById<RecyclerView>(R.id.rv_me_menu).item(2)
        assertEquals("我的订单", row.findViewById<TextView>(R.id.tv_item_menu_title).text.toString())
        row.performClick()
        return next(OrderListActivity::class.java)
    }

    /** 点标签，等这一页加载完 */
    private fun OrderListActivity.tab(i: Int, empty: Boolean = false): OrderFragment {
        (findViewById<View>(R.id.tv_order_all).parent as ViewGroup).getChildAt(i).performClick()
        val f = (findViewById<ViewPager>(R.id.vp_orderlist).adapter as FragmentPagerAdapter).getItem(i) as OrderFragment
        await("tab $i") {
            settle()
            f.isResumed && if (empty) f.view!!.texts().contains("暂无订单") else f.mAdapter.data.isNotEmpty()
        }
        settleList(f.view!!.findViewById(R.id.srl_refresh))
        return f
    }

    private fun OrderFragment.ids() = mAdapter.data.map { it.order_id }

    private fun OrderFragment.row(id: String): View {
        assertTrue("order $id in ${ids()}", ids().contains(id))
        return view!!.findViewById<RecyclerView>(R.id.rv_list).item(ids().indexOf(id))
    }

    private fun RecyclerView.item(pos: Int): View {
        var vh: RecyclerView.ViewHolder? = null
        scrollToPosition(pos)
        await("item $pos") { settle(); vh = findViewHolderForAdapterPosition(pos); vh != null }
        return vh!!.itemView
    }

    private fun View.click(id: Int) { findViewById<View>(id).performClick(); settle() }

    private fun View.buttons() = texts().filter { it in buttons }

    private fun dialog(message: String): Dialog {
        var d: Dialog? = null
        try {
            await("dialog $message") {
                settle(); d = ShadowDialog.getLatestDialog()
                d?.isShowing == true && d!!.window!!.decorView.texts().any { it.contains(message) }
            }
        } catch (e: AssertionError) { throw AssertionError("${e.message}; toast ${toast()}") }
        return d!!
    }

    private fun Dialog.press(label: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(window!!.decorView)!!.performClick()
        settle()
    }

    /** 支付方式弹窗（默认余额）→ 确定 → 输入支付密码 */
    private fun payWithBalance(pwd: String) {
        var d: Dialog? = null
        await("pay dialog") { settle(); d = ShadowDialog.getLatestDialog(); d?.isShowing == true && d!!.findViewById<View>(R.id.btn_sure) != null }
        assertTrue(d!!.findViewById<android.widget.RadioButton>(R.id.rb_pay_ye).isChecked)
        d!!.findViewById<View>(R.id.btn_sure).performClick()
        var input: TextView? = null
        await("password dialog") { settle(); input = ShadowDialog.getLatestDialog()?.findViewById(R.id.piv_withdraw_input_pwd); input != null }
        input!!.text = pwd
        settle()
    }

    /** 退款原因弹窗里选第 n 项 */
    private fun Activity.reason(n: Int) {
        click(R.id.tv_tkyy)
        val window = (this as RefundActivity).selectWindow!!
        window.contentView.findViewById<RecyclerView>(R.id.rc_selectwindow).item(n).performClick()
        settle()
        assertFalse(window.isShowing)
    }

    private fun noisePng(): ByteArray {
        val r = Random(1)
        val img = java.awt.image.BufferedImage(600, 600, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 600) for (y in 0 until 600) img.setRGB(x, y, r.nextInt())
        return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
    }
}
