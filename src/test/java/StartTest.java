/*
 * Starts the game and checks the 240 by 320 canvas and the logo screen with its first image
 * loaded. It then waits for the title menu and checks that it stays there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void logoThenTitleMenu() throws Exception {
		final GameCanvas game = Harness.start();
		assertEquals(240, game.getWidth());
		assertEquals(320, game.getHeight());
		assertEquals("the logo shows first", 0, game.currentScreen);
		assertTrue(game.images[0] != null);
		Harness.waitFor("the title menu", Harness.title(game), 10000);
		// Waiting a second shows the title menu (screen 1, state -2) is stable and not just
		// passing.
		Thread.sleep(1000);
		assertEquals(1, game.currentScreen);
		assertEquals(-2, game.screenState);
		assertFalse(Harness.printed(), Harness.gameThrew());
		// The game's printed output must not contain a load failure.
		assertFalse(Harness.printed(), Harness.printed().contains("can not load"));
	}
}
