/*
 * Builds the mall home screen from a header image, a banner pager that pages by itself, a
 * five-column navigation grid and a two-column grid of recent items, all filled by three HomeModel
 * requests. initView must run first, because it creates the banner and menu adapters that the
 * request callbacks write into, and those callbacks skip adapters that are still null. Pulling to
 * refresh reruns the same requests, and each response ends the refresh. onResume fetches the user
 * profile again and saves it with the cached token. Taps on a banner, the search box or a menu
 * item open web, detail, search or category screens.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseApplication
import cn.jx.android.base.BaseFragment
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.RoundImageView
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.jx.android.widget.viewpager.BasePagerAdapter
import cn.jx.android.widget.viewpager.JXViewPager
import cn.jx.android.widget.viewpager.MarkPagerController
import cn.galtatra.puhuiyouping.api.launch.ILaunchProvider

import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.cons.PrefKey
import com.galtatra.puhuiyouping.module.base.ui.ConfigModel
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.adapter.CommAdapter
import com.galtatra.puhuiyouping.module.home.bean.Banner
import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.bean.MenuBean
import com.galtatra.puhuiyouping.module.home.vm.HomeModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 商城首页
 */
class MallFragment : BaseFragment() {
    /**
     * 配置管理
     */
    val configModel: ConfigModel by lazy {
        // Lazy, so activity!! is read only on first use, once the fragment is attached; reading it
        // before attach would throw.
        ConfigModel(activity!!)
    }

    val homeModel: HomeModel by lazy {
        HomeModel(activity!!)
    }

    /**
     * Null until fillBanner creates it; the banner callback in getApiData checks for null before
     * setting data.
     */
    var bannerAdapter: BasePagerAdapter<Banner>? = null

    /**
     * Null until fillMenu runs; the click handler also reads it to find the last item.
     */
    var mAdapter: BaseRecyclerAdapter<MenuBean>? = null

    /**
     * Created with the fragment, so the recent-items callback uses it without a null check.
     */
    var mCommAdapter: CommAdapter = CommAdapter()
    override fun initLayout(): Int {
        return R.layout.ph_fragment_mall
    }

