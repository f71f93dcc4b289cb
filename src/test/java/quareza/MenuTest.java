/*
 * Checks the main menu's Help page and the New game path through type, player count and names into
 * the first hole. One boot serves both tests, so each starts from the main menu and the help test
 * returns to it.
 */
package quareza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void helpShowsTheKeys() throws Exception {
        Phone.mainMenu();
        Phone.choose("Help");
        Form help = (Form) Phone.waitFor(Form.class, 3000);
        assertEquals("How to play", help.getTitle());
        String text = ((StringItem) help.get(0)).getText();
        assertTrue(text, text.contains("Aim: 4 turns left, 6 turns right."));
        assertTrue(text, text.contains("Club: 2 takes a longer club, 8 a shorter one."));
        // Every placeholder in the help text must be filled with a key.
        assertFalse(text, text.contains("%"));
        Phone.command("Back");
        Phone.mainMenu();
    }

    @Test
    public void newGameStartsTheChosenNineWithItsPlayers() throws Exception {
        Phone.mainMenu();
        Phone.choose("New game");
        List types = (List) Phone.waitFor(List.class, 3000);
        // Each entry ends with a bar, so the list's order and count are checked at once.
        assertEquals("18 holes|Front nine|Back nine|Single hole|", entries(types));
        Phone.choose("Back nine");
        List players = (List) Phone.waitFor(List.class, 3000);
        assertEquals("Back nine", players.getTitle());
        assertEquals("1 player|2 players|3 players|4 players|", entries(players));
        Phone.choose("2 players");
        Form names = (Form) Phone.waitFor(Form.class, 3000);
        assertEquals(2, names.size());
        TextField first = (TextField) names.get(0), second = (TextField) names.get(1);
        assertEquals("Name of player 2", second.getLabel());
        assertEquals("Player 2", second.getString());
        first.setString("Ann");
        // Clearing the name tests the fallback: the saved player below keeps the default name.
        second.setString("");
        Phone.command("OK");

        Object save = Phone.get(Phone.waitState(10, 10000), "save");
        // The back nine starts play at hole 10.
        assertEquals(10, Phone.call(save, "getCurrentHole"));
        assertEquals(9, Phone.get(save, "gameMode"));
        Vector round = (Vector) Phone.call(save, "getPlayers");
        // Only the two chosen players are in the round, in form order.
        assertEquals(2, round.size());
        assertEquals("Ann", Phone.call(round.elementAt(0), "getName"));
        assertEquals("Player 2", Phone.call(round.elementAt(1), "getName"));
    }

    /**
     * Joins the entries with a bar after each, so an empty list gives an empty string.
     */
    private static String entries(List list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            s.append(list.getString(i)).append('|');
        }
        return s.toString();
    }
}
