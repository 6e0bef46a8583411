/*
 * Registers two chat commands, /login and /l, that check a password for a player who has
 * registered but is not yet authenticated. Each handler asks AuthDatabase about the player's UUID
 * and then tries the typed password. On success it has AuthEventHandler restore the player's game
 * mode and shows a green action-bar message. On a wrong password it shows a red message and lets
 * AuthEventHandler count the failed attempt. All text comes from Config, so its language follows
 * the configured setting.
 */
package com.dalnevel.neologin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandLogin {

    /**
     * Must be called with the server's command dispatcher before either command can be used. The
     * /login and /l trees carry identical handler bodies, so any change to the checks has to be
     * made in both.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /login <password>
        dispatcher.register(Commands.literal("login")
                .then(Commands.argument("password", StringArgumentType.string())
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            // Only player entities are handled. A console or command-block source
                            // skips every check and still returns 1, with no message.
                            if (source.getEntity() instanceof ServerPlayer player) {
                                // The authenticated check runs first, so a logged-in player gets
                                // the "already logged in" reply rather than any other response,
                                // even though they are also registered.
                                if (AuthDatabase.isAuthenticated(player.getUUID())) {
                                    source.sendFailure(Component.literal(Config.getAlreadyLoggedIn()));
                                    return 0;
                                }
                                // An unregistered player is sent to /register, and no attempt is
                                // counted for them.
                                if (!AuthDatabase.isRegistered(player.getUUID())) {
                                    source.sendFailure(Component.literal(Config.getPleaseRegister()));
                                    return 0;
                                }

                                // StringArgumentType.string() accepts either a single word or a
                                // quoted phrase, so a password containing spaces has to be typed
                                // in quotes.
                                String password = StringArgumentType.getString(context, "password");
                                if (AuthDatabase.login(player.getUUID(), password)) {
                                    AuthEventHandler.restoreGameMode(player);
                                    // The second argument true places the text on the action bar
                                    // instead of in the chat log.
                                    player.displayClientMessage(Component.literal(Config.getLoginSuccess()).withStyle(ChatFormatting.GREEN), true);
                                } else {
                                    player.displayClientMessage(Component.literal(Config.getIncorrectPassword()).withStyle(ChatFormatting.RED), true);
                                    // The attempt counter is raised only here, on a wrong
                                    // password, and not on the earlier rejections. Returning 0
                                    // tells Brigadier the command did not succeed.
                                    AuthEventHandler.incrementAttempt(player);
                                    return 0;
                                }
                            }
                            return 1;
                        })));

        // /l <password>
        dispatcher.register(Commands.literal("l")
                .then(Commands.argument("password", StringArgumentType.string())
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            // Same flow as /login, so the alias gives the same replies and the
                            // same attempt counting.
                            if (source.getEntity() instanceof ServerPlayer player) {
                                if (AuthDatabase.isAuthenticated(player.getUUID())) {
                                    source.sendFailure(Component.literal(Config.getAlreadyLoggedIn()));
                                    return 0;
                                }
                                if (!AuthDatabase.isRegistered(player.getUUID())) {
                                    source.sendFailure(Component.literal(Config.getPleaseRegister()));
                                    return 0;
                                }

                                String password = StringArgumentType.getString(context, "password");
                                if (AuthDatabase.login(player.getUUID(), password)) {
                                    AuthEventHandler.restoreGameMode(player);
                                    player.displayClientMessage(Component.literal(Config.getLoginSuccess()).withStyle(ChatFormatting.GREEN), true);
                                } else {
                                    player.displayClientMessage(Component.literal(Config.getIncorrectPassword()).withStyle(ChatFormatting.RED), true);
                                    AuthEventHandler.incrementAttempt(player);
                                    return 0;
                                }
                            }
                            return 1;
                        })));
    }
}
