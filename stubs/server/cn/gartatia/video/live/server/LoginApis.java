package cn.gartatia.video.live.server;

/** The local server's commands for sign-in and account: sms codes, login, IM login, profile, recommended publishers, logout, update check. */
final class LoginApis {

    static void install(final LocalServer server) {
    }
}
