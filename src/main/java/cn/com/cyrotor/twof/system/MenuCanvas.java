/*
 * Runs the title screen as a state machine on the int state. State 0 plays an intro animation, 1
 * shows the seven-item main menu, 2 picks one of three save slots, 3 sets volume in five levels,
 * and 4 scrolls help or about text. States 5 to 7 are black confirmation screens that lead to a
 * platform request or an exit. handleKey and keyRepeated change state and indices, update advances
 * the animation of state 0 or 1, and paint draws whatever the current state needs. The intro's
 * listener callback moves the machine from 0 to 1, just as the back key does.
 */
package cn.com.cyrotor.twof.system;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SpriteAnimation;
import unnamed.BaseCanvas;
import unnamed.CanvasListener;
import unnamed.GameCanvas;
import unnamed.MathUtil;
import unnamed.ResourceLoader;
import unnamed.SpriteBank;

public final class MenuCanvas extends BaseCanvas implements CanvasListener{
	private Image logo;
	private Image[]menuImages;
	private SpriteAnimation[]menuItems;
	private SpriteAnimation[]effectImages;
	private SpriteAnimation highlight;
	private int state;
	private int selectedIndex;
	private GraphicsHelper uiRenderer;
	private GameCanvas game;
	private int screenWidth;
	private int screenHeight;
	private int slotIndex;
	private int volumeLevel;
	private String[]helpLines;
	private String[]aboutLines;
	private String[]activeLines;
	private int lineSpacing;
	private int visibleLines;
	private int scrollOffset;
	
	
	public MenuCanvas(){
		try{
			game=GameCanvas.getInstance();
			uiRenderer=GameConfig.createRenderer();
			
			menuImages=new Image[ResourceLoader.count("/bin/menu.bin")];
			menuItems=new SpriteAnimation[7];
			effectImages=new SpriteAnimation[3];
			
			screenWidth=game.screenWidth;
			screenHeight=game.screenHeight;
			state=0;
			lineSpacing=2;
			
			// visibleLines fits the text area to the screen. With height 320 and a 16 px font,
			// (320-60+2)/18 gives 14 lines.
			visibleLines=(screenHeight-60+lineSpacing)/(GameCanvas.defaultFont.getHeight()+2);
		
		}catch(Throwable e){
			game.reportError(e,"MenuCanvas()");
		}
	}
    
	/**
	 * Called once the last load step is done, because it uses effectImages[0]. It restarts the
	 * intro animation and registers this canvas so onAnimationDone fires when the intro ends. Then
	 * it loads the intro music, sets one loop, stops it and starts it again.
	 */
	public final void playIntro(){
		effectImages[0].reset();
		
		effectImages[0].setListener(this);
		MusicPlayer.play("/mid/cg.mid");
		MusicPlayer.setLoops(1);
		MusicPlayer.stop();
		MusicPlayer.play();
	}
	
	
	/*******************
    *外部调用的方法
    ****************/
    
    public final int getLoadSteps(){
    	// One step is for the sprite bank, logo and wrapped text, plus one step per image entry in
    	// menu.bin.
    	return menuImages.length+1;
    }
    
