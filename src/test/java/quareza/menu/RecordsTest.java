/*
 * Tests the menu's top-score lists inside the running MIDlet. recordScores places finished cards
 * into five-place lists, one list per match type, and keeps the best strokes of each hole.
 * createScorecard turns a stored entry into a form. MenuEntry's storage and copying are tested
 * directly. The phone starts once for the class. Before each test every total is set to 0, which
 * list shows as an empty place, and every best stroke is set to Integer.MAX_VALUE, so each test
 * begins with empty lists.
 */
package quareza.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import quareza.Phone;

/**
 * Top scores: the running MIDlet's menu with the phone's record stores. Its classes come from
 * the emulator's class loader, so they are reached through method handles.
 */
public class RecordsTest {
    private static Object menu;
    /**
     * Indexed by match type and then by place, three types by five places.
     */
    private Object[][] records;
    private int[][] bestStrokes;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
        menu = Phone.get(MIDletBridge.getCurrentMIDlet(), "menu");
    }

    @Before
    public void emptyLists() throws Exception {
        records = (Object[][]) Phone.get(menu, "records");
        bestStrokes = (int[][]) Phone.get(menu, "bestStrokes");
        for (int type = 0; type < 3; type++) {
            for (int i = 0; i < 5; i++) {
                field(records[type][i], "total", 0);
            }
            // Integer.MAX_VALUE, so any real stroke count is lower and becomes the new best.
            Arrays.fill(bestStrokes[type], Integer.MAX_VALUE);
        }
    }

    /**
     * Takes the first declared method of the target's own class with that name and argument count;
     * argument types are not checked and inherited methods are not searched. Throws
     * NoSuchMethodException when none matches.
     */
    private static Object call(Object target, String name, Object... args) throws Throwable {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return MethodHandles.lookup().unreflect(m).bindTo(target).invokeWithArguments(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * A null value only reads the field; any other value is written and then read back. getField
     * finds public fields only.
     */
    private static Object field(Object entry, String name, Object value) throws Exception {
        if (value != null) {
            entry.getClass().getField(name).set(entry, value);
        }
        return entry.getClass().getField(name).get(entry);
    }

    /** A finished round's card of the MIDlet's classes: the strokes of holes 1.. on par 4 holes. */
    private static Object card(String name, int matchType, int... strokes) throws Throwable {
        // The Player comes from the emulator's class, so the card is of the same classes the menu
        // works with.
        Object player = MethodHandles.lookup()
                .unreflectConstructor(Phone.type("quareza.game.Player").getConstructor(String.class)).invoke(name);
        for (int hole = 1; hole <= strokes.length; hole++) {
            for (int i = 0; i < strokes[hole - 1]; i++) {
                call(player, "addStroke", hole);
            }
            // Every hole is par 4, so strokes 3, 6, 4 score -1, +2 and 0 against par.
            call(player, "recordScore", hole, 4);
        }
        // The first declared constructor is used and must take a player and a match type.
        Constructor c = Phone.type("quareza.game.Scorecard").getDeclaredConstructors()[0];
        c.setAccessible(true);
        return MethodHandles.lookup().unreflectConstructor(c).invokeWithArguments(player, matchType);
    }

    /** Records the cards as GameSession.checkRound does; gives each card's place in its list. */
    private static int[] record(Object... cards) throws Throwable {
        Vector given = (Vector) call(menu, "recordScores", new Vector(Arrays.asList(cards)));
        int[] places = new int[cards.length];
        for (int i = 0; i < cards.length; i++) {
            // Ranks are read back in the order the cards were passed in; -1 means the card did not
            // make the list.
            places[i] = (Integer) call(given.elementAt(i), "getRank");
        }
        return places;
    }

    private String list(int type) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            int total = (Integer) field(records[type][i], "total", null);
            // A place whose total is 0 shows as "-".
            s.append(total == 0 ? "-" : field(records[type][i], "name", null) + " " + total).append(i < 4 ? ", " : "");
        }
        return s.toString();
    }

    @Test
    public void betterTotalsGoAboveAndTheListKeepsFive() throws Throwable {
        assertArrayEquals(new int[] {0}, record(card("Ann", 0, 80)));
        assertArrayEquals(new int[] {0, 2}, record(card("Bob", 0, 75), card("Cid", 0, 90)));
        assertEquals("Bob 75, Ann 80, Cid 90, -, -", list(0));
        // Ranks are the places after the whole batch is in: Dan 70 at 0, Fay 72 at 1, Eve 85 at 4.
        // Cid 90 falls off the end.
        assertArrayEquals(new int[] {0, 4, 1}, record(card("Dan", 0, 70), card("Eve", 0, 85), card("Fay", 0, 72)));
        assertEquals("Dan 70, Fay 72, Bob 75, Ann 80, Eve 85", list(0));
        assertArrayEquals("not ranked", new int[] {-1}, record(card("Gus", 0, 95)));
        assertEquals("Dan 70, Fay 72, Bob 75, Ann 80, Eve 85", list(0));
        // Recording type 0 cards leaves the type 1 list empty.
        assertEquals("-, -, -, -, -", list(1));
    }

    @Test
    public void entriesKeepTheirHolesAndTheBestStrokesOfEachHole() throws Throwable {
        record(card("Ann", 1, 3, 6, 4));
        record(card("Bob", 1, 5, 4, 4));
        // Ann 3+6+4 and Bob 5+4+4 both make 13, and the earlier entry stays above the later one.
        assertEquals("Ann 13, Bob 13, -, -, -", list(1));
        Object bob = records[1][1];
        assertEquals(5, ((int[]) field(bob, "scores", null))[0]);
        assertEquals("against par", 1, ((int[]) field(bob, "scoresVsPar", null))[0]);
        record(card("Cid", 1, 4, 4, 3));
        assertEquals("Cid 11, Ann 13, Bob 13, -, -", list(1));
        // Cid's 11 pushes Ann down to place 1, and her hole strokes move with her.
        assertArrayEquals(new int[] {3, 6, 4}, Arrays.copyOf((int[]) field(records[1][1], "scores", null), 3));
        // Best per hole across all three cards: min(3,5,4) = 3, min(6,4,4) = 4, min(4,4,3) = 3.
        // Match type 0's bests stay untouched.
        assertArrayEquals(new int[] {3, 4, 3}, Arrays.copyOf(bestStrokes[1], 3));
        assertEquals(Integer.MAX_VALUE, bestStrokes[0][0]);
    }

    @Test
    public void scorecardNamesEachHolesResult() throws Throwable {
        record(card("Ann", 0, 1, 5));
        Form form = (Form) call(menu, "createScorecard", 0);
        assertEquals("Hole 1 - strokes: 1\n", ((StringItem) form.get(0)).getText());
        assertEquals("Hole in one!\n", ((StringItem) form.get(1)).getText());
        // Five strokes on a par 4 is named Bogey.
        assertEquals("Bogey\n", ((StringItem) form.get(4)).getText());
    }

    private static MenuEntry entry(String name, int total, int seed) {
        MenuEntry e = new MenuEntry();
        e.reset(name);
        e.total = total;
        // Every hole gets a different value, so a shifted or swapped array fails. With seed 3,
        // scores run 3 to 20 and scoresVsPar 3 down to -14.
        for (int i = 0; i < 18; i++) {
            e.scoresVsPar[i] = seed - i;
            e.scores[i] = seed + i;
        }
        return e;
    }

    private static void assertSameEntry(MenuEntry expected, MenuEntry actual) {
        assertEquals(expected.name, actual.name);
        assertEquals(expected.total, actual.total);
        assertArrayEquals(expected.scoresVsPar, actual.scoresVsPar);
        assertArrayEquals(expected.scores, actual.scores);
    }

    @Test
    public void entriesStoredAndReadBackInTurn() throws Exception {
        MenuEntry ann = entry("Ann Lee", 72, 3);
        MenuEntry bob = entry("Bob", 81, -2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ann.writeTo(out);
        bob.writeTo(out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        MenuEntry first = new MenuEntry();
        MenuEntry second = new MenuEntry();
        first.readFrom(in);
        second.readFrom(in);
        assertSameEntry(ann, first);
        assertSameEntry(bob, second);
        // Nothing is left over, so readFrom takes exactly what writeTo wrote.
        assertEquals(0, in.available());
    }

    @Test
    public void copiedEntryOwnsItsHoles() {
        MenuEntry ann = entry("Ann", 72, 3);
        MenuEntry copy = entry("Bob", 90, 9);
        copy.copyFrom(ann);
        assertSameEntry(entry("Ann", 72, 3), copy);
        ann.scores[0] = 40;
        ann.scoresVsPar[17] = 40;
        assertEquals(3, copy.scores[0]);
        // 3 - 17 = -14. Changing Ann afterwards leaves the copy alone, so copyFrom copies the
        // array contents rather than sharing the arrays.
        assertEquals(-14, copy.scoresVsPar[17]);
    }
}
