/*
 * Collects a refund request for an order: a reason picked from a popup, an optional note, and
 * photo evidence chosen from the gallery. imgData backs the photo grid and keeps a Uri.EMPTY
 * placeholder as its last element, which acts as the add button, so real photos sit at indices
 * 0..size-2. Submitting first validates the form. It then uploads the photos one at a time through
 * imgSc, collecting the returned ids in idList, and finally calls tuikuan with the comma-joined
 * ids. The refund amount is fetched on start and must be present before any upload begins.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager

import cn.jx.android.base.BaseActivity
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.FileUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.alibaba.fastjson.JSON
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galtatra.puhuiyouping.module.base.comm.PopWindowHelper
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.vm.OrderModel
import com.galtatra.puhuiyouping.module.me.vm.SettingModel

import java.io.File

import kotlinx.android.synthetic.main.pm_activity_order_refund.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class RefundActivity : BaseActivity() {
    /**
     * Read from the launching intent; when it is 1, submission requires at least one photo.
     */
    var key_refund_tag = 0
    var mAdpter: BaseRecyclerAdapter<Uri>? = null
    var selectWindow: PopupWindow? = null
    /**
     * Request code shared by the picker launch in chickPermis and the check in onActivityResult.
     */
    var RC_CHOOSE_PHOTO = 2
    val settingodel by lazy {
        SettingModel(this)
    }
    val orderModel by lazy {
        OrderModel(this)
    }
    val imgData = ArrayList<Uri>()
    /**
     * Holds the image ids returned by the upload endpoint, in photo order; it is cleared before
     * each submission.
     */
    val idList = ArrayList<String>()
    /**
     * Stays "0" when the intent carries no goods id; it is passed to both the amount query and the
     * refund call.
     */
    var goods_id = "0"

    override fun initLayout(): Int {
        return R.layout.pm_activity_order_refund
    }

    override fun initView(savedInstanceState: Bundle?) {
        title = "我要退款"
        addClickViews(R.id.tv_tkyy, R.id.btn_sure)
        if (intent.hasExtra("KEY_GOODS_ID")) {
            goods_id = intent.getStringExtra("KEY_GOODS_ID")
        }
        if (intent.hasExtra("KEY_REFUND_TAG")) {
            key_refund_tag = intent.getIntExtra("KEY_REFUND_TAG", key_refund_tag)
        }
        // The placeholder must stay last, because the click, long-click, upload and insert logic
        // all index relative to size - 1.
        imgData.add(Uri.EMPTY)
        mAdpter = object : BaseRecyclerAdapter<Uri>(R.layout.pm_item_refund, imgData) {
            override fun onBindHolder(holder: BaseViewHolder, data: Uri?, position: Int) {
                val iv_img = holder.itemView.findViewById<ImageView>(R.id.iv_img)
                holder.itemView.findViewById<View>(R.id.tv_add).visibility = if (data == Uri.EMPTY) View.VISIBLE else View.GONE
                if (data == Uri.EMPTY) {
                    iv_img.setImageResource(R.mipmap.pm_ic_add_)
                } else {
                    ImgLoader.loadImg(iv_img, data, 0)
                }
            }
        }
        mAdpter?.onItemClickListener =
                AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, l: Long ->
                    if (position == imgData.size - 1) {
                        chickPermis(RC_CHOOSE_PHOTO)
                    }
                }

        mAdpter?.onItemLongClickListener =
                AdapterView.OnItemLongClickListener { parent: AdapterView<*>?, view: View?, position: Int, l: Long ->
                    if (position < imgData.size - 1) {
                        imgData.removeAt(position)
                        mAdpter?.notifyItemRemoved(position)
                    }
                    false
                }

        rv_img.layoutManager = GridLayoutManager(mContext, 5)
        rv_img.adapter = mAdpter
        rv_img.isNestedScrollingEnabled = false
        // Loads the amount without a loading dialog; the text it puts in tv_spzj is later checked
        // to tell whether the amount is known.
        getRefundData(false)
        tv_yf.text = (UserHelper.getInstance().user)?.mobile
    }

    /**
     * Queries the refund amount for the intent's order id and goods_id, and shows the returned
     * string unchanged.
     */
    fun getRefundData(isLoading: Boolean) {
        orderModel.tui_kuan_money(isLoading, intent.getStringExtra("KEY_ORDER_ID"), goods_id,
                object : APISubscriber<String>() {
                    override fun onNext(t: String) {
                        tv_spzj.text = t
                    }
                })
    }

    /**
     * Requests storage access and opens the gallery, filtered to images, only if every requested
     * permission is granted; the picked uri comes back through onActivityResult with requestCode.
     */
    fun chickPermis(requestCode: Int) {
        XXPermissions.with(this)
                .permission(
                        Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        if (all) {
                            val intent = Intent(Intent.ACTION_PICK, null)
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            startActivityForResult(intent, requestCode)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        UiUtil.showToast("添加图片需要打开存储的权限")
                    }
                })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_tkyy -> {
                val options = ArrayList<String>()
                options.add("多拍了")
                options.add("不想买了")
                options.add("其他")
                selectWindow = PopWindowHelper.showSelectWindow(tv_tkyy, options,
                        AdapterView.OnItemClickListener { parent, view, position, l ->
                            tv_tkyy.text = options[position]
                            // The tag is stored 1-based, so the first option gives 1 and the third
                            // gives 3; tuikuan sends it as the reason value via toString.
                            tv_tkyy.tag = position + 1
                        })
                { }
            }
            R.id.btn_sure -> {
                // Checks run in order: a reason is chosen, then the photo rule, then the amount is
                // loaded. With key_refund_tag 1 and only the placeholder present (size 1), the
                // second check stops the submit.
                if (StringUtil.isEmpty(tv_tkyy.text.toString())) {
                    UiUtil.shakeViewAnim(null, tv_tkyy)
                    UiUtil.showToast("请选择退款原因")
                } else if (key_refund_tag == 1 && imgData.size < 2) {
                    UiUtil.shakeViewAnim(null, rv_img)
                    UiUtil.showToast("请上传图片凭证")
                } else {
                    if (StringUtil.isEmpty(tv_spzj.text.toString())) {
                        // If the amount has not arrived, it is re-requested with a loading dialog
                        // and nothing is submitted, so the user must tap again.
                        getRefundData(true)
                    } else {
                        if (imgData.size > 1) {
                            settingodel.showLoadingDialog()
                            idList.clear()
                            // Starts the sequential upload at index 0; imgSc closes the loading
                            // dialog opened here after the last upload or on a compression error.
                            imgSc(0)
                        } else {
                            tuikuan("")
                        }
                    }
                }
            }

        }
    }

    /**
     * Compresses one photo, uploads it, then recurses to index + 1 from the upload callback, so
     * uploads run strictly one after another. The last real photo is at size - 2. For example,
     * with three photos plus the placeholder (size 4), indices 0, 1 and 2 are uploaded, and index
     * 2 triggers submission.
     */
    fun imgSc(index: Int) {
        val filt = FileUtil.getFileFromMediaUri(mContext, imgData[index])
        Luban.with(this)
                .load(filt)
                .ignoreBy(200)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        // 压缩开始前调用
                    }

                    override fun onSuccess(file: File?) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        settingodel.app_img_id(file!!, object : APISubscriber<String>() {
                            override fun onNext(t: String) {
                                val obj = JSON.parseObject(t)
                                idList.add(obj.getString("img_id"))

                                if (index < imgData.size - 2) {
                                    imgSc(index + 1)
                                } else {
                                    // Joins the ids with commas and strips the trailing one, so
                                    // ids 11 and 12 give "11,12". idList is non-empty here because
                                    // this branch runs only after at least one upload.
                                    val buffer = StringBuffer()
                                    for (i in idList.indices) {
                                        buffer.append(idList[i])
                                        buffer.append(",")
                                    }
                                    buffer.delete(buffer.length - 1, buffer.length)
                                    val imgIds = buffer.toString()
                                    settingodel.dismissLoadingDialog()
                                    tuikuan(imgIds)
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                                if (file.path != imgData[index].path) file.delete()//未压缩时是相册里的原图，不删
                            }
                        })
                    }

                    override fun onError(e: Throwable?) {
                        // 当压缩过程出现问题时调用
                        settingodel.dismissLoadingDialog()
                        UiUtil.showToast(e!!.message)
                    }
                }).launch()
    }

    /**
     * Sends the refund with the reason tag, the note text, goods_id and the joined image ids,
     * which are empty when there are no photos. On success a dialog is shown, and dismissing it
     * finishes the activity.
     */
    fun tuikuan(idsStr: String) {
        orderModel.tui_kuan(
                intent.getStringExtra("KEY_ORDER_ID"), tv_tkyy.tag.toString(),
                edt_bz.text.toString(), goods_id, idsStr, object : APISubscriber<String>() {
            override fun onNext(t: String) {
                UiUtil.showDialog("您的退款申请已提交", this@RefundActivity, object : DataChangeObserver<String> {
                    override fun onDataChanged(data: String?) {
                        finish()
                    }
                })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // Inserts the picked uri just before the placeholder so the add tile stays last. The
            // whole list is redrawn because the placeholder's position shifts.
            imgData.add(imgData.size - 1, data.data!!)
            mAdpter?.notifyDataSetChanged()
        }
    }
}
