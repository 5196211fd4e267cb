/*
 * Stores and reads single values in the "share_date" preferences file. The typed SharedPreferences
 * call is chosen from the runtime class name of the value or of the default.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
    // 存储
    public static void putSharedValue(Context cntext, String key, Object value) {
        // The simple class name drives the branch, so passing 5 autoboxes to Integer and goes to
        // putInt. A null value throws here. Types other than String, Integer, Boolean, Float and
        // Long write nothing, but commit still runs.
        final String tpye = value.getClass().getSimpleName();
        SharedPreferences sharedataPre = cntext.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedataPre.edit();// 获取编辑器
        if ("String".equals(tpye)) {
            edit.putString(key, (String) value);
        } else if ("Integer".equals(tpye)) {
            edit.putInt(key, (Integer) value);
        } else if ("Boolean".equals(tpye)) {
            edit.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(tpye)) {
            edit.putFloat(key, (Float) value);
        } else if ("Long".equals(tpye)) {
            edit.putLong(key, (Long) value);
        }
        edit.commit();
    }

    // 取出
    public static Object getSharedValue(Context cntext, String key, Object dfvalue) {
        Object value = null;
        // The default's type picks the getter, so the default must be non-null. If it is not one
        // of the five handled types, the result is null.
        final String tpye = dfvalue.getClass().getSimpleName();
        SharedPreferences sharedataPre = cntext.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        if ("String".equals(tpye)) {
            value = sharedataPre.getString(key, (String) dfvalue);
        } else if ("Integer".equals(tpye)) {
            value = sharedataPre.getInt(key, (Integer) dfvalue);
        } else if ("Boolean".equals(tpye)) {
            value = sharedataPre.getBoolean(key, (Boolean) dfvalue);
        } else if ("Float".equals(tpye)) {
            value = sharedataPre.getFloat(key, (Float) dfvalue);
        } else if ("Long".equals(tpye)) {
            value = sharedataPre.getLong(key, (Long) dfvalue);
        }
        return value;
    }

}
