/*
 * Shows the signed-in user's profile header and, below it, a paged list of team members. The
 * header is filled once from the user held by UserHelper. The list uses an anonymous
 * BaseRecyclerAdapter of User rows, wired to an ACListStatusController that ties the refresh
 * layout and the adapter to the getagentd API. The adapter is attached to the RecyclerView before
 * the controller binds it, and each API call reads the controller's current page.
 */
package com.galtatra.puhuiyouping.module.me.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.controller.ACListStatusController
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.SettingApi

import io.reactivex.Observable

import kotlinx.android.synthetic.main.pm_activity_us.*

class UsActivity : BaseActivity() {

    // Supplies the layout whose views the synthetic properties used below refer to, such as
    // iv_head, rv_me_menu and srl_refresh.
    override fun initLayout(): Int = R.layout.pm_activity_us

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("我的团队")
        val user = UserHelper.getInstance().user
        ImgLoader.loadImg(iv_head, UserHelper.getInstance().user?.headpic, R.mipmap.bg_default_avatar)
        // Falls back to a fixed anonymous-user label when StringUtil.isEmpty reports the nickname
        // empty.
        iv_name.text = if (StringUtil.isEmpty(user?.nickname)) "匿名用户" else user?.nickname
        // The Kotlin template inserts the mobile before format runs, so format receives no
        // arguments.
        iv_id.text = java.lang.String.format("ID：${user?.mobile}")
        rb_rating.rating = user!!.live

        // Each %s prints its argument's string form, so 3 direct referrals and a team of 12 give
        // "直推3人/团队12人".
        tv_wdyj.text = java.lang.String.format(
            "直推%s人/团队%s人",
            UserHelper.getInstance().user?.zhitui,
            UserHelper.getInstance().user?.tuanduinum
        )
        // Binds one team member per row, using pm_item_us.
        val adapter = object : BaseRecyclerAdapter<User>(R.layout.pm_item_us) {
            override fun onBindHolder(holder: BaseViewHolder, data: User?, position: Int) {
                val member = data!!
                ImgLoader.loadImg(
                    holder.itemView.findViewById<ImageView>(R.id.iv_head),
                    member.headpic,
                    R.mipmap.bg_default_avatar
                )
                holder.setText(R.id.tv_name, member.nickname)
                    .setText(
                        R.id.tv_id,
                        java.lang.String.format(
                            "ID:%s",
                            if (StringUtil.isEmpty(member.mobile)) "暂无" else StringUtil.formatPhone(
                                member.mobile
                            )
                        )
                    )
                    .setText(
                        R.id.tv_zb,
                        java.lang.String.format("直推%s人/团队%s人", member.zhitui, member.tuanduinum)
                    )
                holder.itemView.findViewById<RatingBar>(R.id.rb_rating).rating =
                    member.live
                // The last item shows no divider line
                holder.itemView.findViewById<View>(R.id.view_line).visibility =
                    if (position == itemCount - 1) View.GONE else View.VISIBLE
            }
        }

        rv_me_menu.layoutManager = LinearLayoutManager(mContext)
        rv_me_menu.adapter = adapter

        // Hands scrolling to the enclosing container instead of the list scrolling on its own.
        rv_me_menu.isNestedScrollingEnabled = false

        // The controller is configured in a single chain, and build() is called last, after the
        // view, list, API and subscriber are all set.
        val controller = ACListStatusController()
        controller
            .bind(srl_refresh)
            .bindList(adapter)
            .setApi(object : ViewStatusController.OnViewDataObservable {
                // Called on each load, so the request always uses the page number the controller
                // holds at that moment.
                override fun getApiObservable(): Observable<*> {
                    return RetrofitManager.getInstance().getApi(SettingApi::class.java)
                        .getagentd(controller.page)
                }
            })
            .setApiSub(object : APISubscriber<List<User>>() {

                override fun onNext(response: List<User>) {
                }

            })
            .build()

    }
}
