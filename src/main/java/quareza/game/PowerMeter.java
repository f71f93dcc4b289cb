/*
 * Runs a two-press swing meter as a state machine built on StateTimer. State 1 is idle and draws
 * the empty meter. startMeter enters state 2, where power oscillates between 0 and 1. A fire press
 * fixes the power and moves to state 3 for a full shot, or straight to state 4 for a putt. In
 * state 3, a second press or the pointer reaching the top stops the precision timer and computes
 * hook/slice. update must run every frame, since it draws the bar and pointers and uses the time
 * since the previous call as its step. Fire is treated as held for 500 ms after each press.
 */
package quareza.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import common.device.DeviceScreen;
import common.device.TextRenderer;
import common.misc.StateTimer;
import common.vecmath.MathUtils;
import quareza.common.GameSettings;

public class PowerMeter extends StateTimer {

	private Sprite meterBar;
	private Sprite pointer;
	private float power = 0;
	private float swingPhase = 0;
	/**
	 * State 1 refreshes pressTime on every frame, so fire presses are ignored for 500 ms after the
	 * meter starts.
	 */
	private boolean keyHeld = true;
	private long lastUpdateTime, shotStartTime, pressTime;
	/**
	 * A value of -1 means the shot is not stopped yet, so computePointerY measures up to the
	 * current time.
	 */
	private long shotStopTime = -1;
	private int precisionOffset, baseY, currentY;
	private float powerStepDelta;
	private float hookSlice;
	
	public PowerMeter() {
		meterBar = DeviceScreen.createSprite("/gamegui/GUI_powermeter.png");
		meterBar.setPosition(185, 45);
		
		pointer = DeviceScreen.createSprite("/gamegui/GUI_powermeter_pointer.png");
		
		setState(1);
	}
	
	public void update(Player player, boolean putting, float shotDistance, boolean putter, float distanceToHole) {
		
		// Ticks are 40 ms units since the last update; an 80 ms frame gives 2 ticks, moving power
		// by 0.04.
		final float ticks = getElapsedTicks();
		
		switch (getState()) {
		case 1:
            power = 0;
            pressTime = System.currentTimeMillis();
            keyHeld = true;
            shotStopTime = -1;
            shotStartTime = -1;
            powerStepDelta = 0.02f;
            meterBar.paint(DeviceScreen.getGraphics());
            break;
		case 2:
			// A full sweep from 0 to 1 takes 50 ticks (2 s). Overshooting either end clamps the
			// power and reverses its direction.
			power = power + (powerStepDelta*ticks);
			if (power > 1) {
				powerStepDelta = -powerStepDelta;
				power = 1;
			}
			if (power < 0) {
				power = 0;
				powerStepDelta = -powerStepDelta;
			}
			baseY = getBarY();
			drawEmptyBar(baseY);
			meterBar.paint(DeviceScreen.getGraphics());
			drawPointer(baseY);

			if (!keyHeld && DeviceScreen.isFirePressed()) {
                keyHeld = true;
                pressTime = System.currentTimeMillis();
				shotStartTime = System.currentTimeMillis();
	            // A putt skips the precision phase: its stop time equals its start time, and
	            // hook/slice is not recomputed.
	            if (!putting && !putter) {
	                setState(3);
                    player.setState(2);
	            } else {
	                setState(4);
                    player.setState(3);
                    shotStopTime = shotStartTime;
	            }
	            // The precision pointer starts precisionOffset pixels below the power line.
	            currentY = baseY+precisionOffset;
			}
            
			break;
		case 3:
			// The shot stops once the pointer reaches the top limit or the player's shot has
			// ended.
			if (currentY <= 48 || player.isShotFinished()) {
                shotStopTime = System.currentTimeMillis();
                currentY = 47;
                computeHookSlice();
                setState(4);
            }
			
			if (!keyHeld && DeviceScreen.isFirePressed()) {
                shotStopTime = System.currentTimeMillis();
                computeHookSlice();
                setState(4);
				keyHeld = true;
				pressTime = System.currentTimeMillis();
			}

            int ly = getBarY();
			int ey = computePointerY();
			drawEmptyBar(ly);
            drawFilledBar(ey);
            meterBar.paint(DeviceScreen.getGraphics());
            drawPointer(ly);
            drawPointerRight(ey);

            break;
		case 4:
			int barY = getBarY();
			int pointerY = computePointerY();
            drawEmptyBar(barY);
            if (!putting) {
                drawFilledBar(pointerY);
            }
            meterBar.paint(DeviceScreen.getGraphics());
            drawPointer(barY);
            if (!putting && !putter) {
                drawPointerRight(pointerY);
            } 
			break;
		default:
			break;
		}
        
        if (putting || putter) {
            drawMessage((int) shotDistance, distanceToHole);
        }
		
    	// The next frame's getElapsedTicks measures from this timestamp.
    	lastUpdateTime = System.currentTimeMillis();
        
        // Treat the key as released 500 ms after the last press
        if (lastUpdateTime > pressTime+500) {
        	keyHeld = false;
        }
		
	}
	
