/*
 * Runs a battle screen. The battle is loaded in numbered steps, which build the hero, up to two
 * monsters, menus, images and layout. Each tick, update reads the last key, runs queued script
 * statements, updates the units, re-sorts them by depth and eases the camera. paint draws a
 * skewed, shaking floor with the units, status panels, menus, dialog and prompts over it.
 * runScript runs script text that drives the dialog, event flags, key waits, music and info text,
 * and can queue statements for update to run one by one. setInBattle and setState move between
 * fighting (state 0), the victory panel (1) and defeat (2), and exitBattle returns either to
 * parentScreen or to a new GameEvent.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import cn.com.cyrotor.twof.system.MusicPlayer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightCanvas extends BaseCanvas implements GameContext {
    private TextBox dialogBox;                 // 对话框
    private RolePlayingCanvas parentScreen;     // 父画布
    private PlayerStats player;                  // 玩家角色

    private PlayerUnit hero;                 // 英雄单位
    private Combatant activeUnit;                    // 行动单位

    
    /**
     * Takes 0 while fighting, 1 while the victory panel shows and 2 after defeat; it is changed
     * only through setState.
     */
    private int state;                          // 状态
    
    private Monster[] enemyUnits;               // 敌人单位
    private Combatant[] battleUnits;               // 战斗单位

    private String[] rewardLines;               // 奖励文本
    private String[] levelLines;               // 升级文本
    /**
     * While true, runScript queues statements instead of running them, and update does not drain
     * the queue.
     */
    private boolean scriptListOpen;                // 脚本列表是否打开

    
    private SpriteBank uiAnimation;        // 界面动画器
    private BattleMenu battleMenu;            // 战斗菜单
    private SpriteBank simonAnimation;        // 西蒙动画器
    private SpriteBank portraitAnimation; // 头像动画器
    private SpriteBank magicAnimation;    // 武功动画器
    private SpriteBank[] enemyAnimations;      // 敌人动画器
    private SpriteBank[] npcAnimations;      // 非玩家角色动画器
    private GraphicsHelper uiRenderer;                  // UI渲染器
    private Logger variables;                 // 变量

    private GameCanvas gameCanvas;                       // 游戏画布
    private Image battleBuffer;               // 战斗缓冲
    private Graphics battleGraphics;                      // 战斗图形
    private Image[] uiImages;                   // 界面图像

    /**
     * Fighter sprite images shared by every unit; an entry is decoded only if the hero or an enemy
     * needs it.
     */
    private Image[] fighterImages;
    /**
     * Battlefield layers: 0 the background, 1 the floor drawn with skew, 2 a strip at depth 10
     * drawn behind the units, and 3 a strip at the floor's full depth drawn in front of them.
     */
    private Image[] battlefieldImages; 

    /**
     * Images used by the player and NPC portrait banks for the dialog box.
     */
    private Image[] portraitImages;
    /**
     * Cached sizes of each layer; the height of layer 1 is the floor depth that all of paint's
     * perspective arithmetic divides by.
     */
    private int[] battlefieldWidths;
    private int[] battlefieldHeights;
    private int bufferWidth;                      // 缓冲宽度
    private int horizontalAngle;                              // 水平角度
    private int verticalAngle;                              // 垂直角度

    /**
     * 0 for the forest, 1 for fogforest, 2 for the tower; it picks the battlefield file and which
     * layers are loaded and drawn.
     */
    private int battlefieldType;
    private int scrollDelta;                               // 滚动增量
    private int scrollFrames;                               // 滚动帧数
    private int scrollX;                               // 滚动位置
    
    /**
     * Each entry is an Object[] holding a statement and the context it was queued with.
     */
    private Vector pendingScripts;                 // 挂起脚本
    private Hashtable scriptCache;                 // 脚本缓存
    private boolean inBattle;                               // 战斗中
    /**
     * True from openScriptList until its conditions pass; while true, statements inside the list
     * are dropped rather than queued.
     */
    private boolean scriptListSkipping;                           // 脚本列表跳过
    private CountdownTimer groundShakeTimer;                       // 震动计时器
    private CountdownTimer resultTimer;                       // 结果计时器
    private CountdownTimer scriptWaitTimer;                  // 脚本等待计时器
    private CountdownTimer hitFlashTimer;                  // 命中闪烁计时器
    private CountdownTimer critFlashTimer;                       // 闪烁计时器
    private int playerLevel;                              // 玩家等级
    
    private int pressedKey;                          // 按下的键
    /**
     * Bit set of the keys a script's waitForKey accepts; while nonzero, scripts and units are held
     * and paint shows waitKeyText.
     */
    private int waitKeyMask;                               // 等待按键掩码
    private int bannerSkill;                               // 绝技横幅
    private boolean waitingForKey;                             // 等待按键
    private Vector drops;                           // 掉落
    private String portraitIds;                          // 头像编号列表
    private String infoText;                          // 信息文本
    /**
     * Prompt drawn in the screen centre while waitKeyMask is nonzero.
     */
    private String waitKeyText; 
    private CountdownTimer infoTimer;                       // 信息计时器
    private String[] tipLines;                        // 提示文本
    private String openingScript;                           // 开场脚本
    private String areaName;                             // 地区名称
    private String enemyIdsA;                          // 敌人Id A
    private String enemyIdsB;                          // 敌人Id B
    
    private int screenWidth; // 屏幕宽度
    private int screenHeight; // 屏幕高度
    private int centerX; // 中心X坐标
    private int centerY; // 中心Y坐标
    private int gainedExp;                                // 获得的经验
    private int gainedGold;                                // 获得的金钱
    private boolean keyPending;                               // 按下的键待处理
    
    private int resultHeight;                                // 结果高度
    private int resultSlide;                                // 结果滑动
    /**
     * Left and top inset of the victory text box.
     */
    private int boxX;
    private int boxY;

    /**
     * Only stores arguments and allocates empty containers and timers; images, units and the menu
     * are built later by loadResource. enemyIdsA and enemyIdsB are '|'-separated id lists for the
     * two enemy slots, portraitIds lists portrait banks with -1 for the player, and successChance
     * is the escape chance passed to MathUtil.chance. Any throwable is reported through gameCanvas
     * rather than rethrown.
     */
    public FightCanvas(RolePlayingCanvas rpgCanvas, String enemyIdsA, String enemyIdsB, String areaName, boolean isDay, String portraitIds, String openingScript, int successChance, int enemyType, PlayerStats player) {
        try {
            // 初始化变量
            this.parentScreen = rpgCanvas;
            this.enemyIdsA = enemyIdsA;
            this.enemyIdsB = enemyIdsB;
            this.areaName = areaName;
            this.portraitIds = portraitIds;
            this.openingScript = openingScript;
            this.fighterVariant = enemyType;
            this.escapeChance = successChance;
            this.isDay = isDay;
            this.player = player;
            // fogforest gives 1 and tower gives 2; any other area uses type 0, which loads the
            // forest battlefield and is the only type recoloured at night.
            this.battlefieldType = areaName.equals("fogforest") ? 1 : (areaName.equals("tower") ? 2 : 0);
            // Kept so the victory panel can tell whether setState(1) raised the level, by
            // comparing it with player.getLevel() afterwards.
            this.playerLevel = player.getLevel();
            this.gameCanvas = GameCanvas.getInstance();
            this.uiRenderer = GameConfig.createRenderer();
            this.variables = new Logger();
            this.pendingScripts = new Vector();
            this.scriptCache = new Hashtable();
            // battleUnits starts with the hero in slot 0 and the enemies in slots 1 and 2, but
            // update re-sorts it by depth. enemyUnits keeps the order used for targeting and
            // status panels.
            this.enemyUnits = new Monster[2];
            this.battleUnits = new Combatant[3];
            // Indexed by enemy id, so ids taken from the id lists must be below 10.
            this.enemyAnimations = new SpriteBank[10];
            this.battlefieldImages = new Image[4];
            this.battlefieldWidths = new int[this.battlefieldImages.length];
            this.battlefieldHeights = new int[this.battlefieldImages.length];
            // Each image array gets one slot per entry in its resource file; loadResource fills
            // only the entries some animation or unit asks for, so the other slots stay null.
            this.uiImages = new Image[ResourceLoader.count("/bin/ui.bin")];
            this.fighterImages = new Image[ResourceLoader.count("/bin/fighter.bin")];
            this.portraitImages = new Image[ResourceLoader.count("/bin/portrait.bin")];
            this.npcAnimations = new SpriteBank[GameConfig.NPC_COUNT];
            // Durations are in milliseconds. The victory panel stays 3000 after its text has slid,
            // a skill banner holds the fight for 1500, a white flash lasts 50, a ground shake 900,
            // and info text 1000 unless a script sets another duration. scriptWaitTimer gets its
            // length from each script wait.
            this.resultTimer = new CountdownTimer(3000L);
            this.scriptWaitTimer = new CountdownTimer(0L);
            this.hitFlashTimer = new CountdownTimer(1500L);
            this.critFlashTimer = new CountdownTimer(50L);
            this.groundShakeTimer = new CountdownTimer(900L);
            this.infoTimer = new CountdownTimer(1000L);
            this.dialogBox = new TextBox(GameConfig.TEXT_BOX_STYLE, this.screenWidth - 8, this.screenHeight >> 2, GameCanvas.defaultFont, GameConfig.TEXT_BOX_LINE_SPACING);
            this.drops = new Vector();
            this.screenWidth = this.gameCanvas.screenWidth;
            this.screenHeight = this.gameCanvas.screenHeight;
            this.centerX = this.gameCanvas.originX;
            this.centerY = this.gameCanvas.originY;
            // Armed so the hint prompt opens the first time the hero's energy is full.
            this.hintPending = true;
            // The box was created above before screenWidth and screenHeight were read from
            // gameCanvas, when both were still 0, so it is resized to the real screen here.
            this.dialogBox.resize(this.screenWidth - 8, this.screenHeight >> 2);
            // State 0 needs no work in setState, so this only sets the field.
            this.setState(0);
            // The victory text box is inset by a fifth of the screen on each side; a 176 x 208
            // screen gives 35 and 41 px.
            this.boxX = this.screenWidth / 5;
            this.boxY = this.screenHeight / 5;
            // One random title text is wrapped to 30 px less than the screen, which matches the 15
            // px left margin paintOverlay draws it at.
            this.tipLines = MathUtil.wrapText(GameConfig.TITLE_TEXTS[MathUtil.randomInt(0, GameConfig.TITLE_TEXTS.length - 1)], this.screenWidth - 30, GameCanvas.defaultFont);
        } catch (Throwable th) {
            // 捕获并记录错误
            this.gameCanvas.reportError(th, "FightCanvas(rpg," + enemyIdsA + "," + enemyIdsB + "," + areaName + "," + isDay + ")");
        }
    }

    /**
     * Step ids run from 0 to this count minus 1. Step 0 builds the units and menus, one step
     * follows for each image slot of the four resource files, and the last step lays out the scene
     * and starts the battle. With 30 UI, 4 battlefield, 25 fighter and 10 portrait entries, that
     * is 71 steps, the last being id 70.
     */
    public final int getLoadSteps() {
        return uiImages.length + battlefieldImages.length + fighterImages.length + portraitImages.length + 2;
    }

    /**
     * Chance given to MathUtil.chance out of 100 when the escape command is chosen.
     */
    private int escapeChance;                        // 逃跑概率
    private boolean isDay;                          // 是否是日间模式
    private boolean hintPending;                               // 提示待显示
    /**
     * When above 0, fighter image slot 1 is read from entry 23 plus this value, so a value of 2
     * reads entry 25.
     */
    private int fighterVariant;                                // 战士变体

    /**
     * Performs one loading step and returns false only when it threw, after reporting the error
     * and calling System.gc. Step 0 must run first: it creates uiAnimation, the hero, the enemies
     * and battleMenu, which the image steps query. The final step needs the battlefield heights
     * loaded before it.
     */
    public final boolean loadResource(int id) {
        try {
            if (id == 0) {
                // Stores the screen size in the Logger's variables so the GameConfig layout
                // expressions can read it through evaluate.
                this.variables.evaluate("screen.width=" + this.screenWidth);
                this.variables.evaluate("screen.height=" + this.screenHeight);
                this.uiRenderer.setScreenSize((int) this.variables.evaluate(GameConfig.SCREEN_WIDTH_KEY), (int) this.variables.evaluate(GameConfig.SCREEN_HEIGHT_KEY));
                this.uiAnimation = SpriteBank.load("/ant/fight_ui.ant");
                this.simonAnimation = SpriteBank.load("/ant/fight_simon.ant");
                this.magicAnimation = SpriteBank.load("/ant/magic.ant");
                // A battle with no parent screen gives the hero the in-battle tips table; one
                // started from the role-playing screen passes none.
                if (this.parentScreen == null) {
                    this.hero = new PlayerUnit(this.simonAnimation, this, this.player, StringTable.load("/str/tips_in_battle.str"));
                } else {
                    this.hero = new PlayerUnit(this.simonAnimation, this, this.player, null);
                }
                int enemyIdA, enemyIdB;

                // Draws one id at random from each list; -1 leaves that slot empty, and the draw
                // repeats while both slots come out as -1.
                do {
                    String[] idsA = MathUtil.split(this.enemyIdsA, "|");
                    enemyIdA = Integer.parseInt(idsA[MathUtil.randomInt(0, idsA.length - 1)].trim());
                    String[] idsB = MathUtil.split(this.enemyIdsB, "|");
                    enemyIdB = Integer.parseInt(idsB[MathUtil.randomInt(0, idsB.length - 1)].trim());
                } while (enemyIdA == -1 && enemyIdB == -1);

                if (enemyIdA >= 0) {
                    // Each enemy loads its own animation and an area-specific stats file named
                    // after areaName and its id.
                    this.enemyAnimations[enemyIdA] = SpriteBank.load("/ant/fight_enemy_" + enemyIdA + ".ant");
                    this.enemyUnits[0] = new Monster(this.enemyAnimations, enemyIdA, new ConfigReader("/str/" + this.areaName + "_enemy_" + enemyIdA + ".str"), this, this.player);
                }
                if (enemyIdB >= 0) {
                    this.enemyAnimations[enemyIdB] = SpriteBank.load("/ant/fight_enemy_" + enemyIdB + ".ant");
                    this.enemyUnits[1] = new Monster(this.enemyAnimations, enemyIdB, new ConfigReader("/str/" + this.areaName + "_enemy_" + enemyIdB + ".str"), this, this.player);
                }
                // Either enemy slot may be null here, and every loop over battleUnits checks for
                // null.
                this.battleUnits[0] = this.hero;
                this.battleUnits[1] = this.enemyUnits[0];
                this.battleUnits[2] = this.enemyUnits[1];
                // All units share fighterImages, whose entries are only decoded in the later
                // steps.
                for (int index = 0; index < this.battleUnits.length; index++) {
                    if (this.battleUnits[index] != null) {
                        this.battleUnits[index].setImages(this.fighterImages);
                    }
                }
                this.battleMenu = new BattleMenu(this.uiAnimation, this.uiImages, this.player);
                // Each non-empty id loads a portrait bank: -1 loads the player's, and any other
                // number loads the NPC bank at that index, which showNpcPortrait later picks by
                // index.
                if (this.portraitIds != null) {
                    String[] keys = MathUtil.split(this.portraitIds, "|");
                    for (int index = 0; index < keys.length; index++) {
                        keys[index] = keys[index].trim();

                        if (keys[index].length() > 0) {
                            int npcId;
                            if ((npcId = Integer.parseInt(keys[index])) == -1) {
                                this.portraitAnimation = SpriteBank.load("/ant/portrait_simon.ant");
                            } else {
                                this.npcAnimations[npcId] = SpriteBank.load("/ant/portrait_npc_" + npcId + ".ant");
                            }
                        }
                    }
                }
                return true;
            }
            // Ids 1 to uiImages.length map to UI entries from 0 upward. Each later range is offset
            // by the sizes before it, so id uiImages.length + 1 is battlefield entry 0.
            if (id <= this.uiImages.length) {
                int index = id - 1;

                // Only entries the fight UI animation uses are decoded; the rest stay null.
                if (this.uiAnimation.needsLoad(index)) {
                    byte[] data = ResourceLoader.readEntry("/bin/ui.bin", index);
                    this.uiImages[index] = Image.createImage(data, 0, data.length);
                }
            } else if (id <= this.uiImages.length + this.battlefieldImages.length) {
                int index = id - this.uiImages.length - 1;

                // A tower battlefield loads only layer 1, the floor, and paint skips layers 0, 2
                // and 3 for it. Other types load all four layers.
                if (this.battlefieldType != 2 || index == 1) {
                    byte[] data = ResourceLoader.readEntry("/bin/" + (this.battlefieldType == 1 ? "fogforest" : (this.battlefieldType == 2 ? "tower" : "forest")) + "_battlefield.bin", index);

                    // Recolouring applies only to the forest at night, and an empty palette entry
                    // for a layer keeps the day image.
                    if (this.isDay || this.battlefieldType != 0) {
                        this.battlefieldImages[index] = Image.createImage(data, 0, data.length);
                    } else {
                        byte[] paletteData;
                        if ((paletteData = ResourceLoader.readEntry("/bin/forest_battlefield_plt.bin", index)).length == 0) {
                            this.battlefieldImages[index] = Image.createImage(data, 0, data.length);
                        } else {
                            this.battlefieldImages[index] = MathUtil.recolor(data, 0, data.length, paletteData, 0, paletteData.length);
                        }
                    }
                    // Sizes are cached because paint uses them every frame for tiling and
                    // perspective; the tower's unused slots keep 0.
                    this.battlefieldWidths[index] = this.battlefieldImages[index].getWidth();
                    this.battlefieldHeights[index] = this.battlefieldImages[index].getHeight();
                }
            } else if (id <= this.uiImages.length + this.battlefieldImages.length + this.fighterImages.length) {
                int index = id - this.uiImages.length - this.battlefieldImages.length - 1;

                // A fighter entry is decoded when the hero or either present enemy reports needing
                // it.
                if (this.hero.needsImage(index) || this.enemyUnits[0] != null && this.enemyUnits[0].needsImage(index) || this.enemyUnits[1] != null && this.enemyUnits[1].needsImage(index)) {
                    byte[] data = ResourceLoader.readEntry("/bin/fighter.bin", index == 1 && this.fighterVariant > 0 ? 23 + this.fighterVariant : index);
                    this.fighterImages[index] = Image.createImage(data, 0, data.length);
                }
            } else if (id <= this.uiImages.length + this.battlefieldImages.length + this.fighterImages.length + this.portraitImages.length) {
                int index = id - this.uiImages.length - this.battlefieldImages.length - this.fighterImages.length - 1;

                // A portrait entry is decoded when the player portrait bank or any loaded NPC bank
                // uses it.
                if (this.portraitAnimation != null && this.portraitAnimation.needsLoad(index) || GameConfig.isNpcNeeded(this.npcAnimations, index)) {
                    byte[] data = ResourceLoader.readEntry("/bin/portrait.bin", index);
                    this.portraitImages[index] = Image.createImage(data, 0, data.length);
                }
            } else {
                // 初始化战斗界面变量
                this.bufferHeight = (this.battlefieldHeights[1] >> 1) + (this.battlefieldHeights[1] % 2 == 0 ? 0 : 1);
                // The buffer is wider than the screen by the most sideways skew a half-height can
                // get, using the same /45 scale as paint. With screenWidth 176, bufferHeight
                // 38 and MAX_SKEW 30: 176 + 1140/45 + 1 = 202.
                this.bufferWidth = this.screenWidth + this.bufferHeight * GameConfig.MAX_SKEW / 45 + (GameConfig.MAX_SKEW % 45 == 0 ? 0 : 1);
                // battleBuffer holds half of floor layer 1, because paint copies the floor through
                // it in two passes. bufferHeight is that height halved and rounded up, so 75 gives
                // 38.
                this.battleBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
                this.battleGraphics = this.battleBuffer.getGraphics();
                // Menu, hero and enemy positions come from layout expressions evaluated against
                // the screen size stored in step 0. Unit y values are shifted down by the floor
                // height, because paint maps a unit's y across the floor from 0 to that height.
                this.battleMenu.setAnchor((int) this.variables.evaluate(GameConfig.MENU_ANCHOR_X), (int) this.variables.evaluate(GameConfig.MENU_ANCHOR_Y));
                this.battleMenu.setSlot0((int) this.variables.evaluate(GameConfig.MENU_SLOT0_X), (int) this.variables.evaluate(GameConfig.MENU_SLOT0_Y));
                this.battleMenu.setSlot1((int) this.variables.evaluate(GameConfig.MENU_SLOT1_X), (int) this.variables.evaluate(GameConfig.MENU_SLOT1_Y));
                this.battleMenu.setSlot2((int) this.variables.evaluate(GameConfig.MENU_SLOT2_X), (int) this.variables.evaluate(GameConfig.MENU_SLOT2_Y));
                this.battleMenu.setSlot3((int) this.variables.evaluate(GameConfig.MENU_SLOT3_X), (int) this.variables.evaluate(GameConfig.MENU_SLOT3_Y));
                this.battleMenu.setSlot4((int) this.variables.evaluate(GameConfig.MENU_SLOT4_X), (int) this.variables.evaluate(GameConfig.MENU_SLOT4_Y));
                this.battleMenu.setStatusPosition((int) this.variables.evaluate(GameConfig.MENU_STATUS_X), (int) this.variables.evaluate(GameConfig.MENU_STATUS_Y));
                this.battleMenu.setListPosition((int) this.variables.evaluate(GameConfig.MENU_LIST_X), (int) this.variables.evaluate(GameConfig.MENU_LIST_Y));
                this.hero.setPosition((int) this.variables.evaluate(GameConfig.HERO_X), (int) this.variables.evaluate(GameConfig.HERO_Y) + this.battlefieldHeights[1]);
                if (this.enemyUnits[0] != null) {
                    this.enemyUnits[0].setTarget(this.hero);
                    this.enemyUnits[0].setPosition((int) this.variables.evaluate(GameConfig.ENEMY0_X), (int) this.variables.evaluate(GameConfig.ENEMY0_Y) + this.battlefieldHeights[1]);
                }
                if (this.enemyUnits[1] != null) {
                    this.enemyUnits[1].setTarget(this.hero);
                    this.enemyUnits[1].setPosition((int) this.variables.evaluate(GameConfig.ENEMY1_X), (int) this.variables.evaluate(GameConfig.ENEMY1_Y) + this.battlefieldHeights[1]);
                }
                // The two enemies are ordered so enemyUnits[0] is not ahead of enemyUnits[1]. A
                // lone enemy in the second slot is then moved down, so the hero starts out
                // targeting enemyUnits[0].
                if (this.enemyUnits[0] != null && this.enemyUnits[0].isAheadOf(this.enemyUnits[1])) {
                    Monster swap = this.enemyUnits[0];
                    this.enemyUnits[0] = this.enemyUnits[1];
                    this.enemyUnits[1] = swap;
                }
                if (this.enemyUnits[0] == null) {
                    this.enemyUnits[0] = this.enemyUnits[1];
                    this.enemyUnits[1] = null;
                }
                this.hero.setTarget(this.enemyUnits[0]);
                this.hitFlashTimer.start();
                // The camera starts on the hero without easing.
                this.setScroll(this.hero.getScreenX());
                // This acts because inBattle starts false; it first checks for a dead hero or no
                // living enemy.
                this.setInBattle(true);
                // A standalone battle runs the first line of battle.str, and one started from the
                // role-playing screen runs its opening script. Either runs with this canvas as the
                // context.
                this.runScript(this.parentScreen == null ? StringTable.getLine("/str/battle.str", 0) : this.openingScript, this);
            }
            return true;
        } catch (Throwable th) {
            this.gameCanvas.reportError(th, "FightCanvas.loadResource(" + id + ")");
            System.gc();
            return false;
        }
    }

    /**
     * Puts the UI renderer into its state 2 while the screen is hidden; onResume resets it.
     */
    public final void onHide() {
        this.uiRenderer.setState(2, null);
    }

    public final void onResume() {
        this.uiRenderer.reset();
    }

    /**
     * Draws the loading bar and the tip chosen in the constructor, centred vertically with 5 px
     * added per line. Three lines of a 12 px font take 51 px, so drawing starts 25 px above
     * centerY.
     */
    public final void paintOverlay(Graphics g, int progress, int total) {
        this.uiRenderer.drawLoading(g, progress, total, this.screenWidth, this.screenHeight);
        g.setColor(16777215);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        GraphicsHelper.drawTextLines(g, this.tipLines, 0, this.tipLines.length, 15, this.centerY - ((GameCanvas.defaultFont.getHeight() + 5) * this.tipLines.length >> 1), GameCanvas.defaultFont.getHeight() + 5, GameCanvas.defaultFont);
    }

    /**
     * Height of battleBuffer, set in the last loading step.
     */
    private int bufferHeight;

    /**
     * Draws the frame back to front: layer 0, the skewed floor, strip 2, unit shadows, units with
     * damage and target marker, strip 3, the fade or overlay, then the state panels, dialog, info,
     * menus and key prompts. horizontalAngle skews the floor sideways, and verticalAngle plus the
     * ground shake squashes it. Units are placed with the same fixed-point factors so they stay on
     * the floor. Any throwable is reported and the frame stays as drawn.
     */
    public final void paint(Graphics g) {
        try {
            // Top of the floor before any shake or parallax is applied.
            int battlefieldY = this.screenHeight - this.battlefieldHeights[1];
            // The vertical shake is scaled by ground height /45. While groundShakeTimer has time left,
            // the even 100 ms windows add remaining/200, so the ground bobs. With 850 ms left,
            // 850/100 = 8 is even and adds 4; with height 80 and verticalAngle 0 that gives 80*4/45 = 7
            // px. With 750 ms left it adds nothing.
            int globalShakeY = this.battlefieldHeights[1] * (this.verticalAngle + (int) (this.groundShakeTimer.getRemaining() / 100L % 2L == 0L ? this.groundShakeTimer.getRemaining() / 200L : 0L)) / 45;
            // Sideways skew at the floor's full depth; a height of 80 and horizontalAngle 9 give
            // 16 px.
            int globalShakeX = this.battlefieldHeights[1] * this.horizontalAngle / 45;
            // Shifts the scene against the skew in proportion to the active unit's depth, so the
            // active unit's x stays put while the floor skews. With no active unit, nothing is
            // shifted.
            int combatantShakeX = this.activeUnit == null ? 0 : -globalShakeX * this.activeUnit.getScreenY() / this.battlefieldHeights[1];
            // Adds PARALLAX_PERCENT of the vertical shift on top, so layer 0 and the floor move
            // further than the shift itself. A shift of 7 at 50 percent gives parallax -3, and
            // they move 10.
            int parallax = -globalShakeY * GameConfig.PARALLAX_PERCENT / 100;
            int scroll = this.scrollX;

            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            if (battlefieldType != 2) {
                // Tiling starts one tile left of the wrapped scroll offset, because Java's % can
                // go negative and the first tile must start at or left of x 0.
                for (int tileX = (combatantShakeX - scroll) % battlefieldWidths[0] - battlefieldWidths[0]; tileX < screenWidth; tileX += battlefieldWidths[0]) {
                    g.drawImage(battlefieldImages[0], tileX, (battlefieldY + globalShakeY) - parallax, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            // While critFlashTimer is held, the floor is drawn; while it runs, the screen is
            // filled white instead, covering layer 0 as well.
            if (this.critFlashTimer.isHeld()) {
                int screenY = battlefieldY + globalShakeY - parallax;
                int screenX = combatantShakeX - scroll;
                int offset = globalShakeX;
                int offsetY = -globalShakeY;
                Graphics gfx = g;
                FightCanvas canvas = this;
                int heightInBuffer;
                // Nothing is drawn when the vertical shift squashes the floor to zero height or
                // less.
                if ((heightInBuffer = offsetY + canvas.battlefieldHeights[1]) > 0) {
                    // These are 32.32 fixed-point steps per screen row: widthStep is the sideways
                    // skew per row and scrollStep the source rows per screen row. A floor of
                    // height 80 with skew 20 squashed to 72 rows shifts about 0.28 px and advances
                    // about 1.11 source rows per row.
                    long widthStep = ((long) offset << 32) / heightInBuffer;
                    long scrollStep = ((long) canvas.battlefieldHeights[1] << 32) / heightInBuffer;

                    // Two passes are needed because battleBuffer holds only half the floor. Pass 0
                    // draws the top half into it, and pass 1 draws the image raised by
                    // bufferHeight so the bottom half lands in it. Pass 1's rows also start half
                    // the squashed height lower.
                    for (int pass = 0; pass < 2; ++pass) {
                        // Both accumulators start at half a step, so each row samples the middle
                        // of its span.
                        long widthStepPass = widthStep >> 1;
                        long scrollStepPass = scrollStep >> 1;
                        // Layer 1 is tiled across the whole buffer width, which includes room for
                        // the skew, starting one tile left of the wrapped offset.
                        int bgX = ((globalShakeX > 0 ? globalShakeX >> 1 : 0) + screenX + pass * (globalShakeX >> 1)) % canvas.battlefieldWidths[1] - canvas.battlefieldWidths[1];
                        int bgY = -pass * canvas.bufferHeight;

                        for (; bgX < canvas.bufferWidth; bgX += canvas.battlefieldWidths[1]) {
                            canvas.battleGraphics.drawImage(canvas.battlefieldImages[1], bgX, bgY, Graphics.TOP | Graphics.LEFT);
                        }
                        int clipX = 0;
                        int clipOffset = globalShakeX > 0 ? -globalShakeX >> 1 : 0;
                        int clipY = screenY + pass * (heightInBuffer >> 1);

                        // Each screen row is clipped to 1 px high, and the buffer is drawn so its
                        // sampled source row lands on that row, shifted right by the accumulated
                        // skew.
                        for (int row = 0; row < heightInBuffer; ++row) {
                            int srcX = (int) (widthStepPass >> 32);
                            gfx.setClip(clipX, clipY + row, canvas.screenWidth, 1);
                            gfx.drawImage(canvas.battleBuffer, clipOffset + srcX, clipY + row - (int) (scrollStepPass >> 32), Graphics.TOP | Graphics.LEFT);
                            widthStepPass += widthStep;
                            scrollStepPass += scrollStep;
                        }
                    }
                }
            } else {
                g.setColor(16777215);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            int screenY = battlefieldY + globalShakeY - parallax;
            int screenXOffset = combatantShakeX - scroll;
            int offset = -globalShakeY;
            Graphics gfx = g;
            FightCanvas canvas = this;
            int battlefieldEdgeHeight = offset + canvas.battlefieldHeights[1];
            long globalScaleStep;
            // A point at depth y is drawn at x plus (parallaxOffset + globalScaleStep * y) >> 32
            // and at screenY plus (depthOffset + widthScaleStep * y) >> 32. Both steps are 32.32
            // fixed point, and the offsets are half-steps for rounding.
            long parallaxOffset = (globalScaleStep = ((long) globalShakeX << 32) / canvas.battlefieldHeights[1]) >> 1;
            long widthScaleStep;
            long depthOffset = (widthScaleStep = ((long) battlefieldEdgeHeight << 32) / canvas.battlefieldHeights[1]) >> 1;

            if (canvas.critFlashTimer.isHeld() && canvas.battlefieldType != 2) {
                gfx.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                // Strip 2 sits at depth 10 and is hidden during a flash and on the tower.
                for (int lineX = (screenXOffset + (int) (parallaxOffset + globalScaleStep * 10L >> 32)) % canvas.battlefieldWidths[2] - canvas.battlefieldWidths[2]; lineX < canvas.screenWidth; lineX += canvas.battlefieldWidths[2]) {
                    gfx.drawImage(canvas.battlefieldImages[2], lineX, screenY + (int) (depthOffset + widthScaleStep * 10L >> 32), Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            // Shadows are drawn in their own loop first, so no shadow covers any unit.
            for (int i = 0; i < canvas.battleUnits.length; ++i) {
                if (canvas.battleUnits[i] != null) {
                    int screenX = canvas.battleUnits[i].getScreenX();
                    int screenY2 = canvas.battleUnits[i].getScreenY();
                    int shadowX = canvas.centerX + screenX + screenXOffset + (int) (parallaxOffset + globalScaleStep * screenY2 >> 32);
                    canvas.battleUnits[i].paintShadow(gfx, shadowX, screenY + (int) (depthOffset + widthScaleStep * screenY2 >> 32), 0, 0, canvas.screenWidth, canvas.screenHeight, canvas.battlefieldHeights[1], battlefieldEdgeHeight);
                }
            }
            // Units paint in battleUnits order. update re-sorts that order every tick, so a
            // unit that isAheadOf another is drawn later, on top.
            for (int i = 0; i < canvas.battleUnits.length; ++i) {
                if (canvas.battleUnits[i] != null) {
                    int screenX = canvas.battleUnits[i].getScreenX();
                    int screenY2 = canvas.battleUnits[i].getScreenY();
                    int shadowX = canvas.centerX + screenX + screenXOffset + (int) (parallaxOffset + globalScaleStep * screenY2 >> 32);
                    int shadowY = screenY + (int) (depthOffset + widthScaleStep * screenY2 >> 32);
                    canvas.battleUnits[i].paint(gfx, shadowX, shadowY, 0, 0, canvas.screenWidth, canvas.screenHeight);
                    canvas.battleUnits[i].paintDamage(gfx, shadowX, shadowY, canvas.battleMenu);
                    // The target marker shows on the hero's target only in state 0, while
                    // fighting, with the hero active.
                    if (canvas.state == 0 && canvas.inBattle && canvas.battleUnits[i] == canvas.hero.getTarget() && canvas.hero.isActive()) {
                        canvas.battleMenu.drawTargetSelect(gfx, shadowX, shadowY);
                    }
                }
            }
            if (canvas.critFlashTimer.isHeld()) {
                if (canvas.battlefieldType != 2) {
                    gfx.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                    int lineX = canvas.battlefieldHeights[1];

                    // Strip 3 sits at the floor's full depth and starts half a tile further left
                    // than the other layers.
                    for (int i = (screenXOffset + (int) (parallaxOffset + globalScaleStep * lineX >> 32)) % canvas.battlefieldWidths[3] - canvas.battlefieldWidths[3] - (canvas.battlefieldWidths[3] >> 1); i < canvas.screenWidth; i += canvas.battlefieldWidths[3]) {
                        gfx.drawImage(canvas.battlefieldImages[3], i, screenY + (int) (depthOffset + widthScaleStep * lineX >> 32), Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            } else if (canvas.critFlashTimer.getRemaining() == 0L) {
                // A flash is started by triggerFlash and reset here once it has run down to 0.
                canvas.critFlashTimer.reset();
            }
            if (state == 0) {
                // In state 0, drawOverlay covers the scene while hitFlashTimer has time left, and
                // drawFade runs otherwise.
                if (hitFlashTimer.getRemaining() > 0L) {
                    uiRenderer.drawOverlay(g, 0, 0, screenWidth, screenHeight);
                } else {
                    uiRenderer.drawFade(g, 0, 0, screenWidth, screenHeight);
                }
            }
            // The shake timer is reset once it is running and at 0; startGroundShake only restarts
            // it while isHeld is true.
            if (!groundShakeTimer.isHeld() && groundShakeTimer.getRemaining() == 0L) {
                groundShakeTimer.reset();
            }

            switch (state) {
                case 0:
                    if (hero.isActive()) {
                        if (inBattle) {
                            // In battle the hero uses status slot 0 and live enemies use slots 1
                            // and 2. The second enemy takes slot 1 when the first is missing or
                            // inactive.
                            if (enemyUnits[0] != null && enemyUnits[0].isActive()) {
                                battleMenu.drawUnitStatus(g, enemyUnits[0].getName(), enemyUnits[0].getHp(), enemyUnits[0].getMaxHp(), enemyUnits[0].getEnergy(), enemyUnits[0].getMaxEnergy(), 0, 0, 0, 1, 0, false);
                            }
                            if (enemyUnits[1] != null && enemyUnits[1].isActive()) {
                                battleMenu.drawUnitStatus(g, enemyUnits[1].getName(), enemyUnits[1].getHp(), enemyUnits[1].getMaxHp(), enemyUnits[1].getEnergy(), enemyUnits[1].getMaxEnergy(), 0, 0, 0, enemyUnits[0] == null || !enemyUnits[0].isActive() ? 1 : 2, 0, false);
                            }
                            battleMenu.drawUnitStatus(g, hero.getName(), hero.getHp(), hero.getMaxHp(), hero.getEnergy(), hero.getMaxEnergy(), 0, 0, 0, 0, 0, true);
                            // The hint opens once per battle phase; hintPending is set again by
                            // setInBattle(false).
                            if (hero.getEnergy() == hero.getMaxEnergy()) {
                                if (hintPending) {
                                    battleMenu.showHintPrompt();
                                    hintPending = false;
                                }
                                battleMenu.drawHintPrompt(g);
                            }
                        } else {
                            // Outside battle this.activeUnit must be set. The status shows whichever
                            // of it and its own target is attacking.
                            Combatant target = this.activeUnit.getTarget().isAttacking() ? this.activeUnit.getTarget() : this.activeUnit;

                            // The hero's panel also shows both ultimate costs and the hit queue
                            // icons, while another unit's panel shows its CT against its maximum.
                            // Slot 3 or 4 depends on whether that unit is behind its target.
                            if (target == hero) {
                                battleMenu.drawUnitStatus(g, hero.getName(), hero.getHp(), hero.getMaxHp(), hero.getEnergy(), hero.getMaxEnergy(), hero.getCt(), hero.getFirstUltimateCost(), hero.getSecondUltimateCost(), target.isBehindTarget() ? 3 : 4, target.getHitCount(), true);
                                battleMenu.drawStatusIcons(g, hero.getHitQueue());
                            } else {
                                battleMenu.drawUnitStatus(g, target.getName(), target.getHp(), target.getMaxHp(), target.getEnergy(), target.getMaxEnergy(), target.getCt(), target.getMaxCt(), 0, target.isBehindTarget() ? 3 : 4, target.getHitCount(), false);
                            }

                            // The info bar shows the attacker's target, with both its real and
                            // displayed HP.
                            target = target.getTarget();
                            battleMenu.drawCharacterInfo(g, target.getName(), target.getHp(), target.getDisplayHp(), target.getMaxHp());
                            // The banner slides in over the first 200 ms of hitFlashTimer: at
                            // screenWidth for the first 100 ms, at centerX for the next 100, then
                            // at x 0. With a total of 1500, 1450 remaining draws at screenWidth
                            // and 1350 at centerX.
                            if (hitFlashTimer.getRemaining() > 0L) {
                                if (hitFlashTimer.getRemaining() >= hitFlashTimer.getTotal() - 100L) {
                                    battleMenu.drawSkillBanner(g, bannerSkill, screenWidth);
                                } else {
                                    if (hitFlashTimer.getRemaining() >= hitFlashTimer.getTotal() - 200L) {
                                        battleMenu.drawSkillBanner(g, bannerSkill, centerX);
                                    } else {
                                        battleMenu.drawSkillBanner(g, bannerSkill, 0);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    // The overlay is 20 px larger on each side than the clipped text area.
                    uiRenderer.drawOverlay(g, this.boxX - 20, this.boxY - 20, screenWidth - (this.boxX - 20 << 1), screenHeight - (this.boxY - 20 << 1));
                    int resultY = this.boxY - resultSlide;

                    // The result text moves up 5 px per paint until all of it has passed, then
                    // resultTimer is resumed.
                    if (resultSlide > resultHeight) {
                        // resultHeight is negative when all the text fits, so the timer is resumed
                        // on the first paint.
                        resultTimer.resume();
                    } else {
                        resultSlide += 5;
                    }
                    g.setColor(16777215);
                    g.setClip(this.boxX, this.boxY, screenWidth - (this.boxX << 1), screenHeight - (this.boxY << 1));
                    g.setFont(GameCanvas.TITLE_FONT);
                    GameCanvas.drawText(g, 0, "战斗胜利", this.centerX, resultY, Graphics.TOP | Graphics.HCENTER);
                    // A blank line's height separates the title from the rewards, and another
                    // separates the rewards from the level text.
                    resultY += GameCanvas.TITLE_FONT.getHeight() + GameCanvas.defaultFont.getHeight();
                    GraphicsHelper.drawTextLines(g, rewardLines, 0, rewardLines.length, this.boxX, resultY, GameCanvas.defaultFont.getHeight(), GameCanvas.defaultFont);
                    // Level text turns yellow when this battle raised the level; otherwise it
                    // stays white.
                    if (player.getLevel() > playerLevel) {
                        g.setColor(16776960);
                    }
                    resultY += GameCanvas.defaultFont.getHeight() * (rewardLines.length + 1);
                    GraphicsHelper.drawTextLines(g, levelLines, 0, levelLines.length, this.boxX, resultY, GameCanvas.defaultFont.getHeight(), GameCanvas.defaultFont);
            }
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the dialog sits centred 4 px
            // above the bottom edge.
            dialogBox.paint(g, this.centerX, screenHeight - 4, 33, portraitImages);
            // Info text is dropped on the first paint after infoTimer runs out.
            if (infoText != null) {
                if (infoTimer.getRemaining() > 0L) {
                    uiRenderer.drawInfo(g, infoText);
                } else {
                    infoText = null;
                }
            }

            // The item window is drawn only while the command menu is closed, and the option menu
            // only inside an open command menu.
            if (battleMenu.isCommandMenuOpen()) {
                battleMenu.drawCommandMenu(g, screenWidth - 90, 60);
                if (battleMenu.isOptionMenuOpen()) {
                    battleMenu.drawOptionMenu(g, centerX, 80);
                }
            } else if (battleMenu.isItemPanelOpen()) {
                battleMenu.drawItemWindow(g, centerX, centerY, 3);
            }
            // The paused prompt asks for *, the only key handleKey accepts while waitingForKey is
            // set. Otherwise a script's waitForKey text shows while its mask is set.
            if (waitingForKey) {
                uiRenderer.drawText(g, "按*键继续", centerX, centerY, GameCanvas.defaultFont, Graphics.VCENTER | Graphics.HCENTER);
            } else if (waitKeyMask != 0) {
                uiRenderer.drawText(g, waitKeyText, centerX, centerY, GameCanvas.defaultFont, Graphics.VCENTER | Graphics.HCENTER);
            }

        } catch (Throwable th) {
            gameCanvas.reportError(th, "FightCanvas.paint(g)");
        }
    }

    public final void handleKey(int keyCode) { // handleKey - 当用户按下键盘上的实体键时调用
        if (keyCode == 0) return; // 如果keyCode为0，直接返回
        
        // While paused by stopSound, only * resumes, and every other key is dropped.
        if (this.waitingForKey) { // 如果正在等待按键
            if (keyCode == 32768) { // 如果按下*键
                this.waitingForKey = false; // 不再等待按键
                MusicPlayer.play(); // 播放音乐
                
                return; // 返回
            }
            
            return; // 返回
        }
        
        if (this.waitKeyMask == 0 && this.variables.evaluate("event212") == 1L && !this.dialogBox.isActive()) { // 如果不是等待按键模式，且事件212已触发，且对话框未激活
            return; // 返回
        }
        
        if ((this.waitKeyMask & keyCode) != 0) // 如果当前按键在等待按键模式中
            this.waitKeyMask = 0; // 清除等待按键模式标志
            
        // A key outside the mask is dropped, while a key in the mask ends the wait and also passes
        // to update as a normal press. Only the last key before update runs is kept, since
        // pressedKey is overwritten.
        if (this.waitKeyMask == 0) { // 如果不是等待按键模式
            this.pressedKey = keyCode; // 记录按下的按键
            this.keyPending = true; // 标记按键已按下
        }
    }


    /**
     * Music is stopped and its listener cleared before switching. A standalone battle goes to a
     * new GameEvent, and one from the role-playing screen returns to parentScreen.
     */
    public final void exitBattle() {
        MusicPlayer.stop();
        MusicPlayer.setListener(null);
        if (parentScreen == null) {
            gameCanvas.setScreen(new GameEvent(null, false));
        } else {
            gameCanvas.showScreen(parentScreen);
        }
    }

    /**
     * Runs one tick. It handles at most one pending key; then, when no pause, key wait, menu or
     * dialog is up, it runs queued statements. Once no banner time is left and the queue is empty,
     * it updates every unit and re-sorts battleUnits. It then advances the camera ease, leaves
     * when resultTimer reaches 0, and repaints synchronously.
     */
    public final void update() {
        try {
            int key = pressedKey;
            if (keyPending) {
                keyPending = false;
                // Input goes to the first open layer: the dialog, the item panel, the command
                // menu, then the fight in state 0. The dialog only advances on game action 1.
                if (dialogBox.isActive()) {
                    if (gameCanvas.getGameAction(key) == 1) {
                        dialogBox.advance();
                    }
                } else if (battleMenu.isItemPanelOpen()) {
                    battleMenu.handleItemKey(gameCanvas.getGameAction(key), hero);
                } else if (battleMenu.isCommandMenuOpen()) {
                    switch (gameCanvas.getGameAction(key)) {
                        // Game actions 1 and 131072 confirm the highlighted command. Command 0
                        // opens items, 1 tries to escape, 2 closes the menu, and 3 opens the
                        // option menu. When the option menu is open, option 0 leaves for a new
                        // GameEvent(0) and option 1 closes it.
                        case 1:
                        case 131072:
                            switch (battleMenu.getCommandIndex()) {
                                case 0:
                                    battleMenu.closeCommandMenu();
                                    battleMenu.openItemPanel();
                                    break;
                                case 1:
                                    battleMenu.closeCommandMenu();
                                    // A success copies the hero's HP to the player before leaving.
                                    // A failure empties the hero's energy, and since the command
                                    // menu opens only at full energy, it stays shut until energy
                                    // refills.
                                    if (MathUtil.chance(escapeChance, 100)) {
                                        player.setCurrentHp(hero.getHp());
                                        exitBattle();
                                    } else {
                                        hero.setEnergy(0);
                                        showInfo("逃跑失败");
                                    }
                                    break;
                                case 2:
                                    battleMenu.closeCommandMenu();
                                    break;
                                case 3:
                                    if (battleMenu.isOptionMenuOpen()) {
                                        switch (battleMenu.getOptionIndex()) {
                                            case 0:
                                                MusicPlayer.stop();
                                                MusicPlayer.setListener(null);
                                                gameCanvas.setScreen(new GameEvent(0));
                                                break;
                                            case 1:
                                                battleMenu.closeOptionMenu();
                                        }
                                    } else {
                                        battleMenu.openOptionMenu();
                                    }
                            }
                            break;
                        case 2:
                            if (battleMenu.isOptionMenuOpen()) {
                                battleMenu.moveOptionUp();
                            } else {
                                battleMenu.moveCommandUp();
                            }
                            break;
                        case 4:
                            if (battleMenu.isOptionMenuOpen()) {
                                battleMenu.moveOptionDown();
                            } else {
                                battleMenu.moveCommandDown();
                            }
                            break;
                        // Game action 262144 backs out one level: the option menu first, then the
                        // command menu.
                        case 262144:
                            if (battleMenu.isOptionMenuOpen()) {
                                battleMenu.closeOptionMenu();
                            } else {
                                battleMenu.closeCommandMenu();
                            }
                    }
                } else if (state == 0) {
                    // Fight keys are raw key codes, the same bits waitForKey uses. 64 and 256
                    // (keys 1 and 3) try selections 0 and 1 and start hitFlashTimer when one
                    // succeeds; 128 and 512 (keys 2 and 4) use skills 0 and 1. 1024 (key 5) opens
                    // the command menu only in battle at full energy, and 2048 and 8192 (keys 6
                    // and 8) use skills 2 and 3 only for advanced or master players.
                    switch (key) {
                        case 64:
                            if (hero.trySelect(0)) hitFlashTimer.start();
                            break;
                        case 128:
                            hero.useSkill(0);
                            break;
                        case 256:
                            if (hero.trySelect(1)) hitFlashTimer.start();
                            break;
                        case 512:
                            hero.useSkill(1);
                            break;
                        case 1024:
                            if (!inBattle || hero.getEnergy() != hero.getMaxEnergy()) break;
                            battleMenu.openCommandMenu();
                            break;
                        case 2048:
                            if (player.isAdvanced()) {
                                hero.useSkill(2);
                            }
                            break;
                        case 8192:
                            if (player.isMaster()) {
                                hero.useSkill(3);
                            }
                            break;
                        default:
                            // Other keys go by game action, and only in battle. Actions 2 and 4
                            // target the first or second enemy if it is active, then ease the
                            // camera to the target even if it did not change; 8 eases to the
                            // target and 16 to the hero.
                            if (inBattle) {
                                switch (gameCanvas.getGameAction(key)) {
                                    case 2:
                                        if (enemyUnits[0] != null && enemyUnits[0].isActive()) {
                                            hero.setTarget(enemyUnits[0]);
                                        }
                                        setScrollTarget(hero.getTarget().getScreenX());
                                        break;
                                    case 4:
                                        if (enemyUnits[1] != null && enemyUnits[1].isActive()) {
                                            hero.setTarget(enemyUnits[1]);
                                        }
                                        setScrollTarget(hero.getTarget().getScreenX());
                                        break;
                                    case 8:
                                        setScrollTarget(hero.getTarget().getScreenX());
                                        break;
                                    case 16:
                                        setScrollTarget(hero.getScreenX());
                                }
                            }
                    }
                }
            }
            battleMenu.updateAnimations();
            uiRenderer.tick();
            // Scripts and units are held while any pause, key wait, menu or dialog is up.
            if (!waitingForKey && waitKeyMask == 0 && !battleMenu.isCommandMenuOpen() && !battleMenu.isItemPanelOpen() && !dialogBox.isActive()) {
                // The queue runs only when no script wait is counting down and no script list is
                // still being collected.
                if (scriptWaitTimer.getRemaining() <= 0L && !scriptListOpen) {
                    // 依次执行挂起的脚本，遇到满足条件的 wait/break 时停下
                    while (pendingScripts.size() > 0) {
                        Object[] entry = (Object[]) pendingScripts.firstElement();
                        String statement = (String) entry[0];
                        String command = GameConfig.commandOf(statement);
                        // The entry is removed before it runs, so anything it queues goes behind
                        // the rest. A script wait or break whose conditions fail is discarded and
                        // the loop continues. One whose conditions pass stops the loop, and a wait
                        // also sets scriptWaitTimer to the evaluated milliseconds.
                        pendingScripts.removeElementAt(0);
                        if (statement.startsWith("script") && (command.equals("wait") || command.equals("break"))) {
                            System.out.println(statement);
                            if (checkConditions(GameConfig.conditionsOf(statement))) {
                                if (command.equals("wait")) {
                                    scriptWaitTimer.setDuration((int) variables.evaluate(GameConfig.getArgs(statement)[0]));
                                    scriptWaitTimer.start();
                                    scriptWaitTimer.resume();
                                }
                                break;
                            }
                        } else {
                            runScript(statement, entry[1]);
                        }
                    }
                }
                // Units update only with no banner time left and an empty queue, which canAct also
                // requires.
                if (hitFlashTimer.getRemaining() == 0L && pendingScripts.size() == 0) {

                    int idx;
                    for (idx = 0; idx < battleUnits.length; ++idx) {
                        if (battleUnits[idx] != null) {
                            battleUnits[idx].update();
                        }
                    }
                    // Insertion sort over the three slots: a null moves toward the end, and a unit
                    // that isAheadOf the next one moves after it, so paint draws it later. If only
                    // hero isAheadOf A, then [hero, A, B] becomes [A, hero, B].
                    for (int i = 1; i < battleUnits.length; i++) {
                        for (int j = i; j > 0; j--) {
                            Combatant unit1 = battleUnits[j - 1];
                            Combatant unit2 = battleUnits[j];
                            if (unit1 == null || unit1.isAheadOf(unit2)) {
                                Combatant temp = unit1;
                                battleUnits[j - 1] = unit2;
                                battleUnits[j] = temp;
                            }
                        }
                    }
                }
            }

            // Eases the camera over scrollFrames ticks: each tick but the last moves 60 percent of
            // the remaining delta, and the last moves the rest. A delta of 100 moves 60, 24, then
            // 16.
            if (scrollFrames > 0) {
                if (scrollFrames > 1) {
                    int step = scrollDelta * 6 / 10;
                    scrollDelta -= step;
                    scrollX += step;
                } else {
                    scrollX += scrollDelta;
                }
                scrollFrames--;
            }

            // setState(1) starts resultTimer and paint resumes it after the result text has slid;
            // this leaves as soon as it reports 0 remaining.
            if (resultTimer.getRemaining() == 0L) {
                exitBattle();
            }

            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
        } catch (Throwable th) {
            gameCanvas.reportError(th, "FightCanvas.update()");
        }
    }

    /**
     * Looks up a named frame in the magic bank loaded in step 0.
     */
    public final SpriteAnimation findAnimation(String name) {
        return magicAnimation.loadFrame(name);
    }

    /**
     * Clamps to MAX_SKEW either way; paint turns the angle into a skew of floor height times angle
     * / 45.
     */
    public final void setHorizontalAngle(int angle) {
        this.horizontalAngle = Math.min(Math.max(angle, -GameConfig.MAX_SKEW), GameConfig.MAX_SKEW);
    }

    /**
     * Only a squash from 0 up to MAX_SKEW is allowed, and paint adds the ground shake on top.
     */
    public final void setVerticalAngle(int angle) {
        this.verticalAngle = Math.max(Math.min(angle, GameConfig.MAX_SKEW), 0);
    }

    /**
     * Moves scrollX toward targetScroll by step, capped at MAX_SCROLL_STEP, without overshooting;
     * a negative step moves nothing. The result tells whether scrollX was already at the target
     * before this call. From 10 toward 14 with step 8 and a cap of at least 4, the call sets 14
     * and returns false, and the next call returns true.
     */
    public final boolean scrollToward(int targetScroll, int step) {
        int scroll = this.scrollX;
        if (step >= 0) {
            if (scroll < targetScroll) {
                setScroll(Math.min(scroll + Math.min(step, GameConfig.MAX_SCROLL_STEP), targetScroll));
            } else if (scroll > targetScroll) {
                setScroll(Math.max(scroll - Math.min(step, GameConfig.MAX_SCROLL_STEP), targetScroll));
            }
        }
        if (scroll == targetScroll) {
            return true;
        }
        return false;
    }

    public final BattleMenu getMenu() {
        return battleMenu;
    }

    /**
     * Ignored while this.activeUnit is the hero. Otherwise it eases over 3 frames.
     */
    public final void setScrollTarget(int targetScroll) {
        if (this.activeUnit != this.hero) {
            this.scrollDelta = targetScroll - this.scrollX;
            this.scrollFrames = 3;
        }
    }

    /**
     * Jumps without easing and cancels any ease in progress.
     */
    public final void setScroll(int scroll) {
        this.scrollFrames = 0;
        this.scrollX = scroll;
    }

    public final int getScroll() {
        return this.scrollX;
    }

    /**
     * paint uses the active unit's depth to anchor the skew and, outside battle, to pick whose
     * status to show, so it must be set whenever inBattle is false.
     */
    public final void setActiveUnit(Combatant target) {
        this.activeUnit = target;
    }

    public final Combatant getActiveUnit() {
        return this.activeUnit;
    }

    /**
     * Starts the 50 ms white flash that paint draws in place of the floor.
     */
    public final void triggerFlash() {
        this.critFlashTimer.start();
        this.critFlashTimer.resume();
    }

    /**
     * Only a held timer is restarted, so a shake already running keeps its remaining time.
     */
    public final void startGroundShake() {
        if (this.groundShakeTimer.isHeld()) {
            this.groundShakeTimer.start();
            this.groundShakeTimer.resume();
        }
    }

    /**
     * Restarts hitFlashTimer, which slides the banner in and holds unit updates until it runs out.
     */
    public final void showSkillBanner(int skill) {
        this.bannerSkill = skill;
        this.hitFlashTimer.start();
        this.hitFlashTimer.resume();
    }

    /**
     * Mirrors the gate in update and also requires state 0.
     */
    public final boolean canAct() {
        if (this.state == 0 && !this.waitingForKey && this.waitKeyMask == 0 && !this.battleMenu.isCommandMenuOpen() && !this.battleMenu.isItemPanelOpen() && !this.dialogBox.isActive() && this.hitFlashTimer.getRemaining() == 0L && this.pendingScripts.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Acts only when the value changes. Entering battle ends in defeat if the hero is dead and in
     * victory if no enemy is alive. Otherwise it recentres the camera on the hero, clears the skew
     * and activeUnit, resets every unit, removes dead monsters and retargets the hero if its
     * target died. Leaving battle closes the menus and re-arms the full-energy hint.
     */
    public final void setInBattle(boolean battle) {
        if (this.inBattle != battle) {
            this.inBattle = battle;
            if (battle) {
                if (this.hero.isDead()) {
                    this.setState(2);
                } else if (this.enemyUnits[0] != null && !this.enemyUnits[0].isDead() || this.enemyUnits[1] != null && !this.enemyUnits[1].isDead()) {
                    this.setScroll(this.hero.getPosX());
                    this.setHorizontalAngle(0);
                    this.activeUnit = null;

                    for (int index = 0; index < this.battleUnits.length; index++) {
                        if (this.battleUnits[index] != null) {
                            this.battleUnits[index].reset();
                            // Dead monsters are checked after reset and removed from both arrays,
                            // so later loops, targeting and status panels skip them.
                            if (this.battleUnits[index].isDead() && this.battleUnits[index] instanceof Monster) {
                                if (this.enemyUnits[0] == this.battleUnits[index]) {
                                    this.enemyUnits[0] = null;
                                } else if (this.enemyUnits[1] == this.battleUnits[index]) {
                                    this.enemyUnits[1] = null;
                                }
                                this.battleUnits[index] = null;
                            }
                        }
                    }
                    if (this.hero.getTarget().isDead()) {
                        if (this.enemyUnits[0] != null) {
                            this.hero.setTarget(this.enemyUnits[0]);
                        } else if (this.enemyUnits[1] != null) {
                            this.hero.setTarget(this.enemyUnits[1]);
                        }
                    }
                } else {
                    this.enemyUnits[0] = null;
                    this.enemyUnits[1] = null;
                    this.setState(1);
                }
            } else {
                this.battleMenu.closeCommandMenu();
                this.battleMenu.closeItemPanel();
                this.hintPending = true;
            }
        }
    }

    public final boolean isInBattle() {
        return this.inBattle;
    }

    /**
     * Rewards add up during the battle and are applied to the player by setState(1).
     */
    public final void addExp(int exp) {
        this.gainedExp += exp;
    }

    public final void addGold(int gold) {
        this.gainedGold += gold;
    }

    /**
     * A null item is ignored.
     */
    public final void addDrop(Item item) {
        if (item != null) {
            this.drops.addElement(item);
        }
    }

    /**
     * Uses infoTimer's current duration: 1000 ms, unless a script's showInfo has set another.
     */
    public final void showInfo(String text) {
        this.infoText = text;
        this.infoTimer.start();
        this.infoTimer.resume();
    }

    public final RolePlayingCanvas getParentScreen() {
        return this.parentScreen;
    }

    /**
     * State 0 needs no work. State 1, victory, leaves at once for a standalone battle; otherwise
     * it ticks active effects, saves the hero's HP, applies gold, experience and drops, and builds
     * the panel text. State 2, defeat, ticks effects and leaves through exitBattle when
     * standalone, or else to a new GameEvent(0).
     */
    private void setState(int state) {
        this.state = state; // 设置状态

        switch (state) {
            case 0:
                break;

            case 1:
                if (this.parentScreen == null) {
                    MusicPlayer.stop(); // 停止播放音乐
                    MusicPlayer.setListener(null); // 设置播放器监听器为空
                    this.gameCanvas.setScreen(new GameEvent(null, false)); // 发送一个游戏事件
                } else {
                    this.player.getActiveEffects().tickAll(); // 调用技能书的更新方法
                    this.player.setCurrentHp(this.hero.getHp()); // 设置当前生命值
                    this.player.addGold(this.gainedGold); // 增加金币
                    // 获取玩家的经验值和等级信息
                    PlayerStats stats = this.player;
                    int nextLevelExp = stats.getExpToNextLevel();
                    int currentLevel = stats.getLevel();
                    int totalExp;
                    // At most one level is gained per battle. Below level 50, reaching the
                    // threshold sets experience to 0 and levels up, so 90 + 30 against 100 leaves
                    // 0. At level 50 or above, experience is held at the threshold.
                    if ((totalExp = stats.getExperience() + this.gainedExp) >= nextLevelExp) {
                        // 如果经验值达到下级经验值，则进行升级
                        if (currentLevel < 50) {
                            stats.setExperience(0); // 设置当前经验值为0
                            stats.levelUp(); // 进行升级
                        } else {
                            stats.setExperience(nextLevelExp); // 如果已经达到最高等级，则设置当前经验值为下级经验值
                        }
                    } else {
                        stats.setExperience(totalExp); // 设置当前经验值为累计经验值
                    }
                    // 获取玩家的物品列表和掉落列表
                    ItemBag bag = this.player.getInventory();
                    Vector dropList = this.drops;
                    int dropTotal = dropList.size();
                    for (int i = 0; i < dropTotal; i++) {
                        bag.addItem((Item) dropList.elementAt(i));
                    }
                    // 构建经验值和金币的消息字符串
                    String message = "经验值 " + this.gainedExp + "\n金钱 " + this.gainedGold;
                    // 构建物品掉落的消息字符串
                    if (this.drops.size() > 0) {
                        message += "\n掉落 ";
                    }
                    int dropCount = this.drops.size();
                    for (int i = 0; i < dropCount; i++) {
                        if (i > 0) {
                            message += "，";
                        }
                        message += ((Item) this.drops.elementAt(i)).name;
                    }
                    // 对消息文本进行换行处理
                    this.rewardLines = MathUtil.wrapText(message, this.screenWidth - (this.boxX << 1), GameCanvas.defaultFont);
                    // 构建升级信息的消息字符串
                    String levelUpMessage;
                    // An unchanged level shows the experience still needed, and a level-up that
                    // reaches 17 or 22 also names the skill learned.
                    if (this.playerLevel == this.player.getLevel()) {
                        levelUpMessage = "还剩" + (this.player.getExpToNextLevel() - this.player.getExperience()) + "经验升级";
                    } else {
                        levelUpMessage = "你的等级提升了";
                        // 根据升级等级显示不同的消息
                        if (this.player.getLevel() == 17) {
                            levelUpMessage += "\n你学会了新技能飞燕连脚";
                        } else if (this.player.getLevel() == 22) {
                            levelUpMessage += "\n你学会了新技能满月斩";
                        }
                    }
                    // 对升级信息文本进行换行处理
                    this.levelLines = MathUtil.wrapText(levelUpMessage, this.screenWidth - (this.boxX << 1), GameCanvas.defaultFont);
                    // 设置界面高度和绘制状态
                    this.resultHeight = GameCanvas.TITLE_FONT.getHeight() + GameCanvas.defaultFont.getHeight() * (this.rewardLines.length + this.levelLines.length + 2) - (this.screenHeight - (this.boxY << 1));
                    this.uiRenderer.setState(1, null);
                    // Only started here; paint resumes it once the text has slid, and update
                    // leaves when it reaches 0.
                    this.resultTimer.start();
                }
                break;
            case 2:
                this.player.getActiveEffects().tickAll();
                if (this.parentScreen == null) {
                    this.exitBattle();
                } else {
                    MusicPlayer.stop();
                    MusicPlayer.setListener(null);
                    this.gameCanvas.setScreen(new GameEvent(0));
                }
        }
    }

    /**
     * Every non-empty condition must hold: empty ones are skipped, an empty list passes, and any
     * unrecognised condition fails the check. eventMarked with argument n needs event variable n
     * to be nonzero, and !eventMarked needs it to differ from 1. Conditions are trimmed in place
     * in the caller's array.
     */
    private boolean checkConditions(String[] conditions) {
        for (int index = 0; index < conditions.length; index++) {
            conditions[index] = conditions[index].trim();
            if (conditions[index].length() > 0) {
                if (conditions[index].equals("time==day")) {
                    if (!this.isDay) {
                        return false;
                    }
                } else if (conditions[index].equals("time==night")) {
                    if (this.isDay) {
                        return false;
                    }
                } else if (conditions[index].startsWith("eventMarked")) {
                    if (this.variables.evaluate("event" + GameConfig.getArgs(conditions[index])[0]) == 0L) {
                        return false;
                    }
                } else if (conditions[index].startsWith("!eventMarked")) {
                    if (this.variables.evaluate("event" + GameConfig.getArgs(conditions[index])[0]) == 1L) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs a script at once. Statements between openScriptList and closeScriptList are queued in
     * pendingScripts with context instead, to be run one by one by update.
     */
    public final void runScript(String script, Object context) {
        FightCanvas self = this;
        // A null or blank script does nothing, and one trailing semicolon is dropped before the
        // statements are split.
        if (script != null && script.trim().length() > 0) {
            Object endCallbackParam = context;
            script = script.trim();
            if (script.endsWith(";")) {
                script = script.substring(0, script.length() - 1);
            }
            String[] statements = GameConfig.splitStatements(script);
            for (int index = 0; index < statements.length; index++) {
                boolean isControlCommand = false;
                statements[index] = statements[index].trim();
                String command = GameConfig.commandOf(statements[index]);
                // openScriptList sets both flags and still runs below, so its conditions decide
                // the list. If they pass, skipping is cleared and later statements are queued; if
                // they fail, statements are dropped until closeScriptList. closeScriptList clears
                // both flags and is neither run nor queued.
                if (statements[index].startsWith("script")) {
                    if (command.equals("openScriptList")) {
                        self.scriptListOpen = true;
                        self.scriptListSkipping = true;
                        isControlCommand = true;
                    } else if (command.equals("closeScriptList")) {
                        self.scriptListOpen = false;
                        self.scriptListSkipping = false;
                        continue;
                    }
                }
                if (!self.scriptListOpen || isControlCommand) {
                    String[] arguments = GameConfig.getArgs(statements[index]);
                    System.out.println(statements[index]);
                    if (self.checkConditions(GameConfig.conditionsOf(statements[index]))) {
                        // The statement prefix picks the target (dialogBox, script, game, system
                        // or midi); any other prefix, or an unknown command, does nothing.
                        if (statements[index].startsWith("dialogBox")) {
                            if (command.equals("setText")) {
                                self.dialogBox.setText(arguments[0]);
                            } else if (command.equals("setType")) {
                                self.dialogBox.setRightAligned(arguments[0].equals("type_right"));
                            } else if (command.equals("showDialog")) {
                                // Showing a dialog resets infoTimer, and hiding it resumes the
                                // timer.
                                self.infoTimer.reset();
                                self.dialogBox.setShowing(true);
                            } else if (command.equals("hideDialog")) {
                                self.dialogBox.setShowing(false);
                                self.infoTimer.resume();
                            } else if (command.equals("showPlayerPortrait")) {
                                self.dialogBox.setIcon(self.portraitAnimation.loadFrame(arguments[0]));
                                self.dialogBox.setPortraitShown(true);
                            } else if (command.equals("showNpcPortrait")) {
                                // The NPC bank is chosen by the evaluated first argument, which
                                // must name a bank loaded from portraitIds.
                                self.dialogBox.setIcon(self.npcAnimations[(int) self.variables.evaluate(arguments[0])].loadFrame(arguments[1]));
                                self.dialogBox.setPortraitShown(true);
                            } else if (command.equals("hidePortrait")) {
                                self.dialogBox.setPortraitShown(false);
                            }
                        } else if (statements[index].startsWith("script")) {
                            if (command.equals("load")) {
                                // load caches a whole string table under its name, so later
                                // includes read it from memory.
                                self.scriptCache.put(arguments[0], new StringTable("/str/" + arguments[0] + ".str"));
                            } else if (command.equals("include")) {
                                // include runs one line of the named table, chosen by the
                                // evaluated second argument. The line may itself include another
                                // or open a list.
                                try {
                                    Object cachedTable;
                                    if ((cachedTable = self.scriptCache.get(arguments[0])) == null) {
                                        // Without a cached table the line is read from the file on
                                        // each include. The included line runs with the same
                                        // context.
                                        self.runScript(StringTable.getLine("/str/" + arguments[0] + ".str", (int) self.variables.evaluate(arguments[1])), endCallbackParam);
                                    } else {
                                        self.runScript(((StringTable) cachedTable).lineAt((int) self.variables.evaluate(arguments[1])), endCallbackParam);
                                    }
                                } catch (IOException ex) {
                                    self.gameCanvas.reportError(ex, "RolePlayingCanvas.parse(script,host)");
                                }
                            } else if (command.equals("openScriptList")) {
                                self.scriptListSkipping = false;
                            }
                        } else if (statements[index].startsWith("game")) {
                            if (command.equals("markEvent")) {
                                // Event flags are variables named event plus the argument, set to
                                // 1 or 0 and read by checkConditions and handleKey.
                                self.variables.evaluate("event" + arguments[0] + "=1");
                            } else if (command.equals("unmarkEvent")) {
                                self.variables.evaluate("event" + arguments[0] + "=0");
                            } else if (command.equals("waitForKey")) {
                                // The mask is rebuilt from the '|'-separated key names. Digits 0
                                // to 9 map to bits 32 up to 16384, * and # to 32768 and 65536, and
                                // fire, up, down, left and right to 1, 2, 4, 8 and 16. Unknown
                                // names add nothing, so a list of only unknown names sets no wait.
                                String[] keys = MathUtil.split(arguments[0], "|");
                                self.waitKeyText = arguments[1];
                                self.waitKeyMask = 0;
                                for (int i = 0; i < keys.length; i++) {
                                    if (keys[i].equals("0")) {
                                        self.waitKeyMask |= 32;
                                    } else if (keys[i].equals("1")) {
                                        self.waitKeyMask |= 64;
                                    } else if (keys[i].equals("2")) {
                                        self.waitKeyMask |= 128;
                                    } else if (keys[i].equals("3")) {
                                        self.waitKeyMask |= 256;
                                    } else if (keys[i].equals("4")) {
                                        self.waitKeyMask |= 512;
                                    } else if (keys[i].equals("5")) {
                                        self.waitKeyMask |= 1024;
                                    } else if (keys[i].equals("6")) {
                                        self.waitKeyMask |= 2048;
                                    } else if (keys[i].equals("7")) {
                                        self.waitKeyMask |= 4096;
                                    } else if (keys[i].equals("8")) {
                                        self.waitKeyMask |= 8192;
                                    } else if (keys[i].equals("9")) {
                                        self.waitKeyMask |= 16384;
                                    } else if (keys[i].equals("*")) {
                                        self.waitKeyMask |= 32768;
                                    } else if (keys[i].equals("#")) {
                                        self.waitKeyMask |= 65536;
                                    } else if (keys[i].equals("left")) {
                                        self.waitKeyMask |= 8;
                                    } else if (keys[i].equals("right")) {
                                        self.waitKeyMask |= 16;
                                    } else if (keys[i].equals("up")) {
                                        self.waitKeyMask |= 2;
                                    } else if (keys[i].equals("down")) {
                                        self.waitKeyMask |= 4;
                                    } else if (keys[i].equals("fire")) {
                                        self.waitKeyMask |= 1;
                                    }
                                }
                            } else if (command.equals("activateStunt")) {
                                self.hero.activateStunt();
                            }
                        } else if (statements[index].startsWith("system")) {
                            if (command.equals("showInfo")) {
                                self.infoText = arguments[0];
                                // Unlike the showInfo method, this sets a new duration, which
                                // later showInfo calls keep using.
                                self.infoTimer.setDuration(self.variables.evaluate(arguments[1]));
                                self.infoTimer.start();
                                self.infoTimer.resume();
                            } else if (command.equals("hideMenu")) {
                                self.battleMenu.closeCommandMenu();
                                self.battleMenu.closeItemPanel();
                            } else if (command.equals("markFee")) {
                                GameConfig.markFee(Integer.parseInt(arguments[0]));
                            } else if (command.equals("unmarkFee")) {
                                GameConfig.unmarkFee(Integer.parseInt(arguments[0]));
                            }
                        } else if (statements[index].startsWith("midi")) {
                            if (command.equals("play")) {
                                MusicPlayer.stop();
                                MusicPlayer.setListener(null);
                                // The loop count is evaluated from the second argument before the
                                // file is opened and started.
                                MusicPlayer.setLoops((int) self.variables.evaluate(arguments[1]));
                                MusicPlayer.play("/mid/" + arguments[0] + ".mid");
                                MusicPlayer.play();
                            } else if (command.equals("stop")) {
                                MusicPlayer.stop();
                                MusicPlayer.setListener(null);
                            }
                        }
                    }
                } else if (!self.scriptListSkipping) {
                    System.out.println("<< " + statements[index]);
                    self.pendingScripts.addElement(new Object[]{statements[index], endCallbackParam});
                }
            }
        }
    }

    public final void pauseGame() {
        this.gameCanvas.pause();
    }

    public final void resumeGame() {
        this.gameCanvas.resume();
    }

    /**
     * Pauses the battle: each unit's stats tick once, music stops, and waitingForKey is set. That
     * blocks input, scripts and unit updates until handleKey sees * and restarts the music.
     */
    public final void stopSound() {
        for (int index = 0; index < this.battleUnits.length; index++) {
            if (this.battleUnits[index] != null) {
                this.battleUnits[index].stats.tickAll();
            }
        }
        this.waitingForKey = true;
        MusicPlayer.stop();
    }
}
