/*
 * Draws the in-game heads-up display: distance to the hole, wind strength, the selected club and
 * the terrain under the ball. Each item is an icon sprite plus text at a fixed screen position.
 * The sprites load once in the constructor, and updateHud paints everything in bold using the
 * GuiTextColor setting. The normal and alternate modes only set the inherited StateTimer state to
 * 1 or 2.
 */
package quareza.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import common.device.DeviceScreen;
import common.device.TextRenderer;
import common.misc.RandomUtil;
import common.misc.StateTimer;
import common.vecmath.MathUtils;
import quareza.common.GameSettings;

public class HudPanel extends StateTimer {
	private int textColor;
	private Sprite distanceIcon;
	private Sprite windIcon;
	private Sprite clubIcon;
	
	/**
	 * Maps the names "fairway", "green", "rough" and "bunker" to their sprites, filled by
	 * loadTerrainIcons.
	 */
	private Hashtable terrainIcons = new Hashtable();
	
	public HudPanel() {
		// The colour is read once, so later changes to GuiTextColor do not affect an existing
		// panel.
		textColor = GameSettings.getInt("GuiTextColor");
        
        setState(1);
        
        // Load graphics
        distanceIcon = DeviceScreen.createSprite("/gamegui/GUI_distance.png", 
        		true);
        distanceIcon.setPosition(3, 3);
        
        windIcon = DeviceScreen.createSprite("/gamegui/GUI_wind.png", 
        		true);
        windIcon.setPosition(110, 3);
        
        clubIcon = DeviceScreen.createSprite("/gamegui/GUI_club.png", 
        		true);
        clubIcon.setPosition(1, 180);
        
        loadTerrainIcons();
    }
    
    public void updateHud(float distanceToHole, 
            int windStrength, String clubName, int clubDistance,
            Image clubIconLocal, int par, int holeNumber, int terrain) {
        // The style and colour are set once here and apply to all four draw calls that follow.
        TextRenderer.setTextStyle(Font.STYLE_BOLD);
        TextRenderer.setTextColor(textColor);
    	drawDistance(distanceToHole);
    	drawWind(windStrength);
    	drawClub(clubName, clubDistance, clubIconLocal);
    	drawTerrain(terrain);
    }
    
    public void setNormalMode() {
    	setState(1);
    }
    
    public void setAlternateMode() {
    	setState(2);
    }
    
    private void drawDistance(float distanceToHole) {
       
        // The unit defaults to text 26. Below FeetDisplayLimit it switches to text 25 and scales
        // the value by 3; with a limit of 20, a distance of 7.4 becomes 22.2 and displays as
        // "022". If the setting is absent the limit is 0, so the switch never happens.
        String unitId = GameSettings.getText(26);
        
        if (distanceToHole < GameSettings.getInt("FeetDisplayLimit")) {
            unitId = GameSettings.getText(25);
            distanceToHole = distanceToHole*3.0f;
        }
        
        // Raising small values to 1 keeps the display from ever reading zero.
        if (distanceToHole < 1) {
            distanceToHole = 1;
        }
    	
        String s = null;
        
        // Pads to three digits based on the value before rounding, so 7 becomes "007" and 45
        // becomes "045".
        if (distanceToHole < 10) {
            s = "00" + MathUtils.round(distanceToHole);
        } else if (distanceToHole < 100) {
            s = "0" + MathUtils.round(distanceToHole);
        } else {
        	s = "" + MathUtils.round(distanceToHole);
        }
        
    	distanceIcon.paint(DeviceScreen.getGraphics());
        TextRenderer.drawText(24, 4, s + " " + unitId);
    }
    
    private void drawWind(int windStrength) {
        windIcon.paint(DeviceScreen.getGraphics());
        TextRenderer.drawText(118, 4, windStrength+" "+GameSettings.getText(28));
    }
    
    private void drawClub(String club, int clubDistance, Image clubIconLocal) {
    	clubIcon.paint(DeviceScreen.getGraphics());

    	// The putter shows only its name, with no club distance.
    	if (!club.equals("PUTT")) {
            TextRenderer.drawText(50, 184, club+" "+clubDistance);
        } else {
            TextRenderer.drawText(50, 184, club);
        }
    	
        // The optional per-club image is drawn over the generic club icon.
        if (clubIconLocal != null) {
            DeviceScreen.drawImage(clubIconLocal,12,178);
        }
    }
    
    private void drawTerrain(int terrain) {
    	Sprite s;
    	// Terrain codes: 0 rough, 1 fairway, 2 bunker, 3 green. Any other code draws the fairway
    	// icon and logs a message.
    	switch (terrain) {
    	case 0:
    		s = (Sprite) terrainIcons.get("rough");
    		break;
    	case 1:
    		s = (Sprite) terrainIcons.get("fairway");
    		break;
    	case 2:
    		s = (Sprite) terrainIcons.get("bunker");
    		break;
    	case 3:
    		s = (Sprite) terrainIcons.get("green");
    		break;
    	default:
    		s = (Sprite) terrainIcons.get("fairway");
    		RandomUtil.debugLog("unknown terrain icon type!");
    		break;
    	}
        
        s.paint(DeviceScreen.getGraphics());
    }
    
    private void loadTerrainIcons() {
    	String[] ids = {"fairway", "green", "rough", "bunker"};
    	for (int i = 0; i < ids.length; i++) {
    		Sprite s = DeviceScreen.createSprite("/gamegui/GUI_terrain_"+ids[i]+".png", true);
    		// All terrain icons share one position, and only one is painted per frame.
    		s.setPosition(158, 180);
    		terrainIcons.put(ids[i], s);
    	}
    }    
}
