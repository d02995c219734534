/*
 * Hosts the main screen: a bottom bar that swaps the home, leaderboard and profile fragments in
 * R.id.fragment, plus a side drawer with more entries. Each resume fetches the profile and stores
 * point, removeAd and is_vip in preferences; onCreate and the drawer handlers read removeAd to
 * decide whether ads appear. The achievements and favorites entries set isFrom, then either show
 * an interstitial, whose close listener calls PassActivity, or call PassActivity directly;
 * PassActivity reads isFrom and clears it. Back needs two presses within two seconds to exit, and
 * logout asks for confirmation before the API call.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velveLia.Ad.AdUtils;
import com.velveLia.Ad.Google_Banner;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.CustomeView.CustomTextView;
import com.velveLia.Fragment.HomeFragment;
import com.velveLia.Fragment.LeaderBoardFragment;
import com.velveLia.Fragment.ProfileFragment;
import com.velveLia.R;
import com.velveLia.Response.ProfileResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds whichever dialog was created last; the button lambdas read this field when clicked,
     * not a dialog captured at creation.
     */
    public Dialog alertDialog = null;

    DrawerLayout mDrawerLayout;
    /**
     * Shows the point balance returned by the profile fetch.
     */
    public CustomTextView lblCoin;

    ImageView menuImg, closeImg, homeImg, leaderBoardImg, profileImg;
    public ImageView searchImg;
    LinearLayout banner, homeLout, leaderBoardLout, profileLout, homeLout2,
            achievementLout, favoriteLout, rAdLout, vipLout, rateLout, settingLout, logoutLout;

    Activity activity;
    Api api;

    /**
     * Pending drawer destination for PassActivity: "1" achievements, "2" favorites, empty for
     * none. It is set before an ad may show, so the choice survives until the ad closes.
     */
    String isFrom = "";
    /**
     * Set by the first back press and cleared by a 2000 ms timer, so only a second press inside
     * that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Stays null until loadAMInterstitialAd runs, which onCreate skips when ads were removed.
     */
    private InterstitialAd AminterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        activity = HomeActivity.this;
        api = RetrofitClient.getInstance().getApi();
        init();
        // firstTime defaults to true, so the info dialog keeps appearing until its OK button
        // stores false.
        if (Pref.getBooleanValue(activity, "firstTime", true)) {
            infoPopup();
        }
        // Highlights tab 0 to match the HomeFragment placed next.
        selectedTab(0);
        replaceFragment(new HomeFragment());

        // onResume, and so the profile fetch, runs after onCreate, so this removeAd value comes
        // from an earlier fetch. It defaults to false, so a first launch loads ads.
        if (!Pref.getBooleanValue(activity, "removeAd", false)) {
            loadAMInterstitialAd();
            RelativeLayout relativeLayout = findViewById(R.id.google_banner);
            Google_Banner.Load_Google_Banner(HomeActivity.this, relativeLayout);
        } else {
            // With ads removed, the banner is hidden and no interstitial is created here.
            banner.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the coin count and the ad and VIP flags refresh when the user
        // returns from other screens.
        getProfileAPITask();
    }

    private void init() {
        mDrawerLayout = findViewById(R.id.mDrawerLayout);
        menuImg = findViewById(R.id.menuImg);
        closeImg = findViewById(R.id.closeImg);
        searchImg = findViewById(R.id.searchImg);
        lblCoin = findViewById(R.id.lblCoin);
        banner = findViewById(R.id.banner);

        homeImg = findViewById(R.id.homeImg);
        leaderBoardImg = findViewById(R.id.leaderBoardImg);
        profileImg = findViewById(R.id.profileImg);
        homeLout = findViewById(R.id.homeLout);
        leaderBoardLout = findViewById(R.id.leaderBoardLout);
        profileLout = findViewById(R.id.profileLout);
        homeLout2 = findViewById(R.id.homeLout2);
        achievementLout = findViewById(R.id.achievementLout);
        favoriteLout = findViewById(R.id.favoriteLout);
        rAdLout = findViewById(R.id.rAdLout);
        vipLout = findViewById(R.id.vipLout);
        rateLout = findViewById(R.id.rateLout);
        settingLout = findViewById(R.id.settingLout);
        logoutLout = findViewById(R.id.logoutLout);

        menuImg.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        homeLout.setOnClickListener(this);
        leaderBoardLout.setOnClickListener(this);
        profileLout.setOnClickListener(this);
        homeLout2.setOnClickListener(this);
        achievementLout.setOnClickListener(this);
        favoriteLout.setOnClickListener(this);
        rAdLout.setOnClickListener(this);
        vipLout.setOnClickListener(this);
        rateLout.setOnClickListener(this);
        settingLout.setOnClickListener(this);
        logoutLout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Bottom-bar items leave the drawer alone. homeLout2 is the drawer's home entry, so it
        // closes the drawer before switching tabs.
        switch (view.getId()) {
            case R.id.menuImg:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.closeImg:
                mDrawerLayout.closeDrawers();
                break;
            case R.id.searchImg:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.homeLout:
                selectedTab(0);
                replaceFragment(new HomeFragment());
                break;
            case R.id.leaderBoardLout:
                selectedTab(1);
                replaceFragment(new LeaderBoardFragment());
                break;
            case R.id.profileLout:
                selectedTab(2);
                replaceFragment(new ProfileFragment());
                break;
            case R.id.homeLout2:
                mDrawerLayout.closeDrawers();
                selectedTab(0);
                replaceFragment(new HomeFragment());
                break;
            case R.id.achievementLout:
                // isFrom must be set before displayInterstitial, because PassActivity may run
                // later from the ad's onAdClosed.
                isFrom = "1";
                mDrawerLayout.closeDrawers();
                if (!Pref.getBooleanValue(activity, "removeAd", false)) {
                    displayInterstitial();
                } else {
                    PassActivity();
                }
                break;
            case R.id.favoriteLout:
                isFrom = "2";
                mDrawerLayout.closeDrawers();
                if (!Pref.getBooleanValue(activity, "removeAd", false)) {
                    displayInterstitial();
                } else {
                    PassActivity();
                }
                break;
            case R.id.rAdLout:
                mDrawerLayout.closeDrawers();
                // The drawer is closed before each new screen starts, so it is shut when the user
                // comes back.
                startActivity(new Intent(activity, RemoveAdsActivity.class));
                break;
            case R.id.vipLout:
                mDrawerLayout.closeDrawers();
                startActivity(new Intent(activity, VIPActivity.class));
                break;
            case R.id.rateLout:
                mDrawerLayout.closeDrawers();
                Utils.rateApp(activity);
                break;
            case R.id.settingLout:
                mDrawerLayout.closeDrawers();
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.logoutLout:
                mDrawerLayout.closeDrawers();
                // Logout only opens the confirmation dialog; the request is sent from its Yes
                // button.
                logoutPopup();
                break;
        }
    }

    /**
     * Valid positions are 0 to 2; any other value shows all three icons unselected.
     */
    public void selectedTab(int position) {
        homeImg.setImageResource(position == 0 ? R.drawable.s_home : R.drawable.u_home);
        leaderBoardImg.setImageResource(position == 1 ? R.drawable.s_leaderboard : R.drawable.u_leaderboard);
        profileImg.setImageResource(position == 2 ? R.drawable.s_profile : R.drawable.u_profile);
    }

    /**
     * The replace is not added to the back stack, so Back runs onBackPressed's exit logic instead
     * of returning to the previous tab. commit schedules the transaction rather than running it at
     * once.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, fragment);
        fragmentTransaction.commit();
    }

    private void getProfileAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                api.getProfile("profiledata", Pref.getStringValue(activity, "userId", "")).enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        if (response.isSuccessful()) {
                            // The body is serialized back to JSON with Gson and parsed into a
                            // fresh ProfileResponse before it is read.
                            String jsonData = new Gson().toJson(response.body());
                            ProfileResponse responses = new Gson().fromJson(jsonData, ProfileResponse.class);
                            if (responses.getStatus().equalsIgnoreCase("1")) {

                                // The point balance is stored as a string, just as the response
                                // returns it.
                                Pref.setStringValue(activity, "point", responses.getPoint());

                                // Only "Disabled", ignoring case, turns ads off; any other value
                                // turns them back on.
                                if (responses.getAdvertise().equalsIgnoreCase("Disabled")) {
                                    Pref.setBooleanValue(activity, "removeAd", true);
                                } else {
                                    Pref.setBooleanValue(activity, "removeAd", false);
                                }

                                // is_vip is true only for "1"; any other value clears it.
                                if (responses.getIsvip().equalsIgnoreCase("1")) {
                                    Pref.setBooleanValue(activity, "is_vip", true);
                                } else {
                                    Pref.setBooleanValue(activity, "is_vip", false);
                                }
                                lblCoin.setText(responses.getPoint());
                            } else {
                                if (responses.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, responses.getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    // Network failures show nothing, and the coin label keeps its previous text.
                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    }
                });
            } else {
                // Because this runs on every resume, the no-connection toast appears each time the
                // screen returns while offline.
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void infoPopup() {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_info);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither Back nor an outside touch closes this dialog, so only OK dismisses it and
        // records firstTime as false.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView lblOk = alertDialog.findViewById(R.id.lblOk);
        lblOk.setOnClickListener(view -> {
            Pref.setBooleanValue(activity, "firstTime", false);
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    private void logoutPopup() {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_box);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the info dialog, this one closes on Back or an outside touch without logging out.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView lblDesc = alertDialog.findViewById(R.id.lblDesc),
                lblNo = alertDialog.findViewById(R.id.lblNo), lblYes = alertDialog.findViewById(R.id.lblYes);

        lblDesc.setText("Are you sure want to logout?");
        lblNo.setOnClickListener(view -> alertDialog.dismiss());
        lblYes.setOnClickListener(view -> {
            // The dialog closes as soon as the request is queued; the callback handles the result.
            LogoutAPITask();
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    private void LogoutAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);

                // The argument order differs from other calls: device token, auth token, then user
                // id.
                api.logout("logout", Pref.getStringValue(activity, "deviceToken", ""),
                        Pref.getStringValue(activity, "authToken", ""), Pref.getStringValue(activity, "userId", "")).enqueue(new Callback<com.velveLia.ApiCalling.Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, retrofit2.Response<com.velveLia.ApiCalling.Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            // Both success and an expired session redirect to login. An
                            // unsuccessful HTTP response only dismisses the progress indicator.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                Utils.RedirectToLogin(activity);
                            } else {
                                if (response.body().getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, response.body().getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, Throwable t) {
                        // A failed call only closes the progress indicator; the user stays signed
                        // in on this screen.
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

    @Override
    public void onBackPressed() {
        // A second press inside the window calls super and then finishAffinity, which finishes
        // this activity and those below it in the task.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finishAffinity();
            return;
        }

        // An open drawer closes on the first press, but that press still arms the exit flag, so a
        // second press within 2 s exits.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        doubleBackToExitPressedOnce = true;
        Utils.showToast(this, "Press again to exit");

        // The no-argument Handler posts to this thread's looper, clearing the flag after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    private void loadAMInterstitialAd() {
        AminterstitialAd = new InterstitialAd(this);
        AminterstitialAd.setAdUnitId(AdUtils.Google_Intertitial);

        // Loading starts before the listener is attached. The listener only handles onAdClosed, so
        // that is the only ad event acted on here.
        AminterstitialAd.loadAd(new AdRequest.Builder().build());

        AminterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad opens the pending destination, then preloads another ad for the
                // next drawer choice.
                super.onAdClosed();
                PassActivity();
                requestNewamInterstitial();
            }
        });

    }

    public void requestNewamInterstitial() {
        // A reload is requested only when no ad is ready; any exception from loadAd is ignored.
        if (!AminterstitialAd.isLoaded()) {
            try {
                AminterstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {

            }
        }
    }

    public void displayInterstitial() {
        // The ad is null when ads were removed at creation but a later fetch turned them back on.
        // A fresh load is asynchronous, so isLoaded is then false and the else branch navigates at
        // once.
        if (AminterstitialAd == null) {
            loadAMInterstitialAd();
        }
        if (AminterstitialAd.isLoaded()) {
            // The progress indicator stays up for 1000 ms before the ad shows. Navigation happens
            // later, in onAdClosed, not here.
            Utils.showProgress(HomeActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.dismissProgress();
                    AminterstitialAd.show();
                }
            }, 1000);

        } else {
            // With no ready ad, the user goes straight to the destination while another ad is
            // requested.
            requestNewamInterstitial();
            PassActivity();

        }
    }

    // Opens the screen picked in the drawer: "1" achievements, "2" favorites
    public void PassActivity() {
        // An empty or unknown isFrom does nothing, so a later onAdClosed with no new drawer choice
        // opens no screen.
        switch (isFrom) {
            case "1":
                // The achievements entry opens LoadUrlActivity with the extra is_from set to "2",
                // not the "1" used for isFrom.
                startActivity(new Intent(activity, LoadUrlActivity.class).putExtra("is_from", "2"));
                isFrom = "";
                break;
            case "2":
                startActivity(new Intent(activity, FavoriteActivity.class));
                isFrom = "";
                break;
        }
    }
}
