// Stand-in for NeoForge's PermissionTypes: the value types of permission nodes.
package net.neoforged.neoforge.server.permission.nodes;

public class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>();
}
