/*
 * Response wrapper whose BaseList result is read and replaced via getRoomsList and setRoomsList.
 */
package cn.gartatia.video.live.model;

public class BaseResponseList extends BaseResponseResult {
    BaseList result = new BaseList();

    public BaseList getRoomsList() {
        return result;
    }

    public void setRoomsList(BaseList result) {
        this.result = result;
    }
}
