/*
 * Stores player passwords in an SQL database (MySQL or SQLite, picked by config) and tracks which
 * online players have logged in. init opens the connection, creates the players table, then
 * imports any old players.dat file. Every public database method first calls ensureConnection,
 * which reopens through init while keeping the in-memory logged-in set. Passwords are stored as
 * salted PBKDF2 strings; old unsalted SHA-256 hex hashes still verify and are rewritten as salted
 * on the next successful login. Backups are pretty-printed JSON maps of uuid to stored hash,
 * written to and read from the backups folder under the config directory.
 */
package com.dalnevel.neologin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public class AuthDatabase {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing makes backup files readable; the same instance also parses players.dat and
     * backup JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by all methods; null or closed until init succeeds, and every caller checks for null
     * before using it.
     */
    private static Connection connection;
    /**
     * In-memory only and never written to the database, so a login lasts until logout, unregister
     * or a fresh init.
     */
    private static final Set<UUID> authenticatedPlayers = new HashSet<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * PBKDF2 iteration count, fed in when hashing and again when checking; changing it makes every
     * stored salted hash fail to match.
     */
    private static final int HASH_ITERATIONS = 600000;

    public static void init() {
        // Closes any earlier connection before opening a new one, so repeated init calls do not
        // leave old connections open.
        shutdown(); // Safely close if already open
        authenticatedPlayers.clear();

        File configDir = FMLPaths.CONFIGDIR.get().resolve("neologin").toFile();
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // Any value other than "mysql" (after lowercasing) falls through to SQLite, so a mistyped
        // setting silently gives SQLite.
        String type = Config.DATABASE_TYPE.get().toLowerCase();

        try {
            // Load the shaded drivers through the mod's class loader
            ClassLoader cl = AuthDatabase.class.getClassLoader();
            
            if (type.equals("mysql")) {
                // Loading the driver class with initialization registers it with DriverManager,
                // which getConnection needs to find a driver for the URL.
                Class.forName("com.dalnevel.neologin.shaded.com.mysql.cj.jdbc.Driver", true, cl);
                String host = Config.MYSQL_HOST.get();
                int port = Config.MYSQL_PORT.get();
                String db = Config.MYSQL_DATABASE.get();
                String user = Config.MYSQL_USERNAME.get();
                String pass = Config.MYSQL_PASSWORD.get();
                
                String url = "jdbc:mysql://" + host + ":" + port + "/" + db + "?useSSL=false&allowPublicKeyRetrieval=true&autoReconnect=true";
                // Connection settings come from config each time, so a config change only takes
                // effect on the next init.
                connection = DriverManager.getConnection(url, user, pass);
                LOGGER.info("[NeoLogin] Connected to MySQL database at {}:{}/{}", host, port, db);
            } else {
                Class.forName("com.dalnevel.neologin.shaded.org.sqlite.JDBC", true, cl);
                // The SQLite file sits in the same neologin config folder that was created above.
                File dbFile = new File(configDir, "neologin.db");
                String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
                connection = DriverManager.getConnection(url);
                LOGGER.info("[NeoLogin] Connected to SQLite database: {}", dbFile.getAbsolutePath());
            }

            // The table must exist before migration, because migrateFromDat inserts into it.
            createTable();
            migrateFromDat(configDir);

        } catch (Exception e) {
            // Errors are logged, not rethrown; the connection can stay null, and every later call
            // then returns its failure value.
            LOGGER.error("[NeoLogin] Failed to initialize database!", e);
        }
    }

    /**
     * Column types differ by engine; the 64-character MySQL column fits a legacy hex hash (64
     * characters) and a salted one (57).
     */
    private static void createTable() throws SQLException {
        String createTableSQL;
        if (Config.DATABASE_TYPE.get().toLowerCase().equals("mysql")) {
            createTableSQL = "CREATE TABLE IF NOT EXISTS players ("
                    + "uuid VARCHAR(36) PRIMARY KEY, "
                    + "password_hash VARCHAR(64) NOT NULL)";
        } else {
            createTableSQL = "CREATE TABLE IF NOT EXISTS players ("
                    + "uuid TEXT PRIMARY KEY, "
                    + "password_hash TEXT NOT NULL)";
        }

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(createTableSQL);
        }
    }

    /**
     * Imports the old file-based player map once; a failed import leaves the files in place, so
     * the next init tries again.
     */
    private static void migrateFromDat(File configDir) {
        File datFile = new File(configDir, "players.dat");
        File bakFile = new File(configDir, "players.dat.bak");

        if (!datFile.exists() && !bakFile.exists()) return;

        // players.dat wins when both files exist; the backup is read only if the main file is
        // gone.
        File fileToMigrate = datFile.exists() ? datFile : bakFile;
        LOGGER.info("[NeoLogin] Found old {} — migrating to SQL database...", fileToMigrate.getName());

        try {
            byte[] rawBytes = Files.readAllBytes(fileToMigrate.toPath());
            String json;
            try {
                // Old files may be Base64-wrapped JSON; text that is not valid Base64 (JSON
                // braces, for example) throws, and the bytes are read as plain JSON instead.
                json = new String(Base64.getDecoder().decode(rawBytes), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                json = new String(rawBytes, StandardCharsets.UTF_8);
            }

            Type type = new TypeToken<Map<UUID, String>>() {}.getType();
            // Keys are parsed as UUIDs, and values are copied as-is, so old hex hashes enter the
            // table unchanged and get salted at login.
            Map<UUID, String> players = GSON.fromJson(json, type);

            if (players != null && !players.isEmpty()) {
                String insertSQL;
                if (Config.DATABASE_TYPE.get().toLowerCase().equals("mysql")) {
                    // The replace forms overwrite an existing row with the same uuid, so the
                    // file's hash wins over one already in the database.
                    insertSQL = "REPLACE INTO players (uuid, password_hash) VALUES (?, ?)";
                } else {
                    insertSQL = "INSERT OR REPLACE INTO players (uuid, password_hash) VALUES (?, ?)";
                }

                try (PreparedStatement pstmt = connection.prepareStatement(insertSQL)) {
                    for (Map.Entry<UUID, String> entry : players.entrySet()) {
                        pstmt.setString(1, entry.getKey().toString());
                        pstmt.setString(2, entry.getValue());
                        pstmt.addBatch();
                    }
                    // Every row is sent in one batch.
                    pstmt.executeBatch();
                }
                
                LOGGER.info("[NeoLogin] Migrated {} players from {} to SQL.", players.size(), fileToMigrate.getName());
            }

            // Remove the old files
            if (datFile.exists()) {
                // Deletion runs even when the map was empty or null, so an empty old file is still
                // removed.
                datFile.delete();
                LOGGER.info("[NeoLogin] Deleted old players.dat");
            }
            if (bakFile.exists()) {
                bakFile.delete();
                LOGGER.info("[NeoLogin] Deleted old players.dat.bak");
            }
        } catch (Exception e) {
            LOGGER.error("[NeoLogin] Failed to migrate {}!", fileToMigrate.getName(), e);
        }
    }

    /**
     * Reopens the database only when there is no connection or it has been closed; an open but
     * broken connection is left alone.
     */
    private static void ensureConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                // init clears the logged-in players; those online stay logged in across a reconnect.
                Set<UUID> loggedIn = new HashSet<>(authenticatedPlayers);
                init();
                authenticatedPlayers.addAll(loggedIn);
            }
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Database connection check failed!", e);
        }
    }

    public static boolean isRegistered(UUID uuid) {
        ensureConnection();
        // Init failures leave connection null, which this guard turns into "not registered".
        if (connection == null) return false;

        String sql = "SELECT 1 FROM players WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            try (ResultSet rs = pstmt.executeQuery()) {
                // True when at least one row matches; the value selected is ignored.
                return rs.next();
            }
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Failed to check registration for {}", uuid, e);
            return false;
        }
    }

    public static boolean isAuthenticated(UUID uuid) {
        return authenticatedPlayers.contains(uuid);
    }

    public static void register(UUID uuid, String password) {
        ensureConnection();
        if (connection == null) return;

        // A plain insert, so registering an existing uuid breaks the primary key, the exception is
        // logged, and the player is not marked as logged in.
        String sql = "INSERT INTO players (uuid, password_hash) VALUES (?, ?)";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            pstmt.setString(2, hashPassword(password));
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Failed to register player {}", uuid, e);
            return;
        }
        // Reached only after the insert succeeded, so a new player counts as logged in right away.
        authenticatedPlayers.add(uuid);
    }

    /**
     * Marks a player as logged in without checking any password or registration.
     */
    public static void forceLogin(UUID uuid) {
        authenticatedPlayers.add(uuid);
    }

    public static void unregister(UUID uuid) {
        ensureConnection();
        if (connection == null) return;

        String sql = "DELETE FROM players WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Failed to unregister player {}", uuid, e);
        }
        // Runs even if the delete failed, so the player is always logged out here.
        authenticatedPlayers.remove(uuid);
    }

    /**
     * Sets a password whether or not the player has a row, inserting one if needed; the logged-in
     * set is left unchanged.
     */
    public static void forceSetPassword(UUID uuid, String newPassword) {
        ensureConnection();
        if (connection == null) return;

        String hashed = hashPassword(newPassword);
        String type = Config.DATABASE_TYPE.get().toLowerCase();
        
        String sql;
        if (type.equals("mysql")) {
            // The MySQL upsert uses a third placeholder for the update value, so both the insert
            // and the update write the same hash.
            sql = "INSERT INTO players (uuid, password_hash) VALUES (?, ?) ON DUPLICATE KEY UPDATE password_hash = ?";
        } else {
            sql = "INSERT OR REPLACE INTO players (uuid, password_hash) VALUES (?, ?)";
        }

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            pstmt.setString(2, hashed);
            if (type.equals("mysql")) {
                pstmt.setString(3, hashed);
            }
            pstmt.executeUpdate();
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Failed to set password for {}", uuid, e);
        }
    }

    public static boolean changePassword(UUID uuid, String oldPassword, String newPassword) {
        // Each step calls ensureConnection again: isRegistered, getPasswordHash and then the
        // update below.
        if (!isRegistered(uuid)) {
            return false;
        }
        String currentHash = getPasswordHash(uuid);

        // The old password must match the stored hash, salted or legacy, before anything is
        // written.
        if (currentHash == null || !checkPassword(oldPassword, currentHash)) {
            return false;
        }

        ensureConnection();
        if (connection == null) return false;

        String sql = "UPDATE players SET password_hash = ? WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            // A new salt is drawn here, so the stored string changes even if the new password
            // equals the old one.
            pstmt.setString(1, hashPassword(newPassword));
            pstmt.setString(2, uuid.toString());
            pstmt.executeUpdate();
            return true;
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Failed to change password for {}", uuid, e);
            return false;
        }
    }

    public static boolean login(UUID uuid, String password) {
        if (!isRegistered(uuid)) {
            return false;
        }
        
        String currentHash = getPasswordHash(uuid);

        // A null hash (missing row or query error) counts as a failed login.
        if (currentHash != null && checkPassword(password, currentHash)) {
            // An unsalted hash from before is replaced by a salted one.
            if (currentHash.indexOf('$') < 0) forceSetPassword(uuid, password);
            authenticatedPlayers.add(uuid);
            return true;
        }
        return false;
    }

    public static void logout(UUID uuid) {
        authenticatedPlayers.remove(uuid);
    }

    /**
     * Returns null when there is no connection, no row, or an SQL error; callers treat all three
     * as a failed check.
     */
    private static String getPasswordHash(UUID uuid) {
        ensureConnection();
        if (connection == null) return null;

        String sql = "SELECT password_hash FROM players WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            try (ResultSet rs = pstmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("password_hash");
                }
            }
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Failed to get password hash for {}", uuid, e);
        }
        return null;
    }

    /**
     * Each call draws 16 fresh random bytes, so hashing the same password twice gives different
     * stored strings.
     */
    private static String hashPassword(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return hashPassword(password, salt);
    }

    // Salted PBKDF2, stored as Base64(salt) + "$" + Base64(key): 57 characters, within the MySQL column.
    private static String hashPassword(String password, byte[] salt) {
        try {
            // A 192-bit key is 24 bytes, so its Base64 form has 32 characters and no padding, like
            // the 24-character salt.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, 192);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("PBKDF2WithHmacSHA256 algorithm not found", e);
        }
    }

    /**
     * A stored string with no '$' is treated as legacy hex; otherwise the salt before '$' is
     * decoded and the password rehashed with it.
     */
    private static boolean checkPassword(String password, String storedHash) {
        int separator = storedHash.indexOf('$');
        String hash = separator < 0 ? legacyHash(password)
                : hashPassword(password, Base64.getDecoder().decode(storedHash.substring(0, separator)));
        // The rebuilt string has the same form as the stored one (salt, '$', key), so a
        // whole-string comparison checks the key; MessageDigest.isEqual checks every byte instead
        // of stopping at the first difference.
        return MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8), storedHash.getBytes(StandardCharsets.UTF_8));
    }

    // Hashes stored before salting (older databases, players.dat, backups) are unsalted SHA-256 in hex.
    private static String legacyHash(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 algorithm not found", e);
        }
    }

    private static String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder(2 * hash.length);
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255: byte -1 gives "ff" rather than
            // a sign-extended value.
            String hex = Integer.toHexString(0xff & hash[i]);
            // Single-digit values get a leading zero so every byte takes two characters: 0x0a
            // gives "0a", and 32 bytes give 64 characters.
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Dumps every row to a timestamped JSON file and returns its name, or null when there is no
     * connection or the read or write fails.
     */
    public static String backup() {
        ensureConnection();
        if (connection == null) return null;

        File backupDir = FMLPaths.CONFIGDIR.get().resolve("neologin").resolve("backups").toFile();
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }

        // The name has second precision, so two backups in the same second write to the same file.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        String fileName = "backup_" + timestamp + ".json";
        File backupFile = new File(backupDir, fileName);

        try {
            // LinkedHashMap keeps the rows in the order the query returned them.
            Map<String, String> players = new LinkedHashMap<>();
            String sql = "SELECT uuid, password_hash FROM players";
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery(sql)) {
                while (rs.next()) {
                    players.put(rs.getString("uuid"), rs.getString("password_hash"));
                }
            }

            String json = GSON.toJson(players);
            Files.writeString(backupFile.toPath(), json, StandardCharsets.UTF_8);
            LOGGER.info("[NeoLogin] Backup created: {} ({} players)", fileName, players.size());
            return fileName;
        } catch (Exception e) {
            LOGGER.error("[NeoLogin] Failed to create backup!", e);
            return null;
        }
    }

    /**
     * Returns the number of rows written, 0 for an empty or null file, -1 when the file is
     * missing, and -2 for no connection or any read, parse or SQL error.
     */
    public static int restore(String fileName) {
        ensureConnection();
        if (connection == null) return -2;
        
        File backupDir = FMLPaths.CONFIGDIR.get().resolve("neologin").resolve("backups").toFile();
        // The name is resolved inside the backups folder, so callers pass only the file name that
        // backup or listBackups returns.
        File backupFile = new File(backupDir, fileName);
        
        if (!backupFile.exists()) {
            LOGGER.error("[NeoLogin] Backup file not found at: {}", backupFile.getAbsolutePath());
            return -1;
        }

        try {
            String json = Files.readString(backupFile.toPath(), StandardCharsets.UTF_8);
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            Map<String, String> players = GSON.fromJson(json, type);

            if (players == null || players.isEmpty()) {
                LOGGER.warn("[NeoLogin] Backup file is empty: {}", fileName);
                return 0;
            }

            String dbType = Config.DATABASE_TYPE.get().toLowerCase();
            String insertSQL;
            if (dbType.equals("mysql")) {
                // As in forceSetPassword, the MySQL upsert needs the hash bound twice; restored
                // rows overwrite current hashes with the same uuid.
                insertSQL = "INSERT INTO players (uuid, password_hash) VALUES (?, ?) ON DUPLICATE KEY UPDATE password_hash = ?";
            } else {
                insertSQL = "INSERT OR REPLACE INTO players (uuid, password_hash) VALUES (?, ?)";
            }

            int count = 0;
            try (PreparedStatement pstmt = connection.prepareStatement(insertSQL)) {
                for (Map.Entry<String, String> entry : players.entrySet()) {
                    pstmt.setString(1, entry.getKey());
                    pstmt.setString(2, entry.getValue());
                    if (dbType.equals("mysql")) {
                        pstmt.setString(3, entry.getValue());
                    }
                    pstmt.addBatch();
                    // The count is of entries sent, not rows reported changed by executeBatch.
                    count++;
                }
                pstmt.executeBatch();
            }

            LOGGER.info("[NeoLogin] Restored {} players from backup: {}", count, fileName);
            return count;
        } catch (Exception e) {
            LOGGER.error("[NeoLogin] Failed to restore backup: {}", fileName, e);
            return -2;
        }
    }

    /**
     * Needs no database connection; it reads only the backups folder.
     */
    public static List<String> listBackups() {
        File backupDir = FMLPaths.CONFIGDIR.get().resolve("neologin").resolve("backups").toFile();
        if (!backupDir.exists() || !backupDir.isDirectory()) {
            return Collections.emptyList();
        }

        String[] fileNames = backupDir.list((dir, name) -> name.endsWith(".json"));
        // File.list returns null on an I/O error, which is treated as no backups.
        if (fileNames == null) return Collections.emptyList();

        List<String> result = new ArrayList<>(Arrays.asList(fileNames));
        // With the yyyy-MM-dd_HH-mm-ss names that backup writes, alphabetical order is oldest
        // first.
        Collections.sort(result);
        return result;
    }

    public static void shutdown() {
        try {
            // Does nothing when init never connected or the connection is already closed, so init
            // can call it at any time.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                LOGGER.info("[NeoLogin] Database connection closed.");
            }
        } catch (SQLException e) {
            LOGGER.error("[NeoLogin] Failed to close database connection!", e);
        }
    }
}
