/*
 * A background thread samples every enemy and effect slot in a loop, recording per common type the
 * states it showed, whether it closed on the hero in state 1, and whether it drew away while under
 * a quarter of its life. The test walks right past x 576, then holds left and waits until all four
 * types have shown states 0, 1 and 2, along with effects 2, 7 and either 4 or 5. Finally it cuts
 * each active enemy to a fifth of its life and allows 45 seconds for every type to flee.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each common enemy (0 bat, 1 ghoul, 2 knight, 4 archer, all on stage 5) idles, comes toward the
 * hero, attacks with its effect, and runs from him once its life is under a quarter.
 */
public class EnemyAiTest {
	static final int[] TYPES = {0, 1, 2, 4};
	/**
	 * Indexed directly by enemy type, so slot 3 stays unused.
	 */
	final boolean[][] seen = new boolean[5][4];     // [type][state]
	final boolean[] closer = new boolean[5], away = new boolean[5], effect = new boolean[13];
	final int[] lastGap = new int[5];

	void sample(GameCanvas game) {
		for (int i = 0; i < game.enemies.length; i++) {
			short[] e = game.enemies[i];
			// Inactive slots, type 3 and types above 4 are skipped.
			if (e[0] != 1 || e[1] > 4 || e[1] == 3) continue;
			int type = e[1], state = e[2], gap = Math.abs(e[3] - game.playerX);
			seen[type][state] = true;
			if (state == 1 && gap < lastGap[type]) closer[type] = true;
			// Example: life 10 of 60 is under 60 / 4 = 15. A growing gap in state 2 is not counted
			// as fleeing.
			if (e[10] < e[11] / 4 && state != 2 && gap > lastGap[type]) away[type] = true;
			lastGap[type] = gap;
		}
		for (int i = 0; i < game.effects.length; i++)
			if (game.effects[i][0] == 1 && game.effects[i][1] > 1 && game.effects[i][1] < 13) effect[game.effects[i][1]] = true;
	}

	boolean fled() {
		for (int t = 0; t < TYPES.length; t++)
			if (!away[TYPES[t]]) return false;
		return true;
	}

	String report() {
		String r = "";
		for (int t = 0; t < TYPES.length; t++)
			r += " type " + TYPES[t] + ": " + away[TYPES[t]];
		return r;
	}

	@Test
	public void commonEnemiesComeAttackAndFlee() throws Exception {
		final GameCanvas game = Harness.continueAt(5, 12, 6, 29, true);
		Thread watch = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					sample(game);
					Thread.yield();
				}
			}
		};
		watch.start();
		Harness.hold(game, -4, "all four in sight", new Harness.Condition() {
			public boolean holds() {
				return game.playerX > 36 * 16;
			}
		}, 20000);
		Harness.holdFor(game, -3, 1200);
		Harness.waitFor("every type to come and strike", new Harness.Condition() {
			public boolean holds() {
				for (int t = 0; t < TYPES.length; t++)
					if (!seen[TYPES[t]][0] || !seen[TYPES[t]][1] || !closer[TYPES[t]] || !seen[TYPES[t]][2]) return false;
				return effect[2] && effect[7] && (effect[4] || effect[5]);
			}
		}, 60000);
		for (int i = 0; i < game.enemies.length; i++)
			if (game.enemies[i][0] == 1) game.enemies[i][10] = (short) (game.enemies[i][11] / 5);
		long end = System.currentTimeMillis() + 45000;
		while (!fled() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue("every type runs from the hero: " + report(), fled());
		watch.interrupt();
		assertTrue(game.currentScreen == 2);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
