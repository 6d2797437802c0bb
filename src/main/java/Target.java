/*
 * A map point that blinks while it lasts and removes itself from FrogGameCanvas.sprites once the
 * frog stands within RADIUS of it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A blinking point of the level, eaten when the frog lands on it.
 */
public final class Target extends Sprite {

    static final int RADIUS = 12;

    final int x;
    final int y;

    public Target(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void update() {
        final Frog frog = FrogGameCanvas.frog;
        final int dx = frog.x - this.x;
        final int dy = frog.y - this.y;
        // Only a landed frog eats it, and a distance of exactly 12 px still counts.
        if (!frog.isJumping() && dx * dx + dy * dy <= Target.RADIUS * Target.RADIUS) {
            // Steps the update pass back, so that the sprite after this one is not skipped.
            FrogGameCanvas.sprites.removeElement(this);
            --FrogGameCanvas.spriteIndex;
        }
    }

    public void paint(final Graphics g) {
        // The radius swaps between 6 and 3 every 8 frames.
        final int r = (FrogGameCanvas.frameCount / 8L % 2L == 0L) ? 6 : 3;
        g.setColor(0xFFFF00);
        g.fillArc(this.x - FrogGameCanvas.levelMap.scrollX - r, this.y - r, 2 * r, 2 * r, 0, 360);
    }
}
