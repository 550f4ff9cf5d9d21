/*
 * Runs the overworld: it loads the world, walks the hero, handles talking, rock puzzles and
 * pickups, runs scripted events and saves the game. GameCanvas drives it through getLoadSteps and
 * loadResource, then on each tick through handleKey, keyRepeated, update and paint. While the map
 * is read, Level.load hands every entity to accept, which builds the actors and fills the hero,
 * rock, NPC and goal lists that act and update use. runScript and update share the script state:
 * statements inside an open script list go into pendingScripts, and update drains them between
 * dialog, key waits, timed waits and fights. One table of marked events is read by conditions,
 * gates, saveGame and restore.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.GraphicsHelper;
import cn.com.cyrotor.twof.system.MusicPlayer;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色扮演画布: the world. (null, true) makes a new player and plays the tutorial fight, whose end
 * builds (null, false): the world from its start; (record, false) continues a save. The map
 * /map/world.map (16x16 tiles, images of /bin/world.bin, actors of /ant/world.ant) labels its
 * entities, split by "," (a "#" ends the fields and starts a script), and accept turns them into the
 * play layer's (layers[1]) actors: hero; npc,kind,speed,areaW,areaH[,pathX,pathY...]; rock,side (0
 * small, 1 big); pickup; patrol,speed; gate,event and rect,width,height,event (gone once the event
 * is marked); goal,width,height#script (run when a rock stops inside). Scripts take FightCanvas's
 * statements, item.* and user.* as Combatant does, and world.fight(idsA,idsB,area,portraits,script,
 * escape,variant), world.shop(name|name...), world.prompt(label,script,label,script), world.ending(),
 * world.openGate(event).
 */
