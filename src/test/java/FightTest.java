/*
 * A watcher thread records whether a spark of type 0, a spark of type 2, a standing stroke (action
 * 10) or a walking stroke (action 11) ever showed. The test walks right to within 40 pixels of the
 * ghoul, strikes while standing, checks the cooldown and measures the first hit. It then strikes
 * while walking and fights until the ghoul's slot is freed, and finally checks the stats that the
 * level-up left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The sword: a standing and a walking stroke at the pace of attackDelay; a hit takes life from the
 * ghoul and shows a spark; its death explodes and its experience raises the hero a level.
 */
public class FightTest {
	/**
	 * Volatile so that the test thread sees the flags the watcher thread sets.
	 */
	volatile boolean spark, explosion, standingStroke, walkingStroke;

	@Test
	public void swordHitsKillAndLevelUp() throws Exception {
		// stage 0 left of the ghoul: life 999, offence 20
		final GameCanvas game = Harness.continueWith(new int[] {0, 0, 999, 999, 100, 0, 0, 0, 20, 2, 30, 12, 36 * 16, 19 * 16, 0, 0, 0, 0, 0, 0, 0});
		final int ghoul = Harness.enemy(game, 1);
		Thread watch = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					for (int i = 0; i < game.sparks.length; i++)
						if (game.sparks[i][0] == 1) {
							spark |= game.sparks[i][1] == 0;
							explosion |= game.sparks[i][1] == 2;
						}
					standingStroke |= game.action == 10;
					walkingStroke |= game.action == 11;
					Thread.yield();
				}
			}
		};
		watch.start();
		Harness.hold(game, -4, "the ghoul in reach", new Harness.Condition() {
			public boolean holds() {
				return game.enemies[ghoul][3] - game.playerX < 40;
			}
		}, 10000);
		Harness.waitFor("him to stand", new Harness.Condition() {
			public boolean holds() {
				return game.playerState == 0;
			}
		}, 3000);
		int life = game.enemies[ghoul][10];
		Harness.pressUntil(game, 53, "a stroke", new Harness.Condition() {
			public boolean holds() {
				return game.action > 0;
			}
		});
		// Straight after a stroke, fireCooldown equals attackDelay. The next press returns 250 ms
		// later and finds the cooldown counting down but not yet at zero.
		assertEquals("the next stroke waits attackDelay", game.attackDelay, game.fireCooldown);
		Harness.press(game, 53);
		assertTrue("no stroke before its time", game.fireCooldown > 0 && game.fireCooldown < game.attackDelay);
		Harness.waitFor("the hit", new Harness.Condition() {
			public boolean holds() {
				return game.enemies[ghoul][10] < game.enemies[ghoul][11];
			}
		}, 3000);
		int damage = life - game.enemies[ghoul][10];
		// With offence 20 the accepted range is 16 to 25.
		assertTrue("a hit takes the offence, give or take 4: " + damage, damage >= 20 - 4 && damage <= 20 + 1 + 4);
		Harness.holdFor(game, -3, 300);
		// Right stays held through the presses below, so the stroke is made while walking.
		game.keyPressed(-4);
		Harness.pressUntil(game, 53, "a stroke while walking", new Harness.Condition() {
			public boolean holds() {
				return walkingStroke;
			}
		});
		game.keyReleased(-4);
		Harness.fightNear(game, ghoul, "the ghoul's death", new Harness.Condition() {
			public boolean holds() {
				return game.enemies[ghoul][0] == 0;
			}
		}, 90000);
		assertEquals("the ghoul is dead", 0, game.enemies[ghoul][0]);
		// The pause gives the watcher time to catch the explosion spark before it is stopped.
		Thread.sleep(300);
		watch.interrupt();
		assertTrue("a spark at the hit", spark);
		assertTrue("an explosion at the death", explosion);
		assertTrue(standingStroke);
		assertTrue(walkingStroke);
		// The hero was saved at level 0 with 0 experience, offence 20, defence 2 and maximum life
		// 999. One level leaves 60 experience and raises offence by 2, defence by 1 and maximum
		// life by 1.
		assertEquals("100 experience: one level", 1, game.rating);
		assertEquals(60, game.experience);
		assertEquals(22, game.offence);
		assertEquals(3, game.defence);
		assertEquals(1000, game.maxHealth);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
