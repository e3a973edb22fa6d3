package com.galtatra.puhuiyouping

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.galtatra.puhuiyouping.module.home.ui.CommInfoActivity
import com.galtatra.puhuiyouping.module.home.ui.HomeFragment
import com.galtatra.puhuiyouping.module.home.ui.MallFragment
import com.galtatra.puhuiyouping.module.home.ui.ShopOrderActivity
import com.galtatra.puhuiyouping.module.me.ui.address.AddressActivity
import com.galtatra.puhuiyouping.module.me.ui.address.AddressInfoActivity
import com.galtatra.puhuiyouping.module.setting.ui.SettingActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import java.time.Duration

/**
 * 收货地址：设置里的地址列表（分页、刷新、删除、默认），新增与编辑，下单时选择地址。
 */
class AddressTest : AppTest() {

    /**
     * Advances the paused main looper by d, running posted tasks that fall due.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun Activity.layout() {
        // 1 shl 30 is MeasureSpec.EXACTLY, so the window is measured at exactly 1080x1920 px.
        // RecyclerView creates rows only after layout.
        window.decorView.measure(1080 or (1 shl 30), 1920 or (1 shl 30))
        window.decorView.layout(0, 0, 1080, 1920)
    }

    /** 列表中适配器位置 i 的那一行 */
    private fun Activity.row(i: Int, rvId: Int = R.id.rv_list): View {
        layout()
        // Lays out first because findViewHolderForAdapterPosition returns null for a row not yet
        // laid out; the !! then fails the test.
        return findViewById<RecyclerView>(rvId).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * One string per row, its texts joined with spaces, for contains checks.
     */
    private fun AddressActivity.shown(): List<String> =
        (0 until mAdapter!!.itemCount).map { row(it).texts().joinToString(" ") }

    private fun AddressActivity.ticks(): List<Boolean> =
        (0 until mAdapter!!.itemCount).map { row(it).findViewById<CheckBox>(R.id.cb_select).isChecked }

    /** 服务器上某用户的地址 */
    private fun stored(userId: String = "1") =
        server.db.getJSONArray("addresses").map { it as JSONObject }.filter { it.getString("_user_id") == userId }

    /** 点最新对话框的按钮，返回对话框上的文字 */
    private fun dialog(button: Int): List<String> {
        val d = ShadowDialog.getLatestDialog()
        val texts = d.window!!.decorView.texts()
        // The texts are read before the click, since the click may dismiss the dialog.
        d.findViewById<View>(button).performClick()
        idle()
        return texts
    }

    /** 子页面结束后，像系统那样把结果交回打开它的页面 */
    private fun <T : Activity> Activity.backTo(parent: T): T {
        // The child must already be finishing; its result code and data then go to the parent, as
        // the system would deliver them.
        assertTrue(isFinishing)
        shadowOf(parent).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
        idle()
        return parent
    }

    /** 我的 → 设置 → 收货地址 */
    private fun openFromSettings(): AddressActivity {
        val main = login()
        main.click(R.id.rb_main_me)
        main.layout()
        // The settings entry is found by its tag, the menu icon id, not by its position.
        val menu = main.findViewById<RecyclerView>(R.id.rv_me_menu)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.tag == R.mipmap.pm_ic_me_menu_setting }.performClick()
        next(SettingActivity::class.java).click(R.id.fl_setting_shdz)
        val list = next(AddressActivity::class.java)
        // Waits for the first page, then lets the refresh layout settle so later gestures are
        // accepted.
        await("addresses") { list.mAdapter!!.itemCount > 0 }
        settleList(list.findViewById(R.id.srl_refresh))
        return list
    }

