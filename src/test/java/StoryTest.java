/*
 * Checks that levels 10, 7 and 2 each open on a story page whose lines join to storyTexts 2, 1 and
 * 0. It then walks level 2's page, the last one opened. Down pages through it and fire closes it.
 * The map pans to width - 240 and back, and only then does the dialog show storyTexts[0] until it
 * closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    @Test
    public void storyLevelsOpenOnTheStoryPageThenPanThenShowTheDialog() {
        final FrogGameCanvas canvas = Game.toMenu();
        // Counting down leaves level 2's page open for the rest of the test.
        for (int i = 2; i >= 0; --i) {
            canvas.level = new int[] { 2, 7, 10 }[i];
            canvas.startLevel();
            assertTrue(canvas.showingPage);
            assertEquals(String.join("", canvas.pageLines), canvas.storyTexts[i]);
        }
        // Keys page through two lines at a time; the intro waits for the page to close.
        final int pages = (canvas.pageLines.length + 1) / 2;
        for (int page = 1; page < pages; ++page) {
            Game.tap(Game.DOWN);
            assertEquals(2 * page, canvas.textPage);
        }
        assertEquals(0, FrogGameCanvas.levelMap.scrollX);
        Game.tap(Game.FIRE);
        assertTrue(!canvas.showingPage);
        Game.waitFor("the pan to the right", () -> FrogGameCanvas.levelMap.scrollX == FrogGameCanvas.levelMap.width - 240);
        // No dialog lines exist during the pan; they appear only after scrollX is back at 0.
        assertNull(canvas.dialogBox.lines);
        Game.waitFor("the pan back", () -> FrogGameCanvas.levelMap.scrollX == 0);
        Game.waitFor("the dialog", () -> canvas.dialogBox.lines != null);
        assertEquals(String.join("", canvas.dialogBox.lines), canvas.storyTexts[0]);
        Game.waitFor("the dialog closed", () -> canvas.dialogBox.lines == null);
    }
}
