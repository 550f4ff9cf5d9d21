package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.MusicPlayer;
import cn.com.cyrotor.twof.system.Startup;

/**
 * The title (jobs 1-4), seen on the canvas: the placeholder art of menu.bin is the intro 0x28285a,
 * the background 0x144628 and the selected entry 0xc8aa3c, a 120x24 bar at y 100 + 28 * entry.
 */
public class TitleTest {
	private static final int INTRO = 0x28285a, BACKGROUND = 0x144628, ENTRY = 0xc8aa3c;
	private static final int FIRE = -5, LEFT = -3, RIGHT = -4, CONFIRM = -6, BACK = -7;
	private GameCanvas game;
	private Image screen;

	@Before
	public void setUp() throws Exception {
		EmulatorSetup.init();
		EmulatorSetup.emulator();
		screen = Image.createImage(240, 320);
	}

	private int[] paint() {
		game.paint(screen.getGraphics());
		int[] rgb = new int[240 * 320];
		screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	/** Raw key presses, a tick each. */
	private void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			game.keyPressed(keys[i]);
			game.tick();
		}
	}

	/** The selected entry (the first paint after a move shows the flash over all seven). */
	private int selected() {
		paint();
		int[] rgb = paint();
		int found = -1;
		for (int i = 0; i < 7; i++) {
			if (rgb[(112 + 28 * i) * 240 + 120] == ENTRY) {
				assertEquals(-1, found);
				found = i;
			}
		}
		return found;
	}

	/** A new canvas with the title loaded, the intro skipped by the back key. */
	private void menu() {
		game = GameCanvas.create(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		}, 240, 320, -6, -7);
		game.setScreen(new GameEvent(0));
		for (int i = 0; i < 10; i++) {
			game.tick();
		}
		assertEquals(INTRO, paint()[0]);
		press(BACK);
		assertEquals(BACKGROUND, paint()[0]);
		assertEquals(0, selected());
	}

	@Test
	public void startShowsTheSplashThenTheIntroWhichEndsByItselfInTheMenu() throws Exception {
		// As MicroEmulator starts a MIDlet: made, then started.
		MIDletBridge.getMIDletAccess(new Startup()).startApp();
		game = GameCanvas.getInstance();
		StringBuffer seen = new StringBuffer(" 0");
		try {
			for (long end = System.currentTimeMillis() + 15000; !seen.toString().endsWith(" 144628") && System.currentTimeMillis() < end; Thread.sleep(20)) {
				String colour = " " + Integer.toHexString(paint()[160 * 240 + 120]);
				if (!seen.toString().endsWith(colour)) {
					seen.append(colour);
				}
			}
		} finally {
			game.exit();
		}
		// The centre: black, the splash's logo (xjoy.png), black while the title loads, intro, menu.
		assertTrue(seen.toString(), seen.toString().matches(" 0 c83c28( 0)? 28285a 144628"));
	}

	@Test
	public void menuWrapsOverSevenEntriesAndShowsHelpAndAbout() {
		menu();
		StringBuffer entries = new StringBuffer();
		for (int i = 0; i < 11; i++) {
			press(i < 8 ? RIGHT : LEFT);
			entries.append(selected());
		}
		assertEquals("12345601065", entries.toString());
		press(LEFT, FIRE);
		int[] help = paint();
		press(-2);
		assertFalse(Arrays.equals(help, paint()));
		press(-1);
		assertTrue(Arrays.equals(help, paint()));
		press(BACK);
		assertEquals(BACKGROUND, paint()[0]);
		press(RIGHT, FIRE);
		int[] about = paint();
		// Both over the dimmed background, each with its own text.
		assertTrue(help[0] != BACKGROUND && help[0] == about[0]);
		assertFalse(Arrays.equals(help, about));
		press(BACK);
		assertEquals(5, selected());
	}

	@Test
	public void volumeLevelsGoByTwentyFiveAndLevelZeroMutes() {
		menu();
		MusicPlayer.setMuted(false);
		MusicPlayer.setVolume(50);
		press(RIGHT, RIGHT, RIGHT, FIRE);
		StringBuffer levels = new StringBuffer();
		int[] keys = { LEFT, LEFT, LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			levels.append(MusicPlayer.getVolume() + (MusicPlayer.isMuted() ? "m " : " "));
		}
		assertEquals("25 25m 25m 25 50 75 100 100 ", levels.toString());
		press(BACK);
		assertEquals(3, selected());
	}

	@Test
	public void moreGamesOpensTheLinkAndLeavingAsksTwiceBeforeItExits() {
		menu();
		press(RIGHT, RIGHT, FIRE, BACK);
		assertEquals(2, selected());
		press(FIRE, CONFIRM);
		assertEquals("platformRequest http://portal.example/go/games\nnotifyDestroyed\n", EmulatorSetup.requests.toString());
		EmulatorSetup.requests.setLength(0);
		menu();
		press(LEFT, FIRE, BACK);
		assertEquals(6, selected());
		press(FIRE, CONFIRM);
		assertEquals("", EmulatorSetup.requests.toString());
		press(BACK);
		assertEquals("notifyDestroyed\n", EmulatorSetup.requests.toString());
	}
}
