/*
 * Builds and updates status-bar notifications for payment and download events through shared
 * static state. Each init method stores the context, lets initNotificationUi create a fresh
 * manager and builder, adds its own text and posts under the given ID. changeNotificationText then
 * reuses that last builder to repost with new text and progress, so an init call must come first.
 * Only one builder is kept, so starting a new notification replaces the one that later updates act
 * on.
 */
package com.raltelin.park.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.raltelin.park.R;

public class NotificationUtil {

    /**
     * 通知栏相关设置
     */
    private static NotificationManager notificationManager;
    /**
     * Most recent builder; every init call replaces it, and all later setters and updates change
     * only this one.
     */
    private static NotificationCompat.Builder mBuilder;
    /**
     * Read by getDefalutIntent, so it must be set before initNotificationUi runs, which is why
     * every init method assigns it first.
     */
    private static Context mContext;

    public static void initTextNotification(Context context, int notifyID) {
        mContext = context;
        initNotificationUi(context, notifyID);
        mBuilder.setContentText("支付完成")
                .setTicker("支付提醒");
        setAutoCancel(true);//设置可以清除
        notificationManager.notify(notifyID, mBuilder.build());
    }

    public static void initDownloadNotification(Context context, int notifyID) {
        mContext = context;
        initNotificationUi(context, notifyID);
        mBuilder.setContentTitle("等待下载")
                .setContentText("已完成:")
                .setTicker("开始下载");
        mBuilder.setProgress(100, 0, false);
        notificationManager.notify(notifyID, mBuilder.build());
    }

    public static void setForceUpdateNotification(Context context, int notifyID){
        mContext = context;
        initNotificationUi(context, notifyID);
        mBuilder.setContentTitle("下载成功")
                .setContentText("轻轻点击，即可安装")
                .setTicker("轻轻点击，即可安装");
        mBuilder.setProgress(100, 1000, false);
        notificationManager.notify(notifyID, mBuilder.build());
    }

    /**
     * An empty ticker keeps the ticker already on the builder; progress is out of a fixed maximum
     * of 100, e.g. 40 fills 40 percent of the bar.
     */
    public static void changeNotificationText(String content_title,String content_text,String ticker,int notifyID,int currentProgress) {
        mBuilder.setContentTitle(content_title).setContentText(content_text);
        if(!"".equals(ticker)) {
           mBuilder.setTicker(ticker);
        }
        mBuilder.setProgress(100, currentProgress, false);
        notificationManager.notify(notifyID, mBuilder.build());
    }

    public static void initNotificationUi(Context context, int notifyID) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);//实例化NotificationCompat.Builder并设置相关属性
        //获取PendingIntent -- 点击的意图
        mBuilder.setWhen(System.currentTimeMillis()).setContentIntent(getDefalutIntent(PendingIntent.FLAG_IMMUTABLE))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(false)//设置为false用户可以清除。
                .setDefaults(8)
                .setSmallIcon(R.drawable.notification_ico);//设置小图标
    }

    public static PendingIntent getDefalutIntent(int flags) {
        // Every notification gets an empty Intent for this app alone, with request code 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, new Intent().setPackage(mContext.getPackageName()), flags);
        return pendingIntent;
    }

    public static void clearAllNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * 设置点击信息    点击通知窗口后会自己主动删除   默认false
     */

    public static void setAutoCancel(boolean flag) {
        // Changes only the builder, so the new setting shows once the notification is built and
        // posted again; before any init call it does nothing.
        if (mBuilder != null) {

            mBuilder.setAutoCancel(flag);
        }
    }

    public static void setContentIntent(PendingIntent pendingIntent) {
        if (mBuilder != null) {
            mBuilder.setContentIntent(pendingIntent);
        }
    }
}
