package game;

import com.sega.mobile.framework.MFMain;
import unnamed.Painter;

public class Main extends MFMain {

    private static GameScreen gameScreen;
    private Main host;

    /**
     * Lazily creates one GameScreen shared by every Main, since the field is static; later calls
     * reuse it and ignore the host they pass.
     */
    public final GameScreen a() {
        host = this;
        if (gameScreen == null) {
            gameScreen = new GameScreen(host);
        }
        return gameScreen;
    }

    public final void a(Painter painter) {
        painter.setColor(0);
        painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawPulse(painter, GameScreen.centerX, GameScreen.centerY, 3);

    }

    public final boolean c() {
        // A touch held anywhere on the screen counts as true before the framework's own check runs.
        return (GameScreen.isScreenTouched() || super.c());
    }
}
