/*
 * Hosts the app's main screen, a tab host with a home tab, a publish tab and a personal-zone tab,
 * along with the work done at startup. onCreate starts and binds the message service, registers a
 * permission-guarded receiver that opens a viewer room or finishes this activity, builds the tabs,
 * defers push and gift setup by one second, and runs a once-per-day update check over Volley that
 * can offer an APK download. Runtime permission results either launch the publisher or send the
 * user to the system settings page for the app. onDestroy undoes the binding and receiver
 * registration made in onCreate, and a static flag records whether an instance is alive.
 */
package cn.gartatia.video.live.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.api.ApiUrlMap;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.permission.PermissionChecker;
import cn.gartatia.video.live.room.LiveRoomPublisherActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.room.gift.GiftCache;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.SystemDevice;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.zone.MyZoneFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flyco.dialog.widget.NormalDialog;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabHostActivity extends FragmentActivity {
    public static final String TAG = MainTabHostActivity.class.getSimpleName();
    private MyTabHost tabHost = null;

    public static String APP_RUNNING_KEY = "aplication_running";
    /**
     * Static, so other code can read it without a reference to the activity; it is set true in
     * onCreate and false in onDestroy.
     */
    public static boolean isRunning = false;
    /** Held by this app alone: only its own broadcasts reach the room receiver. */
    public static final String ROOM_PERMISSION = "cn.gartatia.video.live.permission.ROOM_ACTION";

    private final String mainTabTag = "main";
    private final String singingTabTag = "singing";
    private final String myZoneTabTag = "my_zone";
    private final String findTabTag = "find";

    public static void start(Context context) {
        Intent starter = new Intent(context, MainTabHostActivity.class);
        context.startActivity(starter);
    }

    /**
     * Called from onCreate and paired with unregisterRoomReceiver in onDestroy; each call replaces
     * the roomReceiver field with a new receiver.
     */
    public void registerRoomReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        roomReceiver = new RoomBroadcastReceiver();
        intentFilter.addAction("action_entry_room");
        intentFilter.addAction("action_system_app");
        // Priority only affects ordered broadcasts, where the highest value is delivered first.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // Passing ROOM_PERMISSION as the broadcast permission means only senders holding that
        // permission are delivered to this receiver.
        registerReceiver(roomReceiver, intentFilter, ROOM_PERMISSION, null);

    }

    public void unregisterRoomReceiver() {
        if (roomReceiver != null) {
            unregisterReceiver(roomReceiver);
            // Clearing the field makes a second call a no-op instead of unregistering an
            // already-removed receiver.
            roomReceiver = null;
        }

    }

    /**
     * Inner, not static, so it can launch rooms with and finish the enclosing activity.
     */
    public class RoomBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.logDebug(TAG, "action = " + action);

            // Action names are compared ignoring case, and the two checks are independent ifs
            // rather than an else chain.
            if ("action_entry_room".equalsIgnoreCase(action)) {
                Room room = (Room) intent.getSerializableExtra("room");
                LiveRoomUserActivity.launch(MainTabHostActivity.this, room);
            }
            if ("action_system_app".equalsIgnoreCase(action)) {
                MainTabHostActivity.this.finish();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the service before binding keeps it running after unbindService in onDestroy,
        // because a started service lives until it is stopped.
        Intent intent = new Intent(MainTabHostActivity.this, MessageCenter.class);
        startService(intent);
        // The binder arrives asynchronously in serviceConnection, so messageBinder is still null
        // when onCreate returns.
        bindService(new Intent(this, MessageCenter.class), serviceConnection, BIND_AUTO_CREATE);
        registerRoomReceiver();

        setContentView(R.layout.activity_main_tab_host);
        isRunning = true;
        tabHost = ((MyTabHost) findViewById(android.R.id.tabhost));
        tabHost.setupTabs(this, getSupportFragmentManager(), android.R.id.tabcontent);

        View mainView = createTabView("首页", R.drawable.home_tab_drawable);
        tabHost.addFragmentTab(tabHost.newTabSpec(mainTabTag).setIndicator(mainView), MainFragment.class, null);
        View publishView = createLiveTabView(R.drawable.live_tab);
        // The publish tab hides its tab line and is added with no fragment class, so selecting it
        // does not swap a fragment in the way the other two tabs do.
        publishView.findViewById(R.id.tabLine).setVisibility(View.GONE);
        tabHost.addFragmentTab(tabHost.newTabSpec("publish").setIndicator(publishView), null, false);
        View myZoneView = createTabView("我的", R.drawable.self_tab_drawable);
        tabHost.addFragmentTab(tabHost.newTabSpec(myZoneTabTag).setIndicator(myZoneView), MyZoneFragment.class, null);
        // The Handler is created on the main thread, so push initialization and gift fetching run
        // there one second after the tabs are set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPush();
            }
        }, 1000);

        tabHost.getTabWidget().setDividerDrawable(null);
        // Setting a click listener on the first tab replaces the default tab selection, so this
        // listener must select tab 0 itself before deciding whether to broadcast a refresh.
        tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tabHost.setCurrentTab(0);
                // The preference defaults to true, so the home refresh broadcast is sent when the
                // key has never been written.
                if (PrefsUtil.getBoolean(MainTabHostActivity.this, "mainfragment_isshow", true)) {
                    Intent intentShouye = new Intent("action_shouye_refresh");
                    sendBroadcast(intentShouye);

                }
            }
        });
        PermissionChecker.checkLocationPermission(this);
        checkAppUpdate();
    }

    /**
     * Runs from the delayed runnable posted in onCreate, not directly during creation.
     */
    protected void initPush() {
        PushManager.getInstance().initialize(getApplicationContext());
        GiftCache.fetchGifts(this);
    }

    @SuppressLint("InflateParams")
    private View createTabView(String indicator, int resId) {
        View view = getLayoutInflater().inflate(R.layout.main_tab_menu_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tabImage);
        imageView.setImageResource(resId);
        return view;
    }

    private View createLiveTabView(int resId) {
        View view = getLayoutInflater().inflate(R.layout.main_tab_menu_live_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tabImage);
        imageView.setImageResource(resId);
        return view;
    }

    /**
     * The analytics pause and resume calls are paired so each visible period of this activity is
     * recorded as a session.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Undoes the bind from onCreate; the started service keeps running afterwards.
        unbindService(serviceConnection);
        unregisterRoomReceiver();
    }

    /**
     * Null until the service connects and again after it disconnects, so any user must check it
     * before use.
     */
    public MessageCenter.MessageCenterBinder messageBinder;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            messageBinder = (MessageCenter.MessageCenterBinder) service;
        }

        public void onServiceDisconnected(ComponentName className) {
            messageBinder = null;
        }
    };
    public RoomBroadcastReceiver roomReceiver;
    private long lastExitTime = 0L;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //如果申请的权限列表中有一个申请失败就为false
        boolean result = true;
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                result = false;
            }
        }
        // This request's branches show the camera-and-recording dialog on denial, while the
        // request checked below shows the location one.
        if (requestCode == 1120) {
            // The choice depends on whether the tab host reports a pending publish: if so, the
            // publisher is launched; otherwise the user is only told to enter the room again.
            if (tabHost.isPublishPending()) {
                if (result) {
                    // Timer runs its task on a background thread, so the launch is handed to
                    // runOnUiThread after the one-second delay.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LiveRoomPublisherActivity.launch(MainTabHostActivity.this, false
                                            , "", "");
                                }
                            });
                            // Cancelling after the single run ends the timer's thread, since the
                            // task is not rescheduled.
                            timer.cancel();
                        }
                    }, 1000);
                } else {
                    showPermissionDialog("相机和录音");
                }
            } else {
                if (result) {
                    ToastHelper.showToast(this, "权限已开启，请再次进入房间");
                } else {
                    showPermissionDialog("相机和录音");
                }

            }
        } else {
            // For any other request code nothing is shown, whether or not the permissions were
            // granted.
            if (requestCode == 1121) {
                if (!result) {
                    showPermissionDialog("定位服务");
                }
            }
        }
    }

    /**
     * name is inserted into the tip_permission_media string; the confirm button opens this app's
     * details page in system settings and closes the dialog.
     */
    private void showPermissionDialog(String name) {
        View view = View.inflate(this, R.layout.dialog_permission_tip, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The custom layout is set on the window after show, replacing the dialog's own content;
        // there is no cancel button, so closing the dialog otherwise relies on the dialog's
        // default behaviour.
        dialog.show();
        dialog.getWindow().setContentView(view);
        TextView tvHint = (TextView) view.findViewById(R.id.tv_tip_content);
        tvHint.setText(getString(R.string.tip_permission_media, name));
        View tvAffirm = view.findViewById(R.id.tv_bind);
        tvAffirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri packageURI = Uri.parse("package:" + VideoApplication.getAppPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }


    /**
     * Runs at most one successful check per calendar day: the stored time is written only when the
     * server answers with error 0, so a failed or rejected request is retried on the next launch.
     */
    private void checkAppUpdate() {
        final SharedPreferences setting = getPreferences(Context.MODE_PRIVATE);

        // A missing key gives 0, the epoch, which falls on the first or last day of the year
        // depending on the time zone.
        long timeStamp = setting.getLong("check_update_time", 0);

        boolean needCheck = false;
        Date nowDate = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowDate);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        Date checkDate = new Date(timeStamp);
        Calendar checkCal = Calendar.getInstance();
        checkCal.setTime(checkDate);
        int checkDay = checkCal.get(Calendar.DAY_OF_YEAR);

        // Only the day of year is compared; for example, a check stored on day 45 and a launch on
        // day 46 give needCheck true, while a second launch on day 45 skips the request.
        if (nowDay != checkDay) {
            needCheck = true;
        }

        if (needCheck) {
            String url = ApiUrlMap.endpointUrls.get("version_check_new");

            String uid = AccountManager.getAccount().uid;
            String sig = AccountManager.getAccount().sig;

            String os = "android" + SystemDevice.getInstance().osVersion;
            final String ver = VideoApplication.getVersionName(this);
            // The query carries the account uid and sig, a fixed app name and the installed
            // version name, so the server can compare versions.
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("uid", uid);
            builder.appendQueryParameter("sig", sig);
            builder.appendQueryParameter("app", "gartatia");
            builder.appendQueryParameter("ver", ver);

            StringRequest request = new StringRequest(Request.Method.GET, UrlBuilder.encodeUri(builder),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                            } catch (JSONException e) {
                                return;
                            }
                            // Starts at -1, so a response with no readable error field counts as a
                            // failure and neither saves the check time nor offers an update.
                            int error = -1;
                            try {
                                error = jsonObject.getInt("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (error == 0) {
                                SharedPreferences.Editor editor = setting.edit();
                                // Saved before the result is parsed, so the day counts as checked
                                // even when result, new_ver or link cannot be read.
                                editor.putLong("check_update_time", new Date().getTime());
                                editor.commit();
                                try {
                                    int hasNew = jsonObject.getJSONObject("result").getInt("new_ver");
                                    final String downUrl = jsonObject.getJSONObject("result").getString("link");
                                    // Only new_ver equal to 1 shows the dialog; any other value
                                    // ends the handling silently.
                                    if (hasNew == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final NormalDialog dialog = new NormalDialog(MainTabHostActivity.this);
                                                dialog.a("取消", "确定")
                                                        .b("发现有新版下载, 是否前往更新?")
                                                        .a(1)
                                                        .c(false);

                                                // Of the two listeners passed here, the first only
                                                // dismisses the dialog; the second starts the
                                                // download shown below and then dismisses.
                                                dialog.a(new com.flyco.dialog.a.a() {
                                                             @Override
                                                             public void a() {
                                                                 dialog.dismiss();
                                                             }
                                                         },
                                                        new com.flyco.dialog.a.a() {

                                                            @Override
                                                            public void a() {
                                                                File directory = VideoApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                                                // A random UUID serves as both the download task id
                                                                // and the file name, so each tap produces a distinct
                                                                // task.
                                                                String taskID = UUID.randomUUID().toString();
                                                                String local = directory.getPath() + File.separator + taskID + ".apk";
                                                                com.hjy.http.download.b.a(MainTabHostActivity.this).a(3, taskID, downUrl, new com.hjy.http.download.a.b() {
                                                                    @Override
                                                                    public void a(com.hjy.http.download.d task, int errorCode, String strMsg) {
                                                                    }

                                                                    @Override
                                                                    public void a(com.hjy.http.download.d task, File file) {
                                                                        // 下载完成，跳转安装
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        intent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                                                                        startActivity(intent);
                                                                    }
                                                                });
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                dialog.show();
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // do nothing
                        }
                    });
            // The request is queued on the application-wide Volley queue; failures are ignored by
            // the empty error listener.
            VideoApplication.getInstance().addToRequestQueue(request);
        }
    }


    /**
     * Adds no handling of its own; every key, including back, follows the default dispatch, so
     * lastExitTime is never read here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only delegates, so results reach fragments started through this activity by the default
     * FragmentActivity routing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
