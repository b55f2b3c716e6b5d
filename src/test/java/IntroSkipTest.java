/*
 * Chooses New Game and waits until the intro screen (8) reaches its state 1. It presses the left
 * soft key until the screen changes, then checks that stage 0 starts with the hero at x 48, as a
 * new game does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The left soft key ("Skip") leaves the intro midway for stage 0. */
public class IntroSkipTest {
	@Test
	public void skipLeavesTheIntroForStageZero() throws Exception {
		final GameCanvas game = Harness.start();
		Harness.choose(game, 0);
		Harness.waitFor("the intro's second part", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen == 8 && game.screenState == 1;
			}
		}, 20000);
		Harness.pressUntil(game, -21, "the intro skipped", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen != 8;
			}
		});
		Harness.waitPlaying(game, 0);
		assertEquals(48, game.playerX);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
