// Stand-in for NeoForge's PermissionAPI with its default handler: a node registered through
// PermissionGatherEvent.Nodes answers with its default resolver; an unregistered node is an error.
package net.neoforged.neoforge.server.permission;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

import java.util.HashSet;
import java.util.Set;

public class PermissionAPI {
    private static final Set<PermissionNode<?>> nodes = new HashSet<>();

    /** Called by the server as it starts. */
    public static void initializePermissionAPI() {
        nodes.addAll(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node) {
        if (!nodes.contains(node)) throw new IllegalStateException("Permission node not registered: " + node.getNodeName());
        return node.getDefaultResolver().resolve(player, player.getUUID());
    }
}
