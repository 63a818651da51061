package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitDepthCanvas extends Canvas implements CommandListener {
    static String[] depthOptions = {"8-\u0431\u0438\u0442\u043d\u044b\u0439",
            "24-\u0431\u0438\u0442\u043d\u044b\u0439",
            "",
    };
    static String[] alterTitles = {"",
            "",
            "",
    };
    static ItemData depthMenu;
    static Image[] imgSave = new Image[3];

    static boolean initStart = true;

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

    public void keyRepeated(int keyCode) {
        if (PaintWidgets.menuHandleKey(depthMenu, KeyMap.getGameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
    }

    public void pointerReleased(int x, int y) {
        keyReleased(PaintWidgets.keyFromPoint(x, y));


        if (PaintWidgets.keyFromPoint(x, y) == 2000000) // нажали клавиатуру
        {

            KeyMap.showKeypad = true;
            repaint();
            serviceRepaints();
        }
    }

    public void pointerPressed(int x, int y) {
        keyPressed(PaintWidgets.keyFromPoint(x, y));
        if (x < AppState.displayWidth & y < AppState.displayHeight)
        {
            if (y >= AppState.displayHeight - PaintWidgets.fontHeightSmall()
                && x < 2 * AppState.displayWidth / 5)
            {
                keyPressed(AppState.leftSoftKey);
                keyReleased(AppState.leftSoftKey);
            } else if (y >= AppState.displayHeight - PaintWidgets.fontHeightSmall()
                       && x > 4 * AppState.displayWidth / 5)
            {
                keyPressed(AppState.rightSoftKey);
                keyReleased(AppState.rightSoftKey);
            } else if (y >= AppState.displayHeight - PaintWidgets.fontHeightSmall()) {
                keyPressed(AppState.fireKey);
                keyReleased(AppState.fireKey);
            }
        }
        if (x < AppState.displayWidth & y < AppState.displayHeight - PaintWidgets.fontHeightSmall()) {
            PaintWidgets.menuNext(depthMenu);
            repaint();
            serviceRepaints();
        }

    }

    public void keyPressed(int keyCode) {
        if (PaintWidgets.menuHandleKey(depthMenu, KeyMap.getGameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
        if (keyCode == AppState.rightSoftKey || keyCode == AppState.fireKey) {
            KeyMap.selectedDepth = depthMenu.offset;
            if (KeyMap.selectedDepth == 0) {
                // палитровый
                AppState.backColor = 0;
                AppState.foreColor = -1;
                AppState.paletteMode = true;
                SettingsCanvas.optionValue = true;
                SettingsCanvas.mode = 18;
                AppState.show(new SettingsCanvas());

            } else if (KeyMap.selectedDepth == 1) {
                // True-color
                AppState.backColor = AppState.argb(255, 0x00, 0x00, 0x00);
                AppState.foreColor = AppState.argb(255, 0xff, 0xff, 0xff);
                AppState.paletteMode = false;
                SettingsCanvas.optionValue = true;
                SettingsCanvas.mode = 18;
                AppState.show(new SettingsCanvas());
                

            } else if (KeyMap.selectedDepth == 2) {
                AppState.backColor = AppState.argb(255, 0x00, 0x00, 0x00);
                AppState.foreColor = AppState.argb(255, 0xff, 0xff, 0xff);
                AppState.paletteMode = false;
                AppState.imageWidth = 1;
                AppState.imageHeight = 1;
                AppState.resizeImage();

                AppState.columnMap = new int[AppState.imageWidth];
                AppState.columnMask = new int[AppState.imageWidth];
                AppState.rowMap = new int[AppState.imageHeight];
                AppState.frameCount = 0;
                AppState.frameName = "";
                BrowserCanvas.pendingPath = "";
                PaintCanvas3.currentFormat = "BMP";
                TallaVex.display.setCurrent(TallaVex.editor);
            }
        }
    }

    protected void paint(Graphics g) {
        if (KeyMap.showKeypad == true) {
            KeyMap.showKeypad = false;
            PaintWidgets.drawKeypad(g);
            return;

        }

        if (AppState.lastWidth != getWidth() | AppState.lastHeight != getHeight()) {
            AppState.setScreenSize(getWidth(), getHeight());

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
            depthMenu.offset = KeyMap.selectedDepth;
        }
        PaintWidgets.drawTitleBarIcon(g, Strings.getString(561),
                                       AppState.titleIcon);
        PaintWidgets.drawTextSmall(g, Strings.getString(562), 2 + 2, 2 + PaintWidgets.fontHeightSmall()
                                    + 3, Graphics.TOP | Graphics.LEFT, 0, 0, 0,
                                    true);

        // preview icon of the selected option in a framed box
        g.setColor(255, 255, 255);
        g.fillRect(AppState.displayWidth / 2
                   - imgSave[0].getWidth() / 2 - 2, PaintWidgets.fontHeightSmall() * 2 + 3,
                   imgSave[0].getWidth() + 4,
                   imgSave[0].getWidth() + 4);
        g.setColor(0, 0, 0);
        g.drawRect(AppState.displayWidth / 2
                   - imgSave[0].getWidth() / 2 - 2, PaintWidgets.fontHeightSmall() * 2 + 3,
                   imgSave[0].getWidth() + 4,
                   imgSave[0].getWidth() + 4);
        g.drawImage(imgSave[depthMenu.offset], AppState.displayWidth / 2,
                    PaintWidgets.fontHeightSmall() * 2 + 2 + 3, Graphics.HCENTER | Graphics.TOP);

        PaintWidgets.drawMenu(g, depthMenu,
                               PaintWidgets.fontHeightSmall() * 2 + 2 + 4 + 3
                               + imgSave[0].getHeight());
        PaintWidgets.drawSoftKeys(g, "", true, Strings.getString(15),
                                   true);
    }
}
