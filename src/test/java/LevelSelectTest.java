/*
 * Starts from a saved game and drives the level-select screen. It writes a save record, moves the
 * selection with held arrow keys and starts a level with fire. It then checks the level, lives and
 * steps the start gives, and the purchase-menu options that open when the last life is lost.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.game5u.util.Tools;

public class LevelSelectTest {

    /**
     * Reaches screen 12 from screen 2, which the waits call the menu. It waits until the menu is
     * idle, taps down to item 1, and fires only after that move's animation ends. It fails at once
     * if fire lands anywhere but screen 12.
     */
    private static void toLevelSelect(final FrogGameCanvas canvas) {
        Game.waitFor("the menu", () -> canvas.screen == 2 && !canvas.animating);
        Game.tap(Game.DOWN);
        Game.waitFor("item 1", () -> !canvas.animating);
        Game.tap(Game.FIRE);
        assertEquals(12, canvas.screen);
    }

    /**
     * Unlike Game.tap, this keeps the key down for five frames, then releases it and runs one more
     * frame before the caller asserts.
     */
    private static void hold(final int key) {
        FrogGameCanvas.instance.keyPressed(key);
        Game.frames(5);
        FrogGameCanvas.instance.keyReleased(key);
        Game.frames(1);
    }

    @Test
    public void theLevelSaveOpensTheReachedLevelsWithOneLife() {
        final FrogGameCanvas canvas = Game.start();
        Game.waitFor("the face screen", () -> canvas.screen == 1);
        // A saved game: the level save bought and level 3 reached.
        Tools.accessRecord(false, new byte[] { 0, 3, 3 }, "smscount");
        Game.tap(Game.FIRE);
        toLevelSelect(canvas);
        // One hold of down lands on 2, not 1, and one hold of up goes straight back to 0.
        hold(Game.DOWN);
        assertEquals(2, canvas.selectedLevel);
        hold(Game.UP);
        assertEquals(0, canvas.selectedLevel);
        // Right soft leaves the select screen for screen 2, so the next toLevelSelect starts from
        // the menu again.
        Game.tap(Game.RIGHT_SOFT);
        assertEquals(2, canvas.screen);

        toLevelSelect(canvas);
        // One hold of right, then fire, starts level 3, the saved level. It opens on screen 3 with
        // a single life and the usual 20 steps.
        hold(Game.RIGHT);
        Game.tap(Game.FIRE);
        assertEquals(3, canvas.screen);
        assertEquals(3, canvas.level);
        assertEquals(1, FrogGameCanvas.frog.lives);
        assertEquals(20, FrogGameCanvas.frog.steps);
        // With the level save complete, the purchase menu offers three options.
        Game.waitFor("the end of the intro", () -> !canvas.levelIntro);
        Game.loseLastLife();
        assertEquals(3, canvas.optionCount);
    }
}