    public final boolean loadResource(int index){
    	try{
    		SpriteBank bank;
    		if(index==0){
    			bank=SpriteBank.load("/ant/menu.ant");
    			// Menu frames are looked up by name; the array order here is the order that
    			// selectedIndex and handleKey's cases 0 to 6 rely on.
    			menuItems[0]=bank.loadFrame("\u65b0\u7684\u65c5\u9014");
    			menuItems[1]=bank.loadFrame("\u56de\u5230\u8fc7\u53bb");
    			menuItems[2]=bank.loadFrame("\u66f4\u591a\u6e38\u620f");
    			menuItems[3]=bank.loadFrame("\u8bbe\u7f6e");
    			menuItems[4]=bank.loadFrame("\u5e2e\u52a9\u4fe1\u606f");
    			menuItems[5]=bank.loadFrame("\u5173\u4e8e\u6211\u4eec");
    			menuItems[6]=bank.loadFrame("\u79bb\u5f00");
    			// effectImages[0] is the intro played in state 0, [1] is the background used by
    			// states 1 to 4, and [2] is the frame shown once as a highlight after a menu move.
    			effectImages[0]=bank.loadFrame("\u7247\u5934");
    			effectImages[1]=bank.loadFrame("\u80cc\u666f");
    			effectImages[2]=bank.loadFrame("\u95ea\u5149");
    			// Help and about text are wrapped once, to the screen width minus 30 px, for state
    			// 4's scrolling view.
    			helpLines=MathUtil.wrapText(GameConfig.helpText,screenWidth-30,GameCanvas.defaultFont);
    			aboutLines=MathUtil.wrapText(GameConfig.aboutText,screenWidth-30,GameCanvas.defaultFont);
    			logo=Image.createImage("/xjoy/xjoy.png");
    		}else{
    			int entry=index-1;
    			byte[]data=ResourceLoader.readEntry("/bin/menu.bin",entry);
    			menuImages[entry]=Image.createImage(data,0,data.length);
    		}
    		// The final index equals menuImages.length. If menu.bin has no entries, index 0 is
    		// already the last step and starts the intro.
    		if(index==menuImages.length) playIntro();
    		return true;
    	}catch(Throwable e){
    		game.reportError(e,"MenuCanvas.loadResource("+index+")");
    		System.gc();
    		return false;
    	}
    }
    