    /** 首页 → 商品（脐橙，无规格，运费 8 元） → 立即购买 → 确认订单 */
    private fun checkout(mobile: String = "13800138000"): ShopOrderActivity {
        val main = login(mobile) as FragmentActivity
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val mall = home.childFragmentManager.fragments.first { it is MallFragment } as MallFragment
        await("goods") { mall.mCommAdapter.itemCount > 0 }
        // Finds goods 201 by id rather than by row order.
        main.row(mall.mCommAdapter.data.indexOfFirst { it.goods_id == "201" }, R.id.rv_home_comm).performClick()
        val goods = next(CommInfoActivity::class.java)
        await("goods detail") { goods.mComyInfo != null }
        goods.click(R.id.btn_buy_sure)
        return next(ShopOrderActivity::class.java)
    }

    private fun AddressInfoActivity.pickRegion(vararg names: String) {
        click(R.id.tv_address)
        for (n in names) {
            val d = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            // Each pick opens the next level's list, so names go from the top level down.
            d.clickOnItem(d.items.indexOfFirst { it == n })
            idle()
        }
    }

    @Test
    fun listFromSettingsDeletesOnlyAfterConfirm() {
        val list = openFromSettings()
        val rows = list.shown()
        assertEquals(2, rows.size)
        assertTrue(rows[0], rows[0].contains("张三 13800138000 广东省 深圳市 南山区 科技园南路1号"))
        assertTrue(rows[1], rows[1].contains("新疆维吾尔自治区 乌鲁木齐市 天山区 人民路8号"))
        assertEquals(listOf(true, false), list.ticks())

        list.row(0).findViewById<View>(R.id.tv_address_del).performClick()
        // Cancel first: the address must stay both on the server and in the list.
        assertTrue(dialog(R.id.cancel_btn).contains("亲，确定删除此条地址吗？？"))
        assertEquals(2, stored().size)
        assertEquals(2, list.mAdapter!!.itemCount)

        // 确认后删除；接着删掉剩下的那条
        list.row(0).findViewById<View>(R.id.tv_address_del).performClick()
        dialog(R.id.confirm_btn)
        await("first deleted") { list.mAdapter!!.itemCount == 1 }
        assertEquals(listOf("2"), stored().map { it.getString("id") })
        list.row(0).findViewById<View>(R.id.tv_address_del).performClick()
        dialog(R.id.confirm_btn)
        await("second deleted") { list.mAdapter!!.itemCount == 0 }
        assertTrue(stored().isEmpty())
    }

    @Test
    fun defaultCheckboxLeavesOnlyOneDefault() {
        val list = openFromSettings()
        list.row(1).findViewById<View>(R.id.cb_select).performClick()
        await("new default") { list.mAdapter!!.data[0].is_default == 0 }
        assertEquals(listOf(0, 1), stored().map { it.getIntValue("is_default") })
        assertEquals(listOf(false, true), list.ticks())

        // 服务器拒绝（地址已在别处删除）：提示原因，勾选还原
        server.db.getJSONArray("addresses").removeIf { (it as JSONObject).getString("id") == "1" }
        // The server no longer has address 1, so this call is refused and the ticks must stay as
        // they were.
        list.row(0).findViewById<View>(R.id.cb_select).performClick()
        awaitToast("收货地址不存在")
        assertEquals(listOf(false, true), list.ticks())
    }

    /** 种子用户再添 10 个地址，共 12 个 */
    private fun addTen() {
        val all = server.db.getJSONArray("addresses")
        for (i in 3..12) all.add(JSONObject(mapOf("id" to "$i", "_user_id" to "1", "name" to "收件人$i", "mobile" to "13800138000",
            "province" to "北京市", "city" to "北京市", "county" to "东城区", "detail" to "街道${i}号", "is_default" to 0)))
    }

