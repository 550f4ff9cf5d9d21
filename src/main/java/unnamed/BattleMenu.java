/*
 * Draws the battle HUD (unit status slots, the main HP panel, damage and hit numbers, skill
 * banners) and runs the in-battle command menu, item window and two-option confirmation menu. The
 * constructor loads every sprite up front into arrays at fixed indices; the draw methods only read
 * each animation's current frame, and updateAnimations advances the animated ones once per tick.
 * The set* methods must place the slot, status, list and anchor coordinates before drawing, since
 * those fields start at zero. The command menu and item panel share panelWidth and panelHeight,
 * and handleItemKey relies on itemCount and visibleRows, which only drawItemWindow refreshes, so
 * the item window must be drawn before its keys are handled.
 */
package unnamed;

import java.util.Vector;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗界面UI：状态栏、连击数字、指令菜单、道具窗口及二次确认菜单的绘制与操作。
 */
public final class BattleMenu implements Renderable {
    // spriteBank
    private SpriteBank spriteBank;

    // 图片资源
    private Image[] images;

    // 界面上的各类动画
    private SpriteAnimation[] hudSprites;

    // 血量数字（0~9、溢出符号、斜杠）
    private SpriteAnimation[] numberSprites;

    /**
     * Ten digit frames each for drawDamageNumber kinds 0 and 1.
     */
    private SpriteAnimation[] dmgSprites;//普攻
    private SpriteAnimation[] crtSprites;//暴击

    /**
     * Digit frames for drawDamageNumber kind 2.
     */
    private SpriteAnimation[] healSprites;//治疗

    // 连击数字 -- 普通
    private SpriteAnimation[] hitSprites;
    // 连击数字 -- 大号（数值变化时）
    private SpriteAnimation[] bigHitSprites;

    // 界面各元素的坐标
    private int anchorX, anchorY,
            slot0X, slot0Y,
            slot1X, slot1Y,
            slot2X, slot2Y,
            slot3X, slot3Y,
            slot4X, slot4Y,
            statusX, statusY,
            listX, listY;

    // 上次显示的连击数
    private int displayedHits;

    // 震动偏移
    private int slideOffset;

    /**
     * Read once in the constructor; used to centre skill banners, to place the special banners at
     * the right edge and as the clip for menu text.
     */
    private int screenWidth, screenHeight;

    /**
     * Draws panel frames and the item list scroll thumb.
     */
    private GraphicsHelper renderer;

    // 物品栏
    private ItemBag inventory;

    // 光标所在可见行、当前物品索引
    private int visibleCursor, selectedIndex;

    // 物品描述内容
    private String[] descriptionLines;

    /**
     * Rebuilt by updateItemDescription whenever the selection changes; only its first page is
     * shown.
     */
    private TextPager descriptionPager;

    // 行高/行间距
    private int lineHeight = 18, lineSpacing = 5;

    /**
     * Pixels the description is shifted up, kept between 0 and the text height minus 35.
     */
    private int scrollOffset;

    // 物品窗口是否打开、描述滚动状态
    private boolean itemPanelOpen, scrollAtStart = true, scrollAtEnd;

    /**
     * itemCount and visibleRows are refreshed by each drawItemWindow call; visibleRows stays 0
     * until the first one. topRow is the first list index on screen.
     */
    private int itemCount, visibleRows, topRow;

    /**
     * Its duration is switched between 2000 ms (pause before scrolling) and 1500 ms (pause at the
     * end) by drawScrollingText.
     */
    private CountdownTimer scrollTimer = new CountdownTimer(1500L);

    // 指令菜单内容
    private String[] commandLabels;

    // 指令菜单及道具窗口宽高
    private int panelWidth, panelHeight;

    // 指令数量
    private int commandCount;

    // 指令当前索引
    private int commandCursor;

    // 指令菜单状态
    private boolean commandMenuOpen;

    // 二次确认菜单
    private String[] optionLabels;

    /**
     * Size and cursor of the confirmation menu, set by openOptionMenu.
     */
    private int optionWidth, optionHeight, optionCount, optionCursor;

    /**
     * Only open/close change this; drawOptionMenu does not check it.
     */
    private boolean optionMenuOpen;


