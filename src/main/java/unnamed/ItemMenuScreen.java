/*
 * Draws and drives the in-game menu layers of a role-playing game: a buy/sell shop, a two-option
 * prompt, and a main menu whose modes cover character pages, bag, talents, crafting, prayers,
 * saves, sound and help. The constructor loads every sprite frame and string table, and setState
 * then picks a mode, sizes and anchors the panel, and prepares its description text. paint draws
 * whichever layer is open from the shared mode, cursor and scroll fields, while handleKeyInput
 * changes those fields, the player, the inventories and the mode. Highlight boxes drawn during
 * paint set a cursor target, and updateAnimation eases the cursor toward it on each tick.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import cn.com.cyrotor.twof.system.MusicPlayer;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏菜单界面
 * Every frame, string and timer is built up front in the constructor, and the initial state is
 * entered only after all of them exist.
 * Draws a three-tab character menu panel from sprite frames held in images and the SpriteAnimation
 * arrays. Every page ends with the same 108-px tab strip at innerY + 174.
 */
public final class ItemMenuScreen {

    // ── 资源 ────────────────────────────────────────────
    private Image[]  images;

    /**
     * White set: digits 0–9 plus '%', '/', ':' and '-', fourteen frames in all.
     */
    // 白色数字及符号
    private SpriteAnimation[] bagButtons;
    /**
     * Green set: digits 0–9 plus '%' and '/', twelve frames in all.
     */
    // 绿色数字及符号
    private SpriteAnimation[] greenIcons;
    /**
     * Red set: digits 0–9 plus '%' and '/', twelve frames in all.
     */
    // 红色数字及符号
    private SpriteAnimation[] buttonSprites;
    // 大字数字
    private SpriteAnimation[] bigDigitIcons;
    /**
     * drawClockIcon indexes this array with its clock argument, so callers must pass a value from
     * 0 to 3.
     */
    private SpriteAnimation[] clockIcons;     // 时段图标：正午、黄昏、深夜、黎明

    // 菜单图标、提示图标
    private SpriteAnimation[] menuIcons;

    // 菜单文字与标签图片
    private SpriteAnimation[] actionButtons;

    // 方向指示
    private SpriteAnimation[] arrowIcons;

    // 指示物
    private SpriteAnimation currentPanel;
    /**
     * Thirty-four frames. Slots 30–33 are the set icons, and 31–33 line up with the set order in
     * craftNames.
     */
    // 装备标识、条形与套装图标
    private SpriteAnimation[] bagSlots;
    /**
     * Buttons of the open popup. setItemList stores the caller's array here and clearItemList
     * drops it to null. drawItemBox reads it only while visible is set, and those two fields are
     * set and cleared together.
     */
    private SpriteFrame[] cells;
    /**
     * Supplies the frame, divider, hint and scroll-thumb drawing for every panel. It is created
     * once in the constructor by GameConfig.createRenderer and kept for the life of the screen.
     */
    private GraphicsHelper renderer;

    /**
     * Number of rows in the mode 8 main menu. Row i draws actionButtons[i], and Enter on row i
     * calls setState(i), so this count also limits which modes the main menu can open.
     */
    private int mainMenuCount = 6;
    /**
     * Number of rows in the mode 2 system menu. Row i draws actionButtons[i + 8], and subIndex
     * wraps within this count.
     */
    private int systemMenuCount = 5;
    /**
     * Upper bound for dragStartX in mode 5, which has four prayer buttons laid out two per row.
     */
    private int rowCount = 4;
    private int slotsPerPage;
    /**
     * Rows shown per page. paint rewrites it on every frame: 3 in the shop, 6 in the bag and craft
     * lists, 5 on the skill page, and 3 for the compact equipment tab. The key handlers use
     * whatever value the last paint left, so their scroll arithmetic assumes a paint has already
     * run in the current mode.
     */
    private int itemsPerPage;
    /**
     * Current panel width in pixels. setState, enterTrade and enterDialog overwrite it, and paint,
     * drawPage and the layout helpers read it. The starting value 45 equals what setState(8) sets
     * for the main menu.
     */
    private int panelWidth2 = 45;
    /**
     * Current panel height, paired with panelWidth2. Besides its role in layout, it fixes the rest
     * position of the mode 8 slide in updateAnimation: screenHeight minus this value.
     */
    private int panelHeight = 180;
    /**
     * Number of skills listed on character page 2. setState(0) sets it to 6, 5 or 4 from the
     * player's class, and skillLabels must hold at least this many rows.
     */
    private int entryCount;
    /**
     * Length of the list currently on screen. paint sets it from the open bucket's size, or to 9
     * for the craft list. The key handlers use it to wrap cursors and to refuse Enter on an empty
     * list.
     */
    private int listSize;

    /**
     * Talent id shown in each of the seven tree cells. Cells 0 to 3 hold 0 to 3. Cells 4 to 6 hold
     * -1 until rollTalents fills them. An id indexes talentLines and picks the icon bagSlots[18 +
     * id].
     */
    public int[] talentIds = {0, 1, 2, 3, -1, -1, -1};

    // ── 状态 ────────────────────────────────────────────
    /**
     * The current screen state. Inside the shop, 11 means buying from shopStock and anything else
     * means selling from bagInventory.
     */
    private int mode;
    /**
     * Upper bound for talentCursor in mode 3. It must equal talentIds.length so that every cell
     * can be reached and no cursor lands outside the array.
     */
    private int talentCellCount = 7;   // 天赋格子数
    /**
     * Highlighted row of the two-row panels, meaning the shop's buy/sell chooser and the
     * enterDialog prompt. Up and down wrap it over tabNames.length.
     */
    private int menuIndex;
    private int subMenuIndex;
    private int itemIndex;
    /**
     * Open bag tab: 0 items, 1 materials, 2 equipment. It picks the ItemBag bucket as well as
     * which cursor, row and scroll-top trio the keys move.
     */
    private int tabIndex;
    private int pageCount;
    private int scrollOffset;
    /**
     * Highlighted row within the visible page of the skill list, from 0 to itemsPerPage - 1. The
     * key handlers keep skillCursor equal to scrollIndex + cursorRow.
     */
    private int cursorRow;
    private int cursorColumn;
    private int selectedSlot;
    private int selectedCount;
    private int popupY;
    /**
     * Anchor bits for the popup box, read by drawItemBox: 8 puts the right edge at popupX, 1
     * centres on it, 32 puts the bottom edge at popupY, 2 centres on it. clearItemList resets the
     * bits to 20, which sets none of them.
     */
    private int popupAnchor;
    private int panelX;
    private int panelY;
    private int frameCounter;
    private int blinkCounter;
    private int animationStep;
    /**
     * Highlighted main menu row in mode 8. Back resets it to 0 and Enter leaves it unchanged, so
     * the same row is still highlighted when the player comes back from a mode.
     */
    private int optionIndex;
    private int optionCount;
    private int confirmIndex;
    private int resultCode;
    private int goldAmount;
    private int talentIndex;
    /**
     * Index of the highlighted craft entry into both craftNames and GameConfig.recipes.
     * showItemInfo and showRecipeInfo read the same index, so both tables must keep the same
     * order.
     */
    private int craftIndex;
    private int enchantIndex;
    private int prayerIndex;
    private int saveSlot;
    private int reviewIndex;
    private int helpPage;
    private int markerX;
    private int markerY;
    private int textX;
    private int textY;
    private int textWidth;
    private int detailScroll;
    private int detailLineCount;
    /**
     * List index of the highlighted skill on character page 2, passed to showSkill. It wraps over
     * entryCount.
     */
    private int skillCursor;
    private int materialIndex;
    private int propIndex;
    /**
     * Selected tree cell in mode 3, from 0 to talentCellCount - 1. It indexes talentIds, and when
     * points are spent, cells 0 to 3 are also matched by their position.
     */
    private int talentCursor;
    private int attributePoints;
    /**
     * Highlighted row of the system menu, from 0 to 4. It stays set while modes 7, 9 and 10 are
     * open, and mode 7 reads it to tell saving (0) from loading (1).
     */
    private int subIndex;
    /**
     * Page of mode 0: 0 attributes, 1 equipment, 2 skills. paint passes it to drawPage as idx.
     */
    private int characterPage;
    /**
     * Slot cursor for saving, from 0 to 2. Loading keeps its own cursor in loadSlotCursor, and
     * mode 7 picks between the two by subIndex.
     */
    private int saveSlotCursor;
    /**
     * Slot cursor for loading, from 0 to 2. A load starts only when GameConfig.saveSlots at this
     * index is non-null.
     */
    private int loadSlotCursor;
    private int hoverIndex;
    /**
     * Selected prayer button in mode 5, from 0 to rowCount - 1. Buttons 0 and 1 form the top row
     * and 2 and 3 the bottom row. The same value indexes itemLabels and GameConfig.guideScripts.
     */
    private int dragStartX;
    /**
     * First help line shown in mode 10. paint shifts the text up by this many lines of lineHeight
     * + 5 pixels, and up and down wrap it over infoLines.length.
     */
    private int infoScrollLine;
    /**
     * Highlighted popup button. setItemList and clearItemList reset it to 0, and every popup
     * handler treats 0 as the confirming choice.
     */
    private int buttonFocus;
    /**
     * Highlighted row in mode 6, from 0 to 2 with wrap.
     */
    private int choiceIndex;
    /**
     * List index of the highlighted entry on the items tab. The key handlers keep bagCursor equal
     * to bagScrollTop + bagRow, and every wrap or clamp restores that relation.
     */
    private int bagCursor;
    /**
     * List index on the materials tab, following the same rule with materialRow and
     * materialScrollTop.
     */
    private int materialCursor;
    /**
     * Highlighted row of the equipment page: 0 weapon, 1 armor, 2 shoes, 3 charm, and 4 the set
     * figure, which can be reached only while an accessory is worn. It also picks the slot a bag
     * item goes into in compactLayout, and which piece showEquipInfo describes in altLines.
     */
    private int equipSlotRow;
    /**
     * List index on the equipment tab, paired with accessoryScrollOffset as its row and
     * accessoryScrollTop as its first drawn entry.
     */
    private int accessoryCursor;
    /**
     * Highlighted attribute row on character page 0, from 0 to 3 in the order strength, endurance,
     * constitution, willpower. Enter spends a point on this row through adjustStat.
     */
    private int activeRow;
    /**
     * Index of the first item drawn on the items tab. paint passes it to drawBagPanel as
     * firstIndex.
     */
    private int bagScrollTop;
    private int materialScrollTop;
    private int accessoryScrollTop;
    /**
     * First craft entry drawn in mode 4. With craftRow and craftIndex it follows the same cursor,
     * row and scroll-top rule as the bag lists.
     */
    private int craftScrollTop;
    /**
     * First skill drawn on character page 2.
     */
    private int scrollIndex;
    /**
     * Row of the items-tab highlight within the page. drawBagPanel places the highlight bagRow *
     * rowHeight below the first row.
     */
    private int bagRow;
    /**
     * Row of the materials-tab highlight within the page.
     */
    private int materialRow;
    /**
     * Row of the equipment-tab highlight within the visible page, from 0 to itemsPerPage - 1.
     */
    private int accessoryScrollOffset;
    /**
     * Row of the craft highlight within the page, from 0 to 5.
     */
    private int craftRow;
    /**
     * Position where the cursor sprite is drawn. updateAnimation moves it toward targetOffsetX on
     * each tick, so the cursor glides rather than jumps.
     */
    private int offsetX;
    /**
     * Vertical position where the cursor sprite is drawn, eased toward targetOffsetY.
     */
    private int offsetY;
    /**
     * Point the cursor is heading for, set through setOrigin and most often by drawFramedPanel
     * during paint. Popups opened by the key handlers are anchored at this point, so they appear
     * beside the current highlight.
     */
    private int targetOffsetX;
    /**
     * Vertical half of the cursor target, set together with targetOffsetX.
     */
    private int targetOffsetY;
    /**
     * Anchor point of the popup box, copied from setItemList's arguments and cleared to 0 by
     * clearItemList.
     */
    private int popupX;
    /**
     * Number of popup buttons, 2 or 3. The up and down handlers wrap buttonFocus within it.
     */
    private int buttonCount;
    /**
     * Horizontal point the panel is placed from, read with alignFlags in paint. setState puts it
     * at the screen centre, or at 0 for mode 8.
     */
    private int anchorX;
    /**
     * Vertical point the panel is placed from. In mode 8 it starts at screenHeight, and
     * updateAnimation lowers it until the panel's bottom meets the bottom of the screen.
     */
    private int anchorY;
    /**
     * Anchor bits for the panel: 20 in mode 8 and 3 in every other mode. paint tests bits 8 and 1
     * horizontally and 32 and 2 vertically, so 20 puts the panel's top-left corner on the anchor
     * point and 3 centres the panel on it.
     */
    private int alignFlags;
    /**
     * Number of lit bars in the sound panel. setState(9) derives it from MusicPlayer, and left and
     * right change it along with the volume.
     */
    private int volumeStep;
    /**
     * Pixels by which the auto-scrolling text is shifted up. Every show method resets it to 0
     * together with scrollFromTop, and drawScrollingText advances it. All text blocks on screen
     * share this one value.
     */
    private int scrollPos;
    /**
     * Maximum HP last drawn on character page 0 or 1, clamped to 9999. Each draw rewrites it, and
     * it also divides the HP bar width.
     */
    private int shownMaxHp;
    /**
     * Stamina total divided by 100 and clamped to 999. Each draw of page 0 or 1 rewrites it.
     */
    private int shownStamina;

    /**
     * True when the auto-scroll should restart, so that the next drawScrollingText call begins a
     * 2000 ms pause at the top. It starts true, so the first long text pauses before moving.
     */
    private boolean scrollFromTop = true;
    /**
     * True while the text sits at its bottom waiting out the 1500 ms pause. When that timer runs
     * out the text jumps back to the top.
     */
    private boolean scrollAtEnd;
    private boolean isLoading;
    /**
     * True while a popup opened by setItemList is showing. Every key handler checks it first and
     * sends keys to the popup instead of the list beneath it.
     */
    public boolean visible;
    /**
     * Shows the menu layer and lets handleKeyInput reach it. Nothing in this class sets it to
     * true; Back on the main menu, enterTrade and enterDialog clear it.
     */
    public boolean menuOpen;
    /**
     * Shop layer flag, set by enterTrade and cleared by Back on the buy/sell chooser and by
     * setState(8). While it is set, the shop gets both the drawing and the keys ahead of the other
     * layers.
     */
    public boolean shopOpen;
    /**
     * Two-option prompt flag, set by enterDialog and cleared once an option's script runs or by
     * setState(8).
     */
    public boolean promptOpen;
    /**
     * True while the shop shows the buy/sell chooser instead of a list. Enter clears it and opens
     * mode 11 or 12.
     */
    private boolean choosingTrade;
    /**
     * True in mode 4 once an entry is confirmed. The panel then shows that recipe's materials, and
     * Enter offers to craft instead of to select.
     */
    private boolean crafting;
    /**
     * True while mode 3 shows the selected talent's text over the whole panel. Key 32768 toggles
     * it.
     */
    private boolean talentDetailOpen;
    /**
     * True while the equipment page shows the set description over the page. Enter or Back closes
     * it.
     */
    private boolean detailOpen;
    private boolean detailMode;
    private boolean confirmMode;
    private boolean resultMode;
    private boolean scrolling;
    private boolean soundOn;
    /**
     * Decides whether paint draws the cursor sprite in the menu layer. setOrigin sets it, so a
     * frame whose last setOrigin call passed false hides the cursor.
     */
    private boolean needsRedraw = true;
    private boolean popupVisible;
    /**
     * Set while the bag is opened from the equipment page to choose a piece to equip. The bag then
     * stays on the equipment tab, shows three rows plus the equipped piece's text, and Enter
     * equips the chosen item instead of doing nothing.
     */
    private boolean compactLayout;

    // ── 文本 ────────────────────────────────────────────
    private TextPager menuFrame;
    private String[][] menuTexts;
    private String[][] detailTexts;
    private String[][] helpTexts;
    private String[]   optionLabels;
    private String[]   hintLabels;
    /**
     * Rows of /str/skill.str split on "/". Field 0 is the skill name shown in the list and field 1
     * its description.
     */
    private String[][] skillLabels;
    /**
     * Rows of /str/talent.str, one per talent id, with the last row used for an empty cell. Field
     * 0 is the name, field 1 the prerequisite, and fields 2 to 4 are the texts showTalentInfo
     * picks by level.
     */
    private String[][] talentLines;
    /**
     * Rows of /str/prayer.str, one per prayer button. Field 0 is the title and field 1 the body
     * shown by showGuideInfo.
     */
    private String[][] itemLabels;
    /**
     * Craftable item names in list order. Index i also selects GameConfig.recipes[i], and
     * showItemInfo builds an Item from the name to get its text, so names and recipes must stay
     * aligned.
     */
    private String[]   craftNames = {"秘银之刺", "狂暴斗士", "君王之剑",
            "秘银链甲", "斗士之护", "君王之铠",
            "秘银之足", "斗士钢靴", "君王之履"};
    /**
     * Hint text shown at the bottom while blinkTimer runs. showTitle sets it.
     */
    private String     footerText;
    /**
     * Help text lines for mode 10, built once in the constructor from GameConfig.helpText.
     */
    private String[]   infoLines;
    /**
     * descLines holds the wrapped description of the highlighted entry and is drawn by most
     * panels. altLines holds the equipped piece or set text built by showEquipDetail and
     * showEquipInfo. The show methods replace these arrays rather than edit them.
     */
    private String[] descLines, altLines;
    /**
     * Labels of the two rows in the shop chooser or the prompt, set by enterTrade or enterDialog.
     * Its length bounds menuIndex.
     */
    private String[] tabNames;
    private int textLineCount;
    private int textPage;
    private int textPageCount;
    private int textScroll;
    private int textTimer;

    /**
     * Runs for 1500 ms from each showTitle call, and paint shows footerText while time remains.
     */
    private CountdownTimer blinkTimer;
    /**
     * Paces drawScrollingText, which sets it to 2000 ms for the pause at the top and to 1500 ms
     * for the pause at the bottom.
     */
    private CountdownTimer frameTimer;
    /**
     * Shared canvas that gives the screen size for layout and anchoring, and is used to switch
     * screens on a load or on return to the title.
     */
    private GameCanvas screenInfo;
    /**
     * Text line height in pixels. Every text block steps lineHeight + 5 per line, which is 23 px.
     */
    private int lineHeight;
    /**
     * Width of one CJK character in the default font. The recipe view uses it to size the box
     * around the item name.
     */
    private int charWidth;

    // ── 源数据 ──────────────────────────────────────────
    private PlayerStats player;
    /**
     * The player's bag, read through PlayerStats in the constructor. Items are used, equipped and
     * sold from here, and bought items are added here.
     */
    private ItemBag     bagInventory;
    /**
     * The shop's goods, supplied by enterTrade. It is used in place of bagInventory in mode 11.
     */
    private ItemBag     shopStock;
    /**
     * Unspent attribute points at the last snapshot. When it differs from player.attributePoints,
     * points were spent since the snapshot, and leaving page 0 then asks for confirmation.
     */
    private int pendingPoints;
    /**
     * Attribute snapshot taken by setState(0) and commitAttributes and written back by
     * restoreAttributes; playerCon, playerWil and playerEnd below follow the same rule.
     */
    private int playerStr;
    private int playerCon;
    private int playerWil;
    private int playerEnd;

    // ── 外部 ────────────────────────────────────────────
    private RolePlayingCanvas dialogHost;
    private String[] messageLines;
    private int      messageIndex;
    /**
     * Script that dialogHost runs when the prompt's first row is confirmed.
     */
    private String   firstOptionScript;
    /**
     * Script that dialogHost runs when the prompt's second row is confirmed.
     */
    private String secondOptionScript;

