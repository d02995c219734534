/*
 * Shows one of several server-hosted pages (about us, FAQ, achievement FAQ or privacy policy) in a
 * WebView, chosen by the "is_from" string extra. onCreate reads the extra, binds the views through
 * init, sets the title, then starts one of two Retrofit requests. Each request shows a progress
 * dialog, and its callback dismisses the dialog and loads into the WebView the URL field that
 * matches is_from. A status of "1" means success; any other status carrying the session-expired
 * message sends the user to login, and any other message is shown as a toast.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.R;
import com.velveLia.Response.FAQResponse;
import com.velveLia.Response.SettingResponse;
import com.velveLia.Utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadUrlActivity extends AppCompatActivity {
    /**
     * Intent extra key. "0", "1" and "2" pick a page, and any other value, such as the "3" sent by
     * LoginActivity, picks the privacy policy.
     */
    public static final String IS_FROM = "is_from";
    Activity activity;
    WebView webView;
    TextView lblTitle, lblCoin;
    ImageView coinImg, backImg;

    /**
     * Kept as a field because the getSettingAPITask callback reads it again, after the response
     * arrives, to choose which URL to load.
     */
    String is_from;
    Api api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);
        activity = this;
        is_from = getIntent().getStringExtra(IS_FROM);
        api= RetrofitClient.getInstance().getApi();
        init();
       // Example: "1" sets the FAQ title but still calls the setting endpoint and loads its
       // disclaimer URL. Only "2" goes to the separate FAQ endpoint.
       if(is_from.equalsIgnoreCase("0")){
           lblTitle.setText(getString(R.string.about_us));
           getSettingAPITask();
       }else if(is_from.equalsIgnoreCase("1")){
           lblTitle.setText(getString(R.string.faq));
           getSettingAPITask();
       }
       else if(is_from.equalsIgnoreCase("2")){
           lblTitle.setText(getString(R.string.achievement_faq));
           getFAQAPITask();
       }else{
           lblTitle.setText(getString(R.string.privacy_policy));
           getSettingAPITask();
       }

    }

    /**
     * Must run before either request starts, since the callbacks write into webView. The coin icon
     * and label in this header are hidden on this screen.
     */
    private void init() {
        backImg = findViewById(R.id.backImg);
        webView = findViewById(R.id.webview);
        lblTitle = findViewById(R.id.lblTitle);
        lblCoin = findViewById(R.id.lblCoin);
        coinImg = findViewById(R.id.coinImg);
        coinImg.setVisibility(View.GONE);
        lblCoin.setVisibility(View.GONE);
        backImg.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * Requests the "faq" action and loads its achievement FAQ URL. When offline no request is sent
     * and only a toast appears.
     */
    private void getFAQAPITask() {

        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.faq("faq").enqueue(new Callback<FAQResponse>() {
                    @Override
                    public void onResponse(Call<FAQResponse> call, Response<FAQResponse> response) {
                        Utils.dismissProgress();
                        if(response.isSuccessful()){
                            // The body is serialized to JSON and parsed again into the same type,
                            // so the fields below are read from a fresh FAQResponse instance.
                            String s1 = new Gson().toJson(response.body());
                            FAQResponse response1 = new Gson().fromJson(s1, FAQResponse.class);
                            if (response1.getStatus().equalsIgnoreCase("1")) {
                                webView.loadUrl(response1.getAchivementfaq());


                            }else {
                                if(response1.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                }else{
                                    Utils.showToast(activity, response1.getMessage());
                                }
                            }
                        }else{
                            Utils.showAlert(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<FAQResponse> call, Throwable t) {
                        Utils.dismissProgress();
                    }
                });
            } else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Requests the "setting" action, whose single response carries the about-us, disclaimer and
     * policy URLs; is_from decides which one is loaded.
     */
    private void getSettingAPITask() {

        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.setting("setting").enqueue(new Callback<SettingResponse>() {
                    @Override
                    public void onResponse(Call<SettingResponse> call, Response<SettingResponse> response) {
                        Utils.dismissProgress();
                        if(response.isSuccessful()){
                            String s1 = new Gson().toJson(response.body());
                            SettingResponse response1 = new Gson().fromJson(s1, SettingResponse.class);
                            if (response1.getStatus().equalsIgnoreCase("1")) {
                                // Any is_from other than "0" or "1" loads the policy URL. "2" does
                                // not reach this point, because onCreate sends it to
                                // getFAQAPITask.
                                if(is_from.equalsIgnoreCase("0")){
                                    webView.loadUrl(response1.getAboutus());
                                }else if(is_from.equalsIgnoreCase("1")){
                                    webView.loadUrl(response1.getDisclamer());
                                }else{
                                    webView.loadUrl(response1.getPolicy());
                                }

                            }else {
                                if(response1.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                }else{
                                    Utils.showToast(activity, response1.getMessage());
                                }
                            }
                        }else{
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<SettingResponse> call, Throwable t) {
                        Utils.dismissProgress();
                        Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                    }
                });
            } else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
