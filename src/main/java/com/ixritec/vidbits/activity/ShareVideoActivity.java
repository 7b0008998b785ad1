/*
 * Shows the finished video whose path arrives in the "finalVideo" extra, looping it and toggling
 * play and pause on touch. It loads the ad config through MyApplication, then a banner and, when
 * the config and the user's settings allow, an interstitial kept in interstitialAd. WhatsApp
 * sharing goes through AdUtils.showInterstitialAd, and the share runs whether the ad is dismissed
 * or fails to show. Instagram and the generic share send the file as a FileProvider content URI
 * with read permission granted, and each share logs a Firebase "share" event naming its target.
 */
package com.ixritec.vidbits.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.MyApplication;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.model.AdConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class ShareVideoActivity extends BaseActivity {
    FirebaseAnalytics analytics;
    VideoView videoView;
    private Activity activity;
    String videoPath;
    public AdConfig adConfig;
    private InterstitialAd interstitialAd;
    private CardView instagramButton;
    private CardView moreButton;
    private CardView whatsappButton;
    private ImageView backButton;
    private RelativeLayout playingStatusLayout;
    private ImageView playPauseButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        bindViews();
        // Set before loadAdConfig, which passes activity on to MyApplication.
        activity = this;
        loadAdConfig();
        AdUtils.requestReview(this);
        videoView = findViewById(R.id.videoView);
        Intent intent = getIntent();
        // Without extras, videoPath stays null and the player is not started.
        if (intent.getExtras() != null) {
            videoPath = intent.getStringExtra("finalVideo");
            initVideoPlayer();
        }
        backButton.setOnClickListener(this::onBackClicked);
        whatsappButton.setOnClickListener(this::shareToWhatsapp);

        instagramButton.setOnClickListener(this::shareToInstagram);

        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(this::shareDefault);

    }

    private void initVideoPlayer() {

        if (getIntent() != null) {

            try {
                videoView.setVideoURI(Uri.parse(videoPath));
                // The overlay is hidden as playback starts.
                playingStatusLayout.setVisibility(View.GONE);
                videoView.requestFocus();
                videoView.start();


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(this::restartVideo);
        videoView.setOnTouchListener(this::onVideoTouch);
    }
    private void bindViews() {
        backButton = findViewById(R.id.back);
        whatsappButton = findViewById(R.id.whatsapp);
        instagramButton = findViewById(R.id.favorite);
        moreButton = findViewById(R.id.more);
        playPauseButton = findViewById(R.id.play_pause);
        playingStatusLayout = findViewById(R.id.playing_status);
    }
    private void loadAdConfig() {
        adConfig = MyApplication.loadCachedAdsModel(activity, this::onAdConfigLoaded);
    }

    private void restartVideo(MediaPlayer mediaPlayer) {
        videoView.start();
    }

    private void hidePlayingStatus() {
        playingStatusLayout.setVisibility(View.GONE);
    }
    /**
     * A touch while playing pauses and shows the play overlay; a touch while paused resumes and
     * hides the overlay 2000 ms later. Returning false leaves the event unconsumed.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        if (videoView.isPlaying()) {
            videoView.pause();

            playingStatusLayout.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ic_play_circle);
        } else {
            videoView.start();
            new Handler(Looper.getMainLooper()).postDelayed(() -> hidePlayingStatus(), 2000);
        }
        return false;
    }
    /**
     * The banner request goes out whatever the config holds; the interstitial loads only when a
     * config exists, its ad status is not 1 and AdUtils reports ads enabled.
     */
    private void onAdConfigLoaded(AdConfig config) {
        adConfig = config;
        AdUtils.loadBannerAd(activity, adConfig);

        if (adConfig != null) {
            if (adConfig.getAdStatus() != 1) {
                if (!AdUtils.areAdsDisabled(activity))
                    loadInterstitialAd();
            }
        }

    }
    private void onBackClicked(View view) {
        onBackPressed();
    }
    private void shareToWhatsapp(View view) {
        AdUtils.showInterstitialAd(activity, interstitialAd, new AdUtils.InterstitialListener() {
            @Override
            public void onAdDismissed() {
                view.startAnimation(AdUtils.fadeAnimation);
                AdUtils.shareToWhatsApp(activity, videoPath, true);
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdFailedToShow() {
                view.startAnimation(AdUtils.fadeAnimation);
                AdUtils.shareToWhatsApp(activity, videoPath, true);
            }
        });
        try {
            // Logging is wrapped on its own so an analytics failure stays out of the share flow;
            // it runs right after the ad is requested, not after the share itself.
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle parmas = new Bundle();
            parmas.putString("share", "Whatsapp");
            analytics.logEvent("share", parmas);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void shareToInstagram(View view) {
        view.startAnimation(AdUtils.fadeAnimation);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("video/*");
        // The authority must match the FileProvider declared for the app, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.ixritec.vidbits.provider", new File(videoPath));
        // Grants the receiving app read access to the content URI for this share.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_txt) + getPackageName());
        shareIntent.setPackage("com.instagram.android");

        // Started directly: a chooser would open empty, and not throw, without the app.
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "App not Installed", Toast.LENGTH_SHORT).show();
        }

        try {
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle parmas = new Bundle();
            parmas.putString("share", "Insta");
            analytics.logEvent("share", parmas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void shareDefault(View view) {
        view.startAnimation(AdUtils.fadeAnimation);
        // Here the URI build sits inside the try, so a path the provider cannot map only logs a
        // trace and no chooser opens.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.ixritec.vidbits.provider", new File(videoPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_txt) + getPackageName());
            startActivity(Intent.createChooser(intent, "Share Your Video!"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle parmas = new Bundle();
            parmas.putString("share", "Default");
            analytics.logEvent("share", parmas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Drops any earlier ad first, so interstitialAd stays null until the new load calls back; on
     * success it holds the ad, and on failure it stays null.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adConfig.getInterstitialAdId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }
}
