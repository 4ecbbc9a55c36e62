// Stand-in for Minecraft's EntityRenderDispatcher (class_898): records each entity it is asked to render.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_898 {
    public final List<class_1297> rendered = new ArrayList<>();

    public void method_3948(boolean renderShadows) {}

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        rendered.add(entity);
    }
}