    /**
     * Loads all HUD, digit and number frames from the sprite bank by asset name, and keeps a
     * reference to the player's item bag for the item window.
     */
    public BattleMenu(SpriteBank sb, Image[] images, PlayerStats attrs) {
        spriteBank=sb;
        this.images=images;
        screenWidth=(GameCanvas.getInstance()).screenWidth;
        screenHeight=(GameCanvas.getInstance()).screenHeight;
        renderer=GameConfig.createRenderer();
        inventory=attrs.getInventory();
        hudSprites=new SpriteAnimation[21];
        // The hint asset name gets a suffix from the player's level: 3 when master, otherwise 2
        // when advanced, otherwise 1.
        hudSprites[0]=sb.loadFrame(new StringBuffer("按键提示").append(attrs.isMaster()?3:(attrs.isAdvanced()?2:1)).toString());
        hudSprites[1]=sb.loadFrame("HP槽");
        hudSprites[2]=sb.loadFrame("属性槽1");
        hudSprites[3]=sb.loadFrame("属性槽2");
        hudSprites[4]=sb.loadFrame("HP");
        hudSprites[5]=sb.loadFrame("HP底");
        hudSprites[6]=sb.loadFrame("EN");
        hudSprites[7]=sb.loadFrame("CT1");
        hudSprites[8]=sb.loadFrame("CT2");
        hudSprites[9]=sb.loadFrame("EN闪烁");
        hudSprites[10]=sb.loadFrame("CT1闪烁");
        hudSprites[11]=sb.loadFrame("CT2闪烁");
        hudSprites[12]=sb.loadFrame("目标选择");
        hudSprites[13]=sb.loadFrame("HP字");
        hudSprites[14]=sb.loadFrame("属性槽1文字");
        hudSprites[15]=sb.loadFrame("属性槽2文字");
        hudSprites[16]=sb.loadFrame("HIT字");
        hudSprites[17]=sb.loadFrame("绝技1");
        hudSprites[18]=sb.loadFrame("绝技2");
        hudSprites[19]=sb.loadFrame("雷袭斩提示");
        hudSprites[20]=sb.loadFrame("怒焰天冲提示");
        // These are the sprites updateAnimations advances besides the hint; the hint itself is
        // started later by showHintPrompt.
        hudSprites[12].prepare();
        hudSprites[9].prepare();
        hudSprites[10].prepare();
        hudSprites[11].prepare();
        hudSprites[17].prepare();
        hudSprites[18].prepare();
        numberSprites=new SpriteAnimation[12];
        dmgSprites=new SpriteAnimation[10];
        crtSprites=new SpriteAnimation[10];
        healSprites=new SpriteAnimation[10];
        hitSprites=new SpriteAnimation[10];
        bigHitSprites=new SpriteAnimation[10];
        // Fills digits 0 to 9 of each set from names with the digit appended, such as "DMG0" to
        // "DMG9".
        for(int i=0;i<10;i++) {
            numberSprites[i]=sb.loadFrame(new StringBuffer("HP").append(i).toString());
            dmgSprites[i]=sb.loadFrame(new StringBuffer("DMG").append(i).toString());
            crtSprites[i]=sb.loadFrame(new StringBuffer("CRT").append(i).toString());
            healSprites[i]=sb.loadFrame(new StringBuffer("HEAL").append(i).toString());
            hitSprites[i]=sb.loadFrame(new StringBuffer("HIT").append(i).toString());
            bigHitSprites[i]=sb.loadFrame(new StringBuffer("大HIT").append(i).toString());
        }
        // Index 10 is drawn in place of numbers with too many digits, and index 11 is the
        // separator between current and maximum HP.
        numberSprites[10]=sb.loadFrame("HP?");
        numberSprites[11]=sb.loadFrame("HP/");
    }

    /**
     * Restarts the hint animation from frame 0 so that it plays once.
     */
    public final void showHintPrompt() {
        hudSprites[0].setLoops(1);
        hudSprites[0].setIndex(0);
        hudSprites[0].prepare();
    }

    /**
     * The hint is drawn at the anchor only while neither the command menu nor the item panel is
     * open.
     */
    public final void drawHintPrompt(Graphics g) {

        if(!commandMenuOpen&&!itemPanelOpen) {

            SpriteFrame frame = hudSprites[0].getAnimation().getCurrentFrame();
            frame.draw(g, images, anchorX, anchorY, anchorX + frame.offsetX, anchorY + frame.offsetY, frame.width, frame.height, null, null);
        }
    }

    /**
     * skillId 0 selects sprite 19 and any other value sprite 20, drawn at the screen centre plus
     * the animation offset. slide is stored first because the draw call passes this object, whose
     * drawScaledImage callback reads it.
     */
    public final void drawSkillBanner(Graphics g, int skillId, int slide) {
        slideOffset=slide;
        int startX=screenWidth>>1;
        int startY=screenHeight>>1;
        Animation animation;
        SpriteFrame frame=(animation=hudSprites[skillId==0?19:20].getAnimation()).getCurrentFrame();
        int drawX=startX+animation.offsetX;
        int drawY=startY+animation.offsetY;
        frame.draw(g,images,drawX,drawY,drawX+frame.offsetX,drawY+frame.offsetY,frame.width,frame.height,null,this);
    }

    /**
     * Draws the target marker with its frame offset added to the given point.
     */
    public final void drawTargetSelect(Graphics g, int x, int y) {
        SpriteFrame frame=hudSprites[12].getAnimation().getCurrentFrame();
        frame.draw(g,images,x,y,x+frame.offsetX,y+frame.offsetY,frame.width,frame.height,null, null);
    }

