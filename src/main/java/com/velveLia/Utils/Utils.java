/*
 * Static helpers the activities call around server requests and sound playback. The progress
 * dialog lives in one static field, so each request shows it before enqueueing and dismisses it in
 * its callbacks. RedirectToLogin is the common answer to a session-expired reply. stopPlaying
 * releases the MediaPlayer held in Const, which the activities' lifecycle callbacks share.
 */
package com.velveLia.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velveLia.Activity.LoginActivity;
import com.velveLia.R;

public class Utils {
    /**
     * Being static, this holds the activity it was created with until dismissProgress clears it.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only one progress dialog is shown at a time: a new one replaces the one still showing.
     */
    public static void showProgress(Activity activity) {
        dismissProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // Back cannot close it, so every callback path of a request has to dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        try {
            // When no dialog exists or it is already hidden, the checks skip dismiss.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the field even after a failure lets the next showProgress start from nothing.
        progressDialog = null;
    }

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as offline;
        // a network that is still connecting also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Clears the stored session, with the user's ad and VIP flags, and opens the login screen as a
     * new task.
     */
    public static void RedirectToLogin(Activity activity) {
        // Each session string is set to "" rather than removed, so later reads get "" and not the
        // caller's default; SplashActivity, for one, treats "" as signed out.
        for (String key : new String[]{Const.userData, Const.userId, Const.authToken, Const.point, Const.name, Const.email, Const.profileImg}) {
            Pref.setStringValue(activity, key, "");
        }
        Pref.setBooleanValue(activity, Const.REMOVE_AD, false);
        Pref.setBooleanValue(activity, Const.IS_VIP, false);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from login cannot reach a
        // signed-in screen.
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static void Showrateuspopup(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView lblDesc = dialog.findViewById(R.id.lblDesc),
                lblNo = dialog.findViewById(R.id.lblNo), lblYes = dialog.findViewById(R.id.lblYes);
        lblDesc.setText("Enjoying " + activity.getString(R.string.app_name) + "? Please rate us.");
        lblNo.setOnClickListener(view -> dialog.dismiss());
        lblYes.setOnClickListener(view -> {
            // The rate-us flag is stored only when the user agrees; declining just closes the
            // dialog.
            Pref.setBooleanValue(activity, Const.PREF_RATE_US, true);
            dialog.dismiss();
            rateApp(activity);
        });
        dialog.show();
    }

    public static void rateApp(Activity activity) {
        try {
            // The market: scheme opens an installed store app; if nothing handles it, the
            // ActivityNotFoundException branch opens the store's web page for the same package id.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public static void stopPlaying() {
        // A null player means nothing is playing, so repeated calls return without doing anything.
        if (Const.mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; it is logged, and
                // release still runs.
                Const.mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Const.mediaPlayer.release();
            // Clearing the shared field marks the player as gone for every later caller.
            Const.mediaPlayer = null;
        }
    }

    public static void hideKeyBoardFromView(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
