/*
 * Loads a strong hero onto stage 2 at tile (20, 9) with story progress 4, waits for an active
 * type-3 enemy, then strikes until the story reaches 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The keep's boss (enemy 3) fights on the top floor; killing it moves the story to 6. */
public class BossTest {
	@Test
	public void killingTheFirstBossSetsTheStory() throws Exception {
		final GameCanvas game = Harness.continueAt(2, 4, 20, 9, true);
		Harness.waitFor("the boss", new Harness.Condition() {
			public boolean holds() {
				// A row counts only when column 0 marks it active and column 1 holds type 3.
				for (int i = 0; i < game.enemies.length; i++)
					if (game.enemies[i][0] == 1 && game.enemies[i][1] == 3) return true;
				return false;
			}
		}, 5000);
		Harness.fight(game, "the boss's death", new Harness.Condition() {
			public boolean holds() {
				return game.storyProgress == 6;
			}
		}, 60000);
		assertEquals(6, game.storyProgress);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
