/*
 * Shows the sounds of one category in a four-column grid, loaded from a server, and offers an
 * options dialog for each sound: share, set as ringtone or notification, download, or add to
 * favorites. A tap comes through the adapter's MemeClickListener callback, which stores the file
 * name and sound id in fields and opens the dialog. The chosen option passes a storage permission
 * check and then an AsyncTask that downloads the sound into the Music folder, in a subfolder named
 * after the app. The fields fileName, sId, setAs and shareFile carry state from the tap, through
 * the permission callback, into the download task and its completion step, so each action works on
 * the most recent tap. Returns from a share target, point presses and rewarded ads are reported to
 * the server, and the point totals it returns are saved in Pref and shown in HomeActivity's coin
 * label.
 */
package com.velveLia.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.VIPActivity;
import com.velveLia.Ad.AdUtils;
import com.velveLia.Adapter.MemeAdapter;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.Response;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.Interface_Class.MemeClickListener;
import com.velveLia.Interface_Class.PointClickListener;
import com.velveLia.R;
import com.velveLia.Response.CategoryWiseMemeResponse;
import com.velveLia.Response.PressSoundResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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

/**
 * Acts as the listener for three sources: sound taps from the adapter (the four-string onClick),
 * point taps (onclick), and view clicks on the lock panel's two labels.
 */
public class MemeSoundFragment extends Fragment implements MemeClickListener, PointClickListener, View.OnClickListener {
    View view;
    Context context;
    Activity activity;
    TextView lblShare, lblAd, lblVIP, lblVIP1, lblVIP2, lblVIP3, lblVIP4;
    Api api;
    RecyclerView memeRecycler;
    List<CategoryWiseMemeResponse.Result> memeList;
    MemeAdapter memeAdapter;
    /**
     * Holds whichever dialog was built last, either the options dialog or the VIP unlock dialog;
     * the permission callbacks dismiss it, so a dialog must have been created before they run.
     */
    public Dialog alertDialog = null;
    RelativeLayout pageLockRout, setRingtoneRout, downloadRout, favoriteRout, notificationRout;
    /**
     * id and type come from the fragment arguments and go into the list request. fileName and sId
     * are overwritten on every sound tap and read later by the download tasks and the favorite
     * request.
     */
    String type, id, fileName, sId;
    /**
     * These mirror the "pagelock" and "downloadandshareall" flags of the last list response; until
     * that response arrives, the page counts as locked and share-all as off.
     */
    boolean pageLock, shareAll;
    /**
     * Set by the chosen dialog option just before the permission check. DownloadTask2 copies it
     * when constructed, while changeSystemAudio reads this field.
     */
    int setAs;
    /**
     * The file written by the most recent download; changeSystemAudio receives it after
     * DownloadTask2 finishes.
     */
    File shareFile;
    private RewardedVideoAd mRewardedVideoAd;
    LinearLayout vipLout;

    /**
     * Gives every field a non-null default so that nothing reads null before onCreateView applies
     * the arguments. Android re-creates fragments through this public no-argument constructor,
     * which is why id and type travel in the arguments Bundle.
     */
    public MemeSoundFragment() {
        memeList = new ArrayList<>();
        type = "";
        id = "";
        fileName = "";
        sId = "";
        pageLock = true;
        shareAll = false;
    }

    /**
     * Puts id and type in a Bundle under the keys "id" and "type", which onCreateView reads back,
     * so the values survive when the system re-creates the fragment.
     */
    public static MemeSoundFragment newInstance(String id, String type) {
        MemeSoundFragment fragment = new MemeSoundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meme_sound, container, false);
        // context and activity both point at the host activity; the API callbacks, dialogs and
        // download tasks use them.
        context = activity = getActivity();
        api = RetrofitClient.getInstance().getApi();

        // The code assumes getArguments is non-null, so the fragment has to be created through
        // newInstance.
        Bundle bundle = getArguments();
        id = bundle.getString("id");
        type = bundle.getString("type");

        // init must run before the adapter setup below, because it looks up memeRecycler.
        init();

        // The adapter keeps the same memeList instance, so the list callback fills that list in
        // place and only needs notifyDataSetChanged.
        memeAdapter = new MemeAdapter(activity, memeList);
        memeAdapter.setMemeClickListener(this);
        memeAdapter.setPointClickListener(this);

        memeRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        memeRecycler.setAdapter(memeAdapter);

        // The request is asynchronous, so the grid stays empty until its callback fills memeList.
        getMemeListAPITask();

