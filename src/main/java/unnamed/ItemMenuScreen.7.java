package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenuScreen {

    private Image[] images;
    private Animation3[] bagButtons;
    private Animation3[] greenIcons;
    private Animation3[] bigDigitIcons;
    private Animation3[] lockedSlots;
    private Animation3[] actionButtons;
    private Animation3[] arrowIcons;
    private Animation3 currentPanel;
    private Animation3[] bagSlots;
    private Animation2[] cells;
    private GraphicsHelper renderer;
    private int x = 45;
    private int y = 180;
    public int[] cursorRows;
    private int tabIndex;
    private int bagCursor;
    private int blinkPhase;
    private int accessoryCursor;
    private int bagScrollTop;
    private int equipScrollTop;
    private int accessoryScrollTop;
    private int animTick;
    private int dragIndex;
    private int accessoryScrollOffset;
    private int anchorX;
    private int anchorY;
    private int anchorIndex;
    private int scrollPos;
    public boolean visible;
    public boolean active2;
    public boolean canBuy;
    public boolean canLearnTalent;
    private boolean active;
    private boolean isLoading;
    private boolean isActive;
    private boolean isLocked;
    private int playerStr;
    private int bestScore;
    private int playerInt;
    private int playerVit;
    private int pendingPoints;
    private CountdownTimer frameTimer;
    private int lineHeight;
    private PlayerStats player;
    private ItemBag dataB;
    private String[] tabNames;
    private int menuIndex;
    private String firstOptionLabel;
    private String footerText2;
    private void drawScrollBar(Graphics g, int x, int y, int width, int height, int scrollY, int contentHeight, int viewHeight) {
        // Nothing is drawn when everything fits, and this guard also keeps the divisor
        // contentHeight - viewHeight above zero.
        if (contentHeight > viewHeight) {
            g.setClip(x, y, 8, height);
            g.setColor(167, 131, 73);
            g.fillRect(x, y, 8, height);
            g.setColor(GameConfig.fillColor);
            g.fillRect(x + 2, y + 2, 4, height - 4);
            g.setColor(77, 70, 51);
            g.drawRect(x, y, 7, height - 1);

            // Thumb length shrinks with the visible share of content, floored at 5 px; view 100 of
            // content 300 gives 100*39/300 = 13.
            int scrollBarThickness = viewHeight * 39 / contentHeight;
            if (scrollBarThickness < 5) {
                scrollBarThickness = 5;
            }
            int thumbY = y + 2 + scrollY * (height - 2 - scrollBarThickness) / (contentHeight - viewHeight);
            // Keeps the thumb from running past the bottom of the track at maximum scroll.
            if (thumbY > y + height - scrollBarThickness) {
                thumbY = y + height - scrollBarThickness;
            }

            this.renderer.drawScrollThumb(g, x + 2, thumbY, contentHeight, viewHeight);
        }
    }

    private void drawItemBox(Graphics g, Animation2[] buttons, int selected, int x, int y, int anchor) {
        // The box is drawn only while visible is set.
        if (visible) {
            // The shift binds after the addition, so this is (width + paddingX) * 2.
            int width = buttons[0].width + GameConfig.paddingX << 1;

            int height;
            for (int i = 0; i < buttons.length - 1; i++) {
                if (buttons[i].width < buttons[i + 1].width) {
                    width = buttons[i + 1].width + GameConfig.paddingX << 1;
                }
            }

            // Reserves one row more than there are buttons, so the first button sits one
            // itemOffset below the top margin.
            height = (buttons.length + 1) * (buttons[0].height + 2) + (GameConfig.paddingY << 1);
            // Anchor bits follow MIDP Graphics: 8 is RIGHT and 1 is HCENTER, otherwise the box
            // starts at x.
            int boxX = x - ((anchor & 8) != 0 ? width : (anchor & 1) != 0 ? width >> 1 : 0);
            // 32 is BOTTOM and 2 is VCENTER, otherwise the box starts at y.
            int boxY = y - ((anchor & 32) != 0 ? height : (anchor & 2) != 0 ? height >> 1 : 0);
            this.renderer.drawBox(g, boxX, boxY, width, height, GameConfig.boxColor, 0);
            int centerX = boxX + (width >> 1);
            int currentY = boxY + GameConfig.marginTop;
            int itemOffset = (height - (GameConfig.marginTop << 1)) / (buttons.length + 1);

            for (int idx = 0; idx < buttons.length; idx++) {
                currentY += itemOffset;
                if (idx == selected) {
                    drawHighlight(g, centerX - buttons[idx].width / 2 - 3, currentY - buttons[idx].height / 2 - 1, buttons[idx].width + 6, buttons[idx].height + 1, true, 20);
                }

                // Items without an offset are drawn centred on the row
                if (buttons[idx].offsetX == 0 && buttons[idx].offsetY == 0) {
                    buttons[idx].draw(g, images, centerX - buttons[idx].width / 2, currentY - buttons[idx].height / 2, centerX - buttons[idx].width / 2 + buttons[idx].offsetX, currentY - buttons[idx].height / 2 + buttons[idx].offsetY, buttons[idx].width, buttons[idx].height, null, null);
                } else {
                    buttons[idx].draw(g, images, centerX, currentY, centerX + buttons[idx].offsetX, currentY + buttons[idx].offsetY, buttons[idx].width, buttons[idx].height, null, null);
                }
            }

        }
    }

    private void drawScrollingText(Graphics g, String[] lines, int x, int y, int width, int height, boolean autoScroll) {
        // Each line takes lineHeight plus 5 px of spacing.
        int totalHeight = lines.length * (lineHeight + 5);
        g.setClip(x - 1, y - 1, width + 1, height + 1);
        g.setColor(255, 255, 255);
        if (totalHeight > height) {
            drawTextLines(g, lines, 0, lines.length, x, y - scrollPos, lineHeight + 5, TextUtil.defaultFont);
            if (autoScroll) {
                // Pause at the top, scroll down, pause at the bottom, then restart
                if (isActive) {
                    frameTimer.setDuration(2000L);
                    frameTimer.reset();
                    frameTimer.start();
                    isActive = false;
                    isLocked = false;
                }

                if (!isActive && !isLocked && frameTimer.remaining() == 0L) {
                    // Advances 3 px per call, so scroll speed depends on how often this is drawn.
                    scrollPos += 3;
                    // Maximum scroll is totalHeight - height; 10 lines at pitch 20 in a 120 px box
                    // stop at 80.
                    if (scrollPos > totalHeight - height) {
                        scrollPos = totalHeight - height;
                        isActive = false;
                        isLocked = true;
                        frameTimer.setDuration(1500L);
                        frameTimer.reset();
                        frameTimer.start();
                    }
                }

                // After the bottom pause, the next call starts again from the top pause.
                if (frameTimer.remaining() == 0L && isLocked) {
                    isActive = true;
                    scrollPos = 0;
                }
            }
        } else {
            drawTextLines(g, lines, 0, lines.length, x, y, lineHeight + 5, TextUtil.defaultFont);
        }

    }

    private static void drawTextLines(Graphics graphics, String[] lines, int startLine, int lineCount, int x, int y, int lineHeight, Font font) {
        graphics.setFont(font);
        int drawnLines = 0;
        int firstLine = Math.max(0, 0);
        int endLine = Math.min(firstLine + lineCount, lines.length);

        for (int i = firstLine; i < endLine; ++i) {
            // Lines starting with this prefix are drawn green, lines starting with a space white;
            // any other line keeps the previous colour.
            if (lines[i].startsWith("套装")) {
                graphics.setColor(65280);
            } else if (lines[i].startsWith(" ")) {
                graphics.setColor(16777215);
            }

            // Anchor 20 is TOP|LEFT.
            TextUtil.drawString(graphics, 0, lines[i], x, y + drawnLines * lineHeight, 20);
            ++drawnLines;
        }

    }

    private void adjustStat(int id) {
        // A point is spent only when one is left; an id outside 0..3 changes nothing.
        if (this.player.attributePoints > 0) {
            switch (id) {
                case 0:
                    this.player.setStrength(this.player.getStrength() + 1);
                    --this.player.attributePoints;
                    break;
                case 1:
                    this.player.setEndurance(this.player.getEndurance() + 1);
                    --this.player.attributePoints;
                    break;
                case 2:
                    this.player.setConstitution(this.player.getConstitution() + 1);
                    --this.player.attributePoints;
                    break;
                case 3:
                    this.player.setWillpower(this.player.getWillpower() + 1);
                    --this.player.attributePoints;
            }
        }

        // Also runs when no points were left on entry, so the list is swapped to these two buttons
        // whenever the pool is empty.
        if (this.player.attributePoints == 0) {
            // Anchor 36 is BOTTOM|LEFT.
            setItemList(new Animation2[]{this.actionButtons[15].currentFrame().getSprite(), this.actionButtons[62].currentFrame().getSprite()}, this.anchorX - 20, this.anchorY - 20, 36);
        }

    }

    // Fills slots 4..6 with three distinct random values
    private void rollDistinctValues() {
        for (int i = 4; i < 7; i++) {
            // Clearing this slot stops its own old value from counting as a duplicate; later slots
            // still hold the previous roll, so those values are avoided too.
            this.cursorRows[i] = -1;

            // Ends only once randomRange returns a value not already held in slots 4..6.
            while (true) {
                int value = MathUtil.randomRange(4, 8);

                boolean duplicate = false;
                for (int j = 4; j < 7; j++) {
                    if (value == this.cursorRows[j]) {
                        duplicate = true;
                        break;
                    }
                }

                if (!duplicate) {
                    this.cursorRows[i] = value;
                    break;
                }
            }
        }

        this.player.pendingSlotA = this.cursorRows[4];
        this.player.pendingSlotB = this.cursorRows[5];
        this.player.pendingSlotC = this.cursorRows[6];
        // A new roll also resets all five of these levels to 0.
        this.player.setComboLevel(0);
        this.player.setStepLevel(0);
        this.player.setBreakArmorLevel(0);
        this.player.setRecklessLevel(0);
        this.player.setRevengeLevel(0);
    }

    /**
     * Undoes point spending by writing back the snapshot taken by saveState.
     */
    private void restoreState() {
        this.player.setStrength(this.playerStr);
        this.player.setEndurance(this.bestScore);
        this.player.setConstitution(this.playerInt);
        this.player.setWillpower(this.playerVit);
        this.player.attributePoints = this.pendingPoints;
    }

    private void saveState() {
        this.playerStr = this.player.getStrength();
        // bestScore holds endurance in this snapshot.
        this.bestScore = this.player.getEndurance();
        this.playerInt = this.player.getConstitution();
        this.playerVit = this.player.getWillpower();
        this.pendingPoints = this.player.attributePoints;
    }

    public final void resetLists() {
        // Restarts this animation from frame 0.
        lockedSlots[1].setFrame(0);
        lockedSlots[1].setLoopMode(1);
        lockedSlots[1].reset();
        lockedSlots[1].play();
    }

    public final void enterTrade(ItemBag bag, boolean isTrader) {
        this.dataB = bag;
        this.tabNames = new String[]{"购买", "卖出"};
        this.visible = false;
        this.active2 = false;
        this.canLearnTalent = false;
        this.canBuy = true;
        this.active = true;
        // menuIndex is 0 for a trader and 1 otherwise.
        this.menuIndex = isTrader ? 0 : 1;
        this.x = 100;
        this.y = 70;
        this.tabIndex = 0;
        // Cursors and scroll offsets are cleared so a new trade starts at the top of each list.
        this.bagCursor = 0;
        this.blinkPhase = 0;
        this.accessoryCursor = 0;
        this.bagScrollTop = 0;
        this.equipScrollTop = 0;
        this.accessoryScrollTop = 0;
        this.animTick = 0;
        this.dragIndex = 0;
        this.accessoryScrollOffset = 0;
    }

    public final void enterDialog(String firstTab, String firstOptionLabel, String secondTab,
                                  String footerText1) {
        this.firstOptionLabel = firstOptionLabel;
        this.footerText2 = footerText1;
        this.tabNames = new String[]{firstTab, secondTab};
        this.visible = false;
        this.active2 = false;
        this.canBuy = false;
        this.canLearnTalent = true;
        this.isLoading = false;
        // Unlike enterTrade, cursor and scroll positions from the previous session are kept.
        this.menuIndex = 0;
        this.x = 100;
        this.y = 70;
    }

}
