package com.dalnevel.neologin;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

/**
 * The mod's start class, created by the loader: registers the config, the auth event handler, the
 * commands and the admin permission node, keeps the database open while the server runs, and checks
 * for updates once it has started.
 */
@Mod(NeoLogin.MODID)
public class NeoLogin {
    public static final String MODID = "neologin";

    public NeoLogin(IEventBus modEventBus, ModContainer modContainer) {
        // COMMON, not SERVER: a server config is sent to clients, and this one holds the MySQL password.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        NeoForge.EVENT_BUS.register(new AuthEventHandler());
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> {
            CommandLogin.register(event.getDispatcher());
            CommandRegister.register(event.getDispatcher());
            CommandChangePassword.register(event.getDispatcher());
            CommandAdmin.register(event.getDispatcher());
        });
        NeoForge.EVENT_BUS.addListener(PermissionGatherEvent.Nodes.class, event -> event.addNodes(CommandAdmin.ADMIN_NODE));
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> AuthDatabase.init());
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> {
            if (Config.CHECK_UPDATES.get()) UpdateChecker.start();
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> AuthDatabase.shutdown());
    }
}
