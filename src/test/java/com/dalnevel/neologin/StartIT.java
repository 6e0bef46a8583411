/*
 * Starts one server in an empty folder and checks the first run: the lock and prompt on join,
 * registration, the root commands offered for completion, the database closing at stop, and the
 * database file and commented default config left on disk.
 */
package com.dalnevel.neologin;

import static com.dalnevel.neologin.StandInServer.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartIT {
    @Test
    void startsWithConfigAndDatabaseAndRegistersAPlayer(@TempDir Path dir) throws Exception {
        // tab followed by a space completes an empty first word, so every root command the console
        // may use is listed.
        String out = StandInServer.run(dir, "join alice creative", "tick 20", "alice: /register pw1 pw1", "tab ");
        assertInOrder(out, "alice gamemode: spectator",
                "alice actionbar: NeoLogin | Please register: /register <password> <confirmPassword>",
                "alice gamemode: creative", "alice actionbar: You have registered successfully!",
                "console: [login, l, register, reg, changepassword, changepass, neologin]",
                "[NeoLogin] Database connection closed.");
        assertTrue(Files.exists(dir.resolve("config/neologin/neologin.db")));
        String config = Files.readString(dir.resolve("config/neologin-common.toml"));
        assertInOrder(config, "# The brand name displayed in auth messages.", "brandName = \"NeoLogin\"",
                "authTimeoutSeconds = 60", "databaseType = \"sqlite\"", "checkUpdates = true");
    }
}
