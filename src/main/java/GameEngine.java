/*
 * Holds the game state in statics and steps it once per update call: held-key bits move an 8-pixel
 * player square, and fire scores when the player is over the target square, which then moves at
 * random. onShow must run first, because it sets the screen size and the start positions.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameEngine {
    static GameCanvas canvas;
    static GameMIDlet midlet;
    static int playerX;
    static int playerY;
    static int targetX;
    static int targetY;
    static int score;
    static boolean paused;
    private static boolean shown;
    private static int width;
    private static int height;
    private static final Random random = new Random();

    static final void update() {
        if (paused || !shown) {
            return;
        }
        final int keys = GameCanvas.keyState;
        // Bit 8 adds 4 and bit 4 subtracts 4, clamped to 0..width-8, so keys 8 at x 10 give 14. On
        // the next line, bit 2 adds 4 to y and bit 1 subtracts 4.
        playerX = Math.max(0, Math.min(width - 8, playerX + ((keys & 8) >> 1) - (keys & 4)));
        playerY = Math.max(0, Math.min(height - 8, playerY + ((keys & 2) << 1) - ((keys & 1) << 2)));
        // Bit 16 is fire. Gaps under 8 on both axes mean the squares overlap, so x 47 against a
        // target at 40 scores and x 48 does not.
        if ((keys & 16) != 0 && Math.abs(playerX - targetX) < 8 && Math.abs(playerY - targetY) < 8) {
            score++;
            placeTarget();
        }
    }

    private static final void placeTarget() {
        // A bound of width-7 gives 0..width-8, which keeps the whole square on screen.
        targetX = random.nextInt(width - 7);
        targetY = random.nextInt(height - 7);
    }

    static final void paint(final Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xff0000);
        g.fillRect(targetX, targetY, 8, 8);
        g.setColor(0xffffff);
        g.fillRect(playerX, playerY, 8, 8);
        g.drawString(paused ? "Paused" : "Score " + score, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    static final void keyPressed(final int key) {
        paused = false;
    }

    static final void softKeyPressed(final int key) {
        if (key == 0) {
            paused = !paused;
        } else {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    static final void onHide() {
        shown = false;
    }

    static final void onShow() {
        // Zero width marks the first show, and later shows keep the current positions.
        if (width == 0) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            playerX = (width - 8) / 2;
            playerY = (height - 8) / 2;
            placeTarget();
        }
        shown = true;
    }

    static final boolean needsPause() {
        return !paused;
    }

    static final void pause() {
        paused = true;
    }
}
