// Stand-in for Minecraft's BossEvent: the boss bar's colours and styles.
package net.minecraft.world;

public abstract class BossEvent {
    public enum BossBarColor { BLUE, GREEN, YELLOW, RED }

    public enum BossBarOverlay { PROGRESS }
}