public final class RolePlayingCanvas extends BaseCanvas implements GameContext, Filter {
	/** Where the hero stands to talk to an NPC: x, y, width, height from the NPC, and the facing. */
	private static final int[][] TALK_BOXES = {{-12, 0, 24, 10, 1}, {-12, -12, 24, 10, 2}, {6, -8, 14, 16, 4}, {-20, -8, 14, 16, 8}};
	/** game.waitForKey names; the key bit of each is 1 shifted by its index. */
	private static final String[] KEY_NAMES = {"fire", "up", "down", "left", "right", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#"};
	/**
	 * Each kind k has its own banks /ant/npc_k.ant and portrait_npc_k.ant and its lines
	 * /str/npc_k.str, all loaded in step 1.
	 */
	private static final int NPC_KINDS = 2;
	/** ms each of 正午 黄昏 深夜 黎明 lasts. */
	private static final int CLOCK_TIME = 60000;

	private GameCanvas game;
	private GraphicsHelper renderer;
	private SaveRecord record;
	/**
	 * True only for the (null, true) screen: then only the player loads, and update hands off to
	 * the tutorial fight at once.
	 */
	private boolean newGame;
	/**
	 * Set when world.fight switches screens. While it is set, queued statements wait. The first
	 * update after this screen is shown again clears it and calls start.
	 */
	private boolean fighting;
	private PlayerStats player;
	private Level map;
	private Hero hero;
	private ItemMenuScreen menu;
	private TextBox dialogBox;
	private SpriteBank worldBank;
	private SpriteBank heroBank;
	private SpriteBank portraitBank;
	private SpriteBank[] npcBanks;
	private SpriteBank[] npcPortraits;
	private String[][] npcScripts;
	private int[][][] npcTalkBoxes;
	private Image[] images;
	private Image[] portraitImages;
	private Vector rocks;
	private Vector npcs;
	private Vector goals;
	/**
	 * Marked event names, each stored as both key and value; read by checkConditions, openGates
	 * and saveGame.
	 */
	private Hashtable events;
	private Hashtable scriptCache;
	/**
	 * Statements an open script list queued, each as {statement, context}, which update runs in
	 * order.
	 */
	private Vector pendingScripts;
	/**
	 * While open, runScript queues statements instead of running them.
	 */
	private boolean scriptListOpen;
	/**
	 * True from openScriptList until its conditions are found to hold; statements that arrive
	 * while it is true are dropped, up to closeScriptList.
	 */
	private boolean scriptListSkipping;
	private Logger variables;
	/**
	 * Started by a queued script.wait; update runs no queued statement until it runs out.
	 */
	private CountdownTimer scriptWaitTimer;
	private CountdownTimer infoTimer;
	private CountdownTimer clockTimer;
	private String infoText;
	/**
	 * Key bits game.waitForKey accepts. While it is nonzero, walking, dialog and queued scripts
	 * are held until handleKey sees one of them.
	 */
	private String waitKeyText;
	private int waitKeyMask;
	/**
	 * Time of day from 0 to 3, in the order CLOCK_TIME names; 0 and 3 count as day.
	 */
	private int clock;
	/**
	 * Map pixel at the screen's top-left corner, recomputed on each update.
	 */
	private int cameraX;
	private int cameraY;
	/**
	 * Last direction action keyRepeated saw (2 up, 4 down, 8 left, 16 right); update moves by
	 * walkKey >> 1.
	 */
	private int walkKey;
	/** The key a press just gave the menu: its own keyRepeated call is not a repeat. */
	private int menuKey;
	/**
	 * Ticks the hero keeps walking. keyRepeated sets 4 and update counts down, so at a 50 ms tick
	 * a walk ends about 200 ms after the last press or repeat.
	 */
	private int walkTicks;
	/**
	 * Time of the last direction press, for the 300 ms double-press run check.
	 */
	private long pressedAt;
	/**
	 * True while a double-pressed direction makes the hero run; cleared when the walk ends.
	 */
	private boolean running;

	public RolePlayingCanvas(SaveRecord record, boolean newGame) {
		game = GameCanvas.getInstance();
		try {
			this.record = record;
			this.newGame = newGame;
			renderer = GameConfig.createRenderer();
			player = new PlayerStats();
			npcBanks = new SpriteBank[NPC_KINDS];
			npcPortraits = new SpriteBank[NPC_KINDS];
			npcScripts = new String[NPC_KINDS][];
			npcTalkBoxes = new int[NPC_KINDS][][];
			rocks = new Vector();
			npcs = new Vector();
			goals = new Vector();
			events = new Hashtable();
			scriptCache = new Hashtable();
			pendingScripts = new Vector();
			variables = new Logger();
			scriptWaitTimer = new CountdownTimer(0L);
			infoTimer = new CountdownTimer(0L);
			clockTimer = new CountdownTimer(CLOCK_TIME);
			// The dialog box is 8 pixels narrower than the screen and a quarter of its height,
			// e.g. 168 x 52 on a 176 x 208 screen.
			dialogBox = new TextBox(GameConfig.TEXT_BOX_STYLE, game.screenWidth - 8, game.screenHeight >> 2, GameCanvas.defaultFont, GameConfig.TEXT_BOX_LINE_SPACING);
		} catch (Throwable e) {
			game.reportError(e, "RolePlayingCanvas()");
		}
	}

	/**
	 * A new game only makes the player (then update starts the tutorial fight); the world loads the
	 * player, the banks and images, the menu, then the map.
	 */
	public final int getLoadSteps() {
		return newGame ? 1 : 4;
	}

	/**
	 * A step that throws is reported and answers false, so GameCanvas tries it up to three times
	 * before passing it over. The steps depend on their order: accept in step 3 needs the banks
	 * and images of step 1, and openGates reads the events restore put in during step 0.
	 */
	public final boolean loadResource(int index) {
		try {
			if (index == 0) {
				player.loadFromData("/str/config_player.str", this);
				if (record != null) {
					restore();
				}
			} else if (index == 1) {
				worldBank = SpriteBank.load("/ant/world.ant");
				heroBank = SpriteBank.load("/ant/simon.ant");
				portraitBank = SpriteBank.load("/ant/portrait_simon.ant");
				for (int kind = 0; kind < NPC_KINDS; kind++) {
					npcBanks[kind] = SpriteBank.load("/ant/npc_" + kind + ".ant");
					npcPortraits[kind] = SpriteBank.load("/ant/portrait_npc_" + kind + ".ant");
					npcScripts[kind] = StringTable.load("/str/npc_" + kind + ".str");
					// All kinds share the one TALK_BOXES array.
					npcTalkBoxes[kind] = TALK_BOXES;
				}
				images = loadImages("/bin/world.bin");
				portraitImages = loadImages("/bin/portrait.bin");
			} else if (index == 2) {
				menu = new ItemMenuScreen(SpriteBank.load("/ant/game_menu.ant"), loadImages("/bin/game_menu.bin"), this, player);
				// Menu talent slots 4 to 6 take the player's rolled talents, which restore has
				// already set for a save.
				menu.talentIds[4] = player.rolledTalentA;
				menu.talentIds[5] = player.rolledTalentB;
				menu.talentIds[6] = player.rolledTalentC;
			} else {
				// Level.load calls accept for every entity, so hero, npcs, rocks and goals are
				// filled while the map is read.
				map = Level.load(getClass().getResourceAsStream("/map/world.map"), 16, 16, worldBank, this);
				map.assignImages(images);
				if (record != null) {
					// A save puts the hero back at stats fields 22 and 23, over the map's start
					// point, and restores the time of day from field 24.
					int[] values = numbers(record.stats);
					hero.setPosition(values[22], values[23]);
					clock = values[24];
				}
				openGates();
				clockTimer.start();
				start();
			}
			return true;
		} catch (Throwable e) {
			game.reportError(e, "RolePlayingCanvas.loadResource(" + index + ")");
			System.gc();
			return false;
		}
	}

	/**
	 * Index i of the result is entry i of the pack; an empty entry leaves null at its index.
	 */
	private static Image[] loadImages(String path) throws IOException {
		Image[] images = new Image[ResourceLoader.count(path)];
		for (int i = 0; i < images.length; i++) {
			byte[] data = ResourceLoader.readEntry(path, i);
			if (data.length > 0) {
				images[i] = Image.createImage(data, 0, data.length);
			}
		}
		return images;
	}

	/**
	 * Empty fields read 0, e.g. "5,,7," gives {5, 0, 7, 0}, so the trailing comma saveGame writes
	 * costs only an extra 0.
	 */
	private static int[] numbers(String text) {
		String[] fields = MathUtil.split(text, ",");
		int[] values = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = fields[i].length() > 0 ? Integer.parseInt(fields[i]) : 0;
		}
		return values;
	}

