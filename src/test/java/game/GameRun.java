package game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;

import unnamed.KeyState;

/**
 * Starts game.Main once per test JVM the way a player starts it: MicroEmulator (headless) loads the
 * MIDlet on the 640x360 device and MFMain's loop ticks and paints it. Tests press keys through the
 * same KeyState the Canvas uses and wait for the game's own fields to change.
 */
final class GameRun {
    static final int UP = 260, DOWN = 16392, LEFT = 1040, RIGHT = 4128, FIRE = 2112, SOFT_LEFT = 1, SOFT_RIGHT = 2;
    static final List<Throwable> failures = new ArrayList<>();
    private static Main main;

    private GameRun() {
    }

    /** The running game, started on first use; the title screen's key press is left to the test. */
    static synchronized Main start() {
        if (main == null) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
            new Thread(() -> org.microemu.app.Headless.main(new String[]{
                "--usesystemclassloader", "--device", "device/device.xml", "game.Main"})).start();
            waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof Main
                    && get(Main.class, null, "stage") != null, 20000);
            main = (Main) MIDletBridge.getCurrentMIDlet();
        }
        return main;
    }

    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (!failures.isEmpty()) {
                throw new AssertionError("the game failed while waiting for " + what, failures.get(0));
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameScreen.currentState + ")");
            }
            sleep(20);
        }
    }

    static void waitForState(int state) {
        waitFor("state " + state, () -> GameScreen.currentState == state, 15000);
    }

    /** Holds the key for three frames, then lets it go for three. */
    static void press(int mask) {
        KeyState.keyPressed(mask);
        sleep(120);
        KeyState.keyReleased(mask);
        sleep(120);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the game, read as the frame loop left it. */
    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static GameScreen screen() {
        return (GameScreen) get(Main.class, null, "stage");
    }

    static int getInt(String name) {
        return ((Number) get(GameScreen.class, screen(), name)).intValue();
    }
}
