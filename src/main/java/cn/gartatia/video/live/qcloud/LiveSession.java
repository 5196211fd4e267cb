/*
 * Declares fields for a context, an AVContext with its start parameters and a static instance,
 * behind a private empty constructor.
 */
package cn.gartatia.video.live.qcloud;

import android.content.Context;

import com.tencent.av.sdk.AVContext;

/**
 * 直播会话
 */
public class LiveSession {
    private static final String TAG = "LiveSession";
    private Context appContext;
    private AVContext avContext;
    private AVContext.StartParam startParam;
    private static LiveSession instance;

    private LiveSession() {

    }

}
