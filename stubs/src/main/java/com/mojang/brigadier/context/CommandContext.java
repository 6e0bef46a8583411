// Stand-in for brigadier's CommandContext: the source and the arguments parsed so far.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();
    private CommandNode<S> node;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "'");
        return type.cast(arguments.get(name));
    }

    /** The last node matched, whose command runs. */
    public CommandNode<S> getNode() {
        return node;
    }

    public void add(CommandNode<S> node, Object argument) {
        this.node = node;
        if (argument != null) arguments.put(node.getName(), argument);
    }
}
