package com.galtatra.puhuiyouping

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galtatra.puhuiyouping.module.home.ui.HomeFragment
import com.galtatra.puhuiyouping.module.home.ui.MallFragment
import org.junit.Test

class ShopTest : AppTest() {

    fun Activity.layout() {
        val root = window.decorView
        root.measure(1080 or (1 shl 30), 1920 or (1 shl 30))
        root.layout(0, 0, 1080, 1920)
    }

    @Test
    fun explore() {
        val main = login() as FragmentActivity
        await { true }
        main.layout()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val mall = home.childFragmentManager.fragments.first { it is MallFragment } as MallFragment
        await("menu") { mall.mAdapter!!.itemCount > 0 }
        main.layout()
        println("TEXTS " + main.window.decorView.texts())
        val rv = mall.view!!.findViewById<RecyclerView>(R.id.rv_home_menu)
        println("menu children " + rv.childCount + " comm " + mall.mCommAdapter.itemCount)
        println("badge " + home.shopWindow?.tv_num?.text + " " + home.shopWindow?.tv_num?.visibility)
    }
}