    override fun initView(savedInstanceState: Bundle?) {
        addClickViews(R.id.edt_search)//搜索
        // Keeps the header at a 375:225 ratio to screen width; for example, a width of 1080 px
        // gives 1080 × 225 / 375 = 648 px. requestLayout applies the new height.
        view!!.findViewById<ImageView>(R.id.ic_home_head_bg).layoutParams.height =
            (DeviceUtil.getWight(mContext) * 225 / 375f).toInt()
        view!!.findViewById<ImageView>(R.id.ic_home_head_bg).requestLayout()
        fillBanner() //首页轮播
        fillMenu() //首页导航模块
        fillComm()//我的常用
        view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Passes false for isLoading, unlike the first load in initView, which passes
                // true.
                getApiData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).setEnableLoadMore(false)
        getApiData(true)//获取数据
        // If the launch provider holds an item id, the item's detail screen opens right after the
        // first load starts; an empty id opens nothing.
        val comId = JXRouter.getInstance().navigation(ILaunchProvider::class.java).comInfoId
        if (!StringUtil.isEmpty(comId)) {
            startActivity(Intent(view!!.context, CommInfoActivity::class.java).apply {
                putExtra(
                    "KEY_COMY_ID",
                    JXRouter.getInstance().navigation(ILaunchProvider::class.java).comInfoId
                )
            })
        }
    }

    override fun onResume() {
        super.onResume()
        configModel.userInfo(object : APISubscriber<User>() {
            override fun onNext(t: User) {
                // The fresh profile replaces the cached user, so the token is copied over from the
                // cached one first; the !! throws if no user is cached.
                val user = UserHelper.getInstance().user!!;
                t.token = user.token
                // Copies the nested shop name to the top-level field only when a shop is present;
                // otherwise the field keeps the value from the response.
                if (t.shop != null) {
                    t.shop_name = t.shop!!.shop_name
                }
                UserHelper.getInstance().user = t
                // Saves the merged user under PrefKey.APP_USER.
                PreferenceUtil.setEntity(BaseApplication.getInstance(), PrefKey.APP_USER, UserHelper.getInstance().user)
            }
        })
    }

    /**
     * 填充首页轮播
     */
    fun fillBanner() {
        // The banner height is (screen width − 30 dp) × 150 / 345; for example, 1080 px at density
        // 3 gives (1080 − 90) × 150 / 345 ≈ 430 px.
        view!!.findViewById<JXViewPager>(R.id.vp_home_banner).layoutParams.height =
            ((DeviceUtil.getWight(mContext) - 30 * DeviceUtil.getDensity(mContext)) * 150f / 345f).toInt()
        view!!.findViewById<JXViewPager>(R.id.vp_home_banner).requestLayout()
        bannerAdapter = object : BasePagerAdapter<Banner>() {
            override fun onBindView(container: ViewGroup, data: Banner?, position: Int): View {
                val img = RoundImageView(mContext)
                img.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                img.setCornerRadius((10 * DeviceUtil.getDensity(mContext)).toInt())
                ImgLoader.loadImg(img, if (data == null) "" else data.imgs, 0)
                // A page with null data or an empty type gets no click handler.
                if (data != null && !StringUtil.isEmpty(data.type)) {
                    img.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // "article" opens a web page whose address ends in banner_url, and
                            // "goods" opens the item detail with jump_id; any other type does
                            // nothing on click.
                            if (data.type == "article") {
                                startActivity(Intent(mContext, PHCommWebActivity::class.java).apply {
                                    putExtra("web_title", "内容详情")
                                    putExtra("web_url", "http://www.mall.example${data.banner_url}")
                                })
                            } else if (data.type == "goods") {
                                startActivity(Intent(view!!.context, CommInfoActivity::class.java).apply {
                                    putExtra("KEY_COMY_ID", data.jump_id)
                                })
                            }
                        }
                    })
                }
                return img
            }

            override fun getCount(): Int {
                // Reports at least one page, so the pager shows one page even with no banner data,
                // and onBindView handles that page's null data.
                return Math.max(super.getCount(), 1)
            }
        }
        view!!.findViewById<JXViewPager>(R.id.vp_home_banner).setPageMargin((15 * DeviceUtil.getDensity(context)).toInt())
        view!!.findViewById<JXViewPager>(R.id.vp_home_banner).adapter = bannerAdapter
        // Links the dot markers in ll_home_banner to the pager, using one image for the selected
        // dot and another for the rest.
        MarkPagerController()
            .bindView(view!!.findViewById<JXViewPager>(R.id.vp_home_banner), view!!.findViewById(
                R.id.ll_home_banner
            ))
            .bindMarkRes(R.mipmap.ac_ic_banner_select, R.mipmap.ac_ic_banner_unselect)
            .setRun(true)
            .Build()
    }

    /**
     * 填充首页导航菜单
     */
    fun fillMenu() {
        mAdapter = object : BaseRecyclerAdapter<MenuBean>(R.layout.ph_item_home_menu) {
            override fun onBindHolder(holder: BaseViewHolder, data: MenuBean?, position: Int) {
                ImgLoader.loadImg(
                    holder.itemView.findViewById<ImageView>(R.id.ic_item_img),
                    if (data == null) "" else data.img_id,
                    0
                )
                holder.setText(R.id.ic_item_title, data?.nav_name)
            }
        }
        mAdapter!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // 最后一项打开第一个分类
                val newPosition = if (mAdapter != null && position == mAdapter!!.itemCount - 1) 0 else position
                val fragmentManager = parentFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // Hides this fragment by finding it under its class-name tag, so it must have been
                // added with that tag or the !! throws; each tap adds a new SortFragment to
                // fl_home.
                transaction.hide(parentFragmentManager.findFragmentByTag(MallFragment::class.java.name)!!)
                val fragment = SortFragment.getInstance(newPosition)
                transaction.add(R.id.fl_home, fragment, SortFragment::class.java.name)
                transaction.show(fragment)
                transaction.commit()
            }
        })
        // Five columns, so the menu items wrap into rows of five.
        view!!.findViewById<RecyclerView>(R.id.rv_home_menu).layoutManager = GridLayoutManager(mContext, 5)
        view!!.findViewById<RecyclerView>(R.id.rv_home_menu).adapter = mAdapter
    }

    /**
     * 填充常用商品列表
     */
    fun fillComm() {
        // Two columns for the recent items.
        view!!.findViewById<RecyclerView>(R.id.rv_home_comm).layoutManager = GridLayoutManager(mContext, 2)
        view!!.findViewById<RecyclerView>(R.id.rv_home_comm).adapter = mCommAdapter
    }

    /**
     * 获取数据
     */
    fun getApiData(isLoading: Boolean) {
        // The three requests run independently; the first response calls finishRefresh, and the
        // later ones call it again.
        homeModel.banner_all_item(isLoading, object : APISubscriber<List<Banner>>() {
            override fun onNext(t: List<Banner>) {
                view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
                if (bannerAdapter != null) {
                    // setNewData replaces the banner pages; an empty list leaves the single
                    // placeholder page shown by getCount.
                    bannerAdapter!!.setNewData(t)
                }
            }
        })
        //获取导航菜单
        homeModel.user_getnav(isLoading, object : APISubscriber<List<MenuBean>>() {
            override fun onNext(t: List<MenuBean>) {
                view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
                if (mAdapter != null) {
                    mAdapter!!.setNewData(t)
                }
            }
        })
        //常用物品
        homeModel.get_recent(isLoading, object : APISubscriber<List<Comy>>() {
            override fun onNext(t: List<Comy>) {
                view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
                // Replaces the recent items with the response list.
                mCommAdapter.setNewData(t)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // edt_search reaches this handler because initView registered it with addClickViews; the
        // base onClick runs first.
        if (v?.id == R.id.edt_search) {
            startActivity(Intent(mContext, SearchActivity::class.java))
        }
    }

    companion object {
        /**
         * Stores tag in the fragment's arguments under the key "TAG", so it stays with the
         * fragment when the fragment is recreated.
         */
        fun getInstance(tag: String): Fragment {
            val fg = MallFragment()
            val bundle = Bundle()
            bundle.putString("TAG", tag)
            fg.arguments = bundle
            return fg
        }
    }
}
