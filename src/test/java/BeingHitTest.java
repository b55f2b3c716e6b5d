import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ghoul's claw takes its power less the hero's defence and makes him flinch; at no life a
 * spare life brings him back with full life; a fall into the pit with none left is GAME OVER,
 * whose "BACK" returns to the title.
 */
public class BeingHitTest {
	@Test
	public void hitsDeathSpareLifeAndGameOver() throws Exception {
		// stage 0 near the ghoul: life 60 of 100, defence 2
		final GameCanvas game = Harness.continueWith(new int[] {0, 0, 100, 60, 100, 0, 0, 0, 5, 2, 30, 12, 47 * 16, 19 * 16, 0, 0, 0, 0, 0, 0, 0});
		assertEquals("a new or continued game has no spare life", 0, game.spareLives);
		Harness.waitFor("the first hit", new Harness.Condition() {
			public boolean holds() {
				return game.life < 60;
			}
		}, 20000);
		// 25 less 2 is 23 taken, leaving 37; a change to defence or to the claw's power changes
		// this number.
		assertEquals("the claw's 25 less defence 2", 60 - 23, game.life);
		assertEquals("he flinches", 5, game.playerState);
		// A spare life is given here so that the next death brings him back instead of ending the
		// game.
		game.spareLives = 1;
		Harness.waitFor("death and the spare life", new Harness.Condition() {
			public boolean holds() {
				return game.spareLives == 0;
			}
		}, 30000);
		assertEquals("back with full life", game.maxHealth, game.life);
		assertEquals(2, game.currentScreen);
		// With no spare life left, walking right into the pit must end on screen 4, GAME OVER.
		Harness.hold(game, -4, "the fall into the pit", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen == 4;
			}
		}, 20000);
		assertTrue("he fell off the bottom", game.playerY >= 19 * 16);
		Harness.pressUntil(game, -21, "BACK", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen != 4;
			}
		});
		Harness.waitFor("the title menu", Harness.title(game), 5000);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
