// Stand-in for Minecraft's Text: plain strings.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {

    static class_5250 method_43470(String text) { return new class_5250(text); }

    static class_2561 method_30163(String text) { return new class_5250(text); }

    // Translatable text: the stand-in has no languages, so it reads as its key.
    static class_5250 method_43471(String key) { return new class_5250(key); }
}
