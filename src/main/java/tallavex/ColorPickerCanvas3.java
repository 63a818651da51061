/*
 * Lets the user set a red, green and blue channel on a full-screen canvas, each chosen from the
 * same eight-entry list in labels. The three ItemData menus are built on the first paint and drawn
 * as radio rows stacked under the title bar. Keys and taps choose which channel is active and step
 * its menu: keyLoad and keyPick cycle the active channel, and other keys pass as game actions to
 * the active menu. The left soft key, keyMenu or the right soft key marks AppState.dirty and
 * returns to TallaVex.editor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ColorPickerCanvas3
extends Canvas
implements CommandListener {

    static String[] labels = {"R", "G", "B", "0", "255", "255-R", "255-G", "255-B"};
    static ItemData redChannel;
    static ItemData greenChannel;
    static ItemData blueChannel;
    /**
     * Active channel: 1 is red, 2 is green, 3 is blue; keyPressed wraps it within this range.
     */
    static int selectedChannel = 1;
    /**
     * Cleared after paint creates the menus, so a later paint reuses the same menus; the menus are
     * null until the first paint.
     */
    static boolean firstPaint = true;

    public ColorPickerCanvas3() {
        try {
            super.setFullScreenMode(true);
        }
        catch (Exception ignored) {
        }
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
     * A release mapped to 2000000 asks for a keypad-only repaint; paint clears the flag and draws
     * just the keypad.
     */
    public void pointerReleased(int x, int y) {
        this.keyReleased(PaintWidgets.keyFromPoint(x, y));
        if(PaintWidgets.keyFromPoint(x, y) == 2000000) {
            StartupCanvas.keypadOnly = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void pointerPressed(int x, int y) {
        // Every tap is first sent through keyPressed as the key under the point, then checked
        // against the soft-key bar and the channel rows below.
        this.keyPressed(PaintWidgets.keyFromPoint(x, y));
        if(x < AppState.canvasWidth & y < AppState.canvasHeight) {
            // taps on the bottom bar act as the left, right and middle soft keys
            int barTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
            // With a 240-pixel width, bar taps at x below 96 act as the left key, above 192 as the
            // right key, and from 96 to 192 as the middle key.
            if(y >= barTop & x < 2 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.leftSoftKey);
                super.keyReleased(AppState.leftSoftKey);
            }
            else if(y >= barTop & x > 4 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.rightSoftKey);
                super.keyReleased(AppState.rightSoftKey);
            }
            else if(y >= barTop) {
                this.keyPressed(AppState.middleSoftKey);
                super.keyReleased(AppState.middleSoftKey);
            }
        }

        // Row bands match paint. With a 12-pixel font, red covers y 17 to 42, green 43 to 68 and
        // blue 69 to 94. A tap selects that channel and steps its menu back on the left half or
        // forward on the right.
        if(x < AppState.canvasWidth & y < AppState.canvasHeight - PaintWidgets.fontHeightSmall()) {
            if(y >= PaintWidgets.fontHeightSmall() + 5 & y < PaintWidgets.fontHeightSmall() * 3 + 5 + 2) {
                selectedChannel = 1;
                if(x < AppState.canvasWidth / 2) {
                    PaintWidgets.menuPrevious(redChannel);
                }
                else {
                    PaintWidgets.menuNext(redChannel);
                }

                this.repaint();
                this.serviceRepaints();
            }

            if(y >= PaintWidgets.fontHeightSmall() * 3 + 5 + 2 & y < PaintWidgets.fontHeightSmall() * 5 + 5 + 4) {
                selectedChannel = 2;
                if(x < AppState.canvasWidth / 2) {
                    PaintWidgets.menuPrevious(greenChannel);
                }
                else {
                    PaintWidgets.menuNext(greenChannel);
                }

                this.repaint();
                this.serviceRepaints();
            }

            if(y >= PaintWidgets.fontHeightSmall() * 5 + 5 + 4 & y < PaintWidgets.fontHeightSmall() * 7 + 5 + 6) {
                selectedChannel = 3;
                if(x < AppState.canvasWidth / 2) {
                    PaintWidgets.menuPrevious(blueChannel);
                }
                else {
                    PaintWidgets.menuNext(blueChannel);
                }

                this.repaint();
                this.serviceRepaints();
            }
        }
    }

    public void keyPressed(int key) {
        if(key == AppState.keyLoad) {
            // Steps back with wraparound, so 1 becomes 3.
            --selectedChannel;
            if(selectedChannel < 1) {
                selectedChannel = 3;
            }

            this.repaint();
            this.serviceRepaints();
        }

        if(key == AppState.keyPick) {
            // Steps forward, so 3 wraps to 1.
            ++selectedChannel;
            if(selectedChannel > 3) {
                selectedChannel = 1;
            }

            this.repaint();
            this.serviceRepaints();
        }

        // The key, turned into a game action, goes only to the active menu, after any channel
        // change above. A repaint follows only when menuHandleKey reports that it handled the key.
        if(selectedChannel == 1 && PaintWidgets.menuHandleKey(redChannel, StartupCanvas.gameAction(key))) {
            this.repaint();
            this.serviceRepaints();
        }

        if(selectedChannel == 2 && PaintWidgets.menuHandleKey(greenChannel, StartupCanvas.gameAction(key))) {
            this.repaint();
            this.serviceRepaints();
        }

        if(selectedChannel == 3 && PaintWidgets.menuHandleKey(blueChannel, StartupCanvas.gameAction(key))) {
            this.repaint();
            this.serviceRepaints();
        }

        if(key == AppState.leftSoftKey | key == AppState.keyMenu) {
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        // Also sets AppState.menuLabel before leaving, which the left soft key does not do.
        if(key == AppState.rightSoftKey) {
            AppState.dirty = true;
            AppState.menuLabel = "Обмен каналов2";
            TallaVex.display.setCurrent(TallaVex.editor);
        }
    }

    protected void paint(Graphics g) {
        int labelX = 5;
        if(StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
        }
        else {
            // Hit tests use AppState.canvasWidth/canvasHeight, so they are refreshed whenever the
            // canvas size changes.
            if(AppState.lastWidth != this.getWidth() | AppState.lastHeight != this.getHeight()) {
                AppState.resize(this.getWidth(), this.getHeight());
            }

            PaintWidgets.drawKeypad(g);
            // Each menu gets all eight labels. Its offset is then set to 0, 1 or 2, the positions
            // of R, G and B in labels.
            if(this.firstPaint) {
                redChannel = new ItemData();
                greenChannel = new ItemData();
                blueChannel = new ItemData();

                PaintWidgets.setMenuItems(redChannel, labels);
                redChannel.offset = 0;
                PaintWidgets.setMenuItems(greenChannel, labels);
                greenChannel.offset = 1;
                PaintWidgets.setMenuItems(blueChannel, labels);
                blueChannel.offset = 2;
                selectedChannel = 1;
                this.firstPaint = false;
            }

            PaintWidgets.drawTitleBarIcon(g, Strings.getString(584), AppState.logoImage);
            // Each channel takes two text rows, a radio label and its menu, and each pair after
            // the first moves 2 extra pixels down. pointerPressed tests against these same y
            // values.
            PaintWidgets.drawRadioItem(g, "R =", labelX, PaintWidgets.fontHeightSmall() + 5, selectedChannel == 1);
            PaintWidgets.drawMenu(g, redChannel, PaintWidgets.fontHeightSmall() * 2 + 5);
            PaintWidgets.drawRadioItem(g, "G =", labelX, PaintWidgets.fontHeightSmall() * 3 + 5 + 2, selectedChannel == 2);
            PaintWidgets.drawMenu(g, greenChannel, PaintWidgets.fontHeightSmall() * 4 + 5 + 2);
            PaintWidgets.drawRadioItem(g, "B =", labelX, PaintWidgets.fontHeightSmall() * 5 + 5 + 4, selectedChannel == 3);
            PaintWidgets.drawMenu(g, blueChannel, PaintWidgets.fontHeightSmall() * 6 + 5 + 4);
            PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
        }
    }

}
