// Stand-in for Minecraft's CommandManager: a dispatcher holding the vanilla scoreboard forms this mod issues
// (objectives add, objectives setdisplay, players set) and every command registered with it.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        // Targets and criteria are plain strings here, and setdisplay only checks that the
        // objective exists, setting no display slot and sending no feedback; Minecraft parses
        // targets as score holders or selectors, checks criteria against the known ones and sets
        // the slot.
        dispatcher.register(method_9247("scoreboard")
                .then(method_9247("objectives")
                        .then(method_9247("add").then(method_9244("objective", StringArgumentType.string())
                                .then(method_9244("criteria", StringArgumentType.string())
                                        .executes(ctx -> addObjective(ctx, null))
                                        .then(method_9244("displayName", StringArgumentType.string())
                                                .executes(ctx -> addObjective(ctx, StringArgumentType.getString(ctx, "displayName")))))))
                        .then(method_9247("setdisplay").then(method_9244("slot", StringArgumentType.string())
                                .then(method_9244("objective", StringArgumentType.string()).executes(ctx -> objective(ctx) == null ? 0 : 1)))))
                .then(method_9247("players").then(method_9247("set").then(method_9244("targets", StringArgumentType.string())
                        .then(method_9244("objective", StringArgumentType.string())
                                .then(method_9244("score", IntegerArgumentType.integer(Integer.MIN_VALUE, Integer.MAX_VALUE)).executes(ctx -> {
                                    class_266 o = objective(ctx);
                                    if (o == null) return 0;
                                    String holder = StringArgumentType.getString(ctx, "targets");
                                    int score = IntegerArgumentType.getInteger(ctx, "score");
                                    scoreboard(ctx).setScore(holder, o, score);
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("Set [" + o.method_1113() + "] for " + holder + " to " + score), true);
                                    return 1;
                                })))))));
    }

    private static class_2995 scoreboard(CommandContext<class_2168> ctx) { return ctx.getSource().method_9211().method_3845(); }

    private static class_266 objective(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "objective");
        class_266 o = scoreboard(ctx).method_1170(name);
        if (o == null) ctx.getSource().method_9213(class_2561.method_43470("Unknown scoreboard objective '" + name + "'"));
        return o;
    }

    private static int addObjective(CommandContext<class_2168> ctx, String displayName) {
        String name = StringArgumentType.getString(ctx, "objective");
        if (scoreboard(ctx).addObjective(name, StringArgumentType.getString(ctx, "criteria")) == null) {
            ctx.getSource().method_9213(class_2561.method_43470("An objective already exists by that name"));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("Created new objective [" + (displayName == null ? name : displayName) + "]"), true);
        return 1;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Only the exception's message is sent here; Minecraft sends the raw message and then
            // the command text up to the point of the error.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    // Stand-in for CommandManager.RegistrationEnvironment
    public enum class_5364 { field_25419, field_25420, field_25421 }
}
