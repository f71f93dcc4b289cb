package quareza.scene;

import quareza.common.GameSettings;
import quareza.game.Player;
import quareza.physics.ShotPhysics;

import java.util.Stack;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

import common.device.DeviceScreen;
import common.vecmath.LookAt;
import common.vecmath.MathUtils;
import common.vecmath.MutableVector3;
import common.vecmath.Vector3;

/**
 * The CameraController class handles the game camera and
 * places it for the different views used throughout the game.
 */
public class CameraController {
	private Camera camera;
	private Transform cameraTransform = new Transform();

	private ShotPhysics ball;

	// position of the camera
	private common.vecmath.Vector3 cameraPos = new Vector3();
	
	// camera's target
	private common.vecmath.MutableVector3 lookTarget = new MutableVector3();
	
	// rotation of the camera, used by updateTransform()
	private common.vecmath.Vector3 rotation = new Vector3();
	
	private RenderStates host;
	
	private Player player;
	
	// Does the transform need to be updated?
	private boolean pendingUpdate = true;
	
	private int azimuth = 0; // azimuth of the rotating view, in degrees
	
	private int mode;
	
	/*************** Parameters to control player camera settings *****************/
	float playerOffZ;			// the player view's camera's xz offset
	float playerOffY;			// the player view's camera height
	float playerTilt;			// the player view's tilt
	
	float shotPlanOffZ;			// the shot plan view's camera's xz offset
	float shotPlanOffY;			// the shot plan view's camera height
	float shotPlanTilt;			// the shot plan view's tilt
	
	private float puttingOffZ;
	private float puttingOffY;
	
	private float holeOffY;
	
	private int backgroundCropY; // the y of the background crop
	
	private boolean followEnabled; // whether we must follow the player or not
	private boolean overheadView; // whether this is an overheadView or not
	
	private boolean holeFocus;
	
	private Stack stateStack = new Stack();
	
	private int previousMode;
	
	/**
	 * Constructs a new CameraController using the given input parameters
	 * and defaulting the camera position and camera target to
	 * pre-determined values.
	 * 
	 * @param host		the render states providing the camera and the flag position
	 * @param player	provides the tee position
	 * @param ball		provides the ball position and velocity
	 */
	public CameraController(RenderStates host, Player player, ShotPhysics ball) {
		this.host = host;
		
		camera = host.getCamera();
		
		// Set initial values
		cameraTransform.setIdentity();
		cameraPos.set(0f, 40f,0f);
		lookTarget.set(0f, 10f, 50f);
		// This is only a starting value until a mode sets the target. (0,10,50) normalised is
		// about (0, 0.196, 0.981).
		lookTarget.normalize();
		
		this.player = player;
		
		
		// Offsets are stored in hundredths, so a setting of 250 gives 2.5 units.
		playerOffY = (GameSettings.getInt("PlayerCameraOffY")) / 100f;
		playerOffZ = (GameSettings.getInt("PlayerCameraOffZ")) / 100f;
		// Tilts are passed to postRotate, so they are in degrees.
		playerTilt = GameSettings.getInt("PlayerCameraTilt");
		
		shotPlanOffY = (GameSettings.getInt("ShotPlanCameraOffY")) / 100f;
		shotPlanOffZ = (GameSettings.getInt("ShotPlanCameraOffZ")) / 100f;
		shotPlanTilt = GameSettings.getInt("ShotPlanCameraTilt");
		
		puttingOffY = GameSettings.getPercent("PuttingCameraOffY");
		puttingOffZ = GameSettings.getPercent("PuttingCameraOffZ");
		
		holeOffY = GameSettings.getPercent("HoleCameraOffY");
		
		this.ball = ball;
		
	}
	
	/**
	 * Changes the view to the given camera view.
	 * 
	 * @param mode	the camera view
	 */
	public void setMode(int mode) {
		applyMode(mode, null, null);
	}
	
