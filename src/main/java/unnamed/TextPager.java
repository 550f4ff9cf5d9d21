package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text wrapped to a width and cut into pages of a height: a line takes the font height plus the
 * gap, the last line of a page no gap. 3200 px of 15 px lines with gap 5 hold 160 lines.
 */
public final class TextPager {
	private String[] lines;
	private int pageLines;

	public TextPager(String text, int width, int pageHeight, int lineGap, Font font) {
		lines = MathUtil.wrapText(text, width, font);
		pageLines = Math.max((pageHeight + lineGap) / (font.getHeight() + lineGap), 1);
	}

	/** The lines of page page, the first page being 1. */
	public String[] getPageLines(int page) {
		int first = (page - 1) * pageLines;
		int count = Math.max(Math.min(pageLines, lines.length - first), 0);
		String[] result = new String[count];
		System.arraycopy(lines, first, result, 0, count);
		return result;
	}
}
