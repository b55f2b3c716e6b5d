import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The HUD's life bar (red) and gas bar (green) are as long as the hero's life and gas, out of 35 pixels. */
public class HudTest {
	static int pixel(int x, int y) {
		// Reads the frame the emulator shows.
		Image screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte.
		return rgb[0] & 0xffffff;
	}

	static boolean red(int c) {
		// R above 0xe0 and G at most 0x20; B counts only when G is exactly 0x20.
		return (c >> 16) > 0xe0 && (c & 0xffff) < 0x2020;
	}

	static boolean green(int c) {
		// G above 0xe0 and R at most 0x20; B counts only when R is exactly 0x20.
		return (c >> 8 & 0xff) > 0xe0 && (c & 0xff00ff) < 0x200020;
	}

	@Test
	public void barsShowLifeAndGas() throws Exception {
		// stage 3: life 50 of 100, gas 40 of 100
		final GameCanvas game = Harness.continueWith(new int[] {3, 6, 100, 50, 100, 40, 0, 0, 5, 2, 30, 12, 6 * 16, 19 * 16, 0, 0, 0, 0, 0, 0, 0});
		Thread.sleep(500);
		// The bars start at x 35. Life fills 35 * 50 / 100 = 17 pixels, x 35 to 51; x 52 is left
		// unchecked for rounding.
		assertTrue("life to 35*50/100 = 17 pixels", red(pixel(35, 17)) && red(pixel(35 + 16, 17)) && !red(pixel(35 + 18, 17)));
		// Gas fills x 35 to 48 on row 21; x 49 is left unchecked.
		assertTrue("gas to 35*40/100 = 14 pixels", green(pixel(35, 21)) && green(pixel(35 + 13, 21)) && !green(pixel(35 + 15, 21)));
		assertFalse(Harness.printed(), Harness.gameThrew());
	}
}
