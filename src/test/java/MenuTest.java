/*
 * Walks the main menu's five items with the arrows and checks the selected index and the animation
 * frame each move starts. Down and right step forward with actions 1 to 4, and 4 wraps to 0 with
 * action 0. Left and up step backward with actions 5 to 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MenuTest {

    /**
     * Asserts index and frame straight after the tap. It then waits until animating is off and
     * menuAnim reports that action finished, so no later tap lands mid-animation.
     */
    private static void move(final FrogGameCanvas canvas, final int key, final int item, final int action) {
        Game.tap(key);
        assertEquals(item, canvas.menuIndex);
        assertEquals(action, canvas.animFrame);
        Game.waitFor("action " + action, () -> !canvas.animating && canvas.menuAnim.isFinished(action));
    }

    @Test
    public void arrowsMoveAcrossTheFiveItemsAndWrap() {
        final FrogGameCanvas canvas = Game.toMenu();
        move(canvas, Game.DOWN, 1, 1);
        move(canvas, Game.RIGHT, 2, 2);
        move(canvas, Game.DOWN, 3, 3);
        move(canvas, Game.DOWN, 4, 4);
        move(canvas, Game.DOWN, 0, 0);
        // Back from item 0 wraps to item 4 with no animation.
        Game.tap(Game.UP);
        assertEquals(4, canvas.menuIndex);
        assertEquals(4, canvas.animFrame);
        assertFalse(canvas.animating);
        // Backward moves use their own actions: 4 to 3 plays 5, and so on up to 1 to 0, which
        // plays 8.
        move(canvas, Game.LEFT, 3, 5);
        move(canvas, Game.UP, 2, 6);
        move(canvas, Game.UP, 1, 7);
        move(canvas, Game.UP, 0, 8);
    }
}
