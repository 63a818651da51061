package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Colour-channel picker: three cursors over the same label list, with selectedChannel (1 red, 2
 * green, 3 blue) choosing which cursor receives key input.
 */
public class ColorPickerCanvas3
extends Canvas
implements CommandListener {

    /**
     * Each channel cursor chooses from this list; the first paint starts red, green and blue at
     * indexes 0, 1 and 2, so the initial choice is "R", "G", "B".
     */
    static String[] labels = {"R", "G", "B", "0", "255", "255-R", "255-G", "255-B"};
    static Cursor redChannel;
    static Cursor greenChannel;
    static Cursor blueChannel;
    static int selectedChannel = 1;
    /**
     * Static, so the cursors and the selection are built once per run and survive new instances of
     * this canvas; until that first paint the three cursors are null.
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

    public void pointerReleased(int x, int y) {
        this.keyReleased(CanvasUtil.keyFromPoint(x, y));
        // A release on the point mapped to 2000000 makes the next paint draw only the keypad.
        if(CanvasUtil.keyFromPoint(x, y) == 2000000) {
            Keypad.keypadRequested = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void pointerPressed(int x, int y) {
        this.keyPressed(CanvasUtil.keyFromPoint(x, y));
        if(x < AppState2.screenWidth & y < AppState2.screenHeight) {
            // taps on the bottom bar act as the left, right and middle soft keys
            int barTop = AppState2.screenHeight - CanvasUtil.fontHeightSmall();
            // Left two fifths of the bar is the left soft key, the right fifth the right soft key,
            // the rest the middle.
            if(y >= barTop & x < 2 * AppState2.screenWidth / 5) {
                this.keyPressed(AppState2.leftSoftKey);
                super.keyReleased(AppState2.leftSoftKey);
            }
            else if(y >= barTop & x > 4 * AppState2.screenWidth / 5) {
                this.keyPressed(AppState2.rightSoftKey);
                super.keyReleased(AppState2.rightSoftKey);
            }
            else if(y >= barTop) {
                this.keyPressed(AppState2.middleSoftKey);
                super.keyReleased(AppState2.middleSoftKey);
            }
        }

        if(x < AppState2.screenWidth & y < AppState2.screenHeight - CanvasUtil.fontHeightSmall()) {
            // Each channel band is two small-font lines tall plus 2 px per earlier channel,
            // matching the y values used in paint. With a font height of 10: red 15..36, green
            // 37..58, blue 59..80.
            if(y >= CanvasUtil.fontHeightSmall() + 5 & y < CanvasUtil.fontHeightSmall() * 3 + 5 + 2) {
                selectedChannel = 1;
                // A tap in the left half steps the channel back, the right half steps it forward.
                if(x < AppState2.screenWidth / 2) {
                    CanvasUtil.menuPrevious(redChannel);
                }
                else {
                    CanvasUtil.menuNext(redChannel);
                }

                this.repaint();
                this.serviceRepaints();
            }

            if(y >= CanvasUtil.fontHeightSmall() * 3 + 5 + 2 & y < CanvasUtil.fontHeightSmall() * 5 + 5 + 4) {
                selectedChannel = 2;
                if(x < AppState2.screenWidth / 2) {
                    CanvasUtil.menuPrevious(greenChannel);
                }
                else {
                    CanvasUtil.menuNext(greenChannel);
                }

                this.repaint();
                this.serviceRepaints();
            }

            if(y >= CanvasUtil.fontHeightSmall() * 5 + 5 + 4 & y < CanvasUtil.fontHeightSmall() * 7 + 5 + 6) {
                selectedChannel = 3;
                if(x < AppState2.screenWidth / 2) {
                    CanvasUtil.menuPrevious(blueChannel);
                }
                else {
                    CanvasUtil.menuNext(blueChannel);
                }

                this.repaint();
                this.serviceRepaints();
            }
        }
    }

    public void keyPressed(int key) {
        if(key == AppState2.upKey) {
            // Up and down wrap around the three channels: 1 goes up to 3, and 3 goes down to 1.
            --selectedChannel;
            if(selectedChannel < 1) {
                selectedChannel = 3;
            }

            this.repaint();
            this.serviceRepaints();
        }

        if(key == AppState2.downKey) {
            ++selectedChannel;
            if(selectedChannel > 3) {
                selectedChannel = 1;
            }

            this.repaint();
            this.serviceRepaints();
        }

        // These run after the up/down checks, so the key is then offered to the newly selected
        // cursor as well.
        if(selectedChannel == 1 && CanvasUtil.menuHandleKey(redChannel, Keypad.translateKey(key))) {
            this.repaint();
            this.serviceRepaints();
        }

        if(selectedChannel == 2 && CanvasUtil.menuHandleKey(greenChannel, Keypad.translateKey(key))) {
            this.repaint();
            this.serviceRepaints();
        }

        if(selectedChannel == 3 && CanvasUtil.menuHandleKey(blueChannel, Keypad.translateKey(key))) {
            this.repaint();
            this.serviceRepaints();
        }

        if(key == AppState2.leftSoftKey | key == AppState2.fireKey) {
            AppState2.needsRepaint = true;
            // Left soft key or fire returns to the editor without setting a pending action.
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        if(key == AppState2.rightSoftKey) {
            AppState2.needsRepaint = true;
            // Stored before the display switches, so it is already set when the editor is shown.
            AppState2.pendingAction = "Обмен каналов2";
            TallaVex.display.setCurrent(TallaVex.editor);
        }
    }

    protected void paint(Graphics g) {
        int labelX = 5;
        if(Keypad.keypadRequested) {
            Keypad.keypadRequested = false;
            CanvasUtil.drawKeypad(g);
        }
        else {
            // Hit tests use AppState2.screenWidth/screenHeight, so they are refreshed whenever the
            // canvas size changes.
            if(AppState2.lastWidth != this.getWidth() | AppState2.lastHeight != this.getHeight()) {
                AppState2.setScreenSize(this.getWidth(), this.getHeight());
            }

            CanvasUtil.drawKeypad(g);
            if(this.firstPaint) {
                redChannel = new Cursor();
                greenChannel = new Cursor();
                blueChannel = new Cursor();

                CanvasUtil.setMenuItems(redChannel, labels);
                redChannel.selectedIndex = 0;
                CanvasUtil.setMenuItems(greenChannel, labels);
                greenChannel.selectedIndex = 1;
                CanvasUtil.setMenuItems(blueChannel, labels);
                blueChannel.selectedIndex = 2;
                selectedChannel = 1;
                this.firstPaint = false;
            }

            CanvasUtil.drawTitleBarIcon(g, Strings.getString(584), AppState2.appIcon);
            // Row y values must stay in step with the tap bands in pointerPressed.
            CanvasUtil.drawRadioItem(g, "R =", labelX, CanvasUtil.fontHeightSmall() + 5, selectedChannel == 1);
            CanvasUtil.drawMenu(g, redChannel, CanvasUtil.fontHeightSmall() * 2 + 5);
            CanvasUtil.drawRadioItem(g, "G =", labelX, CanvasUtil.fontHeightSmall() * 3 + 5 + 2, selectedChannel == 2);
            CanvasUtil.drawMenu(g, greenChannel, CanvasUtil.fontHeightSmall() * 4 + 5 + 2);
            CanvasUtil.drawRadioItem(g, "B =", labelX, CanvasUtil.fontHeightSmall() * 5 + 5 + 4, selectedChannel == 3);
            CanvasUtil.drawMenu(g, blueChannel, CanvasUtil.fontHeightSmall() * 6 + 5 + 4);
            CanvasUtil.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
        }
    }

}
