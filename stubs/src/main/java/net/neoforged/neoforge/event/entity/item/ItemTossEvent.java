// Stand-in for NeoForge's ItemTossEvent: a player drops an item; cancelling it keeps the item.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;

    public ItemTossEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
