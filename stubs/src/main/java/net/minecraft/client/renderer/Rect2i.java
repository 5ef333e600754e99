// Stand-in for Minecraft's Rect2i: an integer rectangle (used for the GUI scissor areas).
package net.minecraft.client.renderer;

public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Unlike the game's, which narrows and returns itself, this returns a new rectangle.
     */
    public Rect2i intersect(Rect2i other) {
        int minX = Math.max(x, other.x);
        int minY = Math.max(y, other.y);
        int maxX = Math.min(x + width, other.x + other.width);
        int maxY = Math.min(y + height, other.y + other.height);
        return new Rect2i(minX, minY, Math.max(0, maxX - minX), Math.max(0, maxY - minY));
    }

    public boolean contains(int px, int py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
