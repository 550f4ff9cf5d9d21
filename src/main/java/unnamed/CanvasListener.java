package unnamed;

/** Told by an Animation3 when it reaches the end of its entries (and at the end of each loop). */
public interface CanvasListener {
	public void onAnimationDone(Animation3 source);

	public void onIdle();
}
