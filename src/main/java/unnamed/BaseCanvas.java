package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas shows. After setScreen, GameCanvas runs loadResource(i) for each of
 * getLoadSteps() steps in order, painting paintOverlay(g, done, total) as the loading picture; only
 * then does the screen get update(), paint(g) and keys (one key bit each, see GameCanvas).
 */
public abstract class BaseCanvas {
	public abstract int getLoadSteps();

	public abstract boolean loadResource(int index);

	public abstract void paint(Graphics g);

	public abstract void paintOverlay(Graphics g, int progress, int total);

	public abstract void update();

	public void handleKey(int keyBit) {
	}

	public void keyRepeated(int keyBit) {
	}

	public void pauseGame() {
	}

	public void resumeGame() {
	}

	public void stopSound() {
	}

	/** The game is paused (hidden) and resumed: the screen may blank and fade back in. */
	public void onHide() {
	}

	public void onResume() {
	}
}
