/*
 * Settings screen whose rows each start another screen or app: PrivacyActivity for the privacy
 * policy and the terms, the Play Store developer page, an Instagram page, a rating flow and a
 * plain-text share of the app. Contact Us builds a dialog on demand with WhatsApp, phone dial and
 * email options, each of which dismisses the dialog before it acts. Every link is wired once in
 * onCreate after bindViews has found the views.
 */
package com.ixritec.vidbits.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.R;

public class SettingActivity extends BaseActivity {

    private LinearLayout contactUsLayout;
    private Context context;
    private LinearLayout moreAppsLayout;
    private TextView privacyPolicyText;
    private TextView termsText;
    private LinearLayout instagramLayout;
    private LinearLayout rateAppLayout;
    private LinearLayout shareAppLayout;
    private ImageView backButton;
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // context and appContext both hold this activity; context must be set before any click
        // reaches showContactDialog, which builds its dialog from it.
        context = this;
        bindViews();
        appContext = this;

        backButton.setOnClickListener(this::onBackClicked);

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
                // Both policy rows open PrivacyActivity and differ only in the extra they put:
                // "pp" here, "tc" for the terms.
                intent.putExtra("pp", "pp");
                startActivity(intent);

            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
                intent.putExtra("tc", "tc");
                startActivity(intent);
            }
        });

        moreAppsLayout.setOnClickListener(this::onMoreAppsClicked);

        instagramLayout.setOnClickListener(this::onInstagramClicked);

        rateAppLayout.setOnClickListener(this::onRateAppClicked);

        shareAppLayout.setOnClickListener(this::onShareAppClicked);

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactDialog();
            }
        });

    }

    private void bindViews() {
        contactUsLayout = findViewById(R.id.ll_contactUs);
        privacyPolicyText = findViewById(R.id.textview_privacy_policy);
        termsText = findViewById(R.id.textView_terms_and_condition);
        rateAppLayout = findViewById(R.id.ll_rateApp);
        shareAppLayout = findViewById(R.id.ll_shareApp);
        moreAppsLayout = findViewById(R.id.ll_More_App);
        instagramLayout = findViewById(R.id.ll_Instagram);
        ImageView ivPremium = findViewById(R.id.ivPremium);
        backButton = findViewById(R.id.back);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
    private void onMoreAppsClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store page listing the apps under AdUtils.developerName.
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + AdUtils.developerName));
        startActivity(intent);
    }
    private void onInstagramClicked(View v) {
        Uri uri = Uri.parse("instagram url");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Pinning the package sends the link to the Instagram app only; if that app is absent,
        // startActivity throws ActivityNotFoundException.
        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback drops the package, so any app that handles the link, such as a browser,
            // can open it.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("instagram url")));
        }
    }
    private void onRateAppClicked(View v) {
        AdUtils.openPlayStore(appContext, getPackageName());
    }
    private void onShareAppClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is the share_app string with the package name appended directly after it.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app) + getPackageName());
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, "Share App..."));
    }

    /**
     * The whole build sits in a try, so a failure only logs its trace and no dialog appears. A new
     * dialog is built on each tap.
     */
    public void showContactDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            ViewGroup parent = findViewById(android.R.id.content);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_contact_us, parent, false);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            // The transparent window lets the layout's own background and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LinearLayout whatsappLayout = view.findViewById(R.id.linearlayout_whatsapp);
            LinearLayout callLayout = view.findViewById(R.id.linearlayout_call);
            LinearLayout emailLayout = view.findViewById(R.id.linearlayout_email);
            TextView yesButton = view.findViewById(R.id.textview_yes);

            whatsappLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // Opens WhatsApp's public send link with a greeting filled in; any failure
                        // to start it shows a toast instead of crashing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + "915550100000" + "&text=Hello, " + "VidBits")));
                    } catch (Exception e) {
                        AdUtils.showCustomToast(context, getResources().getString(R.string.msg_something_wrong));
                    }
                }
            });

            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // ACTION_DIAL only fills in the dialer and the user still places the call,
                        // so no call permission is involved.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:5550100000"));
                        startActivity(intent);
                    } catch (Exception e) {
                        AdUtils.showCustomToast(context, getResources().getString(R.string.msg_something_wrong));
                    }
                }
            });

            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    reportIssue(AdUtils.getDeviceInfo());
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog with no other action.
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
