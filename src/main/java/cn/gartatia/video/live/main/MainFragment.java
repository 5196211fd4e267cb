package cn.gartatia.video.live.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.login.LoginByThirdActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.CheckNoticeResponce;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.sixin.ui.SiXinActivity;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyTabPageIndicator;

import com.android.volley.VolleyError;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener{
    private ViewPager viewPager;
    private MainFragmentAdapter pagerAdapter;
    private MyTabPageIndicator tabIndicator;
    private ImageView sixinIcon;
    public SiXinBroadcastReceiver sixinReceiver;
    ImageView                noticeImageView;
    private MessageCenter.MessageCenterBinder messageCenterBinder;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerSixinReceiver();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_main_tabs, null);
        initTabs(view);
        checkNotice(view);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        PrefsUtil.putBoolean(getActivity(), "mainfragment_isshow", true);
        refreshSixinIcon();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrefsUtil.putBoolean(getActivity(), "mainfragment_isshow", false);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterSixinReceiver();
    }

    private void initTabs(ViewGroup view) {
        pagerAdapter = new MainFragmentAdapter(getChildFragmentManager(), new String[]{"关注","最热","最新"},0);
        
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(MainFragmentAdapter.pageTitles.length);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (MyTabPageIndicator) view.findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(1);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                if (position==0&&!AccountManager.getAccount().isLogin()) {
                    tabIndicator.setCurrentItem(1);
                    LoginByThirdActivity.start(getActivity());
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        
        
        view.findViewById(R.id.iv_search).setOnClickListener(this);
        view.findViewById(R.id.iv_billboard).setOnClickListener(this);
        
        sixinIcon = (ImageView) view.findViewById(R.id.iv_head_sixin);
        sixinIcon.setOnClickListener(this);
    }
    
    private void checkNotice(final ViewGroup view) {
        CheckNoticeResponce.getCheckNotice(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                CheckNoticeResponce responce = (CheckNoticeResponce)response;
                if ("0".equalsIgnoreCase(responce.error)) {
                    if(responce.result.has_notice==1&&"display".equals(responce.result.notice_type)&&!TextUtils.isEmpty(responce.result.notice_image)){
                        showNoticePopup(view,responce.result.notice_image);
                    }
                } else {
                    ToastUtil.showReusableToast(getActivity(), responce.errmsg);
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        });

    }
    
    private class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // 在后台开始下载图片
            return downloadBitmap(params);
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // 更新进度
            handleProgress(progress);
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }
        protected Bitmap downloadBitmap(String... urls) {
            Bitmap bitmap = null;
            String path = urls[0];

            System.out.println(path);
            try {
                URL url = new URL(path);
                InputStream inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i("下载图片", e.getMessage());
            }
            return bitmap;
        }
        protected void handleProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        protected void showBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            if (bitmap.isRecycled()) {
                return;
            }
            
            float height = bitmap.getHeight() * 1.0f / bitmap.getWidth() * 1.0f;
            ViewGroup.LayoutParams params = noticeImageView.getLayoutParams();
            params.width = UiUtil.getScreenWidth()/4*3;
            params.height = (int) (height * (UiUtil.getScreenWidth()/4*3));
            noticeImageView.setLayoutParams(params);
            // 显示图片
            noticeImageView.setImageBitmap(bitmap);
        }
    }
    
    private void showNoticePopup(ViewGroup view, String noticeUrl) {
        View popupView = View.inflate(getActivity(), R.layout.popup_window_check_notice, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        noticeImageView = (ImageView) popupView.findViewById(R.id.iv_notice);
        
        if(noticeUrl!=null){
            BitmapLoadTask loadTask = new BitmapLoadTask();
            loadTask.execute(noticeUrl);
        }
        
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_search:
            SearchActivity.start(getActivity());
            break;

            case R.id.iv_head_sixin:
                sixinIcon.setImageResource(R.drawable.menu_message_icon);
                SiXinActivity.launch(getActivity());
                break;

            case R.id.iv_billboard:
                BillboardTopHotActivity.start(getActivity());
            break;
        }
    }
    
    private void refreshSixinIcon() {
        sixinIcon.setImageResource(R.drawable.menu_message_icon);
        messageCenterBinder = ((MainTabHostActivity)getActivity()).messageBinder;
        if(messageCenterBinder!=null) {
            List<UserSiXinMessageBean> userSiXinList = messageCenterBinder.getUserSiXinList();
            List<SixinBean> systemMessageList = messageCenterBinder.getAllSiXinBeanList();
            if (systemMessageList!=null) {
                for (int i = 0; i < systemMessageList.size(); i++) {
                    if ("0".equals(systemMessageList.get(i).isread)) {
                        sixinIcon.setImageResource(R.drawable.menu_message_tip_icon);
                    }
                }
            }
            
            if(userSiXinList!=null) {
                for (int i = 0; i < userSiXinList.size(); i++) {
                    for (int j = 0; j < userSiXinList.get(i).getSiXinMessageList().size(); j++) {
                        if ("0".equals(((SixinBean) userSiXinList.get(i).getSiXinMessageList().get(j)).isread)) {
                            sixinIcon.setImageResource(R.drawable.menu_message_tip_icon);
                        }
                    }
                }
            }
        }
    }
    
    public class SiXinBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action_letter_messsage".equalsIgnoreCase(intent.getAction())){
                refreshSixinIcon();
            }
        }
    }
    
    public void registerSixinReceiver() {
        sixinReceiver = new SiXinBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_letter_messsage");
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(sixinReceiver, intentFilter);
    }
    
    // 注销广播
    public void unregisterSixinReceiver() {
        if(sixinReceiver!=null){
            getActivity().unregisterReceiver(sixinReceiver);   
            sixinReceiver = null;
        }
    }
}
