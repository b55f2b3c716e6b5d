/*
 * Starts stage 0 at tile (54, 19) with story progress 0 and walks right until the play screen
 * enters state 2. It then checks that cut-scene 0 was chosen and that play resumes on stage 1 with
 * the hero landing on row 19.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The gate's last walk-in point plays cut-scene 0 (id 6), which hands over to stage 1 at tile (33, 7). */
public class CutSceneTest {
	@Test
	public void cutSceneZeroEndsOnStageOne() throws Exception {
		final GameCanvas game = Harness.continueAt(0, 0, 54, 19, false);
		// Holding key -4 walks the hero right.
		Harness.hold(game, -4, "the cut-scene", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen == 2 && game.screenState == 2;
			}
		}, 10000);
		assertEquals(0, game.cutScene);
		Harness.waitFor("stage 1", Harness.playing(game, 1), 30000);
		assertEquals(33 * 16, game.playerX);
		// Stage 1 is expected to hold 50 images once it has loaded.
		assertEquals(50, game.images.length);
		Harness.waitFor("the hero to land", new Harness.Condition() {
			public boolean holds() {
				return game.playerY == 19 * 16 && game.playerState == 0;
			}
		}, 5000);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
