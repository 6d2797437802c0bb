/*
 * Plays level 1 to a win with real jumps, and level 10 by placing the frog on each point. Points
 * are counted as the Target objects in the shared FrogGameCanvas.sprites vector. Eating a point
 * removes its Target from that vector. Eating the last point wins even on the last step. Fire on
 * victory screen 9 starts the next level, or after level 10 returns to screen 2 with item 1
 * selected.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class PlayTest {

    /**
     * Copies the Targets present in sprites at the moment of the call. The copy holds the same
     * objects, so their later removal from sprites can be checked one by one.
     */
    private static Vector targets() {
        final Vector targets = new Vector();
        for (int i = 0; i < FrogGameCanvas.sprites.size(); ++i) {
            if (FrogGameCanvas.sprites.elementAt(i) instanceof Target) {
                targets.addElement(FrogGameCanvas.sprites.elementAt(i));
            }
        }
        return targets;
    }

    private static int points() {
        return targets().size();
    }

    @Test
    public void jumpsEatThePointsAndTheLastWinsTheLevel() {
        final FrogGameCanvas canvas = Game.toPlay();
        final Frog frog = FrogGameCanvas.frog;
        assertEquals(3, points());
        // Level 1's points lie a full jump up, then two full jumps right.
        Game.jump(Frog.MAX_CHARGE);
        // One full jump costs one step, 20 to 19, and lands at 60,100.
        assertEquals(19, frog.steps);
        assertEquals(60, frog.x);
        assertEquals(100, frog.y);
        Game.waitFor("the first point eaten", () -> points() == 2);
        for (int i = 0; i < 3; ++i) {
            Game.tap(Game.RIGHT);
            Game.tap(Game.DOWN);
        }
        Game.jump(Frog.MAX_CHARGE);
        // After three right-and-down tap pairs, the full jump lands at 240,100, the same row.
        assertEquals(240, frog.x);
        assertEquals(100, frog.y);
        Game.waitFor("the second point eaten", () -> points() == 1);
        // The last step lands on the last point: a win, not a lost life.
        frog.steps = 1;
        Game.jump(Frog.MAX_CHARGE);
        Game.waitFor("the victory screen", () -> canvas.screen == 9);
        assertEquals(3, frog.lives);

        // From the victory of level 9, fire starts level 10 with its own 8 steps.
        canvas.level = 9;
        Game.tap(Game.FIRE);
        assertEquals(10, canvas.level);
        assertEquals(8, frog.steps);
        // Fire is tapped until the story page closes, since the intro wait below would otherwise
        // never end.
        while (canvas.showingPage) {
            Game.tap(Game.FIRE);
        }
        Game.waitFor("the end of the intro", () -> !canvas.levelIntro);
        // The list is taken once, after the intro. Each point is then eaten by setting the frog's
        // x and y onto it, with no jump.
        final Vector targets = targets();
        for (int i = 0; i < targets.size(); ++i) {
            final Target target = (Target) targets.elementAt(i);
            frog.x = target.x;
            frog.y = target.y;
            Game.waitFor("point " + i + " eaten", () -> !FrogGameCanvas.sprites.contains(target));
        }
        Game.waitFor("the victory screen", () -> canvas.screen == 9);
        // After the level-10 victory, fire goes back to the menu rather than starting another
        // level.
        Game.tap(Game.FIRE);
        assertEquals(2, canvas.screen);
        assertEquals(1, canvas.menuIndex);
    }
}
