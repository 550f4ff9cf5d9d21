/*
 * Draws a dialog box that wraps text to its inner width, opens with a short growth animation and
 * scrolls one line at a time. setText wraps the text and works out how many lines fit, setShowing
 * and setText restart the animation, and advance moves the scroll or closes the box. paint both
 * draws the box and moves the animation and scroll forward, one step per call. While portraitShown
 * is set, a portrait icon can be drawn at the box's left or right edge.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox {
	private int style;
	/**
	 * The open size grows toward width and height over three paint calls, and remainingX and
	 * remainingY hold what is left to grow.
	 */
	private int openWidth;
	private int openHeight;
	private int remainingX;
	private int slideStepsX;
	private int remainingY;
	private int slideStepsY;
	private int width;
	private int height;
	private boolean visible;
	private boolean portraitShown;
	private String[] lines;
	private String text;
	private Font font;
	private int paddingX;
	private int paddingY;
	private int textWidth;
	private int textHeight;
	private int lineSpacing;
	/**
	 * This is -1 after null text and 0 before any text, and either value keeps the box from
	 * becoming visible.
	 */
	private int visibleLineCount;
	private int scrollLine;
	private int lineHeight;
	/**
	 * Pixels the text still sits below its scrolled position; paint lowers this to 0.
	 */
	private int scrollOffset;
	private boolean rightAligned;
	private SpriteAnimation icon;
	private GraphicsHelper frame;

	public TextBox(int style, int width, int height, Font font, int lineSpacing) {
		this.style = style;
		this.font = font;
		this.lineSpacing = lineSpacing;
		this.frame = GameConfig.createRenderer();
		this.width = width;
		this.height = height;
		this.paddingX = 10;
		this.paddingY = 10;
		// Ten pixels of padding on each side: a 200-wide box leaves 180 for text.
		this.textWidth = width - (this.paddingX << 1);
		this.textHeight = height - (this.paddingY << 1);
		this.lineHeight = font.getHeight() + lineSpacing;
	}

	public final void setIcon(SpriteAnimation icon) {
		this.icon = icon;
	}

	public final void setText(String text) {
		this.text = text;
		if (text == null) {
			this.lines = null;
			this.visibleLineCount = -1;
			this.setShowing(false);
		} else {
			if (this.visible) {
				this.openWidth = 0;
				this.openHeight = 0;
				this.remainingX = this.width;
				this.remainingY = this.height;
				this.slideStepsX = 3;
				this.slideStepsY = 3;
				this.scrollLine = 0;
				this.scrollOffset = 0;
			}

			// The two characters backslash and n in the text become real line breaks before
			// wrapping.
			this.lines = MathUtil.wrapText(MathUtil.replace(text, "\\n", "\n"), this.textWidth, this.font);
			// Example: a height of 100 leaves 80, and a 14-pixel font with spacing 2 gives a line
			// height of 16, so (80 + 2) / 16 = 5 lines. The spacing is added because the last line
			// needs none below it. At least one line is shown.
			this.visibleLineCount = Math.max((this.textHeight + this.lineSpacing) / this.lineHeight, 1);
		}
	}

	public final void setRightAligned(boolean rightAligned) {
		this.rightAligned = rightAligned;
	}

	public final void setShowing(boolean showing) {
		// The animation resets only on the change from hidden to shown, so showing an open box
		// again does not replay it.
		if (showing && !this.visible) {
			this.openWidth = 0;
			this.openHeight = 0;
			this.remainingX = this.width;
			this.remainingY = this.height;
			this.slideStepsX = 3;
			this.slideStepsY = 3;
			this.scrollLine = 0;
			this.scrollOffset = 0;
		}

		this.visible = showing && this.visibleLineCount > 0;
	}

	public final void setPortraitShown(boolean portraitShown) {
		this.portraitShown = portraitShown;
	}

	public final boolean isActive() {
		return this.visible || this.portraitShown;
	}

	public final void resize(int width, int height) {
		this.width = width;
		this.height = height;
		this.textWidth = width - (this.paddingX << 1);
		this.textHeight = height - (this.paddingY << 1);
		// The text is re-wrapped for the new size, and an open box replays its open animation.
		this.setText(this.text);
		if (this.visible) {
			this.setShowing(false);
			this.setShowing(true);
		}

	}

	public final void advance() {
		// With more lines below the window, each call scrolls by one line, but only once the box
		// is fully open; earlier calls do nothing. With no more lines, the box and the portrait
		// close.
		if (this.lines != null && this.scrollLine + this.visibleLineCount < this.lines.length) {
			if (this.openWidth == this.width && this.openHeight == this.height) {
				this.scrollOffset = this.lineHeight;
				++this.scrollLine;
			}
		} else {
			this.setShowing(false);
			this.portraitShown = false;
			this.scrollOffset = 0;
		}

	}

	public final void paint(Graphics g, int x, int y, int drawX, Image[] images) {
		// x and y arrive as the box's bottom centre and become its top-left corner.
		x -= this.width >> 1;
		y -= this.height;
		SpriteFrame current;
		if (this.portraitShown && this.icon != null && images != null) {
			current = this.icon.getAnimation().getCurrentFrame();
			drawX = x;
			if (this.rightAligned) {
				drawX = x + this.width - current.width;
			}

			current.draw(g, images, drawX, y, drawX + current.offsetX,
					y + current.offsetY, current.width, current.height, null, null);
		}

		if (this.visible) {
			int step;
			if (this.slideStepsX > 0) {
				// The first two steps each take 60 percent of what remains and the last step takes
				// the rest: a width of 200 opens to 120, then 168, then 200.
				if (this.slideStepsX > 1) {
					step = this.remainingX * 6 / 10;
					this.remainingX -= step;
					this.openWidth += step;
				} else {
					this.openWidth += this.remainingX;
				}

				--this.slideStepsX;
			}

			if (this.slideStepsY > 0) {
				if (this.slideStepsY > 1) {
					step = this.remainingY * 6 / 10;
					this.remainingY -= step;
					this.openHeight += step;
				} else {
					this.openHeight += this.remainingY;
				}

				--this.slideStepsY;
			}

			// A right-aligned box grows leftwards from its right edge.
			int frameX = this.rightAligned ? x + (this.width - this.openWidth) : x;

			this.frame.drawFrame(g, frameX, y, this.openWidth, this.openHeight, this.style, 0);
			if (this.lines != null && this.lines.length > 0) {
				g.setColor(16777215);
				// The text clip shrinks by the unopened part, so text appears only inside the
				// opening frame.
				g.setClip(frameX + this.paddingX, y + this.paddingY, this.textWidth - (this.width - this.openWidth), this.textHeight - (this.height - this.openHeight));
				// While scrolling, the previous line and one extra line are drawn, shifted down by
				// scrollOffset minus a line height. The lines therefore slide up by
				// GameConfig.textScrollSpeed pixels per call.
				if (this.scrollOffset > 0) {
					GraphicsHelper.drawTextLines(g, this.lines, this.scrollLine - 1, this.visibleLineCount + 1, x + this.paddingX, y + this.paddingY + this.scrollOffset - this.lineHeight, this.lineHeight, this.font);
					this.scrollOffset = Math.max(this.scrollOffset - GameConfig.textScrollSpeed, 0);
				} else {
					GraphicsHelper.drawTextLines(g, this.lines, this.scrollLine, this.visibleLineCount, x + this.paddingX, y + this.paddingY + this.scrollOffset, this.lineHeight, this.font);
				}
				// The whole open box again, so the more-indicator below shows.
				g.setClip(frameX, y, this.openWidth, this.openHeight);
			}

			// The more-indicator shows only when the box is fully open and lines remain below the
			// window.
			if (this.openWidth == this.width && this.openHeight == this.height
					&& this.scrollLine + this.visibleLineCount < this.lines.length) {
				this.frame.drawMoreIndicator(g, x + this.width - 10,
						y + this.height - 5);
			}
		}

	}
}
