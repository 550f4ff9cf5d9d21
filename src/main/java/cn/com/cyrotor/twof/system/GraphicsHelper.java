package cn.com.cyrotor.twof.system;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SpriteFrame;
import unnamed.SpriteAnimation;
import unnamed.GameCanvas;

/**
 * The game's UI skin, drawn with plain Graphics calls: brown windows with a light border, dimmed
 * overlays, arrows, scroll thumbs, text strips and the loading picture. One skin: a frame's style
 * is taken but all styles look alike. setState, reset and tick drive the fade drawn by drawFade.
 */
public final class GraphicsHelper {
	private static final int FILL = 0x3a2814;
	private static final int BORDER = 0xa78349;
	private static final int EDGE = 0x4d4633;
	private static final int TEXT = 0xffffff;
	/** Ticks a fade-in after reset takes. */
	private static final int FADE_TICKS = 8;
	private int width;
	private int height;
	private int state;
	private int fade;

	public void setScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** 2 while the screen is hidden (drawFade blacks it out); other modes draw nothing more. */
	public void setState(int state, Object arg) {
		this.state = state;
	}

	/** Back to normal, fading in from black. */
	public void reset() {
		state = 0;
		fade = FADE_TICKS;
	}

	public void tick() {
		if (fade > 0) {
			fade--;
		}
	}

	/** The loading picture: black, with a bar done of total full. */
	public void drawLoading(Graphics g, int done, int total, int w, int h) {
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		int barX = w >> 2;
		int barY = h * 3 / 4;
		g.setColor(BORDER);
		g.drawRect(barX, barY, w >> 1, 6);
		g.fillRect(barX + 2, barY + 2, ((w >> 1) - 3) * done / total, 3);
	}

	/** A window (variant 0) or an inner item box (variant 1), whole whatever the clip; any size down to nothing. */
	public void drawFrame(Graphics g, int x, int y, int w, int h, int style, int variant) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.setClip(x, y, w, h);
		g.setColor(variant == 0 ? FILL : EDGE);
		g.fillRect(x, y, w, h);
		g.setColor(BORDER);
		g.drawRect(x, y, w - 1, h - 1);
		if (variant == 0) {
			g.setColor(EDGE);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Over the intro: the skip label on the right soft key. */
	public void drawSkipLabel(Graphics g, int w, int h) {
		g.setClip(0, 0, w, h);
		g.setColor(TEXT);
		g.setFont(GameCanvas.defaultFont);
		g.drawString("跳过", w, h, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** Dims the rectangle. */
	public void drawOverlay(Graphics g, int x, int y, int w, int h) {
		shade(g, x, y, w, h, 0x80000000);
	}

	/** Black while hidden, fading in for a few ticks after reset, else nothing. */
	public void drawFade(Graphics g, int x, int y, int w, int h) {
		if (state == 2) {
			shade(g, x, y, w, h, 0xff000000);
		} else if (fade > 0) {
			shade(g, x, y, w, h, fade * 0xff / FADE_TICKS << 24);
		}
	}

	/** Marks hidden lines above: a small triangle just above y. */
	public void drawArrowUp(Graphics g, int x, int y) {
		g.setColor(TEXT);
		g.fillTriangle(x - 4, y - 1, x + 4, y - 1, x, y - 5);
	}

	/** Marks hidden lines below: a small triangle just below y. */
	public void drawArrowDown(Graphics g, int x, int y) {
		g.setColor(TEXT);
		g.fillTriangle(x - 4, y + 1, x + 4, y + 1, x, y + 5);
	}

	/** More text follows: a small triangle pointing down, ending at y. */
	public void drawMoreIndicator(Graphics g, int x, int y) {
		drawArrowDown(g, x, y - 6);
	}

	/** A horizontal rule w wide. */
	public void drawDivider(Graphics g, int x, int y, int w) {
		g.setColor(EDGE);
		g.drawLine(x, y, x + w - 1, y);
		g.setColor(BORDER);
		g.drawLine(x, y + 1, x + w - 1, y + 1);
	}

	/** The thumb of a scroll bar, 4 px wide, as long as the visible share of the total. */
	public void drawScrollThumb(Graphics g, int x, int y, int total, int visible) {
		g.setColor(BORDER);
		g.fillRect(x, y, 4, Math.max(visible * 39 / total, 5));
	}

	/** The info banner: a dim strip with the text across the top of the screen. */
	public void drawInfo(Graphics g, String text) {
		drawStrip(g, text, 0);
	}

	/** A hint: a dim strip with the text across the bottom of the screen. */
	public void drawHint(Graphics g, String text) {
		drawStrip(g, text, screenHeight() - GameCanvas.defaultFont.getHeight() - 6);
	}

	private void drawStrip(Graphics g, String text, int y) {
		Font font = GameCanvas.defaultFont;
		g.setClip(0, 0, screenWidth(), screenHeight());
		shade(g, 0, y, screenWidth(), font.getHeight() + 6, 0x80000000);
		g.setColor(TEXT);
		g.setFont(font);
		g.drawString(text, screenWidth() >> 1, y + 3, Graphics.TOP | Graphics.HCENTER);
	}

	/** White text; VCENTER in the anchor centres it on y. */
	public void drawText(Graphics g, String text, int x, int y, Font font, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() >> 1;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		g.setClip(0, 0, screenWidth(), screenHeight());
		g.setColor(TEXT);
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}

	private int screenWidth() {
		return width > 0 ? width : GameCanvas.getInstance().screenWidth;
	}

	private int screenHeight() {
		return height > 0 ? height : GameCanvas.getInstance().screenHeight;
	}

	/**
	 * Draws lines[first] to lines[first+count-1] from (x, y) down, lineHeight apart, with the
	 * caller's colour and clip; indexes outside the array are passed over.
	 */
	public static void drawTextLines(Graphics g, String[] lines, int first, int count, int x, int y, int lineHeight, Font font) {
		g.setFont(font);
		for (int i = Math.max(first, 0); i < first + count && i < lines.length; i++) {
			g.drawString(lines[i], x, y + (i - first) * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws value with digits[0..9], each advance px on from the last; height is the digits'
	 * height for a BOTTOM anchor. Returns the x after the last digit.
	 */
	public static int drawNumber(Graphics g, Image[] images, int value, int x, int y, int advance, int height, SpriteAnimation[] digits, int anchor) {
		String text = String.valueOf(value);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= text.length() * advance >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= text.length() * advance;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < text.length(); i++) {
			SpriteFrame digit = digits[text.charAt(i) - '0'].getAnimation().getCurrentFrame();
			digit.draw(g, images, x, y, x + digit.offsetX, y + digit.offsetY, digit.width, digit.height, null, null);
			x += advance;
		}
		return x;
	}

	/** Fills the rectangle with the ARGB colour, blended over what is there. */
	private static void shade(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0) {
			return;
		}
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		Image line = Image.createRGBImage(row, w, 1, true);
		for (int i = 0; i < h; i++) {
			g.drawImage(line, x, y + i, Graphics.TOP | Graphics.LEFT);
		}
	}
}
