// Stand-in for the phone's own JSR 184 renderer: accepts the camera's projection and keeps nothing; nothing is drawn.
package javax.microedition.m3g;

public class Camera extends Node {
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }

    public void setParallel(float height, float aspectRatio, float near, float far) {
    }
}
