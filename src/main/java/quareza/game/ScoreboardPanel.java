/*
 * Shows the end-of-game scorecard for one player at a time, choosing the player with the left and
 * right keys and drawing animated arrows at either side. render updates the selection, then draws
 * the title, the player's name and total, and two rows of nine holes, each with a hole number
 * above a coloured score.
 */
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
	/**
	 * Starts as held, so a key still down when the panel appears is ignored until all keys are
	 * released.
	 */
	private boolean keyHeld = true;
	
	public ScoreboardPanel() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		selector = DeviceScreen.createSprite("/gamegui/scoreboard_selector.png");
	}
	
    /** Main drawing function to be called from the game.
    * Draw one players scoreboard for the completed game.
    * The player index is selectable with a dpad left/right.
    */
	public void render(Vector scorecards, int holeNumber) {
		// The selection is updated first so the index is clamped to the current count before
		// elementAt. At least one entry is needed, and every element must be a Player.
		updateSelection(scorecards.size());    
		drawScore((Player)scorecards.elementAt(selectedIndex), holeNumber);
		drawArrows(scorecards.size());
	}
    
    private void drawScore(Player player, int holeNumber) {
        TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));

        // Draw header
        int lineHeight = DeviceScreen.getFontHeight();
        int x = 10; int y;
        
        int heading = 34;
        TextRenderer.drawCentered(heading, GameSettings.getText(37) );
        heading += lineHeight;
        String str = player.getName() 
        	+ " ("+player.formatTotal()+")";
        	
        TextRenderer.drawCentered(heading, str);
        // Leaves one and a half lines between the name and the grid.
        y = heading + lineHeight + (lineHeight>>1);

        
        Graphics g = DeviceScreen.getGraphics();
        g.setFont(font);
        int fh = DeviceScreen.getFontHeight();
        // Columns sit 21 px apart, giving nine columns per row.
        int x_step = 21;
        int counter = 0;
        for (int hole = 1; hole <= 9; hole++) {
        	TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));
            // Front-nine numbers start 8 px further right than back-nine ones, while scores in
            // both rows share the right edge x+16+counter*21.
            TextRenderer.drawText(x+8+counter*x_step, y, ""+hole);

        	String s = player.formatScore(hole);
        	// The colour is chosen by Player from the formatted score text.
        	TextRenderer.setTextColor(player.scoreColor(s));
            TextRenderer.drawRightAligned(x+16+counter*x_step, y+fh, s);
            counter++;
        }
        // Skips the number line, the score line and a half-line gap before the back nine.
        y += fh + fh + (fh >> 1);
        counter = 0;
        for (int hole = 10; hole <= 18; hole++) {
        	TextRenderer.setTextColor(GameSettings.getInt("GuiTextColor"));
            TextRenderer.drawText(x+counter*x_step, y, ""+hole);

        	String s = player.formatScore(hole);
        	TextRenderer.setTextColor(player.scoreColor(s));
            TextRenderer.drawRightAligned(x+16+counter*x_step, y+fh, s);
            counter++;
        }
        y += fh;
    
        DeviceScreen.resetFont();

    }
    
    private void drawArrows(int playerCount) {
    	int y = 40+DeviceScreen.getFontHeight();
    	Graphics g = DeviceScreen.getGraphics();
        // The left arrow is hidden for the first player and the right arrow for the last.
        final boolean maySelectLeft = selectedIndex != 0;
        final boolean maySelectRight = selectedIndex < playerCount - 1;
        final int left_x = 20;
        final int right_edge = DeviceScreen.getWidth() - 20;

        // selection arrows
        if (maySelectLeft) {
            // The arrows sway ±3 px. arrowPhase grows by 0.8 per render, so one swing takes about
            // 7.85 renders.
            int x = left_x -  MathUtils.round(3.0f * (float) Math.sin(arrowPhase));
            selector.setPosition(x, y);
            selector.setTransform(Sprite.TRANS_MIRROR);
            selector.paint(g);
        }
        if (maySelectRight) {
            int x = right_edge - selector.getWidth() + MathUtils.round(3.0f * (float) Math.sin(arrowPhase));
            selector.setPosition(x, y);
            selector.setTransform(Sprite.TRANS_NONE);
            selector.paint(g);
        }
        // animate arrowPhase
        arrowPhase += 0.8;
    }

    private void updateSelection(int count) {
        // A move needs a press while not held, and holding resets only once no key is down, so
        // holding a key moves just one step.
        if (!keyHeld) {
            if (DeviceScreen.isLeftPressed()) {
                selectedIndex--;
                keyHeld = true;
            } else if (DeviceScreen.isRightPressed()) {
                selectedIndex++;
                keyHeld = true;
            }
        }
        if (DeviceScreen.noKeysPressed()) {
            keyHeld = false;
        }
        // Clamping keeps the index in range after stepping past either end or if the count
        // shrinks.
        selectedIndex = MathUtils.clamp(selectedIndex, 0, count - 1);
    }
}