    @Test
    fun listPagesByTenAndPullToRefreshReloads() {
        val all = server.db.getJSONArray("addresses")
        addTen()
        val list = openFromSettings()
        // Lets the first load finish before the load-more gesture.
        idle(Duration.ofSeconds(2))
        // Pages hold 10, so 12 addresses start with 10 rows.
        assertEquals(10, list.mAdapter!!.itemCount)

        val srl = list.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        srl.autoLoadMore()
        idle(Duration.ofSeconds(2))
        await("page 2") { list.mAdapter!!.itemCount == 12 }
        idle(Duration.ofSeconds(2))   // 加载更多按时收起，之后才能下拉刷新
        assertEquals("街道12号", list.mAdapter!!.data[11].detail)

        // After address 1 is removed on the server, a refresh must restart at page 1 with address
        // 2 first.
        all.removeIf { (it as JSONObject).getString("id") == "1" }
        srl.autoRefresh()
        idle(Duration.ofSeconds(2))
        await("refreshed") { list.mAdapter!!.itemCount == 10 && list.mAdapter!!.data[0].id == "2" }
    }

    @Test
    fun failedLoadMoreFoldsAndTheSamePageLoadsAfterRetry() {
        addTen()
        val list = openFromSettings()
        idle(Duration.ofSeconds(2))
        val srl = list.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        // With the server stopped, the load of page 2 fails.
        server.stop()
        srl.autoLoadMore()
        awaitToast("网络连接异常")
        idle(Duration.ofSeconds(2))
        // page still reads 1 after the failure, so the retry asks for page 2 again.
        assertEquals("page 2 is asked for again", 1, list.statusController.page)

        val down = server
        // A new server starts with seed data only, so the ten extra addresses are added again.
        server = ShopServer.start(18186)
        addTen()
        @Suppress("UNCHECKED_CAST")   // 登录发的 token 在新起的服务器上仍有效
        ShopServer::class.java.getDeclaredField("tokens").apply { isAccessible = true }
            .let { (it.get(server) as MutableMap<String, String>).putAll(it.get(down) as Map<String, String>) }
        val retry = ArrayList<View>()
        list.window.decorView.findViewsWithText(retry, "加载失败，点击重试", View.FIND_VIEWS_WITH_TEXT)
        // Several views may carry the retry text; only the visible one is clicked.
        retry.first { it.isShown }.performClick()
        settleList(srl)
        assertEquals(10, list.mAdapter!!.itemCount)
        // autoLoadMore returns true only if loading more is allowed again after the retry.
        assertTrue("the list can load more again", srl.autoLoadMore())
        // Polls in 100 ms steps so posted work runs between checks.
        await("page 2") { idle(Duration.ofMillis(100)); list.mAdapter!!.itemCount == 12 }
    }

    @Test
    fun addAddressRefusesBadFieldsThenShowsItInList() {
        val list = openFromSettings()
        list.click(R.id.btn_sure)
        val form = next(AddressInfoActivity::class.java)
        // Each save must be refused with the toast for the first field still missing, in form
        // order.
        fun save(expected: String) { form.click(R.id.btn_sure); assertEquals(expected, toast()) }
        save("请填写收件人")
        form.text(R.id.edt_name, "李四")
        save("请填写联系电话")
        form.text(R.id.edt_phone, "12345678901")
        save("请填写正确的手机号")
        form.text(R.id.edt_phone, "13912345678")
        save("请选择地区")
        form.pickRegion("浙江省", "杭州市", "西湖区")
        assertEquals("浙江省 杭州市 西湖区", form.textOf(R.id.tv_address))
        save("请填写详细地址")
        // Nothing reaches the server while any field is refused.
        assertEquals(2, stored().size)

        form.text(R.id.edt_address_des, "文三路9号")
        form.findViewById<CheckBox>(R.id.sb_mr).isChecked = true
        form.click(R.id.btn_sure)
        await("saved") { form.isFinishing }
        val added = stored().last()
        assertEquals(listOf("李四", "13912345678", "浙江省", "杭州市", "西湖区", "文三路9号"),
            listOf("name", "mobile", "province", "city", "county", "detail").map { added.getString(it) })
        // is_default 1 marks the default; saving the new address with the box ticked clears it on
        // the other two.
        assertEquals(listOf(0, 0, 1), stored().map { it.getIntValue("is_default") })

        form.backTo(list)
        val rows = list.shown()
        assertEquals(3, rows.size)
        assertTrue(rows[2], rows[2].contains("李四 13912345678 浙江省 杭州市 西湖区 文三路9号"))
        assertEquals(listOf(false, false, true), list.ticks())
    }

