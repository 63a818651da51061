/*
 * Shows a live camera preview on a full-screen canvas and turns key or touch input into a capture
 * or a cancel. The constructor opens a capture player and binds its video control to this canvas,
 * and paint then draws the on-screen keypad and starts the preview. A shutter press stores the
 * image bytes in the static snapshot, closes the player and returns to the editor with dirty
 * cleared. A cancel closes the player and returns with dirty set. Touch input is mapped onto the
 * same key codes, so both paths end in keyPressed.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class CameraCanvas extends Canvas implements CommandListener {
    
	static boolean ready = true;
	
	static Player player;
	static VideoControl videoControl;
	static byte[] snapshot;

	public CameraCanvas() {
	
		// Ensure everything is visible on startup
		try { setFullScreenMode(true); } catch (Exception e) {}       

		// Media errors are swallowed here, so player or videoControl may stay null; each later use
		// of them sits in its own try block that ignores the failure.
		try {
	    try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl)
				player.getControl("VideoControl");
					
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

		} catch (MediaException me) {
		} catch (IOException ioe) {
		}       
	    	setupCommands();
			
		} catch (Exception e) {e.printStackTrace();}
	}  
   
	private void setupCommands() throws Exception {
    	    setCommandListener(this);
    }
    
	public void commandAction(Command c, Displayable s) {	
	}   
		
     /**
      * The released point is forwarded as a key release; the code 2000000 also sets keypadOnly and
      * forces a synchronous repaint, so the next paint draws only the keypad and clears the flag.
      */
     public void pointerReleased(int _x, int _y) {

         keyReleased(PaintWidgets.keyFromPoint(_x,_y));  
         
         if (PaintWidgets.keyFromPoint(_x,_y) == 2000000) {
			StartupCanvas.keypadOnly = true;
			CameraCanvas.this.repaint();
        	CameraCanvas.this.serviceRepaints();
		}
     }
     
     public void pointerPressed(int _x, int _y) {
         
    	 keyPressed(PaintWidgets.keyFromPoint(_x,_y)); 
        
    	 if (_x < AppState.canvasWidth & _y < AppState.canvasHeight) {
    		
	        	// The bottom strip, one small font height tall, is split by x: the left two fifths
	        	// fire the left soft key, the part past four fifths the right one, and the rest
	        	// the middle one, each as a press then a release. On a 240-wide canvas, x below 96
	        	// is left and x above 192 is right.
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
     }
 
     public void keyPressed(int keyCode) {

    	 // The 5 key is the shutter, together with the centre soft key.
    	 if (keyCode == Canvas.KEY_NUM5 | keyCode == AppState.middleSoftKey) {
			 
	    	 try {
	    		// Default size passes null to getSnapshot; otherwise the size chosen in
	    		// ResolutionCanvas mode 6 is passed as a width and height parameter string.
	    		if (AppState.defaultSnapshotSize) { 
	    			snapshot = videoControl.getSnapshot(null);
	        	} else {
	        		snapshot = videoControl.getSnapshot("width=" + Integer.toString(ResolutionCanvas.width) + "&height=" + Integer.toString(ResolutionCanvas.height));
	        	}
				
	        
	    		// The player is closed after every capture or cancel, so opening the camera again
	    		// needs a new CameraCanvas, whose constructor creates a fresh player.
	    		try { videoControl.setVisible(false); } catch (Exception e) {}
	    	    try {player.close(); } catch (Exception e) {}

	     		AppState.menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)5";
	     		AppState.dirty = false;						
				TallaVex.display.setCurrent(TallaVex.editor);
	    	 } catch (Exception e) { }
    	 }
    	 
         if ((keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu)) {
        	 
        	 try { videoControl.setVisible(false); } catch (Exception e) {}
 	    	 try { player.close(); } catch (Exception e) {} 
			
        	 AppState.dirty = true;
        	 TallaVex.display.setCurrent(TallaVex.editor);
         }
    }
    
	protected void paint(Graphics g) {
		

		if (StartupCanvas.keypadOnly == true) {
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		// A changed canvas size is pushed to AppState before the keypad is drawn, so the soft key
		// strip tests in pointerPressed use current sizes.
		if (AppState.lastWidth != CameraCanvas.this.getWidth() | AppState.lastHeight != CameraCanvas.this.getHeight()) AppState.resize(CameraCanvas.this.getWidth(),CameraCanvas.this.getHeight());

		PaintWidgets.drawKeypad(g);
		
		// Full screen and start are requested on every paint, so the preview resumes after any
		// repaint; both calls are skipped quietly if no camera control was created.
		try { videoControl.setDisplayFullScreen(true); } catch (Exception me) {}
		try { videoControl.setVisible(true); } catch (Exception e) {}
			
			try { player.start(); } catch (Exception e) {}

	}  
}
