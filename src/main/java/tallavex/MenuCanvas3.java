/*
 * Shows one quarter-height slice of AppState.canvasImage at a time, and the # and * keys step
 * through the four slices. A key press only sets a held flag, so paint draws that button pressed.
 * The matching release moves menuIndex, wrapping within 0..3, and repaints. Touches become the
 * same key codes, with the bottom strip split into three soft-key zones. The right soft key hands
 * the display back to the editor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Экран постраничного просмотра изображения
public class MenuCanvas3 extends Canvas implements CommandListener {
    /**
     * The selected slice, 0 to 3. It is static, and each new instance resets it to 0.
     */
    static int menuIndex;
    static int canvasWidth;
    static int canvasHeight;
    /**
     * Static, so the title bar is drawn on the first paint of any instance, not once per instance.
     */
    static boolean firstPaint = true;

    // Нажаты ли * и #
    boolean starHeld, hashHeld;

    protected void paint(Graphics g) {
        // A touch that maps to code 2000000 sets this flag. The next paint then draws only the
        // keypad, clears the flag and skips the rest of the screen.
        if(StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }

        // Если параметры экрана изменились
        if((AppState.lastWidth != this.getWidth()) | (AppState.lastHeight != this.getHeight())) {
            // Пересчитываем настройки интерфейса
            AppState.resize(this.getWidth(), this.getHeight());
        }

        PaintWidgets.drawKeypad(g);

        if(firstPaint) {
            PaintWidgets.drawTitleBarIcon(g, Strings.getString(289), AppState.logoImage);
            firstPaint = false;
        }

        // While a key is held, its button is drawn in the pressed state and the slice view is not
        // drawn.
        if(starHeld) {
            // * label goes here
            PaintWidgets.drawButton(g, "*", 4, PaintWidgets.fontHeightSmall()+10, 4+PaintWidgets.stringWidthSmall("*")*2, PaintWidgets.fontHeightSmall()*3+10, true, false);
        }
        if(hashHeld) {
            // # label goes here
            PaintWidgets.drawButton(g, "#", canvasWidth-4-PaintWidgets.stringWidthSmall("*")*2, PaintWidgets.fontHeightSmall()+10, canvasWidth-4, PaintWidgets.fontHeightSmall()*3+10, true, false);
        }

        if(!starHeld & !hashHeld) {
            // hash button
            PaintWidgets.drawButton(g, "#", canvasWidth-4-PaintWidgets.stringWidthSmall("*")*2, PaintWidgets.fontHeightSmall()+10, canvasWidth-4, PaintWidgets.fontHeightSmall()*3+10, false, false);

            // star button
            PaintWidgets.drawButton(g, "*", 4, PaintWidgets.fontHeightSmall()+10, 4+PaintWidgets.stringWidthSmall("*")*2, PaintWidgets.fontHeightSmall()*3+10, false, false);

            // The window is gridHeight/4 tall and centred vertically; with gridHeight 200 it is 50
            // pixels tall and starts 25 pixels above the centre.
            int currentY = AppState.canvasHeight/2-AppState.gridHeight/8;
            int currentX = canvasWidth/2-AppState.gridWidth/2;
            g.clipRect(currentX, currentY, AppState.gridWidth, 1+AppState.gridHeight/4);
            // Shifting the image up by menuIndex quarter-heights brings the chosen slice into the
            // clipped window; with gridHeight 200 and menuIndex 2 the window shows image rows from
            // about row 100. Anchor 20 is Graphics.TOP|Graphics.LEFT.
            g.drawImage(AppState.canvasImage, currentX, currentY+1-menuIndex * AppState.gridHeight/4, 20);
            // Restores the full clip so the frame, label and buttons drawn after it are not cut to
            // the window.
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setColor(160, 255, 160);
            g.drawRect(currentX-1, currentY, AppState.gridWidth+1, AppState.gridHeight/4+1);
            g.setColor(196, 196, 196);
            // A grey box behind the 1-based slice number is sized to the label text plus one pixel
            // on each side.
            g.fillRect((canvasWidth - PaintWidgets.stringWidthSmall(Strings.getString(34) + String.valueOf(menuIndex+1)))/2-1, PaintWidgets.fontHeightSmall()+10, PaintWidgets.stringWidthSmall(Strings.getString(34) + String.valueOf(menuIndex+1))+2, PaintWidgets.fontHeightSmall()*2+10);
            PaintWidgets.drawTextBold(g, Strings.getString(34) + String.valueOf(menuIndex+1), canvasWidth/2, PaintWidgets.fontHeightSmall()+10, Graphics.HCENTER|Graphics.TOP, 0, 0, 0, true);


            // # button
            PaintWidgets.drawButton(g, "#", canvasWidth-4-PaintWidgets.stringWidthSmall("*")*2, PaintWidgets.fontHeightSmall()+10, canvasWidth-4, PaintWidgets.fontHeightSmall()*3+10, false, false);

            // * button
            PaintWidgets.drawButton(g, "*", 4, PaintWidgets.fontHeightSmall()+10, 4+PaintWidgets.stringWidthSmall("*")*2, PaintWidgets.fontHeightSmall()*3+10, false, false);
        }

        PaintWidgets.drawTextBold(g, "<<", 5, PaintWidgets.fontHeightSmall()*3+15, Graphics.TOP|Graphics.LEFT, 0, 0, 0, true);
        PaintWidgets.drawTextBold(g, ">>", canvasWidth-5, PaintWidgets.fontHeightSmall()*3+15, Graphics.TOP|Graphics.RIGHT, 0, 0, 0, true);


        // рисуем софт-кнопки
        PaintWidgets.drawSoftKeysLit(g, "", true,  Strings.getString(2), true);
    }
    public MenuCanvas3() {
        try {
            this.setFullScreenMode(true);
        } catch (Exception e) {}
        menuIndex = 0;
        try {
            setupCommands();
        } catch (Exception e) {
            e.printStackTrace();
    }
    }

    private void setupCommands() throws Exception {
        this.setCommandListener(this);
    }

    public void commandAction(Command com, Displayable dis) {

    }

    // Реализация сенсорных возможностей
    public void pointerReleased(int x, int y) {
        // A touch is first mapped to a key code and released as that key; code 2000000 also forces
        // a keypad-only repaint through StartupCanvas.keypadOnly.
        keyReleased(PaintWidgets.keyFromPoint(x, y));
        if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
            StartupCanvas.keypadOnly = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void pointerPressed(int x, int y) {
        keyPressed(PaintWidgets.keyFromPoint(x, y));
        // Если отпущенная точка попала в зону сенсорного ввода
        if((x < AppState.canvasWidth) & (y < AppState.canvasHeight)) {
            // Если точка попала в зону нижнего софт-кея
            int ys = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
            // Inside the bottom strip, one small-font height tall, x below 2/5 of the width is the
            // left soft key, x above 4/5 is the right and the rest is the middle; with width 240
            // that is under 96, over 192, and 96 to 192. Each zone sends press and release
            // together, so the action fires on touch-down.
            if(((y >= ys) & (x < AppState.canvasWidth*2/5))) {
                keyPressed(AppState.leftSoftKey);
                keyReleased(AppState.leftSoftKey);
            } else if (((y >= ys) & (x > AppState.canvasWidth*4/5))) {
                keyPressed(AppState.rightSoftKey);
                keyReleased(AppState.rightSoftKey);
            } else if (y >= ys) {
                keyPressed(AppState.middleSoftKey);
                keyReleased(AppState.middleSoftKey);
        }
    }
    }


    public void keyPressed(int kc) {

        // если нажали решётку - проматываем меню вправо
        if ((kc == '#')) {
            // A press only marks the key held so its button is highlighted; the slice changes on
            // release.
            hashHeld = true;
            this.repaint();
            this.serviceRepaints();
        }

         // если нажали звездочку - прокручиваем меню влево
        if ((kc == '*')) {
            starHeld = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void keyReleased(int kc) {
        // Если нажали на <-
        if(kc == AppState.rightSoftKey) {
            // Возвращаемся в меню
            AppState.dirty = true;
            // Включаем редактор
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        // если нажали решётку - проматываем меню вправо
        if ((kc == '#')) {
            // A release moves forward and wraps past 3 back to 0, so the four slices cycle;
            // clearing hashHeld lets paint draw the slice view again.
            menuIndex++;
            hashHeld = false;

            // Если ушли за последний, перемещаемся на первый
            if (menuIndex > 3)
                menuIndex = 0;

            this.repaint();
            this.serviceRepaints();


        }

         // если нажали звездочку - прокручиваем меню влево
        if ((kc == '*')) {
            // Moves back, wrapping from below 0 to 3.
            menuIndex--;
            starHeld = false;

            // Если слева перед первым, перемещаемся на последний
            if (menuIndex < 0)
                menuIndex = 3;

            this.repaint();
            this.serviceRepaints();
        }
    }
}
