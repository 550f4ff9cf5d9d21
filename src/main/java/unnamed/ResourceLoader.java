package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the .bin packs: a pack is a big-endian int count, then count ints (the byte length of each
 * entry in order), then the entries' bytes one after another. An entry is a PNG file, or empty
 * (length 0).
 */
public final class ResourceLoader {
	private static DataInputStream open(String path) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		return new DataInputStream(in);
	}

	public static int count(String path) throws IOException {
		DataInputStream in = open(path);
		try {
			return in.readInt();
		} finally {
			in.close();
		}
	}

	public static byte[] readEntry(String path, int index) throws IOException {
		DataInputStream in = open(path);
		try {
			int count = in.readInt();
			int skip = 0;
			int length = 0;
			for (int i = 0; i < count; i++) {
				int n = in.readInt();
				if (i < index) {
					skip += n;
				} else if (i == index) {
					length = n;
				}
			}
			in.skipBytes(skip);
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}
}
