// Stand-in for NeoForge's BlockEvent and its cancellable block break.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Holds no level, position or state, unlike NeoForge's BlockEvent.
 */
public abstract class BlockEvent extends Event {
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final ServerPlayer player;

        public BreakEvent(ServerPlayer player) {
            this.player = player;
        }

        public ServerPlayer getPlayer() {
            return player;
        }
    }
}