	/** Shown (after loading or again after a fight): hits come here and the world's music plays. */
	private void start() {
		Actor.setGameContext(this);
		MusicPlayer.setLoops(-1);
		MusicPlayer.play("/mid/world.mid");
		MusicPlayer.play();
	}

	/**
	 * Puts the saved player over the fresh one: stats holds the numbers (saveGame lists them),
	 * equipment the four worn items, progress the marked events and the bag as "events;name*count,...".
	 */
	private void restore() {
		// Field indexes follow the values array in saveGame: 0 level, 1 experience, 2 gold, 3
		// current HP, 4 to 7 the four attributes, 8 and 9 unspent points, 10 to 18 talent levels,
		// 19 to 21 rolled talents.
		int[] values = numbers(record.stats);
		player.setLevel(values[0]);
		player.setExperience(values[1]);
		player.setGold(values[2]);
		player.setStrength(values[4]);
		player.setEndurance(values[5]);
		player.setConstitution(values[6]);
		player.setWillpower(values[7]);
		player.attributePoints = values[8];
		player.talentPoints = values[9];
		player.setParryLevel(values[10]);
		player.setDodgeLevel(values[11]);
		player.setHeroLevel(values[12]);
		player.setCounterLevel(values[13]);
		player.setRecklessLevel(values[14]);
		player.setBreakArmorLevel(values[15]);
		player.setStepLevel(values[16]);
		player.setComboLevel(values[17]);
		player.setRevengeLevel(values[18]);
		player.rolledTalentA = values[19];
		player.rolledTalentB = values[20];
		player.rolledTalentC = values[21];
		// Each worn name becomes a new Item, equipped with this canvas as its script context.
		String[] worn = MathUtil.split(record.equipment, ",");
		player.equipWeapon(new Item(worn[0]), this);
		player.equipArmor(new Item(worn[1]), this);
		player.equipShoes(new Item(worn[2]), this);
		player.equipCharm(new Item(worn[3]), this);
		// note[0] holds the marked events and note[1] the bag; empty pieces left by trailing
		// commas are skipped.
		String[] note = MathUtil.split(record.progress, ";");
		String[] marked = MathUtil.split(note[0], ",");
		for (int i = 0; i < marked.length; i++) {
			if (marked[i].length() > 0) {
				events.put(marked[i], marked[i]);
			}
		}
		// The bag is emptied first, so after restore it holds only the saved items.
		player.getInventory().clearAll();
		String[] items = MathUtil.split(note[1], ",");
		for (int i = 0; i < items.length; i++) {
			if (items[i].length() > 0) {
				String[] item = MathUtil.split(items[i], "*");
				// A field "x*3" adds an item named x with quantity 3.
				player.getInventory().addItem(new Item(item[0], Integer.parseInt(item[1])));
			}
		}
		player.setCurrentHp(values[3]);
	}

	/**
	 * Builds the record from an off-screen render and the player's state. An error is only
	 * reported, and if it comes before saveSlot, nothing is written.
	 */
	public final void saveGame(int slot) {
		try {
			int width = game.screenWidth;
			int height = game.screenHeight;
			// Only the map is drawn into the shot, without dialog, info or menu.
			Image shot = Image.createImage(width, height);
			paintMap(shot.getGraphics());
			// A 40x40 thumbnail, one pixel taken from each cell of the screen.
			int[] row = new int[width];
			int[] data = new int[1600];
			for (int y = 0; y < 40; y++) {
				shot.getRGB(row, 0, width, 0, y * height / 40, width, 1);
				for (int x = 0; x < 40; x++) {
					data[y * 40 + x] = row[x * width / 40];
				}
			}
			PlayerStats p = player;
			// restore reads fields by their position in this array, so the two must change
			// together.
			int[] values = {p.getLevel(), p.getExperience(), p.getGold(), p.getCurrentHp(), p.getStrength(), p.getEndurance(), p.getConstitution(), p.getWillpower(), p.attributePoints, p.talentPoints, p.getParryLevel(), p.getDodgeLevel(), p.getHeroLevel(), p.getCounterLevel(), p.getRecklessLevel(), p.getBreakArmorLevel(), p.getStepLevel(), p.getComboLevel(), p.getRevengeLevel(), p.rolledTalentA, p.rolledTalentB, p.rolledTalentC, hero.getX(), hero.getY(), clock};
			StringBuffer numbers = new StringBuffer();
			for (int i = 0; i < values.length; i++) {
				numbers.append(values[i]).append(',');
			}
			StringBuffer note = new StringBuffer();
			for (Enumeration e = events.keys(); e.hasMoreElements();) {
				note.append(e.nextElement()).append(',');
			}
			// The ';' separates the event list from the bag.
			note.append(';');
			// Items from inventory buckets 0 to 2 are saved as name*count.
			for (int bucket = 0; bucket < 3; bucket++) {
				Vector items = p.getInventory().getBucket(bucket);
				for (int i = 0; i < items.size(); i++) {
					Item item = (Item) items.elementAt(i);
					note.append(item.name).append('*').append(item.getQuantity()).append(',');
				}
			}
			// The record holds the slot, the thumbnail, the current time, the numbers, the four
			// worn names and the note.
			GameConfig.saveSlot(new SaveRecord(slot, data, System.currentTimeMillis(), numbers.toString(), p.getWeapon().name + "," + p.getArmor().name + "," + p.getShoes().name + "," + p.getCharm().name, note.toString()));
		} catch (Throwable e) {
			game.reportError(e, "RolePlayingCanvas.saveGame(" + slot + ")");
		}
	}

