import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A touch on the bottom-right corner jumps; on the bottom-left it casts the magic. */
public class TouchTest {
	@Test
	public void cornersJumpAndCast() throws Exception {
		// stage 3 with a full gas bar
		final GameCanvas game = Harness.continueWith(new int[] {3, 6, 999, 999, 100, 100, 0, 0, 5, 2, 30, 12, 6 * 16, 19 * 16, 0, 0, 0, 0, 0, 0, 0});
		// The point (230,300) lies in the bottom-right corner of the 240 by 320 screen. The jump
		// starts within the press and release.
		game.pointerPressed(230, 300);
		game.pointerReleased(230, 300);
		assertEquals("a jump", 2, game.playerState);
		Harness.waitFor("the landing", new Harness.Condition() {
			public boolean holds() {
				return game.playerState == 0;
			}
		}, 5000);
		game.pointerPressed(10, 300);
		game.pointerReleased(10, 300);
		// The cast is immediate: the full bar is spent before pointerReleased returns.
		assertEquals("the gas is spent", 0, game.gas);
		int phoenix = 0;
		for (int i = 0; i < game.effects.length; i++)
			if (game.effects[i][0] == 1 && game.effects[i][1] == 10) phoenix++;
		assertEquals("the Bloody Phoenix", 1, phoenix);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
