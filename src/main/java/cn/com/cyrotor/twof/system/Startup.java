/*
 * Serves as the MIDlet entry point: it creates the 240x320 GameCanvas, loads GameConfig (reporting
 * but surviving a failure), sets a SplashCanvas as the first screen, and starts the loop. startApp
 * and pauseApp only resume and pause the game.
 */
package cn.com.cyrotor.twof.system;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public final class Startup extends MIDlet{
	private GameCanvas game;
	
	public Startup(){
		game=GameCanvas.create(this,240,320,-6,-7);
		game.setFullScreen(true);
		game.setAutoRepaint(true);
		
		try{
			GameConfig.load();
		}catch(Throwable e){
			game.reportError(e,"Startup()");
		}
		game.setScreen(new SplashCanvas());
		
		game.startGame();
		game.resume();
	}
	
	protected final void startApp(){
		game.resume();
	}
	
	protected final void pauseApp(){
		game.pause();
	}
	
	/**
	 * Nothing is released on destroy.
	 */
	protected final void destroyApp(boolean unconditional){
	}
}
