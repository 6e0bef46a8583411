// Stand-in for NeoForge's ServerStartedEvent, posted by the stand-in server.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartedEvent extends Event {
}
