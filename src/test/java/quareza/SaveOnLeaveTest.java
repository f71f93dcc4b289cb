/*
 * Checks that showing another screen over the game canvas, as an incoming call would, saves the
 * round and returns to a menu with Resume game first.
 */
package quareza;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class SaveOnLeaveTest {
    @Test
    public void leavingTheGameCanvasSavesTheRound() throws Exception {
        assertEquals("New game", Phone.boot().getString(0));
        Phone.newGame("18 holes", "1 player");
        Phone.pressIn(10, Phone.FIRE);
        Phone.waitState(20, 3000);
        Phone.display().setCurrent(new Form("Incoming call"));
        List menu = (List) Phone.waitFor(List.class, 5000);
        assertEquals("Resume game", menu.getString(0));
    }
}
