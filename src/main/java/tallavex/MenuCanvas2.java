/*
 * Walks through three information pages over the on-screen keypad, chosen by the static step. Each
 * paint first syncs AppState with the canvas size, then lays out four centred rows. Pages 0 and 1
 * offer a next soft key and page 2 a final one. The right or middle soft key, pressed or tapped in
 * the bottom strip, advances step, and from the last page returns to the editor with the dirty
 * flag set. Nothing in this class resets step, so the card reopens on the page it last showed.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas2 extends Canvas implements CommandListener {
    static int screenHeight;
    static int screenWidth;
    static int firstRowY;
    static int secondRowY;
    static int thirdRowY;
    static int fourthRowY;
    /**
     * Runs from 0 to 2; in paint, any value above 1 falls to the final page.
     */
    static int step;

    public MenuCanvas2() {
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
        // pointerReleased requests this keypad-only pass. Clearing the flag makes the following
        // paint redraw the whole page.
        if(StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        if(AppState.lastWidth!=getWidth()|AppState.lastHeight!=getHeight()) {
            AppState.resize(getWidth(),getHeight());
        }
PaintWidgets.drawKeypad(g);
PaintWidgets.drawTitleBarIcon(g, Strings.getString(462), ColorPickerCanvas.backgroundImage);
// The rows sit 5/32 of screenHeight apart, starting at 8/32; with a height of 256 they fall at 64,
// 104, 144 and 184.
firstRowY=(screenHeight*8)/32;
secondRowY=(screenHeight*13)/32;
thirdRowY=(screenHeight*18)/32;
fourthRowY=(screenHeight*23)/32;
        if(step==0) {
PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(468), true);
            // Anchor 17 is Graphics.HCENTER|TOP, which centres each line on screenWidth/2.
            PaintWidgets.drawTextBold(g,Strings.getString(463),screenWidth/2,firstRowY,17,48,111,160,true);
            PaintWidgets.drawTextBold(g,Strings.getString(464),screenWidth/2,secondRowY,17,48,111,160,true);
            PaintWidgets.drawTextSmall(g,Strings.getString(465),screenWidth/2,thirdRowY,17,48,111,160,true);
            PaintWidgets.drawOutlinedBold(g,"dev@mail.example",screenWidth/2,fourthRowY,17,0,0,0,0,255,0);
        } else if(step==1) {
PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(468), true);
            PaintWidgets.drawTextSmall(g,Strings.getString(469),screenWidth/2,firstRowY,17,48,111,160,true);
            PaintWidgets.drawTextSmall(g,Strings.getString(470),screenWidth/2,secondRowY,17,48,111,160,true);
            PaintWidgets.drawOutlinedBold(g,Strings.getString(471),screenWidth/2,thirdRowY,17,0,0,0,255,0,255);
            PaintWidgets.drawOutlinedBold(g,Strings.getString(472),screenWidth/2,fourthRowY,17,0,0,0,255,0,255);
        } else {
PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(15), true);
            PaintWidgets.drawTextBold(g,Strings.getString(466),screenWidth/2,firstRowY,17,48,111,160,true);
            PaintWidgets.drawTextBold(g,Strings.getString(467),screenWidth/2,secondRowY,17,48,111,160,true);
            PaintWidgets.drawOutlinedBold(g,"http://",screenWidth/2,thirdRowY,17,0,0,0,255,255,0);
            PaintWidgets.drawOutlinedBold(g,"pg.homepage.example",screenWidth/2,fourthRowY,17,0,0,0,255,255,0);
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
        // This is the soft-key hit test for touch. The strip is one small-font line tall at the
        // bottom: left is under two fifths of the width, right is over four fifths, and middle
        // lies between. Width 176 gives x<70, x>140, or between.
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
        if(keyCode==AppState.rightSoftKey|keyCode==AppState.middleSoftKey) {
// Each press repaints synchronously so the new page is shown before the next key is handled.
// Starting from step 0, two presses reach 2 and the third leaves for the editor.
if(step<2) {step++;repaint();serviceRepaints();
}
else {
AppState.dirty=true;TallaVex.display.setCurrent(TallaVex.editor);
}
        }
    }
}
