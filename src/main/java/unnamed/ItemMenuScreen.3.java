package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a three-tab character menu panel from sprite frames held in images and the FrameSource
 * arrays. Every page ends with the same 108-px tab strip at innerY + 174.
 */
public final class ItemMenuScreen {
    private Image[] images;
    private FrameSource[] bagButtons;
    private FrameSource[] highlightDigits;
    private FrameSource[] largeDigits;
    private FrameSource[] actionButtons;
    private FrameSource currentPanel;
    private FrameSource[] cells;
    private GraphicsHelper renderer;
    private int entryCount;
    private int panelWidth = 45;
    private int panelHeight = 180;
    public int[] data;
    private int actionIndex;
    private int activeRow;
    private int itemsPerPage;
    private int scrollIndex;
    private int cursorRow;
    private int selectedIndex;
    private int targetSlot;
    private int sourceSlot;
    public boolean visible;
    private boolean detailOpen;
    private String[][] equipLabels;
    private String[] descLines;
    private String[] altLines;
    private PlayerData player;

    /**
     * Draws one tab page of the character menu: idx 0 is attributes, 1 is equipment, 2 is the list
     * with its description. Any other idx draws nothing. hsAnim reaches only the level digits;
     * every other number passes 20. Pages 0 and 1 overwrite targetSlot and sourceSlot, and page 2
     * overwrites itemsPerPage.
     */
    private void drawPage(Graphics g, int idx, int panelX, int panelY, int hsAnim) {
        switch (idx) {
            case 0: {
                this.renderer.drawPanel(g, panelX, panelY, this.panelWidth, this.panelHeight, GameConfig.panelStyle, 0);
                // Inner area: twice the border is taken off the width, plus 5. For example, with a
                // border of 4 the 45-px default width gives 45 - 8 + 5 = 42.
                int innerW = this.panelWidth - (GameConfig.borderSize << 1) + 5;
                int innerH = this.panelHeight - GameConfig.borderSize - 20;
                int innerX = panelX + GameConfig.borderSize - 3;
                int innerY = panelY + GameConfig.titleHeight + 2;
                // The clip starts at innerY, so the title area above the inner box is not painted
                // over.
                g.setClip(panelX, innerY, this.panelWidth, this.panelHeight);
                g.setColor(GameConfig.panelColor);
                g.fillRect(innerX, innerY, innerW, innerH);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, innerY, innerW, innerH);
                int leftX = innerX + 2;
                int topY = innerY + 2;
                SpriteFrame levelLabel = this.actionButtons[20].getAnimation().getCurrentFrame();
                levelLabel.draw(g, this.images, leftX, topY, leftX + levelLabel.offsetX, topY + levelLabel.offsetY,
                        levelLabel.width, levelLabel.height, null, null);
                int levelX = leftX + levelLabel.width + 10;
                GraphicsHelper.drawNumber(g, this.images, this.player.getLevel(), levelX, topY + 2, 6, 0,
                        this.highlightDigits, hsAnim);
                // Leaves room for two highlight digits whatever the actual level, so the next
                // label does not move as the level changes.
                int secondLabelX = levelX + (this.highlightDigits[0].getAnimation().getCurrentFrame().width << 1) + 2;
                SpriteFrame secondLabel = this.actionButtons[21].getAnimation().getCurrentFrame();
                secondLabel.draw(g, this.images, secondLabelX, topY, secondLabelX + secondLabel.offsetX,
                        topY + secondLabel.offsetY, secondLabel.width, secondLabel.height, null, null);
                int columnX = secondLabelX + secondLabel.width + 6;
                SpriteFrame expLabel = this.actionButtons[22].getAnimation().getCurrentFrame();
                expLabel.draw(g, this.images, columnX, topY, columnX + expLabel.offsetX, topY + expLabel.offsetY,
                        expLabel.width, expLabel.height, null, null);
                int expBarX = columnX + expLabel.width + 6;
                SpriteFrame expBack = this.cells[8].getAnimation().getCurrentFrame();
                expBack.draw(g, this.images, expBarX, topY + 2, expBarX + expBack.offsetX, topY + 2 + expBack.offsetY,
                        expBack.width, expBack.height, null, null);
                SpriteFrame expFill = this.cells[9].getAnimation().getCurrentFrame();
                // Fill width is experience * bar width / expToNextLevel, e.g. 30 of 120 on a 40-px
                // bar gives 10 px. getExpToNextLevel must not return 0 or the division throws.
                expFill.draw(g, this.images, expBarX + 1, topY + 3, expBarX + 1 + expFill.offsetX,
                        topY + 3 + expFill.offsetY,
                        this.player.getExperience() * expFill.width / this.player.getExpToNextLevel(), expFill.height,
                        null, null);
                int portraitY = topY + expFill.height + 6;
                this.renderer.drawPanel(g, leftX, portraitY + 3, 60, 65, GameConfig.panelStyle, 1);
                SpriteFrame portrait = this.cells[28].getAnimation().getCurrentFrame();
                portrait.draw(g, this.images, leftX + 4, portraitY + 3 + 4, leftX + 4 + portrait.offsetX,
                        portraitY + 3 + 4 + portrait.offsetY, portrait.width, portrait.height, null, null);
                int statsY = portraitY + 5;
                this.renderer.drawDivider(g, columnX - 5, portraitY, this.panelWidth / 2);
                SpriteFrame hpLabel = this.actionButtons[36].getAnimation().getCurrentFrame();
                hpLabel.draw(g, this.images, columnX - 5, statsY, columnX - 5 + hpLabel.offsetX,
                        statsY + hpLabel.offsetY, hpLabel.width, hpLabel.height, null, null);
                int hpY = statsY + hpLabel.height + 1;
                int nudge = 0;
                // Max HP is the sum of three sources, capped at 9999 to fit four digits. It is
                // kept in targetSlot, so every draw of page 0 or 1 overwrites that field.
                this.targetSlot = this.player.getTotalHpBonus() + this.player.getEquipHpBonus()
                        + this.player.getSkillBook().getHpBonus();
                if (this.targetSlot > 9999) {
                    this.targetSlot = 9999;
                }
                // shorter numbers are shifted right
                if (this.player.getCurrentHp() < 10) {
                    // With 6-px digit steps, a one-digit value moves two steps and a two-digit
                    // value one step. That way values below 1000 end at the same x, just left of
                    // the slash at columnX + 16.
                    nudge += 12;
                } else if (this.player.getCurrentHp() >= 10 && this.player.getCurrentHp() < 100) {
                    nudge += 6;
                }
                // The 9999 cap applies only to the digits. The HP bar below still divides the raw
                // current HP.
                int shownHp = this.player.getCurrentHp();
                if (this.player.getCurrentHp() > 9999) {
                    shownHp = 9999;
                }
                GraphicsHelper.drawNumber(g, this.images, shownHp, columnX + nudge - 6, hpY, 6, 0, this.bagButtons, 20);
                GraphicsHelper.drawNumber(g, this.images, this.targetSlot, columnX + 22, hpY, 6, 0, this.bagButtons, 20);
                SpriteFrame hpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                hpSlash.draw(g, this.images, columnX + 16, hpY, columnX + 16 + hpSlash.offsetX, hpY + hpSlash.offsetY,
                        hpSlash.width, hpSlash.height, null, null);
                int hpBarY = hpY + hpSlash.height + 1;
                SpriteFrame hpBar = this.cells[11].getAnimation().getCurrentFrame();
                // Bar width is current HP * sprite width / max HP, e.g. 150 of 300 HP on a 50-px
                // bar gives 25 px. The multiply comes first so truncation loses under one pixel.
                // targetSlot must not be 0 or this throws ArithmeticException. It uses the
                // unclamped current HP, not shownHp.
                hpBar.draw(g, this.images, columnX - 5, hpBarY + 1, columnX - 5 + hpBar.offsetX,
                        hpBarY + 1 + hpBar.offsetY, this.player.getCurrentHp() * hpBar.width / this.targetSlot,
                        hpBar.height, null, null);
                // The frame is drawn after the fill and 1 px up and left of it, so its outline
                // covers the fill's edges.
                SpriteFrame hpFrame = this.cells[10].getAnimation().getCurrentFrame();
                hpFrame.draw(g, this.images, columnX - 6, hpBarY, columnX - 6 + hpFrame.offsetX,
                        hpBarY + hpFrame.offsetY, hpFrame.width, hpFrame.height, null, null);
                int mpLabelY = hpBarY + 8;
                SpriteFrame mpLabel = this.actionButtons[39].getAnimation().getCurrentFrame();
                mpLabel.draw(g, this.images, columnX - 5, mpLabelY, columnX - 5 + mpLabel.offsetX,
                        mpLabelY + mpLabel.offsetY, mpLabel.width, mpLabel.height, null, null);
                int mpY = mpLabelY + mpLabel.height + 1;
                // Stamina is shown in hundreds with integer division, e.g. a total of 2350 shows
                // as 23. The digit nudge below is worked out before the clamp to 999.
                this.sourceSlot = (this.player.getMaxStamina() + this.player.getEquipStaminaBonus()
                        + this.player.getSkillBook().getStaminaBonus()) / 100;
                int ap = 0;
                if (this.sourceSlot < 10) {
                    ap += 12;
                } else if (this.sourceSlot >= 10 && this.sourceSlot < 100) {
                    ap += 6;
                }
                if (this.sourceSlot > 999) {
                    this.sourceSlot = 999;
                }
                GraphicsHelper.drawNumber(g, this.images, this.sourceSlot, columnX + ap - 6, mpY, 6, 0,
                        this.bagButtons, 20);
                GraphicsHelper.drawNumber(g, this.images, this.sourceSlot, columnX + 18, mpY, 6, 0, this.bagButtons, 20);
                SpriteFrame mpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                mpSlash.draw(g, this.images, columnX + 12, mpY, columnX + 12 + mpSlash.offsetX, mpY + mpSlash.offsetY,
                        mpSlash.width, mpSlash.height, null, null);
                int mpBarY = mpY + mpSlash.height + 1;
                SpriteFrame mpBar = this.cells[12].getAnimation().getCurrentFrame();
                mpBar.draw(g, this.images, columnX - 5, mpBarY + 1, columnX - 5 + mpBar.offsetX,
                        mpBarY + 1 + mpBar.offsetY, this.sourceSlot * mpBar.width / this.sourceSlot, mpBar.height,
                        null, null);
                SpriteFrame mpFrame = this.cells[10].getAnimation().getCurrentFrame();
                mpFrame.draw(g, this.images, columnX - 6, mpBarY, columnX - 6 + mpFrame.offsetX,
                        mpBarY + mpFrame.offsetY, mpFrame.width, mpFrame.height, null, null);
                int boxX = columnX + mpFrame.width + 5;
                // Four stat boxes 16 px apart (i << 4 gives offsets 0, 16, 32, 48), each 15 px
                // tall. setClip replaces the clip rather than intersecting it, so it is set again
                // for this 50x80 column.
                for (int i = 0; i < 4; i++) {
                    g.setClip(boxX, statsY, 50, 80);
                    g.setColor(113, 101, 59);
                    g.fillRect(boxX, statsY + (i << 4), 44, 15);
                    g.setColor(145, 144, 88);
                    g.drawRect(boxX + 1, statsY + 1 + (i << 4), 41, 12);
                    if (i == 0) {
                        SpriteFrame label = this.actionButtons[29].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value;
                        if ((value = this.player.getAttack() + this.player.getTotalCritBonus()
                                + this.player.getSkillBook().getAttackBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 1) {
                        SpriteFrame label = this.actionButtons[30].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value;
                        if ((value = this.player.getDefense() + this.player.getTotalBlockBonus()
                                + this.player.getSkillBook().getDefenseBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 2) {
                        SpriteFrame label = this.actionButtons[31].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value = this.player.getBlockRate() + this.player.getTotalDodgeBonus()
                                + this.player.getSkillBook().getBlockBonus();
                        // Parry levels 1, 2 and 3 add 3, 6 and 10 points. Any other level adds
                        // nothing. The total is capped at 99 so two digits fit before the percent
                        // sign.
                        switch (this.player.getParryLevel()) {
                            case 1:
                                value += 3;
                                break;
                            case 2:
                                value += 6;
                                break;
                            case 3:
                                value += 10;
                                break;
                            default:
                                break;
                        }
                        if (value > 99) {
                            value = 99;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                        SpriteFrame percent = this.bagButtons[10].getAnimation().getCurrentFrame();
                        // Two 6-px digits starting at boxX + 19 end at boxX + 31, so the percent
                        // sign goes at boxX + 34.
                        percent.draw(g, this.images, boxX + 3 + 19 + 12, statsY + 2 + (i << 4),
                                boxX + 3 + 19 + 12 + percent.offsetX, statsY + 2 + (i << 4) + percent.offsetY,
                                percent.width, percent.height, null, null);
                    } else if (i == 3) {
                        SpriteFrame label = this.actionButtons[32].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value = this.player.getDodgeRate() + this.player.getDodgeRate2()
                                + this.player.getSkillBook().getDodgeBonus();
                        // Dodge levels add the same 3, 6 and 10 points as parry. The cap is again
                        // 99.
                        switch (this.player.getDodgeLevel()) {
                            case 1:
                                value += 3;
                                break;
                            case 2:
                                value += 6;
                                break;
                            case 3:
                                value += 10;
                                break;
                            default:
                                break;
                        }
                        if (value > 99) {
                            value = 99;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                        SpriteFrame percent = this.bagButtons[10].getAnimation().getCurrentFrame();
                        percent.draw(g, this.images, boxX + 3 + 19 + 12, statsY + 2 + (i << 4),
                                boxX + 3 + 19 + 12 + percent.offsetX, statsY + 2 + (i << 4) + percent.offsetY,
                                percent.width, percent.height, null, null);
                    }
                }
                // The fourth box ends at statsY + 48 + 15 = 63, so the divider sits 2 px below it.
                int dividerY = statsY + 65;
                // Java's shift binds looser than minus, so this is (innerX - panelX) << 1: the
                // panel width minus the same margin on both sides.
                this.renderer.drawDivider(g, innerX, dividerY, this.panelWidth - (innerX - panelX << 1));
                int curY = dividerY + 7;
                int[] attrVals = {this.player.getStrength(), this.player.getEndurance(),
                        this.player.getConstitution(), this.player.getWillpower()};
                // The attribute order strength, endurance, constitution, willpower must match the
                // label frames actionButtons[54..57].
                for (int i = 0; i < 4; i++) {
                    SpriteFrame attrLabel = this.actionButtons[i + 54].getAnimation().getCurrentFrame();
                    attrLabel.draw(g, this.images, leftX, curY + (i << 4), leftX, curY + (i << 4), attrLabel.width,
                            attrLabel.height, null, null);
                    // Only the row equal to activeRow gets highlight digits, the minus and plus
                    // buttons (cells 5 and 6) and the actionButtons[38..41] effect. Other rows get
                    // plain digits, cells[7] and actionButtons[34..37]. An activeRow outside 0..3
                    // highlights nothing.
                    if (i == this.activeRow) {
                        GraphicsHelper.drawNumber(g, this.images, attrVals[i], leftX + 28, curY + (i << 4) + 1, 6, 0,
                                this.highlightDigits, 20);
                        SpriteFrame minus = this.cells[5].getAnimation().getCurrentFrame();
                        minus.draw(g, this.images, leftX + 101, curY + (i << 4), leftX + 101, curY + (i << 4),
                                minus.width, minus.height, null, null);
                        SpriteFrame plus = this.cells[6].getAnimation().getCurrentFrame();
                        plus.draw(g, this.images, leftX + 112, curY + (i << 4), leftX + 112, curY + (i << 4),
                                plus.width, plus.height, null, null);
                        // Row 3 also draws a prefix frame at +62 and moves its effect to +75. Rows
                        // 1 and 2 sit 2 px lower, and row 0 sits at the row top.
                        if (i == 3) {
                            SpriteFrame prefix = this.actionButtons[39].getAnimation().getCurrentFrame();
                            prefix.draw(g, this.images, leftX + 62, curY + 2 + (i << 4), leftX + 62,
                                    curY + 2 + (i << 4), prefix.width, prefix.height, null, null);
                            SpriteFrame effect = this.actionButtons[i + 38].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 75, curY + (i << 4), leftX + 75, curY + (i << 4),
                                    effect.width, effect.height, null, null);
                        } else if (i == 2) {
                            SpriteFrame effect = this.actionButtons[i + 38].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 62, curY + (i << 4) + 2, leftX + 62,
                                    curY + (i << 4) + 2, effect.width, effect.height, null, null);
                        } else if (i == 1) {
                            SpriteFrame effect = this.actionButtons[i + 38].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 62, curY + (i << 4) + 2, leftX + 62,
                                    curY + (i << 4) + 2, effect.width, effect.height, null, null);
                        } else {
                            SpriteFrame effect = this.actionButtons[i + 38].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 62, curY + (i << 4), leftX + 62, curY + (i << 4),
                                    effect.width, effect.height, null, null);
                        }
                    } else {
                        GraphicsHelper.drawNumber(g, this.images, attrVals[i], leftX + 28, curY + (i << 4) + 1, 6, 0,
                                this.bagButtons, 20);
                        SpriteFrame plusIdle = this.cells[7].getAnimation().getCurrentFrame();
                        plusIdle.draw(g, this.images, leftX + 101, curY + (i << 4), leftX + 101, curY + (i << 4),
                                plusIdle.width, plusIdle.height, null, null);
                        if (i == 3) {
                            SpriteFrame prefix = this.actionButtons[35].getAnimation().getCurrentFrame();
                            prefix.draw(g, this.images, leftX + 62, curY + 2 + (i << 4), leftX + 62,
                                    curY + 2 + (i << 4), prefix.width, prefix.height, null, null);
                            SpriteFrame effect = this.actionButtons[i + 34].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 75, curY + (i << 4), leftX + 75, curY + (i << 4),
                                    effect.width, effect.height, null, null);
                        } else if (i == 2) {
                            SpriteFrame effect = this.actionButtons[i + 34].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 62, curY + (i << 4) + 2, leftX + 62,
                                    curY + (i << 4) + 2, effect.width, effect.height, null, null);
                        } else if (i == 1) {
                            SpriteFrame effect = this.actionButtons[i + 34].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 62, curY + (i << 4) + 2, leftX + 62,
                                    curY + (i << 4) + 2, effect.width, effect.height, null, null);
                        } else {
                            SpriteFrame effect = this.actionButtons[i + 34].getAnimation().getCurrentFrame();
                            effect.draw(g, this.images, leftX + 62, curY + (i << 4), leftX + 62, curY + (i << 4),
                                    effect.width, effect.height, null, null);
                        }
                    }
                }
                SpriteFrame pointsLabel = this.actionButtons[42].getAnimation().getCurrentFrame();
                pointsLabel.draw(g, this.images, leftX + 75, curY + 66, leftX + 75, curY + 66, pointsLabel.width,
                        pointsLabel.height, null, null);
                // Spare attribute points use the large digits with a 10-px step.
                GraphicsHelper.drawNumber(g, this.images, this.player.attributePoints, leftX + 120, curY + 64, 10, 0,
                        this.largeDigits, 20);
                // Earlier setClip calls narrowed the clip to the stat boxes. The tab strip needs
                // the full panel again.
                g.setClip(panelX, innerY, this.panelWidth, this.panelHeight);
                // 108 px split into three 36-px tabs, with dividers at +36 and +72.
                int tabY = innerY + 174;
                g.setColor(168, 129, 72);
                g.fillRect(innerX, tabY, 108, 15);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, tabY, 108, 15);
                g.drawLine(innerX + 36, tabY, innerX + 36, tabY + 15);
                g.drawLine(innerX + 72, tabY, innerX + 72, tabY + 15);
                // open the top edge of the active tab
                g.setColor(168, 129, 72);
                // Only page 0 erases from the strip's left corner. Pages 1 and 2 erase 1 px in
                // from each divider so the divider lines survive.
                g.drawLine(innerX, tabY, innerX + 36, tabY);
                // Tab k uses actionButtons[23 + k] when inactive and [26 + k] when active, so page
                // 0 draws 26, 24, 25.
                SpriteFrame tab1 = this.actionButtons[26].getAnimation().getCurrentFrame();
                tab1.draw(g, this.images, leftX + 2, tabY + 1, leftX + 2 + tab1.offsetX, tabY + 1 + tab1.offsetY,
                        tab1.width, tab1.height, null, null);
                SpriteFrame tab2 = this.actionButtons[24].getAnimation().getCurrentFrame();
                tab2.draw(g, this.images, leftX + 2 + 36, tabY + 1, leftX + 2 + 36 + tab2.offsetX,
                        tabY + 1 + tab2.offsetY, tab2.width, tab2.height, null, null);
                SpriteFrame tab3 = this.actionButtons[25].getAnimation().getCurrentFrame();
                tab3.draw(g, this.images, leftX + 2 + 72, tabY + 1, leftX + 2 + 72 + tab3.offsetX,
                        tabY + 1 + tab3.offsetY, tab3.width, tab3.height, null, null);
                // Only page 0 calls setOrigin, at the strip's lower edge 31 px in. It returns at
                // once afterwards.
                this.setOrigin(innerX + 31, tabY + 15, true);
                return;
            }
            // Page 1 repeats page 0's header and stat boxes, then shows equipment in place of
            // attributes.
            case 1: {
                this.renderer.drawPanel(g, panelX, panelY, this.panelWidth, this.panelHeight, GameConfig.panelStyle, 0);
                int innerW = this.panelWidth - (GameConfig.borderSize << 1) + 5;
                int innerH = this.panelHeight - GameConfig.borderSize - 20;
                int innerX = panelX + GameConfig.borderSize - 3;
                int innerY = panelY + GameConfig.titleHeight + 2;
                g.setClip(panelX, innerY, this.panelWidth, this.panelHeight);
                g.setColor(GameConfig.panelColor);
                g.fillRect(innerX, innerY, innerW, innerH);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, innerY, innerW, innerH);
                int leftX = innerX + 2;
                int topY = innerY + 2;
                SpriteFrame levelLabel = this.actionButtons[20].getAnimation().getCurrentFrame();
                levelLabel.draw(g, this.images, leftX, topY, leftX + levelLabel.offsetX, topY + levelLabel.offsetY,
                        levelLabel.width, levelLabel.height, null, null);
                int levelX = leftX + levelLabel.width + 10;
                GraphicsHelper.drawNumber(g, this.images, this.player.getLevel(), levelX, topY + 2, 6, 0,
                        this.highlightDigits, hsAnim);
                int secondLabelX = levelX + (this.highlightDigits[0].getAnimation().getCurrentFrame().width << 1) + 2;
                SpriteFrame secondLabel = this.actionButtons[21].getAnimation().getCurrentFrame();
                secondLabel.draw(g, this.images, secondLabelX, topY, secondLabelX + secondLabel.offsetX,
                        topY + secondLabel.offsetY, secondLabel.width, secondLabel.height, null, null);
                int columnX = secondLabelX + secondLabel.width + 6;
                SpriteFrame expLabel = this.actionButtons[22].getAnimation().getCurrentFrame();
                expLabel.draw(g, this.images, columnX, topY, columnX + expLabel.offsetX, topY + expLabel.offsetY,
                        expLabel.width, expLabel.height, null, null);
                int expBarX = columnX + expLabel.width + 6;
                SpriteFrame expBack = this.cells[8].getAnimation().getCurrentFrame();
                expBack.draw(g, this.images, expBarX, topY + 2, expBarX + expBack.offsetX, topY + 2 + expBack.offsetY,
                        expBack.width, expBack.height, null, null);
                SpriteFrame expFill = this.cells[9].getAnimation().getCurrentFrame();
                expFill.draw(g, this.images, expBarX + 1, topY + 3, expBarX + 1 + expFill.offsetX,
                        topY + 3 + expFill.offsetY,
                        this.player.getExperience() * expFill.width / this.player.getExpToNextLevel(), expFill.height,
                        null, null);
                int portraitY = topY + expFill.height + 6;
                this.renderer.drawPanel(g, leftX, portraitY + 3, 60, 65, GameConfig.panelStyle, 1);
                SpriteFrame portrait = this.cells[28].getAnimation().getCurrentFrame();
                portrait.draw(g, this.images, leftX + 4, portraitY + 3 + 4, leftX + 4 + portrait.offsetX,
                        portraitY + 3 + 4 + portrait.offsetY, portrait.width, portrait.height, null, null);
                int statsY = portraitY + 5;
                this.renderer.drawDivider(g, columnX - 5, portraitY, this.panelWidth / 2);
                SpriteFrame hpLabel = this.actionButtons[36].getAnimation().getCurrentFrame();
                hpLabel.draw(g, this.images, columnX - 5, statsY, columnX - 5 + hpLabel.offsetX,
                        statsY + hpLabel.offsetY, hpLabel.width, hpLabel.height, null, null);
                int hpY = statsY + hpLabel.height + 1;
                int nudge = 0;
                this.targetSlot = this.player.getTotalHpBonus() + this.player.getEquipHpBonus()
                        + this.player.getSkillBook().getHpBonus();
                if (this.targetSlot > 9999) {
                    this.targetSlot = 9999;
                }
                // shorter numbers are shifted right
                if (this.player.getCurrentHp() < 10) {
                    nudge += 12;
                } else if (this.player.getCurrentHp() >= 10 && this.player.getCurrentHp() < 100) {
                    nudge += 6;
                }
                int shownHp = this.player.getCurrentHp();
                if (this.player.getCurrentHp() > 9999) {
                    shownHp = 9999;
                }
                GraphicsHelper.drawNumber(g, this.images, shownHp, columnX + nudge - 6, hpY, 6, 0, this.bagButtons, 20);
                GraphicsHelper.drawNumber(g, this.images, this.targetSlot, columnX + 22, hpY, 6, 0, this.bagButtons, 20);
                SpriteFrame hpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                hpSlash.draw(g, this.images, columnX + 16, hpY, columnX + 16 + hpSlash.offsetX, hpY + hpSlash.offsetY,
                        hpSlash.width, hpSlash.height, null, null);
                int hpBarY = hpY + hpSlash.height + 1;
                SpriteFrame hpBar = this.cells[11].getAnimation().getCurrentFrame();
                hpBar.draw(g, this.images, columnX - 5, hpBarY + 1, columnX - 5 + hpBar.offsetX,
                        hpBarY + 1 + hpBar.offsetY, this.player.getCurrentHp() * hpBar.width / this.targetSlot,
                        hpBar.height, null, null);
                SpriteFrame hpFrame = this.cells[10].getAnimation().getCurrentFrame();
                hpFrame.draw(g, this.images, columnX - 6, hpBarY, columnX - 6 + hpFrame.offsetX,
                        hpBarY + hpFrame.offsetY, hpFrame.width, hpFrame.height, null, null);
                int mpLabelY = hpBarY + 8;
                SpriteFrame mpLabel = this.actionButtons[39].getAnimation().getCurrentFrame();
                mpLabel.draw(g, this.images, columnX - 5, mpLabelY, columnX - 5 + mpLabel.offsetX,
                        mpLabelY + mpLabel.offsetY, mpLabel.width, mpLabel.height, null, null);
                int mpY = mpLabelY + mpLabel.height + 1;
                this.sourceSlot = (this.player.getMaxStamina() + this.player.getEquipStaminaBonus()
                        + this.player.getSkillBook().getStaminaBonus()) / 100;
                int ap = 0;
                if (this.sourceSlot < 10) {
                    ap += 12;
                } else if (this.sourceSlot >= 10 && this.sourceSlot < 100) {
                    ap += 6;
                }
                if (this.sourceSlot > 999) {
                    this.sourceSlot = 999;
                }
                GraphicsHelper.drawNumber(g, this.images, this.sourceSlot, columnX + ap - 6, mpY, 6, 0,
                        this.bagButtons, 20);
                GraphicsHelper.drawNumber(g, this.images, this.sourceSlot, columnX + 18, mpY, 6, 0, this.bagButtons, 20);
                SpriteFrame mpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                mpSlash.draw(g, this.images, columnX + 12, mpY, columnX + 12 + mpSlash.offsetX, mpY + mpSlash.offsetY,
                        mpSlash.width, mpSlash.height, null, null);
                int mpBarY = mpY + mpSlash.height + 1;
                SpriteFrame mpBar = this.cells[12].getAnimation().getCurrentFrame();
                mpBar.draw(g, this.images, columnX - 5, mpBarY + 1, columnX - 5 + mpBar.offsetX,
                        mpBarY + 1 + mpBar.offsetY, this.sourceSlot * mpBar.width / this.sourceSlot, mpBar.height,
                        null, null);
                SpriteFrame mpFrame = this.cells[10].getAnimation().getCurrentFrame();
                mpFrame.draw(g, this.images, columnX - 6, mpBarY, columnX - 6 + mpFrame.offsetX,
                        mpBarY + mpFrame.offsetY, mpFrame.width, mpFrame.height, null, null);
                int boxX = columnX + mpFrame.width + 5;
                for (int i = 0; i < 4; i++) {
                    g.setClip(boxX, statsY, 50, 80);
                    g.setColor(113, 101, 59);
                    g.fillRect(boxX, statsY + (i << 4), 44, 15);
                    g.setColor(145, 144, 88);
                    g.drawRect(boxX + 1, statsY + 1 + (i << 4), 41, 12);
                    if (i == 0) {
                        SpriteFrame label = this.actionButtons[29].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value;
                        if ((value = this.player.getAttack() + this.player.getTotalCritBonus()
                                + this.player.getSkillBook().getAttackBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 1) {
                        SpriteFrame label = this.actionButtons[30].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value;
                        if ((value = this.player.getDefense() + this.player.getTotalBlockBonus()
                                + this.player.getSkillBook().getDefenseBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 2) {
                        SpriteFrame label = this.actionButtons[31].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value = this.player.getBlockRate() + this.player.getTotalDodgeBonus()
                                + this.player.getSkillBook().getBlockBonus();
                        switch (this.player.getParryLevel()) {
                            case 1:
                                value += 3;
                                break;
                            case 2:
                                value += 6;
                                break;
                            case 3:
                                value += 10;
                                break;
                            default:
                                break;
                        }
                        if (value > 99) {
                            value = 99;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                        SpriteFrame percent = this.bagButtons[10].getAnimation().getCurrentFrame();
                        percent.draw(g, this.images, boxX + 3 + 19 + 12, statsY + 2 + (i << 4),
                                boxX + 3 + 19 + 12 + percent.offsetX, statsY + 2 + (i << 4) + percent.offsetY,
                                percent.width, percent.height, null, null);
                    } else if (i == 3) {
                        SpriteFrame label = this.actionButtons[32].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value = this.player.getDodgeRate() + this.player.getDodgeRate2()
                                + this.player.getSkillBook().getDodgeBonus();
                        switch (this.player.getDodgeLevel()) {
                            case 1:
                                value += 3;
                                break;
                            case 2:
                                value += 6;
                                break;
                            case 3:
                                value += 10;
                                break;
                            default:
                                break;
                        }
                        if (value > 99) {
                            value = 99;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                        SpriteFrame percent = this.bagButtons[10].getAnimation().getCurrentFrame();
                        percent.draw(g, this.images, boxX + 3 + 19 + 12, statsY + 2 + (i << 4),
                                boxX + 3 + 19 + 12 + percent.offsetX, statsY + 2 + (i << 4) + percent.offsetY,
                                percent.width, percent.height, null, null);
                    }
                }
                int dividerY = statsY + 65;
                this.renderer.drawDivider(g, innerX, dividerY, this.panelWidth - (innerX - panelX << 1));
                // Slot order weapon, armor, shoes, charm matches the icons cells[1..4]. Each slot
                // needs a non-null item because its name is read below.
                ItemData[] equips = {this.player.getWeapon(), this.player.getArmor(), this.player.getShoes(),
                        this.player.getCharm()};
                g.setClip(panelX, innerY, innerW, innerH);
                g.setColor(77, 70, 51);
                // Outlines an icon column 30 px wide and a name column 80 px wide. At 83 px tall
                // they hold four 20-px rows.
                g.drawRect(innerX + 15, dividerY + 4, 30, 83);
                g.drawRect(innerX + 57, dividerY + 4, 80, 83);
                for (int i = 0; i < 4; i++) {
                    g.setClip(panelX, innerY, innerW, innerH);
                    g.setColor(78, 33, 2);
                    g.fillRect(innerX + 18, dividerY + 6 + i * 20, 25, 18);
                    g.fillRect(innerX + 60, dividerY + 6 + i * 20, 74, 18);
                    g.setColor(52, 24, 3);
                    g.drawRect(innerX + 18, dividerY + 6 + i * 20, 25, 18);
                    g.drawRect(innerX + 60, dividerY + 6 + i * 20, 74, 18);
                    // actionIndex 0..3 highlights that equipment row. Values outside 0..3
                    // highlight no row here.
                    if (i == this.actionIndex) {
                        this.drawFramedPanel(g, panelX + 65, innerY + 90 + i * 20, 80, 22, true, 20);
                    }
                    SpriteFrame slotIcon = this.cells[i + 1].getAnimation().getCurrentFrame();
                    // Centres the icon in the 25-px cell, e.g. a 15-px icon sits at +17 + 5.
                    slotIcon.draw(g, this.images, innerX + 17 + (25 - slotIcon.width) / 2, dividerY + 9 + i * 20,
                            innerX + 17 + (25 - slotIcon.width) / 2 + slotIcon.offsetX,
                            dividerY + 9 + i * 20 + slotIcon.offsetY, slotIcon.width, slotIcon.height, null, null);
                    g.setClip(panelX, innerY, innerW, innerH);
                    g.setColor(255, 255, 255);
                    // Anchor 17 is Graphics.HCENTER | TOP (1 + 16), so the name is centred on x.
                    GraphicsHelper.drawText(g, 0, equips[i].name, panelX + 72 + 33, innerY + 91 + i * 20, 17);
                    // This sits inside the row loop, so with an accessory equipped the figure is
                    // drawn once per row, four copies 20 px apart.
                    if (this.player.getAccessory() != null) {
                        // the equipped set picks its icon
                        String str = this.player.getAccessory().name;
                        int id = 0;
                        // Each of the four fixed names selects figure cells[30..33]. Any other
                        // name keeps id 0 and shows cells[30].
                        if (str.equals("\u5e7b\u5f71\u5957\u88c5")) {
                            id = 0;
                        } else if (str.equals("\u79d8\u94f6\u5957\u88c5")) {
                            id = 1;
                        } else if (str.equals("\u6597\u58eb\u5957\u88c5")) {
                            id = 2;
                        } else if (str.equals("\u541b\u738b\u5957\u88c5")) {
                            id = 3;
                        }
                        SpriteFrame figure = this.cells[id + 30].getAnimation().getCurrentFrame();
                        // actionIndex 4 selects the set figure rather than a row. The 84-px box is
                        // drawn once, on row 0, and spans all four rows with a 2-px margin.
                        if (i == 0 && this.actionIndex == 4) {
                            this.drawFramedPanel(g, panelX + this.panelWidth - figure.width - 10 - 2, dividerY + 8 - 2,
                                    figure.width + 4, 84, true, 20);
                        }
                        figure.draw(g, this.images, panelX + this.panelWidth - figure.width - 10, dividerY + 8 + i * 20,
                                panelX + this.panelWidth - figure.width - 10 + figure.offsetX,
                                dividerY + 8 + i * 20 + figure.offsetY, figure.width, figure.height, null, null);
                    }
                }
                // The list drawing clipped to the inner size. The tab strip needs the full panel
                // clip back.
                g.setClip(panelX, innerY, this.panelWidth, this.panelHeight);
                int tabY = innerY + 174;
                g.setColor(168, 129, 72);
                g.fillRect(innerX, tabY, 108, 15);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, tabY, 108, 15);
                g.drawLine(innerX + 36, tabY, innerX + 36, tabY + 15);
                g.drawLine(innerX + 72, tabY, innerX + 72, tabY + 15);
                // open the top edge of the active tab
                g.setColor(168, 129, 72);
                g.drawLine(innerX + 36 + 1, tabY, innerX + 72 - 1, tabY);
                SpriteFrame tab1 = this.actionButtons[23].getAnimation().getCurrentFrame();
                tab1.draw(g, this.images, leftX + 2, tabY + 1, leftX + 2 + tab1.offsetX, tabY + 1 + tab1.offsetY,
                        tab1.width, tab1.height, null, null);
                SpriteFrame tab2 = this.actionButtons[27].getAnimation().getCurrentFrame();
                tab2.draw(g, this.images, leftX + 2 + 36, tabY + 1, leftX + 2 + 36 + tab2.offsetX,
                        tabY + 1 + tab2.offsetY, tab2.width, tab2.height, null, null);
                SpriteFrame tab3 = this.actionButtons[25].getAnimation().getCurrentFrame();
                tab3.draw(g, this.images, leftX + 2 + 72, tabY + 1, leftX + 2 + 72 + tab3.offsetX,
                        tabY + 1 + tab3.offsetY, tab3.width, tab3.height, null, null);
                // The detail overlay is drawn from innerY at full panel height, covering the page
                // and the tab strip. If altLines is null the overlay stays empty.
                if (this.detailOpen) {
                    this.renderer.drawPanel(g, panelX, innerY, this.panelWidth, this.panelHeight,
                            GameConfig.panelStyle, 0);
                    if (this.altLines != null) {
                        this.drawScrollingText(g, this.altLines, panelX + 15, innerY + 10, this.panelWidth - 30,
                                this.panelHeight - 20, true);
                        return;
                    }
                }
                break;
            }
            // Page 2 fills with listColor and shows a scrolling list above a description box.
            case 2: {
                this.renderer.drawPanel(g, panelX, panelY, this.panelWidth, this.panelHeight, GameConfig.panelStyle, 0);
                int innerW = this.panelWidth - (GameConfig.borderSize << 1) + 5;
                int innerH = this.panelHeight - GameConfig.borderSize - 20;
                int innerX = panelX + GameConfig.borderSize - 3;
                int innerY = panelY + GameConfig.titleHeight + 2;
                g.setClip(panelX, innerY, this.panelWidth, this.panelHeight);
                g.setColor(GameConfig.listColor);
                g.fillRect(innerX, innerY, innerW, innerH);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, innerY, innerW, innerH);
                g.setColor(GameConfig.panelColor);
                // Everything from innerY + 112 down is repainted in panelColor, separating the
                // description area from the 108-px list.
                g.fillRect(innerX, innerY + 112, innerW, innerH - 112);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, innerY + 112, innerW, innerH - 112);
                // The page size is reset to 5 on every draw. Row height is 108 / 6 = 18, and the
                // first row starts half a row down, at innerY + 9.
                this.itemsPerPage = 5;
                int rowHeight = 108 / (this.itemsPerPage + 1);
                int rowY = innerY + rowHeight / 2;
                int first = this.scrollIndex;
                // The cursor box is drawn before the labels so the text lies on top. cursorRow is
                // a row within the visible page (0..4), not a list index.
                this.drawFramedPanel(g, innerX + 10, rowY - 1 + this.cursorRow * rowHeight, innerW - 25,
                        rowHeight + 2, true, 20);
                // Shows at most itemsPerPage entries starting at scrollIndex, stopping at
                // entryCount. An empty list draws no rows, but the cursor box above is still
                // drawn. equipLabels needs at least entryCount rows.
                for (int i = first; i < this.entryCount && i < first + this.itemsPerPage; i++) {
                    g.setClip(panelX, innerY, this.panelWidth, this.panelHeight);
                    g.setColor(255, 255, 255);
                    GraphicsHelper.drawText(g, 0, this.equipLabels[i][0], panelX + this.panelWidth / 2, rowY, 17);
                    rowY += rowHeight;
                }
                // The description is clipped to 55 px starting at innerY + 121.
                g.setClip(panelX, innerY + 121, this.panelWidth, 55);
                g.setColor(255, 255, 255);
                this.drawScrollingText(g, this.descLines, innerX + 10, innerY + 121, this.panelWidth, 50, true);
                int scrollBarY = innerY + GameConfig.titleHeight + 1;
                int leftX = innerX + 2;
                g.setClip(panelX, innerY, this.panelWidth, this.panelHeight);
                int tabY = innerY + 174;
                g.setColor(168, 129, 72);
                g.fillRect(innerX, tabY, 108, 15);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, tabY, 108, 15);
                g.drawLine(innerX + 36, tabY, innerX + 36, tabY + 15);
                g.drawLine(innerX + 72, tabY, innerX + 72, tabY + 15);
                // open the top edge of the active tab
                g.setColor(168, 129, 72);
                g.drawLine(innerX + 72 + 1, tabY, innerX + 108 - 1, tabY);
                SpriteFrame tab1 = this.actionButtons[23].getAnimation().getCurrentFrame();
                tab1.draw(g, this.images, leftX + 2, tabY + 1, leftX + 2 + tab1.offsetX, tabY + 1 + tab1.offsetY,
                        tab1.width, tab1.height, null, null);
                SpriteFrame tab2 = this.actionButtons[24].getAnimation().getCurrentFrame();
                tab2.draw(g, this.images, leftX + 2 + 36, tabY + 1, leftX + 2 + 36 + tab2.offsetX,
                        tabY + 1 + tab2.offsetY, tab2.width, tab2.height, null, null);
                SpriteFrame tab3 = this.actionButtons[28].getAnimation().getCurrentFrame();
                tab3.draw(g, this.images, leftX + 2 + 72, tabY + 1, leftX + 2 + 72 + tab3.offsetX,
                        tabY + 1 + tab3.offsetY, tab3.width, tab3.height, null, null);
                // The bar is given the list position, the total entries and the page size, and is
                // drawn 6 px above scrollBarY.
                this.drawScrollBar(g, innerX + 156, scrollBarY - 6, 8, 113, this.scrollIndex, this.entryCount,
                        this.itemsPerPage);
                break;
            }
            default:
                break;
        }
    }
}
