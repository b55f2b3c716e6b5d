/*
 * Continues a strong hero on stage 3 and opens the in-game menu. Left from tab 0 must wrap to tab
 * 2 and right from tab 2 back to tab 0. On tab 1, down selects the second magic and 5 makes it the
 * current one. On tab 2 it opens Setting and Help as menu pages and leaves each with the left soft
 * key, chooses Return, then reopens the menu with the right soft key and closes it with the left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The in-game menu: three tabs that wrap; the magic tab chooses a magic ("Set success"); the
 * system tab's Setting, Help and Return; the left soft key back to play.
 */
public class InGameMenuTest {
	@Test
	public void tabsMagicSystemAndBack() throws Exception {
		final GameCanvas game = Harness.continueAt(3, 6, 6, 19, true);
		Harness.menuTab(game, 0);
		Harness.pressUntil(game, -3, "left from the stats", new Harness.Condition() {
			public boolean holds() {
				return game.menuTab != 0;
			}
		});
		assertEquals("it wraps to the system tab", 2, game.menuTab);
		Harness.pressUntil(game, -4, "right from the system tab", new Harness.Condition() {
			public boolean holds() {
				return game.menuTab != 2;
			}
		});
		assertEquals(0, game.menuTab);
		Harness.pressUntil(game, -4, "the magic tab", new Harness.Condition() {
			public boolean holds() {
				return game.menuTab == 1;
			}
		});
		// magicSel is only the cursor; magicIndex changes once 5 is pressed.
		Harness.pressUntil(game, -2, "the second magic", new Harness.Condition() {
			public boolean holds() {
				return game.magicSel == 1;
			}
		});
		Harness.pressUntil(game, 53, "it chosen", new Harness.Condition() {
			public boolean holds() {
				return game.magicIndex == 1;
			}
		});
		assertEquals("Set success", game.messageText);
		Harness.pressUntil(game, -4, "the system tab", new Harness.Condition() {
			public boolean holds() {
				return game.menuTab == 2;
			}
		});
		// menuItem stops as soon as menuPage leaves 0, which for Setting is page 1.
		Harness.menuItem(game, 0);
		assertEquals("Setting", 1, game.menuPage);
		Harness.pressUntil(game, -21, "back from Setting", new Harness.Condition() {
			public boolean holds() {
				return game.menuPage == 0;
			}
		});
		// Help opens its own page, number 2.
		Harness.menuItem(game, 1);
		assertEquals("Help", 2, game.menuPage);
		Harness.pressUntil(game, -21, "back from Help", new Harness.Condition() {
			public boolean holds() {
				return game.menuPage == 0;
			}
		});
		// Return closes the menu, taking screenState from 1 back to 0.
		Harness.menuItem(game, 3);
		assertEquals("Return: back to play", 0, game.screenState);
		Harness.pressUntil(game, -22, "the menu again", new Harness.Condition() {
			public boolean holds() {
				return game.screenState == 1;
			}
		});
		Harness.pressUntil(game, -21, "the left soft key", new Harness.Condition() {
			public boolean holds() {
				return game.screenState == 0;
			}
		});
		// Closing the menu leaves the game on the play screen.
		assertEquals(2, game.currentScreen);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
