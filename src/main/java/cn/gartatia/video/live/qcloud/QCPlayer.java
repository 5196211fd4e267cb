/*
 * Places Tencent AV video surfaces and member overlays inside a GL container that becomes the
 * content pane of a GLRootView added to the given root view. The constructor builds that GL tree
 * and a pool of three free GLVideoView tiles, then hands the renderer manager to the session's
 * AVContext. The public open and close methods change the ordered mShowingViews list and the free
 * pool, resize the root view for a publisher, then post a message. The Handler then runs
 * updateLayoutVideoView, which stacks each entry upward from the bottom right. loadingViewMap
 * keeps one overlay per member identifier across these calls, and onDestroy nulls the context so
 * later posted passes do nothing.
 */
package cn.gartatia.video.live.qcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.room.control.ui.GLContainerView;
import cn.gartatia.video.live.room.control.ui.GLRootView;
import cn.gartatia.video.live.room.control.ui.GLVideoView;
import cn.gartatia.video.live.room.presenter.LiveRoomContract2;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;

import com.tencent.av.opengl.GraphicRendererMgr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * 腾讯云视频播放器
 */
public class QCPlayer extends GLContainerView {

    public static final String TAG = QCPlayer.class.getSimpleName();

    private View toDeleteView1;
    private View toDeleteView2;

    /**
     * When true, no full-screen main view is created, and the whole root view is shrunk and moved
     * to hold only the stacked member tiles.
     */
    boolean isPubUser = false;
    Activity mContext = null;
    GraphicRendererMgr mGraphicRenderMgr = null;
    ViewGroup mRootView = null;
    GLRootView mGlRootView = null;

    GLVideoView mMainVideoView = null;
    /**
     * mGLVideos holds every tile ever created, while mGLVideoViews is the pool of tiles not
     * assigned to a member. Tiles are taken from its head and returned by collectGLVideoView.
     */
    GLVideoView[] mGLVideos = null;
    LinkedList<GLVideoView> mGLVideoViews = new LinkedList<>();

    ViewGroup mSmallRecorderView = null;
    /**
     * Key under which the recorder preview is stored in mShowingViews, so it is stacked and
     * removed like a member entry.
     */
    private static final String RECORDER_ID = "-1";
    /**
     * Message code whose handling runs updateLayoutVideoView.
     */
    private static final int Update_Video_View = 1;

    private final LiveRoomContract2.UserProvider provider;

    /**
     * initQQGlView reads mContext, mRootView and isPubUser, so they must be set before it runs;
     * provider is only used later from layout passes and click listeners.
     */
    public QCPlayer(Activity context, ViewGroup rootView, boolean createPubUser, LiveRoomContract2.UserProvider provider) {
        mContext = context;
        mRootView = rootView;
        isPubUser = createPubUser;
        mGraphicRenderMgr = GraphicRendererMgr.getInstance();
        initQQGlView();
        initCameraPreview();
        this.provider = provider;
    }

    private void collectGLVideoView(GLVideoView va) {
        mGLVideoViews.add(va);
    }

    /**
     * poll returns null once all tiles are in use, which openMemberVideo treats as no tile
     * available.
     */
    private GLVideoView getNoUseGLVideoView() {
        LogUtil2.logDebug(TAG, "getNoUseGLVideoView");
        return mGLVideoViews.poll();
    }

    /**
     * Each new tile is added as a child of this container and also put in the pool, so all sz
     * tiles start out free.
     */
    private void initGLVideoViews(int sz) {
        if (mGLVideos != null) {
            cleanGLVideoViews();
        }
        mGLVideos = new GLVideoView[sz];
        for (int i = 0; i < sz; i++) {
            mGLVideos[i] = new GLVideoView(mContext, mGraphicRenderMgr);
            mGLVideos[i].setVisibility(1);
            mGLVideos[i].setRotation(0);
            mGLVideos[i].setBackgroundColor(mContext.getResources().getColor(R.color.white));
            this.addView(mGLVideos[i]);
            mGLVideoViews.add(mGLVideos[i]);
        }
    }

