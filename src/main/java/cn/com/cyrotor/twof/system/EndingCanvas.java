/*
 * Plays a two-part ending sequence of word sprites. loadResource builds an offscreen buffer, a
 * pixel array and two sprite groups from one sprite bank, then decodes the page images those
 * sprites draw from. On each tick, update widens a reveal window over the current sprite of the
 * current group and moves to the next sprite once that sprite is fully shown. When group 0 ends, a
 * fade phase runs and paint filters the text rectangle pixel by pixel. When group 1 ends, the
 * screen is replaced by a GameEvent in mode 0.
 */
package cn.com.cyrotor.twof.system;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SpriteFrame;
import unnamed.SpriteAnimation;
import unnamed.BaseCanvas;
import unnamed.GameCanvas;
import unnamed.MathUtil;
import unnamed.ResourceLoader;
import unnamed.SpriteBank;

public final class EndingCanvas extends BaseCanvas{
		private Image offscreen;
		private Graphics offGraphics;
		private int[]pixels;
		private Image[]pageImages;
		private SpriteFrame[][]sprites;
		private SpriteAnimation textFrame;
		private GameCanvas game;
		private int screenWidth;
		private int screenHeight;
		private int originX;
		private int originY;
		private int spriteIndex;
		private int revealWidth;
		private int textX;
		private int textY;
		private int textWidth;
		private int textHeight;
		private int fadeAlpha;
		private int groupIndex;
		private boolean fading;
		private GraphicsHelper renderer;
		
		public EndingCanvas(){
			try{
				game=GameCanvas.getInstance();
				renderer=GameConfig.createRenderer();
				pageImages=new Image[ResourceLoader.count("/bin/end_words.bin")];
				
				screenWidth=game.screenWidth;
				screenHeight=game.screenHeight;
				originX=game.originX;
				originY=game.originY;
				
				fadeAlpha=0;
				groupIndex=0;
				fading=false;
				
			}catch(Throwable e){
				game.reportError(e,"EndCanvas()");
			}
		}
		
		/*******************
	    *外部调用的方法
	    ****************/
	    
	    
	    public final int getLoadSteps(){
	    	// One step builds the buffers and sprite groups, and one more step is needed for each
	    	// entry counted in end_words.bin; with 4 entries, this returns 5.
	    	return pageImages.length+1;
	    }
	    
	    
	    /**
	     * Index 0 allocates the screen-sized offscreen image and pixel array and reads the sprite
	     * bank. Any other index decodes packed entry index-1 into pageImages, so index 3 fills
	     * pageImages[2]. Any Throwable is reported, followed by a garbage collection, and the step
	     * returns false.
	     */
	    public final boolean loadResource(int index){
	    	try{
	    		SpriteBank bank;
	    		if(index==0){
	    			offscreen=Image.createImage(screenWidth,screenHeight);
	    			pixels=new int[screenWidth*screenHeight];
	    			offGraphics=offscreen.getGraphics();
	    			
	    			bank=SpriteBank.load("/ant/end_words.ant");
	    			// Group 0 holds bank frames 0 to 5 (six sprites) and group 1 holds frames 6 to
	    			// 15 (ten sprites); groupIndex selects the row.
	    			sprites=new SpriteFrame[][]{ 
	    					 {bank.frames[0], bank.frames[1], bank.frames[2], bank.frames[3],bank.frames[4], bank.frames[5]},
	    					 { bank.frames[6], bank.frames[7], bank.frames[8], bank.frames[9],bank.frames[10], bank.frames[11], bank.frames[12], bank.frames[13],bank.frames[14], bank.frames[15]},
	    				};
	    			textFrame=bank.loadFrame( "0");
	    		}else{
	    			int entry=index-1;
	    			byte[]data=ResourceLoader.readEntry("/bin/end_words.bin",entry);
	    			pageImages[entry]=Image.createImage(data,0,data.length);
	    		}
	    		return true;
	    	}catch(Throwable e){
	    		game.reportError(e,"EndCanvas.loadResource("+index+")");
	    		System.gc();
	    		return false;
	    	}
	    }
	    
