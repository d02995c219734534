/*
 * Sells a one-time in-app product that removes ads, using the Play Billing library, and reports
 * the purchase to the backend. onCreate connects a BillingClient. Once setup succeeds,
 * getItemDetails fills the title and price labels from the product's SkuDetails. Tapping the title
 * calls purchase, which launches the billing flow and first reconnects if the client is not ready.
 * Results arrive in onPurchasesUpdated: handlePurchases acknowledges completed purchases that are
 * not yet acknowledged, and a completed purchase also sets the "removeAd" preference and calls
 * removeAdAPITask.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.Response;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.R;
import com.velveLia.Utils.Const;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class RemoveAdsActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    Activity activity;
    TextView lblRAd, lblPrice;
    ImageView closeImg;
    Api api;
    BillingClient billingClient;
    private boolean Pay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        activity = this;
        api = RetrofitClient.getInstance().getApi();
        billingClient = BillingClient.newBuilder(activity).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        connectServise();
        init();
    }

    /**
     * Builds a client with this activity as the purchase listener, stores it in billingClient and
     * connects. Only a successful setup leads to the price lookup. onBillingServiceDisconnected
     * does nothing, so purchase() checks isReady and rebuilds the client when it is not.
     */
    public void connectServise() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getItemDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Queries the details of the single INAPP product ID in Const.SUBSCRIPTION_REMOVE_ADS. A null
     * or empty list leaves the labels at their layout text.
     */
    private void getItemDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(Const.SUBSCRIPTION_REMOVE_ADS);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The label updates are posted with runOnUiThread, so they run on the main thread
                // whichever thread delivers the response.
                RemoveAdsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Show the product title without the app name in parentheses
                        String s = list.get(0).getTitle();
                        // Example: a title "Remove Ads (Sample)" becomes "Remove Ads ", keeping
                        // the trailing space, because substring stops just before the "(".
                        lblRAd.setText("" + s.substring(0, s.indexOf("(")));
                        lblPrice.setText("" + list.get(0).getPrice());
                    }
                });
            }
        });
    }

    /**
     * Binds the views. The title label itself acts as the buy button.
     */
    private void init() {
        closeImg = findViewById(R.id.closeImg);
        lblRAd = findViewById(R.id.lblRAd);
        lblPrice = findViewById(R.id.lblPrice);
        closeImg.setOnClickListener(this);
        lblRAd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeImg:
                onBackPressed();
                break;
            case R.id.lblRAd:
                // VIP users are checked first, then anyone whose local removeAd flag is already
                // set. Both flags come only from Pref, and only a user with neither flag reaches
                // the billing flow.
                if (Pref.getBooleanValue(activity, "is_vip", false)) {
                    Utils.showToast(activity, "You are pro user");
                } else if (Pref.getBooleanValue(activity, "removeAd", false)) {
                    Utils.showToast(activity, "Already Subscribed");
                } else {
                    purchase();
                }
                break;
        }
    }

    /**
     * Reports the purchase to the server using the stored userId, deviceToken and authToken. On
     * status "1" it shows the server message and opens HomeActivity.
     */
    private void removeAdAPITask() {

        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                api.removeAd(Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", ""), "buyremoveadpack").enqueue(new Callback<Response<JsonElement>>() {
                    @Override
                    public void onResponse(Call<Response<JsonElement>> call, retrofit2.Response<Response<JsonElement>> response) {
                        Utils.dismissProgress();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                Utils.showToast(activity, response.body().getMessage());
                                startActivity(new Intent(activity, HomeActivity.class));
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
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // An OK code with a null list matches none of the later codes, so it reaches the final
        // branch and shows an error toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            handlePurchases(list);
            // handlePurchases runs first, so acknowledgement is requested before the flag is set.
            // The flag and the API call depend only on a PURCHASED entry, not on whether
            // acknowledgement succeeds.
            if (hasCompletedPurchase(list)) {
                Utils.showToast(activity, "Congratulation..! You have subscribed successfully");
                Pref.setBooleanValue(activity, "removeAd", true);
                removeAdAPITask();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Utils.showToast(activity, "Already Purchase");
            // When the item is already owned, the client's cached INAPP purchases are read
            // synchronously so that any completed but unacknowledged purchase still gets
            // acknowledged. This path does not set the removeAd flag.
            Purchase.PurchasesResult queryAlreadyReachesPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyReachesPurchases = queryAlreadyReachesPurchasesResult.getPurchasesList();
            if (alreadyReachesPurchases != null) {
                handlePurchases(alreadyReachesPurchases);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user who cancels the billing sheet only sees a short toast; no flag or server call
            // changes.
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true at the first purchase whose SKUs include the remove-ads ID and whose state is
     * PURCHASED. A list holding only PENDING purchases returns false.
     */
    private boolean hasCompletedPurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(Const.SUBSCRIPTION_REMOVE_ADS) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called once for each acknowledge request. On OK it shows a toast and recreate() rebuilds the
     * activity, which reconnects billing and reloads the price.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
                recreate();
            }
        }
    };

    /**
     * Purchases for other SKUs are skipped. A PURCHASED one is acknowledged only if it is not yet
     * acknowledged, because Google Play refunds new purchases that are never acknowledged. PENDING
     * and unspecified states only show a toast.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(Const.SUBSCRIPTION_REMOVE_ADS) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                }
            }
            else if (purchase.getSkus().contains(Const.SUBSCRIPTION_REMOVE_ADS) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(activity, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            }
            else if (purchase.getSkus().contains(Const.SUBSCRIPTION_REMOVE_ADS) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Toast.makeText(activity, "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Queries the SkuDetails again instead of reusing those from getItemDetails, then launches the
     * billing flow with the first result. The outcome arrives later in onPurchasesUpdated.
     */
    private void initiatePurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add(Const.SUBSCRIPTION_REMOVE_ADS);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                billingClient.launchBillingFlow(RemoveAdsActivity.this, flowParams);
                            } else {
                                Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity," Error "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * When the client is not ready, a new client is built and connected, and the purchase starts
     * from its setup callback. A failed setup shows the debug message instead.
     */
    public void purchase() {
        if (billingClient.isReady()) {
            initiatePurchase();
        } else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase();
                    } else {
                        Toast.makeText(activity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Closes the billing connection along with the activity, including when recreate() rebuilds
     * the screen after an acknowledgement.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
