/*
 * Steps through the bitmap font one character at a time, from code 32 to 255. The current glyph is
 * drawn in a framed box under a title that shows its decimal code. Left and right move by one on a
 * press and by five on key repeat, wrapping at both ends. The left soft key returns to the editor.
 * The right soft key hands the shown character to PaintCanvas2 as its text and then returns. The
 * static charCode keeps its position between visits, except that the first paint resets it to 32.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Browses the bitmap font's characters one by one
public class FontBrowserCanvas extends Canvas implements CommandListener {

    static boolean firstPaint = true;
    /**
     * Kept within 32..255; the character shown is the one at charset position charCode-32.
     */
    static int charCode = 32;
    static String currentChar;

    public FontBrowserCanvas() {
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

    public void keyRepeated(int keyCode) {
        if(StartupCanvas.gameAction(keyCode)==Canvas.RIGHT) {
            // Wrapping jumps straight to the other end instead of carrying the remainder: from
            // 253, adding 5 gives 258, which resets to 32 rather than 34.
            charCode+=5;
            if(charCode>255) charCode=32;
            repaint();
            serviceRepaints();
        }
        if(StartupCanvas.gameAction(keyCode)==Canvas.LEFT) {
            charCode-=5;
            // In the same way, 34-5=29 jumps to 255.
            if(charCode<32) charCode=255;
            repaint();
            serviceRepaints();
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

    public void keyPressed(int keyCode) {
        if(StartupCanvas.gameAction(keyCode)==Canvas.RIGHT) {
            charCode++;
            if(charCode>255) charCode=32;
            repaint();
            serviceRepaints();
        }
        if(StartupCanvas.gameAction(keyCode)==Canvas.LEFT) {
            charCode--;
            if(charCode<32) charCode=255;
            repaint();
            serviceRepaints();
        }
        if(keyCode==AppState.leftSoftKey) {
AppState.dirty = true;
AppState.showScreen(TallaVex.editor);
return;
}
if(keyCode==AppState.rightSoftKey) {
AppState.dirty = true;
AppState.menuLabel="Обзор шрифта2";
PaintCanvas2.selectMode=false;
// Takes the one-character substring at index charCode-32, so code 65 reads index 33. This needs
// charset to hold at least 224 characters for code 255.
PaintCanvas2.text=BitmapFont.charset.substring(charCode-32,charCode-31);
AppState.showScreen(TallaVex.editor);
        }
    }

    protected void paint(Graphics g) {
        if(StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        if(AppState.lastWidth!=getWidth()|AppState.lastHeight!=getHeight()) {
            AppState.resize(getWidth(),getHeight());
        }
PaintWidgets.drawKeypad(g);
        // Only the first paint since the class loaded resets the code; later visits keep the last
        // position.
        if(firstPaint) {
firstPaint=false;
charCode=32;
}
currentChar=BitmapFont.charset.substring(charCode-32,charCode-31);
PaintWidgets.drawTitleBarIcon(g, "DOS ASCII "+String.valueOf(Integer.toString(charCode)), AppState.logoImage);
PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(361), true);
        g.setColor(255,255,255);
        // The white backing is sized to the glyph's measured width and the font's glyphHeight, and
        // placed just below the title bar line. The red frame below it is drawn one pixel outside
        // the backing on every side.
        g.fillRect(5,PaintWidgets.fontHeightSmall()+7,BitmapFont.measureWidth(currentChar,false,false),BitmapFont.glyphHeight);
        g.setColor(255,0,0);
        g.drawRect(4,PaintWidgets.fontHeightSmall()+6,1+BitmapFont.measureWidth(currentChar,false,false),1+BitmapFont.glyphHeight);
        g.setColor(0,0,0);
// The glyph is drawn at the same origin as the white box, so it sits inside the frame.
BitmapFont.drawText(g,currentChar,5,PaintWidgets.fontHeightSmall()+7,false,0,0,1,false);
    }
}
