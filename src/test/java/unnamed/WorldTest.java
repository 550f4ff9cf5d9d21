package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.cyrotor.twof.system.GameConfig;

import org.junit.Test;

/** The world's stone puzzle: the hero pulls and pushes the big stone; on its goal the gate opens. */
public class WorldTest {
	@Test
	public void bigStonePulledThenPushedOntoItsGoalOpensTheGate() throws Exception {
		DataLayerTest.setUp();
		EmulatorSetup.init();
		GameCanvas.create(null, 240, 320, -6, -7);
		RolePlayingCanvas world = new RolePlayingCanvas(null, false);
		// Step 2 (the pause menu) is not needed here.
		assertTrue(world.loadResource(0) && world.loadResource(1) && world.loadResource(3));
		TileLayer layer = world.getMap().layers[1];
		Actor gate = null;
		for (int i = 0; i < layer.getEntityCount(); i++) {
			if ("gate,2".equals(layer.getEntity(i).label)) {
				gate = (Actor) layer.getEntity(i);
			}
		}
		assertNotNull(gate.getCurrentAnimation());
		Hero hero = world.getPlayer();
		RockSprite stone = (RockSprite) world.getBlockList().elementAt(1);
		// Below the stone at (160, 200), facing it.
		hero.setPosition(168, 223);
		hero.setFacing(1);
		assertTrue(hero.grabFromBehind(stone));
		hero.moveBy(layer, 2, 4, 0, 0, false, false, false);
		assertEquals(227, hero.getY());
		assertEquals(204, stone.getY());
		for (int i = 0; i < 12; i++) {
			hero.moveBy(layer, 1, 4, 0, 0, false, false, false);
		}
		assertEquals(156, stone.getY());
		assertNull(gate.getCurrentAnimation());
	}
}
