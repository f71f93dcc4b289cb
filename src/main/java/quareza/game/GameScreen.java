/*
 * Runs one round of a golf game as a per-frame state machine: each call to update dispatches on
 * the current state to a handler that renders the hole, reads keys and moves to another state
 * through setState, pushState or popState. The constructor restores or starts a session and builds
 * the per-hole objects, and resetHoleScene rebuilds them when the hole changes. A shot goes from
 * aiming (1) to the swing meter (17) to ball flight (3), then to the distance readout (6) or to a
 * hole-complete, water or out-of-bounds screen, and nextShot or switchPlayer then picks who plays
 * next. The handlers share the current player, the per-hole scene, physics and camera objects, and
 * the actionConsumed flag, which makes each key press count once.
 */
package quareza.game;

import common.device.DeviceScreen;
import common.device.TextRenderer;
import common.misc.RandomUtil;
import common.misc.StateTimer;
import common.vecmath.MathUtils;
import common.vecmath.MutableVector3;
import common.vecmath.Vector3;
import quareza.common.GameSettings;
import quareza.physics.ShotPhysics;
import quareza.scene.CameraController;
import quareza.scene.RenderStates;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Represents the main gameplay screen of the game. Handles all game state updates, rendering,
 * user input, and overlays. Coordinates between various subsystems including physics,
 * rendering and input for the current hole.
 */
public class GameScreen extends StateTimer{
	/**
	 * Player whose turn it is; the distance and surface helpers below all read this field, so
	 * switchPlayer reassigns it while it compares players.
	 */
	Player player;

	/**
	 * Per-hole objects: resetHoleScene discards and rebuilds these for every hole, while course is
	 * rebuilt only when the course id changes.
	 */
	private RenderStates scene;
	CameraController camera;
	HeightMap terrain;
	TreeVisibility trees;
	ShotPhysics physics;
	CourseData course;
	PowerMeter swing;
	AimController aimController;
	HudPanel hud;
	ClubSelector clubSelector;
	GameSession save;
	ScoreboardPanel scoreCard;

	/**
	 * When false, the debug state still renders but its option menu is not shown.
	 */
	private boolean debugMenuEnabled = true;
	/**
	 * Set when a key press has been acted on and cleared only once no keys are down, so one held
	 * press cannot also trigger the next screen; starting true ignores a key already held when the
	 * screen opens.
	 */
	private boolean actionConsumed = true;
	/**
	 * Set when updateCameraMode switches the camera; updateFlight then resets the physics timer
	 * once and clears it.
	 */
	private boolean cameraDirty = false;


	private int menuIndex = 0;

	private Sprite panel;

	/**
	 * Latch set once the ball is on the surface isBallOnGreen tests for, and cleared when the ball
	 * stops, so mode 2 is not chosen again while the ball rolls on.
	 */
	private boolean puttingCamLocked;
	/**
	 * Set when the near-hole camera mode 11 is chosen; while set, a moving ball that goes back
	 * beyond the hole threshold selects mode 16.
	 */
	private boolean cameraLatched;
	private boolean renderEnabled = true;

	private Sprite selector;
	/**
	 * Expected shot length from updateSwingPower, used by updateCameraMode to decide when the
	 * flight camera changes.
	 */
	private float shotEstimate;
	private int hitCount = 0;
	private Vector medalImages;

