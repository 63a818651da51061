package tallavex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Sent to keyPressed when the pointer taps or drags onto a grid cell, after cursorX3 and cursorY
 * have been set to that cell.
 */
public class PaintCanvas extends Canvas implements CommandListener {

    static boolean gridEnabled = true;
    static int blendAmount = 0;
    static boolean autoScale = true;
    static boolean extraSetting = true;
    static boolean autoSaveEnabled = true;
    static boolean isEraser = true;
    static int brushSize = 1;

    // key codes sent by taps on the soft key bar
    static int middleSoftKey = -26;
    static int leftSoftKey = -1;
    static int rightSoftKey = -4;
    static int selectKey = -20;

    static int cellTapKeyCode = 1599;

    static boolean autoClear = true;
    static boolean dragging = false;
    static boolean eraseMode = true;
    static boolean inToolMode = false;
    static boolean repaintPending = false;
    static boolean isRecording = false;

    static Image baseImage;
    static boolean dirty;
    static boolean isPrinting;
    static int zoom = 1;
    static int modeIndex;
    static int markerCount;
    static boolean hasSelection = false;
    static boolean keyHeld = false;
    static boolean isTextCursorOn = false;
    static Image[] patternImages2 = new Image[2];
    static Image[] buttonImages4 = new Image[1];

    // colors to be assigned to tools
    static int blackColor;
    static int fillColor;

    // some matrixes for painting functions
    static byte[][] brushMask;

    static Image noteImage;
    static byte[] palette2;
    static Image canvasImage;
    static boolean altMenuStyle = false;
    static boolean menuIcons = true;
    static boolean indexedMode;
    static int gridLeft = 4;
    static int lineHeight = 18;
    static int anchorX2;
    static int anchorY2;
    static int cursorX3;
    static int cursorY;
    static int anchorX;
    static int anchorY;
    static int tool;
    static int colorScanX;
    static String menuLabel;
    static int gridLeft2;
    static int gridBottom;
    static int viewWidth;
    static int viewHeight;
    static int pivotX;
    static int pivotY;
    static int regionWidth;
    static int regionHeight;
    static int canvasWidth;
    static int canvasHeight;
    static byte[] stream = new byte[350];
    static int activeIndex;
    static byte penRadius;
    RepaintTask repaintTask;
    public boolean isReady = false;
    int cursorState;
    boolean drawMode = true;
    Timer keyTimer;
    KeyRepeatTask keyRepeatTask;
    static int pendingKey = 0;
    static boolean isBusyDrawing = false;
    static int timerCount;

    // repeats the held key on each timer tick
    static class KeyRepeatTask extends TimerTask {
        private final PaintCanvas canvas;

        KeyRepeatTask(PaintCanvas canvas) {
            this.canvas = canvas;
        }

        /**
         * repeatReady is cleared before the key is sent, so later ticks send nothing until the
         * flag is set true again.
         */
        public void run() {
            if (PaintCanvas.repeatReady) {
                PaintCanvas.repeatReady = false;
                PaintCanvas.timerCount++;
                // wait a few ticks before the first repeat
                if (Draw.delayRepeat & PaintCanvas.timerCount > 0 & PaintCanvas.timerCount < StartupCanvas.repeatDelayTicks) {
                    PaintCanvas.repeatReady = true;
                    return;
                }
                canvas.keyPressed(PaintCanvas.pendingKey);
            }
        }
    }

    /**
     * Needs patternImages2[0] loaded. With a 100 px wide image, swatchSize is 20: two 19x8 fills
     * at canvasWidth-48, tops at canvasHeight-20 and canvasHeight-11, each with a one-pixel
     * outline.
     */
    public void drawColorSwatches(Graphics g) {
        if (!inToolMode) {
            int swatchSize = patternImages2[0].getWidth() / 5;

            // square with the drawing color
            g.setColor(paletteToRgb(blackColor));
            g.fillRect(canvasWidth - 8 - swatchSize * 2, canvasHeight - swatchSize, swatchSize - 1, swatchSize / 2 - 2);
            g.setColor(160, 160, 255);
            g.drawRect(canvasWidth - 9 - swatchSize * 2, canvasHeight - swatchSize - 1, swatchSize, swatchSize / 2 - 1);

            // square with the fill color
            g.setColor(paletteToRgb(fillColor));
            g.fillRect(canvasWidth - 8 - swatchSize * 2, canvasHeight - swatchSize / 2 - 1, swatchSize - 1, swatchSize / 2 - 2);
            g.setColor(160, 160, 255);
            g.drawRect(canvasWidth - 9 - swatchSize * 2, canvasHeight - swatchSize / 2 - 2, swatchSize, swatchSize / 2 - 1);
        }
    }

