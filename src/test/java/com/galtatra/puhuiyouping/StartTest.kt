package com.galtatra.puhuiyouping

import androidx.viewpager.widget.ViewPager
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.home.ui.HomeFragment
import com.galtatra.puhuiyouping.module.main.ui.MainActivity
import com.galtatra.puhuiyouping.module.me.ui.MeFragment
import com.galtatra.puhuiyouping.module.packet.ui.PacketFragment
import com.galtatra.puhuiyouping.module.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun freshInstallReachesLogin() {
        assertTrue(launch() is LoginActivity)
    }

    @Test
    fun savedUserWithTokenOpensMainWithThreeTabs() {
        login()
        // 像重新启动进程那样：内存里的用户清掉，只剩保存的
        UserHelper::class.java.getDeclaredField("user").apply { isAccessible = true }.set(null, null)
        val main = launch() as MainActivity
        val pager = main.findViewById<ViewPager>(R.id.tvp_main)
        assertEquals(3, pager.adapter!!.count)
        val tabs = listOf(R.id.rb_main_home to HomeFragment::class.java, R.id.rb_main_message to PacketFragment::class.java,
            R.id.rb_main_me to MeFragment::class.java)
        // The list order must match the pager: tab i is page i.
        tabs.forEachIndexed { i, (rb, cls) ->
            main.click(rb)
            assertEquals(i, pager.currentItem)
            assertTrue(main.supportFragmentManager.fragments.first { cls.isInstance(it) }.isResumed)
        }
        val me = main.supportFragmentManager.fragments.first { it is MeFragment }.requireView()
        // Waits because the text may arrive after the tab resumes; the colon is full-width and
        // must match exactly.
        await("me tab") { me.texts().contains("ID：13800138000") }
    }
}