    @Test
    fun editOpensFilledAndListShowsTheChange() {
        val list = openFromSettings()
        // The edit form is opened through tv_item_order_state in the row.
        list.row(1).findViewById<View>(R.id.tv_item_order_state).performClick()
        val form = next(AddressInfoActivity::class.java)
        assertEquals(listOf("张三", "13800138000", "新疆维吾尔自治区 乌鲁木齐市 天山区", "人民路8号"),
            listOf(R.id.edt_name, R.id.edt_phone, R.id.tv_address, R.id.edt_address_des).map { form.textOf(it) })
        assertFalse(form.findViewById<CheckBox>(R.id.sb_mr).isChecked)

        form.text(R.id.edt_address_des, "人民路18号")
        form.findViewById<CheckBox>(R.id.sb_mr).isChecked = true
        form.click(R.id.btn_sure)
        await("saved") { form.isFinishing }
        // Editing changes the stored record in place, so the count stays 2.
        assertEquals("人民路18号", stored()[1].getString("detail"))
        assertEquals(listOf(0, 1), stored().map { it.getIntValue("is_default") })
        assertEquals(2, stored().size)

        form.backTo(list)
        val rows = list.shown()
        assertEquals(2, rows.size)
        assertTrue(rows[1], rows[1].contains("天山区 人民路18号"))
        assertEquals(listOf(false, true), list.ticks())
    }

    @Test
    fun checkoutPicksAnotherAddressAndRecomputesShipping() {
        val order = checkout()
        // Goods 29.90 plus 8.00 shipping gives 37.90; after switching address, 18.00 shipping
        // gives 47.90.
        await("shipping") { order.textOf(R.id.tv_amount_yf) == "8.00" }
        assertEquals("张三", order.textOf(R.id.tv_name))
        assertEquals("广东省-深圳市-南山区-科技园南路1号", order.textOf(R.id.tv_address))
        assertEquals("37.90", order.textOf(R.id.tv_amount))

        order.click(R.id.cl_address)
        val list = next(AddressActivity::class.java)
        await("addresses") { list.mAdapter!!.itemCount == 2 }
        // In the picker, tapping a row returns that address instead of opening the edit form.
        list.row(1).performClick()
        list.backTo(order)
        await("remote shipping") { order.textOf(R.id.tv_amount_yf) == "18.00" }
        assertEquals("新疆维吾尔自治区-乌鲁木齐市-天山区-人民路8号", order.textOf(R.id.tv_address))
        assertEquals("47.90", order.textOf(R.id.tv_amount))
    }

    @Test
    fun checkoutWithoutAddressOpensTheAddFormFirst() {
        // This login has no saved address; its records are stored under user 2.
        val order = checkout("13800138001")
        await("order page") { order.findViewById<RecyclerView>(R.id.rv_list).adapter != null }
        order.click(R.id.btn_js_sure)
        assertEquals("请设置收货地址！", toast())
        val list = next(AddressActivity::class.java)
        val form = next(AddressInfoActivity::class.java)
        idle(Duration.ofSeconds(2))
        // No further page may be queued: the add form must open only once.
        assertNull("the add form opens once", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        form.text(R.id.edt_name, "王五")
        form.text(R.id.edt_phone, "13700001111")
        form.pickRegion("北京市", "北京市", "海淀区")
        form.text(R.id.edt_address_des, "中关村大街1号")
        form.click(R.id.btn_sure)
        await("saved") { form.isFinishing }
        assertEquals(listOf("中关村大街1号"), stored("2").map { it.getString("detail") })

        // Results pass back through the list page to the order page.
        form.backTo(list).backTo(order)
        await("shipping") { order.textOf(R.id.tv_amount_yf) == "8.00" }
        assertEquals("王五", order.textOf(R.id.tv_name))
        assertEquals("北京市-北京市-海淀区-中关村大街1号", order.textOf(R.id.tv_address))
    }


}
