// Stand-in for Minecraft's ServerPlayerGameMode: the player's current game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    GameType mode;

    ServerPlayerGameMode(GameType mode) {
        this.mode = mode;
    }

    public GameType getGameModeForPlayer() {
        return mode;
    }
}
