/*
 * Offer screen for the VIP pack. The close icon leaves, and the buy label either reports that the
 * user is already VIP, judged from the stored "is_vip" flag, or sends a buy request. A successful
 * buy shows the server message, stores the returned point total and closes the screen. A
 * session-expired reply sends the user to login, and other failures show a message.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.R;
import com.velveLia.Response.PressSoundResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;

public class VIPActivity extends AppCompatActivity {
    Activity activity;
    ImageView closeImg;
    TextView lblBuy;
    Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        activity = this;
        api = RetrofitClient.getInstance().getApi();
        init();
    }

    private void init() {
        closeImg = findViewById(R.id.closeImg);
        lblBuy = findViewById(R.id.lblBuy);
        closeImg.setOnClickListener(view -> onBackPressed());
        lblBuy.setOnClickListener(view -> {
            // Only the local flag is checked, with false when the key is absent, so the request
            // goes out unless that flag was stored as true.
            if (Pref.getBooleanValue(activity, "is_vip", false)) {
                Utils.showToast(activity, "You are pro user");
            } else {
                buyVIPAPITask();
            }
        });
    }

    private void buyVIPAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                // The request carries the same session triple as the other calls, plus a fixed
                // string argument.
                api.buyVip("buyvippack", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", ""), "74579475945")
                        .enqueue(new Callback<PressSoundResponse>() {
                            @Override
                            public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                                Utils.dismissProgress();
                                if (response.isSuccessful()) {
                                    String json = new Gson().toJson(response.body());
                                    // The buy reply reuses PressSoundResponse, so only status,
                                    // message and point are read.
                                    PressSoundResponse obj = new Gson().fromJson(json, PressSoundResponse.class);
                                    if (obj.getStatus().equalsIgnoreCase("1")) {
                                        Utils.showToast(activity, obj.getMessage());
                                        // The server's total replaces the stored one.
                                        Pref.setStringValue(activity, "point", obj.getPoint());
                                        // Closing after success returns to the screen that opened
                                        // this one.
                                        finish();
                                    } else if (obj.getMessage().equalsIgnoreCase("Session has been expired")) {
                                        Utils.RedirectToLogin(activity);
                                    } else {
                                        Utils.showToast(activity, obj.getMessage());
                                    }
                                } else {
                                    Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                                }
                            }

                            @Override
                            public void onFailure(Call<PressSoundResponse> call, Throwable t) {
                                // A transport failure only closes the progress dialog and shows
                                // nothing.
                                Utils.dismissProgress();
                            }
                        });
            } else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
