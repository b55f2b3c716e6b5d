/*
 * Continues on stage 1 at tile (32, 19) and walks right into contact type 50. It presses 5 until
 * dialog state 3 opens, then keeps pressing and counts how often the sentence index changes, and
 * finally waits for story progress 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The old man (object 50) speaks his lines (id 4); the chained trigger (id 3) raises the story to 3. */
public class DialogTest {
	@Test
	public void theOldMansDialogIsReadToItsEnd() throws Exception {
		final GameCanvas game = Harness.continueAt(1, 0, 32, 19, false);
		Harness.hold(game, -4, "the old man", new Harness.Condition() {
			public boolean holds() {
				return game.contactType == 50;
			}
		}, 10000);
		Harness.pressUntil(game, 53, "the dialog", new Harness.Condition() {
			public boolean holds() {
				return game.screenState == 3;
			}
		});
		int lines = 0, presses = 0;
		// The cap of 60 presses ends the loop even if the dialog never closes.
		while (game.screenState == 3 && presses++ < 60) {
			int line = game.sentenceIndex;
			Harness.press(game, 53);
			// A press that a frame swallowed leaves sentenceIndex unchanged and is not counted.
			if (game.sentenceIndex != line) lines++;
		}
		assertEquals(0, game.screenState);
		assertTrue("the dialog went through its lines", lines >= 2);
		Harness.waitFor("the story to move on", new Harness.Condition() {
			public boolean holds() {
				return game.storyProgress == 3;
			}
		}, 3000);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
