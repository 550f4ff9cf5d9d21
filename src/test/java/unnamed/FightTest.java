package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The battle as the game builds it (the world's and the tutorial's FightCanvas over the shipped
 * data), and its damage, talent and reward rules. Fights run on the wall clock (the opening hit
 * flash lasts 1.5 s), so the waits below poll with a deadline.
 */
public class FightTest {
	private RolePlayingCanvas world;
	private PlayerStats player;
	private final Graphics g;

	public FightTest() throws Exception {
		DataLayerTest.setUp();
		EmulatorSetup.init();
		g = Image.createImage(240, 320).getGraphics();
	}

	@Before
	public void newPlayer() throws Exception {
		GameCanvas.create(null, 240, 320, -6, -7);
		world = new RolePlayingCanvas(null, false);
		player = new PlayerStats();
		player.loadFromData("/str/config_player.str", world);
	}

	/** A loaded fight against enemy 0 in the forest by day, as RolePlayingCanvas starts them. */
	private FightCanvas fight(RolePlayingCanvas parent, int escape) {
		FightCanvas fight = new FightCanvas(parent, "0", "-1", "forest", true, "-1", parent == null ? null : "", escape, 0, player);
		for (int i = 0; i < fight.getLoadSteps(); i++) {
			assertTrue(fight.loadResource(i));
		}
		return fight;
	}