    public boolean isAtGridEdge() {
        return cursorX3 == gridLeft2 - 1 | cursorX3 == 0 | cursorY == gridBottom - 1 | cursorY == 0;
    }

    public boolean isOutOfGrid() {
        return cursorX3 >= viewWidth | cursorX3 < 0 | cursorY >= viewHeight | cursorY < 0;
    }

    /**
     * Any key release stops the repeat. keyTimer is nulled because a cancelled java.util.Timer
     * cannot be scheduled again, so keyRepeated builds a new one.
     */
    public void keyReleased(int key) {
        keyHeld = false;
        if (isBusyDrawing) {
            try {
                keyTimer.cancel();
            } catch (Exception err) {
            }
            keyTimer = null;
            isBusyDrawing = false;
        }
    }

    public void keyRepeated(int key) {
        // holding a key starts a timer that repeats it every 100 ms
        if (key == 35 & repaintPending) {
            repaintTask.cancel();
            repaintPending = !repaintPending;
            menuLabel = "";
            try {
                Class.forName("com.siemens.mp.game.Light");
                SiemensLight.lightOn();
            } catch (Exception err) {
            }
            this.repaint();
            this.serviceRepaints();
        } else if (key != 35 & key != 42 && !isBusyDrawing) {
            pendingKey = key;
            isBusyDrawing = true;
            keyTimer = new Timer();
            keyRepeatTask = new KeyRepeatTask(this);
            timerCount = 0;
            keyTimer.schedule(keyRepeatTask, 100L, 100L);
        }
    }

    public void loadFont(String name) {
        new ResourceReader();
        // The absolute path makes the lookup independent of the class used.
        InputStream in = name.getClass().getResourceAsStream(new StringBuffer("/tallavex/").append(name).append(".png").toString());
        try {
            int fileHandle;
            // A slash is inserted only when basePath contains none.
            if (ResourceReader.basePath.indexOf("/") == -1) {
                fileHandle = ResourceReader.open(new StringBuffer(ResourceReader.basePath).append("/").append(StartupCanvas.pictureFolderName()).append("/Fonts/").append(name).append(".pcf").toString());
            } else {
                fileHandle = ResourceReader.open(new StringBuffer(ResourceReader.basePath).append(StartupCanvas.pictureFolderName()).append("/Fonts/").append(name).append(".pcf").toString());
            }
            // palette2 doubles as the 768-byte copy buffer, so afterwards it holds the last chunk
            // read.
            palette2 = new byte[768];

            int len = in.read(palette2);
            while (len > 0) {
                ResourceReader.writeBytes(fileHandle, palette2, 0, len);
                len = in.read(palette2);
            }
            ResourceReader.close(fileHandle);
        } catch (IOException e) {
        }
    }