    /**
     * Draws up to three parts: an energy block and HP numbers for slot unitIdx (0 to 4), a CT
     * block when maxCT is positive, and the hit counter. With an invalid unitIdx and maxCT above 0
     * the method returns early and the hit counter is not drawn either; with maxCT 0 or less the
     * hit counter is still drawn.
     */
    public final void drawUnitStatus(Graphics g, String faceAsset, int curHp, int maxHp, int energy, int maxEnergy, int showCT, int maxCT, int totalCT, int unitIdx, int hitCount, boolean showSpecial) {
        int pointX;
        int pointY;
        SpriteFrame frame;
        int drawX;
        int drawY;
        // 序号无效时只跳过第一栏，后面的部分照常绘制
        energyBar: {
            switch(unitIdx) {
                case 0:
                    pointX=slot0X;
                    pointY=slot0Y;
                    break;
                case 1:
                    pointX=slot1X;
                    pointY=slot1Y;
                    break;
                case 2:
                    pointX=slot2X;
                    pointY=slot2Y;
                    break;
                case 3:
                    pointX=slot3X;
                    pointY=slot3Y;
                    break;
                case 4:
                    pointX=slot4X;
                    pointY=slot4Y;
                    break;
                default:
                    break energyBar;
            }
            // Order of drawing: label, then face, then frame, then bar on top.
            frame=hudSprites[14].getAnimation().getCurrentFrame();
            frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
            frame=this.spriteBank.loadFrame(faceAsset).getAnimation().getCurrentFrame();
            frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
            frame=hudSprites[2].getAnimation().getCurrentFrame();
            frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
            // When the two are equal, the full flashing bar replaces the scaled one. Otherwise the
            // width is energy*width/maxEnergy, e.g. 30 of 60 on a 40 px bar gives 20 px. maxEnergy
            // must be non-zero whenever it differs from energy.
            if(energy==maxEnergy) {
                frame=hudSprites[9].getAnimation().getCurrentFrame();
                frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
            } else {
                frame=hudSprites[6].getAnimation().getCurrentFrame();
                frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,energy*frame.width/maxEnergy,frame.height,null,null);
            }
            String[] field;
            // The label sprite's script holds comma-separated fields: 0 and 1 offset the numbers
            // from the slot, 2 and 3 are the digit width and height. For a script "30,12,6,8" the
            // numbers start at pointX+30 and each digit advances 6 px.
            int w=Integer.parseInt((field=MathUtil.split(hudSprites[14].getAnimation().script,","))[2]);
            int h=Integer.parseInt(field[3]);
            drawX=pointX+Integer.parseInt(field[0]);
            drawY=pointY+Integer.parseInt(field[1]);
            // A value with more digits than GameConfig.maxDigits is shown as maxDigits copies of
            // the overflow frame, advancing one digit width each.
            if(MathUtil.digitCount(curHp)>GameConfig.maxDigits) {
                SpriteFrame digit=numberSprites[10].getAnimation().getCurrentFrame();
                for(int idx=0;idx<GameConfig.maxDigits;idx++) {
                    digit.draw(g,images,drawX,drawY,drawX+digit.offsetX,drawY+digit.offsetY,digit.width,digit.height,null,null);
                    drawX+=w;
                }
            } else {
                // drawNumber returns the x after the last digit, which places the slash right
                // after the number.
                drawX=GraphicsHelper.drawNumber(g,images,curHp,drawX,drawY,w,h,numberSprites,Graphics.TOP | Graphics.LEFT);
            }
            // The slash takes one digit width before the maximum HP is drawn.
            frame=numberSprites[11].getAnimation().getCurrentFrame();
            frame.draw(g,images,drawX,drawY,drawX+frame.offsetX,drawY+frame.offsetY,frame.width,frame.height,null,null);
            drawX+=w;
            if(MathUtil.digitCount(maxHp)>GameConfig.maxDigits) {
                SpriteFrame digit=numberSprites[10].getAnimation().getCurrentFrame();
                for(int idx=0;idx<GameConfig.maxDigits;idx++) {
                    digit.draw(g,images,drawX,drawY,drawX+digit.offsetX,drawY+digit.offsetY,digit.width,digit.height,null,null);
                    drawX+=w;
                }
            } else {
                GraphicsHelper.drawNumber(g,images,maxHp,drawX,drawY,w,h,numberSprites,Graphics.TOP | Graphics.LEFT);
            }
        }
        // Two tiers: maxCT fills the first, totalCT the second. With maxCT 100 and totalCT 200,
        // showCT 200 flashes the second bar with banner 18, showCT 150 draws bar 8 at 150/200
        // width with banner 17, and showCT 50 draws bar 7 at 50/200.
        if(maxCT>0) {
            switch(unitIdx) {
                case 0:
                    pointX=slot0X;
                    pointY=slot0Y;
                    break;
                case 1:
                    pointX=slot1X;
                    pointY=slot1Y;
                    break;
                case 2:
                    pointX=slot2X;
                    pointY=slot2Y;
                    break;
                case 3:
                    pointX=slot3X;
                    pointY=slot3Y;
                    break;
                case 4:
                    pointX=slot4X;
                    pointY=slot4Y;
                    break;
                default:
                    // An invalid slot index ends the whole method here, skipping the hit counter.
                    return;
            }
            frame=hudSprites[15].getAnimation().getCurrentFrame();
            frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
            frame=hudSprites[3].getAnimation().getCurrentFrame();
            frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
            if(totalCT>=maxCT) {
                // Second tier full: flashing bar, plus the second special banner when showSpecial is set.
                if(showCT==totalCT) {
                    frame=hudSprites[11].getAnimation().getCurrentFrame();
                    frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
                    if(showSpecial) {
                        Animation banner;
                        frame=(banner=hudSprites[18].getAnimation()).getCurrentFrame();
                        // Special banners are anchored at the top right corner of the screen plus
                        // the animation offset.
                        int specialX=screenWidth;
                        int specialY=0;
                        drawX=specialX+banner.offsetX;
                        drawY=specialY+banner.offsetY;
                        frame.draw(g,images,drawX,drawY,drawX+frame.offsetX,drawY+frame.offsetY,frame.width,frame.height,null,null);
                    }
                } else if(showCT>=maxCT) {
                    frame=hudSprites[8].getAnimation().getCurrentFrame();
                    frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,showCT*frame.width/totalCT,frame.height,null,null);
                    if(showSpecial) {
                        Animation banner;
                        frame=(banner=hudSprites[17].getAnimation()).getCurrentFrame();
                        int specialX=screenWidth;
                        int specialY=0;
                        drawX=specialX+banner.offsetX;
                        drawY=specialY+banner.offsetY;
                        frame.draw(g,images,drawX,drawY,drawX+frame.offsetX,drawY+frame.offsetY,frame.width,frame.height,null,null);
                    }
                } else {
                    frame=hudSprites[7].getAnimation().getCurrentFrame();
                    frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,showCT*frame.width/totalCT,frame.height,null,null);
                }
            } else if(showCT==maxCT) {
                frame=hudSprites[10].getAnimation().getCurrentFrame();
                frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,frame.width,frame.height,null,null);
                if(showSpecial) {
                    Animation banner;
                    frame=(banner=hudSprites[17].getAnimation()).getCurrentFrame();
                    int specialX=screenWidth;
                    int specialY=0;
                    drawX=specialX+banner.offsetX;
                    drawY=specialY+banner.offsetY;
                    frame.draw(g,images,drawX,drawY,drawX+frame.offsetX,drawY+frame.offsetY,frame.width,frame.height,null,null);
                }
            } else {
                frame=hudSprites[7].getAnimation().getCurrentFrame();
                frame.draw(g,images,pointX,pointY,pointX+frame.offsetX,pointY+frame.offsetY,showCT*frame.width/maxCT,frame.height,null,null);
            }
        }
        // Hit counter. When hitCount differs from the last value shown, it is drawn once with the
        // large digits (height 20) and recorded. Later calls with the same value use the normal
        // digits (height 17). A zero or negative value draws nothing and keeps the recorded value,
        // so the same count shown again later is not enlarged.
        if(hitCount>0) {
            frame=hudSprites[16].getAnimation().getCurrentFrame();
            // The HIT label and digits use fixed screen positions: label at (10, 80), digits
            // left-aligned from x 40 with their bottom on y 80.
            frame.draw(g,images,10,80,10+frame.offsetX,80+frame.offsetY,frame.width,frame.height,null,null);
            if(displayedHits==hitCount) {
                GraphicsHelper.drawNumber(g,images,hitCount,40,80,12,17,hitSprites,Graphics.BOTTOM | Graphics.LEFT);
            } else {
                displayedHits = hitCount;
                GraphicsHelper.drawNumber(g,images,hitCount,40,80,12,20,bigHitSprites,Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Full width of the current HP bar frame, letting a caller work in the same pixel scale as
     * drawCharacterInfo.
     */
    public final int getHpBarWidth() {
        return hudSprites[4].getAnimation().getCurrentFrame().width;
    }

    /**
     * Draws the main status panel: frame, trailing bar scaled by displayHp, current HP bar over
     * it, label, the "curHp/maxHp" numbers and the face. maxHp must be non-zero. E.g. curHp 300 of
     * 1000 on a 100 px bar fills 30 px.
     */
    public final void drawCharacterInfo(Graphics g, String faceAsset, int curHp, int displayHp, int maxHp) {
        SpriteFrame frame=hudSprites[1].getAnimation().getCurrentFrame();
        frame.draw(g,images,statusX,statusY,statusX+frame.offsetX,statusY+frame.offsetY,frame.width,frame.height,null,null);
        frame=hudSprites[5].getAnimation().getCurrentFrame();
        // The trailing bar is drawn before the current bar, so only the part where displayHp
        // exceeds curHp stays visible.
        frame.draw(g,images,statusX,statusY,statusX+frame.offsetX,statusY+frame.offsetY,displayHp*frame.width/maxHp,frame.height,null,null);
        frame=hudSprites[4].getAnimation().getCurrentFrame();
        frame.draw(g,images,statusX,statusY,statusX+frame.offsetX,statusY+frame.offsetY,curHp*frame.width/maxHp,frame.height,null,null);
        frame=hudSprites[13].getAnimation().getCurrentFrame();
        frame.draw(g,images,statusX,statusY,statusX+frame.offsetX,statusY+frame.offsetY,frame.width,frame.height,null,null);
        // Script fields of the HP label: 0 and 1 offset the numbers, 2 and 3 are digit width and
        // height, 4 and 5 offset the face.
        String[] field=MathUtil.split(hudSprites[13].getAnimation().script,",");
        int drawX=statusX+Integer.parseInt(field[0]);
        int drawY=statusY+Integer.parseInt(field[1]);
        int w=Integer.parseInt(field[2]);
        int h=Integer.parseInt(field[3]);
        if(MathUtil.digitCount(curHp)>GameConfig.maxDigits) {
            SpriteFrame digit=numberSprites[10].getAnimation().getCurrentFrame();
            for(int idx=0;idx<GameConfig.maxDigits;idx++) {
                digit.draw(g,images,drawX,drawY,drawX+digit.offsetX,drawY+digit.offsetY,digit.width,digit.height,null,null);
                drawX+=w;
            }
        } else {
            drawX=GraphicsHelper.drawNumber(g,images,curHp,drawX,drawY,w,h,numberSprites,Graphics.TOP | Graphics.LEFT);
        }
        frame=numberSprites[11].getAnimation().getCurrentFrame();
        frame.draw(g,images,drawX,drawY,drawX+frame.offsetX,drawY+frame.offsetY,frame.width,frame.height,null,null);
        drawX+=w;
        if(MathUtil.digitCount(maxHp)>GameConfig.maxDigits) {
            SpriteFrame digit=numberSprites[10].getAnimation().getCurrentFrame();
            for(int idx=0;idx<GameConfig.maxDigits;idx++) {
                digit.draw(g,images,drawX,drawY,drawX+digit.offsetX,drawY+digit.offsetY,digit.width,digit.height,null,null);
                drawX+=w;
            }
        } else {
            GraphicsHelper.drawNumber(g,images,maxHp,drawX,drawY,w,h,numberSprites,Graphics.TOP | Graphics.LEFT);
        }
        int faceX=statusX+Integer.parseInt(field[4]);
        int faceY=statusY+Integer.parseInt(field[5]);
        frame=this.spriteBank.loadFrame(faceAsset).getAnimation().getCurrentFrame();
        frame.draw(g,images,faceX,faceY,faceX+frame.offsetX,faceY+frame.offsetY,frame.width,frame.height,null,null);
    }

    /**
     * kind 0, 1 and 2 choose the normal, critical and heal digit sets with their widths from
     * GameConfig; any other kind draws nothing. Digits are centred horizontally on x.
     */
    public final void drawDamageNumber(Graphics g, int x, int y, int value, int kind) {
        switch(kind) {
            case 0:
                GraphicsHelper.drawNumber(g,images,value,x,y,GameConfig.dmgWidth,0,dmgSprites,Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                GraphicsHelper.drawNumber(g,images,value,x,y,GameConfig.crtWidth,0,crtSprites,Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                GraphicsHelper.drawNumber(g,images,value,x,y,GameConfig.healWidth,0,healSprites,Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Each element must be an EquipSlot; its name is loaded as a sprite and icons run left to
     * right from the list position, GameConfig.iconSpacing apart. An empty vector draws nothing.
     */
    public final void drawStatusIcons(Graphics g, Vector icons) {
        int drawX=listX;
        int drawY=listY;
        for(int idx=0;idx<icons.size();idx++) {
            SpriteFrame frame=this.spriteBank.loadFrame(((EquipSlot)icons.elementAt(idx)).name).getAnimation().getCurrentFrame();
            frame.draw(g,images,drawX,drawY,drawX+frame.offsetX,drawY+frame.offsetY,frame.width,frame.height,null,null);
            drawX+=GameConfig.iconSpacing;
        }
    }

    // 文字超过显示区域时，停顿后向上滚动，到底再停顿后回到开头
    private void drawScrollingText(Graphics g, String[] lines, int startX, int startY, int maxWidth, int maxHeight, boolean onSelect) {
        int totalHeight=lines.length*(lineHeight+lineSpacing);
        // The clip ignores maxHeight and is fixed at 36 px, one more than the window, with a
        // one-pixel margin on the left and top.
        g.setClip(startX-1, startY-1, maxWidth+1, 36);
        g.setColor(255, 255, 255);
        if(totalHeight>35) {
            GraphicsHelper.drawTextLines(g,lines,0,lines.length,startX,startY-scrollOffset,lineHeight+lineSpacing,GameCanvas.defaultFont);
            // Entering a cycle: start the pause before scrolling and clear both flags so the next
            // branch can scroll once the pause ends.
            if(scrollAtStart) {
                scrollTimer.setDuration(2000L);
                scrollTimer.reset();
                scrollTimer.start();
                scrollAtStart=false;
                scrollAtEnd=false;
            }
            // Scrolling only happens between the two pauses, 3 px per call, and is clamped at the
            // bottom where the end pause starts.
            if(!scrollAtStart&&!scrollAtEnd&&scrollTimer.getRemaining()==0L) {
                scrollOffset+=3;
                if(scrollOffset>totalHeight-35) {
                    scrollOffset=totalHeight-35;
                    scrollAtStart=false;
                    scrollAtEnd=true;
                    scrollTimer.setDuration(1500L);
                    scrollTimer.reset();
                    scrollTimer.start();
                }
            }
            // After the end pause, the offset goes back to 0 and scrollAtStart is set so the next
            // call starts the first pause again.
            if(scrollTimer.getRemaining()==0L&&scrollAtEnd) {
                scrollAtStart=true;
                scrollOffset=0;
                return;
            }
        } else {
            GraphicsHelper.drawTextLines(g,lines,0,lines.length,startX,startY,lineHeight+lineSpacing,GameCanvas.defaultFont);
        }
    }

    /**
     * The panel is centred on (drawX, drawY) using the size set by openItemPanel (176 by 204).
     * Each call reloads itemCount from bag bucket 0 and sets visibleRows to 6, values
     * handleItemKey uses.
     */
    public final void drawItemWindow(Graphics g, int drawX, int drawY, int minOverride) {
        int panelLeft=drawX-(panelWidth>>1);
        int panelTop=drawY-(panelHeight>>1);
        itemCount=inventory.getBucket(0).size();
        visibleRows=6;
        g.setFont(GameCanvas.defaultFont);
        // The content box is inset by the margins, with extra space on top of panelHeight/12; its
        // width is kept symmetric by removing the left inset twice.
        int boxX=panelLeft+GameConfig.marginX+1;
        int boxY=panelTop+GameConfig.marginY+1+panelHeight/12;
        int boxW=panelWidth-(boxX-panelLeft<<1);
        int boxH=panelHeight-(boxY-panelTop+8);
        renderer.drawFrame(g,panelLeft,panelTop,panelWidth,panelHeight,GameConfig.panelStyle,0);
        g.setClip(panelLeft,panelTop,panelWidth,panelHeight);
        g.setColor(167,131,73);
        g.fillRect(boxX,boxY,boxW,boxH);
        g.setColor(77,70,51);
        g.drawRect(boxX,boxY,boxW,boxH);
        int frameX=boxX+2;
        int frameY=boxY+2;
        int frameW=boxW-4;
        // The list frame leaves 40 px at the bottom of the box for the description.
        int frameH=boxH-40;
        g.drawRect(frameX,frameY,frameW,frameH);
        int innerX=frameX+2;
        int innerY=frameY+2;
        g.setColor(GameConfig.innerColor);
        g.fillRect(innerX,innerY,frameW-4,frameH-4);
        g.setClip(panelLeft,panelTop,panelWidth,panelHeight);
        g.setColor(167,131,73);
        // A 40 by 15 tab sits on the box's top-left edge with its title; the line drawn after it
        // in the box colour removes the border between tab and box.
        g.fillRect(boxX,boxY-15,40,15);
        g.setColor(77,70,51);
        g.drawRect(boxX,boxY-15,40,15);
        g.setColor(167,131,73);
        g.drawLine(boxX,boxY,boxX+40,boxY);
        g.setColor(16777215);
        GameCanvas.drawText(g,0,"道具",boxX+20,boxY,Graphics.BOTTOM | Graphics.HCENTER);
        int textX=innerX+15;
        int rowY=panelTop+27;
        // 110/6 gives rows of 18 px; the first row starts at panelTop+37.
        int rowHeight=110/visibleRows;
        rowY+=10;
        if(inventory.getBucket(0).size()>0) {
            // The highlight follows visibleCursor, the row on screen, not selectedIndex.
            drawSelectionBox(g,innerX+5,rowY+visibleCursor*rowHeight-1,127,lineHeight+2,Graphics.TOP | Graphics.LEFT);
            // Draws at most visibleRows items starting at topRow and stopping at the end of the
            // bag.
            for(int idx=topRow;idx<itemCount&&idx<topRow+visibleRows;idx++) {
                Item item=(Item)inventory.getBucket(0).elementAt(idx);
                g.setClip(panelLeft,panelTop,panelWidth,panelHeight);
                g.setColor(255,255,255);
                GameCanvas.drawText(g,0,item.name,textX,rowY,Graphics.TOP | Graphics.LEFT);
                // The quantity column is at innerX+102, shown as "X" and the count.
                GameCanvas.drawText(g,0,new StringBuffer("X ").append(item.getQuantity()).toString(),innerX+5+142-15-30,rowY,Graphics.TOP | Graphics.LEFT);
                rowY+=rowHeight;
            }
            // The description area starts 160 px below the panel top and is 35 px high.
            g.setClip(panelLeft,panelTop+160,this.panelWidth,35);
            g.setColor(255,255,255);
            inventory.getBucket(0).elementAt(selectedIndex);
            drawScrollingText(g,descriptionLines, panelLeft+20, panelTop+160, this.panelWidth-40, 35, true);
        }
        // 物品超过一页时绘制滚动条
        if(itemCount>visibleRows) {
            int barX=frameX+frameW-8+2;
            g.setClip(barX,frameY,8,frameH);
            g.setColor(167,131,73);
            g.fillRect(barX,frameY,8,frameH);
            g.setColor(GameConfig.innerColor);
            g.fillRect(barX+2,frameY+2,4,frameH-4);
            g.setColor(77,70,51);
            g.drawRect(barX,frameY,7,frameH-1);
            int thumbHeight;
            // Thumb height is visibleRows*39/itemCount with a minimum of 5: 10 items give 23 px,
            // 60 items give 3 px raised to 5.
            if((thumbHeight=visibleRows*39/itemCount)<5) {
                thumbHeight=5;
            }
            int thumbY;
            // The thumb moves in proportion to topRow over the last possible topRow
            // (itemCount-visibleRows, positive inside this branch) and is clamped to the bottom of
            // the frame.
            if((thumbY=frameY+2+topRow*(frameH-2-thumbHeight)/(itemCount-visibleRows))>frameY+frameH-thumbHeight) {
                thumbY=frameY+frameH-thumbHeight;
            }
            renderer.drawScrollThumb(g,barX+2,thumbY,itemCount,visibleRows);
        }
    }

    /**
     * Resets the scroll state so a new description starts at the top after the first pause, and
     * rebuilds the pager from "name:flavor text". With an empty bag the previous lines are kept.
     */
    private void updateItemDescription(int index) {
        scrollOffset=0;
        scrollAtStart=true;
        if(inventory.getBucket(0).size()>0) {
            Item item=(Item)inventory.getBucket(0).elementAt(index);
            descriptionPager=new TextPager(new StringBuffer(String.valueOf(item.name)).append(":").append(item.getFlavorText()).toString(),140,3200,5,GameCanvas.defaultFont);
            descriptionLines=descriptionPager.getPageLines(1);
        }
    }

    /**
     * Keys 1 and 131072 use the selected item, 2 moves up, 4 moves down and 262144 closes the
     * panel and reopens the command menu; other keys are ignored.
     */
    public final void handleItemKey(int key, PlayerUnit u) {
        switch(key) {
            case 1:
            case 131072:
                if(itemCount>0) {
                    // If the bag shrank since the last draw, the selection is pulled back to the
                    // last item and the view rebuilt. With 7 items left, visibleRows 6 and
                    // selectedIndex 7, this gives selectedIndex 6, itemCount 7, topRow 1 and
                    // visibleCursor 5.
                    if(selectedIndex>inventory.getBucket(0).size()-1) {
                        selectedIndex=inventory.getBucket(0).size()-1;
                        if(selectedIndex<0) {
                            selectedIndex=0;
                        }
                        itemCount=selectedIndex+1;
                        topRow=Math.max(itemCount-visibleRows,0);
                        visibleCursor=Math.min(visibleRows-1,selectedIndex);
                    }
                    Item item=(Item)inventory.getBucket(0).elementAt(selectedIndex);
                    // Only items whose use type is not 0 are used, and using one closes the panel;
                    // a use type of 0 leaves it open.
                    if(item.getUseType()!=0) {
                        u.useItem(item);
                        itemPanelOpen=false;
                    }
                }
                break;

            // At the top visible row the list scrolls up by one. Moving above index 0 wraps to the
            // last item: with 10 items this gives selectedIndex 9, topRow 4 and visibleCursor 5.
            case 2:
                if(itemCount>0) {
                    selectedIndex--;
                    visibleCursor--;
                    if(visibleCursor<0) {
                        visibleCursor=0;
                        topRow--;
                    }
                    if(selectedIndex<0) {
                        selectedIndex=itemCount-1;
                        topRow=Math.max(itemCount-visibleRows,0);
                        visibleCursor=Math.min(visibleRows-1,selectedIndex);
                    }
                    updateItemDescription(selectedIndex);
                }
                break;

            // At the bottom visible row the list scrolls down by one; moving past the last item
            // wraps to index 0 with the view reset to the top.
            case 4:
                if(itemCount>0) {
                    selectedIndex++;
                    visibleCursor++;
                    if(visibleCursor>visibleRows-1) {
                        visibleCursor=visibleRows-1;
                        topRow++;
                    }
                    if(selectedIndex>itemCount-1) {
                        selectedIndex=0;
                        visibleCursor=0;
                        topRow=0;
                    }
                    updateItemDescription(selectedIndex);
                }
                break;

            case 262144:
                itemPanelOpen=false;
                openCommandMenu();
        }
    }

    /**
     * Sets the fixed four labels and resets the cursor. It also sets the panel size shared with
     * the item window to 80 by 110, so the item panel must be reopened through openItemPanel to
     * get its size back.
     */
    public final void openCommandMenu() {
        commandLabels=new String[]{"物品", "逃跑", "取消", "主菜单"};
        commandCount=commandLabels.length;
        commandCursor=0;
        panelWidth=80;
        panelHeight=110;
        commandMenuOpen=true;
    }

    public final void closeCommandMenu() {
        commandMenuOpen=false;
    }

    public final boolean isCommandMenuOpen() {
        return commandMenuOpen;
    }

    /**
     * Adding length-1 before the modulo keeps the result non-negative: from 0 it gives 3.
     */
    public final void moveCommandUp() {
        commandCursor=(commandCursor+commandLabels.length-1)%commandLabels.length;
    }

    public final void moveCommandDown() {
        commandCursor=(commandCursor+1)%commandLabels.length;
    }

    public final int getCommandIndex() {
        return commandCursor;
    }

    /**
     * The menu is drawn at x drawX and a fixed y of 60. Row height is (panelHeight -
     * 2*marginY)/(count+1); with marginY 5 that is 100/5 = 20, and the first row is at 60+5-10+20
     * = 75.
     */
    public final void drawCommandMenu(Graphics g, int drawX, int drawY) {
        renderer.drawFrame(g,drawX,60,panelWidth,panelHeight,GameConfig.panelStyle,0);
        int rowHeight=(panelHeight-(GameConfig.marginY<<1))/(commandCount+1);
        int rowY=60+GameConfig.marginY-(rowHeight>>1);
        g.setFont(GameCanvas.defaultFont);
        for(int idx=0;idx<commandCount;idx++) {
            rowY+=rowHeight;
            if(idx==commandCursor) {
                drawSelectionBox(g,drawX+(panelWidth>>1),rowY,panelWidth-20,rowHeight+1,Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(16777215);
            // drawSelectionBox leaves the clip on the box, so it is reset to the full screen
            // before each label.
            g.setClip(0,0,screenWidth,screenHeight);
            GameCanvas.drawText(g,0,commandLabels[idx],drawX+(panelWidth>>1),rowY+1,Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Two fixed labels with the cursor on the first.
     */
    public final void openOptionMenu() {
        optionLabels=new String[]{"确定","取消"};
        optionCount=optionLabels.length;
        optionCursor=0;
        optionWidth=80;
        optionHeight=70;
        optionMenuOpen=true;
    }

    public final void closeOptionMenu() {
        optionMenuOpen=false;
    }

    public final boolean isOptionMenuOpen() {
        return optionMenuOpen;
    }

    /**
     * Same wrap-around as the command menu: from 0 it goes to 1.
     */
    public final void moveOptionUp() {
        optionCursor=(optionCursor+optionLabels.length-1)%optionLabels.length;
    }

    public final void moveOptionDown() {
        optionCursor=(optionCursor+1)%optionLabels.length;
    }

    public final int getOptionIndex() {
        return optionCursor;
    }

    /**
     * Same layout as drawCommandMenu with a fixed y of 80 and a height of 70, so rows are (70 -
     * 2*marginY)/3 px apart.
     */
    public final void drawOptionMenu(Graphics g, int drawX, int drawY) {
        renderer.drawFrame(g,drawX,80,optionWidth,optionHeight,GameConfig.panelStyle,0);
        int rowHeight=(optionHeight-(GameConfig.marginY<<1))/(optionCount+1);
        int rowY=80+GameConfig.marginY-(rowHeight>>1);
        g.setFont(GameCanvas.defaultFont);
        for(int idx=0;idx<optionCount;idx++) {
            rowY+=rowHeight;
            if(idx==optionCursor) {
                drawSelectionBox(g, drawX+(optionWidth>>1),rowY,optionWidth-20,rowHeight+1,Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(16777215);
            g.setClip(0,0,screenWidth,screenHeight);
            GameCanvas.drawText(g,0,optionLabels[idx],drawX+(optionWidth>>1),rowY+1,Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Anchor bits follow Graphics: 8 (RIGHT) or 1 (HCENTER)
     * shift x left by the full or half width, and 32 (BOTTOM) or 2 (VCENTER) do the same for y.
     * The clip is left set to the box.
     */
    private static void drawSelectionBox(Graphics g, int startX, int startY, int width, int height, int anchor) {
        int left = startX - ((anchor & Graphics.RIGHT) != 0 ? width : (anchor & Graphics.HCENTER) != 0 ? (width >> 1) : 0);
        int top = startY - ((anchor & Graphics.BOTTOM) != 0 ? height : (anchor & Graphics.VCENTER) != 0 ? (height >> 1) : 0);
        g.setClip(left, top, width, height);
        // Fill, then a bright outline inset by one pixel, then the outer outline.
        g.setColor(74, 137, 4);
        g.fillRect(left, top, width, height);
        g.setColor(138, 255, 0);
        g.drawRect(left + 1, top + 1, width - 3, height - 3);
        g.setColor(106, 190, 8);
        g.drawRect(left, top, width, height);
    }

    /**
     * Advances the hint sprite and every animation started in the constructor, once per tick.
     */
    public final void updateAnimations() {
        hudSprites[0].update();
        hudSprites[12].update();
        hudSprites[9].update();
        hudSprites[10].update();
        hudSprites[11].update();
        hudSprites[17].update();
        hudSprites[18].update();
    }

    /**
     * Position of the hint prompt drawn by drawHintPrompt.
     */
    public final void setAnchor(int x, int y) {
        anchorX=x;
        anchorY=y;
    }

    /**
     * The slot setters give the positions drawUnitStatus uses for unitIdx 0 to 4.
     */
    public final void setSlot0(int x, int y) {
        slot0X=x;
        slot0Y=y;
    }

    public final void setSlot1(int x, int y) {
        slot1X=x;
        slot1Y=y;
    }

    public final void setSlot2(int x, int y) {
        slot2X=x;
        slot2Y=y;
    }

    public final void setSlot3(int x, int y) {
        slot3X=x;
        slot3Y=y;
    }

    public final void setSlot4(int x, int y) {
        slot4X=x;
        slot4Y=y;
    }

    /**
     * Origin of the panel drawn by drawCharacterInfo.
     */
    public final void setStatusPosition(int x, int y) {
        statusX=x;
        statusY=y;
    }

    /**
     * Start of the icon row drawn by drawStatusIcons.
     */
    public final void setListPosition(int x, int y) {
        listX=x;
        listY=y;
    }

    /**
     * Sets the item panel size, puts the selection and view on the first item and loads its
     * description. The command menu flag is left as it is.
     */
    public final void openItemPanel() {
        itemPanelOpen=true;
        panelWidth=176;
        panelHeight=204;
        selectedIndex=0;
        visibleCursor=0;
        topRow=0;
        updateItemDescription(selectedIndex);
    }

    public final void closeItemPanel() {
        itemPanelOpen=false;
    }

    public final boolean isItemPanelOpen() {
        return itemPanelOpen;
    }

    /**
     * Callback from frame.draw in drawSkillBanner, which stores slideOffset first. x is
     * -slideOffset and y is dy plus half of it, e.g. a slide of 6 gives x -6 and y dy+3.
     */
    public final void drawScaledImage(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int originX, int originY) {
        GameCanvas.drawRegion(g,img,sx,sy,w,h,1,0,-slideOffset,dy+(slideOffset>>1),originX,originY);
    }

}
