package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import cn.com.cyrotor.twof.system.EndingCanvas;
import cn.com.cyrotor.twof.system.GameEvent;
import cn.com.cyrotor.twof.system.MenuCanvas;

/**
 * The world as the game builds it from /map/world.map, driven by raw keys through
 * the canvas, a tick each. A tap walks 4 ticks of 4 px; a second tap of the same arrow at once
 * runs (8 px).
 */
public class WorldTest extends Play {
	private RolePlayingCanvas world;
	private Hero hero;
	private TileLayer layer;

	@Before
	public void setUp() throws Exception {
		game.setScreen(new GameEvent(null, false));
		world = (RolePlayingCanvas) until(RolePlayingCanvas.class, 0);
		hero = world.getHero();
		layer = world.getMap().layers[1];
	}

	private Entity find(Class type, int skip) {
		for (int i = 0; i < layer.getEntityCount(); i++) {
			if (type.isInstance(layer.getEntity(i)) && skip-- == 0) {
				return layer.getEntity(i);
			}
		}
		return null;
	}

	@Test
	public void theTitlesNewGamePlaysTheTutorialFightWhoseVictoryBuildsTheWorld() throws Exception {
		game.setScreen(new GameEvent(0));
		until(MenuCanvas.class, 0);
		// The intro skipped, 新的旅途 (the first entry).
		press(1, BACK, FIRE);
		FightCanvas fight = (FightCanvas) until(FightCanvas.class, 0);
		assertNull(fight.getParentScreen());
		Monster enemy = ((Monster[]) field(fight, "enemyUnits"))[0];
		enemy.setHp(1);
		enemy.blockRate = enemy.dodgeRate = 0;
		// Fire through the tutorial's words, 2 for the blow it asks for; the victory leaves at once.
		for (int i = 0; field(fight, "state").equals(new Integer(0)) && i < 4000; i++) {
			Thread.sleep(5);
			press(1, i % 2 == 0 ? FIRE : '2');
		}
		assertEquals(new Integer(1), field(fight, "state"));
		assertTrue(screen() != fight);
		RolePlayingCanvas next = (RolePlayingCanvas) until(RolePlayingCanvas.class, 0);
		assertEquals(160, next.getHero().getX());
		assertEquals(300, next.getHero().getY());
	}

