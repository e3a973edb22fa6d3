/*
 * Builds the profile tab, which shows the held user's avatar, name, mobile, rating and team counts
 * above a menu built from two parallel resource arrays. On each resume the cached user is drawn at
 * once. The same subscriber then receives a fresh user from ConfigModel.userInfo, which replaces
 * UserHelper's user and the saved preference copy. Each menu row stores its icon resource id as
 * its view tag, and menuItemClickListener switches on that tag to open the matching screen, dialog
 * or settings route, so icon ids double as menu keys.
 */
package com.galtatra.puhuiyouping.module.me.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseApplication
import cn.jx.android.base.lazy.BaseLazyFragment_v120
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.RoundImageView
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.galtatra.puhuiyouping.api.setting.ISettingProvider

import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.cons.PrefKey
import com.galtatra.puhuiyouping.module.base.ui.CommWebActivity
import com.galtatra.puhuiyouping.module.base.ui.ConfigModel
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.ui.order.OrderListActivity

class MeFragment : BaseLazyFragment_v120() {

    /**
     * Created on first access, which happens in onResume; activity!! throws if the fragment is not
     * attached at that moment.
     */
    val configModel: ConfigModel by lazy { ConfigModel(activity!!) }

    val tel: String = "400-000-0000"

    companion object {
        fun getInstance(tag: String): Fragment {
            return MeFragment().apply {
                val bundle = Bundle()
                bundle.putString("TAG", tag)
                arguments = bundle
            }
        }
    }

    override fun initLayout(): Int = R.layout.pm_fragment_me

    override fun onResume() {
        super.onResume()
        val subscriber = object : APISubscriber<User>() {

            // Runs twice per resume. The first call gets the cached user, so its token is copied
            // onto itself. The later call gets the server's user, which inherits the token of the
            // user held before it. UserHelper must already hold a user, or the !! throws.
            override fun onNext(user: User) {
                val oldUser = UserHelper.getInstance().user!!
                user.token = oldUser.token
                // shop_name is flattened from the nested shop only when shop is present; otherwise
                // the incoming object keeps whatever shop_name it carries.
                if (user.shop != null) {
                    user.shop_name = user.shop!!.shop_name
                }

                UserHelper.getInstance().user = user
                // Stores the refreshed user, with its kept token, under PrefKey.APP_USER so the
                // saved copy matches what UserHelper holds.
                PreferenceUtil.setEntity(BaseApplication.getInstance(), PrefKey.APP_USER, UserHelper.getInstance().user)

                ImgLoader.loadImg(requireView().findViewById<RoundImageView>(R.id.iv_head), UserHelper.getInstance().user?.headpic, R.mipmap.bg_default_avatar)
                requireView().findViewById<TextView>(R.id.iv_name).text = if (StringUtil.isEmpty(user.nickname)) "匿名用户" else user.nickname
                requireView().findViewById<TextView>(R.id.iv_id).text = String.format("ID：${user.mobile}")
                requireView().findViewById<RatingBar>(R.id.rb_rating).rating = user.live
                // For example, zhitui 3 and tuanduinum 12 produce "直推3人/团队12人".
                requireView().findViewById<TextView>(R.id.tv_wdyj).text = String.format("直推%s人/团队%s人", UserHelper.getInstance().user?.zhitui, UserHelper.getInstance().user?.tuanduinum)

                // Builds a new menu adapter on every user update, so all rows bind again.
                fillMenu()
            }
        }
        // Show the cached user first, then refresh it from the server
        subscriber.onNext(UserHelper.getInstance().user!!)
        configModel.userInfo(subscriber)
    }

