package unnamed;
import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu screen: the paint routine and the panel layouts it chooses between.
public final class ItemMenuScreen {
   private Image[] images;
   private FrameSource[] bagButtons;
   private FrameSource[] greenIcons;
   private FrameSource[] buttonSprites;
   private FrameSource[] bodyFrames;
   private FrameSource[] lockedSlots;
   private FrameSource[] actionButtons;
   private FrameSource[] arrowIcons;
   private FrameSource cursorSprite;
   private FrameSource[] bagSlots;
   private SpriteFrame[] cells;
   private GraphicsHelper renderer;
   private int columnCount = 6;
   private int altSlotCount = 5;
   private int listSize;
   private int panelWidth2 = 45;
   private int panelHeight = 180;
   public int[] cursorRows;
   private int mode;
   private int optionIndex;
   private int tabIndex;
   private int subIndex;
   private int confirmState;
   private int gridLeft;
   private int gridTop;
   private int attributeIndex;
   private int dragStartX;
   private int craftIndex;
   private int infoScrollLine;
   private int buttonFocus;
   private int choiceIndex;
   private int itemsPerPage;
   private int bagScrollTop;
   private int equipScrollTop;
   private int accessoryScrollTop;
   private int craftScrollTop;
   private int atkValue;
   private int curX;
   private int curY;
   private int anchorIndex;
   private int listTop;
   private int listBottom;
   private int anchorX2;
   private int anchorY2;
   private int alignFlags;
   private int expPercent;
   private boolean needsRedraw;
   public boolean visible;
   public boolean active2;
   public boolean canBuy;
   public boolean canLearnTalent;
   private boolean active;
   private boolean compactLayout;
   private boolean crafting;
   private boolean attributeConfirm;
   private String[] descLines;
   private String[] classNames;
   private String footerText;
   private String[] infoLines;
   private Timer blinkTimer;
   private Display screenInfo;
   private int lineHeight;
   private int charWidth;
   private PlayerData player;
   private ItemGroups bagInventory;
   private ItemGroups dataB;
   private String[] tabNames;
   private int menuIndex;