	/**
	 * Presses key (0: none) and updates until the fight is in battle as asked with owner (null:
	 * anyone) holding the turn, or with menu asked, its command menu open; at most 10 s.
	 */
	private static void run(FightCanvas fight, int key, Combatant owner, boolean inBattle, boolean menu) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			if (menu ? fight.getMenu().isCommandMenuOpen() : fight.isInBattle() == inBattle && (owner == null || fight.getTarget() == owner)) {
				return;
			}
			fight.handleKey(key);
			fight.update();
		}
		throw new AssertionError("the fight did not get there");
	}

	@Test
	public void keysFightTheEnemyWhoFightsBackAndVictoryRewards() throws Exception {
		FightCanvas fight = fight(world, 0);
		// Key 2 at full energy: the hero's turn against enemy 0; key 1 without CT adds nothing.
		run(fight, 128, null, false, false);
		PlayerUnit hero = (PlayerUnit) fight.getTarget();
		Combatant enemy = hero.getTarget();
		enemy.hitRate = enemy.dodgeRate = hero.hitRate = hero.dodgeRate = 0;
		fight.handleKey(64);
		fight.update();
		assertEquals(1, hero.getHitQueue().size());
		int hp = enemy.getHp();
		run(fight, 0, null, true, false);
		assertTrue(enemy.getHp() < hp);
		// At full energy the enemy takes its turn.
		hp = hero.getHp();
		enemy.setHp(enemy.getMaxHp());
		enemy.setEnergy(enemy.getMaxEnergy());
		run(fight, 0, enemy, false, false);
		run(fight, 0, null, true, false);
		assertTrue(hero.getHp() < hp);
		// The MIDlet paused (pauseApp calls game.pause()) stops the fight's sound and holds it until * (job 23).
		GameCanvas.getInstance().showScreen(fight);
		GameCanvas.getInstance().pause();
		assertFalse(fight.canAct());
		fight.handleKey(32768);
		assertTrue(fight.canAct());
		// The last blow: with CT key 1 puts the ultimate first. Experience reaches the threshold
		// (one level, HP refilled, the rest lost) and a human enemy gives gold.
		enemy.setHp(1);
		player.setExperience(player.getExpToNextLevel() - 1);
		player.setGold(0);
		run(fight, 128, hero, false, false);
		hero.setCt(50);
		fight.handleKey(64);
		fight.update();
		assertEquals("雷袭斩", ((EquipSlot) hero.getHitQueue().firstElement()).name);
		for (long end = System.currentTimeMillis() + 10000; player.getLevel() == 1 && System.currentTimeMillis() < end; Thread.sleep(5)) {
			fight.update();
		}
		assertTrue(enemy.isDead());
		assertEquals(2, player.getLevel());
		assertEquals(0, player.getExperience());
		assertTrue(player.getGold() >= 13 && player.getGold() <= 18);
		assertEquals(player.getMaxHp(), player.getCurrentHp());
	}

	@Test
	public void commandMenuCancelsUsesAnItemAndEscapes() throws Exception {
		player.setCurrentHp(50);
		FightCanvas fight = fight(world, 100);
		BattleMenu menu = fight.getMenu();
		// 5 at full energy. 取消 closes; 主菜单 asks, its 取消 and the back key close.
		run(fight, 1024, null, true, true);
		int[] keys = {4, 4, 131072, 1024, 2, 131072, 4, 131072, 262144};
		boolean[] open = {true, true, false, true, true, true, true, true, false};
		for (int i = 0; i < keys.length; i++) {
			fight.handleKey(keys[i]);
			fight.update();
			assertEquals(open[i], menu.isCommandMenuOpen());
			assertEquals(i == 5 || i == 6, menu.isOptionMenuOpen());
		}
		// 物品: the first of the bag, 小还丹, heals 100 and takes the turn.
		run(fight, 1024, null, true, true);
		fight.handleKey(131072);
		fight.update();
		assertTrue(menu.isItemPanelOpen());
		fight.paint(g);
		fight.handleKey(131072);
		fight.update();
		PlayerUnit hero = (PlayerUnit) fight.getTarget();
		assertEquals(150, hero.getHp());
		assertEquals(1, ((Item) player.getInventory().getBucket(0).elementAt(0)).getQuantity());
		// 逃跑 (always, here) carries HP back.
		run(fight, 0, null, true, false);
		run(fight, 1024, null, true, true);
		hero.setHp(120);
		fight.handleKey(4);
		fight.update();
		fight.handleKey(131072);
		fight.update();
		assertEquals(120, player.getCurrentHp());
	}

	@Test
	public void tutorialScriptsLeadTheFirstMove() throws Exception {
		FightCanvas fight = fight(null, 0);
		// The opening: two pages of dialogue, each closed with fire.
		for (int i = 0; i < 2; i++) {
			fight.update();
			assertFalse(fight.canAct());
			fight.paint(g);
			fight.handleKey(1);
			fight.update();
		}
		// Keys stay locked (event 212) until, at full energy, the tip asks for 2 or 4.
		long end = System.currentTimeMillis() + 10000;
		for (; !fight.canAct(); Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
			fight.update();
		}
		for (; fight.canAct(); Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
			fight.handleKey(128);
			fight.update();
		}
		assertSame(null, fight.getTarget());
		fight.update();
		fight.paint(g);
		fight.handleKey(1);
		fight.update();
		fight.handleKey(1024);
		fight.update();
		assertFalse(fight.getMenu().isCommandMenuOpen());
		fight.handleKey(512);
		fight.update();
		assertTrue(fight.getTarget() instanceof PlayerUnit);
	}

	/** A hero and enemy 0 on a loaded fight, the hero's swing under way with a fixed-damage skill. */
	private Combatant[] swing(boolean ranged) throws Exception {
		FightCanvas fight = fight(world, 0);
		PlayerUnit hero = new PlayerUnit(SpriteBank.load("/ant/fight_simon.ant"), fight, player, null);
		Monster enemy = new Monster(new SpriteBank[] {SpriteBank.load("/ant/fight_enemy_0.ant")}, 0, new ConfigReader("/str/forest_enemy_0.str"), fight, player);
		hero.setTarget(enemy);
		enemy.setTarget(hero);
		hero.setPosition(-36, 56);
		enemy.setPosition(36, 56);
		// attackBase below 10 has no spread; 9 + 41 = 50 before defence.
		hero.attackBase = 9;
		hero.critRate = hero.comboRate = hero.armorBreakRate = 0;
		enemy.defense = 20;
		enemy.hitRate = enemy.dodgeRate = enemy.lastResistRate = 0;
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
		// Block with the counter talent against a close blow: no damage, and once the blow is
		// over the defender strikes back while the attacker waits.
		units = swing(false);
		Combatant hero = units[0];
		Combatant enemy = units[1];
		enemy.hitRate = enemy.talentRate = 100;
		hero.runScript("target.checkTalent();attacker.attack(25);target.beAttacked(hit1,hit2,dodge)", null);
		assertEquals(enemy.getMaxHp(), enemy.getHp());
		enemy.onAnimationDone(null);
		assertFalse(enemy.isAttacking());
		hero.onAnimationDone(null);
		assertTrue(enemy.isAttacking());
		assertEquals("stand", hero.getCurrentAnimation().name);
	}
}
