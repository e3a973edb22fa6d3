/*
 * Shows the user's shipping addresses in a paged list and lets them pick, edit, add, delete or set
 * a default address. When the "tag" extra equals "order", tapping a row or saving a new address
 * returns that Address to the caller through setResult and finishes. Otherwise the edit screen is
 * launched with request code 0x1454, and its result is merged back into the adapter's list in
 * onActivityResult. Loading goes through statusController, which requests pages from
 * SettingApi.get_all_address and fills mAdapter. prePosition records which row an edit was opened
 * for, so the result either replaces that row or is appended.
 */
package com.galtatra.puhuiyouping.module.me.ui.address

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.jx.android.widget.statestub.annotation.StatusStub

import com.galtatra.puhuiyouping.module.base.bean.Address
import com.galtatra.puhuiyouping.module.base.controller.ACListStatusController
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.SettingApi
import com.galtatra.puhuiyouping.module.me.vm.SettingModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.Observable

class AddressActivity : BaseActivity() {

    /**
     * Drives the refresh layout and the empty/content stubs, and holds the current page number
     * that the list API call and the order-mode check both read.
     */
    val statusController = ACListStatusController()

    /**
     * This is only ever compared with "order"; it stays null when the extra is absent, and the
     * nullable equals then yields false, which means manage mode.
     */
    var tag: String? = null

    var mAdapter: BaseRecyclerAdapter<Address>? = null

    /**
     * Built lazily, so the model is only created on the first delete or default toggle.
     */
    val settingModel: SettingModel by lazy {
        SettingModel(this)
    }

