/*
 * Holds the process-wide objects that the rest of the app reaches through static getters: the app
 * instance and context, a lazily created Volley request queue with two image loaders, the
 * QCSession, the cached recent-emoji list and the last known location. onCreate sets the static
 * instance before any other setup, because helpers such as UrlBuilder and AccountManager read
 * package info and meta-data through it. The recent-emoji list is loaded from a file on first use
 * and written back by notifyRefresh. Location is requested once at startup and kept in static
 * fields.
 */
package cn.gartatia.video.live.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.BitmapLruCache;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.qcloud.QCSession;
import cn.gartatia.video.live.room.control.QavsdkControl;
import cn.gartatia.video.live.sixin.GlobalSixinConfig;
import cn.gartatia.video.live.util.LocalStore;
import cn.gartatia.video.live.util.SystemDevice;
import cn.gartatia.video.live.widget.EmojiPanel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hjy.http.download.DownloadConfiguration;
import com.hjy.http.download.b;

import java.util.ArrayList;
import java.util.List;

public class VideoApplication extends Application {
    public static final String TAG = VideoApplication.class.getSimpleName();


    private static VideoApplication instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader smallImageLoader;
    private BitmapLruCache bitmapCache;
    private List<Integer> integerList;

    private static String addressStr;
    private static String city;

    // QCSession会话
    private QCSession qcSession = null;
    // QAVSDK操作封装
    private QavsdkControl avsdkControl = null;

    @Override
    public void onCreate() {
        // MultiDex.install runs before super.onCreate so that classes in secondary dex files can
        // be loaded during the rest of startup.
        MultiDex.install(this);
        super.onCreate();
        // Static getters such as getAppVersionName and getAppMetaData dereference instance, so
        // they work only after this assignment.
        instance = this;
        appContext = this;
        //私信配置
        GlobalSixinConfig mc=new GlobalSixinConfig();
        mc.setListener(new SimpleRequestListener(){});
        GlobalSixinConfig.getSixinConfig();
        AppConfig.fetchConfig();

        //设备信息
        SystemDevice.getInstance();
        // The session is created at startup; initQcSession does nothing if a session already
        // exists.
        initQcSession();
        initDownloader();
        initLocation();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The session is stopped and its AV context destroyed only when both exist.
        if (qcSession != null && qcSession.getAVContext() != null){
            qcSession.stop();
            qcSession.getAVContext().destroy();
        }
    }

    /**
     * 初始化文件下载模块
     */
    private void initDownloader(){
        //初始化下载配置
        DownloadConfiguration downSettings = new DownloadConfiguration.Builder(
                getApplicationContext())
                .a(getExternalCacheDir())
                .a(5)
                .b(4).a();


        b.a(getContext()).a(downSettings);
    }

    /**
     * 获取上下文
     */
    public static Context getContext() {
        return appContext;
    }

    public void initQcSession(){
        if (null == qcSession){
            qcSession = new QCSession(this);
        }
    }

    public QCSession getQcSession(){
        return this.qcSession;
    }

    public static synchronized VideoApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {

        // Created on first use and reused afterwards; both image loaders share this queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public ImageLoader getSmallImageLoader(){
        // Called for its side effect of creating requestQueue, which the loader constructor below
        // reads directly.
        getRequestQueue();
        if (smallImageLoader == null) {
            // The small loader has its own cache, separate from bitmapCache; cover, background and
            // no-mem image requests all go through it.
            smallImageLoader = new ImageLoader(requestQueue, new BitmapLruCache(1));
        }
        return smallImageLoader;
    }

    public ImageLoader getImageLoader() {
        getRequestQueue();

        if (imageLoader == null) {
            // The main loader's cache is kept in bitmapCache; face images also use this loader.
            bitmapCache = new BitmapLruCache();
            imageLoader = new ImageLoader(requestQueue, bitmapCache);
        }

        return imageLoader;
    }

