/*
 * Home screen fragment that fetches the categories from the server and builds one tab and one
 * pager page per category, with the tabs and the ViewPager kept in step. Each page change calls
 * Utils.stopPlaying and, unless the "removeAd" preference is set, counts toward an interstitial
 * ad. The shared counter AdUtils.INT_PER_CLICK rises on each change; once it reaches
 * AdUtils.INT_PER_LIMITE, displayInterstitial is asked for the ad. When one is loaded, it appears
 * after a one-second progress dialog and the counter goes back to 0. A closed ad triggers a new
 * load.
 */
package com.velveLia.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velveLia.Activity.HomeActivity;
import com.velveLia.Ad.AdUtils;
import com.velveLia.Adapter.PlansPagerAdapter;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.CustomeView.ExpandingViewPagerTransformer;
import com.velveLia.R;
import com.velveLia.Response.CategoryResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    View view;
    TabLayout tabs;
    ViewPager viewPager;
    Activity activity;
    Api api;
    PlansPagerAdapter adapter;
    /**
     * Starts empty and is filled only from a successful category answer; the adapter receives this
     * same list.
     */
    List<CategoryResponse.Result> tabTitle = new ArrayList<>();
    /**
     * Stays null until loadAMInterstitialAd runs; read and reloaded by requestNewamInterstitial
     * and displayInterstitial.
     */
    private InterstitialAd AminterstitialAd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();
        api = RetrofitClient.getInstance().getApi();
        // init must run before the request: the callback writes into the tabs and viewPager found
        // there.
        init();
        getCategoryAPITask();

        // The ad object is created here only when ads are not removed. onPageSelected checks the
        // same flag before using it, and displayInterstitial creates it if ads came back on later.
        if (!Pref.getBooleanValue(activity, "removeAd", false)) {
            loadAMInterstitialAd();
        }
        return view;
    }

    /**
     * Finds the tab and pager views and shows the search icon of the hosting activity; the cast
     * means this fragment must be hosted by HomeActivity.
     */
    private void init() {
        tabs = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewPager);
        ((HomeActivity) getActivity()).searchImg.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the categories once per onCreateView. Without a network only a toast appears and no
     * tabs are built. The progress dialog shown here is dismissed in both callbacks.
     */
    private void getCategoryAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.getCategory("category").enqueue(new Callback<CategoryResponse>() {
                    @Override
                    public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            // The body is serialised to JSON and parsed back, giving a new
                            // CategoryResponse built by Gson from that text.
                            String g = new Gson().toJson(response.body());
                            CategoryResponse resp = new Gson().fromJson(g, CategoryResponse.class);
                            // Status "1" means success. Any other status carries a message:
                            // "Session has been expired" (any case) sends the user to login, and
                            // anything else is shown as a toast.
                            if (resp.getStatus().equalsIgnoreCase("1")) {
                                // An empty result leaves the tabs and pager as they were.
                                if (!resp.getResult().isEmpty()) {
                                    // tabTitle is replaced by this answer. The tab count and the
                                    // adapter are both built from it, so pages match tabs by
                                    // index.
                                    tabTitle.clear();
                                    tabTitle.addAll(resp.getResult());
                                    for (int i = 0; i < tabTitle.size(); i++) {
                                        tabs.addTab(tabs.newTab().setText(tabTitle.get(i).getName()));
                                    }
                                    // The pager is set up only while the fragment is still
                                    // attached, as the answer can arrive after the user has left;
                                    // getChildFragmentManager needs an attached fragment.
                                    if (getActivity() != null) {
                                        // The page count passed here is the tab count after the
                                        // loop above. Pages are child fragments owned by this
                                        // fragment.
                                        adapter = new PlansPagerAdapter(getChildFragmentManager(), tabs.getTabCount(), tabTitle);
                                        viewPager.setAdapter(adapter);
                                        // true asks ViewPager to draw pages in reverse order; the
                                        // transformer then scales each page by its distance from
                                        // the centre.
                                        viewPager.setPageTransformer(true, new ExpandingViewPagerTransformer());
                                        // Swiping moves the tab indicator here, and the tab
                                        // listener below moves the pager, so either control drives
                                        // the other.
                                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
                                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                Utils.stopPlaying();
                                                if (!Pref.getBooleanValue(activity, "removeAd", false)) {
                                                    // Example: with the counter at 0 and a limit of 3,
                                                    // changes one to three raise it to 3, and the fourth
                                                    // calls displayInterstitial. If no ad is loaded
                                                    // then, the counter stays at 3, so the next change
                                                    // tries again. The counter is a static field, so the
                                                    // count carries across fragment instances.
                                                    if (AdUtils.INT_PER_CLICK >= AdUtils.INT_PER_LIMITE) {
                                                        displayInterstitial();
                                                    } else {
                                                        AdUtils.INT_PER_CLICK++;
                                                    }
                                                }


                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });

                                        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                            @Override
                                            public void onTabSelected(TabLayout.Tab tab) {
                                                Utils.stopPlaying();
                                                // Moving the pager to another item fires
                                                // onPageSelected, so a tap on a tab is counted
                                                // toward the ad like a swipe.
                                                viewPager.setCurrentItem(tab.getPosition());
                                            }

                                            @Override
                                            public void onTabUnselected(TabLayout.Tab tab) {

                                            }

                                            @Override
                                            public void onTabReselected(TabLayout.Tab tab) {

                                            }
                                        });
                                    }
                                }
                            } else {
                                if (resp.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, resp.getMessage());
                                }
                            }
                        } else {
                            // An HTTP error status shows an alert dialog rather than a toast.
                            Utils.showAlert(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoryResponse> call, Throwable t) {
                        // A network failure only closes the progress dialog: no message appears
                        // and no tabs are built.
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
     * Creates the interstitial for the ad unit in AdUtils.Google_Intertitial and starts loading
     * it. The listener requests a new ad each time one is closed, so the next display can find one
     * ready.
     */
    private void loadAMInterstitialAd() {
        AminterstitialAd = new InterstitialAd(getActivity());
        AminterstitialAd.setAdUnitId(AdUtils.Google_Intertitial);
        AminterstitialAd.loadAd(new AdRequest.Builder().build());
        AminterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewamInterstitial();
            }
        });
    }

    /**
     * Starts a load only when no ad is loaded yet, so a ready ad is kept. Any exception from
     * loadAd is ignored.
     */
    public void requestNewamInterstitial() {
        if (!AminterstitialAd.isLoaded()) {
            try {
                AminterstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Exception e1) {
            }
        }
    }

    /**
     * When an ad is ready, a progress dialog is shown for 1000 ms; then the dialog closes, the
     * counter resets to 0 and the ad is shown. Otherwise another load is requested and nothing is
     * shown this time.
     */
    public void displayInterstitial() {
        if (AminterstitialAd == null) {
            loadAMInterstitialAd();
        }
        if (AminterstitialAd.isLoaded()) {
            Utils.showProgress(getActivity());
            // new Handler() binds to the calling thread's looper. Page and tab callbacks run on
            // the main thread, so the Runnable runs there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.dismissProgress();
                    AdUtils.INT_PER_CLICK = 0;
                    AminterstitialAd.show();
                }
            }, 1000);
        } else {
            requestNewamInterstitial();
        }
    }
}
