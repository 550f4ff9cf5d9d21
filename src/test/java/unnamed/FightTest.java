package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.MenuCanvas;
import cn.com.cyrotor.twof.system.MusicPlayer;

/**
 * The battle as the game starts it: the world's world.fight against enemy 0 in
 * the forest and the new game's tutorial, keys through the canvas; then its damage and talent
 * rules. Fights run on the wall clock (the opening hit flash lasts 1.5 s), so the waits below poll
 * with a deadline.
 */
public class FightTest extends Play {
	private RolePlayingCanvas world;
	private PlayerStats player;

	@Before
	public void setUp() throws Exception {
		game.setScreen(new GameEvent(null, false));
		world = (RolePlayingCanvas) until(RolePlayingCanvas.class, 0);
		player = (PlayerStats) field(world, "player");
	}

	/** The world's fight against enemy 0 in the forest, escape chance as given, loaded. */
	private FightCanvas fight(int escape) throws Exception {
		world.runScript("world.fight(0,-1,forest,-1,," + escape + ",0)", null);
		return (FightCanvas) until(FightCanvas.class, 0);
	}

	/**
	 * Presses key (0: none) a tick at a time until the fight is in battle as asked with owner
	 * (null: anyone) holding the turn, or with menu asked, its command menu open; at most 10 s.
	 */
	private void run(FightCanvas fight, int key, Combatant owner, boolean inBattle, boolean menu) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			if (menu ? fight.getMenu().isCommandMenuOpen() : fight.isInBattle() == inBattle && (owner == null || fight.getActiveUnit() == owner)) {
				return;
			}
			if (key != 0) {
				press(1, key);
			} else {
				press(1);
			}
		}
		throw new AssertionError("the fight did not get there");
	}

	private static boolean musicPlays() throws Exception {
		Field player = MusicPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		Player music = (Player) player.get(null);
		return music != null && music.getState() == Player.STARTED;
	}

	@Test
	public void keysFightTheEnemyWhoFightsBackAndVictoryRewards() throws Exception {
		FightCanvas fight = fight(0);
		// Key 2 at full energy: the hero's turn against enemy 0; key 1 without CT adds nothing.
		run(fight, '2', null, false, false);
		PlayerUnit hero = (PlayerUnit) fight.getActiveUnit();
		Combatant enemy = hero.getTarget();
		enemy.blockRate = enemy.dodgeRate = hero.blockRate = hero.dodgeRate = 0;
		press(1, '1');
		assertEquals(1, hero.getHitQueue().size());
		int hp = enemy.getHp();
		run(fight, 0, null, true, false);
		assertTrue(enemy.getHp() < hp);
		// At full energy the enemy takes its turn.
		hp = hero.getHp();
		enemy.setHp(enemy.getMaxHp());
		enemy.setEnergy(enemy.getMaxEnergy());
		run(fight, 0, enemy, false, false);
		// Key 1 meanwhile queues nothing and keeps the CT.
		hero.setCt(50);
		press(1, '1');
		assertEquals(50, hero.getCt());
		run(fight, 0, null, true, false);
		assertTrue(hero.getHp() < hp);
		// The last blow: with CT key 1 puts the ultimate first. Experience reaches the threshold
		// (one level, HP refilled, the rest lost) and a human enemy gives gold.
		enemy.setHp(1);
		player.setExperience(player.getExpToNextLevel() - 1);
		player.setGold(0);
		run(fight, '2', hero, false, false);
		// Twice with 100 CT: each is paid once, both go first.
		hero.setCt(100);
		press(1, '1', '1');
		assertEquals(0, hero.getCt());
		assertEquals("雷袭斩", ((EquipSlot) hero.getHitQueue().elementAt(1)).name);
		for (long end = System.currentTimeMillis() + 10000; player.getLevel() == 1 && System.currentTimeMillis() < end; Thread.sleep(5)) {
			press(1);
		}
		assertTrue(enemy.isDead());
		assertEquals(2, player.getLevel());
		assertEquals(0, player.getExperience());
		assertTrue(player.getGold() >= 13 && player.getGold() <= 18);
		assertEquals(player.getMaxHp(), player.getCurrentHp());
	}

	@Test
	public void commandMenuCancelsUsesAnItemEscapesByChanceAndLeavesForTheTitle() throws Exception {
		player.setCurrentHp(50);
		FightCanvas fight = fight(0);
		BattleMenu menu = fight.getMenu();
		// 5 at full energy. 取消 closes; 主菜单 asks, its 取消 and the back key close.
		run(fight, '5', null, true, true);
		int[] keys = {DOWN, DOWN, OK, '5', UP, OK, DOWN, OK, BACK};
		boolean[] open = {true, true, false, true, true, true, true, true, false};
		for (int i = 0; i < keys.length; i++) {
			press(1, keys[i]);
			assertEquals(open[i], menu.isCommandMenuOpen());
			assertEquals(i == 5 || i == 6, menu.isOptionMenuOpen());
		}
		// 物品: the first of the bag, 小还丹, heals 100 and takes the turn.
		run(fight, '5', null, true, true);
		press(1, OK);
		assertTrue(menu.isItemPanelOpen());
		press(1, OK);
		PlayerUnit hero = (PlayerUnit) fight.getActiveUnit();
		assertEquals(150, hero.getHp());
		assertEquals(1, ((Item) player.getInventory().getBucket(0).elementAt(0)).getQuantity());
		// 逃跑 at chance 0 fails and empties the energy; at 100 it carries HP back to the world.
		run(fight, 0, null, true, false);
		run(fight, '5', null, true, true);
		press(1, DOWN, OK);
		assertSame(fight, screen());
		assertTrue(hero.getEnergy() < hero.getMaxEnergy() / 10);
		Field chance = FightCanvas.class.getDeclaredField("escapeChance");
		chance.setAccessible(true);
		chance.setInt(fight, 100);
		run(fight, '5', null, true, true);
		hero.setHp(120);
		press(1, DOWN, OK);
		assertSame(world, screen());
		assertEquals(120, player.getCurrentHp());
		// 主菜单 confirmed: the title.
		fight = fight(0);
		run(fight, '5', null, true, true);
		press(1, UP, OK, OK);
		until(MenuCanvas.class, 0);
	}

	@Test
	public void tutorialScriptsLeadTheFirstMove() throws Exception {
		game.setScreen(new GameEvent(null, true));
		FightCanvas fight = (FightCanvas) until(FightCanvas.class, 0);
		// The opening: two pages of dialogue, each closed with fire.
		for (int i = 0; i < 2; i++) {
			press(1);
			assertFalse(fight.canAct());
			press(1, FIRE);
		}
		// Keys stay locked (event 212) until, at full energy, the tip asks for 2 or 4.
		long end = System.currentTimeMillis() + 10000;
		for (; !fight.canAct(); Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
			press(1);
		}
		for (; fight.canAct(); Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
			press(1, '2');
		}
		assertSame(null, fight.getActiveUnit());
		press(1);
		press(1, FIRE, '5');
		assertFalse(fight.getMenu().isCommandMenuOpen());
		press(1, '4');
		assertTrue(fight.getActiveUnit() instanceof PlayerUnit);
	}

	@Test
	public void scriptConditionsFollowTheTimeOfDayAndTheMarkedEvents() throws Exception {
		// 正午 黄昏 深夜: a night fight.
		CountdownTimer clock = (CountdownTimer) field(world, "clockTimer");
		clock.setDuration(0);
		clock.start();
		press(2);
		FightCanvas fight = fight(0);
		fight.runScript("game.markEvent(1)[time==day];game.markEvent(2)[time==night];game.markEvent(3)[eventMarked(2)];game.markEvent(4)[!eventMarked(2)]", fight);
		Logger variables = (Logger) field(fight, "variables");
		assertEquals("0 1 1 0", variables.evaluate("event1") + " " + variables.evaluate("event2") + " " + variables.evaluate("event3") + " " + variables.evaluate("event4"));
	}

	@Test
	public void pausedTheMusicStopsAndResumedTheWorldPlaysOnAndTheFightWaitsForStar() throws Exception {
		assertTrue(musicPlays());
		// The canvas hidden, then shown again.
		game.hideNotify();
		assertFalse(musicPlays());
		game.showNotify();
		assertTrue(musicPlays());
		// The MIDlet paused (pauseApp) in a fight, then started again (startApp).
		FightCanvas fight = fight(0);
		for (long end = System.currentTimeMillis() + 10000; !fight.canAct() && System.currentTimeMillis() < end; Thread.sleep(5)) {
			press(1);
		}
		game.pause();
		assertFalse(musicPlays());
		game.resume();
		press(1, '2');
		assertFalse(fight.canAct());
		press(1, '*');
		assertTrue(fight.canAct());
		assertTrue(musicPlays());
	}

	@Test
	public void enemyLevelsSpanTheirRangeForAStrongHero() throws Exception {
		// From hero level 18 on, enemy 0's level is drawn from its 最低等级 to 最高等级 (1-3): attack 20 + 5 * level.
		player.setLevel(30);
		FightCanvas fight = fight(0);
		int seen = 0;
		for (int i = 0; i < 40; i++) {
			seen |= 1 << new Monster((SpriteBank[]) field(fight, "enemyAnimations"), 0, new ConfigReader("/str/forest_enemy_0.str"), fight, player).attackBase;
		}
		assertEquals(1 << 25 | 1 << 30 | 1 << 35, seen);
	}

	/** A hero and enemy 0 of the world's fight, the hero's swing under way with a fixed-damage skill. */
	private Combatant[] swing(boolean ranged) throws Exception {
		FightCanvas fight = fight(0);
		PlayerUnit hero = (PlayerUnit) field(fight, "hero");
		Monster enemy = ((Monster[]) field(fight, "enemyUnits"))[0];
		hero.setTarget(enemy);
		enemy.setTarget(hero);
		hero.setPosition(-36, 56);
		enemy.setPosition(36, 56);
		// attackBase below 10 has no spread; 9 + 41 = 50 before defence.
		hero.attackBase = 9;
		hero.critRate = hero.comboRate = hero.armorBreakRate = hero.penetrateRate = 0;
		enemy.defense = 20;
		enemy.blockRate = enemy.dodgeRate = enemy.recklessRate = enemy.counterRate = 0;
		hero.setEnergy(hero.getMaxEnergy());
		assertTrue(hero.tryUseSkill(new EquipSlot("斩击", "attack1", 41, 41, "150", "0", ranged, false, 0, 0)));
		for (int i = 0; !hero.isAttacking(); i++) {
			assertTrue(i < 20);
			hero.update();
		}
		return new Combatant[] {hero, enemy};
	}

	@Test
	public void damageRule() throws Exception {
		Combatant[] units = swing(true);
		Combatant hero = units[0];
		Combatant enemy = units[1];
		int[] expected = {45, 60, 120, 2};
		for (int i = 0; i < expected.length; i++) {
			if (i == 1) {
				// A broken defence halves it, and each hit on it gains CT and counts.
				hero.penetrateRate = 100;
				hero.runScript("target.checkTalent()", null);
			} else if (i == 2) {
				hero.critRate = 100;
			} else if (i == 3) {
				enemy.defense = 1000;
			}
			enemy.setHp(enemy.getMaxHp());
			hero.runScript("attacker.attack(25)", null);
			assertEquals(expected[i], enemy.getMaxHp() - enemy.getHp());
		}
		assertEquals(75, hero.getCt());
		assertEquals(3, hero.getHitCount());
	}

	@Test
	public void talentRules() throws Exception {
		// Dodge: no damage, the dodge reaction.
		Combatant[] units = swing(true);
		units[1].dodgeRate = 100;
		units[0].runScript("target.checkTalent();attacker.attack(25);target.beAttacked(hit1,hit2,dodge)", null);
		assertEquals(units[1].getMaxHp(), units[1].getHp());
		assertEquals("dodge", units[1].getCurrentAnimation().name);
		// Dodge from an item's timed jink-rate bonus.
		units = swing(true);
		Item charm = new Item("符", "item.setJinkRateAdj(100)", "");
		charm.applyTo(units[1]);
		charm.setTimer(60000);
		units[1].stats.addItem(charm);
		units[0].runScript("target.checkTalent();attacker.attack(25);target.beAttacked(hit1,hit2,dodge)", null);
		assertEquals(units[1].getMaxHp(), units[1].getHp());
		// Block with the counter talent against a close blow: no damage, and once the blow is
		// over the defender strikes back while the attacker waits.
		units = swing(false);
		Combatant hero = units[0];
		Combatant enemy = units[1];
		enemy.blockRate = enemy.counterRate = 100;
		hero.runScript("target.checkTalent();attacker.attack(25);target.beAttacked(hit1,hit2,dodge)", null);
		assertEquals(enemy.getMaxHp(), enemy.getHp());
		enemy.onAnimationDone(null);
		assertFalse(enemy.isAttacking());
		hero.onAnimationDone(null);
		assertTrue(enemy.isAttacking());
		assertEquals("stand", hero.getCurrentAnimation().name);
	}
}
