package cn.gartatia.video.live.server;

/** The local server's commands for a user's space: profiles, photos, follows and fans, blacklist, gifts lists, settings, phone binding, verification. */
final class ZoneApis {

    static void install(final LocalServer server) {
    }
}
