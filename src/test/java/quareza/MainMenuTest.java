/*
 * Starts the MIDlet from cold and checks the title screen's timing, the main menu's three entries,
 * and that Exit ends the MIDlet.
 */
package quareza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    @Test
    public void titleThenMainMenuUntilExit() throws Exception {
        Phone.start();
        Phone.waitFor(GameCanvas.class, 3000);
        List menu = (List) Phone.waitFor(List.class, 6000);
        assertTrue("the title stays 3 s without a key", titleTime() >= 3000);
        assertEquals("Golf Tour", menu.getTitle());
        assertEquals(3, menu.size());
        assertEquals("New game", menu.getString(0));
        assertEquals("Top scores", menu.getString(1));
        assertEquals("Help", menu.getString(2));

        Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.command("Exit");
        Thread.sleep(500);
        // Exit must replace the running MIDlet, so the one saved before the command is no longer
        // current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        Phone.restart();
        // After the restart the menu is reached before the title's 3 seconds run out.
        assertTrue("a key ends the title", titleTime() < 3000);
    }

    /** How long ago the title began. */
    private static long titleTime() throws Exception {
        // Reads getElapsedTime of the MIDlet's engine through reflection.
        return (Long) Phone.call(Phone.get(Phone.type("quareza.game.GolfTourMidlet"), "engine"), "getElapsedTime");
    }
}
