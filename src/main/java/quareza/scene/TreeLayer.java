package quareza.scene;

import common.device.DeviceScreen;
import common.vecmath.Vector3;
import quareza.common.GameSettings;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

/**
 * Puts the trees of a hole into the tree group. Each tree is a small
 * group at the tree's foot holding a shadow sprite on the ground and
 * the tree billboard standing above it.
 */
class TreeLayer {
	private static final int TREE_KINDS = 4;

	private Group treeGroup;
	private Image2D[] treeImages = new Image2D[TREE_KINDS];
	private Appearance treeAppearance = new Appearance();
	private Image2D shadowImage;
	private Appearance shadowAppearance = new Appearance();

	private float treeWidth;
	private float treeHeight;
	private float shadowLength;
	private float shadowX;
	private float shadowZ;

	/**
	 * Loads the tree images once for the hole.
	 *
	 * @param courseNumber the course
	 * @param holeNumber   the hole
	 * @param treeGroup    the group the trees go into
	 * @param layer        rendering layer of the shadows; the trees are drawn
	 *                     one layer above
	 */
	TreeLayer(int courseNumber, int holeNumber, Group treeGroup, int layer) {
		this.treeGroup = treeGroup;

		for (int k = 0; k < TREE_KINDS; k++) {
			treeImages[k] = new Image2D(Image2D.RGBA,
					DeviceScreen.loadImage("/courses/common/objects/tree" + k + ".png"));
		}
		shadowImage = new Image2D(Image2D.RGBA,
				DeviceScreen.loadImage("/courses/common/objects/tree_shadow.png"));

		shadowAppearance.setCompositingMode(RenderStates.compositingMode);
		shadowAppearance.setLayer(layer);
		treeAppearance.setCompositingMode(RenderStates.compositingMode);
		treeAppearance.setLayer(layer + 1);

		treeWidth = GameSettings.getPercent("TreeWorldSpaceWidth_F");
		treeHeight = GameSettings.getPercent("TreeWorldSpaceHeight_F");

		// The shadow falls away from the tree, its orientation in degrees
		// about Y from -Z; its centre lies half its length from the foot.
		shadowLength = GameSettings.getInt("TreeShadowLength");
		double angle = Math.toRadians(GameSettings.getInt("TreeShadowOrientation"));
		shadowX = (float) -Math.sin(angle) * shadowLength / 2f;
		shadowZ = (float) -Math.cos(angle) * shadowLength / 2f;
	}

	/**
	 * Adds one tree.
	 *
	 * @param kind     tree image, 0..3
	 * @param position the tree's foot on the ground
	 */
	void addTree(int kind, Vector3 position) {
		Group tree = new Group();
		tree.setTranslation(position.x, position.y, position.z);

		Sprite3D shadow = new Sprite3D(true, shadowImage, shadowAppearance);
		shadow.setTranslation(shadowX, 0f, shadowZ);
		shadow.setScale(shadowLength, treeWidth / 2f, 1f);
		tree.addChild(shadow);

		// Sprites are centred on their position: lift the tree by half its height.
		Sprite3D sprite = new Sprite3D(true, treeImages[kind], treeAppearance);
		sprite.setTranslation(0f, treeHeight / 2f, 0f);
		sprite.setScale(treeWidth, treeHeight, 1f);
		tree.addChild(sprite);

		treeGroup.addChild(tree);
	}
}
