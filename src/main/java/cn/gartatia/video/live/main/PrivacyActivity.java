/*
 * Shows the privacy policy from the bundled asset anchor.html in a WebView.
 */
package cn.gartatia.video.live.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.gartatia.video.live.R;

/**
 * 用于显示“隐私权政策”界面的activity。
 */
public class PrivacyActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);
        webView = (WebView) findViewById(R.id.webview);
        configureWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        // Overview mode together with a wide viewport scales the page to fit the screen width, and
        // a background color of 0 is fully transparent, so the layout behind shows through.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setBackgroundColor(0);
        webView.loadUrl("file:///android_asset/anchor.html");
    }
}