	    public final void update(){
	    	if(fading){
	    		// fadeAlpha climbs in steps of 15 and is clamped at 255, so it reaches 255 after
	    		// 17 ticks; the following tick clears fading and the reveal of the next group
	    		// resumes. fadeAlpha is never reset, so this runs once.
	    		if(fadeAlpha<0xff){
	    			fadeAlpha=Math.min(fadeAlpha+15,0xff);
	    		}else{
	    			fading=false;
	    		}
	    	}else{
	    		if(revealWidth<sprites[groupIndex][spriteIndex].width){
	    			// revealWidth is the revealed width of the current sprite. It grows by 8 px per
	    			// tick up to the sprite's length.
	    			revealWidth=Math.min(revealWidth+8,sprites[groupIndex][spriteIndex].width);
	    		}else{
	    			// With a sprite 20 px wide, revealWidth goes 8, 16, 20, and on the next tick
	    			// it is reset to 0 and the next sprite starts.
	    			revealWidth=0;
	    			spriteIndex++;
	    			if(spriteIndex==sprites[groupIndex].length){
	    				// textFrame.text is read as "x,y,width,height", with x and y relative to
	    				// the origin. It is parsed again each time a group finishes, and paint's
	    				// fade loop uses the result.
	    				String[]parts=MathUtil.split(textFrame.text,",");
	    				textX=originX+Integer.parseInt(parts[0]);
	    				textY=originY+Integer.parseInt(parts[1]);
	    				textWidth=Integer.parseInt(parts[2]);
	    				textHeight=Integer.parseInt(parts[3]);
	    				if(groupIndex==0){
	    					fading=true;
	    				}else{
	    					game.setScreen(new GameEvent( 0));
	    				}
	    				groupIndex++;
	    				spriteIndex=0;
	    			}
	    		}
	    	}
	    	
	    	game.repaint();
	        game.serviceRepaints();
	    }
	    
	    
	    public final void paint(Graphics g){
	    	offGraphics.setClip(0,0,screenWidth,screenHeight);
	    	offGraphics.setColor(0);
	    	offGraphics.fillRect(0,0,screenWidth,screenHeight);
	    	
	    	if(fading){
	    		textFrame.draw(offGraphics,pageImages,originX,originY,textX,textY,textWidth,textHeight,null);
	    		// The whole buffer is copied out, but only the text rectangle is changed before it
	    		// is drawn back.
	    		offscreen.getRGB(pixels,0,screenWidth,0,0,screenWidth,screenHeight);
	    		int color;
	    		// k starts at the rectangle's top-left pixel; the inner loop advances it by
	    		// textWidth, and adding screenWidth-textWidth moves it to the same column on the
	    		// next row. For example, width 240 and textWidth 100 add 140 per row.
	    		for(int j=0,k=textY*screenWidth+textX,l=screenWidth-textWidth;j<textHeight;j++,k+=l){
	    			for(int i=0;i<textWidth;i++,k++){
	    				// The alpha byte is masked off so that only pure black counts as
	    				// background and is left untouched; every other pixel goes through
	    				// blendColor with the current fadeAlpha.
	    				color=pixels[k] & 0x00ffffff;
	    				if(color!=0){
	    					pixels[k]=MathUtil.blendColor(0,pixels[k],fadeAlpha);
	    				}
	    			}
	    		}
	    		g.drawRGB(pixels,0,screenWidth,0,0,screenWidth,screenHeight,false);
	    	}else{
	    		SpriteFrame anim;
	    		// Earlier sprites of the group are drawn whole, and only the current one is
	    		// clipped to revealWidth.
	    		for(int i=0;i<=spriteIndex;i++){
	    			anim=sprites[groupIndex][i];
	    			if(i==spriteIndex){
	    				anim.draw(offGraphics,pageImages,originX,originY,originX+anim.offsetX,0,revealWidth,screenHeight,null,null);
	    			}else{
	    				anim.draw(offGraphics,pageImages,originX,originY,0,0,screenWidth,screenHeight,null,null);
	    			}
	    		}
	    		g.drawImage(offscreen,0,0,Graphics.TOP | Graphics.LEFT);
	    	}
	    }
	    
	    public final void paintOverlay(Graphics g,int progress,int total){
	        renderer.drawLoading(g,progress,total,screenWidth,screenHeight);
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
