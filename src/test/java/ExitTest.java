/*
 * Starts the MIDlet, switches music on through Settings and checks that the player is STARTED. It
 * then chooses title item 5, waits for FrostMIDlet.midlet to become null, and checks that musicOn
 * is false and the player is no longer started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Exit in the title stops the music and ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		final GameCanvas game = Harness.start();
		Harness.musicOn(game);
		assertEquals(Player.STARTED, game.music.getState());
		Harness.choose(game, 5);
		Harness.waitFor("the MIDlet to end", new Harness.Condition() {
			public boolean holds() {
				return FrostMIDlet.midlet == null;
			}
		}, 10000);
		assertFalse(game.musicOn);
		assertTrue("the music stopped", game.music.getState() != Player.STARTED);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
