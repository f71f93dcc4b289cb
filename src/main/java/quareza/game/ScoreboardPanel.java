package quareza.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import common.device.DeviceScreen;
import common.device.TextRenderer;
import common.vecmath.MathUtils;
import quareza.common.GameSettings;

public class ScoreboardPanel {

	private int selectedIndex = 0;
	private Font font;
	private Sprite selector;
	private float arrowPhase;
	private boolean keyReleased = true;
	
	public ScoreboardPanel() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		selector = DeviceScreen.createSprite("/gamegui/scoreboard_selector.png");
	}
	
    /** Main drawing function to be called from the game.
    * Draw one players scoreboard for the completed game.
    * The player index is selectable with a dpad left/right.
    */
	public void render(Vector scorecards, int courseIndex) {
		updateSelection(scorecards.size());    
		drawScore((Player)scorecards.elementAt(selectedIndex), courseIndex);
		drawArrows(scorecards.size());
	}
    
    private void drawScore(Player player, int courseIndex) {
        TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));

        // Draw header
        int cr = DeviceScreen.getFontHeight();
        int x = 10; int y;
        
        int heading = 34;
        TextRenderer.drawCentered(heading, GameSettings.getText(37) );
        heading += cr;
        String str = player.getName() 
        	+ " ("+player.formatTotal()+")";
        	
        TextRenderer.drawCentered(heading, str);
        y = heading + cr + (cr>>1);

        
        Graphics g = DeviceScreen.getGraphics();
        g.setFont(font);
        int fh = DeviceScreen.getFontHeight();
        int x_step = 21;
        int counter = 0;
        for (int strokeNum = 1; strokeNum <= 9; strokeNum++) {
        	TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));
            TextRenderer.drawText(x+8+counter*x_step, y, ""+strokeNum);

        	String s = player.formatScore(strokeNum);
        	TextRenderer.setTextColor(player.scoreColor(s));
            TextRenderer.drawRightAligned(x+16+counter*x_step, y+fh, s);
            counter++;
        }
        y += fh + fh + (fh >> 1);
        counter = 0;
        for (int strokeNum = 10; strokeNum <= 18; strokeNum++) {
        	TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));
            TextRenderer.drawText(x+counter*x_step, y, ""+strokeNum);

        	String s = player.formatScore(strokeNum);
        	TextRenderer.setTextColor(player.scoreColor(s));
            TextRenderer.drawRightAligned(x+16+counter*x_step, y+fh, s);
            counter++;
        }
        y += fh;
    
        DeviceScreen.resetFont();

    }
    
    private void drawArrows(int arrowCount) {
    	int y = 40+DeviceScreen.getFontHeight();
    	Graphics g = DeviceScreen.getGraphics();
        final boolean maySelectLeft = selectedIndex != 0;
        final boolean maySlectRight = selectedIndex < arrowCount - 1;
        final int left_x = 20;
        final int right_edge = DeviceScreen.getWidth() - 20;

        // selection arrows
        if (maySelectLeft) {
            int x = left_x -  MathUtils.round(3.0f * (float) Math.sin(arrowPhase));
            selector.setPosition(x, y);
            selector.setTransform(Sprite.TRANS_MIRROR);
            selector.paint(g);
        }
        if (maySlectRight) {
            int x = right_edge - selector.getWidth() + MathUtils.round(3.0f * (float) Math.sin(arrowPhase));
            selector.setPosition(x, y);
            selector.setTransform(Sprite.TRANS_NONE);
            selector.paint(g);
        }
        // animate arrowPhase
        arrowPhase += 0.8;
    }

    private void updateSelection(int maxIndex) {
        if (!keyReleased) {
            if (DeviceScreen.isLeftPressed()) {
                selectedIndex--;
                keyReleased = true;
            } else if (DeviceScreen.isRightPressed()) {
                selectedIndex++;
                keyReleased = true;
            }
        }
        if (DeviceScreen.noKeysPressed()) {
            keyReleased = false;
        }
        selectedIndex = MathUtils.clamp(selectedIndex, 0, maxIndex - 1);
    }
}
