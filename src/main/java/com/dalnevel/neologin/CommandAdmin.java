/*
 * Registers the operator-only /neologin command tree: setpassword, forcelogin, monitor, setbrand,
 * setlang, unregister, backup, restore and backups. Each branch works on AuthDatabase, Config or
 * AuthEventHandler. Results are reported through sendSuccess or sendFailure, and player callers
 * also get an action-bar copy. Names in setpassword and unregister go through resolveUUID, which
 * checks online players first and then the server's profile cache. The adminMonitors set is shared
 * state that the monitor branch toggles and AuthEventHandler's tick handler reads to draw a
 * TPS/ping boss bar.
 */
package com.dalnevel.neologin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * Handles all /neologin admin subcommands.
 * Player access is checked through the Neo Permission API (defaulting to OP level 2);
 * non-player sources need permission level 2.
 */
public class CommandAdmin {
    
    // Use Neo Permission API - define permission node
    public static final PermissionNode<Boolean> ADMIN_NODE = new PermissionNode<>(
        "neologin",
        "admin",
        PermissionTypes.BOOLEAN,
        (player, playerUUID, contexts) -> player != null && player.hasPermissions(2)
    );
    /**
     * In-memory only, so monitor toggles are lost on restart; entries are added and removed only
     * by the monitor subcommand.
     */
    public static final Set<UUID> adminMonitors = new HashSet<>();

