// Stand-in for the dedicated server's start: creates the @Mod class of each mod jar on the class path,
// starts the server in the working directory and reads its console from standard input until "stop"
// or its end. The console's lines are described in the README.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        loadMods();
        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        PermissionAPI.initializePermissionAPI();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            try {
                console(server, line);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) player.connection.disconnect(Component.literal("Server closed"));
    }

    /** Finds the class annotated with @Mod in each jar that holds a neoforge.mods.toml, and creates it. */
    private static void loadMods() throws Exception {
        // One bus is shared by every mod here; NeoForge gives each mod its own mod event bus.
        IEventBus modBus = BusBuilder.builder().build();
        ClassLoader loader = Main.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (!entry.getName().endsWith(".class")) continue;
                String bytes = new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1);
                if (!bytes.contains("Lnet/neoforged/fml/common/Mod;")) continue;
                Class<?> modClass = Class.forName(entry.getName().replace('/', '.').replace(".class", ""), true, loader);
                Mod mod = modClass.getAnnotation(Mod.class);
                if (mod == null) continue;
                ModContainer container = new ModContainer(mod.value());
                Constructor<?> constructor = modClass.getConstructors()[0];
                // NeoForge can also inject a Dist parameter; here every parameter other than
                // IEventBus receives the container.
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? modBus : container).toArray());
            }
        }
    }

    private static void console(MinecraftServer server, String line) throws Exception {
        String[] words = line.strip().split(" +");
        Matcher said = Pattern.compile("(\\w+): (.*)").matcher(line);
        switch (words[0]) {
            case "join" -> {
                GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]);
                server.getProfileCache().add(profile);
                GameType mode = words.length > 2 ? GameType.valueOf(words[2].toUpperCase()) : GameType.SURVIVAL;
                server.getPlayerList().placeNewPlayer(new ServerPlayer(server, profile, mode));
            }
            case "leave" -> server.getPlayerList().remove(player(server, words[1]));
            case "op" -> server.op(words[1]);
            case "latency" -> player(server, words[1]).connection.setLatency(Integer.parseInt(words[2]));
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.tickServer();
            }
            case "tab" -> System.out.println("console: " + server.getCommands().getDispatcher()
                    .getCompletionSuggestions(line.length() > 4 ? line.substring(4) : "", server.createCommandSourceStack()));
            case "do" -> act(server, player(server, words[1]), words);
            default -> {
                if (said.matches() && server.getPlayerList().getPlayerByName(said.group(1)) != null) {
                    type(server, server.getPlayerList().getPlayerByName(said.group(1)), said.group(2));
                } else {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.strip());
                }
            }
        }
    }

    /** A player types a command or a chat message. */
    private static void type(MinecraftServer server, ServerPlayer player, String text) {
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
        } else if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text)).isCanceled()) {
            Component message = Component.literal("<" + player.getScoreboardName() + "> " + text);
            server.getPlayerList().getPlayers().forEach(other -> other.sendSystemMessage(message));
        }
    }

    /** A player does something in the world: the event is posted and its outcome printed. */
    private static void act(MinecraftServer server, ServerPlayer player, String[] words) {
        if (words[2].equals("move")) {
            player.setPos(Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
            return;
        }
        Event event = switch (words[2]) {
            case "rightclickblock" -> new PlayerInteractEvent.RightClickBlock(player);
            case "leftclickblock" -> new PlayerInteractEvent.LeftClickBlock(player);
            case "rightclickitem" -> new PlayerInteractEvent.RightClickItem(player);
            case "interact" -> new PlayerInteractEvent.EntityInteract(player);
            case "break" -> new BlockEvent.BreakEvent(player);
            case "drop" -> new ItemTossEvent(player);
            case "hurt" -> new LivingIncomingDamageEvent(player, new DamageSource(words.length > 3 ? player(server, words[3]) : null));
            default -> throw new IllegalArgumentException("Unknown action: " + words[2]);
        };
        // Nothing further happens on either outcome here; in the real game, cancelling such an
        // event stops the action.
        boolean cancelled = ((ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled();
        System.out.println(player.getScoreboardName() + " " + words[2] + ": " + (cancelled ? "cancelled" : "allowed"));
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        return Objects.requireNonNull(server.getPlayerList().getPlayerByName(name), "No player named " + name);
    }
}
