/*
 * Holds one save slot: an id, thumbnail pixels, three text fields and a timestamp whose display
 * text is rebuilt whenever it is set. toBytes and fromBytes write and read the fields in the same
 * fixed order, so a change to one must be matched in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public final class SaveRecord {
    public final int id;
    public int[] thumbnail;
    public String stats;
    public String equipment;
    public String progress;
    /**
     * Milliseconds since the epoch, as taken by Date.
     */
    private long timestamp;
    /**
     * Set only by setTimestamp, so it always matches timestamp.
     */
    private String timeText;

    public SaveRecord(final int id, final int[] thumbnail, final long timestamp, final String stats, final String equipment, final String progress) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.stats = stats;
        this.equipment = equipment;
        this.progress = progress;
        setTimestamp(timestamp);
    }

    /**
     * Uses the default time zone. MONTH is 0-based, hence + 1. Hour and minute are zero-padded,
     * month and day are not: 7 March 09:05 gives "3/7 09:05".
     */
    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        timeText = new StringBuffer(String.valueOf(calendar.get(Calendar.MONTH) + 1)).append("/").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ")
                .append(calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE) < 10 ? "0" : "")
                .append(calendar.get(Calendar.MINUTE)).toString();
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getTimeText() {
        return timeText;
    }

    /**
     * The byte form kept in RMS: id, timestamp, stats, equipment, progress, then the pixel count and
     * the pixels.
     */
    public final byte[] toBytes() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(id);
        out.writeLong(timestamp);
        // writeUTF stores a two-byte length, so each string's modified UTF-8 form must fit in
        // 65535 bytes, or a UTFDataFormatException is thrown.
        out.writeUTF(stats);
        out.writeUTF(equipment);
        out.writeUTF(progress);
        // Each pixel takes four bytes, so a 10 by 10 thumbnail adds 4 + 400 bytes.
        out.writeInt(thumbnail.length);
        for (int i = 0; i < thumbnail.length; i++) {
            out.writeInt(thumbnail[i]);
        }
        return bytes.toByteArray();
    }

    public static SaveRecord fromBytes(final byte[] bytes) throws IOException {
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        final int id = in.readInt();
        final long timestamp = in.readLong();
        final String stats = in.readUTF();
        final String equipment = in.readUTF();
        final String progress = in.readUTF();
        final int[] thumbnail = new int[in.readInt()];
        for (int i = 0; i < thumbnail.length; i++) {
            thumbnail[i] = in.readInt();
        }
        // Goes through the constructor, so timeText is rebuilt in the reading device's default
        // time zone.
        return new SaveRecord(id, thumbnail, timestamp, stats, equipment, progress);
    }
}
