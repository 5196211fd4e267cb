package cn.gartatia.video.live.server;

/** The local server's commands for going live and karaoke: cover upload, room socket boot/update/close, songs and their files; replays. */
final class PublishApis {

    static void install(final LocalServer server) {
    }
}
