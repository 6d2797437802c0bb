/*
 * Plays the purchase menu in the headless emulator with confirmation off, buying a retry, a
 * revival and the full game. It checks lives, steps, the stage counter, the smscount record and
 * the messages delivered. Connection.paidSends limits how many sends succeed, so the full game can
 * fail partway and then be resumed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.game5u.util.Tools;

public class BuyingTest {

    /** Picks an option of the purchase menu, with that many sends let through. */
    private static void buy(final FrogGameCanvas canvas, final int option, final int paidSends) {
        // Set first, so the sends that the fire tap starts see this limit.
        Connection.paidSends = paidSends;
        while (canvas.selectedOption != option) {
            Game.tap(Game.DOWN);
        }
        Game.tap(Game.FIRE);
    }

    @Test
    public void retryReviveAndTheFullGameInStagesThatAreKept() {
        final FrogGameCanvas canvas = Game.toPlay();
        canvas.smsConfirm = false;
        final Frog frog = FrogGameCanvas.frog;
        Game.loseLastLife();
        buy(canvas, 0, 1);
        Game.waitFor("the level again", () -> !canvas.purchaseOpen && canvas.screen == 3);
        assertEquals(3, frog.lives);
        assertEquals(20, frog.steps);
        Game.waitFor("the end of the intro", () -> !canvas.levelIntro);

        Game.loseLastLife();
        buy(canvas, 1, 1);
        Game.waitFor("the revival", () -> !canvas.purchaseOpen);
        assertEquals(3, frog.lives);
        Game.jump(5);
        assertEquals(19, frog.steps);

        Game.loseLastLife();
        buy(canvas, 3, 2);
        // Two sends allowed: messages 6 and 7 go, the third fails, and stage 2 is saved in
        // smscount.
        Game.waitFor("the failed third message", () -> canvas.purchaseStatus == 2);
        assertEquals(2, canvas.smsStageOne);
        assertArrayEquals(new byte[] { 2, 0, 1 }, Tools.accessRecord(true, null, "smscount"));
        Game.tap(Game.LEFT_SOFT);
        // The second try goes on with 8 and 9 instead of starting over at 6.
        buy(canvas, 3, 2);
        Game.waitFor("the menu", () -> canvas.screen == 2);
        assertFalse(canvas.purchaseOpen);
        assertEquals(4, canvas.smsStageOne);
        assertArrayEquals(new byte[] { 4, 0, 1 }, Tools.accessRecord(true, null, "smscount"));
        final String to = "sms://" + SmsSender.SERVICE_NUMBER + " ";
        assertEquals(java.util.Arrays.asList(to + 1, to + 2, to + 6, to + 7, to + 8, to + 9), Connection.delivered);

        // With the full game bought, the item that starts level 1 when nothing is bought opens
        // screen 12.
        Game.waitFor("the menu animation", () -> !canvas.animating);
        Game.tap(Game.DOWN);
        Game.waitFor("item 1", () -> !canvas.animating);
        Game.tap(Game.FIRE);
        assertEquals(12, canvas.screen);
    }
}