    public final void handleKey(int keyBit){
    	// A key code of 0 is ignored before the game action is looked up.
    	if(keyBit==0) return;
    	
    	// 131072: confirm soft key, 262144: back soft key
    	int gameAction=game.getGameAction(keyBit);
    	switch(state){
    	    case 0:
    	    	// Only the back action skips the intro; the music started in playIntro keeps
    	    	// playing.
    	    	if(gameAction==262144){
    	    		state=1;
    	    		effectImages[1].reset();
    	    	}
    	    	break;
    	    case 1:
    	    	switch(gameAction){
    	    	     case 8:
    	    	    	 highlight=effectImages[2];
    	    	    	 // Adding length-1 before the modulo keeps the index non-negative, so
    	    	    	 // moving back from item 0 wraps to 6.
    	    	    	 selectedIndex=(selectedIndex+menuItems.length-1)%menuItems.length;
    	    	    	 break;
    	    	     case 16:
    	    	    	 highlight=effectImages[2];
    	    	    	 selectedIndex=(selectedIndex+1)%menuItems.length;
    	    	    	 break;
    	    	     case 1:
    	    	     case 131072:
    	    	    	 switch(selectedIndex){
    	    	    	       case 0:
    	    	    	    	   MusicPlayer.stop();
    	    	    	    	   MusicPlayer.play(null);
    	    	    	    	   
    	    	    	    	   // New game: the music is stopped and a role-playing canvas is
    	    	    	    	   // requested with no save record.
    	    	    	    	   game.setScreen(new GameEvent( null,true));
    	    	    	    	   break;
    	    	    	       case 1:
    	    	    	    	   state=2;    	    	    	    	   
    	    	    	    	   break;
    	    	    	       case 2:
    	    	    	    	   state=5;    	    	    	    	   
    	    	    	    	   break;
    	    	    	       case 3:
    	    	    	    	   if(MusicPlayer.isMuted() || MusicPlayer.getVolume()==0){
    	    	    	    		   volumeLevel=0;
    	    	    	    	   }else{
    	    	    	    	       // Volume is mapped to levels 0 to 4 at 25 per level, so 60
    	    	    	    	       // gives level 2; muted or zero volume shows as level 0.
    	    	    	    	       volumeLevel=MusicPlayer.getVolume()/25;
    	    	    	    	   }
    	    	    	    	   state=3;    	    	    	    	   
    	    	    	    	   break;
    	    	    	       case 4:
    	    	    	    	   scrollOffset=0;
    	    	    	    	   activeLines=helpLines;
    	    	    	    	   
    	    	    	    	   state=4;    	    	    	    	   
    	    	    	    	   break;
    	    	    	       case 5:
    	    	    	    	   scrollOffset=0;
    	    	    	    	   activeLines=aboutLines;
    	    	    	    	   
    	    	    	    	   state=4;    	    	    	    	   
    	    	    	    	   break;
    	    	    	       case 6:
    	    	    	    	   state=7;
    	    	    	    	   break;
    	    	    	}
    	    	    	break;
    	    	}
    	    	break;
    	    case 2:
    	    	switch(gameAction){
    	    	     case 1:
    	    	     case 131072:
    	    	    	 // Confirming an empty slot does nothing and stays in state 2.
    	    	    	 if(GameConfig.saveSlots[slotIndex]!=null){
	    	    	    	   MusicPlayer.stop();
	    	    	    	   MusicPlayer.play(null);
	    	    	    	   
	    	    	    	   game.setScreen(new GameEvent(GameConfig.saveSlots[slotIndex],false));
    	    	    	 }
    	    	    	 break;
    	    	     case 262144:
    	    	    	    state=1;
    	    	    	    break;
    	    	     case 2:
    	    	    	 // slotIndex cycles through the three slots 0-2.
    	    	    	 slotIndex=slotIndex==0?2:slotIndex-1;
    	    	    	 break;
    	    	     case 4:
    	    	    	 slotIndex=slotIndex==2?0:slotIndex+1;
    	    	    	 break;
    	    	}
    	    	break;
    	    case 3:
    	    	switch(gameAction){
    	    	     case 1:
    	    	     case 131072:
    	    	    	 
    	    	    	 break;
    	    	     case 262144:
    	    	    	    state=1;
    	    	    	    break;
    	    	     case 8:
    	    	    	 volumeLevel--;
    	    	    	 // Level 0 mutes the player instead of setting volume 0. Raising from 0 to
    	    	    	 // 1 unmutes first and then sets volume 25.
    	    	    	 if(volumeLevel<=0){
    	    	    		 volumeLevel=0;
    	    	    		 MusicPlayer.setMuted(true);
    	    	    	 }else{
    	    	    		   MusicPlayer.setVolume(volumeLevel*25);
    	    	    	 }
    	    	    	 break;
    	    	     case 16:
    	    	    	 volumeLevel++;
    	    	    	 // The level is capped at 4, which is volume 100. At the cap no volume
    	    	    	 // call is made.
    	    	    	 if(volumeLevel>4){
    	    	    		 volumeLevel=4;
    	    	    	 }else{
    	    	    		 if(volumeLevel==1) MusicPlayer.setMuted(false);
    	    	    		   MusicPlayer.setVolume(volumeLevel*25);
    	    	    	 }
    	    	    	 break;
    	    	}
    	    	break;
    	    case 4:
    	    	// Only back is handled in state 4; scrolling comes solely from keyRepeated.
    	    	switch(gameAction){
	    	     case 262144:
	    	    	    state=1;
	    	    	    break;
	    	       
    	    	}
    	    	break;
    	    case 5:
    	    	switch(gameAction){
    	    	     case 131072:
    	    	    	 try{
    	    	    		 game.midlet.platformRequest("http://portal.example/go/games");
    	    	    	 }catch(ConnectionNotFoundException e){
    	    	    		 e.printStackTrace();
    	    	    	 }
    	    	    	 // exit follows the platform request even when the request throws, because
    	    	    	 // the exception is only printed.
    	    	    	 game.exit();
    	    	    	 break;
    	    	     case 262144:
    	    	    	    state=1;
    	    	    	    break;
    	    	}
    	    	break;
    	    case 6:
    	    	switch(gameAction){
    	    	     case 131072:
    	    	    	 try{
    	    	    		 game.midlet.platformRequest("http://portal.example/go/games");
    	    	    	 }catch(ConnectionNotFoundException e){
    	    	    		 e.printStackTrace();
    	    	    	 }
    	    	     // The confirm case has no break and falls into this one, so both keys in
    	    	     // state 6 end by exiting.
    	    	     case 262144:
    	    	    	 game.exit();
    	    	    	 break; 
    	    	     								
    	    	}
    	    	break;
    	    case 7:
    	    	switch(gameAction){
    	    	     case 131072:
    	    	    	    // Confirm in state 7 goes to the state 6 prompt rather than exiting
    	    	    	    // directly.
    	    	    	    state=6;
    	    	    	    break;
    	    	     case 262144:
    	    	    	    state=1;
    	    	    	    break;
    	    	}
    	    	break;
    	}
    }
    
