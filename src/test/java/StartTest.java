/*
 * Checks the start sequence: screen 0, then screen 1, which stays put through ten frames without a
 * key. Any key, here '7', opens screen 2 with its opening animation running. That animation ends
 * with action 0 finished and item 0 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenFaceThenAnyKeyOpensTheMenu() {
        final FrogGameCanvas canvas = Game.start();
        assertEquals(0, canvas.screen);
        Game.waitFor("the face screen", () -> canvas.screen == 1);
        Game.frames(10);
        assertEquals(1, canvas.screen);
        canvas.keyPressed('7');
        Game.waitFor("the menu", () -> canvas.screen == 2);
        assertTrue(canvas.animating);
        Game.waitFor("the opening animation", () -> !canvas.animating);
        assertTrue(canvas.menuAnim.isFinished(0));
        assertEquals(0, canvas.menuIndex);
    }
}
