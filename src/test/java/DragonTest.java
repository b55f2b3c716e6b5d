import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The dragon (enemy 6) dies to the victory text; its "Back" returns to the title. */
public class DragonTest {
	@Test
	public void theDragonsDeathEndsTheGame() throws Exception {
		// Stage 7, story 12, tile (25, 19), strong hero.
		final GameCanvas game = Harness.continueAt(7, 12, 25, 19, true);
		// it flies up out of reach of the sword now and then: jump and strike
		for (int i = 0; i < 200 && game.currentScreen != 6; i++) {
			Harness.press(game, 35);
			Harness.press(game, 53);
		}
		assertEquals("the victory text", 6, game.currentScreen);
		// -21 is the left soft key, "Back".
		Harness.pressUntil(game, -21, "the title", new Harness.Condition() {
			public boolean holds() {
				return game.currentScreen == 1;
			}
		});
		Harness.waitFor("the title menu", Harness.title(game), 5000);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
