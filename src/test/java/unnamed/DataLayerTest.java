/*
 * Checks the script layer without a screen: arithmetic with named variables, the split of a script
 * line into commands, arguments and bracketed conditions, and fee flags that take hold only while
 * billing reports paid.
 */
package unnamed;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

import billing.SmsBilling;
import cn.com.cyrotor.twof.system.GameConfig;

public class DataLayerTest {
	@BeforeClass
	public static void setUp() throws Exception {
		// RecordStore goes through MicroEmulator's bridge; EmulatorSetup gives it an in-memory store.
		EmulatorSetup.emulator();
		// Runs after the proxy is installed, because loading goes to the record store that the
		// proxy serves.
		GameConfig.load();
	}

	@Test
	public void evaluatesExpressionsWithVariables() {
		Logger logger = new Logger();
		assertEquals(0L, logger.evaluate("event12"));
		assertEquals(240L, logger.evaluate("screen.width=240"));
		// screen.width is still 240 here: (3-4)*-10 is 10, 10 % 7 is 3, and 240/2 - 3 gives 117.
		assertEquals(117L, logger.evaluate("screen.width/2 - (3-4)*-10 % 7"));
		assertEquals(-5L, logger.evaluate("-(2+3)"));
		assertEquals(0L, new Logger().evaluate("screen.width"));
		// NumParser keeps what it assigns between calls, so lv=7 makes lv*10 give 70.
		NumParser.parse("lv=7");
		assertEquals(70L, NumParser.parse("lv*10"));
	}

	@Test
	public void parsesStatementsArgumentsAndConditions() {
		// Parentheses inside an argument, as in 按(5)键, stay inside it, and the bracketed list
		// holds that statement's conditions.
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
	public void feeFlagNeedsPayment() throws Exception {
		GameConfig.markFee(0);
		assertFalse(GameConfig.isEnabled(0));
		java.lang.reflect.Field paid = SmsBilling.class.getDeclaredField("paid");
		paid.setAccessible(true);
		// The field is static, hence the null target; it is set back to false before the assert,
		// so later calls see billing as unpaid.
		paid.setBoolean(null, true);
		GameConfig.markFee(0);
		paid.setBoolean(null, false);
		assertTrue(GameConfig.isEnabled(0));
		GameConfig.unmarkFee(0);
		assertFalse(GameConfig.isEnabled(0));
	}
}
