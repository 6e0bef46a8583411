/*
 * Declares the server's settings as a NeoForge ModConfigSpec and supplies all the text shown to
 * players. A static block defines every value under four named sections, with defaults and with
 * bounds for the numbers, then builds SPEC after all of them. The phrase getters read LANGUAGE on
 * each call and return Russian text when it equals "ru" in any letter case, and English otherwise,
 * so a language change affects the very next message. updateLanguage and updateBrand write a new
 * value and then save the spec.
 */
package com.dalnevel.neologin;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Used only during static initialisation. Each define call adds an entry to whichever section
     * is currently pushed.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    
    public static final ModConfigSpec.ConfigValue<String> BRAND_NAME;
    public static final ModConfigSpec.ConfigValue<String> LANGUAGE;
    /**
     * Holds the bounded integer set up by defineInRange below, with a default of 60 and a range of
     * 10 to 600.
     */
    public static final ModConfigSpec.IntValue AUTH_TIMEOUT_SECONDS;
    public static final ModConfigSpec.IntValue MAX_LOGIN_ATTEMPTS;
    
    // Выбор типа БД: "sqlite" или "mysql"
    public static final ModConfigSpec.ConfigValue<String> DATABASE_TYPE;
    
    // MySQL настройки
    public static final ModConfigSpec.ConfigValue<String> MYSQL_HOST;
    /**
     * Limited to 1..65535, the range of valid TCP port numbers, with a default of 3306.
     */
    public static final ModConfigSpec.IntValue MYSQL_PORT;
    public static final ModConfigSpec.ConfigValue<String> MYSQL_DATABASE;
    public static final ModConfigSpec.ConfigValue<String> MYSQL_USERNAME;
    public static final ModConfigSpec.ConfigValue<String> MYSQL_PASSWORD;

    // Проверка обновлений
    public static final ModConfigSpec.BooleanValue CHECK_UPDATES;

    /**
     * Assigned last in the static block. An entry defined after build() would not be part of the
     * spec.
     */
    public static final ModConfigSpec SPEC;

    static {
        // push opens a named section and pop closes it, and entries defined in between are grouped
        // under that name. Each push is matched by a pop before the next section opens.
        BUILDER.push("General");
        BRAND_NAME = BUILDER.comment("The brand name displayed in auth messages.")
                .define("brandName", "NeoLogin");
        LANGUAGE = BUILDER.comment("The language of the mod (en or ru).")
                .define("language", "en");
        BUILDER.pop();

        BUILDER.push("Security & Limits");
        // With the default of 60, a player has one minute to log in or register, and the
        // configured value can be anywhere from 10 to 600 seconds.
        AUTH_TIMEOUT_SECONDS = BUILDER.comment("Time in seconds given to player to login or register before getting kicked.")
                .defineInRange("authTimeoutSeconds", 60, 10, 600);
        // Defaults to 3 wrong passwords, and the configured value can be from 1 to 10.
        MAX_LOGIN_ATTEMPTS = BUILDER.comment("Maximum incorrect login attempts before getting kicked.")
                .defineInRange("maxLoginAttempts", 3, 1, 10);
        BUILDER.pop();

        BUILDER.push("Database");
        // Stored as a free string, so the spec itself does not restrict it to the two names given
        // in its comment.
        DATABASE_TYPE = BUILDER.comment("Database type: 'sqlite' or 'mysql'. Default: sqlite.")
                .define("databaseType", "sqlite");
        MYSQL_HOST = BUILDER.comment("MySQL host address (only used when databaseType is 'mysql').")
                .define("mysqlHost", "localhost");
        MYSQL_PORT = BUILDER.comment("MySQL port (only used when databaseType is 'mysql').")
                .defineInRange("mysqlPort", 3306, 1, 65535);
        MYSQL_DATABASE = BUILDER.comment("MySQL database name (only used when databaseType is 'mysql').")
                .define("mysqlDatabase", "neologin");
        MYSQL_USERNAME = BUILDER.comment("MySQL username (only used when databaseType is 'mysql').")
                .define("mysqlUsername", "root");
        MYSQL_PASSWORD = BUILDER.comment("MySQL password (only used when databaseType is 'mysql').")
                .define("mysqlPassword", "");
        BUILDER.pop();

        BUILDER.push("Updates");
        // A boolean flag that defaults to true.
        CHECK_UPDATES = BUILDER.comment("Check for mod updates on Modrinth when the server starts. Set to false to disable.")
                .define("checkUpdates", true);
        BUILDER.pop();

        // Every entry has to be defined before this call, because it freezes the set of entries
        // into SPEC.
        SPEC = BUILDER.build();
    }

    // ===== Phrases =====

    public static String getPleaseRegister() {
        // The comparison ignores case. "ru", "RU" and "Ru" all give Russian, while any other
        // value, such as "de", gives English.
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Пожалуйста, зарегистрируйтесь: /register <пароль> <подтверждение>" : "Please register: /register <password> <confirmPassword>";
    }
    public static String getPleaseLogin() {
        // Every getter below follows the same two-way choice on LANGUAGE, so adding a language
        // means changing each of them.
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Пожалуйста, войдите: /login <пароль>" : "Please login: /login <password>";
    }
    public static String getRegisterSuccess() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Вы успешно зарегистрировались!" : "You have registered successfully!";
    }
    public static String getLoginSuccess() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Вы успешно вошли в систему!" : "You have logged in successfully!";
    }
    public static String getAlreadyRegistered() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Вы уже зарегистрированы! Используйте /login <пароль>" : "You are already registered! Use /login <password>";
    }
    public static String getAlreadyLoggedIn() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Вы уже вошли в систему!" : "You are already logged in!";
    }
    public static String getPasswordsDoNotMatch() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Пароли не совпадают!" : "Passwords do not match!";
    }
    public static String getIncorrectPassword() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Неверный пароль!" : "Incorrect password!";
    }
    /**
     * Text used for the kick sent when the authentication time runs out.
     */
    public static String getKickTimeout() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Время на авторизацию истекло!" : "Authentication timed out!";
    }
    /**
     * Text used for the kick sent after too many wrong passwords.
     */
    public static String getKickAttempts() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Слишком много неудачных попыток входа!" : "Too many failed login attempts!";
    }

    // ===== Admin phrases =====

    public static String getChangePasswordSuccess() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Пароль успешно изменен!" : "Password changed successfully!";
    }

    public static String getChangePasswordWrongOld() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Старый пароль введен неверно!" : "Old password is incorrect!";
    }

    public static String getAccountReset() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Аккаунт игрока успешно сброшен." : "Player account reset successfully.";
    }

    public static String getMustLoginFirst() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Сначала авторизуйтесь!" : "You must login first!";
    }

    /**
     * The player name is joined into the text as given. For example, "Bob" yields "Password of Bob
     * has been changed."
     */
    public static String getPasswordChanged(String playerName) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Пароль игрока " + playerName + " изменен." : "Password of " + playerName + " has been changed.";
    }

    /**
     * Like getPasswordChanged, this inserts the player name directly into the text.
     */
    public static String getForceLogin(String playerName) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Игрок " + playerName + " принудительно авторизован." : "Player " + playerName + " has been force-logged in.";
    }

    public static String getForceLoginNotify() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Администратор принудительно авторизовал вас." : "An admin has force-logged you in.";
    }

    // ===== Info phrases =====

    public static String getMonitorOn() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Мониторинг включен." : "Monitor enabled.";
    }

    public static String getMonitorOff() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Мониторинг выключен." : "Monitor disabled.";
    }

    public static String getMonitorPlayersOnly() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Только для игроков." : "Players only.";
    }

    public static String getBrandChanged(String brandName) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Название бренда изменено на: " + brandName : "Brand name changed to: " + brandName;
    }

    /**
     * The name is inserted unchanged, so it appears exactly as the caller typed it.
     */
    public static String getPlayerNotFound(String playerName) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Игрок " + playerName + " не найден." : "Player " + playerName + " not found.";
    }

    public static String getPlayerNotRegistered(String playerName) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Игрок " + playerName + " не зарегистрирован." : "Player " + playerName + " is not registered.";
    }

    // ===== Backup phrases =====

    public static String getBackupCreated(String backupName) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Бэкап создан: " + backupName : "Backup created: " + backupName;
    }

    public static String getBackupFailed() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Ошибка при создании бэкапа!" : "Failed to create backup!";
    }

    /**
     * The count is inserted as a number. For example, 5 gives "Restored 5 players from backup."
     */
    public static String getRestoreSuccess(int count) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Восстановлено " + count + " игроков из бэкапа." : "Restored " + count + " players from backup.";
    }

    public static String getRestoreFailed() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Ошибка при восстановлении бэкапа!" : "Failed to restore backup!";
    }

    /**
     * The backup name is appended as given, so the message shows exactly the name that was looked
     * up.
     */
    public static String getBackupNotFound(String backupName) {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Файл бэкапа не найден: " + backupName : "Backup file not found: " + backupName;
    }

    public static String getNoBackups() {
        return LANGUAGE.get().equalsIgnoreCase("ru") ? "Нет доступных бэкапов." : "No backups available.";
    }

    /**
     * Sets the value and then saves the spec. Because the getters read LANGUAGE.get() on each
     * call, the next phrase uses the new language. Any string is accepted, and anything other than
     * "ru" (in any case) means English.
     */
    public static void updateLanguage(String lang) {
        LANGUAGE.set(lang);
        SPEC.save();
    }

    /**
     * Stores the new brand name and writes it out with the spec. Nothing in this class reads
     * BRAND_NAME back.
     */
    public static void updateBrand(String brand) {
        BRAND_NAME.set(brand);
        SPEC.save();
    }
}
