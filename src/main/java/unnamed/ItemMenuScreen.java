package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.SystemContext;
import javax.microedition.lcdui.Image;

/**
 * Every frame, string and timer is built up front in the constructor, and the initial state is
 * entered only after all of them exist.
 */
public final class ItemMenuScreen {

    // ── 资源 ────────────────────────────────────────────
    private Image[]  images;

    /**
     * White set: digits 0–9 plus '%', '/', ':' and '-', fourteen frames in all.
     */
    private SpriteFrame[] bagButtons;     // 白色数字及符号
    /**
     * Green set: digits 0–9 plus '%' and '/', twelve frames in all.
     */
    private SpriteFrame[] greenIcons;     // 绿色数字及符号
    /**
     * Red set: digits 0–9 plus '%' and '/', twelve frames in all.
     */
    private SpriteFrame[] buttonSprites;  // 红色数字及符号
    private SpriteFrame[] bigDigitIcons;  // 大字数字
    private SpriteFrame[] bodyFrames;     // 时段图标：正午、黄昏、深夜、黎明

    private SpriteFrame[] lockedSlots;    // 菜单图标、提示图标

    private SpriteFrame[] actionButtons;  // 菜单文字与标签图片

    private SpriteFrame[] arrowIcons;     // 方向指示

    private SpriteFrame   currentPanel;   // 指示物
    /**
     * Thirty-four frames. Slots 30–33 are the set icons, and 31–33 line up with the set order in
     * setItemNames.
     */
    private SpriteFrame[] bagSlots;       // 装备标识、条形与套装图标
    private TextItem[]    textItems;
    private SystemContext systemContext;

    private int LIST_COLS = 6;
    /**
     * One column fewer than LIST_COLS.
     */
    private int LIST_COLS_USABLE = 5;
    private int LIST_VISIBLE = 4;
    private int slotsPerPage;
    private int itemsPerPage;
    private int LIST_WIDTH = 45;
    private int LIST_HEIGHT = 180;

    public  int[] slotMap = {0, 1, 2, 3, -1, -1, -1};

    // ── 状态 ────────────────────────────────────────────
    private int state = 8;
    private int tab2LastFocus = 7;   // 上次Tab2焦点
    private int menuIndex;
    private int subMenuIndex;
    private int itemIndex;
    private int tabIndex;
    private int pageIndex;
    private int pageCount;
    private int scrollOffset;
    private int cursorRow;
    private int cursorColumn;
    private int selectedSlot;
    private int selectedCount;
    private int listTop;
    private int listBottom;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int frameCounter;
    private int blinkCounter;
    private int animationStep;
    private int optionIndex;
    private int optionCount;
    private int confirmIndex;
    private int resultCode;
    private int goldAmount;
    private int talentIndex;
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
    private int equipIndex;
    private int materialIndex;
    private int propIndex;
    private int attributeIndex;
    private int attributePoints;
    private int visibleRows = 4;

    private boolean isActive = true;
    public  boolean finished;
    public  boolean paused;
    public  boolean dialogOpen;
    public  boolean confirmOpen;
    private boolean detailMode;
    private boolean confirmMode;
    private boolean resultMode;
    private boolean scrolling;
    private boolean soundOn;
    private boolean needsRedraw = true;
    private boolean popupVisible;
    private boolean compactLayout;

    // ── 文本 ────────────────────────────────────────────
    private TextPager menuFrame;
    private String[][] menuTexts;
    private String[][] detailTexts;
    private String[][] helpTexts;
    private String[]   optionLabels;
    private String[]   hintLabels;
    /**
     * Nine names: three slots times three sets. Each slot group lists the sets as 秘银, 斗士, 君王, the
     * same order as bagSlots 31–33. So index = slot * 3 + set; for example, 4 = slot 1, set 1 =
     * "斗士之护".
     */
    private String[]   setItemNames = {"秘银之刺", "狂暴斗士", "君王之剑",
            "秘银链甲", "斗士之护", "君王之铠",
            "秘银之足", "斗士钢靴", "君王之履"};
    private String     footerText;
    private String[]   infoLines;
    private int textLineCount;
    private int textPage;
    private int textPageCount;
    private int textScroll;
    private int textTimer;

    private IntervalTimer blinkTimer;
    private IntervalTimer scrollTimer;
    private MainCanvas canvas;
    private int lineHeight;
    private int charWidth;

    // ── 源数据 ──────────────────────────────────────────
    private PlayerStats player;
    private ItemBag     bagInventory;
    private ItemBag     dataB;

    // ── 外部 ────────────────────────────────────────────
    private RolePlayingCanvas dialogHost;
    private String[] messageLines;
    private int      messageIndex;
    private String   firstOptionLabel;
    private String   secondOptionLabel;

