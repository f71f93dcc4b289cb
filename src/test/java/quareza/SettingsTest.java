/*
 * Starts the phone with three JAD settings that replace the manifest's, skipping no title, and
 * waits up to 10 s for a round; each test then checks one setting.
 */
package quareza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The JAD settings Skip-Menu, Sound and Debug, each set against its manifest value. */
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        // Phone.start does nothing after the first start in a JVM, so these settings hold only if
        // this class starts the phone.
        Phone.start("Skip-Menu: true", "Sound: false", "Debug: true");
        Phone.await("a round", 10000, () -> Phone.game() != null);
    }

    @Test
    public void skipMenuGoesStraightIntoARound() throws Exception {
        assertTrue(Phone.current() instanceof GameCanvas);
        Object save = Phone.get(Phone.game(), "save");
        assertEquals(1, Phone.call(save, "getCurrentHole"));
        Vector players = (Vector) Phone.call(save, "getPlayers");
        assertEquals("WWWWWWWWWWWWW", Phone.call(players.elementAt(0), "getName"));
    }

    @Test
    public void soundOffLoadsNoSound() throws Exception {
        // With sound off, SoundManager's static player field stays null.
        assertNull(Phone.get(Phone.type("quareza.game.SoundManager"), "player"));
    }

    @Test
    public void debugGivesTheDebugMenuOnGameC() throws Exception {
        // With debug on, game C in state 10 leads to state 9.
        Phone.pressIn(10, Phone.GAME_C);
        Phone.waitState(9, 3000);
    }
}
