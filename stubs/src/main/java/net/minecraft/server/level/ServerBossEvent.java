// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to players, printed to each of them as
// "<name> bossbar: <text> <colour> <progress>" when it is shown or changes.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import java.util.ArrayList;
import java.util.List;

public class ServerBossEvent extends BossEvent {
    /**
     * A list, so a player added twice gets each update twice; the real class keeps a set and
     * ignores the second add.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private Component name;
    private BossBarColor color;
    private float progress = 1.0f;

    /**
     * The overlay is dropped.
     */
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.print("bossbar: " + this);
    }

    public void removeAllPlayers() {
        players.forEach(player -> player.print("bossbar: removed"));
        players.clear();
    }

    public void setName(Component name) {
        if (name.getString().equals(this.name.getString())) return;
        this.name = name;
        changed();
    }

    public void setProgress(float progress) {
        if (progress == this.progress) return;
        this.progress = progress;
        changed();
    }

    public void setColor(BossBarColor color) {
        if (color == this.color) return;
        this.color = color;
        changed();
    }

    private void changed() {
        players.forEach(player -> player.print("bossbar: " + this));
    }

    @Override
    public String toString() {
        return name.getString() + " " + color + " " + progress;
    }
}