	public void startMeter() {
		// Resetting the timestamp keeps idle time from counting as the first step of the sweep.
		lastUpdateTime = System.currentTimeMillis();
		setState(2);
	}
	
	public float getElapsedTicks() {
		return (float)(System.currentTimeMillis() - lastUpdateTime) / 40f;
	}
	
    public int getBarY() {
        // Power 0 maps to y 163 (the bottom) and power 1 to y 58. precisionOffset is refreshed
        // here, so getBarY must run before computePointerY in each frame, as update does.
        int by = 163 - MathUtils.round(105.0f * power);
        // precisionOffset in pixels
        precisionOffset = GameSettings.getInt("ControlPrecisionBarOffset"); 
        return by;
    }
	
	public void drawPointer(int y) {
		pointer.setTransform(Sprite.TRANS_NONE);
        pointer.setPosition(185-pointer.getWidth()+2, y);
		pointer.paint(DeviceScreen.getGraphics());
	}
	
    public void drawEmptyBar(int ey) {
        Graphics g = DeviceScreen.getGraphics();
        // Grey
        g.setColor(165,165,165); 
        // Fills grey from the power line down to the bottom at y 163.
        for (int y = ey; y < 163; ++y) {
            // horizontal lines
            g.drawLine(187, y, 194, y);
        }
    }

    public int computePointerY() {
        long thresh = GameSettings.getInt("ControlShotLifetime");
        long sst;
        if (shotStopTime != -1) { 
        	sst = shotStopTime;
        } else {
        	sst = System.currentTimeMillis();
        }
        // Measures the fraction of ControlShotLifetime that has elapsed. With an offset of 20 and
        // a lifetime of 1000, 500 ms gives dy 10 and a pointer at baseY+10. The pointer passes
        // baseY after the lifetime and keeps rising until it is held at 48.
        float timer = (float)(sst-shotStartTime)/(float)thresh;
        int dy = MathUtils.round(precisionOffset*timer);
        
        currentY = baseY+precisionOffset-dy;
        if (currentY < 48) {
            currentY = 48;
        }
        return currentY;
    }

    public void drawFilledBar(int ey) {
        Graphics g=DeviceScreen.getGraphics();
        g.setColor(230, 230, 230);
        // Fills from the pointer down to its starting row, skipping rows below the bottom of the
        // meter sprite.
        for (int y = ey; y < baseY+precisionOffset; ++y) {
            // Clip to the meter sprite
            if (y < meterBar.getY()+meterBar.getHeight()-1) {
                g.drawLine(187, y, 194, y);
            }
        }
    }

    private void drawPointerRight(int ey) {
        pointer.setTransform(Sprite.TRANS_MIRROR);
        pointer.setPosition(185+meterBar.getWidth()-2, ey);
        if (ey<meterBar.getY()+meterBar.getHeight()-1) {
            pointer.paint(DeviceScreen.getGraphics());
        }
    }

	public boolean isStopped() {
        return getState() == 4;
	}
	
	public void reset() {
		setState(1);
	}
	
	public float getPower() {
        float minimum = GameSettings.getPercent("ShotMinimumPower_F");
		// Power never drops below ShotMinimumPower_F as a fraction; a setting of 10 gives a floor
		// of 0.1.
		return power > minimum ? power : minimum;
	}
    
    public float getHookSlice() {
        return hookSlice;
    }
	
    private void computeHookSlice() {
        // Time between the two presses
        long sst = shotStopTime-shotStartTime;
        // With a lifetime of 1000, a second press after 800 ms gives 0.5, after exactly 1000 ms
        // gives 0, and after 1400 ms gives -1 once clamped.
        hookSlice = (GameSettings.getInt("ControlShotLifetime")-sst)/400.0f;
        hookSlice = MathUtils.clamp(hookSlice,-1,1);
        System.out.println("lastHookSlice "+hookSlice);
    }
    
    public void drawMessage(int distance, float distanceToHole) {
        int unitY = 45;
        String unitID=GameSettings.getText(26);
        
        if (distanceToHole < GameSettings.getInt("FeetDisplayLimit")) {
            unitID=GameSettings.getText(25);
            // Uses the same unit switch as the HUD; the caller's float distance has already been
            // truncated to an int.
            distance = distance * 3;
        }
        if (distance < 1) {
            distance = 1;
        }
        
        TextRenderer.drawRightAligned(182,unitY, distance+" "+unitID);
    }

    
}
