/*
 * Keeps one long-lived socket for private letters and exposes it to bound clients. initConfig
 * requests the server host, port and signature; the config listener stores them in mConfig and
 * starts ConnectTask, which reloads the letter cache and connects on a background thread, and
 * joinHall then sends the login. SocketClient callbacks are posted to mHandler, so received
 * messages, stops, retries and heartbeats are handled in queue order on the handler's thread.
 * Incoming letters become SixinBean records, are written to CacheSiXinMessageAllBean through the
 * binder, and are announced with an "action_letter_messsage" broadcast. Error replies and network
 * changes go through retryConnect, which throttles reconnects; within this class initConfig is
 * reached only through the STOPRETRYCONNECT message.
 */
package cn.gartatia.video.live.sixin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.room.message.LiveMessage;
import cn.gartatia.video.live.room.message.SocketMessage;
import cn.gartatia.video.live.room.SocketClient;
import cn.gartatia.video.live.sixin.db.CacheSiXinMessageAllBean;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ServiceHelper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MessageCenter extends Service implements SocketClient.RoomListener {
    public static final String TAG = "MessageCenter";
    /**
     * What-codes for mHandler: MESSAGE and ERROR carry a SocketMessage from the socket callbacks,
     * and the others drive stopping, throttled reconnects and the heartbeat chain.
     */
    private static final int MESSAGE = 1;
    private static final int ERROR = 2;
    private static final int STOPCONNECT = 101;
    private static final int STOPRETRYCONNECT = 102;
    private static final int HEARTBEAT = 103;
    /**
     * Window in milliseconds (60 s) used by retryConnect: a retry requested within this span of
     * the last scheduled one counts towards the retry limit.
     */
    private static final int TIME = 60 * 1000;
    private MessageCenterBinder mBinder = new MessageCenterBinder();
    /**
     * The current socket client, or null when none is held; doConnect and stopConnect replace or
     * clear it while holding the service lock.
     */
    private SocketClient mRouter = null;
    /**
     * initConfig only requests config while this is STOP, so it keeps a connect cycle from
     * starting while one is RUNNING; joinHall sets RUNNING, and failures, errors and stopConnect
     * set it back to STOP.
     */
    private MessageCenterStatus mStatus = MessageCenterStatus.STOP;
    /**
     * Built lazily by initConfig and then reused; the config listener writes host, port and sig
     * into it, and ConnectTask and joinHall read them.
     */
    private GlobalSixinConfig mConfig;

    /**
     * Callback for the config request made in initConfig; it is the only place in this class that
     * starts ConnectTask.
     */
    private SimpleRequestListener mLiveConfigListener = new SimpleRequestListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Failure returns the status to STOP so a later retry's initConfig will request the
            // config again.
            mStatus = MessageCenterStatus.STOP;
            super.onErrorResponse(error);
            LogUtil2.logDebug(TAG, "初始化房间失败: ");
        }

        @Override
        public void onResponse(Object response) {
            super.onResponse(response);
            LogUtil2.logDebug(TAG, "初始化房间成功: " + "开始执行异步任务");
            // The response is cast without a check, so it must be a BaseResponseSixinResult
            // carrying a non-null result.
            BaseResponseSixinResult result = (BaseResponseSixinResult) response;
            mConfig.server_host = result.result.server_host;
            mConfig.server_port = result.result.server_port;
            mConfig.sig = result.result.sig;
            // Connecting blocks, so it runs in an AsyncTask instead of on the thread delivering
            // this response.
            ConnectTask connectTask = new ConnectTask();
            connectTask.execute();
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.logDebug(TAG, "--------MessageCenter onCreate---------------");
        registerNetworkReceiver();
    }

    @Override
    public void onDestroy() {
        LogUtil2.logDebug(TAG, "--------MessageCenter onDestroy---------------");
        super.onDestroy();
        unRegisterNetworkReceiver();
        // Clears every pending handler message, including the repeating heartbeat and delayed
        // retries, so none of them runs after the service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        stopConnect();
    }

    /**
     * 停止本服务，主界面未运行时再交给 ServiceHelper 处理
     */
    private void stopService() {
        LogUtil2.logDebug(TAG, "---------MessageCenter stopService-------------");
        stopSelf();
        if (!MainTabHostActivity.isRunning) {
            ServiceHelper.stopService(this);
        }
    }

    /**
     * With status STOP, makes sure mConfig exists with the listener attached once, then requests
     * the config; the answer arrives later through mLiveConfigListener. In any other status the
     * call only logs.
     */
    private void initConfig() {
        LogUtil2.logDebug("SocketRouter", "init MessageCenter");
        if (mStatus == MessageCenterStatus.STOP) {
            if (mConfig == null) {
                mConfig = new GlobalSixinConfig();
                mConfig.setListener(mLiveConfigListener);
            }
            mConfig.getSixinConfig();
            LogUtil2.logDebug("SocketRouter", "init MessageCenter ing");
        }
        LogUtil2.logDebug("SocketRouter", "init MessageCenter end");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The router swap is synchronized because it runs on the ConnectTask background thread while
     * stopConnect can run on the main thread; the blocking connect runs outside the lock. Any
     * previous router is disconnected first, so at most one socket is held.
     */
    private void doConnect(String host, int port) {
        SocketClient router;
        synchronized (this) {
            if (mRouter != null) {
                mRouter.close();
                mRouter = null;
            }
            // An empty host or a non-positive port, such as a config that returned port 0, falls
            // back to a fixed host and port.
            if (TextUtils.isEmpty(host) || port <= 0) {
                host = "203.0.113.10";
                port = 6000;
            }
            LogUtil2.logDebug("SocketRouter", "doConnect: " + host + ":" + port);
            mRouter = new SocketClient(host, port);
            mRouter.setRoomListener(this);
            router = mRouter;
        }
        LogUtil2.logDebug("SocketRouter", "being connect: " + host + ":" + port);
        // connect() blocks the ConnectTask thread; a failed connect ends here, with no login sent
        // and the status left unchanged.
        if (router.connect()) {
            synchronized (this) {
                // stopConnect dropped this router while it was connecting.
                if (router != mRouter) {
                    router.close();
                    return;
                }
                LogUtil2.logDebug("SocketRouter", "connect: ok");
                // Called while still holding the lock, so stopConnect cannot clear mRouter between
                // the identity check and the login send.
                joinHall(true);
            }
        }
        LogUtil2.logDebug("SocketRouter", "being connect end");
    }


    // stop connect
    private synchronized void stopConnect() {
        LogUtil2.logDebug("SocketRouter", "MessageCenter stopConnect");
        LogUtil2.logDebug(TAG, "stopConnect");
        // The socket is torn down while RUNNING, and a router still connecting is dropped, which
        // ends its connect. In other states mRouter is kept, but the status still ends as STOP.
        if (mRouter != null && (mStatus == MessageCenterStatus.RUNNING || !mRouter.isConnected())) {
            mRouter.close();
            mRouter = null;
        }
        if (mStatus != MessageCenterStatus.STOP) {
            mStatus = MessageCenterStatus.STOP;
        }
        LogUtil2.logDebug(TAG, "stop connect end");
    }

    // join hall
    private void joinHall(boolean reading) {
        if (mRouter != null) {
            mStatus = MessageCenterStatus.RUNNING;
            if (mConfig != null) {
                // join hall
                SimpleSixinMessage simpleMessage = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_AP_Login, mConfig.sig);
                //上报当前位置
                simpleMessage.location = VideoApplication.getAddressStr();
                simpleMessage.slocation = VideoApplication.getCity();
                //列表不为空
                if (userSiXinList != null) {
                    //循环列表找到有系统消息的
                    for (int i = 0; i < userSiXinList.size(); i++) {
                        for (int j = 0; j < userSiXinList.get(i).getSiXinMessageList().size(); j++) {
                            if ("system".equals(userSiXinList.get(i).getSiXinMessageList().get(0).msg_type)
                                    && !"gift".equals(userSiXinList.get(i).getSiXinMessageList().get(0).category)) {
                                //取该会话首条系统消息的时间戳
                                simpleMessage.smtime = userSiXinList.get(i).getSiXinMessageList().get(0).timestamp;
                            }
                        }
                    }
                }
                mRouter.send(simpleMessage.getSocketMessage(), false);
            }
        }
    }

    // public send
    private boolean sendMessage(LiveMessage message) {
        if (message != null) {
            if (mRouter != null && mRouter.isConnected()) {
                mRouter.send(message.getSocketMessage(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the LiveMessage overload, for private-letter messages.
     */
    private boolean sendMessage(LiveSixinMessage message) {
        if (message != null) {
            if (mRouter != null && mRouter.isConnected()) {
                mRouter.send(message.getSocketMessage(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an intent whose action comes from the enum value; "extend_error" is added only for a
     * nonzero error code and "extends" only when a result is present. The broadcast goes out even
     * with neither extra, and a null action sends nothing.
     */
    private void broadcastMessage(MessageCenterAction action, SocketMessage socketMessage) {
        if (action != null) {
            Intent messageIntent = new Intent(action.getValue());
            if (socketMessage != null) {
                if (socketMessage.mError != null && socketMessage.mError.getError() != 0) {
                    messageIntent.putExtra("extend_error", socketMessage.mError);
                    LogUtil2.logDebug("SocketRouter", "broadcastMessage error : " + socketMessage.mError.getErrorString());
                }
                if (socketMessage.mResult != null) {
                    messageIntent.putExtra("extends", socketMessage.getSocketMessageValue());
                    LogUtil2.logDebug("SocketRouter", "broadcastMessage result: " + socketMessage.getSocketMessageValue());
                }
            }
            sendBroadcast(messageIntent);
        }
    }

    /**
     * Only messages carrying a result, a private-letter result and a key are handled; anything
     * else is logged and dropped. A nonzero error code takes the error path instead of the type
     * switch.
     */
    private void processSocketMessage(SocketMessage message) {
        if (message != null && message.mResult != null && message.mResult.mSixinResult != null && message.mResult.mSixinResult.mKey != null) {
            if (message.mError != null && message.mError.getError() != 0) {
                processErrorSocketMessage(message);
            } else {
                LogUtil2.logDebug("SocketRouter", "processSocketMessage: " + message.getSocketMessageValue());
                switch (message.mResult.mSixinResult.type) {
                    case Message_Ap_Login:
                        //登录成功 发送心跳
                        isSendHeartbeat = true;
                        SimpleSixinMessage simpleMessage = (SimpleSixinMessage) message.mResult.mSixinResult;
                        //用handler定时发送心跳
                        Message message1 = new Message();
                        message1.obj = simpleMessage;
                        message1.what = HEARTBEAT;
                        mHandler.sendMessageDelayed(message1, 0);
                        break;
                    case Message_Ap_Send_Letter:
                        SimpleSixinMessage simpleMessage2 = (SimpleSixinMessage) message.mResult.mSixinResult;
                        // A reply to an outgoing personal letter clears its failure mark: every
                        // bean with that msg_id gets failure "0" in memory and in the cache.
                        mBinder.updataSiXinBean_failure(simpleMessage2.msg_id, "0");
                        break;
                    case Message_Ap_Family_Letter:
                        SimpleSixinMessage simpleMessage3 = (SimpleSixinMessage) message.mResult.mSixinResult;
                        mBinder.updataSiXinBean_failure(simpleMessage3.msg_id, "0");
                        break;
                    case Message_Ap_Letter_msg:
                        SimpleSixinMessage simpleMessage4 = (SimpleSixinMessage) message.mResult.mSixinResult;
                        String isread = "0";
                        // Despite its name this holds the follow flag ("1" from a follower); it goes
                        // into the peer_followed slot, while isread is always stored as "0".
                        if (simpleMessage4.from_follower) {
                            isread = "1";
                        } else {
                            isread = "0";
                        }
                        SixinBean sixinBean;
                        SixinBean sixinBean1;
                        SixinBean sixinBean2;
                        SixinBean sixinBean3;
                        // Personal and system letters are stored only for the categories gift,
                        // text and image, and family letters for any category; any other
                        // combination stores nothing but is still acknowledged below.
                        if ("personal".equals(simpleMessage4.msg_type) || "system".equals(simpleMessage4.msg_type)) {

                            if ("gift".equals(simpleMessage4.msg_category)) {
                                // Gift letters also fill the gift id, name, image and price slots;
                                // text and image letters leave those slots empty, and family
                                // letters instead fill the family id, name and logo slots.
                                sixinBean = new SixinBean(simpleMessage4.msg_id, simpleMessage4.msg_type, simpleMessage4.msg_category, "1", simpleMessage4.msg_content, simpleMessage4.from_user.uid, simpleMessage4.from_user.nickname, simpleMessage4.from_user.face_s, isread, simpleMessage4.timestamp2, "0", "0", "1", simpleMessage4.gift_info.id, simpleMessage4.gift_info.name, simpleMessage4.gift_info.image, simpleMessage4.gift_info.price, "", "", "", "", "");
                                // false marks the letter as received, so setSiXinBean broadcasts
                                // as soon as the cache accepts it.
                                mBinder.setSiXinBean(sixinBean, false);
                            } else if ("text".equals(simpleMessage4.msg_category)) {
                                sixinBean1 = new SixinBean(simpleMessage4.msg_id, simpleMessage4.msg_type, simpleMessage4.msg_category, "1", simpleMessage4.msg_content, simpleMessage4.from_user.uid, simpleMessage4.from_user.nickname, simpleMessage4.from_user.face_s, isread, simpleMessage4.timestamp2, "0", "0", "1", "", "", "", "", "", "", "", "", "");
                                mBinder.setSiXinBean(sixinBean1, false);
                            } else if ("image".equals(simpleMessage4.msg_category)) {
                                sixinBean2 = new SixinBean(simpleMessage4.msg_id, simpleMessage4.msg_type, simpleMessage4.msg_category, "1", simpleMessage4.msg_content, simpleMessage4.from_user.uid, simpleMessage4.from_user.nickname, simpleMessage4.from_user.face_s, isread, simpleMessage4.timestamp2, "0", "0", "1", "", "", "", "", "", "", "", "", "");
                                mBinder.setSiXinBean(sixinBean2, false);
                            }
                        } else if ("family".equals(simpleMessage4.msg_type)) {
                            sixinBean3 = new SixinBean(simpleMessage4.msg_id, simpleMessage4.msg_type, simpleMessage4.msg_category, "1", simpleMessage4.msg_content, simpleMessage4.from_user.uid, simpleMessage4.from_user.nickname, simpleMessage4.from_user.face_s, isread, simpleMessage4.timestamp2, "0", "0", "1", "", "", "", "", simpleMessage4.to_family.id, simpleMessage4.to_family.name, simpleMessage4.to_family.logo, "", "");
                            mBinder.setSiXinBean(sixinBean3, false);
                        }
                        // Every incoming letter is acknowledged with its msg_id, whether or not a
                        // bean was stored, provided a router exists.
                        SimpleSixinMessage simpleMessage5 = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Letter_ack);
                        simpleMessage5.msg_id = simpleMessage4.msg_id;
                        if (mRouter != null) {
                            mRouter.send(simpleMessage5.getSocketMessage(), false);
                        }
                        break;
                }
                // Runs after every non-error message, including types the switch does not handle.
                processAckSocketMessage(message);
            }
        } else {
            LogUtil2.logDebug("SocketRouter", "message type error" + message);
        }
    }

    // 确认消息的处理，目前为空
    private void processAckSocketMessage(SocketMessage message) {

    }

    /**
     * Every error is broadcast on the MessageCenter_Private action; only codes 100404 and 100405
     * also reset the status to STOP and request a reconnect.
     */
    private void processErrorSocketMessage(SocketMessage message) {
        if (message != null && message.mError != null) {
            LogUtil2.logDebug(TAG, "message Error: " + message.mError.getErrorString());
        }
        if (message != null && message.mError != null) {
            broadcastMessage(MessageCenterAction.MessageCenter_Private, message);
            switch (message.mError.getError()) {
                case 100404:
                case 100405:
                    mStatus = MessageCenterStatus.STOP;
                    retryConnect();
                    break;
            }
        }
    }


    private int mRetryCount = 0;
    private long mLastRetryTime = 0;

    /**
     * Retries requested less than TIME apart are counted and at most five are scheduled in a row.
     * Example: the first call sees a span from 0 and resets the count; calls 10 s apart then give
     * counts 1 to 4, each still scheduled; the sixth gives 5 and is dropped without moving
     * mLastRetryTime. A call 60 s or more after the last scheduled retry resets the count to 0.
     */
    private void retryConnect() {
        // 1.time
        long newTime = System.currentTimeMillis();
        long span = newTime - mLastRetryTime;
        if (span < TIME) {
            mRetryCount++;
        } else {
            mRetryCount = 0;
        }
        // 固定次数内重试
        Random random = new Random();
        if (mRetryCount < 5) {
            mLastRetryTime = newTime;
            // nextInt(5) yields 0 to 4, so the reconnect is delayed by 1000 to 5000 ms.
            mHandler.sendEmptyMessageDelayed(STOPRETRYCONNECT, Long.parseLong("" + ((random.nextInt(5) + 1) * 1000)));
        }
    }

    /**
     * Socket callbacks, network events and retries all go through this handler, so message
     * processing, stopping and reconnecting run one at a time in queue order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil2.logDebug("SocketRouter", "handleMessage msg: " + msg);
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case MESSAGE:
                        if (msg.obj instanceof SocketMessage) {
                            SocketMessage msg1 = (SocketMessage) msg.obj;
                            LogUtil2.logDebug("SocketRouter", "message type error" + msg1);
                            processSocketMessage(msg1);
                        }
                        break;
                    case STOPCONNECT:
                        stopConnect();
                        break;
                    case STOPRETRYCONNECT:
                        // Stopping first leaves the status at STOP, which initConfig requires
                        // before it requests the config again.
                        stopConnect();
                        initConfig();
                        break;
                    case HEARTBEAT:
                        // Drops any queued heartbeat before rescheduling, so at most one heartbeat
                        // chain is pending; a second login reply restarts the chain instead of
                        // doubling it.
                        mHandler.removeMessages(HEARTBEAT);
                        final SimpleSixinMessage simpleMessage = (SimpleSixinMessage) msg.obj;
                        if (mRouter != null) {
                            // A heartbeat is only sent for an account whose uid is not "0" and
                            // after a login reply; otherwise the chain keeps rescheduling without
                            // sending.
                            if (!"0".equals(AccountManager.getAccount().uid) && isSendHeartbeat) {
                                SimpleSixinMessage heartBeatMessage = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_AP_Heartbeat);
                                mRouter.send(heartBeatMessage.getSocketMessage(), false);
                            }
                        }
                        final Message message2 = new Message();
                        message2.obj = simpleMessage;
                        message2.what = HEARTBEAT;
                        // hbtime is in seconds, for example "30" gives 30000 ms; a non-numeric
                        // hbtime makes Integer.parseInt throw a NumberFormatException on the
                        // handler thread.
                        mHandler.sendMessageDelayed(message2, Integer.parseInt(simpleMessage.hbtime) * 1000);
                        break;
                    case ERROR:
                        if (msg.obj instanceof SocketMessage) {
                            SocketMessage msg2 = (SocketMessage) msg.obj;
                            LogUtil2.logDebug("SocketRouter", "msg2.error: " + msg2.mError);
                            if (msg2.mError != null) {
                                processErrorSocketMessage(msg2);
                            }
                        }
                        break;
                }
            }
        }
    };


    /**
     * Set when the login reply arrives; the HEARTBEAT case reads it before each send.
     */
    private boolean isSendHeartbeat = false;

    @Override
    public void OnMessageReceived(SocketMessage obj) {
        if (obj != null) {
            Message message = new Message();
            if (obj.mError != null && obj.mError.getError() != 0) {
                message.what = ERROR;
            } else {
                message.what = MESSAGE;
            }
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void OnSocketError(SocketMessage obj) {
        if (obj != null) {
            Message message = new Message();
            message.what = ERROR;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }


    /**
     * Runs only from the config listener, after mConfig has been filled with host, port and sig.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (mConfig != null) {
                if (mCacheSiXinMessageAllBean != null) {
                    mCacheSiXinMessageAllBean = null;
                }
                if (userSiXinList != null) {
                    userSiXinList = null;
                }
                // A fresh cache object is built on every connect, and both lists are taken from
                // it, so the lists the binder hands out are replaced; callers still holding the
                // old lists keep the old objects.
                mCacheSiXinMessageAllBean = new CacheSiXinMessageAllBean();
                userSiXinList = mCacheSiXinMessageAllBean.getUserSiXinList();
                allSiXinBeanList = mCacheSiXinMessageAllBean.getAllSiXinBeanList();
                LogUtil2.logDebug("SocketRouter", "begin connect");
                doConnect(mConfig.server_host, mConfig.server_port);
            } else {
                // Without a config nothing connects and the status returns to STOP so a later
                // initConfig can try again.
                mStatus = MessageCenterStatus.STOP;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }


    /**
     * 注册网络状态广播接收者
     */
    private void registerNetworkReceiver() {
        // Listens for the system connectivity change broadcast; each change is handled by
        // NetStateReceiver.onReceive.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (networkBroadcast == null) {
            networkBroadcast = new NetStateReceiver();
        }
        registerReceiver(networkBroadcast, filter);
    }

    /**
     * 取消监听网络变化的更新
     */
    private void unRegisterNetworkReceiver() {
        if (networkBroadcast != null) {
            unregisterReceiver(networkBroadcast);
        }
    }

    private NetStateReceiver networkBroadcast = new NetStateReceiver();

    public class NetStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo.State wifiState = null;
            NetworkInfo.State mobileState = null;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                    wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                }
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                    mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                }
            }
            LogUtil2.logDebug(TAG, "onReceive: " + wifiState + "; mobileState: " + mobileState);
            if (wifiState != null && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {
                LogUtil2.logDebug(TAG, "obtain stop reconnect");
                retryConnect();
            } else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {
                LogUtil2.logDebug(TAG, "obtain stop");
                // Posted instead of calling stopConnect directly so the stop runs in order with
                // the other handler work.
                mHandler.obtainMessage(STOPCONNECT).sendToTarget();
            } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                retryConnect();
                LogUtil2.logDebug(TAG, "obtain stop reconnect 2");
            }
        }
    }


    /**
     * Cache object and its two lists are created by ConnectTask and shared with joinHall and the
     * binder's worker threads; they stay null until the first ConnectTask runs.
     */
    public CacheSiXinMessageAllBean mCacheSiXinMessageAllBean = null;
    private List<UserSiXinMessageBean> userSiXinList = null;
    private List<SixinBean> allSiXinBeanList = null;
    /**
     * A single worker thread, so setSiXinBean cache writes run one at a time in the order they
     * were submitted.
     */
    private final Executor mLetterWorker = Executors.newSingleThreadExecutor();


    /**
     * Interface handed to bound clients: it sends messages and reads or edits the cached letters.
     * Most edits run on a new thread, change the in-memory lists first and then persist through
     * the cache object.
     */
    public class MessageCenterBinder extends Binder {
        public boolean sendMessage(LiveMessage message) {
            return MessageCenter.this.sendMessage(message);
        }

        public boolean sendMessage(LiveSixinMessage message) {
            return MessageCenter.this.sendMessage(message);
        }

        /**
         * True only while a router exists and reports itself connected.
         */
        public boolean isActive() {
            if (MessageCenter.this != null) {
                if (MessageCenter.this.mRouter != null) {
                    return MessageCenter.this.mRouter.isConnected();
                }
            }
            return false;
        }

        /**
         * Drops the current connection and asks for a reconnect; the reconnect goes through
         * retryConnect's throttle, so after five close-together retries no new connection is
         * scheduled.
         */
        public void ChangeUser() {
            stopConnect();
            retryConnect();
        }

        public void killService() {
            stopService();
        }

        /**
         * Returns the shared list itself, which is null before the first ConnectTask and replaced
         * on each later one.
         */
        public List<UserSiXinMessageBean> getUserSiXinList(){
            return userSiXinList;
        }

        public List<SixinBean> getAllSiXinBeanList(){
            return allSiXinBeanList;
        }

        /**
         * The writes run one at a time on one worker, in call order; a broadcast is only sent if the
         * cache accepted the bean. Messages sent by this user broadcast after 3 s; received ones at once.
         */
        public void setSiXinBean(final SixinBean sixinBean, final boolean isSend) {
            mLetterWorker.execute(new Runnable() {
                @Override
                public void run() {
                    // Dereferences the cache object, so ConnectTask must have run before any bean
                    // is stored.
                    if (mCacheSiXinMessageAllBean.addSiXinBean(sixinBean)) {
                        if (isSend) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("action_letter_messsage");
                                    sendBroadcast(intent);
                                }
                            }, 3 * 1000);
                        } else {
                            Intent intent = new Intent("action_letter_messsage");
                            sendBroadcast(intent);
                        }
                    }
                }
            });
        }

        /**
         * Sets failure on every bean with this msgid in the per-user lists and the flat list,
         * updates the cache, then broadcasts "action_letter_messsage". It expects both lists and
         * the cache to have been set by ConnectTask.
         */
        public void updataSiXinBean_failure(final String msgid, final String failure) {
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < userSiXinList.size(); i++) {
                        for (int j = 0; j < userSiXinList.get(i).getSiXinMessageList().size(); j++) {
                            if (msgid.equals(userSiXinList.get(i).getSiXinMessageList().get(j).msgid)) {
                                userSiXinList.get(i).getSiXinMessageList().get(j).failure = failure;
                            }
                        }
                    }
                    for (int i = 0; i < allSiXinBeanList.size(); i++) {
                        if (msgid.equals(allSiXinBeanList.get(i).msgid)) {
                            allSiXinBeanList.get(i).failure = failure;
                        }
                    }
                    mCacheSiXinMessageAllBean.updataSiXinBean_failure(msgid, failure);
                    Intent intent = new Intent("action_letter_messsage");
                    sendBroadcast(intent);
                }
            }.start();
        }

        /**
         * Marks every message in the conversation with this uid; a null list returns before the
         * cache is touched, and an empty uid matches nothing in memory but is still passed to the
         * cache.
         */
        public void updataSiXinUser_isread(final String uid, final String isread) {
            new Thread() {
                @Override
                public void run() {
                    if (userSiXinList == null) {
                        return;
                    }
                    for (int i = 0; i < userSiXinList.size(); i++) {
                        if (!TextUtils.isEmpty(uid) && uid.equals(userSiXinList.get(i).uid)) {
                            for (int j = 0; j < userSiXinList.get(i).getSiXinMessageList().size(); j++) {
                                userSiXinList.get(i).getSiXinMessageList().get(j).isread = isread;
                            }
                        }
                    }
                    mCacheSiXinMessageAllBean.updataSiXinUser_isread(uid, isread);
                }
            }.start();
        }

        /**
         * Matches family beans in the flat list by reserve1; the cache is updated only when that
         * list exists.
         */
        public void updataSiXinFamily_isread(final String fid, final String isread) {
            new Thread() {
                @Override
                public void run() {
                    if (allSiXinBeanList != null) {
                        for (int i = 0; i < allSiXinBeanList.size(); i++) {
                            if (fid.equals(allSiXinBeanList.get(i).reserve1)) {
                                allSiXinBeanList.get(i).isread = isread;
                            }
                        }
                        mCacheSiXinMessageAllBean.updataSiXinFamily_isread(fid, isread);
                    }
                }
            }.start();
        }

        /**
         * Each conversation is compared by uid against every entry of the given list, and all of
         * its messages take the new flag; entries with an empty uid match nothing. The cache is
         * updated only when the in-memory list exists.
         */
        public void updataSiXinList_isread(final ArrayList<UserSiXinMessageBean> list, final String isread) {
            new Thread() {
                @Override
                public void run() {
                    if (userSiXinList != null) {
                        for (int i = 0; i < userSiXinList.size(); i++) {
                            for (int j = 0; j < list.size(); j++) {
                                if (!TextUtils.isEmpty(list.get(j).uid) && list.get(j).uid.equals(userSiXinList.get(i).uid)) {
                                    for (int k = 0; k < userSiXinList.get(i).getSiXinMessageList().size(); k++) {
                                        userSiXinList.get(i).getSiXinMessageList().get(k).isread = isread;
                                    }
                                }
                            }
                        }
                        mCacheSiXinMessageAllBean.updataSiXinList_isread(list, isread);
                    }
                }
            }.start();
        }

        /**
         * Sets the flag on every message of every conversation, then on the whole cache; nothing
         * happens while the list is null.
         */
        public void updataSiXinAll_isread(final String isread) {
            new Thread() {
                @Override
                public void run() {
                    if (userSiXinList != null) {
                        for (int i = 0; i < userSiXinList.size(); i++) {
                            for (int j = 0; j < userSiXinList.get(i).getSiXinMessageList().size(); j++) {
                                userSiXinList.get(i).getSiXinMessageList().get(j).isread = isread;
                            }
                        }
                        mCacheSiXinMessageAllBean.updataSiXinAll_isread(isread);
                    }
                }
            }.start();
        }

        /**
         * Removes every conversation with this uid; i-- after a removal rechecks the index the
         * next element shifted into, so matches at indexes 2 and 3 are both removed.
         */
        public void deleteSiXinUser(final String uid) {
            new Thread() {
                @Override
                public void run() {
                    if (userSiXinList == null) {
                        return;
                    }
                    for (int i = 0; i < userSiXinList.size(); i++) {
                        if (!TextUtils.isEmpty(uid) && uid.equals(userSiXinList.get(i).uid)) {
                            userSiXinList.remove(i);
                            i--;
                        }
                    }
                    mCacheSiXinMessageAllBean.deleteSiXinUser(uid);
                }
            }.start();
        }

        /**
         * Removes every flat-list bean whose reserve1 equals fid, using the same i-- step, then
         * deletes the family from the cache.
         */
        public void deleteSiXinFamily(final String fid) {
            new Thread() {
                @Override
                public void run() {
                    if (allSiXinBeanList == null) {
                        return;
                    }
                    for (int i = 0; i < allSiXinBeanList.size(); i++) {
                        if (!TextUtils.isEmpty(fid) && fid.equals(allSiXinBeanList.get(i).reserve1)) {
                            allSiXinBeanList.remove(i);
                            i--;
                        }
                    }
                    mCacheSiXinMessageAllBean.deleteSiXinFamily(fid);
                }
            }.start();
        }

    }

    /**
     * initConfig acts only in STOP; joinHall sets RUNNING, while stopConnect, error replies and
     * config failures set STOP.
     */
    public enum MessageCenterStatus {
        BEGIN,
        STOP,
        RUNNING
    }

}
