/*
 * Profile screen fragment that shows the user's name, picture, email, coin total and achievement
 * icons, and offers a daily check-in. onCreateView starts the profile request and at once sets the
 * check-in row from the cached "TodayDate" value. The answer, arriving later, updates that row and
 * the "TodayDate", "removeAd", "is_vip" and "point" preferences; HomeFragment reads "removeAd" to
 * decide on ads. A tap on the row calls getDailyCheckingAPITask. On success it hides the row and
 * stores "No", so the row stays hidden until a later profile answer says otherwise.
 */
package com.velveLia.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velveLia.Activity.HomeActivity;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import de.hdodenhof.circleimageview.CircleImageView;
import com.velveLia.CustomeView.CustomTextView;
import com.velveLia.R;
import com.velveLia.Response.PressSoundResponse;
import com.velveLia.Response.ProfileResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {

    View view;
    Activity activity;
    Api api;
    CircleImageView userImg;
    CustomTextView lblUserName, lblEmail, lblPro, lblTCoin;
    HorizontalScrollView hScroll;
    LinearLayout lOut, achievementLout;
    RelativeLayout dailyRout;
    /**
     * Filled only from the profile answer; addAchievement draws one icon per entry.
     */
    List<ProfileResponse.Achievement> achievementList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        activity = getActivity();
        api = RetrofitClient.getInstance().getApi();
        init();
        // The request is asynchronous, so the cached check-in state set below is what shows until
        // the answer arrives.
        getProfileAPITask();

        // "TodayDate" holds "Yes" while today's daily check-in is still available
        if (Pref.getStringValue(activity, "TodayDate","").equalsIgnoreCase("Yes")) {
            dailyRout.setVisibility(View.VISIBLE);
        } else {
            dailyRout.setVisibility(View.GONE);
        }

        // Each tap sends a new check-in request; the row hides only after a successful answer.
        dailyRout.setOnClickListener(v -> {
            getDailyCheckingAPITask();
        });
        return view;
    }

    private void init() {
        dailyRout = view.findViewById(R.id.dailyRout);
        userImg = view.findViewById(R.id.userImg);
        achievementLout = view.findViewById(R.id.achievementLout);
        lblUserName = view.findViewById(R.id.lblUserName);
        lblEmail = view.findViewById(R.id.lblEmail);
        lblPro = view.findViewById(R.id.lblPro);
        lblTCoin = view.findViewById(R.id.lblTCoin);
        hScroll = view.findViewById(R.id.hScroll);
        lOut = view.findViewById(R.id.lOut);
        ((HomeActivity) getActivity()).searchImg.setVisibility(View.GONE);
        // The email comes only from the stored preference; the profile answer does not change it.
        lblEmail.setText(Pref.getStringValue(activity, "email", ""));

    }

    /**
     * Loads the profile for the stored userId. Without a network only a toast is shown and the
     * screen keeps its cached values.
     */
    private void getProfileAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.getProfile("profiledata", Pref.getStringValue(activity, "userId", "")).enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String g = new Gson().toJson(response.body());
                            ProfileResponse resp = new Gson().fromJson(g, ProfileResponse.class);
                            if (resp.getStatus().equalsIgnoreCase("1")) {
                                // The name is shown as "Hello <name>!"; the logo stays as the
                                // placeholder while the picture loads or if it cannot load.
                                lblUserName.setText("Hello " + resp.getName() + "!");
                                Glide.with(activity).load(resp.getProfile()).placeholder(R.drawable.logo).into(userImg);
                                // The server's check-in flag is cached so the next onCreateView
                                // can show or hide the row before any answer.
                                Pref.setStringValue(activity, "TodayDate", resp.getRemaindailycheeckin());
                                // "Disabled" (any case) sets removeAd, which HomeFragment checks
                                // before loading or showing interstitials; any other value clears
                                // it.
                                if (resp.getAdvertise().equalsIgnoreCase("Disabled")) {
                                    Pref.setBooleanValue(activity, "removeAd", true);
                                } else {
                                    Pref.setBooleanValue(activity, "removeAd", false);
                                }
                                // is_vip becomes true only for the value "1".
                                if (resp.getIsvip().equalsIgnoreCase("1")) {
                                    Pref.setBooleanValue(activity, "is_vip", true);
                                } else {
                                    Pref.setBooleanValue(activity, "is_vip", false);
                                }

                                if (resp.getRemaindailycheeckin().equalsIgnoreCase("Yes")) {
                                    dailyRout.setVisibility(View.VISIBLE);
                                } else {
                                    dailyRout.setVisibility(View.GONE);
                                }
                                lOut.setVisibility(View.VISIBLE);
                                // The coin total is stored first and then read back for the label,
                                // so the label always matches the stored value.
                                Pref.setStringValue(activity, "point", resp.getPoint());
                                lblTCoin.setText("Total Coin : " + Pref.getStringValue(activity, "point", ""));
                                // With no achievements the horizontal scroller is hidden;
                                // otherwise it is shown and redrawn.
                                if (resp.getAchievements().isEmpty()) {
                                    hScroll.setVisibility(View.GONE);
                                } else {
                                    hScroll.setVisibility(View.VISIBLE);
                                    // achievementList is replaced by this answer's entries, and
                                    // addAchievement redraws every entry in it.
                                    achievementList.clear();
                                    achievementList.addAll(resp.getAchievements());
                                    addAchievement();
                                }
                            } else {
                                if (resp.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, resp.getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        Utils.dismissProgress();
                        // Unlike the check-in request, a failed profile request also shows the
                        // generic error toast.
                        Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
                    }
                });
            } else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the daily check-in with the stored userId, deviceToken and authToken; the result is
     * parsed as a PressSoundResponse, of which only status and message are read.
     */
    private void getDailyCheckingAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.daily("dailycheckin", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", "")).enqueue(new Callback<PressSoundResponse>() {
                    @Override
                    public void onResponse(Call<PressSoundResponse> call, Response<PressSoundResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String g = new Gson().toJson(response.body());
                            PressSoundResponse resp = new Gson().fromJson(g, PressSoundResponse.class);
                            if (resp.getStatus().equalsIgnoreCase("1")) {
                                // The server's own message is the success toast.
                                Utils.showToast(activity, resp.getMessage());
                                dailyRout.setVisibility(View.GONE);
                                // Storing "No" keeps the row hidden if the fragment is recreated
                                // before the next profile answer.
                                Pref.setStringValue(activity, "TodayDate", "No");
                            } else {
                                if (resp.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, resp.getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    // A failed check-in only closes the progress dialog; the row stays visible so
                    // it can be tapped again.
                    @Override
                    public void onFailure(Call<PressSoundResponse> call, Throwable t) {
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

    /**
     * Rebuilds the icon row from achievementList. All old views are removed first, so a repeated
     * call does not duplicate icons. Each entry inflates the achievement layout and loads its icon
     * from the server path returned by getIcon, with the approved drawable as placeholder.
     */
    private void addAchievement() {
        try {
            achievementLout.removeAllViews();
            for (int i = 0; i < achievementList.size(); i++) {
                // With a null parent the item root's layout parameters are not kept; addView then
                // gives the item the container's default ones.
                final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.achievement, null);
                ImageView img = layout.findViewById(R.id.img);
                Glide.with(activity).load("http://app-server.example/" + achievementList.get(i).getIcon()).placeholder(R.drawable.approved).into(img);
                achievementLout.addView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