        return view;
    }

    /**
     * Binds only the grid, the lock panel and its two labels; the dialog's views live in the
     * dialog layout and are bound in optionPopUp.
     */
    private void init() {
        memeRecycler = view.findViewById(R.id.memeRecycler);
        pageLockRout = view.findViewById(R.id.pageLockRout);
        lblAd = view.findViewById(R.id.lblAd);
        lblVIP = view.findViewById(R.id.lblVIP);

        lblAd.setOnClickListener(this);
        lblVIP.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // lblAd starts a rewarded video whose reward leads to watchAdAPITask; lblVIP opens
        // VIPActivity. Clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.lblAd:
                displayRewarded();
                break;
            case R.id.lblVIP:
                startActivity(new Intent(activity, VIPActivity.class));
                break;
        }
    }

    /**
     * Builds a new Dialog on every tap and replaces alertDialog and the label fields. Each
     * option's lambda captures downloadUrl, so the chosen option works on the sound that opened
     * this dialog.
     */
    private void optionPopUp(String downloadUrl) {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_meme);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

        // Follows shareAll from the latest list response: when the server sends "Yes" in any
        // letter case, the VIP row is shown.
        if (shareAll) {
            vipLout.setVisibility(View.VISIBLE);
        } else {
            vipLout.setVisibility(View.GONE);
        }

        // Sharing goes through checkPermission and DownloadTask, which opens a share picker after
        // the download; the other download options use checkPermission2 and DownloadTask2.
        lblShare.setOnClickListener(v -> {
            alertDialog.dismiss();
            checkPermission(downloadUrl);
        });

        // setAs: 1 = ringtone, 2 = download only, 3 = notification sound
        setRingtoneRout.setOnClickListener(view -> {
            alertDialog.dismiss();
            setAs = 1;
            checkPermission2(downloadUrl);
        });

        downloadRout.setOnClickListener(view -> {
            alertDialog.dismiss();
            setAs = 2;
            checkPermission2(downloadUrl);
        });

        // Needs no download or permission; the request sends the sId stored by the last tap.
        favoriteRout.setOnClickListener(view -> {
            alertDialog.dismiss();
            addToFavoriteAPITask();
        });

        notificationRout.setOnClickListener(view -> {
            alertDialog.dismiss();
            setAs = 3;
            checkPermission2(downloadUrl);
        });

        alertDialog.show();
    }

    /**
     * Used by the ringtone, notification and download options. From API 23 the ringtone and
     * notification options also need write-settings access; below it, and for a plain download,
     * the download starts right after the grant.
     */
    private void checkPermission2(String downloadUrl) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Permissions.check(activity, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                alertDialog.dismiss();
                // A plain download (setAs 2) skips the write-settings check because it changes no
                // system sound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && setAs != 2) {
                    // If write-settings access is missing, a snackbar offers to open the system
                    // screen for this package. No download starts in that case, so the user has to
                    // choose the option again after granting access.
                    if (!Settings.System.canWrite(getActivity())) {
                        Snackbar snackbar = Snackbar.make(view, "The app needs access to your settings", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context context = v.getContext();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                v.getContext().startActivity(intent);
                            }
                        });
                        snackbar.show();
                    }
                    // This second check runs right after the snackbar is shown, so it passes only
                    // when access had already been granted before this callback.
                    if (Settings.System.canWrite(getActivity())) {
                        new DownloadTask2(activity, setAs).execute(downloadUrl);
                    }
                } else {
                    new DownloadTask2(activity, setAs).execute(downloadUrl);
                }
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // On denial only the library's default handling runs; no download starts and setAs
                // keeps its value.
                super.onDenied(context, deniedPermissions);
            }
        });
    }

    /**
     * Sends the user id, device token and auth token from Pref together with sId. Status "1" shows
     * the server message, a "Session has been expired" message sends the user to the login screen,
     * and any other message is shown as a toast. The try block covers building and enqueuing the
     * call only, because the callbacks run later.
     */
    private void addToFavoriteAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.addFavorite("addtofavourite", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", ""), sId).enqueue(new Callback<com.velveLia.ApiCalling.Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, retrofit2.Response<com.velveLia.ApiCalling.Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            // Status "1" means success in this and every other server response
                            // handled in this fragment.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, response.body().getMessage());
                            } else {
                                if (response.body().getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, response.body().getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<com.velveLia.ApiCalling.Response<JsonElement>> call, Throwable t) {
                        // A network failure only removes the progress indicator; the user gets no
                        // message.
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
     * Shows the dialog_vip_unlock layout with no listeners attached. It reuses alertDialog, so a
     * later permission callback would dismiss this dialog.
     */
    private void vipUnlockPopUp() {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_vip_unlock);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        alertDialog.show();
    }


    /**
     * Asks for read and write external storage, then starts DownloadTask with the URL. When the
     * download succeeds, the share picker opens.
     */
    public void checkPermission(String downloadUrl) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Permissions.check(activity, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                new DownloadTask(activity).execute(downloadUrl);
                alertDialog.dismiss();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
            }
        });
    }

    @Override
    public void onclick(String point) {
        getPointAPITask();
    }

    /**
     * Sends "presssound" with the stored credentials and shows no progress indicator. On status
     * "1" the returned point total is saved in Pref under "point" and written to HomeActivity's
     * coin label.
     */
    private void getPointAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                api.pressSound("presssound", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", "")).enqueue(new Callback<PressSoundResponse>() {
                    @Override
                    public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                        if (response.isSuccessful()) {
                            // Serializes the parsed body with Gson and reads it back as the same
                            // class, which produces a new object; the list, VIP and share
                            // callbacks use the same pattern.
                            String json = new Gson().toJson(response.body());
                            PressSoundResponse obj = new Gson().fromJson(json, PressSoundResponse.class);
                            if (obj.getStatus().equalsIgnoreCase("1")) {
                                Pref.setStringValue(activity, "point", obj.getPoint());
                                // The label update is wrapped so that a host that is not
                                // HomeActivity, or a null getActivity after detaching, does not
                                // crash the callback. The point is saved to Pref before this step
                                // either way.
                                try {
                                    ((HomeActivity) getActivity()).lblCoin.setText(obj.getPoint());
                                } catch (Exception e) {
                                }
                            } else {
                                if (obj.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, obj.getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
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
    public void onClick(String memeSound, String fileName, String sId, String type) {
        this.fileName = fileName;
        this.sId = sId;
        optionPopUp(memeSound);
    }

    /**
     * Sends "catwisememesound" with the category id, the user id and type. For example, pagelock
     * "yes" matches "Yes" case-insensitively, so the lock panel shows and the adapter receives
     * true; "No" hides the panel.
     */
    private void getMemeListAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.getMeme("catwisememesound", id, Pref.getStringValue(activity, "userId", ""), type).enqueue(new Callback<CategoryWiseMemeResponse>() {
                    @Override
                    public void onResponse(Call<CategoryWiseMemeResponse> call, retrofit2.Response<CategoryWiseMemeResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            CategoryWiseMemeResponse obj = new Gson().fromJson(json, CategoryWiseMemeResponse.class);
                            if (obj.getStatus().equalsIgnoreCase("1")) {
                                if (obj.getPagelock().equalsIgnoreCase("Yes")) {
                                    pageLock = true;
                                    pageLockRout.setVisibility(View.VISIBLE);
                                } else {
                                    pageLockRout.setVisibility(View.GONE);
                                    pageLock = false;
                                }

                                // shareAll is stored here but is only applied the next time
                                // optionPopUp builds a dialog.
                                if (obj.getDownloadandshareall().equalsIgnoreCase("Yes")) {
                                    shareAll = true;
                                } else {
                                    shareAll = false;
                                }
                                // Clearing before addAll keeps a repeated load from duplicating
                                // entries. The adapter gets the lock flag before the notify call,
                                // so rebound rows use the new value.
                                memeList.clear();
                                memeList.addAll(obj.getResult());
                                memeAdapter.setPageLock(pageLock);
                                memeAdapter.notifyDataSetChanged();
                            } else {
                                if (obj.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, obj.getMessage());
                                }
                            }
                        } else {
                            // Here an HTTP error shows an alert, where the other requests show a
                            // toast.
                            Utils.showAlert(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoryWiseMemeResponse> call, Throwable t) {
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
     * Runs from onRewarded. It sends "watchadd" with the category id, and on status "1" shows the
     * message and has HomeActivity replace the current screen with a new HomeFragment.
     */
    private void watchAdAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.watchAd("watchadd", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", ""), id).enqueue(new Callback<Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<Response<JsonElement>> call, retrofit2.Response<Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, response.body().getMessage());
                                ((HomeActivity) getActivity()).replaceFragment(new HomeFragment());
                            } else {
                                if (response.body().getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, response.body().getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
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

    /**
     * Sends "buyvippack" with a fixed id string. On status "1" it shows the message, saves the
     * returned points, updates the coin label and returns to a new HomeFragment.
     */
    private void buyVIPAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.buyVip("buyvippack", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", ""), "74579475945")
                        .enqueue(new Callback<PressSoundResponse>() {
                            @Override
                            public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                                Utils.dismissProgress();
                                if (response.isSuccessful()) {
                                    String json = new Gson().toJson(response.body());
                                    PressSoundResponse obj = new Gson().fromJson(json, PressSoundResponse.class);
                                    if (obj.getStatus().equalsIgnoreCase("1")) {
                                        Utils.showToast(activity, obj.getMessage());
                                        Pref.setStringValue(activity, "point", obj.getPoint());

                                        ((HomeActivity) getActivity()).lblCoin.setText(obj.getPoint());
                                        ((HomeActivity) getActivity()).replaceFragment(new HomeFragment());
                                    } else {
                                        if (obj.getMessage().equalsIgnoreCase("Session has been expired")) {
                                            Utils.RedirectToLogin(activity);
                                        } else {
                                            Utils.showToast(activity, obj.getMessage());
                                        }
                                    }
                                } else {
                                    Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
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
     * Playback started through Utils is stopped at every lifecycle step below, including onResume,
     * so no sound carries over when the fragment comes back to the foreground.
     */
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


    /**
     * An inner class, so it reads and writes the fragment's fileName and shareFile and uses its
     * getString. doInBackground returns null on success or an error text, and onPostExecute
     * branches on that.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            String message = null;
            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A status other than 200 returns a text such as "Server returned HTTP 404 Not
                // Found" before any file is made; the finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    message = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    return message;
                }
                // getContentLength gives -1 when the server sends no length; in that case no
                // progress is published.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // Target folder is the shared Music folder plus a subfolder named by the app_name
                // string; onPostExecute builds the same path again to scan the file.
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getString(R.string.app_name));
                // mkdirs returns false both when the folder already exists and when it fails; the
                // retry repeats the call, and a real failure shows up when createNewFile throws.
                if (!folder.mkdirs()) {
                    folder.mkdirs();
                }

                // Strip characters that are not safe in a file name
                fileName = fileName.replaceAll("[-\\[\\]^/,'*:.!><~@#$%+=?|\"\\\\()]+", "");
                // The sanitised name is written back into the fileName field, so onPostExecute
                // scans the same path. For example "Bruh! (loud).v2" loses "!", "(" and the run
                // ")." and becomes "Bruh loudv2", giving "Bruh loudv2.mp3".
                shareFile = new File(folder, fileName + ".mp3");
                // createNewFile returns false if the file already exists; FileOutputStream then
                // truncates it, so a second download under the same name replaces the first.
                shareFile.createNewFile();
                output = new FileOutputStream(shareFile);
                // Progress is computed in long arithmetic, so large files cannot overflow: 8192 of
                // 16384 bytes gives 8192*100/16384 = 50. onProgressUpdate only calls super, so
                // these values are not shown anywhere.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // When the task is cancelled, AsyncTask calls onCancelled instead of
                    // onPostExecute.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, such as a malformed URL or a failed createNewFile, becomes the
                // returned text through toString.
                message = e.toString();
            } finally {
                // Both streams are closed on every path; an IOException during close is ignored,
                // so it cannot replace message.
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
            return message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running while the screen is off during the
            // download. It has no timeout and is released in onPostExecute.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            Utils.showProgress(activity);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            Utils.dismissProgress();
            // A non-null result is the error text from doInBackground; it is shown after
            // "Failed:".
            if (result != null) {
                Utils.showToast(context, "Failed:" + result);
            } else {
                // After a successful write the media scanner indexes the file, and its callback
                // provides the content Uri used for sharing. That callback is not guaranteed to
                // run on the main thread, so shareAudioFile is posted to the UI thread.
                MediaScannerConnection.scanFile(activity, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                                + "/" + getString(R.string.app_name) + "/" + fileName + ".mp3"}, null, (path, uri) -> {
                            activity.runOnUiThread(() -> shareAudioFile(uri));
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                );
            }
        }
    }

    /**
     * Downloads with the same steps as DownloadTask. Its own setAs copy only decides between the
     * download toast and changeSystemAudio.
     */
    public class DownloadTask2 extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Copied at construction from the fragment's setAs.
         */
        private int setAs;


        public DownloadTask2(Context context, int setAs) {
            this.context = context;
            this.setAs = setAs;
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            String message = null;
            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    message = "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                    return message;
                }
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // Same Music subfolder as DownloadTask, so both tasks write to the same place and
                // overwrite files with the same name.
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getString(R.string.app_name));

                if (!folder.mkdirs()) {
                    folder.mkdirs();
                }

                // Strip characters that are not safe in a file name
                fileName = fileName.replaceAll("[-\\[\\]^/,'*:.!><~@#$%+=?|\"\\\\()]+", "");
                // The sanitised name goes back into the fragment's fileName, which
                // changeSystemAudio later uses as the MediaStore title.
                shareFile = new File(folder, fileName + ".mp3");
                shareFile.createNewFile();
                output = new FileOutputStream(shareFile);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                message = e.toString();
            } finally {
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
            return message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Holds the CPU awake for the download, as in DownloadTask; released in onPostExecute.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            Utils.showProgress(activity);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String s) {
            mWakeLock.release();
            Utils.dismissProgress();
            if (s != null) {
                Utils.showToast(context, "Failed : " + s);
            } else {
                // The scan only logs here, and the next step does not wait for it to finish.
                MediaScannerConnection.scanFile(activity, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName + ".mp3"}, null, (path, uri) -> {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                });
                // setAs 2 only reports success; any other value hands shareFile to
                // changeSystemAudio, which acts for 1 and 3.
                if (setAs == 2) {
                    Utils.showToast(activity, getString(R.string.download_success));
                } else {
                    changeSystemAudio(shareFile);
                }
            }
        }
    }

    private void shareAudioFile(Uri localUri) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            // Lets the receiving app read the content Uri from the media scanner.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, localUri);
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("audio/*");
                    targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                    targetedShareIntents.add(targetedShare);
                }
                Intent chooserIntent = new Intent();
                chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, share);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
                startActivityForResult(chooserIntent, 1);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Sharing not complete", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG ----->", "onActivityResult: " + resultCode + "--" + data);

        // 1: the user picked a share target, launch it; 10: sharing finished, report it to the server
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startActivityForResult(data, 10);
            } else {
                Toast.makeText(activity, "Something want wrong", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 10) {
            shareMemeAPITask();
        }
    }

    /**
     * Sends "sharemems" with the stored credentials. On status "1" it shows the message, saves the
     * returned points and updates HomeActivity's coin label through the activity field.
     */
    private void shareMemeAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.shareMeme("sharemems", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", "")).enqueue(new Callback<PressSoundResponse>() {
                    @Override
                    public void onResponse(Call<PressSoundResponse> call, retrofit2.Response<PressSoundResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            PressSoundResponse obj = new Gson().fromJson(json, PressSoundResponse.class);
                            if (obj.getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, obj.getMessage());
                                Pref.setStringValue(activity, "point", obj.getPoint());
                                ((HomeActivity) activity).lblCoin.setText(obj.getPoint());
                            } else {
                                if (obj.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, obj.getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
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
     * Describes the file as ringtone, notification and alarm audio for MediaStore. Only the branch
     * below API 29 uses these values. setAs 1 sets the ringtone and 3 the notification sound; any
     * other value sets neither.
     */
    private void changeSystemAudio(File shareFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, shareFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, "Dankest MS");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10+ the file's own file:// Uri is used instead of a MediaStore entry
            Uri uri = Uri.fromFile(shareFile);
            if (setAs == 1) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                Utils.showToast(activity, getString(R.string.set_ringtone));
            } else if (setAs == 3) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                Utils.showToast(activity, getString(R.string.set_notification));
            }
        } else {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(shareFile.getAbsolutePath());
            // Deletes any existing MediaStore row with the same file path before inserting, so
            // setting the same sound again does not add a duplicate row. The inserted row's Uri
            // then becomes the default.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{shareFile.getAbsolutePath()});
            Uri newUri = context.getContentResolver().insert(uri, values);
            if (setAs == 1) {
                Utils.showToast(activity, getResources().getString(R.string.set_ringtone));
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            } else if (setAs == 3) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                Utils.showToast(activity, getString(R.string.set_notification));
            }
        }
    }


    /**
     * Gets the rewarded ad instance, attaches a listener and loads the unit id from AdUtils. The
     * progress indicator stays until the ad loads, when it is shown, or fails to load, when a
     * toast appears. Only onRewarded calls the server; closing the ad without a reward does
     * nothing.
     */
    private void displayRewarded() {
        Utils.showProgress(activity);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Utils.dismissProgress();
                mRewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem reward) {
                watchAdAPITask();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Utils.dismissProgress();
                Utils.showToast(activity, "Video not available...try again latter");
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd returns at once; the result arrives later through the listener set above.
        mRewardedVideoAd.loadAd(AdUtils.Google_Rewarded, adRequest);
    }
}
