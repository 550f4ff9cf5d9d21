package unnamed;

/**
 * A wall-clock countdown from a duration in ms. It is either held (not counting) or counting down
 * to 0, where it stays. A new timer is held before it has any time: it reads -1, neither time left
 * (> 0) nor run out (== 0), until it is started. start rewinds and counts,
 * reset rewinds and holds, resume lets a held timer count on from where it is (no rewind), and
 * isHeld tells whether it is held.
 */
public final class CountdownTimer{
	private long duration;
	private long remaining;
	private long last;
	private boolean held;
	
	public CountdownTimer(long duration){
		this.duration=duration;
		remaining=-1;
		held=true;
	}
	
	public final void start(){
		remaining=duration;
		last=System.currentTimeMillis();
		held=false;
	}
	
	public final void resume(){
		if(held){
			last=System.currentTimeMillis();
			held=false;
		}
	}
	
	public final void reset(){
		remaining=duration;
		held=true;
	}
	
	public final boolean isHeld(){
		return held;
	}
	
	public final void setDuration(long duration){
		this.duration=duration;
	}
	
	public final long getTotal(){
		return duration;
	}
	
	/**
	 * Counts the time since the last update off the remaining time.
	 */
	public final void tick(){
		long now=System.currentTimeMillis();
		if(!held){
			remaining=Math.max(remaining-(now-last),0);
		}
		last=now;
	}
	
	public final long getRemaining(){
		tick();
		return remaining;
	}
}
