/*
 * Holds the current level's width, start point and scroll, and paints the striped background. load
 * reads the level file, adds its targets to FrogGameCanvas.sprites and resets scrollX. The frog
 * moves scrollX, and painters subtract it to turn map x into screen x.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The level's map. Its data file "/map" + level + ".bin", written with DataOutputStream, holds the
 * map width, the frog's start point and the number of points (shorts), then each point's x and y.
 */
public final class LevelMap {

    public int width;
    public int scrollX;
    int startX;
    int startY;

    /** Reads the level and adds one Target per point to FrogGameCanvas.sprites. */
    public void load(final int level) {
        final DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/map" + level + ".bin"));
        try {
            this.width = dis.readShort();
            this.startX = dis.readShort();
            this.startY = dis.readShort();
            // x is read before y, as Java evaluates the constructor's arguments left to right.
            for (int i = dis.readShort(); i > 0; --i) {
                FrogGameCanvas.sprites.addElement(new Target(dis.readShort(), dis.readShort()));
            }
            dis.close();
        } catch (IOException e) {
            throw new RuntimeException("map" + level + ": " + e.toString());
        }
        this.scrollX = 0;
    }

    public void paint(final Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x2F6B30);
        g.fillRect(0, 0, 240, 320);
        // Stripes every 40 px of the map show where the view stands.
        g.setColor(0x3C8A3E);
        // Stripes fall where map x is a multiple of 40: scrollX 50 puts the first one at screen x
        // 30.
        for (int x = 40 - this.scrollX % 40; x < 240; x += 40) {
            g.drawLine(x, 0, x, 320);
        }
    }
}
