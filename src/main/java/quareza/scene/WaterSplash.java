package quareza.scene;

import common.device.DeviceScreen;
import common.vecmath.Vector3;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;

/**
 * A short sprite animation played where the ball lands in a hazard:
 * the water splash or the bunker blast. The image is a strip of
 * square frames side by side.
 */
class WaterSplash {
	private Sprite3D sprite;
	private int frameCount;
	private int frameWidth;
	private int frameHeight;
	private int duration;
	private Vector3 size;
	private int type;
	private long startTime;
	private boolean playing = false;

	/**
	 * @param imagePath  the strip of animation frames
	 * @param frameCount number of frames in the strip
	 * @param durationMs length of the animation
	 * @param size       size of the effect in world units (width, height, depth)
	 * @param layer      rendering layer of the sprite
	 * @param type       1 for the water splash, 2 for the bunker blast
	 */
	WaterSplash(String imagePath, int frameCount, int durationMs, Vector3 size, int layer, int type) {
		this.frameCount = frameCount;
		this.duration = durationMs;
		this.size = size;
		this.type = type;

		Image2D strip = new Image2D(Image2D.RGBA, DeviceScreen.loadImage(imagePath));
		// Integer division: a 256-pixel strip of 8 frames gives 32-pixel frames, and any leftover
		// pixels are never shown.
		frameWidth = strip.getWidth() / frameCount;
		frameHeight = strip.getHeight();

		Appearance appearance = new Appearance();
		appearance.setCompositingMode(RenderStates.compositingMode);
		appearance.setLayer(layer);

		sprite = new Sprite3D(true, strip, appearance);
		// Only the first frame shows until start.
		sprite.setCrop(0, 0, frameWidth, frameHeight);
		sprite.setScale(size.x, size.y, size.z);
		sprite.setRenderingEnable(false);
	}

	/**
	 * Shows the effect standing on the ground at the given position and
	 * starts its animation.
	 *
	 * @param position where the ball landed
	 * @param angle    direction of the shot, degrees about Y from -Z
	 */
	void start(Vector3 position, float angle) {
		float x = position.x;
		float z = position.z;
		if (type == 2) {
			// The sand is thrown forward, along the shot.
			double a = Math.toRadians(angle);
			// The centre moves half the effect's width along the shot: with angle 0 and width 4, z
			// drops by 2, towards -Z.
			x -= (float) Math.sin(a) * size.x / 2f;
			z -= (float) Math.cos(a) * size.x / 2f;
		}
		// The sprite is centred on its origin, so a height of half its size makes it stand on y =
		// 0.
		sprite.setTranslation(x, size.y / 2f, z);
		// Back to the first frame, so a replay does not open on the last one.
		sprite.setCrop(0, 0, frameWidth, frameHeight);
		sprite.setRenderingEnable(true);
		startTime = System.currentTimeMillis();
		playing = true;
	}

	/**
	 * Shows the frame for the elapsed time, and hides the effect once
	 * its duration has passed.
	 */
	void update() {
		if (!playing) {
			return;
		}
		long elapsed = System.currentTimeMillis() - startTime;
		// A zero duration ends here at once, before the division below.
		if (elapsed >= duration) {
			playing = false;
			sprite.setRenderingEnable(false);
			return;
		}
		// Because elapsed < duration, frame stays below frameCount: 250 ms of 600 ms with 6 frames
		// gives frame 2.
		int frame = (int) (elapsed * frameCount / duration);
		sprite.setCrop(frame * frameWidth, 0, frameWidth, frameHeight);
	}

	Node getMesh() {
		return sprite;
	}
}
