/*
 * Starts a new game from menu item 0. It checks the text on screen 10, which scrolls upward on its
 * own within six frames, and then level 1's starting values. The tutorial step counter must
 * advance once for each input in this order: left tap, fire press, fire release, right tap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void tutorialTextThenLevelOneWithHintsThatFollowThePlayer() {
        final FrogGameCanvas canvas = Game.toMenu();
        Game.tap(Game.FIRE);
        assertEquals(10, canvas.screen);
        final int top = canvas.textY;
        Game.frames(6);
        assertTrue(canvas.textY < top);
        // Left soft skips the text and starts level 1 on screen 3 with 3 lives, 20 steps and 120
        // time.
        Game.tap(Game.LEFT_SOFT);
        assertEquals(3, canvas.screen);
        assertEquals(1, canvas.level);
        final Frog frog = FrogGameCanvas.frog;
        assertEquals(3, frog.lives);
        assertEquals(20, frog.steps);
        assertEquals(120, frog.time);
        assertEquals(0, FrogGameCanvas.tutorialStep);
        Game.waitFor("the end of the intro", () -> !canvas.levelIntro);
        Game.tap(Game.LEFT);
        assertEquals(1, FrogGameCanvas.tutorialStep);
        // Press and release are sent apart so each half of the fire key is seen to advance the
        // step by one.
        Game.press(Game.FIRE);
        assertEquals(2, FrogGameCanvas.tutorialStep);
        Game.release(Game.FIRE);
        assertEquals(3, FrogGameCanvas.tutorialStep);
        Game.tap(Game.RIGHT);
        assertEquals(4, FrogGameCanvas.tutorialStep);
    }
}
