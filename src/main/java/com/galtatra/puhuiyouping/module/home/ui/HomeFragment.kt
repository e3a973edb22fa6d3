/*
 * Hosts the home screen. On view setup it places a MallFragment into the fl_home container through
 * a child-fragment transaction. It also ties a ShopWindow's lifetime to the resume/pause cycle,
 * creating and showing one on resume and hiding and dropping it on pause.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

import cn.jx.android.base.lazy.BaseLazyFragment_v120
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.viewpager.BasePagerAdapter

import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.adapter.CommAdapter
import com.galtatra.puhuiyouping.module.home.bean.Banner
import com.galtatra.puhuiyouping.module.home.bean.MenuBean
import com.galtatra.puhuiyouping.module.home.vm.HomeModel
import com.galtatra.puhuiyouping.module.home.window.ShopWindow

class HomeFragment : BaseLazyFragment_v120() {
    /**
     * Built on first access; activity!! throws if the fragment is not attached to an activity at
     * that moment.
     */
    val homeModel: HomeModel by lazy { HomeModel(activity!!) }
    var mAdapter: BaseRecyclerAdapter<MenuBean>? = null
    var bannerAdapter: BasePagerAdapter<Banner>? = null
    var shopWindow: ShopWindow? = null
    var mCommAdapter: CommAdapter = CommAdapter()

    override fun initLayout(): Int = R.layout.ph_fragment_home


    override fun initView(savedInstanceState: Bundle?) {
        // The MallFragment is tagged with its class name so it can be looked up by tag later, and
        // each run of initView adds a new one.
        var transaction = childFragmentManager.beginTransaction()
        val mallFragment = MallFragment.getInstance("")
        transaction.add(R.id.fl_home, mallFragment, MallFragment::class.java.name)
        transaction.show(mallFragment)
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // The null check keeps a second window from being created if onResume runs again without
        // an onPause in between.
        if (shopWindow == null) {
            shopWindow = ShopWindow()
            shopWindow!!.show(activity)
        }
    }

    override fun onPause() {
        super.onPause()
        if (shopWindow != null) {
            shopWindow!!.hide()
            shopWindow = null
        }
    }

    companion object {
        fun getInstance(tag: String): Fragment {
            val homeFragment = HomeFragment()
            val bundle = Bundle()
            bundle.putString("TAG", tag)
            homeFragment.arguments = bundle
            return homeFragment
        }
    }
}
