/*
 * Runs a search screen that keeps a history of up to 16 recent terms in preferences, joined by
 * newlines, and shows results in a two-column grid. initView loads the saved history, builds the
 * history list and wires the keyboard search key. The search key, the search button and a tap on a
 * history item all lead to getSearchData. It moves the term to the front of the history, saves it,
 * rebuilds the history list and loads results through one shared ACListStatusController.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView

import androidx.recyclerview.widget.GridLayoutManager

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.jx.android.widget.recyclerview.FlowLayoutManager

import com.galtatra.puhuiyouping.module.base.controller.ACListStatusController
import com.galtatra.puhuiyouping.module.home.ComyApi
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.adapter.CommAdapter
import com.galtatra.puhuiyouping.module.home.bean.Comy

import io.reactivex.Observable

import kotlinx.android.synthetic.main.ph_activity_search.*

/**
 * 搜索界面
 */
class SearchActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.ph_activity_search
    }

    val KEY_SEARCH_LIST: String = "KEY_SEARCH_LIST";
    var searchList: MutableList<String> = mutableListOf()
    var mAdapter: BaseRecyclerAdapter<String>? = null

    override fun initView(savedInstanceState: Bundle?) {
        addClickViews(R.id.tv_search, R.id.ic_clear, R.id.iv_all_clear)
        val searchListStr = PreferenceUtil.getString(mContext, KEY_SEARCH_LIST, "")
        // An empty stored string is skipped because splitting it would give one blank entry, which
        // would show as an empty history item.
        if (searchListStr.isNotEmpty()) {
            searchList.addAll(searchListStr.split("\n"))
        }
        fillSearchList()
        rv_comm.layoutManager = GridLayoutManager(mContext, 2)
        rv_comm.adapter = mCommAdapter
        edt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getSearchData()
            }
            false
        }
    }

    // Builds a fresh adapter over searchList each time instead of notifying the old one, so the
    // history view always matches the current list order.
    fun fillSearchList() {
        mAdapter =
            object :
                BaseRecyclerAdapter<String>(R.layout.ph_item_search_history, searchList) {
                override fun onBindHolder(holder: BaseViewHolder, data: String?, position: Int) {
                    holder.setText(R.id.tv_title, data)
                }

                // 最多显示 16 条历史记录
                override fun getItemCount(): Int {
                    return super.getItemCount().coerceAtMost(16)
                }
            }

        mAdapter?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Fills the box with the tapped term and puts the cursor at its end, then runs the
                // search button's path so the term also moves to the front of the history.
                edt_search.setText(searchList[position])
                edt_search.setSelection(edt_search.length())
                tv_search.performClick()
            }
        }
        rv_history.layoutManager = FlowLayoutManager(mContext, 8, 5)
        rv_history.adapter = mAdapter
    }

    var statusController: ACListStatusController? = null
    var mCommAdapter: CommAdapter = CommAdapter()

    fun getSearchData() {
        val searchStr = edt_search.text.toString()
        if (searchStr.trim() != "") {
            // Removing an existing copy before inserting at index 0 keeps terms unique, so with
            // history [a, b], searching b gives [b, a].
            if (searchList.indexOf(searchStr) > -1) {
                searchList.remove(searchStr)
            }
            searchList.add(0, searchStr)
            val builder: StringBuilder = StringBuilder()
            // Only the first 16 terms are saved, matching the display cap, though searchList in
            // memory can grow past 16 until the screen is reopened.
            for (i: Int in 0..((searchList.size.coerceAtMost(16)) - 1)) {
                builder.append(searchList[i])
                // 单行输入框里没有换行，搜索词里的逗号不会把历史拆开
                builder.append("\n")
            }
            // searchList is never empty here, so this drops exactly the trailing separator: [b, a]
            // is saved as "b\na", and splitting it later gives no blank entry.
            builder.delete(builder.length - 1, builder.length)
            PreferenceUtil.setString(mContext, KEY_SEARCH_LIST, builder.toString())
            fillSearchList()
        }
        val obs =
            object : ViewStatusController.OnViewDataObservable {
                override fun getApiObservable(): Observable<*> {
                    var api = RetrofitManager.getInstance().getApi(ComyApi::class.java)
                    // The page is read from the controller on each call, so paging requests reuse
                    // the search term captured here.
                    return api.search(searchStr, statusController?.page)
                }
            }
        // The first search binds the controller to the refresh layout and the result adapter.
        // Later searches only swap in a new API source and rebuild.
        if (statusController != null) {
            statusController?.setApi(obs)?.build()
        } else {
            statusController = ACListStatusController()
            statusController?.bind(srl_refresh)?.bindList(mCommAdapter)?.setApi(
                obs
            )?.setApiSub(object : APISubscriber<List<Comy>>() {
                override fun onNext(t: List<Comy>) {
                }
            })?.build()
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ic_clear -> {
                edt_search.setText("")
            }

            R.id.tv_search -> {
                getSearchData()
            }

            R.id.iv_all_clear -> {
                // Saving an empty string makes the next load skip parsing, so the history stays
                // empty after reopening.
                PreferenceUtil.setString(mContext, KEY_SEARCH_LIST, "")
                searchList.clear()
                fillSearchList()
            }
        }
    }
}