	/**
	 * Sets the view for the given mode and always marks the transform as pending. Only mode 7
	 * reads newPosition and newDirection, and it needs both to be non-null; setMode passes null
	 * for both. A mode number with no case only records the mode.
	 */
	public void applyMode(int mode, common.vecmath.Vector3 newPosition,
		common.vecmath.Vector3 newDirection) {
		previousMode = this.mode;
		this.mode = mode;
		// The Flag Position
		MutableVector3 flag = new MutableVector3(host.getFlagPosition());
		
		// The Tee Position
		MutableVector3 tee;
		
		// The ball position
		MutableVector3 ballPos;

		// direction vector between flag and Tee
		MutableVector3 direction;
		
		switch (mode) {
		case 1: // overhead view
			
			cameraPos.set(0f, 800f, 0f);
			rotation.set(-90f, 0f, 0f);
			followEnabled = false;
			updateTransform();
			break;
			
		case 2: // player view
			
			cameraTransform.setIdentity();

			// Preserve the tee position temporarily
			tee = new MutableVector3(player.getTee());

			// the direction of the line between the tee and the flag
			direction = new MutableVector3();
			direction.setDifference(flag, tee);
			holeFocus = false;
			placePlayerCamera(flag, tee, direction);					
			break;
			
		case 3: // shot plan
			
			// Preserve the flag position temporarily
			flag = new MutableVector3(host.getFlagPosition());
			// Puts the camera 80 units above the flag and 80 units along +z from it, looking back
			// at the flag, which is 45 degrees down.
			flag.add(new MutableVector3(0,80, 80));

			cameraPos.set(flag);
			lookTarget.set(host.getFlagPosition());
			applyLookAt();
			
			followEnabled = true;
			
			break;

		
		case 4: // rotation
			
			cameraPos.set(0, 20, 0);
			rotation.set(-20f, azimuth, 0);
			updateTransform();
			azimuth+=4; // Increment azimuthal rotation by 4 degrees
			followEnabled = true;
			break;
			
		case 5: // first in sequence
			
			cameraPos.set(0, 100, 400);
			lookTarget.set(host.getFlagPosition());
			applyLookAt();
			followEnabled = false;
			backgroundCropY = 33;
			break;
			
		case 6: // last in sequence
			
			// Only the height changes here. x and z carry over from the previous mode and are then
			// moved by the keys in consumeUpdate.
			cameraPos.y = 10;
			lookTarget.set( host.getFlagPosition() );
			applyLookAt();
			backgroundCropY = -35;
			followEnabled = true;
			break;
		
		case 7: // over the ball
			// Starting point
			MutableVector3 offset = new MutableVector3(newDirection);
			
				// Puts the camera 60 units behind newPosition, against newDirection, and 10 units
				// above it. E.g. direction (0,0,1) and position (5,0,20) give a camera at
				// (5,10,-40) looking at the position.
				offset.negate();
				offset.normalize();
				offset.scale(60);
				offset.y = 10;
				cameraPos.set(newPosition);
				cameraPos.add(offset);
				lookTarget.set(newPosition);
				applyLookAt();
				break;
			
		case 8: // shot plan from behind the tee
			
			cameraTransform.setIdentity();
			
			// Preserve the tee position temporarily
			tee = new MutableVector3(player.getTee());
			
			// the direction of the line between the tee and the flag
			direction = new MutableVector3();
			direction.setDifference(flag, tee);
			direction.normalize();
			// The camera sits shotPlanOffZ behind the tee on the flag-to-tee line. The target is
			// the tee itself.
			direction.scale(shotPlanOffZ);
			
			tee.subtract(direction);
			cameraPos.set(tee);
			lookTarget.set(tee);
			lookTarget.add(direction);
			
			MutableVector3 teeToFlag = new MutableVector3();
			teeToFlag.setDifference(player.getTee(), flag);
			int flagPoleDistance = GameSettings.getInt("FlagPoleDisplayDistance");
			
			// lower the camera when the flag is close to the tee
			if (teeToFlag.length() < flagPoleDistance) {
				// Within FlagPoleDisplayDistance of the flag, the camera and the target drop to a
				// third of the height, e.g. 6.0 becomes 2.0.
				cameraPos.y = shotPlanOffY / 3f;
				lookTarget.y = shotPlanOffY / 3f;
			} else {
				cameraPos.y = shotPlanOffY;
				lookTarget.y = shotPlanOffY;
			}
			
			Transform shotPlanTransform = LookAt.lookAt(cameraPos, lookTarget);
			// Camera and target share one height, so the look is level until this pitch of
			// shotPlanTilt degrees downward is applied.
			shotPlanTransform.postRotate(-shotPlanTilt, 1, 0, 0);
			camera.setTransform(shotPlanTransform);
			
			backgroundCropY = 10;
			followEnabled = true;
			overheadView = true;
			break;
			
		case 10:
		case 14: // follow the ball
		
			// Preserving the direction of the ball
			MutableVector3 dirPos = new MutableVector3(ball.getBallPosition());
			
			// copy the velocity and nomalise it
			MutableVector3 dirVec = new MutableVector3(ball.getBallVelocity());
			// Zeroing y keeps the 10-unit offsets horizontal whether the ball is climbing or
			// falling.
			dirVec.y = 0;
			dirVec.normalize();
			
			// set the length to 10
			dirVec.scale(10f);
			
			// find the the starting point
			dirPos.subtract(dirVec);
			// The camera sits 10 units behind the ball and 5 above it. The target is 10 units
			// ahead of the ball and 5 below it, and never below y 0.
			cameraPos.set(dirPos);
			cameraPos.y += 5f;
			
			// move the point ahead of the ball
			dirPos.add(dirVec);
			dirPos.add(dirVec);
			
			lookTarget.set(dirPos );
			lookTarget.y -= 5f;
			if (lookTarget.y < 0) {
				lookTarget.y = 0;
			}
			
			applyLookAt();
			break;
			
		case 11: // looking down from the flag towards the ball
			
			cameraTransform.setIdentity();
			
			placeHoleCamera( flag, new MutableVector3(ball.getBallPosition()), holeOffY );

			break;
			
		case 12: // putting view
			
			ballPos = new MutableVector3(ball.getBallPosition());

			// the direction of the line between the flag and the ball
			direction = new MutableVector3();
			direction.setDifference(flag, ballPos);
			
			placePuttingCamera(flag, ballPos, direction);
			
			break;
			
		case 13: // putting view, following
			
			ballPos = new MutableVector3(ball.getBallPosition());

			// the direction of the line between the flag and the ball
			direction = new MutableVector3();
			direction.setDifference(flag, ballPos);
			
			placePuttingCamera(flag, ballPos, direction);

			followEnabled = true;
			overheadView = false;
			
			break;
			
		case 15: // the whole hole from above
			
			// Preserve the tee position temporarily
			tee = new MutableVector3(player.getTee());

			// the direction of the line between the tee and the flag
			direction = new MutableVector3();
			direction.setDifference(flag, tee);
			
			float holeLength = direction.length();
			
			// halfway between the flag and the tee
			MutableVector3 pointOfInterest = new MutableVector3();
			pointOfInterest.lerp(flag, tee, 0.5f );

			cameraTransform.setIdentity();
			
			// Set start position
			cameraPos.set( pointOfInterest );
			lookTarget.set( pointOfInterest );
			// The height is twice the tee-to-flag distance, and at least 5 when the tee and flag
			// coincide. It is an absolute y, not an offset from the midpoint.
			cameraPos.y = 2 * holeLength;
			cameraPos.y = MathUtils.clamp( cameraPos.y, 5, Float.MAX_VALUE );
			
			// Point at the pole
			camera.setTransform( LookAt.lookAt(cameraPos, lookTarget) );

			break;
			
		case 16: // looking down from the flag towards the tee
			cameraTransform.setIdentity();
			
			// Preserve the tee position temporarily
			tee = new MutableVector3(player.getTee());
			
			// The height is four times the one used for the view toward the ball.
			placeHoleCamera( flag, tee, holeOffY * 4  );
			
			break;
		}
		
		// Need to update the camera
		pendingUpdate = true;
	}
	
