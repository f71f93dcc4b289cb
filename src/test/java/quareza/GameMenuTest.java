/*
 * Drives the game through the emulated phone to check the in-game menu: its continue entry, its
 * save-and-quit entry, and a resumed save keeping hole, strokes and tee. All three tests share one
 * boot, so each starts by going back to the main menu.
 */
package quareza;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void gameMenuContinuesOrSavesAndQuits() throws Exception {
        Phone.mainMenu();
        Phone.newGame("18 holes", "1 player");
        Phone.pressIn(10, Phone.FIRE);
        Phone.pressIn(20, Phone.FIRE);
        Phone.waitState(1, 3000);
        Object game = Phone.gameMenu();
        Phone.pressIn(18, Phone.DOWN);
        // One press down moves the menu from its first entry to the second.
        assertEquals(1, Phone.get(game, "menuIndex"));
        Phone.pressIn(18, Phone.FIRE);
        // Choosing that entry returns to the same game state seen before the menu opened.
        Phone.waitState(1, 3000);

        Phone.gameMenu();
        Phone.pressIn(18, Phone.UP);
        Phone.pressIn(18, Phone.FIRE);
        // The first entry saves and quits to the main menu, which then offers to resume.
        List menu = (List) Phone.waitFor(List.class, 5000);
        assertEquals("Golf Tour", menu.getTitle());
        assertEquals("Resume game", menu.getString(0));
    }

    @Test
    public void okOnTheNameFormStartsWithNoMenuOpen() throws Exception {
        Phone.mainMenu();
        Phone.choose("New game");
        Phone.choose("18 holes");
        Phone.choose("2 players");
        Phone.waitFor(Form.class, 3000);
        Phone.command("OK"); // the right soft key's press gives the form's command
        Phone.display().keyReleased(Phone.RIGHT_SOFT); // and its release reaches the game canvas
        Phone.waitState(10, 10000);
        // The pause gives the key release time to be handled; the game must still be in the intro,
        // with no menu opened by it.
        Thread.sleep(500);
        assertEquals("the hole's intro", 10, Phone.state());
    }

    @Test
    public void resumeRestoresTheHoleAndTheStrokes() throws Exception {
        Phone.mainMenu();
        Phone.choose("New game");
        Phone.choose("Single hole");
        Phone.choose("Hole 5");
        Phone.pressIn(10, Phone.FIRE);
        Phone.pressIn(20, Phone.FIRE);
        Phone.pressIn(1, Phone.UP); // the putter, the club before the driver: a short stroke
        Phone.swing(0.3);
        Phone.waitState(6, 10000);
        // The tee is read after the stroke, so the resumed player must come back with this one.
        Object tee = Phone.get(Phone.get(Phone.waitState(20, 5000), "player"), "tee");
        assertEquals("Resume game", Phone.quit().getString(0));

        Phone.choose("Resume game");
        Object game = Phone.waitState(20, 10000), player = Phone.get(game, "player");
        assertEquals(5, Phone.call(Phone.get(game, "save"), "getCurrentHole"));
        assertEquals(1, Phone.call(player, "getStrokes", 5));
        assertEquals((Float) Phone.get(tee, "z"), (Float) Phone.get(Phone.get(player, "tee"), "z"), 0.01);
    }
}
