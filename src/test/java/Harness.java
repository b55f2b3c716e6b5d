import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts FrostMIDlet in MicroEmulator's headless host and drives it as a player would. */
public final class Harness {
	public static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	public static GameCanvas start() throws Exception {
		PrintStream tee = new PrintStream(new TeeStream(System.err, output), true);
		System.setErr(tee);
		System.setOut(new PrintStream(new TeeStream(System.out, output), true));
		Headless.main(new String[] {"--device", "device/frost.xml", "--usesystemclassloader", "FrostMIDlet"});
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

	public static void waitFor(String what, Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key with the handset's code, a few frames apart. */
	public static void press(GameCanvas game, int code) throws Exception {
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
			if (!lines[i].startsWith("\t") && !lines[i].startsWith(" ") && !lines[i].startsWith("Caused by")) header = lines[i];
			if (lines[i].matches("\\s+at (GameCanvas|Entity|Animation|HudRenderer|TrigerManager|FrostMIDlet|Scene)\\..*")
					&& header.indexOf("MidiUnavailableException") < 0) return true;
		}
		return false;
	}

	public static String printed() {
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
			synchronized (b) {
				b.write(c);
			}
		}
	}
}