    public final void keyRepeated(int keyBit){
    	switch(state){
    	    case 4:
    	    	switch(game.getGameAction(keyBit)){
    	             case 2:
    	    	    	 scrollOffset=Math.max(scrollOffset-1,0);
    	    	    	 break;
    	             case 4:
    	    	    	 // The upper bound is lines minus visible lines, floored at 0. With 20
    	    	    	 // lines and 14 visible, the offset stops at 6; text shorter than a page
    	    	    	 // never scrolls.
    	    	    	 scrollOffset=Math.max(Math.min(scrollOffset+1,activeLines.length-visibleLines),0);
    	            	 break;
    		       
    	    	}
    	    	break;
    	}
    }
    
    public final void paint(Graphics g){
    	switch(state){
	      case 0:
	    	  effectImages[0].draw(g,menuImages,0,0,0,0,screenWidth,screenHeight,null);
	    	  uiRenderer.drawSkipLabel(g,screenWidth,screenHeight);
	    	  break;
	      case 1:
	    	  effectImages[1].draw(g,menuImages,0,0,0,0,screenWidth,screenHeight,null);
	    	  // A highlight set by a menu move is drawn for one frame and then cleared, so the
	    	  // next frame shows the item again.
	    	  if(highlight==null){
	    		  menuItems[selectedIndex].draw(g,menuImages,0,0,0,0,screenWidth,screenHeight,null);
	    	  }else{
	    		  highlight.draw(g,menuImages,0,0,0,0,screenWidth,screenHeight,null);
	    		  highlight=null;
	    	  }
	    	  break;
	      case 2:
	    	  effectImages[1].draw(g,menuImages,0,0,0,0,screenWidth,screenHeight,null);
	    	  uiRenderer.drawOverlay(g,0,0,screenWidth,screenHeight);
	    	  drawBackButton(g);
	    	  // save slot panel: 176x204 centred on the screen
	    	  final int listX=(screenWidth>>1)-88;
	    	  final int listY=(screenHeight>>1)-102;
	    	  // Each row holds a square frame listHeight/4 on a side, and rows sit 54 px apart. If
	    	  // paddingY were 12, listHeight would be 180 and the frame 45 px.
	    	  final int listWidth=176-(GameConfig.paddingX<<1);
	    	  final int listHeight=204-(GameConfig.paddingY<<1);
	    	  int itemX=listX+GameConfig.paddingX+10;
	    	  int itemY=listY+GameConfig.paddingY+10;
	    	  for(int i=0;i<3;i++){
	    		  if(i==slotIndex){
	    			    // The selected row gets a fill and two outlines drawn 3 px outside the
	    			    // item box.
	    			    g.setClip(itemX-3,itemY+i*54-3,listWidth-20+6,listHeight/4+6);
	    			    g.setColor(0x4a8904);
			    	    g.fillRect(itemX-3,itemY+i*54-3,listWidth-20+6,listHeight/4+6);
			    	    g.setColor(0x8aff00);
			    	    g.drawRect(itemX-3+1,itemY+i*54-3+1,listWidth-20+6-3,listHeight/4+6-3);
			    	    g.setColor(0x6abe08);
			    	    g.drawRect(itemX-3,itemY+i*54-3,listWidth-20+6,listHeight/4+6);
	    		  }
	    		  uiRenderer.drawFrame(g,itemX,itemY+i*54,listHeight/4,listHeight/4,GameConfig.frameStyle,1);
	    		  if(GameConfig.saveSlots[i]!=null){
	    			    g.setColor(0xffffff);
	    			    g.setClip(0,0,screenWidth,screenHeight);
	    			    // An occupied slot shows its time text to the right of the frame and its
	    			    // 40x40 thumbnail pixel array, 3 px inside the frame.
	    			    GameCanvas.drawText(g,0,GameConfig.saveSlots[i].getTimeText(),itemX+55,itemY+10+i*54,Graphics.TOP | Graphics.LEFT);
		    			    g.drawRGB(GameConfig.saveSlots[i].thumbnail,0,40,itemX+3,itemY+i*54+3,40,40,false);
		    			    
	    		   }else{
	    			   g.setColor(0xffffff);
		    			    g.setClip(listX,listY,listWidth,listHeight);
		    			    GameCanvas.drawText(g,0,"--/-- --:--",itemX+55,itemY+10+i*54,Graphics.TOP | Graphics.LEFT);
	    		   }
	    		  
	    	  }
	    	  break;
	      case 3:
	    	  effectImages[1].draw(g,menuImages,0,0,0,0,screenWidth,screenHeight,null);
	    	  drawBackButton(g);
	    	  
	    	  int cX=screenWidth>>1;
	    	  int cY=screenHeight-80;
	    	  g.setClip(0,0,screenWidth,screenHeight);
    		  g.setFont(GameCanvas.smallFont);
    		  
        	  // The bar block is shifted left by half of 48 px so it sits centred on cX; cY
        	  // becomes screenHeight-60.
        	  cX=cX-(0x30>>1);
			  cY=cY+(80>>2);
			  
				   GameCanvas.drawText(g,0,"\u97f3\u4e50\u8bbe\u7f6e",cX+(0x30>>1),cY-10,Graphics.BOTTOM | Graphics.HCENTER);
			
				  for(int i=1;i<5;i++){
					 if(volumeLevel>=i){
						g.setColor(0,255,0);
				        // Bar i is 4 px wide and 6*i px tall, with all bottoms at cY+24, so bars
				        // grow left to right. A bar is filled green when volumeLevel is at least
				        // i, and every bar is outlined in white.
				        g.fillRect(cX+(i<<3),cY+24-i*6,4,i*6);
				     }
					
					  g.setColor(0xffffff);
					  g.drawRect(cX+(i<<3),cY+24-i*6,4,i*6);
					
				  }
				  break;
	      case 4:
		  	  effectImages[1].draw(g,menuImages,0,0,0,0,screenWidth,screenHeight,null);
		  	  uiRenderer.drawOverlay(g,0,0,screenWidth,screenHeight);
		  	  g.setColor(0xffffff);
		  	  g.setClip(0,0,screenWidth,screenHeight);
		  	  g.setFont(GameCanvas.defaultFont);
		  	  // The row count is clamped to the lines that remain, so the last page may draw fewer
		  	  // than visibleLines rows.
		  	  GraphicsHelper.drawTextLines(g,activeLines,scrollOffset,Math.min(activeLines.length-scrollOffset,visibleLines),15,30,GameCanvas.defaultFont.getHeight()+lineSpacing,GameCanvas.defaultFont);
		      if(scrollOffset>0){
			  	    uiRenderer.drawArrowUp(g,screenWidth>>1,screenHeight-10);
			  }
			  // The up arrow shows while lines are hidden above and the down arrow while lines
			  // remain below.
			  if(scrollOffset<activeLines.length-visibleLines){
				  uiRenderer.drawArrowDown(g,screenWidth>>1,screenHeight-10);
			  }
			  drawBackButton(g);
			  break;
	      case 5:
	    	  g.setColor(0);
	    	  g.fillRect(0,0,screenWidth,screenHeight);
	    	  g.drawImage(logo,screenWidth>>1,screenHeight>>1,Graphics.VCENTER | Graphics.HCENTER);
	    	  g.setColor(0xffffff);
	    	  g.setFont(GameCanvas.smallFont);
	    	  g.drawString("\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee",game.screenWidth>>1,(game.screenHeight>>1)-30,Graphics.BOTTOM| Graphics.HCENTER);
	    	  g.drawString("\u6e38\u620f\u9891\u9053\u5e76\u9000", game.screenWidth>>1,game.screenHeight>>1,Graphics.BOTTOM| Graphics.HCENTER);
	    	  g.drawString("\u51fa\u6e38\u620f\u5417\uff1f",game.screenWidth>>1,(game.screenHeight>>1)+30,Graphics.BOTTOM| Graphics.HCENTER);    	  
	    	  g.setFont(GameCanvas.defaultFont);
	    	  g.drawString("\u786e\u5b9a", 0,screenHeight,Graphics.BOTTOM| Graphics.LEFT);
    		  g.drawString("\u8fd4\u56de",screenWidth,screenHeight,Graphics.BOTTOM| Graphics.RIGHT);	    	  
	    	  break;
	      case 6:
	    	  g.setColor(0);
	    	  g.fillRect(0,0,screenWidth,screenHeight);
	    	  g.drawImage(logo,screenWidth>>1,screenHeight>>1,Graphics.VCENTER | Graphics.HCENTER);    	  
	    	  g.setColor(0xffffff);
	    	  g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",game.screenWidth>>1,(game.screenHeight>>1)-30,Graphics.BOTTOM| Graphics.HCENTER);
	    	  g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", game.screenWidth>>1,game.screenHeight>>1,Graphics.BOTTOM| Graphics.HCENTER);
	    	  g.drawString("wap.channel.example",game.screenWidth>>1,(game.screenHeight>>1)+30,Graphics.BOTTOM| Graphics.HCENTER);    	  
	    	  g.setFont(GameCanvas.defaultFont);
	    	  g.drawString("\u786e\u5b9a", 0,screenHeight,Graphics.BOTTOM| Graphics.LEFT);
    		  g.drawString("\u9000\u51fa",screenWidth,screenHeight,Graphics.BOTTOM| Graphics.RIGHT);
	    	  break;
	      case 7:
	    	  g.setColor(0);
	    	  g.fillRect(0,0,screenWidth,screenHeight);
	    	  g.setColor(0xffffff);
	    	  g.drawString("\u786e\u5b9a\u9000\u51fa",game.screenWidth>>1, game.screenHeight>>1,Graphics.BOTTOM| Graphics.HCENTER);
	    	  g.setFont(GameCanvas.defaultFont);
	    	  g.drawString("\u786e\u5b9a", 0,screenHeight,Graphics.BOTTOM| Graphics.LEFT);
    		  g.drawString("\u8fd4\u56de",screenWidth,screenHeight,Graphics.BOTTOM| Graphics.RIGHT);
	    	  break;
    	}
    }
    
