/*
 * Waits for the title menu and walks its selection up from 0, which wraps to 5, and down from 5,
 * which wraps to 0. It then steps down to item 3 and chooses it, checking the transition state and
 * then the help screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Up and down walk the six title items, wrapping; the right soft key chooses through the square transition. */
public class TitleMenuTest {
	@Test
	public void theMenuWrapsAndChooses() throws Exception {
		final GameCanvas game = Harness.start();
		Harness.waitFor("the title menu", Harness.title(game), 10000);
		assertEquals(0, game.titleSel);
		Harness.pressUntil(game, -1, "up from New Game", new Harness.Condition() {
			public boolean holds() {
				return game.titleSel != 0;
			}
		});
		assertEquals("it wraps to Exit", 5, game.titleSel);
		Harness.pressUntil(game, -2, "down from Exit", new Harness.Condition() {
			public boolean holds() {
				return game.titleSel != 5;
			}
		});
		assertEquals("and back to New Game", 0, game.titleSel);
		// Steps down to items 1, 2 and 3 one at a time; next is a final copy because the anonymous
		// condition can read only final locals.
		for (int item = 1; item <= 3; item++) {
			final int next = item;
			Harness.pressUntil(game, -2, "down", new Harness.Condition() {
				public boolean holds() {
					return game.titleSel == next;
				}
			});
		}
		// State -1 is the transition shown between choosing and the chosen screen, here help in
		// state 3.
		Harness.pressUntil(game, -22, "Help chosen", new Harness.Condition() {
			public boolean holds() {
				return game.screenState == -1;
			}
		});
		Harness.waitFor("the help screen", new Harness.Condition() {
			public boolean holds() {
				return game.screenState == 3;
			}
		}, 5000);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
