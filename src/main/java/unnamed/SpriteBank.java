package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A sprite bank, read from a .ant file: UTF-8 text (no BOM), one record a line, fields separated
 * by single spaces; empty lines and lines starting with # are skipped. Numbers are decimal ints.
 * <pre>
 * frame                                 starts frame n (frames are numbered from 0 in file order)
 * piece image srcX srcY width height x y
 *                                       adds to the last frame the region of image (an index
 *                                       into the Image[] given to draw: the matching .bin entry)
 *                                       drawn with its top left at x,y from the frame's origin
 * anim name loops [text]                starts a named animation, played loops times (0: for
 *                                       ever); text: the rest of the line
 * entry frame delay offsetX offsetY [script]
 *                                       adds to the last animation an entry showing frame (given
 *                                       above) for delay ms at the offset; script: the rest
 * hit x y width height [name]           adds to the last entry a hitbox, relative to the actor's
 * trigger x y width height [name]       position, or a trigger; name (the rest) is what a hit
 *                                       reports to the GameContext
 * </pre>
 */
public final class SpriteBank {
	public SpriteAnimation[] sources;
	public SpriteFrame[] frames;

	private SpriteBank(SpriteAnimation[] sources, SpriteFrame[] frames) {
		this.sources = sources;
		this.frames = frames;
	}

	public static SpriteBank load(String path) throws IOException {
		String[] lines = StringTable.load(path);
		Vector frames = new Vector();
		Vector sources = new Vector();
		Animation entry = null;
		for (int n = 0; n < lines.length; n++) {
			String line = lines[n].trim();
			String[] f = fields(line, 8);
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			} else if (f[0].equals("frame")) {
				frames.addElement(new SpriteFrame());
			} else if (f[0].equals("piece")) {
				int[] piece = new int[7];
				for (int i = 0; i < 7; i++) {
					piece[i] = Integer.parseInt(f[i + 1]);
				}
				((SpriteFrame) frames.lastElement()).add(piece);
			} else if (f[0].equals("anim")) {
				f = fields(line, 3);
				sources.addElement(new SpriteAnimation(f[1], Integer.parseInt(f[2]), f[3]));
			} else if (f[0].equals("entry")) {
				f = fields(line, 5);
				entry = new Animation((SpriteFrame) frames.elementAt(Integer.parseInt(f[1])), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5]);
				SpriteAnimation source = (SpriteAnimation) sources.lastElement();
				Animation[] entries = new Animation[source.entries.length + 1];
				System.arraycopy(source.entries, 0, entries, 0, source.entries.length);
				entries[source.entries.length] = entry;
				source.entries = entries;
			} else {
				f = fields(line, 5);
				Hitbox box = new Hitbox(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5] == null ? "" : f[5]);
				(f[0].equals("hit") ? entry.hitboxes : entry.triggers).addElement(box);
			}
		}
		SpriteAnimation[] s = new SpriteAnimation[sources.size()];
		sources.copyInto(s);
		SpriteFrame[] a = new SpriteFrame[frames.size()];
		frames.copyInto(a);
		return new SpriteBank(s, a);
	}

	/** The first count space-separated fields of line, then the rest of it (null when empty). */
	private static String[] fields(String line, int count) {
		String[] f = new String[count + 1];
		int pos = 0;
		for (int i = 0; i < count; i++) {
			int end = line.indexOf(' ', pos);
			if (end < 0) {
				end = line.length();
			}
			f[i] = line.substring(pos, end);
			pos = Math.min(end + 1, line.length());
		}
		f[count] = pos < line.length() ? line.substring(pos) : null;
		return f;
	}

	/** The named animation of this bank (not a copy), or null. */
	public SpriteAnimation loadFrame(String name) {
		for (int i = 0; i < sources.length; i++) {
			if (sources[i].name.equals(name)) {
				return sources[i];
			}
		}
		return null;
	}

	/** A bank whose animations play on their own (frames shared). */
	public SpriteBank copy() {
		SpriteAnimation[] copies = new SpriteAnimation[sources.length];
		for (int i = 0; i < sources.length; i++) {
			copies[i] = sources[i].copy();
		}
		return new SpriteBank(copies, frames);
	}

	/** Whether a frame of this bank draws from image index. */
	public boolean needsLoad(int index) {
		for (int i = 0; i < frames.length; i++) {
			for (int j = 0; j < frames[i].pieces.size(); j++) {
				if (((int[]) frames[i].pieces.elementAt(j))[0] == index) {
					return true;
				}
			}
		}
		return false;
	}
}