    /**
     * Releases and resets every tile in mGLVideos and empties the pool; the tiles themselves stay
     * in mGLVideos.
     */
    private void cleanGLVideoViews() {
        for (GLVideoView video : mGLVideos) {
            video.release();
            video.reset();
        }
        mGLVideoViews.clear();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onDestroy() {
        // With mContext null, any layout message still queued returns early in
        // updateLayoutVideoView instead of touching released views.
        mContext = null;
        mRootView = null;
        this.removeAllView();
        mShowingViews.clear();
        cleanGLVideoViews();
        mGlRootView.setOnTouchListener(null);
        mGlRootView.setContentPane(null);
        mGraphicRenderMgr = null;
        mGlRootView = null;
    }

    /**
     * The recorder is sized to a square of the preview width and added as neither playing nor
     * loading. Layout therefore only moves it with setX/setY, and since it is appended it sits
     * above entries already in the stack.
     */
    public void setRecorderView(ViewGroup view) {
        LogUtil2.logDebug(TAG, "setRecorderView record: " + view);
        mSmallRecorderView = view;
        ViewGroup.LayoutParams ly = mSmallRecorderView.getLayoutParams();
        ly.height = ly.width = VideoQualityConfig.getPreviewWidth();
        mSmallRecorderView.setVisibility(View.VISIBLE);
        mSmallRecorderView.setLayoutParams(ly);
        this.addView(RECORDER_ID, false, mSmallRecorderView, false);
        this.layoutVideoView();
        mSmallRecorderView.invalidate();
    }

    /**
     * Does nothing when no recorder view is set.
     */
    public void removeRecorderView() {
        LogUtil2.logDebug(TAG, "removeRecorderView");
        if (mSmallRecorderView != null) {
            mSmallRecorderView.setVisibility(View.GONE);
            this.removeView(RECORDER_ID);
            this.layoutVideoView();
            mSmallRecorderView.invalidate();
            mSmallRecorderView = null;
        }
    }

    void initQQGlView() {
        // Clears whatever the root view held, then fills it with a new GLRootView whose content
        // pane is set to this container only after the main view and tiles are added.
        mRootView.removeAllViews();
        mGlRootView = new cn.gartatia.video.live.room.control.ui.GLRootView(mContext);
        mRootView.addView(mGlRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView.setBackgroundResource(R.color.transparent);

        if (!isPubUser) {
            mMainVideoView = new GLVideoView(mContext.getApplicationContext(), mGraphicRenderMgr);
            mMainVideoView.setVisibility(1);
            mMainVideoView.setRotation(0);
            this.addView(mMainVideoView);
        } else {
            // A publisher gets a transparent GL surface placed as a media overlay, so the camera
            // content behind it shows through around the tiles.
            mGlRootView.setZOrderMediaOverlay(true);
            mGlRootView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            setBackground(null);
            setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        // Only three tiles exist, so at most three members can play at once; openMemberVideo gives
        // up when the pool is empty.
        initGLVideoViews(3);
        mGlRootView.setContentPane(this);
    }

    /**
     * 为AVContext设置渲染器
     */
    void initCameraPreview() {
        // Requires the application's session to already hold an AVContext; passes a null holder
        // along with the renderer manager.
        VideoApplication.getInstance().getQcSession().getAVContext().setRenderMgrAndHolder(mGraphicRenderMgr, null);
    }

    /**
     * 视频布局，决定每个视频View在父View中的位置
     */
    private void updateLayoutVideoView() {
        if (mContext == null) {
            return;
        }
        int l = 0, t = 0, r = 0, b = 0;
        int nMainVideoRight = 0;
        int nMainVideoHeight = 0;
        int nVideoWidth = 0;

        int nSubVideoLeft = 0;
        int nSubVideoBottom = 0;
        // nDeltaWidth and nRightMargin are used as raw pixels, while nTopMargin is converted with
        // dpToPx.
        int nDeltaWidth = 6;
        int nRightMargin = 10;
        int nTopMargin = 60;

        int width = this.getWidth();
        int height = this.getHeight();
        LogUtil2.logDebug(TAG, "width: " + width + "height: " + height + "; size: " + mShowingViews.size());
        // Skips the pass until the container has been measured; onLayout will post another one.
        if (width == 0 || height == 0) {
            return;
        }
        if (isPubUser) {
            // A publisher lays out against the screen width and the content height minus 25dp
            // rather than its own size.
            width = UiUtil.getScreenWidth();
            height = UiUtil.getContentHeight(mContext) - UiUtil.dpToPx(25);
        }

        // Example with width 720, height 1280 and dpToPx(60) = 120: the stack's right edge is 710
        // and its bottom is 1160, in both the main and sub coordinate sets.
        nMainVideoRight = width - nRightMargin;
        nMainVideoHeight = height - UiUtil.dpToPx(nTopMargin);
        nSubVideoLeft = width - nRightMargin;
        nSubVideoBottom = height - UiUtil.dpToPx(nTopMargin);
        nVideoWidth = VideoQualityConfig.getPreviewWidth();

        int m = mShowingViews.size();

        // A publisher moves the whole root view so its right edge is at the stack's right edge and
        // it spans m tiles up from the bottom. With no entries it is pushed just off screen. Tile
        // coordinates then become local to the root view: left is one tile width and bottom is m
        // tile heights.
        if (isPubUser) {
            if (m == 0) {
                mRootView.setX(width + 10);
                mRootView.setY(height);
            } else {
                mRootView.setX(nSubVideoLeft - nVideoWidth);
                mRootView.setY(nSubVideoBottom - nVideoWidth * m);
            }
            LogUtil2.logDebug(TAG, "pub rootview X: " + (nSubVideoLeft - nVideoWidth) + "; Y: " + (nSubVideoBottom - nVideoWidth * m));
            nSubVideoLeft = nVideoWidth;
            nSubVideoBottom = nVideoWidth * m;
        } else {
            // A viewer's main video fills the whole container behind the tiles.
            mMainVideoView.layout(0, 0, width, height);
        }

        LogUtil2.logDebug(TAG, "LayoutVideoView size: " + mShowingViews.size());
        // Entry i covers one tile height ending i tiles above the bottom, shifted up a further i*6
        // px. For example, with preview width 200 and bottom 1160, entry 1 gets top 1160-400-6 =
        // 754 and bottom 1160-200-6 = 954.
        for (int i = 0; i < mShowingViews.size(); i++) {
            final ShowViewObject view = mShowingViews.get(i);
            l = nSubVideoLeft - nVideoWidth;
            t = nSubVideoBottom - (i + 1) * nVideoWidth;
            r = nSubVideoLeft;
            b = nSubVideoBottom - nVideoWidth * i;

            // The same stack measured from the main-video edges in container coordinates; it
            // positions the overlay views with setX/setY, not the GL tiles.
            int u = nMainVideoRight - nVideoWidth;
            int s = nMainVideoHeight - (i + 1) * nVideoWidth;
            int y = nMainVideoHeight - nVideoWidth * i;

            if (i != 0) {
                t -= i * nDeltaWidth;
                b -= i * nDeltaWidth;
                s -= i * nDeltaWidth;
                y -= i * nDeltaWidth;
            }
            LogUtil2.logDebug(TAG, i + " layoutview: " + l + ", " + t + ", " + r + ", " + b + "; view.isPlay: " + view.isPlay + "; view.isLoading: " + view.isLoading);

            // A loading entry's own ViewGroup is shown, moved and resized to its slot. Its click
            // and close listeners are reattached on every pass, and the click path requires
            // mContext to be a BaseLiveActivity.
            if (view.isLoading) {
                LogUtil2.logDebug(TAG, "loadingView: " + u + "; " + s + "; " + nMainVideoHeight + "; " + nMainVideoRight);
                ViewGroup v = (ViewGroup) view.mViewObject;
                v.setVisibility(View.VISIBLE);
                v.setPadding(1, 1, 1, 1);
                v.setX(u);
                v.setY(s);
                ViewGroup.LayoutParams ll = v.getLayoutParams();
                ll.height = y - s;
                ll.width = nMainVideoRight - u;
                v.setLayoutParams(ll);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String identifier = view.mIdentifier;
                        final User user = provider.findUser(identifier);
                        if (user != null) {
                            ((BaseLiveActivity) mContext).onShowDialogZone(user);
                        }
                    }
                });
                v.findViewById(R.id.second_live_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String identifier = view.mIdentifier;
                        final User user = provider.findUser(identifier);
                        if (user != null) {
                            provider.onUserUpdate(user);
                        }
                    }
                });
            } else if (view.isPlay) {
                // A playing tile is positioned with layout() in GL coordinates.
                GLVideoView v = (GLVideoView) view.mViewObject;
                v.setPaddings(1, 1, 1, 1);
                v.layout(l, t, r, b);

                String identifier = view.mIdentifier;

                // The overlay with the member's nickname is inflated only the first time an
                // identifier is laid out, then kept in loadingViewMap. It is placed on screen only
                // when the context is a LiveRoomUserActivity.
                if (!loadingViewMap.containsKey(identifier)) {
                    final User user = provider.findUser(identifier);
                    RelativeLayout mLoadingView = (RelativeLayout) View.inflate(mContext, R.layout.layout_mic_video_loading, null);
                    if (user != null) {
                        ((TextView) mLoadingView.findViewById(R.id.second_live_username)).setText(user.nickname);
                    }
                    mLoadingView.findViewById(R.id.second_live_close).setVisibility(View.GONE);
                    mLoadingView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseLiveActivity) mContext).onShowDialogZone(user);
                        }
                    });
                    loadingViewMap.put(identifier, mLoadingView);
                    if (mContext instanceof LiveRoomUserActivity) {
                        mLoadingView.setPadding(1, 1, 1, 1);
                        mLoadingView.setX(u);
                        mLoadingView.setY(s);
                        ViewGroup.LayoutParams ll = mLoadingView.getLayoutParams();
                        int mWidth = nMainVideoRight - u;
                        int mHeight = y - s;
                        // The overlay is inflated without a parent, so its layout params may be
                        // absent and are then created at the slot size.
                        if (ll == null) {
                            ll = new RelativeLayout.LayoutParams(mWidth, mHeight);
                        } else {
                            ll.height = mHeight;
                            ll.width = mWidth;
                        }
                        mLoadingView.setLayoutParams(ll);
                        ((LiveRoomUserActivity) mContext).addLoadingView(mLoadingView);
                    }
                }
            } else {
                // Other entries, such as the recorder view, are only moved to the top-left of
                // their slot.
                ViewGroup v = (ViewGroup) view.mViewObject;
                v.setPadding(1, 1, 1, 1);
                v.setX(l);
                v.setY(t);
            }
        }
        this.invalidate();
    }

    /**
     * 重新布局（调用{@link Handler#handleMessage(Message)}）
     */
    private void layoutVideoView() {
        // Posts rather than runs, so the pass happens later on the looper of the thread that built
        // this player, and each call queues its own pass.
        mHandler.obtainMessage(Update_Video_View).sendToTarget();
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Update_Video_View:
                    updateLayoutVideoView();
                    break;
            }
        }
    };

    /**
     * Every framework layout of this container queues a fresh tile layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil2.logDebug(TAG, "onLayout: " + l + "; " + t + "; " + r + "; " + b);

        super.onLayout(changed, l, t, r, b);

        layoutVideoView();
    }

    /**
     * One entry in the display stack. isPlay means mViewObject is a GLVideoView, and isLoading
     * means it is a ViewGroup overlay; with neither set it is a plain view such as the recorder.
     */
    private class ShowViewObject {
        String mIdentifier;
        Object mViewObject = null;
        boolean isPlay = true;
        boolean isLoading = false;

        public ShowViewObject(String i, Object av, boolean play) {
            mIdentifier = i;
            mViewObject = av;
            isPlay = play;
        }

        public ShowViewObject(String i, Object av, boolean play, boolean loading) {
            mIdentifier = i;
            mViewObject = av;
            isPlay = play;
            isLoading = loading;
        }

        @Override
        public String toString() {
            return mIdentifier + "; view: " + mViewObject + "; isPlay: " + isPlay + "; isLoading: " + isLoading;
        }
    }

    /**
     * Member overlays keyed by identifier, filled by layout passes and by removeView.
     */
    private TreeMap<String, View> loadingViewMap = new TreeMap<>();
    /**
     * Order here is stacking order: index 0 is the bottom slot.
     */
    private ArrayList<ShowViewObject> mShowingViews = new ArrayList<>();
    /**
     * Linear search that returns the first entry with this identifier, or null.
     */
    private ShowViewObject getView(String i) {
        for (ShowViewObject v : mShowingViews) {
            if (v.mIdentifier.equals(i)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Appends without checking for an existing identifier, so callers remove the old entry first
     * when one may exist.
     */
    private void addView(String i, boolean isplay, Object mAvAdapter, boolean isLoading) {
        ShowViewObject newview = new ShowViewObject(i, mAvAdapter, isplay, isLoading);
        mShowingViews.add(newview);
    }

    /**
     * Swapping in place keeps the member's stack slot; the entry is appended only if the
     * identifier is absent. Returns the replaced entry or null.
     */
    private ShowViewObject replaceView(String i, ShowViewObject replace) {
        for (int j = 0; j < mShowingViews.size(); j++) {
            ShowViewObject v = mShowingViews.get(j);
            if (v.mIdentifier.equals(i)) {
                LogUtil2.logDebug(TAG, "find identifier: " + i + " View and remove it");
                mShowingViews.set(j, replace);
                return v;
            }
        }
        mShowingViews.add(replace);
        return null;
    }

    /**
     * Removes the first matching entry. A View object gets its user-face child hidden and is
     * stored as the member's overlay. For a GLVideoView, the stored overlay is taken out of the
     * map and hidden.
     */
    private ShowViewObject removeView(String i) {
        for (int j = 0; j < mShowingViews.size(); j++) {
            ShowViewObject v = mShowingViews.get(j);
            if (v.mIdentifier.equals(i)) {
                LogUtil2.logDebug(TAG, "find identifier: " + i + " View and remove it");
                mShowingViews.remove(j);
                if (v.mViewObject instanceof View) {
                    View view = (View) v.mViewObject;
                    view.findViewById(R.id.second_live_userface).setVisibility(View.GONE);
                    loadingViewMap.put(v.mIdentifier, view);
                } else if (v.mViewObject instanceof GLVideoView) {
                    // The overlay is stored the first time a playing tile is laid out, so there may
                    // be none yet.
                    View loading = loadingViewMap.remove(v.mIdentifier);
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                }
                return v;
            }
        }
        return null;
    }

    /**
     * Drops any existing entry for the member and appends a loading entry, so the member moves to
     * the top of the stack.
     */
    public void openMemberLoadingView(String identifier, ViewGroup loadingView) {
        LogUtil2.logDebug(TAG, "opemMemberLoadingView: " + identifier + "; loadingView: " + loadingView);
        removeView(identifier);
        addView(identifier, false, loadingView, true);
        updateRootViewLayout();
        layoutVideoView();
    }

    /**
     * If the member already plays, its tile is released and replayed in place. Otherwise a free
     * tile replaces the member's entry in the same slot, and the method returns silently when the
     * pool is empty.
     */
    public void openMemberVideo(String identifier) {
        GLVideoView view = null;
        ShowViewObject showobject = getView(identifier);
        if (showobject != null) {
            if (showobject.isPlay) {
                view = (GLVideoView) showobject.mViewObject;
            }
        }
        if (view != null) {
            view.release();
            view.reset();
        } else {
            view = getNoUseGLVideoView();
            if (view != null) {
                ShowViewObject replaceObject = new ShowViewObject(identifier, view, true);
                replaceView(identifier, replaceObject);
            } else {
                return;
            }
        }

        LogUtil2.logInfo(TAG, "openMemberVideo put remoteId  " + identifier);
        view.playMember(identifier, 1);
        if (view != null) {
            view.setAudioEnabled(false);
            view.setVideoEnabled(false);
            view.setVisibility(View.VISIBLE);
        }
        updateRootViewLayout();
        layoutVideoView();
    }

    /**
     * Sizes a publisher's root view to one column: preview width wide and m tiles plus 6 px gaps
     * tall. For example, m = 3 and width 200 gives 200 x 612, and m = 0 gives 1 x 1.
     */
    private void updateRootViewLayout() {
        if (isPubUser) {
            ViewGroup.LayoutParams y = mRootView.getLayoutParams();
            int nVideoWidth = VideoQualityConfig.getPreviewWidth();
            int m = mShowingViews.size();
            y.width = m > 0 ? nVideoWidth : 1;
            y.height = m > 0 ? (nVideoWidth * m + (m - 1) * 6) : 1;
            mRootView.setLayoutParams(y);
        }
    }

    /**
     * Removes the entry only while it is still loading, so a member whose video already replaced
     * it is left alone; the relayout happens either way.
     */
    public void closeLoadingView(String userId) {
        LogUtil2.logDebug(TAG, "close loadingview:" + userId);
        ShowViewObject view = getView(userId);
        if (view != null && view.isLoading) {
            removeView(userId);
        }
        updateRootViewLayout();
        layoutVideoView();
    }

    /**
     * A playing member's tile is released, its entry removed and the tile returned to the pool.
     * Members that are not playing only trigger a relayout.
     */
    public void closeMemberVideo(String userId) {
        LogUtil2.logDebug(TAG, "closeMemberVideo: " + userId);
        GLVideoView view = null;
        ShowViewObject showobject = getView(userId);
        LogUtil2.logDebug(TAG, "closeMemberVideo: " + showobject);
        if (showobject != null && showobject.isPlay) {
            view = (GLVideoView) showobject.mViewObject;
        }
        LogUtil2.logDebug(TAG, "view: " + view);
        if (view != null) {
            view.release();
            view.reset();
            view.setVisibility(1);
            this.removeView(userId);
            collectGLVideoView(view);
        }

        updateRootViewLayout();
        layoutVideoView();
    }

    /**
     * Only a viewer has a main view, so a publisher ignores this call; the callback goes to the
     * main view's play.
     */
    public void openVideo(String userId, GLVideoView.VideoCallback callback) {
        LogUtil2.logDebug("dev_entry_test", "begin openvideo for : " + userId);
        if (!isPubUser) {
            GLVideoView view = mMainVideoView;
            view.play(userId, 1, callback);
            if (view != null) {
                view.setAudioEnabled(false);
                view.setVideoEnabled(false);
                view.setVisibility(View.VISIBLE);
            }

            layoutVideoView();
        }
    }

    /**
     * Returns every playing tile to the pool and removes all entries with a non-empty identifier,
     * including the recorder. Any exception stops the loop part way and is only printed, and no
     * relayout is queued here.
     */
    public void cleanMemberView() {
        // Walks a copy, as removeView changes mShowingViews.
        try {
            for (ShowViewObject v : new ArrayList<ShowViewObject>(mShowingViews)) {
                if (!TextUtils.isEmpty(v.mIdentifier)) {
                    if (v.isPlay && v.mViewObject instanceof GLVideoView) {
                        GLVideoView view = (GLVideoView) v.mViewObject;
                        view.release();
                        view.reset();
                        view.setVisibility(1);
                        removeView(v.mIdentifier);
                        collectGLVideoView(view);
                    } else {
                        removeView(v.mIdentifier);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