    /**
     * Dilation reads pixelAt, which is unchanged until the write-back, so newly set pixels never
     * grow again.
     */
    public void renderBrush() {
        IconDrawer.loadSource(baseImage);

        brushMask = new byte[regionWidth][regionHeight];
        for (int y = 0; y < regionHeight; y++) {
            for (int x = 0; x < regionWidth; x++) {
                brushMask[x][y] = (byte) IconDrawer.pixelAt(pivotX + x, pivotY + y);
            }
        }

        // thicken every set pixel by a disc of brushSize
        int before = brushSize / 2;
        // brushSize 3 gives offsets -1..1 and a full 3x3 block. brushSize 1 gives offset 0 only
        // and leaves the mask unchanged. Even sizes reach one further on the negative side.
        int after2 = brushSize - before;
        for (int y = 0; y < regionHeight; y++) {
            for (int x = 0; x < regionWidth; x++) {
                if (IconDrawer.pixelAt(pivotX + x, pivotY + y) == 1) {
                    for (int y2 = -(before); y2 < after2; y2++) {
                        for (int x2 = -(before); x2 < after2; x2++) {
                            // true if pixel is part of the circle
                            boolean radiusTest = (x2 * x2 + y2 * y2) * 4 <= brushSize * brushSize;
                            // Offsets falling outside the region are dropped.
                            if (radiusTest & x + x2 >= 0 & x + x2 < regionWidth & y + y2 >= 0 & y + y2 < regionHeight) {
                                brushMask[x + x2][y + y2] = 1;
                            }
                        }
                    }
                }
            }
        }

        // write the thickened mask back
        for (int y = 0; y < regionHeight; y++) {
            for (int x = 0; x < regionWidth; x++) {
                IconDrawer.setPixelAt(pivotX + x, pivotY + y, brushMask[x][y]);
            }
        }

        Graphics g = canvasImage.getGraphics();
        int blackColorRGB = paletteToRgb(blackColor);
        for (int y = pivotY; y < pivotY + regionHeight; y++) {
            for (int x = pivotX; x < pivotX + regionWidth; x++) {
                if (IconDrawer.pixelAt(x, y) != 0) {
                    if (indexedMode) {
                        setPixel(x, y, blackColor);
                    }
                    if (blendAmount == 0) {
                        g.setColor(blackColorRGB);
                        g.fillRect(x, y, 1, 1);
                    } else {
                        // blend with the color already there
                        setPixel(x, y, OverlayPanel.blendColor(blackColor, getPixel(x, y), blendAmount));
                    }
                }
            }
        }
    }

