/*
 * Tests the scorecard and round rules. Player keeps each hole's strokes and its score against par.
 * CourseData names a hole's result. GameSession runs a round built from a settings Hashtable, ends
 * it, hands the cards to the menu, and saves and resumes it. Every session comes from start, which
 * installs a fresh fake menu and an empty save buffer. resume copies the bytes of the last started
 * session's buffer before start replaces it, so the session to be resumed must be the last one
 * started and must call save first. Settings load once for the class.
 */
package quareza.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import common.vecmath.Vector3;

public class ScoringTest {
    /**
     * Replaced by every start, so assertions on recordings and recorded see only the most recently
     * started session's menu.
     */
    private Fixtures.Menu menu;
    /**
     * Receives what the current session writes through its saveout setting.
     */
    private ByteArrayOutputStream saved;

    @BeforeClass
    public static void settings() throws Exception {
        Fixtures.loadSettings();
    }

    /**
     * Strokes go in one at a time before recordScore, which is the order a played hole takes. A
     * hole with strokes but no recorded score stays unplayed.
     */
    private static void play(Player player, int hole, int strokes, int par) {
        for (int i = 0; i < strokes; i++) {
            player.addStroke(hole);
        }
        player.recordScore(hole, par);
    }

    /** A new round as GolfTourMenu.startGame sets it up. */
    private GameSession newGame(String mode, int startHole, String... names) throws Exception {
        // Every value is a String, as the menu passes them, so numbers are written as text, e.g.
        // "" + 10 for a back-nine start.
        Hashtable settings = new Hashtable();
        settings.put("gamemode", mode);
        settings.put("coursenum", "1");
        settings.put("starthole", "" + startHole);
        settings.put("numplayers", "" + names.length);
        for (int i = 0; i < names.length; i++) {
            settings.put("playername" + (i + 1), names[i]);
        }
        // A new round says false and gets no savein stream; resume says true and supplies one.
        settings.put("resumed", "false");
        return start(settings);
    }

    /** The round saved last, resumed as the main menu's Resume does. */
    private GameSession resume() throws Exception {
        Hashtable settings = new Hashtable();
        settings.put("resumed", "true");
        // The saved bytes are copied here, before start below swaps in an empty buffer for the new
        // session.
        settings.put("savein", new ByteArrayInputStream(saved.toByteArray()));
        return start(settings);
    }

    /**
     * Each session gets its own menu and buffer, so a later save never mixes with an earlier
     * session's bytes.
     */
    private GameSession start(Hashtable settings) throws Exception {
        menu = Fixtures.Menu.create();
        saved = new ByteArrayOutputStream();
        settings.put("saveout", saved);
        settings.put("menumanager", menu);
        return new GameSession(settings);
    }

    @Test
    public void strokesAndScoreAgainstParCappedAtFiveOver() {
        Player card = new Player("Ann");
        card.addStroke(3);
        card.addStroke(3);
        assertEquals(2, card.getStrokes(3));
        assertEquals(0, card.getStrokes(4));
        assertFalse(card.isPlayed(3));
        card.recordScore(3, 3);
        assertTrue(card.isPlayed(3));
        // Two strokes on a par 3 give -1; the earlier getStrokes(4) shows an untouched hole reads
        // 0.
        assertEquals(-1, card.getScoreVsPar(3));
        play(card, 4, 9, 4);
        // Nine strokes on a par 4 would be +5, and ten (next) is also held at +5 even though
        // getStrokes keeps the true 10.
        assertEquals(5, card.getScoreVsPar(4));
        play(card, 5, 10, 4);
        assertEquals(10, card.getStrokes(5));
        assertEquals(5, card.getScoreVsPar(5));
        assertEquals(3, card.countPlayedHoles());
        // The total adds the capped scores: -1 + 5 + 5 = 9.
        assertEquals(9, card.getTotalScoreVsPar());
    }

    @Test
    public void scoresReadEvenPlusOrMinus() {
        Player card = new Player("Ann");
        // An unplayed hole prints "-", and an empty card totals "E".
        assertEquals("-", card.formatScore(1));
        assertEquals("E", card.formatTotal());
        play(card, 1, 4, 4);
        play(card, 2, 7, 5);
        play(card, 3, 2, 3);
        card.addStroke(4);
        // 4 on par 4 is E, 7 on par 5 is +2 and 2 on par 3 is -1. The total is +1, because hole
        // 4's stroke has no recorded score and does not count.
        assertEquals("E", card.formatScore(1));
        assertEquals("+2", card.formatScore(2));
        assertEquals("-1", card.formatScore(3));
        assertEquals("+1", card.formatTotal());
        play(card, 5, 2, 4);
        // 2 on par 4 adds -2, taking +1 to -1; the following 5 on par 4 brings it back to E.
        assertEquals("-1", card.formatTotal());
        play(card, 6, 5, 4);
        assertEquals("E", card.formatTotal());
    }

