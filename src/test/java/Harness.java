import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts FrostMIDlet in MicroEmulator's headless host and drives it as a player would. */
public final class Harness {
	/**
	 * Everything printed to stdout and stderr is kept here for printed() and gameThrew().
	 */
	public static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	public static GameCanvas start() throws Exception {
		// Autoflush, so each line reaches the buffer as soon as it is printed.
		PrintStream tee = new PrintStream(new TeeStream(System.err, output), true);
		System.setErr(tee);
		System.setOut(new PrintStream(new TeeStream(System.out, output), true));
		Headless.main(new String[] {"--device", "device/frost.xml", "--usesystemclassloader", "FrostMIDlet"});
		// 200 polls of 50 ms give the canvas up to 10 s to appear.
		for (int i = 0; i < 200; i++) {
			if (FrostMIDlet.midlet != null && Display.getDisplay(FrostMIDlet.midlet).getCurrent() instanceof GameCanvas)
				return (GameCanvas) Display.getDisplay(FrostMIDlet.midlet).getCurrent();
			Thread.sleep(50);
		}
		throw new AssertionError("the MIDlet did not show its canvas");
	}

	public interface Condition {
		boolean holds();
	}

	/**
	 * Polls every 20 ms; a condition that already holds returns at once, and a timeout throws an
	 * AssertionError naming what.
	 */
	public static void waitFor(String what, Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key with the handset's code, a few frames apart. */
	public static void press(GameCanvas game, int code) throws Exception {
		// 150 ms down and 100 ms after the release, so each press takes about 250 ms.
		game.keyPressed(code);
		Thread.sleep(150);
		game.keyReleased(code);
		Thread.sleep(100);
	}

	/** True when a stack trace printed so far runs through the game's own classes (the host's MIDI line aside). */
	public static boolean gameThrew() {
		String header = "";
		String[] lines = printed().split("\n");
		for (int i = 0; i < lines.length; i++) {
			// header is the last line that is neither a stack frame nor a "Caused by" line.
			if (!lines[i].startsWith("\t") && !lines[i].startsWith(" ") && !lines[i].startsWith("Caused by")) header = lines[i];
			// A frame in one of the game's classes counts unless its trace is headed by a
			// MidiUnavailableException.
			if (lines[i].matches("\\s+at (GameCanvas|Entity|Animation|HudRenderer|TrigerManager|FrostMIDlet|Scene)\\..*")
					&& header.indexOf("MidiUnavailableException") < 0) return true;
		}
		return false;
	}

	/** Presses a key until the game answers (a frame may swallow a press, as on a handset). */
	public static void pressUntil(GameCanvas game, int code, String what, Condition until) throws Exception {
		// Up to 10 presses, each followed by up to 500 ms of watching, then one more second before
		// failing.
		for (int i = 0; i < 10 && !until.holds(); i++) {
			press(game, code);
			for (int j = 0; j < 10 && !until.holds(); j++)
				Thread.sleep(50);
		}
		waitFor(what, until, 1000);
	}

	/** Short taps, one a frame or so, until the game answers. */
	public static void tapUntil(GameCanvas game, int code, String what, Condition until, int most) throws Exception {
		// Each tap takes 120 ms.
		for (int i = 0; i < most && !until.holds(); i++) {
			game.keyPressed(code);
			Thread.sleep(80);
			game.keyReleased(code);
			Thread.sleep(40);
		}
		waitFor(what, until, 1000);
	}

	/** Holds a key down until the condition holds, then lets it go. */
	public static void hold(GameCanvas game, int code, String what, Condition until, long millis) throws Exception {
		game.keyPressed(code);
		try {
			waitFor(what, until, millis);
		} finally {
			game.keyReleased(code);
		}
	}

	/** Holds a key down for a while. */
	public static void holdFor(GameCanvas game, int code, long millis) throws Exception {
		game.keyPressed(code);
		Thread.sleep(millis);
		game.keyReleased(code);
		Thread.sleep(100);
	}

	/**
	 * Leaves a saved game as the in-game menu's Save writes it (record store "Frost") and
	 * chooses Continue in the title: play starts on that stage, at that tile, with that story
	 * progress; a strong hero is at level 99 with the most offence and life.
	 */
	public static GameCanvas continueAt(int stage, int storyProgress, int column, int row, boolean strong) throws Exception {
		// A strong hero has life 30000, level 99 and offence 120; otherwise life 999, level 0 and
		// offence 5.
		int life = strong ? 30000 : 999;
		// The order is stage, story, maximum life, life, maximum gas, gas, then level at 7,
		// offence at 8, defence at 9, and x and y in pixels at 12 and 13.
		return continueWith(new int[] {stage, storyProgress, life, life, 100, 0, 0, strong ? 99 : 0, strong ? 120 : 5, 2, 30, 12, column * 16, row * 16, 0, 0, 0, 0, 0, 0, 0});
	}

	/** As continueAt, with every saved value given in saveGame's order. */
	public static GameCanvas continueWith(int[] saved) throws Exception {
		final GameCanvas game = start();
		waitFor("the title menu", title(game), 10000);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		for (int i = 0; i < saved.length; i++)
			out.writeInt(saved[i]);
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("Frost", true);
		// setRecord only replaces an existing record 1.
		store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		// -2 moves the title cursor down, so this assumes the cursor starts on item 0.
		pressUntil(game, -2, "Continue selected", new Condition() {
			public boolean holds() {
				return game.titleSel == 1;
			}
		});
		pressUntil(game, 53, "Continue chosen", new Condition() {
			public boolean holds() {
				// screenState leaves -2, the title menu, once an item is chosen.
				return game.screenState != -2;
			}
		});
		waitPlaying(game, saved[0]);
		return game;
	}

	public static void waitPlaying(final GameCanvas game, final int stage) throws Exception {
		waitFor("play on stage " + stage, new Condition() {
			public boolean holds() {
				// playerState 0 is also required, so the hero is standing before the test acts.
				return game.currentScreen == 2 && game.screenState == 0 && game.stage == stage && game.playerState == 0;
			}
		}, 15000);
	}

	/** Moves the title menu's cursor to an item and chooses it with 5. */
	public static void choose(final GameCanvas game, final int item) throws Exception {
		waitFor("the title menu", title(game), 15000);
		// Only up presses are used, so reaching an item below the cursor relies on the menu
		// wrapping around.
		while (game.titleSel != item) {
			final int at = game.titleSel;
			pressUntil(game, -1, "the cursor to move up", new Condition() {
				public boolean holds() {
					return game.titleSel != at;
				}
			});
		}
		pressUntil(game, 53, "item " + item + " chosen", new Condition() {
			public boolean holds() {
				return game.screenState != -2;
			}
		});
	}

	/** Opens the in-game menu (right soft key) on a tab: 0 stats, 1 magic, 2 system. */
	public static void menuTab(final GameCanvas game, final int tab) throws Exception {
		// -22 is the right soft key.
		pressUntil(game, -22, "the in-game menu", new Condition() {
			public boolean holds() {
				return game.screenState == 1;
			}
		});
		while (game.menuTab != tab) {
			final int at = game.menuTab;
			// -4 steps to the next tab.
			pressUntil(game, -4, "the next tab", new Condition() {
				public boolean holds() {
					return game.menuTab != at;
				}
			});
		}
	}

	/** In the system tab: moves to an item (Setting, Help, Save, Return, Back To Menu) and chooses it. */
	public static void menuItem(final GameCanvas game, final int item) throws Exception {
		while (game.menuItem != item) {
			final int at = game.menuItem;
			pressUntil(game, -2, "the next item", new Condition() {
				public boolean holds() {
					return game.menuItem != at;
				}
			});
		}
		// Cleared so that a message raised by this choice is not confused with an earlier one.
		game.messageTimer = 0;
		pressUntil(game, 53, "item " + item, new Condition() {
			public boolean holds() {
				// The choice has answered once it shows a message, opens a page, closes the menu
				// or leaves play.
				return game.messageTimer > 0 || game.menuPage != 0 || game.screenState != 1 || game.currentScreen != 2;
			}
		});
	}

	/** Settings: switches the music on and goes back to the title menu. */
	public static void musicOn(final GameCanvas game) throws Exception {
		choose(game, 2);
		waitFor("Settings", new Condition() {
			public boolean holds() {
				return game.screenState == 2;
			}
		}, 10000);
		pressUntil(game, -22, "the music on", new Condition() {
			public boolean holds() {
				return game.musicOn;
			}
		});
		pressUntil(game, -21, "back to the menu", new Condition() {
			public boolean holds() {
				return game.screenState != 2;
			}
		});
		waitFor("the title menu", title(game), 10000);
	}

	public static Condition title(final GameCanvas game) {
		return new Condition() {
			public boolean holds() {
				return game.currentScreen == 1 && game.screenState == -2;
			}
		};
	}

	public static Condition playing(final GameCanvas game, final int stage) {
		return new Condition() {
			public boolean holds() {
				return game.currentScreen == 2 && game.screenState == 0 && game.stage == stage;
			}
		};
	}

	/** Waits for an enemy of the type to appear and returns its slot. */
	public static int enemy(final GameCanvas game, final int type) throws Exception {
		// An array, so that the anonymous Condition can write the slot back.
		final int[] slot = {-1};
		waitFor("enemy " + type, new Condition() {
			public boolean holds() {
				for (int i = 0; i < game.enemies.length; i++)
					if (game.enemies[i][0] == 1 && game.enemies[i][1] == type) {
						slot[0] = i;
						return true;
					}
				return false;
			}
		}, 5000);
		return slot[0];
	}

	/** Keeps facing an enemy within the sword's reach and strikes until the condition holds. */
	public static void fightNear(final GameCanvas game, final int enemy, String what, Condition until, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!until.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out fighting for " + what);
			// A positive gap means the enemy is to his right; the gap is measured to 12 pixels
			// past the enemy's x.
			int gap = game.enemies[enemy][3] + 12 - game.playerX;
			// He walks when facing away or more than 30 pixels off: facing 0 is toward the right
			// (-4), facing 1 toward the left (-3).
			if (gap > 0 && game.facing != 0 || gap > 30)
				walkToward(game, enemy, -4);
			else if (gap < 0 && game.facing != 1 || gap < -30)
				walkToward(game, enemy, -3);
			press(game, 53);
		}
	}

	private static void walkToward(final GameCanvas game, final int enemy, int code) throws Exception {
		game.keyPressed(code);
		// At most 20 steps of 50 ms, one second, before the key is released.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			int gap = game.enemies[enemy][3] + 12 - game.playerX;
			if (gap >= 0 && gap <= 30 && game.facing == 0 || gap <= 0 && gap >= -30 && game.facing == 1) break;
		}
		game.keyReleased(code);
	}

	/** Presses 5 (attack) until the condition holds. */
	public static void fight(GameCanvas game, String what, Condition until, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!until.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out fighting for " + what);
			press(game, 53);
		}
	}

	public static String printed() {
		// Locks the same object as TeeStream, so a byte is never read half-written.
		synchronized (output) {
			return output.toString();
		}
	}

	private static final class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		public void write(int c) throws java.io.IOException {
			a.write(c);
			// The console gets the byte unlocked; the buffer gets it under its lock.
			synchronized (b) {
				b.write(c);
			}
		}
	}
}