    // ═══════════════════════════════════════════════════════════
    //  构造
    // ═══════════════════════════════════════════════════════════
    public ItemMenuScreen(SpriteBank res, Image[] texSheet,
                       RolePlayingCanvas dialogHost,
                       PlayerStats player) {
        // This image array is passed to every SpriteFrame.draw call in the class.
        this.images    = texSheet;

        // dialogHost runs menu scripts and applies items and equipment. The player is read for
        // every figure shown and changed by attribute, talent, trade and equip actions.
        this.dialogHost = dialogHost;
        this.player    = player;

        this.screenInfo = GameCanvas.getInstance();
        this.renderer = GameConfig.createRenderer();
        // Measures one CJK character. The recipe view multiplies it by a name's length, so a
        // four-character name gets a box 4 * charWidth + 2 pixels wide.
        this.charWidth = GameCanvas.defaultFont.stringWidth("汉");
        // Fixed at 18 px. Text rows elsewhere add 5 to it, giving a 23 px step.
        this.lineHeight = 18;
        // Only frameTimer is started in the constructor. blinkTimer is created but left for later
        // code to start.
        this.blinkTimer = new CountdownTimer(1500L);
        // drawScrollingText changes this timer's duration to 2000 or 1500 ms the first time a long
        // text is drawn, so the 800 ms value applies only until then.
        this.frameTimer = new CountdownTimer(800L);
        this.frameTimer.start();

        // 数字图片
        this.bagButtons = new SpriteAnimation[14];
        // The green and red sets have twelve glyphs, so only indexes 0 to 11 may be taken from
        // them. Only the white set carries ':' and '-'.
        this.greenIcons = new SpriteAnimation[12];
        this.buttonSprites = new SpriteAnimation[12];
        this.bigDigitIcons = new SpriteAnimation[10];

        // Each digit frame goes to the index equal to its digit, so any set can be indexed
        // directly by a digit value.
        for (int i = 0; i < 10; i++) {
            this.bagButtons[i] = res.loadFrame("白色"+i);
            this.greenIcons[i] = res.loadFrame("绿色"+i);
            this.buttonSprites[i] = res.loadFrame("红色"+i);
            this.bigDigitIcons[i] = res.loadFrame("大字"+i);
        }

        // Symbols follow the digits: 10 '%', 11 '/', 12 ':', 13 '-'. The stat boxes use 10, the HP
        // and stamina figures use 11, the gold label uses 12, and the mode 6 rows use 11, 12 and
        // 13.
        bagButtons[10] = res.loadFrame("白色%");
        bagButtons[11] = res.loadFrame("白色/");
        bagButtons[12] = res.loadFrame("白色:");
        bagButtons[13] = res.loadFrame("白色-");

        greenIcons[10] = res.loadFrame("绿色%");
        greenIcons[11] = res.loadFrame("绿色/");

        buttonSprites[10] = res.loadFrame("红色%");
        buttonSprites[11] = res.loadFrame("红色/");

        // 加载时段图标
        this.clockIcons    = new SpriteAnimation[4];
        clockIcons[0] = res.loadFrame("正午");
        clockIcons[1] = res.loadFrame("黄昏");
        clockIcons[2] = res.loadFrame("深夜");
        clockIcons[3] = res.loadFrame("黎明");

        // 0 and 1 are the only values drawMenuIcon may pass. Index 1 is advanced by
        // updateAnimation and rewound by restartHintIcon.
        this.menuIcons = new SpriteAnimation[2];

        this.menuIcons[0] = res.loadFrame("菜单图标");
        this.menuIcons[1] = res.loadFrame("提示图标");

        // 加载菜单文字与标签图片
        this.actionButtons   = new SpriteAnimation[68];
        
        // Indexes 0 to 5 are drawn as the main menu rows in order, and Enter on row i calls
        // setState(i). This order therefore fixes which mode each row opens: 人物 0, 物品 1, 系统 2, 天赋
        // 3, 打造 4, 祈祷 5.
        this.actionButtons[0]  = res.loadFrame("人物");
        this.actionButtons[6]  = res.loadFrame("回顾");

        this.actionButtons[1]  = res.loadFrame("物品");
        this.actionButtons[3]  = res.loadFrame("天赋");
        this.actionButtons[4]  = res.loadFrame("打造");
        this.actionButtons[5]  = res.loadFrame("祈祷");
        this.actionButtons[7]  = res.loadFrame("附魔");

        this.actionButtons[2]  = res.loadFrame("系统");
        // Indexes 8 to 12 are the five system menu rows, drawn as row + 8. The mode 2 handler
        // matches them by subIndex: 0 save, 1 load, 2 settings, 3 help, 4 return to the main menu.
        this.actionButtons[8]  = res.loadFrame("存储进度");
        this.actionButtons[9]  = res.loadFrame("读取进度");
        this.actionButtons[10] = res.loadFrame("设置");
        this.actionButtons[11] = res.loadFrame("帮助");
        this.actionButtons[12] = res.loadFrame("主菜单");
        this.actionButtons[13] = res.loadFrame("声音");

        this.actionButtons[14] = res.loadFrame("浅红未分配");
        // 15 and 62 form the usual confirm/cancel popup, with 15 at buttonFocus 0.
        this.actionButtons[15] = res.loadFrame("白色确定");

        this.actionButtons[16] = res.loadFrame("关");


        // Indexes 20 to 28 label the character pages: 20 to 22 the header, 23 to 25 the grey page
        // tabs and 26 to 28 the white ones. Each page draws its own tab white and the other two
        // grey.
        this.actionButtons[20] = res.loadFrame("塞蒙");
        this.actionButtons[21] = res.loadFrame("级");
        this.actionButtons[22] = res.loadFrame("经验");
        this.actionButtons[23] = res.loadFrame("灰色属性");
        this.actionButtons[24] = res.loadFrame("灰色状态");
        this.actionButtons[25] = res.loadFrame("灰色技能");
        this.actionButtons[26] = res.loadFrame("白色属性");
        this.actionButtons[27] = res.loadFrame("白色状态");
        this.actionButtons[28] = res.loadFrame("白色技能");
        // 29 to 32 label the four stat boxes in the order attack, defense, block, dodge.
        this.actionButtons[29] = res.loadFrame("绿色攻");
        this.actionButtons[30] = res.loadFrame("绿色防");
        this.actionButtons[31] = res.loadFrame("绿色招");
        this.actionButtons[32] = res.loadFrame("绿色闪");
        // 34 to 37 are the white effect labels of attribute rows 0 to 3, drawn as i + 34. 33
        // labels the mode 6 rows, and 36 labels the HP figure on pages 0 and 1.
        this.actionButtons[33] = res.loadFrame("白色Hit");
        this.actionButtons[34] = res.loadFrame("白色攻击");
        this.actionButtons[35] = res.loadFrame("白色EN");
        this.actionButtons[36] = res.loadFrame("白色HP");
        this.actionButtons[37] = res.loadFrame("白色回复");

        // 38 to 41 are the green versions drawn on the highlighted attribute row. 39 also labels
        // the stamina figure.
        this.actionButtons[38] = res.loadFrame("绿色攻击");
        this.actionButtons[39] = res.loadFrame("绿色EN");
        this.actionButtons[40] = res.loadFrame("绿色HP");
        this.actionButtons[41] = res.loadFrame("绿色回复");

        // 42 labels the unspent attribute points on page 0.
        this.actionButtons[42] = res.loadFrame("红色未分配");
        this.actionButtons[43] = res.loadFrame("红色翻页");

        this.actionButtons[44] = res.loadFrame("浅红声音");
        this.actionButtons[45] = res.loadFrame("浅红打造");
        this.actionButtons[46] = res.loadFrame("浅红附魔");

        // 47 to 49 are the grey bag tab labels and 50 to 52 the white ones; the open tab is drawn
        // white. 52 also serves as the equip button in the equipment page popup.
        this.actionButtons[47] = res.loadFrame("灰色道具");
        this.actionButtons[48] = res.loadFrame("灰色材料");
        this.actionButtons[49] = res.loadFrame("灰色装备");

        this.actionButtons[50] = res.loadFrame("白色道具");
        this.actionButtons[51] = res.loadFrame("白色材料");
        this.actionButtons[52] = res.loadFrame("白色装备");

        this.actionButtons[53] = res.loadFrame("浅红帮助");
        // 54 to 57 name the attribute rows, and page 0 draws label i + 54 for row i.
        this.actionButtons[54] = res.loadFrame("浅红力量");
        this.actionButtons[55] = res.loadFrame("浅红体力");
        this.actionButtons[56] = res.loadFrame("浅红强韧");
        this.actionButtons[57] = res.loadFrame("浅红意志");

        this.actionButtons[58] = res.loadFrame("白色进度");
        this.actionButtons[59] = res.loadFrame("白色回顾");
        // 60 and 61, together with 62, make up the three-button popup of mode 6. 59 labels each
        // mode 6 row.
        this.actionButtons[60] = res.loadFrame("白色播放");
        this.actionButtons[61] = res.loadFrame("白色删除");

        this.actionButtons[62] = res.loadFrame("白色取消");
        
        // 63 to 66 are the four prayer buttons, drawn as button + 63 next to bagSlots[button +
        // 14].
        this.actionButtons[63]  = res.loadFrame("强化");
        this.actionButtons[64] = res.loadFrame("丰收");
        this.actionButtons[65]  = res.loadFrame("新生");
        this.actionButtons[66] = res.loadFrame("悔悟");
        // 67 labels the gold amount in the bag header.
        this.actionButtons[67] = res.loadFrame("金");

        // Cursor sprite, drawn at offsetX, offsetY whenever needsRedraw is set.
        this.currentPanel = res.loadFrame("指示物");

        // 加载标识、条形与套装图标
        this.bagSlots = new SpriteAnimation[34];
        // bagSlots layout: 1 to 4 are the equipment slot icons in slot order, 5 to 7 the attribute
        // row markers, 8 to 12 bar pieces, 13 the detail hint, 14 to 17 the prayer icons, 18 to 26
        // the talent icons at 18 + talent id, 27 the empty talent cell, 28 the portrait and 29 the
        // materials header.
        this.bagSlots[0] = res.loadFrame("暗红三角箭头");
        this.bagSlots[1] = res.loadFrame("武器标识");
        this.bagSlots[2] = res.loadFrame("上衣标识");
        this.bagSlots[3] = res.loadFrame("鞋子标识");
        // These assignments are out of index order, but each index from 0 to 33 is set exactly
        // once.
        this.bagSlots[7] = res.loadFrame("白色向上箭头");
        this.bagSlots[5] = res.loadFrame("绿色向上箭头");
        this.bagSlots[6] = res.loadFrame("红色加号");
        this.bagSlots[4] = res.loadFrame("戒指标识");
        this.bagSlots[8] = res.loadFrame("血槽高");
        this.bagSlots[9] = res.loadFrame("黄条");
        this.bagSlots[10] = res.loadFrame("血槽低");
        this.bagSlots[11] = res.loadFrame("暗黄条");
        this.bagSlots[12] = res.loadFrame("紫色条");
        this.bagSlots[13] = res.loadFrame("*详细");
        this.bagSlots[14] = res.loadFrame("强化标识");
        this.bagSlots[15] = res.loadFrame("丰收标识");
        this.bagSlots[16] = res.loadFrame("新生标识");
        this.bagSlots[17] = res.loadFrame("悔悟标识");
        this.bagSlots[18] = res.loadFrame("招架标识");
        this.bagSlots[19] = res.loadFrame("闪避标识");
        this.bagSlots[20] = res.loadFrame("英勇标识");
        this.bagSlots[21] = res.loadFrame("反击标识");
        this.bagSlots[22] = res.loadFrame("鲁莽标识");
        this.bagSlots[23] = res.loadFrame("破甲标识");
        this.bagSlots[24] = res.loadFrame("瞬步标识");
        this.bagSlots[25] = res.loadFrame("连击标识");
        this.bagSlots[26] = res.loadFrame("复仇标识");
        this.bagSlots[27] = res.loadFrame("问号");
        this.bagSlots[28] = res.loadFrame("头像");
        this.bagSlots[29] = res.loadFrame("必要材料");
        this.bagSlots[30] = res.loadFrame("幻影套装");
        this.bagSlots[31] = res.loadFrame("秘银套装");
        this.bagSlots[32] = res.loadFrame("斗士套装");
        this.bagSlots[33] = res.loadFrame("君王套装");

        

        // Eight direction arrows: up, down, left and right, then the four diagonals. drawArrow
        // indexes this array with its direction argument.
        this.arrowIcons = new SpriteAnimation[8];
        this.arrowIcons[0] = res.loadFrame("上指示");
        this.arrowIcons[1] = res.loadFrame("下指示");
        this.arrowIcons[2] = res.loadFrame("左指示");
        this.arrowIcons[3] = res.loadFrame("右指示");
        this.arrowIcons[4] = res.loadFrame("左上指示");
        this.arrowIcons[5] = res.loadFrame("右上指示");
        this.arrowIcons[6] = res.loadFrame("左下指示");
        this.arrowIcons[7] = res.loadFrame("右下指示");
        // Each arrow is prepared once here, and updateAnimation then advances all eight on every
        // tick.
        this.arrowIcons[0].prepare();
        this.arrowIcons[1].prepare();
        this.arrowIcons[2].prepare();
        this.arrowIcons[3].prepare();
        this.arrowIcons[4].prepare();
        this.arrowIcons[5].prepare();
        this.arrowIcons[6].prepare();
        this.arrowIcons[7].prepare();

        // Fills skillLabels, talentLines and itemLabels before any setState call can reach the
        // show methods that index them.
        this.loadStrings();
        // 同步背包参考
        this.bagInventory = player.getInventory();

        // 详情文字分页
        this.infoLines = new TextPager(
            GameConfig.helpText, 140, 3200, 5, GameCanvas.defaultFont
        ).getPageLines(1);

        // 进入初始状态
        this.setState(8);
    }

