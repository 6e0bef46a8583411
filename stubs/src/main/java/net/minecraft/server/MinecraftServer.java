// Stand-in for Minecraft's dedicated server: its players, profile cache, operators, commands and
// ticks. Main drives it from the console.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import java.util.HashSet;
import java.util.Set;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Set<String> ops = new HashSet<>();
    private final long[] tickTimes = new long[100];
    private int tickCount;

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The mean time of the last 100 ticks run. */
    public long getAverageTickTimeNanos() {
        long sum = 0;
        for (long time : tickTimes) sum += time;
        return tickCount == 0 ? 0 : sum / Math.min(tickCount, tickTimes.length);
    }

    public int getProfilePermissions(String name) {
        return ops.contains(name.toLowerCase()) ? 4 : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    void op(String name) {
        ops.add(name.toLowerCase());
    }

    void tickServer() {
        long start = System.nanoTime();
        // Only PlayerTickEvent.Pre is posted, once per player; the real tick also posts
        // PlayerTickEvent.Post and ticks the world.
        for (ServerPlayer player : playerList.getPlayers()) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        tickTimes[tickCount++ % tickTimes.length] = System.nanoTime() - start;
    }
}
