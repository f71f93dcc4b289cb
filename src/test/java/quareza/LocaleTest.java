/*
 * Checks that the language file for the phone's locale is used when present, with lang.xx
 * otherwise, and that an Arabic locale turns on right-to-left. It builds its own lang.ar from
 * lang.xx and restores the default locale afterwards.
 */
package quareza;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class LocaleTest {
    private static final String TITLE = "جولة الجولف", NEW_GAME = "لعبة جديدة";

    @Test
    public void stringsComeFromTheLocalesFileElseLangXx() throws Exception {
        Locale english = Locale.getDefault();
        Path classes = Files.createTempDirectory("golftour");
        Files.write(classes.resolve("lang.ar"), arabic());
        classes.toFile().deleteOnExit();
        classes.resolve("lang.ar").toFile().deleteOnExit();
        try {
            List menu = Phone.boot(classes.toFile());
            // Under the default English locale the lang.ar written above is not used, so the
            // lang.xx title shows.
            assertEquals("Golf Tour", menu.getTitle());
            assertEquals(false, Phone.get(Phone.type("quareza.common.GameSettings"), "rightToLeft"));

            Locale.setDefault(new Locale("ar"));
            // Only the default locale changes before the restart, so the new title comes from the
            // lang.ar written above.
            menu = Phone.restart();
            assertEquals(TITLE, menu.getTitle());
            assertEquals(NEW_GAME, menu.getString(0));
            assertEquals(true, Phone.get(Phone.type("quareza.common.GameSettings"), "rightToLeft"));
        } finally {
            Locale.setDefault(english);
        }
    }

    /** lang.xx with the game's name and "New game" in Arabic: a table of offsets, then the strings. */
    private static byte[] arabic() throws Exception {
        byte[] xx = Files.readAllBytes(Paths.get("src/main/resources/lang.xx"));
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(xx));
        // The first offset points just past the table, which takes two bytes per entry, so half of
        // it is the entry count.
        int count = (xx[0] << 8 | xx[1] & 0xff) / 2;
        ByteArrayOutputStream file = new ByteArrayOutputStream(), texts = new ByteArrayOutputStream();
        DataOutputStream offsets = new DataOutputStream(file), strings = new DataOutputStream(texts);
        for (int i = 0; i < count; i++) {
            int offset = table.readShort();
            String text = new DataInputStream(new ByteArrayInputStream(xx, offset, xx.length - offset)).readUTF();
            // Each new offset is the table size plus the bytes already written; writeUTF puts a
            // two-byte length before each text, which readUTF expects.
            offsets.writeShort(2 * count + strings.size());
            strings.writeUTF(i == 43 ? TITLE : i == 62 ? NEW_GAME : text);
        }
        file.write(texts.toByteArray());
        return file.toByteArray();
    }
}
