import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A walk-in point (object 44) runs its trigger (id 5): the next stage loads at its entry. */
public class StageChangeTest {
	@Test
	public void walkingIntoTheExitEntersTheNextStage() throws Exception {
		final GameCanvas game = Harness.continueAt(3, 6, 42, 19, false);
		Harness.hold(game, -4, "stage 4", Harness.playing(game, 4), 15000);
		Harness.waitPlaying(game, 4);
		// The next stage puts him at its entry, tile 6 and row 19 at 16 pixels a tile, not where
		// he left.
		assertEquals(6 * 16, game.playerX);
		assertEquals(19 * 16, game.playerY);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
