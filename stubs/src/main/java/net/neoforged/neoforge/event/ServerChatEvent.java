// Stand-in for NeoForge's ServerChatEvent: a player's chat message; cancelling it stops it being sent.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ServerChatEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;

    public ServerChatEvent(ServerPlayer player, String message) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
