package quareza.game;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import common.vecmath.Point2i;
import common.vecmath.Vector3;
import quareza.menu.GolfTourMenu;
import quareza.scene.MapCoords;

/**
 * What a round rests on, for tests that run without the phone: the manifest's settings,
 * course 1's holes from their resources, and the menu's side of a round.
 */
public class Fixtures {

    /** Loads the manifest's settings into GameSettings through GolfTourMidlet.loadSettings, the phone giving the attributes. */
    public static void loadSettings() throws Exception {
        // The path is relative, so the tests must run from the project root.
        Attributes manifest = new Manifest(new FileInputStream("src/main/resources/META-INF/MANIFEST.MF")).getMainAttributes();
        // Every call on the proxy is answered as a lookup of the attribute named by its first
        // argument. A call with no arguments, or a non-String first argument, fails.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> manifest.getValue((String) args[0])));
        Method load = GolfTourMidlet.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        // The MIDlet is made without its constructor, so none of its own setup runs before
        // loadSettings.
        load.invoke(allocate(GolfTourMidlet.class));
    }

    /**
     * The hole's terrain with the heights of its terrain.bin. HeightMap reads that file through
     * Object's class, which finds the jar's resources on the phone only, so the map is made
     * without its constructor and given the file's bytes.
     */
    public static HeightMap terrain(int hole) throws Exception {
        // This is a 256 x 256 grid with one byte per height, 65536 bytes. readFully throws
        // EOFException on a shorter file.
        byte[] heights = new byte[256 * 256];
        DataInputStream in = open(hole, "terrain.bin");
        in.readFully(heights);
        in.close();
        HeightMap map = allocate(HeightMap.class);
        set(map, "size", 256);
        set(map, "heights", heights);
        return map;
    }

    /** The hole's tee, flag and tree groups from its objects.bin, as RenderStates.loadObjects keeps them. */
    public static Hashtable objects(int hole) throws IOException {
        // Layout: tee, flag, then four tree groups, each a short count followed by that many
        // points. A count of zero or less leaves a group empty.
        DataInputStream in = open(hole, "objects.bin");
        Hashtable objects = new Hashtable();
        objects.put("tee", point(in));
        objects.put("flag", point(in));
        for (int k = 0; k < 4; k++) {
            Vector trees = new Vector();
            for (int n = in.readShort(); n > 0; n--) {
                trees.addElement(point(in));
            }
            objects.put("tree" + k, trees);
        }
        in.close();
        return objects;
    }

    public static TreeVisibility trees(Hashtable objects) {
        return new TreeVisibility(objects);
    }

    /** An instance made without running a constructor. */
    public static <T> T allocate(Class<T> type) throws Exception {
        // This needs a JVM that still has sun.misc.Unsafe with its theUnsafe field.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    /** The menu's side of a round without the phone's record stores: it keeps what the round hands it. */
    public static class Menu extends GolfTourMenu {
        public Vector recorded;
        public int recordings;

        private Menu() {
            // The constructor never runs, since create allocates without it; it exists only to
            // satisfy GolfTourMenu.
            super(null);
        }

        public static Menu create() throws Exception {
            return allocate(Menu.class);
        }

        /**
         * Saving is a no-op here; ScoringTest writes rounds to its own stream through the saveout
         * setting.
         */
        public void saveGame() {
        }

        /**
         * This counts the calls and keeps the Vector as handed in, which may be null.
         */
        public Vector recordScores(Vector scorecards) {
            recordings++;
            recorded = scorecards;
            return scorecards;
        }
    }

    private static DataInputStream open(int hole, String file) {
        // Only course 1 is read. A missing resource gives a null stream, so the first read fails.
        return new DataInputStream(Fixtures.class.getResourceAsStream(CourseData.holePath(1, hole) + file));
    }

    private static Vector3 point(DataInputStream in) throws IOException {
        // Each point is two shorts in map coordinates, turned into world space.
        return MapCoords.toWorld(new Point2i(in.readShort(), in.readShort()));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField sees only the object's own class, not its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
