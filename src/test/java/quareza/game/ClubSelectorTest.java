/*
 * Checks the club that ClubSelector.chooseClub picks for a distance to the flag and the ball's
 * lie. All tests share one selector, made after the phone starts because its icons need the
 * device.
 */
package quareza.game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import quareza.Phone;

public class ClubSelectorTest {
    private static ClubSelector clubs;

    /** The club icons are images: the phone's device makes them. */
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
        clubs = new ClubSelector();
    }

    /** The club GameScreen.switchPlayer chooses; offTheTee is what it passes as driverAllowed. */
    private static String choose(float toFlag, boolean onGreen, boolean inSand, boolean offTheTee) {
        // The fourth argument is always false here, and the chosen club is read back as
        // getClub(1)'s name.
        clubs.chooseClub(toFlag, onGreen, inSand, false, offTheTee);
        return clubs.getClub(1).getName();
    }

    @Test
    public void greenTakesThePutterBunkerTheSandWedge() {
        assertEquals("PUTT", choose(200, true, false, false));
        assertEquals("PUTT", choose(2, true, false, false));
        assertEquals("SW", choose(200, false, true, false));
        assertEquals("SW", choose(20, false, true, true));
    }

    @Test
    public void underSeventyThePitchingWedge() {
        assertEquals("PW", choose(69.9f, false, false, false));
        assertEquals("PW", choose(8, false, false, false));
        // 70 still takes the pitching wedge and 71 takes the 9 iron, so the limit includes 70.
        assertEquals("PW", choose(70, false, false, false));
        assertEquals("9I", choose(71, false, false, false));
    }

    @Test
    public void shortestClubThatReachesTheFlag() {
        // Each pair marks a club's reach: 110 is the 9 iron's last distance and 111 needs the 8
        // iron, and 140 and 141 split the 7 and 6 irons in the same way.
        assertEquals("9I", choose(110, false, false, false));
        assertEquals("8I", choose(111, false, false, false));
        assertEquals("7I", choose(140, false, false, false));
        assertEquals("6I", choose(141, false, false, false));
        assertEquals("3I", choose(171, false, false, false));
        assertEquals("5W", choose(230, false, false, false));
        assertEquals("DR", choose(300, false, false, true));
        assertEquals("DR", choose(500, false, false, true));
    }

    @Test
    public void awayFromTheTeeThreeWoodForTheDriver() {
        // With offTheTee false, the distances that took the driver take the 3 wood instead.
        assertEquals("3W", choose(300, false, false, false));
        assertEquals("3W", choose(500, false, false, false));
        assertEquals("5W", choose(250, false, false, false));
    }
}
