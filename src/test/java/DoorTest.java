/*
 * Walks right from tile (8, 19) on stage 0 until contact type 40. It checks that holding right no
 * longer moves the hero and that the door's column 4 is 0, presses 5 until it turns 1, then walks
 * on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The gate's door (object 40) stops the hero until 5 runs its trigger (id 1) and opens it. */
public class DoorTest {
	@Test
	public void theDoorOpensAtItsTrigger() throws Exception {
		final GameCanvas game = Harness.continueAt(0, 0, 8, 19, false);
		Harness.hold(game, -4, "the door", new Harness.Condition() {
			public boolean holds() {
				return game.contactType == 40;
			}
		}, 10000);
		// The door's slot is taken from currentObject while the contact still holds, so its row
		// can be read later.
		final int door = game.currentObject;
		int x = game.playerX;
		Harness.holdFor(game, -4, 600);
		assertEquals("the closed door stops him", x, game.playerX);
		assertEquals(0, game.objects[door][4]);
		Harness.pressUntil(game, 53, "the door to open", new Harness.Condition() {
			public boolean holds() {
				return game.objects[door][4] == 1;
			}
		});
		Harness.holdFor(game, -4, 1000);
		// He must end more than 40 pixels right of the value in the door's column 2.
		assertTrue("he walks through", game.playerX > game.objects[door][2] + 40);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
