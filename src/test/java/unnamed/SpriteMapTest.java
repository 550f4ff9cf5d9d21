package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** .ant banks and .bin packs read back, a map read into layers, a sprite moving on it. */
public class SpriteMapTest {
	static final String ANT = "# test bank\nframe\npiece 1 0 0 8 8 -4 -8\n"
			+ "anim idle 2 a,b\nentry 0 0 0 0 go();\nentry 0 0 0 0\nhit -4 -4 8 4 bump\n"
			+ "anim hold 0\nentry 0 0 0 0\nentry 0 60000 0 0\n";

	/** Puts a resource at the root of the test class path. */
	static void write(String name, byte[] data) throws Exception {
		File root = new File(SpriteMapTest.class.getResource("SpriteMapTest.class").toURI()).getParentFile().getParentFile();
		FileOutputStream out = new FileOutputStream(new File(root, name));
		out.write(data);
		out.close();
	}

	static SpriteBank bank() throws Exception {
		write("spritemap.ant", ANT.getBytes("UTF-8"));
		return SpriteBank.load("/spritemap.ant");
	}

	@Test
	public void bankAnimationsPlayByEntryAndLoop() throws Exception {
		SpriteBank bank = bank();
		assertNull(bank.loadFrame("none"));
		assertTrue(bank.needsLoad(1));
		assertFalse(bank.needsLoad(0));
		assertEquals(-8, bank.frames[0].offsetY);
		Animation3 idle = bank.loadFrame("idle");
		assertEquals("a,b", idle.text);
		// A copy's entries are its own: Combatant clears a script once it has run.
		idle.copy().getAnimation().script = null;
		assertEquals("go();", idle.getAnimation().script);
		final int[] ends = new int[1];
		idle.setListener(new CanvasListener() {
			public void onAnimationDone(Animation3 source) {
				ends[0]++;
			}

			public void onIdle() {
			}
		});
		idle.update();
		idle.update();
		assertEquals(1, ends[0]);
		assertEquals(0, idle.getFrameIndex());
		assertFalse(idle.isFinished());
		idle.update();
		idle.update();
		idle.update();
		assertEquals(2, ends[0]);
		assertTrue(idle.isFinished());
		assertEquals(1, idle.getFrameIndex());
		Animation3 hold = bank.loadFrame("hold");
		hold.update();
		hold.update();
		assertEquals(1, hold.getFrameIndex());
	}

	@Test
	public void binEntriesReadOneByOne() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(3);
		out.writeInt(2);
		out.writeInt(0);
		out.writeInt(3);
		out.write(new byte[] {1, 2, 7, 8, 9});
		write("spritemap.bin", bytes.toByteArray());
		assertEquals(3, ResourceLoader.count("/spritemap.bin"));
		assertEquals(0, ResourceLoader.readEntry("/spritemap.bin", 1).length);
		assertArrayEquals(new byte[] {7, 8, 9}, ResourceLoader.readEntry("/spritemap.bin", 2));
	}

	@Test
	public void levelSpriteStopsAtHitboxAndReportsTrigger() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("map");
		out.writeInt(2);
		out.writeInt(4);
		out.writeInt(3);
		out.writeUTF("ground");
		out.writeBoolean(true);
		for (int i = 0; i < 12; i++) {
			out.writeShort(i == 5 ? 2 : -1);
		}
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeUTF("play");
		out.writeBoolean(false);
		int[] records = {1, 0, 20, 20, 1, 40, 0, 10, 48, 1, 30, 0, 2, 48};
		String[] names = {"mover", "wall", "zone"};
		for (int i = 0, n = 0; i < records.length; n++) {
			out.writeInt(records[i++]);
			for (int end = i + (n == 0 ? 3 : 4); i < end; i++) {
				out.writeInt(records[i]);
			}
			out.writeUTF(names[n]);
		}
		Level level = Level.load(new ByteArrayInputStream(bytes.toByteArray()), 16, 16, bank(), new Filter() {
			public Entity accept(Entity e) {
				return "mover".equals(e.label) ? new CollidingSprite(((Actor) e).getCurrentAnimation(), e.getX(), e.getY()) : null;
			}
		});
		assertEquals(64, level.pixelWidth);
		assertTrue(level.containsId(2));
		assertFalse(level.containsId(1));
		final TileLayer play = level.layers[1];
		CollidingSprite mover = (CollidingSprite) play.getEntity(0);
		final StringBuffer reports = new StringBuffer();
		Actor.setGameContext(new GameContext() {
			public void runScript(String script, Object context) {
				reports.append(script).append(context == play ? ";" : "?");
			}
		});
		mover.getCurrentAnimation().setIndex(1);
		assertTrue(mover.moveBy(play, 8, 30, 0, 0, false, false, false));
		assertEquals(35, mover.getX());
		assertEquals("wall;zone;", reports.toString());
	}
}
