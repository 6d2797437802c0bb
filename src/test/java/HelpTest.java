/*
 * Opens help, two items up from the first, and checks its paging: ten lines a page, DOWN stopping
 * at the last page, UP going back, and fire returning to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpPagesTenLinesAtATimeAndConfirmReturnsToTheMenu() {
        final FrogGameCanvas canvas = Game.toMenu();
        Game.tap(Game.UP);
        Game.tap(Game.UP);
        Game.waitFor("item 3", () -> !canvas.animating);
        Game.tap(Game.FIRE);
        assertEquals(6, canvas.screen);
        assertEquals("帮助", canvas.titleText);
        // With 25 lines the last page is (25 - 1) / 10 = 2.
        final int lastPage = (canvas.menuLines.length - 1) / 10;
        assertTrue(lastPage >= 1);
        assertEquals(lastPage, canvas.lastMenuPage);
        Game.tap(Game.DOWN);
        assertEquals(1, canvas.menuPage);
        for (int i = 0; i <= lastPage; ++i) {
            Game.tap(Game.DOWN);
        }
        assertEquals(lastPage, canvas.menuPage);
        Game.tap(Game.UP);
        assertEquals(lastPage - 1, canvas.menuPage);
        Game.tap(Game.FIRE);
        assertEquals(2, canvas.screen);
    }
}
