// Stand-in for the phone's own JSR 184 renderer: binds a target and clears it with the Background colour; it draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;

    private Object target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        bindTarget(target, true, 0);
    }

    public synchronized void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if (target instanceof Graphics) {
            Graphics g = (Graphics) target;
            setViewport(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        } else if (target instanceof Image2D) {
            Image2D image = (Image2D) target;
            setViewport(0, 0, image.getWidth(), image.getHeight());
        } else if (target == null) {
            throw new NullPointerException();
        } else {
            throw new IllegalArgumentException("target is not a Graphics or an Image2D");
        }
        this.target = target;
    }

    public synchronized void releaseTarget() {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
        target = null;
    }

    public Object getTarget() {
        return target;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public int getViewportX() {
        return viewportX;
    }

    public int getViewportY() {
        return viewportY;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
        fill(background);
    }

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