	/**
	 * If there is a pending transform to be made, this method is called to
	 * inform the updater. If true the transform will be updated.
	 * 
	 * @return true if the {@link Camera} transform needs to be updated
	 */
	public boolean consumeUpdate() {
		// Modes 4 and 6 call setMode on every poll, and setMode copies the current mode into
		// previousMode. The saved value is restored after each call, so getPreviousMode still
		// reports the mode that came before.
		int previous = previousMode;
		switch(getMode()) {
		// Each poll in mode 4 rebuilds the view and then advances the azimuth by 4 degrees, so the
		// camera turns a full circle every 90 polls.
		case 4:
			setMode(mode);
			previousMode = previous;
			return true;
		// Mode 6 first shifts cameraPos by the pressed keys, then aims at the flag again from the
		// moved position.
		case 6:
			moveWithKeys();
			setMode(mode);
			previousMode = previous;
			return true;
		// Mode 7 returns before pendingUpdate is read or cleared, so the flag is left as it was.
		case 7:
			// this view always reports an update
			return true;
		}
		
		// Was the transform modified?
		boolean pending = pendingUpdate;		
		pendingUpdate = false;
		
		return pending;
	}
	
	/**
	 * Updates the camera objects transform to based on
	 * the stored [cameraPos/rotation].
	 */
	private void updateTransform() {
		// For rotations should reset identity
		cameraTransform.setIdentity();
		// With post-multiplication the rotations act on the view in x, y, z order before the
		// translation. The camera is pitched, then turned about the vertical axis, then placed at
		// cameraPos. Reordering these calls changes the view.
		cameraTransform.postTranslate( cameraPos.x, cameraPos.y, cameraPos.z );
		cameraTransform.postRotate(rotation.z, 0, 0, 1);
		cameraTransform.postRotate(rotation.y, 0, 1, 0);
		cameraTransform.postRotate(rotation.x, 1, 0, 0);
		
		camera.setTransform(cameraTransform);
	}
	
