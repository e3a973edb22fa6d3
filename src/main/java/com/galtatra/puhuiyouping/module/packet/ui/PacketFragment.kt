/*
 * Shows the signed-in user's wallet page: profile, rating, balances and a fixed menu. initView
 * registers the tappable label and value views and builds the menu list from two parallel resource
 * arrays. Menu rows and balance views open PHCommWebActivity with a title and a page address that
 * carries the current user's token. onResume draws the cached user at once, then asks configModel
 * for fresh data through the same subscriber, which saves the user and redraws the views. A
 * DragWindow appears while red_money is positive, and onPause hides and clears it so the next
 * resume can show it again.
 */
package com.galtatra.puhuiyouping.module.packet.ui

import android.content.Intent
import android.view.View
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseApplication
import cn.jx.android.base.lazy.BaseLazyFragment_v120
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.RoundImageView
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.cons.PrefKey
import com.galtatra.puhuiyouping.module.base.ui.ConfigModel
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.home.window.DragWindow
import com.galtatra.puhuiyouping.module.packet.R

class PacketFragment : BaseLazyFragment_v120(){

    companion object {
        /**
         * The tag is stored in the arguments Bundle under "TAG", so it is kept when the system
         * recreates the fragment.
         */
        fun getInstance(tag: String): Fragment {
            val fragment = PacketFragment()
            val args = Bundle()
            args.putString("TAG", tag)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initLayout(): Int = R.layout.pp_fragment_packet

    override fun initView(savedInstanceState: Bundle?) {
        // Each label is registered together with its value view, so tapping either one reaches the
        // same branch in onClick.
        addClickViews(R.id.tv1, R.id.tv_jrhb,
                R.id.tv2, R.id.tv_kyye,
                R.id.tv3, R.id.tv_kyjf,
                R.id.tv4, R.id.tv_ljjf)

        // Icons and titles are matched by position. The row count comes from the icon array, so
        // the title array needs at least as many entries.
        val menuIcos = resources.obtainTypedArray(R.array.pp_packet_menu_icos)
        val menuTitles = resources.getStringArray(R.array.pp_packet_menu_titles)
        requireView().findViewById<RecyclerView>(R.id.rv_menu).layoutManager = LinearLayoutManager(context)
        val adapter = object : BaseRecyclerAdapter<Any>(R.layout.pp_item_menu) {
            override fun getItemCount(): Int {
                return menuIcos.length()
            }

            override fun onBindHolder(holder: BaseViewHolder, t: Any?, position: Int) {
                holder.itemView.findViewById<ImageView>(R.id.iv_item_menu_ico)
                        .setImageResource(menuIcos.getResourceId(position, -1))
                holder.setText(R.id.tv_item_menu_title, menuTitles[position])
                holder.itemView.findViewById<View>(R.id.view_group_line).visibility = View.GONE
                // With four entries, only row 3 hides its divider. INVISIBLE still takes up space,
                // so the last row keeps the same height as the others.
                holder.itemView.findViewById<View>(R.id.view_line).visibility =
                        if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
            }
        }
        adapter.setOnItemClickListener(menuItemClickListener)
        requireView().findViewById<RecyclerView>(R.id.rv_menu).adapter = adapter
        // Turning off nested scrolling lets a scrolling parent handle the gesture instead of this
        // list.
        requireView().findViewById<RecyclerView>(R.id.rv_menu).isNestedScrollingEnabled = false
    }

    val menuItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Positions follow the order of the resource arrays. Only rows 0 and 1 open a page,
            // and any other position does nothing.
            when (position) {
                0 -> {
                    val intent = Intent(mContext, PHCommWebActivity::class.java)
                    intent.putExtra("web_title", "会员升级")
                    intent.putExtra("web_url", "https://shop.example/h5/#/pages/user/vipupgrade/vipupgrade?token=" + UserHelper.getInstance().user?.token)
                    startActivity(intent)
                }
                1 -> {
                    val intent = Intent(mContext, PHCommWebActivity::class.java)
                    intent.putExtra("web_title", "余额提现")
                    intent.putExtra("web_url", "https://shop.example/h5/#/pages/user/balanceout/balanceout?token=" + UserHelper.getInstance().user?.token)
                    startActivity(intent)
                }

            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // If v is null, v?.id is null and no branch matches.
        when (v?.id) {
            R.id.tv1, R.id.tv_jrhb -> {
            }
            R.id.tv2, R.id.tv_kyye -> {
                val intent = Intent(mContext, PHCommWebActivity::class.java)
                intent.putExtra("web_title", "可用余额")
                intent.putExtra("web_url", "https://shop.example/h5/#/pages/user/summoney/summoneynew?token=" + UserHelper.getInstance().user?.token)
                startActivity(intent)
            }
            R.id.tv3, R.id.tv_kyjf -> {
                val intent = Intent(mContext, PHCommWebActivity::class.java)
                intent.putExtra("web_title", "可用积分")
                intent.putExtra("web_url", "https://shop.example/h5/#/pages/user/usintegral/usintegral?token=" + UserHelper.getInstance().user?.token)
                startActivity(intent)
            }
            R.id.tv4, R.id.tv_ljjf -> {
                val intent = Intent(mContext, PHCommWebActivity::class.java)
                intent.putExtra("web_title", "累计积分")
                intent.putExtra("web_url", "https://shop.example/h5/#/pages/user/sumntegral/sumntegral?token=" + UserHelper.getInstance().user?.token)
                startActivity(intent)
            }
        }
    }

    internal var dragpWindow: DragWindow? = null
    override fun onResume() {
        super.onResume()
        val subscriber = object : APISubscriber<User>() {
            override fun onNext(t: User) {
                // The received User replaces the stored one completely. Copying the token from the
                // cached user keeps it in place, because the later page addresses depend on it.
                t.token = UserHelper.getInstance().user!!.token
                if (t.shop != null) {
                    // The nested shop name is copied into the flat shop_name field.
                    t.shop_name = t.shop!!.shop_name
                }
                UserHelper.getInstance().user = t
                // The user is saved under PrefKey.APP_USER.
                PreferenceUtil.setEntity(BaseApplication.getInstance(), PrefKey.APP_USER, UserHelper.getInstance().user)

                ImgLoader.loadImg(requireView().findViewById<RoundImageView>(R.id.iv_head), UserHelper.getInstance().user?.headpic, R.mipmap.bg_default_avatar)
                requireView().findViewById<TextView>(R.id.iv_name).text = if (StringUtil.isEmpty(t.nickname)) "匿名用户" else t.nickname
                requireView().findViewById<TextView>(R.id.iv_id).text = String.format("ID：${t.mobile}")
                requireView().findViewById<RatingBar>(R.id.rb_rating).rating = t.live
                requireView().findViewById<TextView>(R.id.tv_jrhb).text = t.red_money.toString()
                requireView().findViewById<TextView>(R.id.tv_kyjf).text = t.points.toString()
                requireView().findViewById<TextView>(R.id.tv_kyye).text = t.money.toString()
                requireView().findViewById<TextView>(R.id.tv_ljjf).text = t.count_points.toString()

                // For example, when red_money converts to 0.5, the window is shown once. The
                // cached pass and the server pass both arrive during the same resume, but the
                // second one sees dragpWindow is no longer null and does not create another
                // window.
                if (t.red_money != null && t.red_money!!.toFloat() > 0 && dragpWindow == null) {
                    dragpWindow = DragWindow()
                    dragpWindow!!.show(activity)
                }
            }
        }
        // Show the cached user first, then refresh from the server
        subscriber.onNext(UserHelper.getInstance().user!!)
        // The server reply goes to the same subscriber, so the cached values drawn just before are
        // overwritten with the fresh ones.
        configModel.userInfo(subscriber)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the field lets the check in the subscriber show a new window after the next
        // resume.
        if (dragpWindow != null) {
            dragpWindow!!.hide()
            dragpWindow = null
        }
    }

    /**
     * The model is created lazily on first use in onResume, when activity is attached, which the
     * activity!! needs.
     */
    val configModel by lazy { ConfigModel(activity!!) }

}
