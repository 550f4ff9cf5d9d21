package cn.com.cyrotor.twof.system;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BaseCanvas;
import unnamed.GameCanvas;

/**
 * First screen. It shows the logo on black for two seconds, then hands on to the title through
 * GameEvent mode 0.
 */
public final class SplashCanvas extends BaseCanvas{
	private GameCanvas game;
	private Image logo;
	private long shownAt;
	
	public SplashCanvas(){
		game=GameCanvas.getInstance();
	}
	
	public final int getLoadSteps(){
		return 1;
	}
	
	public final boolean loadResource(int index){
		try{
			// Read as a stream: this step can run before the MIDlet is registered, and
			// MicroEmulator finds createImage(String) resources through the registered MIDlet.
			logo=Image.createImage(getClass().getResourceAsStream("/xjoy/xjoy.png"));
			return true;
		}catch(Throwable e){
			game.reportError(e,"SplashCanvas.loadResource("+index+")");
			System.gc();
			return false;
		}
	}
	
	public final void paint(Graphics g){
		paintOverlay(g,0,1);
		g.drawImage(logo,game.screenWidth>>1,game.screenHeight>>1,Graphics.VCENTER | Graphics.HCENTER);
	}
	
	public final void paintOverlay(Graphics g,int progress,int total){
		g.setClip(0,0,game.screenWidth,game.screenHeight);
		g.setColor(0);
		g.fillRect(0,0,game.screenWidth,game.screenHeight);
	}
	
	public final void update(){
		// The two seconds count from the first tick after loading.
		if(shownAt==0){
			shownAt=System.currentTimeMillis();
		}else if(System.currentTimeMillis()-shownAt>=2000){
			game.setScreen(new GameEvent(0));
			return;
		}
		game.repaint();
		game.serviceRepaints();
	}
}
