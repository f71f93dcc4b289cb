// Stand-in for the phone's own JSR 184 renderer: keeps the clear colour and colour-clear flag; the rest is accepted and not kept; only the colour is ever drawn.
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color;
    private boolean colorClear = true;

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClear;
    }

    public void setDepthClearEnable(boolean enable) {
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
    }
}
