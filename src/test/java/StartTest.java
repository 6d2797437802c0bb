import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

public class StartTest {

    @Test
    public void logoThenFaceThenAnyKeyOpensTheMenu() {
        Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
        Game.waitFor("the canvas", () -> FrogGameCanvas.instance != null);
        final FrogGameCanvas canvas = FrogGameCanvas.instance;
        assertEquals(0, canvas.screen);
        Game.waitFor("the face screen", () -> canvas.screen == 1);
        Game.frames(10);
        assertEquals(1, canvas.screen);
        canvas.keyPressed('7');
        Game.waitFor("the menu", () -> canvas.screen == 2);
        assertTrue(canvas.animating);
        Game.waitFor("the opening animation", () -> !canvas.animating);
        assertTrue(canvas.menuAnim.isFinished(0));
        assertEquals(0, canvas.menuIndex);
    }
}
