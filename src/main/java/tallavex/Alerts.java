/*
 * Shows a text alert with an icon, five right-aligned lines and soft keys, drawn from static
 * fields rather than by the canvas itself. setItem stores the content and then sets
 * AppState.isPrinting. drawInfo is called with a Graphics from elsewhere; it lays out the rows
 * from the small font height and picks the soft keys by iconIndex. All content is static, so only
 * one alert's content is held at a time.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Alerts 
	extends Canvas
    implements CommandListener {

	static int modeIdle = 0;
    static int stateStart = 0;
    static int modeFirst = 1;
    static int modeNone = 0;
    /**
     * modeNone to modeDone are the iconIndex values that drawInfo checks when choosing soft keys.
     */
    static int modeSelected = 1;
    static int modeEdit = 2;
    static int modeDone = 3;
    /**
     * These fields hold the text passed to setItem, and drawInfo draws them as given.
     */
    static String title;
    static String line2;
    static String line3;
    static String line4;
    static String line5;
    static String heading;
    /**
     * Row tops, recomputed on every drawInfo call from the current small font height.
     */
    static int rowY1;
    static int rowY2;
    static int rowY3;
    static int rowY4;
    static int rowY5;
    /**
     * drawInfo indexes this array by iconIndex, so iconIndex must stay within 0 to 3.
     */
    static Image[] icons = new Image[4];
    static Image icon = null;
    static int savedState = 0;
    static int iconIndex = 0;
    static Displayable returnScreen = null;
    
    public Alerts() {
        try {
            this.setupListener();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListener() throws Exception {
        super.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Draws nothing; the alert appears only where drawInfo is called.
     */
    protected void paint(Graphics g) {
    }

    static void drawInfo(Graphics g) {
        int lineHeight = PaintWidgets.fontHeightSmall();
        // Rows start 6 pixels down and step by one line height. With a 12-pixel font, rowY1 to
        // rowY5 are 18, 30, 42, 54 and 66, and the icon at lineHeight + 5 sits at 17.
        Alerts.rowY1 = lineHeight + 6;
        Alerts.rowY2 = 6 + lineHeight * 2;
        Alerts.rowY3 = 6 + lineHeight * 3;
        Alerts.rowY4 = 6 + lineHeight * 4;
        Alerts.rowY5 = 6 + lineHeight * 5;
        PaintWidgets.drawTitleBarIcon(g, Alerts.heading, Alerts.icon);
        g.drawImage(Alerts.icons[Alerts.iconIndex], 4, lineHeight + 5, Graphics.LEFT | Graphics.TOP);
        PaintWidgets.drawTextSmall(g, Alerts.title, AppState.canvasWidth - 4, Alerts.rowY1, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        PaintWidgets.drawTextSmall(g, Alerts.line2, AppState.canvasWidth - 4, Alerts.rowY2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        PaintWidgets.drawTextSmall(g, Alerts.line3, AppState.canvasWidth - 4, Alerts.rowY3, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        PaintWidgets.drawTextSmall(g, Alerts.line4, AppState.canvasWidth - 4, Alerts.rowY4, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        PaintWidgets.drawTextSmall(g, Alerts.line5, AppState.canvasWidth - 4, Alerts.rowY5, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
        // iconIndex 0, 2 and 3 show only the right soft key with string 15. Index 1 shows both
        // keys with strings 195 and 194. Any other value draws no soft keys.
        if(Alerts.iconIndex == Alerts.modeEdit) {
            PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(15), true);
        }

        if(Alerts.iconIndex == Alerts.modeDone) {
            PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(15), true);
        }

        if(Alerts.iconIndex == Alerts.modeSelected) {
            PaintWidgets.drawSoftKeys(g, Strings.getString(195), true, Strings.getString(194), true);
        }

        if(Alerts.iconIndex == Alerts.modeNone) {
            PaintWidgets.drawSoftKeys(g, "", false, Strings.getString(15), true);
        }
    }

    /**
     * Stores every field first and raises AppState.isPrinting last.
     */
    static void setItem(Image pIcon, int pIconIndex, String pHeading, String pTitle, String pLine2, String pLine3, String pLine4, String pLine5) {
        Alerts.title = pTitle;
        Alerts.line2 = pLine2;
        Alerts.line3 = pLine3;
        Alerts.line4 = pLine4;
        Alerts.line5 = pLine5;
        Alerts.heading = pHeading;
        Alerts.icon = pIcon;
        Alerts.iconIndex = pIconIndex;
        AppState.isPrinting = true;
    }
    
}
