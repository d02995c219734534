/*
 * Reacts to a tapped notification by restarting the app at its splash screen; the payload and
 * action in result are not read.
 */
package com.velveLia.Onesignal;

import android.content.Intent;

import com.velveLia.Activity.SplashActivity;
import com.velveLia.MyApplication;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    public MyNotificationOpenedHandler() {
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // This intent triggers when the notification is tapped on.
        Intent intent = new Intent(MyApplication.getInstance(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK lets the application context start an activity; CLEAR_TASK drops any existing
        // back stack first.
        MyApplication.getInstance().startActivity(intent);
    }
}
