/*
 * Shows a page in a WebView under a header bar with a back button and a title, both driven by
 * extras on the starting intent. Callers use start or startWithHardware, which pack the title, url
 * and isHardware extras. onCreate copies title and url into fields before initWebView runs;
 * initWebView calls initHeader first, so the header sees the title. Links tapped inside the page
 * are handed to other apps through a VIEW intent instead of loading in place.
 */
package cn.gartatia.video.live.zone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.gartatia.video.live.R;

public class AboutGartatiaActivity extends FragmentActivity implements View.OnClickListener {
    private String title = null;
    private String url = null;
    private WebView webView;

    /**
     * Passes isHardware as true, so the layer type change in initWebView is skipped.
     */
    public static void start(Context context, String title, String url) {
        startWithHardware(context, title, url, true);
    }

    public static void startWithHardware(Context context, String title, String url, boolean isHardware) {
        Intent intent = new Intent(context, AboutGartatiaActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHardware", isHardware);
        context.startActivity(intent);
    }

    /**
     * The fields must be set before initWebView, because initHeader and the load step both read
     * them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_gartatia);
        this.title = getIntent().getStringExtra("title");
        this.url = getIntent().getStringExtra("url");
        initWebView();
    }

    /**
     * Only the back button is registered in initHeader, so any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                return;
            default:
                return;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @TargetApi(11)
    protected void initWebView() {
        initHeader();
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.setScrollBarStyle(33554432);
        // The extra defaults to true when missing, so only an explicit false on API 11 or later
        // changes the layer type.
        if (!getIntent().getBooleanExtra("isHardware", true) && Build.VERSION.SDK_INT >= 11) {
            this.webView.setLayerType(1, null);
        }
        WebSettings webSetting = this.webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        // A null or empty url loads the page path from the string resources instead.
        if (TextUtils.isEmpty(this.url)) {
            this.webView.loadUrl(getResources().getString(R.string.setting_about_html_path));
        } else {
            this.webView.loadUrl(this.url);
        }
        this.webView.setBackgroundColor(0);
        this.webView.setWebViewClient(new WebViewClient() {
            // Returns true for every link, so the WebView never navigates by itself; if no app
            // takes the VIEW intent, the exception is swallowed and the tap does nothing.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent it = new Intent("android.intent.action.VIEW", Uri.parse(url));
                try {
                    AboutGartatiaActivity.this.startActivity(it);
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    public void initHeader() {
        findViewById(R.id.head_back).setOnClickListener(this);
        // A null or empty title falls back to a fixed built-in title.
        if (TextUtils.isEmpty(this.title)) {
            ((TextView) findViewById(R.id.head_title)).setText("关于示例应用");
        } else {
            ((TextView) findViewById(R.id.head_title)).setText(this.title);
        }
    }
}