    /**
     * Registers the tree once; the requires predicate on the root hides every subcommand from
     * sources that fail it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("neologin")
            .requires(source -> {
                // Players are checked through PermissionAPI, whose default for ADMIN_NODE is
                // operator level 2 or higher (and false when no player is given); a permission
                // handler may override that.
                if (source.getEntity() instanceof ServerPlayer player) {
                    // Use Neo Permission API
                    return PermissionAPI.getPermission(player, ADMIN_NODE);
                }
                // Console, command blocks and other non-player sources need permission level 2.
                return source.hasPermission(2);
            })
            
            .then(Commands.literal("setpassword")
                .then(Commands.argument("playerName", StringArgumentType.word())
                    .then(Commands.argument("password", StringArgumentType.string())
                        .executes(context -> {
                            // The name is a single word (no spaces), while the password argument
                            // accepts a quoted string, so a password with spaces must be quoted.
                            String playerName = StringArgumentType.getString(context, "playerName");
                            String newPass = StringArgumentType.getString(context, "password");
                            // Works for offline players as long as they are online or in the
                            // profile cache.
                            UUID targetUUID = resolveUUID(context.getSource(), playerName);
                            
                            if (targetUUID == null) {
                                context.getSource().sendFailure(Component.literal(Config.getPlayerNotFound(playerName)));
                                // Returning 0 tells Brigadier the command had no success.
                                return 0;
                            }
                            
                            // Sets the password without knowing the old one, which is the
                            // difference from the player-facing /changepassword.
                            AuthDatabase.forceSetPassword(targetUUID, newPass);
                            MutableComponent msg = Component.literal(Config.getPasswordChanged(playerName));
                            // The player caller gets an action-bar copy; sendSuccess with true
                            // also sends the message to chat and lets the server relay it to other
                            // operators and the log.
                            if (context.getSource().getEntity() instanceof ServerPlayer p) {
                                p.displayClientMessage(msg, true);
                            }
                            context.getSource().sendSuccess(() -> msg, true);
                            return 1;
                        })
                    )
                )
            )
            .then(Commands.literal("forcelogin")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(context -> {
                        // The target argument accepts only a single online player; otherwise the
                        // command fails before this body runs.
                        ServerPlayer target = EntityArgument.getPlayer(context, "target");
                        // Force login bypasses password check
                        AuthDatabase.forceLogin(target.getUUID());
                        // Authentication is set first, so the tick handler treats the target as
                        // logged in and clears their per-session state. If the target has no
                        // stored mode, restoreGameMode puts them in survival.
                        AuthEventHandler.restoreGameMode(target);
                        
                        MutableComponent msg = Component.literal(Config.getForceLogin(target.getScoreboardName()));
                        if (context.getSource().getEntity() instanceof ServerPlayer p) {
                            p.displayClientMessage(msg, true);
                        }
                        context.getSource().sendSuccess(() -> msg, true);

                        // The target is told on their action bar that they were logged in by an
                        // administrator.
                        target.displayClientMessage(Component.literal(Config.getForceLoginNotify()), true);
                        return 1;
                    })
                )
            )
            .then(Commands.literal("monitor").executes(context -> {
                // The command toggles: a second call turns the monitor off again.
                if (context.getSource().getEntity() instanceof ServerPlayer player) {
                    UUID uuid = player.getUUID();
                    if (adminMonitors.contains(uuid)) {
                        adminMonitors.remove(uuid);
                        // The bar is removed right away, because the tick handler only touches
                        // players still listed.
                        AuthEventHandler.removeMonitor(player);
                        context.getSource().sendSuccess(() -> Component.literal(Config.getMonitorOff()), false);
                    } else {
                        // Only the set is updated; the tick handler builds the bar on the player's
                        // next tick.
                        adminMonitors.add(uuid);
                        context.getSource().sendSuccess(() -> Component.literal(Config.getMonitorOn()), false);
                    }
                } else {
                    // Non-player sources get a failure message, though the command still returns
                    // 1.
                    context.getSource().sendFailure(Component.literal(Config.getMonitorPlayersOnly()));
                }
                return 1;
            }))
            .then(Commands.literal("setbrand")
                .then(Commands.argument("name", StringArgumentType.string()).executes(context -> {
                    // The brand name can contain spaces only if it is quoted; it becomes the
                    // prefix of every reminder and block notice.
                    String newBrand = StringArgumentType.getString(context, "name");
                    Config.updateBrand(newBrand);
                    MutableComponent msg = Component.literal(Config.getBrandChanged(newBrand));
                    if (context.getSource().getEntity() instanceof ServerPlayer p) {
                        p.displayClientMessage(msg, true);
                    }
                    context.getSource().sendSuccess(() -> msg, true);
                    return 1;
                }))
            )
            .then(Commands.literal("setlang")
                .then(Commands.literal("en").executes(context -> {
                    // The confirmation is a fixed string in the new language rather than text from
                    // Config.
                    Config.updateLanguage("en");
                    MutableComponent msg = Component.literal("Language changed to: English");
                    if (context.getSource().getEntity() instanceof ServerPlayer p) {
                        p.displayClientMessage(msg, true);
                    }
                    context.getSource().sendSuccess(() -> msg, true);
                    return 1;
                }))
                .then(Commands.literal("ru").executes(context -> {
                    Config.updateLanguage("ru");
                    MutableComponent msg = Component.literal("Язык изменен на: Русский");
                    if (context.getSource().getEntity() instanceof ServerPlayer p) {
                        p.displayClientMessage(msg, true);
                    }
                    context.getSource().sendSuccess(() -> msg, true);
                    return 1;
                }))
            )
            .then(Commands.literal("unregister")
                .then(Commands.argument("playerName", StringArgumentType.word())
                    .executes(context -> {
                        // Needs the account to exist in AuthDatabase, so an unknown name and an
                        // unregistered player get different errors.
                        String playerName = StringArgumentType.getString(context, "playerName");
                        UUID targetUUID = resolveUUID(context.getSource(), playerName);
                        
                        if (targetUUID == null) {
                            context.getSource().sendFailure(Component.literal(Config.getPlayerNotFound(playerName)));
                            return 0;
                        }
                        if (!AuthDatabase.isRegistered(targetUUID)) {
                            context.getSource().sendFailure(Component.literal(Config.getPlayerNotRegistered(playerName)));
                            return 0;
                        }
                        
                        // Remove account data
                        AuthDatabase.unregister(targetUUID);

                        // Ensure online state is cleaned and player is locked if online
                        ServerPlayer onlineTarget = context.getSource().getServer().getPlayerList().getPlayer(targetUUID);
                        // An online target is logged out, re-pinned at their current spot, reset
                        // to zero attempts and ticks, and put in spectator until they register
                        // again.
                        if (onlineTarget != null) {
                            AuthEventHandler.lockPlayer(onlineTarget);
                            // Immediate prompt; the tick handler keeps repeating it every second
                            // afterwards.
                            onlineTarget.displayClientMessage(Component.literal(Config.getPleaseRegister()), true);
                        }

                        MutableComponent msg = Component.literal(Config.getAccountReset());
                        if (context.getSource().getEntity() instanceof ServerPlayer p) {
                            p.displayClientMessage(msg, true);
                        }
                        context.getSource().sendSuccess(() -> msg, true);
                        return 1;
                    })
                )
            )
            .then(Commands.literal("backup").executes(context -> {
                // A null name means the backup could not be written.
                String filename = AuthDatabase.backup();
                if (filename != null) {
                    MutableComponent msg = Component.literal(Config.getBackupCreated(filename));
                    context.getSource().sendSuccess(() -> msg, true);
                } else {
                    context.getSource().sendFailure(Component.literal(Config.getBackupFailed()));
                }
                return 1;
            }))
            .then(Commands.literal("restore")
                .then(Commands.argument("fileName", StringArgumentType.string())
                    .suggests((context, builder) -> {
                        // Tab-completion offers the current backup names from AuthDatabase.
                        for (String backup : AuthDatabase.listBackups()) builder.suggest(backup);
                        return builder.buildFuture();
                    })
                    .executes(context -> {
                        String fileName = StringArgumentType.getString(context, "fileName");
                        // AuthDatabase.restore signals the outcome by number: a value of 0 or more
                        // is passed to the success message, -1 means the file was not found, and
                        // any other negative value means the restore failed.
                        int result = AuthDatabase.restore(fileName);
                        
                        if (result >= 0) {
                            MutableComponent msg = Component.literal(Config.getRestoreSuccess(result));
                            context.getSource().sendSuccess(() -> msg, true);
                        } else if (result == -1) {
                            context.getSource().sendFailure(Component.literal(Config.getBackupNotFound(fileName)));
                        } else {
                            context.getSource().sendFailure(Component.literal(Config.getRestoreFailed()));
                        }
                        // The command returns 1 even when it reports a failure.
                        return 1;
                    })
                )
            )
            .then(Commands.literal("backups").executes(context -> {
                // Each backup name is sent as its own chat line under a header.
                List<String> backups = AuthDatabase.listBackups();
                if (backups.isEmpty()) {
                    context.getSource().sendFailure(Component.literal(Config.getNoBackups()));
                } else {
                    context.getSource().sendSuccess(() -> Component.literal("--- Backups ---"), false);
                    for (String b : backups) context.getSource().sendSuccess(() -> Component.literal(" - " + b), false);
                }
                return 1;
            }))
        );
    }

    /**
     * Resolves a player name to UUID.
     * Checks both online players and the server's game profile cache for offline players.
     */
    private static UUID resolveUUID(CommandSourceStack source, String name) {
        // First try to find online player
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
        // An online match by name is used first.
        if (online != null) return online.getUUID();
        
        // Offline player: use server's game profile cache to get real UUID
        GameProfileCache profileCache = source.getServer().getProfileCache();
        // The cache lookup covers offline players who have joined before.
        if (profileCache != null) {
            Optional<GameProfile> profile = profileCache.get(name);
            if (profile.isPresent()) {
                return profile.get().getId();
            }
        }
        
        // Callers turn null into a player-not-found failure.
        return null; // Player not found
    }
}
