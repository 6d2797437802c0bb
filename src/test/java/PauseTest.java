/*
 * Checks pausing in play. Right soft toggles canvas.paused, and the frog's time stays fixed
 * through 40 paused frames. Left soft while paused goes to screen 2 with item 1 selected. Fire
 * there returns to screen 3 unpaused, with the same steps and frog position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void rightSoftPausesAndResumesAndTheMenuContinuesTheGameAsItWas() {
        final FrogGameCanvas canvas = Game.toPlay();
        final Frog frog = FrogGameCanvas.frog;
        // A full jump down and left stops at the map's corner.
        for (int i = 0; i < 3; ++i) {
            Game.tap(Game.LEFT);
            Game.tap(Game.DOWN);
            Game.tap(Game.DOWN);
        }
        Game.jump(Frog.MAX_CHARGE);
        // This corner position, 8,296, is what the menu round trip below must keep.
        assertEquals(8, frog.x);
        assertEquals(296, frog.y);

        Game.tap(Game.RIGHT_SOFT);
        assertTrue(canvas.paused);
        final int time = frog.time;
        Game.frames(40);
        assertEquals(time, frog.time);
        Game.tap(Game.RIGHT_SOFT);
        assertFalse(canvas.paused);

        // The game is paused again so left soft acts from the pause state. Steps are recorded here
        // as the value that must survive the trip.
        Game.tap(Game.RIGHT_SOFT);
        final int steps = frog.steps;
        Game.tap(Game.LEFT_SOFT);
        assertEquals(2, canvas.screen);
        assertEquals(1, canvas.menuIndex);
        // Fire is tapped only after the menu's animation ends.
        Game.waitFor("the menu animation", () -> !canvas.animating);
        Game.tap(Game.FIRE);
        assertEquals(3, canvas.screen);
        assertFalse(canvas.paused);
        assertEquals(steps, frog.steps);
        assertEquals(8, frog.x);
        assertEquals(296, frog.y);
    }
}
