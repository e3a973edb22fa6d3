package com.galtatra.puhuiyouping

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jx.android.base.manager.NoticeManager
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.exception.ServerException
import cn.jx.android.net.retrofit.FastJsonResponseBodyConverter
import cn.jx.android.router.compiler.RouterProcess
import cn.jx.android.widget.statestub.StatusStubController
import cn.jx.android.widget.statestub.annotation.StatusStub
import cn.jx.android.widget.viewpager.BasePagerAdapter
import cn.jx.android.widget.viewpager.BasePagerAdapter1
import cn.jx.android.widget.viewpager.MarkPagerController
import com.galtatra.puhuiyouping.module.launch.LaunchActivity
import com.galtatra.puhuiyouping.module.me.bean.Order
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.nio.file.Files
import javax.tools.ToolProvider

/**
 * 基础库 cn.jx.android 里页面还没走到的规则：应答解析、错误信息、状态布局、轮播、通知、对话框样式、路由表生成。
 */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun authErrorKeepsTheServerMessageAndEnvelopeWithoutDataFails() {
        val sub = object : APISubscriber<String>() {
            var msg: String? = null
            override fun onNext(t: String) {}
            override fun onError(code: Int, msg: String?, e: Throwable?) { this.msg = msg }
        }
        // When the server sends a message, that message is passed on as is.
        sub.onError(ServerException(APISubscriber.AUTH_EXPIRED, "身份已过期，请重新登录", ""))
        assertEquals("身份已过期，请重新登录", sub.msg)
        sub.onError(ServerException(APISubscriber.AUTH_EXPIRED, "", ""))
        // With an empty message, the fallback text is pinned exactly, leading space included.
        assertEquals(" 鉴权失败", sub.msg)

        // 缺了 data 的应答是错误，不能把整个应答当数据
        val body = ResponseBody.create(MediaType.parse("application/json"), "{\"code\":500,\"msg\":\"服务器错误\"}")
        try {
            FastJsonResponseBodyConverter<Order>(Order::class.java).convert(body)
            // AssertionError is not an IOException, so it passes the catch and fails the test.
            // Only an IOException counts as the expected refusal.
            throw AssertionError("converted an envelope without data")
        } catch (e: IOException) {
        }
    }

    @Test
    fun statusWithoutLayoutKeepsTheCurrentView() {
        val content = TextView(app)
        FrameLayout(app).addView(content)
        // Layout 0 for EMPTY means there is no view to show, so the content stays visible. ERROR
        // still hides it.
        val controller = StatusStubController().setStubStatus(StatusStub.EMPTY, 0)
        controller.bind(content)
        controller.changeStubStatus(StatusStub.EMPTY)
        assertEquals(View.VISIBLE, content.visibility)
        controller.changeStubStatus(StatusStub.ERROR)
        assertEquals(View.GONE, content.visibility)
    }

    @Test
    fun pagerAdaptersStartEmptyNotifyInsertsAndConsumeLongPress() {
        // ViewPager 只在窗口里才检查数据条数
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = ViewPager(activity)
        val pager1 = ViewPager(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(pager); addView(pager1) })
        val adapter = object : BasePagerAdapter<String>() {
            override fun onBindView(container: ViewGroup, data: String?, position: Int): View = TextView(container.context)
        }
        adapter.addData(listOf("a", "b"))
        pager.adapter = adapter
        // This insert happens after the pager took the adapter. Measuring runs ViewPager's
        // populate, which throws if the count changed without notifyDataSetChanged.
        adapter.addData(0, listOf("c"))
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        assertEquals(listOf("c", "a", "b"), adapter.data)

        adapter.setOnItemClickListener(AdapterView.OnItemLongClickListener { _, _, _, _ -> true })
        // performLongClick returns true only if a listener consumed the press, so the page view
        // must pass long presses to the adapter's listener.
        assertTrue((adapter.instantiateItem(FrameLayout(app), 0) as View).performLongClick())

        val adapter1 = object : BasePagerAdapter1<String>() {
            override fun onBindView(convertView: View, data: String?, position: Int) {}
        }
        adapter1.addData(listOf("a"))
        pager1.adapter = adapter1
        // The same insert and long-press checks for BasePagerAdapter1.
        adapter1.addData(0, listOf("b"))
        pager1.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        adapter1.setOnItemClickListener(AdapterView.OnItemLongClickListener { _, _, _, _ -> true })
        assertTrue((adapter1.instantiateItem(FrameLayout(app), 0) as View).performLongClick())

        // 不轮播也能接着 Build()
        val marks = LinearLayout(app)
        MarkPagerController().bindView(pager, marks).bindMarkRes(R.mipmap.ac_ic_banner_select, R.mipmap.ac_ic_banner_unselect)
            .setRun(false).Build()
        // One mark per page: c, a and b.
        assertEquals(3, marks.childCount)
    }

    @Test
    fun noticesKeepTheirOwnIntentAndBuilderKeepsItsTheme() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Two notices, each with its own msg_id. Tapping the first must still deliver "1", not the
        // second notice's extra.
        val first = NoticeManager.sendNotice(app, Intent(app, LaunchActivity::class.java).putExtra("msg_id", "1"), "通知一", "内容一")
        NoticeManager.sendNotice(app, Intent(app, LaunchActivity::class.java).putExtra("msg_id", "2"), "通知二", "内容二")
        val tapped = shadowOf(shadowOf(nm).getNotification(first).contentIntent).savedIntent
        assertEquals("1", tapped.getStringExtra("msg_id"))

        val dialog = AppDialog.Builder(app, R.style.base_dialog_app).setMessage("提示").create()
        // The default here is true, so the test only passes if the dialog's theme sets
        // backgroundDimEnabled to false.
        val dim = dialog.context.obtainStyledAttributes(intArrayOf(android.R.attr.backgroundDimEnabled))
        assertFalse(dim.getBoolean(0, true))
        dim.recycle()
    }

    @Test
    fun routeTableWithoutModuleNameFailsTheBuild() {
        val dir = Files.createTempDirectory("route").toFile()
        val src = File(dir, "DemoProvider.java").apply {
            writeText("package demo; @cn.jx.android.router.annotation.JXRoute public class DemoProvider implements Runnable { public void run() {} }")
        }
        val javac = ToolProvider.getSystemJavaCompiler()
        val files = javac.getStandardFileManager(null, null, null)
        // -proc:only runs RouterProcess without compiling, and the empty listener drops the
        // diagnostics.
        val task = javac.getTask(null, files, {}, listOf("-proc:only", "-d", dir.path, "-classpath", File("target/classes").absolutePath),
            null, files.getJavaFileObjects(src))
        task.setProcessors(listOf(RouterProcess()))
        // call() returns false when the processor reports an error. No module name option is
        // passed, so the run must fail.
        assertFalse(task.call())
        dir.deleteRecursively()
    }
}
