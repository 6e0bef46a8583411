// Stand-in for Minecraft's player connection: its ping, and a kick that makes the player leave.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private int latency;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void disconnect(Component reason) {
        System.out.println(player.getScoreboardName() + " kicked: " + reason.getString());
        player.server.getPlayerList().remove(player);
    }

    public int latency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
