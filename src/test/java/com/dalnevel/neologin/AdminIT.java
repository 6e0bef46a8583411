/*
 * Starts a fresh server per test in a temporary folder and checks, in order, what the admin
 * commands print to the console and to players: who may use them, setting passwords, force-login,
 * unregistering, the monitor boss bar, and brand and language.
 */
package com.dalnevel.neologin;

import static com.dalnevel.neologin.StandInServer.assertInOrder;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminIT {
    @Test
    void adminRightAndSetPasswordForOnlineAndOfflinePlayers(@TempDir Path dir) throws Exception {
        // Before op, /neologin backups is unknown to alice, and after op it answers. bob leaves
        // first, so setpassword changes an offline account, which his later /login secret proves.
        // The quoted "new one" must arrive as one password that contains a space.
        String out = StandInServer.run(dir, "join alice", "alice: /reg a a", "alice: /neologin backups", "op alice",
                "alice: /neologin backups", "neologin backups",
                "join bob", "leave bob", "neologin setpassword bob secret", "neologin setpassword nobody x",
                "join bob", "bob: /login secret", "alice: /neologin setpassword alice \"new one\"",
                "leave alice", "join alice", "alice: /login \"new one\"");
        assertInOrder(out, "alice chat: Unknown or incomplete command", "alice chat: No backups available.",
                "console: No backups available.", "console: Password of bob has been changed.",
                "console: Player nobody not found.", "bob actionbar: You have logged in successfully!",
                "alice chat: Password of alice has been changed.", "alice actionbar: You have logged in successfully!");
    }

    @Test
    void forceLoginAndUnregister(@TempDir Path dir) throws Exception {
        // After unregister, alice's old /login a gets the register prompt and /reg b b succeeds.
        // dave joined but never registered, so he is reported as not registered, while nobody is
        // reported as not found.
        String out = StandInServer.run(dir, "join carol creative", "neologin forcelogin carol",
                "join alice", "alice: /reg a a", "neologin unregister alice", "neologin unregister nobody",
                "join dave", "neologin unregister dave", "alice: /login a", "alice: /reg b b");
        assertInOrder(out, "carol gamemode: creative", "console: Player carol has been force-logged in.",
                "carol actionbar: An admin has force-logged you in.",
                "alice gamemode: spectator", "alice actionbar: Please register: /register",
                "console: Player account reset successfully.", "console: Player nobody not found.",
                "console: Player dave is not registered.", "alice chat: Please register:",
                "alice actionbar: You have registered successfully!");
    }

    @Test
    void monitorTogglesAPingColouredBossBar(@TempDir Path dir) throws Exception {
        // A ping of 150 ms gives YELLOW and 151 ms gives RED, so red begins above 150, and 50 ms
        // gives GREEN. The first bar is BLUE at progress 1.0. From the console the command is
        // refused.
        String out = StandInServer.run(dir, "join alice", "alice: /reg a a", "op alice", "alice: /neologin monitor",
                "tick", "tick", "latency alice 150", "tick", "latency alice 151", "tick", "latency alice 50", "tick",
                "alice: /neologin monitor", "tick", "neologin monitor");
        assertInOrder(out, "alice chat: Monitor enabled.", "alice bossbar: TPS: 20.0 | Ping: 0 ms BLUE 1.0",
                "alice bossbar: TPS: 20.0 | Ping: 0 ms GREEN", "Ping: 150 ms YELLOW", "Ping: 151 ms RED",
                "Ping: 50 ms GREEN", "alice bossbar: removed", "alice chat: Monitor disabled.", "console: Players only.");
    }

    @Test
    void brandAndLanguageApplyAtOnceAndSurviveARestart(@TempDir Path dir) throws Exception {
        String out = StandInServer.run(dir, "neologin setbrand Foo", "join erin", "tick 20", "neologin setlang ru", "tick 20");
        assertInOrder(out, "console: Brand name changed to: Foo", "erin actionbar: Foo | Please register",
                "console: Язык изменен на: Русский", "erin actionbar: Foo | Пожалуйста, зарегистрируйтесь");
        assertInOrder(Files.readString(dir.resolve("config/neologin-common.toml")), "brandName = \"Foo\"", "language = \"ru\"");
        // A new server in the same folder shows the brand and the Russian prompt without any
        // command, so both were saved to the config.
        assertInOrder(StandInServer.run(dir, "join erin", "tick 20"), "erin actionbar: Foo | Пожалуйста, зарегистрируйтесь");
    }
}
