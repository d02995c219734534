/*
 * Searches sounds on the server as the user types and shows the results in a four-column grid.
 * Tapping a result opens a dialog that can share the sound, save it, set it as the ringtone or
 * notification sound, or add it to favourites. The tap first stores the sound's name, id and
 * category in fields, and the dialog actions and background tasks read them later. Saving, sharing
 * and setting a sound all run a download task into the public Music folder, and each download
 * needs the storage permissions first. Sharing continues through the media scanner, an app chooser
 * and two activity results before the share is reported to the server.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velveLia.Adapter.SearchAdapter;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.Interface_Class.MemeClickListener;
import com.velveLia.Interface_Class.PointClickListener;
import com.velveLia.R;
import com.velveLia.Response.PressSoundResponse;
import com.velveLia.Response.SearchResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for two kinds of tap from the search adapter: a sound tap, which arrives in onClick, and
 * a point tap, which arrives in onclick.
 */
public class SearchActivity extends AppCompatActivity implements MemeClickListener, PointClickListener {

    Activity activity;
    ImageView backImg, coinImg;
    LinearLayout vipLout;
    RelativeLayout main;
    Api api;
    SearchAdapter searchAdapter;
    TextView lblCoin, lblTitle, lblNoData, lblShare, lblVIP1, lblVIP2, lblVIP3, lblVIP4, lblDVIP, lblDAd;
    RelativeLayout setRingtoneRout, downloadRout, favoriteRout, notificationRout;
    private String searchText = "";
    /**
     * Chosen action for the current download, set by the dialog buttons: 1 sets the ringtone, 2
     * only saves the file, 3 sets the notification sound; DownloadTask2 and changeSystemAudio
     * branch on it.
     */
    int setAs;
    RecyclerView searchRv;
    EditText txtSearch;
    /**
     * The last downloaded file, written by whichever download task ran most recently and read
     * afterwards by changeSystemAudio.
     */
    File shareFile;
    /**
     * The adapter holds this same list instance, so the search code changes it in place with clear
     * and addAll and then notifies the adapter rather than replacing it.
     */
    List<SearchResponse.Result> searchList = new ArrayList<>();
    /**
     * One dialog field shared by the option, VIP and unlock pop-ups; each new pop-up overwrites
     * it, so dismiss calls act on whichever dialog was created last.
     */
    public Dialog alertDialog = null;
    /**
     * Filled from the tapped result in onClick: fileName names the downloaded file, sId is sent
     * when adding a favourite and cId is sent when watching an ad.
     */
    String fileName = "", sId = "", cId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activity = this;
        // The API client must exist before any watcher below can fire a search request.
        api = RetrofitClient.getInstance().getApi();
        // Views must be bound here before the listeners below use txtSearch and searchRv.
        init();
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only a truly empty field takes this branch; text made only of spaces goes to the
                // else branch, and afterTextChanged then clears the list and hides the grid.
                if (txtSearch.getText().toString().equalsIgnoreCase("")) {
                    searchList.clear();
                    searchText = "";
                    searchRv.setVisibility(View.GONE);
                } else {
                    // Every keystroke sends a new request, so typing "abc" sends "a", "ab" and
                    // "abc"; replies that arrive after the field has moved on are dropped in the
                    // response handler.
                    searchList.clear();
                    searchText = txtSearch.getText().toString().trim();
                    searchMemeAPITask(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims before testing, so a field holding only spaces is treated the same as an
                // empty one.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    searchList.clear();
                    searchText = "";
                    searchRv.setVisibility(View.GONE);
                }
            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchList.clear();
                    searchText = txtSearch.getText().toString().trim();
                    searchMemeAPITask(searchText);
                    Utils.hideKeyBoardFromView(activity);
                    return true;
                }
                return false;
            }
        });

        // The adapter gets this activity as the listener for both sound taps and point taps.
        searchAdapter = new SearchAdapter(activity, searchList);
        searchAdapter.setMemeClickListener(this);
        searchAdapter.setPointClickListener(this);
        // Results are laid out four per row.
        searchRv.setLayoutManager(new GridLayoutManager(activity, 4));
        searchRv.setAdapter(searchAdapter);
    }

    /**
     * Binds the toolbar and search views and sets the title to the app name; the coin label and
     * coin icon are hidden on this screen.
     */
    private void init() {
        lblCoin = findViewById(R.id.lblCoin);
        backImg = findViewById(R.id.backImg);
        coinImg = findViewById(R.id.coinImg);
        lblTitle = findViewById(R.id.lblTitle);
        main = findViewById(R.id.main);
        lblTitle.setText(getString(R.string.app_name));

        searchRv = findViewById(R.id.searchRv);
        lblNoData = findViewById(R.id.lblNoData);
        txtSearch = findViewById(R.id.txtSearch);

        lblCoin.setVisibility(View.GONE);
        coinImg.setVisibility(View.GONE);
        backImg.setOnClickListener(v -> onBackPressed());
    }

    /**
     * The parameter shadows the field of the same name; the response handler compares the two to
     * detect a stale reply.
     */
    private void searchMemeAPITask(String searchText) {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                // Any sound that is playing is stopped before a new search is sent.
                Utils.stopPlaying();
                api.search("searching", searchText).enqueue(new Callback<SearchResponse>() {
                    @Override
                    public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                        // An answer for older text than the current one is dropped.
                        if (!searchText.equals(SearchActivity.this.searchText)) return;
                        // Status "1" means results; other statuses are told apart by message text,
                        // matched without regard to case.
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            // The body is turned into JSON and parsed back into a fresh
                            // SearchResponse before its fields are read.
                            SearchResponse searchResponse = new Gson().fromJson(json, SearchResponse.class);
                            if (searchResponse.getStatus().equalsIgnoreCase("1")) {
                                lblNoData.setVisibility(View.GONE);
                                searchRv.setVisibility(View.VISIBLE);
                                searchList.clear();
                                // An empty result list still shows the grid, only with no items in
                                // it.
                                if (!searchResponse.getResult().isEmpty()) {
                                    searchList.addAll(searchResponse.getResult());
                                }
                                searchAdapter.notifyDataSetChanged();
                            } else if (searchResponse.getMessage().equalsIgnoreCase("Session has been expired")) {
                                // An expired session sends the user to the login screen instead of
                                // showing a message.
                                Utils.RedirectToLogin(activity);
                            } else if (searchResponse.getMessage().equalsIgnoreCase("Data Not Found")) {
                                // The server's own message text is shown in the empty-state label.
                                lblNoData.setText(searchResponse.getMessage());
                                lblNoData.setVisibility(View.VISIBLE);
                                searchRv.setVisibility(View.GONE);
                            } else {
                                Utils.showToast(activity, searchResponse.getMessage());
                            }
                        } else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<SearchResponse> call, Throwable t) {
                        Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                    }
                });
            } else {
                // When offline this shows the generic error text, not the connection message the
                // other requests use.
                Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(String url, String name, String id, String categoryId) {
        this.fileName = name;
        this.sId = id;
        this.cId = categoryId;
        optionPopUp(url);
    }

    /**
     * Builds the action dialog for one sound; each button dismisses it and hands url on, and the
     * download buttons first record their action in setAs.
     */
    private void optionPopUp(String url) {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_meme);
        // A transparent window background lets the layout's own shape show, and the dialog
        // animation comes from a style.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        lblShare = alertDialog.findViewById(R.id.lblShare);
        setRingtoneRout = alertDialog.findViewById(R.id.setRingtoneRout);
        downloadRout = alertDialog.findViewById(R.id.downloadRout);
        favoriteRout = alertDialog.findViewById(R.id.favoriteRout);
        notificationRout = alertDialog.findViewById(R.id.notificationRout);

        vipLout = alertDialog.findViewById(R.id.vipLout);
        lblVIP1 = alertDialog.findViewById(R.id.lblVIP1);
        lblVIP2 = alertDialog.findViewById(R.id.lblVIP2);
        lblVIP3 = alertDialog.findViewById(R.id.lblVIP3);
        lblVIP4 = alertDialog.findViewById(R.id.lblVIP4);

        // The VIP row is shown only when the stored is_vip flag is true; with no stored value it
        // stays hidden.
        if (Pref.getBooleanValue(activity, "is_vip", false)) {
            vipLout.setVisibility(View.VISIBLE);
        } else {
            vipLout.setVisibility(View.GONE);
        }

        lblShare.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Sharing goes through DownloadTask, which downloads the file, scans it and then opens
            // the share chooser.
            checkPermission(url);
        });
        setRingtoneRout.setOnClickListener(v -> {
            alertDialog.dismiss();
            setAs = 1;
            checkPermission2(url);
        });
        downloadRout.setOnClickListener(v -> {
            alertDialog.dismiss();
            setAs = 2;
            checkPermission2(url);
        });
        favoriteRout.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Uses the sId stored by the last tap.
            addToFavoriteAPITask();
        });
        notificationRout.setOnClickListener(v -> {
            alertDialog.dismiss();
            setAs = 3;
            checkPermission2(url);
        });
        alertDialog.show();
    }

    /**
     * Sends the stored sound id with the user id, device token and auth token read from
     * preferences, and shows the server's message as a toast.
     */
    private void addToFavoriteAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                // The progress dialog is shown only on the online path, so the offline branch has
                // nothing to dismiss.
                Utils.showProgress(activity);
                String userId   = Pref.getStringValue(activity, "userId", "");
                String deviceId = Pref.getStringValue(activity, "deviceToken", "");
                String authToken = Pref.getStringValue(activity, "authToken", "");
                api.addFavorite("addtofavourite", userId, deviceId, authToken, sId).enqueue(new Callback<com.velveLia.ApiCalling.Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, retrofit2.Response<com.velveLia.ApiCalling.Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            // Status "1" means the favourite was added and the server message is
                            // shown; any other status falls through to the session check.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, response.body().getMessage());
                            } else {
                                if (response.body().getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                }else {
                                    Utils.showToast(activity, response.body().getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, Throwable t) {
                        // A network failure only removes the progress dialog and shows no message.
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
     * Requests the two storage permissions and, once they are granted, starts DownloadTask2 with
     * the setAs value current at that moment.
     */
    private void checkPermission2(String url) {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
        };
        PermissionHandler permissionHandler = new PermissionHandler() {
            @Override
            public void onGranted() {
                alertDialog.dismiss();
                // Setting a ringtone or notification sound on M and later needs WRITE_SETTINGS as
                // well; a plain download (setAs 2) skips this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && setAs != 2) {
                    if (!Settings.System.canWrite(activity)) {
                        // Without the settings grant, the snackbar stays on screen until the user
                        // taps OK, and no download starts now; the user must choose the action
                        // again once access has been granted.
                        Snackbar.make(main, "The app needs access to your settings", Snackbar.LENGTH_INDEFINITE)
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Context c = v.getContext();
                                        // Opens the system page where this package can be given
                                        // the write-settings grant; the new-task flag is added
                                        // because the intent is started from the view's context.
                                        Intent permissionsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        permissionsIntent.setData(Uri.parse("package:" + c.getPackageName()));
                                        permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        v.getContext().startActivity(permissionsIntent);
                                    }
                                }).show();
                    }
                    // Checked again right away, so the download runs only when the grant was
                    // already in place.
                    if (Settings.System.canWrite(activity)) {
                        new DownloadTask2(activity, setAs).execute(url);
                    }
                } else {
                    // Below M, and for a plain download, no settings access is needed.
                    new DownloadTask2(activity, setAs).execute(url);
                }
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Denial is left entirely to the permission library's default handling.
                super.onDenied(context, deniedPermissions);
            }
        };
        Permissions.check(activity, permissions, null, null, permissionHandler);
    }

    /**
     * Shows a choice between watching an ad and buying VIP; each option dismisses the dialog and
     * starts its request.
     */
    private void vipPopUp() {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_vip);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        lblDAd = alertDialog.findViewById(R.id.lblAd);
        lblDVIP = alertDialog.findViewById(R.id.lblVIP);

        lblDAd.setOnClickListener(v -> {
            alertDialog.dismiss();
            watchAdAPITask();
        });

        lblDVIP.setOnClickListener(v -> {
            alertDialog.dismiss();
            buyVIPAPITask();
        });

        alertDialog.show();
    }

    /**
     * Sends the stored category id with the user's credentials; on status "1" it shows the server
     * message and then the unlock dialog.
     */
    private void watchAdAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                String userId = Pref.getStringValue(activity, "userId", "");
                String deviceId = Pref.getStringValue(activity, "deviceToken", "");
                String authField = Pref.getStringValue(activity,"authToken","");
                api.watchAd("watchadd", userId, deviceId,authField, cId).enqueue(new Callback<com.velveLia.ApiCalling.Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, retrofit2.Response<com.velveLia.ApiCalling.Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus().equalsIgnoreCase("1")){
                                Utils.showToast(activity,response.body().getMessage());
                                vipUnlockPopUp();
                            } else {
                                if (response.body().getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                }else {
                                    Utils.showToast(activity, response.body().getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, Throwable t) {
                        Utils.dismissProgress();
                    }
                });
            } else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a VIP purchase request with the user's credentials and a fixed package id; on success
     * it stores the returned point balance and shows the unlock dialog.
     */
    private void buyVIPAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)){
                Utils.showProgress(activity);
                String userId = Pref.getStringValue(activity, "userId", "");
                String deviceId = Pref.getStringValue(activity, "deviceToken", "");
                String authField = Pref.getStringValue(activity,"authToken","");
                // The same package id is sent with every purchase request.
                String packageId = "74579475945";

                api.buyVip("buyvippack", userId, deviceId, authField, packageId).enqueue(new Callback<PressSoundResponse>() {
                    @Override
                    public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            PressSoundResponse pressSoundResponse = new Gson().fromJson(json, PressSoundResponse.class);

                            if (pressSoundResponse.getStatus().equalsIgnoreCase("1")){
                                Utils.showToast(activity,pressSoundResponse.getMessage());
                                // The new balance is kept as a string under the "point" preference
                                // key.
                                Pref.setStringValue(activity,"point",pressSoundResponse.getPoint());
                                vipUnlockPopUp();
                            } else {
                                if (pressSoundResponse.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                }else {
                                    Utils.showToast(activity, pressSoundResponse.getMessage());
                                }
                            }

                        }else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<PressSoundResponse> call, Throwable t) {
                        Utils.dismissProgress();
                    }
                });
            }else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows a dialog with no buttons wired here; it can be closed by back or by tapping outside
     * it.
     */
    private void vipUnlockPopUp() {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_vip_unlock);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        alertDialog.show();
    }


    /**
     * Same permission request as checkPermission2, but on grant it always downloads the sound for
     * sharing, with no settings check.
     */
    public void checkPermission(String url) {
        final String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        PermissionHandler permissionHandler = new PermissionHandler() {
            @Override
            public void onGranted() {
                // The download is started before the dialog is dismissed.
                new DownloadTask(activity).execute(url);
                alertDialog.dismiss();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);

            }
        };
        Permissions.check(activity, permissions, null, null, permissionHandler);
    }

    @Override
    public void onclick(String msg) {
        getPointAPITask();
    }

    private void getPointAPITask() {
        // Progress is shown before the network check here, which is why the offline and exception
        // branches dismiss it too.
        Utils.showProgress(activity);
        try {
            if (Utils.isNetworkAvailable(activity)){
                String userId = Pref.getStringValue(activity,"userId","");
                String deviceId = Pref.getStringValue(activity,"deviceToken","");
                String authField = Pref.getStringValue(activity,"authToken","");

                api.pressSound("presssound",userId,deviceId,authField).enqueue(new Callback<PressSoundResponse>() {
                    @Override
                    public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            PressSoundResponse pressSoundResponse = new Gson().fromJson(json, PressSoundResponse.class);
                            if (pressSoundResponse.getStatus().equalsIgnoreCase("1")) {
                                // On success the returned point balance is stored and nothing is
                                // shown to the user.
                                Pref.setStringValue(activity, "point", pressSoundResponse.getPoint());

                            } else if (pressSoundResponse.getMessage().equalsIgnoreCase("Session has been expired")) {
                                Utils.RedirectToLogin(activity);
                            } else {
                                Utils.showToast(activity, pressSoundResponse.getMessage());
                            }
                        } else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<PressSoundResponse> call, Throwable t) {
                        // A network failure only removes the progress dialog.
                        Utils.dismissProgress();
                    }
                });
            }else {
                Utils.dismissProgress();
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        }catch (Exception e){
            Utils.dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Downloads the clicked sound into the app's folder under the public Music directory, then
     * either saves it or sets it as a system sound, depending on setAs. It runs only after the
     * storage permissions and, on M and later for a system sound, WRITE_SETTINGS are granted.
     */
    public class DownloadTask2 extends AsyncTask<String, Integer, String> {
        /**
         * Used to get the power service and to show the failure toast; the other UI calls use the
         * activity field.
         */
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * A copy of the activity's setAs taken when the task is built, so a later tap cannot
         * change what this task does on completion.
         */
        private int setAs;

        public DownloadTask2(Context context, int setAs) {
            this.context = context;
            this.setAs = setAs;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // Target folder is the public Music directory plus a folder named after the app,
                // for example Music/<app name>/.
                File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getString(R.string.app_name));

                // mkdirs returns false both when the folder already exists and when it cannot be
                // made; the result is not checked further, and a missing folder surfaces as an
                // exception from createNewFile, which is returned as the error text.
                if (!myDirectory.mkdirs()) {
                    myDirectory.mkdirs();
                }

                // Removes every listed punctuation character and keeps spaces; for example "Bruh!!
                // (remix).v2" becomes "Bruh remixv2" and is saved as "Bruh remixv2.mp3".
                // The cleaned name is written back to the field because onPostExecute rebuilds the
                // scan path from fileName and changeSystemAudio uses it as the title, so both must
                // see the name the file was saved under.
                fileName = fileName.replaceAll("[-\\[\\]^/,'*:.!><~@#$%+=?|\"\\\\()]+", "");
                shareFile = new File(myDirectory, fileName + ".mp3");
                // createNewFile does nothing when the file already exists; the stream opened next
                // truncates it, so a sound with the same cleaned name is overwritten.
                shareFile.createNewFile();
                output = new FileOutputStream(shareFile);

                // The body is copied in 4096-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including a malformed URL or a storage error, becomes its
                // toString text and is shown as the failure reason.
                return e.toString();
            } finally {
                // Both streams are closed on every path, whether the copy finished, failed or was
                // cancelled; errors while closing are ignored.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download even if the screen
            // turns off; the tag is this class's name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            // Shows the progress dialog before the background work starts, on the UI thread.
            Utils.showProgress(activity);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Published percentages reach this method, but nothing here displays them.
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // The wake lock is released before the result is checked, so it is freed on both the
            // success and the failure paths.
            mWakeLock.release();
            Utils.dismissProgress();
            if (result != null) {
                // The reason is joined straight after "Failed" with no space, for example
                // "FailedServer returned HTTP 404 Not Found".
                Utils.showToast(context, "Failed" + result);
            } else {
                // Scanning adds the saved file to the media library; the callback here only logs
                // the path and the resulting uri.
                MediaScannerConnection.scanFile(activity,
                        new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName + ".mp3"}, null,
                        (path, uri) -> {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        });
                // A plain download ends with a success toast; ringtone and notification requests
                // go on to changeSystemAudio with the file just written.
                if (setAs == 2) {
                    Utils.showToast(activity, getString(R.string.download_success));
                } else {
                    changeSystemAudio(shareFile);
                }
            }
        }
    }

    /**
     * Downloads the tapped sound into the same folder as DownloadTask2 and then shares it; there
     * is no setAs, because this path always ends in the share chooser.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getString(R.string.app_name));

                if (!myDirectory.mkdirs()) {
                    myDirectory.mkdirs();
                }

                // Same name cleanup as DownloadTask2, written back to fileName so that the scan
                // path in onPostExecute matches the saved file.
                fileName = fileName.replaceAll("[-\\[\\]^/,'*:.!><~@#$%+=?|\"\\\\()]+", "");
                shareFile = new File(myDirectory, fileName + ".mp3");
                // An existing file with the same cleaned name is truncated and overwritten by the
                // stream opened next.
                shareFile.createNewFile();
                output = new FileOutputStream(shareFile);

                byte data[] = new byte[4096];
                long total = 0;
                // Copies in 4096-byte chunks until the end of the stream.
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception's toString text becomes the failure message shown in
                // onPostExecute.
                return e.toString();
            } finally {
                // The streams are closed on every path and close errors are ignored; the
                // connection is then released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU awake until onPostExecute releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            Utils.showProgress(activity);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // The wake lock is released first so it is freed whether the download succeeded or
            // failed.
            mWakeLock.release();
            Utils.dismissProgress();
            if (result != null) {
                // On failure no scan runs and the share chooser never opens.
                Utils.showToast(context, "Failed" + result);
            } else {
                MediaScannerConnection.scanFile(activity,
                        new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName + ".mp3"}, null,
                        (path, uri) -> {
                            // Sharing waits for the scan callback because the content URI handed
                            // to other apps comes from the media scanner; that uri is null when
                            // the scan fails. The callback comes on the scanner's thread.
                            runOnUiThread(() -> shareAudioFile(uri));
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        });

            }
        }
    }

    /**
     * Builds a send intent carrying the scanned content uri and opens the system activity picker,
     * seeded with one plain audio send intent per app that can receive it.
     */
    private void shareAudioFile(Uri audio) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("audio/*");
            // Grants read access on the attached uri to the app that receives the intent.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, audio);
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(i, 0);
            // When no installed app accepts audio sends, no chooser is shown and nothing else
            // happens.
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setType("audio/*");
                    // These per-package intents carry only the type and the package, not the
                    // stream; the full intent with the uri is passed separately as EXTRA_INTENT.
                    targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
                    targetedShareIntents.add(targetedShareIntent);
                }
                Intent chooserIntent = new Intent();
                chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
                // Request code 1 marks the picker result, which onActivityResult then passes on to
                // start the chosen app.
                startActivityForResult(chooserIntent, 1);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Sharing not complete", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG ----->", "onActivityResult: " + resultCode + "--" + data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen intent in data, and starting it with code 10 lets
                // the return from that app be caught below.
                startActivityForResult(data, 10);
            } else {
                Toast.makeText(activity, "Something want wrong", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 10) {
            // Called whatever result code the target app returns, so a share the user backs out of
            // is reported too.
            shareMemeAPITask();
        }
    }

    /**
     * Reports a share to the server with the user's credentials; on status "1" it shows the
     * message and stores the returned point balance.
     */
    private void shareMemeAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)){
                Utils.showProgress(activity);
                String userId = Pref.getStringValue(activity,"userId","");
                String deviceId = Pref.getStringValue(activity,"deviceToken","");
                String authToken = Pref.getStringValue(activity,"authToken","");
                api.shareMeme("sharemems",userId,deviceId,authToken).enqueue(new Callback<PressSoundResponse>() {
                    @Override
                    public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()){
                            String json = new Gson().toJson(response.body());
                            PressSoundResponse pressSoundResponse = new Gson().fromJson(json, PressSoundResponse.class);
                            if (pressSoundResponse.getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, pressSoundResponse.getMessage());
                                Pref.setStringValue(activity, "point", pressSoundResponse.getPoint());

                            } else if (pressSoundResponse.getMessage().equalsIgnoreCase("Session has been expired")) {
                                Utils.RedirectToLogin(activity);
                            } else {
                                Utils.showToast(activity, pressSoundResponse.getMessage());
                            }
                        }else {
                            Utils.showToast(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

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
     * Sets the downloaded file as the default ringtone (setAs 1) or notification sound (setAs 3)
     * using the activity's setAs field; any other value changes nothing.
     */
    private void changeSystemAudio(File shareFile) {
        ContentValues values = new ContentValues();

        // The file's absolute path goes in DATA, and the cleaned fileName is used as the title.
        values.put(MediaStore.MediaColumns.DATA, shareFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.ARTIST, "Dankest MS");
        // Flags the entry as usable for ringtone, notification and alarm, and not as music or a
        // podcast.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        values.put(MediaStore.Audio.Media.IS_PODCAST, false);

        // From Android Q the values built above are not used, and the file's file:// Uri is passed
        // to RingtoneManager. Before Q the values go into a MediaStore insert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = Uri.fromFile(shareFile);
            if (setAs == 1) {
                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
                Utils.showToast(activity, getString(R.string.set_ringtone));
            } else if (setAs == 3) {
                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri);
                Utils.showToast(activity, getString(R.string.set_notification));
            }
        } else {
            // replace any existing media entry for this file before inserting the new one
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(shareFile.getAbsolutePath());
            // The where clause puts the file path in double quotes, matching rows whose DATA
            // equals the saved path.
            getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=\"" + shareFile.getAbsolutePath() + "\"", null);

            // The insert returns the new row's content uri, which is then set as the default
            // sound.
            Uri uri = getContentResolver().insert(newUri, values);

            if (setAs == 1) {
                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
                Utils.showToast(activity, getString(R.string.set_ringtone));
            } else if (setAs == 3) {
                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri);
                Utils.showToast(activity, getString(R.string.set_notification));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.stopPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.stopPlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.stopPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.stopPlaying();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.stopPlaying();
        finish();
    }
}
