/*
 * Registers /register and its alias /reg, which take a password and a confirmation and create an
 * account for a player who has none. The handler first rejects a player who is already registered,
 * then compares the two arguments. It then stores the password through AuthDatabase.register and
 * asks AuthEventHandler to restore the player's game mode, so a new player can play right after
 * registering. Feedback appears on the action bar, in red for a rejection and green for success,
 * with text taken from Config.
 */
package com.dalnevel.neologin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandRegister {

    /**
     * Both literals are built with the same two-argument chain and the same handler, so an edit to
     * the checks or messages must be repeated in the /reg tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /register <password> <confirm>
        dispatcher.register(Commands.literal("register")
                .then(Commands.argument("password", StringArgumentType.string())
                        .then(Commands.argument("confirm", StringArgumentType.string())
                                .executes(context -> {
                                    CommandSourceStack source = context.getSource();
                                    // Sources that are not players fall straight through to return
                                    // 1 without registering anything.
                                    if (source.getEntity() instanceof ServerPlayer player) {
                                        // Checking registration first stops a second /register
                                        // from overwriting an existing password. The
                                        // already-registered player is pointed to /login instead.
                                        if (AuthDatabase.isRegistered(player.getUUID())) {
                                            player.displayClientMessage(Component.literal(Config.getAlreadyRegistered()).withStyle(ChatFormatting.RED), true);
                                            return 0;
                                        }

                                        // Each argument is read with StringArgumentType.string(),
                                        // so a password with spaces must be quoted, and the
                                        // confirmation must be quoted the same way.
                                        String password = StringArgumentType.getString(context, "password");
                                        String confirm = StringArgumentType.getString(context, "confirm");

                                        // String.equals is exact and case-sensitive. For example,
                                        // "Abc" and "abc" count as a mismatch, nothing is stored,
                                        // and the player can simply retry.
                                        if (!password.equals(confirm)) {
                                            player.displayClientMessage(Component.literal(Config.getPasswordsDoNotMatch()).withStyle(ChatFormatting.RED), true);
                                            return 0;
                                        }

                                        // The password is stored before the game mode is restored,
                                        // so the success message comes only after both steps have
                                        // run.
                                        AuthDatabase.register(player.getUUID(), password);
                                        AuthEventHandler.restoreGameMode(player);
                                        player.displayClientMessage(Component.literal(Config.getRegisterSuccess()).withStyle(ChatFormatting.GREEN), true);
                                    }
                                    // Returns 1 for a completed registration, while the rejected
                                    // cases above return 0.
                                    return 1;
                                }))));

        // /reg <password> <confirm>
        dispatcher.register(Commands.literal("reg")
                .then(Commands.argument("password", StringArgumentType.string())
                        .then(Commands.argument("confirm", StringArgumentType.string())
                                .executes(context -> {
                                    CommandSourceStack source = context.getSource();
                                    // Same flow as /register, so the alias rejects, compares and
                                    // stores in the same order.
                                    if (source.getEntity() instanceof ServerPlayer player) {
                                        if (AuthDatabase.isRegistered(player.getUUID())) {
                                            player.displayClientMessage(Component.literal(Config.getAlreadyRegistered()).withStyle(ChatFormatting.RED), true);
                                            return 0;
                                        }

                                        String password = StringArgumentType.getString(context, "password");
                                        String confirm = StringArgumentType.getString(context, "confirm");

                                        if (!password.equals(confirm)) {
                                            player.displayClientMessage(Component.literal(Config.getPasswordsDoNotMatch()).withStyle(ChatFormatting.RED), true);
                                            return 0;
                                        }

                                        // Stores the account for this player's UUID, just as the
                                        // /register branch does.
                                        AuthDatabase.register(player.getUUID(), password);
                                        AuthEventHandler.restoreGameMode(player);
                                        player.displayClientMessage(Component.literal(Config.getRegisterSuccess()).withStyle(ChatFormatting.GREEN), true);
                                    }
                                    return 1;
                                }))));
    }
}
