package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import cn.com.cyrotor.twof.system.GameConfig;
import cn.com.cyrotor.twof.system.MenuCanvas;

/**
 * The pause menu and the shop as the world opens them: raw keys through the
 * canvas, a tick and a paint each, as MicroEmulator's phone gives them.
 */
public class PauseMenuTest extends Play {
	private RolePlayingCanvas world;
	private PlayerStats player;

	@Before
	public void setUp() throws Exception {
		game.setScreen(new RolePlayingCanvas(null, false));
		world();
	}

	/** Ticks until a world shows, loaded; it and its player are then the ones keys act on. */
	private RolePlayingCanvas world() throws Exception {
		press(20);
		world = (RolePlayingCanvas) until(RolePlayingCanvas.class, 0);
		player = (PlayerStats) field(world, "player");
		return world;
	}

	private int bottomLeft() throws Exception {
		return paint()[316 * 240 + 2];
	}

	private int count(String name) {
		Item item = player.getInventory().findItem(name);
		return item == null ? 0 : item.getQuantity();
	}

	@Test
	public void pointsAreConfirmedOrRestoredAndTheBagEquips() {
		player.attributePoints = 2;
		int strength = player.getStrength();
		// The menu, 人物, a point on 力量; back asks 确定加点？ and 取消 gives it back.
		press(1, OK, OK, OK, BACK, DOWN, OK);
		assertEquals(strength, player.getStrength());
		assertEquals(2, player.attributePoints);
		press(1, OK, BACK, OK, BACK);
		assertEquals(strength + 1, player.getStrength());
		assertEquals(1, player.attributePoints);
		// 状态: the weapon row's 装备 opens the bag's equipment, where the axe is taken.
		player.getInventory().addItem(new Item("狂暴斗士"));
		press(1, OK, RIGHT, OK, OK, OK);
		assertEquals("狂暴斗士", player.getWeapon().name);
		assertEquals(0, count("狂暴斗士"));
		assertEquals(1, count("木剑"));
	}

	@Test
	public void bagItemsAreUsed() {
		player.setCurrentHp(50);
		int pills = count("小还丹");
		press(1, OK, DOWN, OK, OK, OK);
		assertEquals(150, player.getCurrentHp());
		assertEquals(pills - 1, count("小还丹"));
		// 力量药剂, third in 道具, goes from the bag into the timed effects.
		press(1, DOWN, DOWN, OK, OK);
		assertEquals(0, count("力量药剂"));
		assertEquals(1, player.getActiveEffects().items.size());
	}

	@Test
	public void theFourKingsPiecesWornMakeTheSetWhoseBonusesAdd() {
		assertEquals(5, player.getTotalAttackBonus());
		player.equipWeapon(new Item("君王之剑"), world);
		player.equipArmor(new Item("君王之铠"), world);
		player.equipShoes(new Item("君王之履"), world);
		assertEquals(null, player.getAccessory());
		player.equipCharm(new Item("君王之戒"), world);
		assertEquals("君王套装", player.getAccessory().name);
		assertEquals(70, player.getTotalAttackBonus());
		assertEquals(300, player.getTotalHpBonus());
		player.equipWeapon(new Item("木剑"), world);
		assertEquals(null, player.getAccessory());
	}

	@Test
	public void talentsAreRaisedAndLearned() {
		player.talentPoints = 2;
		press(1, OK, DOWN, DOWN, DOWN, OK, OK);
		assertEquals(1, player.getParryLevel());
		assertEquals(1, player.talentPoints);
		// Six levels in the first four open the 问号 cells: three distinct talents, then one raised.
		player.setParryLevel(3);
		player.setDodgeLevel(3);
		press(1, DOWN, DOWN, OK, OK);
		int a = player.rolledTalentA, b = player.rolledTalentB, c = player.rolledTalentC;
		assertTrue(a >= 4 && b >= 4 && c >= 4 && a <= 8 && b <= 8 && c <= 8 && a != b && b != c && a != c);
		press(1, OK);
		int[] levels = {player.getRecklessLevel(), player.getBreakArmorLevel(), player.getStepLevel(), player.getComboLevel(), player.getRevengeLevel()};
		assertEquals(1, levels[a - 4]);
		assertEquals(0, player.talentPoints);
	}

