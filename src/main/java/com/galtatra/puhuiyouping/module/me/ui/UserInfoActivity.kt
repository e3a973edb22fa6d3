/*
 * Lets the signed-in user view and edit their profile: nickname, gender, avatar, phone binding and
 * invite code. initView and onResume fill the views from the cached user in UserHelper, and
 * onClick sends each tap to an edit path. Every edit calls settingViewModel.editUser with only the
 * changed field filled in. Only in that call's onNext is the field written into the cached user
 * and stored back through the UserHelper setter. The avatar path runs in order: storage
 * permission, gallery picker, onActivityResult, Luban compression, upload via app_img_id, then
 * editUser with the returned URL.
 */
package com.galtatra.puhuiyouping.module.me.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import cn.jx.android.base.BaseActivity
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.FileUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.RoundImageView
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.alibaba.fastjson.JSON
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.vm.SettingModel

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UserInfoActivity : BaseActivity() {
    /**
     * Created lazily on first use, so the model is built only when a click or result handler needs
     * it.
     */
    val settingViewModel by lazy { SettingModel(this) }
    /**
     * Request code handed to chickPermis for the gallery picker and checked again in
     * onActivityResult to recognise its result.
     */
    private var RC_CHOOSE_PHOTO =  2
    override fun initLayout(): Int {
      return R.layout.pm_activity_userinfo
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("个人资料")
        findViewById<TextView>(R.id.tv_toolbar_right).text="确定"
        addClickViews(R.id.iv_head, R.id.edt_name,
            R.id.fl_setting_yhfk,R.id.tv_toolbar_right)
        // The name is filled in before the TextWatcher is added below, so this prefill does not
        // trigger the watcher and reveal the confirm button.
        findViewById<EditText>(R.id.edt_name).setText(UserHelper.getInstance().user?.nickname)
        // Only sex == 1 shows the first label; 2, any other value, or a null user all fall to the
        // second label.
        findViewById<TextView>(R.id.tv_xb).text= if(UserHelper.getInstance()?.user?.sex==1) "男" else "女"
        ImgLoader.loadImg(findViewById<RoundImageView>(R.id.iv_head),UserHelper.getInstance().user?.headpic, R.mipmap.bg_default_avatar)

        findViewById<TextView>(R.id.tv_setting_des_cache).text= UserHelper.getInstance().user?.invite_code
        findViewById<EditText>(R.id.edt_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any keystroke reveals the confirm button; only a successful nickname save hides
                // it again.
                findViewById<TextView>(R.id.tv_toolbar_right).visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the row reflects a phone number bound from the flow opened at
        // the phone row. Without a number, the row gets a label, an arrow and a click handler;
        // with one, the arrow and the listener are removed, so the row is inert.
        if (StringUtil.isEmpty(UserHelper.getInstance().user?.mobile)){
            findViewById<TextView>(R.id.tv_lxdh).text="绑定手机号"
            findViewById<TextView>(R.id.tv_lxdh).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.lm_ic_me_menu_more, 0);
            addClickViews(R.id.fl_setting_lxdh)
        }else{
            findViewById<TextView>(R.id.tv_lxdh).text=UserHelper.getInstance().user?.mobile
            findViewById<TextView>(R.id.tv_lxdh).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            findViewById<FrameLayout>(R.id.fl_setting_lxdh).setOnClickListener(null)
        }

    }
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_toolbar_right -> {
                val name = findViewById<EditText>(R.id.edt_name).text.toString()
                // An empty nickname is rejected on the client with a toast and a shake, and no
                // request is sent.
                if (StringUtil.isEmpty(name)){
                    UiUtil.showToast("请输入昵称")
                    UiUtil.shakeViewAnim(null,  findViewById<EditText>(R.id.edt_name))
                }else {
                    // Judging by the three call sites, editUser's positional arguments are
                    // nickname, sex code and avatar URL, with empty strings for the fields left
                    // unchanged.
                    settingViewModel.editUser(name,"","",object:APISubscriber<String>(){
                        override fun onNext(t: String) {
                            findViewById<TextView>(R.id.tv_toolbar_right).visibility = View.GONE
                            // The cached user changes only on success; a failed request leaves the
                            // cached nickname as it was.
                            val user=UserHelper.getInstance().user
                            user?.nickname=name
                            UserHelper.getInstance().user = user
                        }
                    })
                }
            }
            R.id.iv_head -> {
                chickPermis(RC_CHOOSE_PHOTO)
            }
            R.id.fl_setting_lxdh ->{
                JXRouter.getInstance().navigation(IUserProvider::class.java).bindModile(mContext,null)
            }
            R.id.fl_setting_yhfk ->{
                    // Gender picker shown as a full-width bottom sheet; its three buttons are
                    // wired after show(), once the view exists.
                    val dialog= AppDialog.Builder(mContext)
                        .setContentView(LayoutInflater.from(mContext).inflate(R.layout.pm_dialog_select_xb, null, false))
                        .create(R.style.bottom_dialog_app)
                       dialog.window?.setGravity(Gravity.BOTTOM)
                       dialog.window!!.attributes.width=resources.displayMetrics.widthPixels
                      dialog.show()
                      // Sends sex code 1 and, on success, updates both the label and the cached
                      // user; the dialog closes before the request starts.
                      dialog .findViewById<View>(R.id.nan).setOnClickListener(object :View.OnClickListener{
                          override fun onClick(v: View?) {
                              dialog.dismiss()
                              settingViewModel.editUser("","1","",object:APISubscriber<String>(){
                                  override fun onNext(t: String) {
                                      findViewById<TextView>(R.id.tv_xb).text="男"
                                      val user=UserHelper.getInstance().user
                                      user?.sex=1
                                      UserHelper.getInstance().user = user
                                  }
                              })
                          }
                      })
                      // Same flow as the previous button, but with sex code 2.
                      dialog .findViewById<View>(R.id.nv).setOnClickListener(object :View.OnClickListener{
                          override fun onClick(v: View?) {
                              dialog.dismiss()
                              settingViewModel.editUser("","2","",object:APISubscriber<String>(){
                                  override fun onNext(t: String) {
                                      findViewById<TextView>(R.id.tv_xb).text="女"
                                      val user=UserHelper.getInstance().user
                                      user?.sex=2
                                      UserHelper.getInstance().user = user
                                  }
                              })
                          }
                      })
                      // The cancel button only closes the sheet; nothing is sent.
                      dialog.findViewById<View>(R.id.qx).setOnClickListener(object :View.OnClickListener{
                          override fun onClick(v: View?) {
                            dialog.dismiss()
                          }
                      })
            }
        }
    }
    /**
     * The picker opens only when every requested permission is granted (all == true). A denial,
     * permanent or not, only shows a toast.
     */
    fun chickPermis(requestCode:Int){
        XXPermissions.with(this)
            .permission( Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        val photoPickerIntent = Intent(Intent.ACTION_PICK, null);
                        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(photoPickerIntent, requestCode);
                    }
                }
                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    UiUtil.showToast("设置头像需要获取读写的权限")
                }
            })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores results from other request codes, cancelled picks and missing data.
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // Turns the picked content Uri into a File so that Luban can read it.
            val file = FileUtil.getFileFromMediaUri(mContext, data?.data!!)
            // ignoreBy(200) tells Luban to leave images under 200 KB alone. For example, a 150 KB
            // photo is returned as the original file, which is why the cleanup below compares
            // paths.
            Luban.with(this).load(file).ignoreBy(200).setCompressListener(object : OnCompressListener{
                override fun onStart() {
                    // The loading dialog covers only the compression step; it is dismissed in
                    // onSuccess before the upload starts.
                    settingViewModel.showLoadingDialog()
                }

                override fun onSuccess(file: File?) {
                    settingViewModel.dismissLoadingDialog()
                    settingViewModel.app_img_id(file!!,object :APISubscriber<String>(){
                        override fun onNext(t: String) {
                            // The upload reply is a JSON string whose img_url field is used both
                            // for the profile edit and for the displayed avatar.
                            var jsonData = JSON.parseObject(t)
                            settingViewModel.editUser("","",jsonData.getString("img_url"),object :APISubscriber<String>(){
                                override fun onNext(t: String) {
                                    ImgLoader.loadImg(findViewById<RoundImageView>(R.id.iv_head),jsonData.getString("img_url"), R.mipmap.bg_default_avatar)
                                    val user=UserHelper.getInstance().user
                                    user?.headpic=jsonData.getString("img_url")
                                    UserHelper.getInstance().user = user
                                }
                                override fun onComplete() {
                                    super.onComplete()
                                    // Cleanup runs from the profile edit's completion callback, so
                                    // the file stays in place until both the upload and the edit
                                    // have finished.
                                    if (file.path != data.data!!.path) file.delete()//未压缩时是相册里的原图，不删
                                }
                            })
                        }
                    })
                }
                // A compression failure closes the loading dialog and shows the exception message,
                // so no upload is attempted.
                override fun onError(e: Throwable?) {
                    settingViewModel.dismissLoadingDialog()
                    UiUtil.showToast(e!!.message)
                }
            }).launch()


        }
    }
}
