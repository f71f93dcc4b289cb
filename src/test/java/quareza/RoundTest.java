/*
 * Plays rounds on the emulated phone through Phone. Each test opens the main menu and reads the
 * round's fields and methods by reflection. The setup writes a two-by-two fairway alpha map into a
 * temporary folder, which boot puts before the MIDlet's own resources. The tests step the round
 * through its numbered states with pressIn and waitState, and use the debug keys game B and game D
 * to place the ball or fill in scores.
 */
package quareza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rounds with Debug: true (game B: the ball next to the flag, game D: scores for every hole), a flat
 * green and an alpha map for hole 1's fairway.
 */
public class RoundTest {
    @BeforeClass
    public static void boot() throws Exception {
        Path classes = Files.createTempDirectory("golftour");
        Path map = Files.createDirectories(classes.resolve("courses/1/holes/1")).resolve("fairway_alpha.bin");
        // a RAW image: width, height, format 8 (two pixels a short), length, data
        Files.write(map, ByteBuffer.allocate(20).putInt(2).putInt(2).putInt(8).putInt(2).putInt(-1).array());
        map.toFile().deleteOnExit();
        // GreenTiltEnabled: false replaces the manifest's line of that name. Phone.start does
        // nothing after a first start in the JVM, so the folder and these settings apply only if
        // this class starts the phone.
        Phone.boot(classes.toFile(), "Debug: true", "GreenTiltEnabled: false");
    }

    @Test
    public void holeIsPlayedFromTheTeeToTheCup() throws Exception {
        Phone.mainMenu();
        Object game = Phone.newGame("18 holes", "1 player");
        Object fairway = Phone.get(Phone.get(game, "scene"), "fairwayGroup");
        assertEquals("the clear plane and the fairway", 2, Phone.call(fairway, "getChildCount"));
        // Fire takes the round from state 10 to 20 and then to state 1, the aim. There the arrows
        // turn the aim and step the club, and the left soft and game A keys change the camera
        // mode.
        Phone.pressIn(10, Phone.FIRE);
        Phone.pressIn(20, Phone.FIRE);
        Object aim = Phone.get(game, "aimController"), clubs = Phone.get(game, "clubSelector");
        Object camera = Phone.get(game, "camera"), player = Phone.get(game, "player");
        Phone.pressIn(1, Phone.LEFT);
        float left = (Float) Phone.get(aim, "aimAngle");
        assertTrue(left > 0);
        Phone.pressIn(1, Phone.RIGHT);
        assertTrue((Float) Phone.get(aim, "aimAngle") < left);
        Phone.pressIn(1, Phone.DOWN);
        assertEquals(1, Phone.get(clubs, "clubIndex"));
        Phone.pressIn(1, Phone.UP);
        assertEquals(0, Phone.get(clubs, "clubIndex"));
        Phone.pressIn(1, Phone.LEFT_SOFT);
        assertEquals(1, Phone.call(camera, "getMode"));
        Phone.pressIn(1, Phone.LEFT_SOFT);
        Phone.pressIn(1, Phone.GAME_A);
        assertEquals(8, Phone.call(camera, "getMode"));
        Phone.pressIn(1, Phone.GAME_A);
        assertEquals(2, Phone.call(camera, "getMode"));

        // fire: power, then accuracy as the marker meets the power level: a straight drive
        Phone.swing(0.3);
        Object meter = Phone.get(game, "swing");
        // swing pressed fire once power reached 0.3. This accuracy press waits until the meter's
        // clock reads 980 ms, and a hookSlice within 0.25 either way is taken as straight.
        Phone.await("the marker at the power level", 3000, () -> (Long) Phone.call(meter, "getElapsedTime") >= 980);
        Phone.press(Phone.FIRE);
        Phone.waitState(3, 3000);
        assertEquals(1, Phone.call(player, "getStrokes", 1));
        assertTrue(Math.abs((Float) Phone.get(meter, "hookSlice")) < 0.25);
        Phone.waitState(6, 20000);

        // game B, the putter and a putt of 20 yards to the cup
        Phone.waitState(20, 5000);
        // hold keeps game B down until getDistanceToHole reads 20 within 0.01, so the putt has a
        // known length.
        Phone.hold(Phone.GAME_B, () -> Math.abs((Float) Phone.call(game, "getDistanceToHole") - 20) < 0.01);
        Phone.pressIn(20, Phone.FIRE);
        Phone.pressIn(1, Phone.DOWN);
        Phone.pressIn(1, Phone.DOWN);
        assertEquals(13, Phone.get(clubs, "clubIndex"));
        // After two DOWN presses the club index is 13. Power 0.655 is what this 20-yard putt is
        // given, and state 7 comes with the stroke count at 2.
        Phone.swing(0.655);
        Phone.waitState(7, 15000);
        assertEquals(2, Phone.call(player, "getStrokes", 1));

        // the scorecard after the hole
        Phone.waitState(8, 5000);
        // Two strokes on hole 1 format as -2 on the scorecard of state 8; fire there starts hole 2
        // in state 10.
        assertEquals("-2", Phone.call(player, "formatScore", 1));
        Phone.pressIn(8, Phone.FIRE);
        assertEquals(2, Phone.call(Phone.get(Phone.waitState(10, 10000), "save"), "getCurrentHole"));
    }

