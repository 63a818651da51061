/*
 * Shows a three-item depth menu with a framed preview icon. A confirm key applies the chosen
 * option to shared AppState and moves on. The menu is built lazily on the first paint, so the key
 * handlers assume paint has already run. Options 0 and 1 set colours and the indexed flag and open
 * a SettingsCanvas in mode 18. Option 2 sets up a 1x1 image and returns to the editor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitDepthCanvas extends Canvas implements CommandListener {
    /**
     * Labels shown when Strings.currentLanguage is 0; alterTitles serves every other language. A
     * label's index is later stored in StartupCanvas.selectedDepth.
     */
    static String[] depthOptions = {"8-\u0431\u0438\u0442\u043d\u044b\u0439",
            "24-\u0431\u0438\u0442\u043d\u044b\u0439",
            "",
    };
    static String[] alterTitles = {"",
            "",
            "",
    };
    static ItemData depthMenu;
    /**
     * Preview icons indexed by menu offset. paint sizes the box from imgSave[0] alone and draws
     * imgSave[offset], so every entry must be non-null before the first paint.
     */
    static Image[] imgSave = new Image[3];

    /**
     * Static, so the menu is built once per run; a later BitDepthCanvas keeps the earlier
     * depthMenu and its highlighted offset.
     */
    static boolean initStart = true;

    /**
     * Full-screen mode is set in its own try, so a failure there does not stop the command
     * listener from being registered.
     */
    public BitDepthCanvas() {
        try {
            setFullScreenMode(true);
        } catch (Exception e) {
        }

        try {
            initCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }  

    private void initCommands() throws Exception {
        setCommandListener(this);
    }    

    public void commandAction(Command arg0, Displayable arg1) {
    }

    /**
     * A held key scrolls like a press but never confirms, because the soft-key check is only in
     * keyPressed.
     */
    public void keyRepeated(int keyCode) {
        if (PaintWidgets.menuHandleKey(depthMenu, StartupCanvas.gameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
    }

    public void pointerReleased(int x, int y) {
        keyReleased(PaintWidgets.keyFromPoint(x, y));


        // When keyFromPoint returns 2000000, the next paint draws only the keypad and clears the
        // flag.
        if (PaintWidgets.keyFromPoint(x, y) == 2000000) // нажали клавиатуру
        {

            StartupCanvas.keypadOnly = true;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * The tap is first forwarded as the key mapped from the point. Inside the canvas, the bottom
     * strip one small-font line high acts as soft keys. On a 240-wide canvas, x below 96 is left,
     * x above 192 is right, and 96 to 192 is middle.
     */
    public void pointerPressed(int x, int y) {
        keyPressed(PaintWidgets.keyFromPoint(x, y));
        if (x < AppState.canvasWidth & y < AppState.canvasHeight)
        {
            if (y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall()
                && x < 2 * AppState.canvasWidth / 5)
            {
                keyPressed(AppState.leftSoftKey);
                keyReleased(AppState.leftSoftKey);
            } else if (y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall()
                       && x > 4 * AppState.canvasWidth / 5)
            {
                keyPressed(AppState.rightSoftKey);
                keyReleased(AppState.rightSoftKey);
            } else if (y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall()) {
                keyPressed(AppState.middleSoftKey);
                keyReleased(AppState.middleSoftKey);
            }
        }
        // Any tap above that strip advances the highlight to the next item.
        if (x < AppState.canvasWidth & y < AppState.canvasHeight - PaintWidgets.fontHeightSmall()) {
            PaintWidgets.menuNext(depthMenu);
            repaint();
            serviceRepaints();
        }

    }

    public void keyPressed(int keyCode) {
        if (PaintWidgets.menuHandleKey(depthMenu, StartupCanvas.gameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
        // The right or middle soft key confirms the option at depthMenu.offset.
        if (keyCode == AppState.rightSoftKey || keyCode == AppState.middleSoftKey) {
            StartupCanvas.selectedDepth = depthMenu.offset;
            if (StartupCanvas.selectedDepth == 0) {
                // палитровый
                AppState.colorA = 0;
                AppState.colorB = -1;
                AppState.indexedMode = true;
                SettingsCanvas.optionValue = true;
                SettingsCanvas.mode = 18;
                AppState.showScreen(new SettingsCanvas());

            } else if (StartupCanvas.selectedDepth == 1) {
                // True-color
                AppState.colorA = AppState.makeColor(255, 0x00, 0x00, 0x00);
                AppState.colorB = AppState.makeColor(255, 0xff, 0xff, 0xff);
                AppState.indexedMode = false;
                SettingsCanvas.optionValue = true;
                SettingsCanvas.mode = 18;
                AppState.showScreen(new SettingsCanvas());
                

            } else if (StartupCanvas.selectedDepth == 2) {
                // Option 2 skips the settings screen. It allocates buffers for a 1x1 image and
                // makes each colour table one entry long. It also clears the names, sets the
                // format to BMP and shows the editor.
                AppState.colorA = AppState.makeColor(255, 0x00, 0x00, 0x00);
                AppState.colorB = AppState.makeColor(255, 0xff, 0xff, 0xff);
                AppState.indexedMode = false;
                AppState.imageWidth = 1;
                AppState.imageHeight = 1;
                AppState.allocateBuffers();

                AppState.colorTable = new int[AppState.imageWidth];
                AppState.colorCache = new int[AppState.imageWidth];
                AppState.colorOrder = new int[AppState.imageHeight];
                AppState.animFrameCount = 0;
                AppState.frameName = "";
                BrowserCanvas.pendingPath = "";
                PaintCanvas3.currentFormat = "BMP";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
        }
    }

    protected void paint(Graphics g) {
        // The keypad alone is drawn for one frame and the flag is cleared, so the next repaint
        // shows the full screen.
        if (StartupCanvas.keypadOnly == true) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;

        }

        // Layout is recomputed whenever the size differs from the last recorded one, before
        // canvasWidth and canvasHeight are read below.
        if (AppState.lastWidth != getWidth() | AppState.lastHeight != getHeight()) {
            AppState.resize(getWidth(), getHeight());

        }
        PaintWidgets.drawKeypad(g);

        // the menu is built once, on the first paint
        if (initStart == true) {
            initStart = false;
            depthMenu = new ItemData();
            if (Strings.currentLanguage == 0) {
                PaintWidgets.setMenuItems(depthMenu, depthOptions);
            } else {
                PaintWidgets.setMenuItems(depthMenu, alterTitles);
            }
            depthMenu.offset = StartupCanvas.selectedDepth;
        }
        PaintWidgets.drawTitleBarIcon(g, Strings.getString(561),
                                       AppState.logoImage);
        PaintWidgets.drawTextSmall(g, Strings.getString(562), 2 + 2, 2 + PaintWidgets.fontHeightSmall()
                                    + 3, Graphics.TOP | Graphics.LEFT, 0, 0, 0,
                                    true);

        // preview icon of the selected option in a framed box
        g.setColor(255, 255, 255);
        // The box is square with side icon width plus 4, centred: a 32-pixel icon gets a 36x36 box
        // starting 18 pixels left of centre.
        g.fillRect(AppState.canvasWidth / 2
                   - imgSave[0].getWidth() / 2 - 2, PaintWidgets.fontHeightSmall() * 2 + 3,
                   imgSave[0].getWidth() + 4,
                   imgSave[0].getWidth() + 4);
        g.setColor(0, 0, 0);
        g.drawRect(AppState.canvasWidth / 2
                   - imgSave[0].getWidth() / 2 - 2, PaintWidgets.fontHeightSmall() * 2 + 3,
                   imgSave[0].getWidth() + 4,
                   imgSave[0].getWidth() + 4);
        g.drawImage(imgSave[depthMenu.offset], AppState.canvasWidth / 2,
                    PaintWidgets.fontHeightSmall() * 2 + 2 + 3, Graphics.HCENTER | Graphics.TOP);

        PaintWidgets.drawMenu(g, depthMenu,
                               PaintWidgets.fontHeightSmall() * 2 + 2 + 4 + 3
                               + imgSave[0].getHeight());
        PaintWidgets.drawSoftKeys(g, "", true, Strings.getString(15),
                                   true);
    }
}
