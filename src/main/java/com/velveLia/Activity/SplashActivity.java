/*
 * Launch screen that waits two seconds, then opens either the login screen or the home screen
 * depending on the stored user id, and finishes itself so back does not return to it.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.velveLia.R;
import com.velveLia.Utils.Pref;

public class SplashActivity extends AppCompatActivity {
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        // A stored user id means a signed-in session: go home, else to the login screen.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // An empty string, which is also the default when the key is missing, counts as signed
            // out.
            if (Pref.getStringValue(activity, "userId", "").equalsIgnoreCase("")) {
                startActivity(new Intent(activity, LoginActivity.class));
            } else {
                startActivity(new Intent(activity, HomeActivity.class));
            }
            // Removes the splash from the back stack once the next screen is started.
            finish();
        }, 2000);
    }
}
