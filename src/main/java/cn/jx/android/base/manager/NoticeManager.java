/*
 * Posts status-bar notifications that open a given Intent when tapped, and cancels them by id. Ids
 * 0 and 1 are fixed slots, while the overload without an id hands out increasing ids from a shared
 * counter. Each post first makes sure the "app_lib" channel exists on Android 8.0 and later, then
 * builds the notification on that same channel id.
 */
package cn.jx.android.base.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.jx.android.lib.base.R;

public class NoticeManager {


    /**
     * Posting again with a fixed id replaces the earlier notification that has that id instead of
     * adding another one.
     */
    public static int NOTICE_NOTIFYID_APP = 0;//应用通知
    public static int NOTICE_NOTIFYID_WEB_INFO = 1;//H5页面通知

    /**
     * Shared by every auto-numbered call in the process: the first call gets 2, the next gets 3,
     * and so on. The count starts again from 2 when the process restarts.
     */
    private static int mNotifyId = 2;//自动编号从2起，避开上面的固定id
    public static int sendNotice(Context context, Intent intent, String title, String content,int notifyId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel("app_lib", "app", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }

        // A null intent becomes an empty one so the PendingIntent below can still be built.
        if(intent==null){
            intent = new Intent();
        }

        //如果想指定某条消息进行点开，则添加extra字段
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The pending intent above uses notifyId as its request code, so each id keeps its own
        // pending intent and FLAG_UPDATE_CURRENT only swaps extras within the same id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"app_lib");
        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)                            //设置点击消息后自动删除通知
                .setOngoing(false)                               //非常驻通知
                .setDefaults(19) //设置提醒方式(包含声音与震动)
                .setSmallIcon(R.mipmap.ic_logo);


        // The returned id is what clearNotifyId needs to remove this notice later.
        notificationManager.notify(notifyId, mBuilder.build());
        return notifyId;
    }
    public static int sendNotice(Context context, Intent intent, String title, String content){
        return sendNotice(context, intent, title, content, mNotifyId++);
    }
    public static void clearNotifyId(int id){
        // The service comes from the activity that getTopActivity returns, so such an activity
        // must exist when this is called.
        NotificationManager notificationManager = (NotificationManager)JXActivityManager.getInstance().getTopActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

}
