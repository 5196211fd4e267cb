// Stand-in for the Tencent AV SDK (not served): a room with no other members; requests complete at once.
package com.tencent.av.sdk;

public class AVRoomMulti {
    public interface EventListener {
        void onEnterRoomComplete(int result);

        void onExitRoomComplete();

        void onRoomDisconnect(int reason);

        void onEndpointsUpdateInfo(int eventId, String[] updateList);

        void onPrivilegeDiffNotify(int privilege);

        void onSemiAutoRecvCameraVideo(String[] identifierList);

        void onCameraSettingNotify(int src, int width, int height);

        void onRoomEvent(int type, int subtype, Object data);
    }

    public static class ChangeAuthorityCallback {
        protected void onChangeAuthority(int result) {
        }
    }

    public interface RequestViewListCompleteCallback {
        void OnComplete(String[] identifierList, AVView[] viewList, int count, int result);
    }

    public static class EnterParam {
        final int roomId;

        EnterParam(int roomId) { this.roomId = roomId; }

        public static class Builder {
            private final int roomId;

            public Builder(int roomId) { this.roomId = roomId; }

            /**
             * These builder setters ignore their arguments, so only the room id reaches
             * EnterParam; the real builder carries each setting into room entry.
             */
            public Builder auth(long authBits, byte[] authBuffer) { return this; }

            public Builder avControlRole(String role) { return this; }

            public Builder audioCategory(int category) { return this; }

            public Builder autoCreateRoom(boolean auto) { return this; }

            public Builder videoRecvMode(int mode) { return this; }

            public Builder isDegreeFixed(boolean fixed) { return this; }

            public Builder isEnableMic(boolean enable) { return this; }

            public Builder isEnableSpeaker(boolean enable) { return this; }

            public EnterParam build() { return new EnterParam(roomId); }
        }
    }

    public boolean changeAuthority(long authBits, byte[] authBuffer, int authBufferSize, ChangeAuthorityCallback cb) {
        if (cb != null) cb.onChangeAuthority(0);
        return true;
    }

    public AVEndpoint getEndpointById(String id) { return new AVEndpoint(id); }

    public int requestViewList(String[] identifierList, AVView[] viewList, int count, RequestViewListCompleteCallback cb) {
        if (cb != null) cb.OnComplete(identifierList, viewList, count, 0);
        return 0;
    }

    public String getQualityTips() { return ""; }
}
