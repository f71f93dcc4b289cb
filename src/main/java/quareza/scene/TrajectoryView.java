package quareza.scene;

import common.device.DeviceScreen;
import common.vecmath.MutableVector3;
import common.vecmath.Vector3;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

/**
 * The path of the coming shot, shown while aiming: a few dots from the
 * ball to the aim point, on an arc for a full shot and along the ground
 * for a putt. It is hidden while the ball moves.
 */
class TrajectoryView {
	private static final int DOT_COUNT = 8;
	private static final float ARC_HEIGHT = 0.12f; // peak height per unit of shot length
	private static final float DOT_SIZE = 0.1f;
	private static final float DOT_GROWTH = 0.01f; // far dots are larger, to stay visible

	private Group root = new Group();
	private Sprite3D[] dots = new Sprite3D[DOT_COUNT];

	TrajectoryView(int layer) {
		Image2D image = new Image2D(Image2D.RGBA,
				DeviceScreen.loadImage("/courses/common/objects/ballsprite.png"));
		Appearance appearance = new Appearance();
		appearance.setCompositingMode(RenderStates.compositingMode);
		appearance.setLayer(layer);

		for (int i = 0; i < DOT_COUNT; i++) {
			dots[i] = new Sprite3D(true, image, appearance);
			dots[i].setRenderingEnable(false);
			root.addChild(dots[i]);
		}
	}

	/**
	 * Places the dots for the shot about to be played.
	 *
	 * @param ballPos     where the ball lies (the tee of the shot)
	 * @param aimPoint    where the shot is aimed
	 * @param cameraMode  the camera view; the dots show in the aiming
	 *                    views (1, 2, 8, 13, 15)
	 * @param ballMoving  the ball is in play: no dots
	 * @param puttOnGreen the ball is on the green for a putt: the dots lie on the ground
	 * @param putter      the putter is chosen: the dots lie on the ground
	 */
	void update(Vector3 ballPos, Vector3 aimPoint, int cameraMode,
			boolean ballMoving, boolean puttOnGreen, boolean putter) {

		boolean aiming = cameraMode == 1 || cameraMode == 2 || cameraMode == 8
				|| cameraMode == 13 || cameraMode == 15;
		boolean visible = aiming && !ballMoving;
		for (int i = 0; i < DOT_COUNT; i++) {
			dots[i].setRenderingEnable(visible);
		}
		if (!visible) {
			return;
		}

		MutableVector3 shot = new MutableVector3();
		shot.setDifference(aimPoint, ballPos);
		shot.y = 0;
		float length = shot.length();
		float peak = puttOnGreen || putter ? 0f : length * ARC_HEIGHT;

		MutableVector3 dot = new MutableVector3();
		for (int i = 0; i < DOT_COUNT; i++) {
			// The last dot sits on the aim point.
			float t = (i + 1) / (float) DOT_COUNT;
			dot.lerp(ballPos, aimPoint, t);
			dot.y += 4f * peak * t * (1f - t);
			float size = DOT_SIZE + DOT_GROWTH * length * t;
			dots[i].setTranslation(dot.x, dot.y, dot.z);
			dots[i].setScale(size, size, size);
		}
	}

	Group getRoot() {
		return root;
	}
}
