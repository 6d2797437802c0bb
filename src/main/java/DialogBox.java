/*
 * Shows a level's story text in the dialog frame, a page of two lines at a time: start wraps the
 * text and zeroes the counter, update counts frames and clears lines after the last page, and
 * paint draws nothing while lines is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game5u.util.Tools;

/**
 * The story line of levels 2, 7 and 10 in the dialog frame at the bottom of the map, two lines at
 * a time for two seconds each; then it closes.
 */
public final class DialogBox {

    static final int FRAMES_PER_PAGE = 60;

    String[] lines;
    private int ticks;

    public void start() {
        final FrogGameCanvas game = FrogGameCanvas.instance;
        // Level 2 picks text 0, level 7 text 1, and any other level text 2.
        final int story = (game.level == 2) ? 0 : ((game.level == 7) ? 1 : 2);
        this.lines = Tools.wrapText(FrogGameCanvas.smallFont, game.storyTexts[story], 200);
        this.ticks = 0;
    }

    public void update() {
        // Five lines make three pages, so the box closes after 180 frames.
        if (this.lines != null && ++this.ticks >= DialogBox.FRAMES_PER_PAGE * ((this.lines.length + 1) / 2)) {
            this.lines = null;
        }
    }

    public void paint(final Graphics g) {
        if (this.lines == null) {
            return;
        }
        final FrogGameCanvas game = FrogGameCanvas.instance;
        final Image frame = game.dialogImage;
        g.setClip(0, 0, 240, 320);
        g.drawImage(frame, 0, 320 - frame.getHeight(), 0);
        g.setColor(0);
        final int first = this.ticks / DialogBox.FRAMES_PER_PAGE * 2;
        for (int i = first; i < first + 2 && i < this.lines.length; ++i) {
            g.drawString(this.lines[i], game.textX, game.textBaseY + (i - first) * FrogGameCanvas.lineHeight, 0);
        }
    }
}