    public ImageLoader getImageLoaderNoMem() {
        return getSmallImageLoader();
    }

    public ImageLoader getCoverImageLoader() {
        return getSmallImageLoader();
    }

    public ImageLoader getBackgroundImageLoader() {
        return getSmallImageLoader();
    }

    public ImageLoader getFaceImageLoader() {
        return getImageLoader();
    }

    /** Leaving a room frees the loader (and cache) of its cover and background images. */
    public void onRoomExit() {
        // Dropping the reference makes the next getSmallImageLoader call build a new loader and
        // cache, so the old cached bitmaps are no longer referenced from here.
        smallImageLoader = null;
    }

    public <T> void addRequest(Request<T> req) {
        addToRequestQueue(req);
    }

    @SuppressWarnings("unchecked")
    public List<Integer> getEmojiRecentlyList() {
        if (integerList == null) {
            // Read from the EmojiPanel recent file only once; a null result becomes an empty list,
            // and either way the list is cached in integerList.
            integerList = (List<Integer>) LocalStore.loadObjectFromFile(this, EmojiPanel.recentFileName);
            if (integerList == null) {
                integerList = new ArrayList<Integer>();
            }
        }
        return integerList;
    }

    /** Puts the emoji first in the recent list, keeps at most max entries and saves the list. */
    public void addEmojiRecentlyList(Integer emoji, int max) {
        List<Integer> list = getEmojiRecentlyList();
        // emoji is an Integer, so this calls remove(Object) and deletes the existing entry rather
        // than an index. Example: adding 7 to [3,7,9] with max 3 gives [7,3,9], and then adding 5
        // gives [5,7,3].
        list.remove(emoji);
        list.add(0, emoji);
        while (list.size() > max) {
            list.remove(list.size() - 1);
        }
        // notifyRefresh writes the updated list back to the file.
        notifyRefresh();
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every queued request carries TAG, so the queue can cancel them together by tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public static String getAppPackageName() {
        return instance.getPackageName();
    }

    public static String getAppVersionName() {
        PackageManager manager = instance.getPackageManager();
        String versionName;
        try {
            PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, "1.0" is reported as the version.
            versionName = "1.0";
        }
        return versionName;
    }

    public static String getPackInfo() {
        return getAppVersionName();
    }

    public static Bundle getApplicationMetaData() {
        return getAppMetaData();
    }

    public static Bundle getAppMetaData() {
        try {
            PackageManager packageManager = instance.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(instance.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                // The manifest meta-data bundle is null when the app declares none, and this
                // method also returns null when the lookup fails.
                return applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void refresh() {
        notifyRefresh();

    }

    public void notifyRefresh() {

        // Saves only after the list has been loaded, so a refresh before any emoji access writes
        // nothing.
        if (integerList != null) {
            LocalStore.saveObjectToFile(this, integerList, EmojiPanel.recentFileName);
        }
    }

    public static String getVersionName(Context context){
        PackageInfo info = getPackageInfo2(context);
        return info.versionName;
    }

    private static PackageInfo getPackageInfo2(Context context){
        PackageInfo packageInfo = null;
        try {
            // Any exception from the lookup is printed and gives a null result.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    16384);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static long currentTimeMillis() {
        return getCurrentTimeMillis();
    }

    public static  long getCurrentTimeMillis(){
        return System.currentTimeMillis();
    }

    private void initLocation(){
        final LocationClient locationClient = new LocationClient(getContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The listener keeps the first reported address and city in static fields and then
                // stops the client, so location is fetched once per process; getAddressStr and
                // getCity return null until this callback runs.
                addressStr = location.getAddrStr();
                city = location.getCity();
                locationClient.stop();
            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);          //返回详细地址
        locationClient.setLocOption(option);
        locationClient.start();
    }


    public static String getAddressStr() {
        return addressStr;
    }

    public static String getCity() {
        return city;
    }
}
