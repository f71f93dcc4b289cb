/*
 * Checks string lookup by numeric id under a locale with no file of its own: the fallback to
 * lang.xx, repeated reads in reverse order, and filling of %U placeholders from an argument array.
 */
package com.nokia.mid.appl.quareza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocaleStringsTest {

    /** A phone set to Finnish: there is no /lang.fi-FI. */
    @BeforeClass
    public static void locale() {
        // Set before any test runs, so LocaleStrings picks up this locale, as the first test
        // checks through its locale field.
        System.setProperty("microedition.locale", "fi-FI");
    }

    @Test
    public void localeWithoutItsFileReadsLangXx() {
        assertEquals("fi-FI", LocaleStrings.locale);
        assertNull(LocaleStrings.class.getResource("/lang.fi-FI"));
        assertEquals("Golf Tour", LocaleStrings.getString(43));
    }

    @Test
    public void stringsByIdInAnyOrder() {
        String[] inOrder = new String[66];
        for (int id = 0; id < 66; id++) {
            inOrder[id] = LocaleStrings.getString(id);
        }
        // Reading again from the top id down must give the same texts, so a lookup does not depend
        // on which ids were read before.
        for (int id = 65; id >= 0; id--) {
            assertEquals("id " + id, inOrder[id], LocaleStrings.getString(id));
        }
        assertEquals("Save and quit", inOrder[65]);
        assertEquals("Golf Tour", inOrder[43]);
        assertEquals("Hole in one!", inOrder[31]);
        // An empty entry comes back as an empty string rather than null.
        assertEquals("", inOrder[55]);
    }

    @Test
    public void argumentsFillTheirPlaceholders() {
        // Without arguments the placeholder is kept as written.
        assertEquals("Player %U", LocaleStrings.getString(1));
        assertEquals("Player 3", LocaleStrings.getString(1, new String[] {"3"}));
        assertEquals("1. Ann 72", LocaleStrings.getString(5, new String[] {"1", "Ann", "72"}));
        assertEquals("Hole 7 - strokes: 4", LocaleStrings.getString(10, new String[] {"7", "4"}));
        String help = LocaleStrings.getString(0, new String[] {"4", "6", "5", "5", "2", "8", "7"});
        assertFalse(help, help.contains("%"));
        assertTrue(help.contains("Aim: 4 turns left, 6 turns right."));
        assertTrue(help.contains("5 sets the power, then 5 again"));
    }
}
