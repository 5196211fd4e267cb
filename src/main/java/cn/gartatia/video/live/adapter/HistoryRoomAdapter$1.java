package cn.gartatia.video.live.adapter;

import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.util.ToastUtil;

/**
 * Delete-response handler: on error "0" the selected rooms leave the list; on any other error code
 * the server message is shown.
 */
class HistoryRoomAdapter$1 extends SimpleRequestListener {
    HistoryRoomAdapter adapter;

    @Override
    public void onResponse(Object o) {
        BaseResponseResult result = (BaseResponseResult) o;
        if (!"0".equalsIgnoreCase(result.error)) {
            ToastUtil.showReusableToast(adapter.activity, result.errmsg);
        } else {
            // Only rooms in selectedRooms are removed; isRemove flags are not read here.
            adapter.rooms.removeAll(adapter.selectedRooms); //从数据中删除
            adapter.selectedRooms.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
