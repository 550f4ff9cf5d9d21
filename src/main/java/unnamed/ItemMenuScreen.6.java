package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenuScreen {
   private Image[] images;
   private SpriteAnimation[] iconSprites;
   private SpriteAnimation[] frameSprites;
   private SpriteAnimation[] digitSprites;
   private SpriteAnimation[] buttonSprites;
   private SpriteAnimation[] itemIconSprites;
   private SpriteAnimation[] skillSprites;
   private SpriteAnimation[] uiSprites;
   private SpriteAnimation[] sceneSprites;
   private SpriteAnimation currentPanel;
   private cn.com.cyrotor.twof.system.GraphicsHelper renderer;
   private int panelWidth = 45;
   private int panelHeight = 180;
   public int[] menuData;
   private int mapId;
   private int menuType;
   private int moveSpeed0;
   private int point;
   private int cursorRow;
   private int highlightRow;
   private int SHORTCUT_TYPES;
   private int moveSpeed;
   private int offsetX;
   private int offsetY;
   private int targetOffsetX;
   private int targetOffsetY;
   private int pageIndex;
   private int slideY;
   public boolean visible;
   public boolean active;
   public boolean closing;
   public boolean opening;
   private boolean control0;
   private String[] shoproleid;
   private String[] shorops;
   private GameCanvas screenInfo;
   private int lineHeight;
   private PlayerStats player;
   private ItemBag bagInventory;
   private ItemBag dataB;

   public final void handleTick(int key) {
      // Keys reach the menu only on mapId 10, while it is active and neither opening nor closing.
      if (!this.closing && !this.opening && this.active && this.mapId == 10) {
         this.handleKeyInput(key);
      }
   }

   /**
    * Advances the sprite animations, then eases the panel offsets and the slide position by one
    * tick.
    */
   public final void updateAnimation() {
      this.skillSprites[1].update();
      this.sceneSprites[0].update();
      this.sceneSprites[1].update();
      this.sceneSprites[2].update();
      this.sceneSprites[3].update();
      this.sceneSprites[4].update();
      this.sceneSprites[5].update();
      this.sceneSprites[6].update();
      this.sceneSprites[7].update();
      // ease the offsets towards their targets
      if (this.targetOffsetX != this.offsetX || this.targetOffsetY != this.offsetY) {
         // Each tick moves three quarters of the remaining distance, in integer pixels. Example:
         // 40 pixels away gives stepX 30 and minStepX 10, so the offset moves 30; from 10 away it
         // moves 7.
         int stepX = Math.abs(this.offsetX - this.targetOffsetX) * 3 / 4;
         int minStepX = stepX / 3;
         int stepY = Math.abs(this.offsetY - this.targetOffsetY) * 3 / 4;
         int minStepY = stepY / 3;
         if (this.offsetX > this.targetOffsetX) {
            if (Math.abs(this.offsetX - this.targetOffsetX) < minStepX) {
               this.offsetX = this.targetOffsetX;
            }

            if (Math.abs(this.offsetX - this.targetOffsetX) > stepX) {
               this.offsetX -= stepX;
            } else {
               this.offsetX -= minStepX;
            }
         } else if (this.offsetX < this.targetOffsetX) {
            if (Math.abs(this.offsetX - this.targetOffsetX) < minStepX) {
               this.offsetX = this.targetOffsetX;
            }

            if (Math.abs(this.offsetX - this.targetOffsetX) > stepX) {
               this.offsetX += stepX;
            } else {
               this.offsetX += minStepX;
            }
         }

         if (this.offsetY > this.targetOffsetY) {
            if (Math.abs(this.offsetY - this.targetOffsetY) < minStepY) {
               this.offsetY = this.targetOffsetY;
            }

            if (Math.abs(this.offsetY - this.targetOffsetY) > stepY) {
               this.offsetY -= stepY;
            } else {
               this.offsetY -= minStepY;
            }
         } else if (this.offsetY < this.targetOffsetY) {
            if (Math.abs(this.offsetY - this.targetOffsetY) < minStepY) {
               this.offsetY = this.targetOffsetY;
            }

            if (Math.abs(this.offsetY - this.targetOffsetY) > stepY) {
               this.offsetY += stepY;
            } else {
               this.offsetY += minStepY;
            }
         }
      }

      // Only for mapId 8, slideY loses a quarter of itself each tick and is clamped to
      // screenHeight - panelHeight. Example: screen 320, panel 180 gives a rest position of 140;
      // 320 becomes 240, then 180, then 140.
      if (this.mapId == 8 && this.slideY > this.screenInfo.screenHeight - this.panelHeight) {
         this.slideY -= this.slideY / 4;
         if (this.slideY <= this.screenInfo.screenHeight - this.panelHeight) {
            this.slideY = this.screenInfo.screenHeight - this.panelHeight;
         }
      }
   }

   public final void drawNpcSprite(Graphics g, int x, int y, int npcIndex) {
      this.sceneSprites[npcIndex].draw(g, this.images, x, y, 0, 0, this.screenInfo.screenWidth, this.screenInfo.screenHeight, null);
   }

   public final void drawItemIcon(Graphics g, int x, int y, int itemType) {
      SpriteFrame frame;
      (frame = this.itemIconSprites[itemType].getAction().getFrame()).draw(g, this.images, x, 0, x + frame.offsetX, 0 + frame.offsetY, frame.width, frame.height, null, null);
   }

   public final void drawSkillIcon(Graphics g, int x, int y, int skillIndex) {
      SpriteFrame frame;
      (frame = this.skillSprites[skillIndex].getAction().getFrame()).draw(g, this.images, x, y, x + frame.offsetX, y + frame.offsetY, frame.width, frame.height, null, null);
   }

   private void drawFramedPanel(Graphics g, int x, int y, int w, int h, boolean selected, int anchor) {
      // anchor bits: 8 right, 1 horizontal centre, 32 bottom, 2 vertical centre
      int left = x - ((anchor & 8) != 0 ? w : (anchor & 1) != 0 ? w >> 1 : 0);
      int top = y - ((anchor & 32) != 0 ? h : (anchor & 2) != 0 ? h >> 1 : 0);
      g.setClip(left, top, w, h);
      g.setColor(74, 137, 4);
      g.fillRect(left, top, w, h);
      g.setColor(138, 255, 0);
      g.drawRect(left + 1, top + 1, w - 3, h - 3);
      g.setColor(106, 190, 8);
      g.drawRect(left, top, w, h);
      // The origin goes 2 pixels inside the right edge, at the vertical middle rounded down.
      // Example: top 10 and h 15 give 10 + 15 - 7 = 18.
      this.setOrigin(left + w - 2, top + h - h / 2, true);
   }

   // Draws the item list with its three category tabs, the money display and the description.
   private void drawTradePanel(Graphics g, int x, int y, int width, int height, int firstIndex, int itemCount, int pageSize) {
      // Insets the inner area by the margin plus one on every side. The extra height / 12 at the
      // top leaves room for the tab strip drawn 15 pixels above innerY.
      int innerX = x + cn.com.cyrotor.twof.system.GameConfig.panelMarginX + 1;
      int innerY = y + cn.com.cyrotor.twof.system.GameConfig.panelMarginY + 1 + height / 12;
      // Takes the left inset off twice. Example: a margin of 4 with width 176 gives innerW 176 -
      // 10 = 166.
      int innerW = width - (innerX - x << 1);
      int innerH = height - (innerY - y + 8);
      this.renderer.drawFrame(g, x, y, width, height, cn.com.cyrotor.twof.system.GameConfig.panelStyle, 0);
      // mapId 11 lists dataB instead of the bag. Item counts are hidden there.
      ItemBag bag = this.mapId == 11 ? this.dataB : this.bagInventory;
      g.setClip(x, y, width, height);
      g.setColor(167, 131, 73);
      g.fillRect(innerX, innerY, innerW, innerH);
      g.setColor(77, 70, 51);
      g.drawRect(innerX, innerY, innerW, innerH);
      int listX = innerX + 2;
      int listY = innerY + 2;
      int listW = innerW - 4;
      int listH = innerH - 40;
      if (this.control0) {
         // Frees the lower 50 pixels for the second text block, drawn at y + 115 when control0 is
         // set.
         listH -= 50;
      }

      g.drawRect(listX, listY, listW, listH);
      int contentX = listX + 2;
      int contentY = listY + 2;
      g.setColor(cn.com.cyrotor.twof.system.GameConfig.listBackgroundColor);
      g.fillRect(contentX, contentY, listW - 4, listH - 4);
      // menuType picks the open tab and its bucket. The 108-pixel strip above the list holds three
      // 36-pixel tabs.
      if (this.menuType == 0) {
         g.setClip(x, y, width, height);
         g.setColor(167, 131, 73);
         g.fillRect(innerX, innerY - 15, 108, 15);
         g.setColor(77, 70, 51);
         g.drawRect(innerX, innerY - 15, 108, 15);
         g.drawLine(innerX + 36, innerY - 15, innerX + 36, innerY);
         g.drawLine(innerX + 72, innerY - 15, innerX + 72, innerY);
         g.setColor(167, 131, 73);
         // Redraws the bottom border under the open tab in the fill colour, so that tab joins the
         // list below it.
         g.drawLine(innerX + 1, innerY, innerX + 36 - 1, innerY);
         SpriteFrame frame;
         (frame = this.uiSprites[50].getAction().getFrame())
            .draw(g, this.images, innerX + 6, innerY - 13, innerX + 6 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[48].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 36, innerY - 13, innerX + 6 + 36 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[49].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72, innerY - 13, innerX + 6 + 72 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[67].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 32, innerY - 14, innerX + 6 + 72 + 32 + frame.offsetX, innerY - 14 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.iconSprites[12].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 30 + 13, innerY - 12, innerX + 6 + 72 + 30 + 13 + frame.offsetX, innerY - 12 + frame.offsetY, frame.width, frame.height, null, null);
         // Money is drawn just right of the coin icon, which starts at innerX + 121.
         cn.com.cyrotor.twof.system.GraphicsHelper.drawNumber(g, this.images, this.player.getMoney(), innerX + 6 + 72 + 30 + 13 + frame.width, innerY - 12, 6, 0, this.digitSprites, 20);
         int textX = contentX + 15;
         int rowY = y + 27;
         // pageSize must be above zero, or this division throws ArithmeticException.
         int rowHeight = 110 / pageSize;
         rowY += 10;
         if (bag.getBucket(0).size() > 0) {
            // The highlight row counts from the top of the visible page, not the bucket. It lands
            // on a drawn row only while it lies in 0 to pageSize - 1.
            this.drawFramedPanel(g, contentX + 5, rowY + this.highlightRow * rowHeight - 1, 127, this.lineHeight + 2, true, 20);

            // Every index from firstIndex up to itemCount is fetched from bucket 0, so itemCount
            // must not exceed that bucket's size.
            for (int index = firstIndex; index < itemCount && index < firstIndex + pageSize; index++) {
               Item item = (Item)bag.getBucket(0).elementAt(index);
               // The clip is reset on every row because drawFramedPanel leaves it narrowed to the
               // highlight box.
               g.setClip(x, y, width, height);
               g.setColor(255, 255, 255);
               cn.com.cyrotor.twof.system.GraphicsHelper.drawString(g, 0, item.name, textX, rowY, 20);
               if (this.mapId != 11) {
                  // The count column starts at contentX + 102.
                  cn.com.cyrotor.twof.system
                     .GraphicsHelper
                     .drawString(
                        g, 0, new StringBuffer().append("X ").append(item.getCount()).toString(), contentX + 5 + 142 - 15 - 30, rowY, 20
                     );
               }

               // mapId 1 shows no price. mapId 12 shows sell prices, and every other map shows buy
               // prices. A price of -1 shows a fixed label instead of a number.
               if (this.mapId != 1) {
                  int price = this.mapId == 12 ? item.getSellPrice() : item.getBuyPrice();
                  cn.com.cyrotor.twof
                     .system
                     .GraphicsHelper
                     .drawString(g, 0, price == -1 ? "不能交易" : new StringBuffer().append("单价:").append(price).toString(), textX + 10, rowY + this.lineHeight, 20);
               }

               rowY += rowHeight;
            }

            // Limits the text that follows to the 35-pixel strip at y + 160.
            g.setClip(x, y + 160, this.panelWidth, 35);
            g.setColor(255, 255, 255);
            bag.getBucket(0).elementAt(this.moveSpeed0);
            this.drawScrollingText(g, this.shoproleid, x + 20, y + 160, this.panelWidth - 40, 35, true);
         } else {
            this.setOrigin(x, y, false);
         }

         // The 8-pixel bar sits inside the list's right border, starting at listX + listW - 6.
         this.drawScrollBar(g, listX + listW - 8 + 2, listY, 8, listH, firstIndex, itemCount, pageSize);
      } else if (this.menuType == 1) {
         g.setClip(x, y, width, height);
         g.setColor(167, 131, 73);
         g.fillRect(innerX, innerY - 15, 108, 15);
         g.setColor(77, 70, 51);
         g.drawRect(innerX, innerY - 15, 108, 15);
         g.drawLine(innerX + 36, innerY - 15, innerX + 36, innerY);
         g.drawLine(innerX + 72, innerY - 15, innerX + 72, innerY);
         g.setColor(167, 131, 73);
         g.drawLine(innerX + 36 + 1, innerY, innerX + 72 - 1, innerY);
         SpriteFrame frame;
         (frame = this.uiSprites[47].getAction().getFrame())
            .draw(g, this.images, innerX + 6, innerY - 13, innerX + 6 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[51].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 36, innerY - 13, innerX + 6 + 36 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[49].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72, innerY - 13, innerX + 6 + 72 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[67].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 32, innerY - 14, innerX + 6 + 72 + 32 + frame.offsetX, innerY - 14 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.iconSprites[12].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 30 + 13, innerY - 12, innerX + 6 + 72 + 30 + 13 + frame.offsetX, innerY - 12 + frame.offsetY, frame.width, frame.height, null, null);
         cn.com.cyrotor.twof.system.GraphicsHelper.drawNumber(g, this.images, this.player.getMoney(), innerX + 6 + 72 + 30 + 13 + frame.width, innerY - 12, 6, 0, this.digitSprites, 20);
         int textX = contentX + 15;
         int rowY = y + 27;
         int rowHeight = 110 / pageSize;
         rowY += 10;
         if (bag.getBucket(1).size() > 0) {
            this.drawFramedPanel(g, contentX + 5, rowY + this.SHORTCUT_TYPES * rowHeight - 1, 127, this.lineHeight + 2, true, 20);

            for (int index = firstIndex; index < itemCount && index < firstIndex + pageSize; index++) {
               Item item = (Item)bag.getBucket(1).elementAt(index);
               g.setClip(x, y, width, height);
               g.setColor(255, 255, 255);
               cn.com.cyrotor.twof.system.GraphicsHelper.drawString(g, 0, item.name, textX, rowY, 20);
               if (this.mapId != 11) {
                  cn.com.cyrotor.twof.system
                     .GraphicsHelper
                     .drawString(
                        g, 0, new StringBuffer().append("X ").append(item.getCount()).toString(), contentX + 5 + 142 - 15 - 30, rowY, 20
                     );
               }

               if (this.mapId != 1) {
                  int price = this.mapId == 12 ? item.getSellPrice() : item.getBuyPrice();
                  cn.com.cyrotor
                     .twof
                     .system
                     .GraphicsHelper
                     .drawString(g, 0, price == -1 ? "不能交易" : new StringBuffer().append("单价:").append(price).toString(), textX + 10, rowY + this.lineHeight, 20);
               }

               rowY += rowHeight;
            }

            g.setClip(x, y + 160, this.panelWidth, 35);
            g.setColor(255, 255, 255);
            bag.getBucket(1).elementAt(this.point);
            this.drawScrollingText(g, this.shoproleid, x + 20, y + 160, this.panelWidth - 40, 35, true);
         } else {
            this.setOrigin(x, y, false);
         }

         this.drawScrollBar(g, listX + listW - 8 + 2, listY, 8, listH, firstIndex, itemCount, pageSize);
      } else if (this.menuType == 2) {
         g.setClip(x, y, width, height);
         g.setColor(167, 131, 73);
         g.fillRect(innerX, innerY - 15, 108, 15);
         g.setColor(77, 70, 51);
         g.drawRect(innerX, innerY - 15, 108, 15);
         g.drawLine(innerX + 36, innerY - 15, innerX + 36, innerY);
         g.drawLine(innerX + 72, innerY - 15, innerX + 72, innerY);
         g.setColor(167, 131, 73);
         g.drawLine(innerX + 72 + 1, innerY, innerX + 108 - 1, innerY);
         SpriteFrame frame;
         (frame = this.uiSprites[47].getAction().getFrame())
            .draw(g, this.images, innerX + 6, innerY - 13, innerX + 6 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[48].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 36, innerY - 13, innerX + 6 + 36 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[52].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72, innerY - 13, innerX + 6 + 72 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.uiSprites[67].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 32, innerY - 14, innerX + 6 + 72 + 32 + frame.offsetX, innerY - 14 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.iconSprites[12].getAction().getFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 30 + 13, innerY - 12, innerX + 6 + 72 + 30 + 13 + frame.offsetX, innerY - 12 + frame.offsetY, frame.width, frame.height, null, null);
         cn.com.cyrotor.twof.system.GraphicsHelper.drawNumber(g, this.images, this.player.getMoney(), innerX + 6 + 72 + 30 + 13 + frame.width, innerY - 12, 6, 0, this.digitSprites, 20);
         int textX = contentX + 15;
         int rowY = y + 27;
         // Only tab 2 shrinks its row spacing when control0 is set. Example: pageSize 5 gives rows
         // of 22 pixels, or 12 with control0. Tabs 0 and 1 always divide 110.
         int areaHeight = 130;
         if (this.control0) {
            areaHeight -= 50;
         }

         int rowHeight = (areaHeight - 20) / pageSize;
         rowY += 10;
         if (bag.getBucket(2).size() > 0) {
            this.drawFramedPanel(g, contentX + 5, rowY + this.moveSpeed * rowHeight - 1, 127, this.lineHeight + 2, true, 20);

            for (int index = firstIndex; index < itemCount && index < firstIndex + pageSize; index++) {
               Item item = (Item)bag.getBucket(2).elementAt(index);
               g.setClip(x, y, width, height);
               g.setColor(255, 255, 255);
               cn.com.cyrotor.twof.system.GraphicsHelper.drawString(g, 0, item.name, textX, rowY, 20);
               if (this.mapId != 11) {
                  cn.com.cyrotor.twof
                     .system
                     .GraphicsHelper
                     .drawString(
                        g, 0, new StringBuffer().append("X ").append(item.getCount()).toString(), contentX + 5 + 142 - 15 - 30, rowY, 20
                     );
               }

               if (this.mapId != 1) {
                  int price = this.mapId == 12 ? item.getSellPrice() : item.getBuyPrice();
                  cn.com.cyrotor
                     .twof
                     .system
                     .GraphicsHelper
                     .drawString(g, 0, price == -1 ? "不能交易" : new StringBuffer().append("单价:").append(price).toString(), textX + 10, rowY + this.lineHeight, 20);
               }

               rowY += rowHeight;
            }

            g.setClip(x, y + 160, this.panelWidth, 35);
            g.setColor(255, 255, 255);
            bag.getBucket(2).elementAt(this.cursorRow);
            if (this.control0) {
               // The clip is widened to the whole panel so the 2-pixel divider at y + 152, between
               // the two text blocks, is not cut off by the strip clip set above.
               g.setClip(x, y, this.panelWidth, this.panelHeight);
               g.setColor(0);
               g.fillRect(x + 20, y + 152, this.panelWidth - 40, 2);
               // With control0 set, two text blocks are drawn. Only the one with more lines gets
               // the final flag true; on a tie that is shoproleid.
               if (this.shorops.length > this.shoproleid.length) {
                  this.drawScrollingText(g, this.shoproleid, x + 20, y + 160, this.panelWidth - 40, 35, false);
                  this.drawScrollingText(g, this.shorops, x + 20, y + 115, this.panelWidth - 40, 35, true);
               } else {
                  this.drawScrollingText(g, this.shorops, x + 20, y + 115, this.panelWidth - 40, 35, false);
                  this.drawScrollingText(g, this.shoproleid, x + 20, y + 160, this.panelWidth - 40, 35, true);
               }
            } else {
               this.drawScrollingText(g, this.shoproleid, x + 20, y + 160, this.panelWidth - 40, 35, true);
            }
         } else {
            // An empty bucket gets no highlight, but with control0 set it still draws the divider
            // and the shorops block.
            this.setOrigin(x, y, false);
            g.setClip(x, y + 160, this.panelWidth, 35);
            g.setColor(255, 255, 255);
            if (this.control0) {
               g.setClip(x, y, this.panelWidth, this.panelHeight);
               g.setColor(0);
               g.fillRect(x + 20, y + 152, this.panelWidth - 40, 2);
               this.drawScrollingText(g, this.shorops, x + 20, y + 115, this.panelWidth - 40, 35, false);
            }
         }

         this.drawScrollBar(g, listX + listW - 8 + 2, listY, 8, listH, firstIndex, itemCount, pageSize);
      }
   }
}
