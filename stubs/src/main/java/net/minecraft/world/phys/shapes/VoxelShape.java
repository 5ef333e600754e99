// Stand-in for Minecraft's VoxelShape: a block's shape kept as a plain list of boxes in block space.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Returns the shape's own unmodifiable list, whereas Minecraft builds a new modifiable list on
     * each call.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("An empty shape has no box");
        }
        AABB result = boxes.get(0);
        for (AABB box : boxes) {
            result = result.minmax(box);
        }
        return result;
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB box : boxes) {
            moved.add(box.move(x, y, z));
        }
        return new VoxelShape(moved);
    }
}
