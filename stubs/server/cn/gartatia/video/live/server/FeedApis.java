package cn.gartatia.video.live.server;

/** The local server's commands for the main tabs: live and replay feeds, banners, boards, user search, notices, event pages. */
final class FeedApis {

    static void install(final LocalServer server) {
    }
}