    // ═══════════════════════════════════════════════════════════
    //  构造
    // ═══════════════════════════════════════════════════════════
    public ItemMenuScreen(SpriteBank res, Image[] texSheet,
                       RolePlayingCanvas dialogHost,
                       PlayerStats player) {
        // Keeps the caller's array itself, not a copy. Later changes to that array are seen here.
        this.images    = texSheet;

        this.dialogHost = dialogHost;
        this.player    = player;

        this.canvas = MainCanvas.getInstance();
        this.systemContext = GameConfig.getContext();
        // Measured once from the canvas font, using a single full-width glyph.
        this.charWidth = MainCanvas.font.stringWidth("汉");
        // This value is fixed and does not come from the font, unlike charWidth.
        this.lineHeight = 18;
        // Only scrollTimer is started in the constructor. blinkTimer is created but left for later
        // code to start.
        this.blinkTimer = new IntervalTimer(1500L);
        this.scrollTimer = new IntervalTimer(800L);
        this.scrollTimer.start();

        // 数字图片
        this.bagButtons = new SpriteFrame[14];
        this.greenIcons = new SpriteFrame[12];
        this.buttonSprites = new SpriteFrame[12];
        this.bigDigitIcons = new SpriteFrame[10];

        // Index i of each digit array is the frame for digit i. The big-digit array is exactly ten
        // long and has no symbol frames.
        for (int i = 0; i < 10; i++) {
            this.bagButtons[i] = res.loadFrame("白色"+i);
            this.greenIcons[i] = res.loadFrame("绿色"+i);
            this.buttonSprites[i] = res.loadFrame("红色"+i);
            this.bigDigitIcons[i] = res.loadFrame("大字"+i);
        }

        // Symbol frames follow the digits at 10 and up: 10 '%', 11 '/', 12 ':', 13 '-'. Only the
        // white array has ':' and '-'. Asking the green or red arrays for index 12 or 13 throws
        // ArrayIndexOutOfBoundsException.
        bagButtons[10] = res.loadFrame("白色%");
        bagButtons[11] = res.loadFrame("白色/");
        bagButtons[12] = res.loadFrame("白色:");
        bagButtons[13] = res.loadFrame("白色-");

        greenIcons[10] = res.loadFrame("绿色%");
        greenIcons[11] = res.loadFrame("绿色/");

        buttonSprites[10] = res.loadFrame("红色%");
        buttonSprites[11] = res.loadFrame("红色/");

        // 加载时段图标
        this.bodyFrames    = new SpriteFrame[4];
        bodyFrames[0] = res.loadFrame("正午");
        bodyFrames[1] = res.loadFrame("黄昏");
        bodyFrames[2] = res.loadFrame("深夜");
        bodyFrames[3] = res.loadFrame("黎明");

        this.lockedSlots = new SpriteFrame[2];

        this.lockedSlots[0] = res.loadFrame("菜单图标");
        this.lockedSlots[1] = res.loadFrame("提示图标");

        // 加载菜单文字与标签图片
        this.actionButtons   = new SpriteFrame[68];
        
        // The position in this array is what identifies a frame, not the load order, which jumps
        // between indices here. Slots 17–19 are never assigned in this constructor and stay null.
        // 67 is the highest usable index.
        this.actionButtons[0]  = res.loadFrame("人物");
        this.actionButtons[6]  = res.loadFrame("回顾");

        this.actionButtons[1]  = res.loadFrame("物品");
        this.actionButtons[3]  = res.loadFrame("天赋");
        this.actionButtons[4]  = res.loadFrame("打造");
        this.actionButtons[5]  = res.loadFrame("祈祷");
        this.actionButtons[7]  = res.loadFrame("附魔");

        this.actionButtons[2]  = res.loadFrame("系统");
        this.actionButtons[8]  = res.loadFrame("存储进度");
        this.actionButtons[9]  = res.loadFrame("读取进度");
        this.actionButtons[10] = res.loadFrame("设置");
        this.actionButtons[11] = res.loadFrame("帮助");
        this.actionButtons[12] = res.loadFrame("主菜单");
        this.actionButtons[13] = res.loadFrame("声音");

        this.actionButtons[14] = res.loadFrame("浅红未分配");
        this.actionButtons[15] = res.loadFrame("白色确定");

        this.actionButtons[16] = res.loadFrame("关");


        this.actionButtons[20] = res.loadFrame("塞蒙");
        this.actionButtons[21] = res.loadFrame("级");
        this.actionButtons[22] = res.loadFrame("经验");
        this.actionButtons[23] = res.loadFrame("灰色属性");
        this.actionButtons[24] = res.loadFrame("灰色状态");
        this.actionButtons[25] = res.loadFrame("灰色技能");
        this.actionButtons[26] = res.loadFrame("白色属性");
        this.actionButtons[27] = res.loadFrame("白色状态");
        this.actionButtons[28] = res.loadFrame("白色技能");
        this.actionButtons[29] = res.loadFrame("绿色攻");
        this.actionButtons[30] = res.loadFrame("绿色防");
        this.actionButtons[31] = res.loadFrame("绿色招");
        this.actionButtons[32] = res.loadFrame("绿色闪");
        this.actionButtons[33] = res.loadFrame("白色Hit");
        this.actionButtons[34] = res.loadFrame("白色攻击");
        this.actionButtons[35] = res.loadFrame("白色EN");
        this.actionButtons[36] = res.loadFrame("白色HP");
        this.actionButtons[37] = res.loadFrame("白色回复");

        this.actionButtons[38] = res.loadFrame("绿色攻击");
        this.actionButtons[39] = res.loadFrame("绿色EN");
        this.actionButtons[40] = res.loadFrame("绿色HP");
        this.actionButtons[41] = res.loadFrame("绿色回复");

        this.actionButtons[42] = res.loadFrame("红色未分配");
        this.actionButtons[43] = res.loadFrame("红色翻页");

        this.actionButtons[44] = res.loadFrame("浅红声音");
        this.actionButtons[45] = res.loadFrame("浅红打造");
        this.actionButtons[46] = res.loadFrame("浅红附魔");

        this.actionButtons[47] = res.loadFrame("灰色道具");
        this.actionButtons[48] = res.loadFrame("灰色材料");
        this.actionButtons[49] = res.loadFrame("灰色装备");

        this.actionButtons[50] = res.loadFrame("白色道具");
        this.actionButtons[51] = res.loadFrame("白色材料");
        this.actionButtons[52] = res.loadFrame("白色装备");

        this.actionButtons[53] = res.loadFrame("浅红帮助");
        this.actionButtons[54] = res.loadFrame("浅红力量");
        this.actionButtons[55] = res.loadFrame("浅红体力");
        this.actionButtons[56] = res.loadFrame("浅红强韧");
        this.actionButtons[57] = res.loadFrame("浅红意志");

        this.actionButtons[58] = res.loadFrame("白色进度");
        this.actionButtons[59] = res.loadFrame("白色回顾");
        this.actionButtons[60] = res.loadFrame("白色播放");
        this.actionButtons[61] = res.loadFrame("白色删除");

        this.actionButtons[62] = res.loadFrame("白色取消");
        
        this.actionButtons[63]  = res.loadFrame("强化");
        this.actionButtons[64] = res.loadFrame("丰收");
        this.actionButtons[65]  = res.loadFrame("新生");
        this.actionButtons[66] = res.loadFrame("悔悟");
        this.actionButtons[67] = res.loadFrame("金");

        this.currentPanel = res.loadFrame("指示物");

        // 加载标识、条形与套装图标
        this.bagSlots = new SpriteFrame[34];
        this.bagSlots[0] = res.loadFrame("暗红三角箭头");
        this.bagSlots[1] = res.loadFrame("武器标识");
        this.bagSlots[2] = res.loadFrame("上衣标识");
        this.bagSlots[3] = res.loadFrame("鞋子标识");
        // Loaded out of order on purpose of indexing only: 4–7 are all filled, and every index
        // from 0 to 33 gets a frame.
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

        

        // Slots 0–3 are the four straight directions and 4–7 are the diagonals.
        this.arrowIcons = new SpriteFrame[8];
        this.arrowIcons[0] = res.loadFrame("上指示");
        this.arrowIcons[1] = res.loadFrame("下指示");
        this.arrowIcons[2] = res.loadFrame("左指示");
        this.arrowIcons[3] = res.loadFrame("右指示");
        this.arrowIcons[4] = res.loadFrame("左上指示");
        this.arrowIcons[5] = res.loadFrame("右上指示");
        this.arrowIcons[6] = res.loadFrame("左下指示");
        this.arrowIcons[7] = res.loadFrame("右下指示");
        // Only the eight direction frames get prepare() in this constructor.
        this.arrowIcons[0].prepare();
        this.arrowIcons[1].prepare();
        this.arrowIcons[2].prepare();
        this.arrowIcons[3].prepare();
        this.arrowIcons[4].prepare();
        this.arrowIcons[5].prepare();
        this.arrowIcons[6].prepare();
        this.arrowIcons[7].prepare();

        // Runs after every frame is loaded and before the inventory reference, the detail pager
        // and setState(8). The initial state is entered last, once all of these are set.
        this.loadStrings();
        // 同步背包参考
        this.bagInventory = player.getInventory();

        // 详情文字分页
        this.infoLines = new TextPager(
            GameConfig.pagerChars, 140, 3200, 5, MainCanvas.font
        ).paginate(1);

        // 进入初始状态
        this.setState(8);
    }

}
