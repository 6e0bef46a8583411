// Stand-in for brigadier's CommandDispatcher: the command tree, with parsing, running and completion.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> register(CommandNode<S> command) {
        root.then(command);
        return command;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Matches words against the tree; a child the source may not use does not match. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') break;
                reader.cursor++;
            }
            CommandNode<S> next = null;
            // Here the first child that matches wins, in the order the children come; brigadier
            // tries every relevant child, prefers a matching literal and keeps the best parse.
            for (CommandNode<S> child : node.getChildren()) {
                int start = reader.cursor;
                try {
                    Object value = child.getType() == null ? reader.readUnquotedString() : child.getType().parse(reader);
                    boolean matched = child.getType() == null ? value.equals(child.getName()) : reader.cursor > start;
                    if (matched && child.canUse(source) && (!reader.canRead() || reader.peek() == ' ')) {
                        context.add(child, child.getType() == null ? null : value);
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    // not this child
                }
                reader.cursor = start;
            }
            if (next == null) break;
            node = next.getRedirect() != null ? next.getRedirect() : next;
        }
        return new ParseResults<>(context, reader);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandNode<S> node = parse.getContext().getNode();
        if (parse.getReader().canRead() || node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(parse.getContext());
    }

    /** Completions for the last word of a command: matching literals, and an argument's suggestions. */
    public List<String> getCompletionSuggestions(String command, S source) throws CommandSyntaxException {
        // Brigadier takes ParseResults and returns a future of Suggestions; this stub takes the
        // text and source and returns plain strings.
        int split = command.lastIndexOf(' ') + 1;
        ParseResults<S> parse = parse(command.substring(0, Math.max(split - 1, 0)), source);
        List<String> result = new ArrayList<>();
        if (parse.getReader().canRead()) return result;
        CommandNode<S> node = parse.getContext().getNode();
        node = node == null ? root : node.getRedirect() != null ? node.getRedirect() : node;
        String partial = command.substring(split);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.getType() == null && child.getName().startsWith(partial)) result.add(child.getName());
            if (child.getSuggestions() != null) {
                result.addAll(child.getSuggestions().getSuggestions(parse.getContext(), new SuggestionsBuilder()).join());
            }
        }
        return result;
    }
}
