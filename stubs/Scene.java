/*
 * Stand-in for the handset's SMS billing service (the level-pass message).
 * It sends nothing and answers unpaid: status() is 0, "send failed".
 * Only a test's own call to setStatus may make it answer otherwise.
 */
public class Scene {
	private static int status = 0;

	public void send() {
	}

	/** 0 failed, 2 sent, else sending */
	public static int status() {
		return status;
	}

	public static void setStatus(int value) {
		status = value;
	}
}
