// Stand-in for Minecraft's PersistentStateManager: one state per name; on save each dirty state writes its NBT
// into <save>/data/<name>.dat, and the next server on the same save reads it back through the type's fromNbt.
package net.minecraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final File directory;
    private final class_7225.class_7874 lookup;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(File directory, class_7225.class_7874 lookup) {
        this.directory = directory;
        this.lookup = lookup;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            File file = new File(directory, id + ".dat");
            if (file.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    class_2487 root = (class_2487) in.readObject();
                    state = type.comp_1641().apply(root.method_10562("data"), lookup);
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Could not read " + file, e);
                }
            } else {
                state = type.comp_1640().get();
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    public void method_125() {
        directory.mkdirs();
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            if (!e.getValue().method_79()) continue;
            class_2487 root = new class_2487();
            root.method_10566("data", e.getValue().method_75(new class_2487(), lookup));
            // Writes the compound with Java object serialization, not Minecraft's compressed NBT
            // file format, so only this stub can read these files back.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(directory, e.getKey() + ".dat")))) {
                out.writeObject(root);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().method_78(false);
        }
    }
}
