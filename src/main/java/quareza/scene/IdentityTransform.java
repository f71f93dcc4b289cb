package quareza.scene;

import javax.microedition.m3g.Transform;

/**
 * Hands out fresh identity transforms.
 */
public class IdentityTransform {

	public static Transform identity() {
		Transform t = new Transform();
		t.setIdentity();
		return t;
	}
}
