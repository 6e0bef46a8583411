/*
 * Checks what a player meets around login: the lock on join, the reminders and the kick at the
 * timeout, each password command with its refusals and the masking of passwords in the log, and
 * the guard that blocks chat, commands and actions until login. count, which UpdateCheckIT also
 * uses, gives how often a text occurs.
 */
package com.dalnevel.neologin;

import static com.dalnevel.neologin.StandInServer.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerIT {
    @Test
    void joinLocksHoldsRemindsAndKicksAtTheTimeout(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Only the timeout key is written, so every other setting keeps its default. 10 seconds at
        // 20 ticks a second is 200 ticks, which the tick, tick 199 and tick steps pass.
        Files.writeString(dir.resolve("config/neologin-common.toml"), "[\"Security & Limits\"]\nauthTimeoutSeconds = 10\n");
        String out = StandInServer.run(dir, "join alice creative", "do alice move 5 64 5", "tick", "tick 199",
                "tick", "join bob adventure", "leave bob");
        assertInOrder(out, "alice gamemode: spectator", "alice teleport: 0.0 64.0 0.0",
                "alice actionbar: NeoLogin | Please register", "alice gamemode: creative",
                "alice kicked: Authentication timed out!", "bob gamemode: spectator", "bob gamemode: adventure");
        // 10 reminders before the kick, which is about one each second of the timeout.
        assertEquals(10, count(out, "alice actionbar: NeoLogin | Please register"));
        // The kick gives back the creative mode she joined with, not the default survival.
        assertFalse(out.contains("alice gamemode: survival"), out);
    }

    @Test
    void passwordCommandsAndTheirRefusals(@TempDir Path dir) throws Exception {
        // The first /changepassword comes before login and is refused. /reg and /register both
        // register, so the second one is refused. bob is unregistered and is told to register.
        // Three wrong logins end in a kick, with the game mode restored first.
        String out = StandInServer.run(dir, "join alice creative", "alice: /changepassword pw x x",
                "alice: /register pw other", "alice: /reg pw pw", "alice: /register pw pw", "alice: /login pw",
                "alice: /changepassword pw x y", "alice: /changepassword bad x x", "alice: /changepass pw new new",
                "leave alice", "join alice creative", "tick 20", "alice: /login pw", "alice: /l new",
                "join bob", "bob: /login pw", "alice: /login pw", "alice: /login pw", "leave alice",
                "join alice creative", "alice: /login 1", "alice: /login 2", "alice: /login 3");
        assertInOrder(out, "alice chat: You must login first!",
                "alice actionbar: Passwords do not match!",
                "[NeoLogin] alice issued command: /reg ***", "alice gamemode: creative", "alice actionbar: You have registered successfully!",
                "alice actionbar: You are already registered! Use /login <password>",
                "alice chat: You are already logged in!",
                "alice chat: Passwords do not match!", "alice chat: Old password is incorrect!",
                "[NeoLogin] alice issued command: /changepass ***", "alice chat: Password changed successfully!",
                "alice actionbar: NeoLogin | Please login: /login <password>",
                "alice actionbar: Incorrect password!", "alice gamemode: creative", "alice actionbar: You have logged in successfully!",
                "bob chat: Please register: /register <password> <confirmPassword>",
                "alice chat: You are already logged in!",
                "alice actionbar: Incorrect password!", "alice actionbar: Incorrect password!", "alice actionbar: Incorrect password!",
                "alice gamemode: creative", "alice kicked: Too many failed login attempts!");
        assertEquals(1, count(out, "You have registered successfully!"));
        // The log line masks the arguments, so the password never shows.
        assertFalse(out.contains("issued command: /reg pw"), out);
    }

    @Test
    void guardCancelsChatCommandsAndActionsUntilLogin(@TempDir Path dir) throws Exception {
        String[] actions = {"rightclickblock", "leftclickblock", "rightclickitem", "interact bob", "break", "drop", "hurt"};
        List<String> input = new ArrayList<>(List.of("join alice", "join bob", "bob: /reg b b", "alice: hi",
                "alice: /neologin backups", "do bob hurt alice"));
        for (String action : actions) input.add("do alice " + action);
        // Each action runs once before alice registers, where it is expected to be cancelled, and
        // once after, where it is expected to be allowed.
        input.addAll(List.of("alice: /reg a a", "alice: hi", "do bob hurt alice"));
        for (String action : actions) input.add("do alice " + action);
        String out = StandInServer.run(dir, input.toArray(String[]::new));
        // The trailing line break makes these match only action bars that hold the brand name
        // alone, not the longer prompts.
        assertInOrder(out, "alice actionbar: NeoLogin\n", "alice actionbar: NeoLogin\n", "bob hurt: cancelled",
                outcomes(actions, "cancelled"), "alice chat: <alice> hi", "bob hurt: allowed", outcomes(actions, "allowed"));
        // The chat line she sent before login reaches no one, so bob sees hi only once.
        assertEquals(1, count(out, "bob chat: <alice> hi"));
    }

    private static String outcomes(String[] actions, String outcome) {
        // For example, interact bob with cancelled gives alice interact: cancelled. The lines are
        // joined with line breaks, so the whole block must appear unbroken and in this order.
        return Arrays.stream(actions).map(action -> "alice " + action.split(" ")[0] + ": " + outcome).collect(Collectors.joining("\n"));
    }

    static int count(String text, String part) {
        // With limit -1 the trailing empty pieces stay, so the number of pieces minus one is the
        // number of occurrences: abab split on b gives a, a and an empty piece, so 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
