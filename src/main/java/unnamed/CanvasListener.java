package unnamed;

/** Told by an SpriteAnimation when it reaches the end of its entries (and at the end of each loop). */
public interface CanvasListener {
	public void onAnimationDone(SpriteAnimation source);

	public void onIdle();
}