	/** The paid 强化 prayer (fee 0) is on. */
	public static boolean isEnhanced() {
		return GameConfig.isEnabled(0);
	}

	/** Turns a labelled map entity into the actor its label names (see the class comment). */
	public final Entity accept(Entity entity) {
		String label = entity.label;
		// Fields come from the part before '#'. For example, "npc,0,2,20,0,40,60" gives kind 0,
		// speed 2, half-sizes 20 and 0, and one path point (40,60).
		int hash = label.indexOf('#');
		String[] f = MathUtil.split(hash < 0 ? label : label.substring(0, hash), ",");
		int x = entity.getX();
		int y = entity.getY();
		Actor actor = (Actor) entity;
		if (f[0].equals("hero")) {
			actor = hero = new Hero(heroBank, this, x, y);
		} else if (f[0].equals("npc")) {
			int width = Integer.parseInt(f[3]);
			int height = Integer.parseInt(f[4]);
			// The two flags say whether the area has any width and any height.
			MovingSprite npc = new MovingSprite(x, y, Integer.parseInt(f[1]), width > 0, height > 0);
			npc.speed = Integer.parseInt(f[2]);
			// The area is centred on the spawn: at (100,50) with half-sizes 20 and 0 it is
			// (80,50,40,0).
			npc.addArea(x - width, y - height, width << 1, height << 1);
			// Fields after the fourth are read in pairs as path points; an odd trailing field is
			// ignored.
			for (int i = 5; i + 1 < f.length; i += 2) {
				npc.addPathPoint(Integer.parseInt(f[i]), Integer.parseInt(f[i + 1]));
			}
			npc.setWorld(this);
			npc.setBanks(npcBanks);
			npc.loadImages(images);
			npc.setTalkBoxes(npcTalkBoxes);
			npc.setScripts(npcScripts);
			npc.setFacing(2);
			npcs.addElement(npc);
			// An NPC is returned here with images it loaded itself, and its label is never set.
			return npc;
		} else if (f[0].equals("rock")) {
			// Side "0" makes a small rock and any other value a big one; the rock keeps the map
			// entity's current animation.
			actor = new RockSprite(worldBank, actor.getCurrentAnimation(), this, x, y, f[1].equals("0"));
			rocks.addElement(actor);
		} else if (f[0].equals("pickup")) {
			// Enemy.spawn may answer null, and returning null drops the entity from the map.
			if ((actor = Enemy.spawn(worldBank, x, y)) == null) {
				return null;
			}
		} else if (f[0].equals("patrol")) {
			// A patrol is returned unlabelled, with the world images passed to its constructor.
			return new PatrolSprite(actor.getCurrentAnimation(), images, this, x, y, Integer.parseInt(f[1]));
		} else if (f[0].equals("rect")) {
			FillRect rect = new FillRect(x, y, Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			// The rect keeps its label so openGates can find its event.
			rect.label = label;
			return rect;
		} else if (f[0].equals("goal")) {
			// A goal does not become a map entity: only its box and the script after '#' are kept,
			// for checkGoals.
			goals.addElement(new Hitbox(x, y, Integer.parseInt(f[1]), Integer.parseInt(f[2]), label.substring(hash + 1)));
			return null;
		}
		// gate and any other unlisted label keep the entity read from the map; hero, rock and
		// pickup actors also get their label and the world images here.
		actor.label = label;
		actor.setImages(images);
		return actor;
	}

	/** Gates and rects whose event is marked no longer block or show. */
	private void openGates() {
		// Only the play layer is searched. The event is the label's text after its last comma, so
		// "rect,32,16,e7" checks e7.
		TileLayer layer = map.layers[1];
		for (int i = 0; i < layer.getEntityCount(); i++) {
			Entity entity = layer.getEntity(i);
			String label = entity.label;
			if (label != null && events.containsKey(label.substring(label.lastIndexOf(',') + 1))) {
				if (label.startsWith("gate,")) {
					((Actor) entity).setAnimation(new SpriteAnimation("", 0, null));
				} else if (label.startsWith("rect,")) {
					((FillRect) entity).visible = false;
				}
			}
		}
	}

	public final Level getMap() {
		return map;
	}

	public final Hero getHero() {
		return hero;
	}

	public final Vector getBlockList() {
		return rocks;
	}

	private boolean isDay() {
		// Clock 0 and 3 (正午, 黎明) are day; 1 and 2 are night.
		return clock == 0 || clock == 3;
	}

	private boolean isMenuOpen() {
		return menu.menuOpen || menu.shopOpen || menu.promptOpen;
	}

	/** Every non-empty condition must hold: time==day, time==night, eventMarked(n), !eventMarked(n). */
	public final boolean checkConditions(String[] conditions) {
		for (int i = 0; i < conditions.length; i++) {
			String condition = conditions[i].trim();
			if (condition.length() == 0) {
				continue;
			}
			if (condition.startsWith("time==")) {
				// Any time== condition other than time==day asks for night: time==night passes
				// only when isDay is false.
				if (condition.equals("time==day") != isDay()) {
					return false;
				}
			} else if (condition.startsWith("eventMarked") || condition.startsWith("!eventMarked")) {
				// The leading '!' flips the test: eventMarked(n) fails when n is unmarked, and
				// !eventMarked(n) fails when it is marked.
				if ((condition.charAt(0) == '!') == events.containsKey(GameConfig.getArgs(condition)[0])) {
					return false;
				}
			} else {
				// An unknown condition fails the whole list; an empty list passes.
				return false;
			}
		}
		return true;
	}

	/** A rock moved or landed: the script of every goal it stands in runs. */
	public final void checkGoals(RockSprite rock) {
		for (int i = 0; i < goals.size(); i++) {
			Hitbox goal = (Hitbox) goals.elementAt(i);
			// Length 0 makes the rock's position a single point, and edges count, so a goal at x
			// 100 with width 32 takes a rock x from 100 to 132.
			if (MathUtil.overlaps(rock.getX(), 0, goal.x, goal.width) && MathUtil.overlaps(rock.getY(), 0, goal.y, goal.height)) {
				runScript(goal.name, rock);
			}
		}
	}

	/** Plays world.ant's "effect" once at x, y (its last entry shows nothing). */
	public final void addEffectAt(int x, int y) {
		Actor effect = new Actor(worldBank.loadFrame("effect").copy(), x, y);
		effect.setImages(images);
		map.layers[1].addEntity(effect);
	}

	private int evaluate(String expression) {
		// Script numbers use this canvas's own variable table, not NumParser's shared one; a name
		// never set reads 0.
		return (int) variables.evaluate(expression);
	}

	private void showInfo(String text, int time) {
		infoText = text;
		infoTimer.setDuration(time);
		infoTimer.start();
	}

	/**
	 * Runs a script at once; statements between openScriptList and closeScriptList are queued with
	 * the context for update, which runs them until a wait or break whose conditions hold.
	 */
	public final void runScript(String script, Object context) {
		// A null or blank script does nothing.
		if (script == null || (script = script.trim()).length() == 0) {
			return;
		}
		if (script.endsWith(";")) {
			script = script.substring(0, script.length() - 1);
		}
		String[] statements = GameConfig.splitStatements(script);
		for (int index = 0; index < statements.length; index++) {
			String statement = statements[index].trim();
			String command = GameConfig.commandOf(statement);
			boolean control = false;
			// openScriptList is flagged as control so it is never queued. closeScriptList ends the
			// list before any conditions are checked, so it always closes the list.
			if (statement.startsWith("script")) {
				if (command.equals("openScriptList")) {
					scriptListOpen = true;
					scriptListSkipping = true;
					control = true;
				} else if (command.equals("closeScriptList")) {
					scriptListOpen = false;
					scriptListSkipping = false;
					continue;
				}
			}
			// Inside a list, every other statement is queued with its context, or dropped while
			// skipping; none of them runs here.
			if (scriptListOpen && !control) {
				if (!scriptListSkipping) {
					pendingScripts.addElement(new Object[] {statement, context});
				}
				continue;
			}
			// A statement whose conditions fail is skipped. For openScriptList this leaves
			// skipping on, so the whole list up to closeScriptList is dropped.
			if (!checkConditions(GameConfig.conditionsOf(statement))) {
				continue;
			}
			String[] args = GameConfig.getArgs(statement);
			if (statement.startsWith("dialogBox")) {
				if (command.equals("setText")) {
					dialogBox.setText(args[0]);
				} else if (command.equals("setType")) {
					dialogBox.setRightAligned(args[0].equals("type_right"));
				} else if (command.equals("showDialog")) {
					dialogBox.setShowing(true);
				} else if (command.equals("hideDialog")) {
					dialogBox.setShowing(false);
				} else if (command.equals("showPlayerPortrait")) {
					dialogBox.setIcon(portraitBank.loadFrame(args[0]));
					dialogBox.setPortraitShown(true);
				} else if (command.equals("showNpcPortrait")) {
					dialogBox.setIcon(npcPortraits[evaluate(args[0])].loadFrame(args[1]));
					dialogBox.setPortraitShown(true);
				} else if (command.equals("hidePortrait")) {
					dialogBox.setPortraitShown(false);
				}
			} else if (statement.startsWith("script")) {
				try {
					if (command.equals("load")) {
						// load keeps the whole table of /str/name.str for later includes.
						scriptCache.put(args[0], new StringTable("/str/" + args[0] + ".str"));
					} else if (command.equals("include")) {
						StringTable table = (StringTable) scriptCache.get(args[0]);
						int line = evaluate(args[1]);
						// include runs one line of a table, from the cache if script.load read it,
						// else from the file each time. The line runs with the same context and
						// may itself open lists or include more.
						runScript(table == null ? StringTable.getLine("/str/" + args[0] + ".str", line) : table.lineAt(line), context);
					} else if (command.equals("openScriptList")) {
						// Its conditions held, so the list's statements are queued rather than
						// dropped.
						scriptListSkipping = false;
					}
				} catch (IOException e) {
					game.reportError(e, "RolePlayingCanvas.runScript(" + statement + ")");
				}
			} else if (statement.startsWith("game")) {
				if (command.equals("markEvent")) {
					// markEvent only records the event; gates and rects react when openGates next
					// runs, which world.openGate does at once.
					events.put(args[0], args[0]);
				} else if (command.equals("unmarkEvent")) {
					events.remove(args[0]);
				} else if (command.equals("waitForKey")) {
					// Names map to the key bits GameCanvas sends: "fire" is 1, "up" 2, "0" 32, "*"
					// 32768, "#" 65536. Unknown names add nothing, and if the mask stays 0 there
					// is no wait. args[1] is the text shown while waiting.
					String[] keys = MathUtil.split(args[0], "|");
					waitKeyText = args[1];
					waitKeyMask = 0;
					for (int i = 0; i < keys.length; i++) {
						for (int bit = 0; bit < KEY_NAMES.length; bit++) {
							if (keys[i].equals(KEY_NAMES[bit])) {
								waitKeyMask |= 1 << bit;
							}
						}
					}
				}
			} else if (statement.startsWith("system")) {
				if (command.equals("showInfo")) {
					showInfo(args[0], evaluate(args[1]));
				} else if (command.equals("hideMenu")) {
					menu.menuOpen = false;
				} else if (command.equals("markFee")) {
					GameConfig.markFee(Integer.parseInt(args[0]));
				} else if (command.equals("unmarkFee")) {
					GameConfig.unmarkFee(Integer.parseInt(args[0]));
				}
			} else if (statement.startsWith("midi")) {
				// Any midi statement stops the music; only play then starts /mid/name.mid with
				// args[1] as the loop count.
				MusicPlayer.stop();
				if (command.equals("play")) {
					MusicPlayer.setLoops(evaluate(args[1]));
					MusicPlayer.play("/mid/" + args[0] + ".mid");
					MusicPlayer.play();
				}
			} else if (statement.startsWith("item") && context instanceof Item) {
				runItemCommand(command, args, (Item) context);
			} else if (statement.startsWith("user")) {
				if (command.equals("addHP")) {
					// HP rises by the value but never above max HP, e.g. 30 of 100 plus 90 gives
					// 100.
					player.setCurrentHp(Math.min(player.getCurrentHp() + evaluate(args[0]), player.getMaxHp()));
				} else if (command.equals("addRandomItem")) {
					Item item = Item.randomItem();
					if (item != null) {
						player.getInventory().addItem(item);
					}
				} else if (command.equals("resetAttributes")) {
					player.resetAttributes();
				}
			} else if (statement.startsWith("world")) {
				if (command.equals("fight")) {
					// Clearing walkTicks stops the hero from walking on after the fight; fighting
					// holds the queued statements and makes update call start on the return.
					fighting = true;
					walkTicks = 0;
					MusicPlayer.stop();
					// The arguments are the two id lists, the area, portraits, script, escape and
					// variant, as the class comment lists them; the current time of day goes in as
					// isDay.
					game.setScreen(new GameEvent(this, args[0], args[1], args[2], isDay(), args[3], args[4], Integer.parseInt(args[5]), Integer.parseInt(args[6]), player));
				} else if (command.equals("shop")) {
					ItemBag stock = new ItemBag();
					String[] names = MathUtil.split(args[0], "|");
					for (int i = 0; i < names.length; i++) {
						stock.addItem(new Item(names[i]));
					}
					// Each stock entry is a new Item built from its name.
					menu.enterTrade(stock, true);
				} else if (command.equals("prompt")) {
					menu.enterDialog(args[0], args[1], args[2], args[3]);
				} else if (command.equals("ending")) {
					MusicPlayer.stop();
					game.setScreen(new GameEvent(1));
				} else if (command.equals("openGate")) {
					// Unlike game.markEvent, this opens the gate at once.
					events.put(args[0], args[0]);
					openGates();
				}
			}
		}
	}

	/** item.* with the item used or worn as context, as Combatant runs them in a fight. */
	private void runItemCommand(String command, String[] args, Item item) {
		// remove takes one of this item from the bag and needs no argument. Every other command
		// evaluates args[0] and sets one bonus on the item; an unknown command evaluates it and
		// changes nothing.
		if (command.equals("remove")) {
			player.getInventory().removeItem(item, 1);
			return;
		}
		int value = evaluate(args[0]);
		if (command.equals("setHpAdj")) {
			item.setHpBonus(value);
		} else if (command.equals("setEnAdj")) {
			item.setMpBonus(value);
		} else if (command.equals("setErAdj")) {
			item.setEnergyRegenBonus(value);
		} else if (command.equals("setAtkAdj")) {
			item.setAttackBonus(value);
		} else if (command.equals("setDefAdj")) {
			item.setDefenseBonus(value);
		} else if (command.equals("setPryAdj")) {
			item.setBlockBonus(value);
		} else if (command.equals("setDdgAdj")) {
			item.setDodgeBonus(value);
		} else if (command.equals("setCrtAdj")) {
			item.setCritBonus(value);
		} else if (command.equals("setBdrAdj")) {
			item.setPenetrateBonus(value);
		} else if (command.equals("setParryRateAdj")) {
			item.setParryRateBonus(value);
		} else if (command.equals("setJinkRateAdj")) {
			item.setJinkRateBonus(value);
		} else if (command.equals("setValorRateAdj")) {
			item.setHeroBonus(value);
		} else if (command.equals("setCounterattackRateAdj")) {
			item.setCounterBonus(value);
		} else if (command.equals("setImpertinenceRateAdj")) {
			item.setRecklessBonus(value);
		} else if (command.equals("setWeakenArmorRateAdj")) {
			item.setBreakArmorBonus(value);
		} else if (command.equals("setTelesportRateAdj")) {
			item.setStepBonus(value);
		} else if (command.equals("setHitAgainRateAdj")) {
			item.setComboBonus(value);
		} else if (command.equals("setVengeanceRateAdj")) {
			item.setRevengeBonus(value);
		}
	}

	/**
	 * The menu, a key wait and the dialog take keys first. Otherwise fire acts, the left soft key
	 * opens the menu, and pressing a direction twice quickly runs.
	 */
	public final void handleKey(int key) {
		// getGameAction turns digits 2, 4, 5, 6 and 8 into directions and fire, but the wait check
		// below uses the raw key, so a wait for "fire" is not met by digit 5.
		int action = game.getGameAction(key);
		if (isMenuOpen()) {
			boolean trading = menu.shopOpen;
			menu.handleKeyInput(action);
			// Recorded so that keyRepeated, which GameCanvas calls next for the same press, does
			// not treat it as a repeat.
			menuKey = key;
			// trading was read before the key, so only a key that closes an open shop runs the
			// closing script.
			if (trading && !isMenuOpen()) {
				// A shop closes as the menu does: with the system script.
				runScript(GameConfig.systemScripts[2], null);
			}
		} else if (waitKeyMask != 0) {
			if ((waitKeyMask & key) != 0) {
				waitKeyMask = 0;
			}
		} else if (dialogBox.isActive()) {
			if (action == 1) {
				dialogBox.advance();
			}
		} else if (pendingScripts.size() == 0) {
			if (action == 1) {
				act();
			} else if (action == 131072) {
				walkTicks = 0;
				menu.setState(8);
				menu.menuOpen = true;
			} else if (action > 1 && action <= 16) {
				long now = System.currentTimeMillis();
				// handleKey runs before keyRepeated updates walkKey, so walkKey still holds the
				// previous direction. The same direction pressed again within 300 ms runs: right
				// at 1000 ms and again at 1250 ms runs, but at 1400 ms it walks.
				running = action == walkKey && now - pressedAt < 300;
				pressedAt = now;
			}
		}
	}

	/**
	 * A direction (pressed or held) keeps the hero walking for the next 4 ticks. A held key's
	 * repeats go to the open menu (handleKeyRepeat); the press itself went to handleKey.
	 */
	public final void keyRepeated(int key) {
		int action = game.getGameAction(key);
		if (isMenuOpen()) {
			// On a press, key equals menuKey and is skipped; a real repeat finds menuKey at 0 and
			// reaches the menu.
			if (key != menuKey) {
				menu.handleKeyRepeat(action);
			}
			menuKey = 0;
		} else if (action > 1 && action <= 16 && !dialogBox.isActive() && waitKeyMask == 0) {
			walkKey = action;
			walkTicks = 4;
		}
	}

	/** Fire: lets go of a big rock, throws the carried one, talks, lifts or grabs a rock, or picks up. */
	private void act() {
		// State 3 is holding a big rock, and fire lets go first. The checks run in the order
		// written, and the first one that acts ends the press.
		if (hero.getState() == 3) {
			hero.setState(0, false, false);
			return;
		}
		if (hero.isCarrying()) {
			hero.throwGrabbed();
			return;
		}
		for (int i = 0; i < npcs.size(); i++) {
			if (((MovingSprite) npcs.elementAt(i)).triggerScripts()) {
				return;
			}
		}
		for (int i = 0; i < rocks.size(); i++) {
			RockSprite rock = (RockSprite) rocks.elementAt(i);
			if (hero.grab(rock) || hero.grabFromBehind(rock)) {
				return;
			}
		}
		TileLayer layer = map.layers[1];
		for (int i = 0; i < layer.getEntityCount(); i++) {
			Entity entity = layer.getEntity(i);
			// A living enemy is picked up when the hero is inside the 36 x 36 box that starts 12
			// pixels above and left of its position.
			if (entity instanceof Enemy && ((Enemy) entity).alive && hero.isInside(entity.getX() - 12, entity.getY() - 12, 36, 36)) {
				((Enemy) entity).kill(player);
				showInfo("获得" + ((Enemy) entity).getCurrentAnimation().name, 1500);
				return;
			}
		}
	}

	public final void update() {
		try {
			// The tutorial switch happens on the first update, before any world is loaded.
			if (newGame) {
				// The tutorial fight has no parent screen; its end builds RolePlayingCanvas(null, false).
				game.setScreen(new GameEvent(null, "0", "-1", "forest", true, "-1", null, 0, 0, player));
				return;
			}
			if (fighting) {
				fighting = false;
				start();
			}
			// The camera follows the hero and stays inside the map.
			cameraX = Math.max(0, Math.min(hero.getX() - (game.screenWidth >> 1), map.pixelWidth - game.screenWidth));
			cameraY = Math.max(0, Math.min(hero.getY() - (game.screenHeight >> 1), map.pixelHeight - game.screenHeight));
			// The menu animates even while the world is held by the menu.
			menu.updateAnimation();
			if (isMenuOpen()) {
				return;
			}
			// Queued statements run only with no dialog, no key wait, no pending timed wait and no
			// list being built. A wait or break whose conditions hold stops the run (a wait also
			// starts the timer), and one whose conditions fail is dropped. A world.fight stops the
			// run and leaves the rest queued until after the fight.
			if (!dialogBox.isActive() && waitKeyMask == 0 && scriptWaitTimer.getRemaining() <= 0L && !scriptListOpen) {
				while (pendingScripts.size() > 0 && !fighting) {
					Object[] entry = (Object[]) pendingScripts.firstElement();
					String statement = (String) entry[0];
					String command = GameConfig.commandOf(statement);
					// Removed before it runs, so anything it queues lands after the entries still
					// waiting.
					pendingScripts.removeElementAt(0);
					if (statement.startsWith("script") && (command.equals("wait") || command.equals("break"))) {
						if (checkConditions(GameConfig.conditionsOf(statement))) {
							if (command.equals("wait")) {
								scriptWaitTimer.setDuration(evaluate(GameConfig.getArgs(statement)[0]));
								scriptWaitTimer.start();
							}
							break;
						}
					} else {
						runScript(statement, entry[1]);
					}
				}
			}
			// While any of these is active, walking, layer updates and the clock all stop.
			if (dialogBox.isActive() || waitKeyMask != 0 || pendingScripts.size() > 0 || isMenuOpen() || fighting) {
				return;
			}
			int state = hero.getState();
			// dir is the facing bit of the direction: up 2 becomes 1, down 4 becomes 2, left 8
			// becomes 4, right 16 becomes 8.
			int dir = walkKey >> 1;
			int axis = dir | hero.getFacing();
			// States 4, 5 and -1 never walk. While holding a big rock (state 3), a move is allowed
			// only along the facing axis: facing left (4) with dir right (8) gives axis 12, and 12
			// & 3 is 0, so it pulls; dir up (1) gives 5, with both masks nonzero, so it is
			// blocked.
			if (walkTicks > 0 && state != 4 && state != 5 && state != -1 && (state != 3 || (axis & 3) == 0 || (axis & 12) == 0)) {
				walkTicks--;
				// A big rock moves only along the hero's facing: pushed ahead or pulled back.
				if (state != 3) {
					hero.setFacing(dir);
					hero.setState(running ? 2 : 1, false, false);
				}
				// Running moves a full STEP_SIZE per tick, walking half of it.
				hero.moveBy(map.layers[1], dir, running ? GameConfig.STEP_SIZE : GameConfig.STEP_SIZE >> 1, state == 3 ? 0 : 4, state == 3 ? 0 : 4, false, false, false);
				hero.tickBob();
			} else if (walkTicks == 0 && (state == 1 || state == 2)) {
				running = false;
				hero.setState(0, false, false);
			}
			for (int i = 0; i < map.layers.length; i++) {
				map.layers[i].update();
			}
			// Each CLOCK_TIME the clock advances, 3 wrapping to 0, so a full day takes four
			// minutes.
			if (clockTimer.getRemaining() == 0L) {
				clock = (clock + 1) & 3;
				clockTimer.start();
			}
		} catch (Throwable e) {
			game.reportError(e, "RolePlayingCanvas.update()");
		}
	}

	private void paintMap(Graphics g) {
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(0);
		// Black shows wherever the layers leave the screen uncovered.
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		for (int i = 0; i < map.layers.length; i++) {
			// Layers paint in array order, shifted by the camera.
			map.layers[i].paint(g, -cameraX, -cameraY, 0, 0, game.screenWidth, game.screenHeight);
		}
	}

	public final void paint(Graphics g) {
		try {
			if (newGame) {
				// No world yet: the tutorial fight is shown next.
				paintOverlay(g, 1, 1);
				return;
			}
			paintMap(g);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			// The time of day (正午 黄昏 深夜 黎明), and the menu key's icon.
			menu.drawClockIcon(g, 4, 4, clock);
			menu.drawMenuIcon(g, 4, game.screenHeight - 4, 0);
			// Anchor 33 is Graphics.HCENTER | BOTTOM, so the box sits centred with its bottom 4
			// pixels above the screen's bottom edge.
			dialogBox.paint(g, game.originX, game.screenHeight - 4, 33, portraitImages);
			if (infoText != null) {
				if (infoTimer.getRemaining() > 0L) {
					renderer.drawInfo(g, infoText);
				} else {
					// The info text is dropped on the first paint after its timer ends.
					infoText = null;
				}
			}
			if (waitKeyMask != 0) {
				renderer.drawText(g, waitKeyText, game.originX, game.originY, GameCanvas.defaultFont, Graphics.VCENTER | Graphics.HCENTER);
			}
			// The full clip is restored before the menu, which paints last and so over everything
			// else.
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			menu.paint(g);
		} catch (Throwable e) {
			game.reportError(e, "RolePlayingCanvas.paint(g)");
		}
	}

	public final void paintOverlay(Graphics g, int done, int total) {
		renderer.drawLoading(g, done, total, game.screenWidth, game.screenHeight);
	}

	public final void pauseGame() {
		// GameCanvas.pause stops the music through stopSound, once per pause.
		game.pause();
	}

	public final void resumeGame() {
		// GameCanvas.resume calls this only while paused and clears paused first, so this inner
		// resume does not call back here; the music then restarts.
		game.resume();
		MusicPlayer.play();
	}

	public final void stopSound() {
		MusicPlayer.stop();
	}
}
