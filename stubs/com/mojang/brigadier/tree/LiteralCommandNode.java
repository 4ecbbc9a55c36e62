// Stand-in for Brigadier's LiteralCommandNode: a fixed word in a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }

    @Override
    public String getName() { return literal; }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String input = reader.getString();
        int end = reader.getCursor() + literal.length();
        // A mismatch returns false here; Brigadier's parse throws a literal-incorrect syntax error
        // instead.
        if (!input.startsWith(literal, reader.getCursor())) return false;
        if (end < input.length() && input.charAt(end) != ' ') return false;
        reader.setCursor(end);
        return true;
    }
}
