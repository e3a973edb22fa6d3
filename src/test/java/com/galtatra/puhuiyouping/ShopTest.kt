package com.galtatra.puhuiyouping

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.widget.viewpager.JXViewPager
import cn.jx.android.widget.viewpager.TabViewPager
import com.alibaba.fastjson.JSONObject
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.home.ui.CommInfoActivity
import com.galtatra.puhuiyouping.module.home.ui.HomeFragment
import com.galtatra.puhuiyouping.module.home.ui.MallFragment
import com.galtatra.puhuiyouping.module.home.ui.SearchActivity
import com.galtatra.puhuiyouping.module.home.ui.ShopCartActivity
import com.galtatra.puhuiyouping.module.home.ui.ShopOrderActivity
import com.galtatra.puhuiyouping.module.home.ui.SortFragment
import com.galtatra.puhuiyouping.module.main.ui.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galtatra.puhuiyouping.module.home.util.CommSpecAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** 商城各页共用的走法 */
abstract class ShopFlow : AppTest() {

    val app get() = RuntimeEnvironment.getApplication()

    fun View.layoutRoot() {
        // 1 shl 30 is MeasureSpec.EXACTLY, so the whole window is measured at exactly 1080 × 1920
        // pixels.
        rootView.measure(1080 or (1 shl 30), 1920 or (1 shl 30))
        rootView.layout(0, 0, 1080, 1920)
    }

