package quareza.scene;

import common.device.DeviceScreen;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Creates the simple textured meshes of the scene (sky dome, hole, arrows).
 */
public class MeshFactory {

	/**
	 * Creates a unit quad centred on the origin. Type 1 lies in the XZ plane
	 * with the top of the texture towards -Z; type 2 (the tilt arrow) stands in
	 * the XY plane with the top of the texture towards -Y, as its caller lays it
	 * down with a 90 degree turn about X, which brings the top to -Z as well.
	 * Texture coordinates are stored as 0..10 with a scale of 0.1, the scale
	 * the tilt arrow sets when it scrolls its texture.
	 *
	 * @param type        1 for a flat quad, 2 for an upright quad
	 * @param texturePath image for texture 0, or null for none
	 * @return the mesh, with appearance 0 and texture coordinates 0 set
	 */
	public static Mesh createMesh(int type, String texturePath) {

		short[] geometry;
		if (type == 2) {
			geometry = new short[]{1, 1, 0, 1, -1, 0, -1, -1, 0, -1, 1, 0};
		} else {
			geometry = new short[]{1, 0, 1, 1, 0, -1, -1, 0, -1, -1, 0, 1};
		}
		short[] uvCoords = {10, 10, 10, 0, 0, 0, 0, 10};

		VertexArray pos = new VertexArray(4, 3, 2);
		pos.set(0, 4, geometry);
		VertexArray tex = new VertexArray(4, 2, 2);
		tex.set(0, 4, uvCoords);

		VertexBuffer vb = new VertexBuffer();
		// Half-unit scale makes the +-1 corners a unit quad.
		vb.setPositions(pos, 0.5f, null);
		vb.setTexCoords(0, tex, 0.1f, null);
		// The sky dome binds a second texture on unit 1.
		vb.setTexCoords(1, tex, 0.1f, null);

		TriangleStripArray strip = new TriangleStripArray(
				new int[]{0, 1, 2, 2, 3, 0}, new int[]{3, 3});

		Appearance app = new Appearance();
		app.setPolygonMode(RenderStates.polygonMode);
		app.setCompositingMode(RenderStates.compositingMode);
		if (texturePath != null) {
			Image2D img = new Image2D(Image2D.RGBA, DeviceScreen.loadImage(texturePath));
			Texture2D texture = new Texture2D(img);
			app.setTexture(0, texture);
		}

		return new Mesh(vb, strip, app);
	}
}
