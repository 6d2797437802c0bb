/*
 * Follows canvas.music.player through play. It must reach Player.STARTED, leave it when right soft
 * pauses and start again on resume. It must also leave it within one frame of soundEnabled going
 * false. Once the last life is lost and right soft reaches screen 8, it must not be started.
 */
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

    @Test
    public void musicPlaysInPlayWhileOnAndStopsWhenOffPausedOrOver() {
        final FrogGameCanvas canvas = Game.toPlay();
        Game.waitFor("the music", () -> canvas.music.player.getState() == Player.STARTED);
        Game.tap(Game.RIGHT_SOFT);
        assertNotEquals(Player.STARTED, canvas.music.player.getState());
        Game.tap(Game.RIGHT_SOFT);
        Game.waitFor("the music again", () -> canvas.music.player.getState() == Player.STARTED);
        // The setting off stops it at once.
        canvas.soundEnabled = false;
        Game.frames(1);
        assertNotEquals(Player.STARTED, canvas.music.player.getState());
        canvas.soundEnabled = true;
        Game.waitFor("the music again", () -> canvas.music.player.getState() == Player.STARTED);
        Game.loseLastLife();
        Game.tap(Game.RIGHT_SOFT);
        Game.waitFor("the game-over screen", () -> canvas.screen == 8);
        // Screen 8 gets one frame before the player must be out of STARTED.
        Game.frames(1);
        assertNotEquals(Player.STARTED, canvas.music.player.getState());
    }
}
