/*
 * Puts the hero in the keep near the lift and waits for him to stand on it. It then presses up
 * twice, once for each floor, and waits out each ride. Last it checks the lift's final offset and
 * the hero's height on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The keep's lift (object 12) carries the hero up floor by floor as the story allows. */
public class LiftTest {
	@Test
	public void theLiftIsRiddenToTheTop() throws Exception {
		final GameCanvas game = Harness.continueAt(2, 4, 11, 35, false);
		Harness.waitFor("the hero on the lift", new Harness.Condition() {
			public boolean holds() {
				return game.contactType == 12 && game.playerState == 0;
			}
		}, 5000);
		// Read once the contact holds, so lift stays the lift's row in objects for the whole test.
		final int lift = game.currentObject;
		assertEquals(544, game.objects[lift][4]);
		for (int floor = 0; floor < 2; floor++) {
			final int before = game.objects[lift][4];
			Harness.pressUntil(game, -1, "the lift to move", new Harness.Condition() {
				public boolean holds() {
					return game.playerState == 13;
				}
			});
			// A ride counts only once state 13 has ended and column 4 has changed, so a press that
			// has not moved the lift yet is not taken as a floor.
			Harness.waitFor("the lift to stop", new Harness.Condition() {
				public boolean holds() {
					return game.playerState != 13 && game.objects[lift][4] != before;
				}
			}, 5000);
		}
		assertEquals(128, game.objects[lift][4]);
		// With the offset at 128, the hero stands 116 below column 3.
		assertEquals(game.objects[lift][3] + 128 - 12, game.playerY);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
