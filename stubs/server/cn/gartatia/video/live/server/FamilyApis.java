package cn.gartatia.video.live.server;

/** The local server's commands for families: create, info, members, roles, join applications, notice, ranking, search. */
final class FamilyApis {

    static void install(final LocalServer server) {
    }
}
