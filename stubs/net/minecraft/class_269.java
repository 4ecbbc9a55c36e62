// Stand-in for Minecraft's Scoreboard: objectives by name, and each holder's score per objective.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<String, Map<class_266, Integer>> scores = new HashMap<>();

    public class_266 method_1170(String name) { return objectives.get(name); }

    public class_9013 method_55430(class_9015 holder, class_266 objective) {
        Integer v = scores.getOrDefault(holder.method_5820(), Map.of()).get(objective);
        return v == null ? null : () -> v;
    }

    public class_266 addObjective(String name, String criteria) {
        if (objectives.containsKey(name)) return null;
        class_266 o = new class_266(name, criteria);
        objectives.put(name, o);
        return o;
    }

    public void setScore(String holder, class_266 objective, int value) {
        scores.computeIfAbsent(holder, k -> new HashMap<>()).put(objective, value);
    }

    // Adds one to the holder's score in every objective of the given criteria (as a death does for deathCount).
    public void incrementCriteria(String criteria, String holder) {
        for (class_266 o : objectives.values()) {
            if (!o.criteria().equals(criteria)) continue;
            Integer v = scores.getOrDefault(holder, Map.of()).get(o);
            setScore(holder, o, v == null ? 1 : v + 1);
        }
    }
}
