/*
 * Shows a carousel of nine import and conversion choices and hands the chosen one to the editor or
 * to a resolution screen. The static selected index drives both parts: keyPressed moves it with
 * the left and right game actions, and paint draws the icon and label for it. Confirming sets
 * AppState.prevMode, AppState.menuLabel and BrowserCanvas.pendingPath before switching the
 * display, so the request is in place when the editor appears. Cancelling resets the same fields.
 * Taps are turned into the same key events, so touch and keypad share one path.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconSet extends Canvas {
    /**
     * Maps each of the nine selections to one of the four slots in icons, so several choices share
     * a picture: selections 1 to 5 use slot 1 and selections 6 to 8 use slot 3.
     */
    static int[] iconIndexes = {0, 1, 1, 1, 1, 1, 3, 3, 3};
    /**
     * One name per selection, in the same order as iconIndexes.
     */
    static String[] formatNames = {"FILE", "BMP/BMX", "???", "GIF", "WBMP", "16x64", "GIFs->ANIM", "ANIM->GIFs", "BMPs->GIFs"};
    /**
     * Current choice, from 0 to lastIndex; it is static, so the last choice is kept when the
     * screen is shown again.
     */
    static int selected = 0;
    static int lastIndex = 8;
    static Image[] icons;
    static Image rightIcon;
    static Image leftIcon;
    static boolean firstRun;

    public IconSet() {
        try {
            setFullScreenMode(true);
        } catch (Exception ex) {
        }
        try {
            this.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
    }

    public void pointerReleased(final int pointerX, final int pointerY) {
        this.keyReleased(PaintWidgets.keyFromPoint(pointerX, pointerY));
        // A result of 2000000 from keyFromPoint makes the next paint redraw only the keypad.
        if (PaintWidgets.keyFromPoint(pointerX, pointerY) == 2000000) {
            StartupCanvas.keypadOnly = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void pointerPressed(final int pointerX, final int pointerY) {
        this.keyPressed(PaintWidgets.keyFromPoint(pointerX, pointerY));
        // A tap in the soft-key row sends that soft key by fifths of the width; a tap above the
        // row is handled by the block after it.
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
        // Above the soft-key row the screen splits into thirds: the left third sends keyDown, the
        // right third keyLeft, and the middle third the middle soft key, which confirms. With
        // width 240 these are x below 80, x above 160, and anything between.
        if (pointerX < AppState.canvasWidth & pointerY < AppState.canvasHeight - PaintWidgets.fontHeightSmall()) {
            if (pointerX < AppState.canvasWidth / 3) {
                this.keyPressed(AppState.keyDown);
                this.keyReleased(AppState.keyDown);
            }
            else if (pointerX > 2 * AppState.canvasWidth / 3) {
                this.keyPressed(AppState.keyLeft);
                this.keyReleased(AppState.keyLeft);
            }
            else {
                this.keyPressed(AppState.middleSoftKey);
                this.keyReleased(AppState.middleSoftKey);
            }
        }
    }

    public void keyPressed(final int keyCode) {
        // Game action 2 has the value of Canvas.LEFT. With verticalNav the index steps back and
        // wraps from 0 to lastIndex; otherwise it only toggles between 0 and 2, e.g. from 5 it
        // goes to 0.
        if (StartupCanvas.gameAction(keyCode) == 2) {
            if (AppState.verticalNav) {
                IconSet.selected--;
                if (IconSet.selected < 0) {
                    IconSet.selected = IconSet.lastIndex;
                }
                this.repaint();
                this.serviceRepaints();
            }
            else {
                if (IconSet.selected == 0) {
                    IconSet.selected = 2;
                }
                else {
                    IconSet.selected = 0;
                }
                this.repaint();
                this.serviceRepaints();
            }
        }
        // Game action 5 has the value of Canvas.RIGHT and steps forward, wrapping from lastIndex
        // to 0; without verticalNav it toggles the same way as the left branch.
        if (StartupCanvas.gameAction(keyCode) == 5) {
            if (AppState.verticalNav) {
                IconSet.selected++;
                if (IconSet.selected > IconSet.lastIndex) {
                    IconSet.selected = 0;
                }
                this.repaint();
                this.serviceRepaints();
            }
            else {
                if (IconSet.selected == 0) {
                    IconSet.selected = 2;
                }
                else {
                    IconSet.selected = 0;
                }
                this.repaint();
                this.serviceRepaints();
            }
        }
        // Cancel clears every request field the confirm branches set and puts the format back to
        // BMP, then shows the editor without setting the dirty flag.
        if (keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu) {
            AppState.prevMode = 0;
            AppState.menuLabel = "";
            BrowserCanvas.pendingPath = "";
            PaintCanvas3.currentFormat = "BMP";
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        if (keyCode == AppState.rightSoftKey | keyCode == AppState.middleSoftKey) {
            // Selection 0 opens a ResolutionCanvas in mode 1 instead of the editor; pendingPath is
            // cleared after that as well.
            if (IconSet.selected == 0) {
                ResolutionCanvas.mode = 1;
                TallaVex.display.setCurrent(new ResolutionCanvas());
            }
            BrowserCanvas.pendingPath = "";
            // Each remaining selection sets its own menuLabel for the editor; only selection 5
            // sets prevMode to 2, and only selection 1 also resets the format to BMP.
            if (IconSet.selected == 1) {
                AppState.prevMode = 0;
                AppState.menuLabel = "Открыть BM";
                PaintCanvas3.currentFormat = "BMP";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            if (IconSet.selected == 2) {
                AppState.prevMode = 0;
                AppState.menuLabel = "Импорт хз";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            if (IconSet.selected == 4) {
                AppState.prevMode = 0;
                AppState.menuLabel = "Импорт WBMP";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            if (IconSet.selected == 5) {
                AppState.prevMode = 2;
                AppState.menuLabel = "Импорт 16\u044564";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            if (IconSet.selected == 6) {
                AppState.prevMode = 0;
                AppState.menuLabel = "Сбор аним.GIF";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            if (IconSet.selected == 7) {
                AppState.prevMode = 0;
                AppState.menuLabel = "Разбор аним.GIF";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            if (IconSet.selected == 8) {
                AppState.prevMode = 0;
                AppState.menuLabel = "BMPs->GIFs";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            if (IconSet.selected == 3) {
                AppState.prevMode = 0;
                AppState.menuLabel = "Импорт GIF";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
        }
    }

    protected void paint(final Graphics g) {
        if (StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        final boolean sizeChanged = AppState.lastWidth != this.getWidth() | AppState.lastHeight != this.getHeight();
        if (sizeChanged) {
            AppState.resize(this.getWidth(), this.getHeight());
        }
        PaintWidgets.drawKeypad(g);
        PaintWidgets.drawTitleBarIcon(g, Strings.getString(13), AppState.logoImage);
        // The anchors are Graphics constants: 6 is VCENTER | LEFT, 10 is VCENTER | RIGHT and 3 is
        // HCENTER | VCENTER. They place the arrows at the edges and the icon in the centre, 5
        // pixels above mid-height.
        g.drawImage(IconSet.leftIcon, 5, AppState.canvasHeight / 2 - 5, 6);
        g.drawImage(IconSet.rightIcon, AppState.canvasWidth - 5, AppState.canvasHeight / 2 - 5, 10);
        g.drawImage(IconSet.icons[IconSet.iconIndexes[IconSet.selected]], AppState.canvasWidth / 2, AppState.canvasHeight / 2 - 5, 3);
        // The label is string 4 + selected, so the nine choices use strings 4 to 12. It is drawn
        // with anchor 17 (TOP | HCENTER) just below the icon, using the height of icons[0].
        PaintWidgets.drawOutlinedBold(g, Strings.getString(4 + IconSet.selected), AppState.canvasWidth / 2, AppState.canvasHeight / 2 + IconSet.icons[0].getHeight() / 2, 17, 48, 111, 160, 96, 222, 255);
        PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
    }

    static {
        // Four slots, which cover every value in iconIndexes.
        IconSet.icons = new Image[4];
        IconSet.firstRun = true;
    }
}
