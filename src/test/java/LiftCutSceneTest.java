import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Walking to the lift with the story at 3 removes the walk-in point (id 7) and plays the lift's
 * cut-scene (id 6, chained), which hands back to the keep where the hero stood.
 */
public class LiftCutSceneTest {
	@Test
	public void cutSceneOnePlaysAndReturns() throws Exception {
		final GameCanvas game = Harness.continueAt(2, 3, 6, 35, false);
		Harness.hold(game, -4, "the cut-scene", new Harness.Condition() {
			public boolean holds() {
				// The right key stays held until screen 2 reaches state 2, which this test takes
				// to be the cut-scene playing.
				return game.currentScreen == 2 && game.screenState == 2;
			}
		}, 10000);
		assertEquals(1, game.cutScene);
		int x = game.playerX;
		Harness.waitFor("the keep again", Harness.playing(game, 2), 30000);
		// On its return, the hero must be back at the x he had when the cut-scene began.
		assertEquals(x, game.playerX);
		assertEquals(50, game.images.length);
		for (int i = 0; i < game.objects.length; i++)
			assertFalse("the walk-in point is gone", game.objects[i][0] == 1 && game.objects[i][1] == 45);
		// Walking on for another second must not start the cut-scene again, because its walk-in
		// point was removed.
		Harness.holdFor(game, -4, 1000);
		assertEquals("it plays once", 2, game.currentScreen);
		assertEquals(0, game.screenState);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