	/**
	 * Constructs and initializes the game screen.
	 * @param data Hashtable containing game session data
	 */
	public GameScreen(Hashtable data){

		// The session must exist first because every later step reads the course, hole and players
		// from it.
		save = new GameSession(data);

		// An already finished session goes straight to state 19, so the first update returns 2;
		// turning rendering off makes drawOverlay return at once, because the HUD and scene fields
		// are never built on this path.
		if(save.recordResultIfFinished()){
			setState(19);
			setRenderEnabled(false);
			return;
		}

		hud = new HudPanel();
		swing = new PowerMeter();
		clubSelector = new ClubSelector();
		scoreCard = new ScoreboardPanel();
		// Builds the scene, terrain, physics and camera for the session's current hole; the steps
		// below need the tee position from it.
		resetHoleScene();



		panel = new Sprite(DeviceScreen.loadImage("/gamegui/GUI_Panel.png"));
		DeviceScreen.centerSprite(panel);

		hud.setAlternateMode();
		TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));

		selector = new Sprite(DeviceScreen.loadImage("/gamegui/scoreboard_selector.png"));

		medalImages = new Vector();
		// Loads medal1.png to medal5.png into indices 0 to 4, matching the ranks from getRank that
		// updateScoreboard draws.
		for(int i = 0; i < 5; i++)
			medalImages.addElement(DeviceScreen.loadImage(new StringBuffer().append("/gamegui/medal").append(i + 1).append(".png").toString()));

		if(save.isResumed()){
			// A zero stored wind strength keeps the wind that CourseData already has.
			if(save.getWindStrength() != 0){
				course.setWind(save.getWindStrength(),save.getWindVector());
				System.out.println("restored wind");
			}
			camera.setMode(5);
			setRenderEnabled(false);

			Enumeration e = save.getPlayers().elements();
			int holenum = save.getCurrentHole();

			while(e.hasMoreElements()){

				Player aPlayer = (Player)e.nextElement();
				System.out.println(new StringBuffer().append("pobj.getHoleStrokes(holenum) ").append(aPlayer.getStrokes(holenum)).toString());

				// Players with no strokes on this hole are put back on the tee, while players part
				// way through keep their saved positions.
				if(aPlayer.getStrokes(holenum) == 0){
					aPlayer.setTee(scene.getTeePosition());
					aPlayer.moveTargetToTee();
				}
			}
			// nextShot picks the player furthest from the hole and leaves the game in state 20,
			// the pre-shot card.
			nextShot();
		}else{
			// nextShot sets state 20, so the following setState(10) must come after it for a new
			// game to open on the hole intro.
			save.updatePlayers(scene.getTeePosition());
			nextShot();
			camera.setMode(5);
			setState(10);
		}
	}

	/**
	 * Main update loop for handling game logic and rendering per frame.
	 * Executes based on the current game state.
	 * @return 1 while the game runs, 2 once the game has ended
	 */
	public int update(){
		// Holds the frame start time and later the time the frame took, for the frame rate readout
		// and the sleep below.
		long delta_t = System.currentTimeMillis();
		int ret = 1;

		// update text color
		TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));

		switch(getState()){
		case 1:
			updateAiming();
			break;

		// These states only redraw through drawOverlay and the end-of-frame code and wait for
		// something else to change state.
		case 2:
		case 5:
		case 13:
		case 14:
			break;

		case 3:
			updateFlight();
			break;

		case 6:
			updateDistanceMeter();
			break;

		case 7:
			updateHoleComplete();
			break;

		case 8:
			updateScoreCard();
			break;

		case 9:
			updateDebugMenu();
			break;

		case 10:
			updateHoleIntro();
			break;

		case 11:
			updateWaterHazard();
			break;

		case 12:
			updateOutOfBounds();
			break;

		case 15:
			updateScoreboard();
			break;

		case 16:
			updateStartHole();
			break;

		case 17:
			updateSwingPower();
			break;

		case 18:
			updateMenu();
			break;

		// State 19 is the exit state: the caller sees 2 instead of 1.
		case 19:
			ret = 2;
			break;

		case 20:
			updateCameraView();
			break;

		case 21:
			updateMessage();
			break;

		default:
			// Any state number without a handler stops the loop with an exception instead of
			// leaving the screen stuck.
			throw new IllegalArgumentException("Unknown state");
		}

		drawOverlay();

		delta_t = System.currentTimeMillis() - delta_t;
		if(GameSettings.getFlag("Debug")){

			// Debug keys: C pushes the current state and opens the debug menu, D fills random
			// scores and jumps to the scoreboard, and B puts the ball 20 units along z from the
			// flag.
			if(DeviceScreen.isGameCPressed() && getState() != 9){
				showDebugMenu();
				actionConsumed = true;
				setState(9);
			}
			if(DeviceScreen.isGameDPressed()){
				Enumeration e = save.getPlayers().elements();
				while(e.hasMoreElements()){
					Player aPlayer = (Player)e.nextElement();
					for(int i = 0; i < 18; i++){
						// Gives each of 18 holes 0 to 9 random strokes, then records that hole's
						// score against its par.
						int shots = MathUtils.abs(RandomUtil.nextRandomInt() % 10);
						for(int ii = 0; ii < shots; ii++)
							aPlayer.addStroke(i + 1);

						aPlayer.recordScore(i + 1, course.getPar(i + 1));
					}
				}
				save.checkRound(true);
				setState(15);
			}
			if(DeviceScreen.isGameBPressed()){
				Vector3 target = new Vector3(scene.getFlagPosition());
				target.z += 20F;
				player.setTee(target);
				player.moveTargetToTee();
				nextShot();
			}
			TextRenderer.setTextColor(0xff0000);

			if(delta_t != 0L)
				TextRenderer.drawText(2, 20, (new StringBuffer()).append("").append(1000L / delta_t).toString());
		}
		// Paces frames to about 40 ms: a 15 ms frame sleeps 25 ms, and a 50 ms frame still sleeps
		// 10 ms so other threads get time.
		long sleepTime = 40 - delta_t;
		if(sleepTime > 0){
			DeviceScreen.sleep(sleepTime);
		}else{
			DeviceScreen.sleep(10);
		}

		DeviceScreen.flushGraphics();

		// Key -7 opens the in-game menu from any state, after this frame has been drawn.
		if(DeviceScreen.getPendingKey() == -7)
			openGameMenu();

		if(DeviceScreen.noKeysPressed())
			actionConsumed = false;

		// The pending key is cleared every frame, so consumeKey in a handler only sees a key
		// pressed during that frame.
		DeviceScreen.expirePendingKey();
		return ret;
	}

	private void updateDebugMenu(){
		long timer = System.currentTimeMillis();

		scene.setAimTarget(player.getTee(),player.getSwingFrame());
		renderScene();

		String options[] = {
				"BIRDSEYE CAM",
				"PLAYER CAM",
				"GREEN CAM",
				"ROT CAM",
				"OVERVIEW CAM",
				"INTERACTIVE CAM",
				"TOGGLE OBJECTS",
				"TOGGLE LUM ADJUST",
				"TOGGLE QUICKMOVE",
				"NEXT HOLE",
				"PREV HOLE",
				"EXIT DEBUG MODE"
		};

		if(debugMenuEnabled){

			// The returned index is the position in options, and -1 means nothing was chosen this
			// frame.
			int cmd = OptionMenu.showOptionMenu(options, 20);

			switch(cmd){
			case -1:
				break;

			case 0:
				camera.setMode(1);
				break;

			case 1:
				camera.setMode(2);
				break;

			case 2:
				camera.setMode(3);
				break;

			case 3:
				camera.setMode(4);
				break;

			case 4:
				camera.setMode(5);
				break;

			case 5:
				camera.setMode(6);
				break;

			case 6:
				scene.toggleTrees();
				break;

			case 7:
				scene.toggleSky();
				break;

			case 8:
				scene.toggleHoleView();
				break;

			case 9:
				// Moves to the next hole and rebuilds its scene, then places every player on the
				// new tee.
				save.advanceHole();
				resetHoleScene();
				save.updatePlayers(scene.getTeePosition());
				break;


			case 11:
				TextRenderer.setTextColor(0xC0FF8E);
				TextRenderer.setOutlineColor(0x3B6C15);
				// Leaving debug mode restores the normal text colours and returns to the state
				// saved by showDebugMenu.
				popState();
				break;
			}
		}
		if(DeviceScreen.noKeysPressed())
			actionConsumed = false;


		// Time spent in this handler, shown as a frame rate in the top-left corner.
		int delta_t = (int)(System.currentTimeMillis() - timer);
		DeviceScreen.getGraphics().setColor(0xFFFF0000);

		if(delta_t != 0)
			DeviceScreen.drawString((new StringBuffer()).append("").append(1000 / delta_t).toString(), 0, 0);
	}

	/**
	 * Pre-shot card: aims the view from the ball toward the hole and shows the player's name, next
	 * stroke number, hole and par until fire starts aiming.
	 */
	private void updateCameraView(){
		Vector3 target = player.getTarget();
		scene.setBallPosition(target);
		aimController.aimAndAdjust(target, getBallDistanceToHole(),false);
		updateCameraMode(false);

		scene.setAimTarget(player.getTee(),0);
		renderScene();
		drawPanel();

		int holenum = save.getCurrentHole();

		// The number shown is the stroke about to be played, e.g. 2 strokes taken shows 3.
		String texta = (new StringBuffer()).append(GameSettings.getText(30)).append(" ").append(player.getStrokes(holenum) + 1).toString();
		String textb = (new StringBuffer()).append(GameSettings.getText(32)).append(" ").append(holenum).toString();
		String textc = (new StringBuffer()).append(GameSettings.getText(29)).append(" ").append(course.getPar(holenum)).toString();
		String goText[] = {
				player.getName(),
				texta,
				"",
				textb,
				textc
		};
		TextRenderer.drawLines(goText);

		if(!actionConsumed && DeviceScreen.isFirePressed()){
			scene.setEnabled(true);
			actionConsumed = true;
			setState(1);
		}
	}

	/**
	 * Aiming state: shows the swing meter and lets keys cycle camera modes; fire starts the swing
	 * unless the camera is in mode 1, 8 or 15.
	 */
	private void updateAiming(){
		swing.reset();

		int camera_mode = camera.getMode();
		// In modes 1, 8 and 15 the swing meter is neither updated nor started, and fire switches
		// the camera back to mode 2 instead.
		boolean lockedMode = camera_mode == 1;
		boolean renderOnlyMode = camera_mode == 8 || camera_mode == 15;
		player.setState(1);
		Vector3 target = player.getTarget();

		scene.setBallPosition(target);
		aimController.aimAtTarget(target, getBallDistanceToHole());
		scene.setAimTarget(player.getTee(),player.getSwingFrame());
		updateCameraMode(false);
		renderScene();

		if(!lockedMode && !renderOnlyMode)
			swing.update(player, isPutting(), getShotPower(), getClubType() == 5, getDistanceToHole());

		// Refreshes the club choice for the tee's surface every frame so the HUD and meter use the
		// right club.
		clubSelector.changeClub(getSurfaceType(), isBallOnTee());
		drawBallLabel();

		if(!actionConsumed){

			if(DeviceScreen.isFirePressed()){
				if(!lockedMode && !renderOnlyMode){
					swing.startMeter();
					setState(17);
				}else{
					camera.setMode(2);
				}
				actionConsumed = true;
			}

			int newMode = camera.getMode();

			// Game A toggles the putting camera between 15 and 13, or otherwise between 8 and 2.
			if(DeviceScreen.isGameAPressed()){
				if(isPutting()){
					if(newMode != 15)
						camera.setMode(15);
					else
						camera.setMode(13);
				}else if(newMode != 8)
					camera.setMode(8);
				else
					camera.setMode(2);
				actionConsumed = true;
			}

			// Key -6 toggles mode 1 on and off; leaving it goes to 13 when putting and to 2
			// otherwise.
			if(DeviceScreen.consumeKey(-6)){
				if(newMode != 1)
					camera.setMode(1);
				else
					camera.setMode(isPutting() ? 13 : 2);
				actionConsumed = true;
			}
		}
	}


	/**
	 * Handles player input and logic during swing power adjustment.
	 * Determines the final force based on swing meter input.
	 */
	private void updateSwingPower(){
		updateCameraMode(false);
		renderScene();

		swing.update(player, isPutting(), getShotPower(), getClubType() == 5, getDistanceToHole());

		// While the meter is in its state 2 the club can still change with the surface.
		if(swing.isState(2))
			clubSelector.changeClub(getSurfaceType(), isBallOnTee());

		scene.setAimTarget(player.getTee(),player.getSwingFrame());

		// The meter has produced a live ball: launch it once here, count the stroke and move to
		// flight.
		if(player.isBallLive()){
			MutableVector3 position = new MutableVector3(player.getTarget());

			if(isInBunker()){
				scene.playBunkerBlast(player.getTee(), aimController.getAimAngle(player.getTee()));
			}

			int current_hole = save.getCurrentHole();
			boolean teeshot = getClubType() == 5;

			System.out.println((new StringBuffer()).append("Powermeter force: ").append(swing.getPower()).toString());
			// Lowers the meter power for bunker or rough lies before it reaches the physics.
			float hitForce = adjustForce(swing.getPower());

			// The last argument is true for putts and when the club type is 5.
			physics.launch(position, aimController.getAimDirection(position), getShotPower(), 0F, hitForce, getClubFactor(), course.getWindStrength(), course.getWindVector(), course.getGreenTilt(current_hole), isPutting() || teeshot);

			player.addStroke(save.getCurrentHole());
			setState(3);
			aimController.resetAim();
			// Expected length for the flight camera, e.g. aim distance 200 and force 0.9 give 144,
			// which counts as long (over 40) but not longest (over 150).
			shotEstimate = getAimDistance() * hitForce * 0.8F;
			System.out.println((new StringBuffer()).append("currentShotEstimatedLength ").append(shotEstimate).toString());
		}else{
			// Until the ball is live, aiming keeps tracking the ball position.
			MutableVector3 position = new MutableVector3(player.getTarget());
			aimController.aimAtTarget(position, getBallDistanceToHole());
		}
	}

	/**
	 * Shows the score name for this hole for 3 seconds, then records the score and either ends the
	 * hole for everyone or passes the turn on.
	 */
	private void updateHoleComplete(){
		renderScene();
		drawPanel();
		int current_hole = save.getCurrentHole();
		int score = player.getStrokes(current_hole);
		String msg = course.getScoreName(current_hole, score);
		String text[] = new String[] { msg };
		TextRenderer.drawLines(text);

		if(getElapsedTime() > 3000L){

			int cur_hole = save.getCurrentHole();
			player.recordScore(cur_hole, course.getPar(cur_hole));

			if(save.allPlayersDone()){
				camera.setMode(3);

				// A practice round goes straight to the scoreboard; otherwise the round is checked
				// and the scorecard is shown.
				if(save.isPractice()){
					save.isRoundOver();
					setState(15);
				}else{
					save.checkRound(true);
					setState(8);
				}
			}else{
				nextShot();
			}
		}
	}

	/**
	 * Updates game state while the ball is in flight.
	 * Handles physics simulation, hazard checks, and hole completion checks.
	 */
	private void updateFlight(){
		updateCameraMode(false);
		renderScene();
		swing.update(player, isPutting(), getShotPower(), getClubType() == 5, getDistanceToHole());

		if(swing.isStopped()){
			// Once the meter has stopped, its hook or slice is scaled by the lie, so a putt (scale
			// 0) never curves.
			float effect = swing.getHookSlice() * getSurfaceScale();
			physics.setHookSlice(effect);
		}

		if(cameraDirty){
			physics.resetTimer();
			cameraDirty = false;
		}

		scene.setAimTarget(player.getTee(),player.getSwingFrame());

		// step returns false once the ball comes to rest, which leads to the distance readout; the
		// checks below run later in the same frame, so holing, water or out of bounds replace that
		// state.
		if(physics.step()){
			scene.setBallPosition(physics.getBallPosition());
		}else{
			setState(6);
		}

		if(physics.isHoled()){
			SoundManager.play("cup");


			setState(7);
		}

		if(physics.isHazard()){
			scene.playWaterSplash(physics.getBallPosition(), aimController.getAimAngle(player.getTee()));
			SoundManager.play("water");
			setState(11);
		}

		if(physics.isOutOfBounds()){
			setState(12);
		}
	}

	/**
	 * Displays a distance meter showing how far the last shot traveled.
	 * After a delay, either moves to the next shot or ends the hole when the player is over the limit for par.
	 */
	public void updateDistanceMeter(){

		renderScene();
		drawPanel();
		// Straight-line distance from the shot's start to where the ball stopped.
		MutableVector3 dist = new MutableVector3(player.getTee());
		dist.subtract(physics.getBallPosition());

		float distFinal = dist.length();
		String metric = GameSettings.getText(42);

		if(distFinal < GameSettings.getInt("FeetDisplayLimit")){
			metric = GameSettings.getText(24);
			distFinal *= 3F;
		}


		String label = new StringBuffer().append(MathUtils.round(distFinal)).append(" ").append(metric).toString();
		String goText[] = { label };
		TextRenderer.drawLines(goText);

		if(getElapsedTime() > 2000L){

			// The resting ball becomes the player's target and new tee, so the next shot starts
			// from there.
			player.setTarget(physics.getBallPosition());
			player.moveTeeToTarget();

			int current_hole = save.getCurrentHole();
			int par = course.getPar(current_hole);

			// Outside practice, a player who has gone past the limit isWorseThanPar sets for par
			// gets the message state, which records the hole and ends it for that player.
			if(player.isWorseThanPar(current_hole, par) && !save.isPractice()){
				setState(21);
			}else{
				nextShot();
			}
		}
	}

	/**
	 * Renders the transition to a new hole and prepares the next hole layout.
	 * Accepts input to begin gameplay on the new hole.
	 */
	private void updateHoleIntro(){
		// Hole intro: the scene is frozen and the player is placed on the tee while the hole
		// number is shown, until fire opens the pre-shot card.
		setRenderEnabled(false);
		scene.setEnabled(false);
		renderScene();
		player.setTee(scene.getTeePosition());
		player.setTarget(scene.getTeePosition());
		String go[] = {
				GameSettings.getText(33),
				(new StringBuffer()).append(GameSettings.getText(32)).append(" ").append(save.getCurrentHole()).toString()
		};
		// Style 2 is used only for this heading and set back to 1 right after.
		TextRenderer.setTextStyle(2);
		TextRenderer.setOutlineColor(0x3B6C15);
		TextRenderer.drawLines(go);
		TextRenderer.setTextStyle(1);

		if(!actionConsumed && DeviceScreen.isFirePressed()){
			camera.setMode(2);
			actionConsumed = true;

			hud.setNormalMode();
			scene.setEnabled(true);
			setState(20);
		}
	}

	/**
	 * Displays the scorecard for all players.
	 * Transitions to scoreboard or next hole depending on round status.
	 */
	private void updateScoreCard(){
		setRenderEnabled(false);
		scene.setEnabled(false);
		renderScene();

		drawPanel();

		// Draws every player's scores up to the current hole.
		scoreCard.render(save.getPlayers(), save.getCurrentHole());

		if(!actionConsumed && DeviceScreen.isFirePressed()){

			// At the end of the round the scoreboard follows; otherwise the next hole is built and
			// its intro shown.
			if(save.isRoundOver()){
				camera.setMode(5);
				actionConsumed = true;
				scene.setEnabled(false);
				setState(15);
			}else{
				restartHole();
				camera.setMode(5);
				actionConsumed = true;

				scene.setEnabled(false);
				setState(10);
			}
		}
	}

	/**
	 * Shown after the ball goes into water. After a delay, waits for confirmation before the next turn.
	 */
	private void updateWaterHazard(){
		renderScene();
		// The message and key check appear only after 2 seconds, so the splash can play first.
		if(getElapsedTime() > 2000L){

			drawPanel();
			String goText[] = {
					GameSettings.getText(39),
					GameSettings.getText(41)
			};
			TextRenderer.drawLines(goText);

			if(DeviceScreen.isFirePressed() && !actionConsumed){
				actionConsumed = true;
				// Adds the penalty stroke and replays from the previous spot, or ends the hole if
				// the limit is passed.
				advanceTurn();
			}
		}
	}

	/**
	 * Shown when the ball goes out of bounds; waits for confirmation before the next turn.
	 */
	private void updateOutOfBounds(){
		renderScene();
		drawPanel();

		String goText[] = {
				GameSettings.getText(39),
				GameSettings.getText(34)
		};
		TextRenderer.drawLines(goText);

		if(DeviceScreen.isFirePressed() && !actionConsumed){
			actionConsumed = true;
			advanceTurn();
		}
	}

	/**
	 * Displays the in-game menu. The first option saves and ends the game,
	 * the second returns to play.
	 */
	private void updateMenu(){
		renderScene();
		drawPanel();
		int lineHeight = DeviceScreen.getFontHeight();
		// Shifting binds after the subtraction, so this centres four lines, e.g. a 320 pixel
		// canvas with 16 pixel lines starts at (320 - 64) / 2 = 128.
		int topY = DeviceScreen.getCanvasHeight() - (4 * lineHeight) >> 1;

		String title = GameSettings.getText(27);
		String saveQuit = GameSettings.getText(65);
		String cont = GameSettings.getText(63);

		int colorSelected = GameSettings.getInt("GuiTextColor");
		int colorUnselected = 0x888888;

		int y = topY;
		TextRenderer.setTextColor(colorSelected);
		TextRenderer.drawCentered(y, title);
		y += lineHeight;

		int saveQuitY = y;
		TextRenderer.setTextColor(0);
		// Each option is drawn first in colour 0 offset by one pixel right and down as a shadow,
		// then in its own colour on top.
		TextRenderer.drawCenteredWithOffset(y, saveQuit, 1, 1);
		TextRenderer.setTextColor(menuIndex == 0 ? colorSelected : colorUnselected);
		TextRenderer.drawCentered(y, saveQuit);
		y += lineHeight;

		TextRenderer.setTextColor(0);
		TextRenderer.drawCenteredWithOffset(y, cont, 1, 1);
		TextRenderer.setTextColor(menuIndex == 1 ? colorSelected : colorUnselected);
		TextRenderer.drawCentered(y, cont);
		y += lineHeight;

		String widest = saveQuit.length() > cont.length() ? saveQuit : cont;
		int widthBox = DeviceScreen.getStringWidth(widest);
		// The selector sits 5 pixels left of the widest option, centred, e.g. width 240 and text
		// 100 wide give 70 minus the sprite width minus 5.
		int startX = (DeviceScreen.getWidth() - widthBox >> 1) - selector.getWidth() - 5;
		int selectorY = menuIndex == 0 ? saveQuitY : saveQuitY + lineHeight;
		selectorY += 4;

		selector.setPosition(startX, selectorY);
		selector.paint(DeviceScreen.getGraphics());

		if(!actionConsumed){
			if(DeviceScreen.isUpPressed()){
				menuIndex--;
				actionConsumed = true;
			}else if(DeviceScreen.isDownPressed()){
				menuIndex++;
				actionConsumed = true;
			}
			// Keeps the index at 0 or 1 so the menu wraps: 0 - 1 = -1 becomes 1, and 1 + 1 = 2
			// becomes 0.
			menuIndex &= 1;

			if(DeviceScreen.isFirePressed()){
				if(menuIndex == 0){
					try{
						// A failed save only prints its trace; the game still leaves through state
						// 19.
						save.save();
					}catch(Exception e){
						e.printStackTrace();
					}
					setState(19);
				}else{
					// Continue returns to the state saved by openGameMenu before it set state 18.
					popState();
				}
				actionConsumed = true;
			}
		}
	}

	/**
	 * Displays the scoreboard for a practice or stroke game, including medals or total score.
	 * Waits for player input to end the game.
	 */
	private void updateScoreboard() {
		setRenderEnabled(false);
		scene.setEnabled(false);
		renderScene();
		player.setTee(scene.getTeePosition());
		player.setTarget(scene.getTeePosition());

		drawPanel();
		TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));

		int h = DeviceScreen.getFontHeight();
		// Practice shows a title, a blank line and one summary row; other games show a title, a
		// blank line and one row per player.
		int rows = save.isPractice() ? 3 : save.getPlayerCount() + 2;
		int startY = (DeviceScreen.getCanvasHeight() - (rows * h)) >> 1;

		TextRenderer.drawCentered(startY, GameSettings.getText(58));
		int y = startY + h * 2;

		if (save.isPractice()) {
			String holeStr = GameSettings.getText(32);
			String holeText = holeStr + " " + save.getCurrentHole();
			int paddingX = 30;
			if (GameSettings.rightToLeft) {
				TextRenderer.drawRightAligned(DeviceScreen.getWidth() - paddingX, y, holeText);
				TextRenderer.drawText(paddingX, y, player.formatTotal());
			} else {
				TextRenderer.drawText(paddingX, y, holeText);
				TextRenderer.drawRightAligned(DeviceScreen.getWidth() - paddingX, y, player.formatTotal());
			}
		} else {
			// Players come in the order getSortedPlayers gives.
			Vector sorted = save.getSortedPlayers();
			for (int i = 0; i < sorted.size(); i++) {
				Player aPlayer = (Player)sorted.elementAt(i);
				String name = aPlayer.getName();
				int nameWidth = DeviceScreen.getWidth() - 100;
				// Drops one character at a time from the end until the name fits in the width
				// minus 100 pixels, leaving room for the total and medal.
				while (DeviceScreen.getStringWidth(name) > nameWidth) {
					name = name.substring(0, name.length() - 1);
				}
				TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));
				int padding = 30;
				int outline = 5;
				int medalWidth = ((Image) medalImages.elementAt(0)).getWidth() + outline;
				// Rank -1 means no medal; other values index medalImages.
				int medalId = save.getRank(aPlayer.getName(), aPlayer.getTotalStrokes());

				// Right-to-left layouts mirror the row: medal and total on the left, name
				// right-aligned.
				if (GameSettings.rightToLeft) {
					if (medalId != -1) {
						DeviceScreen.drawImage(((Image) medalImages.elementAt(medalId)), padding, y + 3);
					}
					TextRenderer.drawRightAligned(DeviceScreen.getWidth() - padding, y, name);
					TextRenderer.drawText(padding + medalWidth, y, aPlayer.formatTotal());
				} else {
					if (medalId != -1) {
						DeviceScreen.drawImage(((Image) medalImages.elementAt(medalId)), DeviceScreen.getWidth() - padding, y + 3);
					}
					TextRenderer.drawText(padding, y, name);
					TextRenderer.drawRightAligned(DeviceScreen.getWidth() - padding - medalWidth, y, aPlayer.formatTotal());
				}
				y += h;
			}
		}
		if (!actionConsumed && DeviceScreen.isFirePressed()) {
			setState(19);
			actionConsumed = true;
		}
	}



	/**
	 * Displays a message and pauses gameplay until the player acknowledges the result.
	 * Transitions to next shot or scorecard depending on game state.
	 */
	private void updateMessage(){
		scene.setEnabled(false);
		renderScene();
		drawPanel();
		String msg = GameSettings.getText(38);
		String text[] = new String[] { msg };
		TextRenderer.drawLines(text);

		if(!actionConsumed && DeviceScreen.isFirePressed()){
			int current_hole = save.getCurrentHole();
			// The score for this hole is recorded when the message is acknowledged, ending the
			// hole for this player.
			player.recordScore(current_hole, course.getPar(current_hole));

			if(save.allPlayersDone()){
				camera.setMode(3);
				setState(8);
			}else{
				nextShot();
			}
			actionConsumed = true;
		}
	}

	/**
	 * Renders the initial hole view before gameplay starts.
	 * Prepares the scene without triggering updates.
	 */
	private void updateStartHole(){
		// Places the player on the tee and draws the panel but reads no keys, so this state stays
		// until something else changes it.
		setRenderEnabled(false);
		scene.setEnabled(false);
		renderScene();
		player.setTee(scene.getTeePosition());
		player.setTarget(scene.getTeePosition());
		drawPanel();
	}


	/**
	 * Resets and configures the scene for the next hole.
	 * Loads terrain, objects, physics, wind, and camera setup.
	 */
	private void resetHoleScene(){
		// Dropping the old hole's objects and collecting garbage before loading lets their memory
		// be reclaimed before the new hole's data is allocated.
		camera = null;
		physics = null;
		trees = null;
		terrain = null;
		scene = null;
		aimController = null;
		System.gc();
		SplashLoader.start();
		int course_id = save.getCourseNum();
		int current_hole = save.getCurrentHole();

		// Course data is rebuilt only when the session's course id changes, and the session is
		// given the new instance.
		if(course == null || course.getCourseId() != course_id){
			course = new CourseData(course_id);
			save.setCourseData(course);
		}
		scene = new RenderStates(course_id, current_hole);
		terrain = new HeightMap(course_id, current_hole);
		// Order matters: trees need the scene's objects, physics needs trees and terrain, and the
		// camera needs the scene, the player and physics.
		trees = new TreeVisibility(scene.getObjects());
		physics = new ShotPhysics(trees, terrain);
		// Player 1 plays until switchPlayer picks someone else.
		player = save.getPlayer(1);
		camera = new CameraController(scene, player, physics);
		aimController = new AimController(scene);
		SplashLoader.stop();
	}

	private void renderScene(){
		// Draws the 3D frame, then the aim and shot markers over it; markers for the ball are off
		// once it is holed or in water.
		DeviceScreen.drawImage(scene.renderFrame(camera, physics.isBallMoving(), physics.isHazard(), getBallDistanceToHole(), this), 0, 0);
		boolean ball_active = !physics.isHoled() & !physics.isHazard();
		scene.renderShot(camera, player.getTee(), getAimPoint(), physics.getBallPosition(), getDistanceToHole(), isBallOnGreen(), isPutting(), ball_active, physics.isBallMoving(), getClubType() == 5, isState(1));
	}

	public void drawOverlay(){

		// No HUD during the hole intro or while rendering is turned off.
		if(getState() == 10 || !renderEnabled){
			return;
		}else{
			// The HUD shows the club for the tee's surface and the distance from the player's
			// target to the flag.
			Club club = clubSelector.getClub(getSurfaceType());
			int surfaceType = terrain.surfaceAtPoint(player.getTee());
			int holeNum = save.getCurrentHole();

			scene.setWindDirection(course.getWindVector(), aimController.getRotatedAimDirection(player.getTarget(), false));
			scene.updateTilt(player.getTee(), course.getGreenTiltAngle(holeNum), course.getGreenTiltMax(holeNum));
			hud.updateHud(getDistanceToHole(), course.getWindStrength(), club.getName(), (int)club.getBaseDistance(), club.getIcon(), course.getPar(holeNum), holeNum, surfaceType);
			scene.renderOverlayWorld();
			return;
		}
	}

	/**
	 * Distance from the current player's resting ball to the flag, in scene units.
	 */
	private float getDistanceToHole(){
		MutableVector3 ballPos = new MutableVector3(player.getTarget());
		MutableVector3 flagPos = new MutableVector3(scene.getFlagPosition());
		flagPos.subtract(ballPos);
		return flagPos.length();
	}

	/**
	 * Distance from the physics ball to the flag, which differs from getDistanceToHole while the
	 * ball is moving.
	 */
	private float getBallDistanceToHole(){
		MutableVector3 ballPos = new MutableVector3(physics.getBallPosition());
		MutableVector3 flagPos = new MutableVector3(scene.getFlagPosition());
		flagPos.subtract(ballPos);
		return flagPos.length();
	}

	/**
	 * Tee-to-ball distance with both heights set to zero, i.e. ground distance covered by the
	 * current flight.
	 */
	private float getHorizontalDistance(){
		MutableVector3 tee = new MutableVector3(player.getTee());
		MutableVector3 ballPos = new MutableVector3(physics.getBallPosition());
		tee.y = 0F;
		ballPos.y = 0F;
		ballPos.subtract(tee);
		return ballPos.length();
	}


	/**
	 * Whether the tee's surface is type 3; getSurfaceScale and isBallOnGreen use the same value.
	 */
	private boolean isPutting(){
		return getSurfaceType() == 3;
	}

	private boolean isBallOnGreen(){
		return terrain.surfaceAtPoint(physics.getBallPosition()) == 3;
	}

	private int getSurfaceType(){
		return terrain.surfaceAtPoint(player.getTee());
	}

	private boolean isInBunker(){
		int surfaceType = getSurfaceType();
		return surfaceType == 2;
	}

	private boolean isInRough(){
		int surfaceType = getSurfaceType();
		return surfaceType == 0;
	}


	/**
	 * Moves on a hole: new wind, new scene, all players on the new tee, and the turn to the player
	 * who did best on the previous hole.
	 */
	private void restartHole(){

		save.advanceHole();
		course.randomizeWind();
		resetHoleScene();
		save.updatePlayers(scene.getTeePosition());
		switchPlayer(true);
	}

	private void nextShot(){
		switchPlayer(false);
	}


	/**
	 * Chooses who plays next and gets the screen ready for that shot; restart is true only when a
	 * new hole begins.
	 */
	private void switchPlayer(boolean restart){

		physics.reset();
		float furthest = -100000000F;
		Player activePlayer = null;
		int current_hole = save.getCurrentHole();

		if(restart){
			// On the first hole player 1 starts; later, the lowest getScoreVsPar for the previous
			// hole wins, and ties stay with the lower player number because the test is strict.
			if(player.countPlayedHoles() == 0){
				player = save.getPlayer(1);
			}else{
				int bestScore = 0x7fffffff;

				for(int sc = 0; sc < save.getPlayerCount(); sc++){
					player = save.getPlayer(sc + 1);
					int totalStrokes = player.getScoreVsPar(current_hole - 1);

					if(totalStrokes < bestScore){
						bestScore = totalStrokes;
						activePlayer = player;
					}
				}

				player = activePlayer != null ? activePlayer : player;
			}
		}else{

			// Each candidate is assigned to player because getDistanceToHole reads that field; the
			// furthest player who has not finished the hole plays, e.g. at 120 and 45 units the
			// one at 120 goes.
			for(int i = 0; i < save.getPlayerCount(); i++){
				player = save.getPlayer(i + 1);
				float dist = getDistanceToHole();

				if(!player.isPlayed(current_hole) && dist > furthest){
					furthest = dist;
					activePlayer = player;
				}
			}

			// If every player has finished, the last player in the loop stays selected.
			player = activePlayer != null ? activePlayer : player;
		}
		RandomUtil.debugLog((new StringBuffer()).append("switch to ").append(player.getName()).toString());
		// The club is chosen from the new player's distance and lie before the ball is placed.
		clubSelector.chooseClub(getDistanceToHole(), isPutting(), isInBunker(), isInRough(),isBallOnTee());
		scene.setBallPosition(player.getTarget());

		scene.setAimTarget(player.getTee(),0);
		physics.placeBall(player.getTee());
		camera.setPlayer(player);
		camera.setMode(2);
		trees.updateVisibleTrees(player.getTee());
		scene.updateBackgroundPosition(camera);
		// Every turn starts on the pre-shot card.
		setState(20);
		hud.setNormalMode();
	}


	void openGameMenu(){

		// Saves the current state so Continue can return to it; a second press while the menu is
		// open does nothing.
		if(isNotState(18)){
			showDebugMenu();
			setState(18);
		}
	}


	void showDebugMenu(){
		pushState();
	}

	/**
	 * Sets the given state directly with no checks.
	 */
	public void handleKey(int state){
		setState(state);
	}

	private void drawPanel(){
		panel.paint(DeviceScreen.getGraphics());
	}

	private void updateCameraMode(boolean force){
		int currentMode = camera.getMode();
		// Modes 1, 8 and 15 are chosen by the player and never replaced automatically.
		if(currentMode != 1 && currentMode != 8 && currentMode != 15){

			float ballDist = getBallDistanceToHole();
			float targetDist = getDistanceToHole();

			int targetMode = -1;

			boolean onGreen = isBallOnGreen();
			boolean ballMoving = physics.isBallMoving();
			float ballY = physics.getBallPosition().y;
			// A ball height under 10 counts as low enough for the near-hole camera.
			boolean passedHole = ballY < 10F;

			if(!puttingCamLocked && onGreen){
				puttingCamLocked = true;
			}


			float playerFollowLimit = GameSettings.getInt("PuttingCameraThreshold");
			float holeViewLimit = GameSettings.getInt("HoleCameraThreshold");


			// Far from the hole, off the green and not latched, the camera follows the player in
			// mode 2.
			if(ballDist > playerFollowLimit && !onGreen && !puttingCamLocked)
				targetMode = 2;


			boolean isLongShot = shotEstimate > 40F;
			boolean isLongestShot = shotEstimate > 150F;

			if(ballMoving && !onGreen){
				// Checks run in order and the last match wins, e.g. for an estimate of 180, ground
				// distance 70 (over 60) gives mode 10 and 130 (over 120) gives mode 14.
				if(isLongShot && getHorizontalDistance() > shotEstimate / 2.00F){
					targetMode = 10;
				}
				if(isLongestShot && getHorizontalDistance() > shotEstimate / 3.00F){
					targetMode = 10;
				}
				if(isLongestShot && getHorizontalDistance() > (2.00F * shotEstimate) / 3.00F){
					targetMode = 14;
				}

			}

			// Later checks override earlier choices: putting gives 13, a low moving ball near the
			// hole gives 11, and a latched ball moving back beyond the threshold gives 16.
			boolean onPuttingGreen = onGreen && isPutting();
			if(onPuttingGreen)
				targetMode = 13;

			boolean reachedFinalTarget = ballDist < holeViewLimit;
			boolean ballNearHole = passedHole;
			boolean significantMove = targetDist > holeViewLimit - 1.00F;

			if(reachedFinalTarget && ballMoving && ballNearHole && significantMove){
				targetMode = 11;
				if(!cameraLatched){
					cameraLatched = true;
				}
			}


			boolean resetGolf = ballDist > holeViewLimit && cameraLatched && ballMoving;
			if(resetGolf){
				targetMode = 16;
			}

			// Both latches reset when the ball stops, so the next shot starts with neither set.
			if(!ballMoving){
				cameraLatched = false;
				puttingCamLocked = false;
			}

			if(force){
				camera.setMode(targetMode);
				cameraDirty = true;
			}else{

				// Without force the mode changes only when a new one was chosen and differs, so
				// physics is not reset every frame.
				if(targetMode != -1 && camera.getMode() != targetMode){
					camera.setMode(targetMode);
					cameraDirty = true;
				}
			}
		}
	}

	/**
	 * Penalty after water or out of bounds: adds a stroke and either ends the hole through the
	 * message state or sends the ball back to the tee for another try.
	 */
	private void advanceTurn(){
		int current_hole = save.getCurrentHole();
		int par = course.getPar(current_hole);
		physics.reset();
		player.addStroke(save.getCurrentHole());

		if(player.isWorseThanPar(current_hole, par)){
			setState(21);
		}else{
			camera.setMode(2);
			player.moveTargetToTee();
			setState(1);
		}
	}

	/**
	 * The club's roundDistance applied to the distance to the hole; getAimPoint uses it as the aim
	 * length.
	 */
	public float getShotPower(){
		return clubSelector.getClub(getSurfaceType()).roundDistance(getDistanceToHole());
	}

	public float getClubFactor(){
		return clubSelector.getClub(getSurfaceType()).getLoft();
	}

	public int getClubType(){
		return clubSelector.getClub(getSurfaceType()).getType();
	}

	public GameSession getSaveData(){
		return save;
	}

	public void setRenderEnabled(boolean flag){
		renderEnabled = flag;
	}

	/**
	 * Tee plus the aim direction scaled to the shot power, so for a nonzero direction the point
	 * lies getShotPower units from the tee.
	 */
	Vector3 getAimPoint(){
		MutableVector3 position = new MutableVector3(player.getTee());
		MutableVector3 aim = aimController.getRotatedAimDirection(position, true);
		aim.normalize();
		aim.scale(getShotPower());
		aim.add(position);
		return aim;
	}

	/**
	 * Tee-to-aim-point distance; it mirrors getShotPower and sets shotEstimate.
	 */
	float getAimDistance(){
		MutableVector3 direction = new MutableVector3();
		direction.setDifference(player.getTee(), getAimPoint());
		float drawStrength = direction.length();
		return drawStrength;
	}

	private float getSurfaceScale(){
		int surface = getSurfaceType();
		// In a bunker, club type 4 keeps full hook and slice, while other clubs use the bunker
		// scale.
		boolean sandWedge = getClubType() == 4;
		float inBunker = GameSettings.getPercent("HookSliceScaleBunker_F");
		float inRough = GameSettings.getPercent("HookSliceScaleRough_F");
		float surfaceScale;
		switch(surface){
		case 0:
			surfaceScale = inRough;
			break;

		case 2:
			surfaceScale = sandWedge ? 1.0F : inBunker;
			break;

		case 3:
			surfaceScale = 0.0F;
			break;

		default:
			surfaceScale = 1.0F;
			break;
		}
		return surfaceScale;
	}

	private void drawBallLabel(){
		int mode = camera.getMode();
		boolean multiPlayer = save.getPlayerCount() > 1;
		boolean withinTime = getElapsedTime() < 5000L;
		// The name label shows only in multiplayer games, for the first 5 seconds of the state,
		// and only in camera modes 13 and 2.
		boolean showLabel = multiPlayer & withinTime & (mode == 13 || mode == 2);

		if(showLabel){
			String name = player.getName();
			int screenY = scene.getAimer().getSpritePosition().y;

			// In mode 13 the label goes 25 pixels above the aim sprite; otherwise it goes 20
			// pixels below it.
			if(mode == 13)
				TextRenderer.drawCentered(screenY - 25, name);
			else
				TextRenderer.drawCentered(screenY + 20, name);
		}
	}

	private boolean isBallOnTee(){
		MutableVector3 distance = new MutableVector3();
		distance.setDifference(player.getTee(), scene.getTeePosition());
		// The ball counts as on the tee within 0.5 units of the course tee position.
		return distance.length() < 0.5F;
	}

	private float adjustForce(float force) {
		int clubType = getClubType();
		int surfaceType = getSurfaceType();

		// Bunker lies (surface 2) cut the force by a setting for club types 1, 2 or 5 and 3, e.g.
		// force 1.0 with a 0.25 setting becomes 0.75; other club types keep full force.
		if(surfaceType == 2) {
			switch(clubType){
			case 1:
				force *= (1.0F - GameSettings.getPercent("ForceReduceWoodBunker"));
				break;

			case 2:
			case 5:
				force *= (1.0F - GameSettings.getPercent("ForceReduceIronBunker"));
				break;
			case 3:
				force *= (1.0F - GameSettings.getPercent("ForceReducePWedgeBunker"));
				break;
			default:
				break;
			}
		}else if(surfaceType == 0){
			// In the rough (surface 0), club type 1 uses ForceReduceWoodRough and every other type
			// uses ForceReduceIronRough.
			switch(clubType){
			case 1:
				force *= (1.0F - GameSettings.getPercent("ForceReduceWoodRough"));
				break;

			case 2:
			default:
				System.out.println("iron in rough");
				force *= (1.0F - GameSettings.getPercent("ForceReduceIronRough"));
				break;
			}
		}

		return force;
	}
}
