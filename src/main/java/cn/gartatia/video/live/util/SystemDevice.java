/*
 * Collects device facts once, in a lazily created singleton built from the application context:
 * version strings, processor count, cpu0's maximum frequency, the model and the Android id. Each
 * field keeps its default when its lookup fails. The two level getters are static and read stored
 * preferences, so they never touch the instance.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;

import cn.gartatia.video.live.app.VideoApplication;

/** What the requests report of this device: app and OS versions, CPU, model and id, and its stored video level. */
public class SystemDevice {

    public enum MachineLever { High, Mid, Low }

    private static SystemDevice instance;

    public String appVersion = "";
    public String osVersion = Build.VERSION.RELEASE;
    public int cpuNum = Runtime.getRuntime().availableProcessors();
    public String cpuFrequency = "0";
    public String deviceModel = Build.MODEL;
    public String deviceId = "";

    private SystemDevice(Context context) {
        try {
            // A failure here is printed, and appVersion keeps its initial value.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // Reads the Linux cpufreq maximum for cpu0, which is text in kHz. If the file is
            // missing or unreadable, cpuFrequency stays "0".
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            cpuFrequency = reader.readLine().trim();
            reader.close();
        } catch (Exception e) {
            // no frequency file on this device
        }
    }

    public static synchronized SystemDevice getInstance() {
        if (instance == null) {
            // Built from the application context, so the singleton holds no screen's context.
            instance = new SystemDevice(VideoApplication.getInstance());
        }
        return instance;
    }

    public String getMachine() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The new replay player (ExoPlayer 2) needs Android 4.1 or later. */
    public boolean supportsNewPlayer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static MachineLever getMachineLever() {
        return SharedPreferencesUtil.getMachineLever();
    }

    public static MachineLever getMachineVideoLever() {
        return SharedPreferencesUtil.getMachineVideoLever();
    }
}