    @Test
    public void roundEndGivesMedalsAndRecordsTheScores() throws Exception {
        Phone.mainMenu();
        Object game = Phone.newGame("Front nine", "2 players");
        // Holding game D fills in every hole's score and ends the round in state 15 without play.
        Phone.hold(Phone.GAME_D, () -> Phone.state() == 15);
        Object save = Phone.get(game, "save");
        Vector players = (Vector) Phone.call(save, "getPlayers");
        Object one = players.elementAt(0), two = players.elementAt(1);
        // The expected rank is 0 for a total at or below the other player's and 1 otherwise. A tie
        // therefore gives both players 0 and makes the first one best; totals 40 and 42 give 0 and
        // 1.
        assertEquals(total(one) <= total(two) ? 0 : 1, medal(save, one));
        assertEquals(total(two) <= total(one) ? 0 : 1, medal(save, two));
        Object best = total(one) <= total(two) ? one : two;

        Phone.pressIn(15, Phone.FIRE);
        Phone.mainMenu();
        Phone.choose("Top scores");
        Phone.choose("Front nine");
        List scores = (List) Phone.waitFor(List.class, 3000);
        assertEquals("Front nine", scores.getTitle());
        assertEquals("1. " + Phone.call(best, "getName") + " " + total(best), scores.getString(0));
    }

    @Test
    public void finishedRoundSavedOnItsResultsEndsWhenResumed() throws Exception {
        Phone.mainMenu();
        // A single-hole round on hole 2 is finished with game D, then saved and left through the
        // round's menu while its results show.
        Phone.choose("New game");
        Phone.choose("Single hole");
        Phone.choose("Hole 2");
        Phone.waitState(10, 10000);
        Phone.hold(Phone.GAME_D, () -> Phone.state() == 15);
        Phone.quit();
        Phone.choose("Resume game");
        // Resuming that finished round gives no round and a list, and a new round still starts
        // afterwards.
        Phone.await("the main menu", 5000, () -> Phone.game() == null && Phone.current() instanceof List);
        Phone.newGame("18 holes", "1 player");
    }

    @Test
    public void topScoresShowTheListsAndAPlayersScorecard() throws Exception {
        Phone.mainMenu();
        Object game = Phone.newGame("Back nine", "1 player");
        Object player = Phone.get(game, "player");
        Phone.hold(Phone.GAME_D, () -> Phone.state() == 15);
        Phone.pressIn(15, Phone.FIRE);
        Phone.mainMenu();
        Phone.choose("Top scores");
        List lists = (List) Phone.waitFor(List.class, 3000);
        assertEquals("Top scores", lists.getTitle());
        assertEquals(3, lists.size());
        Phone.choose("18 holes");
        List scores = (List) Phone.waitFor(List.class, 3000);
        // Only a Back nine round is finished in this test, and the 18 holes list is expected with
        // five entries, the first one unfilled.
        assertEquals(5, scores.size());
        assertEquals("1. --- ---", scores.getString(0));
        Phone.command("Back");
        Phone.choose("Back nine");
        String name = (String) Phone.call(player, "getName");
        // The player's entry opens a scorecard form titled with the name, whose first item is for
        // hole 10.
        Phone.choose("1. " + name + " " + total(player));
        Form card = (Form) Phone.waitFor(Form.class, 3000);
        assertEquals(name, card.getTitle());
        assertEquals(27, card.size());
        assertEquals("Hole 10 - strokes: " + Phone.call(player, "getStrokes", 10) + "\n", ((StringItem) card.get(0)).getText());
    }

    private static int medal(Object save, Object player) throws Exception {
        return (Integer) Phone.call(save, "getRank", Phone.call(player, "getName"), total(player));
    }

    private static int total(Object player) throws Exception {
        return (Integer) Phone.call(player, "getTotalStrokes");
    }
}
