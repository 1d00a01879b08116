// Stand-in for the unavailable phone framework, written from the game's calls.
package com.sega.mobile.framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Display;
import unnamed.GameLoop;
import unnamed.Input;
import unnamed.KeyState;
import unnamed.Music;
import unnamed.PaintGuard;
import unnamed.Painter;
import unnamed.ResourceLoader;

/**
 * The MIDlet. startApp shows a full-screen Canvas and runs the game loop on its own thread at 25
 * frames a second: the splash a(Painter) is painted until a() has returned the game's screen, then
 * each frame the screen ticks and paints. Keys and pointer reach Input/KeyState and the touch
 * listeners; hiding and showing reach the screen; a request to leave (Music) ends the MIDlet.
 */
public abstract class MFMain extends MIDlet implements Runnable {
    private static final int FRAME_MS = 40;
    private final Object lock = new Object();
    private final Painter painter = new Painter(null);
    private GameLoop screen;
    private Thread loop;
    private volatile boolean running;
    private boolean hidden;

    private final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            synchronized (lock) {
                painter.setGraphics(g);
                if (screen == null) {
                    a(painter);
                } else {
                    screen.paint(painter);
                }
            }
        }

        protected void keyPressed(int keyCode) {
            synchronized (lock) {
                KeyState.keyPressed(keyMask(keyCode));
            }
        }

        protected void keyReleased(int keyCode) {
            synchronized (lock) {
                KeyState.keyReleased(keyMask(keyCode));
            }
        }

        protected void pointerPressed(int x, int y) {
            pointer(0, x, y);
        }

        protected void pointerDragged(int x, int y) {
            pointer(1, x, y);
        }

        protected void pointerReleased(int x, int y) {
            pointer(2, x, y);
        }

        protected void hideNotify() {
            pause();
        }

        protected void showNotify() {
            resume();
        }
    };

    /** Makes the game's screen; called once, from the loop thread. */
    public abstract GameLoop a();

    /** Paints the splash while a() runs. */
    public abstract void a(Painter painter);

    /** A key is held. */
    public boolean c() {
        return Input.isDown(-1);
    }

    /**
     * Bits: 1 left soft key (-6), 2 right soft key (-7), 4 up, 8 down, 16 left, 32 right, 64 fire
     * (game actions: arrows and the phone's select key), 128 << (n - 1) number key n = 1..9,
     * 65536 key 0, 131072 '*', 262144 '#'.
     */
    int keyMask(int keyCode) {
        if (keyCode == -6) {
            return 1;
        } else if (keyCode == -7) {
            return 2;
        } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            return 128 << (keyCode - Canvas.KEY_NUM1);
        } else if (keyCode == Canvas.KEY_NUM0) {
            return 65536;
        } else if (keyCode == Canvas.KEY_STAR) {
            return 131072;
        } else if (keyCode == Canvas.KEY_POUND) {
            return 262144;
        }
        try {
            switch (canvas.getGameAction(keyCode)) {
                case Canvas.UP: return 4;
                case Canvas.DOWN: return 8;
                case Canvas.LEFT: return 16;
                case Canvas.RIGHT: return 32;
                case Canvas.FIRE: return 64;
                default: return 0;
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private void pointer(int action, int x, int y) {
        synchronized (lock) {
            ResourceLoader.dispatch(action, x, y);
        }
    }

    protected void startApp() {
        if (loop == null) {
            canvas.setFullScreenMode(true);
            Display.canvas = canvas;
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
            running = true;
            loop = new Thread(this);
            loop.start();
            // Closing the emulator's window ends the VM without destroyApp; a phone would call it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> destroyApp(true)));
        } else {
            resume();
        }
    }

    protected void pauseApp() {
        pause();
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        synchronized (lock) {
            if (screen != null) {
                screen.saveSettings();
            }
            hidden = true;
        }
    }

    private void pause() {
        synchronized (lock) {
            if (!hidden && screen != null) {
                ResourceLoader.dispatch(2, -1, -1);
                KeyState.keyReleased(-1);
                screen.onHide();
            }
            hidden = PaintGuard.suspended = true;
        }
    }

    private void resume() {
        synchronized (lock) {
            boolean wasHidden = hidden;
            hidden = PaintGuard.suspended = false;
            if (wasHidden && screen != null) {
                screen.onShow();
            }
        }
    }

    public void run() {
        canvas.repaint();
        canvas.serviceRepaints();
        GameLoop made = a();
        synchronized (lock) {
            made.initGameSettings();
            screen = made;
        }
        while (running) {
            long start = System.currentTimeMillis();
            if (Music.isPlaying()) {
                destroyApp(true);
                notifyDestroyed();
                return;
            }
            synchronized (lock) {
                if (!hidden) {
                    // The paint of some states reads the keys too: both see this frame's presses.
                    Input.startFrame();
                    screen.tick();
                }
            }
            canvas.repaint();
            canvas.serviceRepaints();
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 1 ? left : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
