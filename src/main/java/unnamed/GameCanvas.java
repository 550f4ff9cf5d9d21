package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The one canvas the game shows, and its loop. The screen is screenWidth x screenHeight with the
 * origin (originX, originY) at its centre. setScreen switches at once; the loop then runs the new
 * screen's load steps in order, one a tick, painting paintOverlay(g, done, total), and only then
 * gives it update(), paint(g) and keys. A key reaches a screen as one bit: fire 1, up 2, down 4,
 * left 8, right 16, digit d 32<<d, * 32768, # 65536, left soft key 131072, right soft key 262144,
 * anything else 0. A press goes to handleKey and keyRepeated (help text scrolls on single taps),
 * a held key's repeats to keyRepeated.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/** Body text, and the font text is wrapped with. */
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Headings (the battle result). */
	public static final Font TITLE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/** ms a tick of the loop takes at least. */
	private static final int TICK = 50;
	/** A load step that answers false is tried this often, then passed over. */
	private static final int LOAD_TRIES = 3;
	private static GameCanvas instance;

	public MIDlet midlet;
	public int screenWidth;
	public int screenHeight;
	public int originX;
	public int originY;
	private int leftSoftKey;
	private int rightSoftKey;
	private volatile BaseCanvas screen;
	private int loadSteps;
	private int loadedSteps;
	private int failures;
	private boolean running;
	private boolean paused;
	private boolean autoRepaint;
	/** Keys for the loop thread: a press as its bit, a repeat as -bit. */
	private final int[] keys = new int[16];
	private int keyCount;

	private GameCanvas(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
		this.midlet = midlet;
		screenWidth = width;
		screenHeight = height;
		originX = width >> 1;
		originY = height >> 1;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
	}

	public static GameCanvas create(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
		instance = new GameCanvas(midlet, width, height, leftSoftKey, rightSoftKey);
		return instance;
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	/** Draws text in the current colour and font; style 0 is plain, the only style used. */
	public static void drawText(Graphics g, int style, String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Draws the image region srcW x srcH at (originX + x, originY + y), stretched to srcH +
	 * extraHeight rows; with mode 1 the region's bottom edge stays where it is unstretched.
	 */
	public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int mode, int extraHeight, int x, int y, int originX, int originY) {
		int height = srcH + extraHeight;
		x += originX;
		y += originY - (mode == 1 ? extraHeight : 0);
		if (extraHeight == 0) {
			g.drawRegion(img, srcX, srcY, srcW, srcH, 0, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		for (int row = 0; row < height; row++) {
			g.drawRegion(img, srcX, srcY + row * srcH / height, srcW, 1, 0, x, y + row, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void setFullScreen(boolean full) {
		setFullScreenMode(full);
	}

	/** With auto repaint the loop repaints after every update. */
	public void setAutoRepaint(boolean autoRepaint) {
		this.autoRepaint = autoRepaint;
	}

	/** The loop's tick in ms. */
	public int getTick() {
		return TICK;
	}

	public void reportError(Throwable e, String where) {
		System.out.println("Error in " + where + ": " + e);
		e.printStackTrace();
	}

	/** Shows s at once and loads it; the old screen gets nothing more. */
	public void setScreen(BaseCanvas s) {
		loadSteps = s.getLoadSteps();
		loadedSteps = 0;
		failures = 0;
		screen = s;
		System.gc();
	}

	/** Shows a screen that is loaded already (the world after a fight), without loading it again. */
	public void showScreen(BaseCanvas s) {
		loadSteps = 0;
		loadedSteps = 0;
		screen = s;
	}

	public void startGame() {
		running = true;
		new Thread(this).start();
	}

	/** Makes the canvas current and lets the loop tick again; a paused screen gets resumeGame. */
	public void resume() {
		BaseCanvas s = screen;
		boolean wasPaused = paused;
		paused = false;
		if (!isShown()) {
			Display.getDisplay(midlet).setCurrent(this);
		}
		if (wasPaused && s != null) {
			s.onResume();
			s.resumeGame();
		}
	}

	/**
	 * Stops the ticks and, once, the screen's sound: pauseApp and the screens' own pauseGame call
	 * this (so it calls no pauseGame, and their resumeGame calling resume finds it running).
	 */
	public void pause() {
		BaseCanvas s = screen;
		if (!paused && s != null) {
			s.stopSound();
			s.onHide();
		}
		paused = true;
	}

	public void exit() {
		running = false;
		midlet.notifyDestroyed();
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				try {
					tick();
				} catch (Throwable e) {
					reportError(e, "GameCanvas.run()");
				}
			}
			long rest = TICK - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One loop step: the next load step, or the waiting keys and an update. */
	void tick() {
		int[] waiting;
		synchronized (keys) {
			waiting = new int[keyCount];
			System.arraycopy(keys, 0, waiting, 0, keyCount);
			keyCount = 0;
		}
		BaseCanvas s = screen;
		if (s == null) {
			return;
		}
		if (loadedSteps < loadSteps) {
			// Keys pressed while loading are dropped.
			boolean done = s.loadResource(loadedSteps);
			if (s == screen && (done || ++failures == LOAD_TRIES)) {
				failures = 0;
				loadedSteps++;
			}
			repaint();
			serviceRepaints();
			return;
		}
		for (int i = 0; i < waiting.length && s == screen; i++) {
			if (waiting[i] >= 0) {
				s.handleKey(waiting[i]);
				s.keyRepeated(waiting[i]);
			} else {
				s.keyRepeated(-waiting[i]);
			}
		}
		if (s == screen) {
			s.update();
		}
		if (autoRepaint) {
			repaint();
			serviceRepaints();
		}
	}

	protected void paint(Graphics g) {
		BaseCanvas s = screen;
		if (s != null) {
			if (loadedSteps < loadSteps) {
				s.paintOverlay(g, loadedSteps, loadSteps);
			} else {
				s.paint(g);
			}
		}
	}

	/**
	 * The action of a key bit: digits 2, 4, 5, 6 and 8 act as up, left, fire, right and down; any
	 * other bit is its own action.
	 */
	public int getGameAction(int keyBit) {
		switch (keyBit) {
			case 128:
				return 2;
			case 512:
				return 8;
			case 1024:
				return 1;
			case 2048:
				return 16;
			case 8192:
				return 4;
		}
		return keyBit;
	}

	private int keyBit(int keyCode) {
		if (keyCode == leftSoftKey) {
			return 131072;
		}
		if (keyCode == rightSoftKey) {
			return 262144;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 32 << (keyCode - KEY_NUM0);
		}
		if (keyCode == KEY_STAR) {
			return 32768;
		}
		if (keyCode == KEY_POUND) {
			return 65536;
		}
		switch (super.getGameAction(keyCode)) {
			case FIRE:
				return 1;
			case UP:
				return 2;
			case DOWN:
				return 4;
			case LEFT:
				return 8;
			case RIGHT:
				return 16;
		}
		return 0;
	}

	private void queue(int key) {
		synchronized (keys) {
			if (keyCount < keys.length) {
				keys[keyCount++] = key;
			}
		}
	}

	protected void keyPressed(int keyCode) {
		queue(keyBit(keyCode));
	}

	protected void keyRepeated(int keyCode) {
		queue(-keyBit(keyCode));
	}

	/** Hidden (a call, another window): the screen pauses, and pause stops its sound. */
	protected void hideNotify() {
		BaseCanvas s = screen;
		if (s != null) {
			s.pauseGame();
		}
	}

	protected void showNotify() {
		resume();
	}
}
