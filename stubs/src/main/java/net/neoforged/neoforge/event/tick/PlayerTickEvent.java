// Stand-in for NeoForge's PlayerTickEvent: posted for every player on every server tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class PlayerTickEvent extends PlayerEvent {
    protected PlayerTickEvent(ServerPlayer player) {
        super(player);
    }

    public static class Pre extends PlayerTickEvent {
        public Pre(ServerPlayer player) {
            super(player);
        }
    }
}
