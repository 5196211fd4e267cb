/*
 * Bottom dialog for room audio. Two seek bars set audioCtrl's data volume on channels 0 (the voice
 * bar) and 1 (the music bar), and five checkable presets pass an index to
 * MusicContract.MusicView.setPlayProgress. b() binds the views, reads channel 0's current volume,
 * attaches listeners and restores the checked preset from the static selectedPreset. Because
 * selectedPreset is static it carries over to later dialog instances until resetPreset sets it
 * back to -1, which shows Origin checked.
 */
package cn.gartatia.video.live.room;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.room.presenter.MusicContract;

import com.flyco.a.a_2;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.tencent.av.sdk.AVAudioCtrl;

/**
 * 音乐设置弹窗
 */
public class MusicSettingDialog extends BottomBaseDialog<MusicSettingDialog> implements DialogInterface.OnDismissListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    private ImageView resetButton;
    private TextView closeButton;
    private SeekBar manVoiceSeek, musicVoiceSeek;
    private TextView manVoiceProgress, musicVoiceProgress;
    private CheckedTextView hallCheck, smallChapelCheck, smallRoomCheck, bigRoomCheck, originCheck;
    private AVAudioCtrl audioCtrl;
    /**
     * Last chosen preset, shared by all instances: 0 hall, 1 small chapel, 2 big room, 3 small
     * room, 4 origin, and -1 for none chosen yet.
     */
    private static int selectedPreset = -1;
    private MusicContract.MusicView listener;

    public MusicSettingDialog(Context context, MusicContract.MusicView listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Builds the dialog content from dialog_music_setting, with the inherited e as the context.
     */
    @Override
    public View a() {
        a((a_2) null);
        b((a_2) null);
        return View.inflate(e, R.layout.dialog_music_setting, null);
    }

    @Override
    public void b() {
        // 绑定view
        resetButton = (ImageView) findViewById(R.id.iv_btn_reset);
        closeButton = (TextView) findViewById(R.id.tv_close);
        manVoiceSeek = (SeekBar) findViewById(R.id.seek_man_voice);
        musicVoiceSeek = (SeekBar) findViewById(R.id.seek_music_voice);
        manVoiceProgress = (TextView) findViewById(R.id.progress_man_voice);
        musicVoiceProgress = (TextView) findViewById(R.id.progress_music_voice);
        hallCheck = (CheckedTextView) findViewById(R.id.ct_hall);
        smallChapelCheck = (CheckedTextView) findViewById(R.id.ct_small_chaple);
        smallRoomCheck = (CheckedTextView) findViewById(R.id.ct_small_room);
        bigRoomCheck = (CheckedTextView) findViewById(R.id.ct_big_room);
        originCheck = (CheckedTextView) findViewById(R.id.ct_origin);

        // 绑定数据
        audioCtrl = VideoApplication.getInstance().getQcSession().getAVContext().getAudioCtrl();
        // The stored volume is a fraction. For example 0.5 gives progress 50 and the text "50.0%",
        // since the float is joined to the text as is. A value of 0 or below falls back to 80%.
        float manVolume = audioCtrl.getAudioDataVolume(0);
        audioCtrl.getAudioDataVolume(1);
        if (manVolume > 0f) {
            // These setProgress calls run before the seek listeners are attached below, so they
            // only update the UI and write nothing back to audioCtrl.
            manVoiceSeek.setProgress((int)(manVolume * 100f));
            manVoiceProgress.setText(manVolume * 100f + "%");
        } else {
            manVoiceSeek.setProgress(80);
            manVoiceProgress.setText("80%");
        }
        // The music bar always opens at 20%, whatever channel 1 holds.
        musicVoiceSeek.setProgress(20);
        musicVoiceProgress.setText("20%");

        // 设置事件监听
        resetButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        manVoiceSeek.setOnSeekBarChangeListener(this);
        musicVoiceSeek.setOnSeekBarChangeListener(this);
        hallCheck.setOnClickListener(this);
        smallChapelCheck.setOnClickListener(this);
        smallRoomCheck.setOnClickListener(this);
        bigRoomCheck.setOnClickListener(this);
        originCheck.setOnClickListener(this);

        // -1 and 4 both show Origin. Indexes 2 and 3 map to big room and small room, the same as
        // in selectPreset.
        switch (selectedPreset) {
            case 0 :
                hallCheck.setChecked(true);
                hallCheck.setTextColor(Color.WHITE);
                break;
            case 1 :
                smallChapelCheck.setChecked(true);
                smallChapelCheck.setTextColor(Color.WHITE);
                break;
            case 2 :
                bigRoomCheck.setChecked(true);
                bigRoomCheck.setTextColor(Color.WHITE);
                break;
            case 3 :
                smallRoomCheck.setChecked(true);
                smallRoomCheck.setTextColor(Color.WHITE);
                break;
            case 4 :
            default:
                originCheck.setChecked(true);
                originCheck.setTextColor(Color.WHITE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_reset : // 重置
                resetVolume();
                break;
            case R.id.tv_close : // 关闭
                dismiss();
                break;
            case R.id.ct_hall : // 大厅
            case R.id.ct_small_chaple : //小教堂
            case R.id.ct_small_room : // 小房间
            case R.id.ct_big_room : // 大房间
            case R.id.ct_origin : // 原始
                selectPreset(v.getId());
                break;
            default:
                break;

        }
    }

    /**
     * Sets all five options to unchecked grey, then checks the clicked one in white and records
     * its index. The index order differs from the layout order: small room is 3 and big room is 2.
     */
    private void selectPreset(int id) {
        hallCheck.setChecked(false);
        hallCheck.setTextColor(Color.parseColor("#999999"));
        smallChapelCheck.setChecked(false);
        smallChapelCheck.setTextColor(Color.parseColor("#999999"));
        smallRoomCheck.setChecked(false);
        smallRoomCheck.setTextColor(Color.parseColor("#999999"));
        bigRoomCheck.setChecked(false);
        bigRoomCheck.setTextColor(Color.parseColor("#999999"));
        originCheck.setChecked(false);
        originCheck.setTextColor(Color.parseColor("#999999"));

        ((CheckedTextView)findViewById(id)).setChecked(true);
        ((CheckedTextView)findViewById(id)).setTextColor(Color.WHITE);
        switch (id) {
            case R.id.ct_hall:
                selectedPreset = 0;
                break;
            case R.id.ct_small_chaple:
                selectedPreset = 1;
                break;
            case R.id.ct_small_room:
                selectedPreset = 3;
                break;
            case R.id.ct_big_room:
                selectedPreset = 2;
                break;
            case R.id.ct_origin:
                selectedPreset = 4;
                break;
        }

        // 设置音效
        listener.setPlayProgress(selectedPreset);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Maps progress 0–100 to a volume of 0–1; for example 80 gives 0.8. Any bar other than the
        // voice bar writes channel 1. This also fires on setProgress calls, such as those in
        // resetVolume, when the value changes.
        float progress =  i * 1.0f / 100;
        if (seekBar.getId() == R.id.seek_man_voice) {
            audioCtrl.setAudioDataVolume(0, progress);
            manVoiceProgress.setText(i + "%");
        } else {
            audioCtrl.setAudioDataVolume(1, progress);
            musicVoiceProgress.setText(i + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sets the bars to 80 and 20, which through onProgressChanged writes both channels if the
     * values change. It then clicks Origin so selectPreset records 4 and notifies the listener.
     */
    private void resetVolume() {
        manVoiceSeek.setProgress(80);
        musicVoiceSeek.setProgress(20);
        originCheck.performClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Clears the shared preset, so the next dialog opens with Origin checked.
     */
    public static void resetPreset() {
        selectedPreset = -1;
    }
}
