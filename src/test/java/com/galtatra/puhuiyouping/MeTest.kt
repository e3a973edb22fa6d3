package com.galtatra.puhuiyouping

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.jx.android.util.PreferenceUtil
import cn.sharesdk.onekeyshare.OnekeyShare
import com.alibaba.fastjson.JSONObject
import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.cons.PrefKey
import com.galtatra.puhuiyouping.module.base.ui.CommWebActivity
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.me.ui.ApplyActivity
import com.galtatra.puhuiyouping.module.me.ui.MeFragment
import com.galtatra.puhuiyouping.module.me.ui.SecurityActivity
import com.galtatra.puhuiyouping.module.me.ui.ShareActivity
import com.galtatra.puhuiyouping.module.me.ui.ToTopActivity
import com.galtatra.puhuiyouping.module.me.ui.UsActivity
import com.galtatra.puhuiyouping.module.me.ui.UserInfoActivity
import com.galtatra.puhuiyouping.module.me.ui.order.OrderListActivity
import com.galtatra.puhuiyouping.module.setting.ui.SettingActivity
import com.galtatra.puhuiyouping.module.user.ui.BindModileActivity
import com.galtatra.puhuiyouping.module.user.ui.ChangePwdActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Duration

class MeTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val me get() = server.user("13800138000")

    // ---------------------------------------------------------------- 我的

    @Test
    fun meTabShowsHeaderRefreshedFromServer() {
        val main = login()
        me.put("nickname", "新昵称"); me.put("live", 3)
        val view = openMe(main)
        await("header") { view.findViewById<TextView>(R.id.iv_name).text == "新昵称" }
        assertEquals("ID：13800138000", view.textOf(R.id.iv_id))
        assertEquals(3f, view.findViewById<RatingBar>(R.id.rb_rating).rating)
        assertEquals("直推2人/团队3人", view.textOf(R.id.tv_wdyj))
        assertEquals(me.getString("headpic"), view.findViewById<ImageView>(R.id.iv_head).glideModel())
        assertEquals("新昵称", UserHelper.getInstance().user!!.nickname)
        me.put("nickname", "")
        main.click(R.id.rb_main_home); main.click(R.id.rb_main_me)
        await("anonymous") { settle(); view.findViewById<TextView>(R.id.iv_name).text == "匿名用户" }
    }

    @Test
    fun menuRowsOpenTheirScreensAndCustomerService() {
        val view = openMe(login())
        val screens = listOf("个人资料" to UserInfoActivity::class.java, "信息安全" to SecurityActivity::class.java,
            "我的订单" to OrderListActivity::class.java, "我的团队" to UsActivity::class.java, "我要分享" to ShareActivity::class.java,
            "我要供货" to ApplyActivity::class.java, "我要置顶" to ToTopActivity::class.java,
            "我要帮助" to CommWebActivity::class.java, "设置" to SettingActivity::class.java)
        assertEquals(10, view.findViewById<RecyclerView>(R.id.rv_me_menu).childCount)
        for ((title, cls) in screens) {
            view.row(title).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(title, cls.name, intent.component!!.className)
            if (title == "我要帮助") {
                assertEquals("在线客服", intent.getStringExtra("web_title"))
                assertTrue(intent.getStringExtra("web_url")!!.startsWith("https://cschat-ccs.aliyun.com/"))
            }
        }
        assertEquals("在线客服", view.row("我要帮助").findViewById<TextView>(R.id.tv_item_menu_des).text)
        val call = view.row("我要广告")
        assertEquals("400-000-0000", call.findViewById<TextView>(R.id.tv_item_menu_des).text)
        call.performClick()
        dialog("联系电话：400-000-0000").press("去拨打")
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:400-000-0000"), dial.data)
    }

    // ---------------------------------------------------------------- 个人资料

    @Test
    fun profileSavesNicknameAndSexOneFieldAtATime() {
        val info = openFromMe("个人资料") as UserInfoActivity
        assertEquals("普惠用户", info.textOf(R.id.edt_name))
        assertEquals("男", info.textOf(R.id.tv_xb))
        assertEquals("PH0001", info.textOf(R.id.tv_setting_des_cache))
        assertEquals("13800138000", info.textOf(R.id.tv_lxdh))
        val headpic = me.getString("headpic")

        info.text(R.id.edt_name, "")
        info.click(R.id.tv_toolbar_right)
        assertEquals("请输入昵称", toast())
        info.text(R.id.edt_name, "小普")
        info.click(R.id.tv_toolbar_right)
        await("nickname saved") { settle(); info.findViewById<View>(R.id.tv_toolbar_right).visibility == View.GONE }
        assertEquals("小普", me.getString("nickname"))
        assertEquals(1, me.getIntValue("sex"))

        info.click(R.id.fl_setting_yhfk)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.nv).performClick()
        await("sex saved") { settle(); info.textOf(R.id.tv_xb) == "女" }
        assertEquals(2, me.getIntValue("sex"))
        assertEquals("小普", me.getString("nickname"))
        assertEquals(headpic, me.getString("headpic"))
        val saved = PreferenceUtil.getEntity(app, PrefKey.APP_USER, User::class.java)
        assertEquals("小普", saved.nickname)
        assertEquals(2, saved.sex)
    }

    @Test
    fun avatarIsPickedCompressedUploadedAndShown() {
        val info = openFromMe("个人资料")
        info.click(R.id.iv_head)
        val ask = generateSequence { shadowOf(info).nextStartedActivityForResult }.first { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        shadowOf(info).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        awaitToast("设置头像需要获取读写的权限")
        assertTrue(generateSequence { shadowOf(info).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_PICK })

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        info.click(R.id.iv_head)
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        val bytes = png()
        val photo = Uri.parse("content://media/external/images/media/9")
        shadowOf(info.contentResolver).registerInputStream(photo, ByteArrayInputStream(bytes))
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        await("headpic saved") { settle(); me.getString("headpic").contains("/upload/") && UserHelper.getInstance().user!!.headpic == me.getString("headpic") }
        val url = me.getString("headpic")
        val uploaded = URL(url).readBytes()
        assertTrue("compressed", uploaded.size in 1 until bytes.size / 4)
        assertEquals(url, info.findViewById<ImageView>(R.id.iv_head).glideModel())
        assertEquals("普惠用户", me.getString("nickname"))
        assertEquals(1, me.getIntValue("sex"))
    }

    @Test
    fun smallAvatarFileIsUploadedAsIsAndKept() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = openFromMe("个人资料")
        info.click(R.id.iv_head)
        val pick = shadowOf(info).nextStartedActivityForResult
        val small = ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it) }
        val photo = java.io.File(app.getExternalFilesDir(null), "DCIM/small.png").apply { parentFile!!.mkdirs(); writeBytes(small.toByteArray()) }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        await("headpic saved") { settle(); UserHelper.getInstance().user!!.headpic == me.getString("headpic") && me.getString("headpic").contains("/upload/") }
        quiet()
        settle()
        assertTrue("the gallery photo stays", photo.exists())
        assertEquals(small.size(), URL(me.getString("headpic")).readBytes().size)
    }

    @Test
    fun profileWithoutMobileOffersBinding() {
        val main = login()
        me.put("mobile", "")
        val view = openMe(main)
        await("refreshed") { settle(); UserHelper.getInstance().user!!.mobile == "" }
        view.row("个人资料").performClick()
        val info = next(UserInfoActivity::class.java)
        assertEquals("绑定手机号", info.textOf(R.id.tv_lxdh))
        info.click(R.id.fl_setting_lxdh)
        next(BindModileActivity::class.java)
    }

    // ---------------------------------------------------------------- 信息安全

    @Test
    fun securityChangesLoginPasswordForTheOwnPhone() {
        val security = openFromMe("信息安全")
        security.click(R.id.fl_dlmm)
        val change = next(ChangePwdActivity::class.java)
        assertEquals("13800138000", change.textOf(R.id.edt_login_account))
        assertFalse(change.findViewById<View>(R.id.edt_login_account).isFocusable)
        change.click(R.id.btn_login_smsCode)
        await("sms") { server.smsCode("13800138000", 3) != null }
        change.text(R.id.edt_login_smsCode, if (server.smsCode("13800138000", 3) == "000000") "111111" else "000000")
        change.text(R.id.edt_tradpwd_pwd, "abc123")
        change.text(R.id.edt_tradpwd_surePwd, "abc123")
        change.click(R.id.btn_login_sure)
        awaitToast("验证码错误")
        assertEquals("123456", me.getString("_password"))

        change.text(R.id.edt_login_smsCode, server.smsCode("13800138000", 3))
        change.click(R.id.btn_login_sure)
        awaitToast("密码已修改，请重新登录")
        assertTrue(change.isFinishing)
        assertEquals("abc123", me.getString("_password"))
    }

    @Test
    fun paymentPasswordRowOpensPaySafePageWithToken() {
        val security = openFromMe("信息安全")
        security.click(R.id.fl_zfmm)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PHCommWebActivity::class.java.name, intent.component!!.className)
        assertEquals("支付与安全", intent.getStringExtra("web_title"))
        assertTrue(intent.getStringExtra("web_url")!!.endsWith("paysafe?token=" + me.getString("_token")))
    }

    // ---------------------------------------------------------------- 我的团队

    @Test
    fun teamListsInviteesPagedByTenWithPullToRefresh() {
        synchronized(server) {
            val users = server.db.getJSONArray("users")
            for (i in 10 until 20) users.add(JSONObject(true).apply {
                put("id", "$i"); put("mobile", "139000000$i"); put("nickname", "成员$i"); put("live", 0); put("_inviter", "1")
            })
        }
        val us = openFromMe("我的团队")
        val list = us.findViewById<RecyclerView>(R.id.rv_me_menu)
        await("page 1") { settle(); list.adapter!!.itemCount == 10 && list.childCount > 0 }
        assertEquals("直推12人/团队13人", us.textOf(R.id.tv_wdyj))
        val first = list.getChildAt(0).texts()
        assertTrue(first.toString(), first.containsAll(listOf("小李", "ID:138****8001", "直推1人/团队1人")))
        val srl = us.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        settleList(srl)
        srl.autoLoadMore()
        await("page 2") { settle(); list.adapter!!.itemCount == 12 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        server.user("13800138001").put("nickname", "李四")
        srl.autoRefresh()
        await("refreshed") { settle(); list.adapter!!.itemCount == 10 && list.getChildAt(0).texts().contains("李四") }
    }

    // ---------------------------------------------------------------- 我要分享

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun inviteShowsCodeAndQrOfInviteLinkAndSharesScreenshot() {
        val share = openFromMe("我要分享")
        assertEquals("邀请码  PH0001", share.textOf(R.id.tv_code))
        val qr = share.findViewById<ImageView>(R.id.imgCodeView)
        await("qr code") { settle(); qr.drawable is BitmapDrawable }
        assertEquals("http://www.invite-host.example/h5/register.html?code=PH0001", decode((qr.drawable as BitmapDrawable).bitmap))

        OnekeyShare.last = null
        share.click(R.id.tv_toolbar_right)
        val shot = OnekeyShare.last!!.imageData
        val group = share.findViewById<View>(R.id.fl_group)
        assertEquals(group.width, shot.width)
        assertEquals(group.height, shot.height)
        awaitToast("分享已取消")
    }

    // ---------------------------------------------------------------- 我要供货

    @Test
    fun applyAsSupplierNeedsAllFieldsThenIsToldAlreadyOne() {
        val main = login()
        val apply = openFromMe("我要供货", main)
        val fields = listOf(R.id.edt_des to "日用百货", R.id.edt_sjh to "1380013", R.id.edt_lxr to "张三",
            R.id.edt_ghs to "普惠小店", R.id.edt_fw to "全国")
        val messages = listOf("请输入内容文字描述", "请输入手机号", "请输入正确的手机号", "请输入联系人", "请输入供货商名称", "请输入供货范围")
        var m = 0
        for ((id, value) in fields) {
            apply.click(R.id.btn_sure)
            assertEquals(messages[m++], toast())
            apply.text(id, value)
            if (id == R.id.edt_sjh) {
                apply.click(R.id.btn_sure)
                assertEquals(messages[m++], toast())
                apply.text(id, "13900139000")
            }
        }
        apply.click(R.id.btn_sure)
        dialog("申请已提交")
        assertEquals(1, me.getIntValue("web_auth"))
        assertEquals("普惠小店", me.getString("shop_name"))
        assertEquals("13900139000", me.getJSONObject("_shop_apply").getString("shop_mobile"))

        main.click(R.id.rb_main_home)
        openFromMe("我要供货", main)
        dialog("你已是供货商！")
    }

    // ---------------------------------------------------------------- 我要置顶

    @Test
    fun pinningIsOnlyForSuppliers() {
        openFromMe("我要置顶")
        dialog("请先申请成为供货商！")
    }

    @Test
    fun pinGoodsPaidWithBalance() {
        val top = openSupplierToTop()
        assertEquals("普惠小店", top.textOf(R.id.tv_ghs))
        assertTrue(top.findViewById<RadioButton>(R.id.rb_pay_ye).isChecked)
        top.click(R.id.btn_sure)
        assertEquals("请填写商品ID", toast())
        top.text(R.id.edt_id, "999")
        settle()
        top.click(R.id.btn_sure)
        assertEquals("请填写正确的商品ID", toast())

        top.text(R.id.edt_id, "101")
        await("price") { settle(); top.textOf(R.id.tv_je) == "10.00" }
        top.click(R.id.btn_sure)
        payPassword("654321")
        awaitToast("支付密码错误")
        assertEquals("1000.00", me.getString("money"))
        assertFalse(server.goods("101").containsKey("_top"))

        top.click(R.id.btn_sure)
        payPassword("123456")
        dialog("商品已置顶")
        assertEquals("990.00", me.getString("money"))
        assertTrue(server.goods("101").containsKey("_top"))
    }

    @Test
    fun pinGoodsWithWeChatStaysUnpaidAndLastMethodIsPreselected() {
        PreferenceUtil.setInt(app, "KEY_PAY_TAG", 2)
        val top = openSupplierToTop()
        assertTrue(top.findViewById<RadioButton>(R.id.rb_pay_wx).isChecked)
        assertFalse(top.findViewById<RadioButton>(R.id.rb_pay_ye).isChecked)
        top.text(R.id.edt_id, "101")
        await("price") { settle(); top.textOf(R.id.tv_je) == "10.00" }
        top.click(R.id.btn_sure)
        val loading = ShadowDialog.getLatestDialog()
        await("answer") { settle(); !loading.isShowing }
        settle()
        assertEquals(loading, ShadowDialog.getLatestDialog())
        assertEquals("1000.00", me.getString("money"))
        assertFalse(server.goods("101").containsKey("_top"))
    }

    // ---------------------------------------------------------------- 工具

    /** 点“我的”标签，等菜单出来 */
    private fun openMe(main: Activity): View {
        main.click(R.id.rb_main_me)
        val f = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        await("me tab") { settle(); f.isResumed && (f.view?.findViewById<RecyclerView>(R.id.rv_me_menu)?.childCount ?: 0) > 0 }
        return f.requireView()
    }

    private fun openFromMe(title: String, main: Activity = login()): Activity {
        openMe(main).row(title).performClick()
        return next()
    }

    private fun openSupplierToTop(): Activity {
        me.put("web_auth", 1); me.put("shop_name", "普惠小店")
        return openFromMe("我要置顶")
    }

    private fun View.row(title: String): View {
        val rv = findViewById<RecyclerView>(R.id.rv_me_menu)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_item_menu_title).text == title }
    }

    private fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()

    /** Glide 在这个 ImageView 上请求的地址 */
    private fun ImageView.glideModel(): Any? {
        val request = getTag(R.id.glide_custom_view_target_tag) ?: return null
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    private fun dialog(message: String): Dialog {
        var d: Dialog? = null
        await("dialog $message") {
            settle(); d = ShadowDialog.getLatestDialog()
            d?.isShowing == true && d!!.window!!.decorView.texts().any { it.contains(message) }
        }
        return d!!
    }

    private fun Dialog.press(label: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(window!!.decorView)!!.performClick()
        settle()
    }

    private fun payPassword(pwd: String) {
        var input: TextView? = null
        await("password dialog") { settle(); input = ShadowDialog.getLatestDialog()?.findViewById(R.id.piv_withdraw_input_pwd); input?.isShown == true }
        input!!.text = pwd
        settle()
    }

    /** 超过 200KB 的噪点图，会被压缩 */
    private fun png(): ByteArray {
        val r = java.util.Random(1)
        val img = java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 400) for (y in 0 until 400) img.setRGB(x, y, r.nextInt())
        return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun decode(b: Bitmap): String {
        val pixels = IntArray(b.width * b.height)
        b.getPixels(pixels, 0, b.width, 0, 0, b.width, b.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, pixels)))).text
    }
}
