/*
 * Boots GameMIDlet in a headless MicroEmulator and drives the live game loop through key events
 * and direct writes to shared statics, waiting 300 ms for the loop to react. All tests share one
 * running game and its state, so they run in name order, a to f, and the one that ends the MIDlet
 * comes last.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The system class loader makes the MIDlet use the same GameEngine class, so its statics
        // can be read here.
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        canvas = GameEngine.canvas;
        Thread.sleep(300);
        assertTrue(canvas.isShown() && loopRuns());
    }

    private static boolean loopRuns() {
        // The loop counts as running while any thread has a GameCanvas.run frame on its stack.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.toString().contains("GameCanvas.run("));
    }

    private static void hold(final int key) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(300);
        canvas.keyReleased(key);
    }

    private static boolean movesRight() throws Exception {
        final int x = GameEngine.playerX;
        // Bit 8 is right, and writing it directly skips the canvas key mapping.
        GameCanvas.keyState = 8;
        Thread.sleep(300);
        GameCanvas.keyState = 0;
        return GameEngine.playerX > x;
    }

    @Test
    public void aHeldKeysMoveThePlayerUpToTheEdge() throws Exception {
        final int y = GameEngine.playerY;
        GameEngine.playerX = 8;
        // Each update step moves 4 pixels, so from x 8 it takes two steps to reach 0.
        hold(-3);
        assertEquals(0, GameEngine.playerX);
        GameEngine.playerX = canvas.getWidth();
        hold(-4);
        assertEquals(canvas.getWidth() - 8, GameEngine.playerX);
        canvas.keyPressed('1');
        // Key 1 sets the up and left bits, 1 plus 4.
        assertEquals(5, GameCanvas.keyState);
        hold('1');
        assertEquals(0, GameCanvas.keyState);
        assertTrue(GameEngine.playerY < y);
    }

    @Test
    public void bFireScoresOnlyOverTheTarget() throws Exception {
        final int score = GameEngine.score;
        GameEngine.targetX = 40;
        GameEngine.targetY = 40;
        GameEngine.playerX = 48;
        // An x gap of 8 is not under 8, so fire here must not score. At x 47 the gap is 7, but
        // fire has been released by then.
        GameEngine.playerY = 33;
        hold(-5);
        GameEngine.playerX = 47;
        Thread.sleep(300);
        assertEquals(score, GameEngine.score);
        hold(-5);
        assertEquals(score + 1, GameEngine.score);
        assertTrue(GameEngine.targetX != 40 || GameEngine.targetY != 40);
    }

    @Test
    public void cLeftSoftKeyPausesAndResumes() throws Exception {
        canvas.keyPressed(-6);
        assertTrue(GameEngine.paused);
        assertEquals(0, GameCanvas.keyState);
        assertFalse(movesRight());
        canvas.keyPressed(-6);
        assertTrue(movesRight());
    }

    @Test
    public void dHideClearsKeysAndPausesUntilAKey() throws Exception {
        final int x = GameEngine.playerX;
        GameCanvas.keyState = 8;
        canvas.hideNotify();
        assertEquals(0, GameCanvas.keyState);
        canvas.showNotify();
        // After a hide, the game stays paused until a key is pressed.
        assertFalse(movesRight());
        assertEquals(x, GameEngine.playerX);
        canvas.keyPressed('0');
        assertTrue(movesRight());
    }

    @Test
    public void ePauseAppHaltsTheLoopAndStartAppResumesIt() throws Exception {
        GameEngine.midlet.pauseApp();
        assertFalse(movesRight());
        GameEngine.midlet.startApp();
        assertTrue(movesRight());
    }

    @Test
    public void fRightSoftKeyEndsTheMidletAndItsLoop() throws Exception {
        canvas.keyPressed(-7);
        Thread.sleep(300);
        assertFalse(loopRuns());
        assertNotSame(GameEngine.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