	/**
	 * Updates the cameras transform to point at the target.
	 */
	private void applyLookAt() {
		camera.setTransform( LookAt.lookAt(cameraPos, lookTarget) );
	}

	/**
	 * Will move by a fixed amount based on keypresses 
	 */
	private void moveWithKeys() {
		if (DeviceScreen.isLeftPressed()) {
			cameraPos.x -= 5;
		}

		if (DeviceScreen.isRightPressed()) {
			cameraPos.x += 5;
		}

		if (DeviceScreen.isUpPressed()) {
			// Up moves toward -z and down toward +z, by 5 units per poll for each key.
			cameraPos.z -= 5;
		}
		
		if (DeviceScreen.isDownPressed()) {
			cameraPos.z += 5;
		}
	}
	
	/**
	 * Returns the vector of this objects current camera position.
	 * 
	 * @return the camera position vector
	 */
	public Vector3 getCameraPos() {
		// Returns the field itself, so a caller that changes it moves the camera.
		return cameraPos;
	}

	/**
	 * Returns the vector this objects camera target.
	 * 
	 * @return the camera's target vector
	 */
	public Vector3 getLookTarget() {
		return lookTarget;
	}

	/**
	 * @return the backgroundCropY
	 */
	public int getBackgroundCropY() {
		return backgroundCropY;
	}

	/**
	 * @return the followEnabled
	 */
	public boolean isFollowEnabled() {
		return followEnabled;
	}

	/**
	 * @return the overheadView
	 */
	public boolean isOverheadView() {
		return overheadView;
	}

	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param player
	 */
	public void setPlayer(Player player) {
		this.player = player;
	}
	
	/**
	 * Moves tee in place and overwrites direction with the scaled offset. flag is not read.
	 */
	private void placePlayerCamera(MutableVector3 flag, MutableVector3 tee,
			MutableVector3 direction) {
		
		// Starting point
		// the direction of the line between the flag and the tee
		direction.normalize();
		direction.scale(playerOffZ);
		
		tee.subtract(direction);
		
		cameraPos.set(tee);
			
			// look ahead along the line towards the flag
			lookTarget.set(tee);
			lookTarget.add(direction);
			
			// set up initial shot plane camera position and orientation
			cameraPos.y = this.playerOffY;
			lookTarget.y = this.playerOffY;
			Transform transform = LookAt.lookAt(cameraPos, lookTarget);
			// add tilt to the player camera
			transform.postRotate(-this.playerTilt, 1, 0, 0);
			camera.setTransform(transform);
			
			backgroundCropY = 10;
			followEnabled = true;
			overheadView = true;
		}
	
	
	private void placePuttingCamera(MutableVector3 flag, MutableVector3 ballPos,
			MutableVector3 direction) {
		
		// Starting point
		// the direction of the line between the flag and the ball
		direction.normalize();
		direction.scale(puttingOffZ);
		
		ballPos.subtract(direction);
		
		cameraPos.set(ballPos);
			
			// The target to track remains the flag
			lookTarget.set(flag);
			
			// set up initial shot plane camera position and orientation
			cameraPos.y = puttingOffY;

			MutableVector3 pastFlag = new MutableVector3(direction);
			// direction already has length puttingOffZ, so the target lies puttingOffZ squared
			// beyond the flag. E.g. puttingOffZ 2 aims 4 units past it.
			pastFlag.scale( puttingOffZ );
			lookTarget.add(pastFlag); 
			lookTarget.y -= puttingOffY*2; // keep watch on the player
						
			camera.setTransform(LookAt.lookAt(cameraPos, lookTarget));

			followEnabled = true;
			overheadView = false;
	
	}
	
	
	/**
	 * Places the camera straight above the flag at an absolute height, pitched down 90 degrees and
	 * turned by the angle between -z and the vector from the ball to the flag. lookTarget is
	 * stored, but the transform is built from rotation alone.
	 */
	private void placeHoleCamera( MutableVector3 flag, MutableVector3 ballPos, float height ) {
		// Starting point above the flag
		cameraPos.set( flag );

		// The target to track remains the flag
		lookTarget.set(flag);
		cameraPos.y = height;
		
		// turn the camera from -z towards the given point
		MutableVector3 mutDir = new MutableVector3(0,0,-1);
		MutableVector3 direction = new MutableVector3();
		direction.setDifference(flag, ballPos);

		float angle = MathUtils.angleBetween(mutDir, direction);
		
		rotation.x = -90;
		rotation.y = -angle;
		updateTransform();

		followEnabled = true;
		overheadView = false;
		
	}
	
	public int getPreviousMode() {
		return previousMode;
	}

}
