/*
 * Downloads a new APK described by the shared companion `version`. While the file arrives it shows
 * a progress notification. It then checks that the file has the same package name and signing
 * certificates as the running app, and hands it to the system installer. onStartCommand is the
 * entry point: it stops at once if `version` is null, and otherwise calls downloadApplication,
 * which reuses an earlier file that passes isValidPackage or else starts DownHandler. The download
 * callback drives notification updates, failure cleanup and the final install, and the failure,
 * rejection and install paths all call stopSelf.
 */
package com.galtatra.puhuiyouping.module.base.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import cn.jx.android.base.BaseApplication
import cn.jx.android.util.UiUtil

import com.galtatra.puhuiyouping.module.base.R
import com.galtatra.puhuiyouping.module.base.bean.Version
import com.galtatra.puhuiyouping.module.base.down.Callback
import com.galtatra.puhuiyouping.module.base.down.DownHandler

import java.io.File

class UpdateAppService : Service() {
    val TAG = javaClass.name

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // `version` is static state the starter must set first; without it there is nothing to
        // download, so the service stops itself.
        if (null == version) {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        // A download or install attempt runs on every start command received while `version` is
        // set.
        downloadApplication()
        return super.onStartCommand(intent, flags, startId)
    }

    fun downloadApplication() {
        // Files go into a download subfolder of the app-specific external directory; the `!!`
        // throws if getExternalFilesDir returns null because external storage is unavailable.
        val dir = application.getExternalFilesDir(null)!!.path + "/download/"
        // The file name is keyed by the version string, so "1.2.0" gives newVersion_1.2.0.apk and
        // a finished download of the same version is found again on the next start.
        val filename = "newVersion_" + version!!.version + ".apk"
        val f = File(dir, filename)
        Log.d(TAG, "downloadApplication: " + f.path)
        // A leftover file that fails the package and signature check is deleted so the downloader
        // writes a fresh copy under the same name.
        if (f.exists()) {
            if (isValidPackage(f)) {
                installApplication(f)
                return
            }
            f.delete()
        }
        DownHandler.getInstance().download(version!!.url, dir, filename,
            object : Callback {
                // Holds the `current` value at the last posted notification; it is the baseline
                // for the throttle below.
                var pre = 0L//上次回调的大小，用于计算间隔
                private var updateNotifycation: Notification? = null

                // total and current are divided by 1024 before setProgress so they fit an Int; for
                // example, total 52,428,800 gives a progress maximum of 51,200.
                override fun onProgress(total: Long, current: Long) {
                    val pro = current - pre
                    // Throttle: the notification is rebuilt only after progress advances more than
                    // 200 units; with pre 1000, current 1150 is skipped, while 1250 is posted and
                    // becomes the new pre.
                    if (pro > 200) {
                        pre = current

                        /**
                         * 步骤：2.创建管理类
                         */
                        val manager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        /**
                         * 8.0 新特性
                         */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // This id must equal the channel id passed to
                            // NotificationCompat.Builder below, or the notification has no channel
                            // on Android 8.0 and later.
                            val mChannelId = "app_yqsh"
                            val mChannelName = "app"
                            val importance = NotificationManager.IMPORTANCE_DEFAULT
                            val notificationChannel =
                                NotificationChannel(mChannelId, mChannelName, importance)
                            notificationChannel.enableVibration(false)
                            notificationChannel.setSound(null, null)
                            // Importance is lowered to MIN before the channel is registered, and
                            // vibration and sound are already off, so progress updates arrive
                            // quietly.
                            notificationChannel.importance =
                                NotificationManager.IMPORTANCE_MIN
                            manager.createNotificationChannel(notificationChannel)
                        }

                        /**
                         * 步骤：3.创建Notification.Builder对象
                         */
                        val builder =
                            NotificationCompat.Builder(
                                applicationContext,
                                "app_yqsh"
                            )
                                .setContentTitle("正在更新,请稍后!") // 标题
                                .setContentText("应用包下载中...") // 内容
                                .setSmallIcon(R.mipmap.ic_logo) // 设置icon
                                .setTicker("正在更新,请稍后!") //通知首次出现在通知栏，带上升动画效果的
                                .setOngoing(false)
                                .setVibrate(null)
                                .setSound(null)
                                .setLights(0, 0, 0)
                                .setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示

                        /**
                         * 步骤：5.创建Notification
                         */
                        updateNotifycation = builder.setProgress(
                            (total / 1024).toInt(),
                            (current / 1024).toInt(),
                            false
                        ).setLargeIcon(
                            BitmapFactory.decodeResource(
                                resources,
                                R.mipmap.ic_logo
                            )
                        ).build()

                        /**
                         * 步骤：6.通知栏，构建完成
                         */

                        //常驻显示
                        updateNotifycation!!.flags = Notification.FLAG_NO_CLEAR

                        /**
                         * 步骤：7.发送通知
                         */
                        manager.notify(0xff01, updateNotifycation)
                    }
                }

                // Removes the progress notification using the same id 0xff01 that notify used,
                // tells the user, and stops the service.
                override fun onFailure(e: Throwable) {
                    e.printStackTrace()
                    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(0xff01)
                    UiUtil.showToast("更新包下载失败!")
                    stopSelf()
                }

                override fun onComplete() {
                    // Install or cleanup happens only if at least one progress notification was
                    // built; otherwise onComplete does nothing.
                    if (null != updateNotifycation) {
                        val manager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        manager.cancel(0xff01)
                        // The fresh file is validated again; a package or signature mismatch
                        // deletes it and is reported as a download failure.
                        if (isValidPackage(f)) {
                            installApplication(f)
                        } else {
                            f.delete()
                            UiUtil.showToast("更新包下载失败!")
                            stopSelf()
                        }
                    }
                }
            })
    }

    /**
     * 校验apk包名与签名是否与当前应用一致
     */
    private fun isValidPackage(f: File): Boolean {
        // Reads signature info from both the archive and the installed app. It returns false when
        // the archive can't be parsed, the package names differ, the app isn't found, either
        // signature array is null, or the archive has no signatures.
        val pm = packageManager
        val archive = pm.getPackageArchiveInfo(f.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val installed = try {
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        val archiveSigs = archive.signatures
        val installedSigs = installed.signatures
        if (archiveSigs == null || installedSigs == null || archiveSigs.isEmpty()) return false
        // Set comparison ignores order and duplicates, so the archive passes only with exactly the
        // same distinct signatures as the installed app.
        return archiveSigs.toSet() == installedSigs.toSet()
    }

    /**
     * 安装apk
     */
    private fun installApplication(f: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is required because a Service has no activity task to launch from.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val apkUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            apkUri = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName + ".fileprovider", f
            )
        } else {
            apkUri = Uri.fromFile(f)
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        startActivity(intent)
        // The service stops once the installer activity has been launched.
        stopSelf()
    }

    /**
     * Returns true when the server's version name differs in any way from the installed
     * versionName, not only when it is higher; "1.3" installed and "1.2" offered also gives true.
     * A null version, a null version string or no app instance gives false.
     */
    fun checkVersion(newVersion: Version?): Boolean {
        if (null == newVersion || null == newVersion.version || BaseApplication.getInstance() == null) return false
        val info: PackageInfo
        val pm = BaseApplication.getInstance().packageManager
        val versionName: String
        try {
            info = pm.getPackageInfo(BaseApplication.getInstance().packageName, 0)
            versionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }
        val newVerName = newVersion.version
        return newVerName != versionName
    }

    companion object {
        /**
         * Shared by all instances; it is read by onStartCommand and downloadApplication.
         */
        var version: Version? = null
    }
}
