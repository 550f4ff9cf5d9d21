/*
 * Writes a small .ant bank and a .bin pack to the root of the test class path, then reads them
 * back through SpriteBank and ResourceLoader. The bank is checked for its frame piece, its named
 * animations with their text and scripts, and when they end and loop. The pack is checked for its
 * entry count and for single entries read by index.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** .ant banks and .bin packs read back. */
public class SpriteMapTest {
	static final String ANT = "# test bank\nframe\npiece 1 0 0 8 8 -4 -8\n"
			+ "anim idle 2 a,b\nentry 0 0 0 0 go();\nentry 0 0 0 0\nhit -4 -4 8 4 bump\n"
			+ "anim hold 0\nentry 0 0 0 0\nentry 0 60000 0 0\n";

	/** Puts a resource at the root of the test class path. */
	static void write(String name, byte[] data) throws Exception {
		// The class file sits in unnamed/, so two parents up is the class path root, where
		// "/spritemap.ant" resolves.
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
		// The piece line's last number, -8, becomes the frame's offsetY.
		assertEquals(-8, bank.frames[0].offsetY);
		SpriteAnimation idle = bank.loadFrame("idle");
		assertEquals("a,b", idle.text);
		// A copy's entries are its own: Combatant clears a script once it has run.
		idle.copy().getAnimation().script = null;
		assertEquals("go();", idle.getAnimation().script);
		final int[] ends = new int[1];
		idle.setListener(new CanvasListener() {
			public void onAnimationDone(SpriteAnimation source) {
				ends[0]++;
			}

			public void onIdle() {
			}
		});
		// Two updates finish a first play: the listener fires once and the animation wraps to
		// entry 0. Three more end the second play, which leaves it finished and holding entry 1.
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
		SpriteAnimation hold = bank.loadFrame("hold");
		// After two updates hold rests on its second entry, whose second field is 60000.
		hold.update();
		hold.update();
		assertEquals(1, hold.getFrameIndex());
	}

	@Test
	public void binEntriesReadOneByOne() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Header: entry count 3, then lengths 2, 0 and 3. The data follows, so entry 2 starts 2 +
		// 0 bytes in, at the byte 7.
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
}