    override fun initLayout(): Int {
        return R.layout.pm_activity_address
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("收货地址")

        addClickViews(R.id.btn_sure)

        if (intent.hasExtra("tag")) {
            tag = intent.getStringExtra("tag")
        }

        mAdapter = object : BaseRecyclerAdapter<Address>(R.layout.pm_item_address) {
            override fun onBindHolder(holder: BaseViewHolder, data: Address?, pos: Int) {
                // The address line joins province, city and county with single spaces; for
                // example, "A", "B" and "C" become "A B C".
                holder!!
                        .setText(R.id.tv_name, data!!.name)
                        .setText(R.id.tv_phone, data!!.mobile)
                        .setText(R.id.tv_address, String.format("%s %s %s", data!!.province, data!!.city, data!!.county))
                        .setText(R.id.tv_address_des, data!!.detail)

                // The box is checked only when is_default is exactly 1; null or any other value
                // leaves it unchecked.
                holder!!.itemView.findViewById<CheckBox>(R.id.cb_select)
                        .isChecked = (data!!.is_default != null && data!!.is_default == 1)

                // These three child views are registered with the bound pos, so their clicks reach
                // the child-click listener below with that index.
                setItemChildClick(holder!!.itemView.findViewById(R.id.tv_address_del), pos)

                setItemChildClick(holder!!.itemView.findViewById(R.id.cb_select), pos)

                setItemChildClick(holder!!.itemView.findViewById(R.id.tv_item_order_state), pos)
            }
        }

        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                if (tag.equals("order")) {
                    val intent = Intent()
                    intent.putExtra("KEY_ADDRESS_DATA", mAdapter?.data?.get(pos))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // Remembering the row lets onActivityResult overwrite it instead of appending
                    // a new entry.
                    prePosition = pos
                    val intent = Intent(mContext, AddressInfoActivity::class.java)
                    intent.putExtra("KEY_ADDRESS_INFO", mAdapter?.data?.get(pos))
                    startActivityForResult(intent, 0x1454)
                }
            }
        })

        mAdapter?.setOnItemChildClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {

                // Deletion asks for confirmation first and removes the row locally only after the
                // server call succeeds.
                if (view?.id == R.id.tv_address_del) {
                    AppDialog.Builder(mContext)
                            .setMessage("亲，确定删除此条地址吗？？")
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, p1: Int) {
                                    di!!.dismiss()
                                    settingModel.del_address(mAdapter!!.data[pos], object : APISubscriber<String>() {
                                        override fun onNext(t: String) {
                                            mAdapter!!.data.removeAt(pos)
                                            mAdapter!!.notifyItemRemoved(pos)
                                            // The rows after pos are rebound so their child clicks
                                            // carry updated indices; for example, with 5 items and
                                            // pos 1, the size becomes 4 and the range is (1, 3).
                                            mAdapter!!.notifyItemRangeChanged(pos, mAdapter!!.data.size - pos)
                                            // Removing the last address switches to the empty
                                            // stub.
                                            if (mAdapter!!.data.size == 0)
                                                statusController.changeStubStatus(StatusStub.EMPTY)
                                        }

                                    })
                                }
                            })
                            .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, p1: Int) {
                                    di!!.dismiss()
                                }

                            })
                            .create()
                            .show()
                } else if (view?.id == R.id.cb_select) {
                    // This toggles the default flag: 1 becomes 0, and null or any other value
                    // becomes 1.
                    var is_default_param = mAdapter!!.data[pos].is_default
                    if (is_default_param != null && is_default_param == 1)
                        is_default_param = 0
                    else
                        is_default_param = 1

                    settingModel.edit_address(mAdapter!!.data[pos], is_default_param, object : APISubscriber<String>() {
                        override fun onError(code: Int, errorMsg: String?, throwable: Throwable?) {
                            super.onError(code, errorMsg, throwable)
                            // The click has already flipped the checkbox, so a failed request
                            // flips it back to match the unchanged data.
                            view as CheckBox
                            view!!.isChecked = !view!!.isChecked
                        }

                        override fun onNext(t: String) {
                            // After success, at most one row stays default: every other row is set
                            // to 0, and the tapped row takes the new value, which is 0 when it was
                            // just unset.
                            for (i in 0..mAdapter!!.data.size - 1) {
                                mAdapter!!.data[i].is_default = if (i == pos) {
                                    is_default_param
                                } else {
                                    0
                                }
                            }
                            mAdapter!!.notifyDataSetChanged()
                        }

                    })
                } else if (view?.id == R.id.tv_item_order_state) {
                    prePosition = pos
                    val intent = Intent(mContext, AddressInfoActivity::class.java)
                    intent.putExtra("KEY_ADDRESS_INFO", mAdapter?.data?.get(pos))
                    startActivityForResult(intent, 0x1454)
                }
            }

        })

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

        findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled = false

        // The controller is wired to the refresh layout and adapter, given the page request and a
        // subscriber, and only starts working after build().
        statusController.bind(findViewById<SmartRefreshLayout>(R.id.srl_refresh))
                .bindList(mAdapter)
                .setApi(object : ViewStatusController.OnViewDataObservable {
                    override fun getApiObservable(): Observable<List<Address>> {
                        // The page is read from statusController each time the observable is
                        // requested, so refresh and load-more fetch different pages.
                        return RetrofitManager.getInstance().getApi(SettingApi::class.java)
                                .get_all_address(statusController.page)
                    }

                })
                .setApiSub(object : APISubscriber<List<Address>>() {
                    override fun onNext(t: List<Address>) {
                        // In order mode, an empty first page sends the user straight to the
                        // add-address screen with no transition animation.
                        if (tag.equals("order") && statusController.getPage() == 1) {
                            if (t!!.size == 0) {
                                val intent = Intent(mContext, AddressInfoActivity::class.java)
                                startActivityForResult(intent, 0x1454)
                                overridePendingTransition(0, 0)
                            }
                        }

                    }

                })
                .build()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.btn_sure) {
            // Clearing prePosition makes the returned address get appended as a new row rather
            // than replacing an earlier one.
            prePosition = null
            val intent = Intent(mContext, AddressInfoActivity::class.java)
            startActivityForResult(intent, 0x1454)
        }
    }

    /**
     * When this is null, onActivityResult appends the returned address; when it holds an index, it
     * replaces that row.
     */
    var prePosition: Int? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0x1454) {
            // Cancelled results, or results with no data, leave the list unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val address = data.getSerializableExtra("KEY_ADDRESS_DATA") as Address

                // In order mode, a newly saved or edited address is passed straight back to the
                // caller.
                if (tag.equals("order")) {
                    val intent = Intent()
                    intent.putExtra("KEY_ADDRESS_DATA", address)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // A new default clears the flag on every existing row first, so only the
                    // returned address keeps is_default equal to 1.
                    if (address.is_default == 1) mAdapter!!.data.forEach { it.is_default = 0 }
                    if (prePosition != null) mAdapter!!.data[prePosition!!] = address else
                    mAdapter!!.data.add(address)
                    mAdapter!!.notifyDataSetChanged()
                    // The content stub is shown in case the list was empty before this address
                    // arrived.
                    statusController.changeStubStatus(StatusStub.CONTENT)
                }
            }
        }
    }


}
