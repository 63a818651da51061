package tallavex;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PaintCanvas extends Canvas implements CommandListener
{

    // repeats the held key until the hold delay has passed
    static class KeyRepeatTask extends TimerTask {
        private final PaintCanvas owner;

        KeyRepeatTask(PaintCanvas c) {
            owner = c;
        }

        public void run() {
            // Each tick clears the flag, so the key repeats only while something sets
            // isKeyRepeating again. With delayedRepeat set, ticks 1 up to extraPadding - 1 re-arm
            // the flag without firing, so the first repeats are held back.
            if (isKeyRepeating) {
                isKeyRepeating = false;
                repeatCount++;
                // Non-short-circuit & is used, so all three conditions are always evaluated.
                if (Draw.delayedRepeat
                    & repeatCount > 0 & repeatCount < StartupCanvas.extraPadding) {
                    isKeyRepeating = true;
                    return;
                }
                owner.keyPressed(pendingKey);
            }
        }
    }

    static class RepaintTask extends TimerTask {
        private final PaintCanvas owner;

        RepaintTask(PaintCanvas c) {
            owner = c;
        }

        public void run() {
            // Repaints only while repaintPending is set. serviceRepaints makes the paint finish
            // before the timer thread moves on.
            if (repaintPending) {
                ((Canvas) owner).repaint();
                ((Canvas) owner).serviceRepaints();
            }
        }
    }

    static boolean isFirstFrame = true;
    static boolean cursorWrapped = false;
    static int modeFlag = 0;
    static int surroundingTileId = 0;
    static boolean isExporting = false;
    static String dialogText = "";
    static boolean dragging = false;
    static int currentTileId = 0;
    static boolean isMouseDown = false;
    static boolean repaintEnabled = true;
    static boolean isAntialias = true;
    static boolean autoClear = true;
    static boolean isShowRulers = true;
    static boolean eraseMode = true;
    static int moveStep = 5;
    static int lastTileId = -1;
    static boolean isHelpShown;
    static int cursorX = 0;
    static int cursorY;
    static int brushSize = 3;
    static int startTileId;
    static int scaleFactor = 1;
    static Graphics overlayGraphics;
    static int frameCounter;

    // device key codes
    static int menuKeyCode = -26;
    static int altUpKeyCode = -59;
    static int altDownKeyCode = -60;
    static int altLeftKeyCode = -61;
    static int altRightKeyCode = -62;
    static int clearKeyCode = -12;
    static int backKeyCode = -11;
    static int upKeyCode = -1;
    static int rightKeyCode = -4;
    static int extraKeyCode = -23;
    static int selectKeyCode = -20;
    static int optionKeyCode = -13;
    static int exitKeyCode = -14;

    static int bufferLimit = 1599;
    static int tickCount = 0;
    static int stepCount = 0;
    static int loopCount = 0;
    static int eventCount = 0;
    static boolean isOverlayShown = false;
    static boolean isGridDrawn = false;
    static boolean isShapeMode = false;
    static boolean isAutoScroll = true;
    static boolean columnCacheValid = false;
    static boolean showCursor = true;
    static boolean showToolbar = true;
    static boolean isDialogOpen = false;
    static Image blankImage = Image.createImage( 1, 1 );
    static boolean isFlipped = false;
    static boolean inToolMode = false;
    static boolean repaintPending = false;
    static boolean isSwapped = false;
    static boolean highlightEnabled = false;
    static int colorTableSize = 0;
    static int sourceColorNum = 0;
    static int destColorNum = 0;
    static int speed = 0;
    static int totalPixels = 0;
    static int pixelCount = 0;
    static int fillCount = 0;
    static int[] pointX = new int[100];
    static int[] pointY = new int[100];
    static int[] pointType = new int[100];
    static int pointCount = 0;
    static boolean isTapHandled = false;
    static int defaultWidth = 64;
    static int defaultHeight = 64;
    static boolean showPreview = true;
    static Random random = new Random();
    static Image renderImage;
    static boolean isInitialized;
    static boolean dirtyFlag;
    static boolean isBrushChanged;
    static boolean isCropping;
    static boolean isAnimating;
    static boolean isRefreshing;
    static boolean isReadyForInput;
    static boolean isPrinting;
    static boolean isPreviewing;
    static boolean isTimerRunning;
    static int zoomLevel = 1;
    static int prevMode;
    static int savedMode;
    static int toolIndex;
    static int shapeIndex;
    static int penSize;
    static int colorIndex;
    static int lastColor;
    static int brushIndex;
    static int fontHeight;
    static int savedZoom;
    static int savedDivisor;
    static int markerCount;
    static int layerIndex;
    int offsetX;
    int offsetY;
    static boolean isTextMode = false;
    static boolean busy;
    static boolean hasSelection;
    static boolean isCaretVisible;
    static boolean isPaused = false;
    static boolean isSaving = false;
    static int holdCount = 0;
    static String statusText = "";
    static boolean inTextMode = false;
    static boolean toolbarVisible;
    static boolean isMoving;
    static boolean isModified;
    static String pathPrefix = "";
    static String infoText2 = "";
    static int pendingIndex = 0;
    static int drawX = 0;
    static int pathIndex;
    static boolean isTextCursorOn = false;
    static boolean isLongPress = false;
    static boolean isCursorMoved = false;
    static boolean isClipboardFull = false;
    static boolean isUndoAvailable = false;
    static boolean[] keyPressedFlags = new boolean[2050];

    // images of icons, cursors, etc
    static Image logoImage;
    static Image[] buttonImages = new Image[3];
    static Image[] pressedButtonImages = new Image[3];
    static Image[] cursorImages = new Image[2];
    static Image[] iconImages = new Image[1];
    static Image[] shadowImages = new Image[1];

    static int backgroundColor;
    static int foregroundColor;
    static int bitmapWidth;
    static int paddedWidth;
    static int bitmapHeight;
    static int paddedHeight;
    static byte[][] pixelMap;
    static byte[][] shadowMap;
    static int[][] colorMap;
    static byte[][] pixelUndo;
    static byte[][] sourceMap;
    static boolean hasAlpha;
    static int patchWidth;
    static int patchHeight;
    static Image snapshotImage;
    static Image pixelImage;
    // color palettes (16*16*3, 768 max)
    static byte[] paletteTable = new byte[768];
    static byte[] palette2;
    static byte[] paletteBackup = new byte[768];
    static byte[] byteScratch = new byte[1];
    static byte[] intScratch = new byte[4];
    static Image canvasImage;
    static Graphics canvasGraphics;
    static Graphics pixelGraphics;
    static Graphics canvasGraphics2;
    static boolean ditherEnabled = false;
    static boolean antialiasEnabled = true;
    static boolean isFullView = false;
    // color depth: true = indexed/palettes, false = 32bit
    static boolean indexedMode;
    static int gridLeft = 4;
    static int lineHeight = 18;
    static int gridPanelWidth;
    static int gridPanelHeight;
    static int mousePosX;
    static int mousePosY;
    static int viewOffsetX;
    static int viewOffsetY;
    static int anchorX;
    static int anchorY;
    static int scrollOffsetX;
    static int scrollOffsetY;
    static int gestureX;
    static int dragOffset;
    static int rangeStart;
    static int rangeEnd;
    static int selectionCount;
    static int lastTool;
    static int zoomSteps;
    static int selectedIndex;
    static int idleDelay;
    static int zoomOriginX;
    static int zoomOriginY;
    static int flashCounter;
    static int rowStride;
    static int fileSizeLow;
    static int sizeStep;
    static int renderX;
    static int renderY;
    static int menuIndex;
    static int menuCount;
    static int pageSize;
    static int pageCount;
    static int pageOffset;
    static int columnIndex;
    static int rowIndex;
    static String menuLabel;
    static byte rowStrideByte;
    static byte fileSizeByte;
    static int gridHeight = 1;
    static int gridWidth = 1;
    static int imageHeight = 0;
    static int imageWidth = 0;
    static int viewWidth;
    static int viewHeight;
    static int visibleWidth;
    static int visibleHeight;
    static int rectX;
    static int rectY;
    static int rectWidth;
    static int rectHeight;
    static int savedPivotX;
    static int savedPivotY;
    static int savedBaseWidth;
    static int savedBaseHeight;
    byte toolStyle;
    static int canvasWidth;
    static int canvasHeight;
    static int screenWidth;
    static int screenHeight;
    static int itemHeight;
    static String statusLine;
    static String exportPath = "";
    static String infoText = "";
    static String pathText = "";
    static String dialogText2 = "";
    static byte[] bmpHeader = new byte[350];
    int fillRed = 255, fillGreen = 0, fillBlue = 0, emptyRed = 255,
        emptyGreen = 0, emptyBlue = 0;
    static int seedTime;
    static int selectionMode = 0;
    static int coordinateMode = 0;
    static int viewW;
    static int viewH;
    static int[] rowBuffer;
    static int[] columnBuffer;
    static int[] lineBuffer;
    static int activeColor;
    static int cachedRow = -1, cachedOverlayRow = -1,
        activeLayer = -1, activeFrame = -1;
    static int[] selectedIndexBuf = new int[1];
    static boolean isLoaded = false, isMenuOpen = false,
        isScrolling = false, isPanning = false;
    static int clickCount = 0;
    static int tapCount;
    static byte currentByte;
    static int lastX = -1;
    static int lastY = -1;
    int byteCount, bandWidth, bandHeight, bandOffset, bandCount, bandIndex,
        bandStart;
    static int selectedTool = -1;
    Timer repaintTimer = new Timer();
    RepaintTask repaintTask;
    static int repaintDelay = 300;
    static boolean isRepaintScheduled = false;
    public boolean isReady = false;
    int animationStep;
    boolean drawMode = true;
    Timer keyTimer;
    KeyRepeatTask keyRepeatTask;
    static int pendingKey = 0;
    static boolean isKeyRepeating = false;
    static boolean isHoldActive = false;
    static int repeatCount;

    public PaintCanvas() {
        try {
            // Full-screen mode is optional; if it fails, the canvas keeps the default mode.
            setFullScreenMode(true);
        } catch (Exception e) {
        }
        try {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            setCommandListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the canvas cannot be sized, the stored data is deleted before shutdown.
            try {
                RecordStore.deleteRecordStore("pcdata");
            } catch (RecordStoreException rse) {
            }
            TallaVex.shutdown();
        }
    }

    static void setCanvasSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        canvasWidth = width;
        canvasHeight = height;
        viewW = screenWidth;
        viewH = screenHeight;
        StartupCanvas.viewW = screenWidth;
        StartupCanvas.viewH = screenHeight;
        // With queueHandler set, the screen is split in two. In portrait the canvas takes the top
        // half. For example, 240x320 gives canvasHeight 160, touchY 40, touchX 60 and boxWidth
        // 160. In landscape the canvas takes the left half. For example, 320x240 gives canvasWidth
        // 160, touchY 60, touchX 40 and boxWidth 240.
        if (StartupCanvas.queueHandler) {
            if (StartupCanvas.viewH >= StartupCanvas.viewW) {
                canvasHeight = screenHeight / 2;
                StartupCanvas.touchY = screenHeight / 8;
                StartupCanvas.touchX = screenWidth / 4;
                Draw.out = StartupCanvas.touchX;
                Draw.panelTop = StartupCanvas.touchY;
                StartupCanvas.boxWidth = screenHeight - StartupCanvas.touchY * 4;
                Draw.panelHeight = StartupCanvas.boxWidth;
            } else {
                canvasWidth = screenWidth / 2;
                StartupCanvas.touchY = screenHeight / 4;
                StartupCanvas.touchX = screenWidth / 8;
                Draw.out = StartupCanvas.touchX;
                Draw.panelTop = StartupCanvas.touchY;
                StartupCanvas.boxWidth = screenHeight;
                Draw.panelHeight = StartupCanvas.boxWidth;
            }
        }
        StartupCanvas.typeWidth = canvasWidth;
        StartupCanvas.typeHeight = canvasHeight;
        Draw.bitmapWidth = canvasWidth;
        Draw.boxHeight = canvasHeight;
        // 8 pixels of side margin, two text lines and 12 pixels of vertical margin are kept. For
        // example, a canvas of 240 at zoom 2 gives (240 - 8) / 2 = 116 cells.
        viewWidth = (canvasWidth - 8) / zoomLevel;
        visibleWidth = (canvasWidth - 8) / zoomLevel;
        viewHeight = (canvasHeight - Draw.getFontHeight() * 2 - 6 - 6)
        / zoomLevel;
        visibleHeight = (canvasHeight - Draw.getFontHeight() * 2 - 6 - 6)
        / zoomLevel;
        ScreenLayoutA.width = canvasWidth;
        ScreenLayoutA.height = canvasHeight;
        ScreenLayoutB.width = canvasWidth;
        ScreenLayoutB.height = canvasHeight;
        ToolIcons.width = canvasWidth;
        ToolIcons.height = canvasHeight;
        ScreenLayoutC.width = canvasWidth;
        ScreenLayoutC.height = canvasHeight;
        ScreenLayoutD.width = canvasWidth;
        ScreenLayoutD.height = canvasHeight;
        if (!inToolMode) {
            viewWidth = (canvasWidth - 8) / zoomLevel;
            visibleWidth = (canvasWidth - 8) / zoomLevel;
            viewHeight = (canvasHeight - Draw.getFontHeight() * 2 - 6 - 6)
            / zoomLevel;
            visibleHeight = (canvasHeight - Draw.getFontHeight() * 2 - 6 - 6)
            / zoomLevel;
        } else if (eraseMode) {
            viewWidth = (canvasWidth - 8) / zoomLevel;
            visibleWidth = viewWidth;
            viewHeight = (canvasHeight - 8 - Draw.getFontHeight())
            / zoomLevel;
            visibleHeight = viewHeight;
        } else {
            viewWidth = canvasWidth / zoomLevel;
            visibleWidth = viewWidth;
            viewHeight = canvasHeight / zoomLevel;
            visibleHeight = viewHeight;
        }
        // Runs last, after every layout class has received the new size.
        refreshLayout();
    }

    static void initDrawing() {
        frameCounter = 0;
        fontHeight = Draw.getFontHeight();
        seedTime = (int) (1 + System.currentTimeMillis() * 2);
        isPreviewing = false;
        prevMode = 0;
        if (indexedMode) {
            backgroundColor = 0;
            foregroundColor = -1;
        } else {
            backgroundColor = packRgbInt(255, 0, 0, 0); // opaque black
            foregroundColor = packRgbInt(255, 255, 255, 255); // opaque white
        }
        isRefreshing = false;
        markerCount = 0;
        menuLabel = "";
        rangeStart = 0;
        rangeEnd = 0;
        selectionCount = 0;
        lastTool = 0;
        zoomSteps = 0;
        gestureX = 0;
        dragOffset = 0;
        menuIndex = 0;
        menuCount = 0;
        pageCount = 0;
        pageSize = 0;
        pageOffset = 0;
        isBrushChanged = false;
        isPrinting = false;
        isInitialized = true;
        viewOffsetX = 0;
        viewOffsetY = 0;
        anchorX = 0;
        anchorY = 0;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        selectedIndex = 0;
        zoomOriginX = 0;
        zoomOriginY = 0;
        flashCounter = 0;
        dirtyFlag = false;
        idleDelay = 180;
        // bytes per row of the 1-bit BMP, at least 4
        sizeStep = gridWidth / 8;
        if (sizeStep < 4) {
            sizeStep = 4;
        }
        rowStride = sizeStep * gridHeight;
        // 62 is the 14-byte file header plus the 40-byte info header plus a two-entry palette of 4
        // bytes each. For example, a 16x16 grid gives sizeStep 4, rowStride 64 and fileSizeLow
        // 126.
        fileSizeLow = rowStride + 62;
        // Values from 128 up are shifted by 256 so that Byte.parseByte receives the same low bit
        // pattern as a signed number. For example, 190 becomes -66, which is 0xBE.
        if (fileSizeLow > 127) {
            fileSizeLow = fileSizeLow - 256;
        }
        fileSizeByte = Byte.parseByte(Integer.toString(fileSizeLow));
        // After this, rowStride holds the wrapped byte value and no longer the true row-data size.
        if (rowStride > 127) {
            rowStride = rowStride - 256;
        }
        rowStrideByte = Byte.parseByte(Integer.toString(rowStride));
        lineHeight = Draw.getFontHeight() + 5;

        // Rounds up to a multiple of 8. For example, 50 becomes 56.
        if (bitmapWidth % 8 == 0) {
            paddedWidth = bitmapWidth;
        } else {
            paddedWidth = (bitmapWidth / 8 + 1) * 8;
        }
        if (bitmapHeight % 8 == 0) {
            paddedHeight = bitmapHeight;
        } else {
            paddedHeight = (bitmapHeight / 8 + 1) * 8;
        }

        rectX = 0;
        rectY = 0;
        rectWidth = gridWidth;
        rectHeight = gridHeight;
        resetPivot();

        int a;

        // clear the header
        for (a = 0; a < 350; a++)
            bmpHeader[a] = 0;

        bmpHeader[0] = 'B';
        bmpHeader[1] = 'M';
        bmpHeader[2] = fileSizeByte; // bitmap file size, bits 0-7

        // '>' is 62, which matches the header size used in fileSizeLow.
        bmpHeader[10] = '>'; // offset of the pixel data
        bmpHeader[14] = 40; // size of the info header
        // Width and height are stored little-endian in their two low bytes, so values up to 65535
        // are represented.
        bmpHeader[18] = (byte) (gridWidth % 256);
        bmpHeader[19] = (byte) (gridWidth / 256);
        bmpHeader[22] = (byte) (gridHeight % 256);
        bmpHeader[23] = (byte) (gridHeight / 256);
        bmpHeader[26] = 1; // number of planes
        bmpHeader[28] = 1; // bits per pixel

        bmpHeader[34] = rowStrideByte; // raw bitmap data size
        // Palette entry 1, at offsets 58 to 61, is white. Entry 0, at offsets 54 to 57, stays
        // zero, which is black.
        bmpHeader[58] = (byte) 255;
        bmpHeader[59] = (byte) 255;
        bmpHeader[60] = (byte) 255;

        if (indexedMode) {
            pixelImage = null;
            // Indexed buffers are indexed [x][y]. In this mode, 0 is the background index and -1
            // the foreground index.
            pixelMap = new byte[bitmapWidth][bitmapHeight];
            pixelUndo = new byte[bitmapWidth][bitmapHeight];
            sourceMap = new byte[bitmapWidth][bitmapHeight];
            resetPixelData();
        } else {
            pixelMap = null;
            pixelUndo = null;
            sourceMap = null;
            pixelImage = Image.createImage(bitmapWidth, bitmapHeight);
        }
        // The render image covers the padded size. Only the bitmap area is filled explicitly; a
        // new mutable MIDP image already starts white.
        renderImage = Image.createImage(paddedWidth, paddedHeight);
        Graphics ig = renderImage.getGraphics();
        ig.setColor(0xffffff);
        ig.fillRect(0, 0, bitmapWidth, bitmapHeight);
        canvasImage = Image.createImage(bitmapWidth, bitmapHeight);
        canvasGraphics = canvasImage.getGraphics();
        canvasGraphics.setColor(paletteToRgb(foregroundColor));
        canvasGraphics.fillRect(0, 0, bitmapWidth, bitmapHeight);
        // backup of unmodified image
        if (!indexedMode)
            pixelGraphics = pixelImage.getGraphics();
        // Runs after the pixel buffers and images exist.
        Drawer.init();
        Drawer.reset();
        menuLabel = "";
    }

    static void saveBackup() {
        savedMode = prevMode;
        // savedZoom and savedDivisor hold the grid width and height, not a zoom value.
        savedZoom = gridWidth;
        savedDivisor = gridHeight;
        savedPivotX = rectX;
        savedPivotY = rectY;
        savedBaseWidth = rectWidth;
        savedBaseHeight = rectHeight;
        // pixelUndo must have the same dimensions as pixelMap, or the row copies fail.
        if (indexedMode) {
            System.arraycopy(paletteTable, 0, paletteBackup, 0, paletteTable.length);
            for (int a = 0; a < pixelMap.length; a++) {
                System.arraycopy(pixelMap[a], 0, pixelUndo[a], 0, pixelMap[a].length);
            }
        } else
            pixelGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Exchanges the current picture, geometry and mode with the saved copy. Calling this twice
     * restores the starting state.
     */
    static void swapBackup() {
        int a = gridWidth;
        gridWidth = savedZoom;
        savedZoom = a;
        a = gridHeight;
        gridHeight = savedDivisor;
        savedDivisor = a;
        a = rectWidth;
        rectWidth = savedBaseWidth;
        savedBaseWidth = a;
        a = rectHeight;
        rectHeight = savedBaseHeight;
        savedBaseHeight = a;
        a = rectX;
        rectX = savedPivotX;
        savedPivotX = a;
        a = rectY;
        rectY = savedPivotY;
        savedPivotY = a;
        a = prevMode;
        prevMode = savedMode;
        savedMode = a;
        // The visible area is the whole grid when the grid fits in the view, otherwise the view
        // size.
        if (gridWidth < viewWidth + 1) {
            visibleWidth = gridWidth;
        } else {
            visibleWidth = viewWidth;
        }
        if (gridHeight < viewHeight + 1) {
            visibleHeight = gridHeight;
        } else {
            visibleHeight = viewHeight;
        }
        if (indexedMode) {
            // shadowMap is reallocated on every swap and serves as the temporary for a three-way
            // exchange of the rows.
            shadowMap = new byte[pixelMap.length][pixelMap[0].length];
            for (a = 0; a < pixelMap.length; a++) {
                System.arraycopy(pixelMap[a], 0, shadowMap[a], 0, pixelMap[a].length);
                System.arraycopy(pixelUndo[a], 0, pixelMap[a], 0, pixelUndo[a].length);
                System.arraycopy(shadowMap[a], 0, pixelUndo[a], 0, shadowMap[a].length);
            }
            // The palette is exchanged the same way, through palette2.
            palette2 = new byte[768];
            System.arraycopy(paletteTable, 0, palette2, 0, paletteTable.length);
            System.arraycopy(paletteBackup, 0, paletteTable, 0, paletteBackup.length);
            System.arraycopy(palette2, 0, paletteBackup, 0, palette2.length);
        } else {
            Image tempImage;
            // In 32-bit mode, the exchange goes through a temporary image of the bitmap size.
            tempImage = Image.createImage(bitmapWidth, bitmapHeight);
            tempImage.getGraphics().drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            canvasGraphics.drawImage(pixelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            pixelGraphics.drawImage(tempImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            tempImage = null;
        }
    }

    /**
     * Packs the channels as 0xAARRGGBB. For example, (255, 255, 255, 255) gives 0xFFFFFFFF, which
     * is -1 as an int. Adding the shifted channels equals OR-ing them only while each channel is
     * within 0..255.
     */
    static int packRgbInt(int alpha, int red, int green, int blue) {
        return clampChannel(blue) + (clampChannel(green) << 8)
            + (clampChannel(red) << 16) + (clampChannel(alpha) << 24);
    }

    /**
     * Returns the view state to its defaults without touching the pixels.
     */
    static void resetCanvas(boolean redraw) {
        if (indexedMode) {
            backgroundColor = 0;
            foregroundColor = -1;
        } else {
            backgroundColor = packRgbInt(255, 0, 0, 0); // opaque black
            foregroundColor = packRgbInt(255, 255, 255, 255); // opaque white
        }
        frameCounter = 0;
        isRefreshing = false;
        markerCount = 0;
        menuLabel = "";
        rangeStart = 0;
        rangeEnd = 0;
        selectionCount = 0;
        lastTool = 0;
        zoomSteps = 0;
        gestureX = 0;
        dragOffset = 0;
        menuIndex = 0;
        pageCount = 0;
        menuCount = 0;
        pageSize = 0;
        pageOffset = 0;
        busy = false;
        isBrushChanged = false;
        isTextCursorOn = false;
        isLongPress = false;
        viewOffsetX = 0;
        viewOffsetY = 0;
        anchorX = 0;
        anchorY = 0;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        selectedIndex = 0;
        zoomOriginX = 0;
        zoomOriginY = 0;
        flashCounter = 0;
        inTextMode = false;

        if (gridWidth < viewWidth + 1) {
            visibleWidth = gridWidth;
        } else {
            visibleWidth = viewWidth;
        }

        if (gridHeight < viewHeight + 1) {
            visibleHeight = gridHeight;
        } else {
            visibleHeight = viewHeight;
        }

        resetPivot();

        // The alpha image is rebuilt before the backup, so the backup holds the reset state.
        if (redraw) {
            if (hasAlpha)
                renderAlphaImage(); // update the alpha/transparency image

            saveBackup(); // update the backup
        }
    }

    /**
     * Rebuilds snapshotImage pixel by pixel from sourceMap, only in indexed mode. sourceMap must
     * be at least patchWidth by patchHeight. inTextMode is cleared in both modes.
     */
    static void renderAlphaImage() {
        if (indexedMode) {
            snapshotImage = Image.createImage(patchWidth, patchHeight);
            Graphics g3 = snapshotImage.getGraphics();
            IconDrawer.drawIcon(buttonImages[0], canvasWidth - 23, canvasHeight - 29);

            int x, y;

            for (y = 0; y < patchHeight; y++) {
                for (x = 0; x < patchWidth; x++) {
                    g3.setColor(paletteToRgb(sourceMap[x][y]));
                    g3.fillRect(x, y, 1, 1);
                }
            }
        }
        inTextMode = false;
    }

    static void resetPivot() {
        // set pivot point to (0,0)
        rectX = 0;
        rectY = 0;
        rectWidth = gridWidth;
        rectHeight = gridHeight;
    }

    // on Siemens phones, a name without a drive prefix is placed under the file root
    static String resolvePath(String name) {
        String path = name;
        // A name whose characters 1 and 2 are ":/", such as "0:/pic.bmp", already has a drive and
        // is left alone.
        if ((StartupCanvas.platformName == "-=Siemens=-" & !path.equals(""))
            && !path.substring(1, 3).equals(":/")) {
            // prevMode below 2 uses the current folder and prevMode 2 uses the Animations folder.
            // Any other mode leaves the name unchanged. For example, "pic.bmp" becomes rootPath +
            // "/" + folder + "/pic.bmp".
            if (prevMode < 2) {
                path = FileBrowser.rootPath + "/" + StartupCanvas.getFolder() + "/" + path;
            }
            if (prevMode == 2) {
                path = FileBrowser.rootPath + "/Animations/" + path;
            }
        }
        return path;
    }

    // reduces the picture to black and white, with a checkerboard for mid tones
    static void toMonochrome() {
        if (indexedMode) {
            // The backup is taken first so that swapBackup can restore the colour picture.
            saveBackup();
            for (int x = 0; x < gridWidth; x++) {
                for (int y = 0; y < gridHeight; y++) {
                    int level = brightness(pixelMap[x][y]);
                    int threshold = 28;
                    // Levels below 100 become 0 and levels of 156 or more become -1. Levels from
                    // 100 to 155 alternate between the two by pixel position.
                    if (level < 128 - threshold) {
                        pixelMap[x][y] = 0;
                    } else if ((level < 128 + threshold)
                        & ((y * gridWidth + x) % 2 == (y * gridWidth + x) / gridWidth % 2)) {
                        pixelMap[x][y] = 0;
                    } else {
                        pixelMap[x][y] = -1;
                    }
                }
            }
            // The alpha source is reduced with the same thresholds, using its own width for the
            // pattern.
            if (hasAlpha) {
                for (int x = 0; x < patchWidth; x++) {
                    for (int y = 0; y < patchHeight; y++) {
                        int level = brightness(sourceMap[x][y]);
                        int threshold = 28;
                        if (level < 128 - threshold) {
                            sourceMap[x][y] = 0;
                        } else if ((level < 128 + threshold)
                            & ((y * patchWidth + x) % 2 == (y * patchWidth + x) / patchWidth % 2)) {
                            sourceMap[x][y] = 0;
                        } else {
                            sourceMap[x][y] = -1;
                        }
                    }
                }
            }
        }
    }
}
