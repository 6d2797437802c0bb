/*
 * Checks the sound setting on screen 5, reached from menu item 2, and its "sound" record read
 * through Tools.accessRecord. Right soft leaves without saving, so soundEnabled stays true and the
 * record reads back as null. Left soft after a change turns sound off and stores the bytes 0,1.
 * The test then exits through item 4 and starts the MIDlet again in the same emulator, where the
 * new canvas must still have sound off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.game5u.util.Tools;

public class SettingsTest {

    @Test
    public void confirmStoresTheMusicChoiceBackDiscardsItAndItHoldsAfterARestart() {
        final FrogGameCanvas canvas = Game.toMenu();
        Game.tap(Game.DOWN);
        Game.waitFor("item 1", () -> !canvas.animating);
        Game.tap(Game.DOWN);
        Game.waitFor("item 2", () -> !canvas.animating);
        Game.tap(Game.FIRE);
        assertEquals(5, canvas.screen);
        Game.tap(Game.LEFT);
        Game.tap(Game.RIGHT_SOFT);
        assertEquals(2, canvas.screen);
        assertTrue(canvas.soundEnabled);
        assertNull(Tools.accessRecord(true, null, "sound"));

        // The menu is still on item 2, so fire reopens screen 5. Up, down and right change the
        // setting before left soft confirms it.
        Game.tap(Game.FIRE);
        Game.tap(Game.UP);
        Game.tap(Game.DOWN);
        Game.tap(Game.RIGHT);
        Game.tap(Game.LEFT_SOFT);
        assertEquals(2, canvas.screen);
        assertFalse(canvas.soundEnabled);
        assertArrayEquals(new byte[] { 0, 1 }, Tools.accessRecord(true, null, "sound"));

        // Exit from item 4, then start the MIDlet again in the same emulator.
        Game.tap(Game.DOWN);
        Game.waitFor("item 3", () -> !canvas.animating);
        Game.tap(Game.DOWN);
        Game.waitFor("item 4", () -> !canvas.animating);
        // Only the press is sent. The exit is judged by GameMIDlet.instance no longer being the
        // emulator's current MIDlet.
        canvas.keyPressed(Game.FIRE);
        Game.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Game.waitFor("the new canvas", () -> FrogGameCanvas.instance != canvas);
        assertNotSame(canvas, FrogGameCanvas.instance);
        assertFalse(FrogGameCanvas.instance.soundEnabled);
    }
}
