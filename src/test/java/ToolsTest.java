/*
 * Checks Tools.wrapText at 100 pixels in smallFont. Joining the lines gives the text without its
 * bar, and the bar forces a break, so the last line is the part after it. The text must take more
 * than three lines, and no line may be wider than 100.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import com.game5u.util.Tools;

public class ToolsTest {

    @Test
    public void wrapTextKeepsEveryCharacterBreaksAtBarsAndStaysWithinTheWidth() {
        // The game is started so that smallFont is read from a running canvas.
        Game.start();
        final Font font = FrogGameCanvas.smallFont;
        final String text = "青蛙可以附着和跳到任意一处，在规定的时间和步数内吃掉所有的闪烁点|过关!";
        final String[] lines = Tools.wrapText(font, text, 100);
        assertEquals(text.replace("|", ""), String.join("", lines));
        assertEquals("过关!", lines[lines.length - 1]);
        assertTrue(lines.length > 3);
        for (int i = 0; i < lines.length; ++i) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 100);
        }
    }
}
