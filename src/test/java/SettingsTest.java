/*
 * Opens Settings from the title menu and switches the music on and then off, checking the player's
 * state each time. It moves to the volume line and pushes the volume to each end, with one extra
 * press at each end. Last it goes back to the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;

/** Settings: "Modify" switches the music, left/right set the volume within 0-99, "Back" returns. */
public class SettingsTest {
	@Test
	public void musicAndVolume() throws Exception {
		final GameCanvas game = Harness.start();
		Harness.choose(game, 2);
		Harness.waitFor("Settings", new Harness.Condition() {
			public boolean holds() {
				return game.screenState == 2;
			}
		}, 10000);
		// Presses repeat until the flag reads on, so the test does not depend on the setting it
		// starts with.
		Harness.pressUntil(game, -22, "the music on", new Harness.Condition() {
			public boolean holds() {
				return game.musicOn;
			}
		});
		assertEquals(Player.STARTED, game.music.getState());
		Harness.pressUntil(game, -22, "the music off", new Harness.Condition() {
			public boolean holds() {
				return !game.musicOn;
			}
		});
		assertFalse(game.music.getState() == Player.STARTED);
		// Down moves the selection from the music line to the volume line, index 1.
		Harness.pressUntil(game, -2, "the volume line", new Harness.Condition() {
			public boolean holds() {
				return game.settingSel == 1;
			}
		});
		// Right taps raise the volume one step at a time until it reads 99.
		Harness.tapUntil(game, -4, "the top of the volume", new Harness.Condition() {
			public boolean holds() {
				return game.volume == 99;
			}
		}, 120);
		// One more press past the top must leave the value clamped at 99.
		Harness.press(game, -4);
		assertEquals("held at 99", 99, game.volume);
		// Left taps lower it all the way to 0, where a further press must not go below.
		Harness.tapUntil(game, -3, "the bottom of the volume", new Harness.Condition() {
			public boolean holds() {
				return game.volume == 0;
			}
		}, 220);
		Harness.press(game, -3);
		assertEquals("held at 0", 0, game.volume);
		Harness.pressUntil(game, -21, "back to the menu", new Harness.Condition() {
			public boolean holds() {
				return game.screenState != 2;
			}
		});
		Harness.waitFor("the title menu", Harness.title(game), 5000);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
