// Stand-in for the phone's own JSR 184 renderer: binds a target and clears it with the Background colour; it draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;

    private Object target;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public synchronized void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public synchronized void releaseTarget() {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
        target = null;
    }

    /**
     * The library's render draws the world's nodes, but this stub only clears the bound Graphics
     * to the background's RGB colour, which fills the clip rectangle.
     */
    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
        if (world.getActiveCamera() == null) {
            throw new IllegalStateException("the world has no active camera");
        }
        fill(world.getBackground());
    }

    private void fill(Background background) {
        if (background == null || !background.isColorClearEnabled() || !(target instanceof Graphics)) {
            return;
        }
        Graphics g = (Graphics) target;
        int oldColor = g.getColor();
        g.setColor(background.getColor() & 0xFFFFFF);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(oldColor);
    }
}