    @Test
    public void worseThanParOnlyPastFourOver() {
        Player card = new Player("Ann");
        play(card, 1, 8, 4);
        // Eight strokes on a par 4 is only four over. The stroke added after the score was
        // recorded still counts, and it makes the hole worse than par.
        assertFalse(card.isWorseThanPar(1, 4));
        card.addStroke(1);
        assertTrue(card.isWorseThanPar(1, 4));
    }

    @Test
    public void cardStateRoundTrip() throws Exception {
        Player card = new Player("Ann Lee");
        card.setTee(new Vector3(12.5f, 0.25f, -340.125f));
        card.setTarget(new Vector3(-7.75f, 3f, 100.5f));
        play(card, 1, 5, 4);
        play(card, 18, 2, 3);
        card.addStroke(2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        card.writeState(new DataOutputStream(bytes));

        Player read = new Player("");
        read.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("Ann Lee", read.getName());
        // Tee and target floats come back within a thousandth. The target's y reads 0 though 3 was
        // set, so the state does not keep the target's height.
        assertEquals(-340.125f, read.getTee().z, 0.001f);
        assertEquals(12.5f, read.getTee().x, 0.001f);
        assertEquals(-7.75f, read.getTarget().x, 0.001f);
        assertEquals(0f, read.getTarget().y, 0.001f);
        for (int hole = 1; hole <= 18; hole++) {
            assertEquals(card.getStrokes(hole), read.getStrokes(hole));
            assertEquals(card.getScoreVsPar(hole), read.getScoreVsPar(hole));
            assertEquals(card.isPlayed(hole), read.isPlayed(hole));
        }
        // Only holes 1 and 18 got recordScore; hole 2's lone stroke is read back but does not
        // count as played.
        assertEquals(2, read.countPlayedHoles());
    }

    @Test
    public void scoreNames() {
        CourseData course = new CourseData(1);
        // Hole 2 is a par 5, so 2 strokes is three under (albatross) and 5 is par.
        assertEquals(5, course.getPar(2));
        String[] names = {"Hole in one!", "Albatross!", "Eagle!", "Birdie!", "Par", "Bogey", "Double bogey",
            "Triple bogey", "Quadruple bogey", "Quintuple bogey", "Quintuple bogey"};
        for (int strokes = 1; strokes <= 11; strokes++) {
            assertEquals("strokes " + strokes, names[strokes - 1], course.getScoreName(2, strokes));
        }
        assertEquals(3, course.getPar(3));
        // On a par 3, one stroke is named a hole in one, not an eagle.
        assertEquals("Hole in one!", course.getScoreName(3, 1));
    }

    @Test
    public void roundEndsWhenTheFirstPlayerHasPlayedItsHoles() throws Exception {
        GameSession full = newGame("18", 1, "Ann", "Bob");
        GameSession front = newGame("9", 1, "Ann");
        GameSession back = newGame("9", 10, "Ann");
        // The full round's first player plays holes 1 to 17. The front nine plays 1 to 8 and the
        // back nine, started at 10, plays 10 to 17, so each is one hole short.
        for (int hole = 1; hole <= 17; hole++) {
            play(full.getPlayer(1), hole, 4, 4);
            if (hole < 9) {
                play(front.getPlayer(1), hole, 4, 4);
                play(back.getPlayer(1), hole + 9, 4, 4);
            }
        }
        assertFalse(full.isRoundOver());
        assertFalse(front.isRoundOver());
        assertFalse(back.isRoundOver());
        // Only the first player's last hole is played; in the full round Bob has played nothing,
        // yet the round counts as over.
        play(full.getPlayer(1), 18, 4, 4);
        play(front.getPlayer(1), 9, 4, 4);
        play(back.getPlayer(1), 18, 4, 4);
        assertTrue(full.isRoundOver());
        assertTrue(front.isRoundOver());
        assertTrue(back.isRoundOver());
        assertFalse(full.isPractice());

        GameSession single = newGame("single", 7, "");
        assertTrue(single.isPractice());
        // A single-hole game starts on the starthole setting and ends after that one hole.
        assertEquals(7, single.getCurrentHole());
        assertFalse(single.isRoundOver());
        play(single.getPlayer(1), 7, 3, 4);
        assertTrue(single.isRoundOver());
    }

    @Test
    public void finishedRoundFilesItsCardsUnderItsMatchType() throws Exception {
        String[] modes = {"18", "9", "9"};
        int[] starts = {1, 1, 10};
        for (int type = 0; type < 3; type++) {
            GameSession round = newGame(modes[type], starts[type], "Ann", "Bob");
            // Match type is the index into modes: 0 for 18 holes, 1 for a front nine from 1, 2 for
            // a back nine from 10.
            int holes = modes[type].equals("18") ? 18 : 9;
            // A check before any hole is played must not record anything.
            round.checkRound(true);
            assertEquals("not over yet", 0, menu.recordings);
            // Runs from the start hole for the round's length, e.g. 10 through 18 for the back
            // nine.
            for (int hole = starts[type]; hole < starts[type] + holes; hole++) {
                play(round.getPlayer(1), hole, 5, 4);
                play(round.getPlayer(2), hole, 3, 4);
            }
            assertTrue(round.checkRound(true));
            // A second check after the round is over must not record again.
            round.checkRound(true);
            assertEquals("recorded once", 1, menu.recordings);
            assertEquals(2, menu.recorded.size());
            Scorecard ann = (Scorecard) menu.recorded.elementAt(0);
            assertEquals(type, ann.getMatchType());
            assertEquals("Ann", ann.getPlayerName());
            // Ann takes 5 strokes on every hole: 45 over nine holes, 90 over eighteen.
            assertEquals(5 * holes, ann.getTotal());
            assertEquals(type, ((Scorecard) menu.recorded.elementAt(1)).getMatchType());
        }
        GameSession single = newGame("single", 4, "");
        play(single.getPlayer(1), 4, 3, 4);
        assertTrue(single.checkRound(true));
        assertEquals(1, menu.recordings);
        // The practice hole still reaches the menu once, but with no cards.
        assertNull("a practice hole is not ranked", menu.recorded);
    }

    @Test
    public void resultsListBestScoreFirstTiesInPlayerOrder() throws Exception {
        GameSession round = newGame("9", 1, "Ann", "Bob", "Cid", "Dan");
        // Against par 4: Ann 5,4 is +1, Bob 3,4 is -1, Cid 4,5 is +1, Dan 4,3 is -1.
        int[][] strokes = {{5, 4}, {3, 4}, {4, 5}, {4, 3}};
        for (int p = 0; p < 4; p++) {
            play(round.getPlayer(p + 1), 1, strokes[p][0], 4);
            play(round.getPlayer(p + 1), 2, strokes[p][1], 4);
        }
        Vector sorted = round.getSortedPlayers();
        assertEquals(4, sorted.size());
        // Expected order: Bob and Dan tie at -1 and stay in player order, then Ann and Cid tie at
        // +1.
        assertSame(round.getPlayer(2), sorted.elementAt(0));
        assertSame(round.getPlayer(4), sorted.elementAt(1));
        assertSame(round.getPlayer(1), sorted.elementAt(2));
        assertSame(round.getPlayer(3), sorted.elementAt(3));
    }

    @Test
    public void savedGameResumesWhereItWasLeft() throws Exception {
        GameSession first = newGame("9", 10, "Ann", "Bob");
        CourseData course = new CourseData(1);
        course.setWind(7, new Vector3(0.6f, 0f, -0.8f));
        first.setCourseData(course);
        play(first.getPlayer(1), 10, 4, 4);
        play(first.getPlayer(2), 10, 6, 4);
        first.advanceHole();
        play(first.getPlayer(1), 11, 3, 3);
        first.getPlayer(2).addStroke(11);
        first.getPlayer(2).setTee(new Vector3(20.5f, 0f, -110.25f));
        // first was the last session started, so its save fills the buffer resume reads.
        first.save();

        GameSession resumed = resume();
        assertTrue(resumed.isResumed());
        assertEquals(1, resumed.getCourseNum());
        // Ann holed hole 11 but Bob has one unrecorded stroke there, so play resumes on 11, not
        // 12.
        assertEquals("Bob has not holed out", 11, resumed.getCurrentHole());
        assertEquals(2, resumed.getPlayerCount());
        Player ann = resumed.getPlayer(1);
        Player bob = resumed.getPlayer(2);
        assertEquals("Ann", ann.getName());
        assertEquals("Bob", bob.getName());
        assertEquals(6, bob.getStrokes(10));
        assertEquals(1, bob.getStrokes(11));
        assertFalse(bob.isPlayed(11));
        assertEquals(-110.25f, bob.getTee().z, 0.001f);
        // Only hole 10 counts for Bob: 6 on a par 4 is +2.
        assertEquals("+2", bob.formatTotal());
        // GameScreen gives the wind back to the course from these two
        assertEquals(7, resumed.getWindStrength());
        assertEquals(0.6f, resumed.getWindVector().x, 0.001f);
        assertEquals(-0.8f, resumed.getWindVector().z, 0.001f);
        assertFalse(resumed.isPractice());
        // An unfinished round reports nothing to record.
        assertFalse(resumed.recordResultIfFinished());

        // Bob's hole 11 already had one stroke, so this makes four, and the hole is now recorded.
        play(bob, 11, 3, 3);
        // resumed was the last session started, so its saveout is the buffer the next resume
        // reads.
        resumed.save();
        GameSession next = resume();
        assertEquals("all holed out: the next hole", 12, next.getCurrentHole());
        for (int hole = 12; hole <= 18; hole++) {
            play(next.getPlayer(1), hole, 4, 4);
            play(next.getPlayer(2), hole, 4, 4);
        }
        assertTrue("still a back nine", next.checkRound(true));
        // The match type survives two save and resume cycles: it is still 2, a back nine.
        assertEquals(2, ((Scorecard) menu.recorded.elementAt(0)).getMatchType());
        next.save();
        // next was the last session started, so this resume reads its save of a completed round.
        assertTrue("a finished round ends at once", resume().recordResultIfFinished());
    }
}
