// Stand-in for Brigadier's StringArgumentType: string() reads a bare word or a "double-quoted string".
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != '"') {
            String word = reader.readWord();
            if (word.isEmpty()) throw reader.error("Expected string");
            return word;
        }
        int start = reader.getCursor();
        reader.skip();
        StringBuilder out = new StringBuilder();
        while (reader.canRead()) {
            char c = reader.peek();
            reader.skip();
            if (c == '"') return out.toString();
            // Here any character after a backslash is kept, while Brigadier accepts only an
            // escaped quote or backslash and throws on anything else.
            if (c == '\\' && reader.canRead()) {
                c = reader.peek();
                reader.skip();
            }
            out.append(c);
        }
        reader.setCursor(start);
        throw reader.error("Unclosed quoted string");
    }
}
