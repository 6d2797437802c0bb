/*
 * Loses the last life and works the purchase menu with confirmation on, where sends fail. Cancel
 * and OK both end in the failure status, leaving the counters at 0 and the menu open. The right
 * soft key then gives screen 8, fire returns to the menu at item 0, and continue starts level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class GameOverTest {

    /** Answers the confirmation screen and waits for the refused send. */
    private static void confirmAndFail(final FrogGameCanvas canvas, final Command answer) {
        // The emulator's view of the display, used to see the Form that SmsSender shows.
        final DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
        Game.tap(Game.FIRE);
        Game.waitFor("the confirmation screen", () -> display.getCurrent() instanceof Form);
        // Delivers the answer to the Form's listener, SmsSender.commandAction, as a soft key
        // would.
        display.commandAction(answer, display.getCurrent());
        Game.waitFor("发送失败", () -> canvas.purchaseStatus == 2);
        // Display.setCurrent takes effect on the emulator's event thread, after send has returned.
        Game.waitFor("the canvas shown again", () -> display.getCurrent() == canvas);
        Game.tap(Game.LEFT_SOFT);
        assertEquals(0, canvas.purchaseStatus);
    }

    @Test
    public void thePurchaseMenuRefusedByTheCarrierThenGameOverThenTheMenu() {
        final FrogGameCanvas canvas = Game.toPlay();
        Game.loseLastLife();
        assertEquals(4, canvas.optionCount);
        assertEquals(3, canvas.selectedOption);
        Game.tap(Game.DOWN);
        assertEquals(0, canvas.selectedOption);
        // UP wraps from 0 back to 3, and LEFT then steps to 2, so LEFT moves back as UP does.
        Game.tap(Game.UP);
        Game.tap(Game.LEFT);
        assertEquals(2, canvas.selectedOption);
        confirmAndFail(canvas, canvas.smsSender.cancelCommand);
        Game.tap(Game.DOWN);
        confirmAndFail(canvas, canvas.smsSender.okCommand);
        assertEquals(0, canvas.smsStageTwo);
        assertEquals(0, canvas.smsStageOne);
        assertTrue(canvas.purchaseOpen);

        Game.tap(Game.RIGHT_SOFT);
        assertEquals(8, canvas.screen);
        Game.tap(Game.FIRE);
        assertEquals(2, canvas.screen);
        assertEquals(0, canvas.menuIndex);
        // With nothing bought, continue starts level 1.
        Game.waitFor("the menu animation", () -> !canvas.animating);
        Game.tap(Game.DOWN);
        Game.waitFor("item 1", () -> !canvas.animating);
        Game.tap(Game.FIRE);
        assertEquals(3, canvas.screen);
        assertEquals(1, canvas.level);
    }
}
