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
    /**
     * Key masks for KeyState; every direction and fire sets two bits.
     */
    static final int UP = 260, DOWN = 16392, LEFT = 1040, RIGHT = 4128, FIRE = 2112, SOFT_LEFT = 1, SOFT_RIGHT = 2;
    static final List<Throwable> failures = new ArrayList<>();
    private static Main main;

    private GameRun() {
    }

    /** The running game, started on first use; the title screen's key press is left to the test. */
    static synchronized Main start() {
        if (main == null) {
            // Exceptions from any thread, the game's included, are kept and thrown by the next
            // waitFor.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
            // The emulator runs on its own thread while this one presses keys and waits.
            new Thread(() -> org.microemu.app.Headless.main(new String[]{
                "--usesystemclassloader", "--device", "device/device.xml", "game.Main"})).start();
            // Also waits for gameScreen, which is set after the MIDlet starts.
            waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof Main
                    && get(Main.class, null, "gameScreen") != null, 20000);
            main = (Main) MIDletBridge.getCurrentMIDlet();
        }
        return main;
    }

    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // A game failure ends the wait at once instead of running to the timeout.
            if (!failures.isEmpty()) {
                throw new AssertionError("the game failed while waiting for " + what, failures.get(0));
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameScreen.currentState + ")");
            }
            sleep(2);
        }
    }

    /** Waits for the state and for its wipe to end, so that it takes input. */
    static void waitForState(int state) {
        boolean[] ready = new boolean[1];
        waitFor("state " + state, () -> {
            // Read under the frame lock so that state and transitionDir come from the same frame.
            locked(() -> ready[0] = GameScreen.currentState == state
                    && ((Number) get(GameScreen.class, null, "transitionDir")).intValue() == 0);
            return ready[0];
        }, 15000);
    }

    /** The main menu, reached from the title screen on first use. */
    static void toMainMenu() {
        start();
        // Any state other than the menu is taken to be the title screen (10).
        if (GameScreen.currentState != 1) {
            waitForState(10);
            press(FIRE);
            waitForState(1);
        }
    }

    /** Moves the main menu's cursor to the item and selects it with fire. */
    static void openFromMenu(int item, int state) {
        // item must exist, or this loop never ends.
        while (getInt("mainMenuIndex") != item) {
            press(RIGHT);
        }
        press(FIRE);
        waitForState(state);
    }

    /** Runs the action between two frames, as MFMain runs its key, pointer and lifecycle events. */
    static void locked(Runnable action) {
        // The lock MFMain holds during each frame.
        synchronized (get(com.sega.mobile.framework.MFMain.class, main, "lock")) {
            action.run();
        }
    }

    /** A pointer event as MFMain's canvas passes it on (0 down, 1 drag, 2 up), then two frames. */
    static void pointer(int action, int x, int y) {
        locked(() -> unnamed.ResourceLoader.dispatch(action, x, y));
        frames(2);
    }

    static void touch(int x, int y) {
        pointer(0, x, y);
        pointer(2, x, y);
    }

    /** Holds the key for three frames of the game, then lets it go for two. */
    static void press(int mask) {
        // Counts game ticks, not time, so a slow run still holds the key for three frames.
        int t = getInt("tickCount");
        holdUntil(mask, () -> getInt("tickCount") >= t + 3);
        frames(2);
    }

    static void holdUntil(int mask, BooleanSupplier done) {
        KeyState.keyPressed(mask);
        waitFor("a held key to act", done, 5000);
        KeyState.keyReleased(mask);
    }

    static void frames(int n) {
        int t = getInt("tickCount");
        waitFor(n + " frames", () -> getInt("tickCount") >= t + n, 5000);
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
            // setAccessible reaches private fields; static fields take a null owner.
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static GameScreen screen() {
        return (GameScreen) get(Main.class, null, "gameScreen");
    }

    static void set(String name, Object value) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            // Call it inside locked so no frame sees the change half done.
            f.set(screen(), value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(String name) {
        return ((Number) get(GameScreen.class, screen(), name)).intValue();
    }

    /** A new game with the first difficulty and character, from the main menu into play. */
    static void toPlay() {
        toMainMenu();
        openFromMenu(0, 8);
        press(FIRE);
        waitForState(4);
        press(FIRE);
        waitForState(101);
    }

    /** A new game of the mission, from the main menu or from play. */
    static void newGame(int mission) {
        leavePlay();
        // Set before the new game starts, so play begins in that mission.
        Checkpoint.stage = mission;
        toPlay();
    }

    /** From play back to the main menu through the pause menu's last item and its yes. */
    static void leavePlay() {
        // Acts only in play; in any other state it does nothing.
        if (GameScreen.currentState == 101) {
            press(SOFT_RIGHT);
            waitForSubMenu(1);
            // Left then fire picks the pause list's last item, then left then fire answers yes.
            press(LEFT);
            press(FIRE);
            waitForSubMenu(4);
            press(LEFT);
            press(FIRE);
            waitForState(1);
        }
    }

    /** Waits for the screen over play (subMenu: 0 play, 1 pause list, 2 options, 3 help, 4 confirm) and its wipe's end. */
    static void waitForSubMenu(int code) {
        waitFor("sub menu " + code, () -> getInt("subMenu") == code, 5000);
        // waitForState on the current state waits only for its wipe to end.
        waitForState(GameScreen.currentState);
    }

    /** MicroEmulator's hideNotify or showNotify of MFMain's canvas, as when the phone takes the screen and gives it back. */
    static void lifecycle(String name) {
        // start() makes sure the MIDlet runs before its canvas is read.
        Object canvas = get(com.sega.mobile.framework.MFMain.class, start(), "canvas");
        try {
            java.lang.reflect.Method m = canvas.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
