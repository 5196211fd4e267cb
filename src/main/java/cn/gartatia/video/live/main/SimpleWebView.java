/*
 * Hosts a single WebView page in a full-screen activity, with an optional title bar carrying back,
 * a hidden "more" menu and a share button. Callers start it through the static openPage helpers;
 * onCreate reads the intent extras, and initWebView builds the title bar, configures settings,
 * loads the page and installs the clients. Links the page follows are parsed for an "action" query
 * parameter, which opens app screens instead of loading the link, but only while the current page
 * shares its host with the start page. Full-screen video swaps the WebView out of its parent for
 * the custom view until it is hidden again or back is pressed.
 */
package cn.gartatia.video.live.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.family.FamilyActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BannerResponseResult;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.RoomInfoResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.LiveRoomActivity;
import cn.gartatia.video.live.room.NewHistoryRoomActivity;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.zone.ZoneActivity;

import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.Map;

public class SimpleWebView extends FragmentActivity implements View.OnClickListener {

    private WebView webView;
    private String pageTitle = null;
    private String pageUrl = null;
    /**
     * Last URL seen, set by initial load, onPageStarted and shouldOverrideUrlLoading; the "open in
     * browser" menu entry hands this value to the system.
     */
    private String currentUrl = null;
    /**
     * Read from the "showtitle" extra (default true); also consulted when leaving full-screen to
     * decide whether the title bar comes back.
     */
    private boolean showTitleBar = true;
    /**
     * Static, so it is shared by every instance and outlives the activity; openPageDefault clears
     * it and openPageWithBanner sets it, while a direct openPage call keeps whatever an earlier
     * call left here.
     */
    private static BannerResponseResult.BannerItem shareBanner;
    /**
     * Order matters: showMoreMenu maps index 0 to opening currentUrl externally, 1 to reload and 2
     * to finish.
     */
    private String[] moreMenuItems = new String[]{"浏览器打开", "刷新", "关闭"};
    protected boolean defaultEnabled = true;
    /**
     * Non-null only while a page has put a full-screen view in place of the WebView; the callback
     * is kept so the page can be told when that view goes away.
     */
    private View customView = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    /**
     * Filled asynchronously from the room-info response before LiveRoomActivity or
     * NewHistoryRoomActivity is launched with it.
     */
    private Room showRoom, replayRoom;
    /**
     * Given the picked Uri, or null on cancel, in onActivityResult and then cleared so it is
     * answered only once.
     */
    ValueCallback<Uri> fileChooserCallback;


    /**
     * Puts title, url and showtitle into the intent under the keys onCreate reads back;
     * shareBanner is left untouched here.
     */
    public static void openPage(Context context, String title, String url, boolean showtitle) {
        Intent skip = new Intent(context, SimpleWebView.class);
        skip.putExtra("title", title);
        skip.putExtra("url", url);
        skip.putExtra("showtitle", showtitle);
        context.startActivity(skip);
    }

    /**
     * Clears the shared banner first so the share button stays hidden for this page.
     */
    public static void openPageDefault(Context context, String title, String url) {
        shareBanner = null;
        openPage(context, title, url, true);
    }


    /**
     * Stores the banner statically before starting the activity, because initTitleBar reads it
     * later in onCreate rather than from the intent.
     */
    public static void openPageWithBanner(FragmentActivity act, String title, String url, BannerResponseResult.BannerItem banner) {
        shareBanner = banner;
        openPage(act, title, url, true);
    }

