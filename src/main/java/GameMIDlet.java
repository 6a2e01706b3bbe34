/*
 * Creates the canvas on the first start and puts it and this MIDlet into GameEngine's statics
 * before showing it; later starts only resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected final void startApp() {
        if (canvas != null) {
            canvas.resumeGame();
            return;
        }
        canvas = new GameCanvas();
        GameEngine.canvas = canvas;
        GameEngine.midlet = this;
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startGame();
    }

    protected final void pauseApp() {
        GameCanvas.pauseGame();
    }

    /**
     * GameEngine.softKeyPressed calls this before notifyDestroyed.
     */
    protected final void destroyApp(final boolean unconditional) {
        canvas.stopGame();
    }
}
