/*
 * Shows the signed-in user's favourite sounds in a four-column grid, loaded from the backend with
 * the stored user id, device token and auth token. The adapter shares the activity's list object,
 * so each load refills that list in place and notifies the adapter. A meme click from the adapter
 * opens a confirmation dialog; its yes button sends a remove request and, on success, reloads the
 * whole list from the server. A point click records a press and stores the returned point total in
 * preferences. A non-"1" reply whose message is "Session has been expired" sends the user to
 * login, and sound playback is stopped on pause, stop and destroy.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velveLia.Adapter.FavoriteAdapter;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.Response;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.Interface_Class.MemeClickListener;
import com.velveLia.Interface_Class.PointClickListener;
import com.velveLia.R;
import com.velveLia.Response.PressSoundResponse;
import com.velveLia.Response.SearchResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * FavoriteAdapter calls back into this activity through both interfaces: MemeClickListener.onClick
 * for the remove prompt and PointClickListener.onclick for a press.
 */
public class FavoriteActivity extends AppCompatActivity implements MemeClickListener, PointClickListener {

    Activity activity;
    ImageView backImg, coinImg;
    TextView lblTitle, lblCoin;
    RecyclerView favoriteRv;
    FavoriteAdapter favoriteAdapter;
    /**
     * The same object is handed to FavoriteAdapter, so it must be changed in place with clear and
     * addAll, never reassigned, or the grid would stop showing new data.
     */
    List<SearchResponse.Result> favoriteList = new ArrayList<>();
    /**
     * Each meme click replaces this with a new Dialog, and the yes and no handlers dismiss
     * whichever dialog the field holds at that moment.
     */
    public Dialog alertDialog = null;
    Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        activity = this;
        // RetrofitClient posts callbacks through a main-looper handler, so the callbacks below can
        // update views and the adapter directly.
        api = RetrofitClient.getInstance().getApi();
        // Must run before the adapter is attached, because it looks up favoriteRv.
        init();

        favoriteAdapter = new FavoriteAdapter(activity, favoriteList);
        favoriteAdapter.setMemeClickListener(this);
        favoriteAdapter.setPointClickListener(this);
        favoriteRv.setLayoutManager(new GridLayoutManager(activity, 4));
        favoriteRv.setAdapter(favoriteAdapter);
        // The grid starts empty and fills only when this first request answers.
        favoriteListAPITask();
    }

    private void init() {
        backImg = findViewById(R.id.backImg);
        lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(getString(R.string.favorite));
        lblCoin = findViewById(R.id.lblCoin);
        coinImg = findViewById(R.id.coinImg);
        lblCoin.setVisibility(View.GONE);
        coinImg.setVisibility(View.GONE);
        favoriteRv = findViewById(R.id.favoriteRv);
        backImg.setOnClickListener(v -> onBackPressed());
    }

    private void favoriteListAPITask() {
        try {
            // Offline, no request and no progress dialog are started; only a toast is shown.
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                // Missing preferences are sent as empty strings, which the server then judges.
                api.favoriteList("favouritelist", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", "")).enqueue(new Callback<SearchResponse>() {
                    @Override
                    public void onResponse(Call<SearchResponse> call, retrofit2.Response<SearchResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            SearchResponse obj = new Gson().fromJson(json, SearchResponse.class);
                            // Status "1" is success; any other status falls through to the message
                            // checks, with the session-expired text matched ignoring case.
                            if (obj.getStatus().equalsIgnoreCase("1")) {
                                // Replacing the contents keeps the adapter's reference valid: 5
                                // favourites from an earlier load and 4 in this reply leave
                                // exactly 4 items.
                                favoriteList.clear();
                                favoriteList.addAll(obj.getResult());
                                favoriteAdapter.notifyDataSetChanged();
                            } else if (obj.getMessage().equalsIgnoreCase("Session has been expired")) {
                                // Blanks the stored session, opens login as a new task and
                                // finishes this activity.
                                Utils.RedirectToLogin(activity);
                            } else {
                                Utils.showToast(activity, obj.getMessage());
                            }
                        } else {
                            // A non-2xx HTTP status gets a generic message, whatever the body
                            // holds.
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<SearchResponse> call, Throwable t) {
                        // A transport failure only closes the progress dialog; the grid keeps its
                        // previous items.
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
     * A long-press on a favourite asks whether to remove it.
     */
    @Override
    public void onClick(String url, String name, String id, String categoryId) {
        // The name fills the prompt, and the id is what the yes button later sends for removal.
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_box);
        // A transparent window background drops the default dialog frame, so only the dialog_box
        // layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView lblDesc = alertDialog.findViewById(R.id.lblDesc),
                lblNo = alertDialog.findViewById(R.id.lblNo), lblYes = alertDialog.findViewById(R.id.lblYes);
        lblDesc.setText("Remove " + name + " from favourites?");
        lblNo.setOnClickListener(view -> alertDialog.dismiss());
        lblYes.setOnClickListener(view -> {
            // Dismissing before the request starts keeps this prompt from sitting under the
            // progress dialog.
            alertDialog.dismiss();
            removeFavoriteAPITask(id);
        });
        alertDialog.show();
    }

    /**
     * Removes one sound from the favourites on the server; the local list is not edited, and the
     * grid changes only through the reload after a "1" reply.
     */
    private void removeFavoriteAPITask(String soundId) {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                // Typed as the generic Response because only status and message are read from this
                // reply.
                api.removeFavorite("removefavourite", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", ""), soundId).enqueue(new Callback<Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<Response<JsonElement>> call, retrofit2.Response<Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, response.body().getMessage());
                                // The whole list is fetched again, so the grid shows the server's
                                // state after the removal.
                                favoriteListAPITask();
                            } else if (response.body().getMessage().equalsIgnoreCase("Session has been expired")) {
                                Utils.RedirectToLogin(activity);
                            } else {
                                Utils.showToast(activity, response.body().getMessage());
                            }
                        } else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<JsonElement>> call, Throwable t) {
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
    public void onclick(String point) {
        // The stored total comes from the server reply to the press request below.
        getPointAPITask();
    }

    /**
     * Records a press without a progress dialog, so the screen is not blocked; on status "1" the
     * server's point total overwrites the stored "point" value.
     */
    private void getPointAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                api.pressSound("presssound", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", "")).enqueue(new Callback<PressSoundResponse>() {
                    @Override
                    public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            PressSoundResponse obj = new Gson().fromJson(json, PressSoundResponse.class);
                            if (obj.getStatus().equalsIgnoreCase("1")) {
                                // The server's value replaces the stored total outright rather
                                // than being added to it.
                                Pref.setStringValue(activity, "point", obj.getPoint());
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
    public void onPause() {
        super.onPause();
        // Releases the shared player when the screen leaves the foreground; repeating this in
        // onStop and onDestroy does nothing more, because stopPlaying returns early once the
        // player is null.
        Utils.stopPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.stopPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.stopPlaying();
    }
}