   // Menu screen: the paint routine and the panel layouts it chooses between.
   /**
    * Branches are tested in a fixed order: shopOpen, then promptOpen, then menuOpen. Only the
    * first true one draws. The footer hint at the end is drawn whichever branch ran, or none.
    */
   public final void paint(Graphics g) {
      // The default font is set before any branch, so text in every layer uses it. Clip and
      // colour, by contrast, are set afresh by each drawing step.
      g.setFont(GameCanvas.defaultFont);
      // Panel origin, shifted by the anchor flags
      int x = this.anchorX - ((this.alignFlags & 8) != 0
         ? this.panelWidth2
         : ((this.alignFlags & 1) != 0 ? this.panelWidth2 >> 1 : 0));
      // Same rule on the vertical axis: 32 (BOTTOM) lifts the panel by its full height and 2
      // (VCENTER) by half. With height 180 and VCENTER, y = anchorY - 90.
      int y = this.anchorY - ((this.alignFlags & 32) != 0
         ? this.panelHeight
         : ((this.alignFlags & 2) != 0 ? this.panelHeight >> 1 : 0));
      // Shop layer: either the buy/sell chooser, or a list from bagInventory or shopStock with the
      // confirm popup over it.
      if (this.shopOpen) {
         // While choosingTrade is set the list is not drawn at all; only the two choice rows
         // appear.
         if (this.choosingTrade) {
            // `screenWidth - 100 >> 1` parses as (screenWidth - 100) >> 1, so on a 240 x 320
            // screen the frame starts at (70, 120). The frame itself is panelWidth2 x panelHeight,
            // which is 100 x 70 after enterTrade.
            int left = this.screenInfo.screenWidth - 100 >> 1;
            int top = this.screenInfo.screenHeight - 80 >> 1;
            this.renderer.drawFrame(g, left, top, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            // The height less both margins is split into thirds. rowY starts half a third above
            // the first slot and each loop step adds a third, so the two rows sit at the middle of
            // the first and second thirds.
            int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / 3;
            int rowY = top + GameConfig.listMargin;
            rowY -= rowHeight >> 1;
            g.setFont(GameCanvas.defaultFont);

            for(int row = 0; row < 2; ++row) {
               rowY += rowHeight;
               if (row == this.menuIndex) {
                  // The highlight is drawn before the label so the text sits on top of it. Anchor
                  // 17 centres the highlight horizontally on the label's x.
                  this.drawFramedPanel(g, left + (this.panelWidth2 >> 1), rowY, this.panelWidth2 - 20, rowHeight + 1, true, 17);
               }

               g.setColor(16777215);
               // drawFramedPanel leaves the clip on the highlight box, so the clip is reopened to
               // a fixed 240 x 320 before each label. Without this, the label of the row below the
               // highlight would be clipped away.
               g.setClip(0, 0, 240, 320);
               GameCanvas.drawText(g, 0, this.tabNames[row], left + (this.panelWidth2 >> 1), rowY + 1, 17);
            }
         } else {
            // mode 11 means buying, so the list shows the shop's goods; selling lists the player's
            // own bag.
            ItemBag groups = this.bagInventory;
            if (this.mode == 11) {
               groups = this.shopStock;
            }

            // Three rows per page in the shop, because each row also carries a price line under
            // the name. drawBagPanel then makes the rows 110 / 3 = 36 px tall.
            if (this.tabIndex == 0) {
               this.listSize = groups.getBucket(0).size();
               this.itemsPerPage = 3;
               this.drawBagPanel(g, x, y, this.panelWidth2, this.panelHeight, this.bagScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 1) {
               this.listSize = groups.getBucket(1).size();
               this.itemsPerPage = 3;
               this.drawBagPanel(g, x, y, this.panelWidth2, this.panelHeight, this.materialScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 2) {
               this.listSize = groups.getBucket(2).size();
               this.itemsPerPage = 3;
               this.drawBagPanel(g, x, y, this.panelWidth2, this.panelHeight, this.accessoryScrollTop, this.listSize, this.itemsPerPage);
            }

            // The confirm popup, when open, is drawn over the list.
            this.drawItemBox(g, this.cells, this.buttonFocus, this.popupX, this.popupY, this.popupAnchor);
         }
      } else if (this.promptOpen) {
         int left = this.screenInfo.screenWidth - 100 >> 1;
         int top = this.screenInfo.screenHeight - 80 >> 1;
         this.renderer.drawFrame(g, left, top, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
         int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / 3;
         int rowY = top + GameConfig.listMargin;
         rowY -= rowHeight >> 1;
         g.setFont(GameCanvas.defaultFont);

         for(int row = 0; row < 2; ++row) {
            rowY += rowHeight;
            if (row == this.menuIndex) {
               this.drawFramedPanel(g, left + (this.panelWidth2 >> 1), rowY, this.panelWidth2 - 20, rowHeight + 1, true, 17);
            }

            g.setColor(16777215);
            g.setClip(0, 0, 240, 320);
            GameCanvas.drawText(g, 0, this.tabNames[row], left + (this.panelWidth2 >> 1), rowY + 1, 17);
         }
      } else if (this.menuOpen) {
         // Main menu: one button image per row, with the highlighted row boxed.
         if (this.mode == 8) {
            int selected = this.optionIndex;
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            int innerWidth = this.panelWidth2 - (GameConfig.borderLeft << 1);
            int centerX = x + GameConfig.borderLeft + (innerWidth >> 1);
            int rowY = y + GameConfig.listMargin;
            // The space inside the margins is split into mainMenuCount + 1 slices, and rowY
            // advances before each row. The six rows therefore sit at slice boundaries 1 to 6,
            // leaving one slice free at the top and one at the bottom.
            int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / (this.mainMenuCount + 1);

            for(int row = 0; row < this.mainMenuCount; ++row) {
               rowY += rowHeight;
               // Mode 8 uses action buttons 0 to mainMenuCount - 1. Mode 2 below uses 8 onward.
               SpriteFrame frame = this.actionButtons[row].getAnimation().getCurrentFrame();
               if (row == selected) {
                  // Anchor 3 centres the highlight on the row point. Its width follows the button
                  // image plus 6 px.
                  this.drawFramedPanel(g, centerX, rowY, frame.width + 6, rowHeight + 1, true, 3);
               }

               frame.draw(g, this.images, centerX, rowY, centerX + frame.offsetX, rowY + frame.offsetY, frame.width, frame.height, null, null);
            }
         } else if (this.mode == 0) {
            // Character pages. alignFlags, which setState leaves at 3 in this mode, reaches
            // drawPage as its last argument.
            this.drawPage(g, this.characterPage, x, y, this.alignFlags);
         } else if (this.mode == 2) {
            // System menu: the same layout as the main menu, with five rows and subIndex as the
            // highlight.
            int selected = this.subIndex;
            int anchor = this.alignFlags;
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            int innerWidth = this.panelWidth2 - (GameConfig.borderLeft << 1);
            int centerX = x + GameConfig.borderLeft + (innerWidth >> 1);
            int rowY = y + GameConfig.listMargin;
            int rowHeight = (this.panelHeight - (GameConfig.listMargin << 1)) / (this.systemMenuCount + 1);

            for(int row = 0; row < this.systemMenuCount; ++row) {
               rowY += rowHeight;
               SpriteFrame frame = this.actionButtons[row + 8].getAnimation().getCurrentFrame();
               if (row == selected) {
                  this.drawFramedPanel(g, centerX, rowY, frame.width + 6, rowHeight + 1, true, anchor);
               }

               frame.draw(g, this.images, centerX, rowY, centerX + frame.offsetX, rowY + frame.offsetY, frame.width, frame.height, null, null);
            }
         } else if (this.mode == 1) {
            // Bag opened from the main menu: six rows per page and no prices. In compactLayout the
            // equipment tab shows three rows, so the lower area can hold the equipped piece's
            // text.
            ItemBag groups = this.bagInventory;
            if (this.tabIndex == 0) {
               this.listSize = groups.getBucket(0).size();
               this.itemsPerPage = 6;
               this.drawBagPanel(g, x, y, this.panelWidth2, this.panelHeight, this.bagScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 1) {
               this.listSize = groups.getBucket(1).size();
               this.itemsPerPage = 6;
               this.drawBagPanel(g, x, y, this.panelWidth2, this.panelHeight, this.materialScrollTop, this.listSize, this.itemsPerPage);
            } else if (this.tabIndex == 2) {
               this.listSize = groups.getBucket(2).size();
               if (this.compactLayout) {
                  this.itemsPerPage = 3;
               } else {
                  this.itemsPerPage = 6;
               }

               this.drawBagPanel(g, x, y, this.panelWidth2, this.panelHeight, this.accessoryScrollTop, this.listSize, this.itemsPerPage);
            }
         } else if (this.mode == 6) {
            // Mode 6 panel: three numbered rows drawn only from fixed glyphs, with choiceIndex
            // boxed. No saved data is read here.
            int selected = this.choiceIndex;
            int innerX = x + GameConfig.borderLeft + 7;
            int innerY = y + GameConfig.borderTop + 2;
            // `innerX - x << 1` parses as (innerX - x) << 1, so the inner area keeps the same
            // margin on both sides. The height below uses the same form.
            int innerWidth = this.panelWidth2 - (innerX - x << 1);
            int innerHeight = this.panelHeight - (innerY - y << 1);
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);

            // Three rows, each split into thirds of the inner height
            for(int row = 0; row < 3; ++row) {
               int rowTop = y + GameConfig.borderTop + 2;
               if (row != 0) {
                  // A divider goes above every row except the first, 4 px above each third.
                  this.renderer.drawDivider(g, innerX, rowTop + row * innerHeight / 3 - 4, innerWidth);
               }

               SpriteFrame frame = this.actionButtons[59].getAnimation().getCurrentFrame();
               // baseY shifts the rows down by a sixth of whatever height is left after 84 px of
               // row content.
               int baseY = rowTop + (innerHeight - 84) / 6;
               if (row == selected) {
                  this.drawFramedPanel(g, innerX - 3, baseY + row * innerHeight / 3 - 1, frame.width + 6 + 15, frame.height + 2, true, 20);
               }

               frame.draw(g, this.images, innerX, baseY + row * innerHeight / 3, innerX + frame.offsetX, baseY + row * innerHeight / 3 + frame.offsetY, frame.width,
                  frame.height, null, null);
               // The row label is followed by row + 1, so the rows read 1, 2, 3, while the Hit
               // figure below uses row itself.
               GraphicsHelper.drawNumber(g, this.images, row + 1, innerX + frame.width + 1, baseY + 1 + row * innerHeight / 3, 6, 0, this.bagButtons, 20);
               SpriteFrame label = this.bagButtons[12].getAnimation().getCurrentFrame();
               label.draw(g, this.images, innerX + 35, baseY + row * innerHeight / 3 + 1, innerX + 35 + label.offsetX,
                  baseY + row * innerHeight / 3 + 1 + label.offsetY, label.width, label.height, null, null);
               SpriteFrame icon = this.actionButtons[33].getAnimation().getCurrentFrame();
               icon.draw(g, this.images, innerX + 100, baseY + row * innerHeight / 3 + 15, innerX + 100 + icon.offsetX,
                  baseY + row * innerHeight / 3 + 15 + icon.offsetY, icon.width, icon.height, null, null);
               GraphicsHelper.drawNumber(g, this.images, row, innerX + 100 + icon.width, baseY + row * innerHeight / 3 + 15, 6, 0, this.bagButtons, 20);
               // Two '-' glyphs, a '/', and two more '-' glyphs are placed side by side, each one
               // glyph width along from the last.
               SpriteFrame glyph = this.bagButtons[13].getAnimation().getCurrentFrame();
               glyph.draw(g, this.images, innerX + 15, baseY + row * innerHeight / 3 + 15, innerX + 15 + glyph.offsetX,
                  baseY + row * innerHeight / 3 + 15 + glyph.offsetY, glyph.width, glyph.height, null, null);
               glyph.draw(g, this.images, innerX + 15 + glyph.width + 1, baseY + row * innerHeight / 3 + 15, innerX + 15 + glyph.width + 1 + glyph.offsetX,
                  baseY + row * innerHeight / 3 + 15 + glyph.offsetY, glyph.width, glyph.height, null, null);
               SpriteFrame separator = this.bagButtons[11].getAnimation().getCurrentFrame();
               separator.draw(g, this.images, innerX + 15 + (separator.width << 1) + 3, baseY + row * innerHeight / 3 + 15,
                  innerX + 15 + (separator.width << 1) + 3 + separator.offsetX, baseY + row * innerHeight / 3 + 15 + separator.offsetY, separator.width, separator.height, null,
                  null);
               SpriteFrame glyph2 = this.bagButtons[13].getAnimation().getCurrentFrame();
               glyph2.draw(g, this.images, innerX + 15 + glyph2.width * 3, baseY + row * innerHeight / 3 + 15,
                  innerX + 15 + glyph2.width * 3 + 1 + glyph2.offsetX, baseY + row * innerHeight / 3 + 15 + glyph2.offsetY, glyph2.width, glyph2.height, null, null);
               glyph2.draw(g, this.images, innerX + 15 + (glyph2.width << 2) + 1, baseY + row * innerHeight / 3 + 15,
                  innerX + 15 + (glyph2.width << 2) + 1 + glyph2.offsetX, baseY + row * innerHeight / 3 + 15 + glyph2.offsetY, glyph2.width, glyph2.height, null,
                  null);
            }
         } else if (this.mode == 3) {
            // Talent tree. The normal view shows the tree with the description in its lower
            // quarter; talentDetailOpen swaps in the full text instead.
            int selected = this.talentCursor;
            if (!this.talentDetailOpen) {
               int innerX = x + GameConfig.borderLeft + 7;
               int innerY = y + GameConfig.borderTop + 2;
               int innerWidth = this.panelWidth2 - (innerX - x << 1);
               this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
               // The lower quarter holds the description. With panelHeight 204, this frame starts
               // 153 px down and is 51 px tall, and the text inside starts at y + 158 with 41 px
               // of height.
               this.renderer.drawFrame(g, x, y + this.panelHeight * 3 / 4, this.panelWidth2, this.panelHeight / 4, GameConfig.frameStyle, 0);
               this.drawScrollingText(g, this.descLines, x + 10, y + 5 + this.panelHeight * 3 / 4, this.panelWidth2 - 20, this.panelHeight / 4 - 10, true);
               // Node positions are offsets from the panel origin, indexed by node. The loop runs
               // over talentIds.length, so talentIds may hold at most seven entries.
               int[] nodeX = {53, 105, 54, 105, 47, 79, 113};
               int[] nodeY = {35, 35, 82, 82, 126, 126, 126};

               for(int node = 0; node < this.talentIds.length; ++node) {
                  // Cells 0 to 3 always show icons 18 to 21, whatever talentIds holds for them;
                  // only cells 4 to 6 read their rolled id.
                  if (node <= 3) {
                     SpriteFrame frame = this.bagSlots[node + 18].getAnimation().getCurrentFrame();
                     if (node == selected) {
                        this.drawFramedPanel(g, x + nodeX[node] - 3, y + nodeY[node] - 1, frame.width + 6, frame.height + 2, true, 20);
                     }

                     frame.draw(g, this.images, x + nodeX[node], y + nodeY[node], x + nodeX[node] + frame.offsetX,
                        y + nodeY[node] + frame.offsetY, frame.width, frame.height, null, null);
                  } else {
                     SpriteFrame frame;
                     // -1 marks an empty node
                     if (this.talentIds[node] == -1) {
                        frame = this.bagSlots[27].getAnimation().getCurrentFrame();
                     } else {
                        // Rolled ids 4 to 8 map to icons 22 to 26.
                        frame = this.bagSlots[18 + this.talentIds[node]].getAnimation().getCurrentFrame();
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
               // The connector coordinates are fixed offsets from the panel origin that line up
               // with nodeX and nodeY, so moving a node means moving its connectors too.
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
               SpriteFrame title = this.actionButtons[3].getAnimation().getCurrentFrame();
               title.draw(g, this.images, innerX + innerWidth / 4, innerY + title.height / 2, innerX + innerWidth / 4 + title.offsetX,
                  innerY + title.height / 2 + title.offsetY, title.width, title.height, null, null);
               // Unspent talent points follow the label in red digits.
               SpriteFrame pointsIcon = this.actionButtons[14].getAnimation().getCurrentFrame();
               pointsIcon.draw(g, this.images, innerX + (innerWidth << 1) / 4, innerY - 1, innerX + (innerWidth << 1) / 4 + pointsIcon.offsetX,
                  innerY - 1 + pointsIcon.offsetY, pointsIcon.width, pointsIcon.height, null, null);
               GraphicsHelper.drawNumber(g, this.images, this.player.talentPoints, innerX + (innerWidth << 1) / 4 + pointsIcon.width + 5, innerY + 1,
                  6, 0, this.buttonSprites, 20);
               // The hint's bottom-right corner sits at (x + 172, y + 153), just above the
               // description frame when panelHeight is 204.
               SpriteFrame corner = this.bagSlots[13].getAnimation().getCurrentFrame();
               corner.draw(g, this.images, x + 172 - corner.width, y + 153 - corner.height, x + 172 - corner.width + corner.offsetX,
                  y + 153 - corner.height + corner.offsetY, corner.width, corner.height, null, null);
               this.renderer.drawDivider(g, innerX, innerY + corner.height + 6, innerWidth);
            } else {
               // Detail view: the same descLines fill the whole panel instead of its lower
               // quarter.
               this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
               this.drawScrollingText(g, this.descLines, x + 10, y + 5, this.panelWidth2 - 20, this.panelHeight - 10, true);
            }
         } else if (this.mode == 5) {
            // Prayer panel. dragStartX is the selected button of the two-by-two grid: the left
            // column is at x + 53 and the right at x + 129, the rows at y + 51 and y + 78.
            int selected = this.dragStartX;
            int innerX = x + GameConfig.borderLeft + 7;
            int innerY = y + GameConfig.borderTop + 2;
            int innerWidth = this.panelWidth2 - (innerX - x << 1);
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            this.renderer.drawFrame(g, x, y + this.panelHeight * 3 / 4, this.panelWidth2, this.panelHeight / 4, GameConfig.frameStyle, 0);
            SpriteFrame frame = this.actionButtons[5].getAnimation().getCurrentFrame();
            frame.draw(g, this.images, innerX + innerWidth / 2, innerY + frame.height / 2, innerX + innerWidth / 2 + frame.offsetX,
               innerY + frame.height / 2 + frame.offsetY, frame.width, frame.height, null, null);
            int[] buttonX = {x + 53, x + 53 + 76, x + 53, x + 53 + 76};
            int[] buttonY = {y + 51, y + 51, y + 51 + 27, y + 51 + 27};

            for(int button = 0; button < buttonX.length; ++button) {
               SpriteFrame buttonFrame = this.actionButtons[button + 63].getAnimation().getCurrentFrame();
               if (button == selected) {
                  this.drawFramedPanel(g, buttonX[button] - 3, buttonY[button] - 1, buttonFrame.width + 6, buttonFrame.height + 2, true, 20);
               }

               buttonFrame.draw(g, this.images, buttonX[button], buttonY[button], buttonX[button] + buttonFrame.offsetX, buttonY[button] + buttonFrame.offsetY,
                  buttonFrame.width, buttonFrame.height, null, null);
               // frame is reused for the icons, so after the loop it holds bagSlots[17], and that
               // icon's height sets where the divider below goes.
               frame = this.bagSlots[button + 14].getAnimation().getCurrentFrame();
               frame.draw(g, this.images, buttonX[button] - 30, buttonY[button] - 4, buttonX[button] - 30 + frame.offsetX,
                  buttonY[button] - 4 + frame.offsetY, frame.width, frame.height, null, null);
            }

            // The divider is placed under the title using the last icon's height.
            this.renderer.drawDivider(g, innerX, innerY + frame.height + 6, innerWidth);
            this.drawScrollingText(g, this.descLines, x + 10, y + 5 + this.panelHeight * 3 / 4, this.panelWidth2 - 20, this.panelHeight / 4 - 10, true);
         } else if (this.mode == 4) {
            // The class list always has nine entries here, so craftNames needs at least nine
            // names.
            this.listSize = 9;
            // Six of the nine entries fit on a page. With rows of 118 / 6 = 19 px, the scroll bar
            // below appears because 9 is more than 6.
            this.itemsPerPage = 6;
            int count = this.listSize;
            int perPage = this.itemsPerPage;
            int innerX = x + GameConfig.borderLeft + 2;
            int innerY = y + GameConfig.borderTop + 2;
            int innerWidth = this.panelWidth2 - (innerX - x << 1);
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            // Recipe view: the chosen name boxed at the top, then the materials header and the
            // requirement list built by showRecipeInfo.
            if (this.crafting) {
               // The box is the name's length times charWidth plus 2, centred by anchor 17. For
               // example, a four-character name with a charWidth of 12 gives a 50 px box.
               this.drawFramedPanel(g, innerX + innerWidth / 2 - 1, innerY - 1, this.craftNames[this.craftIndex].length() * this.charWidth + 2,
                  this.lineHeight + 2, true, 17);
               GameCanvas.drawText(g, 0, this.craftNames[this.craftIndex], innerX + innerWidth / 2, innerY, 17);
               this.renderer.drawDivider(g, innerX, innerY + this.lineHeight + 5, innerWidth);
               SpriteFrame frame = this.bagSlots[29].getAnimation().getCurrentFrame();
               frame.draw(g, this.images, innerX, innerY + (this.lineHeight + 5) + 4, innerX + frame.offsetX, innerY + (this.lineHeight + 5) + 4 + frame.offsetY,
                  frame.width, frame.height, null, null);
               this.drawScrollingText(g, this.descLines, x + innerWidth / 4, y + 60, this.panelWidth2 - 40, 135, true);
            } else {
               // List view: a bottom frame for the item text, the craft title, and the page of
               // names.
               this.renderer.drawFrame(g, x, y + this.panelHeight * 3 / 4, this.panelWidth2, this.panelHeight / 4, GameConfig.frameStyle, 0);
               SpriteFrame frame = this.actionButtons[4].getAnimation().getCurrentFrame();
               frame.draw(g, this.images, innerX + innerWidth / 2, innerY + frame.height / 2, innerX + innerWidth / 2 + frame.offsetX,
                  innerY + frame.height / 2 + frame.offsetY, frame.width, frame.height, null, null);
               this.renderer.drawDivider(g, innerX, innerY + frame.height + 6, innerWidth);
               int rowHeight = 118 / perPage;
               int textX = innerX + 32;
               int rowY = innerY + 23;
               // craftRow is the highlighted row's position within the visible page, not its list
               // index, so it is offset from the first drawn row.
               this.drawFramedPanel(g, textX - 25, rowY + this.craftRow * rowHeight, innerWidth - 20, rowHeight, true, 20);

               // Draws entries craftScrollTop to craftScrollTop + 5, stopping at the ninth entry.
               for(int index = this.craftScrollTop; index < count && index < this.craftScrollTop + perPage; ++index) {
                  g.setClip(x, y, this.panelWidth2, this.panelHeight);
                  g.setColor(255, 255, 255);
                  GameCanvas.drawText(g, 0, this.craftNames[index], innerX + innerWidth / 2, rowY, 17);
                  rowY += rowHeight;
               }

               this.drawScrollBar(g, x + this.panelWidth2 - GameConfig.borderLeft - 2, innerY + 22, 8, 120, this.craftScrollTop, count, perPage);
               // The item's text sits in a 35 px strip at y + 160.
               this.drawScrollingText(g, this.descLines, x + 10, y + 160, this.panelWidth2 - 20, 35, true);
            }
         } else if (this.mode == 7) {
            // Save and load share the slot drawing and differ only in which cursor is highlighted:
            // subIndex 0 is save and 1 is load.
            if (this.subIndex == 0) {
               this.drawSaveSlots(g, this.saveSlotCursor, x, y);
            } else if (this.subIndex == 1) {
               this.drawSaveSlots(g, this.loadSlotCursor, x, y);
            }
         } else if (this.mode == 9) {
            // Sound panel: a title and four bars, with volumeStep of them lit.
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            int innerX = x + GameConfig.borderLeft + 2;
            int innerY = y + GameConfig.borderTop + 5;
            SpriteFrame frame = this.actionButtons[13].getAnimation().getCurrentFrame();
            frame.draw(g, this.images, innerX + frame.width / 2, innerY, innerX + frame.width / 2 + frame.offsetX, innerY + frame.offsetY, frame.width, frame.height,
               null, null);
            g.setClip(x, y, this.panelWidth2, this.panelHeight);
            int barsY = innerY + 20;

            // Four rising bars, filled up to the current level
            for(int level = 1; level < 5; ++level) {
               // volumeStep acts as a count of lit bars: values of 4 or more fill all four. Bar n
               // is 4 wide at innerX + 8n, n * 6 tall, and bottoms out at barsY + 24. Bar 3, for
               // example, spans barsY + 6 to barsY + 24.
               if (this.volumeStep >= level) {
                  g.setColor(0, 255, 0);
                  g.fillRect(innerX + (level << 3), barsY + 24 - level * 6, 4, level * 6);
                  // Each lit bar moves the cursor target under itself, so the highest lit bar
                  // wins. With volumeStep 0 no call is made, and the target stays wherever the
                  // previous frame left it.
                  this.setOrigin(innerX + (level << 3), barsY + 26, true);
               }

               // Every bar gets a black outline, so unlit levels show as empty boxes.
               g.setColor(0);
               g.drawRect(innerX + (level << 3), barsY + 24 - level * 6, 4, level * 6);
            }
         } else if (this.mode == 10) {
            // Help panel: scrolling text under a title, with infoScrollLine as the scroll
            // position.
            int selected = this.infoScrollLine;
            int innerX = x + GameConfig.borderLeft;
            int innerY = y + GameConfig.borderTop;
            int innerWidth = this.panelWidth2 - (GameConfig.borderLeft << 1);
            int innerHeight = this.panelHeight - (GameConfig.borderTop << 1);
            int lineStep = this.lineHeight + 5;
            this.renderer.drawFrame(g, x, y, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
            SpriteFrame frame = this.actionButtons[11].getAnimation().getCurrentFrame();
            frame.draw(g, this.images, innerX + innerWidth / 2, innerY + frame.height / 2, innerX + innerWidth / 2 + frame.offsetX,
               innerY + frame.height / 2 + frame.offsetY, frame.width, frame.height, null, null);
            this.renderer.drawDivider(g, innerX, innerY + frame.height + 6, innerWidth);
            // viewHeight is 0, so the bar shows whenever there is at least one line. The thumb
            // gets the minimum 5 px and moves infoScrollLine * (height - 7) / infoLines.length
            // down the track.
            this.drawScrollBar(g, x + this.panelWidth2 - 12, innerY + frame.height + 6, 8, innerHeight - frame.height, selected, this.infoLines.length, 0);
            // Shifts all lines up in whole steps; with infoScrollLine 2 and lineHeight 18, the
            // text moves up 46 px.
            int scrollOffset = -this.infoScrollLine * lineStep;
            int textX = innerX + 8;
            int textTop = innerY + frame.height + 6 + 10;
            // The clip starts 35 px into the panel, so lines scrolled above the title disappear.
            g.setClip(x, y + 35, this.panelWidth2, this.panelHeight - 40);
            g.setColor(16777215);

            for(int line = 0; line < this.infoLines.length; ++line) {
               int lineY = textTop + line * lineStep + scrollOffset;
               // Lines whose top lies outside the panel are skipped, and the clip trims the rest.
               if (lineY > y && lineY < y + this.panelHeight) {
                  GameCanvas.drawText(g, 0, this.infoLines[line], textX, lineY, 20);
               }
            }

            // No cursor in the help panel: setOrigin with false hides it.
            this.setOrigin(x, y, false);
         }

         // In every menuOpen mode, the item box and cursor are drawn last so they sit over the
         // panel.
         this.drawItemBox(g, this.cells, this.buttonFocus, this.popupX, this.popupY, this.popupAnchor);
         // The cursor is drawn at its eased position, which can still lag behind the highlight
         // that became its target during this paint.
         int cursorX = this.offsetX;
         int cursorY = this.offsetY;
         if (this.needsRedraw) {
            SpriteFrame cursor = this.currentPanel.getAnimation().getCurrentFrame();
            cursor.draw(g, this.images, cursorX, cursorY, cursorX + cursor.offsetX, cursorY + cursor.offsetY, cursor.width, cursor.height, null, null);
         }
      }

      if (this.blinkTimer.getRemaining() > 0L) {
         this.renderer.drawHint(g, this.footerText);
      }

   }

    /**
     * Draws one tab page of the character menu: idx 0 is attributes, 1 is equipment, 2 is the list
     * with its description. Any other idx draws nothing. hsAnim reaches only the level digits;
     * every other number passes 20. Pages 0 and 1 overwrite shownMaxHp and shownStamina, and page 2
     * overwrites itemsPerPage.
     */
    private void drawPage(Graphics g, int idx, int panelX, int panelY, int hsAnim) {
        switch (idx) {
            case 0: {
                // Pages 0 to 2 share this frame and inner area; only what is drawn after it
                // differs.
                this.renderer.drawFrame(g, panelX, panelY, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
                // Inner area: the panel width less both borders plus 5, starting 3 px left of the
                // border and 2 px below the title.
                int innerW = this.panelWidth2 - (GameConfig.borderSize << 1) + 5;
                int innerH = this.panelHeight - GameConfig.borderSize - 20;
                int innerX = panelX + GameConfig.borderSize - 3;
                int innerY = panelY + GameConfig.titleHeight + 2;
                // The clip starts at innerY so nothing drawn below spills over the title.
                g.setClip(panelX, innerY, this.panelWidth2, this.panelHeight);
                g.setColor(GameConfig.panelColor);
                g.fillRect(innerX, innerY, innerW, innerH);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, innerY, innerW, innerH);
                int leftX = innerX + 2;
                int topY = innerY + 2;
                SpriteFrame levelLabel = this.actionButtons[20].getAnimation().getCurrentFrame();
                levelLabel.draw(g, this.images, leftX, topY, leftX + levelLabel.offsetX, topY + levelLabel.offsetY,
                        levelLabel.width, levelLabel.height, null, null);
                // The level is drawn 10 px after the name label.
                int levelX = leftX + levelLabel.width + 10;
                GraphicsHelper.drawNumber(g, this.images, this.player.getLevel(), levelX, topY + 2, 6, 0,
                        this.greenIcons, hsAnim);
                // Leaves room for two level digits before the next label, using the width of a
                // green 0.
                int secondLabelX = levelX + (this.greenIcons[0].getAnimation().getCurrentFrame().width << 1) + 2;
                SpriteFrame secondLabel = this.actionButtons[21].getAnimation().getCurrentFrame();
                secondLabel.draw(g, this.images, secondLabelX, topY, secondLabelX + secondLabel.offsetX,
                        topY + secondLabel.offsetY, secondLabel.width, secondLabel.height, null, null);
                int columnX = secondLabelX + secondLabel.width + 6;
                SpriteFrame expLabel = this.actionButtons[22].getAnimation().getCurrentFrame();
                expLabel.draw(g, this.images, columnX, topY, columnX + expLabel.offsetX, topY + expLabel.offsetY,
                        expLabel.width, expLabel.height, null, null);
                int expBarX = columnX + expLabel.width + 6;
                SpriteFrame expBack = this.bagSlots[8].getAnimation().getCurrentFrame();
                expBack.draw(g, this.images, expBarX, topY + 2, expBarX + expBack.offsetX, topY + 2 + expBack.offsetY,
                        expBack.width, expBack.height, null, null);
                SpriteFrame expFill = this.bagSlots[9].getAnimation().getCurrentFrame();
                // Fill width is experience * width / experience needed; for example, 30 of 120 on
                // a 60 px bar gives 15 px. getExpToNextLevel must not return 0, or the division
                // throws ArithmeticException.
                expFill.draw(g, this.images, expBarX + 1, topY + 3, expBarX + 1 + expFill.offsetX,
                        topY + 3 + expFill.offsetY,
                        this.player.getExperience() * expFill.width / this.player.getExpToNextLevel(), expFill.height,
                        null, null);
                int portraitY = topY + expFill.height + 6;
                // Portrait frame of 60 x 65 in frame style 1, with the portrait 4 px inside it.
                this.renderer.drawFrame(g, leftX, portraitY + 3, 60, 65, GameConfig.frameStyle, 1);
                SpriteFrame portrait = this.bagSlots[28].getAnimation().getCurrentFrame();
                portrait.draw(g, this.images, leftX + 4, portraitY + 3 + 4, leftX + 4 + portrait.offsetX,
                        portraitY + 3 + 4 + portrait.offsetY, portrait.width, portrait.height, null, null);
                int statsY = portraitY + 5;
                // A divider starting at the stat column and spanning half the panel width
                // separates the header from the figures.
                this.renderer.drawDivider(g, columnX - 5, portraitY, this.panelWidth2 / 2);
                SpriteFrame hpLabel = this.actionButtons[36].getAnimation().getCurrentFrame();
                hpLabel.draw(g, this.images, columnX - 5, statsY, columnX - 5 + hpLabel.offsetX,
                        statsY + hpLabel.offsetY, hpLabel.width, hpLabel.height, null, null);
                int hpY = statsY + hpLabel.height + 1;
                int nudge = 0;
                // Max HP is the sum of three sources, capped at 9999 to fit four digits. It is
                // kept in shownMaxHp, so every draw of page 0 or 1 overwrites that field.
                this.shownMaxHp = this.player.getMaxHp() + this.player.getTotalHpBonus()
                        + this.player.getActiveEffects().getHpBonus();
                if (this.shownMaxHp > 9999) {
                    this.shownMaxHp = 9999;
                }
                // shorter numbers are shifted right
                if (this.player.getCurrentHp() < 10) {
                    // Adds 6 px per digit short of three, so 5 HP is drawn 12 px further right and
                    // 42 HP 6 px further right.
                    nudge += 12;
                } else if (this.player.getCurrentHp() >= 10 && this.player.getCurrentHp() < 100) {
                    nudge += 6;
                }
                int shownHp = this.player.getCurrentHp();
                if (this.player.getCurrentHp() > 9999) {
                    shownHp = 9999;
                }
                GraphicsHelper.drawNumber(g, this.images, shownHp, columnX + nudge - 6, hpY, 6, 0, this.bagButtons, 20);
                // Maximum HP goes at columnX + 22, right of the slash at columnX + 16.
                GraphicsHelper.drawNumber(g, this.images, this.shownMaxHp, columnX + 22, hpY, 6, 0, this.bagButtons, 20);
                SpriteFrame hpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                hpSlash.draw(g, this.images, columnX + 16, hpY, columnX + 16 + hpSlash.offsetX, hpY + hpSlash.offsetY,
                        hpSlash.width, hpSlash.height, null, null);
                int hpBarY = hpY + hpSlash.height + 1;
                SpriteFrame hpBar = this.bagSlots[11].getAnimation().getCurrentFrame();
                // Bar width is current HP * sprite width / max HP, e.g. 150 of 300 HP on a 50-px
                // bar gives 25 px. The multiply comes first so truncation loses under one pixel.
                // shownMaxHp must not be 0 or this throws ArithmeticException. It uses the
                // unclamped current HP, not shownHp.
                hpBar.draw(g, this.images, columnX - 5, hpBarY + 1, columnX - 5 + hpBar.offsetX,
                        hpBarY + 1 + hpBar.offsetY, this.player.getCurrentHp() * hpBar.width / this.shownMaxHp,
                        hpBar.height, null, null);
                SpriteFrame hpFrame = this.bagSlots[10].getAnimation().getCurrentFrame();
                hpFrame.draw(g, this.images, columnX - 6, hpBarY, columnX - 6 + hpFrame.offsetX,
                        hpBarY + hpFrame.offsetY, hpFrame.width, hpFrame.height, null, null);
                int mpLabelY = hpBarY + 8;
                SpriteFrame mpLabel = this.actionButtons[39].getAnimation().getCurrentFrame();
                mpLabel.draw(g, this.images, columnX - 5, mpLabelY, columnX - 5 + mpLabel.offsetX,
                        mpLabelY + mpLabel.offsetY, mpLabel.width, mpLabel.height, null, null);
                int mpY = mpLabelY + mpLabel.height + 1;
                // The total is divided by 100 before display: 2500 shows as 25, and the nudge
                // below then adds 6 px.
                this.shownStamina = (this.player.getMaxStamina() + this.player.getEquipStaminaBonus()
                        + this.player.getActiveEffects().getStaminaBonus()) / 100;
                int ap = 0;
                // The nudge is worked out before the 999 clamp, so a figure over 999 keeps a nudge
                // of 0.
                if (this.shownStamina < 10) {
                    ap += 12;
                } else if (this.shownStamina >= 10 && this.shownStamina < 100) {
                    ap += 6;
                }
                if (this.shownStamina > 999) {
                    this.shownStamina = 999;
                }
                GraphicsHelper.drawNumber(g, this.images, this.shownStamina, columnX + ap - 6, mpY, 6, 0,
                        this.bagButtons, 20);
                GraphicsHelper.drawNumber(g, this.images, this.shownStamina, columnX + 18, mpY, 6, 0, this.bagButtons, 20);
                SpriteFrame mpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                mpSlash.draw(g, this.images, columnX + 12, mpY, columnX + 12 + mpSlash.offsetX, mpY + mpSlash.offsetY,
                        mpSlash.width, mpSlash.height, null, null);
                int mpBarY = mpY + mpSlash.height + 1;
                SpriteFrame mpBar = this.bagSlots[12].getAnimation().getCurrentFrame();
                mpBar.draw(g, this.images, columnX - 5, mpBarY + 1, columnX - 5 + mpBar.offsetX,
                        mpBarY + 1 + mpBar.offsetY, mpBar.width, mpBar.height,
                        null, null);
                SpriteFrame mpFrame = this.bagSlots[10].getAnimation().getCurrentFrame();
                mpFrame.draw(g, this.images, columnX - 6, mpBarY, columnX - 6 + mpFrame.offsetX,
                        mpBarY + mpFrame.offsetY, mpFrame.width, mpFrame.height, null, null);
                int boxX = columnX + mpFrame.width + 5;
                // Four stat boxes 16 px apart, each 44 x 15 with an inset border. The clip keeps
                // each box's drawing inside a 50 x 80 column.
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
                        // Attack is the base value plus the equipment bonus plus the effect bonus,
                        // clamped to 9999. Defense below follows the same rule.
                        if ((value = this.player.getAttack() + this.player.getTotalAttackBonus()
                                + this.player.getActiveEffects().getAttackBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 1) {
                        SpriteFrame label = this.actionButtons[30].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value;
                        if ((value = this.player.getDefense() + this.player.getTotalDefenseBonus()
                                + this.player.getActiveEffects().getDefenseBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 2) {
                        SpriteFrame label = this.actionButtons[31].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value = this.player.getBlockRate() + this.player.getTotalBlockBonus()
                                + this.player.getActiveEffects().getBlockBonus();
                        // Parry level adds a flat 3, 6 or 10 to the block rate; any other level
                        // adds nothing. For example, a rate of 20 with a bonus of 5 at level 2
                        // shows 31%. The sum is clamped to 99 so it fits two digits.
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
                        // The '%' glyph sits a fixed 12 px past the start of the number, so a
                        // two-digit value fits before it.
                        percent.draw(g, this.images, boxX + 3 + 19 + 12, statsY + 2 + (i << 4),
                                boxX + 3 + 19 + 12 + percent.offsetX, statsY + 2 + (i << 4) + percent.offsetY,
                                percent.width, percent.height, null, null);
                    } else if (i == 3) {
                        SpriteFrame label = this.actionButtons[32].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value = this.player.getDodgeRate() + this.player.getTotalDodgeBonus()
                                + this.player.getActiveEffects().getDodgeBonus();
                        // Dodge level adds the same 3, 6 or 10 as parry, before the same clamp to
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
                // The divider sits 65 px below the stats, the height of the four boxes plus 1.
                int dividerY = statsY + 65;
                this.renderer.drawDivider(g, innerX, dividerY, this.panelWidth2 - (innerX - panelX << 1));
                int curY = dividerY + 7;
                // This order matches activeRow and the adjustStat ids: 0 strength, 1 endurance, 2
                // constitution, 3 willpower.
                int[] attrVals = {this.player.getStrength(), this.player.getEndurance(),
                        this.player.getConstitution(), this.player.getWillpower()};
                // Rows are 16 px apart, each with a label, a value, a marker and effect text.
                for (int i = 0; i < 4; i++) {
                    SpriteFrame attrLabel = this.actionButtons[i + 54].getAnimation().getCurrentFrame();
                    attrLabel.draw(g, this.images, leftX, curY + (i << 4), leftX, curY + (i << 4), attrLabel.width,
                            attrLabel.height, null, null);
                    // Only the row equal to activeRow gets highlight digits, the minus and plus
                    // buttons (bagSlots 5 and 6) and the actionButtons[38..41] effect. Other rows get
                    // plain digits, bagSlots[7] and actionButtons[34..37]. An activeRow outside 0..3
                    // highlights nothing.
                    if (i == this.activeRow) {
                        GraphicsHelper.drawNumber(g, this.images, attrVals[i], leftX + 28, curY + (i << 4) + 1, 6, 0,
                                this.greenIcons, 20);
                        SpriteFrame minus = this.bagSlots[5].getAnimation().getCurrentFrame();
                        minus.draw(g, this.images, leftX + 101, curY + (i << 4), leftX + 101, curY + (i << 4),
                                minus.width, minus.height, null, null);
                        SpriteFrame plus = this.bagSlots[6].getAnimation().getCurrentFrame();
                        plus.draw(g, this.images, leftX + 112, curY + (i << 4), leftX + 112, curY + (i << 4),
                                plus.width, plus.height, null, null);
                        // Row 3 draws an extra prefix at leftX + 62 and moves its effect label to
                        // leftX + 75; rows 0 to 2 draw only the effect label at leftX + 62. The
                        // unhighlighted branch below follows the same layout.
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
                        SpriteFrame plusIdle = this.bagSlots[7].getAnimation().getCurrentFrame();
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
                // The unspent points are drawn from bigDigitIcons at leftX + 120, beside their
                // label.
                SpriteFrame pointsLabel = this.actionButtons[42].getAnimation().getCurrentFrame();
                pointsLabel.draw(g, this.images, leftX + 75, curY + 66, leftX + 75, curY + 66, pointsLabel.width,
                        pointsLabel.height, null, null);
                GraphicsHelper.drawNumber(g, this.images, this.player.attributePoints, leftX + 120, curY + 64, 10, 0,
                        this.bigDigitIcons, 20);
                g.setClip(panelX, innerY, this.panelWidth2, this.panelHeight);
                int tabY = innerY + 174;
                g.setColor(168, 129, 72);
                g.fillRect(innerX, tabY, 108, 15);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, tabY, 108, 15);
                // Dividers at 36 and 72 px split the strip into three tabs.
                g.drawLine(innerX + 36, tabY, innerX + 36, tabY + 15);
                g.drawLine(innerX + 72, tabY, innerX + 72, tabY + 15);
                // open the top edge of the active tab
                g.setColor(168, 129, 72);
                // Page 0 erases the top edge over the first tab, from innerX to innerX + 36,
                // joining that tab to the page.
                g.drawLine(innerX, tabY, innerX + 36, tabY);
                SpriteFrame tab1 = this.actionButtons[26].getAnimation().getCurrentFrame();
                tab1.draw(g, this.images, leftX + 2, tabY + 1, leftX + 2 + tab1.offsetX, tabY + 1 + tab1.offsetY,
                        tab1.width, tab1.height, null, null);
                SpriteFrame tab2 = this.actionButtons[24].getAnimation().getCurrentFrame();
                tab2.draw(g, this.images, leftX + 2 + 36, tabY + 1, leftX + 2 + 36 + tab2.offsetX,
                        tabY + 1 + tab2.offsetY, tab2.width, tab2.height, null, null);
                SpriteFrame tab3 = this.actionButtons[25].getAnimation().getCurrentFrame();
                tab3.draw(g, this.images, leftX + 2 + 72, tabY + 1, leftX + 2 + 72 + tab3.offsetX,
                        tabY + 1 + tab3.offsetY, tab3.width, tab3.height, null, null);
                // The cursor target goes under the right end of the first tab, at innerX + 31 on
                // the bottom of the strip.
                this.setOrigin(innerX + 31, tabY + 15, true);
                return;
            }
            case 1: {
                // Page 1 repeats page 0's frame, header, bars and stat boxes line for line, so a
                // change to one page's header needs the same change in the other.
                this.renderer.drawFrame(g, panelX, panelY, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
                int innerW = this.panelWidth2 - (GameConfig.borderSize << 1) + 5;
                int innerH = this.panelHeight - GameConfig.borderSize - 20;
                int innerX = panelX + GameConfig.borderSize - 3;
                int innerY = panelY + GameConfig.titleHeight + 2;
                g.setClip(panelX, innerY, this.panelWidth2, this.panelHeight);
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
                        this.greenIcons, hsAnim);
                int secondLabelX = levelX + (this.greenIcons[0].getAnimation().getCurrentFrame().width << 1) + 2;
                SpriteFrame secondLabel = this.actionButtons[21].getAnimation().getCurrentFrame();
                secondLabel.draw(g, this.images, secondLabelX, topY, secondLabelX + secondLabel.offsetX,
                        topY + secondLabel.offsetY, secondLabel.width, secondLabel.height, null, null);
                int columnX = secondLabelX + secondLabel.width + 6;
                SpriteFrame expLabel = this.actionButtons[22].getAnimation().getCurrentFrame();
                expLabel.draw(g, this.images, columnX, topY, columnX + expLabel.offsetX, topY + expLabel.offsetY,
                        expLabel.width, expLabel.height, null, null);
                int expBarX = columnX + expLabel.width + 6;
                SpriteFrame expBack = this.bagSlots[8].getAnimation().getCurrentFrame();
                expBack.draw(g, this.images, expBarX, topY + 2, expBarX + expBack.offsetX, topY + 2 + expBack.offsetY,
                        expBack.width, expBack.height, null, null);
                SpriteFrame expFill = this.bagSlots[9].getAnimation().getCurrentFrame();
                expFill.draw(g, this.images, expBarX + 1, topY + 3, expBarX + 1 + expFill.offsetX,
                        topY + 3 + expFill.offsetY,
                        this.player.getExperience() * expFill.width / this.player.getExpToNextLevel(), expFill.height,
                        null, null);
                int portraitY = topY + expFill.height + 6;
                this.renderer.drawFrame(g, leftX, portraitY + 3, 60, 65, GameConfig.frameStyle, 1);
                SpriteFrame portrait = this.bagSlots[28].getAnimation().getCurrentFrame();
                portrait.draw(g, this.images, leftX + 4, portraitY + 3 + 4, leftX + 4 + portrait.offsetX,
                        portraitY + 3 + 4 + portrait.offsetY, portrait.width, portrait.height, null, null);
                int statsY = portraitY + 5;
                this.renderer.drawDivider(g, columnX - 5, portraitY, this.panelWidth2 / 2);
                SpriteFrame hpLabel = this.actionButtons[36].getAnimation().getCurrentFrame();
                hpLabel.draw(g, this.images, columnX - 5, statsY, columnX - 5 + hpLabel.offsetX,
                        statsY + hpLabel.offsetY, hpLabel.width, hpLabel.height, null, null);
                int hpY = statsY + hpLabel.height + 1;
                int nudge = 0;
                this.shownMaxHp = this.player.getMaxHp() + this.player.getTotalHpBonus()
                        + this.player.getActiveEffects().getHpBonus();
                if (this.shownMaxHp > 9999) {
                    this.shownMaxHp = 9999;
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
                GraphicsHelper.drawNumber(g, this.images, this.shownMaxHp, columnX + 22, hpY, 6, 0, this.bagButtons, 20);
                SpriteFrame hpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                hpSlash.draw(g, this.images, columnX + 16, hpY, columnX + 16 + hpSlash.offsetX, hpY + hpSlash.offsetY,
                        hpSlash.width, hpSlash.height, null, null);
                int hpBarY = hpY + hpSlash.height + 1;
                SpriteFrame hpBar = this.bagSlots[11].getAnimation().getCurrentFrame();
                hpBar.draw(g, this.images, columnX - 5, hpBarY + 1, columnX - 5 + hpBar.offsetX,
                        hpBarY + 1 + hpBar.offsetY, this.player.getCurrentHp() * hpBar.width / this.shownMaxHp,
                        hpBar.height, null, null);
                SpriteFrame hpFrame = this.bagSlots[10].getAnimation().getCurrentFrame();
                hpFrame.draw(g, this.images, columnX - 6, hpBarY, columnX - 6 + hpFrame.offsetX,
                        hpBarY + hpFrame.offsetY, hpFrame.width, hpFrame.height, null, null);
                int mpLabelY = hpBarY + 8;
                SpriteFrame mpLabel = this.actionButtons[39].getAnimation().getCurrentFrame();
                mpLabel.draw(g, this.images, columnX - 5, mpLabelY, columnX - 5 + mpLabel.offsetX,
                        mpLabelY + mpLabel.offsetY, mpLabel.width, mpLabel.height, null, null);
                int mpY = mpLabelY + mpLabel.height + 1;
                this.shownStamina = (this.player.getMaxStamina() + this.player.getEquipStaminaBonus()
                        + this.player.getActiveEffects().getStaminaBonus()) / 100;
                int ap = 0;
                if (this.shownStamina < 10) {
                    ap += 12;
                } else if (this.shownStamina >= 10 && this.shownStamina < 100) {
                    ap += 6;
                }
                if (this.shownStamina > 999) {
                    this.shownStamina = 999;
                }
                GraphicsHelper.drawNumber(g, this.images, this.shownStamina, columnX + ap - 6, mpY, 6, 0,
                        this.bagButtons, 20);
                GraphicsHelper.drawNumber(g, this.images, this.shownStamina, columnX + 18, mpY, 6, 0, this.bagButtons, 20);
                SpriteFrame mpSlash = this.bagButtons[11].getAnimation().getCurrentFrame();
                mpSlash.draw(g, this.images, columnX + 12, mpY, columnX + 12 + mpSlash.offsetX, mpY + mpSlash.offsetY,
                        mpSlash.width, mpSlash.height, null, null);
                int mpBarY = mpY + mpSlash.height + 1;
                SpriteFrame mpBar = this.bagSlots[12].getAnimation().getCurrentFrame();
                mpBar.draw(g, this.images, columnX - 5, mpBarY + 1, columnX - 5 + mpBar.offsetX,
                        mpBarY + 1 + mpBar.offsetY, mpBar.width, mpBar.height,
                        null, null);
                SpriteFrame mpFrame = this.bagSlots[10].getAnimation().getCurrentFrame();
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
                        if ((value = this.player.getAttack() + this.player.getTotalAttackBonus()
                                + this.player.getActiveEffects().getAttackBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 1) {
                        SpriteFrame label = this.actionButtons[30].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value;
                        if ((value = this.player.getDefense() + this.player.getTotalDefenseBonus()
                                + this.player.getActiveEffects().getDefenseBonus()) > 9999) {
                            value = 9999;
                        }
                        GraphicsHelper.drawNumber(g, this.images, value, boxX + 19, statsY + 2 + (i << 4), 6, 0,
                                this.bagButtons, 20);
                    } else if (i == 2) {
                        SpriteFrame label = this.actionButtons[31].getAnimation().getCurrentFrame();
                        label.draw(g, this.images, boxX + 3, statsY + (i << 4), boxX + 3 + label.offsetX,
                                statsY + (i << 4) + label.offsetY, label.width, label.height, null, null);
                        int value = this.player.getBlockRate() + this.player.getTotalBlockBonus()
                                + this.player.getActiveEffects().getBlockBonus();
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
                        int value = this.player.getDodgeRate() + this.player.getTotalDodgeBonus()
                                + this.player.getActiveEffects().getDodgeBonus();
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
                // From here page 1 differs: an equipment list takes the place of the attribute
                // rows.
                this.renderer.drawDivider(g, innerX, dividerY, this.panelWidth2 - (innerX - panelX << 1));
                // Slot order weapon, armor, shoes, charm matches the icons bagSlots[1..4]. Each slot
                // needs a non-null item because its name is read below.
                Item[] equips = {this.player.getWeapon(), this.player.getArmor(), this.player.getShoes(),
                        this.player.getCharm()};
                // The clip narrows to the inner area for the two columns.
                g.setClip(panelX, innerY, innerW, innerH);
                g.setColor(77, 70, 51);
                // Two column frames, 83 px tall to hold four 20 px rows: icons on the left and
                // names on the right.
                g.drawRect(innerX + 15, dividerY + 4, 30, 83);
                g.drawRect(innerX + 57, dividerY + 4, 80, 83);
                for (int i = 0; i < 4; i++) {
                    g.setClip(panelX, innerY, innerW, innerH);
                    g.setColor(78, 33, 2);
                    // Each row gets a dark cell for the icon and another for the name.
                    g.fillRect(innerX + 18, dividerY + 6 + i * 20, 25, 18);
                    g.fillRect(innerX + 60, dividerY + 6 + i * 20, 74, 18);
                    g.setColor(52, 24, 3);
                    g.drawRect(innerX + 18, dividerY + 6 + i * 20, 25, 18);
                    g.drawRect(innerX + 60, dividerY + 6 + i * 20, 74, 18);
                    // equipSlotRow 0..3 highlights that equipment row. Values outside 0..3
                    // highlight no row here.
                    if (i == this.equipSlotRow) {
                        // The highlight box is 80 x 22 and covers the name cell of row i.
                        this.drawFramedPanel(g, panelX + 65, innerY + 90 + i * 20, 80, 22, true, 20);
                    }
                    SpriteFrame slotIcon = this.bagSlots[i + 1].getAnimation().getCurrentFrame();
                    // The slot icon is centred in its 25 px cell at (25 - width) / 2.
                    slotIcon.draw(g, this.images, innerX + 17 + (25 - slotIcon.width) / 2, dividerY + 9 + i * 20,
                            innerX + 17 + (25 - slotIcon.width) / 2 + slotIcon.offsetX,
                            dividerY + 9 + i * 20 + slotIcon.offsetY, slotIcon.width, slotIcon.height, null, null);
                    // The clip is restored here because drawFramedPanel may have narrowed it.
                    g.setClip(panelX, innerY, innerW, innerH);
                    g.setColor(255, 255, 255);
                    // The name is centred by anchor 17 at panelX + 105, the middle of the name
                    // column.
                    GameCanvas.drawText(g, 0, equips[i].name, panelX + 72 + 33, innerY + 91 + i * 20, 17);
                    if (this.player.getAccessory() != null) {
                        // the equipped set picks its icon
                        String str = this.player.getAccessory().name;
                        int id = 0;
                        // Each of the four fixed names selects figure bagSlots[30..33]. Any other
                        // name keeps id 0 and shows bagSlots[30].
                        if (str.equals("\u5e7b\u5f71\u5957\u88c5")) {
                            id = 0;
                        } else if (str.equals("\u79d8\u94f6\u5957\u88c5")) {
                            id = 1;
                        } else if (str.equals("\u6597\u58eb\u5957\u88c5")) {
                            id = 2;
                        } else if (str.equals("\u541b\u738b\u5957\u88c5")) {
                            id = 3;
                        }
                        SpriteFrame figure = this.bagSlots[id + 30].getAnimation().getCurrentFrame();
                        // equipSlotRow 4 selects the set figure rather than a row. The 84-px box is
                        // drawn once, on row 0, and spans all four rows with a 2-px margin.
                        if (i == 0 && this.equipSlotRow == 4) {
                            this.drawFramedPanel(g, panelX + this.panelWidth2 - figure.width - 10 - 2, dividerY + 8 - 2,
                                    figure.width + 4, 84, true, 20);
                        }
                        // Drawn once per row pass at dividerY + 8 + i * 20, so four copies step
                        // down the right edge.
                        figure.draw(g, this.images, panelX + this.panelWidth2 - figure.width - 10, dividerY + 8 + i * 20,
                                panelX + this.panelWidth2 - figure.width - 10 + figure.offsetX,
                                dividerY + 8 + i * 20 + figure.offsetY, figure.width, figure.height, null, null);
                    }
                }
                g.setClip(panelX, innerY, this.panelWidth2, this.panelHeight);
                int tabY = innerY + 174;
                g.setColor(168, 129, 72);
                g.fillRect(innerX, tabY, 108, 15);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, tabY, 108, 15);
                g.drawLine(innerX + 36, tabY, innerX + 36, tabY + 15);
                g.drawLine(innerX + 72, tabY, innerX + 72, tabY + 15);
                // open the top edge of the active tab
                g.setColor(168, 129, 72);
                // Page 1 erases the top edge over the middle tab, from innerX + 37 to innerX + 71.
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
                // While detailOpen is set, the set description covers the whole page; if altLines
                // is still null, only the blank frame is drawn.
                if (this.detailOpen) {
                    this.renderer.drawFrame(g, panelX, innerY, this.panelWidth2, this.panelHeight,
                            GameConfig.frameStyle, 0);
                    if (this.altLines != null) {
                        this.drawScrollingText(g, this.altLines, panelX + 15, innerY + 10, this.panelWidth2 - 30,
                                this.panelHeight - 20, true);
                        return;
                    }
                }
                break;
            }
            case 2: {
                // Skill page: a list of up to five names above a description strip.
                this.renderer.drawFrame(g, panelX, panelY, this.panelWidth2, this.panelHeight, GameConfig.frameStyle, 0);
                int innerW = this.panelWidth2 - (GameConfig.borderSize << 1) + 5;
                int innerH = this.panelHeight - GameConfig.borderSize - 20;
                int innerX = panelX + GameConfig.borderSize - 3;
                int innerY = panelY + GameConfig.titleHeight + 2;
                g.setClip(panelX, innerY, this.panelWidth2, this.panelHeight);
                g.setColor(GameConfig.listColor);
                g.fillRect(innerX, innerY, innerW, innerH);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, innerY, innerW, innerH);
                g.setColor(GameConfig.panelColor);
                // The lower part, from 112 px down, gets the panel colour behind the description.
                g.fillRect(innerX, innerY + 112, innerW, innerH - 112);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, innerY + 112, innerW, innerH - 112);
                this.itemsPerPage = 5;
                // 108 / 6 gives rows of 18 px, and rowY starts half a row down.
                int rowHeight = 108 / (this.itemsPerPage + 1);
                int rowY = innerY + rowHeight / 2;
                int first = this.scrollIndex;
                // The highlight sits cursorRow * 18 px below the first row and is 2 px taller than
                // a row.
                this.drawFramedPanel(g, innerX + 10, rowY - 1 + this.cursorRow * rowHeight, innerW - 25,
                        rowHeight + 2, true, 20);
                // Shows at most itemsPerPage entries starting at scrollIndex, stopping at
                // entryCount. An empty list draws no rows, but the cursor box above is still
                // drawn. skillLabels needs at least entryCount rows.
                for (int i = first; i < this.entryCount && i < first + this.itemsPerPage; i++) {
                    g.setClip(panelX, innerY, this.panelWidth2, this.panelHeight);
                    g.setColor(255, 255, 255);
                    GameCanvas.drawText(g, 0, this.skillLabels[i][0], panelX + this.panelWidth2 / 2, rowY, 17);
                    rowY += rowHeight;
                }
                g.setClip(panelX, innerY + 121, this.panelWidth2, 55);
                g.setColor(255, 255, 255);
                // The description gets a 50 px strip starting at innerY + 121, matching the clip
                // set just before.
                this.drawScrollingText(g, this.descLines, innerX + 10, innerY + 121, this.panelWidth2, 50, true);
                int scrollBarY = innerY + GameConfig.titleHeight + 1;
                int leftX = innerX + 2;
                g.setClip(panelX, innerY, this.panelWidth2, this.panelHeight);
                int tabY = innerY + 174;
                g.setColor(168, 129, 72);
                g.fillRect(innerX, tabY, 108, 15);
                g.setColor(77, 70, 51);
                g.drawRect(innerX, tabY, 108, 15);
                g.drawLine(innerX + 36, tabY, innerX + 36, tabY + 15);
                g.drawLine(innerX + 72, tabY, innerX + 72, tabY + 15);
                // open the top edge of the active tab
                g.setColor(168, 129, 72);
                // Page 2 erases the top edge over the last tab.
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
                // The scroll bar appears only when entryCount exceeds five, which with
                // setState(0)'s counts happens only for six skills.
                this.drawScrollBar(g, innerX + 156, scrollBarY - 6, 8, 113, this.scrollIndex, this.entryCount,
                        this.itemsPerPage);
                break;
            }
            default:
                break;
        }
    }

	/**
	 * Draws three save slots 54 px apart, boxing the one at selected. A filled slot shows its time
	 * text and a 40 x 40 thumbnail from GameConfig.saveSlots; an empty slot shows placeholder
	 * text. The panel is framed first, and the clip is reopened to the panel before each text so
	 * the highlight box does not cut it.
	 */
	private void drawSaveSlots(final Graphics graphics, final int selected, final int originX, final int originY) {
		renderer.drawFrame(graphics, originX, originY, this.panelWidth2, this.panelHeight, cn.com.cyrotor.twof.system.GameConfig.frameStyle, 0);
		final int innerWidth = this.panelWidth2 - (cn.com.cyrotor.twof.system.GameConfig.paddingX << 1);
		final int innerHeight = this.panelHeight - (cn.com.cyrotor.twof.system.GameConfig.paddingY << 1);
		final int contentX = originX + cn.com.cyrotor.twof.system.GameConfig.paddingX + 10;
		final int contentY = originY + cn.com.cyrotor.twof.system.GameConfig.paddingY + 10;
		for (int row = 0; row < 3; ++row) {
			if (row == selected) {
				// The highlight reaches 3 px past the row on every side: 6 px wider than
				// innerWidth - 20 and 6 px taller than the thumbnail frame.
				this.drawFramedPanel(graphics, contentX - 3, contentY + row * 54 - 3, innerWidth - 20 + 6, innerHeight / 4 + 6, true, 20);
			}
			this.renderer.drawFrame(graphics, contentX, contentY + row * 54, innerHeight / 4, innerHeight / 4, cn.com.cyrotor.twof.system.GameConfig.frameStyle, 1);
			if (cn.com.cyrotor.twof.system.GameConfig.saveSlots[row] != null) {
				graphics.setColor(16777215);
				graphics.setClip(originX, originY, this.panelWidth2, this.panelHeight);
				GameCanvas.drawText(graphics, 0, cn.com.cyrotor.twof.system.GameConfig.saveSlots[row].getTimeText(), (contentX + 55), (contentY + 10 + row * 54), 20);
				// drawRGB reads 40 rows of 40 ints from offset 0 of the thumbnail, so the array
				// must hold at least 1600 entries. With false, alpha is ignored and the image is
				// drawn opaque.
				graphics.drawRGB(cn.com.cyrotor.twof.system.GameConfig.saveSlots[row].thumbnail, 0, 40, contentX + 3, contentY + row * 54 + 3, 40, 40, false);
			} else {
				graphics.setColor(16777215);
				graphics.setClip(originX, originY, this.panelWidth2, this.panelHeight);
				GameCanvas.drawText(graphics, 0, "--/-- --:--", (contentX + 55), (contentY + 10 + row * 54), 20);
			}
		}
	}

	/**
	 * Sets where the cursor heads and whether it is drawn. drawFramedPanel calls this for every
	 * highlight, so the last call during a paint wins; panels with nothing to point at call it
	 * with false to hide the cursor.
	 */
	private void setOrigin(final int x, final int y, final boolean redraw) {
		this.targetOffsetX = x;
		this.targetOffsetY = y;
		this.needsRedraw = redraw;
	}

	/**
	 * Shows title as the footer hint. paint draws footerText while blinkTimer has time left, and
	 * reset followed by start restarts the 1500 ms window even when a hint is already showing.
	 */
	private void showTitle(final String title) {
		this.footerText = title;
		this.blinkTimer.reset();
		this.blinkTimer.start();
	}

	/**
	 * Used when leaving attribute page 0 with unconfirmed points. The popup's confirm and cancel
	 * lead to commitAttributes and restoreAttributes.
	 */
	private void showConfirm(final String title, final SpriteFrame[] items) {
		// The title blinks as a hint; the list is centred on the screen (anchor 3).
		this.showTitle(title);
		this.setItemList(items, this.screenInfo.screenWidth >> 1, this.screenInfo.screenHeight >> 1, 3);
	}

	/**
	 * Opens a popup of button images at (x, y) with the anchor bits read by drawItemBox. Setting
	 * visible makes every key handler send keys to the popup, and focus starts on button 0, the
	 * confirming choice.
	 */
	private void setItemList(final SpriteFrame[] items, final int x, final int y, final int anchor) {
		this.buttonFocus = 0;
		this.buttonCount = items.length;
		this.cells = items;
		this.popupX = x;
		this.popupY = y;
		this.popupAnchor = anchor;
		this.visible = true;
	}

	/**
	 * Closes the popup and drops its buttons; focus goes back to 0 for the next popup.
	 */
	private void clearItemList() {
		this.buttonFocus = 0;
		this.cells = null;
		this.popupX = 0;
		this.popupY = 0;
		// popupAnchor goes back to 20, not 0, when the list is hidden.
		this.popupAnchor = 20;
		this.visible = false;
	}

	/**
	 * Switches the menu mode. It stores state, sizes the panel and loads the text for the new
	 * mode, then anchors the panel. An exception from a text lookup is printed and swallowed,
	 * which leaves mode already changed and can skip the anchoring step.
	 */
	public final void setState(final int state) {
		try {
			// mode is stored before the cases run, because showEquipInfo in cases 1, 11 and 12
			// reads it to choose between shopStock and bagInventory.
			this.mode = state;
			switch (mode) {
				case 0: {
					// Snapshot of the attributes and points for restoreAttributes, retaken on
					// every entry to mode 0.
					playerStr = player.getStrength();
					playerEnd = player.getEndurance();
					playerCon = player.getConstitution();
					playerWil = player.getWillpower();
					pendingPoints = player.attributePoints;
					panelWidth2 = 176;
					panelHeight = 204;
					// Skill count by class: 6 for a master, 5 for an advanced class, otherwise 4.
					if (player.isMaster()) {
						this.entryCount = 6;
					} else if (player.isAdvanced()) {
						this.entryCount = 5;
					} else {
						this.entryCount = 4;
					}
					// Loads the text for skillCursor so page 2 has a description ready when it is
					// opened.
					this.showSkill(this.skillCursor);
					// Every entry to mode 0 runs system script 0, including returns from equipping
					// in compactLayout.
					this.dialogHost.runScript(cn.com.cyrotor.twof.system.GameConfig.systemScripts[0], null);
				}
				break;
				case 1: {
					panelWidth2 = 176;
					panelHeight = 204;
					// Entering the bag resets the tab and the cursors, rows and scroll tops of all
					// three tabs.
					tabIndex = 0;
					bagCursor = 0;
					materialCursor = 0;
					accessoryCursor = 0;
					bagScrollTop = 0;
					materialScrollTop = 0;
					accessoryScrollTop = 0;
					bagRow = 0;
					materialRow = 0;
					accessoryScrollOffset = 0;
					showEquipInfo(bagCursor);
				}
				break;
				case 2: {
					// Width follows the system label actionButtons[8] plus 25 px, and the height
					// is a fixed 120.
					panelWidth2 = actionButtons[8].getAnimation().getCurrentFrame().width + 25;
					panelHeight = 120;
				}
				break;
				case 3: {
					panelWidth2 = 176;
					panelHeight = 204;
					// Loads the text of the selected talent cell, then runs system script 1.
					showTalentInfo(talentCursor);
					dialogHost.runScript(cn.com.cyrotor.twof.system.GameConfig.systemScripts[1], null);
				}
				break;
				case 4: {
					// Always opens the craft list, never a recipe view left over from an earlier
					// visit.
					crafting = false;
					panelWidth2 = 176;
					panelHeight = 204;
					showItemInfo(craftIndex);
				}
				break;
				case 5: {
					panelWidth2 = 176;
					panelHeight = 204;
					// Loads the prayer text for the selected button.
					this.showGuideInfo(this.dragStartX);
				}
				break;
				case 6: {
					panelWidth2 = 176;
					panelHeight = 204;
				}
				break;
				case 7: {
					panelWidth2 = 176;
					panelHeight = 204;
				}
				break;
				case 8: {
					// Returning to the main menu also closes the shop and prompt layers.
					this.shopOpen = false;
					this.promptOpen = false;
					this.panelWidth2 = 45;
					this.panelHeight = 180;
				}
				break;
				case 9: {
					panelWidth2 = 70;
					panelHeight = 95;
					if (cn.com.cyrotor.twof.system.MusicPlayer.isMuted() || cn.com.cyrotor.twof.system.MusicPlayer.getVolume() == 0) {
						volumeStep = 0;
					} else {
						// Unmuted at a nonzero volume: one level per 25, e.g. volume 75 gives
						// volumeStep 3.
						volumeStep = cn.com.cyrotor.twof.system.MusicPlayer.getVolume() / 25;
					}
				}
				break;
				case 10: {
					panelWidth2 = 176;
					panelHeight = 204;
				}
				break;
				case 12:
				// Mode 12 shares this setup, but showEquipInfo reads shopStock only when mode is 11,
				// so mode 12 lists bagInventory.
				case 11: {
					panelWidth2 = 176;
					panelHeight = 204;
					showEquipInfo(bagCursor);
				}
				break;
			}
			// Mode 8 anchors the panel's top-left corner at the bottom-left of the screen, fully
			// off screen, and updateAnimation then slides it up. Every other mode centres the
			// panel on the screen.
			if (this.mode == 8) {
				this.anchorX = 0;
				this.anchorY = this.screenInfo.screenHeight;
				this.alignFlags = 20;
			} else {
				this.anchorX = this.screenInfo.screenWidth >> 1;
				this.anchorY = this.screenInfo.screenHeight >> 1;
				this.alignFlags = 3;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads three string tables into arrays of '/'-split fields, one array per line. On failure
	 * the exception is printed, and any table not yet read stays null.
	 */
	private void loadStrings() {
		try {
			// Each line of a string file is split on "/" into fields; talent lines are read up to
			// field 4 by showTalentInfo.
			this.skillLabels = new String[StringTable.countLines("/str/skill.str")][];
			for (int i = 0; i < this.skillLabels.length; ++i) {
				final String s = StringTable.getLine("/str/skill.str", i);
				this.skillLabels[i] = MathUtil.split(s, "/");
			}
			this.talentLines = new String[StringTable.countLines("/str/talent.str")][];
			for (int i = 0; i < this.talentLines.length; ++i) {
				final String s = StringTable.getLine("/str/talent.str", i);
				this.talentLines[i] = MathUtil.split(s, "/");
			}
			this.itemLabels = new String[StringTable.countLines("/str/prayer.str")][];
			for (int i = 0; i < this.itemLabels.length; ++i) {
				final String s = StringTable.getLine("/str/prayer.str", i);
				this.itemLabels[i] = MathUtil.split(s, "/");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds descLines for the talent in cell index from its talentLines row and current level. It
	 * returns "OK" after replacing descLines, or "NULL" when the level is outside 0 to 3, leaving
	 * descLines unchanged.
	 */
	private String showTalentInfo(final int index) {
		this.scrollPos = 0;
		this.scrollFromTop = true;
		int level = 0;
		// An empty cell uses the last row of talentLines, sized by the first row's field count,
		// always at level 0. It shows only the name and the prerequisite.
		if (this.talentIds[index] == -1) {
			final String[] dialogLines = new String[this.talentLines[0].length];
			System.arraycopy(this.talentLines[this.talentLines.length - 1], 0, dialogLines, 0, dialogLines.length);
			dialogLines[0] = String.valueOf(dialogLines[0]) + " 等级: " + level + "/3\n";
			dialogLines[1] = "先决条件: " + dialogLines[1] + "\n";
			this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[1], 156, 3200, 5, GameCanvas.defaultFont);
			this.descLines = this.menuFrame.getPageLines(1);
			return "OK";
		}
		// The row is copied so the labels added below change the copy and not talentLines.
		final String[] dialogLines = new String[this.talentLines[this.talentIds[index]].length];
		System.arraycopy(this.talentLines[this.talentIds[index]], 0, dialogLines, 0, dialogLines.length);
		// Reads the player's level field for the talent id; ids outside 0 to 8 keep level 0.
		switch (this.talentIds[index]) {
			case 0: {
				level = player.parryLevel;
				break;
			}
			case 1: {
				level = player.dodgeLevel;
				break;
			}
			case 2: {
				level = player.heroLevel;
				break;
			}
			case 3: {
				level = player.counterLevel;
				break;
			}
			case 4: {
				level = player.recklessLevel;
				break;
			}
			case 5: {
				level = player.breakArmorLevel;
				break;
			}
			case 6: {
				level = player.stepLevel;
				break;
			}
			case 7: {
				level = player.comboLevel;
				break;
			}
			case 8: {
				level = player.revengeLevel;
				break;
			}
		}
		dialogLines[0] = String.valueOf(dialogLines[0]) + " 等级: " + level + "/3\n";
		dialogLines[1] = "先决条件: " + dialogLines[1] + "\n";
		// tier is level + 2 and picks the fields shown. Level 0 shows field 2 as the level 1 text,
		// with prerequisites. Level 1 shows field 2 as current and field 3 as next. Level 2 shows
		// fields 3 and 4. Level 3 shows field 4 as the maximum. Only the level 0 text includes the
		// prerequisite line.
		final int tier = level + 2;
		if (this.talentIds[index] != -1) {
			if (tier == 2) {
				dialogLines[2] = "等级1: " + dialogLines[2] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[1] + dialogLines[2], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
			if (tier == 3) {
				dialogLines[2] = "等级" + level + ": " + dialogLines[2] + "\n";
				dialogLines[3] = "下一级: " + dialogLines[3] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[2] + dialogLines[3], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
			if (tier == 4) {
				dialogLines[3] = "等级 " + level + ":" + dialogLines[3] + "\n";
				dialogLines[4] = "下一级: " + dialogLines[4] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[3] + dialogLines[4], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
			if (tier == 5) {
				dialogLines[4] = "等级满: " + dialogLines[4] + "\n";
				this.menuFrame = new TextPager(String.valueOf(dialogLines[0]) + dialogLines[4], 156, 3200, 5, GameCanvas.defaultFont);
				this.descLines = this.menuFrame.getPageLines(1);
				return "OK";
			}
		}
		return "NULL";
	}

	/**
	 * Sets descLines to the name and description in skillLabels row index, and restarts the scroll
	 * from the top.
	 */
	private void showSkill(final int index) {
		this.scrollPos = 0;
		this.scrollFromTop = true;
		this.menuFrame = new TextPager(String.valueOf(this.skillLabels[index][0]) + "\n" + this.skillLabels[index][1], 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
	}

	/**
	 * Builds the prayer text from itemLabels row index. Only button 0 can carry the 已开启 marker,
	 * and only while GameConfig.isEnabled(0) is true; other rows get a blank line in its place.
	 */
	private void showGuideInfo(final int index) {
		this.scrollPos = 0;
		this.scrollFromTop = true;
		String state;
		if (index == 0 && cn.com.cyrotor.twof.system.GameConfig.isEnabled(0)) {
			state = "(已开启) \n";
		} else {
			state = "   \n";
		}
		this.menuFrame = new TextPager(String.valueOf(this.itemLabels[index][0]) + state + this.itemLabels[index][1], 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
	}

	/**
	 * Refreshes descLines from the highlighted entry of the open tab, then altLines from the
	 * equipment row equipSlotRow. The list comes from shopStock in mode 11 and from bagInventory
	 * otherwise, and an empty bucket leaves descLines as it was.
	 */
	private void showEquipInfo(final int index) {
		int type = 0;
		if (this.tabIndex == 1) {
			type = 1;
		} else if (this.tabIndex == 2) {
			type = 2;
		}
		// compactLayout always reads the equipment bucket, whatever tabIndex says.
		if (this.compactLayout) {
			type = 2;
		}
		this.scrollPos = 0;
		this.scrollFromTop = true;
		ItemBag bag;
		if (this.mode == 11) {
			bag = shopStock;
		} else {
			bag = bagInventory;
		}
		if (bag.getBucket(type).size() > 0) {
			// index must be valid for the bucket; callers pass the open tab's cursor.
			final Item p = (Item) bag.getBucket(type).elementAt(index);
			this.menuFrame = new TextPager(" " + p.name + ":" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
			this.descLines = this.menuFrame.getPageLines(1);
		}
		// equipSlotRow 0 to 3 describes that equipped piece together with any set info, and 4
		// describes the set alone.
		switch (this.equipSlotRow) {
			case 0: {
				this.showEquipDetail(player.getWeapon());
				break;
			}
			case 1: {
				this.showEquipDetail(player.getArmor());
				break;
			}
			case 2: {
				this.showEquipDetail(player.getShoes());
				break;
			}
			case 3: {
				this.showEquipDetail(player.getCharm());
				break;
			}
			case 4: {
				this.scrollPos = 0;
				this.scrollFromTop = true;
				final Item p = player.getAccessory();
				// With no accessory, the pane is empty.
				if (p != null) {
					this.menuFrame = new TextPager("\n套装名称：" + p.name + "\n套装效果：" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
				} else {
					this.menuFrame = new TextPager("", 140, 3200, 5, GameCanvas.defaultFont);
				}
				this.altLines = this.menuFrame.getPageLines(1);
				break;
			}
		}
	}

	/**
	 * Shows the text for craft entry index by building an Item from its name and reading its
	 * flavor text.
	 */
	private void showItemInfo(final int index) {
		final Item p = new Item(this.craftNames[index]);
		this.menuFrame = new TextPager(String.valueOf(p.name) + ":" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
		this.scrollPos = 0;
		this.scrollFromTop = true;
	}

	/**
	 * Lists each required item as its name, 'X' and its quantity, one per line. GameConfig.recipes
	 * is indexed the same way as craftNames.
	 */
	private void showRecipeInfo(final int index) {
		this.scrollPos = 0;
		this.scrollFromTop = true;
		final Vector items = cn.com.cyrotor.twof.system.GameConfig.recipes[index].requirements;
		String text = "";
		for (int k = 0; k < items.size(); ++k) {
			// Builds the text by repeated concatenation; two requirements A and B give
			// "AX2\nBX1\n".
			text = String.valueOf(text) + ((Item) items.elementAt(k)).name + "X" + ((Item) items.elementAt(k)).getQuantity() + "\n";
		}
		this.menuFrame = new TextPager(text, 140, 3200, 5, GameCanvas.defaultFont);
		this.descLines = this.menuFrame.getPageLines(1);
	}

	/**
	 * Sets altLines to the given piece's text, adding the set name and effect when an accessory is
	 * worn. item must not be null, since its name is read.
	 */
	private void showEquipDetail(final Item item) {
		this.scrollPos = 0;
		this.scrollFromTop = true;
		final Item p = player.getAccessory();
		if (p != null) {
			this.menuFrame = new TextPager(" " + item.name + ":" + item.getFlavorText() + "\n套装名称：" + p.name + "\n套装效果：" + p.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
		} else {
			this.menuFrame = new TextPager(" " + item.name + ":" + item.getFlavorText(), 140, 3200, 5, GameCanvas.defaultFont);
		}
		this.altLines = this.menuFrame.getPageLines(1);
	}


    /**
     * 按键处理：1/131072 确认，2 上，4 下，8 左，16 右，262144 返回
     */
    public final void handleKeyInput(int eventCode) {
        // Keys go to the first open layer only: the shop (shopOpen), then the prompt
        // (promptOpen), then the menu (menuOpen). With none set, the key is ignored.
        if (shopOpen) {
            // Buy/sell chooser: Enter on row 0 opens mode 11, buying from shopStock, and row 1
            // opens mode 12, selling from the bag. Back closes the shop.
            if (choosingTrade) {
                switch (eventCode) {
                    case 1:
                    case 131072:
                        switch (menuIndex) {
                            case 0:
                                choosingTrade = false;
                                setState(11);
                                return;
                            case 1:
                                choosingTrade = false;
                                setState(12);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        // Adding tabNames.length before subtracting keeps the modulo from going
                        // negative: with two rows, up from 0 gives (0 + 1) % 2 = 1.
                        menuIndex = (menuIndex + tabNames.length - 1) % tabNames.length;
                        return;
                    case 4:
                        menuIndex = (menuIndex + 1) % tabNames.length;
                        return;
                    case 262144:
                        shopOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            // 买入时操作商店的物品，卖出时操作玩家背包
            ItemBag bag = mode == 11 ? shopStock : bagInventory;
            // Each tab repeats the same handling for its own bucket and cursor trio.
            switch (tabIndex) {
                case 0:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                // Button 0 confirms; any other button simply closes the popup
                                // below.
                                if (buttonFocus == 0) {
                                    Item theItem = (Item) bag.getBucket(0).elementAt(bagCursor);
                                    if (mode == 11) {
                                        // Buying needs at least the price in gold. The gold is
                                        // deducted and theItem is passed to bagInventory.addItem.
                                        if (theItem.getPrice() <= player.getGold()) {
                                            player.setGold(player.getGold() - theItem.getPrice());
                                            bagInventory.addItem(theItem);
                                        } else {
                                            showTitle("你的钱不够了");
                                        }
                                    } else if (theItem.getPrice() == -1) {
                                        // A price of -1 marks an item that cannot be sold.
                                        showTitle("该物品无法出售");
                                    } else {
                                        // A stack loses one unit, and a single item is removed
                                        // from the bag.
                                        if (theItem.getQuantity() > 1) {
                                            theItem.setQuantity(theItem.getQuantity() - 1);
                                        } else {
                                            bag.removeItem(theItem, 1);
                                            // The cursor only moves when the sold entry was the
                                            // last one. It steps back to the new last index, the
                                            // length drops by one, and the page scrolls so the
                                            // cursor sits on the bottom row. For example, with
                                            // 6 entries, 4 per page and the cursor on index 5,
                                            // after the sale the cursor is 4, listSize 5, scroll
                                            // top 1 and row 3.
                                            if (bagCursor > bag.getBucket(0).size() - 1) {
                                                bagCursor = bag.getBucket(0).size() - 1;
                                                if (bagCursor < 0) {
                                                    bagCursor = 0;
                                                }
                                                listSize--;
                                                bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                bagRow = Math.min(itemsPerPage - 1, bagCursor);
                                            }
                                        }
                                        // The seller is paid getHalfPrice for one unit, then the
                                        // text is refreshed for the cursor's entry.
                                        player.setGold(player.getGold() + theItem.getHalfPrice());
                                        showEquipInfo(bagCursor);
                                    }
                                }
                                // The popup closes after confirm or cancel, and after a failed
                                // purchase as well.
                                clearItemList();
                                return;
                            case 2:
                                // Up and down wrap focus through the popup buttons; left and right
                                // are ignored while the popup is open.
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // An empty list opens no popup. Anchor 10 puts the popup's right edge
                            // at the cursor target, vertically centred on it.
                            if (listSize > 0) {
                                setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 10);
                                return;
                            }
                            return;
                        case 2:
                            // Up moves cursor and row together. Leaving the top of the page
                            // scrolls up by one, and leaving index 0 wraps to the last entry on
                            // the last page: with 8 entries and 3 per page, the cursor becomes 7,
                            // the scroll top 5 and the row 2.
                            if (listSize > 0) {
                                bagCursor--;
                                bagRow--;
                                if (bagRow < 0) {
                                    bagRow = 0;
                                    bagScrollTop--;
                                }
                                if (bagCursor < 0) {
                                    bagCursor = listSize - 1;
                                    bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                    bagRow = Math.min(itemsPerPage - 1, bagCursor);
                                }
                                showEquipInfo(bagCursor);
                                return;
                            }
                            return;
                        case 4:
                            // Down mirrors up: leaving the page bottom scrolls down by one, and
                            // passing the last entry resets cursor, row and scroll top to 0.
                            if (listSize > 0) {
                                bagCursor++;
                                bagRow++;
                                if (bagRow > itemsPerPage - 1) {
                                    bagRow = itemsPerPage - 1;
                                    bagScrollTop++;
                                }
                                if (bagCursor > listSize - 1) {
                                    bagCursor = 0;
                                    bagRow = 0;
                                    bagScrollTop = 0;
                                }
                                showEquipInfo(bagCursor);
                                return;
                            }
                            return;
                        // Left and right cycle the tabs: left goes 0 → 2 → 1 → 0 and right goes 0
                        // → 1 → 2 → 0.
                        case 8:
                            tabIndex = 2;
                            showEquipInfo(accessoryCursor);
                            return;
                        case 16:
                            tabIndex = 1;
                            showEquipInfo(materialCursor);
                            return;
                        case 262144:
                            // Back returns to the buy/sell chooser with the same row highlighted.
                            enterTrade(shopStock, menuIndex == 0);
                            break;
                        default:
                            break;
                    }
                    return;
                // The materials tab repeats the trade handling of tab 0 on bucket 1 with the
                // material cursor fields.
                case 1:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    Item theItem = (Item) bag.getBucket(1).elementAt(materialCursor);
                                    if (mode == 11) {
                                        if (theItem.getPrice() <= player.getGold()) {
                                            player.setGold(player.getGold() - theItem.getPrice());
                                            bagInventory.addItem(theItem);
                                        } else {
                                            showTitle("你的钱不够了");
                                        }
                                    } else if (theItem.getPrice() == -1) {
                                        showTitle("该物品无法出售");
                                    } else {
                                        if (theItem.getQuantity() > 1) {
                                            theItem.setQuantity(theItem.getQuantity() - 1);
                                        } else {
                                            bag.removeItem(theItem, 1);
                                            if (materialCursor > bag.getBucket(1).size() - 1) {
                                                materialCursor = bag.getBucket(1).size() - 1;
                                                if (materialCursor < 0) {
                                                    materialCursor = 0;
                                                }
                                                listSize--;
                                                materialScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                materialRow = Math.min(itemsPerPage - 1, materialCursor);
                                            }
                                        }
                                        player.setGold(player.getGold() + theItem.getHalfPrice());
                                        showEquipInfo(materialCursor);
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // Enter is refused while crafting is set, as well as on an empty list.
                            if (!crafting && listSize > 0) {
                                setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 10);
                                return;
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                materialCursor--;
                                materialRow--;
                                if (materialRow < 0) {
                                    materialRow = 0;
                                    materialScrollTop--;
                                }
                                if (materialCursor < 0) {
                                    materialCursor = listSize - 1;
                                    materialScrollTop = Math.max(listSize - itemsPerPage, 0);
                                    materialRow = Math.min(itemsPerPage - 1, materialCursor);
                                }
                                showEquipInfo(materialCursor);
                                return;
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                materialCursor++;
                                materialRow++;
                                if (materialRow > itemsPerPage - 1) {
                                    materialRow = itemsPerPage - 1;
                                    materialScrollTop++;
                                }
                                if (materialCursor > listSize - 1) {
                                    materialCursor = 0;
                                    materialRow = 0;
                                    materialScrollTop = 0;
                                }
                                showEquipInfo(materialCursor);
                                return;
                            }
                            return;
                        case 8:
                            tabIndex = 0;
                            showEquipInfo(bagCursor);
                            return;
                        case 16:
                            tabIndex = 2;
                            showEquipInfo(accessoryCursor);
                            return;
                        case 262144:
                            enterTrade(shopStock, menuIndex == 0);
                            break;
                        default:
                            break;
                    }
                    return;
                // The equipment tab repeats the trade handling on bucket 2 with the accessory
                // cursor fields.
                case 2:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    Item theItem = (Item) bag.getBucket(2).elementAt(accessoryCursor);
                                    if (mode == 11) {
                                        if (theItem.getPrice() <= player.getGold()) {
                                            player.setGold(player.getGold() - theItem.getPrice());
                                            bagInventory.addItem(theItem);
                                        } else {
                                            showTitle("你的钱不够了");
                                        }
                                    } else if (theItem.getPrice() == -1) {
                                        showTitle("该物品无法出售");
                                    } else {
                                        if (theItem.getQuantity() > 1) {
                                            theItem.setQuantity(theItem.getQuantity() - 1);
                                        } else {
                                            bag.removeItem(theItem, 1);
                                            if (accessoryCursor > bag.getBucket(2).size() - 1) {
                                                accessoryCursor = bag.getBucket(2).size() - 1;
                                                if (accessoryCursor < 0) {
                                                    accessoryCursor = 0;
                                                }
                                                listSize--;
                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                            }
                                        }
                                        player.setGold(player.getGold() + theItem.getHalfPrice());
                                        showEquipInfo(accessoryCursor);
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            if (listSize > 0) {
                                setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 10);
                                return;
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                accessoryCursor--;
                                accessoryScrollOffset--;
                                if (accessoryScrollOffset < 0) {
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop--;
                                }
                                if (accessoryCursor < 0) {
                                    accessoryCursor = listSize - 1;
                                    accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                    accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                }
                                showEquipInfo(accessoryCursor);
                                return;
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                accessoryCursor++;
                                accessoryScrollOffset++;
                                if (accessoryScrollOffset > itemsPerPage - 1) {
                                    accessoryScrollOffset = itemsPerPage - 1;
                                    accessoryScrollTop++;
                                }
                                if (accessoryCursor > listSize - 1) {
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                }
                                showEquipInfo(accessoryCursor);
                                return;
                            }
                            return;
                        case 8:
                            // compactLayout holds the bag on the equipment tab, so left and right
                            // do nothing there.
                            if (!compactLayout) {
                                tabIndex = 1;
                                showEquipInfo(materialCursor);
                                return;
                            }
                            return;
                        case 16:
                            if (!compactLayout) {
                                tabIndex = 0;
                                showEquipInfo(bagCursor);
                                return;
                            }
                            return;
                        case 262144:
                            enterTrade(shopStock, menuIndex == 0);
                            return;
                        default:
                            return;
                    }
                default:
                    break;
            }
            return;
        }
        // Prompt: Enter runs the chosen row's script and closes the prompt. Back is not handled,
        // so the player must choose a row.
        if (promptOpen) {
            switch (eventCode) {
                case 1:
                case 131072:
                    switch (menuIndex) {
                        case 0:
                            dialogHost.runScript(firstOptionScript, null);
                            promptOpen = false;
                            return;
                        case 1:
                            dialogHost.runScript(secondOptionScript, null);
                            promptOpen = false;
                            return;
                        default:
                            return;
                    }
                case 2:
                    menuIndex = (menuIndex + tabNames.length - 1) % tabNames.length;
                    return;
                case 4:
                    menuIndex = (menuIndex + 1) % tabNames.length;
                    return;
                default:
                    break;
            }
            return;
        }
        if (menuOpen) {
            menu: switch (mode) {
                // Mode 0 has three pages chosen by characterPage: 0 spends attribute points, 1 is
                // equipment and 2 lists skills. Left and right cycle 0 → 2 → 1 → 0 going left.
                case 0:
                    // characterPage picks the handler, and each page first gives keys to its popup
                    // when one is open.
                    switch (characterPage) {
                        case 0:
                            // The popup on page 0 answers the points question: button 0 keeps the
                            // points by taking a new snapshot, button 1 restores the old one, and
                            // Back also restores. The key that raised the question is not
                            // replayed; after either answer the snapshot matches, so the next
                            // press leaves the page.
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        if (buttonFocus == 0) {
                                            commitAttributes();
                                            clearItemList();
                                            return;
                                        }
                                        if (buttonFocus == 1) {
                                            restoreAttributes();
                                            clearItemList();
                                            return;
                                        }
                                        break menu;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        restoreAttributes();
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // The check uses the snapshot count, while adjustStat checks
                                    // the live count, so once every point is spent Enter only
                                    // reopens the confirm popup.
                                    if (pendingPoints > 0) {
                                        adjustStat(activeRow);
                                        return;
                                    }
                                    break menu;
                                case 2:
                                    // activeRow wraps over the four attributes.
                                    activeRow = activeRow == 0 ? 3 : activeRow - 1;
                                    return;
                                case 4:
                                    activeRow = activeRow == 3 ? 0 : activeRow + 1;
                                    return;
                                case 8:
                                    // When pendingPoints no longer equals player.attributePoints,
                                    // leaving by left, right or back first asks to confirm, and
                                    // the page stays open until answered. Otherwise restoreAttributes
                                    // runs before the page changes.
                                    if (pendingPoints != player.attributePoints) {
                                        showConfirm("确定加点？", new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()});
                                        return;
                                    }
                                    characterPage = 2;
                                    restoreAttributes();
                                    return;
                                case 16:
                                    if (pendingPoints != player.attributePoints) {
                                        showConfirm("确定加点？", new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()});
                                        return;
                                    }
                                    characterPage = 1;
                                    restoreAttributes();
                                    return;
                                case 262144:
                                    if (pendingPoints != player.attributePoints) {
                                        showConfirm("确定加点？", new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()});
                                        return;
                                    }
                                    // Back with no pending change resets every character-page
                                    // cursor and returns to the main menu.
                                    equipSlotRow = 0;
                                    characterPage = 0;
                                    activeRow = 0;
                                    skillCursor = 0;
                                    scrollIndex = 0;
                                    cursorRow = 0;
                                    restoreAttributes();
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 1:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        // Confirm opens the bag to choose a piece: compactLayout
                                        // on, equipment cursors cleared, then setState(1).
                                        // tabIndex is set after setState because setState(1)
                                        // resets it to 0.
                                        if (buttonFocus == 0) {
                                            compactLayout = true;
                                            accessoryCursor = 0;
                                            accessoryScrollOffset = 0;
                                            accessoryScrollTop = 0;
                                            setState(1);
                                            tabIndex = 2;
                                        }
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // Enter or Back closes the set description; other keys are ignored
                            // while it shows.
                            if (detailOpen) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                    case 262144:
                                        detailOpen = false;
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // 佩戴饰品时多出一个装备栏
                            int lastSlot = 3;
                            // Row 4, the set figure, can be reached only while an accessory is
                            // worn.
                            if (player.getAccessory() != null) {
                                lastSlot = 4;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // Row 4 opens the set description, and showEquipInfo refreshes
                                    // altLines for it.
                                    if (equipSlotRow == 4) {
                                        detailOpen = true;
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    // Other rows offer the equip popup; anchor 40 puts its
                                    // bottom-right corner at the cursor target.
                                    setItemList(new SpriteFrame[]{actionButtons[52].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 40);
                                    return;
                                case 2:
                                    equipSlotRow = equipSlotRow == 0 ? lastSlot : equipSlotRow - 1;
                                    return;
                                case 4:
                                    equipSlotRow = equipSlotRow == lastSlot ? 0 : equipSlotRow + 1;
                                    return;
                                case 8:
                                    characterPage = 0;
                                    return;
                                case 16:
                                    characterPage = 2;
                                    return;
                                case 262144:
                                    // Back resets the character-page cursors and returns to the
                                    // main menu; unlike page 0, it restores nothing.
                                    equipSlotRow = 0;
                                    characterPage = 0;
                                    activeRow = 0;
                                    skillCursor = 0;
                                    scrollIndex = 0;
                                    cursorRow = 0;
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            // The skill page popup only closes, whichever button is chosen.
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // Enter does nothing on the skill list.
                                    return;
                                case 2:
                                    // The skill list follows the same cursor, row and scroll-top
                                    // rule as the bag lists, using skillCursor, cursorRow and
                                    // scrollIndex over entryCount entries.
                                    skillCursor--;
                                    cursorRow--;
                                    if (cursorRow < 0) {
                                        cursorRow = 0;
                                        scrollIndex--;
                                    }
                                    if (skillCursor < 0) {
                                        skillCursor = entryCount - 1;
                                        scrollIndex = Math.max(entryCount - itemsPerPage, 0);
                                        cursorRow = Math.min(itemsPerPage - 1, skillCursor);
                                    }
                                    showSkill(skillCursor);
                                    return;
                                case 4:
                                    skillCursor++;
                                    cursorRow++;
                                    if (cursorRow > itemsPerPage - 1) {
                                        cursorRow = itemsPerPage - 1;
                                        scrollIndex++;
                                    }
                                    if (skillCursor > entryCount - 1) {
                                        scrollIndex = 0;
                                        cursorRow = 0;
                                        skillCursor = 0;
                                        scrollIndex = 0;
                                        cursorRow = 0;
                                    }
                                    showSkill(skillCursor);
                                    return;
                                case 8:
                                    characterPage = 1;
                                    return;
                                case 16:
                                    characterPage = 0;
                                    return;
                                case 262144:
                                    equipSlotRow = 0;
                                    characterPage = 0;
                                    activeRow = 0;
                                    skillCursor = 0;
                                    scrollIndex = 0;
                                    cursorRow = 0;
                                    setState(8);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                // Bag opened from the main menu: items can be used, materials only browsed, and
                // equipment put on only in compactLayout.
                case 1:
                    switch (tabIndex) {
                        case 0:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        if (buttonFocus == 0) {
                                            Item theItem;
                                            (theItem = (Item) bagInventory.getBucket(0).elementAt(bagCursor)).applyTo(dialogHost);
                                            // Using an item applies it through dialogHost and
                                            // records it in the active effects. The cursor is
                                            // pulled back only if the bucket became shorter than
                                            // the cursor.
                                            player.getActiveEffects().addItem(theItem);
                                            if (bagCursor > bagInventory.getBucket(0).size() - 1) {
                                                bagCursor = bagInventory.getBucket(0).size() - 1;
                                                if (bagCursor < 0) {
                                                    bagCursor = 0;
                                                }
                                                listSize--;
                                                bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                bagRow = Math.min(itemsPerPage - 1, bagCursor);
                                            }
                                        }
                                        // The text is refreshed after either answer.
                                        showEquipInfo(bagCursor);
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    if (listSize > 0) {
                                        setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 10);
                                        return;
                                    }
                                    break menu;
                                case 2:
                                    if (listSize > 0) {
                                        bagCursor--;
                                        bagRow--;
                                        if (bagRow < 0) {
                                            bagRow = 0;
                                            bagScrollTop--;
                                        }
                                        if (bagCursor < 0) {
                                            bagCursor = listSize - 1;
                                            bagScrollTop = Math.max(listSize - itemsPerPage, 0);
                                            bagRow = Math.min(itemsPerPage - 1, bagCursor);
                                        }
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    break menu;
                                case 4:
                                    if (listSize > 0) {
                                        bagCursor++;
                                        bagRow++;
                                        if (bagRow > itemsPerPage - 1) {
                                            bagRow = itemsPerPage - 1;
                                            bagScrollTop++;
                                        }
                                        if (bagCursor > listSize - 1) {
                                            bagCursor = 0;
                                            bagRow = 0;
                                            bagScrollTop = 0;
                                        }
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    break menu;
                                case 8:
                                    tabIndex = 2;
                                    showEquipInfo(accessoryCursor);
                                    return;
                                case 16:
                                    tabIndex = 1;
                                    showEquipInfo(materialCursor);
                                    return;
                                case 262144:
                                    // Back clears the cursors of all three tabs and returns to the
                                    // main menu.
                                    materialCursor = 0;
                                    materialRow = 0;
                                    materialScrollTop = 0;
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                    bagCursor = 0;
                                    bagRow = 0;
                                    bagScrollTop = 0;
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 1:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // Materials cannot be used, so Enter opens nothing on this
                                    // tab.
                                    if (!crafting) {
                                        return;
                                    }
                                    break menu;
                                case 2:
                                    if (listSize > 0) {
                                        materialCursor--;
                                        materialRow--;
                                        if (materialRow < 0) {
                                            materialRow = 0;
                                            materialScrollTop--;
                                        }
                                        if (materialCursor < 0) {
                                            materialCursor = listSize - 1;
                                            materialScrollTop = Math.max(listSize - itemsPerPage, 0);
                                            materialRow = Math.min(itemsPerPage - 1, materialCursor);
                                        }
                                        showEquipInfo(materialCursor);
                                        return;
                                    }
                                    break menu;
                                case 4:
                                    if (listSize > 0) {
                                        materialCursor++;
                                        materialRow++;
                                        if (materialRow > itemsPerPage - 1) {
                                            materialRow = itemsPerPage - 1;
                                            materialScrollTop++;
                                        }
                                        if (materialCursor > listSize - 1) {
                                            materialCursor = 0;
                                            materialRow = 0;
                                            materialScrollTop = 0;
                                        }
                                        showEquipInfo(materialCursor);
                                        return;
                                    }
                                    break menu;
                                case 8:
                                    tabIndex = 0;
                                    showEquipInfo(bagCursor);
                                    return;
                                case 16:
                                    tabIndex = 2;
                                    showEquipInfo(accessoryCursor);
                                    return;
                                case 262144:
                                    materialCursor = 0;
                                    materialRow = 0;
                                    materialScrollTop = 0;
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                    bagCursor = 0;
                                    bagRow = 0;
                                    bagScrollTop = 0;
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            if (visible) {
                                switch (eventCode) {
                                    case 1:
                                    case 131072:
                                        clearItemList();
                                        return;
                                    case 2:
                                        buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                        return;
                                    case 4:
                                        buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        clearItemList();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (eventCode) {
                                case 1:
                                case 131072:
                                    // Equipping needs compactLayout and a nonempty bucket;
                                    // otherwise Enter does nothing on this tab.
                                    if (compactLayout && bagInventory.getBucket(2).size() != 0) {
                                        switch (equipSlotRow) {
                                            case 0: {
                                                Item theItem = player.getWeapon();
                                                Item toEquip;
                                                // getEquipSlot must be 1 for the weapon row, 2 for
                                                // armor, 3 for shoes and 4 for the charm. A mismatch
                                                // shows a hint and leaves everything unchanged.
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 1) {
                                                    player.equipWeapon(toEquip, dialogHost);
                                                    // With a stack, one unit leaves it and the old piece
                                                    // is passed to addItem. With a single entry and an
                                                    // old piece: if the bag already holds an item of the
                                                    // old piece's name, the old piece is added and the
                                                    // chosen entry removed, pulling the cursor back if
                                                    // needed; otherwise the old piece takes the chosen
                                                    // entry's list position, so the length stays the
                                                    // same.
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                // listSize follows the clamped cursor, so it becomes
                                                                // the new last index plus one.
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            // Swapping in place keeps the cursor, row and scroll
                                                            // top valid without any adjustment.
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    // Leaving compactLayout returns to character page 1,
                                                    // since characterPage was not changed, and
                                                    // setState(0) retakes the attribute snapshot.
                                                    compactLayout = false;
                                                    setState(0);
                                                    return;
                                                }
                                                // The hint appears and the bag stays open, so the
                                                // player can pick another piece.
                                                showTitle("装配位置不对");
                                                return;
                                            }
                                            case 1: {
                                                Item theItem = player.getArmor();
                                                Item toEquip;
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 2) {
                                                    player.equipArmor(toEquip, dialogHost);
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    compactLayout = false;
                                                    setState(0);
                                                    // Armor, shoes and charm also call applyEquipScript on the
                                                    // new piece after returning to state 0; the weapon
                                                    // branch does not.
                                                    toEquip.applyEquipScript(dialogHost);
                                                    return;
                                                }
                                                showTitle("装配位置不对");
                                                return;
                                            }
                                            case 2: {
                                                Item theItem = player.getShoes();
                                                Item toEquip;
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 3) {
                                                    player.equipShoes(toEquip, dialogHost);
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    compactLayout = false;
                                                    setState(0);
                                                    toEquip.applyEquipScript(dialogHost);
                                                    return;
                                                }
                                                showTitle("装配位置不对");
                                                return;
                                            }
                                            case 3: {
                                                Item theItem = player.getCharm();
                                                Item toEquip;
                                                if ((toEquip = (Item) bagInventory.getBucket(2).elementAt(accessoryCursor)).getEquipSlot() == 4) {
                                                    player.equipCharm(toEquip, dialogHost);
                                                    if (toEquip.getQuantity() > 1) {
                                                        toEquip.setQuantity(toEquip.getQuantity() - 1);
                                                        bagInventory.addItem(theItem);
                                                    } else if (theItem != null) {
                                                        if (bagInventory.findItem(theItem.name) != null) {
                                                            bagInventory.addItem(theItem);
                                                            bagInventory.removeItem(toEquip, 1);
                                                            if (accessoryCursor > bagInventory.getBucket(2).size() - 1) {
                                                                accessoryCursor = bagInventory.getBucket(2).size() - 1;
                                                                if (accessoryCursor < 0) {
                                                                    accessoryCursor = 0;
                                                                }
                                                                listSize = accessoryCursor + 1;
                                                                accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                                                accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                                            }
                                                        } else {
                                                            bagInventory.getBucket(2).setElementAt(theItem, accessoryCursor);
                                                        }
                                                    }
                                                    compactLayout = false;
                                                    setState(0);
                                                    toEquip.applyEquipScript(dialogHost);
                                                    return;
                                                }
                                                showTitle("装配位置不对");
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        return;
                                    }
                                    break;
                                case 2:
                                    if (listSize > 0) {
                                        accessoryCursor--;
                                        accessoryScrollOffset--;
                                        if (accessoryScrollOffset < 0) {
                                            accessoryScrollOffset = 0;
                                            accessoryScrollTop--;
                                        }
                                        if (accessoryCursor < 0) {
                                            accessoryCursor = listSize - 1;
                                            accessoryScrollTop = Math.max(listSize - itemsPerPage, 0);
                                            accessoryScrollOffset = Math.min(itemsPerPage - 1, accessoryCursor);
                                        }
                                        showEquipInfo(accessoryCursor);
                                        return;
                                    }
                                    break;
                                case 4:
                                    if (listSize > 0) {
                                        accessoryCursor++;
                                        accessoryScrollOffset++;
                                        if (accessoryScrollOffset > itemsPerPage - 1) {
                                            accessoryScrollOffset = itemsPerPage - 1;
                                            accessoryScrollTop++;
                                        }
                                        if (accessoryCursor > listSize - 1) {
                                            accessoryCursor = 0;
                                            accessoryScrollOffset = 0;
                                            accessoryScrollTop = 0;
                                        }
                                        showEquipInfo(accessoryCursor);
                                        return;
                                    }
                                    break;
                                case 8:
                                    if (!compactLayout) {
                                        tabIndex = 1;
                                        showEquipInfo(materialCursor);
                                        return;
                                    }
                                    break;
                                case 16:
                                    if (!compactLayout) {
                                        tabIndex = 0;
                                        showEquipInfo(bagCursor);
                                        return;
                                    }
                                    break;
                                case 262144:
                                    // Back from compactLayout returns to the equipment page
                                    // instead of the main menu.
                                    if (compactLayout) {
                                        compactLayout = false;
                                        setState(0);
                                        return;
                                    }
                                    materialCursor = 0;
                                    materialRow = 0;
                                    materialScrollTop = 0;
                                    accessoryCursor = 0;
                                    accessoryScrollOffset = 0;
                                    accessoryScrollTop = 0;
                                    bagCursor = 0;
                                    bagRow = 0;
                                    bagScrollTop = 0;
                                    setState(8);
                                    return;
                                default:
                                    return;
                            }
                            break menu;
                        default:
                            break;
                    }
                    return;
                case 2:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                // Only subIndex 4 opens this popup. Confirm stops the music and
                                // switches to a new GameEvent(0) screen.
                                if (buttonFocus == 0) {
                                    MusicPlayer.stop();
                                    screenInfo.setScreen(new GameEvent(0));
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // Save and load both open mode 7, and subIndex stays set so mode 7
                            // knows which one was chosen.
                            switch (subIndex) {
                                case 0:
                                case 1:
                                    setState(7);
                                    return;
                                case 2:
                                    setState(9);
                                    return;
                                case 3:
                                    setState(10);
                                    return;
                                case 4:
                                    // Anchor 36 puts the popup's bottom-left corner 20 px up and
                                    // to the left of the cursor target.
                                    setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX - 20, targetOffsetY - 20, 36);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            // systemMenuCount holds the number of system entries, 5, so subIndex runs
                            // 0 to 4 with wrap.
                            subIndex = subIndex == 0 ? systemMenuCount - 1 : subIndex - 1;
                            return;
                        case 4:
                            subIndex = subIndex == systemMenuCount - 1 ? 0 : subIndex + 1;
                            return;
                        case 262144:
                            // Back resets the system row, so the menu opens on save next time.
                            subIndex = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                // Confirm rerolls cells 4 to 6 and refreshes the text for the
                                // current cell.
                                if (buttonFocus == 0) {
                                    rollTalents();
                                    showTalentInfo(talentCursor);
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // -1 表示尚未学会的天赋，需确认后学习
                            if (talentIds[talentCursor] == -1) {
                                // An empty cell needs a point and at least six levels in total
                                // across parry, dodge, hero and counter before the reroll popup
                                // opens.
                                if (player.talentPoints <= 0) {
                                    showTitle("天赋点不足");
                                    return;
                                }
                                if (player.getParryLevel() + player.getDodgeLevel() + player.getHeroLevel() + player.getCounterLevel() >= 6) {
                                    setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 3);
                                    return;
                                }
                                showTitle("先决条件不足");
                                return;
                            }
                            // A point raises the talent by one, up to level 3; at level 3 nothing
                            // is spent. Cells 2 and 3 also need parry plus dodge of at least 3.
                            if (player.talentPoints > 0) {
                                switch (talentCursor) {
                                    case 0:
                                        if (player.getParryLevel() < 3) {
                                            player.setParryLevel(player.getParryLevel() + 1);
                                            player.talentPoints--;
                                        }
                                        break;
                                    case 1:
                                        if (player.getDodgeLevel() < 3) {
                                            player.setDodgeLevel(player.getDodgeLevel() + 1);
                                            player.talentPoints--;
                                        }
                                        break;
                                    case 2:
                                        if (player.getParryLevel() + player.getDodgeLevel() >= 3) {
                                            if (player.getHeroLevel() < 3) {
                                                player.setHeroLevel(player.getHeroLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        showTitle("先决条件不足");
                                        break;
                                    case 3:
                                        if (player.getParryLevel() + player.getDodgeLevel() >= 3) {
                                            if (player.getCounterLevel() < 3) {
                                                player.setCounterLevel(player.getCounterLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        showTitle("先决条件不足");
                                        break;
                                    // Cells 4 to 6 are not tied to one talent. The value stored in
                                    // talentIds for the cell picks which talent is raised:
                                    // reckless for 4, break armor for 5, step for 6, combo for 7
                                    // and revenge for 8. Any other value spends nothing.
                                    case 4:
                                    case 5:
                                    case 6:
                                        if (talentIds[talentCursor] == 4) {
                                            if (player.getRecklessLevel() < 3) {
                                                player.setRecklessLevel(player.getRecklessLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (talentIds[talentCursor] == 5) {
                                            if (player.getBreakArmorLevel() < 3) {
                                                player.setBreakArmorLevel(player.getBreakArmorLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (talentIds[talentCursor] == 6) {
                                            if (player.getStepLevel() < 3) {
                                                player.setStepLevel(player.getStepLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (talentIds[talentCursor] == 7) {
                                            if (player.getComboLevel() < 3) {
                                                player.setComboLevel(player.getComboLevel() + 1);
                                                player.talentPoints--;
                                            }
                                            break;
                                        }
                                        if (talentIds[talentCursor] == 8 && player.getRevengeLevel() < 3) {
                                            player.setRevengeLevel(player.getRevengeLevel() + 1);
                                            player.talentPoints--;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                showTitle("天赋点不足");
                            }
                            // The text is refreshed after every attempt, whether a point was spent
                            // or not.
                            showTalentInfo(talentCursor);
                            return;
                        case 2:
                            // Up and down step two cells to move between tree rows, and they clamp
                            // instead of wrapping. For example, down from 4 gives 6, down from 3
                            // gives 5, and up from 1 gives 0.
                            talentCursor -= 2;
                            if (talentCursor <= 0) {
                                talentCursor = 0;
                            }
                            showTalentInfo(talentCursor);
                            return;
                        case 4:
                            talentCursor += 2;
                            if (talentCursor > talentCellCount - 1 - 1) {
                                talentCursor = talentCellCount - 1;
                            }
                            showTalentInfo(talentCursor);
                            return;
                        case 8:
                            // Left and right wrap across all talentCellCount cells. For example, with 7
                            // cells, left from cell 0 goes to cell 6, and right from cell 6 goes
                            // back to 0.
                            talentCursor = talentCursor == 0 ? talentCellCount - 1 : talentCursor - 1;
                            showTalentInfo(talentCursor);
                            return;
                        case 16:
                            talentCursor = talentCursor == talentCellCount - 1 ? 0 : talentCursor + 1;
                            showTalentInfo(talentCursor);
                            return;
                        case 32768:
                            // Key 32768 toggles the full-text view. Closing it calls setState(3),
                            // which reruns system script 1, and opening it hides the cursor.
                            if (talentDetailOpen) {
                                showTalentInfo(talentCursor);
                                talentDetailOpen = false;
                                setState(3);
                                return;
                            }
                            talentDetailOpen = true;
                            showTalentInfo(talentCursor);
                            setOrigin(targetOffsetX, targetOffsetY, false);
                            return;
                        case 262144:
                            // Back closes the full-text view first, and otherwise returns to the
                            // main menu with the cursor reset.
                            if (talentDetailOpen) {
                                talentDetailOpen = false;
                                setState(3);
                                return;
                            }
                            talentCursor = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    // In the recipe view, confirm tries
                                    // GameConfig.recipes[craftIndex].craft(player) and shows a
                                    // hint with the result; in the list view it enters the recipe
                                    // view.
                                    if (crafting) {
                                        if (GameConfig.recipes[craftIndex].craft(player)) {
                                            showTitle("打造成功");
                                        } else {
                                            showTitle("材料不足");
                                        }
                                    } else {
                                        crafting = true;
                                        showRecipeInfo(craftIndex);
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            if (crafting) {
                                // The recipe view offers 打造 and cancel at anchor 24, which puts
                                // the popup's right edge at the cursor target with its top level
                                // with it.
                                setItemList(new SpriteFrame[]{actionButtons[4].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 24);
                                return;
                            }
                            setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 10);
                            return;
                        case 2:
                            // The craft list uses the same scroll rule, with craftIndex as cursor,
                            // craftRow as row and craftScrollTop as scroll top.
                            craftIndex--;
                            craftRow--;
                            if (craftRow < 0) {
                                craftRow = 0;
                                craftScrollTop--;
                            }
                            if (craftIndex < 0) {
                                // The wrap uses listSize 9, as set by paint in this mode.
                                craftIndex = listSize - 1;
                                craftScrollTop = Math.max(listSize - itemsPerPage, 0);
                                craftRow = Math.min(itemsPerPage - 1, craftIndex);
                            }
                            // The text follows the view: the recipe requirements while crafting,
                            // the item's description otherwise.
                            if (crafting) {
                                showRecipeInfo(craftIndex);
                                return;
                            }
                            showItemInfo(craftIndex);
                            return;
                        case 4:
                            craftIndex++;
                            craftRow++;
                            if (craftRow > itemsPerPage - 1) {
                                craftRow = itemsPerPage - 1;
                                craftScrollTop++;
                            }
                            if (craftIndex > listSize - 1) {
                                craftIndex = 0;
                                craftScrollTop = 0;
                                craftRow = 0;
                            }
                            if (crafting) {
                                showRecipeInfo(craftIndex);
                                return;
                            }
                            showItemInfo(craftIndex);
                            return;
                        case 262144:
                            // Back leaves the recipe view first, and only then the mode.
                            if (crafting) {
                                showItemInfo(craftIndex);
                                crafting = false;
                                return;
                            }
                            setState(8);
                            craftIndex = 0;
                            craftScrollTop = 0;
                            craftRow = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                case 5:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    // Confirm runs the guide script for the chosen button. Button
                                    // 0 runs only while RolePlayingCanvas.isEnhanced() is false;
                                    // otherwise a hint is shown.
                                    switch (dragStartX) {
                                        case 0:
                                            if (!RolePlayingCanvas.isEnhanced()) {
                                                dialogHost.runScript(GameConfig.guideScripts[0], null);
                                                break;
                                            }
                                            showTitle("强化已开启");
                                            break;
                                        case 1:
                                            dialogHost.runScript(GameConfig.guideScripts[1], null);
                                            break;
                                        case 2:
                                            dialogHost.runScript(GameConfig.guideScripts[2], null);
                                            break;
                                        case 3:
                                            dialogHost.runScript(GameConfig.guideScripts[3], null);
                                            break;
                                        default:
                                            break;
                                    }
                                    // The text is refreshed so that button 0's marker follows
                                    // GameConfig.isEnabled(0).
                                    showGuideInfo(dragStartX);
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 10);
                            return;
                        case 2:
                            // Up and down step two buttons to move between the grid's rows,
                            // clamped. Down from 0 gives 2, down from 1 gives 3, down from 2 gives
                            // 3, and up from 3 gives 1.
                            dragStartX -= 2;
                            if (dragStartX <= 0) {
                                dragStartX = 0;
                            }
                            showGuideInfo(dragStartX);
                            return;
                        case 4:
                            dragStartX += 2;
                            if (dragStartX > rowCount - 1 - 1) {
                                dragStartX = rowCount - 1;
                            }
                            showGuideInfo(dragStartX);
                            return;
                        case 8:
                            // Left and right wrap through all four buttons.
                            dragStartX = dragStartX == 0 ? rowCount - 1 : dragStartX - 1;
                            showGuideInfo(dragStartX);
                            return;
                        case 16:
                            dragStartX = dragStartX == rowCount - 1 ? 0 : dragStartX + 1;
                            showGuideInfo(dragStartX);
                            return;
                        case 262144:
                            dragStartX = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 6:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // Mode 6 opens a three-button popup at anchor 6, left edge at the
                            // cursor target and vertically centred on it. Every answer just closes
                            // it.
                            setItemList(new SpriteFrame[]{actionButtons[60].getAnimation().getCurrentFrame(), actionButtons[61].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 6);
                            return;
                        case 2:
                            choiceIndex = choiceIndex == 0 ? 2 : choiceIndex - 1;
                            return;
                        case 4:
                            choiceIndex = choiceIndex == 2 ? 0 : choiceIndex + 1;
                            return;
                        case 262144:
                            choiceIndex = 0;
                            setState(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 7:
                    if (visible) {
                        switch (eventCode) {
                            case 1:
                            case 131072:
                                if (buttonFocus == 0) {
                                    if (subIndex == 0) {
                                        // subIndex, kept from the system menu, decides the action.
                                        // 0 saves to slot saveSlotCursor. 1 loads slot loadSlotCursor, but only
                                        // if that slot is filled; an empty slot just closes the
                                        // popup.
                                        dialogHost.saveGame(saveSlotCursor);
                                    } else if (subIndex == 1 && GameConfig.saveSlots[loadSlotCursor] != null) {
                                        // Loading stops the music and replaces the screen with a
                                        // GameEvent built from the chosen slot.
                                        MusicPlayer.stop();
                                        screenInfo.setScreen(new GameEvent(GameConfig.saveSlots[loadSlotCursor], false));
                                    }
                                }
                                clearItemList();
                                return;
                            case 2:
                                buttonFocus = buttonFocus == 0 ? buttonCount - 1 : buttonFocus - 1;
                                return;
                            case 4:
                                buttonFocus = buttonFocus == buttonCount - 1 ? 0 : buttonFocus + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                clearItemList();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // Enter asks for confirmation before either saving or loading.
                            setItemList(new SpriteFrame[]{actionButtons[15].getAnimation().getCurrentFrame(), actionButtons[62].getAnimation().getCurrentFrame()}, targetOffsetX, targetOffsetY, 10);
                            return;
                        case 2:
                            if (subIndex == 0) {
                                // There are three slots, 0 to 2, with wrap. Saving and loading
                                // keep separate slot cursors, saveSlotCursor and loadSlotCursor.
                                saveSlotCursor = saveSlotCursor == 0 ? 2 : saveSlotCursor - 1;
                                return;
                            }
                            if (subIndex == 1) {
                                loadSlotCursor = loadSlotCursor == 0 ? 2 : loadSlotCursor - 1;
                                return;
                            }
                            break menu;
                        case 4:
                            if (subIndex == 0) {
                                saveSlotCursor = saveSlotCursor == 2 ? 0 : saveSlotCursor + 1;
                                return;
                            }
                            if (subIndex == 1) {
                                loadSlotCursor = loadSlotCursor == 2 ? 0 : loadSlotCursor + 1;
                                return;
                            }
                            break menu;
                        case 262144:
                            // Back clears both slot cursors and returns to the system menu, where
                            // subIndex still marks save or load.
                            saveSlotCursor = 0;
                            loadSlotCursor = 0;
                            setState(2);
                            break;
                        default:
                            break;
                    }
                    return;
                case 8:
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            // The main menu entry index is used as the state number, so entries 0
                            // to 5 open states 0 to 5. mainMenuCount must match the number of
                            // entries.
                            setState(optionIndex);
                            return;
                        case 2:
                            // Up and down wrap over the mainMenuCount rows.
                            optionIndex = optionIndex == 0 ? this.mainMenuCount - 1 : optionIndex - 1;
                            return;
                        case 4:
                            optionIndex = optionIndex == this.mainMenuCount - 1 ? 0 : optionIndex + 1;
                            return;
                        case 262144:
                            optionIndex = 0;
                            // Back clears menuOpen, so this handler ignores keys until the menu is
                            // opened again, and then runs system script 2.
                            menuOpen = false;
                            dialogHost.runScript(GameConfig.systemScripts[2], null);
                            break;
                        default:
                            break;
                    }
                    return;
                case 9:
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            return;
                        case 2:
                            hoverIndex = hoverIndex == 0 ? 1 : 0;
                            return;
                        case 4:
                            hoverIndex = hoverIndex == 0 ? 1 : 0;
                            return;
                        case 8:
                            // volumeStep is a volume step from 0 to 4, and each step is worth 25,
                            // so step 3 sets volume 75 and step 4 sets 100. Reaching 0 mutes the
                            // music instead of setting volume 0.
                            volumeStep--;
                            if (volumeStep <= 0) {
                                volumeStep = 0;
                                MusicPlayer.setMuted(true);
                                return;
                            }
                            MusicPlayer.setVolume(volumeStep * 25);
                            return;
                        case 16:
                            volumeStep++;
                            // At step 4, further presses change nothing.
                            if (volumeStep > 4) {
                                volumeStep = 4;
                                return;
                            }
                            // Stepping up from mute unmutes before setting the volume, so level 25
                            // can be heard.
                            if (volumeStep == 1) {
                                MusicPlayer.setMuted(false);
                            }
                            MusicPlayer.setVolume(volumeStep * 25);
                            return;
                        case 262144:
                            hoverIndex = 0;
                            setState(2);
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    switch (eventCode) {
                        case 1:
                        case 131072:
                            return;
                        case 2:
                            // Up and down wrap infoScrollLine over all help lines, and
                            // handleKeyRepeat also routes held keys here.
                            infoScrollLine = infoScrollLine == 0 ? infoLines.length - 1 : infoScrollLine - 1;
                            return;
                        case 4:
                            infoScrollLine = infoScrollLine == infoLines.length - 1 ? 0 : infoScrollLine + 1;
                            return;
                        case 262144:
                            infoScrollLine = 0;
                            setState(2);
                            break;
                        default:
                            break;
                    }
                    return;
                default:
                    break;
            }
        }
    }

   /**
    * Forwards held keys only to the help panel, so holding up or down keeps scrolling the text.
    */
   public final void handleKeyRepeat(int key) {
      // Keys reach the menu only in mode 10, while it is open and no shop or prompt is.
      if (!this.shopOpen && !this.promptOpen && this.menuOpen && this.mode == 10) {
         this.handleKeyInput(key);
      }
   }

   /**
    * Per-tick update: advances the hint icon and the eight arrows, eases the cursor toward its
    * target, and slides the mode 8 panel up.
    */
   public final void updateAnimation() {
      // Only the hint icon and the arrows are advanced by this method; every other sprite is drawn
      // at its current frame.
      this.menuIcons[1].update();
      this.arrowIcons[0].update();
      this.arrowIcons[1].update();
      this.arrowIcons[2].update();
      this.arrowIcons[3].update();
      this.arrowIcons[4].update();
      this.arrowIcons[5].update();
      this.arrowIcons[6].update();
      this.arrowIcons[7].update();
      // ease the offsets towards their targets
      if (this.targetOffsetX != this.offsetX || this.targetOffsetY != this.offsetY) {
         // Each tick covers three quarters of the remaining distance, rounded down, on each axis
         // separately. Starting 40 px away, for example, the steps are 30, 7 and 2, leaving 1.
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

      // Only for mode 8, anchorY loses a quarter of itself each tick and is clamped to
      // screenHeight - panelHeight. Example: screen 320, panel 180 gives a rest position of 140;
      // 320 becomes 240, then 180, then 140.
      if (this.mode == 8 && this.anchorY > this.screenInfo.screenHeight - this.panelHeight) {
         this.anchorY -= this.anchorY / 4;
         if (this.anchorY <= this.screenInfo.screenHeight - this.panelHeight) {
            this.anchorY = this.screenInfo.screenHeight - this.panelHeight;
         }
      }
   }

   /**
    * Draws arrow direction, 0 to 7, at (x, y), passing the full screen size to the sprite's draw.
    */
   public final void drawArrow(Graphics g, int x, int y, int direction) {
      this.arrowIcons[direction].draw(g, this.images, x, y, 0, 0, this.screenInfo.screenWidth, this.screenInfo.screenHeight, null);
   }

   /**
    * Draws time-of-day icon clock, 0 to 3, on the top edge of the screen at x.
    */
   public final void drawClockIcon(Graphics g, int x, int y, int clock) {
      SpriteFrame frame;
      (frame = this.clockIcons[clock].getAnimation().getCurrentFrame()).draw(g, this.images, x, 0, x + frame.offsetX, 0 + frame.offsetY, frame.width, frame.height, null, null);
   }

   /**
    * Draws menuIcons[iconIndex], where iconIndex is 0 or 1, at (x, y).
    */
   public final void drawMenuIcon(Graphics g, int x, int y, int iconIndex) {
      SpriteFrame frame;
      (frame = this.menuIcons[iconIndex].getAnimation().getCurrentFrame()).draw(g, this.images, x, y, x + frame.offsetX, y + frame.offsetY, frame.width, frame.height, null, null);
   }

   /**
    * Draws a green w x h highlight box placed from (x, y) by the anchor bits, then moves the
    * cursor target to its right edge. The clip is left on the box, so callers must reset it before
    * drawing anything outside the box.
    */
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
      // The target is 2 px inside the right edge at the vertical middle, rounded toward the lower
      // half: for h 19 that is top + 10.
      this.setOrigin(left + w - 2, top + h - h / 2, true);
   }

   // Draws the item list with its three category tabs, the money display and the description.
   private void drawBagPanel(Graphics g, int x, int y, int width, int height, int firstIndex, int itemCount, int pageSize) {
      // innerY drops height / 12 below the margin, which is 17 px for a 204 px panel, to leave
      // room for the 15 px tab strip drawn above it.
      int innerX = x + cn.com.cyrotor.twof.system.GameConfig.panelMarginX + 1;
      int innerY = y + cn.com.cyrotor.twof.system.GameConfig.panelMarginY + 1 + height / 12;
      int innerW = width - (innerX - x << 1);
      // innerH leaves 8 px free under the inner area.
      int innerH = height - (innerY - y + 8);
      this.renderer.drawFrame(g, x, y, width, height, cn.com.cyrotor.twof.system.GameConfig.frameStyle, 0);
      // mode 11 lists shopStock instead of the bag. Item counts are hidden there.
      ItemBag bag = this.mode == 11 ? this.shopStock : this.bagInventory;
      g.setClip(x, y, width, height);
      g.setColor(167, 131, 73);
      g.fillRect(innerX, innerY, innerW, innerH);
      g.setColor(77, 70, 51);
      g.drawRect(innerX, innerY, innerW, innerH);
      int listX = innerX + 2;
      int listY = innerY + 2;
      int listW = innerW - 4;
      // The list box is 40 px shorter than the inner area, keeping space below it for the
      // description strip.
      int listH = innerH - 40;
      if (this.compactLayout) {
         // Frees the lower 50 pixels for the second text block, drawn at y + 115 when compactLayout is
         // set.
         listH -= 50;
      }

      g.drawRect(listX, listY, listW, listH);
      int contentX = listX + 2;
      int contentY = listY + 2;
      // The list background fills the box 2 px inside its outline.
      g.setColor(cn.com.cyrotor.twof.system.GameConfig.listBackgroundColor);
      g.fillRect(contentX, contentY, listW - 4, listH - 4);
      // tabIndex picks the open tab and its bucket. The 108-pixel strip above the list holds three
      // 36-pixel tabs.
      if (this.tabIndex == 0) {
         g.setClip(x, y, width, height);
         g.setColor(167, 131, 73);
         g.fillRect(innerX, innerY - 15, 108, 15);
         g.setColor(77, 70, 51);
         g.drawRect(innerX, innerY - 15, 108, 15);
         g.drawLine(innerX + 36, innerY - 15, innerX + 36, innerY);
         g.drawLine(innerX + 72, innerY - 15, innerX + 72, innerY);
         // Tab 0 erases the top edge under the first tab.
         g.setColor(167, 131, 73);
         g.drawLine(innerX + 1, innerY, innerX + 36 - 1, innerY);
         SpriteFrame frame;
         (frame = this.actionButtons[50].getAnimation().getCurrentFrame())
            .draw(g, this.images, innerX + 6, innerY - 13, innerX + 6 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[48].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 36, innerY - 13, innerX + 6 + 36 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[49].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72, innerY - 13, innerX + 6 + 72 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         // Gold display: the label, a ':' glyph, and the amount in red digits after it.
         frame = this.actionButtons[67].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 32, innerY - 14, innerX + 6 + 72 + 32 + frame.offsetX, innerY - 14 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.bagButtons[12].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 30 + 13, innerY - 12, innerX + 6 + 72 + 30 + 13 + frame.offsetX, innerY - 12 + frame.offsetY, frame.width, frame.height, null, null);
         cn.com.cyrotor.twof.system.GraphicsHelper.drawNumber(g, this.images, this.player.getGold(), innerX + 6 + 72 + 30 + 13 + frame.width, innerY - 12, 6, 0, this.buttonSprites, 20);
         int textX = contentX + 15;
         int rowY = y + 27;
         // Row height is 110 / pageSize: 36 px at 3 per page and 18 px at 6.
         int rowHeight = 110 / pageSize;
         rowY += 10;
         if (bag.getBucket(0).size() > 0) {
            // The highlight sits bagRow rows down and is 127 px wide and one text line tall. It is
            // drawn only when the bucket is not empty.
            this.drawFramedPanel(g, contentX + 5, rowY + this.bagRow * rowHeight - 1, 127, this.lineHeight + 2, true, 20);

            for (int index = firstIndex; index < itemCount && index < firstIndex + pageSize; index++) {
               Item item = (Item)bag.getBucket(0).elementAt(index);
               g.setClip(x, y, width, height);
               g.setColor(255, 255, 255);
               GameCanvas.drawText(g, 0, item.name, textX, rowY, 20);
               // Quantities are hidden while buying.
               if (this.mode != 11) {
                  GameCanvas.drawText(
                        g, 0, new StringBuffer().append("X ").append(item.getQuantity()).toString(), contentX + 5 + 142 - 15 - 30, rowY, 20
                     );
               }

               // mode 1 shows no price. mode 12 shows sell prices, and every other map shows buy
               // prices. A price of -1 shows a fixed label instead of a number.
               if (this.mode != 1) {
                  // mode 12 shows half the price from getHalfPrice, and the other modes the full
                  // price; -1 shows the fixed label instead.
                  int price = this.mode == 12 ? item.getHalfPrice() : item.getPrice();
                  GameCanvas.drawText(g, 0, price == -1 ? "不能交易" : new StringBuffer().append("单价:").append(price).toString(), textX + 10, rowY + this.lineHeight, 20);
               }

               rowY += rowHeight;
            }

            // Description strip: 35 px tall from y + 160, clipped to the panel width.
            g.setClip(x, y + 160, this.panelWidth2, 35);
            g.setColor(255, 255, 255);
            // bagCursor must be a valid index for the bucket here, since elementAt is called with
            // it.
            bag.getBucket(0).elementAt(this.bagCursor);
            this.drawScrollingText(g, this.descLines, x + 20, y + 160, this.panelWidth2 - 40, 35, true);
         } else {
            // Empty bucket: no highlight, and the cursor is hidden.
            this.setOrigin(x, y, false);
         }

         // The scroll bar appears only when the list is longer than a page.
         this.drawScrollBar(g, listX + listW - 8 + 2, listY, 8, listH, firstIndex, itemCount, pageSize);
      } else if (this.tabIndex == 1) {
         g.setClip(x, y, width, height);
         g.setColor(167, 131, 73);
         g.fillRect(innerX, innerY - 15, 108, 15);
         g.setColor(77, 70, 51);
         g.drawRect(innerX, innerY - 15, 108, 15);
         g.drawLine(innerX + 36, innerY - 15, innerX + 36, innerY);
         g.drawLine(innerX + 72, innerY - 15, innerX + 72, innerY);
         g.setColor(167, 131, 73);
         // Tab 1 erases the top edge over the middle tab.
         g.drawLine(innerX + 36 + 1, innerY, innerX + 72 - 1, innerY);
         SpriteFrame frame;
         (frame = this.actionButtons[47].getAnimation().getCurrentFrame())
            .draw(g, this.images, innerX + 6, innerY - 13, innerX + 6 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[51].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 36, innerY - 13, innerX + 6 + 36 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[49].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72, innerY - 13, innerX + 6 + 72 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[67].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 32, innerY - 14, innerX + 6 + 72 + 32 + frame.offsetX, innerY - 14 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.bagButtons[12].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 30 + 13, innerY - 12, innerX + 6 + 72 + 30 + 13 + frame.offsetX, innerY - 12 + frame.offsetY, frame.width, frame.height, null, null);
         cn.com.cyrotor.twof.system.GraphicsHelper.drawNumber(g, this.images, this.player.getGold(), innerX + 6 + 72 + 30 + 13 + frame.width, innerY - 12, 6, 0, this.buttonSprites, 20);
         int textX = contentX + 15;
         int rowY = y + 27;
         int rowHeight = 110 / pageSize;
         rowY += 10;
         if (bag.getBucket(1).size() > 0) {
            this.drawFramedPanel(g, contentX + 5, rowY + this.materialRow * rowHeight - 1, 127, this.lineHeight + 2, true, 20);

            for (int index = firstIndex; index < itemCount && index < firstIndex + pageSize; index++) {
               Item item = (Item)bag.getBucket(1).elementAt(index);
               g.setClip(x, y, width, height);
               g.setColor(255, 255, 255);
               GameCanvas.drawText(g, 0, item.name, textX, rowY, 20);
               if (this.mode != 11) {
                  GameCanvas.drawText(
                        g, 0, new StringBuffer().append("X ").append(item.getQuantity()).toString(), contentX + 5 + 142 - 15 - 30, rowY, 20
                     );
               }

               if (this.mode != 1) {
                  int price = this.mode == 12 ? item.getHalfPrice() : item.getPrice();
                  GameCanvas.drawText(g, 0, price == -1 ? "不能交易" : new StringBuffer().append("单价:").append(price).toString(), textX + 10, rowY + this.lineHeight, 20);
               }

               rowY += rowHeight;
            }

            g.setClip(x, y + 160, this.panelWidth2, 35);
            g.setColor(255, 255, 255);
            bag.getBucket(1).elementAt(this.materialCursor);
            this.drawScrollingText(g, this.descLines, x + 20, y + 160, this.panelWidth2 - 40, 35, true);
         } else {
            this.setOrigin(x, y, false);
         }

         this.drawScrollBar(g, listX + listW - 8 + 2, listY, 8, listH, firstIndex, itemCount, pageSize);
      } else if (this.tabIndex == 2) {
         g.setClip(x, y, width, height);
         g.setColor(167, 131, 73);
         g.fillRect(innerX, innerY - 15, 108, 15);
         g.setColor(77, 70, 51);
         g.drawRect(innerX, innerY - 15, 108, 15);
         g.drawLine(innerX + 36, innerY - 15, innerX + 36, innerY);
         g.drawLine(innerX + 72, innerY - 15, innerX + 72, innerY);
         g.setColor(167, 131, 73);
         // Tab 2 erases the top edge over the last tab.
         g.drawLine(innerX + 72 + 1, innerY, innerX + 108 - 1, innerY);
         SpriteFrame frame;
         (frame = this.actionButtons[47].getAnimation().getCurrentFrame())
            .draw(g, this.images, innerX + 6, innerY - 13, innerX + 6 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[48].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 36, innerY - 13, innerX + 6 + 36 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[52].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72, innerY - 13, innerX + 6 + 72 + frame.offsetX, innerY - 13 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.actionButtons[67].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 32, innerY - 14, innerX + 6 + 72 + 32 + frame.offsetX, innerY - 14 + frame.offsetY, frame.width, frame.height, null, null);
         frame = this.bagButtons[12].getAnimation().getCurrentFrame();
         frame.draw(g, this.images, innerX + 6 + 72 + 30 + 13, innerY - 12, innerX + 6 + 72 + 30 + 13 + frame.offsetX, innerY - 12 + frame.offsetY, frame.width, frame.height, null, null);
         cn.com.cyrotor.twof.system.GraphicsHelper.drawNumber(g, this.images, this.player.getGold(), innerX + 6 + 72 + 30 + 13 + frame.width, innerY - 12, 6, 0, this.buttonSprites, 20);
         int textX = contentX + 15;
         int rowY = y + 27;
         // Only tab 2 shrinks its row spacing when compactLayout is set. Example: pageSize 5 gives rows
         // of 22 pixels, or 12 with compactLayout. Tabs 0 and 1 always divide 110.
         int areaHeight = 130;
         if (this.compactLayout) {
            areaHeight -= 50;
         }

         // With the page sizes paint uses here, rows are 110 / 6 = 18 px normally and 60 / 3 = 20
         // px in compactLayout.
         int rowHeight = (areaHeight - 20) / pageSize;
         rowY += 10;
         if (bag.getBucket(2).size() > 0) {
            this.drawFramedPanel(g, contentX + 5, rowY + this.accessoryScrollOffset * rowHeight - 1, 127, this.lineHeight + 2, true, 20);

            for (int index = firstIndex; index < itemCount && index < firstIndex + pageSize; index++) {
               Item item = (Item)bag.getBucket(2).elementAt(index);
               g.setClip(x, y, width, height);
               g.setColor(255, 255, 255);
               GameCanvas.drawText(g, 0, item.name, textX, rowY, 20);
               if (this.mode != 11) {
                  GameCanvas.drawText(
                        g, 0, new StringBuffer().append("X ").append(item.getQuantity()).toString(), contentX + 5 + 142 - 15 - 30, rowY, 20
                     );
               }

               if (this.mode != 1) {
                  int price = this.mode == 12 ? item.getHalfPrice() : item.getPrice();
                  GameCanvas.drawText(g, 0, price == -1 ? "不能交易" : new StringBuffer().append("单价:").append(price).toString(), textX + 10, rowY + this.lineHeight, 20);
               }

               rowY += rowHeight;
            }

            g.setClip(x, y + 160, this.panelWidth2, 35);
            g.setColor(255, 255, 255);
            bag.getBucket(2).elementAt(this.accessoryCursor);
            // compactLayout shows the equipped piece from altLines at y + 115, above a black rule
            // at y + 152, and the bag entry from descLines below the rule.
            if (this.compactLayout) {
               g.setClip(x, y, this.panelWidth2, this.panelHeight);
               g.setColor(0);
               g.fillRect(x + 20, y + 152, this.panelWidth2 - 40, 2);
               // With compactLayout set, two text blocks are drawn. Only the one with more lines gets
               // the final flag true; on a tie that is descLines.
               if (this.altLines.length > this.descLines.length) {
                  this.drawScrollingText(g, this.descLines, x + 20, y + 160, this.panelWidth2 - 40, 35, false);
                  this.drawScrollingText(g, this.altLines, x + 20, y + 115, this.panelWidth2 - 40, 35, true);
               } else {
                  this.drawScrollingText(g, this.altLines, x + 20, y + 115, this.panelWidth2 - 40, 35, false);
                  this.drawScrollingText(g, this.descLines, x + 20, y + 160, this.panelWidth2 - 40, 35, true);
               }
            } else {
               this.drawScrollingText(g, this.descLines, x + 20, y + 160, this.panelWidth2 - 40, 35, true);
            }
         } else {
            // An empty bucket gets no highlight, but with compactLayout set it still draws the divider
            // and the altLines block.
            this.setOrigin(x, y, false);
            // The empty-bucket branch sets the same description clip as the full branch before it
            // decides whether to draw the compact block.
            g.setClip(x, y + 160, this.panelWidth2, 35);
            g.setColor(255, 255, 255);
            if (this.compactLayout) {
               g.setClip(x, y, this.panelWidth2, this.panelHeight);
               g.setColor(0);
               g.fillRect(x + 20, y + 152, this.panelWidth2 - 40, 2);
               this.drawScrollingText(g, this.altLines, x + 20, y + 115, this.panelWidth2 - 40, 35, false);
            }
         }

         this.drawScrollBar(g, listX + listW - 8 + 2, listY, 8, listH, firstIndex, itemCount, pageSize);
      }
   }

    /**
     * Draws a vertical scroll bar, always 8 px wide, only when contentHeight exceeds viewHeight.
     * Every caller here passes entry counts rather than pixels for the last three values.
     */
    private void drawScrollBar(Graphics g, int x, int y, int width, int height, int scrollY, int contentHeight, int viewHeight) {
        if (contentHeight > viewHeight) {
            g.setClip(x, y, 8, height);
            g.setColor(167, 131, 73);
            g.fillRect(x, y, 8, height);
            g.setColor(GameConfig.fillColor);
            g.fillRect(x + 2, y + 2, 4, height - 4);
            g.setColor(77, 70, 51);
            g.drawRect(x, y, 7, height - 1);

            // Thumb length is viewHeight * 39 / contentHeight, with a minimum of 5: 6 of 9 entries
            // give 26 px, and 5 of 6 give 32 px.
            int scrollBarThickness = viewHeight * 39 / contentHeight;
            if (scrollBarThickness < 5) {
                scrollBarThickness = 5;
            }
            // The thumb moves along the track in proportion to scrollY over the largest possible
            // scroll top. For example, height 120, thumb 26, and scrollY 3 of 9 - 6 give 3 * 92 /
            // 3 = 92, placing it at y + 94, which is exactly the clamp limit y + 120 - 26.
            int thumbY = y + 2 + scrollY * (height - 2 - scrollBarThickness) / (contentHeight - viewHeight);
            if (thumbY > y + height - scrollBarThickness) {
                thumbY = y + height - scrollBarThickness;
            }

            this.renderer.drawScrollThumb(g, x + 2, thumbY, contentHeight, viewHeight);
        }
    }

    /**
     * Draws the open popup: a box sized to its widest button, the buttons stacked in equal slots,
     * and a highlight on selected. It draws nothing unless visible is set.
     */
    private void drawItemBox(Graphics g, SpriteFrame[] buttons, int selected, int x, int y, int anchor) {
        if (visible) {
            // `width + paddingX << 1` parses as (width + paddingX) << 1, so the box is twice the
            // widest button plus its padding: a 40 px button with padding 4 gives 88.
            int width = buttons[0].width + GameConfig.paddingX << 1;

            int height;
            for (int i = 0; i < buttons.length - 1; i++) {
                if (buttons[i + 1].width + GameConfig.paddingX << 1 > width) {
                    width = buttons[i + 1].width + GameConfig.paddingX << 1;
                }
            }

            // Height gives each button a slot of button 0's height plus 2, plus one spare slot and
            // the vertical padding; every row is taken to be as tall as button 0.
            height = (buttons.length + 1) * (buttons[0].height + 2) + (GameConfig.paddingY << 1);
            // The anchor bits work as in drawFramedPanel: 8 right edge, 1 centred, 32 bottom edge,
            // 2 middle. With anchor 10, the box's right edge sits at x and it is vertically
            // centred on y.
            int boxX = x - ((anchor & 8) != 0 ? width : (anchor & 1) != 0 ? width >> 1 : 0);
            int boxY = y - ((anchor & 32) != 0 ? height : (anchor & 2) != 0 ? height >> 1 : 0);
            this.renderer.drawFrame(g, boxX, boxY, width, height, GameConfig.boxStyle, 0);
            int centerX = boxX + (width >> 1);
            int currentY = boxY + GameConfig.marginTop;
            // Rows sit at the n + 1 slice boundaries of the height less both top margins, and
            // currentY advances before each row.
            int itemOffset = (height - (GameConfig.marginTop << 1)) / (buttons.length + 1);

            for (int idx = 0; idx < buttons.length; idx++) {
                currentY += itemOffset;
                if (idx == selected) {
                    // The highlight is 6 px wider and 1 px taller than the button and centred on
                    // it.
                    drawFramedPanel(g, centerX - buttons[idx].width / 2 - 3, currentY - buttons[idx].height / 2 - 1, buttons[idx].width + 6, buttons[idx].height + 1, true, 20);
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

    /**
     * Draws lines in a clipped box. When they overflow and autoScroll is set, it also drives the
     * shared scroll: a 2000 ms pause at the top, then 3 px per call down to the end, a 1500 ms
     * pause, and a jump back to the top. Text that fits is drawn without moving.
     */
    private void drawScrollingText(Graphics g, String[] lines, int x, int y, int width, int height, boolean autoScroll) {
        // Each line takes lineHeight + 5 px, so 4 lines need 92 px and will scroll inside a 35 px
        // strip.
        int totalHeight = lines.length * (lineHeight + 5);
        g.setClip(x - 1, y - 1, width + 1, height + 1);
        g.setColor(255, 255, 255);
        if (totalHeight > height) {
            // All lines are drawn shifted by scrollPos and the clip hides whatever falls outside.
            // With autoScroll false the text still follows the shared scrollPos, moved by another
            // block's call.
            drawTextLines(g, lines, 0, lines.length, x, y - scrollPos, lineHeight + 5, GameCanvas.defaultFont);
            if (autoScroll) {
                // Pause at the top, scroll down, pause at the bottom, then restart
                if (scrollFromTop) {
                    frameTimer.setDuration(2000L);
                    frameTimer.reset();
                    frameTimer.start();
                    scrollFromTop = false;
                    scrollAtEnd = false;
                }

                if (!scrollFromTop && !scrollAtEnd && frameTimer.getRemaining() == 0L) {
                    scrollPos += 3;
                    // Clamped so the last line ends at the bottom: 92 px of text in a 35 px strip
                    // stops at scrollPos 57.
                    if (scrollPos > totalHeight - height) {
                        scrollPos = totalHeight - height;
                        scrollFromTop = false;
                        scrollAtEnd = true;
                        frameTimer.setDuration(1500L);
                        frameTimer.reset();
                        frameTimer.start();
                    }
                }

                // After the bottom pause the text restarts, and scrollFromTop makes the next call
                // begin the top pause.
                if (frameTimer.getRemaining() == 0L && scrollAtEnd) {
                    scrollFromTop = true;
                    scrollPos = 0;
                }
            }
        } else {
            drawTextLines(g, lines, 0, lines.length, x, y, lineHeight + 5, GameCanvas.defaultFont);
        }

    }

    /**
     * Draws lines downward from y at lineHeight steps. Lines starting with 套装 turn green and lines
     * starting with a space turn white; any other line keeps the colour left by the line before it
     * or by the caller.
     */
    private static void drawTextLines(Graphics graphics, String[] lines, int startLine, int lineCount, int x, int y, int lineHeight, Font font) {
        graphics.setFont(font);
        int drawnLines = 0;
        int firstLine = Math.max(0, 0);
        // lineCount is capped at the array length.
        int endLine = Math.min(firstLine + lineCount, lines.length);

        for (int i = firstLine; i < endLine; ++i) {
            if (lines[i].startsWith("套装")) {
                graphics.setColor(65280);
            } else if (lines[i].startsWith(" ")) {
                graphics.setColor(16777215);
            }

            GameCanvas.drawText(graphics, 0, lines[i], x, y + drawnLines * lineHeight, 20);
            ++drawnLines;
        }

    }

    /**
     * Spends one live attribute point on stat id 0 to 3, if any remain. Once none remain, it opens
     * the confirm popup with anchor 36, 20 px up and to the left of the cursor target.
     */
    private void adjustStat(int id) {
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

        // The check runs after the spend, so the popup appears on the press that uses the last
        // point.
        if (this.player.attributePoints == 0) {
            setItemList(new SpriteFrame[]{this.actionButtons[15].getAnimation().getCurrentFrame(), this.actionButtons[62].getAnimation().getCurrentFrame()}, this.targetOffsetX - 20, this.targetOffsetY - 20, 36);
        }

    }

    // Fills slots 4..6 with three distinct random values
    private void rollTalents() {
        // Each of slots 4 to 6 is drawn in turn until it gets a value not held by any of the three
        // slots.
        for (int i = 4; i < 7; i++) {
            // The slot is cleared first so its own old value does not block a repeat. Later slots
            // still hold their previous rolls while this one is drawn, so those values are
            // rejected as well.
            this.talentIds[i] = -1;

            // Ends only once randomInt returns a value not already held in slots 4..6.
            while (true) {
                int value = MathUtil.randomInt(4, 8);

                boolean duplicate = false;
                for (int j = 4; j < 7; j++) {
                    if (value == this.talentIds[j]) {
                        duplicate = true;
                        break;
                    }
                }

                if (!duplicate) {
                    this.talentIds[i] = value;
                    break;
                }
            }
        }

        // The rolls are also stored on the player.
        this.player.rolledTalentA = this.talentIds[4];
        this.player.rolledTalentB = this.talentIds[5];
        this.player.rolledTalentC = this.talentIds[6];
        // All five rollable talents drop to level 0, so levels in talents that are no longer
        // offered are lost.
        this.player.setComboLevel(0);
        this.player.setStepLevel(0);
        this.player.setBreakArmorLevel(0);
        this.player.setRecklessLevel(0);
        this.player.setRevengeLevel(0);
    }

    /**
     * Undoes point spending by writing back the snapshot taken by commitAttributes.
     */
    private void restoreAttributes() {
        this.player.setStrength(this.playerStr);
        this.player.setEndurance(this.playerEnd);
        this.player.setConstitution(this.playerCon);
        this.player.setWillpower(this.playerWil);
        this.player.attributePoints = this.pendingPoints;
    }

    /**
     * Takes a new snapshot of the four attributes and the unspent points, so later restores keep
     * the points spent so far. It also makes pendingPoints equal to player.attributePoints, which
     * lets the page be left without another question.
     */
    private void commitAttributes() {
        this.playerStr = this.player.getStrength();
        // playerEnd holds endurance in this snapshot.
        this.playerEnd = this.player.getEndurance();
        this.playerCon = this.player.getConstitution();
        this.playerWil = this.player.getWillpower();
        this.pendingPoints = this.player.attributePoints;
    }

    /**
     * Rewinds the hint icon to frame 0 for a single pass and prepares it, so updateAnimation plays
     * it again from the start.
     */
    public final void restartHintIcon() {
        menuIcons[1].setIndex(0);
        menuIcons[1].setLoops(1);
        menuIcons[1].reset();
        menuIcons[1].prepare();
    }

    /**
     * Opens the shop at its buy/sell chooser and closes the other layers. bag becomes shopStock,
     * and isTrader highlights buy (row 0) or sell (row 1). The cursors of all three tabs are reset
     * and the chooser panel is sized 100 x 70; the mode itself is set only once a row is chosen.
     */
    public final void enterTrade(ItemBag bag, boolean isTrader) {
        this.shopStock = bag;
        this.tabNames = new String[]{"购买", "卖出"};
        this.visible = false;
        this.menuOpen = false;
        this.promptOpen = false;
        this.shopOpen = true;
        this.choosingTrade = true;
        this.menuIndex = isTrader ? 0 : 1;
        this.panelWidth2 = 100;
        this.panelHeight = 70;
        this.tabIndex = 0;
        this.bagCursor = 0;
        this.materialCursor = 0;
        this.accessoryCursor = 0;
        this.bagScrollTop = 0;
        this.materialScrollTop = 0;
        this.accessoryScrollTop = 0;
        this.bagRow = 0;
        this.materialRow = 0;
        this.accessoryScrollOffset = 0;
    }

    /**
     * Opens the two-option prompt with labels firstTab and secondTab, closing the menu and shop
     * layers. Confirming a row runs the matching script through dialogHost.
     */
    public final void enterDialog(String firstTab, String firstOptionScript, String secondTab,
                                  String secondOptionScript) {
        this.firstOptionScript = firstOptionScript;
        this.secondOptionScript = secondOptionScript;
        this.tabNames = new String[]{firstTab, secondTab};
        this.visible = false;
        this.menuOpen = false;
        this.shopOpen = false;
        this.promptOpen = true;
        this.isLoading = false;
        this.menuIndex = 0;
        this.panelWidth2 = 100;
        this.panelHeight = 70;
    }

}
