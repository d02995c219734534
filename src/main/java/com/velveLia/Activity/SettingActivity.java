/*
 * Settings screen whose rows lead to other screens: about, FAQ and privacy open LoadUrlActivity
 * with different "is_from" codes, the contact row opens ContactUsActivity, and the back icon
 * closes the screen. The activity is the click listener for all five views, so onClick dispatches
 * on the view id.
 */
package com.velveLia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velveLia.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backImg, coinImg;
    TextView lblTitle, lblCoin;
    LinearLayout aboutUsLout, faqLout, privacyLout, contactUsLout;

    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        activity = SettingActivity.this;
        init();
    }

    private void init() {
        backImg = findViewById(R.id.backImg);
        lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(getString(R.string.settings));
        lblCoin = findViewById(R.id.lblCoin);
        coinImg = findViewById(R.id.coinImg);
        // The coin icon and count in the header are hidden on this screen.
        coinImg.setVisibility(View.GONE);
        lblCoin.setVisibility(View.GONE);
        aboutUsLout = findViewById(R.id.aboutUsLout);
        faqLout = findViewById(R.id.faqLout);
        privacyLout = findViewById(R.id.privacyLout);
        contactUsLout = findViewById(R.id.contactUsLout);

        backImg.setOnClickListener(this);
        aboutUsLout.setOnClickListener(this);
        faqLout.setOnClickListener(this);
        privacyLout.setOnClickListener(this);
        contactUsLout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an
        // application module but not in a library module.
        switch (view.getId()) {
            case R.id.backImg:
                onBackPressed();
                break;
            case R.id.aboutUsLout:
                // Each row sends its own "is_from" code to LoadUrlActivity: "0" for about, "1" for
                // FAQ, "3" for privacy.
                startActivity(new Intent(activity, LoadUrlActivity.class).putExtra("is_from", "0"));
                break;
            case R.id.faqLout:
                startActivity(new Intent(activity, LoadUrlActivity.class).putExtra("is_from", "1"));
                break;
            case R.id.privacyLout:
                startActivity(new Intent(activity, LoadUrlActivity.class).putExtra("is_from", "3"));
                break;
            case R.id.contactUsLout:
                startActivity(new Intent(activity, ContactUsActivity.class));
                // An id with no case does nothing.
                break;
        }
    }
}
