/*
 * Shared test driver: helpers call the canvas's key methods from the test thread, then poll its
 * public state until a condition holds, failing after 30 s. press, release and tap wait on
 * FrogGameCanvas.frameCount, so at least one whole loop frame sees each key change before the next
 * step.
 */
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless emulator and plays it through the canvas's key
 * methods, as the emulator's keys do.
 */
final class Game {

    /**
     * Key codes as the canvas receives them: arrows, fire and the two soft keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private Game() {
    }

    /** Starts the MIDlet; returns its canvas. */
    static FrogGameCanvas start() {
        // Loading the MIDlet with the system class loader means the tests see the same static
        // fields it sets.
        Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
        waitFor("the canvas", () -> FrogGameCanvas.instance != null);
        return FrogGameCanvas.instance;
    }

    /** Starts the MIDlet and waits for the main menu, its opening animation played. */
    static FrogGameCanvas toMenu() {
        final FrogGameCanvas canvas = start();
        waitFor("the face screen", () -> canvas.screen == 1);
        tap(FIRE);
        waitFor("the menu", () -> canvas.screen == 2 && !canvas.animating);
        return canvas;
    }

    /** Starts a new game and skips the tutorial text; returns once level 1's intro has panned. */
    static FrogGameCanvas toPlay() {
        final FrogGameCanvas canvas = toMenu();
        tap(FIRE);
        waitFor("the tutorial text", () -> canvas.screen == 10);
        tap(LEFT_SOFT);
        // Screen 10 is the tutorial text, which the left soft key skips; screen 3 with levelIntro
        // over is play.
        waitFor("the end of the intro", () -> canvas.screen == 3 && !canvas.levelIntro);
        return canvas;
    }

    /** Holds fire until the frog's charge reaches charge, then lets go and waits for the landing. */
    static void jump(final int charge) {
        final Frog frog = FrogGameCanvas.frog;
        FrogGameCanvas.instance.keyPressed(FIRE);
        // The wait polls every 5 ms, so the charge may pass the target by a frame or so.
        waitFor("charge " + charge, () -> frog.charge >= charge);
        FrogGameCanvas.instance.keyReleased(FIRE);
        waitFor("the landing", () -> !frog.charging && !frog.isJumping());
    }

    /** Loses the last life by spending the last step on a short jump. */
    static void loseLastLife() {
        // One life and one step: the tap makes a short jump, and its landing with targets left
        // opens the purchase menu.
        FrogGameCanvas.frog.lives = 1;
        FrogGameCanvas.frog.steps = 1;
        tap(FIRE);
        waitFor("the purchase menu", () -> FrogGameCanvas.instance.purchaseOpen);
    }

    static void waitFor(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the game loop has run n whole frames. */
    static void frames(final int n) {
        // One extra frame, since the frame running at the call may have started before the key
        // changed.
        final long end = FrogGameCanvas.frameCount + n + 1;
        waitFor(n + " frames", () -> FrogGameCanvas.frameCount >= end);
    }

    static void press(final int key) {
        FrogGameCanvas.instance.keyPressed(key);
        frames(1);
    }

    static void release(final int key) {
        FrogGameCanvas.instance.keyReleased(key);
        frames(1);
    }

    static void tap(final int key) {
        press(key);
        release(key);
    }
}
