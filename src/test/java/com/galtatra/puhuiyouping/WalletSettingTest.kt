package com.galtatra.puhuiyouping

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galtatra.puhuiyouping.module.base.service.UpdateAppService
import com.galtatra.puhuiyouping.module.base.ui.CommWebActivity
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.base.widget.PayInputView
import com.galtatra.puhuiyouping.module.me.ui.address.AddressActivity
import com.galtatra.puhuiyouping.module.packet.ui.PacketFragment
import com.galtatra.puhuiyouping.module.setting.ui.SettingActivity
import com.galtatra.puhuiyouping.module.setting.ui.WTFKActivity
import com.galtatra.puhuiyouping.module.user.ui.LoginActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress

/**
 * 钱包（红包悬浮窗）、设置（清理缓存、检查更新、问题反馈）与网页页面。
 */
class WalletSettingTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the test server again for the seeded user's record, including
     * values the test changed.
     */
    private val seed get() = server.user("13800138000")

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Activity.layout() {
        // 1 shl 30 is MeasureSpec.EXACTLY, so the window is measured as exactly 1080 by 1920.
        window.decorView.measure(1080 or (1 shl 30), 1920 or (1 shl 30))
        window.decorView.layout(0, 0, 1080, 1920)
    }

    /** 列表里显示着 title 的那一行 */
    private fun Activity.row(rvId: Int, title: String): View {
        // RecyclerView creates its row views only during layout, so rows must be laid out before
        // they can be found.
        layout()
        val rv = findViewById<RecyclerView>(rvId)
        // Only rows currently attached are searched; first throws if no row shows the title.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { title in it.texts() }
    }

    /** 登录后切到钱包页 */
    private fun wallet(): Pair<Activity, PacketFragment> {
        val main = login()
        main.click(R.id.rb_main_message)
        val f = (main as FragmentActivity).supportFragmentManager.fragments.first { it is PacketFragment } as PacketFragment
        // Waits until the balance from the seeded record is on screen before the caller acts.
        await("user/info") { main.textOf(R.id.tv_kyye) == seed.getString("money") }
        quiet()   // 页面先显示缓存的用户：等 user/info 回来，免得它晚到、盖掉之后领红包的结果
        return main to f
    }

    /** 我的 → 设置 */
    private fun settings(settle: Boolean = false): SettingActivity {
        val main = login()
        main.click(R.id.rb_main_me)
        // 等页面上的图片都载完、写进缓存
        val end = System.currentTimeMillis() + if (settle) 2000 else 0
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        main.row(R.id.rv_me_menu, "设置").performClick()
        return next(SettingActivity::class.java)
    }

    /** 最新对话框上的文字；点其中写着 button 的按钮 */
    private fun dialog(button: String? = null): List<String> {
        val d = ShadowDialog.getLatestDialog()
        val texts = d.window!!.decorView.texts()
        // A view whose own texts are exactly the button label and that is clickable, so a
        // container holding several texts is not picked.
        if (button != null) d.findViewById<View>(android.R.id.content).allViews().first { it.texts() == listOf(button) && it.isClickable }.performClick()
        idle()
        return texts
    }

    /**
     * Depth-first list of this view and all its descendants.
     */
    private fun View.allViews(): List<View> =
        listOf(this) + if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

    private fun Activity.web(): WebView = findViewById(R.id.bwv_webinfo)

    @Test
    fun walletShowsUserInfoAndOpensPagesWithToken() {
        seed.put("points", "150")   // 登录后服务器上的积分变了：页面显示的是 user/info 的
        val (main, _) = wallet()
        await("points") { main.textOf(R.id.tv_kyjf) == "150" }
        assertEquals(listOf("5.00", "1000.00", "300"), listOf(R.id.tv_jrhb, R.id.tv_kyye, R.id.tv_ljjf).map { main.textOf(it) })
        val token = seed.getString("_token")
        for ((id, title, page) in listOf(Triple(R.id.tv2, "可用余额", "summoneynew"), Triple(R.id.tv_kyjf, "可用积分", "usintegral"),
                Triple(R.id.tv4, "累计积分", "sumntegral"))) {
            main.click(id)
            val web = next(PHCommWebActivity::class.java)
            assertEquals(title, web.title)
            // Only the end is checked, so the host may differ; the token must be the seeded
            // user's.
            assertTrue(shadowOf(web.web()).lastLoadedUrl.endsWith("$page?token=$token"))
        }
        for ((title, page) in listOf("会员升级" to "vipupgrade", "余额提现" to "balanceout")) {
            main.row(R.id.rv_menu, title).performClick()
            val web = next(PHCommWebActivity::class.java)
            assertEquals(title, web.title)
            assertTrue(shadowOf(web.web()).lastLoadedUrl.endsWith("$page?token=$token"))
        }
    }

    @Test
    fun redPacketWindowCollectsIntoBalance() {
        val (main, f) = wallet()
        // Fails here if the page did not create the red packet window.
        val window = f.dragpWindow!!
        assertTrue(window.isShowing && window.contentView.isAttachedToWindow)
        window.contentView.performClick()
        idle()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        d.findViewById<View>(R.id.iv_open).performClick()
        await("collected") { settle(); d.findViewById<View>(R.id.iv_open).visibility == View.GONE }
        // The 1000.00 balance grows by the 5.00 packet, and red_money drops to zero.
        assertEquals("1005.00", seed.getString("money"))
        assertEquals("0.00", seed.getString("red_money"))
        d.findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertFalse(d.isShowing)
        // 回到钱包页：新余额，红包已领完不再弹出悬浮窗
        main.click(R.id.rb_main_me)
        // Leaving the wallet tab hides the window.
        assertFalse(window.isShowing)
        main.click(R.id.rb_main_message)
        await("new balance") { main.textOf(R.id.tv_kyye) == "1005.00" }
        // With nothing left to collect, returning to the tab creates no new window.
        assertNull(f.dragpWindow)
    }

    @Test
    fun redPacketAlreadyTakenAndClosingTheWindow() {
        val (_, f) = wallet()
        // Changed after the page loaded, so the window still shows, but the server has nothing to
        // give.
        seed.put("red_money", "0.00")   // 别处已领
        val window = f.dragpWindow!!
        window.contentView.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_open).performClick()
        awaitToast("暂无可领取的红包")
        assertEquals("1000.00", seed.getString("money"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close).performClick()
        // Closes the dialog first, then the floating window with its own close button.
        window.contentView.findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertFalse(window.isShowing || window.contentView.isAttachedToWindow)
    }

    @Test
    fun settingsRowsOpenTheirPages() {
        val s = settings()
        assertEquals("V1.0.0", s.textOf(R.id.tv_setting_des_checkVersion))
        s.click(R.id.fl_setting_shdz)
        next(AddressActivity::class.java)
        for ((id, title, url) in listOf(Triple(R.id.fl_setting_ysxy, "隐私协议", "id=1"), Triple(R.id.fl_setting_aboutUs, "关于我们", "id=2"))) {
            s.click(id)
            val web = next(PHCommWebActivity::class.java)
            assertEquals(title, web.title)
            assertTrue(shadowOf(web.web()).lastLoadedUrl.endsWith(url))
        }
    }

    @Test
    fun clearCacheOnlyAfterConfirmation() {
        Glide.tearDown()   // 沙箱里 Glide 单例还指着前一个用例的缓存目录
        val dir = File(app.cacheDir, "image_manager_disk_cache")
        // A 2048-byte file placed in the cache before the app runs; it must be counted and later
        // deleted.
        val cached = File(dir, "cached.0").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val s = settings(settle = true)
        val bytes = dir.walk().filter { it.isFile }.sumOf { it.length() }
        assertTrue(bytes > 2048)   // 也有应用载过的图片
        // The app shows the total in KB with two decimals, so 3072 bytes reads "3.00KB".
        assertEquals(String.format("%.2fKB", bytes / 1024.0), s.textOf(R.id.tv_setting_des_cache))
        s.click(R.id.fl_setting_cleanCache)
        assertTrue("是否需要清理缓存?" in dialog("取消"))
        // Cancel must leave the cache untouched.
        assertTrue(cached.exists())
        s.click(R.id.fl_setting_cleanCache)
        dialog("确认")
        await("cache cleared") { s.textOf(R.id.tv_setting_des_cache) == "0.00B" }
        assertFalse(cached.exists())
    }

    /** 检查更新到确认，返回启动的更新服务 */
    private fun confirmUpdate(): UpdateAppService {
        val s = settings()
        s.click(R.id.fl_setting_checkVersion)
        // Null-safe chain because no dialog may exist yet while the version check is in flight.
        await("update dialog") { ShadowDialog.getLatestDialog()?.window?.decorView?.texts()?.contains("有新版本是否更新？") == true }
        dialog("确认")
        val intent = shadowOf(app).nextStartedService
        assertEquals(UpdateAppService::class.java.name, intent.component!!.className)
        // Robolectric only records the started service, so the test builds it and delivers the
        // intent itself with startId 1.
        return Robolectric.buildService(UpdateAppService::class.java, intent).create().get().also { it.onStartCommand(intent, 0, 1) }
    }

    private fun apk() = File(app.getExternalFilesDir(null), "download/newVersion_1.2.0.apk")

    /** 安装包解析出来的包名与签名（Robolectric 不解析 apk） */
    private fun archive(sig: String) {
        val pm = shadowOf(app.packageManager)
        // The installed app is signed "a1b2"; the downloaded archive must carry the same signature
        // to be offered for install.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("a1b2"))
        pm.setPackageArchiveInfo(apk().path, PackageInfo().apply { packageName = app.packageName; signatures = arrayOf(Signature(sig)) })
    }

    @Test
    fun newerVersionIsDownloadedWithProgressAndOfferedToInstaller() {
        archive("a1b2")
        confirmUpdate()
        // 下载在后台线程，进度回到主线程：逐个执行，看到进度通知
        val end = System.currentTimeMillis() + 10000
        // Waits until the whole 16 KiB file is written, or gives up after 10 seconds.
        while (apk().length() < 16 * 1024 && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(200)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // idle() would also run the completion, which removes the notification, so tasks run one
        // at a time until the progress notification appears.
        while (shadowOf(nm).allNotifications.isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask()
        val n = shadowOf(nm).allNotifications[0]
        assertEquals("正在更新,请稍后!", n.extras.getString(Notification.EXTRA_TITLE))
        // Matches the 16 * 1024-byte file counted in KiB.
        assertEquals(16, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        idle()
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The apk is handed over through a FileProvider content URI, not a file path.
        assertEquals("content://com.galtatra.puhuiyouping.fileprovider/download/newVersion_1.2.0.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(16 * 1024L, apk().length())
    }

    @Test
    fun updatePackageSignedByOthersIsRefused() {
        archive("ffff")
        val service = confirmUpdate()
        awaitToast("更新包下载失败!")
        assertFalse(apk().exists())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun brokenDownloadClearsItsProgressAndStickyRestartStops() {
        // 只发一半就断开的更新包
        val half = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Announces 32 KiB but sends 16 and closes, so the client sees the body end early.
        half.createContext("/") { ex -> ex.sendResponseHeaders(200, 32 * 1024L); ex.responseBody.write(ByteArray(16 * 1024)); ex.responseBody.flush(); ex.close() }
        half.start()
        try {
            server.db.getJSONObject("version").put("url", "http://127.0.0.1:${half.address.port}/apk/half.apk")
            confirmUpdate()
            awaitToast("更新包下载失败!")
            // A failed download must not leave a progress notification behind.
            assertTrue((app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.isEmpty())
        } finally {
            half.stop(0)
        }
        // 下载中进程被杀，系统按 START_STICKY 重启服务：没有 Intent，也没有版本
        UpdateAppService.version = null
        val again = Robolectric.buildService(UpdateAppService::class.java).create().get()
        (again as Service).onStartCommand(null, Service.START_FLAG_RETRY, 2)
        assertTrue(shadowOf(again).isStoppedBySelf)
    }

    @Test
    fun sameVersionShowsNothing() {
        // Same as the installed V1.0.0, so no update is offered.
        server.db.getJSONObject("version").put("version", "1.0.0")
        val s = settings()
        s.click(R.id.fl_setting_checkVersion)
        await("up_version") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertTrue(ShadowDialog.getShownDialogs().none { "有新版本是否更新？" in it.window!!.decorView.texts() })
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun feedbackIsValidatedAndStored() {
        val s = settings()
        s.click(R.id.fl_setting_yhfk)
        val fk = next(WTFKActivity::class.java)
        fk.click(R.id.btn_login_sure)
        assertEquals("请输入您遇到的问题或建议", toast())
        fk.text(R.id.edt_yjfk, "订单页打不开")
        fk.click(R.id.btn_login_sure)
        assertEquals("请输入联系方式", toast())
        // No request reaches the server while a field is missing.
        assertFalse(server.db.containsKey("feedback"))
        fk.text(R.id.edt_lxfs, "13800138000")
        fk.click(R.id.btn_login_sure)
        await("sent") { fk.isFinishing }
        val stored = server.db.getJSONArray("feedback").getJSONObject(0)
        assertEquals(listOf("1", "订单页打不开", "13800138000"), listOf("user_id", "content", "mobile").map { stored.getString(it) })
    }

    @Test
    fun articlePagesLoadFromServer() {
        launch()
        // 登录页“用户协议/隐私协议”的链接所开的页面
        for (key in listOf("ysxy", "yhxy")) {
            val web = start(Intent(app, PHCommWebActivity::class.java).putExtra("web_title", "隐私协议").putExtra("web_tag_key", key))
            val html = server.db.getJSONObject("articles").getString(key)
            // Articles arrive as HTML through loadDataWithBaseURL, not as a URL.
            await("article $key") { shadowOf(web.web()).lastLoadDataWithBaseURL?.data?.contains(html) == true }
        }
        val bad = start(Intent(app, CommWebActivity::class.java).putExtra("web_tag_key", "none"))
        awaitToast("文章不存在")
        // An unknown key shows a toast and closes the page.
        assertTrue(bad.isFinishing)
    }

    @Test
    fun customerServicePageLoadsWithTitle() {
        val main = login()
        main.click(R.id.rb_main_me)
        main.row(R.id.rv_me_menu, "我要帮助").performClick()
        val web = next(CommWebActivity::class.java)
        assertEquals("在线客服", web.textOf(R.id.tv_toolbar_title))
        assertTrue(shadowOf(web.web()).lastLoadedUrl.startsWith("https://cschat-ccs.aliyun.com/"))
    }

    /** 会员升级页，及页面里的 puhui://post/ 链接 */
    private fun upgradePage(): Pair<Activity, (String) -> Boolean> {
        val (main, _) = wallet()
        main.row(R.id.rv_menu, "会员升级").performClick()
        val web = next(PHCommWebActivity::class.java)
        val wv = web.web()
        // Calls the page's WebViewClient as a link tap would; the result says whether the app
        // handled the URL.
        return web to { url: String -> shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, url).also { idle() } }
    }

    @Test
    fun pageLinksLoginAndBack() {
        val (web, link) = upgradePage()
        assertTrue(link("puhui://post/login"))
        next(LoginActivity::class.java)
        assertFalse(web.isFinishing)
        assertTrue(link("puhui://post/back"))
        assertTrue(web.isFinishing)
    }

    @Test
    fun pageBuysGrowthValueWithBalance() {
        val (web, link) = upgradePage()
        assertTrue(link("puhui://post/order_user_live?price=1000"))
        // Without a button it only reads the dialog and runs pending tasks.
        dialog()   // 支付方式：默认余额
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        fun pay(pwd: String) {
            lateinit var input: PayInputView
            await("password dialog") {
                // The password dialog is the DialogFragment tagged "Pay".
                val d = (web as FragmentActivity).supportFragmentManager.findFragmentByTag("Pay") as DialogFragment?
                d?.dialog?.findViewById<PayInputView>(R.id.piv_withdraw_input_pwd)?.also { input = it } != null
            }
            input.setText(pwd)
        }
        pay("654321")
        awaitToast("支付密码错误")
        // A wrong password must leave the balance as it was.
        assertEquals("1000.00", seed.getString("money"))
        // The order starts again from the page link after a failed payment.
        link("puhui://post/order_user_live?price=1000")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        pay("123456")
        awaitToast("购买成功")
        // The 1000 price takes the whole 1000.00 balance.
        assertEquals("0.00", seed.getString("money"))
        assertEquals(3f, seed.getFloatValue("live"))
    }
}
