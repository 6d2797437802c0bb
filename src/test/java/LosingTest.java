/*
 * Checks what losing costs in play. A jump on the last step, or the timer running out, takes one
 * life and resets steps to 20, time to Frog.DEFAULT_TIME and the frog to 60,280. Losing the third
 * life opens the purchase menu while the screen stays 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LosingTest {

    @Test
    public void runningOutOfStepsOrTimeCostsALifeAndTheLastOpensThePurchaseMenu() {
        final FrogGameCanvas canvas = Game.toPlay();
        final Frog frog = FrogGameCanvas.frog;
        frog.steps = 1;
        Game.jump(10);
        Game.waitFor("a life lost", () -> frog.lives == 2);
        assertEquals(20, frog.steps);
        assertEquals(Frog.DEFAULT_TIME, frog.time);
        assertEquals(60, frog.x);
        assertEquals(280, frog.y);

        // No jump is made here, so only the timer can cost this life.
        frog.time = 1;
        Game.waitFor("a life lost", () -> frog.lives == 1);
        assertEquals(Frog.DEFAULT_TIME, frog.time);
        assertFalse(canvas.purchaseOpen);

        frog.steps = 1;
        Game.jump(10);
        Game.waitFor("the purchase menu", () -> canvas.purchaseOpen);
        assertEquals(0, frog.lives);
        assertEquals(3, canvas.screen);
    }
}
