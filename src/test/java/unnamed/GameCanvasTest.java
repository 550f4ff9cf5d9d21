/*
 * Drives GameCanvas with a screen that logs each call, on the headless device. Raw key codes
 * pressed before a tick come out as one bit each, in press order, before update. A screen with
 * load steps sees paintOverlay and loadResource until its steps are done, and only then paint and
 * update.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCanvas: raw keys reach a screen as one bit each; a screen is loaded before it lives. */
public class GameCanvasTest {
	/** Logs what GameCanvas asks of it. Step 1 fails once, step 2 every time. */
	static class Screen extends BaseCanvas {
		final StringBuffer log = new StringBuffer();
		final int steps;
		boolean failed;

		Screen(int steps) {
			this.steps = steps;
		}

		public int getLoadSteps() {
			return steps;
		}

		/**
		 * Step 1 fails only on its first try; step 2 never succeeds, and the expected log shows it
		 * tried three times before loading moves on to step 3.
		 */
		public boolean loadResource(int index) {
			log.append("load" + index + " ");
			if (index == 1 && !failed) {
				failed = true;
				return false;
			}
			return index != 2;
		}

		public void paint(Graphics g) {
			log.append("paint ");
		}

		public void paintOverlay(Graphics g, int done, int total) {
			log.append(done + "/" + total + " ");
		}

		public void update() {
			log.append("update ");
		}

		public void handleKey(int keyBit) {
			log.append("key" + keyBit + " ");
		}
	}

	@BeforeClass
	public static void device() throws Exception {
		// Building a Canvas asks DeviceFactory for a device; init installs one only if none is set
		// yet.
		EmulatorSetup.init();
	}

	@Test
	public void rawKeysReachTheScreenAsOneBit() {
		GameCanvas canvas = GameCanvas.create(null, 240, 320, -6, -7);
		Screen screen = new Screen(0);
		canvas.setScreen(screen);
		int[] raw = { -5, -1, -2, -3, -4, Canvas.KEY_NUM0, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND, -6, -7, 'a' };
		for (int i = 0; i < raw.length; i++) {
			canvas.keyPressed(raw[i]);
		}
		// NUM0 is bit 32, so NUM9 is 32 << 9 = 16384, with * and # next; -6 and -7, the soft keys
		// given to create, follow them, and 'a' gets no bit.
		canvas.tick();
		assertEquals("key1 key2 key4 key8 key16 key32 key16384 key32768 key65536 key131072 key262144 key0 update ",
				screen.log.toString());
		// Digit 8 acts as down, a soft key as itself.
		assertEquals(4, canvas.getGameAction(8192));
		assertEquals(262144, canvas.getGameAction(262144));
	}

	@Test
	public void everyLoadStepRunsInOrderBeforeTheScreenLives() {
		GameCanvas canvas = GameCanvas.create(null, 240, 320, -6, -7);
		Screen screen = new Screen(4);
		canvas.setScreen(screen);
		// Pressed while loading: dropped.
		canvas.keyPressed(-5);
		for (int i = 0; i < 8; i++) {
			canvas.paint(null);
			canvas.tick();
		}
		canvas.paint(null);
		assertEquals("0/4 load0 1/4 load1 1/4 load1 2/4 load2 2/4 load2 2/4 load2 3/4 load3 paint update paint ",
				screen.log.toString());
	}
}
