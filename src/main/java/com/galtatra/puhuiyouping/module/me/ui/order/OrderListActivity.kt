/*
 * Shows six OrderFragment pages in a ViewPager, with the tab row and view_indicator attached
 * through TabPageChangeLinstener. A tab click reaches onClick, which sets the current page. On
 * start, the tab at the intent's KEY_ITEM_INDEX is clicked, so the first page is picked the same
 * way.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.lazy.BaseLazyFragmentPagerAdapter
import cn.jx.android.router.JXRouter
import cn.jx.android.widget.viewpager.TabPageChangeLinstener
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.galtatra.puhuiyouping.module.me.R

import kotlinx.android.synthetic.main.pm_activity_orderlist.*

class OrderListActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.pm_activity_orderlist

    override fun initView(savedInstanceState: Bundle?) {
        title = "我的订单"
        addClickViews(
            R.id.tv_order_all, R.id.tv_order_toDeliver, R.id.tv_order_delivered, R.id.tv_order_received,
            R.id.tv_order_tk, R.id.tv_order_completed
        )
        // The order must match the tab ids in onClick: page i holds the fragment created with the
        // string of i + 1.
        val fragments = arrayListOf(
            OrderFragment.getInstance("1"),
            OrderFragment.getInstance("2"),
            OrderFragment.getInstance("3"),
            OrderFragment.getInstance("4"),
            OrderFragment.getInstance("5"),
            OrderFragment.getInstance("6")
        )
        vp_orderlist.adapter = BaseLazyFragmentPagerAdapter(supportFragmentManager, fragments, null)
        vp_orderlist.addOnPageChangeListener(object : TabPageChangeLinstener(tv_order_all.parent as ViewGroup, view_indicator) {})
        // Deferred with post until after initView returns; a page limit of 6 keeps every fragment
        // alive once created.
        vp_orderlist.post {
            vp_orderlist.offscreenPageLimit = fragments.size
            // The index is used as a child position of the tab row, so it must lie in 0..5; the
            // default 0 selects the first tab.
            val index = intent.getIntExtra("KEY_ITEM_INDEX", 0)
            val tabs = (tv_order_all.parent as ViewGroup)
            tabs.getChildAt(index).performClick()//默认选中
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Returns to the main screen through the router, passing KEY_MAIN_TAG 2.
            R.id.tv_toolbar_left -> {
                val bundle = Bundle()
                bundle.putInt("KEY_MAIN_TAG", 2)
                JXRouter.getInstance().navigation(IUserProvider::class.java).startToMain(mContext, bundle)
            }
            // Example: tv_order_delivered selects page 2, which holds the fragment created with
            // "3".
            R.id.tv_order_all -> vp_orderlist.currentItem = 0
            R.id.tv_order_toDeliver -> vp_orderlist.currentItem = 1
            R.id.tv_order_delivered -> vp_orderlist.currentItem = 2
            R.id.tv_order_received -> vp_orderlist.currentItem = 3
            R.id.tv_order_tk -> vp_orderlist.currentItem = 4
            R.id.tv_order_completed -> vp_orderlist.currentItem = 5
        }
    }


}
