/*
 * A solid black rectangle entity: it paints at its position plus the given offset inside the given
 * clip, and while visible it reports overlap with a query rectangle on both axes. Its own position
 * is shifted by the source offset before the test. update always returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FillRect extends Entity {
    public final int width;
    public final int height;
    public boolean visible;

    public FillRect(int x, int y, int width, int height) {
        super(x, y);
        this.width = width;
        this.height = height;
        this.visible = true;
    }

    public final boolean update() {
        return true;
    }

    public final boolean collidesWith(int srcX, int srcY, int dstX, int dstY, int dstW, int dstH) {
        return visible
                && MathUtil.overlaps(srcX + getX(), width, dstX, dstW)
                && MathUtil.overlaps(srcY + getY(), height, dstY, dstH);
    }

    public final void paint(Graphics g, int xOffset, int yOffset, int clipX, int clipY, int clipW, int clipH) {
        // The clip is set before filling, so the rectangle is cut to the given area; the Graphics
        // object keeps this clip after the call returns.
        g.setClip(clipX, clipY, clipW, clipH);
        g.setColor(0x000000);
        g.fillRect(xOffset + getX(), yOffset + getY(), width, height);
    }
}
