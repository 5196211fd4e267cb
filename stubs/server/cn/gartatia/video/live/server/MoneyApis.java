package cn.gartatia.video.live.server;

/** The local server's commands for wallet, recharge orders (never paid here), exchange, withdraw info, task rewards. */
final class MoneyApis {

    static void install(final LocalServer server) {
    }
}
