/*
 * Shows a category browser with three linked lists: a vertical left menu of top-level categories,
 * a horizontal strip of sub-categories, and a two-column product grid. After the views are set up,
 * loading runs as a chain: getCategoryData fills the left menu, getCidData fills the strip for the
 * selected left item, and getComyData points a paged list controller at the selected sub-category.
 * The two selection indexes are shared by the adapters' bind code, the click listeners and the
 * response handlers. Sub-category lists are cached on each left MenuBean, so returning to an item
 * skips the request.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseFragment
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.base.controller.ACListStatusController
import com.galtatra.puhuiyouping.module.home.ComyApi
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.adapter.CommAdapter
import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.bean.MenuBean
import com.galtatra.puhuiyouping.module.home.vm.ComyModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.Observable

class SortFragment : BaseFragment() {
    var mLeftAdapter: BaseRecyclerAdapter<MenuBean>? = null
    var mTopAdapter: BaseRecyclerAdapter<MenuBean>? = null
    /**
     * Index of the highlighted left item. It starts from the "TAG" argument and is clamped once
     * the categories arrive. getCidData compares against it to drop responses that arrive after
     * the user has moved on.
     */
    var preLeftPosition = 0
    /**
     * Index of the highlighted sub-category tab. It is reset to 0 whenever a new sub-category list
     * is applied.
     */
    var preTopPosition = 0
    /**
     * Because of the lazy delegate, activity!! is only evaluated on first use, which happens from
     * initView through getCategoryData. It throws if the fragment is not attached at that point.
     */
    val comyModel: ComyModel by lazy {
        ComyModel(activity!!)
    }
    var mCommAdapter = CommAdapter()
    /**
     * Created on the first getComyData call and reused afterwards. Later calls only swap its API
     * source.
     */
    var statusController: ACListStatusController? = null

    override fun initLayout(): Int {
        return R.layout.ph_fragment_sort
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.tv_toolbar_title).setText("分类")
        addClickViews(R.id.tv_toolbar_left, R.id.in_search)
        // A missing argument gives 0. Too large a value is clamped later, e.g. TAG 7 with 5
        // categories becomes 4.
        preLeftPosition = arguments!!.getInt("TAG", 0)
        mLeftAdapter = object : BaseRecyclerAdapter<MenuBean>(R.layout.ph_item_menu_left) {
            override fun onBindHolder(holder: BaseViewHolder, data: MenuBean?, position: Int) {
                holder.setText(R.id.tv_title, data!!.category_name)
                val tv = holder.itemView.findViewById<TextView>(R.id.tv_title)
                // Only the selected row gets a plain white background. Clicks call
                // notifyDataSetChanged, so every row rebinds and the old highlight is cleared.
                if (position == preLeftPosition) {
                    tv.setBackgroundColor(Color.WHITE)
                } else {
                    tv.setBackgroundResource(R.drawable.ph_menu_click_selector)
                }
            }
        }
        mLeftAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // The position must be updated before notifying, so the rebind sees the new
                // selection. It must also be set before getCidData, whose stale-result check
                // compares against it.
                preLeftPosition = position
                mLeftAdapter?.notifyDataSetChanged()
                getCidData(preLeftPosition)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_left).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.rv_left).adapter = mLeftAdapter


        mTopAdapter = object : BaseRecyclerAdapter<MenuBean>(R.layout.ph_item_menu_top) {
            override fun onBindHolder(holder: BaseViewHolder, data: MenuBean?, position: Int) {
                holder.setText(R.id.tv_title, data!!.category_name)
                holder.itemView.findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(mContext, if (position == preTopPosition) R.color.colorAccent else R.color.text_bright))
                val v = holder.itemView.findViewById<View>(R.id.view_line)
                // INVISIBLE rather than GONE, so the underline keeps its space and tabs don't
                // shift when the selection changes.
                v.visibility = if (position == preTopPosition) View.VISIBLE else View.INVISIBLE
            }
        }
        mTopAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                preTopPosition = position
                mTopAdapter?.notifyDataSetChanged()
                getComyData(preTopPosition)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_top).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.rv_top).adapter = mTopAdapter
        view!!.findViewById<RecyclerView>(R.id.rv_comm).layoutManager = GridLayoutManager(mContext, 2)
        mCommAdapter.type = 1
        view!!.findViewById<RecyclerView>(R.id.rv_comm).adapter = mCommAdapter
        // Starts the load chain. It must run after the adapters exist, since the callbacks write
        // into them.
        getCategoryData()
    }

    fun getCategoryData() {
        comyModel.all_category(object : APISubscriber<List<MenuBean>>() {
            override fun onNext(t: List<MenuBean>) {
                mLeftAdapter?.setNewData(t)
                if (t.isEmpty()) {
                    return
                }
                // With 5 categories and a stored index of 7, the minimum of 7 and 4 gives 4. This
                // keeps the data.get(index) calls in getCidData within range.
                preLeftPosition = preLeftPosition.coerceAtMost(t.size - 1)
                getCidData(preLeftPosition)
            }
        })
    }

    fun getCidData(index: Int) {
        val subscriber = object : APISubscriber<List<MenuBean>>() {
            override fun onNext(t: List<MenuBean>) {
                if (index != preLeftPosition) return//已切到别的左侧菜单，丢弃晚到的结果
                mTopAdapter?.setNewData(t)
                // The result is cached on the left item even when it is empty. Any non-null list,
                // empty ones included, makes later selections of that item skip the request.
                mLeftAdapter?.data?.get(index)!!.categoryList = t.toMutableList()
                if (t.isEmpty()) {
                    return
                }
                // Every new sub-category list selects its first tab and loads that tab's products.
                preTopPosition = 0
                getComyData(preTopPosition)
            }
        }
        val bean = mLeftAdapter?.data?.get(index)
        // A null categoryList means this left item was never loaded. Otherwise the same subscriber
        // is fed the cached list synchronously, so both paths share the handling above.
        if (bean!!.categoryList == null) {
            comyModel.category_cid(mLeftAdapter?.data?.get(index)!!.category_id, subscriber)
        } else {
            // sub-categories already loaded for this item, reuse them
            subscriber.onNext(mLeftAdapter?.data?.get(index)!!.categoryList!!)
        }
    }

    fun getComyData(index: Int) {
        val observable = object : ViewStatusController.OnViewDataObservable {
            // The top item's index is fixed when this observable is created. The page is read from
            // the controller each time the controller asks for the observable, which lets paging
            // reuse this source.
            override fun getApiObservable(): Observable<*> {
                return RetrofitManager.getInstance().getApi(ComyApi::class.java)
                    .get_cate_pros(
                        mTopAdapter?.data?.get(index)!!.category_id,
                        statusController?.page
                    )
            }
        }
        if (statusController != null) {
            // Later selections replace the data source on the existing controller and rebuild it,
            // instead of binding the refresh layout and adapter again.
            statusController?.setApi(observable)?.build()
            return
        }
        statusController = ACListStatusController()
        // The first call binds the refresh layout and the product adapter, so results reach the
        // grid through the controller. This is why onNext has nothing to do.
        statusController?.bind(view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh))
            ?.bindList(mCommAdapter)?.setApi(observable)?.setApiSub(object : APISubscriber<List<Comy>>() {
                override fun onNext(t: List<Comy>) {
                    // the bound list adapter displays the results
                }
            })?.build()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Removes this fragment and shows MallFragment, both looked up by their class-name
            // tags. The !! throws if either was not added under that tag.
            R.id.tv_toolbar_left -> {
                val ft = parentFragmentManager.beginTransaction()
                val f = parentFragmentManager.findFragmentByTag(SortFragment::class.java.name)!!
                ft.remove(f)
                val mallFragment =
                    parentFragmentManager.findFragmentByTag(MallFragment::class.java.name)!!
                ft.show(mallFragment)
                ft.commit()
            }
            R.id.in_search -> {
                startActivity(Intent(mContext, SearchActivity::class.java))
            }
        }
    }

    companion object {
        /**
         * The tag is stored as "TAG" and becomes the initially highlighted left category in
         * initView.
         */
        fun getInstance(tag: Int): Fragment {
            val f = SortFragment()
            val bundle = Bundle()
            bundle.putInt("TAG", tag)
            f.arguments = bundle
            return f
        }
    }
}
