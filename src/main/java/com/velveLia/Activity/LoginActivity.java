/*
 * Signs the user in with Google Sign-In, then registers that account with the app's own login API.
 * onCreate stores the device ANDROID_ID as "deviceToken" and builds an auto-managed
 * GoogleApiClient. Tapping the login card launches the sign-in intent only when the privacy
 * checkbox is ticked. onActivityResult passes the result to handleSignInResult, which forwards the
 * name, email and photo URL to SocialLogin. When the server returns status "1", the user fields
 * are saved in Pref and HomeActivity opens on a fresh task.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.R;
import com.velveLia.Response.LoginResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener  {
    Activity activity;
    CardView loginCard;
    private GoogleApiClient googleApiClient;
    /**
     * Request code that links onActivityResult back to the sign-in intent; results with any other
     * code are ignored.
     */
    private static final int RC_SIGN_IN = 1;
    Api api;
    CheckBox cBPrivacy;
    TextView lblPrivacy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        api = RetrofitClient.getInstance().getApi();

        // Stored on every launch of this screen and read back by SocialLogin as the deviceToken
        // parameter of the login call.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Pref.setStringValue(activity, "deviceToken", android_id);

        loginCard = findViewById(R.id.loginCard);
        lblPrivacy = findViewById(R.id.lblPrivacy);
        cBPrivacy = findViewById(R.id.cBPrivacy);
        loginCard.setOnClickListener(this);
        lblPrivacy.setOnClickListener(this);
        // Email and profile are requested so that the returned account carries the display name,
        // email and photo URL that SocialLogin sends.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lblPrivacy:
                // Opens the privacy policy. "3" is none of "0", "1" or "2", so LoadUrlActivity
                // falls through to its policy branch.
                startActivity(new Intent(activity, LoadUrlActivity.class).putExtra("is_from", "3"));
                break;
            case R.id.loginCard:
                // Sign-in starts only after the privacy checkbox is ticked; otherwise the user
                // only sees a toast.
                if (cBPrivacy.isChecked()) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }else {
                    Utils.showToast(activity,"please accept our privacy policy");
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The intent is turned into a GoogleSignInResult that carries the success flag and, on
            // success, the signed-in account.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String persionName = acct.getDisplayName();
            String personEmail = acct.getEmail();
            // A missing photo URL is sent as an empty string rather than null.
            String personPhoto = acct.getPhotoUrl() == null ? "" : acct.getPhotoUrl().toString();
            if (Utils.isNetworkAvailable(activity)) {
                SocialLogin(persionName, personEmail, personPhoto);
            } else {
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        } else {
            // Any unsuccessful result, including the user backing out of the account picker, shows
            // this same message.
            Toast.makeText(getApplicationContext(), "Sign in cancel", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("", "onConnectionFailed:" + connectionResult);
    }

    /**
     * Sends the Google account details together with the stored deviceToken and playerId. playerId
     * is empty by default on a first login and is replaced by the value in the response.
     */
    private void SocialLogin(String persionName, String personEmail, String personPhoto) {

        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.login("login", personEmail, Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "playerId", ""), personPhoto, persionName).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            String s1 = new Gson().toJson(response.body());
                            // The body goes through a Gson round trip into a separate
                            // LoginResponse instance, which the checks and field reads below use.
                            LoginResponse loginResponse = new Gson().fromJson(s1, LoginResponse.class);
                            if (loginResponse.getStatus().equalsIgnoreCase("1")) {
                                // The whole response is stored as JSON under "userData", and each
                                // field the app needs is also stored under its own key.
                                Pref.setStringValue(activity, "userData", new Gson().toJson(response.body()));
                                Pref.setStringValue(activity, "userId", loginResponse.getUserid());
                                Pref.setStringValue(activity, "playerId", loginResponse.getPlayerId());
                                Pref.setStringValue(activity, "point", loginResponse.getPoint());
                                Pref.setStringValue(activity, "authToken", loginResponse.getAuthtoken());
                                Pref.setStringValue(activity, "profileImg", loginResponse.getProfile());
                                Pref.setStringValue(activity, "email", loginResponse.getEmailid());
                                Pref.setStringValue(activity, "name", loginResponse.getName());
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // current task, so pressing back in HomeActivity cannot return to
                                // this login screen.
                                startActivity(new Intent(activity, HomeActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();

                            } else if (loginResponse.getMessage().equalsIgnoreCase("Session has been expired")) {
                                Utils.RedirectToLogin(activity);

                            } else {
                                Utils.showToast(activity, loginResponse.getMessage());
                            }
                        } else {
                            // A non-2xx HTTP response shows an alert instead of the toast used for
                            // network failures.
                            Utils.showAlert(activity, getString(R.string.someting_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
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

    /**
     * finishAffinity also finishes the activities below this one in the task, so pressing back on
     * the login screen leaves the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }
}
