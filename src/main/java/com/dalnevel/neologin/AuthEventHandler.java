/*
 * Keeps each joining player in spectator mode and frozen at their join position until AuthDatabase
 * reports them authenticated, and meanwhile cancels their chat, non-auth commands, interactions,
 * block breaking, damage and item drops. Join and lockPlayer fill static per-UUID maps with the
 * held position, attempt and tick counters and the game mode to give back. The tick handler then
 * counts ticks, kicks on timeout, pulls the player back and shows reminders, and clears that state
 * once the player is authenticated. The same tick handler also drives a TPS/ping boss bar for
 * UUIDs listed in CommandAdmin.adminMonitors.
 */
package com.dalnevel.neologin;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

public class AuthEventHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Position captured at join or lock; the tick handler teleports an unauthenticated player back
     * here whenever they drift from it.
     */
    private static final Map<UUID, Vec3> loginPositions = new HashMap<>();
    /**
     * Failed-attempt count per player, reset to 0 at join or lock and compared against
     * Config.MAX_LOGIN_ATTEMPTS in incrementAttempt.
     */
    private static final Map<UUID, Integer> loginAttempts = new HashMap<>();
    /**
     * Server ticks spent unauthenticated; at 20 ticks per second it drives both the timeout kick
     * and the once-per-second reminder.
     */
    private static final Map<UUID, Integer> loginTicks = new HashMap<>();
    /**
     * Boss bar shown to each player in CommandAdmin.adminMonitors; created lazily by the tick
     * handler and discarded by removeMonitor.
     */
    private static final Map<UUID, ServerBossEvent> adminBossBars = new HashMap<>();
    /**
     * Game mode to give back after authentication or a kick; an entry is consumed by
     * restoreGameMode, so its presence means a restore is still pending.
     */
    private static final Map<UUID, GameType> originalGameModes = new HashMap<>();

    public static void restoreGameMode(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // With no stored entry (already consumed, or never locked) the player is put in survival.
        GameType originalMode = originalGameModes.getOrDefault(uuid, GameType.SURVIVAL);
        // Never restore a player into spectator mode
        if (originalMode == GameType.SPECTATOR) originalMode = GameType.SURVIVAL;
        player.setGameMode(originalMode);
        // Removing the entry consumes it, so a later onPlayerLeave sees no pending restore and
        // does not set the mode again.
        originalGameModes.remove(uuid);
    }

    /**
     * Locks a player in spectator mode and forces unauthenticated state.
     * Used when force-unregistering a player via /neologin unregister.
     */
    public static void lockPlayer(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // Clearing the auth state first makes the next tick treat the player as unauthenticated,
        // which starts the teleport, reminder and timeout logic.
        AuthDatabase.logout(uuid);
        loginPositions.put(uuid, player.position());
        loginAttempts.put(uuid, 0);
        loginTicks.put(uuid, 0);
        GameType currentMode = player.gameMode.getGameModeForPlayer();
        // A player already in spectator is recorded as survival, so unlocking never leaves them in
        // spectator.
        if (currentMode != GameType.SPECTATOR) originalGameModes.put(uuid, currentMode);
        else originalGameModes.put(uuid, GameType.SURVIVAL);
        player.setGameMode(GameType.SPECTATOR);
    }

    /**
     * Handles player login - puts them in spectator mode until they authenticate.
     */
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;

    UUID uuid = player.getUUID();
    // Each join starts unauthenticated, whatever state AuthDatabase held from an earlier session.
    AuthDatabase.logout(uuid);
    loginPositions.put(uuid, player.position());
    loginAttempts.put(uuid, 0);
    loginTicks.put(uuid, 0);
    // Unlike lockPlayer, spectator is stored as-is here; restoreGameMode turns it into survival
    // when it is read back.
    originalGameModes.put(uuid, player.gameMode.getGameModeForPlayer());
    // Spectator mode, together with the cancelling handlers below, keeps the player from affecting
    // the world before login.
    player.setGameMode(GameType.SPECTATOR);
}

    /**
     * Handles player disconnect - cleans up session data.
     */
    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        // This must be checked before the logout below clears the auth state. A kick has already
        // restored the mode and consumed the stored one, so it is not restored twice.
        if (!AuthDatabase.isAuthenticated(uuid) && originalGameModes.containsKey(uuid)) {
            if (event.getEntity() instanceof ServerPlayer p) {
                restoreGameMode(p);
            }
        }
        AuthDatabase.logout(uuid);
        loginPositions.remove(uuid);
        loginAttempts.remove(uuid);
        loginTicks.remove(uuid);
        // Drops any leftover entry, for example for an authenticated player whose entry the tick
        // handler has not yet cleared.
        originalGameModes.remove(uuid);
        if (event.getEntity() instanceof ServerPlayer p) {
            // Only the boss bar is dropped; membership in CommandAdmin.adminMonitors stays, so the
            // bar is recreated by the tick handler after the player rejoins.
            removeMonitor(p);
        }
    }

    /**
     * Increments login attempts and kicks if the limit is reached.
     */
    public static void incrementAttempt(ServerPlayer player) {
        // Missing counters count as 0. For example, with MAX_LOGIN_ATTEMPTS at 3, the third
        // failure reaches the limit and kicks.
        UUID uuid = player.getUUID();
        int attempts = loginAttempts.getOrDefault(uuid, 0) + 1;
        loginAttempts.put(uuid, attempts);
        // Kick player once the configured attempt limit is reached
        if (attempts >= Config.MAX_LOGIN_ATTEMPTS.get()) {
            // The mode is restored before disconnecting so the player rejoins in their own mode;
            // this consumes the entry, and onPlayerLeave then skips a second restore.
            restoreGameMode(player);
            player.connection.disconnect(Component.literal(Config.getKickAttempts()));
        }
    }

    /**
     * No-op when the player has no bar; otherwise the bar is taken out of the map and hidden from
     * every viewer.
     */
    public static void removeMonitor(ServerPlayer player) {
        ServerBossEvent bar = adminBossBars.remove(player.getUUID());
        if (bar != null) bar.removeAllPlayers();
    }

    /**
     * Server-side player tick - enforces authentication requirements.
     * Teleports unauthenticated players back to login position and shows reminders.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Pre event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;

    UUID uuid = player.getUUID();
    if (!AuthDatabase.isAuthenticated(uuid)) {
        // Counts only while unauthenticated; the counter restarts at 0 after each join or lock.
        int ticks = loginTicks.getOrDefault(uuid, 0) + 1;
        loginTicks.put(uuid, ticks);

        // For example, AUTH_TIMEOUT_SECONDS of 60 gives 1200 ticks, so the kick happens on tick
        // 1201.
        if (ticks > Config.AUTH_TIMEOUT_SECONDS.get() * 20) {
            restoreGameMode(player);
            player.connection.disconnect(Component.literal(Config.getKickTimeout()));
            // Returning skips the teleport and reminder for a player already being disconnected.
            return;
        }

        Vec3 pos = loginPositions.get(uuid);
        // A squared distance of 0.01 means any move farther than 0.1 blocks is undone; a null
        // position (no join or lock recorded) skips the pull-back.
        if (pos != null && player.position().distanceToSqr(pos) > 0.01) {
            player.teleportTo(pos.x, pos.y, pos.z);
        }

        // Every 20th tick (about once a second) an action-bar line shows the brand in gold, then a
        // login or register prompt chosen by whether the account exists.
        if (ticks % 20 == 0) {
            MutableComponent msg = Component.literal(Config.BRAND_NAME.get() + " | ").withStyle(ChatFormatting.GOLD);
            if (AuthDatabase.isRegistered(uuid)) {
                msg.append(Component.literal(Config.getPleaseLogin()).withStyle(ChatFormatting.WHITE));
            } else {
                msg.append(Component.literal(Config.getPleaseRegister()).withStyle(ChatFormatting.WHITE));
            }
            player.displayClientMessage(msg, true);
        }
    } else {
        // Runs on every tick while authenticated; after the first such tick these removals find
        // nothing.
        loginPositions.remove(uuid);
        loginAttempts.remove(uuid);
        loginTicks.remove(uuid);
        originalGameModes.remove(uuid);
    }

    // Runs whether or not the player is authenticated, as long as they are listed as a monitor.
    if (CommandAdmin.adminMonitors.contains(uuid)) {
        // Nanoseconds divided by 1e6 gives milliseconds per tick; TPS is 1000/mspt capped at 20,
        // so 25 ms gives 20 and 80 ms gives 12.5. At 0 ms the float division gives Infinity, which
        // the cap turns into 20.
        float mspt = (float) (player.server.getAverageTickTimeNanos() / 1e6);
        float tps = Math.min(20.0f, 1000.0f / mspt);
        int ping = player.connection.latency();

        MutableComponent monitorName = Component.literal(String.format("TPS: %.1f | Ping: %d ms", tps, ping));

        ServerBossEvent bar = adminBossBars.get(uuid);
        // A new bar shows only the text; its progress and colour are first set on the following
        // tick.
        if (bar == null) {
            bar = new ServerBossEvent(monitorName, BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
            bar.addPlayer(player);
            adminBossBars.put(uuid, bar);
        } else {
            bar.setName(monitorName);
            // Progress is TPS as a fraction of 20, so 12.5 TPS fills 0.625 of the bar.
            bar.setProgress(tps / 20.0f);
            // Colour reflects ping alone: up to 50 ms green, up to 150 ms yellow, above that red.
            if (ping <= 50) bar.setColor(BossEvent.BossBarColor.GREEN);
            else if (ping <= 150) bar.setColor(BossEvent.BossBarColor.YELLOW);
            else bar.setColor(BossEvent.BossBarColor.RED);
        }
    }
}

    /**
     * Blocks chat for unauthenticated players.
     */
    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        // Cancelled messages are replaced by the brand name in red on the sender's action bar.
        if (event.getPlayer() != null && !AuthDatabase.isAuthenticated(event.getPlayer().getUUID())) {
            event.setCanceled(true);
            event.getPlayer().displayClientMessage(Component.literal(Config.BRAND_NAME.get()).withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Blocks commands for unauthenticated players except auth commands.
     */
    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        // Only player-issued commands are filtered; console and other non-player sources pass
        // untouched.
        if (event.getParseResults().getContext().getSource().getEntity() instanceof ServerPlayer player) {
            // Command string as typed, with all '/' characters removed
            String command = event.getParseResults().getReader().getString().replace("/", "");
            
            // Authenticated players skip this gate but still go through the masking branch below.
            if (!AuthDatabase.isAuthenticated(player.getUUID())) {
                // Check if it's an auth command we want to allow; /changepassword refuses with its
                // own text until the player has logged in.
                boolean isAuthCmd = command.startsWith("login ") || command.startsWith("login") ||
                        command.startsWith("l ") ||
                        command.startsWith("register ") || command.startsWith("reg ") ||
                        command.startsWith("changepassword ") || command.startsWith("changepass ");

                // Every other command is cancelled with the same red brand-name notice used for
                // chat.
                if (!isAuthCmd) {
                    event.setCanceled(true);
                    player.displayClientMessage(Component.literal(Config.BRAND_NAME.get()).withStyle(ChatFormatting.RED), true);
                    return;
                }
            }

            // Log password commands with the password masked
            if (command.startsWith("login ") || command.startsWith("l ") ||
                    command.startsWith("register ") || command.startsWith("reg ") ||
                    command.startsWith("changepassword ") || command.startsWith("changepass ")) {
                
                // Get just the command name without the password
                String safeCommand = command.split(" ", 2)[0] + " ***";
                // Only the first word is kept, so "register abc abc" is logged as "/register ***".
                LOGGER.info("[NeoLogin] {} issued command: /{}", player.getScoreboardName(), safeCommand);

                // Cancelling stops the normal execution, so the dispatcher call below is the only
                // run of the command.
                event.setCanceled(true);
                // Execute the already parsed command directly
                try {
                    // Re-executes the already parsed tree so the password arguments reach the
                    // command handlers unchanged.
                    player.server.getCommands().getDispatcher().execute(event.getParseResults());
                } catch (Exception e) {
                    // A command that does not parse or fails is reported as the server would report it.
                    event.getParseResults().getContext().getSource().sendFailure(Component.literal(String.valueOf(e.getMessage())));
                }
            }
        }
    }

    // All interaction events are cancelled for unauthenticated players
    @SubscribeEvent
    public void onInteractRightBlock(PlayerInteractEvent.RightClickBlock event) {
        // Right-click on a block is cancelled; the remaining handlers apply the same rule to other
        // actions.
        if (!AuthDatabase.isAuthenticated(event.getEntity().getUUID())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onInteractLeftBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!AuthDatabase.isAuthenticated(event.getEntity().getUUID())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onInteractRightItem(PlayerInteractEvent.RightClickItem event) {
        if (!AuthDatabase.isAuthenticated(event.getEntity().getUUID())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (!AuthDatabase.isAuthenticated(event.getEntity().getUUID())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaking is cancelled for an unauthenticated breaker, so the block stays in place.
        if (!AuthDatabase.isAuthenticated(event.getPlayer().getUUID())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onDamage(LivingIncomingDamageEvent event) {
        // Cancels damage in both directions: an unauthenticated player neither takes it nor deals
        // it.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!AuthDatabase.isAuthenticated(player.getUUID())) {
                event.setCanceled(true);
            }
        }
        // The source's entity is the attacker, or the owner of an indirect hit such as an arrow,
        // whichever the damage source reports.
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            if (!AuthDatabase.isAuthenticated(player.getUUID())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void onItemDrop(ItemTossEvent event) {
        // Cancelling the toss keeps the item from leaving the unauthenticated player.
        if (!AuthDatabase.isAuthenticated(event.getPlayer().getUUID())) {
            event.setCanceled(true);
        }
    }
}
