/*
 * Starts a new game with the music on and skips the intro into play. It then calls hideNotify and
 * showNotify directly, as the host would, and checks the menu state and the player's state after
 * each call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;

/** When the host hides the canvas in play the in-game menu opens and the music stops; shown again, it plays on. */
public class PauseTest {
	@Test
	public void hidingPausesAndShowingResumes() throws Exception {
		final GameCanvas game = Harness.start();
		Harness.musicOn(game);
		// Item 0 is New Game.
		Harness.choose(game, 0);
		Harness.waitFor("the intro", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen == 8;
			}
		}, 10000);
		// -21 is pressed again and again until the screen leaves the intro.
		Harness.pressUntil(game, -21, "the intro skipped", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen != 8;
			}
		});
		Harness.waitPlaying(game, 0);
		assertEquals(Player.STARTED, game.music.getState());
		game.hideNotify();
		assertEquals("the in-game menu", 1, game.screenState);
		assertFalse(game.music.getState() == Player.STARTED);
		game.showNotify();
		assertEquals(Player.STARTED, game.music.getState());
		// After a short wait the menu is still open, so showing the canvas again restarts the
		// music but does not close the menu.
		Thread.sleep(300);
		assertEquals(1, game.screenState);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
