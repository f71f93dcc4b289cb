/*
 * Entry point of the MIDlet. The constructor records free memory, registers this MIDlet with
 * MainCanvas, raises the backlight where the Nokia UI API exists, and picks right-to-left layout
 * from the locale. startApp copies known application properties into GameSettings and then builds
 * the menu. destroyApp lets the shared engine save, if one is set, before signalling destruction.
 */
package quareza.game;

import com.nokia.mid.appl.quareza.LocaleStrings;

import common.misc.RandomUtil;
import quareza.common.GameSettings;
import quareza.menu.GolfTourMenu;

import javax.microedition.midlet.MIDlet;

public class GolfTourMidlet extends MIDlet {
	GolfTourMenu menu;
    public long freeMemoryAtStart;
	/**
	 * Stays null until a game engine is assigned; shutdownEngine checks for this before saving.
	 */
	static MainCanvas engine;
	
    public GolfTourMidlet() {
        super();
        // Collects garbage first so the free-memory baseline does not include memory that could be
        // reclaimed.
        System.gc();
        freeMemoryAtStart = Runtime.getRuntime().freeMemory();
        
        MainCanvas.midlet = this;
        
        // Increase backlight to full power
        try {
			// Probes for the Nokia class so that a device without it lands in the catch block
			// instead of calling setLights.
			Class.forName("com.nokia.mid.ui.DeviceControl");
			// Light 0 is set to level 100, the top of the 0..100 range.
			com.nokia.mid.ui.DeviceControl.setLights(0,100);
		} catch (ClassNotFoundException e) {
			RandomUtil.debugLog("Skip light setting - no Nokia UI API found");
		}

		// setup right-to-left for arabic and hebrew locale 
		GameSettings.rightToLeft = 
			LocaleStrings.locale.startsWith("he-IL") || LocaleStrings.locale.startsWith("ar");
	}
    
    
	public void startApp() {
        RandomUtil.debugLog("start app"); 
        // Settings are loaded before the menu is created so that the menu and the game can read
        // them from GameSettings.
        loadSettings();
		menu = new GolfTourMenu(this);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
        shutdownEngine();
		quit();
	}
	
	public void quit() {
		notifyDestroyed();
	}
	
	public void shutdownEngine() {
		if(engine != null)
			engine.saveOnShutdown();
	}

    /* Load the string properties as settings into the 
     * game settings singleton.
     * Strings are not assumed integer or boolean type, they are parsed
     * here to be used as that type by the getter functions of the settings.
    */
    private void loadSettings() {
        // Only these keys are read; an application property with any other name is ignored.
        final String[] settingsNames = new String[] {
        "Skip-Menu",
        "Sound",
        "Debug",

        "PlayerCameraOffZ",
        "PlayerCameraOffY",
        "PlayerCameraTilt",
        "ShotPlanCameraOffZ",
        "ShotPlanCameraOffY",
        "ShotPlanCameraTilt",
        "CameraAngle",
        "CameraNear",
        "CameraFar",
        "CameraAspect",

        "LumAdjustSize",
        "GuiTextColor",

        "TextureRepeatGrass",
        "TextureRepeatFairway",
        "TextureRepeatBunker",
        "TextureRepeatGreen",
        "TextureRepeatWater",

        "BounceSpeedAdjustRough",
        "BounceAdjustRough",
        "BounceSpeedAdjustFairway",
        "BounceAdjustFairway",
        "BounceSpeedAdjustBunker",
        "BounceAdjustBunker",
        "BounceSpeedAdjustGreen",
        "BounceAdjustGreen",
        "SpeedAdjustRough",
        "SpeedAdjustFairway",
        "SpeedAdjustBunker",
        "SpeedAdjustGreen",
        "TreeShadowLength",
        "TreeShadowOrientation",
        "TerrainRoughTransparency",
        "TerrainFairwayTransparency",
        "TerrainSandTransparency",
        "TerrainGreenTransparency",
        "TerrainWaterTransparency",
        "ControlShotLifetime",

        "PuttingCameraOffY",
        "PuttingCameraOffZ",
        "HoleCameraThreshold",
        "PuttingCameraThreshold",
        "HoleCameraOffY",
        "WindAdjust",
        "GreenTiltAdjust",
        "TreeVisibilityThreshold",

        "PuttForce",
        "CupDeviation",
        "CupRadius",
        "CupRadiusDeviation",
        "CupMaxSpeed",
        "BallInertiaThreshold",
        "BallInertiaThresholdGreen",
        "HookSliceForce",
        "WindEnabled",
        "GreenTiltEnabled",

        "FlagPoleDisplayDistance",
        "FlagIndicatorYPos",

        "SoundMasterVolume",        
        "GuiWindArrowTiltAngle",
        "MinBallBounceSpeed",
        "GreenTiltMaxValue",
        "FeetDisplayLimit",
        "HookSliceScaleBunker_F",
        "HookSliceScaleRough_F",
        "AimingSpeedDelta_F",
        "AimingSpeedMax_F",
        "AimingSpeedFalloff_F",
        "AimingMaxAngle",
        "TreeCollisionRadius_F",
        "TreeCollisionHeight_F",
        "TreeWorldSpaceWidth_F",
        "TreeWorldSpaceHeight_F",
        "ShotMinimumPower_F",
        "ControlPrecisionBarOffset",
        "BallStaticDisplayLimit_F",
        "ForceReduceWoodBunker",
        "ForceReducePWedgeBunker",
        "ForceReduceIronBunker",
        "ForceReduceWoodRough",
        "ForceReduceIronRough"
        };
  
        for (int i = 0; i < settingsNames.length; i++) {
            String key = settingsNames[i];
            // Reads the named attribute from the application descriptor or manifest.
            String val = getAppProperty(key);
            // A missing key leaves no entry, so the typed getters later fall back to false or 0.
            if (val == null) {
                // not available in manifest
                // NOP
            } else {
                // Only the exact lowercase words "true" and "false" become flags; any other text
                // is tried as an integer and then kept as a string.
                if (val.equals("true")) {
                    GameSettings.setFlag(key, true);
                } else if (val.equals("false")) {
                    GameSettings.setFlag(key, false);
                } else {
                    // if is number
                    try {
                        // For example, "25" is stored as Integer 25, while "0.5" throws
                        // NumberFormatException and is kept as a string for getFloat to parse.
                        int numVal = Integer.parseInt(val);
                        GameSettings.setInt(key, numVal);
                    } catch (NumberFormatException f) {
                        GameSettings.setString(key, val);
                    }
                }
            }
        }
    }       
}
