package quareza.scene;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

import common.device.DeviceScreen;
import common.vecmath.MutableVector3;
import common.vecmath.Point2i;
import common.vecmath.Vector3;

/**
 * Handles the representation of the player and 
 * loading its animation frames, either as a 3d
 * billboard or as a 2d sprite.
 */
public class PlayerSprite {
	private Sprite3D billboard;
	private Vector frames;
	
	private boolean useSprite2D = false;
	private boolean spriteVisible;
	
	private Sprite sprite2D;
	
	/**
	 * Constructs a new PlayerSprite that handles
	 * its own sprite intialisation. In 3d mode an
	 * {@link Appearance} using the compositing mode
	 * defined in {@link RenderStates} is used.
	 */
	public PlayerSprite() {
		
		// On an IOException the object is still constructed, but without the frames that failed to
		// load.
		try {
			
			initFrames();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Initializes the sprite's images. The loading mode
	 * is fixed to the 2d sprite; the other modes load
	 * raw frames, one png per frame or a single png.
	 */
	private void initFrames() throws IOException {
		frames = new Vector();
		// loadMode is fixed at 3 here and in showFrame, and both must hold the same value. Only
		// mode 3 fills sprite2D, and only the other modes build the billboard.
		int loadMode = 3;
		if (loadMode == 0) {
			byte[] palette = DeviceScreen.readPalette(
					"/courses/common/objects/player.pal", 254);
			// Frame files are numbered 1 to 13, and each holds 77*120 bytes.
			for (int i = 1; i <= 13; i++) {
				byte rawData[] = DeviceScreen.readResource(
						"/courses/common/objects/player_" + i + ".raw",
						77 * 120);
				frames.addElement(new Image2D(Image2D.RGBA, 77, 120, rawData, palette));

			}
		}
		// load the images as pngs
		else if (loadMode == 1) {
			for (int i = 0; i < 13; i++) {
				String filename =
						"/courses/common/objects/player" + i
						+ ".png";
				frames.addElement(new Image2D(Image2D.RGBA, DeviceScreen
						.loadImage(filename)));
			}
		}else if(loadMode==2) {
			String filename = "/courses/common/objects/player_all.png";
			frames.addElement(new Image2D(Image2D.RGBA, DeviceScreen
					.loadImage(filename)));
		} else if(loadMode==3) {
			useSprite2D = true;
			// Frames are 77x120 cells cut from one image. A frame index passed to showFrame must
			// lie within the cells that image holds.
			sprite2D = new Sprite(DeviceScreen.loadImage("/courses/common/objects/player_all.png"),77,120);
			spriteVisible = true;
			sprite2D.setPosition(28, 57);
		}
		// In 2D mode billboard stays null, so getSprite3D returns null and setRenderingEnabled
		// checks for null.
		if(!useSprite2D) {
			Appearance appearance = new Appearance();
			 
	
			appearance.setCompositingMode(RenderStates.compositingMode);
			appearance.setLayer(63); // 63 is max layer
			
			billboard = new Sprite3D(true, (Image2D) frames.elementAt(0), appearance);
		}
	}
	
	/**
	 * Shows the given frame and, in 3d mode, moves the billboard
	 * to the given position facing the target position.
	 * 
	 * @param translation	
	 * 						vector describing the new position
	 * @param target		
	 * 						vector describing the sprite's target
	 * @param animFrame		the frame to show
	 */
	public void updatePose(Vector3 translation, Vector3 target, int animFrame) {
		if(useSprite2D)
			showFrame(animFrame);
		else
			placeBillboard(translation, target, animFrame);
	}

	private void placeBillboard(Vector3 translation, Vector3 target,
			int animFrame) {
		
		showFrame(animFrame);
		
		Transform transform = IdentityTransform.identity();
		
		// This is 77/60, paired with a height of 2 (120/60), so the billboard keeps the 77:120
		// aspect of a frame.
		float width = 1.2833333f;
	
		// Get the direction the billboard is looking in
		MutableVector3 view = new MutableVector3(target);
		view.subtract(translation);
		view.normalize();
		
		// Get the direction the billboard's up 
		MutableVector3 up = new MutableVector3(0f, 1f, 0f);
	
		// Get the vector of the center/face to corners vector  
		MutableVector3 centerToCorner = new MutableVector3();
		// view crossed with up gives a horizontal vector across the billboard. Shifting back by
		// half the width along it centres the billboard on translation.
		centerToCorner.setCross(view, up);
		centerToCorner.normalize();
		centerToCorner.scale(width / 2f);
		
		// Move the billboard and correct its position
		transform.postTranslate( translation.x - centerToCorner.x,
								 translation.y + 1, // 1 is added so the sprite is not in the dirt
								 translation.z - centerToCorner.z );
		
		// Scale the billboard to the required size
		transform.postScale(width, 2f, 0f);
		
		// Apply this transform to the billboard
		billboard.setTransform( transform );
	}
	
	/**
	 * Will show the appropriate sprite frame. With one
	 * png per frame the image is swapped from the list of
	 * frames, with a single png the crop is altered and
	 * in 2d mode the sprite's frame is set.
	 * 
	 * @param frame 	the frame to render
	 */
	public void showFrame( int frame ) {
		int loadMode = 3;
		if (loadMode == 0 || loadMode == 1) {
			// image has 13 animation frames
			billboard.setImage( (Image2D) frames.elementAt( frame ) );
		}
		else if (loadMode == 2) {
			// all frames are arranged horizontally
			billboard.setCrop( frame * 77, 0, 77, 120 );
		} 
		// Operating in 2 d mode
		else if(loadMode == 3) {
			this.sprite2D.setFrame(frame);
		}
	}
	
	/**
	 * Returns the Sprite3D billboard that represents the player.
	 * This does not render the sprite, only gets it.
	 *
	 * @return the 3d sprite used
	 */
	public Sprite3D getSprite3D() {
		return billboard;
	}

	/**
	 * Sets whether or not the player sprite will be displayed or not. This
	 * is an alternative to placing and removing the sprite from
	 * the {@link Group}
	 * 
	 * @param value		true if the sprite shall display, false if it should
	 * 					not display
	 */
	public void setRenderingEnabled(boolean value) {
		if(billboard != null)
			billboard.setRenderingEnable(value);
		
		// The flag is kept in both modes. Only paintSprite reads it.
		spriteVisible = value;
	}
	
	public boolean isSpriteMode() {
		return this.useSprite2D;
	}
	
	public void paintSprite() {
		if(!spriteVisible)
			return;
		
		sprite2D.paint(DeviceScreen.getGraphics());
	}
	
	 /**
	  * Returns null when not in 2D mode.
	  */
	 public Point2i getSpritePosition() {
		 return (isSpriteMode()) ? new Point2i(sprite2D.getX(), sprite2D.getY()) : null;
	 }
	 
}
