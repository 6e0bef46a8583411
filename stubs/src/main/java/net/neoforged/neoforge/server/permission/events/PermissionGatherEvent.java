// Stand-in for NeoForge's PermissionGatherEvent.Nodes: where mods register their permission nodes.
package net.neoforged.neoforge.server.permission.events;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        /**
         * Adds duplicates without complaint, unlike NeoForge, which throws
         * IllegalArgumentException on a repeated node.
         */
        public void addNodes(PermissionNode<?>... nodes) {
            this.nodes.addAll(Arrays.asList(nodes));
        }

        public List<PermissionNode<?>> getNodes() {
            return nodes;
        }
    }
}
