/*
 * OneSignal's receive callback: for each incoming notification it reads the payload's additional
 * data into a local variable and does nothing further.
 */
package com.velveLia.Onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    private static final int NotificationID = 1005;
    private static RemoteViews contentView;
    private static NotificationManager notificationManager;

    private static NotificationCompat.Builder mBuilder;
    private static Notification notification;

    public MyNotificationReceivedHandler() {
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        // additionalData is null when the push carries no custom data, so any use must check for
        // it.
        JSONObject data = notification.payload.additionalData;
    }

}
