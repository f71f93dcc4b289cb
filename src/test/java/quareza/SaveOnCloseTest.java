/*
 * Checks that closing the MIDlet through the emulator's restart keeps the round in progress and
 * both player names typed on the names form.
 */
package quareza;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SaveOnCloseTest {
    @Test
    public void closingTheMidletKeepsTheNamesAndTheRound() throws Exception {
        assertEquals("New game", Phone.boot().getString(0));
        Form names = twoPlayers();
        ((TextField) names.get(0)).setString("Ann");
        ((TextField) names.get(1)).setString("Bob");
        Phone.command("OK");
        Phone.waitState(10, 10000);

        // restart closes and starts the MIDlet again. The same menu path then reaches the form,
        // which should hold the names.
        List menu = Phone.restart();
        names = twoPlayers();
        assertEquals("Ann", ((TextField) names.get(0)).getString());
        assertEquals("Bob", ((TextField) names.get(1)).getString());
        assertEquals("the round saved on closing", "Resume game", menu.getString(0));
    }

    private static Form twoPlayers() throws Exception {
        Phone.choose("New game");
        Phone.choose("18 holes");
        Phone.choose("2 players");
        return (Form) Phone.waitFor(Form.class, 3000);
    }
}
