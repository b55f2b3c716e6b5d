import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Continue with nothing saved starts a new game; after Save in the in-game menu it comes back to that place. */
public class ContinueTest {
	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		final GameCanvas game = Harness.start();
		// Item 1 is Continue, chosen here before any record has been written.
		Harness.choose(game, 1);
		Harness.waitPlaying(game, 0);
		// 48 is the x a new game starts at, as the intro tests also expect.
		assertEquals("nothing saved: a new game", 48, game.playerX);
		// Walk right first so that the saved place differs from the start; otherwise the restore
		// check would pass on a new game.
		Harness.holdFor(game, -4, 800);
		Harness.waitFor("the hero to stand", new Harness.Condition() {
			public boolean holds() {
				return game.playerState == 0;
			}
		}, 5000);
		// Taken only once he stands, so the place cannot change between the read and the Save.
		final int x = game.playerX, y = game.playerY;
		Harness.menuTab(game, 2);
		Harness.menuItem(game, 2);
		assertEquals("Preservation of success", game.messageText);
		// Item 4, Back To Menu, leaves play for the title.
		Harness.menuItem(game, 4);
		Harness.choose(game, 1);
		Harness.waitPlaying(game, 0);
		assertEquals(x, game.playerX);
		assertEquals(y, game.playerY);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
