/*
 * Lets the user cycle through four modes, 0 to 3, with the star and pound keys. Each mode shows a
 * 16 by 16 preview cut from AppState.canvasImage and a numbered label. keyPressed only marks a key
 * as held and repaints it as pressed; keyReleased changes the static mode and clears the mark, so
 * the mode steps once per release. Releasing the right soft key returns to the editor and leaves
 * the chosen mode in the static field.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ModeSelectCanvas extends Canvas implements CommandListener {
    /**
     * Static, so the chosen value outlives this canvas; the constructor resets it to 0 each time a
     * new instance is made.
     */
    static int mode;
    static int screenWidth;
    static int screenHeight;
    static boolean firstPaint;
    /**
     * Per-instance held flags; while either one is true, paint draws only the pressed button and
     * skips the preview and label.
     */
    boolean starPressed;
    boolean hashPressed;

    public ModeSelectCanvas() {
        this.starPressed = false;
        this.hashPressed = false;
        try {
            setFullScreenMode(true);
        } catch (Exception e) {
        }
        ModeSelectCanvas.mode = 0;
        try {
            this.setupCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        if (StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        final boolean sizeChanged = AppState.lastWidth != this.getWidth() | AppState.lastHeight != this.getHeight();
        if (sizeChanged) {
            AppState.resize(this.getWidth(), this.getHeight());
            ModeSelectCanvas.firstPaint = true;
        }
        PaintWidgets.drawKeypad(g);
        // The flag is static and set on each showNotify and on a size change, so the title, arrows
        // and soft keys are drawn on the first paint after the canvas is shown or resized. Other
        // paints redraw only the parts below.
        if (ModeSelectCanvas.firstPaint) {
            PaintWidgets.drawTitleBarIcon(g, Strings.getString(290), AppState.logoImage);
            // The # button sits at the right edge and the * button at the left. Each is two "*"
            // widths wide and two small-font rows tall, starting 10 pixels below the title.
            PaintWidgets.drawButton(g, "#", ModeSelectCanvas.screenWidth - 4 - PaintWidgets.stringWidthSmall("*") * 2, PaintWidgets.fontHeightSmall() + 10, ModeSelectCanvas.screenWidth - 4, PaintWidgets.fontHeightSmall() * 3 + 10, false, false);
            PaintWidgets.drawButton(g, "*", 4, PaintWidgets.fontHeightSmall() + 10, 4 + PaintWidgets.stringWidthSmall("*") * 2, PaintWidgets.fontHeightSmall() * 3 + 10, false, false);
            // Anchors 20 (TOP | LEFT) and 24 (TOP | RIGHT) pin the arrows to the left and right
            // edges just below the buttons.
            PaintWidgets.drawTextBold(g, "<<", 5, PaintWidgets.fontHeightSmall() * 3 + 15, 20, 0, 0, 0, true);
            PaintWidgets.drawTextBold(g, ">>", ModeSelectCanvas.screenWidth - 5, PaintWidgets.fontHeightSmall() * 3 + 15, 24, 0, 0, 0, true);
            PaintWidgets.drawSoftKeys(g, "", true, Strings.getString(2), true);
            ModeSelectCanvas.firstPaint = false;
        }
        if (this.starPressed) {
            PaintWidgets.drawButton(g, "*", 4, PaintWidgets.fontHeightSmall() + 10, 4 + PaintWidgets.stringWidthSmall("*") * 2, PaintWidgets.fontHeightSmall() * 3 + 10, true, false);
        }
        if (this.hashPressed) {
            PaintWidgets.drawButton(g, "#", ModeSelectCanvas.screenWidth - 4 - PaintWidgets.stringWidthSmall("*") * 2, PaintWidgets.fontHeightSmall() + 10, ModeSelectCanvas.screenWidth - 4, PaintWidgets.fontHeightSmall() * 3 + 10, true, false);
        }
        // Only when no key is held are both buttons redrawn raised and the preview and label
        // refreshed.
        if (!this.starPressed & !this.hashPressed) {
            PaintWidgets.drawButton(g, "#", ModeSelectCanvas.screenWidth - 4 - PaintWidgets.stringWidthSmall("*") * 2, PaintWidgets.fontHeightSmall() + 10, ModeSelectCanvas.screenWidth - 4, PaintWidgets.fontHeightSmall() * 3 + 10, false, false);
            PaintWidgets.drawButton(g, "*", 4, PaintWidgets.fontHeightSmall() + 10, 4 + PaintWidgets.stringWidthSmall("*") * 2, PaintWidgets.fontHeightSmall() * 3 + 10, false, false);
            // Centres the preview box: px is 8 pixels left of the middle, and py is half of
            // screenHeight minus 16.
            final int py = (ModeSelectCanvas.screenHeight - 16) / 2;
            final int px = ModeSelectCanvas.screenWidth / 2 - 8;
            int jx = 0;
            int jy = 0;
            // The mode picks a 16-pixel quadrant of canvasImage as (column, row): 0 is (0,0), 1 is
            // (0,1), 2 is (1,0) and 3 is (1,1).
            if (ModeSelectCanvas.mode == 0) {
                jx = 0;
                jy = 0;
            }
            if (ModeSelectCanvas.mode == 1) {
                jx = 0;
                jy = 1;
            }
            if (ModeSelectCanvas.mode == 2) {
                jx = 1;
                jy = 0;
            }
            if (ModeSelectCanvas.mode == 3) {
                jx = 1;
                jy = 1;
            }
            // The clip limits drawing to the preview box, and the image is shifted back by the
            // quadrant offset. For example, mode 3 draws it at (px - 16, py - 15), so only its
            // pixels 16 to 31 in each axis show. The clip is reset to the whole screen before the
            // frame and label are drawn.
            g.clipRect(px, py, 16, 17);
            g.drawImage(AppState.canvasImage, px - jx * 16, py + 1 - jy * 16, 20);
            g.setClip(0, 0, ModeSelectCanvas.screenWidth, ModeSelectCanvas.screenHeight);
            g.setColor(160, 255, 160);
            g.drawRect(px - 1, py, 17, 17);
            g.setColor(196, 196, 196);
            // A grey box 2 pixels wider than the label is filled behind it. The label is string 34
            // followed by mode + 1, so the modes show as 1 to 4, centred by anchor 17.
            g.fillRect((ModeSelectCanvas.screenWidth - PaintWidgets.stringWidthSmall(String.valueOf(String.valueOf(Strings.getString(34))).concat(String.valueOf(String.valueOf(String.valueOf(ModeSelectCanvas.mode + 1)))))) / 2 - 1, PaintWidgets.fontHeightSmall() + 10, PaintWidgets.stringWidthSmall(String.valueOf(String.valueOf(Strings.getString(34))).concat(String.valueOf(String.valueOf(String.valueOf(ModeSelectCanvas.mode + 1))))) + 2, PaintWidgets.fontHeightSmall() * 2 + 10);
            PaintWidgets.drawTextBold(g, String.valueOf(String.valueOf(Strings.getString(34))).concat(String.valueOf(String.valueOf(String.valueOf(ModeSelectCanvas.mode + 1)))), ModeSelectCanvas.screenWidth / 2, PaintWidgets.fontHeightSmall() + 10, 17, 0, 0, 0, true);
        }
    }

    private void setupCommands() throws Exception {
        this.setCommandListener(this);
    }

    protected void showNotify() {
        ModeSelectCanvas.firstPaint = true;
    }

    public void commandAction(final Command c, final Displayable d) {
    }

    public void pointerReleased(final int pointerX, final int pointerY) {
        this.keyReleased(PaintWidgets.keyFromPoint(pointerX, pointerY));
        if (PaintWidgets.keyFromPoint(pointerX, pointerY) == 2000000) {
            StartupCanvas.keypadOnly = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void pointerPressed(final int pointerX, final int pointerY) {
        this.keyPressed(PaintWidgets.keyFromPoint(pointerX, pointerY));
        // Only keyReleased acts on soft keys here, so a tap in the right fifth of the bottom row
        // takes effect through the release sent after the press.
        if (pointerX < AppState.canvasWidth & pointerY < AppState.canvasHeight) {
            final int softKeyTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
            if (pointerY >= softKeyTop & pointerX < 2 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.leftSoftKey);
                this.keyReleased(AppState.leftSoftKey);
            }
            else if (pointerY >= softKeyTop & pointerX > 4 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.rightSoftKey);
                this.keyReleased(AppState.rightSoftKey);
            }
            else if (pointerY >= softKeyTop) {
                this.keyPressed(AppState.middleSoftKey);
                this.keyReleased(AppState.middleSoftKey);
            }
        }
    }

    public void keyPressed(final int keyCode) {
        // A press only marks the key as held and redraws its button pressed; the mode changes on
        // release.
        if (keyCode == Canvas.KEY_POUND) {
            this.hashPressed = true;
            this.repaint();
            this.serviceRepaints();
        }
        if (keyCode == Canvas.KEY_STAR) {
            this.starPressed = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void keyReleased(final int keyCode) {
        // The right soft key marks the editor dirty and shows it, keeping the current mode.
        if (keyCode == AppState.rightSoftKey) {
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        if (keyCode == Canvas.KEY_POUND) {
            // Pound steps the mode up and wraps 3 to 0; star below steps it down and wraps 0 to 3,
            // e.g. star at mode 0 gives 3.
            ModeSelectCanvas.mode++;
            this.hashPressed = false;
            if (ModeSelectCanvas.mode > 3) {
                ModeSelectCanvas.mode = 0;
            }
            this.repaint();
            this.serviceRepaints();
        }
        if (keyCode == Canvas.KEY_STAR) {
            ModeSelectCanvas.mode--;
            this.starPressed = false;
            if (ModeSelectCanvas.mode < 0) {
                ModeSelectCanvas.mode = 3;
            }
            this.repaint();
            this.serviceRepaints();
        }
    }

    static {
        // Starts true, so the first paint draws the full frame.
        ModeSelectCanvas.firstPaint = true;
    }
}
