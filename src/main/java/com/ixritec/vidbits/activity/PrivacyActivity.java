package com.ixritec.vidbits.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixritec.vidbits.R;

/**
 * Shows the terms page when the intent has a "tc" extra, or otherwise the privacy page when it has
 * "pp". "tc" wins when both are present. With neither, nothing is loaded and the title keeps its
 * layout text.
 */
public class PrivacyActivity extends AppCompatActivity {
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private ImageView backButton;

    private void bindViews() {
        backButton = findViewById(R.id.back);
        webView = findViewById(R.id.webview);
        titleView = findViewById(R.id.toolarTitle);
        progressBar = findViewById(R.id.progressBar);

    }
    // on Click events
    private void onBackClick(View view) {
        onBackPressed();
    }

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        bindViews();
        // JavaScript is enabled for the pages loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        // Set a WebViewClient to open links within the WebView
        webView.setWebViewClient(new PrivacyWebViewClient());
        if (getIntent().hasExtra("tc")) {
            url = "https://docs.example/Storage/Terms%20&%20Conditions.html";
            titleView.setText(R.string.termcondition);
            //Load the URL into the WebView
            webView.loadUrl(url);
        } else if (getIntent().hasExtra("pp")) {
            url = "https://docs.example/Storage/Privacy%20Policy.html";
            titleView.setText(R.string.privacy_policy);
            webView.loadUrl(url);
        }
        // on click
        backButton.setOnClickListener(view -> onBackClick(view));
    }
   // Keeps links inside the WebView and shows the progress bar while loading

    private class PrivacyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads the link in this same view, so navigation stays inside the app rather than
            // opening a browser.
            view.loadUrl(request.getUrl().toString());
            return super.shouldOverrideUrlLoading(view, request);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Show the ProgressBar when the WebView starts loading a page
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hide the ProgressBar when the WebView finishes loading the page
            progressBar.setVisibility(View.GONE);
        }
    }
}
