/*
 * Shows a web voting page inside the activity's WebView, with JavaScript enabled so the page's
 * scripts can run; it keeps no other state.
 */
package com.veldanor.veldanorApp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanor.lite.R;

public class WebViewVoteActivity extends AppCompatActivity
{
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_vote);

        webView = findViewById(R.id.webView);
        // Set before loadUrl so that scripts already run on the first page load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.app-maker.example/vote");

    }
}
