/*
 * Entry point: the constructor stores the MIDlet in instance, and the first startApp builds the
 * full-screen canvas and calls init(0). Every start or resume shows that canvas; pause and destroy
 * do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;

    private FrogGameCanvas canvas;

    public GameMIDlet() {
        GameMIDlet.instance = this;
    }

    protected void startApp() {
        // The canvas is made once; a resumed MIDlet shows it again.
        if (this.canvas == null) {
            this.canvas = new FrogGameCanvas();
            this.canvas.setFullScreenMode(true);
            this.canvas.init(0);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }
}
