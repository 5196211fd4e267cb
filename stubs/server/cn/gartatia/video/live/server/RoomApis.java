package cn.gartatia.video.live.server;

/** The local server's commands for watching a live room: room socket address, gifts, barrage, contributors, reports; and the room socket commands of viewers. */
final class RoomApis {

    static void install(final LocalServer server) {
    }
}
