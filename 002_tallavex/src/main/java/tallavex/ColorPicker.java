/*
 * Edits one RGB colour on a full-screen canvas. On the first paint, R, G and B are seeded either
 * from a palette slot or from the current foreground or background colour. Digit keys then change
 * each channel, and the soft keys either commit the colour or leave. Holding a channel key starts
 * a 150 ms Timer whose task resends the held key. Pointer taps are turned into key codes. All
 * state is static, and firstPaint is cleared after seeding; nothing here sets it back.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ColorPicker extends Canvas implements CommandListener{
	static boolean firstPaint=true;
	static boolean keyHeld=false;
	static int savedColor;
	static int slot;//color slot of current color, if any
	static int R,G,B;
	/**
	 * Snapshot of the channels taken at seeding; the right soft key compares against it to decide
	 * whether the palette really changed.
	 */
	static int origR,origG,origB;
	static String label="";
	
	public ColorPicker(){
		try{
			setFullScreenMode(true);
		}catch(Exception e){
		}
		try{
			initCommands();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initCommands()throws Exception{
		setCommandListener(this);
	}
	
	public void commandAction(Command c,Displayable d){
	}
    Timer repeatTimer;
    RepeatTask repeatTask;
    /**
     * Shared by keyRepeated, keyReleased and RepeatTask; repeatReady is set only at the end of a
     * full paint, so at most one repeat runs per finished paint.
     */
    static int repeatKey=0;
    static boolean repeatReady=false;
    static boolean repeating=false;
    static int repeatCount;
    /**
     * Starts repetition only once: the key is handled at once, then every 150 ms by RepeatTask,
     * and the repeating flag blocks a second timer until keyReleased.
     */
    public void keyRepeated(int keyCode){
        if(!repeating){
            repeatKey=keyCode;
            repeatCount=0;
            keyPressed(repeatKey);//first pressing
            repeating=true;
            repeatTimer=new Timer();
            repeatTask=new RepeatTask(this);
            repeatTimer.schedule(repeatTask,150L,150L);
        }
    }
    
    /**
     * Stops whatever repetition is running, whichever key is released, because keyCode is not
     * checked.
     */
    public void keyReleased(int keyCode){
        if(repeating){//canceling
            try{
                repeatTimer.cancel();
            }catch(Exception e){}
            repeatTimer=null;
            repeating=false;
        }
    }
	
	public void pointerReleased(int x,int y){
		keyReleased(PaintUtil.keyAt(x,y));
		// A release that maps to code 2000000 triggers a repaint that draws only the background,
		// via skipPaint.
		if(PaintUtil.keyAt(x,y)==2000000){
			AppState.skipPaint=true;
			repaint();
			serviceRepaints();
                }
	}
        
	public void pointerPressed(int x,int y){
		int keyCode=PaintUtil.keyAt(x,y);
		// Only '1' to '9' (49 to 57) start repetition; '0' and every other code go straight to
		// keyPressed.
		if(keyCode>'0'&keyCode<='9'){
			keyRepeated(keyCode);
		}else keyPressed(keyCode);
		if(x<ColorModel.viewWidth&y<ColorModel.viewHeight){
			//taps in the bottom bar act as soft keys: left, right, middle
			int barTop=ColorModel.viewHeight-PaintUtil.barHeight();
			// With viewWidth 240, a tap in the bar at x below 96 acts as the left soft key, above
			// 192 as the right, and from 96 to 192 as the middle.
			if(y>=barTop&x<2*ColorModel.viewWidth/5){
				keyPressed(ColorModel.keyLeftSoft);
				keyReleased(ColorModel.keyLeftSoft);
			}else if(y>=barTop&x>4*ColorModel.viewWidth/5){
				keyPressed(ColorModel.keyRightSoft);
				keyReleased(ColorModel.keyRightSoft);
			}else{
				if(y>=barTop){
					keyPressed(ColorModel.keyMiddleSoft);
					keyReleased(ColorModel.keyMiddleSoft);
				}
			}
		}
    }
    
    public void keyPressed(int keyCode){
		// Leaves without writing anything back.
		if(keyCode==ColorModel.keyLeftSoft){//reset
			ColorModel.pendingAction="cedcomp";ColorModel.returnTo(TallaVex.instance);
			return;
		}else if(keyCode==ColorModel.keyRightSoft){
			// Each palette slot takes three bytes, so slot 2 is at indices 6, 7 and 8.
			if(ColorModel.editingPaletteSlot){
				ColorModel.palette[slot*3]=(byte)R;
				ColorModel.palette[slot*3+1]=(byte)G;
				ColorModel.palette[slot*3+2]=(byte)B;
				if(origR!=R|origG!=G|origB!=B){
					if(ColorModel.indexed)ColorModel.reindex();
					ColorModel.paletteChanged();
				}
				ColorModel.pendingAction="cedcomp";ColorModel.returnTo(TallaVex.instance);
			}else{
				// The colour is written to pixel (0,0) and read back, so the stored colour is
				// whatever value the image keeps; the old pixel is then restored.
				if(PaletteSettings.foreground){//fg
					ColorModel.fgColor=ColorModel.argb(255,R,G,B);
					savedColor=ColorModel.getPixel(0,0);
					ColorModel.setPixel(0,0,ColorModel.fgColor);//put into top left corner
					ColorModel.fgColor=ColorModel.getPixel(0,0);//get selection from top left corner
					ColorModel.setPixel(0,0,savedColor);//restore top left corner
				}else{
					ColorModel.bgColor=ColorModel.argb(255,R,G,B);
					savedColor=ColorModel.getPixel(0,0);
					ColorModel.setPixel(0,0,ColorModel.bgColor);//put into top left corner
					ColorModel.bgColor=ColorModel.getPixel(0,0);//get selection from top left corner
					ColorModel.setPixel(0,0,savedColor);//restore top left corner
				}
				ColorModel.colorChanged=true;
				ColorModel.returnTo(TallaVex.instance);
			}
			return;
		}else if(!ColorModel.editingPaletteSlot&(keyCode==ColorModel.keyFire|keyCode==ColorModel.keyMiddleSoft)){
			if(PaletteSettings.foreground){//fg
				ColorModel.fgColor=ColorModel.argb(255,R,G,B);
				savedColor=ColorModel.getPixel(0,0);
				ColorModel.setPixel(0,0,ColorModel.fgColor);//put into top left corner
				ColorModel.fgColor=ColorModel.getPixel(0,0);//get selection from top left corner
				ColorModel.setPixel(0,0,savedColor);//restore top left corner
			}else{
				ColorModel.bgColor=ColorModel.argb(255,R,G,B);
				savedColor=ColorModel.getPixel(0,0);
				ColorModel.setPixel(0,0,ColorModel.bgColor);//put into top left corner
				ColorModel.bgColor=ColorModel.getPixel(0,0);//get selection from top left corner
				ColorModel.setPixel(0,0,savedColor);//restore top left corner
			}
			PaletteSettings.foreground=!PaletteSettings.foreground;
			if(PaletteSettings.foreground){
				R=ColorModel.red(ColorModel.fgColor);
				G=ColorModel.green(ColorModel.fgColor);
				B=ColorModel.blue(ColorModel.fgColor);
			}else{
				R=ColorModel.red(ColorModel.bgColor);
				G=ColorModel.green(ColorModel.bgColor);
				B=ColorModel.blue(ColorModel.bgColor);
			}
			repaint();serviceRepaints();
		}
		// Keys '2', '5' and '8' zero R, G and B.
		if(keyCode==50){R=0;repaint();serviceRepaints();}
		if(keyCode==53){G=0;repaint();serviceRepaints();}
		if(keyCode==56){B=0;repaint();serviceRepaints();}
		// '3', '6' and '9' raise a channel and '1', '4' and '7' lower it, by 1 per press or 10
		// while repeating, wrapping past the end. For example, R=250 plus 10 gives 260, which
		// becomes 0 rather than 4; R=5 minus 10 gives -5, which becomes 255.
		if(keyCode==51){if(repeating){R+=10;}else{R++;}if(R>255)R=0;repaint();serviceRepaints();}    
		if(keyCode==49){if(repeating){R-=10;}else{R--;}if(R<0)R=255;repaint();serviceRepaints();}    
		if(keyCode==54){if(repeating){G+=10;}else{G++;}if(G>255)G=0;repaint();serviceRepaints();}    
		if(keyCode==52){if(repeating){G-=10;}else{G--;}if(G<0)G=255;repaint();serviceRepaints();}    
		if(keyCode==57){if(repeating){B+=10;}else{B++;}if(B>255)B=0;repaint();serviceRepaints();}    
		if(keyCode==55){if(repeating){B-=10;}else{B--;}if(B<0)B=255;repaint();serviceRepaints();}    
    }
        
    protected void paint(Graphics g){
        // Returns before repeatReady is set, so repetition stays paused until a full paint.
        if(AppState.skipPaint){AppState.skipPaint=false;PaintUtil.drawBackground(g);return;}
		if(ColorModel.canvasWidth!=getWidth()|ColorModel.canvasHeight!=getHeight()){
			ColorModel.resize(getWidth(),getHeight());
		}
		PaintUtil.drawBackground(g);
		if(firstPaint){
			firstPaint=false;
			if(ColorModel.editingPaletteSlot){
				// Palette bytes are signed, so they are converted to 0..255 first.
				R=ColorModel.unsigned(ColorModel.palette[slot*3]);
				G=ColorModel.unsigned(ColorModel.palette[slot*3+1]);
				B=ColorModel.unsigned(ColorModel.palette[slot*3+2]);
			}else{
				if(PaletteSettings.foreground){
					R=ColorModel.red(ColorModel.fgColor);
					G=ColorModel.green(ColorModel.fgColor);
					B=ColorModel.blue(ColorModel.fgColor);
				}else{
					R=ColorModel.red(ColorModel.bgColor);
					G=ColorModel.green(ColorModel.bgColor);
					B=ColorModel.blue(ColorModel.bgColor);
				}
			}
			origR=R;
			origG=G;
			origB=B;
		}
		PaintUtil.drawTitle(g,Strings.get(345),PaletteSettings.titleStyle);
		
		g.setColor(R,G,B);
		// The swatch fills the left half between the title bar and the soft-key bar, with a red
		// frame one pixel outside it.
		int rectTop=PaintUtil.barHeight()+7;
		g.fillRect(5,rectTop,ColorModel.viewWidth/2-5,ColorModel.viewHeight-11-2*PaintUtil.barHeight());
		g.setColor(255,0,0);
		g.drawRect(4,rectTop-1,+1+ColorModel.viewWidth/2-5,ColorModel.viewHeight-10-2*PaintUtil.barHeight());
		
		// R, G and B values are shown one bar-height apart in the right half.
		PaintUtil.drawText(g,"R: "+Integer.toString(R),5+ColorModel.viewWidth/2,PaintUtil.barHeight()+6,20,0,0,0,true);
		PaintUtil.drawText(g,"G: "+Integer.toString(G),5+ColorModel.viewWidth/2,2*PaintUtil.barHeight()+6,20,0,0,0,true);
		PaintUtil.drawText(g,"B: "+Integer.toString(B),5+ColorModel.viewWidth/2,3*PaintUtil.barHeight()+6,20,0,0,0,true);
		if(ColorModel.editingPaletteSlot){
			// Palette mode shows two soft keys; colour mode adds a middle key whose label follows
			// PaletteSettings.foreground.
			PaintUtil.drawTwoSoftKeys(g,Strings.get(190),true,Strings.get(15),true);
		}else{
		    if(PaletteSettings.foreground){
		        label=Strings.get(198);
		    }else{
		        label=Strings.get(199);
		    }
			PaintUtil.drawThreeSoftKeys(g,Strings.get(190),true,label,true,Strings.get(15),true);
		}
		repeatReady=true;
	}

    /**
     * Runs on the Timer thread and calls keyPressed on its owner, so key handling can run from two
     * threads.
     */
    static class RepeatTask extends TimerTask{
        private final ColorPicker owner;

        RepeatTask(ColorPicker owner){
            this.owner=owner;
        }
        
        public void run(){
            if(repeatReady){
                repeatReady=false;
                repeatCount++;
                //hold off the first repeats when a repeat delay is enabled
                if(PaintUtil.repeatDelayEnabled&repeatCount>0&repeatCount<AppState.repeatDelayTicks){
                    repeatReady=true;
                    return;
                }
                owner.keyPressed(repeatKey);
            }
        }
    }
}
