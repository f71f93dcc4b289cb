package quareza;

import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone for the tests: the MIDlet started once a JVM in MicroEmulator's headless
 * device, with the manifest's settings, and driven by its keys and menu commands.
 */
public class Phone {
    /**
     * Soft and arrow keys use negative device codes; GAME_A to GAME_D are the digit keys'
     * character codes.
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, GAME_A = '1', GAME_B = '3', GAME_C = '7', GAME_D = '9';

    /**
     * One MIDlet per JVM: once this is set, later starts do nothing, whatever their extra or
     * classes.
     */
    private static boolean started;

    /** Starts the MIDlet with the manifest's settings, each "Name: value" of extra replacing its own. */
    public static void start(String... extra) throws Exception {
        start(null, extra);
    }

    /** Starts the MIDlet as start(extra) does, with the resources of classes (a folder) before its own. */
    public static synchronized void start(File classes, String... extra) throws Exception {
        if (started) {
            return;
        }
        started = true;
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("src/main/resources/META-INF/MANIFEST.MF"))) {
            // A manifest line is dropped when an extra names the same attribute; the extras go
            // last, in their own order.
            String name = line.split(":")[0];
            boolean replaced = false;
            for (String e : extra) {
                replaced |= e.startsWith(name + ":");
            }
            if (!replaced) {
                jad.append(line).append('\n');
            }
        }
        for (String e : extra) {
            jad.append(e).append('\n');
        }
        // The manifest's attributes go into a JAD file that the emulator reads for its properties.
        File file = File.createTempFile("golftour", ".jad");
        file.deleteOnExit();
        try (FileWriter w = new FileWriter(file)) {
            w.write(jad.toString());
        }
        if (classes == null) {
            Headless.main(new String[] {"--propertiesjad", file.getPath(), "quareza.game.GolfTourMidlet"});
        } else {
            Headless.main(new String[] {"--propertiesjad", file.getPath(), "--appclasspath", classes.getPath(),
                    "quareza.game.GolfTourMidlet"});
        }
    }

    /** Starts the MIDlet, ends its title with a key and gives the main menu. */
    public static List boot(String... extra) throws Exception {
        return boot(null, extra);
    }

    /** Boots as boot(extra) does, with the resources of classes (a folder) before the MIDlet's own. */
    public static List boot(File classes, String... extra) throws Exception {
        start(classes, extra);
        return skipTitle();
    }

    /** Closes the MIDlet as the phone does (destroyApp) and starts it again, as boot does. */
    public static List restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return skipTitle();
    }

    /** A key ends the title: the main menu follows. */
    private static List skipTitle() throws Exception {
        waitFor(GameCanvas.class, 5000);
        press(FIRE);
        return mainMenu();
    }

    /** The main menu: a running round is left by its menu's save and quit, a menu screen by Back. */
    public static List mainMenu() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            // The main menu's title is string 43, looked up inside the MIDlet so that it follows
            // the MIDlet's locale.
            Object title = call(type("com.nokia.mid.appl.quareza.LocaleStrings"), "getString", 43);
            if (d instanceof List && d.getTitle().equals(title)) {
                return (List) d;
            } else if (d instanceof Screen) {
                // Any other screen is left by Back, including a list with another title.
                command("Back");
            } else if (game() != null && state() != 18 && state() != 19) {
                quit();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no main menu but " + current());
    }

    /** Opens the round's menu with the right soft key. */
    public static Object gameMenu() throws Exception {
        press(RIGHT_SOFT);
        Object game = waitState(18, 3000);
        Thread.sleep(300); // the round takes the soft key as pending for 200 ms: a choice before would reopen its menu
        return game;
    }

    /** The round's menu, save and quit: back to the main menu. */
    public static List quit() throws Exception {
        Object game = gameMenu();
        // Entry 0 is save and quit, and one UP reaches it from entry 1.
        if (((Integer) get(game, "menuIndex")).intValue() != 0) {
            pressIn(18, UP);
        }
        pressIn(18, FIRE);
        return (List) waitFor(List.class, 5000);
    }

    /** From the main menu a new round of type ("18 holes", ...) for players ("1 player", ...) under their last names. */
    public static Object newGame(String type, String players) throws Exception {
        choose("New game");
        choose(type);
        choose(players);
        waitFor(Form.class, 3000);
        command("OK");
        return waitState(10, 10000);
    }

    /** Holds key down until check holds: a game key acts on every frame it is down, and a tap may fall between frames. */
    public static void hold(int key, Check check) throws Exception {
        display().keyPressed(key);
        try {
            await("the effect of key " + key, 5000, check);
        } finally {
            // The key is released even on a timeout, so none stays down for the next step.
            display().keyReleased(key);
        }
    }

    /** Waits for the round's state and until the round takes keys again (all were let go), then presses key. */
    public static Object pressIn(int state, int key) throws Exception {
        final Object game = waitState(state, 10000);
        await("keys let go", 3000, () -> !((Boolean) get(game, "actionConsumed")));
        press(key);
        return game;
    }

    /** From the aim, fire starts the power meter and fire again sets the power once the meter shows power. */
    public static void swing(double power) throws Exception {
        Object game = pressIn(1, FIRE);
        // State 17 follows FIRE in the aim, and the meter is read from the round's swing field.
        waitState(17, 3000);
        Object meter = get(game, "swing");
        // The press never comes below power 0.27: swing(0.1) presses once the meter shows 0.27 or
        // more.
        await("power " + power, 3000, () -> (Float) get(meter, "power") >= Math.max(power, 0.27));
        press(FIRE);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses a key long enough for the game loop to see it, then lets it go. */
    public static void press(int keyCode) throws InterruptedException {
        Displayable pressedOn = current();
        display().keyPressed(keyCode);
        Thread.sleep(200);
        if (pressedOn instanceof GameCanvas && current() != pressedOn) {
            // the key left the canvas while down: a hidden canvas takes no keys, so none stays held on it
            GameCanvas canvas = (GameCanvas) pressedOn;
            MIDletBridge.getGameCanvasKeyAccess(canvas).setActualKeyState(canvas, 0);
        }
        display().keyReleased(keyCode);
        // The pause after release gives the screen time to react before the next step.
        Thread.sleep(150);
    }

    /** Chooses the entry of the current list that reads text, once a list shows it. */
    public static void choose(String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            for (int i = 0; d instanceof List && i < ((List) d).size(); i++) {
                if (((List) d).getString(i).equals(text)) {
                    ((List) d).setSelectedIndex(i, true);
                    press(FIRE);
                    return;
                }
            }
            // The wanted list may not be shown yet, so this polls for up to 5 s.
            Thread.sleep(20);
        }
        throw new AssertionError("no entry " + text + " in " + current().getTitle());
    }

    /** Gives the current screen's command labelled label, as its soft key does, and waits for the screen to go. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        // getCommands is not accessible from outside, so reflection reads the screen's commands.
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                // A command that leaves the same screen showing fails after 5 s.
                await(label + " done", 5000, () -> current() != d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    /** Waits until the current screen is of the given type. */
    public static Displayable waitFor(Class type, long timeout) throws Exception {
        await("a " + type.getSimpleName() + " shown instead of " + current(), timeout, () -> type.isInstance(current()));
        return current();
    }

    /** A class of the MIDlet as the emulator loaded it. */
    public static Class type(String name) throws ClassNotFoundException {
        // The MIDlet's classes live in the emulator's class loader. Loading by name from the
        // test's loader would give a separate copy with its own static fields.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** A field of target, or a static field when target is a Class. */
    public static Object get(Object target, String name) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        // The search walks up the superclasses, and the first field of that name, starting from
        // the subclass, wins.
        for (; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(target instanceof Class ? null : target);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls the method of target (a static one when target is a Class) that takes args. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                // Methods are matched by name and argument count only, so among overloads with the
                // same count the first one found is called.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    // a method handle: Method.invoke would soon generate an accessor class that
                    // the emulator's MIDlet class loader cannot define
                    m.setAccessible(true);
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    try {
                        // invokeWithArguments unboxes boxed arguments, such as Integer, for
                        // primitive parameters.
                        return target instanceof Class ? h.invokeWithArguments(args) : h.bindTo(target).invokeWithArguments(args);
                    } catch (Throwable t) {
                        // Errors thrown by the method, such as AssertionError, come back wrapped
                        // in RuntimeException.
                        throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The running round (a GameScreen), or null. */
    public static Object game() throws Exception {
        Object canvas = get(type("quareza.game.GolfTourMidlet"), "engine");
        // With no engine there is no round either.
        return canvas == null ? null : get(canvas, "game");
    }

    /** The state of the running round, or -1. */
    public static int state() throws Exception {
        Object game = game();
        return game == null ? -1 : ((Integer) call(game, "getState")).intValue();
    }

    /** Waits until the round is in the given state and returns the round. */
    public static Object waitState(int state, long timeout) throws Exception {
        await("state " + state, timeout, () -> state() == state);
        return game();
    }

    /** A condition on the phone's state. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Waits until check holds. */
    public static void await(String what, long timeout, Check check) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not reached, the round in state " + state());
            }
            // This polls every 2 ms. The check comes before the deadline test, so a condition that
            // holds at the end still passes.
            Thread.sleep(2);
        }
    }
}
