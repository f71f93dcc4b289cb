/*
 * Starts a practice round on hole 3 from the single hole list, then fires through states 10, 20
 * and 1 into state 17.
 */
package quareza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SingleHoleTest {
    @Test
    public void holeFromTheListStartsAPracticeRoundThere() throws Exception {
        Phone.boot();
        Phone.choose("New game");
        Phone.choose("Single hole");
        Phone.choose("Hole 3");
        Object save = Phone.get(Phone.waitState(10, 8000), "save");
        assertEquals(3, Phone.call(save, "getCurrentHole"));
        assertEquals(true, Phone.call(save, "isPractice"));
        Phone.pressIn(10, Phone.FIRE);
        Phone.pressIn(20, Phone.FIRE);
        Phone.pressIn(1, Phone.FIRE);
        Phone.waitState(17, 3000);
    }
}
