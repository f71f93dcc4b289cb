package quareza;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenMainMenu() throws Exception {
        Phone.start();
        List menu = (List) Phone.waitFor(List.class, 6000);
        assertEquals("Golf Tour", menu.getTitle());
        assertEquals("New game", menu.getString(0));
        Phone.choose("New game");
        Phone.choose("Single hole");
        Phone.choose("Hole 3");
        Object game = Phone.waitState(10, 8000);
        assertEquals(3, Phone.call(Phone.get(game, "save"), "getStartHole"));
        Phone.press(Phone.FIRE);
        Phone.waitState(20, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitState(17, 3000);
    }
}
