import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each sword hit fills the gas bar by 5; * with the bar short does nothing; with it full * casts
 * the chosen magic and empties it: the Bloody Phoenix strikes the boss, 0 switches to Yan
 * Bing-Shuang, eight flames around the hero.
 */
public class MagicTest {
	/**
	 * This is written inside conditions the harness polls. Volatile makes the latest write visible
	 * to the test whatever thread polled.
	 */
	volatile int phoenixHurt;

	/**
	 * Counts live effects (column 0 is 1) of one type. Type 10 is the phoenix and type 11 a flame.
	 */
	int count(GameCanvas game, int type) {
		int n = 0;
		for (int i = 0; i < game.effects.length; i++)
			if (game.effects[i][0] == 1 && game.effects[i][1] == type) n++;
		return n;
	}

	void fillTheBar(final GameCanvas game, int boss) throws Exception {
		int gas = game.gas;
		Harness.fightNear(game, boss, "a hit", new Harness.Condition() {
			public boolean holds() {
				return game.gas > 0;
			}
		}, 20000);
		// This is checked right after the first hit, so a hit that adds anything other than 5
		// fails here.
		assertEquals("a hit gives 5", gas + 5, game.gas);
		Harness.fightNear(game, boss, "a full bar", new Harness.Condition() {
			public boolean holds() {
				return game.gas == game.maxGas;
			}
		}, 60000);
	}

	@Test
	public void gasFillsAndBothMagicsCast() throws Exception {
		// stage 4 before the throne's boss, gas empty
		final GameCanvas game = Harness.continueWith(new int[] {4, 6, 30000, 30000, 100, 0, 0, 0, 5, 2, 30, 12, 24 * 16, 19 * 16, 0, 0, 0, 0, 0, 0, 0});
		final int boss = Harness.enemy(game, 5);
		Harness.press(game, 42);
		Thread.sleep(200);
		// 200 ms after a press of 42 with the gas at 0, neither magic may have appeared.
		assertEquals("nothing without gas", 0, count(game, 10) + count(game, 11));
		fillTheBar(game, boss);
		final int life = game.enemies[boss][10];
		Harness.pressUntil(game, 42, "the phoenix", new Harness.Condition() {
			public boolean holds() {
				// Damage is measured only while exactly one phoenix is on screen, so a hit after
				// it ends is not charged to it.
				if (count(game, 10) == 1) phoenixHurt = life - game.enemies[boss][10];
				return game.gas == 0;
			}
		});
		Harness.waitFor("the phoenix to strike", new Harness.Condition() {
			public boolean holds() {
				if (count(game, 10) == 1) phoenixHurt = life - game.enemies[boss][10];
				return phoenixHurt > 10;
			}
		}, 3000);
		assertEquals(0, game.gas);
		Harness.pressUntil(game, 48, "the other magic", new Harness.Condition() {
			public boolean holds() {
				return game.magicIndex == 1;
			}
		});
		// The phoenix emptied the bar, so it must be filled again before the flames can be cast.
		fillTheBar(game, boss);
		Harness.pressUntil(game, 42, "the flames", new Harness.Condition() {
			public boolean holds() {
				return count(game, 11) == 8;
			}
		});
		assertEquals(0, game.gas);
		assertTrue(game.currentScreen == 2);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
