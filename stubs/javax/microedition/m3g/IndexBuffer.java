// Stand-in for the phone's own JSR 184 renderer: base of the index buffers; keeps no geometry of its own.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
