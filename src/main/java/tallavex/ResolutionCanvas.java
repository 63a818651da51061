/*
 * Lets the user pick a width and height within limits set by the static mode, then hands them to
 * the part of the app that mode serves. The caller must set mode before constructing, because the
 * constructor reads it to pick the caption, the limits and the start values. All state lives in
 * static fields shared with other classes; CameraCanvas, for one, reads width and height as the
 * snapshot size. keyPressed edits the values through digits, arrows and the star ratio lock, and
 * applies them on the right or middle soft key, while pointer input is mapped onto the same key
 * codes.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ResolutionCanvas extends Canvas {
	
	static boolean started = true;
	
	static int width;
	static int height;
	static String caption = "";
	static int selectedField;
	static int textColor;
	
	/**
	 * While keepAspect is set, changing one value recomputes the other from this ratio, which the
	 * star key records.
	 */
	static int ratioWidth = 0;
	static int ratioHeight = 0;
	static boolean keepAspect = false;
	
	static int mode;
	
	/**
	 * Set when buffer allocation in mode 5 throws; paint then shows an error title once and clears
	 * it.
	 */
	static boolean loadFailed = false;	
	
	static int pendingState;
	
	static int lastError;
	
	/**
	 * Upper limits for the two values; digit entry also uses their digit counts to decide when
	 * typing restarts.
	 */
	static int maxWidth;
	static int maxHeight;
	
	public ResolutionCanvas() {
		 
		 // Ensure everything is visible on startup
		 try { setFullScreenMode(true); } catch (Exception e) {}        
	      
	      try { 
	         setup();
	
				loadFailed = false;
				// The mode tests are separate ifs, but each block sets every field, so only the
				// block for the current mode applies; a mode outside 1 to 6 keeps the previous
				// static values and only resets the selected field.
				if (mode == 1) {
	     			caption = Strings.getString(16);
	     			maxWidth = AppState.imageWidth;
	     			maxHeight = AppState.imageHeight;
					width = 32;
					height = 32;
				} if (mode == 2) {
	     			caption = Strings.getString(17);
					maxWidth = AppState.imageWidth;
	     			maxHeight = AppState.imageHeight;
					width = AppState.regionWidth;
					height = AppState.regionHeight;
	      		} if (mode == 3) {
             		caption = Strings.getString(18);
					maxWidth = AppState.imageWidth;
	     			maxHeight = AppState.imageHeight;
					width = AppState.regionWidth;
					height = AppState.regionHeight;
	      		} if (mode == 4) {
             		caption = Strings.getString(18);
					// With a limit of 9999, digit entry accepts up to four digits before it
					// restarts.
					maxWidth = 9999;
	     			maxHeight = 9999;
					width = AppState.bmpWidth;
					height = AppState.bmpHeight;
	      		} if (mode == 5) {
             		caption = Strings.getString(566);
					maxWidth = 9999;
	     			maxHeight = 9999;
	     			// Modes 5 and 6 start from this canvas's own size.
	     			width = ResolutionCanvas.this.getWidth();
					height = ResolutionCanvas.this.getHeight();
	      		} if (mode == 6) {
             		caption = Strings.getString(576);
					maxWidth = AppState.imageWidth;
	     			maxHeight = AppState.imageHeight;
	     			width = ResolutionCanvas.this.getWidth();
					height = ResolutionCanvas.this.getHeight();
	      		}
				selectedField = 0;
			
	      } catch (Exception e) {e.printStackTrace();}
	}  
      
    private void setup() throws Exception {
    }

    /**
     * Holding a key repeats keyPressed, so an arrow keeps stepping the value.
     */
    public void keyRepeated(int keyCode) {
    	
        keyPressed(keyCode); 
        
     }   
 	
     public void pointerReleased(int _x, int _y) {

         
         keyReleased(PaintWidgets.keyFromPoint(_x,_y));  
         
         if (PaintWidgets.keyFromPoint(_x,_y) == 2000000) {
			StartupCanvas.keypadOnly = true;
			ResolutionCanvas.this.repaint();
        	ResolutionCanvas.this.serviceRepaints();
		}
     }
     
     public void pointerPressed(int _x, int _y) {
         
    	 keyPressed(PaintWidgets.keyFromPoint(_x,_y)); 
        
        
    	 if (_x < AppState.canvasWidth & _y < AppState.canvasHeight) {
    
        	if (_y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall() & _x < 2 * AppState.canvasWidth / 5) { 
        		
        		keyPressed(AppState.leftSoftKey);
 			    keyReleased(AppState.leftSoftKey);	 
        	} else if (_y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall() & _x > 4 * AppState.canvasWidth / 5) { 
        		
        		keyPressed(AppState.rightSoftKey);
 			    keyReleased(AppState.rightSoftKey);	 
        	} else if (_y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall()) { 
        		
        		keyPressed(AppState.middleSoftKey);
 			    keyReleased(AppState.middleSoftKey);	 
        	} 
    	 } 
    	 // A touch above the soft key strip picks a field by row: y from fh+5 up to 4fh+5 selects
    	 // width, and from there up to 8fh+5 selects height. With a 16-pixel font, y 21 to 68
    	 // picks width and 69 to 132 picks height.
    	 if (_x < AppState.canvasWidth & _y < AppState.canvasHeight - PaintWidgets.fontHeightSmall()) {
   
        	if (_y >= (PaintWidgets.fontHeightSmall() + 5) & _y < (PaintWidgets.fontHeightSmall() * 4 + 5)) { 
        		
        		selectedField = 0;
	            
	            ResolutionCanvas.this.repaint();
	            ResolutionCanvas.this.serviceRepaints();
        	} if (_y >= (PaintWidgets.fontHeightSmall() * 4 + 5) & _y < (PaintWidgets.fontHeightSmall() * 8 + 5)) { 
        		
        		selectedField = 1;
	            
	            ResolutionCanvas.this.repaint();
	            ResolutionCanvas.this.serviceRepaints();
        	}
    	 } 
     }
 
     public void keyPressed(int keyCode) {

    	 // The centre key first loads the sizes stored in StartupCanvas and clamps them to the limits,
    	 // then also falls through to the confirm branch below.
    	 if (keyCode == AppState.middleSoftKey) {
    		 
    		 width = StartupCanvas.screenWidth;
    		 height = StartupCanvas.screenHeight;
    		 if (width > maxWidth) width = maxWidth;
    		 if (height > maxHeight) height = maxHeight;
    		 ResolutionCanvas.this.repaint();
    		 ResolutionCanvas.this.serviceRepaints();    		 
    	 }
         // The left soft key or menu key cancels back to the editor, except in mode 5, where it
         // does nothing; in mode 6 cancelling also switches the camera back to its default
         // snapshot size.
         if ((keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu) & mode != 5) {
        	 if (mode == 6) {
          		AppState.defaultSnapshotSize = true;
           		AppState.menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)2";
        	 }
        	 AppState.dirty = true;
        	 TallaVex.display.setCurrent(TallaVex.editor);
         }
         if ((keyCode == AppState.rightSoftKey) | (keyCode == AppState.middleSoftKey)) {
        	 
        	 // Both values are clamped to the range from 1 to their limit before any mode uses
        	 // them.
        	 if (width < 1) width = 1;
        	 if (height < 1) height = 1;
        	 if (width > maxWidth) width = maxWidth;
        	 if (height > maxHeight) height = maxHeight;
        	 
        	 if (mode == 1) {
        		 AppState.isBrushChanged = true;
	             // In indexed mode, mode 1 goes to MenuCanvas and returns before the editor state
	             // is reset.
	             if (AppState.indexedMode) { 
	            	AppState.showScreen(new MenuCanvas());return;
	             }
	             AppState.dirty = true;
	             AppState.historyPosition = 0;
	             AppState.modified = false;
	             TallaVex.display.setCurrent(TallaVex.editor);
            }
        	 if (mode == 2) {
        		AppState.isBrushChanged = true;
	            TallaVex.display.setCurrent(TallaVex.editor);
	         }
	         if (mode == 3) {
	        	AppState.isBrushChanged = true;
	            TallaVex.display.setCurrent(TallaVex.editor);
	         }
	         // Mode 4 stores the values as the BMP size and sets the editor's menu label.
	         if (mode == 4) {
	        	AppState.bmpWidth = width;
	        	AppState.bmpHeight = height;
	            AppState.menuLabel = "??? -> BMP4"; 
	            TallaVex.display.setCurrent(TallaVex.editor);
	         }
	         // Mode 5 sets the image size and allocates buffers. In non-indexed mode three int
	         // arrays are sized by the image width and height; in indexed mode they are dropped.
	         // Any exception keeps this canvas shown, sets loadFailed and repaints to show the
	         // error.
	         if (mode == 5) {
	        	 AppState.imageWidth = width;
	        	 AppState.imageHeight = height;
	        	 try {
	        		 AppState.allocateBuffers();
		        	 if (!AppState.indexedMode) { 
		                AppState.colorTable = new int[AppState.imageWidth];
		                AppState.colorCache = new int[AppState.imageWidth];
		                AppState.colorOrder = new int[AppState.imageHeight];
		             } else { 
		                AppState.colorTable = null;
		                AppState.colorCache = null;
		                AppState.colorOrder = null;  	 
		             }
	            
	            	 AppState.historyPosition = 0; 
	            	 TallaVex.display.setCurrent(new IconSet());
	        	 } catch (Exception e) {loadFailed = true;
	        	 ResolutionCanvas.this.repaint();
	             ResolutionCanvas.this.serviceRepaints();}
	         }
	         if (mode == 6) {
	        	AppState.defaultSnapshotSize = false;
	            AppState.menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)2";
	            TallaVex.display.setCurrent(TallaVex.editor);
	         }
         }
         // Codes 48 to 57 are the digit keys 0 to 9 (Canvas.KEY_NUM0 to KEY_NUM9). A digit is
         // appended to the selected value until that value has as many digits as its limit, and
         // the next digit then starts a new value. With maxWidth 240, width 24 and key 5 give 245,
         // which is clamped to 240; key 7 then gives 7.
         if (keyCode > 47 & keyCode < 58) {
        	 
        	 if(selectedField == 0) {
        		 
        		 if(Integer.toString(width).length() == Integer.toString(maxWidth).length()) {
        			 width = keyCode - 48;
        		 } else {
        			 width = Integer.parseInt(Integer.toString(width) + "" + Integer.toString(keyCode-48));
        		 }
        		 
        		 // With the lock on, the other value follows the ratio through integer division; a
        		 // ratio of 4 by 3 and width 80 give height 60, and the clamping below covers both
        		 // values.
        		 if(keepAspect) height = width * ratioHeight / ratioWidth;
        		 
        	 } else { 
        		 if(Integer.toString(height).length() == Integer.toString(maxHeight).length()) {
        			 height = keyCode - 48;
        		 } else {
        			 height = Integer.parseInt(Integer.toString(height) + "" + Integer.toString(keyCode-48));
        		 }
        		 
        		 if(keepAspect) width = height * ratioWidth / ratioHeight;
        	 }

        	 if (width < 1) width = 1;
        	 if (height < 1) height = 1;
        	 if (width > maxWidth) width = maxWidth;
           	 if (height > maxHeight) height = maxHeight;
        	 
             ResolutionCanvas.this.repaint();
             ResolutionCanvas.this.serviceRepaints();
            	   	 
         } else {     
        	 // Up and Down flip selectedField between 0 and 1, since |0-1| is 1 and |1-1| is 0.
        	 if (StartupCanvas.gameAction(keyCode) == Canvas.UP | StartupCanvas.gameAction(keyCode) == Canvas.DOWN) { 
        		selectedField = Math.abs(selectedField - 1);
        		ResolutionCanvas.this.repaint();
        		ResolutionCanvas.this.serviceRepaints();
        	 }
        	 
        	 if (StartupCanvas.gameAction(keyCode) == Canvas.RIGHT) {
        		
        		if(selectedField == 0) {
        			width = width + 1;
        			
                	// Stepping past the limit wraps to 1; with the lock on, the other value is
                	// recomputed and clamped to its own range.
                	if (width > maxWidth) width = 1;
                	
                	if(keepAspect) {
                		height = width * ratioHeight / ratioWidth;
                		if (height > maxHeight) height = maxHeight;
                		if (height < 1) height = 1;
                	}
                	
        			ResolutionCanvas.this.repaint();
        			ResolutionCanvas.this.serviceRepaints();
        		} else { 
        			height = height + 1;
        			
                	if (height > maxHeight) height = 1;
                	
                	if(keepAspect) {
                		width = height * ratioWidth / ratioHeight;
                		if (width > maxWidth) width = maxWidth;
                		if (width < 1) width = 1;
                	}
                	
        			ResolutionCanvas.this.repaint();
        			ResolutionCanvas.this.serviceRepaints();
        		}
        	 } if (StartupCanvas.gameAction(keyCode) == Canvas.LEFT) {
        		  
        		  if(selectedField == 0) {
        			width = width - 1;
        			
                	// Stepping below 1 wraps to the limit, so width 1 and Left give maxWidth.
                	if (width < 1) width = maxWidth;
                	
                	if(keepAspect) {
                		height = width * ratioHeight / ratioWidth;
                		if (height > maxHeight) height = maxHeight;
                		if (height < 1) height = 1;
                	}
        			
        			ResolutionCanvas.this.repaint();
        			ResolutionCanvas.this.serviceRepaints();
        		  } else{
        			height = height - 1;
        			
                	if (height < 1) height = maxHeight;
                	
                	if(keepAspect) {
                		width = height * ratioWidth / ratioHeight;
                		if (width > maxWidth) width = maxWidth;
                		if (width < 1) width = 1;
                	}
        			
        			ResolutionCanvas.this.repaint();
        			ResolutionCanvas.this.serviceRepaints();
        		}
        	 }
        	 // The star key toggles the ratio lock and always records the
        	 // current sizes as the ratio, even when turning it off.
        	 if (keyCode == Canvas.KEY_STAR) {
        		 ratioWidth = width;
        		 ratioHeight = height;
        		 keepAspect = !keepAspect;

     			ResolutionCanvas.this.repaint();
     			ResolutionCanvas.this.serviceRepaints();
        	 }
         }
    }
    
	protected void paint(Graphics g) {
		

		// The keypad-only request from pointerReleased draws just the keypad once and skips the
		// rest.
		if (StartupCanvas.keypadOnly == true) {
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		if (AppState.lastWidth != ResolutionCanvas.this.getWidth() | AppState.lastHeight != ResolutionCanvas.this.getHeight()) AppState.resize(ResolutionCanvas.this.getWidth(),ResolutionCanvas.this.getHeight());
		
		PaintWidgets.drawKeypad(g);
		
		int buttonheight = PaintWidgets.fontHeightSmall();

		// After a failed allocation the title shows error string 569 instead of the caption, for
		// one paint only.
		if (!loadFailed) PaintWidgets.drawTitleBarIcon(g, caption, AppState.logoImage);
		else {PaintWidgets.drawTitleBarIcon(g, Strings.getString(569), AppState.logoImage);loadFailed = false;}
		
		g.drawImage(IconSet.icons[0], 5, buttonheight+5, Graphics.TOP|Graphics.LEFT);
		
		// The selected field is drawn in black and the other with each colour channel at 128.
		if (selectedField == 0) textColor = 0x000000;
		else textColor = 128;
		
		PaintWidgets.drawTextBold(g, Strings.getString(19), AppState.canvasWidth - 15, buttonheight+5, Graphics.RIGHT|Graphics.TOP,  textColor, textColor, textColor, selectedField == 0);
		PaintWidgets.drawTextSmall(g, Integer.toString(width) + '(' + Integer.toString(maxWidth) + ')', AppState.canvasWidth - 15, buttonheight*2+5, Graphics.RIGHT|Graphics.TOP, textColor,  textColor, textColor, selectedField == 0);
	
		if (selectedField == 1) textColor = 0x000000;
		else textColor = 128;
		
		PaintWidgets.drawTextBold(g, Strings.getString(20), AppState.canvasWidth - 15, buttonheight*4+5, Graphics.RIGHT|Graphics.TOP, textColor, textColor, textColor, selectedField == 1);
		PaintWidgets.drawTextSmall(g, Integer.toString(height) + '(' + Integer.toString(maxHeight) + ')', AppState.canvasWidth - 15, buttonheight*5+5, Graphics.RIGHT|Graphics.TOP,  textColor, textColor, textColor, selectedField == 1);
		
		// With the lock on, a bracket at the right edge joins the two values: a short horizontal
		// line beside each value and two doubled vertical lines between them.
		if (keepAspect) {
			g.setColor(0, 0, 0);
			g.drawLine(AppState.canvasWidth - 14, buttonheight*2+8, AppState.canvasWidth - 4, buttonheight*2+8);
			g.drawLine(AppState.canvasWidth - 14, buttonheight*5+8, AppState.canvasWidth - 4, buttonheight*5+8);
			
			
			g.drawLine(AppState.canvasWidth - 4, buttonheight*2+8, AppState.canvasWidth - 4, buttonheight*5+8);
			g.drawLine(AppState.canvasWidth - 5, buttonheight*2+8, AppState.canvasWidth - 5, buttonheight*5+8);
			
			g.drawLine(AppState.canvasWidth - 8, buttonheight*2+8, AppState.canvasWidth - 8, buttonheight*5+8);
			g.drawLine(AppState.canvasWidth - 9, buttonheight*2+8, AppState.canvasWidth - 9, buttonheight*5+8);
		}
		
		// Mode 5 shows no left label, matching keyPressed ignoring the left key there; mode 6 uses
		// its own left and right labels.
		if (mode == 5) {
			PaintWidgets.drawSoftKeysThree(g, "",
				true, Strings.getString(461), true, 
				Strings.getString(15), true);
       	} else if (mode == 6) {
		PaintWidgets.drawSoftKeysThree(g, Strings.getString(577),
			true, Strings.getString(461), true, 
			Strings.getString(578), true);
       	} else {
   		PaintWidgets.drawSoftKeysThree(g, Strings.getString(14),
			true, Strings.getString(461), true, 
			Strings.getString(15), true);
		}
	}  
}
