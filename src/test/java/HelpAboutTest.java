/*
 * Runs title items 3 and 4 in turn. Each must open the screen state of the same number and let
 * hud.scrollOffset grow by itself within half a second. Down must raise the offset by at least 20
 * and up must lower it, and the left soft key returns to the title menu with the offset reset to
 * 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help and About scroll by themselves, down and up move the text, "BACK" returns to the menu. */
public class HelpAboutTest {
	@Test
	public void helpAndAboutScrollAndReturn() throws Exception {
		final GameCanvas game = Harness.start();
		for (int item = 3; item <= 4; item++) {
			// The item number doubles as the screen state it is expected to open.
			final int screen = item;
			Harness.choose(game, screen);
			Harness.waitFor("the text", new Harness.Condition() {
				public boolean holds() {
					return game.screenState == screen;
				}
			}, 10000);
			int start = game.hud.scrollOffset;
			Thread.sleep(500);
			assertTrue("it scrolls by itself", game.hud.scrollOffset > start);
			final int before = game.hud.scrollOffset;
			// The text also scrolls by itself, so a rise of at least 20 is required before a down
			// press counts.
			Harness.pressUntil(game, -2, "down", new Harness.Condition() {
				public boolean holds() {
					return game.hud.scrollOffset >= before + 20;
				}
			});
			final int down = game.hud.scrollOffset;
			// Any drop below the offset reached after going down shows that up worked.
			Harness.pressUntil(game, -1, "up", new Harness.Condition() {
				public boolean holds() {
					return game.hud.scrollOffset < down;
				}
			});
			Harness.pressUntil(game, -21, "BACK", new Harness.Condition() {
				public boolean holds() {
					return game.screenState != screen;
				}
			});
			assertEquals(0, game.hud.scrollOffset);
			Harness.waitFor("the title menu", Harness.title(game), 5000);
		}
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
