package com.galtatra.puhuiyouping

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.net.okhttp.OkHttpClientProvider
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.launch.LaunchActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import shopserver.ShopServer
import java.time.Duration

/**
 * 测试基类：每个用例起一个新的替身服务器（种子数据），从应用自己的启动页进入。
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: ShopServer
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        // 应用的静态状态在同一沙箱的用例之间会留下来：清掉
        UserHelper::class.java.getDeclaredField("user").apply { isAccessible = true }.set(null, null)
        JXActivityManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // 视图动画同真机一样随绘制走；Robolectric 自己推进时，窗口根视图（悬浮购物车）的动画会抛 ClassCastException
        ShadowView.setUseRealViewAnimations(true)
        // Every case uses this fixed port, so stopServer must free it before the next case starts.
        server = ShopServer.start(18186)
    }

    @After
    fun stopServer() {
        try {
            quiet()   // 还在路上的请求若在用例之后回到主线程，会落进下一个用例
        } finally {
            server.stop()   // 等待出错也放开端口，后面的测试类照常起服务器
        }
    }

    /** 等应用发出的请求都已回来，结果在主线程处理完 */
    fun quiet() {
        val calls = OkHttpClientProvider.getInstance().apiClient.dispatcher()
        var idleChecks = 0
        // Quiet only after more than three zero readings in a row, polled 20 ms apart. A single
        // zero can fall between one call ending and the next call it triggers.
        await("requests to finish") { if (calls.runningCallsCount() == 0) idleChecks++ else idleChecks = 0; idleChecks > 3 }
    }

    /** 列表刷新收起、请求都已回来：build() 要两次第 1 页，晚到的那次会盖掉下一步的结果 */
    fun settleList(srl: SmartRefreshLayout) {
        // Each pass moves the clock 100 ms, so delayed tasks can bring the state back to None.
        await("list idle") { settle(); srl.state == RefreshState.None }
        quiet()
    }

    /** 主线程空转，直到条件成立（网络在后台线程，结果回到主线程） */
    fun await(what: String = "condition", timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The looper is drained before each check, so cond sees results posted from network
            // threads. The timeout is wall-clock time, and fail throws, which ends the loop.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** 像桌面那样启动：清单里的 Application，然后 MAIN/LAUNCHER */
    fun launch(): Activity {
        start(Intent(RuntimeEnvironment.getApplication(), LaunchActivity::class.java))
        return next()
    }

    /** 打开应用刚刚请求启动的下一个页面 */
    fun <T : Activity> next(expected: Class<T>? = null): T {
        var intent: Intent? = null
        // Reading nextStartedActivity takes the intent off the queue, so each requested page is
        // opened once.
        await("an activity to start") { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        if (expected != null) assertEquals(expected.name, intent!!.component!!.className)
        @Suppress("UNCHECKED_CAST")
        return start(intent!!) as T
    }

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() runs create, start, resume and visible. The idle after it runs whatever those
        // steps posted.
        val c = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(c)
        shadowOf(Looper.getMainLooper()).idle()
        return c.get()
    }

    /** 时钟前移：应用延时发出的任务随之执行 */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** 以种子用户用密码登录，回到主页 */
    fun login(mobile: String = "13800138000", pwd: String = "123456"): Activity {
        val login = launch()
        login.text(R.id.edt_login_account, mobile)
        login.text(R.id.edt_login_pwd, pwd)
        login.click(R.id.btn_login_sure)
        return next()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun awaitToast(text: String) = await("toast $text") { toast()?.contains(text) == true }

    /**
     * Idles after the click so that handlers the click posted finish before the next assertion.
     */
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    fun Activity.text(id: Int, value: String) = findViewById<TextView>(id).setText(value)

    fun Activity.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

    /** 页面上所有可见文字 */
    fun View.texts(): List<String> = when {
        // GONE and INVISIBLE both drop the whole subtree. Views that hold no text contribute
        // nothing.
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
