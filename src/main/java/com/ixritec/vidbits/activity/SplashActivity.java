/*
 * Shows the splash layout for two seconds, then opens the next screen and finishes itself. If the
 * launching intent has a "category" extra, it opens CategoryTemplateActivity and forwards the
 * intent's "tag_search" value; otherwise it opens MainActivity.
 */
package com.ixritec.vidbits.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.ixritec.vidbits.R;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
    private Context activityContext;

    private void launchNextScreen() {
        Intent nextIntent;
        // Launched from a category notification: open that category directly
        if (getIntent().hasExtra("category")) {
            nextIntent = new Intent(activityContext, CategoryTemplateActivity.class);
            nextIntent.putExtra("tag_search", getIntent().getStringExtra("tag_search"));
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nextIntent.putExtra("notify", true);
        } else {
            nextIntent = new Intent(getApplicationContext(), MainActivity.class);
        }

        startActivity(nextIntent);
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activityContext = this;
        // The handler is on the main looper, so the delayed launch runs on the UI thread.
        new Handler(getMainLooper())
            .postDelayed(() -> launchNextScreen(), 2000L);
    }
}
