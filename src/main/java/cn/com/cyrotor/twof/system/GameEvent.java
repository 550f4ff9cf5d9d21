/*
 * Acts as a one-step transition screen that defers building the next canvas. The int mode picks
 * the target: 0 menu, 1 ending, 2 role-playing canvas from a save record, 3 fight canvas. The two
 * longer constructors first chain to this(2) or this(3) and then store the arguments that update
 * later passes on. Until the switch happens, paint shows the loading graphic at progress 0 of 1.
 */
package cn.com.cyrotor.twof.system;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseCanvas;
import unnamed.FightCanvas;
import unnamed.GameCanvas;
import unnamed.PlayerStats;
import unnamed.RolePlayingCanvas;
import unnamed.SaveRecord;

public final class GameEvent extends BaseCanvas{
		private int screenWidth;
		private int screenHeight;
		private GameCanvas game;
		private GraphicsHelper renderer;
		private int mode;
		private RolePlayingCanvas source;
		private String enemyIdsA;
		private String enemyIdsB;
		private String areaName;
		private boolean isDay;
		private boolean newGame;
		private String portraitIds;
		private String openingScript;
		private int escapeChance;
		private int fighterVariant;
		private PlayerStats player;
		private SaveRecord record;
		
		public GameEvent(int mode){
			this.mode=mode;
			try{
				game=GameCanvas.getInstance();
				
				screenWidth=game.screenWidth;
				screenHeight=game.screenHeight;
				     switch(mode){
					     case 0:
					     case 1: 
					     case 2:
					     case 3: 
					    	    // Modes 0 to 3 all share the same loading renderer; paint uses it
					    	    // without any further check.
					    	    renderer=GameConfig.createRenderer();
					    	    break;
				    }
				
			}catch(Throwable e){
				game.reportError(e,"FastSwitchCanvas()");
			}
		}
		
		public GameEvent( SaveRecord record, boolean newGame){
			this(2);
			this. record=record;
			this. newGame=newGame;
		}
		
		public GameEvent(RolePlayingCanvas source,String enemyIdsA,String enemyIdsB,String areaName, boolean isDay,String portraitIds,String openingScript,int escapeChance,int fighterVariant,PlayerStats player){
			this(3);
			this.source=source;
			this.enemyIdsA=enemyIdsA;
			this.enemyIdsB=enemyIdsB;
			this.areaName=areaName;
			this.isDay=isDay;
			this.portraitIds=portraitIds;
			this.openingScript=openingScript;
			this.escapeChance=escapeChance;
			this.fighterVariant=fighterVariant;
			this.player=player;
		}
		
		
		
		/*******************
	    *外部调用的方法
	    ****************/
	    
	    
	    public final int getLoadSteps(){
	    	// A single step is reported and loadResource does no work, so loading finishes at
	    	// once.
	    	return 1;
	    }
	    
	    
	    public final boolean loadResource(int index){
	    	return true;
	    }
	    
	    
	    public final void paint(Graphics g){
	    	switch(mode){
		     case 0:
		     case 1: 
		     case 2:
		     case 3: 
		    	   renderer.drawLoading(g,0,1,screenWidth,screenHeight);
		    	    break;
	    }
	    }
	    
	    public final void paintOverlay(Graphics g,int progress,int total){
	        // The loading overlay is drawn the same way as a normal frame.
	        paint( g);
	    }
	    
	    public final void update(){
	    	// The target canvas is constructed here, on the first update, rather than when this
	    	// GameEvent is created. That is why mode 3 keeps every fight argument in fields until
	    	// now.
	    	BaseCanvas canvas=null;
	    	switch(mode){
	    	      case  0:
	    	    	     canvas=new MenuCanvas();
	    	    	     break;
	    	      case  1:
	    	    	    canvas=new EndingCanvas();
	    	    	    break;
	    	      case  2:
	    	    	   // record is null for a new game: MenuCanvas passes GameEvent(null, true).
	    	    	   canvas=new RolePlayingCanvas( record,newGame);
	    	    	   break;
	    	      case  3:
	    	    	   canvas=new FightCanvas(source,enemyIdsA,enemyIdsB,areaName,isDay,portraitIds,openingScript,escapeChance,fighterVariant,player);
	    	    	   break;
	    	}
	    	game.setScreen(canvas);
	    	
	    }

}