    private void drawBackButton(Graphics g){
		  g.setColor(0xffffff);
		  g.setFont(GameCanvas.defaultFont);
		  // The clip is reset to the full screen first, because the state 2 panel may leave a
		  // narrower clip set.
		  g.setClip(0,0,screenWidth,screenHeight);
		  
		  
		  GameCanvas.drawText(g,0,"\u8fd4\u56de",screenWidth,screenHeight,Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    public final void paintOverlay(Graphics g,int progress,int total){
        uiRenderer.drawLoading(g,progress,total,screenWidth,screenHeight);
    }
    
    public final void update(){
    	// Only the animated states 0 and 1 advance an animation, but every state repaints on each
    	// tick.
    	switch(state){
    	     case  0:
    	    	 effectImages[0].update();
    	    	 break;
    	     case  1:
    	    	 effectImages[1].update();
    	    	 break;
    	}
    	
    	game.repaint();
        game.serviceRepaints();
    }
    
    /**
     * The intro's end moves to the main menu exactly as the skip key does; the source argument is
     * not checked.
     */
    public final void onAnimationDone(SpriteAnimation source){
    	state=1;
    	effectImages[1].reset();
    }
    
    public final void onIdle(){	
    }
    
    public final void resumeGame(){
    	game.resume();
    }
    
    public final void pauseGame(){
    	game.pause();
    }
    
    public final void stopSound(){
    	MusicPlayer.stop();
    }

}
