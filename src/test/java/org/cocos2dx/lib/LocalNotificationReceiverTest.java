/*
 * Sends LocalNotificationReceiver a broadcast with id, message, icon, app-name and activity-class
 * extras. It checks the notification posted under that id, that tapping it starts the named
 * activity, and that a second broadcast with the same id replaces the first. broadcast idles the
 * main looper so the receiver has run before anything is asserted.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
    private static void broadcast(Context context, int id, String message) {
        context.sendBroadcast(new Intent(context, LocalNotificationReceiver.class)
                .putExtra("notification_id", id).putExtra("message", message)
                .putExtra("icon", android.R.drawable.ic_dialog_info).putExtra("app_name", "Indy")
                .putExtra("class", Cocos2dxActivity.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsTheNotificationTheIntentDescribesAndARepeatedIdReplacesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow manager keeps posted notifications by id, which the checks below read.
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        broadcast(app, 7, "Stamina is full");
        Notification n = manager.getNotification(7);
        assertEquals("Indy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stamina is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stamina is full", n.tickerText.toString());
        assertEquals(android.R.drawable.ic_dialog_info, n.getSmallIcon().getResId());
        // Auto-cancel must be set, so the notification goes away once tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Notification.DEFAULT_ALL, n.defaults);

        // tapping it opens the named activity, brought to the front
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Cocos2dxActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, opened.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        broadcast(app, 7, "Stamina is full again");
        // The same id replaces the notification, so there is still only one.
        assertEquals(1, manager.size());
        assertEquals("Stamina is full again", manager.getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
