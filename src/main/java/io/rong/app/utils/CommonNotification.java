/*
 * Builds a system notification entirely in its constructor, using the RongContext instance as
 * Context, and posts it when showNotification is called. Tapping it opens the given intent as an
 * activity. When a URL is given and the sender is an admin, a broadcast to
 * PushNotificationReceiver carrying the URL is used instead. The default sound and, on Xiaomi
 * devices, a badge count are added before the NotificationManager is fetched. The title and text
 * setters change only the fields; the notification that was already built keeps the values it was
 * given.
 */
package io.rong.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.dravevo.enterplorer.R;
import com.dravevo.model.UserInfo;
import com.dravevo.receiver.PushNotificationReceiver;

import io.rong.imkit.RongContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CommonNotification {
    private CommonNotification commonNotification = null;
    private NotificationManager nm = null;
    private Notification notification = null;
    private String contentTitle = "办公浏览器";
    private String contentStr = "";
    private Intent intent = null;

    /**
     * A null userInfo (a sender not in the contacts) is not an admin; null title or text keeps the default values.
     */
    public CommonNotification(Intent intent, String contentTitle, String contentStr,String url,UserInfo userInfo, boolean soundable, int count) {
        if (contentStr != null) {
            this.contentStr = contentStr;
        }
        if (contentTitle != null) {
            this.contentTitle = contentTitle;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras, so notifications posted earlier also get this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String isAdmin = userInfo == null ? null : userInfo.getIsAdmin();
        // isAdmin must equal "true" exactly. "TRUE" or a null userInfo keeps the activity intent.
        if (!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(isAdmin)&&"true".equals(isAdmin)) {
            // 管理员点击通知时交给广播处理推送地址
            Intent push_intent = new Intent(RongContext.getInstance(), PushNotificationReceiver.class);
            push_intent.putExtra("com.dravevo.enterplorer.push.url",url);
            // The broadcast also uses request code 0 with FLAG_UPDATE_CURRENT, so the
            // PendingIntent of an earlier push notification now carries this url.
            pendingIntent=PendingIntent.getBroadcast(RongContext.getInstance(), 0,push_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder builder = new Notification.Builder(RongContext.getInstance())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(this.contentTitle)
                .setContentText(this.contentStr)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Only soundable adds the default sound; otherwise no defaults are applied.
        if (soundable) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // The notification must be built before the Xiaomi step, which modifies the built object
        // through reflection.
        notification = builder.build();
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            // 小米系统通过反射设置角标数量
            try {
                // Reads the extraNotification field and calls its setMessageCount(count). If
                // either is missing, the exception is caught and printed, and the notification is
                // posted without a badge count.
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fetched last, after all setup; showNotification needs it to be non-null.
        nm = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 显示notification
     */
    public void showNotification() {
        // Id 0 with no tag means each posted notification replaces the one currently shown.
        nm.notify(0, notification);
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    /**
     * The constructor does not set this field, so it returns null unless setIntent was called.
     */
    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
    /**
     *获取APP的图标
     */
    private Bitmap getAppIcon() {
        // The cast needs the app icon to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable icon = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return icon.getBitmap();
    }
}