   /**
    * Branches are tested in a fixed order: canBuy, then canLearnTalent, then active2. Only the
    * first true one draws. The footer hint at the end is drawn whichever branch ran, or none.
    */
   public final void paint(Graphics g) {
      g.setFont(Display.font);
      // Panel origin, shifted by the anchor flags
      int x = this.anchorX2 - ((this.alignFlags & 8) != 0
         ? this.panelWidth2
         : ((this.alignFlags & 1) != 0 ? this.panelWidth2 >> 1 : 0));
      // Same rule on the vertical axis: 32 (BOTTOM) lifts the panel by its full height and 2
      // (VCENTER) by half. With height 180 and VCENTER, y = anchorY2 - 90.
      int y = this.anchorY2 - ((this.alignFlags & 32) != 0
         ? this.panelHeight
         : ((this.alignFlags & 2) != 0 ? this.panelHeight >> 1 : 0));
      if (this.canBuy) {
         if (this.active) {
            // Subtraction binds tighter than the shift, so this is (width - 100) / 2. A 240-wide
            // screen gives 70.
            int left = this.screenInfo.width - 100 >> 1;
            int top = this.screenInfo.height - 80 >> 1;
            this.renderer.drawFrame(g, left, top, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / 3;
            int rowY = top + GameConfig.listMargin;
            // rowY starts half a row above the list, and the loop adds a full row before drawing,
            // so each label sits mid-row. With listMargin 10 and height 180, rowHeight is 53 and
            // rows land at top + 36 and top + 89. The third of the height is left empty.
            rowY -= rowHeight >> 1;
            g.setFont(Display.font);

            for(int row = 0; row < 2; ++row) {
               rowY += rowHeight;
               if (row == this.menuIndex) {
                  this.drawFramedPanel(g, left + (this.panelWidth2 >> 1), rowY, this.panelWidth2 - 20, rowHeight + 1, true, 17);
               }

               g.setColor(16777215);
               // The clip is reset to a fixed 240x320 area on every row, not to the screen size
               // held in screenInfo.
               g.setClip(0, 0, 240, 320);
               GraphicsHelper.drawString(g, 0, this.tabNames[row], left + (this.panelWidth2 >> 1), rowY + 1, 17);
            }
         } else {
            // Mode 11 lists the second inventory instead of the bag.
            ItemGroups groups = this.bagInventory;
            if (this.mode == 11) {
               groups = this.dataB;
            }

            // Each tab reads its own group and its own scroll position. A tabIndex outside 0 to 2
            // draws no list, and listSize and itemsPerPage keep their earlier values.
            if (this.tabIndex == 0) {
               this.listSize = groups.group(0).size();
               this.itemsPerPage = 3;
               this.drawTradePanel(g, x, y, this.panelWidth2, this.panelHeight, this.bagScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 1) {
               this.listSize = groups.group(1).size();
               this.itemsPerPage = 3;
               this.drawTradePanel(g, x, y, this.panelWidth2, this.panelHeight, this.equipScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 2) {
               this.listSize = groups.group(2).size();
               this.itemsPerPage = 3;
               this.drawTradePanel(g, x, y, this.panelWidth2, this.panelHeight, this.accessoryScrollTop, this.listSize, this.itemsPerPage);
            }

            this.drawItemBox(g, this.cells, this.buttonFocus, this.anchorIndex, this.listTop, this.listBottom);
         }
      } else if (this.canLearnTalent) {
         int left = this.screenInfo.width - 100 >> 1;
         int top = this.screenInfo.height - 80 >> 1;
         this.renderer.drawFrame(g, left, top, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
         int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / 3;
         int rowY = top + GameConfig.listMargin;
         rowY -= rowHeight >> 1;
         g.setFont(Display.font);

         for(int row = 0; row < 2; ++row) {
            rowY += rowHeight;
            if (row == this.menuIndex) {
               this.drawFramedPanel(g, left + (this.panelWidth2 >> 1), rowY, this.panelWidth2 - 20, rowHeight + 1, true, 17);
            }

            g.setColor(16777215);
            g.setClip(0, 0, 240, 320);
            GraphicsHelper.drawString(g, 0, this.tabNames[row], left + (this.panelWidth2 >> 1), rowY + 1, 17);
         }
      } else if (this.active2) {
         if (this.mode == 8) {
            int selected = this.optionIndex;
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            int innerWidth = this.panelWidth2 - (GameConfig.borderLeft << 1);
            int centerX = x + GameConfig.borderLeft + (innerWidth >> 1);
            int rowY = y + GameConfig.listMargin;
            // Dividing by rows + 1 leaves one spare step, because rowY advances before the first
            // row is drawn. For 6 rows, height 180 and margin 10: 160 / 7 = 22, so rows sit at y +
            // 32 through y + 142.
            int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / (this.columnCount + 1);

            for(int row = 0; row < this.columnCount; ++row) {
               rowY += rowHeight;
               // Mode 8 uses action buttons 0 to columnCount - 1. Mode 2 below uses 8 onward.
               SpriteFrame frame = this.actionButtons[row].currentLayer().currentFrame();
               if (row == selected) {
                  this.drawFramedPanel(g, centerX, rowY, frame.width + 6, rowHeight + 1, true, 3);
               }

               frame.draw(g, this.images, centerX, rowY, centerX + frame.offsetX, rowY + frame.offsetY, frame.width, frame.height, null, null);
            }
         } else if (this.mode == 0) {
            this.drawPage(g, this.confirmState, x, y, this.alignFlags);
         } else if (this.mode == 2) {
            int selected = this.subIndex;
            int anchor = this.alignFlags;
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            int innerWidth = this.panelWidth2 - (GameConfig.borderLeft << 1);
            int centerX = x + GameConfig.borderLeft + (innerWidth >> 1);
            int rowY = y + GameConfig.listMargin;
            int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / (this.altSlotCount + 1);

            for(int row = 0; row < this.altSlotCount; ++row) {
               rowY += rowHeight;
               SpriteFrame frame = this.actionButtons[row + 8].currentLayer().currentFrame();
               if (row == selected) {
                  // Here the highlight takes the panel's own alignFlags as its anchor. Mode 8 uses
                  // a fixed 3 (HCENTER|VCENTER).
                  this.drawFramedPanel(g, centerX, rowY, frame.width + 6, rowHeight + 1, true, anchor);
               }

               frame.draw(g, this.images, centerX, rowY, centerX + frame.offsetX, rowY + frame.offsetY, frame.width, frame.height, null, null);
            }
         } else if (this.mode == 1) {
            ItemGroups groups = this.bagInventory;
            if (this.tabIndex == 0) {
               this.listSize = groups.group(0).size();
               this.itemsPerPage = 6;
               this.drawTradePanel(g, x, y, this.panelWidth2, this.panelHeight, this.bagScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 1) {
               this.listSize = groups.group(1).size();
               this.itemsPerPage = 6;
               this.drawTradePanel(g, x, y, this.panelWidth2, this.panelHeight, this.equipScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 2) {
               this.listSize = groups.group(2).size();
               // Only the third tab shrinks to three rows in the compact layout. The other tabs
               // always show six.
               if (this.compactLayout) {
                  this.itemsPerPage = 3;
               } else {
                  this.itemsPerPage = 6;
               }

               this.drawTradePanel(g, x, y, this.panelWidth2, this.panelHeight, this.accessoryScrollTop, this.listSize, this.itemsPerPage);
            }
         } else if (this.mode == 6) {
            int selected = this.choiceIndex;
            int innerX = x + GameConfig.borderLeft + 7;
            int innerY = y + GameConfig.borderTop + 2;
            int innerWidth = this.panelWidth2 - (innerX - x << 1);
            int innerHeight = this.panelHeight - (innerY - y << 1);
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);

            // Three rows, each split into thirds of the inner height
            for(int row = 0; row < 3; ++row) {
               // rowTop is the same for every row. Per-row spacing comes only from row *
               // innerHeight / 3.
               int rowTop = y + GameConfig.borderTop + 2;
               // No divider above the first row.
               if (row != 0) {
                  this.renderer.drawDivider(g, innerX, rowTop + row * innerHeight / 3 - 4, innerWidth);
               }

               SpriteFrame frame = this.actionButtons[59].currentLayer().currentFrame();
               // Multiplying before dividing by 3 keeps the row offset exact. With innerHeight
               // 150, the base is rowTop + (150 - 84) / 6 = rowTop + 11, and row 2 sits 100 lower.
               int baseY = rowTop + (innerHeight - 84) / 6;
               if (row == selected) {
                  this.drawFramedPanel(g, innerX - 3, baseY + row * innerHeight / 3 - 1, frame.width + 6 + 15, frame.height + 2, true, 20);
               }

               frame.draw(g, this.images, innerX, baseY + row * innerHeight / 3, innerX + frame.offsetX, baseY + row * innerHeight / 3 + frame.offsetY, frame.width,
                  frame.height, null, null);
               // The label shows row + 1, while the number beside the icon further right shows row
               // itself.
               GraphicsHelper.drawNumber(g, this.images, row + 1, innerX + frame.width + 1, baseY + 1 + row * innerHeight / 3, 6, 0, this.bagButtons, 20);
               SpriteFrame label = this.bagButtons[12].currentLayer().currentFrame();
               label.draw(g, this.images, innerX + 35, baseY + row * innerHeight / 3 + 1, innerX + 35 + label.offsetX,
                  baseY + row * innerHeight / 3 + 1 + label.offsetY, label.width, label.height, null, null);
               SpriteFrame icon = this.actionButtons[33].currentLayer().currentFrame();
               icon.draw(g, this.images, innerX + 100, baseY + row * innerHeight / 3 + 15, innerX + 100 + icon.offsetX,
                  baseY + row * innerHeight / 3 + 15 + icon.offsetY, icon.width, icon.height, null, null);
               GraphicsHelper.drawNumber(g, this.images, row, innerX + 100 + icon.width, baseY + row * innerHeight / 3 + 15, 6, 0, this.bagButtons, 20);
               SpriteFrame glyph = this.bagButtons[13].currentLayer().currentFrame();
               glyph.draw(g, this.images, innerX + 15, baseY + row * innerHeight / 3 + 15, innerX + 15 + glyph.offsetX,
                  baseY + row * innerHeight / 3 + 15 + glyph.offsetY, glyph.width, glyph.height, null, null);
               glyph.draw(g, this.images, innerX + 15 + glyph.width + 1, baseY + row * innerHeight / 3 + 15, innerX + 15 + glyph.width + 1 + glyph.offsetX,
                  baseY + row * innerHeight / 3 + 15 + glyph.offsetY, glyph.width, glyph.height, null, null);
               SpriteFrame separator = this.bagButtons[11].currentLayer().currentFrame();
               separator.draw(g, this.images, innerX + 15 + (separator.width << 1) + 3, baseY + row * innerHeight / 3 + 15,
                  innerX + 15 + (separator.width << 1) + 3 + separator.offsetX, baseY + row * innerHeight / 3 + 15 + separator.offsetY, separator.width, separator.height, null,
                  null);
               SpriteFrame glyph2 = this.bagButtons[13].currentLayer().currentFrame();
               glyph2.draw(g, this.images, innerX + 15 + glyph2.width * 3, baseY + row * innerHeight / 3 + 15,
                  innerX + 15 + glyph2.width * 3 + 1 + glyph2.offsetX, baseY + row * innerHeight / 3 + 15 + glyph2.offsetY, glyph2.width, glyph2.height, null, null);
               glyph2.draw(g, this.images, innerX + 15 + (glyph2.width << 2) + 1, baseY + row * innerHeight / 3 + 15,
                  innerX + 15 + (glyph2.width << 2) + 1 + glyph2.offsetX, baseY + row * innerHeight / 3 + 15 + glyph2.offsetY, glyph2.width, glyph2.height, null,
                  null);
            }
         } else if (this.mode == 3) {
            int selected = this.attributeIndex;
            // While confirming, the whole panel shows only the description text.
            if (!this.attributeConfirm) {
               int innerX = x + GameConfig.borderLeft + 7;
               int innerY = y + GameConfig.borderTop + 2;
               int innerWidth = this.panelWidth2 - (innerX - x << 1);
               this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
               // The lower quarter of the panel is a separate frame holding the scrolling
               // description.
               this.renderer.drawFrame(g, x, y + this.panelHeight * 3 / 4, this.panelWidth2, this.panelHeight / 4, GameConfig.frameStyle, 0);
               this.drawScrollingText(g, this.descLines, x + 10, y + 5 + this.panelHeight * 3 / 4, this.panelWidth2 - 20, this.panelHeight / 4 - 10, true);
               // Node positions are offsets from the panel origin, indexed by node. The loop runs
               // over cursorRows.length, so cursorRows may hold at most seven entries.
               int[] nodeX = {53, 105, 54, 105, 47, 79, 113};
               int[] nodeY = {35, 35, 82, 82, 126, 126, 126};

               for(int node = 0; node < this.cursorRows.length; ++node) {
                  if (node <= 3) {
                     SpriteFrame frame = this.bagSlots[node + 18].currentLayer().currentFrame();
                     if (node == selected) {
                        this.drawFramedPanel(g, x + nodeX[node] - 3, y + nodeY[node] - 1, frame.width + 6, frame.height + 2, true, 20);
                     }

                     frame.draw(g, this.images, x + nodeX[node], y + nodeY[node], x + nodeX[node] + frame.offsetX,
                        y + nodeY[node] + frame.offsetY, frame.width, frame.height, null, null);
                  } else {
                     SpriteFrame frame;
                     // -1 marks an empty node
                     if (this.cursorRows[node] == -1) {
                        frame = this.bagSlots[27].currentLayer().currentFrame();
                     } else {
                        frame = this.bagSlots[18 + this.cursorRows[node]].currentLayer().currentFrame();
                     }

                     if (node == selected) {
                        this.drawFramedPanel(g, x + nodeX[node] - 3, y + nodeY[node] - 1, frame.width + 6, frame.height + 2, true, 20);
                     }

                     frame.draw(g, this.images, x + nodeX[node], y + nodeY[node], x + nodeX[node] + frame.offsetX,
                        y + nodeY[node] + frame.offsetY, frame.width, frame.height, null, null);
                  }
               }

               // Connector lines between the nodes
               g.setClip(x, y, this.panelWidth2, this.panelHeight);
               g.setColor(4, 171, 35);
               g.fillRect(x + 88 - 15, y + 53, 32, 2);
               g.fillRect(x + 103 - 15, y + 55, 2, 14);
               g.fillRect(x + 77 - 15, y + 69, 54, 2);
               g.fillRect(x + 77 - 15, y + 71, 2, 11);
               g.drawLine(x + 61, y + 81, x + 58, y + 77);
               g.drawLine(x + 64, y + 81, x + 67, y + 77);
               g.fillRect(x + 129 - 15, y + 71, 2, 11);
               g.drawLine(x + 113, y + 80, x + 110, y + 77);
               g.drawLine(x + 116, y + 80, x + 119, y + 77);
               g.fillRect(x + 88 - 15, y + 100, 32, 2);
               g.fillRect(x + 103 - 15, y + 100, 2, 24);
               g.fillRect(x + 71 - 15, y + 115, 66, 2);
               g.fillRect(x + 71 - 15, y + 115, 2, 11);
               g.drawLine(x + 58, y + 125, x + 61, y + 122);
               g.drawLine(x + 55, y + 125, x + 52, y + 122);
               g.fillRect(x + 103 - 15, y + 115, 2, 11);
               g.drawLine(x + 87, y + 125, x + 83, y + 122);
               g.drawLine(x + 90, y + 125, x + 93, y + 122);
               g.fillRect(x + 135 - 15, y + 115, 2, 11);
               g.drawLine(x + 119, y + 125, x + 116, y + 122);
               g.drawLine(x + 122, y + 125, x + 125, y + 122);
               SpriteFrame title = this.actionButtons[3].currentLayer().currentFrame();
               title.draw(g, this.images, innerX + innerWidth / 4, innerY + title.height / 2, innerX + innerWidth / 4 + title.offsetX,
                  innerY + title.height / 2 + title.offsetY, title.width, title.height, null, null);
               SpriteFrame pointsIcon = this.actionButtons[14].currentLayer().currentFrame();
               pointsIcon.draw(g, this.images, innerX + (innerWidth << 1) / 4, innerY - 1, innerX + (innerWidth << 1) / 4 + pointsIcon.offsetX,
                  innerY - 1 + pointsIcon.offsetY, pointsIcon.width, pointsIcon.height, null, null);
               GraphicsHelper.drawNumber(g, this.images, this.player.points, innerX + (innerWidth << 1) / 4 + pointsIcon.width + 5, innerY + 1,
                  6, 0, this.buttonSprites, 20);
               SpriteFrame corner = this.bagSlots[13].currentLayer().currentFrame();
               corner.draw(g, this.images, x + 172 - corner.width, y + 153 - corner.height, x + 172 - corner.width + corner.offsetX,
                  y + 153 - corner.height + corner.offsetY, corner.width, corner.height, null, null);
               this.renderer.drawDivider(g, innerX, innerY + corner.height + 6, innerWidth);
            } else {
               this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
               this.drawScrollingText(g, this.descLines, x + 10, y + 5, this.panelWidth2 - 20, this.panelHeight - 10, true);
            }
         } else if (this.mode == 5) {
            // dragStartX serves as the selected button index, 0 to 3.
            int selected = this.dragStartX;
            int innerX = x + GameConfig.borderLeft + 7;
            int innerY = y + GameConfig.borderTop + 2;
            int innerWidth = this.panelWidth2 - (innerX - x << 1);
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            this.renderer.drawFrame(g, x, y + this.panelHeight * 3 / 4, this.panelWidth2, this.panelHeight / 4, GameConfig.frameStyle, 0);
            SpriteFrame frame = this.actionButtons[5].currentLayer().currentFrame();
            frame.draw(g, this.images, innerX + innerWidth / 2, innerY + frame.height / 2, innerX + innerWidth / 2 + frame.offsetX,
               innerY + frame.height / 2 + frame.offsetY, frame.width, frame.height, null, null);
            // Four buttons in a 2x2 grid, 76 pixels apart horizontally and 27 vertically.
            int[] buttonX = {x + 53, x + 53 + 76, x + 53, x + 53 + 76};
            int[] buttonY = {y + 51, y + 51, y + 51 + 27, y + 51 + 27};

            for(int button = 0; button < buttonX.length; ++button) {
               SpriteFrame buttonFrame = this.actionButtons[button + 63].currentLayer().currentFrame();
               if (button == selected) {
                  this.drawFramedPanel(g, buttonX[button] - 3, buttonY[button] - 1, buttonFrame.width + 6, buttonFrame.height + 2, true, 20);
               }

               buttonFrame.draw(g, this.images, buttonX[button], buttonY[button], buttonX[button] + buttonFrame.offsetX, buttonY[button] + buttonFrame.offsetY,
                  buttonFrame.width, buttonFrame.height, null, null);
               frame = this.bagSlots[button + 14].currentLayer().currentFrame();
               // Each slot icon sits 30 pixels left of and 4 above its button.
               frame.draw(g, this.images, buttonX[button] - 30, buttonY[button] - 4, buttonX[button] - 30 + frame.offsetX,
                  buttonY[button] - 4 + frame.offsetY, frame.width, frame.height, null, null);
            }

            // After the loop, frame holds the last slot icon drawn, bagSlots[17], not the title
            // frame. So the divider's height follows that icon.
            this.renderer.drawDivider(g, innerX, innerY + frame.height + 6, innerWidth);
            this.drawScrollingText(g, this.descLines, x + 10, y + 5 + this.panelHeight * 3 / 4, this.panelWidth2 - 20, this.panelHeight / 4 - 10, true);
         } else if (this.mode == 4) {
            // The class list always has nine entries here, so classNames needs at least nine
            // names.
            this.listSize = 9;
            this.itemsPerPage = 6;
            int count = this.listSize;
            int perPage = this.itemsPerPage;
            int innerX = x + GameConfig.borderLeft + 2;
            int innerY = y + GameConfig.borderTop + 2;
            int innerWidth = this.panelWidth2 - (innerX - x << 1);
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            if (this.crafting) {
               // The highlight width assumes every character is charWidth wide, plus 1 pixel of
               // padding on each side.
               this.drawFramedPanel(g, innerX + innerWidth / 2 - 1, innerY - 1, this.classNames[this.craftIndex].length() * this.charWidth + 2,
                  this.lineHeight + 2, true, 17);
               GraphicsHelper.drawString(g, 0, this.classNames[this.craftIndex], innerX + innerWidth / 2, innerY, 17);
               this.renderer.drawDivider(g, innerX, innerY + this.lineHeight + 5, innerWidth);
               SpriteFrame frame = this.bagSlots[29].currentLayer().currentFrame();
               frame.draw(g, this.images, innerX, innerY + (this.lineHeight + 5) + 4, innerX + frame.offsetX, innerY + (this.lineHeight + 5) + 4 + frame.offsetY,
                  frame.width, frame.height, null, null);
               this.drawScrollingText(g, this.descLines, x + innerWidth / 4, y + 60, this.panelWidth2 - 40, 135, true);
            } else {
               this.renderer.drawFrame(g, x, y + this.panelHeight * 3 / 4, this.panelWidth2, this.panelHeight / 4, GameConfig.frameStyle, 0);
               SpriteFrame frame = this.actionButtons[4].currentLayer().currentFrame();
               frame.draw(g, this.images, innerX + innerWidth / 2, innerY + frame.height / 2, innerX + innerWidth / 2 + frame.offsetX,
                  innerY + frame.height / 2 + frame.offsetY, frame.width, frame.height, null, null);
               this.renderer.drawDivider(g, innerX, innerY + frame.height + 6, innerWidth);
               // Six rows share 118 pixels: 118 / 6 = 19 per row.
               int rowHeight = 118 / perPage;
               int textX = innerX + 32;
               int rowY = innerY + 23;
               // atkValue is the highlighted row's position within the visible page, not its list
               // index, so it is offset from the first drawn row.
               this.drawFramedPanel(g, textX - 25, rowY + this.atkValue * rowHeight, innerWidth - 20, rowHeight, true, 20);

               // Only entries from craftScrollTop up to one page further are drawn, stopping at
               // the list end.
               for(int index = this.craftScrollTop; index < count && index < this.craftScrollTop + perPage; ++index) {
                  g.setClip(x, y, this.panelWidth2, this.panelHeight);
                  g.setColor(255, 255, 255);
                  GraphicsHelper.drawString(g, 0, this.classNames[index], innerX + innerWidth / 2, rowY, 17);
                  rowY += rowHeight;
               }

               this.drawScrollBar(g, x + this.panelWidth2 - GameConfig.borderLeft - 2, innerY + 22, 8, 120, this.craftScrollTop, count, perPage);
               this.drawScrollingText(g, this.descLines, x + 10, y + 160, this.panelWidth2 - 20, 35, true);
            }
         } else if (this.mode == 7) {
            // subIndex 0 and 1 pick which grid value is drawn. Any other value draws nothing.
            if (this.subIndex == 0) {
               this.drawPanel(g, this.gridLeft, x, y);
            } else if (this.subIndex == 1) {
               this.drawPanel(g, this.gridTop, x, y);
            }
         } else if (this.mode == 9) {
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            int innerX = x + GameConfig.borderLeft + 2;
            int innerY = y + GameConfig.borderTop + 5;
            SpriteFrame frame = this.actionButtons[13].currentLayer().currentFrame();
            frame.draw(g, this.images, innerX + frame.width / 2, innerY, innerX + frame.width / 2 + frame.offsetX, innerY + frame.offsetY, frame.width, frame.height,
               null, null);
            g.setClip(x, y, this.panelWidth2, this.panelHeight);
            int barsY = innerY + 20;

            // Four rising bars, filled up to the current level
            for(int level = 1; level < 5; ++level) {
               // expPercent acts as a count of lit bars: values of 4 or more fill all four. Bar n
               // is 4 wide at innerX + 8n, n * 6 tall, and bottoms out at barsY + 24. Bar 3, for
               // example, spans barsY + 6 to barsY + 24.
               if (this.expPercent >= level) {
                  g.setColor(0, 255, 0);
                  g.fillRect(innerX + (level << 3), barsY + 24 - level * 6, 4, level * 6);
                  this.setOrigin(innerX + (level << 3), barsY + 26, true);
               }

               // The black outline is drawn for every bar after any fill, so empty levels still
               // show.
               g.setColor(0);
               g.drawRect(innerX + (level << 3), barsY + 24 - level * 6, 4, level * 6);
            }
         } else if (this.mode == 10) {
            int selected = this.infoScrollLine;
            int innerX = x + GameConfig.borderLeft;
            int innerY = y + GameConfig.borderTop;
            int innerWidth = this.panelWidth2 - (GameConfig.borderLeft << 1);
            int innerHeight = this.panelHeight - (GameConfig.borderTop << 1);
            int lineStep = this.lineHeight + 5;
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            SpriteFrame frame = this.actionButtons[11].currentLayer().currentFrame();
            frame.draw(g, this.images, innerX + innerWidth / 2, innerY + frame.height / 2, innerX + innerWidth / 2 + frame.offsetX,
               innerY + frame.height / 2 + frame.offsetY, frame.width, frame.height, null, null);
            this.renderer.drawDivider(g, innerX, innerY + frame.height + 6, innerWidth);
            this.drawScrollBar(g, x + this.panelWidth2 - 12, innerY + frame.height + 6, 8, innerHeight - frame.height, selected, this.infoLines.length, 0);
            // A larger infoScrollLine moves the text up by one line step per line.
            int scrollOffset = -this.infoScrollLine * lineStep;
            int textX = innerX + 8;
            int textTop = innerY + frame.height + 6 + 10;
            // Text is clipped to start 35 pixels below the panel top, keeping it off the title and
            // divider.
            g.setClip(x, y + 35, this.panelWidth2, this.panelHeight - 40);
            g.setColor(16777215);

            for(int line = 0; line < this.infoLines.length; ++line) {
               int lineY = textTop + line * lineStep + scrollOffset;
               if (lineY > y && lineY < this.panelHeight) {
                  Display.drawString(g, 0, this.infoLines[line], textX, lineY, 20);
               }
            }

            this.setOrigin(x, y, false);
         }

         // In every active2 mode, the item box and cursor are drawn last so they sit over the
         // panel.
         this.drawItemBox(g, this.cells, this.buttonFocus, this.anchorIndex, this.listTop, this.listBottom);
         int cursorX = this.curX;
         int cursorY = this.curY;
         // The cursor sprite appears only while needsRedraw is set.
         if (this.needsRedraw) {
            SpriteFrame cursor = this.cursorSprite.currentLayer().currentFrame();
            cursor.draw(g, this.images, cursorX, cursorY, cursorX + cursor.offsetX, cursorY + cursor.offsetY, cursor.width, cursor.height, null, null);
         }
      }

      // The hint is drawn last so it overlays whatever the branches painted. It shows only while
      // the timer has time left.
      if (this.blinkTimer.remaining() > 0L) {
         this.renderer.drawHint(g, this.footerText);
      }

   }
}
