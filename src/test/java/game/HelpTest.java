package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import javax.microedition.lcdui.Image;

import unnamed.Painter;
import unnamed.Slider;

class HelpTest {
    @Test
    void upAndDownTurnTheTabsHeldTheyScrollAndTheSliderAndTabsTakeTouches() {
        GameRun.toMainMenu();
        GameRun.openFromMenu(4, 3);
        // The first tab's list saves the clip, clips to its rows and puts the whole screen back.
        Painter painter = new Painter(Image.createImage(640, 360).getGraphics());
        GameRun.locked(() -> GameRun.screen().paint(painter));
        // After the paint the clip covers the whole 640 by 360 image again, so nothing painted
        // later is cut to the list's rows.
        assertEquals(640, painter.getClipWidth());
        assertEquals(360, painter.getClipHeight());
        GameRun.press(GameRun.DOWN);
        assertEquals(1, GameRun.getInt("helpTab"));
        // Held, down turns one tab and then scrolls that tab's five lines to the last three.
        int t = GameRun.getInt("tickCount");
        // Ten ticks of holding are enough for one tab turn followed by a scroll that runs to its
        // end.
        GameRun.holdUntil(GameRun.DOWN, () -> GameRun.getInt("tickCount") >= t + 10);
        assertEquals(2, GameRun.getInt("helpTab"));
        assertEquals(2, GameRun.getInt("itemIndex"), "the scroll stops at the last three lines");
        assertEquals(129, slider().getValue(), "the slider follows the scroll to its end");
        GameRun.frames(2);
        GameRun.press(GameRun.UP);
        assertEquals(1, GameRun.getInt("helpTab"));
        assertEquals(0, GameRun.getInt("itemIndex"), "a turned tab starts at its top");

        // The thumb is dragged from the top of its track to the bottom: the six lines scroll to the last three.
        GameRun.pointer(0, 540, 144);
        // The thumb's full value is 129 and its track starts at y 144, so 144 + 129 = 273 is the
        // bottom of the track.
        GameRun.pointer(1, 540, 144 + 129);
        GameRun.pointer(2, 540, 144 + 129);
        assertEquals(3, GameRun.getInt("itemIndex"));
        GameRun.touch(450, 334);
        assertEquals(4, GameRun.getInt("helpTab"), "the fifth tab's box is touched");
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(1);
    }

    /**
     * The slider is a field of the screen and is read by reflection.
     */
    private static Slider slider() {
        return (Slider) GameRun.get(GameScreen.class, GameRun.screen(), "slider");
    }
}
