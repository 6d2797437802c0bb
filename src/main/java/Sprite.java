/*
 * Base type of the objects in FrogGameCanvas.sprites; each subclass sets z and implements update
 * and paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Something on the level map. The canvas updates and paints the sprites in order of z, so a higher
 * z is painted later, over the others.
 */
public abstract class Sprite {

    public int z;

    public abstract void update();

    public abstract void paint(Graphics g);
}
