package quareza.scene;

import common.device.DeviceScreen;
import common.misc.RandomUtil;
import quareza.game.SplashLoader;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * <p>The <code>Billboard</code> class can be used to display textured quads as M3G meshes.</p>
 */
class Billboard {
	protected short width;          // scene unit
	protected short height;         // scene unit
	protected Mesh mesh = null;
	protected float scale;
	private String imagePath, mapPath;
	private int layer;
	private boolean binaryMap;
	/**
	 * UVs are on a 0..100 scale and are multiplied by scale * 0.01 percent. For example, scale 100
	 * maps to 0..1, and 200 tiles twice.
	 */
	protected short[] uvCoords = {100, 100, 100, 0, 0, 0, 0, 100};
	/**
	 * Two strips of length 3 are two separate triangles sharing vertices 0 and 2, which makes the
	 * quad.
	 */
	int[] stripIndices = {0, 1, 2, 2, 3, 0};
	int[] stripLengths = {3, 3};

	/**
	 * Template constructor. It takes the parameters necessary to create a Mesh object.
	 *
	 * @param width        the width of the quad
	 * @param height       the height of the quad
	 * @param imagePath    the source image
	 * @param mapPath      the second map
	 * @param layer        the layer of the appearance
	 * @param scale        the scale applied to the texture coordinates
	 * @param requireBoth  forces the presence of both source and map in order to display so it can be used when both are required
	 * @param maskContrast when using .bin format, darkens the map by this amount
	 */
	Billboard(short width, short height, String imagePath, String mapPath, int layer, float scale, boolean requireBoth, int maskContrast) {
		// Each billboard adds one eighth to the splash progress.
		SplashLoader.addProgress(0.125f);
		this.width = width;
		this.height = height;
		// A path ending in "null" is treated as no image.
		if (imagePath != null)
			this.imagePath = imagePath.endsWith("null") ? null : imagePath;
		else this.imagePath = imagePath;
		if (mapPath != null) {
			binaryMap = mapPath.endsWith(".bin");
			this.mapPath = mapPath.endsWith("null") ? null : mapPath;
		} else this.mapPath = mapPath;
		// The streams are opened only to test that the resources exist, then closed.
		InputStream image = this.imagePath != null ? getClass().getResourceAsStream(this.imagePath) : null;
		InputStream map = this.mapPath != null ? getClass().getResourceAsStream(this.mapPath) : null;
		boolean hasImage = image != null;
		boolean hasMap = map != null;
		try {
			if (hasImage) image.close();
			if (hasMap) map.close();
		} catch (IOException e) {}
		// The mesh stays null here, so getMesh() can return null.
		if (requireBoth && (!hasImage || !hasMap)) {
			this.mesh = null;
			RandomUtil.debugLog("SKIP (both maps required) : " + this.imagePath + " " + this.mapPath);
			return;
		}
		// Percent to factor: 100 becomes 1.0.
		this.scale = 0.01f * scale;
		this.layer = layer;
		try {
			// If the build fails, the trace is printed and the mesh stays null.
			this.mesh = buildMesh(width, this.height, maskContrast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the mesh representing the <code>Billboard</code>.
	 *
	 * @return the mesh to be added under a <code>Group</code>
	 */
	Mesh getMesh() {
		return mesh;
	}

	/**
	 * Loading, binding and mapping.
	 *
	 * @param width        the width of the quad
	 * @param height       the height of the quad
	 * @param maskContrast when using .bin format, darkens the map by this amount
	 * @return the generated mesh, or null if there is neither image nor map
	 * @throws IOException if an image cannot be loaded
	 */
	protected Mesh buildMesh(short width, short height, int maskContrast) throws IOException {

		// The quad is centred on the origin in the XZ plane at y = 0. Odd sizes lose one unit:
		// width 11 gives corners at plus and minus 5.
		short w2 = (short) (width >> 1);
		short h2 = (short) (height >> 1);

		short geometry[] = {w2, 0, h2, w2, 0, (short) -h2, (short) -w2, 0, (short) -h2, (short) -w2, 0, h2};
		// The array holds 4 vertices of 3 components, each a 2-byte short.
		VertexArray pos = new VertexArray(geometry.length / 3, 3, 2);
		pos.set(0, geometry.length / 3, geometry);

		VertexArray tex = new VertexArray(uvCoords.length / 2, 2, 2);
		tex.set(0, uvCoords.length / 2, uvCoords);

		VertexBuffer vb = new VertexBuffer();
		vb.setPositions(pos, 1.0f, null);
		vb.setTexCoords(0, tex, scale, null);

		TriangleStripArray strip = new TriangleStripArray(stripIndices, stripLengths);

		// When both are present, unit 1 tiles the image at the given scale, while unit 0 (the
		// mask) always uses 0.01 and so covers the quad exactly once.
		if (imagePath != null && mapPath != null) {
			Image2D img = new Image2D(Image2D.RGBA, Image.createImage(imagePath));
			Texture2D bg = new Texture2D(img);
			bg.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
			bg.setBlending(Texture2D.FUNC_DECAL);
			Image2D mapImage;
			if (mapPath.endsWith(".bin")) {
				InputStream mapStream = getClass().getResourceAsStream(mapPath);
				// A .bin mask is read as raw alpha and darkened by maskContrast before upload.
				RawImage alphaMap = new RawImage(mapStream);
				alphaMap.darken(maskContrast);
				mapImage = new Image2D(Image2D.ALPHA, alphaMap.getWidth(), alphaMap.getHeight(), alphaMap.getPixels());
				mapStream = null;
			} else {
				Image img_shadow = DeviceScreen.loadImage(mapPath);
				Image img_dest = Image.createImage(img_shadow.getWidth(), img_shadow.getHeight());
				img_dest.getGraphics().drawImage(img_shadow, 0, 0, Graphics.TOP | Graphics.LEFT);
				mapImage = new Image2D(Image2D.ALPHA, img_dest);
			}
			System.gc();
			Texture2D sh = new Texture2D(mapImage);
			sh.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
			sh.setBlending(Texture2D.FUNC_BLEND);

			vb.setTexCoords(1, tex, scale, null);
			vb.setTexCoords(0, tex, 0.01f, null);
			Appearance app = new Appearance();
			app.setPolygonMode(RenderStates.polygonMode);
			app.setCompositingMode(RenderStates.compositingMode);
			app.setTexture(1, bg);
			app.setTexture(0, sh);
			app.setLayer(layer);
			return new Mesh(vb, strip, app);
		} else if (imagePath != null && mapPath == null) {
			// The image has no alpha and replaces the fragment colour.
			Image bg = DeviceScreen.loadAlternateImage(imagePath);
			Image2D img = new Image2D(Image2D.RGB, bg);
			bg = null;
			System.gc();
			Texture2D tx = new Texture2D(img);
			tx.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
			tx.setBlending(Texture2D.FUNC_REPLACE);
			vb.setTexCoords(0, tex, scale, null);
			Appearance app = new Appearance();
			app.setPolygonMode(RenderStates.polygonMode);
			app.setCompositingMode(RenderStates.compositingMode);
			app.setTexture(0, tx);
			app.setLayer(layer);
			return new Mesh(vb, strip, app);
		} else if (imagePath == null && mapPath != null) {
			// Mask only: its alpha modulates the incoming colour.
			Image sh = DeviceScreen.loadAlternateImage(mapPath);
			Image2D mapImage = new Image2D(Image2D.ALPHA, sh);
			sh = null;
			System.gc();
			Texture2D tx = new Texture2D(mapImage);
			tx.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
			tx.setBlending(Texture2D.FUNC_MODULATE);
			vb.setTexCoords(0, tex, scale, null);
			Appearance app = new Appearance();
			app.setPolygonMode(RenderStates.polygonMode);
			app.setCompositingMode(RenderStates.compositingMode);
			app.setTexture(0, tx);
			app.setLayer(layer);
			return new Mesh(vb, strip, app);
		}
		// Reached only when both paths are null.
		return null;
	}
}
