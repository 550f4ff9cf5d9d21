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
    /**
     * Stored as given, not copied.
     */
    public int[] data;
    public String title;
    public String subtitle;
    public String note;
    private long timestamp;
    private String timeText;

    public SaveRecord(final int id, final int[] data, final long timestamp, final String title, final String subtitle, final String note) {
        this.id = id;
        this.data = data;
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
        setTimestamp(timestamp);
    }

    /**
     * Uses the default time zone. Calendar field 2 is MONTH (0-based, hence + 1), 5 is
     * DAY_OF_MONTH, 11 is HOUR_OF_DAY and 12 is MINUTE. Hour and minute are zero-padded, month and
     * day are not: 7 March 09:05 gives "3/7 09:05".
     */
    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        timeText = new StringBuffer(String.valueOf(calendar.get(2) + 1)).append("/").append(calendar.get(5)).append(" ")
                .append(calendar.get(11) < 10 ? "0" : "").append(calendar.get(11)).append(":").append(calendar.get(12) < 10 ? "0" : "")
                .append(calendar.get(12)).toString();
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getTimeText() {
        return timeText;
    }

    /**
     * The byte form kept in RMS: id, timestamp, title, subtitle, note, then the pixel count and
     * the pixels.
     */
    public final byte[] toBytes() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(id);
        out.writeLong(timestamp);
        out.writeUTF(title);
        out.writeUTF(subtitle);
        out.writeUTF(note);
        out.writeInt(data.length);
        for (int i = 0; i < data.length; i++) {
            out.writeInt(data[i]);
        }
        return bytes.toByteArray();
    }

    public static SaveRecord fromBytes(final byte[] bytes) throws IOException {
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        final int id = in.readInt();
        final long timestamp = in.readLong();
        final String title = in.readUTF();
        final String subtitle = in.readUTF();
        final String note = in.readUTF();
        final int[] data = new int[in.readInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = in.readInt();
        }
        return new SaveRecord(id, data, timestamp, title, subtitle, note);
    }
}
