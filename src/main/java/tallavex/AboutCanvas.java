/*
 * Shows a two-page full-screen information card over the on-screen keypad. It is rebuilt on each
 * paint from the shared AppState size and the static page field. Touches become key events, with
 * the bottom strip mapped to the three soft keys, so taps and hardware keys both end up in
 * keyPressed. The right or middle soft key marks the editor dirty and makes it the current screen
 * again.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class AboutCanvas extends Canvas implements CommandListener {
    static int screenHeight;
    static int screenWidth;
    static int firstRowY;
    static int secondRowY;
    static int thirdRowY;
    static int fourthRowY;
    static int page;

    public AboutCanvas() {
        // Full-screen mode is requested inside its own catch so that a device which rejects it
        // still builds the canvas.
        try {setFullScreenMode(true);} catch(Exception usf) {}
        try {
            setUp();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setUp() throws Exception {
setCommandListener(this);
    }

    public void commandAction(Command comm, Displayable disp) {
    }

    protected void paint(Graphics g) {
        // pointerReleased sets this flag for the keypad-refresh code. This pass redraws only the
        // keypad and clears the flag, so the next paint is a full one.
        if(StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        if(AppState.lastWidth!=getWidth()|AppState.lastHeight!=getHeight()) {
            AppState.resize(getWidth(),getHeight());
        }
PaintWidgets.drawKeypad(g);
PaintWidgets.drawTitleBarIcon(g, Strings.getString(234), ColorPickerCanvas.backgroundImage);
// The four text rows sit at 8, 13, 18 and 23 thirty-seconds of screenHeight, so with a height of
// 320 they fall at 80, 130, 180 and 230.
firstRowY=(screenHeight*8)/32;
secondRowY=(screenHeight*13)/32;
thirdRowY=(screenHeight*18)/32;
fourthRowY=(screenHeight*23)/32;
        if(page==0) {
PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(235), true);
            // Anchor 17 is Graphics.HCENTER|TOP, so each line is centred on screenWidth/2 with its
            // top edge on the row.
            PaintWidgets.drawTextBold(g,Strings.getString(236),screenWidth/2,firstRowY,17,48,111,160,true);
            PaintWidgets.drawTextSmall(g,Strings.getString(237),screenWidth/2,secondRowY,17,48,111,160,true);
            // Both numbers are appended as decimal text after the letter, forming one string drawn
            // in a red outline.
            PaintWidgets.drawOutlinedBold(g,"R"+Integer.toString(100000)+Integer.toString(200000),screenWidth/2,thirdRowY,17,0,0,0,255,0,0);
            PaintWidgets.drawOutlinedBold(g,"Z"+Integer.toString(300000)+Integer.toString(400000),screenWidth/2,fourthRowY,17,0,0,0,0,255,0);
        } else {
PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(15), true);
            PaintWidgets.drawTextBold(g,Strings.getString(238),screenWidth/2,firstRowY,17,48,111,160,true);
            PaintWidgets.drawTextSmall(g,Strings.getString(239),screenWidth/2,secondRowY,17,48,111,160,true);
            PaintWidgets.drawOutlinedBold(g,"homepage.example",screenWidth/2,thirdRowY,17,0,0,0,255,255,0);
            PaintWidgets.drawOutlinedBold(g,"/TallaVex.htm",screenWidth/2,fourthRowY,17,0,0,0,255,255,0);
        }
    }

    public void pointerReleased(int x,int y) {
        keyReleased(PaintWidgets.keyFromPoint(x,y));
        // special code: redraw only the on-screen keypad
        if(PaintWidgets.keyFromPoint(x,y)==2000000) {
            StartupCanvas.keypadOnly=true;
            repaint();serviceRepaints();
        }
    }

    public void pointerPressed(int x,int y) {
        keyPressed(PaintWidgets.keyFromPoint(x,y));
        // After the raw key code is sent, a tap inside the canvas whose y lies in the bottom
        // strip, one small-font line tall, also fires a soft-key press and release. The key
        // depends on x: below two fifths of the width gives left, above four fifths gives right,
        // and anything between gives middle. At width 240 that means x<96, x>192, or between.
        if(x<AppState.canvasWidth&y<AppState.canvasHeight) {
            if(y>=AppState.canvasHeight-PaintWidgets.fontHeightSmall()&x<(2*AppState.canvasWidth)/5) {
                keyPressed(AppState.leftSoftKey);
keyReleased(AppState.leftSoftKey);
            } else if(y>=AppState.canvasHeight-PaintWidgets.fontHeightSmall()&x>(4*AppState.canvasWidth)/5) {
                keyPressed(AppState.rightSoftKey);
keyReleased(AppState.rightSoftKey);
            } else if(y>=AppState.canvasHeight-PaintWidgets.fontHeightSmall()) {
                keyPressed(AppState.middleSoftKey);
keyReleased(AppState.middleSoftKey);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // The left soft key has an empty label on this screen and is ignored.
        if(keyCode==AppState.rightSoftKey|keyCode==AppState.middleSoftKey) {
AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
    }
}
