package unnamed;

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
}