	@Test
	public void heroWalksRunsIsStoppedByWallsAndActorsWhileTheCameraFollowsAndTheClockTurns() throws Exception {
		press(1, UP);
		assertEquals(1, hero.getState());
		// The camera, held inside the map, keeps the hero (160, 296) at (120, 232).
		assertEquals(0x2850c8, paint()[220 * 240 + 120] & 0xffffff);
		press(4);
		assertEquals(284, hero.getY());
		press(1, UP);
		assertEquals(2, hero.getState());
		press(5, UP, UP, UP, UP, UP);
		// The closed gate (an actor) stops the hero; the wall stops the walk to the left.
		assertEquals(135, hero.getY());
		assertEquals(1, hero.getFacing());
		press(5, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		assertEquals(23, hero.getX());
		assertEquals(0, hero.getState());
		assertEquals(0x2850c8, paint()[125 * 240 + 23] & 0xffffff);
		// 正午 黄昏 深夜: night.
		assertFalse(world.checkConditions(new String[] {"time==night"}));
		CountdownTimer clock = (CountdownTimer) field(world, "clockTimer");
		clock.setDuration(0);
		clock.start();
		press(2);
		assertTrue(world.checkConditions(new String[] {"time==night"}));
	}

	@Test
	public void npcsWalkAndTalkInDialogueWithPortraitsMarkEventsAndPromptAFight() throws Exception {
		// The villager on its path (48, 200) - (48, 260) - (120, 260) sets off by itself.
		Entity walker = find(MovingSprite.class, 2);
		for (long end = System.currentTimeMillis() + 10000; walker.getY() == 200 && System.currentTimeMillis() < end;) {
			run(100);
		}
		assertTrue(walker.getY() > 200);
		// The first villager, given a one-point path, goes there and stays.
		MovingSprite villager = (MovingSprite) find(MovingSprite.class, 0);
		int x = villager.getX(), y = villager.getY() - 8;
		villager.addPathPoint(x, y);
		for (int i = 0; i < 60; i++) {
			villager.update();
		}
		assertEquals(x + "," + y, villager.getX() + "," + villager.getY());
		// Four written lines in a box of three: opened, it marks that more follows (white, bottom right).
		world.runScript("dialogBox.setText(把大石头推到石台上，\\n石门就会打开。\\n把大石头推到石台上，\\n石门就会打开。);dialogBox.showDialog()", null);
		press(3);
		assertEquals(0xffffff, paint()[308 * 240 + 226]);
		press(1, FIRE, FIRE, FIRE);
		assertFalse(((TextBox) field(world, "dialogBox")).isActive());
		// Below the first villager, facing it: its portrait (yellow, left), then the hero's (blue, right).
		Entity npc = find(MovingSprite.class, 0);
		hero.setPosition(npc.getX(), npc.getY() + 6);
		// Facing away, fire says nothing.
		hero.setFacing(2);
		press(5, FIRE);
		assertEquals(paint()[200 * 240 + 20], paint()[200 * 240 + 21]);
		assertFalse(paint()[200 * 240 + 20] == 0xdcc83c);
		hero.setFacing(1);
		press(5, FIRE);
		assertEquals(0xdcc83c, paint()[200 * 240 + 20] & 0xffffff);
		press(5, FIRE);
		assertEquals(0x2850c8, paint()[200 * 240 + 220] & 0xffffff);
		assertFalse(world.checkConditions(new String[] {"eventMarked(1)"}));
		press(5, FIRE);
		assertTrue(world.checkConditions(new String[] {"eventMarked(1)"}));
		// Event 1 marked: the offer to spar, whose first choice starts a fight from this world.
		press(5, FIRE, FIRE);
		assertSame(world, ((FightCanvas) until(FightCanvas.class, 0)).getParentScreen());
	}

	@Test
	public void bigStonePulledAndPushedOntoItsGoalOpensTheGateAndTheSmallStoneIsLiftedAndThrown() throws Exception {
		// Below the big stone (224, 200): fire grabs it, down pulls it, up pushes it onto its goal.
		RockSprite big = (RockSprite) world.getBlockList().elementAt(1);
		hero.setPosition(225, 223);
		hero.setFacing(1);
		Actor gate = (Actor) find(Actor.class, 6);
		assertEquals("gate,2", gate.label);
		press(5, FIRE, DOWN);
		assertEquals(3, hero.getState());
		assertEquals(239, hero.getY());
		assertEquals(216, big.getY());
		// On the goal the gate opens with a word, which stops the push there: it no longer shows.
		press(5, UP, UP, UP, UP);
		assertEquals(160, big.getY());
		assertFalse(gate.collidesWith(0, 0, gate.getX() - 50, gate.getY() - 50, 100, 100));
		assertFalse(((FillRect) find(FillRect.class, 0)).visible);
		// Walking right stops at the small stone (200, 296); fire lifts it, and once lifted the
		// hero carries it and fire throws it ahead, where it breaks with an effect.
		// Fire closes the word, then lets go.
		press(5, FIRE, FIRE);
		assertEquals(0, hero.getState());
		RockSprite small = (RockSprite) world.getBlockList().elementAt(0);
		hero.setPosition(160, 300);
		press(5, RIGHT, RIGHT);
		assertEquals(193, hero.getX());
		press(1, FIRE);
		assertEquals(4, hero.getState());
		run(400);
		assertTrue(hero.isCarrying());
		assertEquals(0, hero.getState());
		press(1, FIRE);
		assertEquals(5, hero.getState());
		assertTrue(small.launched);
		for (long end = System.currentTimeMillis() + 2000; small.active && System.currentTimeMillis() < end;) {
			run(10);
		}
		assertFalse(small.active);
		assertTrue(small.getX() > 230);
		assertEquals("effect", ((Actor) layer.getEntity(layer.getEntityCount() - 1)).getCurrentAnimation().name);
	}

	@Test
	public void pickUpsGoIntoTheBagAndFlyersCrossTheMapAndLeave() throws Exception {
		Enemy pickup = (Enemy) find(Enemy.class, 1);
		String name = pickup.getCurrentAnimation().name;
		ItemBag bag = ((PlayerStats) field(world, "player")).getInventory();
		assertNull(bag.findItem(name));
		hero.setPosition(pickup.getX() + 5, pickup.getY() + 20);
		press(1, FIRE);
		assertFalse(pickup.alive);
		assertEquals(1, bag.findItem(name).getQuantity());
		Entity bird = find(PatrolSprite.class, 0);
		int x = bird.getX();
		press(10);
		assertEquals(x + 30, bird.getX());
		press(120);
		assertNull(find(PatrolSprite.class, 0));
	}

	@Test
	public void aTriggerStartsAFightWhoseVictoryComesBackWithTheRewardsAndDefeatGoesToTheTitle() throws Exception {
		PlayerStats player = (PlayerStats) field(world, "player");
		player.setStrength(999);
		// Up into the trigger (40, 150, 60, 20): a fight against enemy 0, then never again.
		hero.setPosition(70, 180);
		press(1, UP);
		FightCanvas fight = (FightCanvas) until(FightCanvas.class, 0);
		assertSame(world, fight.getParentScreen());
		Combatant unit = (Combatant) field(fight, "hero");
		unit.setHp(123);
		fight.addDrop(new Item("铁矿石"));
		// Key 2 at full energy, until the won fight's result has been shown.
		for (long end = System.currentTimeMillis() + 20000; screen() != world && System.currentTimeMillis() < end; Thread.sleep(5)) {
			press(1, '2');
		}
		assertSame(world, screen());
		assertTrue(player.getGold() > 100);
		assertTrue(player.getExperience() > 0);
		assertEquals(unit.getHp(), player.getCurrentHp());
		assertTrue(unit.getHp() <= 123);
		assertEquals(1, player.getInventory().findItem("铁矿石").getQuantity());
		// The same world, where the trigger's event is marked now.
		press(5, DOWN, UP);
		assertSame(world, screen());
		// At no HP the next fight is lost: the title.
		player.setCurrentHp(0);
		world.runScript("world.fight(0,-1,forest,-1,,50,0)", null);
		until(MenuCanvas.class, 5);
	}

	@Test
	public void theEndingTriggerPlaysTheEndingWhichReturnsToTheTitle() throws Exception {
		// Behind the gate, up into the trigger (150, 40, 20, 20).
		hero.setPosition(168, 70);
		press(1, UP);
		until(EndingCanvas.class, 0);
		until(MenuCanvas.class, 5);
	}
}
