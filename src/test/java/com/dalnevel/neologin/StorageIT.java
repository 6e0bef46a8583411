/*
 * Checks that accounts persist: in SQLite across restarts; in MySQL through register, change,
 * admin set, backup, unregister and restore; from an old players.dat file in two forms; and
 * through backup listing, completion and restore. backups lists the file names in the backups
 * folder.
 */
package com.dalnevel.neologin;

import static com.dalnevel.neologin.StandInServer.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageIT {
    @Test
    void sqliteKeepsAccountsAcrossRestarts(@TempDir Path dir) throws Exception {
        StandInServer.run(dir, "join alice", "alice: /reg pw pw", "join bob", "bob: /reg pw pw", "neologin backup");
        // The same password is stored with a salt of its own, so the two hashes differ.
        List<String> hashes = Pattern.compile(": \"(.*)\"").matcher(Files.readString(
                dir.resolve("config/neologin/backups").resolve(backups(dir).get(0)))).results().map(m -> m.group(1)).toList();
        // Set.copyOf drops duplicates, so if both quoted values in the backup were equal the size
        // would be 1.
        assertEquals(2, Set.copyOf(hashes).size(), hashes.toString());
        // A second run in the same folder reads the same database: the wrong password is refused
        // and the right one logs in.
        assertInOrder(StandInServer.run(dir, "join alice", "alice: /login bad", "alice: /login pw"),
                "alice actionbar: Incorrect password!", "alice actionbar: You have logged in successfully!");
    }

    @Test
    void mysqlKeepsAccountsThroughEveryJob(@TempDir Path dir) throws Exception {
        // The database and user that .ci/run makes; a new name each run, since the table outlives it.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/neologin-common.toml"), "[Database]\ndatabaseType = \"mysql\"\n"
                + "mysqlHost = \"127.0.0.1\"\nmysqlDatabase = \"neologin_test\"\n"
                + "mysqlUsername = \"neologin\"\nmysqlPassword = \"neologin\"\n");
        // nanoTime modulo one billion has at most nine digits, so a name such as m123456789 has at
        // most 10 characters.
        String name = "m" + System.nanoTime() % 1_000_000_000L;
        // The password becomes a, then b by the player, then c by the admin, and the backup is
        // taken while c is current.
        String out = StandInServer.run(dir, "join " + name, name + ": /register a a", name + ": /changepassword a b b",
                "neologin setpassword " + name + " c", "neologin backup", "neologin unregister " + name, name + ": /login c");
        assertInOrder(out, "[NeoLogin] Connected to MySQL database at 127.0.0.1:3306/neologin_test",
                "You have registered successfully!", "Password changed successfully!", "has been changed.",
                "console: Backup created:", "console: Player account reset successfully.", name + " chat: Please register");
        // After the restore, b is refused and c logs in, so the restored data is the state at the
        // time of the backup.
        out = StandInServer.run(dir, "neologin restore " + backups(dir).get(0), "join " + name, name + ": /login b", name + ": /login c");
        assertInOrder(out, "console: Restored", name + " actionbar: Incorrect password!", name + " actionbar: You have logged in successfully!");
    }

    @Test
    void oldPlayersDatIsMigratedAndDeleted(@TempDir Path dir) throws Exception {
        // The old format maps an offline-mode UUID, made from OfflinePlayer: and the name, to an
        // unsalted SHA-256 hex digest of the password.
        String json = "{\"" + UUID.nameUUIDFromBytes("OfflinePlayer:old".getBytes(StandardCharsets.UTF_8)) + "\":\""
                + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("oldpw".getBytes(StandardCharsets.UTF_8))) + "\"}";
        // Folder a holds the file Base64-encoded, with an empty backup beside it. Folder b holds
        // only a plain-JSON backup.
        Path base64 = Files.createDirectories(dir.resolve("a/config/neologin"));
        Files.writeString(base64.resolve("players.dat"), Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        Files.writeString(base64.resolve("players.dat.bak"), "{}");
        Path plainBackup = Files.createDirectories(dir.resolve("b/config/neologin"));
        Files.writeString(plainBackup.resolve("players.dat.bak"), json);
        // Each server directory lies two levels above config/neologin. Only neologin.db may remain
        // after migration, so both old files must be gone.
        for (Path folder : List.of(base64, plainBackup)) {
            assertInOrder(StandInServer.run(folder.getParent().getParent(), "join old", "old: /login oldpw"),
                    "Migrated 1 players", "old actionbar: You have logged in successfully!");
            assertEquals(List.of("neologin.db"), List.of(folder.toFile().list()));
        }
    }

    @Test
    void backupsAreListedSuggestedAndRestored(@TempDir Path dir) throws Exception {
        String out = StandInServer.run(dir, "join alice", "alice: /reg pw pw", "neologin backups", "neologin backup",
                "neologin backups", "tab neologin restore ", "neologin unregister alice", "neologin restore missing.json");
        // Read after the run, since the server picks the name when it makes the backup.
        String file = backups(dir).get(0);
        assertInOrder(out, "console: No backups available.", "console: Backup created: " + file,
                "console:  - " + file, "console: [" + file + "]", "console: Backup file not found: missing.json");
        // unregister had emptied the database, so logging in after the restore proves the account
        // came back.
        assertInOrder(StandInServer.run(dir, "neologin restore " + file, "join alice", "alice: /login pw"),
                "console: Restored 1 players from backup.", "alice actionbar: You have logged in successfully!");
    }

    private static List<String> backups(Path dir) {
        // File.list gives no fixed order, so get(0) names the backup only because each test makes
        // exactly one.
        return List.of(dir.resolve("config/neologin/backups").toFile().list());
    }
}