    override fun initView(savedInstanceState: Bundle?) {
        addClickViews()
        // Binds the menu once when the view is created; onResume binds it again after each user
        // update.
        fillMenu()

        // Turns off nested scrolling for the menu list so it does not take part in nested
        // scrolling with its parent.
        requireView().findViewById<RecyclerView>(R.id.rv_me_menu).isNestedScrollingEnabled = false
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            else -> {
            }
        }
    }

    fun fillMenu() {
        // The row count is the length of the icon array, and titles are read at the same position,
        // so the titles array must be at least as long or binding throws
        // ArrayIndexOutOfBoundsException.
        val icos = resources.obtainTypedArray(R.array.sm_me_menu_icos)
        val names = resources.getStringArray(R.array.sm_me_menu_titles)
        val adapter = object : BaseRecyclerAdapter<Any?>(R.layout.pm_item_me_menu) {

            override fun onBindHolder(holder: BaseViewHolder, data: Any?, position: Int) {
                icos.getResourceId(position, -1)
                // An entry with no resource yields -1, which matches no case in the subtitle
                // switch or the click switch.
                val ico = icos.getResourceId(position, -1)
                holder.itemView.findViewById<ImageView>(R.id.iv_item_menu_ico).setImageResource(ico)
                holder.setText(R.id.tv_item_menu_title, names[position])
                // Only rows whose icon is wygg or wybz get a subtitle; the wygg row shows the same
                // number that its click offers to dial.
                holder.setText(R.id.tv_item_menu_des, when (ico) {
                    R.mipmap.pm_ic_me_menu_wygg -> tel
                    R.mipmap.pm_ic_me_menu_wybz -> "在线客服"
                    else -> ""
                })

                holder.itemView.findViewById<View>(R.id.view_group_line).visibility = View.GONE
                // The divider under the last row is hidden but keeps its space; with 8 icons, only
                // position 7 gets INVISIBLE.
                holder.itemView.findViewById<View>(R.id.view_line).visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE

                // menuItemClickListener reads this tag to decide what a tap does.
                holder.itemView.tag = ico
            }

            override fun getItemCount(): Int {
                return icos.length()
            }
        }

        adapter.setOnItemClickListener(menuItemClickListener)

        requireView().findViewById<RecyclerView>(R.id.rv_me_menu).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_me_menu).adapter = adapter
    }

    /**
     * Dispatches on the tapped row's tag, which onBindHolder sets to the row's icon id; a tag
     * matching no branch does nothing. Most branches start an activity from mContext, wygg opens
     * the call dialog, wybz opens a web page, and setting goes through JXRouter's
     * ISettingProvider.
     */
    val menuItemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { _, view, _, _ ->
        when (view!!.tag) {
            R.mipmap.pm_ic_me_menu_grzl -> {
                val intent = Intent(mContext, UserInfoActivity::class.java)
                startActivity(intent)
            }
            R.mipmap.pm_ic_me_menu_xxaq -> {
                val intent = Intent(mContext, SecurityActivity::class.java)
                startActivity(intent)
            }
            R.mipmap.pm_ic_me_menu_wddd -> {
                val intent = Intent(mContext, OrderListActivity::class.java)
                startActivity(intent)
            }
            R.mipmap.pm_ic_me_menu_wdtd -> {
                val intent = Intent(mContext, UsActivity::class.java)
                startActivity(intent)
            }
            R.mipmap.pm_ic_me_menu_wyfx -> {
                val intent = Intent(mContext, ShareActivity::class.java)
                startActivity(intent)
            }
            R.mipmap.pm_ic_me_menu_wygh -> {
                val intent = Intent(mContext, ApplyActivity::class.java)
                startActivity(intent)
            }
            R.mipmap.pm_ic_me_menu_wygg -> {
                showCallDialog(tel)
            }
            R.mipmap.pm_ic_me_menu_wyzd -> {
                val intent = Intent(mContext, ToTopActivity::class.java)
                startActivity(intent)
            }
            R.mipmap.pm_ic_me_menu_wybz -> {
                val intent = Intent(mContext, CommWebActivity::class.java)
                intent.putExtra("web_title", "在线客服");
                intent.putExtra("web_url", "https://cschat-ccs.aliyun.com/index.htm?tntInstId=YOUR_TENANT_ID&scene=YOUR_SCENE_ID#/");
                startActivity(intent)
            }

            R.mipmap.pm_ic_me_menu_setting -> {
                JXRouter.getInstance().navigation(ISettingProvider::class.java).startToSetting(mContext, null)
            }
        }
    }

    /**
     * Shows a confirmation with the number. Confirming dismisses the dialog and then fires a DIAL
     * intent with a tel: URI, which opens the dialer with the number filled in but does not place
     * the call.
     */
    fun showCallDialog(telStr: String) {
        val dialog: AppDialog = AppDialog.Builder(mContext)
            .setMessage("联系电话：$telStr")
            .setPositiveButton("去拨打", DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                try {
                    val intent = Intent("android.intent.action.DIAL")
                    val data: Uri = Uri.parse("tel:$telStr")
                    intent.data = data
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }).create()
        dialog.show()
    }
}
