package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.MusicPlayer;
import cn.com.cyrotor.twof.system.Startup;

/**
 * The title, seen on the canvas: the placeholder art of menu.bin is the intro 0x28285a,
 * the background 0x144628 and the selected entry 0xc8aa3c, a 120x24 bar at y 100 + 28 * entry.
 */
public class TitleTest extends Play {
	private static final int INTRO = 0x28285a, BACKGROUND = 0x144628, ENTRY = 0xc8aa3c;

	/** The selected entry (the first paint after a move shows the flash over all seven). */
	private int selected() throws Exception {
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

	/** The title loaded, the intro skipped by the back key. */
	private void menu() throws Exception {
		game.setScreen(new GameEvent(0));
		press(10);
		assertEquals(INTRO, paint()[0]);
		press(1, BACK);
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
	public void menuWrapsOverSevenEntriesAndShowsHelpAndAbout() throws Exception {
		menu();
		StringBuffer entries = new StringBuffer();
		for (int i = 0; i < 11; i++) {
			press(1, i < 8 ? RIGHT : LEFT);
			entries.append(selected());
		}
		assertEquals("12345601065", entries.toString());
		press(1, LEFT, FIRE);
		int[] help = paint();
		press(1, DOWN);
		assertFalse(Arrays.equals(help, paint()));
		press(1, UP);
		assertTrue(Arrays.equals(help, paint()));
		press(1, BACK);
		assertEquals(BACKGROUND, paint()[0]);
		press(1, RIGHT, FIRE);
		int[] about = paint();
		// Shorter than the page, it does not scroll.
		press(1, DOWN);
		assertTrue(Arrays.equals(about, paint()));
		// Both over the dimmed background, each with its own text.
		assertTrue(help[0] != BACKGROUND && help[0] == about[0]);
		assertFalse(Arrays.equals(help, about));
		press(1, BACK);
		assertEquals(5, selected());
	}

	@Test
	public void volumeLevelsGoByTwentyFiveAndLevelZeroMutes() throws Exception {
		menu();
		MusicPlayer.setMuted(false);
		MusicPlayer.setVolume(50);
		press(1, RIGHT, RIGHT, RIGHT, FIRE);
		StringBuffer levels = new StringBuffer();
		int[] keys = { LEFT, LEFT, LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT };
		for (int i = 0; i < keys.length; i++) {
			press(1, keys[i]);
			levels.append(MusicPlayer.getVolume() + (MusicPlayer.isMuted() ? "m " : " "));
		}
		assertEquals("25 25m 25m 25 50 75 100 100 ", levels.toString());
		press(1, BACK);
		assertEquals(3, selected());
	}

	@Test
	public void moreGamesOpensTheLinkAndLeavingAsksTwiceBeforeItExits() throws Exception {
		menu();
		press(1, RIGHT, RIGHT, FIRE, BACK);
		assertEquals(2, selected());
		press(1, FIRE, OK);
		assertEquals("platformRequest http://portal.example/go/games\nnotifyDestroyed\n", EmulatorSetup.requests.toString());
		EmulatorSetup.requests.setLength(0);
		menu();
		press(1, LEFT, FIRE, BACK);
		assertEquals(6, selected());
		press(1, FIRE, OK);
		assertEquals("", EmulatorSetup.requests.toString());
		press(1, BACK);
		assertEquals("notifyDestroyed\n", EmulatorSetup.requests.toString());
	}
}