    /** 列表第 i 行（先排版，让 RecyclerView 建出条目） */
    fun RecyclerView.item(i: Int): View {
        // RecyclerView creates view holders only during layout. Without it, or for a row lying
        // outside the 1920-pixel window, findViewHolderForAdapterPosition returns null and the !!
        // throws.
        layoutRoot()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun View.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    fun View.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

    /** 让动画、刷新之类按时间走 */
    fun pass(ms: Long = 2000) { repeat((ms / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }

    /** 列表空闲（刷新收起）后上拉加载下一页 */
    fun loadMore(srl: SmartRefreshLayout) {
        settleList(srl)
        // autoLoadMore returns false while a refresh or load is still running, which is why the
        // list is settled first.
        assertTrue(srl.autoLoadMore())
        pass()
    }

    /** 应用刚请求启动的 Intent（不打开） */
    fun startedIntent(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each started activity can be read
        // only once.
        await("an intent") { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** 正在显示、含某个 id 的最近一个对话框（加载框不算） */
    fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    fun Dialog.button(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The cast throws if login() lands on any screen other than MainActivity.
     */
    fun mainScreen(): MainActivity = (login() as MainActivity).also { it.window.decorView.layoutRoot() }

    fun MainActivity.home() = supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    fun MainActivity.mall() = home().childFragmentManager.findFragmentByTag(MallFragment::class.java.name) as MallFragment

    /**
     * Nullable because the category page is removed again on back, after which this returns null.
     */
    fun MainActivity.sort() = home().childFragmentManager.findFragmentByTag(SortFragment::class.java.name) as SortFragment?

    /** 服务器上多放一件无规格商品 */
    fun goods(id: String, name: String, cat: String): JSONObject = JSONObject()
        .fluentPut("goods_id", id).fluentPut("category_id", cat).fluentPut("shop_id", "1").fluentPut("goods_name", name)
        .fluentPut("market_price", "10.00").fluentPut("price", "10.00").fluentPut("imgs", "").fluentPut("sales", "0")
        .fluentPut("shipping", "0.00").fluentPut("video", "").fluentPut("content", "<p/>")
        .fluentPut("banner_imgs_url", listOf<String>()).fluentPut("stock", 50)

    /**
     * cart_id is the list size plus one, as a string, e.g. "1" on an empty list. Every line
     * belongs to user "1".
     */
    fun cartLine(goodsId: String, skuId: String, num: Int) = server.db.getJSONArray("carts").add(JSONObject()
        .fluentPut("cart_id", (server.db.getJSONArray("carts").size + 1).toString()).fluentPut("_user_id", "1")
        .fluentPut("goods_id", goodsId).fluentPut("sku_id", skuId).fluentPut("goods_num", num))

    /**
     * Null when the server holds no line for that goods and sku pair.
     */
    fun cartNum(goodsId: String, skuId: String): Int? = server.db.getJSONArray("carts").map { it as JSONObject }
        .firstOrNull { it.getString("goods_id") == goodsId && it.getString("sku_id") == skuId }?.getIntValue("goods_num")

    /** 首页“我的常用”第 i 个商品 → 详情（101, 102, 201, 202, 301, 302, 401, 402） */
    fun openGoods(main: MainActivity, index: Int): CommInfoActivity {
        val mall = main.mall()
        // Waits until the list has more than index items, so index 7 needs all eight.
        await("recent goods") { mall.mCommAdapter.itemCount > index }
        mall.view!!.findViewById<RecyclerView>(R.id.rv_home_comm).item(index).performClick()
        val info = next(CommInfoActivity::class.java)
        // Detail data arrives asynchronously, so layout happens only after it and the views are
        // filled.
        await("goods info") { info.mComyInfo != null }
        info.window.decorView.layoutRoot()
        return info
    }

    /** 悬浮购物车 → 购物车页 */
    fun openCart(main: MainActivity): ShopCartActivity {
        main.home().shopWindow!!.contentView.performClick()
        val cart = next(ShopCartActivity::class.java)
        // Waits for at least one group, so opening an empty cart times out.
        await("cart") { cart.mAdapter.itemCount > 0 }
        settleList(cart.findViewById(R.id.srl_refresh))
        return cart
    }
}

class ShopTest : ShopFlow() {

    @Test
    fun tabsSwitchAndBackClosesCategoryFirst() {
        val main = mainScreen()
        val pager = main.findViewById<TabViewPager>(R.id.tvp_main)
        main.click(R.id.rb_main_me)
        // Pager pages run home 0, message 1, me 2.
        assertEquals(2, pager.currentItem)
        main.click(R.id.rb_main_message)
        assertEquals(1, pager.currentItem)
        main.click(R.id.rb_main_home)
        assertEquals(0, pager.currentItem)

        val mall = main.mall()
        await("nav") { mall.mAdapter!!.itemCount == 5 }
        mall.view!!.findViewById<RecyclerView>(R.id.rv_home_menu).item(1).performClick()
        await("category page") { main.sort() != null && main.sort()!!.isVisible }
        assertTrue(mall.isHidden)

        // The first back closes the category page and shows the mall again, instead of starting to
        // exit.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.sort())
        assertFalse(mall.isHidden)
        main.onBackPressed()
        assertNull("first press only arms the exit", shadowOf(app).nextStartedActivity)
        // A second press within the exit window sends the app to the home screen.
        main.onBackPressed()
        assertTrue(startedIntent().hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun mallHomeShowsBannersNavGoodsAndOpensThem() {
        // Two lines with quantities 1 and 2. The badge must show 2, the number of lines, not the
        // total quantity of 3.
        cartLine("201", "0", 1)
        cartLine("101", "10101", 2)
        val main = mainScreen()
        val mall = main.mall()
        await("home data") { mall.bannerAdapter!!.count == 2 && mall.mAdapter!!.itemCount == 5 && mall.mCommAdapter.itemCount == 8 }
        main.window.decorView.layoutRoot()
        assertEquals("banner dots", 2, mall.view!!.findViewById<ViewGroup>(R.id.ll_home_banner).childCount)
        val texts = mall.view!!.texts()
        assertTrue(texts.containsAll(listOf("服饰鞋包", "全部分类", "纯棉圆领T恤", "迷你手持风扇")))
        // 悬浮购物车角标是购物车条数
        await("badge") { main.home().shopWindow!!.tv_num!!.visibility == View.VISIBLE }
        assertEquals("2", main.home().shopWindow!!.tv_num!!.text.toString())
        // The list is cleared while holding the server's monitor, so this can't run while another
        // holder of that lock is reading it.
        synchronized(server) { server.db.getJSONArray("carts").clear() }
        // Asks for the count again; the badge hides once the cart is empty.
        main.home().shopWindow!!.updataCartSum(null)
        await("badge hidden") { main.home().shopWindow!!.tv_num!!.visibility == View.GONE }

        // 商品轮播 → 详情，文章轮播 → 网页
        val pages = mall.view!!.findViewById<JXViewPager>(R.id.vp_home_banner)
        // Each banner page starts exactly one activity. The order of the pages isn't relied on,
        // only which class each intent names.
        val opened = (0 until pages.childCount).map { pages.getChildAt(it).performClick(); startedIntent() }
        val goods = opened.single { it.component!!.className == CommInfoActivity::class.java.name }
        assertEquals("101", goods.getStringExtra("KEY_COMY_ID"))
        val web = opened.single { it.component!!.className == PHCommWebActivity::class.java.name }
        // Only the suffix is compared, since the host part comes from the server's base URL.
        assertTrue(web.getStringExtra("web_url")!!.endsWith("/h5/#/pages/article/article?id=yhxy"))
        // 常用商品 → 详情
        mall.view!!.findViewById<RecyclerView>(R.id.rv_home_comm).item(2).performClick()
        assertEquals("201", startedIntent().getStringExtra("KEY_COMY_ID"))

        // 下拉刷新取回服务器的新数据
        server.db.getJSONArray("nav").getJSONObject(0).put("nav_name", "新品上架")
        server.db.getJSONArray("goods").add(goods("901", "新到保温杯", "31"))
        main.findViewById<SmartRefreshLayout>(R.id.srl_refresh).autoRefresh()
        pass()
        // The eight earlier goods plus the new one give 9.
        await("refreshed") { mall.mAdapter!!.data[0].nav_name == "新品上架" && mall.mCommAdapter.itemCount == 9 }
    }

    @Test
    fun categoriesFromNavPagedByTenAndEmptyChild() {
        (1..12).forEach { server.db.getJSONArray("goods").add(goods("9$it", "跑鞋$it", "12")) }
        // A child of category 1 with no goods, used for the empty-list check below.
        server.db.getJSONArray("categories").add(JSONObject().fluentPut("category_id", "13").fluentPut("category_name", "帽子").fluentPut("parent_id", "1"))
        val main = mainScreen()
        val mall = main.mall()
        await("nav") { mall.mAdapter!!.itemCount == 5 }
        mall.view!!.findViewById<RecyclerView>(R.id.rv_home_menu).item(2).performClick()
        await("category page") { main.sort() != null }
        val sort = main.sort()!!
        await("家居日用 goods") { sort.mCommAdapter.data.map { it.goods_name } == listOf("不粘炒锅") }
        val srl = sort.view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        settleList(srl)
        // Four top-level categories on the left.
        assertEquals(4, sort.mLeftAdapter!!.itemCount)
        assertEquals(listOf("厨房用具", "清洁用品"), sort.mTopAdapter!!.data.map { it.category_name })

        // 左边换顶级分类，上边换子分类
        sort.view!!.findViewById<RecyclerView>(R.id.rv_left).item(0).performClick()
        await("服饰鞋包 children") { sort.mTopAdapter!!.data.map { it.category_name } == listOf("T恤", "运动鞋", "帽子") }
        await("T恤 goods") { sort.mCommAdapter.data.map { it.goods_name } == listOf("纯棉圆领T恤") }
        settleList(srl)
        sort.view!!.findViewById<RecyclerView>(R.id.rv_top).item(1).performClick()
        // Category 12 holds its own goods plus the twelve added above, making 13, shown 10 per
        // page.
        await("first page") { sort.mCommAdapter.itemCount == 10 }
        loadMore(srl)
        // 10 on the first page plus 3 on the second.
        await("second page") { sort.mCommAdapter.itemCount == 13 }

        sort.view!!.findViewById<RecyclerView>(R.id.rv_top).item(2).performClick()
        await("empty") { sort.mCommAdapter.itemCount == 0 }
        // Lays out first so the empty view is attached and its text can be read.
        sort.view!!.layoutRoot()
        assertTrue(sort.view!!.texts().contains("暂无数据"))

        // 最后一个导航项（全部分类）打开第一个分类
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Index 4 is the fifth and last nav item.
        mall.view!!.findViewById<RecyclerView>(R.id.rv_home_menu).item(4).performClick()
        await("first category") { main.sort()?.mTopAdapter?.data?.map { it.category_name } == listOf("T恤", "运动鞋", "帽子") }
    }

    @Test
    fun searchPagedWithHistory() {
        (1..11).forEach { server.db.getJSONArray("goods").add(goods("9$it", "特价T恤$it", "11")) }
        val main = mainScreen()
        main.mall().view!!.click(R.id.edt_search)
        val search = next(SearchActivity::class.java)
        val srl = search.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        search.text(R.id.edt_search, "T恤")
        search.click(R.id.tv_search)
        // Eleven added goods plus one that already matches "T恤" make 12: 10 on the first page, 2
        // after loading more.
        await("first page") { search.mCommAdapter.itemCount == 10 }
        loadMore(srl)
        await("second page") { search.mCommAdapter.itemCount == 12 }
        search.text(R.id.edt_search, "坚果")
        search.click(R.id.tv_search)
        await("坚果") { search.mCommAdapter.data.map { it.goods_name } == listOf("每日坚果礼盒") }
        settleList(srl)
        // History is stored newest first, joined by newlines.
        assertEquals("坚果\nT恤", PreferenceUtil.getString(search, "KEY_SEARCH_LIST", ""))

        // 历史项再搜一次，并排到最前
        search.findViewById<RecyclerView>(R.id.rv_history).item(1).performClick()
        // Index 1 was "T恤"; searching it again moves it to the front.
        await("again") { search.mCommAdapter.itemCount == 10 }
        settleList(srl)
        assertEquals("T恤", search.textOf(R.id.edt_search))
        assertEquals("T恤\n坚果", PreferenceUtil.getString(search, "KEY_SEARCH_LIST", ""))
        // 历史留在偏好里，下次打开还在
        search.finish()
        main.mall().view!!.click(R.id.edt_search)
        val again = next(SearchActivity::class.java)
        assertEquals(listOf("T恤", "坚果"), again.searchList)

        // 空搜索被拒绝，历史不变
        again.text(R.id.edt_search, "  ")
        again.click(R.id.tv_search)
        awaitToast("请输入")
        assertEquals(listOf("T恤", "坚果"), again.searchList)

        again.click(R.id.iv_all_clear)
        // Clearing stores an empty string and empties the list.
        assertEquals("", PreferenceUtil.getString(again, "KEY_SEARCH_LIST", ""))
        assertEquals(0, again.mAdapter!!.itemCount)
    }

    @Test
    fun goodsDetailSpecDialogFollowsSkus() {
        val main = mainScreen()
        // Index 0 is goods 101.
        val info = openGoods(main, 0)
        assertEquals("59.00", info.textOf(R.id.tv_item_comm_price))
        assertEquals("纯棉圆领T恤", info.textOf(R.id.rv_comminfo_des_title))
        assertEquals("普惠优品自营店", info.textOf(R.id.tv_title))
        assertEquals(2, info.findViewById<JXViewPager>(R.id.vp_comminfo_imgs).adapter!!.count)

        info.click(R.id.btn_join_sure)
        val d = dialogWith(R.id.rv_sx)
        val rows = d.findViewById<RecyclerView>(R.id.rv_sx)
        val sure = d.findViewById<View>(R.id.btn_sure)
        await("first sku") { sure.isEnabled }
        fun pick(row: Int, value: Int) =
            rows.item(row).findViewById<RecyclerView>(R.id.rv_gg).item(value).performClick()
        pick(0, 1) // 白色 M：62.00，库存 10
        await("白色 M") { d.findViewById<TextView>(R.id.tv_price).text.toString() == "62.00" && sure.isEnabled }
        val count = d.findViewById<TextView>(R.id.edt_count)
        // Twelve presses starting from 1 stop at the stock of 10.
        repeat(12) { d.findViewById<View>(R.id.iv_jia).performClick() }
        assertEquals("quantity stays within stock", "10", count.text.toString())
        pick(1, 1) // 白色 L：库存 0
        // dataMap[1] holds the matched sku id, which is reported even when that sku's stock is 0.
        await("白色 L sold out") { (rows.adapter as CommSpecAdapter).dataMap[1] == "10104" }
        assertFalse(sure.isEnabled)
        pick(1, 0)
        await("白色 M again") { sure.isEnabled }
        // Eight presses from 10 leave 2, the quantity the cart line must show.
        repeat(8) { d.findViewById<View>(R.id.iv_jian).performClick() }
        sure.performClick()
        await("cart line") { cartNum("101", "10103") == 2 }

        // 无规格商品用 sku 0 直接加入；库存为 0 的不能加
        server.goods("302").put("stock", 0)
        val plain = openGoods(main, 2)
        plain.click(R.id.btn_join_sure)
        await("sku 0 line") { cartNum("201", "0") == 1 }
        val none = openGoods(main, 5)
        none.click(R.id.btn_join_sure)
        awaitToast("当前商品库存不足")
        assertNull(cartNum("302", "0"))

        // 规格值各有图：预览图取选中的那一个
        val colours = server.goods("402").getJSONObject("sku_arr").getJSONArray("tree").getJSONObject(0).getJSONArray("v")
        val images = listOf("${server.baseUrl()}img/pink.png", "${server.baseUrl()}img/blue.png")
        images.forEachIndexed { i, url -> colours.getJSONObject(i).put("imgUrl", url) }
        openGoods(main, 7).click(R.id.btn_join_sure)
        val fan = dialogWith(R.id.rv_sx)
        val specs = fan.findViewById<RecyclerView>(R.id.rv_sx)
        await("first colour") { fan.findViewById<View>(R.id.btn_sure).isEnabled }
        // dataMap[3] holds the preview image, which is the first colour's until another colour is
        // picked.
        assertEquals(images[0], (specs.adapter as CommSpecAdapter).dataMap[3])
        specs.item(0).findViewById<RecyclerView>(R.id.rv_gg).item(1).performClick()
        await("second colour") { (specs.adapter as CommSpecAdapter).dataMap[3] == images[1] }
    }

    @Test
    fun addToCartRaisesBadgeAndSameSkuAddsUp() {
        val main = mainScreen()
        val info = openGoods(main, 2)
        val badge = info.shopWindow!!.tv_num!!
        assertEquals(View.GONE, badge.visibility)
        info.click(R.id.btn_join_sure)
        val fly = info.findViewById<View>(R.id.iv_anim_img)
        await("fly to cart") { fly.animation != null }
        // 不绘制时动画不走：取开头和结尾两帧，飞入动画结束后才更新角标
        val now = AnimationUtils.currentAnimationTimeMillis()
        // Robolectric never draws, so the animation moves only when asked. This first call starts
        // it at now, and the call 5000 ms later runs it to its end, which is when the badge is
        // updated.
        fly.animation.getTransformation(now, Transformation())
        fly.animation.getTransformation(now + 5000, Transformation())
        await("badge 1") { badge.visibility == View.VISIBLE && badge.text.toString() == "1" }
        // Adding the same sku again adds to the existing line instead of creating a second one.
        info.click(R.id.btn_join_sure)
        await("same line") { cartNum("201", "0") == 2 }
        assertEquals(1, server.db.getJSONArray("carts").size)

        info.shopWindow!!.contentView.performClick()
        val cart = next(ShopCartActivity::class.java)
        await("cart") { cart.mAdapter.itemCount == 1 }
        val line = cart.mAdapter.data[0].goods_list!!.single()
        assertEquals("赣南脐橙5斤装" to "2", line.goods_name to line.goods_num)
    }

    @Test
    fun buyNowTotalCountsTheQuantity() {
        val info = openGoods(mainScreen(), 4) // 不粘炒锅，运费 10.00
        info.click(R.id.btn_buy_sure)
        val d = dialogWith(R.id.rv_sx)
        val sure = d.findViewById<View>(R.id.btn_sure)
        await("first sku") { sure.isEnabled }
        d.findViewById<RecyclerView>(R.id.rv_sx).item(0).findViewById<RecyclerView>(R.id.rv_gg).item(1).performClick()
        await("32cm") { d.findViewById<TextView>(R.id.tv_price).text.toString() == "149.00" }
        d.findViewById<View>(R.id.iv_jia).performClick()
        sure.performClick()
        val order = next(ShopOrderActivity::class.java)
        await("shipping") { order.findViewById<View>(R.id.ll_yf).visibility == View.VISIBLE }
        val line = order.mAdapter.data.single().goods_list!!.single()
        // One press of plus from 1 gives a quantity of 2.
        assertEquals(listOf("30102", "2", "32cm"), listOf(line.sku_id, line.goods_num, line.goods_label))
        assertEquals("10.00", order.textOf(R.id.tv_amount_yf))
        // 149.00 × 2 + 10.00 shipping = 308.00.
        assertEquals("308.00", order.textOf(R.id.tv_amount))
    }
}
