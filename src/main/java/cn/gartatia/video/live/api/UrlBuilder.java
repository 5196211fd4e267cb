/*
 * Builds the common query parameters sent with requests (app version, OS, machine string, market
 * channel and device id) and parses query strings back into maps. initBaseParams fills the shared
 * static baseParams map once. encodeUri and getBaseParameters both call it before use, so callers
 * need no separate setup. encodeUri appends a timestamp plus the base parameters to a Uri.Builder
 * and passes the built Uri to ACkey for encoding. parseQuery and its helper extractQuery do not
 * touch the shared maps.
 */
package cn.gartatia.video.live.api;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.SystemDevice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * @brief 此类用于统一请求的参数，主要包括通用的ver、os等参数
 */
public class UrlBuilder {

    // 通用的参数
    public static Map<String, String> baseParams = new LinkedHashMap<String, String>();

    // 额外参数，需要调用者自行设定
    public static Map<String, String> extraParams = new HashMap<String, String>();

    /*
     * @brief 初始化基础参数
     */
    public static void initBaseParams() {
        LogUtil2.logDebug("UrlUtil", "initBaseParameters");
        // Runs only while the map is empty, so the first call fixes the values for the life of the
        // process and later calls do nothing.
        if (baseParams.size() == 0) {
            Bundle bundle = VideoApplication.getAppMetaData();
            VideoApplication.getInstance();
            String version = VideoApplication.getAppVersionName();

            baseParams.put("ver", version);
            baseParams.put("os", "android");
            baseParams.put("machine", SystemDevice.getInstance().getMachine());
            // The market value comes from the manifest meta-data; a missing bundle or key gives
            // "no_market".
            if (bundle != null && bundle.getString("UMENG_CHANNEL") != null) {
                baseParams.put("market", bundle.getString("UMENG_CHANNEL"));
            } else {

                baseParams.put("market", "no_market");
            }

            // A null or empty device id is sent as "0", so the devid parameter is always present.
            if (TextUtils.isEmpty(SystemDevice.getInstance().deviceId)) {
                baseParams.put("devid", "0");
            } else {
                baseParams.put("devid", SystemDevice.getInstance().deviceId);
            }
        }
    }

    /**
     * 获取当前时间
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 追加时间和基础参数，返回编码后的请求字符串
     */
    public static String encodeUri(Uri.Builder builder) {
        // The timestamp goes in before the base parameters, and baseParams is a LinkedHashMap, so
        // the query order is time, ver, os, machine, market, devid.
        builder.appendQueryParameter("time", currentTime() + "");
        initBaseParams();
        if (baseParams != null && baseParams.size() > 0) {
            for (Map.Entry<String, String> entry : baseParams.entrySet()) {
                System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Uri uri = builder.build();
        uri.toString();
        String szTmpUri;
        // If the ACkey encoding throws, the plain Uri string is returned instead.
        try {
            szTmpUri = ACkey.httpencode(uri);
        } catch (Exception e) {
            szTmpUri = uri.toString();
        }
        return szTmpUri;
    }

    /*
     * @brief 初始化基础参数，并将额外参数转换为HashMap返回
     * @return Map[String, String] 额外参数
     */
    public static Map<String, String> getBaseParameters() {
        Map<String, String> parameter = new HashMap<String, String>();

        // 初始化基础参数
        initBaseParams();

        // The returned map is a fresh copy of extraParams only; baseParams are initialized and
        // logged here but not copied in, and edits to the result leave extraParams unchanged.
        parameter.putAll(extraParams);

        LogUtil2.logDebug("UrlUtil", "baseParameter: " + baseParams + "; ver: " + baseParams.get("ver"));

        return parameter;
    }

    /*
     * @brief 解析URL里的参数，并以Map的格式返回
     * 
     * @param url 待解析的URL
     * 
     * @return Map[String, String] 参数的Name/Value
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> allParam = new HashMap<String, String>();

        String queryString = extractQuery(url);
        if (queryString != null) {
            String[] query = queryString.split("[&]");
            for (String param : query) {
                String[] form = param.split("[=]");
                if (form.length > 1) {
                    allParam.put(form[0], form[1]);
                } else {
                    if (!"".equals(form[0])) {
                        allParam.put(form[0], "");
                    }
                }
            }
        }

        return allParam;
    }

    /**
     * 提取URL中携带的查询字符串（转为小写）
     * 
     * @param url
     *            the url
     * @return the string
     */
    private static String extractQuery(String url) {
        // The whole URL is lowercased, so keys and values in the parsed map are lowercase; a URL
        // with no "?" yields null, and parseQuery then returns an empty map.
        String lowerUrl = url.trim().toLowerCase();
        String[] split = lowerUrl.split("[?]");

        if (lowerUrl.length() > 1 && split.length > 1 && split[1] != null) {
            return split[1];
        }
        return null;
    }
}
