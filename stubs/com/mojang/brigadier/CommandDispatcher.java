// Stand-in for Brigadier's CommandDispatcher: holds the command tree and parses and runs a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Words are separated by single spaces. At each node the literal children are tried first, then the
    // argument children; the node reached when the whole input is consumed must have a command.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip(); // the space after the previous word
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode && child.parse(reader, arguments)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                // Unlike Brigadier, which parses the remaining input under every argument child
                // and keeps the best result, this stub commits to the first argument child that
                // reads and never backtracks.
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof LiteralCommandNode) continue;
                    reader.setCursor(start);
                    try {
                        child.parse(reader, arguments);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (argumentError == null) argumentError = e;
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                if (node == root) throw reader.error("Unknown or incomplete command, see below for error");
                if (argumentError != null) throw argumentError;
                throw reader.error("Incorrect argument for command");
            }
            if (reader.canRead() && reader.peek() != ' ') throw reader.error("Incorrect argument for command");
            node = next;
        }
        if (node.getCommand() == null) throw reader.error("Unknown or incomplete command, see below for error");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
