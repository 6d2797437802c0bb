/*
 * Checks that confirming the exit item, one up from the first, ends the game loop and the MIDlet.
 * Fire is only pressed, not tapped, since tap waits for a frame that a stopped loop would never
 * run.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheLoopAndDestroysTheMIDlet() {
        final FrogGameCanvas canvas = Game.toMenu();
        Game.tap(Game.UP);
        // The loop calls notifyDestroyed once it has ended.
        canvas.keyPressed(Game.FIRE);
        Game.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
        assertTrue(canvas.exitRequested);
    }
}
