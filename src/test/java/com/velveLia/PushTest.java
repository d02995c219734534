/*
 * Exercises the OneSignal hooks: the notification extender service, the opened handler and the
 * received handler. push() builds a OneSignal-style payload, runs the service's onHandleWork by
 * reflection as the library would for an incoming push, idles the main looper so posting
 * completes, and then checks the single posted notification's color, small icon and title. The
 * open test checks the started intent, and the received handler is only run to see that it accepts
 * an empty payload.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.velveLia.Activity.SplashActivity;
import com.velveLia.Onesignal.MyNotificationExtenderService;
import com.velveLia.Onesignal.MyNotificationOpenedHandler;
import com.velveLia.Onesignal.MyNotificationReceivedHandler;
import java.lang.reflect.Method;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The extender styles and posts the push, a tap opens the app, the received handler takes it. */
public class PushTest extends AppTestBase {
    private Notification push(String id, JSONObject data) throws Exception {
        // In the custom object, i holds the notification id and a holds the optional extra data;
        // the payload carries custom as a JSON string, not a nested object.
        JSONObject custom = new JSONObject().put("i", id);
        if (data != null) custom.put("a", data);
        JSONObject payload = new JSONObject().put("title", "New sounds").put("alert", "Hear them").put("custom", custom.toString());
        MyNotificationExtenderService service = Robolectric.buildService(MyNotificationExtenderService.class).create().get();
        // onHandleWork is declared on the library's NotificationExtenderService and is not public,
        // so it is looked up there and opened with setAccessible.
        Method work = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent().putExtra("json_payload", payload.toString())
                .putExtra("timestamp", System.currentTimeMillis() / 1000));
        // Posting may be queued on the main thread; idling runs those tasks before the
        // notification manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(0xFF6A1B9A, n.color);
        assertEquals(R.drawable.ic_stat_onesignal_default, n.getSmallIcon().getResId());
        assertEquals("New sounds", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return n;
    }

    @Test
    public void extenderStylesAndPosts() throws Exception {
        assertTrue(app instanceof MyApplication);
        // With in-focus display set to Notification, a push that arrives while the app is in the
        // foreground is still shown as a system notification.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        // One push carries an a object with title, message and type and the other carries none, so
        // both payload forms must give the same styled notification.
        push("b2f7f966-d8cc-11e4-bed1-df8f05be55ba", new JSONObject().put("title", "t").put("message", "m").put("type", "1"));
        push("c3f7f966-d8cc-11e4-bed1-df8f05be55bb", null);
    }

    @Test
    public void openedStartsSplashReceivedTakesIt() {
        // A tap must start SplashActivity; FLAG_ACTIVITY_NEW_TASK is required because the start is
        // recorded on the application context, not an activity.
        new MyNotificationOpenedHandler().notificationOpened(new OSNotificationOpenResult());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        OSNotification received = new OSNotification();
        received.payload = new OSNotificationPayload();
        new MyNotificationReceivedHandler().notificationReceived(received);
    }
}
