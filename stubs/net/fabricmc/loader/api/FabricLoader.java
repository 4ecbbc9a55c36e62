// Stand-in for Fabric Loader's FabricLoader: answers isModLoaded from every fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoader::readModIds;
    }

    boolean isModLoaded(String id);

    /**
     * Matches only each file's id, so built-in ids such as minecraft, and provides aliases, which
     * Fabric Loader counts as loaded, give false here.
     */
    private static boolean readModIds(String id) {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonElement json = JsonParser.parseReader(in);
                    if (!json.isJsonObject()) continue;
                    JsonElement modId = ((JsonObject) json).get("id");
                    if (modId != null && modId.isJsonPrimitive() && id.equals(modId.getAsString())) return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
