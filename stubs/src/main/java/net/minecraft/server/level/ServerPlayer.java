// Stand-in for Minecraft's ServerPlayer: a connected player. What the server sends it is printed as
// "<name> <kind>: <what>".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Entity {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode;
    private final String name;
    private Vec3 position = new Vec3(0, 64, 0);

    public ServerPlayer(MinecraftServer server, GameProfile profile, GameType mode) {
        super(profile.getId());
        this.server = server;
        this.name = profile.name();
        this.gameMode = new ServerPlayerGameMode(mode);
    }

    public String getScoreboardName() {
        return name;
    }

    public Vec3 position() {
        return position;
    }

    /** The player walks there by itself. */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        print("teleport: " + x + " " + y + " " + z);
    }

    /**
     * No game-mode change event is posted here, so nothing can stop the change; NeoForge fires one
     * that can cancel it or alter the new mode.
     */
    public boolean setGameMode(GameType mode) {
        if (gameMode.mode == mode) return false;
        gameMode.mode = mode;
        print("gamemode: " + mode.name().toLowerCase());
        return true;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        print((actionBar ? "actionbar: " : "chat: ") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(name) >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getProfilePermissions(name));
    }

    void print(String line) {
        System.out.println(name + " " + line);
    }
}
