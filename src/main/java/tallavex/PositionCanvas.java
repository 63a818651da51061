/*
 * Full-screen editor for a shadow offset held in the static offsetX and offsetY. The number keys
 * nudge the offset one pixel in the eight directions around 5, and key repeat calls the same
 * handler. Paint draws a white square over a grey copy shifted by the offset, so the shadow shows
 * directly. The middle soft key toggles the hint text, the left returns to the editor, and the
 * right sets the menu label to "Тень2" before returning. Touches become key codes, as on the other
 * canvases.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Экран настройки смещения тени
public class PositionCanvas extends Canvas implements CommandListener {
    /**
     * Static, so the seeding in paint happens on the first paint after the class loads, not once
     * for every instance.
     */
    static boolean firstFrame = true;	// Если зашли в первый раз, заполняем глобальные переменные начальными знаениями
    static boolean showInfo = false;	// Показывать ли текстовые подсказки

    /**
     * Offsets are in pixels and have no bounds; each key step changes them by one.
     */
    static int offsetX = 0;	// Смещение по X
    static int offsetY = 0;	// Смещение по Y

    public PositionCanvas() {
        try {
            this.setFullScreenMode(true);
        } catch (Exception e) {}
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

    public void keyRepeated(int kc) {
        // Holding a digit key keeps moving the offset at the platform repeat rate.
        keyPressed(kc);
    }

    // Реализация сенсорных возможностей
    public void pointerReleased(int x, int y) {
        this.keyReleased(PaintWidgets.keyFromPoint(x, y));
        // Code 2000000 requests a keypad-only repaint through StartupCanvas.keypadOnly.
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
            // The bottom-strip zones match the other canvases: left under 2/5 of the width, right
            // over 4/5, middle between. Press and release are sent together.
            if(((y >= ys) & (x < AppState.canvasWidth*2/5))) {
                keyPressed(AppState.leftSoftKey);
                this.keyReleased(AppState.leftSoftKey);
            } else if (((y >= ys) & (x > AppState.canvasWidth*4/5))) {
                keyPressed(AppState.rightSoftKey);
                this.keyReleased(AppState.rightSoftKey);
            } else if (y >= ys) {
                keyPressed(AppState.middleSoftKey);
                this.keyReleased(AppState.middleSoftKey);
        }
    }
    }

    public void keyPressed(int kc) {
        // Digits follow the keypad layout: 1 is up-left, 2 up, 3 up-right, 4 left, 6 right, 7
        // down-left, 8 down, 9 down-right. Y grows downward, so moving up decreases offsetY.
        if (kc == '1') {
            offsetX--;
            offsetY--;
            this.repaint();
            this.serviceRepaints();
        }
        if (kc == '2') {
            offsetY--;
            this.repaint();
            this.serviceRepaints();
        }
        if (kc == '3') {
            offsetX++;
            offsetY--;
            this.repaint();
            this.serviceRepaints();
        }
        if (kc == '4') {
            offsetX--;
            this.repaint();
            this.serviceRepaints();
        }
        if (kc == '6') {
            offsetX++;
            this.repaint();
            this.serviceRepaints();
        }
        if (kc == '7') {
            offsetX--;
            offsetY++;
            this.repaint();
            this.serviceRepaints();
        }
        if (kc == '8') {
            offsetY++;
            this.repaint();
            this.serviceRepaints();
        }
        if (kc == '9') {
            offsetX++;
            offsetY++;
            this.repaint();
            this.serviceRepaints();
        }
        if(kc == AppState.middleSoftKey) {
            showInfo = !showInfo;
            this.repaint();
            this.serviceRepaints();
        }
        // The left soft key returns without touching menuLabel; only the right one tags the result
        // with "Тень2".
        if(kc == AppState.leftSoftKey) {
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        if(kc == AppState.rightSoftKey) {
            AppState.menuLabel = "Тень2";
            AppState.dirty = true;
            Display.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
        }
    }

    protected void paint(Graphics g) {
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

        // Инициализируем переменные значениями (в первый вызов)
        if(firstFrame) {
            // Seeding happens in paint, so any key change made before the first paint is replaced
            // by 1,1.
            offsetX = 1;
            offsetY = 1;
            showInfo = true;
            firstFrame = false;
        }

        g.setColor(196, 196, 196);
        g.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight);

        g.setColor(128, 128, 128);
        // The grey shadow square is drawn first and the white square over it, so only the offset
        // part shows; with offset 1,1 a one-pixel strip shows along the right and bottom edges.
        g.fillRect(offsetX + AppState.canvasWidth/2 - 30, offsetY + AppState.canvasHeight/2 - 30, 60, 60);

        g.setColor(255, 255, 255);
        g.fillRect(AppState.canvasWidth/2 - 30, AppState.canvasHeight/2 - 30, 60, 60);

        if(showInfo) {
                PaintWidgets.drawSoftKeysLit(g, Strings.getString(190), true, Strings.getString(15), true);

                // Выводим дополнительную информацию
                PaintWidgets.drawTextSmall(g, Strings.getString(233), AppState.canvasWidth/2, 2, Graphics.HCENTER|Graphics.TOP, 0, 0, 0, true);
                // The current offsets are listed right-aligned, one font line apart.
                PaintWidgets.drawTextSmall(g, Strings.getString(192)+Integer.toString(offsetX), AppState.canvasWidth-4, 20, Graphics.RIGHT|Graphics.TOP, 0, 0, 0, true);
                PaintWidgets.drawTextSmall(g, Strings.getString(193)+Integer.toString(offsetY), AppState.canvasWidth-4, 20+AppState.fontHeight, Graphics.RIGHT|Graphics.TOP, 0, 0, 0, true);
        }
    }
}
