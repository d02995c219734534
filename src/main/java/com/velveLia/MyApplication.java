/*
 * Application subclass that keeps a static reference to itself and starts OneSignal push
 * notifications with open and receive handlers when the process starts.
 */
package com.velveLia;

import android.app.Application;

import com.onesignal.OneSignal;
import com.velveLia.Onesignal.MyNotificationOpenedHandler;
import com.velveLia.Onesignal.MyNotificationReceivedHandler;
import com.velveLia.Utils.Pref;

public class MyApplication extends Application {
    private static MyApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before OneSignal starts, so its handlers can reach the instance.
        instance = this;
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .init();
        // LoginActivity sends this player id with the login request.
        OneSignal.idsAvailable((userId, registrationId) -> Pref.setStringValue(this, "playerId", userId));
    }
}
