/*
 * Posts a status-bar notification built from the extras of the broadcast that reaches this
 * receiver. Title, text, ticker, icons and notification id come from the intent; tapping the
 * notification opens the activity class named in the "class" extra and dismisses the notification.
 */
package org.cocos2dx.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 受け取ったインテントからインテントの情報を取得します。
        int notificationId = intent.getIntExtra("notification_id", 0);
        //! 通知メッセージ
        String message = intent.getStringExtra("message");
        //! 小アイコンのリソースID
        int smallIconId = intent.getIntExtra("icon", 0);
        //! アプリ名
        String appName = intent.getStringExtra("app_name");
        //! 大アイコン
        Bitmap largeIcon = intent.getParcelableExtra("large_icon");
        String classFullName = intent.getStringExtra("class");
        
        Class intentClass = null;
        try {
            // An unknown class name only prints the stack trace and leaves intentClass null.
            intentClass = Class.forName(classFullName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        // アプリ起動用のインテントを準備します。
        Intent launcherIntent = new Intent(context, intentClass);
        // REORDER_TO_FRONT brings an existing instance of the activity to the front of its task
        // instead of starting another.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this receiver
        // share one pending intent, updated in place.
        PendingIntent launcherPendingIntent =
            PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // NotificationCompatのビルダーを生成します。
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(appName);
        builder.setContentText(message);
        builder.setSmallIcon(smallIconId);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(message); // スクロールするテキストを設定します。
        builder.setAutoCancel(true); // タップ時に通知を消します。
        builder.setDefaults(Notification.DEFAULT_ALL); // 音・振動・ライトを既定値に設定します。
        builder.setContentIntent(launcherPendingIntent);

        // 通知を作成します。
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification, e.g. two broadcasts
        // without notification_id both use 0.
        notificationManager.notify(notificationId, builder.build()); // 準備した通知を発行します。
    }
}
