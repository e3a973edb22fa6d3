/*
 * Hosts the main screen: three tab fragments, obtained from router providers, sit in a
 * TabViewPager. A RadioGroup drives which page is shown and the matching status bar color. A new
 * intent carrying KEY_MAIN_TAG selects a tab by checking the radio button at that index, which
 * fires the same listener. Each resume checks that the user has a bound mobile number and, if not,
 * shows a non-cancelable dialog leading to binding or to login. Back presses first pop child
 * fragments of the first hosted fragment, then need two presses within two seconds to leave for
 * the home screen.
 */
package com.galtatra.puhuiyouping.module.main.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.lazy.BaseLazyFragmentPagerAdapter
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.router.JXRouter
import cn.jx.android.util.AppUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.systembar.StatusBarUtil
import cn.jx.android.widget.viewpager.TabViewPager
import cn.galtatra.puhuiyouping.api.home.IHomeProvider
import cn.galtatra.puhuiyouping.api.me.IMeProvider
import cn.galtatra.puhuiyouping.api.packet.IPacketProvider
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.user.R

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity() {

    override fun initLayout(): Int{
        return R.layout.activity_main
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if(intent!!.hasExtra("KEY_MAIN_TAG") ){

            val pager = findViewById<TabViewPager>(R.id.tvp_main)
            // Falls back to the current page when the extra has no int, so the already selected
            // tab is rechecked. The value is used as a RadioGroup child index: 2 checks the third
            // button, which moves the pager to page 2.
            val intentIndex = intent.getIntExtra("KEY_MAIN_TAG",pager.currentItem)
            val view = findViewById<RadioGroup>(R.id.rg_main_group).getChildAt(intentIndex)
            (view as CompoundButton).isChecked =true;
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        val list : ArrayList<Fragment> = ArrayList()
        list.add(JXRouter.getInstance().navigation(IHomeProvider::class.java).homeFragment)

        list.add(JXRouter.getInstance().navigation(IPacketProvider::class.java).packetFragment)

        list.add(JXRouter.getInstance().navigation(IMeProvider::class.java).meFragment)
        if (list.size == 0)finish()

        tvp_main.adapter= BaseLazyFragmentPagerAdapter(supportFragmentManager,list,null)
        // Keeps every tab page alive so switching tabs does not rebuild them; posted so it runs
        // after the view is laid out.
        tvp_main.post { tvp_main.setOffscreenPageLimit(list.size) }

        StatusBarUtil.setStatusBarColor(this,R.color.colorAccent)

        rg_main_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (checkedId == R.id.rb_main_home){
                    StatusBarUtil.setStatusBarColor(this@MainActivity,R.color.colorAccent)
                    // Page indexes follow the order the fragments were added: home 0, packet 1, me
                    // 2. The false argument switches without scrolling animation.
                    tvp_main.setCurrentItem(0,false)
                }else if (checkedId == R.id.rb_main_message){
                    StatusBarUtil.setStatusBarColor(this@MainActivity,android.R.color.white)
                    tvp_main.setCurrentItem(1,false)
                }else if (checkedId == R.id.rb_main_me){
                    StatusBarUtil.setStatusBarColor(this@MainActivity,android.R.color.white)
                    tvp_main.setCurrentItem(2,false)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        bindMobile()
    }

    /**
     * Called from onResume, so the dialog comes back each time the activity resumes while the
     * mobile is still empty.
     */
    fun bindMobile(){
        val user = UserHelper.getInstance().user
        if (StringUtil.isEmpty(user!!.mobile)){
            val dialog = AppDialog.Builder(mContext)
                    .setMessage("请先绑定手机号！")
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("去绑定", object : DialogInterface.OnClickListener{
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            dialogInterface!!.dismiss()
                            JXRouter.getInstance().navigation(IUserProvider::class.java).bindModile(mContext,null)
                        }
                    })
                    .setNegativeButton("取消", object : DialogInterface.OnClickListener{
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            dialogInterface!!.dismiss()
                            JXRouter.getInstance().navigation(IUserProvider::class.java).startToLogin(mContext,null)

                            // Cancelling sends the user to login and closes this screen instead of
                            // leaving it open without a mobile.
                            finish()
                        }
                    })
                    .create()
            dialog.setCancelable(false)
            dialog.show()
        }
    }
    /**
     * True during the two seconds after a first back press; the timer task resets it on the timer
     * thread.
     */
    private var isExit = false
    private val tExit = Timer()

    override fun onBackPressed() {

        val fragmentManager = supportFragmentManager

        if(fragmentManager.fragments.size > 0){

            // Only the child fragment manager of the first hosted fragment is checked for a back
            // stack.
            val manager = fragmentManager.fragments[0].childFragmentManager
            if(manager.fragments.size > 1 ){

                    // With 3 child fragments, index is 3: fragment 2 is removed and fragment 1 is
                    // shown again, and the press is consumed.
                    val index = manager.fragments.size

                    val transaction = manager.beginTransaction();
                    transaction.remove(manager.fragments[index-1])
                    transaction.show(manager.fragments[index-2])
                    transaction.commit()

                    return
            }
        }



        if (!isExit) {
            isExit = true
            val task = object : TimerTask() {
                override fun run() { isExit = false }
            }
            tExit.schedule(task, 2000)
        } else {
            // A second press inside the window sends the user to the home screen rather than
            // finishing this activity.
            AppUtil.startToHome(mContext)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so no reset task runs after the activity is destroyed.
        tExit.cancel()
    }
}
