package unnamed;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

import billing.SmsBilling;
import cn.com.cyrotor.twof.system.GameConfig;

public class DataLayerTest {
	/** Plays the world's part for item scripts: item.set*Adj, item.remove and user.addHP. */
	private static final class Host implements GameContext {
		PlayerStats player;

		public void runScript(String script, Object context) {
			String[] statements = GameConfig.splitStatements(script);
			for (int i = 0; i < statements.length; i++) {
				String command = GameConfig.commandOf(statements[i]);
				String[] args = GameConfig.getArgs(statements[i]);
				Item item = (Item) context;
				int value = args.length > 0 ? (int) NumParser.parse(args[0]) : 0;
				if (command.equals("addHP")) {
					player.setCurrentHp(player.getCurrentHp() + value);
				} else if (command.equals("remove")) {
					player.getInventory().removeItem(item, 1);
				} else if (command.equals("setHpAdj")) {
					item.setHpBonus(value);
				} else if (command.equals("setAtkAdj")) {
					item.setDefenseBonus(value);
				}
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// RecordStore goes through MicroEmulator's bridge; EmulatorSetup gives it an in-memory store.
		EmulatorSetup.emulator();
		GameConfig.load();
	}

	private static PlayerStats newPlayer(Host host) throws Exception {
		PlayerStats player = new PlayerStats();
		host.player = player;
		player.loadFromData("/str/config_player.str", host);
		return player;
	}

	@Test
	public void evaluatesExpressionsWithVariables() {
		Logger logger = new Logger();
		assertEquals(0L, logger.evaluate("event12"));
		assertEquals(240L, logger.evaluate("screen.width=240"));
		assertEquals(117L, logger.evaluate("screen.width/2 - (3-4)*-10 % 7"));
		assertEquals(-5L, logger.evaluate("-(2+3)"));
		assertEquals(0L, new Logger().evaluate("screen.width"));
		NumParser.parse("lv=7");
		assertEquals(70L, NumParser.parse("lv*10"));
	}

	@Test
	public void parsesStatementsArgumentsAndConditions() {
		String[] s = GameConfig.splitStatements("game.waitForKey(5|*, 按(5)键) [time==day, !eventMarked(12)];script.closeScriptList");
		assertEquals(2, s.length);
		assertEquals("waitForKey", GameConfig.commandOf(s[0]));
		assertArrayEquals(new String[] { "5|*", "按(5)键" }, GameConfig.getArgs(s[0]));
		assertArrayEquals(new String[] { "time==day", "!eventMarked(12)" }, GameConfig.conditionsOf(s[0]));
		assertArrayEquals(new String[] { "12" }, GameConfig.getArgs(GameConfig.conditionsOf(s[0])[1]));
		assertEquals("closeScriptList", GameConfig.commandOf(s[1]));
		assertEquals(0, GameConfig.getArgs(s[1]).length);
		assertEquals(0, GameConfig.conditionsOf(s[1]).length);
		assertEquals("铁矿石", GameConfig.getName("铁矿石(40)"));
	}

	@Test
	public void usesAndEquipsItemsWithSetBonus() throws Exception {
		Host host = new Host();
		PlayerStats player = newPlayer(host);
		assertEquals(5, player.getTotalCritBonus());
		player.setCurrentHp(10);
		Item potion = player.getInventory().findItem("小还丹");
		potion.applyTo(host);
		assertEquals(110, player.getCurrentHp());
		assertEquals(1, player.getInventory().countOf(potion));
		player.equipWeapon(new Item("君王之剑"), host);
		player.equipArmor(new Item("君王之铠"), host);
		player.equipShoes(new Item("君王之履"), host);
		assertNull(player.getAccessory());
		player.equipCharm(new Item("君王之戒"), host);
		assertEquals("君王套装", player.getAccessory().name);
		assertEquals(70, player.getTotalCritBonus());
		assertEquals(300, player.getTotalHpBonus());
		player.equipWeapon(new Item("木剑"), host);
		assertNull(player.getAccessory());
	}

	@Test
	public void levelsUp() throws Exception {
		PlayerStats player = newPlayer(new Host());
		player.setCurrentHp(1);
		player.levelUp();
		assertEquals(2, player.getLevel());
		assertEquals(240, player.getMaxHp());
		assertEquals(240, player.getCurrentHp());
		assertEquals(160, player.getExpToNextLevel());
		assertEquals(10, player.attributePoints);
		assertEquals(2, player.talentPoints);
	}

	@Test
	public void feeFlagNeedsPayment() throws Exception {
		GameConfig.markFee(0);
		assertFalse(GameConfig.isEnabled(0));
		java.lang.reflect.Field paid = SmsBilling.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.setBoolean(null, true);
		GameConfig.markFee(0);
		paid.setBoolean(null, false);
		assertTrue(GameConfig.isEnabled(0));
		GameConfig.unmarkFee(0);
		assertFalse(GameConfig.isEnabled(0));
	}
}
