/*
 * Drives one walk across stage 6 with held keys and reads the hero and the static camera as it
 * goes. It checks turning, the stop at a wall, both jumps, the fall and the slopes. At the right
 * edge it checks that the camera stops, then walks back to see the camera follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking, turning, walls, the jump through a one-way ledge, falling off it, the slopes and the camera, on stage 6. */
public class MovingTest {
	/**
	 * Fields rather than locals, because the anonymous conditions assign them and Java lets inner
	 * classes assign only fields.
	 */
	int lowest, highest;
	boolean fell;

	@Test
	public void moveAcrossTheGallery() throws Exception {
		final GameCanvas game = Harness.continueAt(6, 12, 6, 19, true);
		Harness.holdFor(game, -3, 300);
		assertEquals("turned left", 1, game.facing);
		assertTrue("walked left", game.playerX < 6 * 16);
		assertEquals("the camera stays at the left edge", 0, GameCanvas.cameraX);
		Harness.holdFor(game, -4, 1500);
		// The wall's left side is at 160, so his x stays short of it while his half width plus one
		// step reaches it.
		assertTrue("the wall stops him at " + game.playerX, game.playerX < 10 * 16 && game.playerX + (game.playerWidth >> 1) + game.moveSpeed >= 10 * 16);
		Harness.pressUntil(game, 35, "a jump", new Harness.Condition() {
			public boolean holds() {
				return game.playerState == 2;
			}
		});
		// 15*16+4 is 244, which puts him past the ledge's start before the second jump.
		Harness.hold(game, -4, "over the wall and under the ledge", new Harness.Condition() {
			public boolean holds() {
				return game.playerX >= 15 * 16 + 4;
			}
		}, 10000);
		assertEquals("turned right", 0, game.facing);
		assertTrue("the camera follows", GameCanvas.cameraX > 0);
		Harness.waitFor("him to stand", new Harness.Condition() {
			public boolean holds() {
				return game.playerState == 0;
			}
		}, 3000);
		Harness.pressUntil(game, 35, "the jump", new Harness.Condition() {
			public boolean holds() {
				return game.playerState == 2;
			}
		});
		assertTrue("the rise counts down from jumpPower", game.jumpCounter < game.jumpPower);
		highest = game.playerY;
		Harness.waitFor("the landing on the ledge", new Harness.Condition() {
			public boolean holds() {
				// A smaller y is higher, so the minimum taken on every poll is the top of the arc.
				highest = Math.min(highest, game.playerY);
				return game.playerState == 0;
			}
		}, 5000);
		assertTrue("he rose through the ledge", highest < 15 * 16);
		assertEquals("and stands on it", 15 * 16, game.playerY);
		Harness.hold(game, -4, "the fall off its end and the landing", new Harness.Condition() {
			public boolean holds() {
				// The flag latches with |= because the falling state is over by the time he lands
				// at 304.
				fell |= game.playerState == 3;
				return fell && game.playerY == 19 * 16;
			}
		}, 5000);
		// The floor at 304 is the starting minimum, so any climb lowers it.
		lowest = 19 * 16;
		Harness.hold(game, -4, "over the slopes", new Harness.Condition() {
			public boolean holds() {
				lowest = Math.min(lowest, game.playerY);
				return game.playerX > 44 * 16;
			}
		}, 15000);
		// A minimum of 240 shows the slope took him up to the top of the wall.
		assertEquals("up the slope onto the wall", 15 * 16, lowest);
		assertEquals("and down again", 19 * 16, game.playerY);
		Harness.hold(game, -4, "the camera at the right edge", new Harness.Condition() {
			public boolean holds() {
				// 60*16-240 is 720, the map's 60 tiles of 16 less the 240-pixel canvas width.
				return GameCanvas.cameraX == 60 * 16 - 240;
			}
		}, 10000);
		Harness.holdFor(game, -4, 500);
		assertEquals("it stops at the edge", 60 * 16 - 240, GameCanvas.cameraX);
		Harness.hold(game, -3, "the camera to follow him back", new Harness.Condition() {
			public boolean holds() {
				// Below 520 means the camera has come back at least 200 pixels from the edge.
				return GameCanvas.cameraX < 60 * 16 - 240 - 200;
			}
		}, 30000);
		assertEquals(6, game.stage);
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
