// Stand-in for Minecraft's GameProfileCache: the profiles of players who have joined, by name.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class GameProfileCache {
    private final Map<String, GameProfile> profiles = new HashMap<>();

    public void add(GameProfile profile) {
        profiles.put(profile.name().toLowerCase(), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(profiles.get(name.toLowerCase()));
    }
}
