/*
 * Starts the MIDlet and waits for the title menu, with no "load action failed" message printed. It
 * checks that enemy animations 0 to 6 are stored under their own ids, that object animations 46 to
 * 49 exist, and that the music player has reached PREFETCHED.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class DataTest {
	@Test
	public void tablesAndTuneLoadAtStart() throws Exception {
		final GameCanvas game = Harness.start();
		Harness.waitFor("the title menu", Harness.title(game), 10000);
		assertFalse(Harness.printed().contains("load action failed"));
		for (int id = 0; id <= 6; id++)
			assertEquals(id, ((Animation) game.enemyAnimations.get(new Integer(id))).id);
		for (int id = 46; id <= 49; id++)
			assertNotNull(game.objectAnimations.get(new Integer(id)));
		// the tune is created at the title; it plays once music is switched on (Settings)
		Harness.waitFor("the tune", new Harness.Condition() {
			public boolean holds() {
				return game.music != null;
			}
		}, 10000);
		assertEquals(Player.PREFETCHED, game.music.getState());
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