    /**
     * setContentView must come before initWebView, since initTitleBar and the WebView lookup use
     * findViewById on this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // describe the active view with a layout resource
        setContentView(R.layout.activity_webview);
        pageTitle = this.getIntent().getStringExtra("title");
        pageUrl = this.getIntent().getStringExtra("url");
        showTitleBar = this.getIntent().getBooleanExtra("showtitle", true);
        initWebView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back first walks WebView history or closes a full-screen view; only when neither
            // applies does the activity finish.
            case R.id.head_back:
                if (!goBackInWebView())
                    finish();
                break;
            case R.id.head_right:
                onMoreClicked();
                break;
            // Listener is attached only when shareBanner.share_enable is "1", so shareBanner is
            // non-null when this runs.
            case R.id.rl_share:
                new ShareDialog(this, shareBanner).show();
                break;
        }
    }


    private void onMoreClicked() {

        showMoreMenu();
    }


    /**
     * Shows the list dialog and maps the chosen index to an action; indices outside 0..2 do
     * nothing.
     */
    public void showMoreMenu() {
        if (moreMenuItems != null) {
            DialogUtil.showListDialog(this, null, moreMenuItems, null, true,
                    new DialogUtil.DialogCallback() {
                        @Override
                        public void onResult(int index) {
                            switch (index) {
                                case 0:
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(currentUrl));
                                    startActivity(intent);
                                    break;
                                case 1:
                                    webView.reload();
                                    break;
                                case 2:
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }


    /**
     * Title bar is set up before the page loads; the clients are installed after loadUrl is
     * called.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initWebView() {
        initTitleBar();
        webView = (WebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        configureWebSettings(webView);
        LogUtil2.logDebug("SimpleWebView", "load url: " + pageUrl);
        // With no url extra the string resource page is loaded instead, and currentUrl mirrors
        // whichever address was chosen.
        if (TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(getResources().getString(R.string.setting_about_html_path));
            currentUrl = getResources().getString(R.string.setting_about_html_path);
        } else {
            webView.loadUrl(pageUrl);
            currentUrl = pageUrl;
        }
        // Fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0x00000000);
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message,
                                     android.webkit.JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public boolean onJsConfirm(WebView view, String url, String message,
                                       android.webkit.JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                            android.webkit.JsResult result) {

                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, android.webkit.JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            // Runs when the page leaves full-screen: notifies the saved callback, puts the WebView
            // back in the parent that held the custom view, then restores the title bar according
            // to showTitleBar.
            public void onHideCustomView() {
                LogUtil2.logDebug("SimpleWebView", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());
                LogUtil2.logError("SimpleWebView", "myView view: " + customView);
                if (customView != null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                    ViewGroup viewParent = (ViewGroup) customView.getParent();
                    viewParent.removeView(customView);
                    viewParent.addView(webView);
                    customView = null;
                }
                if (showTitleBar) {
                    findViewById(R.id.view_title_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.view_title_layout).setVisibility(View.GONE);
                }
            }


            // Replaces the WebView in its parent with the page's full-screen view sized to match
            // the parent, and hides the title bar.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // If a previous callback is still held, that one is told it was hidden and this
                // request returns without showing the new view.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                    return;
                }

                LogUtil2.logDebug("SimpleWebView", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());
                ViewGroup viewParent = (ViewGroup) webView.getParent();
                LogUtil2.logDebug("WidgetChromeClient", "rong debug Ex: " + viewParent.getClass().getName());
                viewParent.removeView(webView);
                viewParent.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                customView = view;
                customViewCallback = callback;
                findViewById(R.id.view_title_layout).setVisibility(View.GONE);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            // Records every page start so currentUrl follows redirects and loads that
            // shouldOverrideUrlLoading never sees.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                LogUtil2.logDebug("SimpleWebView", "shouldOverrideUrlLoading onPageStarted url: " + url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Returns true when the link was handled here, false to let the WebView load it
            // itself. For example "x?action=show_user&uid=42" opens ZoneActivity for uid 42, while
            // the same link without uid returns false.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil2.logDebug("SimpleWebView", "shouldOverrideUrlLoading url: " + url);
                currentUrl = url;
                boolean ret = true;
                Map<String, String> params = UrlBuilder.parseQuery(url);
                String action;
                action = params.get("action");
                // The check is against the page currently shown, not the link; when its host
                // differs from the start page the action is dropped and the link falls through to
                // the plain-URL branch at the end.
                if (!isTrustedOrigin(view.getUrl())) {
                    action = null;
                }
                if ("show_user".equals(action)) {
                    String userid = null;
                    if (TextUtils.isEmpty(userid)) {
                        userid = params.get("uid");
                    }
                    if (!TextUtils.isEmpty(userid)) {
                        User newUser = new User();
                        newUser.uid = userid;
                        Intent skipIntent = new Intent(getApplicationContext(), ZoneActivity.class);
                        skipIntent.putExtra("user", newUser);
                        startActivity(skipIntent);
                    } else {
                        ret = false;
                    }
                } else if ("follow_user".equals(action)) {
                    String userid = params.get("uid");
                    if (TextUtils.isEmpty(userid)) {
                        userid = params.get("uid");
                    }
                    if (!TextUtils.isEmpty(userid)) {
                        User.addOrDelAttention(userid, APIKey.APIKey_AddAttention, new SimpleRequestListener() {

                            @Override
                            public void onResponse(Object response) {
                                BaseResponseResult result = (BaseResponseResult) response;
                                if ("0".equalsIgnoreCase(result.error)) {

                                } else {

                                }
                            }

                        });
                    } else {
                        ret = false;
                    }
                } else if ("join_show".equals(action)) {
                    String activityId = params.get("room");
                    String userId = params.get("anchor");
                    if (TextUtils.isEmpty(activityId)) {
                        activityId = params.get("room");
                    }
                    if (TextUtils.isEmpty(userId)) {
                        userId = params.get("anchor");
                    }
                    showRoom = new Room();
                    RoomInfoResponse.getShowInfo(activityId, new SimpleRequestListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);

                        }

                        @Override
                        public void onResponse(Object response) {
                            super.onResponse(response);
                            RoomInfoResponse infoResponse = (RoomInfoResponse) response;
                            if (!"0".equals(infoResponse.error)) {
                                ToastUtil.showReusableToast(SimpleWebView.this, infoResponse.errmsg);
                            } else {
                                showRoom = infoResponse.result.showinfo;
                                Intent skipIntent = new Intent(getApplicationContext(), LiveRoomActivity.class);
                                skipIntent.putExtra("room", showRoom);
                                startActivity(skipIntent);
                            }
                        }
                    });
                    ret = true;
                } else if ("view_replay".equals(action)) {

                    String activityId = params.get("room");
                    String userId = params.get("anchor");
                    if (TextUtils.isEmpty(activityId)) {
                        activityId = params.get("room");
                    }
                    if (TextUtils.isEmpty(userId)) {
                        userId = params.get("anchor");
                    }
                    replayRoom = new Room();
                    RoomInfoResponse.getShowInfo(activityId, new SimpleRequestListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);

                        }

                        @Override
                        public void onResponse(Object response) {
                            super.onResponse(response);
                            RoomInfoResponse infoResponse = (RoomInfoResponse) response;
                            if (!"0".equals(infoResponse.error)) {
                                ToastUtil.showReusableToast(SimpleWebView.this, infoResponse.errmsg);
                            } else {
                                replayRoom = infoResponse.result.showinfo;
                                Intent skipIntent = new Intent(getApplicationContext(), NewHistoryRoomActivity.class);
                                skipIntent.putExtra("room", replayRoom);
                                startActivity(skipIntent);
                            }
                        }
                    });
                    ret = true;
                } else if ("start_show".equals(action)) {
                    String activityId = params.get("activityid");
                    if (TextUtils.isEmpty(activityId)) {
                        activityId = params.get("activityid");
                    }
                    Room startRoomAction = new Room();
                    startRoomAction.actid = activityId;
                    Intent skipIntent = null;
                    // Static flag on LiveRoomActivity, set before the launch so it is in place
                    // when that activity starts.
                    LiveRoomActivity.hideVideoCover = true;
                    skipIntent = new Intent(getApplicationContext(), LiveRoomActivity.class);
                    skipIntent.putExtra("room", startRoomAction);
                    startActivity(skipIntent);
                    ret = true;
                } else if ("show_family".equals(action)) {
                    String fId = params.get("fid");
                    if (TextUtils.isEmpty(fId)) {
                        fId = params.get("fid");
                    }
                    Family family = new Family();
                    family.id = fId;
                    Intent skipIntent = null;
                    skipIntent = new Intent(getApplicationContext(), FamilyActivity.class);
                    skipIntent.putExtra("family", family);
                    startActivity(skipIntent);
                    ret = true;
                } else {
                    // mailto, geo and tel links go to the system; any other URL is loaded into
                    // this same view and true is returned so it is not loaded twice.
                    if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        LogUtil2.logDebug("SimpleWebView", "shouldOverrideUrlLoading loadUrl url: " + url);
                        view.loadUrl(url);
                    }
                    ret = true;
                }
                return ret;
            }
        });

        // When focus arrives it only reads the default zoom and logs it; nothing is changed.
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil2.logDebug("SimpleWebView", "onFocusChange 001");
                if (hasFocus) {
                    android.webkit.WebSettings.ZoomDensity defaultZoom;
                    try {
                        defaultZoom = webView.getSettings().getDefaultZoom();
                        LogUtil2.logDebug("SimpleWebView", "onFocusChange " + defaultZoom);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Every download is handed to the system as an ACTION_VIEW intent on its URL.
        webView.setDownloadListener(new ExternalDownloadListener());
    }

    private boolean isTrustedOrigin(String url) {
        if (url == null) {
            return false;
        }
        String startUrl = TextUtils.isEmpty(pageUrl)
                ? getResources().getString(R.string.setting_about_html_path) : pageUrl;
        Uri origin = Uri.parse(startUrl);
        Uri page = Uri.parse(url);
        String originHost = origin.getHost();
        String pageHost = page.getHost();
        // When either address has no host, true is returned only if both lack one and their
        // schemes match, e.g. two file: URLs.
        if (originHost == null || pageHost == null) {
            return originHost == null && pageHost == null
                    && TextUtils.equals(origin.getScheme(), page.getScheme());
        }
        return originHost.equalsIgnoreCase(pageHost);
    }

    /**
     * User agent, content disposition, MIME type and length are all ignored; only the URL is used.
     */
    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * JavaScript, plugins, file and content access and multiple windows are enabled, caching is
     * off, and file-scheme pages may not read other files or cross origins from API 16 up.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Both branches enable built-in zoom and turn off wide viewport and overview mode; below
        // API 19 the zoom control buttons are shown only from API 12.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(false);
        } else {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            if (Build.VERSION.SDK_INT > 11)
                webSettings.setDisplayZoomControls(true);
            webSettings.setUseWideViewPort(false);
            if (Build.VERSION.SDK_INT >= 7) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int mDensity = metrics.densityDpi;

                webSettings.setLoadWithOverviewMode(false);
            }

        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setSupportMultipleWindows(true);
    }

    /**
     * Only does work when showTitleBar is true; otherwise the whole title layout is gone. The
     * "more" button is wired to this activity but left hidden.
     */
    public void initTitleBar() {
        if (showTitleBar) {
            findViewById(R.id.view_title_layout).setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(pageTitle)) {
                ((TextView) findViewById(R.id.head_title)).setText("网页");
            } else {
                ((TextView) findViewById(R.id.head_title)).setText(pageTitle);
            }

            Button btnMore = (Button) findViewById(R.id.head_right);
            btnMore.setText("更多");
            btnMore.setTextColor(getResources().getColor(R.color.black));
            btnMore.setVisibility(View.GONE);
            btnMore.setOnClickListener(this);
            findViewById(R.id.head_back).setOnClickListener(this);
            // share_enable "1" shows the share button, "0" or no banner hides it, and any other
            // value leaves the layout default untouched.
            if (shareBanner == null) {
                findViewById(R.id.rl_share).setVisibility(View.GONE);
                findViewById(R.id.rl_share).setOnClickListener(null);
            } else if ("0".equals(shareBanner.share_enable)) {
                findViewById(R.id.rl_share).setVisibility(View.GONE);
                findViewById(R.id.rl_share).setOnClickListener(null);
            } else if ("1".equals(shareBanner.share_enable)) {
                findViewById(R.id.rl_share).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_share).setOnClickListener(this);
            }

        } else {
            findViewById(R.id.view_title_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when it consumed the back action: either WebView history went back one step, or
     * an open full-screen view was removed and the WebView put back.
     */
    private boolean goBackInWebView() {
        boolean handled = false;
        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            LogUtil2.logError("SimpleWebView", "goback myView view: " + customView);
            if (customView != null) {
                ViewGroup viewParent = (ViewGroup) customView.getParent();
                viewParent.removeView(customView);
                viewParent.addView(webView);
                customView = null;
                handled = true;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }

        }
        return handled;
    }

    /**
     * Back is swallowed only when goBackInWebView handled it; every other key, or back with
     * nothing to undo, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil2.logDebug("SimpleWebView", "onKeyDown 01");
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && goBackInWebView()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * WebView.onPause is looked up and called by reflection; any failure is printed and ignored so
     * the activity lifecycle still completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logDebug("SimpleWebView", "onPause");
    }

    /**
     * Mirrors onPause, resuming the WebView through reflection and ignoring failures.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Method m = webView.getClass().getMethod("onResume");
            m.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logDebug("SimpleWebView", "onResume");
    }

    /**
     * The WebView is hidden before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        webView.setVisibility(View.GONE);
        super.onDestroy();
        LogUtil2.logDebug("SimpleWebView", "onDestroy");
    }

    /**
     * Only request code 0x64 is routed to the file chooser; a missing intent or any result other
     * than RESULT_OK is passed on as null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0x64) {
            if (fileChooserCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