	@Test
	public void recipesCraftOnlyWithTheirMaterials() {
		// 打造, 狂暴斗士 (铁矿石 4, 兽皮 2), its recipe, 打造 with one of each: 材料不足.
		player.getInventory().addItem(new Item("铁矿石", 1));
		player.getInventory().addItem(new Item("兽皮", 1));
		press(1, OK, DOWN, DOWN, DOWN, DOWN, OK, DOWN, OK, OK, OK, OK);
		assertEquals(0, count("狂暴斗士"));
		assertEquals(2, count("铁矿石") + count("兽皮"));
		player.getInventory().findItem("铁矿石").setQuantity(4);
		player.getInventory().findItem("兽皮").setQuantity(2);
		press(1, OK, OK);
		assertEquals(1, count("狂暴斗士"));
		assertEquals(0, count("铁矿石") + count("兽皮"));
	}

	@Test
	public void prayersRunTheirScriptsAndEnhancementStaysUnpaid() {
		player.setCurrentHp(10);
		press(1, OK, DOWN, DOWN, DOWN, DOWN, DOWN, OK, OK, OK);
		assertFalse(RolePlayingCanvas.isEnhanced());
		// 新生, below 强化.
		press(1, DOWN, OK, OK);
		assertEquals(player.getMaxHp(), player.getCurrentHp());
	}

	@Test
	public void aSaveLoadsBackFromTheSystemMenuAndFromTheTitle() throws Exception {
		player.setStrength(9);
		player.setParryLevel(2);
		player.setGold(77);
		player.getInventory().addItem(new Item("兽皮", 3));
		world.getHero().setPosition(200, 260);
		world.runScript("game.markEvent(1)", null);
		// 系统, 存储进度, the second slot.
		press(1, OK, DOWN, DOWN, OK, OK, DOWN, OK, OK);
		GameConfig.load();
		assertEquals(1600, GameConfig.saveSlots[1].thumbnail.length);
		player.setGold(5);
		player.getInventory().addItem(new Item("铁矿石"));
		// 读取进度, the second slot; then 主菜单 to the title and 回到过去 there.
		for (int way = 0; way < 2; way++) {
			RolePlayingCanvas before = world;
			if (way == 0) {
				press(1, BACK, DOWN, OK, DOWN, OK, OK);
			} else {
				press(1, OK, DOWN, DOWN, OK, UP, OK, OK);
				for (int i = 0; i < 10; i++) {
					game.tick();
				}
				// The first slot is empty: confirming it does nothing.
				press(1, BACK, RIGHT, FIRE, FIRE);
				assertTrue(screen() instanceof MenuCanvas);
				press(1, DOWN, FIRE);
			}
			assertTrue(world() != before);
			assertEquals(200, world.getHero().getX());
			assertEquals(260, world.getHero().getY());
			assertEquals(9, player.getStrength());
			assertEquals(2, player.getParryLevel());
			assertTrue(world.checkConditions(new String[] {"eventMarked(1)"}));
			assertEquals(77, player.getGold());
			assertEquals(3, count("兽皮"));
			assertEquals(0, count("铁矿石"));
		}
	}

	@Test
	public void theTraderSellsWhenGoldAllowsAndBuysAtHalfPrice() throws Exception {
		player.setGold(25);
		world.runScript(StringTable.getLine("/str/npc_1.str", 0).substring(1), null);
		// 购买: 小还丹 for 20, then 大还丹 for 60 refused.
		press(1, OK, OK, OK, DOWN, OK);
		int plain = bottomLeft();
		press(1, OK);
		// The refusal's hint dims the bottom row; none showed before it.
		assertTrue(bottomLeft() != plain);
		assertEquals(5, player.getGold());
		assertEquals(3, count("小还丹"));
		assertEquals(1, count("大还丹"));
		// 卖出: 小还丹 for 10; 平安符 (price -1) stays.
		player.getInventory().addItem(new Item("平安符"));
		press(1, BACK, DOWN, OK, OK, OK, RIGHT, RIGHT, OK, OK);
		assertEquals(15, player.getGold());
		assertEquals(2, count("小还丹"));
		assertEquals(1, count("平安符"));
		// Closed, the trader's words taken down with it: the menu key opens the menu again.
		press(1, BACK, BACK, OK);
		assertTrue(((ItemMenuScreen) field(world, "menu")).menuOpen);
	}
}
