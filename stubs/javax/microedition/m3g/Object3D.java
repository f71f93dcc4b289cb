// Stand-in for the phone's own JSR 184 renderer: the common base; keeps nothing of its own.
package javax.microedition.m3g;

public abstract class Object3D {
}
