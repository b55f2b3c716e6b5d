/*
 * Chooses New Game and waits for screen 8. For each state from 1 to 4 it waits until the intro
 * reaches that state, checking it is still on screen 8, and finally checks that stage 0 starts at
 * x 48.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** New Game plays the story intro through all its parts and hands over to stage 0. */
public class IntroTest {
	@Test
	public void theIntroPlaysIntoStageZero() throws Exception {
		final GameCanvas game = Harness.start();
		Harness.choose(game, 0);
		Harness.waitFor("the intro", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen == 8;
			}
		}, 10000);
		for (int part = 1; part <= 4; part++) {
			final int next = part;
			Harness.waitFor("part " + part, new Harness.Condition() {
				public boolean holds() {
					// Leaving screen 8 also ends the wait, so an intro that ends early fails the
					// check below instead of timing out.
					return game.currentScreen != 8 || game.screenState >= next;
				}
			}, 20000);
			assertEquals(8, game.currentScreen);
		}
		Harness.waitPlaying(game, 0);
		assertEquals(48, game.playerX);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
