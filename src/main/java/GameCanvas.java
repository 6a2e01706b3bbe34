/*
 * Runs a fixed-rate game loop on its own thread and forwards key and visibility events to
 * GameEngine. startGame launches the loop and stopGame ends it by clearing the shared thread
 * reference, which the loop checks on each pass. Updates and paints lock this canvas so they do
 * not overlap, and pause and resume park and wake the loop with wait and notify on that lock.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends CanvasPlus implements Runnable {
    /**
     * Held keys as bits: 1 up, 2 down, 4 left, 8 right, 16 fire. Bits are set on press and cleared
     * on release or when the canvas is hidden.
     */
    public static int keyState;
    private static volatile Thread gameThread;
    private static volatile boolean paused = false;


    public GameCanvas() {
        super();
        setFullScreenMode(true);
    }

    public final synchronized void startGame() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final synchronized void stopGame() {
        gameThread = null;
        notify();
    }

    public static synchronized void pauseGame() {
        paused = true;
    }

    public final synchronized void resumeGame() {
        paused = false;
        notify();
    }

    public final synchronized void paint(Graphics g) {
        GameEngine.paint(g);
    }

    public final void run() {
        // main game loop
        final Thread t = Thread.currentThread();
        // The loop runs only while this thread is the current gameThread, so stopGame or a later
        // startGame makes it exit.
        while (t == gameThread) {
            synchronized (this) {
                while (paused && t == gameThread) {
                    try {
                        wait();
                    } catch (Exception ex) {
                    }
                }
            }

            // This is reached when stopGame wakes a paused loop, and continue lets the outer check
            // end it.
            if (paused) {
                continue;
            }

            final long start = System.currentTimeMillis();
            // update game; this is synchronized so that the lcdui system can't
            // call paint() on the object while the game is updating
            synchronized (this) {
                GameEngine.update();
            }

            // A stop during the update skips the repaint and the wait.
            if (t != gameThread) {
                break;
            }

            repaint();
            serviceRepaints();

            // wait until it's time for the next game loop
            final long wasted = System.currentTimeMillis() - start;
            // Each pass is padded to 83 ms, so if the work took 30 ms the loop waits 53 ms. Slower
            // passes only yield.
            if (wasted < 83) {
                try {
                    synchronized (this) {
                        wait(83 - wasted);
                    }
                } catch (Exception ex) {
                }
            } else {
                Thread.yield();
            }
        }
    }

    public static final int keyMask(final int key) {
        final int action = GameEngine.canvas.getGameAction(key);
        if (action == UP) {
            return 1;
        }
        if (action == DOWN) {
            return 2;
        }
        if (action == RIGHT) {
            return 8;
        }
        if (action == LEFT) {
            return 4;
        }
        if (action == FIRE) {
            return 16;
        }
        // '1' and '3' are tried only when the key has no game action. They give diagonals: 5 is up
        // plus left and 9 is up plus right.
        if (key == '1') {
            return 5;
        }
        if (key == '3') {
            return 9;
        }
        return 0;
    }

    private static final int normalizeKey(final int keyCode) {
        return keyCode;
    }

    public final synchronized void keyPressed(final int keyCode) {
        final int key = normalizeKey(keyCode);
        // Codes -6 and -7 go to softKeyPressed as indices 0 and 1 and never change keyState.
        if (key == -6) {
            GameEngine.softKeyPressed(0);
            return;
        }
        if (key == -7) {
            GameEngine.softKeyPressed(1);
            return;
        }
        GameCanvas.keyState |= keyMask(key);
        GameEngine.keyPressed(key);
    }

    public final void keyReleased(final int keyCode) {
        GameCanvas.keyState &= ~keyMask(keyCode);
    }

    public final void hideNotify() {
        pauseGame();
        GameEngine.onHide();
        // Keys still held when the canvas was hidden would otherwise stay set after it returns.
        GameCanvas.keyState = 0;
        if (GameEngine.needsPause()) {
            GameEngine.pause();
        }
    }

    public final void showNotify() {
        resumeGame();
        GameEngine.onShow();
    }
}
