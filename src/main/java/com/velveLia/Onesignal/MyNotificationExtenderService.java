/*
 * Customises how each OneSignal push is displayed. onNotificationProcessing installs an extender
 * that gives OneSignal's builder the launcher and status-bar icons, auto-cancel and the primary
 * colour, clears the app's earlier notifications, then displays the push itself and reports it
 * handled.
 */
package com.velveLia.Onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velveLia.MyApplication;
import com.velveLia.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class MyNotificationExtenderService extends NotificationExtenderService {
    private static NotificationManager notificationManager;

    public MyNotificationExtenderService() {
    }

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {

            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                JSONObject data = receivedResult.payload.additionalData;
                // Assigned on every extend call, so it is set before cancelAll runs in either
                // branch.
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                if (data != null) {
                    String customKey;

                    // getString throws when a key is absent or null, which lands in the catch; the
                    // finally block still styles and returns the builder, so an incomplete payload
                    // is shown like a complete one.
                    try {
                        customKey = data.getString("title");
                        customKey = data.getString("message");
                        customKey = data.getString("type");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Use the Notification Builder which OneSignal passes to you for badge count and title / body updates.

                        builder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.ic_launcher));
                        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
                        builder.setAutoCancel(true);
                        builder.build().flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
                        // Removes the notifications this app is already showing, so earlier pushes
                        // are cleared when a new one arrives.
                        notificationManager.cancelAll();

                        // The builder's setters return the same builder, so this returns the
                        // styled builder OneSignal passed in.
                        return builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    }


                } else {
                    builder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.ic_launcher));
                    builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
                    builder.setAutoCancel(true);
                    builder.build().flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
                    notificationManager.cancelAll();

                    return builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                }
            }
        };
        // Posts the notification with the extender applied; returning true tells OneSignal it was
        // handled here, so OneSignal does not also display its default version.
        displayNotification(overrideSettings);
        return true;
    }

}
