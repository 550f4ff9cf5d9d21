package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;

import cn.com.cyrotor.twof.system.GameConfig;

/**
 * The game as the phone runs it, for the tests: the canvas behind a MIDlet, raw keys (arrows -1
 * up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 the soft keys, '0'-'9' '*' '#') and a tick
 * and a paint each, saves in memory.
 */
public class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;
	protected GameCanvas game;
	private Image screen;

	@Before
	public void startGame() throws Exception {
		EmulatorSetup.init();
		EmulatorSetup.emulator();
		GameConfig.load();
		screen = Image.createImage(240, 320);
		game = GameCanvas.create(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		}, 240, 320, OK, BACK);
	}

	/** A field of the object's class or of a class above it. */
	static Object field(Object of, String name) throws Exception {
		for (Class type = of.getClass();; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(of);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	Object screen() throws Exception {
		return field(game, "screen");
	}

	void tick() {
		game.tick();
		game.paint(screen.getGraphics());
	}

	/** Ticks (wait ms after each) until a screen of the type shows, loaded; at most 20 s. */
	Object until(Class type, int wait) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(wait)) {
			tick();
			if (type.isInstance(screen()) && field(game, "loadedSteps").equals(field(game, "loadSteps"))) {
				return screen();
			}
		}
		throw new AssertionError("no " + type.getName());
	}

	/** Each key pressed, then ticks; no key: just the ticks. */
	void press(int ticks, int... keys) {
		for (int i = 0; i < Math.max(keys.length, 1); i++) {
			if (keys.length > 0) {
				game.keyPressed(keys[i]);
			}
			for (int t = 0; t < ticks; t++) {
				tick();
			}
		}
	}

	/** Ticks for ms of wall-clock time (animations, walks and fights run on it). */
	void run(int ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
			tick();
		}
	}

	int[] paint() throws Exception {
		Image image = Image.createImage(240, 320);
		game.paint(image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}
}
