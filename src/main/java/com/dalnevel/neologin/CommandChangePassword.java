/*
 * Registers /changepassword with old, new and confirmation arguments, plus /changepass as a
 * redirect to the same node. A password is changed only for an authenticated player whose two new
 * entries match, after AuthDatabase.changePassword verifies the old one. AuthEventHandler lets
 * unauthenticated players through to this command, so this handler refuses them with its own
 * message.
 */
package com.dalnevel.neologin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles /changepassword and /changepass commands for players.
 * Requires old password for verification.
 */
public class CommandChangePassword {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("changepassword")
            .then(Commands.argument("oldPassword", StringArgumentType.string())
                .then(Commands.argument("newPassword", StringArgumentType.string())
                    .then(Commands.argument("confirmPassword", StringArgumentType.string())
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            // Non-player sources are ignored silently, and the command still
                            // returns 1.
                            if (!(source.getEntity() instanceof ServerPlayer player)) return 1;
                            
                            // Refuses until the player has logged in this session.
                            if (!AuthDatabase.isAuthenticated(player.getUUID())) {
                                source.sendFailure(Component.literal(Config.getMustLoginFirst()));
                                return 0;
                            }

                            String oldPass = StringArgumentType.getString(context, "oldPassword");
                            String newPass = StringArgumentType.getString(context, "newPassword");
                            String confirmPass = StringArgumentType.getString(context, "confirmPassword");

                            // The confirmation is checked before AuthDatabase is touched, so a
                            // mismatch never counts against the old password.
                            if (!newPass.equals(confirmPass)) {
                                source.sendFailure(Component.literal(Config.getPasswordsDoNotMatch()));
                                return 0;
                            }

                            // A false result is reported as a wrong old password.
                            if (AuthDatabase.changePassword(player.getUUID(), oldPass, newPass)) {
                                source.sendSuccess(() -> Component.literal(Config.getChangePasswordSuccess()).withStyle(ChatFormatting.GREEN), false);
                            } else {
                                source.sendFailure(Component.literal(Config.getChangePasswordWrongOld()));
                            }
                            return 1;
                        })
                    )
                )
            )
        );
        
        // Alias /changepass as a shorter version
        dispatcher.register(Commands.literal("changepass")
            .redirect(dispatcher.getRoot().getChild("changepassword")));
    }
}
