/*
 * Shows a feedback form and sends its trimmed text to the backend's "contactus" action, along with
 * the stored user id, device token and auth token. onCreate gets the Api from the RetrofitClient
 * singleton before init wires the listeners, so the api field is set before any submit click can
 * use it. The request runs asynchronously through Retrofit's enqueue. A progress indicator opens
 * before the call, and both callbacks dismiss it. On success the screen closes; an expired session
 * goes to login instead of showing a toast.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.Response;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.R;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;

public class ContactUsActivity extends AppCompatActivity {

    ImageView backImg, coinImg;
    TextView lblTitle, lblSubmit, lblCoin;
    EditText txtFeedback;

    Activity activity;
    Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        activity = ContactUsActivity.this;
        api = RetrofitClient.getInstance().getApi();
        init();
    }

    private void init() {
        backImg = findViewById(R.id.backImg);
        lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(getString(R.string.contact_us));
        lblCoin = findViewById(R.id.lblCoin);
        coinImg = findViewById(R.id.coinImg);
        // The header's coin image and count are hidden on this screen.
        coinImg.setVisibility(View.GONE);
        lblCoin.setVisibility(View.GONE);
        lblSubmit = findViewById(R.id.lblSubmit);
        txtFeedback = findViewById(R.id.txtFeedback);

        lblSubmit.setOnClickListener(view -> {
            // Whitespace-only input counts as empty: "   " trims to "", so the toast appears and
            // no request is sent.
            if (txtFeedback.getText().toString().trim().equalsIgnoreCase("")) {
                Utils.showToast(activity, "Enter your feedback");
            } else {
                contactUsAPITask();
            }
        });

        backImg.setOnClickListener(view -> onBackPressed());
    }

    private void contactUsAPITask() {
        try {
            // Without a network only a toast appears, and no progress indicator opens, so there is
            // nothing to dismiss.
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);

                // Arguments are, in order, the action name, user id, device token, auth token and
                // feedback text; a missing preference is sent as an empty string.
                api.contactUs("contactus", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", "")
                        , Pref.getStringValue(activity, "authToken", ""), txtFeedback.getText().toString().trim()).enqueue(new Callback<Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<Response<JsonElement>> call, retrofit2.Response<Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            // Status "1", compared ignoring case, means accepted: the server
                            // message is toasted and onBackPressed closes the screen.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, response.body().getMessage());
                                onBackPressed();
                            } else {
                                // Only the message "Session has been expired", ignoring case,
                                // redirects to login; any other message is just toasted.
                                if (response.body().getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, response.body().getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<JsonElement>> call, Throwable t) {
                        Utils.dismissProgress();
                        Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                    }
                });
            } else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }

        } catch (Exception e) {
            // Exceptions thrown while building or queueing the request are only printed, and the
            // screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