    /**
     * Deleting first means records are added to a fresh store as ids 1 to 18 in this fixed order,
     * and a reader must use the same order. The delete throws when no store exists, which is
     * ignored.
     */
    static public void saveSettings(boolean finishApp) {
        RecordStore store = null;
        try {
            RecordStore.deleteRecordStore("pcdata");
        } catch (RecordStoreException err) {
        }
        try {
            store = RecordStore.openRecordStore("pcdata", true);
            byte[] buffer = new byte[1];
            // Only the low 8 bits are kept, as with settingValue below.
            buffer[0] = (byte) AppInfo.VERSION;
            store.addRecord(buffer, 0, 1);
            if (altMenuStyle) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (menuIcons) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (Options2.optionEnabled) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (autoClear) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (eraseMode) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            // Tool mode is saved as 5 (not in tool mode), 6 (eraser) or 7 (other tool).
            if (!inToolMode) {
                buffer[0] = 5;
            }
            if (inToolMode & isEraser) {
                buffer[0] = 6;
            }
            if (inToolMode & !isEraser) {
                buffer[0] = 7;
            }
            store.addRecord(buffer, 0, 1);
            buffer[0] = 0;
            // Reuses the static colorScanX, which ends equal to storageRoots.length. The ==
            // compares references, so an index is written only when basePath is the same String
            // object; otherwise 0 stays, and the last match wins.
            for (colorScanX = 0; colorScanX < StartupCanvas.storageRoots.length; colorScanX++) {
                if (StartupCanvas.storageRoots[colorScanX] == ResourceReader.basePath) {
                    buffer[0] = (byte) colorScanX;
                }
            }
            store.addRecord(buffer, 0, 1);
            if (isRecording) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            buffer[0] = (byte) StartupCanvas.settingValue;
            store.addRecord(buffer, 0, 1);
            if (StartupCanvas.fontLoaded) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            // activeIndex as four bytes, low byte first
            byte[] iword = new byte[4];
            // For example, 300 is stored as 0x2C, 0x01, 0, 0.
            iword[0] = (byte) (activeIndex & 0xff);
            iword[1] = (byte) ((activeIndex >> 8) & 0xff);
            iword[2] = (byte) ((activeIndex >> 16) & 0xff);
            iword[3] = (byte) ((activeIndex >> 24) & 0xff);
            store.addRecord(iword, 0, 4);
            buffer[0] = penRadius;
            store.addRecord(buffer, 0, 1);
            if (Draw.drawFlag) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (autoSaveEnabled) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (extraSetting) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (autoScale) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (gridEnabled) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            store.closeRecordStore();
        } catch (RecordStoreException err) {
            // The old store is already deleted, so a failure here leaves only the records added so
            // far.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ex) {
            } catch (RecordStoreException ex) {
            }
        }
        // The app finishes even when saving failed.
        if (finishApp) {
            TallaVex.finish();
        }
    }

    public void pointerReleased(int x, int y) {
        dragging = false;
        cursorState = Draw.hitTest(x, y);
        // Parsed as (hit 1000000 & isTextCursorOn) | (isTextCursorOn & isReady). The release
        // matching a press that set isReady is consumed here.
        if (cursorState == 1000000 & isTextCursorOn | isTextCursorOn & isReady) {
            isReady = false;
            return;
        }
        if (Draw.hitTest(x, y) == 2000000) {
            StartupCanvas.pendingPointerRelease = true;
            this.repaint();
            this.serviceRepaints();
        }
        if (!repaintPending) {
            if (x >= gridLeft
                    & x < gridLeft + viewWidth * zoom
                    & y >= lineHeight
                    & y < lineHeight + viewHeight * zoom) {
                // With gridLeft 4, lineHeight 18 and zoom 3, a tap at (10,30) selects cell (2,4).
                cursorX3 = (x - gridLeft) / zoom;
                cursorY = (y - lineHeight) / zoom;
                keyPressed(cellTapKeyCode);
                // 53 is KEY_NUM5, sent right after the cell key.
                keyPressed(53);
                dragging = false;
                hasSelection = true;
                this.repaint();
                this.serviceRepaints();
                if (tool == 12) {
                    markerCount = 0;
                }
            } else {
                // Any release outside the grid reaches keyReleased, which stops a repeat started
                // in pointerPressed.
                keyReleased(cursorState);
            }
        }
    }

    public void pointerPressed(int x, int y) {
        dragging = false;
        anchorX2 = x;
        anchorY2 = y;
        cursorState = Draw.hitTest(x, y);
        // Same precedence as in pointerReleased: & groups before |.
        if (cursorState == 1000000 & isTextCursorOn | isTextCursorOn & !drawMode) {
            if (isTextCursorOn & !drawMode) {
                isReady = true;
            }
            drawMode = !drawMode;
            dirty = true;
            this.repaint();
            this.serviceRepaints();
        } else if (isPrinting
                & x < canvasWidth & y < canvasHeight) {
            // taps on the soft key bar at the bottom
            int height35 = canvasHeight - Draw.toolbarHeight();
            // On a 240 px wide screen, left is x < 96, right is x > 192 and middle lies between.
            // Press and release go together, so no repeat timer starts.
            if (y >= height35 & x < 2 * canvasWidth / 5) {
                keyPressed(leftSoftKey);
                keyReleased(leftSoftKey);
            } else if (y >= height35 & x > 4 * canvasWidth / 5) {
                keyPressed(rightSoftKey);
                keyReleased(rightSoftKey);
            } else if (y >= height35) {
                keyPressed(middleSoftKey);
                keyReleased(middleSoftKey);
            }
        } else if (!repaintPending) {
            if (cursorState == 1000000
                    & x >= gridLeft
                    & x < gridLeft + viewWidth * zoom
                    & y >= lineHeight
                    & y < lineHeight + viewHeight * zoom) {
                cursorX3 = (x - gridLeft) / zoom;
                cursorY = (y - lineHeight) / zoom;
                keyPressed(cellTapKeyCode);
                hasSelection = true;
                this.repaint();
                this.serviceRepaints();
            } else if (cursorState > 48 & cursorState <= 57 & cursorState != 53) {
                keyPressed(cursorState);
                keyRepeated(cursorState);
            } else {
                keyPressed(cursorState);
            }
        }
    }

    public void pointerDragged(int x, int y) {
        if (!repaintPending & !isTextCursorOn) {
            if (x >= gridLeft
                    & x < gridLeft + viewWidth * zoom
                    & y >= lineHeight
                    & y < lineHeight + viewHeight * zoom) {
                // The anchor is the previous cell, so a key is sent only when the drag enters a
                // new cell.
                anchorX = cursorX3;
                anchorY = cursorY;
                cursorX3 = (x - gridLeft) / zoom;
                cursorY = (y - lineHeight) / zoom;
                if (cursorX3 != anchorX | cursorY != anchorY) {
                    // Tools below 3 and tool 12 send KEY_NUM5. Others send the cell key, so each
                    // cell passed is drawn.
                    if (tool < 3 | tool == 12) {
                        dragging = true;
                        keyPressed(53);
                        hasSelection = true;
                        this.repaint();
                        this.serviceRepaints();
                    } else { // drawing while moving the cursor
                        dragging = true;
                        keyPressed(cellTapKeyCode);
                    }
                }
            } else {
                dragging = false;
            }
        }
    }
}
