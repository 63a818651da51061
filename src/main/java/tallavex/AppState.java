package tallavex;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Main drawing screen. Almost all state is static so other screens can set a flag, a request field
 * or menuLabel and then return here; the next paint of this canvas acts on it, hands over to
 * another screen, or redraws. Only a few drawing values are per instance.
 */
public class AppState extends Canvas implements CommandListener
{

    // repeats the held key until the hold delay has passed
    /**
     * Timer task that replays the held key while isKeyRepeating is set. Each replay also advances
     * repeatCount, which drives moveStep.
     */
    static class KeyRepeatTask extends TimerTask {
        private final AppState owner;

        KeyRepeatTask(AppState c) {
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
                if (PaintWidgets.gridVisible
                    & repeatCount > 0 & repeatCount < StartupCanvas.extraPadding) {
                    isKeyRepeating = true;
                    return;
                }
                owner.keyPressed(pendingKey);
            }
        }
    }

    /**
     * Timer task behind the lock screen: while repaintPending is set it repaints every tick, so the
     * clock keeps moving.
     */
    static class RepaintTask extends TimerTask {
        private final AppState owner;

        RepaintTask(AppState c) {
            owner = c;
        }

        public void run() {
            // Repaints only while repaintPending is set. serviceRepaints makes the paint finish
            // before the timer thread moves on.
            if (repaintPending) {
                owner.repaint();
                owner.serviceRepaints();
            }
        }
    }

    /**
     * The editor's drawing helpers that no piece held: the zoomed picture and its grid, the blend
     * by the transparency setting blendAmount (0..100), and the commit of the scratch layer
     * screenImage (a black shape or text on white) into the picture, and the blank picture of a
     * new or reset canvas. Drawer keeps no state of its own, so init has nothing to set up.
     */
    static class Drawer {
        static void init() {
        }

        // Clears the whole picture buffer to the background colour colorB.
        static void reset() {
            if (indexedMode) {
                for (int x = 0; x < paletteIndices.length; x++)
                    for (int y = 0; y < paletteIndices[x].length; y++) paletteIndices[x][y] = (byte) colorB;
            }
            canvasGraphics.setColor(paletteToRgb(colorB));
            canvasGraphics.fillRect(0, 0, canvasImage.getWidth(), canvasImage.getHeight());
        }

        // The new picture's size is set: undo starts from the blank picture.
        static void resetView() {
            saveBackup();
        }

        // Mixes color over base: amount 0 gives color, 100 gives base.
        static int blendColors(int color, int base, int amount) {
            return rgbToPaletteIndexDithered((redof(color) * (100 - amount) + redof(base) * amount) / 100,
                    (greenof(color) * (100 - amount) + greenof(base) * amount) / 100,
                    (blueof(color) * (100 - amount) + blueof(base) * amount) / 100);
        }

        // Draws the w x h cells from picture cell (sx, sy) on as zoom x zoom squares at (x, y).
        static void draw(Graphics g, int x, int y, int w, int h, int sx, int sy) {
            int[] row = new int[w];
            for (int j = 0; j < h; j++) {
                if (!indexedMode) canvasImage.getRGB(row, 0, w, sx, sy + j, w, 1);
                for (int i = 0; i < w; i++) {
                    if (indexedMode) row[i] = paletteToRgb(paletteIndices[sx + i][sy + j]);
                    g.setColor(row[i]);
                    g.fillRect(x + i * zoom, y + j * zoom, zoom, zoom);
                }
            }
        }

        // Grey lines along the top and left edge of each zoomed cell of the same region; the
        // lines are the same whichever cell (sx, sy) the region starts at.
        static void drawGrid(Graphics g, int x, int y, int w, int h, int sx, int sy) {
            g.setColor(128, 128, 128);
            for (int i = 0; i < w; i++) g.drawLine(x + i * zoom, y, x + i * zoom, y + h * zoom - 1);
            for (int j = 0; j < h; j++) g.drawLine(x, y + j * zoom, x + w * zoom - 1, y + j * zoom);
        }

        // Every pixel of screenImage nearer black than white (the font's edges are drawn grey when
        // the host smooths them) becomes colorA in the picture.
        static void commitText() {
            copyLayer(colorA, 0);
        }

        // The same, with color blended over the picture by blendAmount.
        static void blendText(int color) {
            copyLayer(color, blendAmount);
        }

        static void copyLayer(int color, int amount) {
            int[] row = new int[gridWidth];
            for (int y = 0; y < gridHeight; y++) {
                screenImage.getRGB(row, 0, gridWidth, 0, y, gridWidth, 1);
                for (int x = 0; x < gridWidth; x++) {
                    if ((row[x] >> 16 & 255) + (row[x] >> 8 & 255) + (row[x] & 255) < 383) {
                        if (amount > 0) setSlot(x, y, blendColors(color, newSlot(x, y), amount));
                        else setSlot(x, y, color);
                        // In indexed mode setSlot writes only the index; canvasImage shows it.
                        if (indexedMode) fillPaletteRect(x, y, paletteIndices[x][y], 1, 1);
                    }
                }
            }
        }
    }

    static boolean gridEnabled = true;
    /**
     * Set by the edge handling in paint when the cursor jumps to the opposite side of the picture;
     * the marker pass then redraws the picture area because the view moved in one step.
     */
    static boolean cursorWrapped = false;
    static int blendAmount = 0;
    static int cornerRadius = 0;
    static boolean isTextMode = false;
    static String lastFileName = "";
    static boolean defaultSnapshotSize = false;
    static int currentTileId = 0;
    static boolean isFillMode = false;
    static boolean autoScale = true;
    static boolean isRecording = true;
    /**
     * Besides its own on/off setting, this gates the extra picture redraw while a drag is active
     * (see the marker pass in paint).
     */
    static boolean autoSaveEnabled = true;
    /**
     * While set, paint draws the title bar and the scroll bars; only the full-screen state of the
     * layout cycle clears it.
     */
    static boolean eraseMode = true;
    static int lastTileId = -1;
    static boolean fontFlag;
    static int scrollX = 0;
    static int brushSize = 3;
    static int startTileId;
    /**
     * Stays at least 1 after the handler that reads it back from scrollX; its dialog starts from
     * twice this value.
     */
    static int zoomLevel = 1;
    static Graphics canvasGraphics2;
    static int frameCounter;

    // device key codes
    // key codes sent by taps on the soft key bar
    static int middleSoftKey = -26;
    static int keyLoad = -59;
    static int keyPick = -60;
    static int keyDown = -61;
    static int keyLeft = -62;
    static int keyMenu = -12;
    static int keyFire = -11;
    static int leftSoftKey = -1;
    static int rightSoftKey = -4;
    static int keyAlt = -23;
    static int keyNum1 = -20;
    static int keyNum2 = -13;
    static int keyMode = -14;

    /**
     * Sent to keyPressed when the pointer taps or drags onto a grid cell, after viewOffsetX and cursorY
     * have been set to that cell.
     */
    static int cellTapKeyCode = 1599;
    /**
     * scrollX2 and hoverIndex are the preview draw position used when the picture is larger
     * than the preview area; a smaller picture is centred instead.
     */
    static int scrollX2 = 0;
    static int hoverIndex = 0;
    static int contentWidth = 0;
    static int contentHeight = 0;
    static boolean isMouseDown = false;
    static boolean isDoubleTap = false;
    static boolean isSelecting = false;
    static boolean autoClear = true;
    static boolean dragging = false;
    static boolean isEraser = true;
    static boolean showToolbar = true;
    static boolean isExporting = false;
    /**
     * Starts as a 1x1 placeholder. The comparator handler replaces it with a picture-sized copy of
     * canvasImage, and the flipped preview draws it.
     */
    static Image blankImage = Image.createImage( 1, 1 );
    static boolean isFlipped = false;
    /**
     * inToolMode and eraseMode together form a three-state layout: normal, with title bar, and full
     * screen (see the layout cycle in paint).
     */
    static boolean inToolMode = false;
    /**
     * Once set, paint shows only the lock screen, and RepaintTask keeps redrawing it. Nothing in
     * this method clears it.
     */
    static boolean repaintPending = false;
    static boolean highlightEnabled = false;
    static int drawX = 0;
    static int drawY = 0;
    static int clipX = 0;
    static int clipY = 0;
    static int clipWidth = 0;
    static int clipHeight = 0;
    static int coordinateMode = 0;
    /**
     * history, markY and colorHistory are parallel arrays filled up to memoryUsed. The add-marker
     * handlers refuse a 101st entry, so their length of 100 is the limit. colorHistory holds the
     * marker kind 1, 2 or 3 set by those handlers.
     */
    static int[] history = new int[100];
    static int[] markY = new int[100];
    static int[] colorHistory = new int[100];
    /**
     * Number of valid entries in history, markY and colorHistory, from 0 to 100.
     */
    static int memoryUsed = 0;
    static boolean isTapHandled = false;
    static int defaultWidth = 64;
    static int defaultHeight = 64;
    static boolean isShowRulers = true;
    static Random random = new Random();
    static Image screenImage;
    /**
     * Requests a full editor redraw in the current paint. Handlers that leave the canvas clear it
     * so nothing is drawn over the next screen.
     */
    static boolean dirty;
    static boolean dirtyFlag;
    static boolean isBrushChanged;
    static boolean isMenuOpen;
    static boolean isHelpShown;
    static boolean isRefreshing;
    static boolean isReadyForInput;
    static boolean isPrinting;
    static boolean isCropping;
    static boolean isTimerRunning;
    /**
     * Screen pixels per picture pixel. View sizes are divided by it; for example, (176 - 8) / 2 =
     * 84 visible picture columns at zoom 2.
     */
    static int zoom = 1;
    static int prevMode;
    static int savedMode;
    static int startX;
    static int colorIndexTemp;
    static int anchorX2;
    static int anchorY2;
    static int lastColor;
    static int brushIndex;
    static int fontHeight;
    static int savedZoom;
    static int savedDivisor;
    /**
     * Number of shape points stored so far: 0 none, 1 start point, 2 two triangle corners.
     */
    static int markerCount;
    static int moveStep;
    int offsetX;
    int offsetY;
    static boolean brushDown = false;
    static boolean busy;
    static boolean isSaveAllowed;
    static boolean isDebug;
    static boolean hasSelection = false;
    static boolean holdRepeat = false;
    static int holdCount = 0;
    static String pendingAction = "";
    static boolean inTextMode = false;
    static boolean flagDl;
    static boolean isBackground;
    static boolean isModified;
    static String caption = "";
    static String exportPath = "";
    static int zoomIndex = 0;
    static int offsetX2 = 0;
    static int pathIndex;
    static boolean isTextCursorOn = false;
    static boolean isLongPress = false;
    /**
     * Requests a redraw of only the tool icon area and indicators; paint clears it after drawing.
     */
    static boolean changed = false;
    /**
     * actionA and actionB defer MenuState work into paint. A busy icon is drawn first, and each
     * flag is cleared before its call.
     */
    static boolean actionA = false;
    static boolean actionB = false;
    static boolean[] keyPressedFlags = new boolean[2050];

    // images of icons, cursors, etc
    static Image logoImage;
    static Image[] buttonImages3 = new Image[3];
    static Image[] buttonImages = new Image[3];
    static Image[] buttonImages2 = new Image[2];
    static Image[] buttonImages4 = new Image[1];
    static Image[] selectIcons = new Image[1];

    /**
     * colorA and colorB are the two drawing colours. One label swaps them, and the two fill
     * labels paint the whole picture with one or the other.
     */
    // colors to be assigned to tools
    static int colorA;
    static int colorB;
    static int imageWidth;
    static int paddedWidth;
    static int imageHeight;
    static int paddedHeight;
    /**
     * Addressed [x][y], column first. Each byte is an index into palette and is read through
     * toUnsignedByte, so values 128..255 stored as negative bytes still index 128..255.
     */
    static byte[][] paletteIndices;
    // some matrixes for painting functions
    static byte[][] brushMask;
    static int[][] layerIndices;
    static byte[][] pixelUndo;
    static byte[][] sourceMap;
    /**
     * Gates both paste labels and the mosaic label; when it is false they show an error instead.
     */
    static boolean hasAlpha;
    static int patchWidth;
    static int patchHeight;
    static Image snapshotImage;
    static Image pixelImage;
    // color palettes (16*16*3, 768 max)
    /**
     * Three bytes per palette entry, with entry i at i*3 .. i*3+2; 256 entries × 3 bytes = 768.
     */
    static byte[] paletteData = new byte[768];
    static byte[] palette2;
    static byte[] paletteBackup = new byte[768];
    static byte[] byteScratch = new byte[1];
    static byte[] intScratch = new byte[4];
    /**
     * Picture image at one image pixel per picture pixel (cellSize 1 in the copy handlers). The
     * copy handlers update it together with paletteIndices so the two stay in step.
     */
    static Image canvasImage;
    static Graphics canvasGraphics;
    static Graphics pixelGraphics;
    static Graphics overlayGraphics;
    static boolean ditherEnabled = false;
    static boolean antialiasEnabled = true;
    static boolean isSwapped = false;
    // color depth: true = indexed/palettes, false = 32bit
    static boolean indexedMode;
    /**
     * gridLeft and lineHeight are the screen position of the view's first column and row. The
     * layout cycle sets them to 4 and fontHeight + 6, or to 0 and 0 in full screen.
     */
    static int gridLeft = 4;
    static int lineHeight = 18;
    static int gridPanelWidth;
    static int gridPanelHeight;
    static int mousePosX;
    static int mousePosY;
    /**
     * viewOffsetX/Y is the cursor inside the view and anchorX3/anchorY3 is the view origin in the
     * picture. The cursor's picture position is their sum, which is what markers and the region
     * test use.
     */
    static int viewOffsetX;
    static int cursorY;
    /**
     * anchorX/Y copies the cursor position at the end of each paint in which changed is not set;
     * the edge scrolling and the split handler also clamp it.
     */
    static int anchorX;
    static int anchorY;
    static int anchorX3;
    static int anchorY3;
    static int gestureX;
    static int dragOffset;
    static int rangeStart;
    static int rangeEnd;
    static int selectionCount;
    static int lastTool;
    static int zoomSteps;
    static int selectedIndex;
    static int defaultSize;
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
    static int colorScanX;
    static int rowIndex;
    static String menuLabel;
    static byte rowStrideByte;
    static byte fileSizeByte;
    /**
     * Picture size in cells. Every loop over the picture runs x < gridWidth and y < gridHeight over
     * paletteIndices.
     */
    static int gridHeight = 1;
    static int gridWidth = 1;
    static int bmpHeight = 0;
    static int bmpWidth = 0;
    /**
     * gridLeft2/gridBottom are how many picture pixels fit in the window at the current zoom.
     * viewWidth/viewHeight are how many are shown, which the split handler limits to the picture
     * size.
     */
    static int gridLeft2;
    static int gridBottom;
    static int viewWidth;
    static int viewHeight;
    /**
     * pivotX/pivotY and regionWidth/regionHeight describe the selected region in picture pixels.
     * Origin 0,0 with the full picture size means no selection, and then no region frame is drawn.
     */
    static int pivotX;
    static int pivotY;
    static int regionWidth;
    static int regionHeight;
    static int savedPivotX;
    static int savedPivotY;
    static int savedBaseWidth;
    static int savedBaseHeight;
    byte toolStyle;
    static int canvasWidth;
    static int canvasHeight;
    static int viewportWidth;
    static int viewportHeight;
    static int itemHeight;
    static String statusText;
    static String infoText = "";
    static String pathText = "";
    static String dialogText2 = "";
    static byte[] bmpHeader = new byte[350];
    int brushAlpha = 255, fillGreen = 0, fillBlue = 0, emptyRed = 255,
        emptyGreen = 0, emptyBlue = 0;
    static int seedTime;
    static int frameCount = 0;
    static int selectionMode = 0;
    /**
     * Canvas size as seen by the last paint; paint compares these with getWidth/getHeight to detect
     * a resize.
     */
    static int lastWidth;
    static int lastHeight;
    static int[] colorTable;
    static int[] colorCache;
    static int[] colorOrder;
    static int activeColor;
    /**
     * -1 means no row is cached.
     */
    static int cachedRow = -1, cachedOverlayRow = -1,
        activeLayer = -1, activeFrame = -1;
    static int[] selectedIndexBuf = new int[1];
    static boolean isLayerVisible = false, isGridDrawn = false,
        columnCacheValid = false, isPanning = false;
    static int clickCount = 0;
    static int activeIndex;
    static byte brushRadius;
    /**
     * -1 makes the first cursor position always count as new.
     */
    static int lastX = -1;
    static int lastY = -1;
    int byteCount, bandWidth, bandHeight, bandOffset, bandCount, bandIndex,
        bandStart;
    static int selectedTool = -1;
    Timer repaintTimer = new Timer();
    RepaintTask repaintTask;
    /**
     * Also used as the batch transparent index. 300 lies outside 0..255 and goes together with
     * showValue false, meaning no transparent colour.
     */
    static int repaintDelay = 300;
    /**
     * Set in the frame after a resize and consumed by the next paint, which forces one more full
     * redraw.
     */
    static boolean isRepaintScheduled = false;
    public boolean isReady = false;
    int cursorState;
    boolean drawMode = true;
    Timer keyTimer;
    KeyRepeatTask keyRepeatTask;
    static int pendingKey = 0;
    /**
     * Gate for KeyRepeatTask. paint sets it at the end of a frame and the task clears it before
     * each synthetic key, so at most one repeated key follows each completed frame.
     */
    static boolean isKeyRepeating = false;
    static boolean isBusyDrawing = false;
    /**
     * Counts timer repeats of the held key. It is reset to 0 when acceleration does not apply and
     * pinned at 60 at full speed.
     */
    static int repeatCount;

    public AppState() {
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
            TallaVex.quit();
        }
    }

    static void resize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        canvasWidth = width;
        canvasHeight = height;
        lastWidth = viewportWidth;
        lastHeight = viewportHeight;
        StartupCanvas.layoutWidth = viewportWidth;
        StartupCanvas.layoutHeight = viewportHeight;
        // With introTapped set, the screen is split in two. In portrait the canvas takes the top
        // half. For example, 240x320 gives canvasHeight 160, panelHeight 40, panelWidth 60 and panelSpan
        // 160. In landscape the canvas takes the left half. For example, 320x240 gives canvasWidth
        // 160, panelHeight 60, panelWidth 40 and panelSpan 240.
        if (StartupCanvas.introTapped) {
            if (StartupCanvas.layoutHeight >= StartupCanvas.layoutWidth) {
                canvasHeight = viewportHeight / 2;
                StartupCanvas.panelHeight = viewportHeight / 8;
                StartupCanvas.panelWidth = viewportWidth / 4;
                PaintWidgets.cellWidth = StartupCanvas.panelWidth;
                PaintWidgets.cellHeight = StartupCanvas.panelHeight;
                StartupCanvas.panelSpan = viewportHeight - StartupCanvas.panelHeight * 4;
                PaintWidgets.defaultCell = StartupCanvas.panelSpan;
            } else {
                canvasWidth = viewportWidth / 2;
                StartupCanvas.panelHeight = viewportHeight / 4;
                StartupCanvas.panelWidth = viewportWidth / 8;
                PaintWidgets.cellWidth = StartupCanvas.panelWidth;
                PaintWidgets.cellHeight = StartupCanvas.panelHeight;
                StartupCanvas.panelSpan = viewportHeight;
                PaintWidgets.defaultCell = StartupCanvas.panelSpan;
            }
        }
        StartupCanvas.screenWidth = canvasWidth;
        StartupCanvas.screenHeight = canvasHeight;
        PaintWidgets.screenWidth = canvasWidth;
        PaintWidgets.screenHeight = canvasHeight;
        // 8 pixels of side margin, two text lines and 12 pixels of vertical margin are kept. For
        // example, a canvas of 240 at zoom 2 gives (240 - 8) / 2 = 116 cells.
        gridLeft2 = (canvasWidth - 8) / zoom;
        viewWidth = (canvasWidth - 8) / zoom;
        gridBottom = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 6 - 6)
        / zoom;
        viewHeight = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 6 - 6)
        / zoom;
        AboutCanvas.screenWidth = canvasWidth;
        AboutCanvas.screenHeight = canvasHeight;
        MenuCanvas2.screenWidth = canvasWidth;
        MenuCanvas2.screenHeight = canvasHeight;
        ToolGridCanvas.canvasWidth = canvasWidth;
        ToolGridCanvas.canvasHeight = canvasHeight;
        ModeSelectCanvas.screenWidth = canvasWidth;
        ModeSelectCanvas.screenHeight = canvasHeight;
        MenuCanvas3.canvasWidth = canvasWidth;
        MenuCanvas3.canvasHeight = canvasHeight;
        if (!inToolMode) {
            gridLeft2 = (canvasWidth - 8) / zoom;
            viewWidth = (canvasWidth - 8) / zoom;
            gridBottom = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 6 - 6)
            / zoom;
            viewHeight = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 6 - 6)
            / zoom;
        } else if (eraseMode) {
            gridLeft2 = (canvasWidth - 8) / zoom;
            viewWidth = gridLeft2;
            gridBottom = (canvasHeight - 8 - PaintWidgets.fontHeightSmall())
            / zoom;
            viewHeight = gridBottom;
        } else {
            gridLeft2 = canvasWidth / zoom;
            viewWidth = gridLeft2;
            gridBottom = canvasHeight / zoom;
            viewHeight = gridBottom;
        }
        // Runs last, after every layout class has received the new size.
        centerView();
    }

    static void allocateBuffers() {
        frameCounter = 0;
        fontHeight = PaintWidgets.fontHeightSmall();
        seedTime = (int) (1 + System.currentTimeMillis() * 2);
        isCropping = false;
        prevMode = 0;
        if (indexedMode) {
            colorA = 0;
            colorB = -1;
        } else {
            colorA = makeColor(255, 0, 0, 0); // opaque black
            colorB = makeColor(255, 255, 255, 255); // opaque white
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
        dirty = true;
        viewOffsetX = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        anchorX3 = 0;
        anchorY3 = 0;
        selectedIndex = 0;
        zoomOriginX = 0;
        zoomOriginY = 0;
        flashCounter = 0;
        dirtyFlag = false;
        defaultSize = 180;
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
        lineHeight = PaintWidgets.fontHeightSmall() + 5;

        // Rounds up to a multiple of 8. For example, 50 becomes 56.
        if (imageWidth % 8 == 0) {
            paddedWidth = imageWidth;
        } else {
            paddedWidth = (imageWidth / 8 + 1) * 8;
        }
        if (imageHeight % 8 == 0) {
            paddedHeight = imageHeight;
        } else {
            paddedHeight = (imageHeight / 8 + 1) * 8;
        }

        pivotX = 0;
        pivotY = 0;
        regionWidth = gridWidth;
        regionHeight = gridHeight;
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
            paletteIndices = new byte[imageWidth][imageHeight];
            pixelUndo = new byte[imageWidth][imageHeight];
            sourceMap = new byte[imageWidth][imageHeight];
            initDefaultPalette();
        } else {
            paletteIndices = null;
            pixelUndo = null;
            sourceMap = null;
            pixelImage = Image.createImage(imageWidth, imageHeight);
        }
        // The render image covers the padded size. Only the bitmap area is filled explicitly; a
        // new mutable MIDP image already starts white.
        screenImage = Image.createImage(paddedWidth, paddedHeight);
        Graphics ig = screenImage.getGraphics();
        ig.setColor(0xffffff);
        ig.fillRect(0, 0, imageWidth, imageHeight);
        canvasImage = Image.createImage(imageWidth, imageHeight);
        canvasGraphics = canvasImage.getGraphics();
        canvasGraphics.setColor(paletteToRgb(colorB));
        canvasGraphics.fillRect(0, 0, imageWidth, imageHeight);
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
        savedPivotX = pivotX;
        savedPivotY = pivotY;
        savedBaseWidth = regionWidth;
        savedBaseHeight = regionHeight;
        // pixelUndo must have the same dimensions as paletteIndices, or the row copies fail.
        if (indexedMode) {
            System.arraycopy(paletteData, 0, paletteBackup, 0, paletteData.length);
            for (int a = 0; a < paletteIndices.length; a++) {
                System.arraycopy(paletteIndices[a], 0, pixelUndo[a], 0, paletteIndices[a].length);
            }
        } else
            pixelGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Exchanges the current picture, geometry and mode with the saved copy. Calling this twice
     * restores the starting state.
     */
    static void restoreUndo() {
        int a = gridWidth;
        gridWidth = savedZoom;
        savedZoom = a;
        a = gridHeight;
        gridHeight = savedDivisor;
        savedDivisor = a;
        a = regionWidth;
        regionWidth = savedBaseWidth;
        savedBaseWidth = a;
        a = regionHeight;
        regionHeight = savedBaseHeight;
        savedBaseHeight = a;
        a = pivotX;
        pivotX = savedPivotX;
        savedPivotX = a;
        a = pivotY;
        pivotY = savedPivotY;
        savedPivotY = a;
        a = prevMode;
        prevMode = savedMode;
        savedMode = a;
        // The visible area is the whole grid when the grid fits in the view, otherwise the view
        // size.
        if (gridWidth < gridLeft2 + 1) {
            viewWidth = gridWidth;
        } else {
            viewWidth = gridLeft2;
        }
        if (gridHeight < gridBottom + 1) {
            viewHeight = gridHeight;
        } else {
            viewHeight = gridBottom;
        }
        if (indexedMode) {
            // brushMask is reallocated on every swap and serves as the temporary for a three-way
            // exchange of the rows.
            brushMask = new byte[paletteIndices.length][paletteIndices[0].length];
            for (a = 0; a < paletteIndices.length; a++) {
                System.arraycopy(paletteIndices[a], 0, brushMask[a], 0, paletteIndices[a].length);
                System.arraycopy(pixelUndo[a], 0, paletteIndices[a], 0, pixelUndo[a].length);
                System.arraycopy(brushMask[a], 0, pixelUndo[a], 0, brushMask[a].length);
            }
            // The palette is exchanged the same way, through palette2.
            palette2 = new byte[768];
            System.arraycopy(paletteData, 0, palette2, 0, paletteData.length);
            System.arraycopy(paletteBackup, 0, paletteData, 0, paletteBackup.length);
            System.arraycopy(palette2, 0, paletteBackup, 0, palette2.length);
        } else {
            Image tempImage;
            // In 32-bit mode, the exchange goes through a temporary image of the bitmap size.
            tempImage = Image.createImage(imageWidth, imageHeight);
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
    static int makeColor(int alpha, int red, int green, int blue) {
        return clampChannel(blue) + (clampChannel(green) << 8)
            + (clampChannel(red) << 16) + (clampChannel(alpha) << 24);
    }

    static int clampChannel(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * Returns the view state to its defaults without touching the pixels.
     */
    static void resetCanvas(boolean redraw) {
        if (indexedMode) {
            colorA = 0;
            colorB = -1;
        } else {
            colorA = makeColor(255, 0, 0, 0); // opaque black
            colorB = makeColor(255, 255, 255, 255); // opaque white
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
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        anchorX3 = 0;
        anchorY3 = 0;
        selectedIndex = 0;
        zoomOriginX = 0;
        zoomOriginY = 0;
        flashCounter = 0;
        inTextMode = false;

        if (gridWidth < gridLeft2 + 1) {
            viewWidth = gridWidth;
        } else {
            viewWidth = gridLeft2;
        }

        if (gridHeight < gridBottom + 1) {
            viewHeight = gridHeight;
        } else {
            viewHeight = gridBottom;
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
            ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);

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
        pivotX = 0;
        pivotY = 0;
        regionWidth = gridWidth;
        regionHeight = gridHeight;
    }

    // on Siemens phones, a name without a drive prefix is placed under the file root
    static String resolvePath(String name) {
        String path = name;
        // A name whose characters 1 and 2 are ":/", such as "0:/pic.bmp", already has a drive and
        // is left alone.
        if ((StartupCanvas.deviceModel == "-=Siemens=-" & !path.equals(""))
            && !path.substring(1, 3).equals(":/")) {
            // prevMode below 2 uses the current folder and prevMode 2 uses the Animations folder.
            // Any other mode leaves the name unchanged. For example, "pic.bmp" becomes rootPath +
            // "/" + folder + "/pic.bmp".
            if (prevMode < 2) {
                path = FileFacade.rootPrefix + "/" + StartupCanvas.appFolder() + "/" + path;
            }
            if (prevMode == 2) {
                path = FileFacade.rootPrefix + "/Animations/" + path;
            }
        }
        return path;
    }

    // reduces the picture to black and white, with a checkerboard for mid tones
    static void prepareMode() {
        if (indexedMode) {
            // The backup is taken first so that restoreUndo can restore the colour picture.
            saveBackup();
            for (int x = 0; x < gridWidth; x++) {
                for (int y = 0; y < gridHeight; y++) {
                    int level = brightness(paletteIndices[x][y]);
                    int threshold = 28;
                    // Levels below 100 become 0 and levels of 156 or more become -1. Levels from
                    // 100 to 155 alternate between the two by pixel position.
                    if (level < 128 - threshold) {
                        paletteIndices[x][y] = 0;
                    } else if ((level < 128 + threshold)
                        & ((y * gridWidth + x) % 2 == (y * gridWidth + x) / gridWidth % 2)) {
                        paletteIndices[x][y] = 0;
                    } else {
                        paletteIndices[x][y] = -1;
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

    static boolean modified = false;
    int counter;

    static void commitRegion() {
        Graphics g = canvasImage.getGraphics();
        if (indexedMode) {
            int y = 0;
            int x = 0;
            // Snapshot of the indices, so the crop below reads every source cell from the
            // unmodified copy. brushMask is overwritten here and released afterwards.
            brushMask = new byte[paletteIndices.length][paletteIndices[0].length];
            for (int i2 = 0; i2 < paletteIndices.length; i2++) {
                for (int len = 0; len < paletteIndices[i2].length; len++) brushMask[i2][len] = paletteIndices[i2][len];
            }
            // Moves the regionWidth x regionHeight region at (pivotX, pivotY) to the top-left. The
            // arrays and the image keep their old size.
            for (y = 0; y < regionHeight; ++y) {
                for (x = 0; x < regionWidth; x++) {
                    paletteIndices[x][y] = brushMask[pivotX + x][pivotY + y];
                    g.setColor(paletteToRgb(paletteIndices[x][y]));
                    g.fillRect(x, y, 1, 1);
                }
            }
            brushMask = null;
        } else {
            // True color: the region is read from canvasImage and drawn back at 0,0 of the same
            // image. This needs a mutable image.
            int[] iArr = new int[regionWidth * regionHeight];
            canvasImage.getRGB(iArr, 0, regionWidth, pivotX, pivotY, regionWidth, regionHeight);
            g.drawRGB(iArr, 0, regionWidth, 0, 0,
                    regionWidth, regionHeight, false);
            iArr = null;
        }
        pivotX = 0;
        pivotY = 0;
        // From here on the image counts as the region's size, and pixels beyond it are ignored.
        gridWidth = regionWidth;
        gridHeight = regionHeight;
        // The visible area is the smaller of the image and gridLeft2 x gridBottom.
        if (gridWidth < gridLeft2 + 1) {
            viewWidth = gridWidth;
        } else {
            viewWidth = gridLeft2;
        }
        if (gridHeight < gridBottom + 1) {
            viewHeight = gridHeight;
        } else {
            viewHeight = gridBottom;
        }
        // Cursor and scroll go back to the origin, so they cannot point outside the smaller image.
        viewOffsetX = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        anchorX3 = 0;
        anchorY3 = 0;
    }

    static int packRgb(int r, int g, int b) {
        // Packs channels as 0xRRGGBB, e.g. (255, 0, 0) gives 16711680. Channels above 255 carry
        // into the next one.
        return b + g * 256 + r * 65536;
    }

    static int unsigned(int i) {
        if (i < 0) {
            i += 256;
        }
        return i;
    }

    static int toUnsignedByte(int i) {
        // Negative bytes are mapped to 128..255 only in indexed mode. In true color the value
        // passes through unchanged.
        return indexedMode && i < 0 ? i + 256 : i;
    }

    static int paletteToRgb(int i) {
        if (indexedMode) {
            // Palette entry n is stored as R, G, B at bytes 3n..3n+2. Index 2 reads bytes 6, 7 and
            // 8.
            return toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 2]) + toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 1]) * 256 + toUnsignedByte(paletteData[toUnsignedByte(i) * 3]) * 65536;
        }
        return i;
    }

    static int invertPaletteRgb(int i) {
        // Each channel becomes 255 - c, e.g. entry (255, 128, 0) gives (0, 127, 255), which is
        // 0x007FFF.
        return 255 - toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 2]) + (255 - toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 1])) * 256 + (255 - toUnsignedByte(paletteData[toUnsignedByte(i) * 3])) * 65536;
    }

    // cyan on reddish colors, red on everything else
    static int contrastColor(int i) {
        int i2 = 0;
        int i3;
        if (indexedMode) {
            // Reddish means R above 127 while G and B are both below 128.
            if (((toUnsignedByte(paletteData[toUnsignedByte(i) * 3]) > 127 ? 1 : 0) & (toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 1]) < 128 ? 1 : 0) & (toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 2]) < 128 ? 1 : 0)) != 0) {
                i3 = packRgb(0, 255, 255);
            } else {
                i3 = packRgb(255, 0, 0);
            }
        } else {
            i3 = ((i & 16711680) >> 16 > 127 ? 1 : 0) & ((i & 65280) >> 8 < 128 ? 1 : 0);
            if ((i3 & ((i & 255) < 128 ? 1 : 0)) != 0) {
                i2 = makeColor(0, 0, 255, 255);
            } else {
                i2 = makeColor(0, 255, 0, 0);
            }
            i3 = i2;
        }
        return i3;
    }

    static int brightness(int i) {
        i = toUnsignedByte(i);
        // Integer mean of the three channels, e.g. (255, 0, 0) gives 85.
        return (toUnsignedByte(paletteData[i * 3]) + toUnsignedByte(paletteData[i * 3 + 1]) + toUnsignedByte(paletteData[i * 3 + 2])) / 3;
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    static void setSlot(int x, int y, int color) {
        if (indexedMode) {
            // Only the index array is written here and canvasImage is left as it was, so callers
            // must follow with fillPaletteRect for the change to show.
            paletteIndices[x][y] = (byte) (color % 256);
        } else {
            canvasGraphics.setColor(color);
            canvasGraphics.fillRect(x, y, 1, 1);
        }
    }

    /**
     * Enabling sets the cached row to -1 so the next read reloads it. setSlot does not reset this
     * cache, so re-enable it after writes to avoid stale colors.
     */
    static void setRowCacheEnabled(boolean enabled) {
        if (enabled) {
            cachedRow = -1;
            isLayerVisible = true;
        } else {
            isLayerVisible = false;
        }
    }

    static void setColumnCacheEnabled(boolean enabled) {
        if (enabled) {
            activeFrame = -1;
            columnCacheValid = true;
        } else {
            columnCacheValid = false;
        }
    }

    static void setOverlayRowCacheEnabled(boolean enabled) {
        if (enabled) {
            cachedOverlayRow = -1;
            isGridDrawn = true;
        } else {
            isGridDrawn = false;
        }
    }

    static int newSlot(int x, int y) {
        if (indexedMode) {
            return toUnsignedByte(paletteIndices[x][y]);
        }
        // The row cache wins over the column cache. colorTable must hold gridWidth entries and
        // colorOrder gridHeight entries.
        if (isLayerVisible) {
            if (cachedRow != y) {
                canvasImage.getRGB(colorTable, 0, gridWidth, 0, y, gridWidth, 1);
                cachedRow = y;
            }
            return colorTable[x];
        }
        if (columnCacheValid) {
            if (activeFrame != x) {
                canvasImage.getRGB(colorOrder, 0, 1, x, 0, 1, gridHeight);
                activeFrame = x;
            }
            return colorOrder[y];
        }
        canvasImage.getRGB(colorTable, 0, 1, x, y, 1, 1);
        return colorTable[0];
    }

    static void setPixelValue(int x, int y, int value) {
        if (indexedMode) {
            // Indexed values are kept as bytes, so only 0..255 survive; getPixelValue reads them
            // back unsigned.
            brushMask[x][y] = (byte) value;
        } else {
            layerIndices[x][y] = value;
        }
    }

    static int getPixelValue(int x, int y) {
        if (indexedMode) {
            return toUnsignedByte(brushMask[x][y]);
        }
        return layerIndices[x][y];
    }

    /**
     * Allocates only the buffer for the current mode. Switching mode afterwards leaves the other
     * buffer null.
     */
    static void allocatePixels(int width, int height) {
        if (indexedMode) {
            brushMask = new byte[width][height];
        } else {
            layerIndices = new int[width][height];
        }
    }

    static void releasePixels() {
        brushMask = null;
        layerIndices = null;
    }

    static void setOverlayPixel(int x, int y, int color) {
        if (indexedMode) {
            sourceMap[x][y] = (byte) (color % 256);
        } else {
            overlayGraphics.setColor(color);
            overlayGraphics.fillRect(x, y, 1, 1);
        }
    }

    static int getOverlayPixel(int x, int y) {
        if (indexedMode) {
            return toUnsignedByte(sourceMap[x][y]);
        }
        if (isGridDrawn) {
            if (cachedOverlayRow != y) {
                // colorCache must hold at least patchWidth entries.
                snapshotImage.getRGB(colorCache, 0, patchWidth, 0, y, patchWidth, 1);
                cachedOverlayRow = y;
            }
            return colorCache[x];
        }
        snapshotImage.getRGB(colorCache, 0, 1, x, y, 1, 1);
        return colorCache[0];
    }

    public int invertColor(int i) {
        // The indexed result is 255 - i, e.g. 10 gives 245. In true color, 0xFFFFFF - i flips each
        // channel with no borrow for i in 0..0xFFFFFF, e.g. 0x102030 gives 0xEFDFCF.
        return indexedMode ? 255 - i : 16777215 - i;
    }

    // the brush shape is a bit mask over a (2r+1) x (2r+1) square
    static void drawCursor(Graphics g, int x, int y, int scale) {
        for (int i = -brushRadius; i < brushRadius + 1; i++) {
            for (int j = -brushRadius; j < brushRadius + 1; j++) {
                // Bit (i + r) + (j + r) * (2r + 1) of activeIndex marks the cell at (i, j). For r
                // = 1 the centre is bit 4 of 9. A radius of 2 uses 25 bits; the int holds 32, so
                // larger radii do not fit.
                if (((activeIndex >> i + brushRadius + (j + brushRadius) * (brushRadius * 2 + 1)) & 1) == 1) {
                    g.fillRect((x + i) * scale, (y + j) * scale, scale, scale);
                }
            }
        }
    }

    public void drawMarkersFrame(Graphics g) {
        int viewX = anchorX;
        int viewY = anchorY;
        if (!busy) {
            // Inverts the pixel under the cursor once per new position. Without the lastX/lastY
            // guard every repaint would flip it back and forth.
            if (selectedIndex == 2 && ((lastX != viewOffsetX + anchorX3) | (lastY != cursorY + anchorY3))) {
                resetPivot();
                setSlot((viewOffsetX + anchorX3), (cursorY + anchorY3), invertColor(newSlot((viewOffsetX + anchorX3), (cursorY + anchorY3))));
                // Mirrors the new index into canvasImage, because setSlot alone does not redraw
                // it in indexed mode.
                if (indexedMode) {
                    fillPaletteRect(viewOffsetX + anchorX3, cursorY + anchorY3, paletteIndices[(viewOffsetX + anchorX3)][(cursorY + anchorY3)], 1, 1);
                }
                lastX = viewOffsetX + anchorX3;
                lastY = cursorY + anchorY3;
            }
            if (selectedIndex == 1 & brushDown) {
                resetPivot();
                if (blendAmount > 0) {
                    setSlot((viewOffsetX + anchorX3), (cursorY + anchorY3), Drawer.blendColors(colorA, newSlot((viewOffsetX + anchorX3), (cursorY + anchorY3)), blendAmount));
                } else {
                    setSlot((viewOffsetX + anchorX3), (cursorY + anchorY3), colorA);
                    if (indexedMode) {
                        fillPaletteRect(viewOffsetX + anchorX3, cursorY + anchorY3, paletteIndices[(viewOffsetX + anchorX3)][(cursorY + anchorY3)], 1, 1);
                    }
                }
            }
        }
        // 32x32 images are shown as four 16x16 quadrants with a 3 pixel gap
        if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) {
            if (viewX < 16) {
                offsetX = 0;
            } else {
                offsetX = 3;
            }
            if (viewY < 16) {
                offsetY = 0;
            } else {
                offsetY = 3;
            }
        } else {
            offsetX = 0;
            offsetY = 0;
        }
        int imageX = anchorX + anchorX3;
        int imageY = anchorY + anchorY3;
        // Keeps the redraw inside the editing area, widened by the 3 pixel quadrant gap.
        g.clipRect(gridLeft, lineHeight, offsetX + viewWidth * zoom, offsetY + viewHeight * zoom);
        // Redraws only the (2r+1) square around the previous view position, and is skipped while
        // dragging, after wrapping, or with markers pending under auto-save.
        if (((!(autoSaveEnabled & markerCount > 0 & !isSwapped) ? 1 : 0) & (!cursorWrapped ? 1 : 0) & (!dragging ? 1 : 0)) != 0) {
            for (int dx = -brushRadius; dx < brushRadius + 1; dx++) {
                for (int dy = -brushRadius; dy < brushRadius + 1; dy++) {
                    // Skips brush cells that fall outside the image.
                    if (((imageX + dx < gridWidth ? 1 : 0) & (imageY + dy < gridHeight ? 1 : 0) & (imageX + dx > -1 ? 1 : 0)
                            & (imageY + dy > -1 ? 1 : 0)) != 0) {
                        int color;
                        if (indexedMode) {
                            color = paletteToRgb(paletteIndices[imageX + dx][imageY + dy]);
                        } else {
                            color = newSlot(imageX + dx, imageY + dy);
                        }
                        g.setColor(color);
                        g.fillRect(gridLeft + (viewX + dx) * zoom + offsetX, lineHeight + (viewY + dy) * zoom + offsetY, zoom, zoom);
                    }
                }
            }
        }
        if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) {
            if (viewOffsetX < 16) {
                offsetX = 0;
            } else {
                offsetX = 3;
            }
            if (cursorY < 16) {
                offsetY = 0;
            } else {
                offsetY = 3;
            }
            if (gridEnabled & zoom > 1) {
                Drawer.drawGrid(g, gridLeft, lineHeight, 16, 16, 0, 0);
                // Each lower or right quadrant starts 3 + 16 * zoom pixels further on.
                Drawer.drawGrid(g, gridLeft + 3 + 16 * zoom, lineHeight + 3 + 16 * zoom, 16, 16, 16, 16);
                Drawer.drawGrid(g, gridLeft + 3 + 16 * zoom, lineHeight, 16, 16, 16, 0);
                Drawer.drawGrid(g, gridLeft, lineHeight + 3 + 16 * zoom, 16, 16, 0, 16);
            }
        } else {
            if (gridEnabled & zoom > 1) {
                Drawer.drawGrid(g, gridLeft, lineHeight, viewWidth, viewHeight, anchorX3, anchorY3);
            }
            drawOverlay(g, gridLeft, lineHeight, viewWidth, viewHeight, anchorX3, anchorY3, zoom);
            offsetX = 0;
            offsetY = 0;
        }
        if (!dragging) {
            // The cursor uses a contrast color to the pixel under it, so it stays visible on any
            // color.
            g.setColor(contrastColor(newSlot(viewOffsetX + anchorX3, cursorY + anchorY3)));
            for (int i5 = -brushRadius; i5 < brushRadius + 1; i5++) {
                for (int i6 = -brushRadius; i6 < brushRadius + 1; i6++) {
                    if (((viewOffsetX + i5 < viewWidth ? 1 : 0) & (cursorY + i6 < viewHeight ? 1 : 0) & (viewOffsetX + i5 > -1 ? 1 : 0) & (cursorY + i6 > -1 ? 1 : 0)) != 0 && (((activeIndex >> (i5 + brushRadius + (i6 + brushRadius) * (brushRadius * 2 + 1))) & 1) == 1)) {
                        g.fillRect(gridLeft + (viewOffsetX + i5) * zoom + offsetX, lineHeight + (cursorY + i6) * zoom + offsetY, zoom, zoom);
                    }
                }
            }
        }
        if (markerCount > 0) {
            offsetX = 0;
            offsetY = 0;
            if (isMenuOpen) {
                if (startX > 15) {
                    offsetX = 3;
                }
                if (colorIndexTemp > 15) {
                    offsetY = 3;
                }
            }
            g.setColor(contrastColor(newSlot(startX, colorIndexTemp)));
            // Markers hold image coordinates. Subtracting the scroll gives screen cells.
            g.fillRect(gridLeft + startX * zoom + offsetX - anchorX3 * zoom, lineHeight + colorIndexTemp * zoom + offsetY - anchorY3 * zoom, zoom, zoom);
            if (markerCount == 2) {
                offsetX = 0;
                offsetY = 0;
                if (isMenuOpen) {
                    if (anchorX2 > 15) {
                        offsetX = 3;
                    }
                    if (anchorY2 > 15) {
                        offsetY = 3;
                    }
                }
                g.setColor(contrastColor(newSlot(anchorX2, anchorY2)));
                g.fillRect(gridLeft + anchorX2 * zoom + offsetX - anchorX3 * zoom, lineHeight + anchorY2 * zoom + offsetY - anchorY3 * zoom, zoom, zoom);
            }
        }
        // Restores the full clip before the status bar is drawn.
        g.setClip(0, 0, canvasWidth, canvasHeight);
        int iWidth = buttonImages2[0].getWidth() / 5;
        if (!inToolMode) {
            g.setColor(196, 196, 196);
            g.fillRect(2, canvasHeight - 2 - fontHeight, canvasWidth - 7 - iWidth - iWidth - 11 - 2, fontHeight + 1);
            // coordinateMode is added to the displayed coordinates only, e.g. with 1 the pixel 0;0
            // shows as 1;1.
            PaintWidgets.drawTextSmall(g, new StringBuffer(String.valueOf(Integer.toString(viewOffsetX + anchorX3 + coordinateMode))).append(";").append(Integer.toString((cursorY + anchorY3) + coordinateMode)).toString(), canvasWidth - 7 - iWidth - iWidth - 11, canvasHeight - 2, 36 + 4, 0, 0, 0, true);
            if (canvasWidth > 175) {
                PaintWidgets.drawTextSmall(g, new StringBuffer(String.valueOf(Integer.toString(gridWidth))).append("x").append(Integer.toString(gridHeight)).toString(), 2, canvasHeight - 2, 32 + 4, 0, 0, 0, true);
            }
            if (prevMode == 2) {
                g.setColor(196, 196, 196);
                // The number is the quarter of the image height the cursor is in: height 32, row
                // 10 gives 1 + 40 / 32 = 2.
                g.fillRect(canvasWidth - PaintWidgets.stringWidthSmall(String.valueOf(Strings.getString(34)).concat(Integer.toString(1 + 4 * (cursorY + anchorY3) / gridHeight))) - 5, lineHeight + 1, PaintWidgets.stringWidthSmall(String.valueOf(Strings.getString(34)).concat(Integer.toString(1 + 4 * (cursorY + anchorY3) / gridHeight))) + 5, fontHeight + 1);
                if (!isMenuOpen) {
                    PaintWidgets.drawTextSmall(g, String.valueOf(Strings.getString(34)).concat(Integer.toString(1 + 4 * (cursorY + anchorY3) / gridHeight)), canvasWidth - 3, lineHeight + 1, 20 + 4, 0, 0, 0, true);
                } else {
                    // Quadrants are numbered down each column: top-left 1, bottom-left 2,
                    // top-right 3, bottom-right 4.
                    PaintWidgets.drawTextSmall(g, String.valueOf(Strings.getString(34)).concat(Integer.toString(viewOffsetX / 16 * 2 + cursorY / 16 + 1)), canvasWidth - 3, lineHeight + 1, 20 + 4, 0, 0, 0, true);
                }
            }
        } else {
            if (eraseMode) {
                StringBuffer append = new StringBuffer(String.valueOf(Integer.toString(viewOffsetX + anchorX3 + coordinateMode))).append(";").append(Integer.toString((cursorY + anchorY3) + coordinateMode)).append(" x").append(Integer.toString(zoom));
                PaintWidgets.drawTitleBarIconAlt(g, String.valueOf(append), logoImage);
                // The swatches go through paletteToRgb, so in indexed mode these colors are
                // palette indices.
                g.setColor(paletteToRgb(colorA));
                g.fillRect(canvasWidth - 37, 6, 14 + 1, 6 + 1);
                g.setColor(160, 160, 255);
                g.drawRect(canvasWidth - 37 - 1, 6 - 1, 14 + 2, 6 + 2);
                g.setColor(paletteToRgb(colorB));
                g.fillRect(canvasWidth - 18 - 1, 6, 14 + 1, 6 + 1);
                g.setColor(160, 160, 255);
                g.drawRect(canvasWidth - 18 - 2, 6 - 1, 14 + 2, 6 + 2);
            }
        }
    }

    static void drawIndexedPreview() {
        if (indexedMode) {
            Graphics graphics = canvasImage.getGraphics();
            // Repaints the whole image from the index array.
            for (int i3 = 0; i3 < gridHeight; i3++) {
                for (int i2 = 0; i2 < gridWidth; i2++) {
                    graphics.setColor(toUnsignedByte(paletteData[toUnsignedByte(paletteIndices[i2][i3]) * 3]), toUnsignedByte(paletteData[toUnsignedByte(paletteIndices[i2][i3]) * 3 + 1]), toUnsignedByte(paletteData[toUnsignedByte(paletteIndices[i2][i3]) * 3 + 2]));
                    graphics.fillRect(i2, i3, 1, 1);
                }
                // progress icon after each third of the rows
                if (i3 == 0) {
                    ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
                }
                // For height 32 the icons change at rows 0, 10 and 21. Below height 3 some of
                // these rows coincide.
                if (i3 == gridHeight / 3) {
                    ImagePlatform.drawImage(buttonImages3[1], canvasWidth - 23, canvasHeight - 29);
                }
                if (i3 == 2 * gridHeight / 3) {
                    ImagePlatform.drawImage(buttonImages3[2], canvasWidth - 23, canvasHeight - 29);
                }
            }
        }
    }

    static void fillPaletteRect(int x, int y, byte b, int width, int height) {
        if (indexedMode) {
            // Does nothing outside indexed mode.
            Graphics graphics = canvasImage.getGraphics();
            graphics.setColor(toUnsignedByte(paletteData[toUnsignedByte(b) * 3]), toUnsignedByte(paletteData[toUnsignedByte(b) * 3 + 1]), toUnsignedByte(paletteData[toUnsignedByte(b) * 3 + 2]));
            graphics.fillRect(x, y, width, height);
        }
    }

    static int countUsedColors() {
        int i = 0;
        boolean[] zArr = new boolean[256];
        colorScanX = 0;
        // colorScanX and rowIndex are static, so this overwrites them for any other user.
        while (colorScanX < 256) {
            zArr[colorScanX] = false;
            colorScanX++;
        }
        // Flags are set only in indexed mode, so true color always yields 0.
        if (indexedMode) {
            rowIndex = 0;
            while (rowIndex < gridHeight) {
                colorScanX = 0;
                while (colorScanX < gridWidth) {
                    zArr[toUnsignedByte(paletteIndices[colorScanX][rowIndex])] = true;
                    colorScanX++;
                }
                rowIndex++;
            }
        }
        colorScanX = 0;
        while (colorScanX < 256) {
            if (zArr[colorScanX]) {
                i++;
            }
            colorScanX++;
        }
        return i;
    }

	static int russianCharIndex;

	// Guide lines: type 1 is horizontal, 2 is vertical, 3 is both; each is drawn solid magenta, then dotted green on top
	static void drawOverlay(Graphics g, int graphX, int graphY, int width, int height, int scalarInt, int scalarInt2, int scalarInt3) {
		g.clipRect(graphX, graphY, width * scalarInt3, height * scalarInt3);
		int bandOffset = 0;
		int bandCount = 0;
		for (int idx = 0; idx < memoryUsed; idx++) {
			if (colorHistory[idx] == 1) {
				g.setStrokeStyle(0);
				g.setColor(255, 0, 255);
				// Each guide is drawn scalarInt3 times, one pixel apart, so it is as thick as one
				// zoomed cell. With history 10, scroll 4 and scale 3, the vertical guide fills x =
				// graphX + 18 to graphX + 20.
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3, graphX + width * scalarInt3, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3);
				}
				// Dotted green over solid magenta leaves an alternating two-colour line that shows
				// on any background.
				g.setColor(0, 255, 0);
				g.setStrokeStyle(Graphics.DOTTED);
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3, graphX + width * scalarInt3, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3);
				}
			}
			if (colorHistory[idx] == 2) {
				g.setStrokeStyle(0);
				g.setColor(255, 0, 255);
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY, graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY + height * scalarInt3);
				}
				g.setColor(0, 255, 0);
				g.setStrokeStyle(Graphics.DOTTED);
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY, graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY + height * scalarInt3);
				}
			}
			if (colorHistory[idx] == 3) {
				g.setStrokeStyle(0);
				g.setColor(255, 0, 255);
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3, graphX + width * scalarInt3, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3);
				}
				g.setColor(0, 255, 0);
				// Stroke style 1 is Graphics.DOTTED, the same style as the other guide types.
				g.setStrokeStyle(1);
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3, graphX + width * scalarInt3, graphY + idx2 + markY[idx] * scalarInt3 - scalarInt2 * scalarInt3);
				}
				g.setStrokeStyle(0);
				g.setColor(255, 0, 255);
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY, graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY + height * scalarInt3);
				}
				g.setColor(0, 255, 0);
				g.setStrokeStyle(1);
				for (int idx2 = 0; idx2 < scalarInt3; idx2++) {
					g.drawLine(graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY, graphX + idx2 + history[idx] * scalarInt3 - scalarInt * scalarInt3, graphY + height * scalarInt3);
				}
			}
		}
		// clipRect only narrows the clip, so the full clip and solid stroke are restored for
		// whatever is drawn next.
		g.setStrokeStyle(0);
		g.setClip(0, 0, canvasWidth, canvasHeight);
	}

	// Preview of the shape being drawn between the anchor point(s) and the cursor
	public void drawShape(Graphics g) {
		// Screen position of the start cell: the view origin plus the cell times zoom, minus the
		// scroll, plus half a cell to reach its centre. With zoom 4, startX 10 and anchorX3 2 this
		// is gridLeft + 32 + offsetX + 2.
		bandWidth = gridLeft + startX * zoom + offsetX - anchorX3 * zoom + zoom / 2;
		bandHeight = lineHeight + colorIndexTemp * zoom + offsetY - anchorY3 * zoom + zoom / 2;
		if (selectedIndex != 13) {
			// viewOffsetX and cursorY get no scroll subtracted, unlike the anchor points, so they are
			// taken as positions within the view.
			bandOffset = gridLeft + viewOffsetX * zoom + offsetX + zoom / 2;
			bandCount = lineHeight + cursorY * zoom + offsetY + zoom / 2;
		} else {
			bandOffset = gridLeft + anchorX2 * zoom + offsetX - anchorX3 * zoom + zoom / 2;
			bandCount = lineHeight + anchorY2 * zoom + offsetY - anchorY3 * zoom + zoom / 2;
			bandIndex = gridLeft + viewOffsetX * zoom + offsetX + zoom / 2;
			bandStart = lineHeight + cursorY * zoom + offsetY + zoom / 2;
		}
		// Nothing is previewed while the menu is open or while autoSaveEnabled is off.
		if (autoSaveEnabled & !isMenuOpen) {
			if (selectedIndex == 5) {
				// frameCounter is passed as a stroke style, so it must stay 0 (SOLID) or 1
				// (DOTTED); MIDP setStrokeStyle throws IllegalArgumentException for any other
				// value. Each tool resets to solid afterwards because the Graphics state carries
				// over into later drawing.
				g.setStrokeStyle(frameCounter);
				g.setColor(paletteToRgb(colorA));
				g.drawLine(bandWidth, bandHeight, bandOffset, bandCount);
				g.setStrokeStyle(0);
			}
			if (selectedIndex == 6) {
				// byteCount serves only as the swap temporary, so the box grows right and down and
				// drawArc gets a non-negative width and height.
				if (bandOffset < bandWidth) {
					byteCount = bandWidth;
					bandWidth = bandOffset;
					bandOffset = byteCount;
				}
				if (bandCount < bandHeight) {
					byteCount = bandHeight;
					bandHeight = bandCount;
					bandCount = byteCount;
				}
				g.setStrokeStyle(frameCounter);
				g.setColor(paletteToRgb(colorA));
				g.drawArc(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight, 0, 360);
				g.setStrokeStyle(0);
			}
			if (selectedIndex == 7) {
				// Filled shapes cover both end cells: an end at or past the start grows by one,
				// and an end before the start makes the start grow by one before the swap. With
				// start 10 and end 5 the start becomes 11, then the swap gives x 5 and width 6,
				// covering cells 5..10.
				if (bandOffset >= bandWidth) bandOffset++;
				if (bandCount >= bandHeight) bandCount++;
				if (bandOffset < bandWidth) {
					bandWidth++;
					byteCount = bandWidth;
					bandWidth = bandOffset;
					bandOffset = byteCount;
				}
				if (bandCount < bandHeight) {
					bandHeight++;
					byteCount = bandHeight;
					bandHeight = bandCount;
					bandCount = byteCount;
				}
				g.setColor(paletteToRgb(colorA));
				g.fillArc(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight, 0, 360);
			}
			if (selectedIndex == 8) {
				g.setColor(paletteToRgb(colorA));
				g.setStrokeStyle(frameCounter);
				// Ellipse centred on the start, with the distance to the end as its radius on each
				// axis; the fill below adds 1 so the end cell is covered.
				g.drawArc(bandWidth - Math.abs(bandOffset - bandWidth), bandHeight - Math.abs(bandCount - bandHeight), 2 * Math.abs(bandOffset - bandWidth), 2 * Math.abs(bandCount - bandHeight), 0, 360);
				g.setStrokeStyle(0);
			}
			if (selectedIndex == 9) {
				g.setColor(paletteToRgb(colorA));
				g.fillArc(bandWidth - Math.abs(bandOffset - bandWidth), bandHeight - Math.abs(bandCount - bandHeight), 2 * Math.abs(bandOffset - bandWidth) + 1, 2 * Math.abs(bandCount - bandHeight) + 1, 0, 360);
			}
			if (selectedIndex == 10) {
				g.setColor(paletteToRgb(colorA));
				if (bandOffset < bandWidth) {
					byteCount = bandWidth;
					bandWidth = bandOffset;
					bandOffset = byteCount;
				}
				if (bandCount < bandHeight) {
					byteCount = bandHeight;
					bandHeight = bandCount;
					bandCount = byteCount;
				}
				g.setStrokeStyle(frameCounter);
				if (cornerRadius == 0) {
					g.drawRect(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight);
				} else {
					g.drawRoundRect(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight, cornerRadius, cornerRadius);
				}
				g.setStrokeStyle(0);
			}
			if (selectedIndex == 11) {
				g.setColor(paletteToRgb(colorA));
				if (bandOffset >= bandWidth) bandOffset++;
				if (bandCount >= bandHeight) bandCount++;
				if (bandOffset < bandWidth) {
					bandWidth++;
					byteCount = bandWidth;
					bandWidth = bandOffset;
					bandOffset = byteCount;
				}
				if (bandCount < bandHeight) {
					bandHeight++;
					byteCount = bandHeight;
					bandHeight = bandCount;
					bandCount = byteCount;
				}
				if (cornerRadius == 0) {
					g.fillRect(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight);
				} else {
					g.fillRoundRect(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight, cornerRadius, cornerRadius);
				}
			}
			if (selectedIndex == 12) {
				g.setColor(paletteToRgb(colorA));
				g.setStrokeStyle(frameCounter);
				g.drawLine(bandWidth, bandHeight, bandOffset, bandCount);
				g.setStrokeStyle(0);
			}
			// One anchor shows only the first edge; two anchors show the whole triangle.
			if (selectedIndex == 13) if (markerCount == 1) {
				g.setStrokeStyle(frameCounter);
				g.setColor(paletteToRgb(colorA));
				g.drawLine(bandWidth, bandHeight, bandIndex, bandStart);
				g.setStrokeStyle(0);
			} else if (markerCount == 2) {
				g.setStrokeStyle(frameCounter);
				g.setColor(paletteToRgb(colorA));
				g.drawLine(bandWidth, bandHeight, bandIndex, bandStart);
				g.drawLine(bandWidth, bandHeight, bandOffset, bandCount);
				g.drawLine(bandOffset, bandCount, bandIndex, bandStart);
				g.setStrokeStyle(0);
			}
		}
	}

	public void drawCanvasArea(Graphics g) {
		if (zoom == 1) {
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) {
				// The icon and preview are drawn once; clearing the flag keeps later repaints from
				// drawing them again.
				if (isHelpShown) {
					ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
					drawIndexedPreview();
					isHelpShown = false;
				}
				// Grey box over the same bottom-right 17x27 area the icon uses.
				if (inToolMode & eraseMode) {
					g.setColor(196, 196, 196);
					g.fillRect(canvasWidth - 23, canvasHeight - 29, 17, 27);
				}
				g.clipRect(gridLeft, lineHeight, viewWidth, viewHeight);
				// Anchor 20 is TOP | LEFT; the image is moved by the scroll, and the clip keeps it
				// inside the view.
				g.drawImage(canvasImage, gridLeft - anchorX3, lineHeight - anchorY3, 20);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(160, 160, 255);
				g.drawRect(gridLeft - 1, lineHeight - 1, viewWidth + 1, viewHeight + 1);
			}
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) {
				if (isHelpShown) {
					ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
					drawIndexedPreview();
					isHelpShown = false;
				}
				if (inToolMode & eraseMode) {
					g.setColor(196, 196, 196);
					g.fillRect(canvasWidth - 23, canvasHeight - 29, 17, 27);
				}
				// A 32x32 image with the menu open is shown as four 16x16 quadrants with a 3-pixel
				// gap. Each quadrant is clipped at its slot, 19 = 16 + 3, and the image is shifted
				// by 3, so image pixel 16 lands at gridLeft + 19.
				g.clipRect(gridLeft, lineHeight, 16, 16);
				g.drawImage(canvasImage, gridLeft, lineHeight, 20);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.clipRect(gridLeft + 19, lineHeight + 19, 16, 16);
				g.drawImage(canvasImage, gridLeft + 3, lineHeight + 3, 20);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.clipRect(gridLeft + 19, lineHeight, 16, 16);
				g.drawImage(canvasImage, gridLeft + 3, lineHeight, 20);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.clipRect(gridLeft, lineHeight + 19, 16, 16);
				g.drawImage(canvasImage, gridLeft, lineHeight + 3, 20);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(160, 160, 255);
				g.drawRect(gridLeft - 1, lineHeight - 1, 17, 17);
				g.drawRect(gridLeft + 19 - 1, lineHeight - 1, 17, 17);
				g.drawRect(gridLeft - 1, lineHeight + 19 - 1, 17, 17);
				g.drawRect(gridLeft + 19 - 1, lineHeight + 19 - 1, 17, 17);
			}
			// The preview and markers are clipped to the view so shapes running past the canvas
			// edge do not draw over the frame or buttons.
			g.clipRect(gridLeft, lineHeight, viewWidth, viewHeight);
			if (markerCount > 0) {
				offsetX = offsetY = 0;
				if (isMenuOpen) {
					// Cells 16..31 sit in the second quadrant column or row, so markers move by
					// the same 3-pixel gap.
					if (startX > 15) offsetX = 3;
					if (colorIndexTemp > 15) offsetY = 3;
				}
				drawShape(g);
				// Each marker takes a contrasting colour from the pixel under it, so it stays
				// visible on any colour.
				g.setColor(contrastColor(newSlot(startX, colorIndexTemp)));
				g.fillRect(gridLeft + startX + offsetX - anchorX3, lineHeight + colorIndexTemp + offsetY - anchorY3, 1, 1);
				if (markerCount == 2) {
					offsetX = offsetY = 0;
					if (isMenuOpen) {
						if (anchorX2 > 15) offsetX = 3;
						if (anchorY2 > 15) offsetY = 3;
					}
					g.setColor(contrastColor(newSlot(anchorX2, anchorY2)));
					g.fillRect(gridLeft + anchorX2 + offsetX - anchorX3, lineHeight + anchorY2 + offsetY - anchorY3, 1, 1);
				}
			}
			g.setClip(0, 0, canvasWidth, canvasHeight);
			// Anchor 24 is TOP | RIGHT, so the mode button sits 2 pixels in from the right edge.
			if (!inToolMode) g.drawImage(buttonImages[prevMode], canvasWidth - 2, 3, 24);
			if (prevMode == 2 & !isMenuOpen) {
				g.clipRect(gridLeft - 1, lineHeight - 1, viewWidth + 2, viewHeight + 2);
				g.setColor(0, 0, 0);
				// Tick marks on both side edges at quarters of the height; for a height of 32 they
				// sit at rows 8, 16, 24 and 32, each raised by 1 for the frame and moved by the
				// scroll.
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 - anchorY3, 1, 1);
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 * 2 - anchorY3, 1, 1);
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 * 3 - anchorY3, 1, 1);
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 * 4 - anchorY3, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 - anchorY3, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 * 2 - anchorY3, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 * 3 - anchorY3, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 * 4 - anchorY3, 1, 1);
				if (gridHeight == 32 & gridWidth == 32) {
					// For 32x32 an extra tick marks the middle column at the top and bottom edges.
					g.fillRect(gridLeft + gridWidth / 2, lineHeight - 1, 1, 1);
					g.fillRect(gridLeft + gridWidth / 2, lineHeight + gridHeight, 1, 1);
				}
				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
			if (indexedMode) if (paletteIndices[viewOffsetX][cursorY] != 0) g.setColor(brushAlpha, fillGreen, fillBlue); else g.setColor(emptyRed, emptyGreen, emptyBlue);
			// Leaves offsetX and offsetY set to the quadrant gap for the cursor at viewOffsetX,
			// cursorY, or 0 when the image is not split.
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (viewOffsetX < 16) offsetX = 0; else offsetX = 3;
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (cursorY < 16) offsetY = 0; else offsetY = 3;
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) offsetX = offsetY = 0;
		} else {
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) {
				if (isHelpShown) {
					ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
					drawIndexedPreview();
					isHelpShown = false;
				}
				if (inToolMode & eraseMode) {
					g.setColor(196, 196, 196);
					g.fillRect(canvasWidth - 23, canvasHeight - 29, 17, 27);
				}
				g.clipRect(gridLeft, lineHeight, viewWidth * zoom, viewHeight * zoom);
				Drawer.draw(g, gridLeft, lineHeight, viewWidth, viewHeight, anchorX3, anchorY3);
				if (gridEnabled) Drawer.drawGrid(g, gridLeft, lineHeight, viewWidth, viewHeight, anchorX3, anchorY3);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(160, 160, 255);
				g.drawRect(gridLeft - 1, lineHeight - 1, viewWidth * zoom + 1, viewHeight * zoom + 1);
			}
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) {
				if (isHelpShown) {
					ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
					drawIndexedPreview();
					isHelpShown = false;
				}
				if (inToolMode & eraseMode) {
					g.setColor(196, 196, 196);
					g.fillRect(canvasWidth - 23, canvasHeight - 29, 17, 27);
				}
				Drawer.draw(g, gridLeft, lineHeight, 16, 16, 0, 0);
				// At zoom > 1 each quadrant is 16 * zoom pixels wide plus the 3-pixel gap, and the
				// last two arguments choose which 16-cell corner of the image it shows.
				Drawer.draw(g, gridLeft + 3 + 16 * zoom, lineHeight + 3 + 16 * zoom, 16, 16, 16, 16);
				Drawer.draw(g, gridLeft + 3 + 16 * zoom, lineHeight, 16, 16, 16, 0);
				Drawer.draw(g, gridLeft, lineHeight + 3 + 16 * zoom, 16, 16, 0, 16);
				if (gridEnabled) {
					Drawer.drawGrid(g, gridLeft, lineHeight, 16, 16, 0, 0);
					Drawer.drawGrid(g, gridLeft + 3 + 16 * zoom, lineHeight + 3 + 16 * zoom, 16, 16, 16, 16);
					Drawer.drawGrid(g, gridLeft + 3 + 16 * zoom, lineHeight, 16, 16, 16, 0);
					Drawer.drawGrid(g, gridLeft, lineHeight + 3 + 16 * zoom, 16, 16, 0, 16);
				}
				g.setColor(160, 160, 255);
				g.drawRect(gridLeft - 1, lineHeight - 1, 16 * zoom + 1, 16 * zoom + 1);
				g.drawRect(gridLeft + 3 + 16 * zoom - 1, lineHeight - 1, 16 * zoom + 1, 16 * zoom + 1);
				g.drawRect(gridLeft - 1, lineHeight + 3 + 16 * zoom - 1, 16 * zoom + 1, 16 * zoom + 1);
				g.drawRect(gridLeft + 3 + 16 * zoom - 1, lineHeight + 3 + 16 * zoom - 1, 16 * zoom + 1, 16 * zoom + 1);
			}
			if (markerCount > 0) {
				offsetX = offsetY = 0;
				if (isMenuOpen) {
					if (startX > 15) offsetX = 3;
					if (colorIndexTemp > 15) offsetY = 3;
				}
				// The clip is widened by the gap so markers in the second quadrant are not cut
				// off.
				g.clipRect(gridLeft, lineHeight, offsetX + viewWidth * zoom, offsetY + viewHeight * zoom);
				drawShape(g);
				g.setColor(contrastColor(newSlot(startX, colorIndexTemp)));
				g.fillRect(gridLeft + startX * zoom + offsetX - anchorX3 * zoom, lineHeight + colorIndexTemp * zoom + offsetY - anchorY3 * zoom, zoom, zoom);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				if (markerCount == 2) {
					offsetX = offsetY = 0;
					if (isMenuOpen) {
						if (anchorX2 > 15) offsetX = 3;
						if (anchorY2 > 15) offsetY = 3;
					}
					g.clipRect(gridLeft, lineHeight, offsetX + viewWidth * zoom, offsetY + viewHeight * zoom);
					g.setColor(contrastColor(newSlot(anchorX2, anchorY2)));
					g.fillRect(gridLeft + anchorX2 * zoom + offsetX - anchorX3 * zoom, lineHeight + anchorY2 * zoom + offsetY - anchorY3 * zoom, zoom, zoom);
				}
			}
			g.setClip(0, 0, canvasWidth, canvasHeight);
			if (!inToolMode) g.drawImage(buttonImages[prevMode], canvasWidth - 2, 3, 24);
			if (prevMode == 2 & !isMenuOpen) {
				g.clipRect(gridLeft - 1, lineHeight - 1, viewWidth * zoom + 2, viewHeight * zoom + 2);
				g.setColor(0, 0, 0);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom / 4 - anchorY3 * zoom, 1, zoom);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom * 2 / 4 - anchorY3 * zoom, 1, zoom);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom * 3 / 4 - anchorY3 * zoom, 1, zoom);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom * 4 / 4 - anchorY3 * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom / 4 - anchorY3 * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom * 2 / 4 - anchorY3 * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom * 3 / 4 - anchorY3 * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom * 4 / 4 - anchorY3 * zoom, 1, zoom);
				if (gridHeight == 32 & gridWidth == 32) {
					g.fillRect(gridLeft + gridWidth * zoom, lineHeight - 1, 1, 1);
					g.fillRect(gridLeft + gridWidth * zoom, lineHeight + gridHeight * zoom, 1, 1);
				}
				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
			if (indexedMode) if (paletteIndices[viewOffsetX][cursorY] == 0) g.setColor(brushAlpha, fillGreen, fillBlue); else g.setColor(emptyRed, emptyGreen, emptyBlue);
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (viewOffsetX < 16) offsetX = 0; else offsetX = 3;
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (cursorY < 16) offsetY = 0; else offsetY = 3;
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) offsetX = offsetY = 0;
			g.clipRect(gridLeft, lineHeight, offsetX + viewWidth * zoom, offsetY + viewHeight * zoom);
			g.setClip(0, 0, canvasWidth, canvasHeight);
		}
	}

	public void applyCrop()
	{
		saveBackup();
		if (indexedMode)
		{
			AppState.canvasGraphics2 = AppState.screenImage.getGraphics();
			AppState.canvasGraphics2.setColor(255, 255, 255);
			AppState.canvasGraphics2.fillRect(0, 0, AppState.screenImage.getWidth(), AppState.screenImage.getHeight());
			AppState.canvasGraphics2.setColor(0, 0, 0);
			if (!BitmapFont.loaded)
			{
				AppState.canvasGraphics2.setFont(Font.getFont(PaintCanvas2.fontFace, PaintCanvas2.fontStyle, PaintCanvas2.fontSize));
				AppState.canvasGraphics2.drawString(PaintCanvas2.text, PaintCanvas2.contentX + PaintCanvas2.scrollX, PaintCanvas2.contentY + PaintCanvas2.scrollY, PaintCanvas2.hAlign | PaintCanvas2.vAlign | toolIndex);
			}
			else
			{
				BitmapFont.drawText(AppState.canvasGraphics2, PaintCanvas2.text, PaintCanvas2.contentX + PaintCanvas2.textOffsetX + PaintCanvas2.scrollX, PaintCanvas2.contentY + PaintCanvas2.textOffsetY + PaintCanvas2.scrollY, (PaintCanvas2.fontStyle & Font.STYLE_BOLD) != 0, PaintCanvas2.charSpacing, PaintCanvas2.lineSpacing, PaintCanvas2.zoomLevel, isAntialias);
				// With the bitmap font, a false isAntialias lasts for one render only: the text is
				// then cleared and the flag is set back to true.
				if (!isAntialias)
					PaintCanvas2.text = "";
				isAntialias = true;
			}
			Drawer.commitText();
		}
		else
		{
			// With no blending, the text goes straight onto the canvas in colorA. Otherwise it
			// is drawn black on a white scratch image, which blendText then uses.
			if (blendAmount == 0)
			{
				AppState.canvasGraphics2 = AppState.canvasImage.getGraphics();
				AppState.canvasGraphics2.setColor(AppState.colorA);
			}
			else
			{
				AppState.canvasGraphics2 = AppState.screenImage.getGraphics();
				AppState.canvasGraphics2.setColor(255, 255, 255);
				AppState.canvasGraphics2.fillRect(0, 0, AppState.screenImage.getWidth(), AppState.screenImage.getHeight());
				AppState.canvasGraphics2.setColor(0, 0, 0);
			}
			if (!BitmapFont.loaded)
			{
				AppState.canvasGraphics2.setFont(Font.getFont(PaintCanvas2.fontFace, PaintCanvas2.fontStyle, PaintCanvas2.fontSize));
				AppState.canvasGraphics2.drawString(PaintCanvas2.text, PaintCanvas2.contentX + PaintCanvas2.scrollX, PaintCanvas2.contentY + PaintCanvas2.scrollY, PaintCanvas2.hAlign | PaintCanvas2.vAlign | toolIndex);
			}
			else
			{
				BitmapFont.drawText(AppState.canvasGraphics2, PaintCanvas2.text, PaintCanvas2.contentX + PaintCanvas2.textOffsetX + PaintCanvas2.scrollX, PaintCanvas2.contentY + PaintCanvas2.textOffsetY + PaintCanvas2.scrollY, (PaintCanvas2.fontStyle & Font.STYLE_BOLD) != 0, PaintCanvas2.charSpacing, PaintCanvas2.lineSpacing, PaintCanvas2.zoomLevel, isAntialias);
				if (!isAntialias)
					PaintCanvas2.text = "";
				isAntialias = true;
			}
			if (blendAmount > 0)
				Drawer.blendText(AppState.colorA);
		}
	}

	public void resetView()
	{
		AppState.markerCount = 0;
		if (AppState.indexedMode)
		{
			initDefaultPalette();
			// Index 0 is (0, 0, 0) in the default palette. The low byte of -1 is 0xFF, which is
			// index 255, (255, 255, 255).
			AppState.colorA = 0;
			AppState.colorB = -1;
		}
		else
		{
			AppState.colorA = makeColor(255, 0, 0, 0);
			AppState.colorB = makeColor(255, 255, 255, 255);
		}
		Drawer.reset();
		AppState.viewOffsetX = 0;
		AppState.cursorY = 0;
		AppState.anchorX = 0;
		AppState.anchorY = 0;
		AppState.anchorX3 = 0;
		AppState.anchorY3 = 0;
		AppState.selectedIndex = 0;
		AppState.dirtyFlag = false;
		AppState.defaultSize = 180;
		// The grid size must be set before the view size is derived from it, and resetCanvas runs
		// last on the final layout.
		AppState.gridWidth = ResolutionCanvas.width;
		AppState.gridHeight = ResolutionCanvas.height;
		if (AppState.gridWidth < AppState.gridLeft2 + 1)
			AppState.viewWidth = AppState.gridWidth;
		else
			AppState.viewWidth = AppState.gridLeft2;
		if (AppState.gridHeight < AppState.gridBottom + 1)
			AppState.viewHeight = AppState.gridHeight;
		else
			AppState.viewHeight = AppState.gridBottom;
		AppState.pivotX = 0;
		AppState.pivotY = 0;
		AppState.regionWidth = AppState.gridWidth;
		AppState.regionHeight = AppState.gridHeight;
		Drawer.resetView();
		resetCanvas(true);
	}

	static int intPow(int i, int j)
	{
		int k = i;
		// An exponent of 0 gives 1, and a negative exponent returns the base unchanged. Overflow
		// wraps silently. Example: intPow(2, 3) = 8.
		if (j == 0)
		{
			k = 1;
		}
		else
		{
			for (int l = 0; l < j - 1; l++)
				k *= i;

		}
		return k;
	}

	// Default 3-3-2 palette: 8 red levels, 8 green levels, 4 blue levels
	static void initDefaultPalette()
	{
		for (int i = 0; i < 256; i++)
		{
			int j = i / 32;
			int k = i % 32 / 4;
			int l = i % 4;
			// 3643/100 approximates 255/7, so level 7 gives 25501/100 = 255, and blue level 3
			// gives 255. Values above 127 are stored as negative bytes.
			paletteData[i * 3] = (byte) (j * 3643 / 100);
			paletteData[1 + i * 3] = (byte) (k * 3643 / 100);
			paletteData[2 + i * 3] = (byte) (l * 85);
		}

	}

	static void clearPalette()
	{
		for (int i = 0; i < 768; i++)
			paletteData[i] = 0;

	}

	static int rgbValue(int r, int g, int b)
	{
		int i = 0;
		if (indexedMode)
		{
			int red = toUnsignedByte((byte) r);
			int green = toUnsignedByte((byte) g);
			int blue = toUnsignedByte((byte) b);
			// This is the truncating inverse of the default palette layout. Example: (200, 100,
			// 255) gives 6*32 + 3*4 + 3 = 207. Only the low 8 bits of each argument count.
			int redIndex = red / 32;
			int greenIndex = green / 32;
			int blueIndex = blue / 64;
			i = redIndex * 32 + greenIndex * 4 + blueIndex;
		}
		else
		{
			i = makeColor(255, r, g, b);
		}
		return i;
	}

	static int rgbToPaletteIndexDithered(int i, int j, int k)
	{
		int l = 0;
		if (indexedMode)
			if (!isRotated)
				l = nearestPaletteIndex((byte) i, (byte) j, (byte) k);
			else
			{
				int i1 = toUnsignedByte((byte) i);
				int j1 = toUnsignedByte((byte) j);
				int k1 = toUnsignedByte((byte) k);
				int l1 = i1 / 32;
				int i2 = j1 / 32;
				int j2 = k1 / 64;
				l = l1 * 32 + i2 * 4 + j2;
			}
		else
			l = makeColor(255, i, j, k);
		return l;
	}

	static void showScreen(Displayable d)
	{
		TallaVex.display.setCurrent(d);
	}

	static void centerView()
	{
		// The view is the smaller of the grid and the screen area.
		if (AppState.gridWidth < AppState.gridLeft2 + 1)
			AppState.viewWidth = AppState.gridWidth;
		else
			AppState.viewWidth = AppState.gridLeft2;
		if (AppState.gridHeight < AppState.gridBottom + 1)
			AppState.viewHeight = AppState.gridHeight;
		else
			AppState.viewHeight = AppState.gridBottom;
		// Each step below keeps the absolute cursor position (scroll offset plus on-screen cursor)
		// unchanged and only shifts the split between the two.
		int i = AppState.anchorX3 + AppState.viewOffsetX;
		int j = AppState.anchorY3 + AppState.cursorY;
		// The view is recentred on the cursor, and the scroll offset is then clamped into
		// 0..grid-view. Example: with gridLeft2 100 and absolute x 20, the offset becomes -30. It
		// is clamped to 0, which leaves the on-screen cursor at 20.
		AppState.anchorX3 = i - AppState.gridLeft2 / 2;
		AppState.anchorY3 = j - AppState.gridBottom / 2;
		AppState.viewOffsetX = AppState.gridLeft2 / 2;
		AppState.cursorY = AppState.gridBottom / 2;
		AppState.anchorX = AppState.viewOffsetX;
		AppState.anchorY = AppState.cursorY;
		if (AppState.anchorX3 < 0)
		{
			AppState.viewOffsetX += AppState.anchorX3;
			AppState.anchorX3 = 0;
			AppState.anchorX = AppState.viewOffsetX;
		}
		if (AppState.anchorY3 < 0)
		{
			AppState.cursorY += AppState.anchorY3;
			AppState.anchorY3 = 0;
			AppState.anchorY = AppState.cursorY;
		}
		if (AppState.anchorX3 > AppState.gridWidth - AppState.viewWidth)
		{
			AppState.viewOffsetX = AppState.viewOffsetX + AppState.anchorX3 - AppState.gridWidth + AppState.viewWidth;
			AppState.anchorX3 = AppState.gridWidth - AppState.viewWidth;
			AppState.anchorX = AppState.viewOffsetX;
		}
		if (AppState.anchorY3 > AppState.gridHeight - AppState.viewHeight)
		{
			AppState.cursorY = AppState.cursorY + AppState.anchorY3 - AppState.gridHeight + AppState.viewHeight;
			AppState.anchorY3 = AppState.gridHeight - AppState.viewHeight;
			AppState.anchorY = AppState.cursorY;
		}
	}

	static boolean isFullVersion()
	{
		boolean flag = true;
		int i = 0;
		if (AppState.indexedMode)
		{
			for (; (i < 256) & flag; i++)
			{
				int j = i / 32;
				int k = i % 32 / 4;
				int l = i % 4;
				// This must use exactly the formula in initDefaultPalette. The loop stops after
				// the first mismatch because flag is part of its condition.
				if ((AppState.paletteData[i * 3] != (byte) (j * 3643 / 100)) | (AppState.paletteData[1 + i * 3] != (byte) (k * 3643 / 100)) | (AppState.paletteData[2 + i * 3] != (byte) (l * 85)))
					flag = false;
			}

		}
		else
		{
			flag = true;
		}
		return flag;
	}

	public void paste(int i, int j)
	{
		int k = 0;
		int l = 1;
		int i1 = 0;
		int j1 = 0;
		Graphics graphics = canvasImage.getGraphics();
		xOffset = i;
		yOffset = j;
		if (indexedMode)
		{
			allocatePixels(gridWidth, gridHeight);
			setRowCacheEnabled(true);
			for (k = 0; k < gridWidth; k++)
			{
				for (l = 0; l < gridHeight; l++)
					setPixelValue(k, l, newSlot(k, l));

			}

			setRowCacheEnabled(false);
			for (j1 = 0; j1 < patchHeight; j1++)
			{
				for (i1 = 0; i1 < patchWidth; i1++)
				{
					// Patch pixels that fall outside the grid are skipped, so the patch may hang
					// over any edge, including at negative offsets. brushMask must cover gridWidth
					// by gridHeight.
					if ((i1 + xOffset > -1) & (i1 + xOffset < gridWidth) & (j1 + yOffset > -1) & (j1 + yOffset < gridHeight))
						brushMask[i1 + xOffset][j1 + yOffset] = sourceMap[i1][j1];
				}

			}

			inTextMode = true;
			caption = Strings.getString(43);
			exportPath = Strings.getString(44);
			zoomIndex = 0;
			// Progress counts rows 0..alphaHeight-1, so the last row reports 100%.
			offsetX2 = patchHeight - 1;
			repaintProgress();
			for (j1 = 0; j1 < patchHeight; j1++)
			{
				for (i1 = 0; i1 < patchWidth; i1++)
					if ((i1 + xOffset > -1) & (i1 + xOffset < gridWidth) & (j1 + yOffset > -1) & (j1 + yOffset < gridHeight))
					{
						byte byte0 = brushMask[i1 + xOffset][j1 + yOffset];
						paletteIndices[i1 + xOffset][j1 + yOffset] = byte0;
						graphics.setColor(paletteToRgb(byte0));
						graphics.fillRect(i1 + xOffset, j1 + yOffset, 1, 1);
					}

				zoomIndex = j1;
				repaintProgress();
			}

			releasePixels();
		}
		else
		{
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			graphics.drawImage(snapshotImage, i, j, 20);
		}
		inTextMode = false;
	}

	public void invertAll()
	{
		Graphics graphics = canvasImage.getGraphics();
		inTextMode = true;
		caption = Strings.getString(45);
		exportPath = Strings.getString(46);
		zoomIndex = 0;
		offsetX2 = regionHeight - 1;
		setRowCacheEnabled(true);
		repaintProgress();
		// Nothing checks bounds here, so pivotX and pivotY plus regionWidth and regionHeight must
		// stay within the grid. rowIndex and colorScanX are shared static counters that fillAll
		// and updateIndexedProgress also use.
		for (rowIndex = pivotY; rowIndex < pivotY + regionHeight; rowIndex++)
		{
			for (colorScanX = pivotX; colorScanX < pivotX + regionWidth; colorScanX++)
				if (indexedMode)
				{
					// 255 - index inverts all three 3-3-2 fields at once: 255 - (r*32 + g*4 + b) =
					// (7-r)*32 + (7-g)*4 + (3-b).
					paletteIndices[colorScanX][rowIndex] = (byte) (255 - toUnsignedByte(paletteIndices[colorScanX][rowIndex]));
					graphics.setColor(paletteToRgb(paletteIndices[colorScanX][rowIndex]));
					graphics.fillRect(colorScanX, rowIndex, 1, 1);
				}
				else
				{
					// -1 - x equals ~x, so the RGB bits flip and the alpha byte becomes 0xFF. For
					// example, 0xFF102030 becomes 0xFFEFDFCF.
					int i = -1 - (newSlot(colorScanX, rowIndex) & 0xffffff);
					setSlot(colorScanX, rowIndex, i);
				}

			zoomIndex = rowIndex - pivotY;
			repaintProgress();
		}

		setRowCacheEnabled(false);
		inTextMode = false;
	}

	public byte clampToByte(int i)
	{
		int j = i;
		if (j < 0)
			j = 0;
		if (j > 255)
			j = 255;
		// Values over 127 come back negative; for example, 200 becomes -56.
		return (byte) j;
	}

	public void beginProgress(String s, String s1)
	{
		inTextMode = true;
		caption = s;
		exportPath = s1;
		zoomIndex = 0;
		offsetX2 = 1;
		repaintProgress();
		inTextMode = false;
	}

	public void updateIndexedProgress(String s, String s1)
	{
		// This does nothing outside indexed mode.
		if (!indexedMode)
			return;
		inTextMode = true;
		caption = s;
		exportPath = s1;
		zoomIndex = 0;
		offsetX2 = regionHeight - 1;
		repaintProgress();
		Graphics graphics = canvasImage.getGraphics();
		for (rowIndex = pivotY; rowIndex < pivotY + regionHeight; rowIndex++)
		{
			for (colorScanX = pivotX; colorScanX < pivotX + regionWidth; colorScanX++)
			{
				graphics.setColor(paletteToRgb(paletteIndices[colorScanX][rowIndex]));
				graphics.fillRect(colorScanX, rowIndex, 1, 1);
			}

			zoomIndex = rowIndex - pivotY;
			repaintProgress();
		}

		inTextMode = false;
	}

	static int redof(int i)
	{
		// In indexed mode a colour is a palette index; in direct mode it is a packed RGB int.
		if (indexedMode)
			return toUnsignedByte(paletteData[toUnsignedByte(i) * 3]);
		else
			return i >> 16 & 0xff;
	}

	static int greenof(int i)
	{
		if (indexedMode)
			return toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 1]);
		else
			return i >> 8 & 0xff;
	}

	static int blueof(int i)
	{
		if (indexedMode)
			return toUnsignedByte(paletteData[toUnsignedByte(i) * 3 + 2]);
		else
			return i & 0xff;
	}

	public int blendColor(int i, int j, int k, int l)
	{
		// This mixes the RGB triple half and half with colour l, channel by channel.
		return rgbToPaletteIndexDithered((i + redof(l)) / 2, (j + greenof(l)) / 2, (k + blueof(l)) / 2);
	}

	public int averageColor(int i, int j)
	{
		return rgbToPaletteIndexDithered((redof(j) + redof(i)) / 2, (greenof(j) + greenof(i)) / 2, (blueof(j) + blueof(i)) / 2);
	}

	static boolean isNarrowCanvas(int i)
	{
		if (canvasWidth <= 101)
			return true;
		else
			return false;
	}

	// True when the progress percentage has advanced by more than 4 points or gone back
	static boolean shouldRepaintProgress(int i, int j)
	{
		if (j == 0)
		{
			// A zero total is treated as 1 so the division cannot fail.
			j = 1;
		}
		if ((i * 100 / j - AppState.lastTileId > 4) | (i * 100 / j - AppState.lastTileId < 0))
		{
			// The stored percentage updates even while repainting is disabled. It starts at -1, so
			// a first report of 0% does not repaint. A restart after a higher value does repaint,
			// because it counts as going back.
			AppState.lastTileId = i * 100;
			AppState.lastTileId /= j;
			if (AppState.isEraser)
				return true;
			return false;
		}
		return false;
	}

	public void repaintProgress()
	{
		if (shouldRepaintProgress(zoomIndex, offsetX2))
		{
			// serviceRepaints blocks until the paint has run, so the progress shows while the
			// caller's loop still holds the thread.
			repaint();
			serviceRepaints();
		}
	}

	public void drawBrushHint(Graphics graphics)
	{
		// The cross spans a fifth of the button image width, so buttonImages2[0] must be loaded
		// first. A width of 50 gives a 10-pixel cross ending 8 pixels from the right edge and 2
		// from the bottom.
		int i = buttonImages2[0].getWidth() / 5;
		graphics.setColor(255, 0, 0);
		graphics.drawLine(canvasWidth - 7 - i, canvasHeight - 1 - i, canvasWidth - 8, canvasHeight - 2);
		graphics.drawLine(canvasWidth - 8, canvasHeight - i - 1, canvasWidth - 7 - i, canvasHeight - 2);
		graphics.setColor(127, 0, 0);
		graphics.drawLine(canvasWidth - 7 - i + 1, canvasHeight - i - 1, canvasWidth - 8, canvasHeight - 2 - 1);
		graphics.drawLine(canvasWidth - 7 - i, canvasHeight - i, canvasWidth - 8 - 1, canvasHeight - 2);
		graphics.drawLine(canvasWidth - 8 - 1, canvasHeight - i - 1, canvasWidth - 7 - i, canvasHeight - 2 - 1);
		graphics.drawLine(canvasWidth - 8, canvasHeight - i, canvasWidth - 7 - i + 1, canvasHeight - 2);
	}

	static void setFileExtension(String s)
	{
		// Only the part after the last dot is replaced, and s must include its own dot. "a.b.png"
		// with ".bmp" becomes "a.b.bmp". A name without a dot just gets s appended.
		if (BrowserCanvas.pendingPath.lastIndexOf(".".charAt(0)) != -1)
			BrowserCanvas.pendingPath = String.valueOf(String.valueOf(BrowserCanvas.pendingPath.substring(0, BrowserCanvas.pendingPath.lastIndexOf(".".charAt(0))))).concat(String.valueOf(String.valueOf(s)));
		else
			BrowserCanvas.pendingPath = String.valueOf(String.valueOf(BrowserCanvas.pendingPath)).concat(String.valueOf(String.valueOf(s)));
	}

	// Maps an RGB colour to the 3-3-2 palette, randomly dithering towards the neighbouring level
	static byte nearestPaletteIndex(int i, int j, int k)
	{
		int l = toUnsignedByte(i);
		int i1 = toUnsignedByte(j);
		int j1 = toUnsignedByte(k);
		// k1, l1 and i2 are the truncated levels (0..7, 0..7, 0..3). j2, k2 and l2 are the
		// neighbouring level on the side where the exact value lies, clamped to the palette range.
		int k1 = l * 7 / 255;
		int l1 = i1 * 7 / 255;
		int i2 = j1 / 85;
		int j2 = 0;
		int k2 = 0;
		int l2 = 0;
		if (l > k1 * 255 / 7)
			j2 = k1 + 1;
		if (l < k1 * 255 / 7)
			j2 = k1 - 1;
		if (l == k1 * 255 / 7)
			j2 = k1;
		if (j2 > 7)
			j2 = 7;
		if (j2 < 0)
			j2 = 0;
		if (i1 > l1 * 255 / 7)
			k2 = l1 + 1;
		if (i1 < l1 * 255 / 7)
			k2 = l1 - 1;
		if (i1 == l1 * 255 / 7)
			k2 = l1;
		if (k2 > 7)
			k2 = 7;
		if (k2 < 0)
			k2 = 0;
		if (j1 > i2 * 85)
			l2 = i2 + 1;
		if (j1 < i2 * 85)
			l2 = i2 - 1;
		if (j1 == i2 * 85)
			l2 = i2;
		if (l2 > 3)
			l2 = 3;
		if (l2 < 0)
			l2 = 0;
		// A channel moves to its neighbouring level with a chance that grows with its distance
		// above the truncated level. Example: red 200 gives level 5 and neighbour 6. The distance
		// is 200 - 5*36 = 20, so red moves up roughly 20 times in 36.
		if ((k1 != j2) & (Math.abs(random.nextInt() % 36) < l - k1 * 36))
			k1 = j2;
		if ((l1 != k2) & (Math.abs(random.nextInt() % 36) < i1 - l1 * 36))
			l1 = k2;
		if ((i2 != l2) & (Math.abs(random.nextInt() % 85) < j1 - i2 * 85))
			i2 = l2;
		// The layout matches initDefaultPalette. Indices above 127 come back as negative bytes.
		return (byte) (k1 * 32 + l1 * 4 + i2);
	}

	static boolean isPhotoAvailable()
	{
		boolean flag = false;
		try
		{
			// The result is true only if both classes load; any exception leaves it false.
			Class.forName("javax.microedition.media.control.VideoControl");
			try
			{
				Class.forName("javax.microedition.media.Player");
				flag = true;
			}
			catch (Exception exception1)
			{
			}
		}
		catch (Exception exception)
		{
		}
		return flag;
	}

	public void loadFile(String s)
	{
		new FileFacade();
		Image.createImage(1, 1);
		int i = 0;
		int j = 0;
		try
		{
			int k = FileFacade.open(s);
			int i1 = FileFacade.size(k);
			byte abyte0[] = new byte[i1];
			FileFacade.readBlock(k, abyte0, 0, i1);
			FileFacade.closeFile(k);
			Image image = Image.createImage(abyte0, 0, i1);
			i = image.getWidth();
			j = image.getHeight();
		}
		catch (Exception exception)
		{
		}
		// Width and height stay 0 if the file cannot be read or decoded. The whole file is read
		// into memory first.
		AppState.bmpWidth = i;
		AppState.bmpHeight = j;
	}

	public String dayName(int i)
	{
		// Labels start at 518 and hints at 526, so label indices above 7 reach hint text.
		return Strings.getString(518 + i);
	}

	public String monthName(int i)
	{
		return Strings.getString(526 + i);
	}

	static String padTwoDigits(String s)
	{
		// "5" becomes "05". Other lengths, including the empty string, come back unchanged.
		if (s.length() == 1)
			return "0".concat(String.valueOf(String.valueOf(s)));
		else
			return s;
	}

	public void fillAll(int i)
	{
		// In indexed mode the pixel store is updated as well. Both modes then paint the region
		// onto canvasImage.
		if (indexedMode)
			for (rowIndex = pivotY; rowIndex < pivotY + regionHeight; rowIndex++)
			{
				for (colorScanX = pivotX; colorScanX < pivotX + regionWidth; colorScanX++)
					setSlot(colorScanX, rowIndex, i);

			}

		Graphics graphics = canvasImage.getGraphics();
		graphics.setColor(paletteToRgb(i));
		graphics.fillRect(pivotX, pivotY, regionWidth, regionHeight);
	}

	static boolean isRotated = false;
	static boolean isAntialias = true;
	static int toolIndex = 0;
	static int spriteNumber;
	static String labelText = "";
	static int xOffset, yOffset;

   static int lastAnchorY;
   static int selectionOffset;

   /**
    * paint also dispatches work, not only drawing. Besides the lock, preview and progress views,
    * it runs one-shot requests and menuLabel actions, keeps the cursor inside the view, and
    * redraws only what the flags mark as stale. Requests and labels are handled before the editor
    * is drawn so their flag changes take effect in the same frame.
    */
   protected void paint(Graphics graphics) {
      // A pending pointer release repaints only the background and returns. That skips the rest of
      // the frame, including the isKeyRepeating re-arm at the end.
      if(StartupCanvas.keypadOnly) {
         StartupCanvas.keypadOnly = false;
         // The expression reduces to !isTextCursorOn | drawMode: the background is skipped only
         // when the preview is on outside drawMode.
         if(!isTextCursorOn | isTextCursorOn & drawMode) {
            PaintWidgets.drawKeypad(graphics);
         }
         return;
      }
      // One-shot: redraw just the picture area and return. The flag is cleared first so the next
      // paint does the full work.
      if(hasSelection) {
         hasSelection = false;
         drawCanvasArea(graphics);
         return;
      }
      // Second half of the resize handshake: a frame after isFillMode forces one more full redraw.
      if(isRepaintScheduled) {
         dirty = true;
         isSaveAllowed = true;
         busy = true;
      }
      // On a size change, resize recomputes the layout and everything is marked stale.
      // isFillMode makes the next frame redraw fully as well.
      if((lastWidth != this.getWidth()) | (lastHeight != this.getHeight())) {
         resize(this.getWidth(), this.getHeight());
         dirty = true;
         isSaveAllowed = true;
         busy = true;
         isFillMode = true;
      }
      if(!isTextCursorOn | isTextCursorOn & drawMode) {
         PaintWidgets.drawKeypad(graphics);
      }
      // menuLabel is compared by reference here and in every handler below. It matches only when
      // it was set from the same literal, which Java interns, so a label built at run time would
      // match none of them.
      if(menuLabel == "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430") {
         menuLabel = "";
         // Class.forName throws where the named class is absent, so LightControl.lightOff is reached
         // only where it exists. Any failure is ignored and the lock screen still starts.
         try {
            Class.forName("com.siemens.mp.game.Light");
            LightControl.lightOff();
         } catch (Exception e) {
         }
         // Each time this label is handled, another RepaintTask is scheduled on repaintTimer; the
         // label is cleared so that happens once per setting.
         repaintPending = true;
         repaintTask = new RepaintTask(this);
         // First tick after 500 ms, then every 500 ms.
         repaintTimer.schedule(repaintTask, 500L, 500L);
      }
      if(repaintPending) {
         // lock screen with a clock
         graphics.setColor(196, 196, 196);
         // The grey fill covers the whole screen before the splash image goes at its left edge,
         // vertically centred (anchor 6 = VCENTER | LEFT).
         graphics.fillRect(0, 0, canvasWidth, canvasHeight);
         graphics.drawImage(StartupCanvas.splashImage, 2, canvasHeight / 2, 6);
         // Anchor 24 is TOP | RIGHT, so these texts end 2 px from the right edge. Rows sit at 1/6,
         // 2/5, 3/5 and 4/5 of the height, for example y = 33, 80, 120 and 160 on a 200 px screen.
         PaintWidgets.drawOutlinedBold(graphics, Strings.getString(449), canvasWidth - 2, canvasHeight / 6, 24, 255, 0, 0, 128, 0, 0);
         PaintWidgets.drawTextSmall(graphics, Strings.getString(450), canvasWidth - 2, 2 * canvasHeight / 5, 24, 0, 128, 0, true);
         PaintWidgets.drawTextSmall(graphics, Strings.getString(451), canvasWidth - 2, 3 * canvasHeight / 5, 24, 0, 128, 0, true);
         PaintWidgets.drawTextSmall(graphics, Strings.getString(452), canvasWidth - 2, 4 * canvasHeight / 5, 24, 0, 128, 0, true);
         // Calendar fields 11, 12 and 13 are hour of day, minute and second. Field 7 is day of
         // week (1 = Sunday), 5 is day of month, 2 is the month counted from 0, and 1 is the year.
         // The time parts are padded to two digits, so 9:5:3 becomes 09:05:03.
         Calendar now = Calendar.getInstance();
         PaintWidgets.drawTextBold(graphics,
               String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(padTwoDigits(Integer.toString(now.get(11))))))
               .append(":").append(padTwoDigits(Integer.toString(now.get(12)))).append(":")
               .append(padTwoDigits(Integer.toString(now.get(13)))).append(" ").append(dayName(now.get(7)))
               .append(" ").append(Integer.toString(now.get(5))).append(" ").append(monthName(now.get(2)))
               .append(" ").append(Integer.toString(now.get(1))))), 2, 2, 20, 0, 0, 0, true);
      } else if(isTextCursorOn) {
         // Preview of the picture alone. When the picture is wider or taller than the area, it is
         // drawn at the scroll offsets with the clip covering the whole area. Otherwise it is
         // centred and clipped to its own size; for example, a 100 px wide picture on a 176 px
         // screen starts at x = 38.
         if(!isFlipped) {
            // drawMode measures against the whole canvas; otherwise the
            // viewportWidth/viewportHeight area is used.
            if(drawMode) {
               if(gridWidth > canvasWidth) {
                  drawX = scrollX2;
                  clipX = 0;
                  clipWidth = canvasWidth;
               } else {
                  drawX = (canvasWidth - gridWidth) / 2;
                  clipX = (canvasWidth - gridWidth) / 2;
                  clipWidth = gridWidth;
               }
               if(gridHeight > canvasHeight) {
                  drawY = hoverIndex;
                  clipY = 0;
                  clipHeight = canvasHeight;
               } else {
                  drawY = (canvasHeight - gridHeight) / 2;
                  clipY = (canvasHeight - gridHeight) / 2;
                  clipHeight = gridHeight;
               }
            } else {
               if(gridWidth > viewportWidth) {
                  drawX = scrollX2;
                  clipX = 0;
                  clipWidth = viewportWidth;
               } else {
                  drawX = (viewportWidth - gridWidth) / 2;
                  clipX = (viewportWidth - gridWidth) / 2;
                  clipWidth = gridWidth;
               }
               if(gridHeight > viewportHeight) {
                  drawY = hoverIndex;
                  clipY = 0;
                  clipHeight = viewportHeight;
               } else {
                  drawY = (viewportHeight - gridHeight) / 2;
                  clipY = (viewportHeight - gridHeight) / 2;
                  clipHeight = gridHeight;
               }
            }
            if(!drawMode) {
               graphics.setColor(196, 196, 196);
               graphics.fillRect(0, 0, viewportWidth, viewportHeight);
            } else {
               graphics.setColor(196, 196, 196);
               graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            // clipRect intersects with the current clip; the setClip after this branch restores
            // the full screen for later drawing.
            graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
            graphics.drawImage(canvasImage, drawX, drawY, 20);
         } else {
            if(drawMode) {
               if(gridWidth > canvasWidth) {
                  drawX = scrollX2;
               } else {
                  drawX = (canvasWidth - blankImage.getWidth()) / 2;
               }
               if(gridHeight > canvasHeight) {
                  drawY = hoverIndex;
               } else {
                  drawY = (canvasHeight - blankImage.getHeight()) / 2;
               }
            } else {
               if(gridWidth > viewportWidth) {
                  drawX = scrollX2;
               } else {
                  drawX = (viewportWidth - blankImage.getWidth()) / 2;
               }
               if(gridHeight > viewportHeight) {
                  drawY = hoverIndex;
               } else {
                  drawY = (viewportHeight - blankImage.getHeight()) / 2;
               }
            }
            if(!drawMode) {
               graphics.setColor(64, 64, 64);
               graphics.fillRect(0, 0, viewportWidth, viewportHeight);
            } else {
               graphics.setColor(64, 64, 64);
               graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            graphics.drawImage(blankImage, drawX, drawY, 20);
         }
         graphics.setClip(0, 0, canvasWidth, canvasHeight);
         // Also set by the common end of paint; this frame passes through there as well.
         isKeyRepeating = true;
      } else if(inTextMode) {
         PaintWidgets.drawTitleBarIcon(graphics, caption, logoImage);
         // exportPath is compared by reference with what Strings.getString returns, so it must hold that
         // same object for texts 55, 56 and 57 to select these icons or hide the bar.
         if(exportPath == Strings.getString(55)) {
            graphics.drawImage(IconSet.icons[2], 5, PaintWidgets.fontHeightSmall() + 6, 20);
         } else if(exportPath == Strings.getString(56)) {
            graphics.drawImage(IconSet.icons[1], 5, PaintWidgets.fontHeightSmall() + 6, 20);
         } else {
            graphics.drawImage(IconSet.icons[3], 5, PaintWidgets.fontHeightSmall() + 6, 20);
         }
         PaintWidgets.drawTextBold(graphics, exportPath, canvasWidth - 3, PaintWidgets.fontHeightSmall() + 6, 24, 0, 0, 0, true);
         if(exportPath != Strings.getString(57)) {
            PaintWidgets.drawProgressBar(graphics, 10, canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 7, canvasWidth - 11, canvasHeight - PaintWidgets.fontHeightSmall() - 5, offsetX2, zoomIndex);
         }
      } else {
         // Normal editor view. isSaveAllowed starts true here. Every handler that hands over to
         // another screen or shows a message sets it and dirty to false, so nothing of the editor
         // is drawn in that frame.
         isSaveAllowed = true;
         // Text confirmed on the text screen (PaintCanvas2) is drawn in, before the picture is drawn.
         if(isCropping) {
            isCropping = false;
            dirty = true;
            applyCrop();
         }
         // ResolutionCanvas.mode tells which size dialog set isBrushChanged: 1 resets the view in place,
         // while 2 and 3 hand over to MenuState actions 26 and 27 and end this paint.
         if(isBrushChanged & ResolutionCanvas.mode == 1) {
            isBrushChanged = false;
            dirty = true;
            resetView();
         }
         if(isBrushChanged & ResolutionCanvas.mode == 2) {
            isBrushChanged = false;
            saveBackup();
            MenuState.action = 26;
            MenuState.start = true;
            isSaveAllowed = false;
            dirty = false;
            // keyReleased(2000000) precedes every hand-over from here on; keep that call in any
            // new branch that leaves the canvas.
            keyReleased(2000000);
            showScreen(new MenuState());
            return;
         }
         if(isBrushChanged & ResolutionCanvas.mode == 3) {
            isBrushChanged = false;
            saveBackup();
            MenuState.action = 27;
            MenuState.start = true;
            isSaveAllowed = false;
            dirty = false;
            keyReleased(2000000);
            showScreen(new MenuState());
            return;
         }
         // rangeStart, rangeEnd, selectionCount, lastTool and zoomSteps are one-shot triggers.
         // Value 1 opens PickerScreen in mode 1, 3, 2, 8 or 11, and each field is reset to 0 first
         // so the request runs once.
         if(rangeStart == 1) {
            rangeStart = 0;
            // Preview, long press and progress view are switched off so that returning to this
            // canvas shows the plain editor.
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 1;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(rangeEnd == 1) {
            rangeEnd = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 3;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(selectionCount == 1) {
            selectionCount = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 2;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(lastTool == 1) {
            lastTool = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 8;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(zoomSteps == 1) {
            zoomSteps = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 11;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         // gestureX, dragOffset, menuIndex and menuCount open PickerScreen modes 4 to 7, but only
         // when BrowserCanvas.pendingPath contains a "/". Otherwise error 612..617 is shown, and the
         // request is still consumed because the field is already reset.
         if(gestureX == 1) {
            gestureX = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(BrowserCanvas.pendingPath.indexOf("/") < 0) {
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(612), Strings.getString(613), Strings.getString(614), Strings.getString(615), Strings.getString(616), Strings.getString(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 4;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         if(dragOffset == 1) {
            dragOffset = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(BrowserCanvas.pendingPath.indexOf("/") < 0) {
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(612), Strings.getString(613), Strings.getString(614), Strings.getString(615), Strings.getString(616), Strings.getString(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 5;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         if(menuIndex == 1) {
            menuIndex = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(BrowserCanvas.pendingPath.indexOf("/") < 0) {
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(612), Strings.getString(613), Strings.getString(614), Strings.getString(615), Strings.getString(616), Strings.getString(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 6;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         if(menuCount == 1) {
            menuCount = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(BrowserCanvas.pendingPath.indexOf("/") < 0) {
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(612), Strings.getString(613), Strings.getString(614), Strings.getString(615), Strings.getString(616), Strings.getString(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 7;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         // pageSize 3 sets up PickerScreen mode 9 with a bit depth fitted to the colours in use, 2
         // opens SettingsCanvas mode 11 after only counting, and 1 opens PaintCanvas. Each
         // resets the field to 0, so one value fires per paint.
         if(pageSize == 3) {
            pageSize = 0;
            isSaveAllowed = false;
            dirty = false;
            int usedColors = 0;
            int bits;
            // With SettingsCanvas.optionValue set, the picture and palette are left untouched and 8 bits
            // are used.
            if(!SettingsCanvas.optionValue) {
               // compact the palette to the colors actually used
               boolean[] used = new boolean[256];
               colorScanX = 0;
               while(colorScanX < 256) {
                  used[colorScanX] = false;
                  colorScanX++;
               }
               rowIndex = 0;
               while(rowIndex < gridHeight) {
                  colorScanX = 0;
                  while(colorScanX < gridWidth) {
                     // toUnsignedByte maps the stored byte to 0..255 so it can index used[]
                     // without going negative.
                     used[toUnsignedByte(paletteIndices[colorScanX][rowIndex])] = true;
                     colorScanX++;
                  }
                  rowIndex++;
               }
               palette2 = new byte[768];
               int reserved = 0;
               int transparentMapped = 0;
               // Used entries are packed in ascending order, so the k-th used index becomes k; for
               // example, with only 3 and 7 in use, 3 becomes 0 and 7 becomes 1. A new index never
               // exceeds the old one, so pixels already rewritten hold values below the current
               // index and are never matched again by a later, larger one.
               for(int index = 0; index < 256; index++) {
                  if(used[index]) {
                     palette2[usedColors * 3] = paletteData[index * 3];
                     palette2[usedColors * 3 + 1] = paletteData[index * 3 + 1];
                     palette2[usedColors * 3 + 2] = paletteData[index * 3 + 2];
                     // This rescans the whole picture once per used colour, so the work is width ×
                     // height × colours; for example, 128 × 128 × 256 ≈ 4.2 million checks.
                     rowIndex = 0;
                     while(rowIndex < gridHeight) {
                        colorScanX = 0;
                        while(colorScanX < gridWidth) {
                           if(toUnsignedByte(paletteIndices[colorScanX][rowIndex]) == index) {
                              paletteIndices[colorScanX][rowIndex] = (byte)usedColors;
                           }
                           colorScanX++;
                        }
                        rowIndex++;
                     }
                     // Only the first match remaps PickerScreen.transparentColor; when that colour
                     // does not occur in the picture, it keeps its old value.
                     if((toUnsignedByte(PickerScreen.transparentColor) == index) & (transparentMapped == 0)) {
                        PickerScreen.transparentColor = usedColors;
                        transparentMapped = 1;
                     }
                     usedColors++;
                  }
               }
               // Palette entries below SettingsCanvas.paletteSize are taken from the compacted table
               // and all others are set to 0. This is the table the rewritten pixel indices now
               // point into.
               for(int index = 0; index < 256; index++) {
                  if(index < SettingsCanvas.paletteSize) {
                     paletteData[index * 3] = palette2[index * 3];
                     paletteData[index * 3 + 1] = palette2[index * 3 + 1];
                     paletteData[index * 3 + 2] = palette2[index * 3 + 2];
                  } else {
                     paletteData[index * 3] = 0;
                     paletteData[index * 3 + 1] = 0;
                     paletteData[index * 3 + 2] = 0;
                  }
               }
               // Smallest bit depth whose 2^bits entries hold every used colour: 5 colours need 3
               // bits and 17 need 5. Zero or one colour still gives 1 bit.
               if(usedColors <= 2) {
                  bits = 1;
               } else if(usedColors <= 4) {
                  bits = 2;
               } else if(usedColors <= 8) {
                  bits = 3;
               } else if(usedColors <= 16) {
                  bits = 4;
               } else if(usedColors <= 32) {
                  bits = 5;
               } else if(usedColors <= 64) {
                  bits = 6;
               } else if(usedColors <= 128) {
                  bits = 7;
               } else {
                  bits = 8;
               }
            } else {
               bits = 8;
            }
            PickerScreen.bitDepth = bits;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 9;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(pageSize == 2) {
            pageSize = 0;
            isSaveAllowed = false;
            dirty = false;
            // Same scan as pageSize 3, but it only counts: picture and palette stay unchanged. The
            // count goes to SettingsCanvas.paletteSize, which the pageSize 3 branch later uses as its
            // palette limit.
            boolean[] used = new boolean[256];
            colorScanX = 0;
            while(colorScanX < 256) {
               used[colorScanX] = false;
               colorScanX++;
            }
            rowIndex = 0;
            while(rowIndex < gridHeight) {
               colorScanX = 0;
               while(colorScanX < gridWidth) {
                  used[toUnsignedByte(paletteIndices[colorScanX][rowIndex])] = true;
                  colorScanX++;
               }
               rowIndex++;
            }
            int usedColors = 0;
            colorScanX = 0;
            while(colorScanX < 256) {
               if(used[colorScanX]) {
                  usedColors++;
               }
               colorScanX++;
            }
            SettingsCanvas.paletteSize = usedColors;
            int bits;
            // Same depth rule: 64 colours → 6 bits, 65 → 7.
            if(usedColors <= 2) {
               bits = 1;
            } else if(usedColors <= 4) {
               bits = 2;
            } else if(usedColors <= 8) {
               bits = 3;
            } else if(usedColors <= 16) {
               bits = 4;
            } else if(usedColors <= 32) {
               bits = 5;
            } else if(usedColors <= 64) {
               bits = 6;
            } else if(usedColors <= 128) {
               bits = 7;
            } else {
               bits = 8;
            }
            SettingsCanvas.bitDepth = bits;
            SettingsCanvas.optionValue = true;
            SettingsCanvas.mode = 11;
            keyReleased(2000000);
            showScreen(new SettingsCanvas());
            return;
         }
         // Needs a selected path containing "/". isMouseDown is set before PaintCanvas opens;
         // pageOffset and pageCount below do the same with isSelecting and isDoubleTap.
         if(pageSize == 1) {
            pageSize = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(BrowserCanvas.pendingPath.indexOf("/") >= 0) {
               isMouseDown = true;
               // 300 is outside the 0..255 index range and goes together with showValue
               // false, so no transparent colour is preselected.
               PaintCanvas.pickedValue = 300;
               PaintCanvas.showValue = false;
               PaintCanvas.needsLayout = true;
               PaintCanvas.inTextMode = false;
               keyReleased(2000000);
               showScreen(new PaintCanvas());
               return;
            }
            Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(612), Strings.getString(613), Strings.getString(614), Strings.getString(615), Strings.getString(616), Strings.getString(617));
         }
         // pageOffset 1 and 3 are exclusive. 3 opens PngExportCanvas mode 1 without the path check.
         if(pageOffset == 1) {
            pageOffset = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(BrowserCanvas.pendingPath.indexOf("/") >= 0) {
               isSelecting = true;
               PaintCanvas.pickedValue = 300;
               PaintCanvas.showValue = false;
               PaintCanvas.needsLayout = true;
               PaintCanvas.inTextMode = false;
               keyReleased(2000000);
               showScreen(new PaintCanvas());
               return;
            }
            Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(612), Strings.getString(613), Strings.getString(614), Strings.getString(615), Strings.getString(616), Strings.getString(617));
         } else if(pageOffset == 3) {
            pageOffset = 0;
            isSaveAllowed = false;
            dirty = false;
            PngExportCanvas.inited = true;
            PngExportCanvas.exportMode = 1;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PngExportCanvas());
         }
         // pageCount 2 is checked before 1 and each resets the field, so only one of them fires.
         if(pageCount == 2) {
            pageCount = 0;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 10;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(pageCount == 1) {
            pageCount = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(BrowserCanvas.pendingPath.indexOf("/") >= 0) {
               isDoubleTap = true;
               PaintCanvas.pickedValue = 300;
               PaintCanvas.showValue = false;
               PaintCanvas.needsLayout = true;
               PaintCanvas.inTextMode = false;
               keyReleased(2000000);
               showScreen(new PaintCanvas());
               return;
            }
            Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(612), Strings.getString(613), Strings.getString(614), Strings.getString(615), Strings.getString(616), Strings.getString(617));
         }
         // The progress view ends as soon as the editor view is reached.
         inTextMode = false;
         // Labels are handled only while no message box is up; when isPrinting is set, the end of
         // paint draws the box instead. Handlers are plain ifs, not else-ifs. A handler that sets
         // menuLabel to another label reaches that label's handler in the same pass when it sits
         // further down, and on a later paint when it sits above.
         if((menuLabel != "") & !isPrinting) {
            // dirty, changed and isHelpShown start cleared; handlers that change the picture set
            // dirty again.
            dirty = false;
            changed = false;
            isHelpShown = false;
            // This label only clears itself and requests a full redraw.
            if(menuLabel == "\u041d\u0430\u0437\u0430\u0434") {
               menuLabel = "";
               dirty = true;
            }
            // Batch conversion driven by repeated paints. menuLabel keeps this value until the
            // end, so each return to this canvas runs the next step. isExporting flips on every
            // pass, and the index advances when it flips back to false. For example, with index 1
            // and limit 2 the steps are GIF 1, BMP 2, GIF 2; then index 3 > 2 ends the batch with
            // resetCanvas and the done message.
            if(menuLabel == "BatchCreate") {
               isExporting = !isExporting;
               if(!isExporting) {
                  ChannelScreen.batchIndex++;
               }
               if(ChannelScreen.batchIndex > ChannelScreen.fileCount) {
                  menuLabel = "";
                  isSaveAllowed = false;
                  dirty = false;
                  resetCanvas(true);
                  Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(58), Strings.getString(59), Strings.getString(60), Strings.getString(61), Strings.getString(62), Strings.getString(63));
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  if(!isExporting) {
                     // File name is prefix + suffix + index + extension; for example, "pic", "_"
                     // and 4 give "pic_4.bmp".
                     statusText = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(ChannelScreen.directory)))
                           .append(ChannelScreen.fileSeparator).append(Integer.toString(ChannelScreen.batchIndex)).append(".bmp")));
                     isTextCursorOn = false;
                     isLongPress = false;
                     inTextMode = false;
                     isSaveAllowed = false;
                     dirty = false;
                     PickerScreen.autoStart = true;
                     PickerScreen.mode = 1;
                     keyReleased(2000000);
                     TallaVex.display.setCurrent(new PickerScreen());
                  } else {
                     statusText = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(ChannelScreen.directory)))
                           .append(ChannelScreen.fileSeparator).append(Integer.toString(ChannelScreen.batchIndex)).append(".gif")));
                     // repaintDelay doubles as the batch transparent index; 300 means none, hence
                     // showValue false.
                     PickerScreen.transparentColor = repaintDelay;
                     if(repaintDelay == 300) {
                        PaintCanvas.showValue = false;
                     } else {
                        PaintCanvas.showValue = true;
                     }
                     PickerScreen.autoStart = true;
                     PickerScreen.mode = 9;
                     isSaveAllowed = false;
                     dirty = false;
                     keyReleased(2000000);
                     TallaVex.display.setCurrent(new PickerScreen());
                  }
               }
            }
            if(menuLabel == "\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u0430") {
               menuLabel = "";
               centerView();
               dirty = true;
            }
            // Enables isTextMode, which makes the end of paint draw target squares around the
            // cursor.
            if(menuLabel == "\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u04302") {
               menuLabel = "";
               isTextMode = true;
               dirty = true;
            }
            // Layout cycle: normal (inToolMode off) → title bar (inToolMode on, eraseMode on) →
            // full screen (eraseMode off) → normal. gridLeft and lineHeight move the picture
            // origin to match; full screen puts it at 0,0.
            if(menuLabel == "\u0428\u0438\u0440\u043e\u043a\u0438\u0439 \u044d\u043a\u0440\u0430\u043d") {
               menuLabel = "";
               if(!inToolMode) {
                  inToolMode = true;
                  eraseMode = true;
                  gridLeft = 4;
                  lineHeight = PaintWidgets.fontHeightSmall() + 6;
               } else if(eraseMode) {
                  eraseMode = false;
                  gridLeft = 0;
                  lineHeight = 0;
               } else {
                  inToolMode = false;
                  eraseMode = true;
                  gridLeft = 4;
                  lineHeight = PaintWidgets.fontHeightSmall() + 6;
               }
               // View size in picture pixels for the new layout. Normal mode keeps 8 px of border
               // plus two text rows and 12 px; for example, a 176×208 screen with a 16 px font at
               // zoom 2 gives 84 × 82. The title-bar state keeps one text row plus 8 px (92 rows
               // in that example), and full screen uses the whole canvas.
               if(!inToolMode) {
                  gridLeft2 = (canvasWidth - 8) / zoom;
                  viewWidth = (canvasWidth - 8) / zoom;
                  gridBottom = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 12) / zoom;
                  viewHeight = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 12) / zoom;
               } else if(eraseMode) {
                  gridLeft2 = (canvasWidth - 8) / zoom;
                  viewWidth = gridLeft2;
                  gridBottom = (canvasHeight - 8 - PaintWidgets.fontHeightSmall()) / zoom;
                  viewHeight = gridBottom;
               } else {
                  gridLeft2 = canvasWidth / zoom;
                  viewWidth = gridLeft2;
                  gridBottom = canvasHeight / zoom;
                  viewHeight = gridBottom;
               }
               centerView();
               dirty = true;
               this.repaint();
               this.serviceRepaints();
            }
            // On a 32×32 picture with prevMode above 0, this opens PaintCanvas3 mode 3 instead.
            // Otherwise it swaps the two drawing colours, and changed makes the tool area and
            // indicators redraw.
            if(menuLabel == "\u0412\u043b\u0435\u0432\u043e (MC60)") {
               menuLabel = "";
               if((gridHeight == 32) & (gridWidth == 32) & (prevMode > 0)) {
                  isSaveAllowed = false;
                  dirty = false;
                  PaintCanvas3.screenId = 3;
                  keyReleased(2000000);
                  showScreen(new PaintCanvas3());
                  return;
               }
               int swap = colorA;
               colorA = colorB;
               colorB = swap;
               changed = true;
               dirty = true;
            }
            if(menuLabel == "\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0434\u0438\u0441\u043a") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas3.screenId = 7;
               keyReleased(2000000);
               showScreen(new PaintCanvas3());
               return;
            }
            if(menuLabel == "\u041c\u0435\u0442\u043a\u0438") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas3.screenId = 8;
               keyReleased(2000000);
               showScreen(new PaintCanvas3());
               return;
            }
            // The three marker adders store the cursor's picture position (anchorX3 +
            // viewOffsetX, anchorY3 + cursorY) and kind 1, 2 or 3. At 100 markers they show
            // error 492..497 and add nothing.
            if(menuLabel == "+ \u0413\u043e\u0440\u0438\u0437.\u043c\u0435\u0442\u043a\u0443") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(memoryUsed < 100) {
                  history[memoryUsed] = anchorX3 + viewOffsetX;
                  markY[memoryUsed] = anchorY3 + cursorY;
                  colorHistory[memoryUsed] = 1;
                  memoryUsed++;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(492), Strings.getString(493), Strings.getString(494), Strings.getString(495), Strings.getString(496), Strings.getString(497));
               }
            }
            if(menuLabel == "+ \u0412\u0435\u0440\u0442.\u043c\u0435\u0442\u043a\u0443") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(memoryUsed < 100) {
                  history[memoryUsed] = anchorX3 + viewOffsetX;
                  markY[memoryUsed] = anchorY3 + cursorY;
                  colorHistory[memoryUsed] = 2;
                  memoryUsed++;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(492), Strings.getString(493), Strings.getString(494), Strings.getString(495), Strings.getString(496), Strings.getString(497));
               }
            }
            if(menuLabel == "+ \u041a\u0440\u0435\u0441\u0442.\u043c\u0435\u0442\u043a\u0443") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(memoryUsed < 100) {
                  history[memoryUsed] = anchorX3 + viewOffsetX;
                  markY[memoryUsed] = anchorY3 + cursorY;
                  colorHistory[memoryUsed] = 3;
                  memoryUsed++;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(492), Strings.getString(493), Strings.getString(494), Strings.getString(495), Strings.getString(496), Strings.getString(497));
               }
            }
            // Removes only the newest marker; with no markers it shows error 498..503.
            if(menuLabel == "- \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044e\u044e") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(memoryUsed > 0) {
                  memoryUsed--;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(498), Strings.getString(499), Strings.getString(500), Strings.getString(501), Strings.getString(502), Strings.getString(503));
               }
            }
            // Drops all markers at once by resetting the count; the array contents stay but are no
            // longer read.
            if(menuLabel == "- \u0412\u0441\u0435 \u043c\u0435\u0442\u043a\u0438") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(memoryUsed > 0) {
                  memoryUsed = 0;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(498), Strings.getString(499), Strings.getString(500), Strings.getString(501), Strings.getString(502), Strings.getString(503));
               }
            }
            if(menuLabel == "\u0412\u043f\u0440\u0430\u0432\u043e (MC60)") {
               menuLabel = "";
               PaintCanvas3.screenId = 2;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new PaintCanvas3());
               return;
            }
            // frameCounter toggles between 0 and 1 and is later passed to setStrokeStyle, so the
            // tool-area line becomes Graphics.SOLID or Graphics.DOTTED.
            if(menuLabel == "\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(frameCounter == 0) {
                  frameCounter = 1;
               } else {
                  frameCounter = 0;
               }
            }
            // Toggles the preview and draws it into this frame immediately, with the same geometry
            // rules as the preview branch above. drawMode is forced on and isFlipped cleared, so
            // the plain picture is shown.
            if(menuLabel == "\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440") {
               menuLabel = "";
               isTextCursorOn = !isTextCursorOn;
               drawMode = true;
               isFlipped = false;
               // Cleared so the editor part of this paint does not draw over the preview.
               isSaveAllowed = false;
               dirty = false;
               if(isTextCursorOn) {
                  if(!isFlipped) {
                     if(gridWidth > canvasWidth) {
                        drawX = scrollX2;
                        clipX = 0;
                        clipWidth = canvasWidth;
                     } else {
                        drawX = (canvasWidth - gridWidth) / 2;
                        clipX = (canvasWidth - gridWidth) / 2;
                        clipWidth = gridWidth;
                     }
                     if(gridHeight > canvasHeight) {
                        drawY = hoverIndex;
                        clipY = 0;
                        clipHeight = canvasHeight;
                     } else {
                        drawY = (canvasHeight - gridHeight) / 2;
                        clipY = (canvasHeight - gridHeight) / 2;
                        clipHeight = gridHeight;
                     }
                     graphics.setColor(196, 196, 196);
                     graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                     graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
                     graphics.drawImage(canvasImage, drawX, drawY, 20);
                  } else {
                     if(gridWidth > canvasWidth) {
                        drawX = scrollX2;
                     } else {
                        drawX = (canvasWidth - blankImage.getWidth()) / 2;
                     }
                     if(gridHeight > canvasHeight) {
                        drawY = hoverIndex;
                     } else {
                        drawY = (canvasHeight - blankImage.getHeight()) / 2;
                     }
                     graphics.setColor(64, 64, 64);
                     graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                     graphics.drawImage(blankImage, drawX, drawY, 20);
                  }
                  graphics.setClip(0, 0, canvasWidth, canvasHeight);
               }
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)5") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PickerScreen.autoStart = true;
               PickerScreen.mode = 12;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new CameraCanvas());
               return;
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)2") {
               menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)3";
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(443), Strings.getString(444), Strings.getString(445), Strings.getString(446), Strings.getString(447), Strings.getString(448));
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)18") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               defaultSnapshotSize = false;
               ResolutionCanvas.started = true;
               ResolutionCanvas.mode = 6;
               keyReleased(2000000);
               showScreen(new ResolutionCanvas());
               return;
            }
            // Shows one of two info messages depending on isPhotoAvailable; on success the
            // follow-up label is left for a later step.
            if(menuLabel == "\u0424\u043e\u0442\u043e") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isPhotoAvailable()) {
                  menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)15";
                  Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(431), Strings.getString(432), Strings.getString(433), Strings.getString(434), Strings.getString(435), Strings.getString(436));
               } else {
                  Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(437), Strings.getString(438), Strings.getString(439), Strings.getString(440), Strings.getString(441), Strings.getString(442));
               }
            }
            if(menuLabel == "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Font preview needs a loaded font; otherwise info 64..69 is shown.
               if(BitmapFont.loaded) {
                  keyReleased(2000000);
                  showScreen(new FontBrowserCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(64), Strings.getString(65), Strings.getString(66), Strings.getString(67), Strings.getString(68), Strings.getString(69));
            }
            if(menuLabel == "tt") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new NameInputBox3());
               return;
            }
            if(menuLabel == "rett") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas2.needsInit = true;
               keyReleased(2000000);
               showScreen(new PaintCanvas2());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u041c\u043e\u0431\u0428\u0440\u0438\u0444\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas2.needsInit = true;
               PaintCanvas2.sessionFlag = true;
               PaintCanvas2.readOnly = true;
               PaintCanvas2.text = "ABCabc\n\u0410\u0411\u0412\u0430\u0431\u0432";
               keyReleased(2000000);
               showScreen(new PaintCanvas2());
               return;
            }
            // Font folder setup, shared by several labels below. If rootPath has no "/", paths are
            // built as root + "/" + app folder; otherwise root + app folder directly. So roots
            // "C:" and "C:/" both give "C:/" + folder + "/Fonts/". When pathStatus is negative,
            // the app folder and then Fonts are created, each in its own try so a failing first
            // call does not stop the second. startDir is set even when the check itself throws.
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c18") {
               // The mobile-font mode and its sample text are reset before leaving.
               PaintCanvas2.readOnly = false;
               PaintCanvas2.text = "";
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(FileFacade.rootPrefix.indexOf("/") == -1) {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPrefix))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               BrowserCanvas.screenMode = 22;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            // Shows info 595..600 and sets the follow-up label for a later step.
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c15";
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(595), Strings.getString(596), Strings.getString(597), Strings.getString(598), Strings.getString(599), Strings.getString(600));
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c2") {
               menuLabel = "";
               MenuState.action = 45;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "ced") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ColorCanvas.firstPaint = true;
               keyReleased(2000000);
               showScreen(new ColorCanvas());
               return;
            }
            if(menuLabel == "cedcomp") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ColorPickerCanvas.needsRedraw = true;
               keyReleased(2000000);
               showScreen(ColorPickerCanvas.previousDisplayable);
               return;
            }
            if(menuLabel == "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u04302") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas2.needsInit = true;
               keyReleased(2000000);
               showScreen(new PaintCanvas2());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438") {
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(70), Strings.getString(71), Strings.getString(72), Strings.getString(73), Strings.getString(74), Strings.getString(75));
            }
            // saveBackup runs before the picture changes, here and in every pixel-changing handler
            // below.
            if(menuLabel == "\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c \u0432\u0441\u0451") {
               saveBackup();
               MenuState.invertColors();
               MenuState.redrawCanvas();
               menuLabel = "";
               isHelpShown = true;
               dirty = true;
            }
            if(menuLabel == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas.optionValue = true;
               SettingsCanvas.mode = 7;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            // Rotation needs a square region; otherwise error 76..81 is shown.
            if(menuLabel == "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(regionWidth == regionHeight) {
                  SettingsCanvas.optionValue = true;
                  SettingsCanvas.mode = 8;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(76), Strings.getString(77), Strings.getString(78), Strings.getString(79), Strings.getString(80), Strings.getString(81));
            }
            if(menuLabel == "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 23;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 24;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d") {
               saveBackup();
               menuLabel = "";
               MenuState.action = 25;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0444\u0430\u0439\u043b") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ResolutionCanvas.mode = 1;
               keyReleased(2000000);
               showScreen(new ResolutionCanvas());
               return;
            }
            if(menuLabel == "\u0421\u043f\u0440\u0435\u04392") {
               menuLabel = "";
               dirty = true;
               saveBackup();
               MenuState.applySpray();
            }
            if(menuLabel == "\u0421\u043f\u0440\u0435\u0439") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 7;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            // Many effects check isFullVersion and show message 82..87 when it is false.
            if(menuLabel == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas.optionValue = true;
                  SettingsCanvas.mode = 15;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04352") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 0;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u0420\u0435\u0437\u043a\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas2.mode = 12;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 8;
               // The dialog starts from twice the current value; for example, 3 → 6.
               SettingsCanvas2.value = zoomLevel * 2;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u0422\u043e\u043b\u0449\u0438\u043d\u04302") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               // The result comes back in scrollX and is clamped to at least 1.
               zoomLevel = scrollX;
               if(zoomLevel < 1) {
                  zoomLevel = 1;
               }
            }
            if(menuLabel == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04353") {
               menuLabel = "";
               saveBackup();
               // isShowRulers chooses between MenuState actions 2 and 34.
               if(isShowRulers) {
                  MenuState.action = 2;
               } else {
                  MenuState.action = 34;
               }
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0413\u043b\u044e\u043a\u04382") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 32;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // Needs the full version and a region of at least 2 px in both directions; otherwise
            // error 82..87 or 88..93 is shown.
            if(menuLabel == "\u041e\u0433\u0440\u0430\u043d\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!isFullVersion()) {
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
               } else {
                  if(!((regionWidth == 1) | (regionHeight == 1))) {
                     SettingsCanvas.optionValue = true;
                     SettingsCanvas.mode = 0;
                     keyReleased(2000000);
                     showScreen(new SettingsCanvas());
                     return;
                  }
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(88), Strings.getString(89), Strings.getString(90), Strings.getString(91), Strings.getString(92), Strings.getString(93));
               }
            }
            if(menuLabel == "\u041e\u0433\u0440\u0430\u043d\u043a\u04302") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 3;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // This filter opens with SettingsCanvas.optionValue copied from ditherEnabled, and the next
            // one from antialiasEnabled; the other filters force it true.
            if(menuLabel == "\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas.optionValue = ditherEnabled;
               SettingsCanvas.mode = 5;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            if(menuLabel == "\u041f\u043e\u0434\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas.optionValue = antialiasEnabled;
               SettingsCanvas.mode = 10;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            // Without the full version this falls through. isBackground is cleared and the label
            // becomes the next one, which is checked right below and, with isBackground false,
            // opens SettingsCanvas mode 1 in the same pass.
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas.optionValue = true;
                  SettingsCanvas.mode = 14;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas());
                  return;
               }
               isBackground = false;
               menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u044215";
            }
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u044215") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Blocked only when the full version is missing and isBackground is set.
               if(!(!isFullVersion() & isBackground)) {
                  SettingsCanvas.optionValue = true;
                  SettingsCanvas.mode = 1;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas.optionValue = true;
               SettingsCanvas.mode = 6;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            // flagDl goes straight to MenuState action 4; otherwise PaintCanvas effect 1
            // asks for settings first.
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(flagDl) {
                  saveBackup();
                  MenuState.action = 4;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               PaintCanvas.needsLayout = true;
               PaintCanvas.inTextMode = false;
               PaintCanvas.colorIndex = 1;
               keyReleased(2000000);
               showScreen(new PaintCanvas());
               return;
            }
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04424") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 4;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0416\u0430\u0440\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas2.mode = 1;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0416\u0430\u0440\u04302") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 5;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 2;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u04422") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 15;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u042f\u0440\u043a\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 3;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u042f\u0440\u043a\u043e\u0441\u0442\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 16;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u042d\u0444\u0444\u0435\u043a\u0442\u044b") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas3.screenId = 4;
               keyReleased(2000000);
               showScreen(new PaintCanvas3());
               return;
            }
            // The colour dialog starts with all three levels at 50; the next similar label does
            // the same in mode 2.
            if(menuLabel == "\u0426\u0432\u0435\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ColorPickerCanvas2.colorMode = 1;
               ColorPickerCanvas2.sliderValues[0] = 50;
               ColorPickerCanvas2.sliderValues[1] = 50;
               ColorPickerCanvas2.sliderValues[2] = 50;
               keyReleased(2000000);
               showScreen(new ColorPickerCanvas2());
               return;
            }
            if(menuLabel == "\u0426\u0432\u0435\u04422") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 17;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ColorPickerCanvas2.colorMode = 2;
               ColorPickerCanvas2.sliderValues[0] = 50;
               ColorPickerCanvas2.sliderValues[1] = 50;
               ColorPickerCanvas2.sliderValues[2] = 50;
               keyReleased(2000000);
               showScreen(new ColorPickerCanvas2());
               return;
            }
            if(menuLabel == "\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 18;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0413\u0430\u043c\u043c\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 4;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u0413\u0430\u043c\u043c\u04302") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               saveBackup();
               MenuState.action = 19;
               MenuState.start = true;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b") {
               menuLabel = "";
               if(isFullVersion()) {
                  isSaveAllowed = false;
                  dirty = false;
                  SettingsCanvas2.mode = 6;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas.optionValue = true;
               SettingsCanvas.mode = 12;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            // With flagDl the label becomes the next one, which is handled immediately below in
            // the same pass.
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b25") {
               menuLabel = "";
               if(!flagDl) {
                  isSaveAllowed = false;
                  dirty = false;
                  PaintCanvas.needsLayout = true;
                  PaintCanvas.inTextMode = false;
                  PaintCanvas.colorIndex = 3;
                  keyReleased(2000000);
                  showScreen(new PaintCanvas());
                  return;
               }
               menuLabel = "\u0417\u0432\u0435\u0437\u0434\u044b3";
            }
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b3") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 6;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u043d\u0435\u0433") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas2.mode = 9;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0421\u043d\u0435\u04332") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas.optionValue = true;
               SettingsCanvas.mode = 13;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            // Same pattern: with flagDl the follow-up label below runs in this pass.
            if(menuLabel == "\u0421\u043d\u0435\u043318") {
               menuLabel = "";
               if(!flagDl) {
                  isSaveAllowed = false;
                  dirty = false;
                  PaintCanvas.needsLayout = true;
                  PaintCanvas.inTextMode = false;
                  PaintCanvas.colorIndex = 4;
                  keyReleased(2000000);
                  showScreen(new PaintCanvas());
                  return;
               }
               menuLabel = "\u0421\u043d\u0435\u04333";
            }
            if(menuLabel == "\u0421\u043d\u0435\u04333") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 13;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas2.mode = 14;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 33;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  PaintCanvas.needsLayout = true;
                  PaintCanvas.inTextMode = false;
                  PaintCanvas.colorIndex = 5;
                  keyReleased(2000000);
                  showScreen(new PaintCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04352") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 15;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04353") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // frameCount = value × 2; for example, 15 → 30.
               frameCount = SettingsCanvas2.value * 2;
               SettingsCanvas.optionValue = true;
               SettingsCanvas.mode = 16;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04354") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 16;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04355") {
               menuLabel = "";
               // Scaled by picture height over 50 with integer division: value 25 on a 100 px
               // picture gives 50, and value 1 on a 40 px picture gives 0.
               selectionMode = SettingsCanvas2.value * gridHeight;
               selectionMode /= 50;
               saveBackup();
               MenuState.action = 35;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041f\u043b\u0430\u043c\u044f") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas2.mode = 10;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u041f\u043b\u0430\u043c\u044f2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 14;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u0435\u043f\u0438\u044f") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 20;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u0435\u0440\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 21;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0420\u0435\u043b\u044c\u0435\u0444") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas2.mode = 11;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0420\u0435\u043b\u044c\u0435\u04442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               saveBackup();
               MenuState.action = 31;
               MenuState.start = true;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!isFullVersion()) {
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
               } else {
                  // Needs room for double size: gridWidth × 2 ≤ imageWidth and gridHeight × 2 ≤
                  // imageHeight, so a 64×64 picture needs 128×128. Otherwise error 94..99 is
                  // shown.
                  if(!((gridWidth * 2 > imageWidth) | (gridHeight * 2 > imageHeight))) {
                     SettingsCanvas.optionValue = true;
                     SettingsCanvas.mode = 4;
                     keyReleased(2000000);
                     showScreen(new SettingsCanvas());
                     return;
                  }
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(94), Strings.getString(95), Strings.getString(96), Strings.getString(97), Strings.getString(98), Strings.getString(99));
               }
            }
            if(menuLabel == "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 7;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "3D") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas.optionValue = true;
                  SettingsCanvas.mode = 3;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "3D2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 8;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 13;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u04302") {
               menuLabel = "";
               saveBackup();
               // Raised to at least 1 before MenuState action 9 reads it.
               if(scrollX < 1) {
                  scrollX = 1;
               }
               MenuState.action = 9;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0422\u0435\u043d\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  keyReleased(2000000);
                  showScreen(new PositionCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0422\u0435\u043d\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 10;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  SettingsCanvas.optionValue = true;
                  SettingsCanvas.mode = 2;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 11;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // Runs only without the full version; with it, info 100..105 is shown.
            if(menuLabel == "Uni-\u041f\u0430\u043b\u0438\u0442\u0440\u0430") {
               menuLabel = "";
               if(!isFullVersion()) {
                  saveBackup();
                  MenuState.action = 22;
                  MenuState.start = true;
                  isSaveAllowed = false;
                  dirty = false;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(100), Strings.getString(101), Strings.getString(102), Strings.getString(103), Strings.getString(104), Strings.getString(105));
            }
            if(menuLabel == "\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u0441\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ResolutionCanvas.mode = 2;
               keyReleased(2000000);
               showScreen(new ResolutionCanvas());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u043c\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ResolutionCanvas.mode = 3;
               keyReleased(2000000);
               showScreen(new ResolutionCanvas());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               EditCanvas.needsLayout = true;
               keyReleased(2000000);
               showScreen(new EditCanvas());
               return;
            }
            // Resets the region to the whole picture (origin 0,0, full size) before ToolGridCanvas
            // mode 2 opens.
            if(menuLabel == "C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435") {
               menuLabel = "";
               pivotX = 0;
               pivotY = 0;
               regionWidth = gridWidth;
               regionHeight = gridHeight;
               isSaveAllowed = false;
               dirty = false;
               ToolGridCanvas.tabIndex = 2;
               keyReleased(2000000);
               showScreen(new ToolGridCanvas());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c") {
               menuLabel = "";
               MenuState.action = 37;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0440\u0435\u0437\u0430\u0442\u044c") {
               saveBackup();
               menuLabel = "";
               MenuState.action = 38;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // Fills the whole picture with colorB; the next label uses colorA.
            if(menuLabel == "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c") {
               saveBackup();
               menuLabel = "";
               fillAll(colorB);
               dirty = true;
            }
            if(menuLabel == "\u0417\u0430\u043a\u0440\u0430\u0441\u0438\u0442\u044c") {
               saveBackup();
               menuLabel = "";
               fillAll(colorA);
               dirty = true;
            }
            if(menuLabel == "\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c") {
               menuLabel = "";
               // Blocked when prevMode is 0 and the full version is missing.
               if((prevMode == 0) & !isFullVersion()) {
                  isSaveAllowed = false;
                  dirty = false;
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
               } else {
                  saveBackup();
                  invertAll();
                  dirty = true;
               }
            }
            // Needs clipboard content. CanvasView gets the picture image as target and the
            // snapshot as clip; otherwise error 109..114 is shown.
            if(menuLabel == "\u0421\u043f\u0435\u0446\u0432\u0441\u0442\u0430\u0432\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(hasAlpha) {
                  isSaveAllowed = false;
                  dirty = false;
                  CanvasView.toolMode = 1;
                  CanvasView.needsLayout = true;
                  CanvasView.backgroundImage = canvasImage;
                  CanvasView.overlayImage = snapshotImage;
                  keyReleased(2000000);
                  showScreen(new CanvasView());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(109), Strings.getString(110), Strings.getString(111), Strings.getString(112), Strings.getString(113), Strings.getString(114));
            }
            if(menuLabel == "\u0421\u0434\u0432\u0438\u0433") {
               saveBackup();
               menuLabel = "";
               MenuState.action = 39;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0414\u0443\u0431\u043b\u0438\u043a\u0430\u0442") {
               menuLabel = "";
               MenuState.action = 40;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!hasAlpha) {
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(115), Strings.getString(116), Strings.getString(117), Strings.getString(118), Strings.getString(119), Strings.getString(120));
               } else {
                  PaintCanvas4.menuState = 2;
                  PaintCanvas4.needsLayout = true;
                  PaintCanvas4.textMode = false;
                  Display.getDisplay(TallaVex.instance).setCurrent(new PaintCanvas4());
               }
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u043015") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas.optionValue = true;
               SettingsCanvas.mode = 9;
               keyReleased(2000000);
               showScreen(new SettingsCanvas());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u04302") {
               menuLabel = "";
               if(flagDl) {
                  saveBackup();
                  MenuState.action = 42;
                  MenuState.start = true;
                  isSaveAllowed = false;
                  dirty = false;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas.needsLayout = true;
               PaintCanvas.inTextMode = false;
               PaintCanvas.colorIndex = 2;
               keyReleased(2000000);
               showScreen(new PaintCanvas());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u04303") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 42;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0424\u0440\u0430\u0433\u043c\u0435\u043d\u0442") {
               saveBackup();
               menuLabel = "";
               commitRegion();
               dirty = true;
            }
            // Removing a colour needs a picture with more than one colour; the next label needs at
            // least 3.
            if(menuLabel == "\u0423\u0431\u0440\u0430\u0442\u044c \u0446\u0432\u0435\u0442") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               if(countUsedColors() != 1) {
                  saveBackup();
                  MenuState.action = 29;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(480), Strings.getString(481), Strings.getString(482), Strings.getString(483), Strings.getString(484), Strings.getString(485));
            }
            if(menuLabel == "\u0423\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c \u0411/\u0422") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               if(countUsedColors() >= 3) {
                  saveBackup();
                  MenuState.action = 30;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(486), Strings.getString(487), Strings.getString(488), Strings.getString(489), Strings.getString(490), Strings.getString(491));
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(hasAlpha) {
                  isSaveAllowed = false;
                  dirty = false;
                  CanvasView.toolMode = 0;
                  CanvasView.needsLayout = true;
                  CanvasView.backgroundImage = canvasImage;
                  CanvasView.overlayImage = snapshotImage;
                  keyReleased(2000000);
                  showScreen(new CanvasView());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(109), Strings.getString(110), Strings.getString(111), Strings.getString(112), Strings.getString(113), Strings.getString(114));
            }
            // Pastes at the origin plus offset chosen in CanvasView. This variant takes a backup
            // first; the next one does not.
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2") {
               saveBackup();
               menuLabel = "";
               paste(CanvasView.viewX + CanvasView.scrollX, CanvasView.viewY + CanvasView.scrollY);
               dirty = true;
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3") {
               menuLabel = "";
               paste(CanvasView.viewX + CanvasView.scrollX, CanvasView.viewY + CanvasView.scrollY);
               dirty = true;
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c4") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               SettingsCanvas2.value = 0;
               // SettingsCanvas2.value is reset to 0 before either path.
               if(isFullVersion()) {
                  SettingsCanvas2.mode = 5;
                  keyReleased(2000000);
                  showScreen(new SettingsCanvas2());
                  return;
               }
               PaintCanvas4.menuState = 1;
               PaintCanvas4.textMode = false;
               PaintCanvas4.needsLayout = true;
               Display.getDisplay(TallaVex.instance).setCurrent(new PaintCanvas4());
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c5") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               PaintCanvas4.needsLayout = true;
               PaintCanvas4.textMode = false;
               PaintCanvas4.menuState = 1;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PaintCanvas4());
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c6") {
               menuLabel = "";
               // SettingsCanvas2.value 100 only redraws; any other value runs MenuState action 1.
               if(SettingsCanvas2.value != 100) {
                  dirty = false;
                  isSaveAllowed = false;
                  MenuState.action = 1;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               dirty = true;
               isSaveAllowed = true;
            }
            if(menuLabel == "\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new OptionCanvas());
               return;
            }
            if(menuLabel == "\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Free memory is read before and after the collection so both figures can be shown.
               long freeBefore = Runtime.getRuntime().freeMemory();
               System.gc();
               long freeAfter = Runtime.getRuntime().freeMemory();
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(121), Strings.getString(122),
                     String.valueOf(String.valueOf(Long.toString(freeBefore)))
                     .concat(String.valueOf(String.valueOf(Strings.getString(123)))), Strings.getString(124),
                     String.valueOf(String.valueOf(Long.toString(freeAfter)))
                     .concat(String.valueOf(String.valueOf(Strings.getString(123)))), Strings.getString(125));
            }
            if(menuLabel == "\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuCanvas());
               return;
            }
            if(menuLabel == "\u0422\u0438\u043f \u043a\u0443\u0440\u0441\u043e\u0440\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PatternCanvas.needsInit = true;
               keyReleased(2000000);
               showScreen(new PatternCanvas());
               return;
            }
            // These setting labels only ask. They show the current state (text 126 when on, 127
            // when off) in a question box and do not clear menuLabel here.
            if(menuLabel == "\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(autoClear) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(128), Strings.getString(129), state, "", Strings.getString(130), Strings.getString(131));
            }
            if(menuLabel == "3D-\u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(PaintWidgets.lowercaseFlag) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(588), Strings.getString(589), state, "", Strings.getString(590), Strings.getString(591));
            }
            if(menuLabel == "\u041e\u0431\u0440\u0430\u0437\u044b \u0444\u0438\u0433\u0443\u0440") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(autoSaveEnabled) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(608), Strings.getString(609), state, "", Strings.getString(610), Strings.getString(611));
            }
            if(menuLabel == "\u0421\u043e\u0432\u0435\u0442\u044b \u043f\u0440\u0438 \u0441\u0442\u0430\u0440\u0442\u0435") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(isRecording) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(622), Strings.getString(623), state, "", Strings.getString(624), Strings.getString(625));
            }
            if(menuLabel == "\u0410\u0432\u0442\u043e\u043c\u0430\u0441\u0448\u0442\u0430\u0431") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(autoScale) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(628), Strings.getString(629), state, "", Strings.getString(630), Strings.getString(631));
            }
            if(menuLabel == "\u0421\u0435\u0442\u043a\u0430") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(gridEnabled) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(632), Strings.getString(633), state, "", Strings.getString(634), Strings.getString(635));
            }
            if(menuLabel == "Native-\u043c\u0435\u043d\u044e") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Tries one platform request, falls back to a second, and ignores failure of both.
               try {
                  TallaVex.instance.platformRequest("native:NAT_MAIN_MENU");
               } catch (Exception e) {
                  try {
                     TallaVex.instance.platformRequest("native:ELSE_STR_MYMENU");
                  } catch (Exception ignored) {
                  }
               }
            }
            if(menuLabel == "\u0418\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440\u044b") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(isEraser) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(456), Strings.getString(129), state, "", Strings.getString(130), Strings.getString(131));
            }
            if(menuLabel == "\u041d\u0430\u0447\u0430\u043b\u043e \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(highlightEnabled) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(538), Strings.getString(129), state, "", Strings.getString(130), Strings.getString(131));
            }
            if(menuLabel == "\u0428\u0440\u0438\u0444\u0442 \u043e\u043a\u043e\u043d") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(StartupCanvas.fontLoaded) {
                  state = Strings.getString(126);
               } else {
                  state = Strings.getString(127);
               }
               Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(457), Strings.getString(129), state, "", Strings.getString(130), Strings.getString(131));
            }
            // The question shows the extraction folder, built with the same root rules as the font
            // folder.
            if(menuLabel == "\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP") {
               isSaveAllowed = false;
               dirty = false;
               if(FileFacade.rootPrefix.indexOf("/") == -1) {
                  Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(132), Strings.getString(133), Strings.getString(134), Strings.getString(135),
                        String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append("/").append(StartupCanvas.appFolder()))), Strings.getString(137));
               } else {
                  Alerts.setItem(logoImage, Alerts.modeSelected, Strings.getString(132), Strings.getString(133), Strings.getString(134), Strings.getString(135),
                        String.valueOf(String.valueOf(FileFacade.rootPrefix)).concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))),
                        Strings.getString(137));
               }
            }
            if(menuLabel == "To English") {
               menuLabel = "";
               // Switches the language between 0 and 1.
               Strings.currentLanguage = 1 - Strings.currentLanguage;
               isSaveAllowed = true;
               dirty = true;
            }
            if(menuLabel == "\u041f\u043b\u0435\u0435\u0440 BMX") {
               menuLabel = "";
               MenuCanvas3.firstPaint = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuCanvas3());
               return;
            }
            if(menuLabel == "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new UpdateCanvas());
               return;
            }
            if(menuLabel == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup as above; BrowserCanvas then opens in mode 13.
               if(FileFacade.rootPrefix.indexOf("/") == -1) {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPrefix))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               BrowserCanvas.screenMode = 13;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            // Unloads the font and clears fontIndex so no stale glyph count remains.
            if(menuLabel == "\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442") {
               menuLabel = "";
               dirty = true;
               BitmapFont.loaded = false;
               PaintCanvas2.fontIndex = 0;
               BitmapFont.fontData = null;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u043018") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; BrowserCanvas mode 19.
               if(FileFacade.rootPrefix.indexOf("/") == -1) {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPrefix))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               BrowserCanvas.screenMode = 19;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0440\u0430\u0437\u0431\u043e\u0440\u043d\u044b\u0439") {
               menuLabel = "";
               MenuState.action = 41;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0420\u0430\u0437\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u043015";
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(601), Strings.getString(602), Strings.getString(603), Strings.getString(604), Strings.getString(605), Strings.getString(606));
            }
            if(menuLabel == "\u0421\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; BrowserCanvas mode 20.
               if(FileFacade.rootPrefix.indexOf("/") == -1) {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPrefix))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               BrowserCanvas.screenMode = 20;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u0430 BMP-\u0431\u0443\u043a\u0432") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; BrowserCanvas mode 23.
               if(FileFacade.rootPrefix.indexOf("/") == -1) {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPrefix))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               BrowserCanvas.screenMode = 23;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            if(menuLabel == "\u0423\u0434\u0430\u043b\u0438\u0442\u044c BMP-\u0431\u0443\u043a\u0432\u044b") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; BrowserCanvas mode 21.
               if(FileFacade.rootPrefix.indexOf("/") == -1) {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileFacade();
                     if(FileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPrefix))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileFacade();
                           FileFacade.makeDirectory(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  BrowserCanvas.currentPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPrefix)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               BrowserCanvas.screenMode = 21;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0431\u043e\u0440\u043d\u044b\u0439") {
               menuLabel = "";
               // The current GIF file name is kept in lastFileName while "font.pcf" is offered.
               // The follow-up label below puts it back after taking the entered name for
               // MenuState.
               if(BrowserCanvas.pendingPath != "") {
                  isSaveAllowed = false;
                  dirty = false;
                  lastFileName = GifFrameEditor.outputName;
                  GifFrameEditor.outputName = "font.pcf";
                  FileNameBox.mode = 1;
                  keyReleased(2000000);
                  showScreen(new FileNameBox());
                  return;
               }
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0431\u043e\u0440\u043d\u044b\u04392") {
               menuLabel = "";
               MenuState.fontFile = GifFrameEditor.outputName;
               GifFrameEditor.outputName = lastFileName;
               MenuState.action = 43;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u0430 BMP-\u0431\u0443\u043a\u04322") {
               menuLabel = "";
               MenuState.action = 46;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0443\u0434\u0430\u043b\u0438\u0442\u044c") {
               menuLabel = "";
               MenuState.action = 44;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // A trailing "/" is stripped before loading. PaintCanvas2.fontIndex takes the glyph
            // count and goes back to 0 if loading failed. selectedPath is cleared either way.
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0448\u0440\u0438\u0444\u0442") {
               menuLabel = "";
               if(!BrowserCanvas.pendingPath.equals("")) {
                  if(BrowserCanvas.pendingPath.endsWith("/")) {
                     BrowserCanvas.pendingPath = BrowserCanvas.pendingPath.substring(0, BrowserCanvas.pendingPath.length() - 1);
                  }
                  BitmapFont.loaded = false;
                  PaintCanvas2.fontIndex = 0;
                  BitmapFont.load(BrowserCanvas.pendingPath);
                  PaintCanvas2.fontIndex = BitmapFont.glyphHeight;
                  BrowserCanvas.pendingPath = "";
                  if(!BitmapFont.loaded) {
                     PaintCanvas2.fontIndex = 0;
                     Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(138), Strings.getString(139), Strings.getString(140), Strings.getString(141), Strings.getString(142), Strings.getString(143));
                  } else {
                     Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(144), Strings.getString(145), Strings.getString(146), Strings.getString(147), Strings.getString(148), Strings.getString(149));
                  }
                  dirty = true;
               } else {
                  dirty = true;
               }
            }
            if(menuLabel == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM") {
               menuLabel = "";
               // The extension follows PaintCanvas3.currentFormat, which is compared by reference like
               // menuLabel.
               if(PaintCanvas3.currentFormat == "BMP") {
                  setFileExtension(".bmp");
               }
               if(PaintCanvas3.currentFormat == "BMX") {
                  setFileExtension(".bmx");
               }
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new TextInputScreen());
               return;
            }
            if(menuLabel == "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(PaintCanvas3.currentFormat == "BMP") {
                  setFileExtension(".bmp");
               }
               if(PaintCanvas3.currentFormat == "BMX") {
                  setFileExtension(".bmx");
               }
               keyReleased(2000000);
               showScreen(new BitmapInputBox());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new PathTextBox());
               return;
            }
            if(menuLabel == "\u041f\u043b\u0435\u0435\u0440 16x64") {
               menuLabel = "";
               ModeSelectCanvas.firstPaint = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new ModeSelectCanvas());
               return;
            }
            // The copy handlers below write paletteIndices and this image together. cellSize 1
            // means one image pixel per picture pixel.
            Graphics canvasGraphics = canvasImage.getGraphics();
            int offset = 0;
            int cellSize = 1;
            if(menuLabel == "\u041a\u043e\u043f\u0438\u044f") {
               saveBackup();
               menuLabel = "";
               // repeat the top quarter of the picture down the remaining three quarters
               colorScanX = 0;
               while(colorScanX < gridWidth) {
                  rowIndex = 0;
                  // Quarter offsets are k × gridHeight / 4 in integer arithmetic, so the quarters
                  // line up exactly only when gridHeight is a multiple of 4. For example, with 64,
                  // rows 0..15 go to 16..31, 32..47 and 48..63.
                  while(rowIndex < gridHeight / 4) {
                     paletteIndices[colorScanX][rowIndex + gridHeight / 4] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX][rowIndex + 2 * gridHeight / 4] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX][rowIndex + 3 * gridHeight / 4] = paletteIndices[colorScanX][rowIndex];
                     canvasGraphics.setColor(paletteToRgb(paletteIndices[colorScanX][rowIndex]));
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + gridHeight / 4) * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + 2 * gridHeight / 4) * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + 3 * gridHeight / 4) * cellSize, cellSize, cellSize);
                     rowIndex++;
                  }
                  colorScanX++;
               }
               dirty = true;
            }
            // The magnifier starts with both its current and previous zoom equal to this canvas's
            // zoom.
            if(menuLabel == "\u041b\u0443\u043f\u0430") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               PlayCanvas.brushSize = zoom;
               PlayCanvas.lastKey = zoom;
               keyReleased(2000000);
               showScreen(new PlayCanvas());
               return;
            }
            // The dialog starts from the current blendAmount; the next one starts from
            // cornerRadius.
            if(menuLabel == "\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 17;
               SettingsCanvas2.value = blendAmount;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u0421\u043a\u0440\u0443\u0433\u043b\u0435\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SettingsCanvas2.mode = 18;
               SettingsCanvas2.value = cornerRadius;
               keyReleased(2000000);
               showScreen(new SettingsCanvas2());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043f\u0438\u044f 16\u044564") {
               saveBackup();
               menuLabel = "";
               // repeat the top-left 16x16 tile into the other three tiles
               colorScanX = 0;
               // Writes up to column and row 31, so the picture must be at least 32×32.
               while(colorScanX < 16) {
                  rowIndex = 0;
                  while(rowIndex < 16) {
                     paletteIndices[colorScanX][rowIndex + 16] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX + 16][rowIndex] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX + 16][rowIndex + 16] = paletteIndices[colorScanX][rowIndex];
                     canvasGraphics.setColor(paletteToRgb(paletteIndices[colorScanX][rowIndex]));
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + 16) * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect((colorScanX + 16) * cellSize, rowIndex * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect((colorScanX + 16) * cellSize, (rowIndex + 16) * cellSize, cellSize, cellSize);
                     rowIndex++;
                  }
                  colorScanX++;
               }
               dirty = true;
            }
            if(menuLabel == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c...") {
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas3.screenId = 5;
               keyReleased(2000000);
               showScreen(new PaintCanvas3());
               return;
            }
            if(menuLabel == "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...") {
               isSaveAllowed = false;
               dirty = false;
               PaintCanvas3.screenId = 6;
               keyReleased(2000000);
               showScreen(new PaintCanvas3());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new OptionsScreen());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 WBMP") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".wbmp");
               keyReleased(2000000);
               showScreen(new WbmpImporter());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 GIF") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".gif");
               keyReleased(2000000);
               showScreen(new NameInputBox());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new NameInputBox2());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP") {
               menuLabel = "";
               // WBMP export needs prevMode above 0; otherwise info 156..164 is shown.
               if(prevMode > 0) {
                  isSaveAllowed = false;
                  dirty = false;
                  setFileExtension(".wbmp");
                  keyReleased(2000000);
                  showScreen(new WbmpNameBox());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(156), Strings.getString(157), Strings.getString(158), Strings.getString(162), Strings.getString(163), Strings.getString(164));
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".bmp");
               keyReleased(2000000);
               showScreen(new ExportScreen());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".gif");
               keyReleased(2000000);
               showScreen(new SettingsTextBox());
               return;
            }
            // Two steps: the first pass shows info 544..549 and sets the follow-up. The else-if
            // keeps the follow-up from running in the same pass.
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG") {
               menuLabel = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG2";
               isTextCursorOn = false;
               isLongPress = false;
               inTextMode = false;
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(544), Strings.getString(545), Strings.getString(546), Strings.getString(547), Strings.getString(548), Strings.getString(549));
            } else if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".png");
               keyReleased(2000000);
               showScreen(new PngNameBox());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO") {
               // ICO export only for exactly 16×16 pictures; otherwise info 165..167 is shown.
               if(!((gridWidth != 16) | (gridHeight != 16))) {
                  menuLabel = "";
                  isSaveAllowed = false;
                  dirty = false;
                  setFileExtension(".ico");
                  keyReleased(2000000);
                  showScreen(new MosaicScreen());
                  return;
               }
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(165), Strings.getString(157), Strings.getString(158), Strings.getString(162), Strings.getString(166), Strings.getString(167));
            }
            if(menuLabel == "EditCol") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new ColorCanvas());
               return;
            }
            if(menuLabel == "\u0412\u0438\u0434\u0435\u043e-GIF4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               GifFrameEditor.basePath = "";
               GifFrameEditor.state = 1;
               keyReleased(2000000);
               showScreen(new GifFrameEditor());
               return;
            }
            if(menuLabel == "\u0412\u0438\u0434\u0435\u043e-GIF3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FileNameBox.mode = 0;
               keyReleased(2000000);
               showScreen(new FileNameBox());
               return;
            }
            if(menuLabel == "\u0412\u0438\u0434\u0435\u043e-GIF2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               BrowserCanvas.screenMode = 10;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            // For this and the similar messages below, the follow-up label is checked above its
            // trigger, so it runs on a later paint rather than in this pass.
            if(menuLabel == "\u0421\u0431\u043e\u0440 \u0430\u043d\u0438\u043c.GIF") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0412\u0438\u0434\u0435\u043e-GIF2";
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(168), Strings.getString(169), Strings.getString(170), Strings.getString(171), Strings.getString(172), Strings.getString(173));
            }
            if(menuLabel == "BMPs->GIFs2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ChannelScreen.directory = "";
               ChannelScreen.state = 0;
               keyReleased(2000000);
               showScreen(new ChannelScreen());
               return;
            }
            if(menuLabel == "BMPs->GIFs") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "BMPs->GIFs2";
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(168), Strings.getString(169), Strings.getString(170), Strings.getString(171), Strings.getString(174), Strings.getString(175));
            }
            if(menuLabel == "??? -> BMP4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PickerScreen.autoStart = true;
               PickerScreen.mode = 13;
               keyReleased(2000000);
               showScreen(new PickerScreen());
               return;
            }
            if(menuLabel == "??? -> BMP3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!BrowserCanvas.pendingPath.equals("")) {
                  // loadFile sets bmpWidth and bmpHeight. Both above 0 count as success and
                  // open ResolutionCanvas mode 4 keeping the content; otherwise error 394..399 is shown.
                  loadFile(BrowserCanvas.pendingPath);
                  if((bmpWidth > 0) & (bmpHeight > 0)) {
                     ResolutionCanvas.started = true;
                     ResolutionCanvas.mode = 4;
                     keyReleased(2000000);
                     showScreen(new ResolutionCanvas());
                     return;
                  }
                  Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(394), Strings.getString(395), Strings.getString(396), Strings.getString(397), Strings.getString(398), Strings.getString(399));
               }
            }
            if(menuLabel == "??? -> BMP2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               BrowserCanvas.screenMode = 16;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            if(menuLabel == "???->BMP24") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "??? -> BMP2";
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(168), Strings.getString(169), Strings.getString(176), Strings.getString(142), "", "");
            }
            if(menuLabel == "3GP -> BMP4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               VideoCanvas.needsInit = true;
               keyReleased(2000000);
               showScreen(new VideoCanvas());
               return;
            }
            if(menuLabel == "3GP -> BMP3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Only with a file chosen: shows info 507..512 and sets the follow-up, which sits
               // above and so runs on a later paint.
               if(!BrowserCanvas.pendingPath.equals("")) {
                  Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(507), Strings.getString(508), Strings.getString(509), Strings.getString(510), Strings.getString(511), Strings.getString(512));
                  menuLabel = "3GP -> BMP4";
               }
            }
            if(menuLabel == "3GP -> BMP2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               BrowserCanvas.screenMode = 17;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            if(menuLabel == "\u0421\u043d\u044f\u0442\u044c 3GP/MP4 \u043a\u0430\u0434\u0440") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "3GP -> BMP2";
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(168), Strings.getString(169), Strings.getString(176), Strings.getString(142), "", "");
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 GIF3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               GifConverterCanvas.state = 1;
               keyReleased(2000000);
               showScreen(new GifConverterCanvas());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 GIF2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               BrowserCanvas.screenMode = 12;
               keyReleased(2000000);
               showScreen(new BrowserCanvas());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u0430\u043d\u0438\u043c.GIF") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0420\u0430\u0437\u0431\u043e\u0440 GIF2";
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(168), Strings.getString(169), Strings.getString(176), Strings.getString(177), "", "");
            }
            if(menuLabel == "\u041e\u0431\u044a\u0435\u043c \u043f\u0430\u043c\u044f\u0442\u0438") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // The figures are read after System.gc, so collected memory is already counted as
               // free.
               System.gc();
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(637), Strings.getString(638),
                     String.valueOf(String.valueOf(String.valueOf(Runtime.getRuntime().freeMemory())))
                     .concat(String.valueOf(String.valueOf(Strings.getString(640)))), Strings.getString(639),
                     String.valueOf(String.valueOf(String.valueOf(Runtime.getRuntime().totalMemory())))
                     .concat(String.valueOf(String.valueOf(Strings.getString(640)))), "");
            }
            if(menuLabel == "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutCanvas.page = 0;
               keyReleased(2000000);
               showScreen(new AboutCanvas());
               return;
            }
            if(menuLabel == "\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               MenuCanvas2.step = 0;
               keyReleased(2000000);
               showScreen(new MenuCanvas2());
               return;
            }
            if(menuLabel == "\u041f\u043e\u043c\u043e\u0449\u044c:\u0418\u043d\u0434\u0435\u043a\u0441") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               HelpCanvas.mode = 1;
               HelpCanvas.cursor = -1;
               HelpCanvas.redraw = true;
               keyReleased(2000000);
               showScreen(new HelpCanvas());
               return;
            }
            if(menuLabel == "\u041f\u043e\u043c\u043e\u0449\u044c:\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               HelpCanvas.mode = 1;
               HelpCanvas.redraw = true;
               keyReleased(2000000);
               showScreen(new HelpCanvas());
               return;
            }
            // Toggles isMenuOpen. On canvases 101 px wide or less, opening it drops zoom to 1 and
            // scales gridLeft2 and gridBottom back to picture pixels (40 at zoom 2 → 80). It then
            // clamps view, cursor and anchor to the new view, and ends with dirty and
            // isSaveAllowed cleared.
            if(menuLabel == "\u0420\u0430\u0437\u0431\u0438\u0442\u044c") {
               menuLabel = "";
               dirty = true;
               isMenuOpen = !isMenuOpen;
               if(isMenuOpen & canvasWidth <= 101) {
                  if(zoom > 1) {
                     gridLeft2 *= zoom;
                     gridBottom *= zoom;
                     zoom = 1;
                  }
                  // The view is the smaller of picture and window: gridWidth < gridLeft2 + 1 is
                  // gridWidth ≤ gridLeft2.
                  if(gridWidth < gridLeft2 + 1) {
                     viewWidth = gridWidth;
                  } else {
                     viewWidth = gridLeft2;
                  }
                  if(gridHeight < gridBottom + 1) {
                     viewHeight = gridHeight;
                  } else {
                     viewHeight = gridBottom;
                  }
                  if(viewOffsetX >= viewWidth) {
                     viewOffsetX = viewWidth - 1;
                  }
                  if(anchorX >= viewWidth) {
                     anchorX = viewWidth - 1;
                  }
                  if(cursorY >= viewHeight) {
                     cursorY = viewHeight - 1;
                  }
                  if(anchorY >= viewHeight) {
                     anchorY = viewHeight - 1;
                  }
                  isSaveAllowed = false;
                  dirty = false;
               }
            }
            if(menuLabel == "\u0412 \u043a\u043e\u043c\u043f\u0430\u0440\u0430\u0442\u043e\u0440") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Picture-sized snapshot of the current picture for the flipped preview, replacing
               // the previous blankImage.
               blankImage = Image.createImage(gridWidth, gridHeight);
               blankImage.getGraphics().drawImage(canvasImage, 0, 0, 20);
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(178), Strings.getString(179), Strings.getString(180), Strings.getString(181), Strings.getString(182), Strings.getString(183));
            }
            if(menuLabel == "\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430") {
               menuLabel = "";
               // Colour replacement needs the two drawing colours to differ; otherwise info
               // 184..189 is shown.
               if(colorA != colorB) {
                  saveBackup();
                  MenuState.action = 12;
                  MenuState.start = true;
                  isSaveAllowed = false;
                  dirty = false;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               Alerts.setItem(logoImage, Alerts.modeDone, Strings.getString(184), Strings.getString(185), Strings.getString(186), Strings.getString(187), Strings.getString(188), Strings.getString(189));
            }
            if(menuLabel == "\u041e\u0431\u043c\u0435\u043d \u043a\u0430\u043d\u0430\u043b\u043e\u0432") {
               menuLabel = "";
               if(isFullVersion()) {
                  isSaveAllowed = false;
                  dirty = false;
                  ColorPickerCanvas3.firstPaint = true;
                  keyReleased(2000000);
                  showScreen(new ColorPickerCanvas3());
                  return;
               }
               Alerts.setItem(logoImage, Alerts.modeEdit, Strings.getString(82), Strings.getString(83), Strings.getString(84), Strings.getString(85), Strings.getString(86), Strings.getString(87));
            }
            if(menuLabel == "\u041e\u0431\u043c\u0435\u043d \u043a\u0430\u043d\u0430\u043b\u043e\u04322") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 36;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
         }
         // keep the cursor inside the visible window, scrolling or wrapping around the picture
         cursorWrapped = false;
         // Stepping past a view edge scrolls by one; stepping past the picture edge wraps to the
         // far side and sets cursorWrapped. For example, with gridWidth 100 and viewWidth 20: at
         // anchorX3 0, viewOffsetX -1 wraps to viewOffsetX 19 and anchorX3 80, which is picture
         // column 99; at anchorX3 10 it scrolls to anchorX3 9 with viewOffsetX 0.
         if(viewOffsetX < 0) {
            if(anchorX3 + viewOffsetX < 0) {
               viewOffsetX = viewWidth - 1;
               anchorX3 = gridWidth - viewOffsetX - 1;
               cursorWrapped = true;
            } else {
               anchorX3 += viewOffsetX;
               viewOffsetX = 0;
               anchorX = 0;
            }
            dirty = true;
         }
         // Example with viewWidth 20 and viewOffsetX 20: at anchorX3 30 it scrolls to 31 and the
         // cursor stays at 19; at anchorX3 80 the view already ends at column 99 (20 > 99 - 80),
         // so it wraps to column 0.
         if(viewOffsetX > viewWidth - 1) {
            if(viewOffsetX > gridWidth - 1 - anchorX3) {
               viewOffsetX = 0;
               anchorX3 = 0;
               cursorWrapped = true;
            } else {
               anchorX3 = anchorX3 + viewOffsetX - (viewWidth - 1);
               viewOffsetX = viewWidth - 1;
               anchorX = viewWidth - 1;
            }
            dirty = true;
         }
         // Same rules for rows, using viewHeight, gridHeight and anchorY3.
         if(cursorY < 0) {
            if(anchorY3 + cursorY < 0) {
               cursorY = viewHeight - 1;
               anchorY3 = gridHeight - cursorY - 1;
               cursorWrapped = true;
            } else {
               anchorY3 += cursorY;
               cursorY = 0;
               anchorY = 0;
            }
            dirty = true;
         }
         if(cursorY > viewHeight - 1) {
            if(cursorY > gridHeight - 1 - anchorY3) {
               cursorY = 0;
               anchorY3 = 0;
               cursorWrapped = true;
            } else {
               anchorY3 = anchorY3 + cursorY - (viewHeight - 1);
               cursorY = viewHeight - 1;
               anchorY = viewHeight - 1;
            }
            dirty = true;
         }
         // Records whether the picture area was redrawn in this frame, so the marker pass does not
         // draw it a second time.
         isSwapped = false;
         // isFillMode turns into isRepaintScheduled, which the next paint turns into another full
         // redraw, so a resize redraws in two consecutive frames.
         if(dirty | isFillMode) {
            if(isRepaintScheduled) {
               isRepaintScheduled = false;
               isSaveAllowed = true;
               busy = true;
            }
            if(isFillMode) {
               isFillMode = false;
               isRepaintScheduled = true;
            }
            // The title bar shows the app name, version and zoom ("x2" at zoom 2). Without
            // eraseMode the screen is cleared black with no title bar.
            if(eraseMode) {
               PaintWidgets.drawTitleBarIcon(graphics,
                     String.valueOf(String.valueOf(new StringBuffer("TallaVex ").append(UpdateCanvas.version).append(" x")
                     .append(Integer.toString(zoom)))), logoImage);
            } else {
               graphics.setColor(0, 0, 0);
               graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            dirty = false;
            // Deferred MenuState work runs here after a busy icon is drawn 23 px from the right
            // and 29 px from the bottom. Each flag is cleared before its call, so each request
            // runs once.
            if(actionA) {
               ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
               actionA = false;
               MenuState.runDeferred();
            }
            if(actionB) {
               ImagePlatform.drawImage(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
               actionB = false;
               MenuState.runDeferredSecond();
            }
            drawCanvasArea(graphics);
            isSwapped = true;
            // The tool area is drawn here only when changed is off; otherwise the changed block
            // below draws it, so it appears once per frame.
            if(!changed) {
               if(!inToolMode) {
                  // buttonImages2[0] is a sheet five icons wide, and iconSize is one cell. The sheet
                  // is shifted by tool % 5 columns and tool / 5 rows behind a one-cell clip; for
                  // example, tool 7 shows column 2, row 1.
                  int iconSize = buttonImages2[0].getWidth() / 5;
                  graphics.clipRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
                  graphics.setColor(196, 196, 196);
                  graphics.fillRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
                  graphics.drawImage(buttonImages2[0], canvasWidth - 7 - iconSize - iconSize * (selectedIndex % 5), canvasHeight - iconSize - 1 - iconSize * (selectedIndex / 5), 20);
                  graphics.setClip(0, 0, canvasWidth, canvasHeight);
                  // The region frame appears only when the region is not the whole picture. It is
                  // green when the cursor's picture position lies within pivotX..pivotX +
                  // regionWidth - 1 and pivotY..pivotY + regionHeight - 1, and red otherwise. It
                  // is drawn twice, solid dark then dotted bright, giving a two-tone frame.
                  if((pivotX != 0) | (pivotY != 0) | (regionWidth != gridWidth) | (regionHeight != gridHeight)) {
                     if((viewOffsetX + anchorX3 >= pivotX) & (cursorY + anchorY3 >= pivotY) & (viewOffsetX + anchorX3 < pivotX + regionWidth)
                           & (cursorY + anchorY3 < pivotY + regionHeight)) {
                        graphics.setColor(0, 196, 0);
                     } else {
                        graphics.setColor(196, 0, 0);
                     }
                     graphics.setStrokeStyle(0);
                     graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                     if((viewOffsetX + anchorX3 >= pivotX) & (cursorY + anchorY3 >= pivotY) & (viewOffsetX + anchorX3 < pivotX + regionWidth)
                           & (cursorY + anchorY3 < pivotY + regionHeight)) {
                        graphics.setColor(0, 255, 0);
                     } else {
                        graphics.setColor(255, 0, 0);
                     }
                     graphics.setStrokeStyle(1);
                     graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                     graphics.setStrokeStyle(0);
                  }
                  // The brush hint shows for tool 1 while the brush is not down.
                  if((selectedIndex == 1) & !brushDown) {
                     drawBrushHint(graphics);
                  }
                  // Side strip with a line in the current line type; frameCounter is the stroke
                  // style.
                  graphics.setColor(160, 160, 255);
                  graphics.fillRect(canvasWidth - 6, canvasHeight - iconSize - 3, 3, iconSize + 1);
                  graphics.setColor(0, 0, 0);
                  graphics.setStrokeStyle(frameCounter);
                  graphics.drawLine(canvasWidth - 5, canvasHeight - iconSize - 2, canvasWidth - 5, canvasHeight - 4);
                  graphics.setStrokeStyle(0);
               }
               drawIndicators(graphics);
            }
         }
         // All of this is skipped when isSaveAllowed is false, which every hand-over and message
         // handler sets.
         if(isSaveAllowed) {
            drawMarkersFrame(graphics);
            // With autoSaveEnabled and a drag active, the picture is redrawn unless that already
            // happened this frame. A wrap also forces a redraw because the view jumped.
            if(autoSaveEnabled & markerCount > 0 & !isSwapped) {
               drawCanvasArea(graphics);
               drawMarkersFrame(graphics);
            } else if(cursorWrapped) {
               drawCanvasArea(graphics);
               drawMarkersFrame(graphics);
            }
            if(eraseMode) {
               // Scroll bars appear only when the picture exceeds the window. The horizontal bar
               // sits just below the view, at lineHeight + viewHeight × zoom; the vertical bar
               // sits just right of it, at gridLeft + viewWidth × zoom.
               if(gridWidth > gridLeft2) {
                  PaintWidgets.drawSliderFraction(graphics, gridLeft - 1, lineHeight + 1 + viewHeight * zoom, gridLeft + viewWidth * zoom, lineHeight + 2 + viewHeight * zoom, gridWidth, anchorX3 + viewOffsetX, viewWidth,
                        gridWidth);
               }
               if(gridHeight > gridBottom) {
                  PaintWidgets.drawSliderVerticalFraction(graphics, gridLeft + 2 + viewWidth * zoom, lineHeight - 1, gridLeft + 3 + viewWidth * zoom, lineHeight + viewHeight * zoom, gridHeight, anchorY3 + cursorY, viewHeight, gridHeight);
               }
            }
            if(!inToolMode) {
               // Same region frame, on a fixed 16 px cell instead of iconSize.
               if((pivotX != 0) | (pivotY != 0) | (regionWidth != gridWidth) | (regionHeight != gridHeight)) {
                  if((viewOffsetX + anchorX3 >= pivotX) & (cursorY + anchorY3 >= pivotY) & (viewOffsetX + anchorX3 < pivotX + regionWidth)
                        & (cursorY + anchorY3 < pivotY + regionHeight)) {
                     graphics.setColor(0, 196, 0);
                  } else {
                     graphics.setColor(196, 0, 0);
                  }
                  graphics.setStrokeStyle(0);
                  graphics.drawRect(canvasWidth - 7 - 16, canvasHeight - 17, 15, 15);
                  if((viewOffsetX + anchorX3 >= pivotX) & (cursorY + anchorY3 >= pivotY) & (viewOffsetX + anchorX3 < pivotX + regionWidth)
                        & (cursorY + anchorY3 < pivotY + regionHeight)) {
                     graphics.setColor(0, 255, 0);
                  } else {
                     graphics.setColor(255, 0, 0);
                  }
                  graphics.setStrokeStyle(1);
                  graphics.drawRect(canvasWidth - 7 - 16, canvasHeight - 17, 15, 15);
                  graphics.setStrokeStyle(0);
               }
               if((selectedIndex == 1) & !brushDown) {
                  drawBrushHint(graphics);
               }
            }
         }
         // changed asks for the tool area and indicators only, and it is cleared here.
         if(changed) {
            changed = false;
            if(!inToolMode) {
               int iconSize = buttonImages2[0].getWidth() / 5;
               graphics.clipRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
               graphics.setColor(196, 196, 196);
               graphics.fillRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
               graphics.drawImage(buttonImages2[0], canvasWidth - 7 - iconSize - iconSize * (selectedIndex % 5), canvasHeight - iconSize - 1 - iconSize * (selectedIndex / 5), 20);
               graphics.setClip(0, 0, canvasWidth, canvasHeight);
               if((pivotX != 0) | (pivotY != 0) | (regionWidth != gridWidth) | (regionHeight != gridHeight)) {
                  if((viewOffsetX + anchorX3 >= pivotX) & (cursorY + anchorY3 >= pivotY) & (viewOffsetX + anchorX3 < pivotX + regionWidth)
                        & (cursorY + anchorY3 < pivotY + regionHeight)) {
                     graphics.setColor(0, 196, 0);
                  } else {
                     graphics.setColor(196, 0, 0);
                  }
                  graphics.setStrokeStyle(0);
                  graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                  if((viewOffsetX + anchorX3 >= pivotX) & (cursorY + anchorY3 >= pivotY) & (viewOffsetX + anchorX3 < pivotX + regionWidth)
                        & (cursorY + anchorY3 < pivotY + regionHeight)) {
                     graphics.setColor(0, 255, 0);
                  } else {
                     graphics.setColor(255, 0, 0);
                  }
                  graphics.setStrokeStyle(1);
                  graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                  graphics.setStrokeStyle(0);
               }
               if((selectedIndex == 1) & !brushDown) {
                  drawBrushHint(graphics);
               }
               graphics.setColor(160, 160, 255);
               graphics.fillRect(canvasWidth - 6, canvasHeight - iconSize - 3, 3, iconSize + 1);
               graphics.setColor(0, 0, 0);
               graphics.setStrokeStyle(frameCounter);
               graphics.drawLine(canvasWidth - 5, canvasHeight - iconSize - 3, canvasWidth - 5, canvasHeight - 4);
               graphics.setStrokeStyle(0);
            }
            drawIndicators(graphics);
         } else {
            // With no tool-area change in this frame, the anchor follows the cursor.
            anchorX = viewOffsetX;
            anchorY = cursorY;
         }
      }
      // An open message box takes precedence over the target marker and is drawn last, on top of
      // everything.
      if(isPrinting) {
         Alerts.drawInfo(graphics);
      } else if(isTextMode) {
         // target marker around the cursor
         graphics.setColor(255, 0, 0);
         // The cursor's screen position is gridLeft + viewOffsetX × zoom + offsetX, for example 4
         // + 10 × 2 + 0 = 24. Coloured squares 4, 8 and 12 px wide alternate with black squares 2,
         // 6 and 10 px wide.
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 2, lineHeight + cursorY * zoom + offsetY - 2, 4, 4);
         graphics.setColor(0, 255, 0);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 4, lineHeight + cursorY * zoom + offsetY - 4, 8, 8);
         graphics.setColor(0, 0, 255);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 6, lineHeight + cursorY * zoom + offsetY - 6, 12, 12);
         graphics.setColor(0, 0, 0);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 1, lineHeight + cursorY * zoom + offsetY - 1, 2, 2);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 3, lineHeight + cursorY * zoom + offsetY - 3, 6, 6);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 5, lineHeight + cursorY * zoom + offsetY - 5, 10, 10);
      }
      // Re-arms KeyRepeatTask after every frame that gets this far. The early returns above skip
      // it, so no repeated key follows until a later frame completes.
      isKeyRepeating = true;
   }

    static int modeIndex;

    /**
     * Needs buttonImages2[0] loaded. With a 100 px wide image, swatchSize is 20: two 19x8 fills
     * at canvasWidth-48, tops at canvasHeight-20 and canvasHeight-11, each with a one-pixel
     * outline.
     */
    public void drawIndicators(Graphics g) {
        if (!inToolMode) {
            int swatchSize = buttonImages2[0].getWidth() / 5;

            // square with the drawing color
            g.setColor(paletteToRgb(colorA));
            g.fillRect(canvasWidth - 8 - swatchSize * 2, canvasHeight - swatchSize, swatchSize - 1, swatchSize / 2 - 2);
            g.setColor(160, 160, 255);
            g.drawRect(canvasWidth - 9 - swatchSize * 2, canvasHeight - swatchSize - 1, swatchSize, swatchSize / 2 - 1);

            // square with the fill color
            g.setColor(paletteToRgb(colorB));
            g.fillRect(canvasWidth - 8 - swatchSize * 2, canvasHeight - swatchSize / 2 - 1, swatchSize - 1, swatchSize / 2 - 2);
            g.setColor(160, 160, 255);
            g.drawRect(canvasWidth - 9 - swatchSize * 2, canvasHeight - swatchSize / 2 - 2, swatchSize, swatchSize / 2 - 1);
        }
    }

    public boolean isAtGridEdge() {
        return viewOffsetX == gridLeft2 - 1 | viewOffsetX == 0 | cursorY == gridBottom - 1 | cursorY == 0;
    }

    public boolean isOutOfGrid() {
        return viewOffsetX >= viewWidth | viewOffsetX < 0 | cursorY >= viewHeight | cursorY < 0;
    }

    /**
     * Any key release stops the repeat. keyTimer is nulled because a cancelled java.util.Timer
     * cannot be scheduled again, so keyRepeated builds a new one.
     */
    public void keyReleased(int key) {
        holdRepeat = false;
        if (isBusyDrawing) {
            try {
                keyTimer.cancel();
            } catch (Exception err) {
            }
            keyTimer = null;
            isBusyDrawing = false;
        }
    }

    /** Ends a running repeat when the canvas leaves the screen, as the release may never reach it. */
    protected void hideNotify() {
        keyReleased(0);
    }

    public void keyRepeated(int key) {
        // holding a key starts a timer that repeats it every 100 ms
        if (key == Canvas.KEY_POUND & repaintPending) {
            repaintTask.cancel();
            repaintPending = !repaintPending;
            menuLabel = "";
            try {
                Class.forName("com.siemens.mp.game.Light");
                LightControl.lightOn();
            } catch (Exception err) {
            }
            this.repaint();
            this.serviceRepaints();
        } else if (key != 35 & key != 42 && !isBusyDrawing) {
            pendingKey = key;
            isBusyDrawing = true;
            keyTimer = new Timer();
            keyRepeatTask = new KeyRepeatTask(this);
            repeatCount = 0;
            keyTimer.schedule(keyRepeatTask, 100L, 100L);
        }
    }

    public void loadFont(String name) {
        new FileFacade();
        // The absolute path makes the lookup independent of the class used.
        InputStream in = getClass().getResourceAsStream(new StringBuffer("/tallavex/").append(name).append(".png").toString());
        try {
            int fileHandle;
            // A slash is inserted only when basePath contains none.
            if (FileFacade.rootPrefix.indexOf("/") == -1) {
                fileHandle = FileFacade.open(new StringBuffer(FileFacade.rootPrefix).append("/").append(StartupCanvas.appFolder()).append("/Fonts/").append(name).append(".pcf").toString());
            } else {
                fileHandle = FileFacade.open(new StringBuffer(FileFacade.rootPrefix).append(StartupCanvas.appFolder()).append("/Fonts/").append(name).append(".pcf").toString());
            }
            // palette2 doubles as the 768-byte copy buffer, so afterwards it holds the last chunk
            // read.
            palette2 = new byte[768];

            int len = in.read(palette2);
            while (len > 0) {
                FileFacade.writeBlock(fileHandle, palette2, 0, len);
                len = in.read(palette2);
            }
            FileFacade.closeFile(fileHandle);
        } catch (IOException e) {
        }
    }

    /**
     * Dilation reads pixelAt, which is unchanged until the write-back, so newly set pixels never
     * grow again.
     */
    public void commitShapeScaled() {
        ImagePlatform.prepareImage(screenImage);

        brushMask = new byte[regionWidth][regionHeight];
        for (int y = 0; y < regionHeight; y++) {
            for (int x = 0; x < regionWidth; x++) {
                brushMask[x][y] = (byte) ImagePlatform.getPixel(pivotX + x, pivotY + y);
            }
        }

        // thicken every set pixel by a disc of zoomLevel
        int before = zoomLevel / 2;
        // zoomLevel 3 gives offsets -1..1 and a full 3x3 block. zoomLevel 1 gives offset 0 only
        // and leaves the mask unchanged. Even sizes reach one further on the negative side.
        int after2 = zoomLevel - before;
        for (int y = 0; y < regionHeight; y++) {
            for (int x = 0; x < regionWidth; x++) {
                if (ImagePlatform.getPixel(pivotX + x, pivotY + y) == 1) {
                    for (int y2 = -(before); y2 < after2; y2++) {
                        for (int x2 = -(before); x2 < after2; x2++) {
                            // true if pixel is part of the circle
                            boolean radiusTest = (x2 * x2 + y2 * y2) * 4 <= zoomLevel * zoomLevel;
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
                ImagePlatform.setPixel(pivotX + x, pivotY + y, brushMask[x][y]);
            }
        }

        Graphics g = canvasImage.getGraphics();
        int blackColorRGB = paletteToRgb(colorA);
        for (int y = pivotY; y < pivotY + regionHeight; y++) {
            for (int x = pivotX; x < pivotX + regionWidth; x++) {
                if (ImagePlatform.getPixel(x, y) != 0) {
                    if (indexedMode) {
                        setSlot(x, y, colorA);
                    }
                    if (blendAmount == 0) {
                        g.setColor(blackColorRGB);
                        g.fillRect(x, y, 1, 1);
                    } else {
                        // blend with the color already there
                        setSlot(x, y, Drawer.blendColors(colorA, newSlot(x, y), blendAmount));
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
            buffer[0] = (byte) Strings.currentLanguage;
            store.addRecord(buffer, 0, 1);
            if (ditherEnabled) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (antialiasEnabled) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            if (OptionCanvas.showFirstOption) {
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
            if (isEraser) {
                buffer[0] = 1;
            } else {
                buffer[0] = 0;
            }
            store.addRecord(buffer, 0, 1);
            // Tool mode is saved as 5 (not in tool mode), 6 (eraser) or 7 (other tool).
            if (!inToolMode) {
                buffer[0] = 5;
            }
            if (inToolMode & eraseMode) {
                buffer[0] = 6;
            }
            if (inToolMode & !eraseMode) {
                buffer[0] = 7;
            }
            store.addRecord(buffer, 0, 1);
            buffer[0] = 0;
            // Reuses the static colorScanX, which ends equal to storageRoots.length. The ==
            // compares references, so an index is written only when basePath is the same String
            // object; otherwise 0 stays, and the last match wins.
            for (colorScanX = 0; colorScanX < StartupCanvas.storageRoots.length; colorScanX++) {
                if (StartupCanvas.storageRoots[colorScanX] == FileFacade.rootPrefix) {
                    buffer[0] = (byte) colorScanX;
                }
            }
            store.addRecord(buffer, 0, 1);
            if (highlightEnabled) {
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
            buffer[0] = brushRadius;
            store.addRecord(buffer, 0, 1);
            if (PaintWidgets.lowercaseFlag) {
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
            if (isRecording) {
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
            TallaVex.quit();
        }
    }

    public void pointerReleased(int x, int y) {
        dragging = false;
        cursorState = PaintWidgets.keyFromPoint(x, y);
        // Parsed as (hit 1000000 & isTextCursorOn) | (isTextCursorOn & isReady). The release
        // matching a press that set isReady is consumed here.
        if (cursorState == 1000000 & isTextCursorOn | isTextCursorOn & isReady) {
            isReady = false;
            return;
        }
        if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
            StartupCanvas.keypadOnly = true;
            this.repaint();
            this.serviceRepaints();
        }
        if (!repaintPending) {
            if (x >= gridLeft
                    & x < gridLeft + viewWidth * zoom
                    & y >= lineHeight
                    & y < lineHeight + viewHeight * zoom) {
                // With gridLeft 4, lineHeight 18 and zoom 3, a tap at (10,30) selects cell (2,4).
                viewOffsetX = (x - gridLeft) / zoom;
                cursorY = (y - lineHeight) / zoom;
                keyPressed(cellTapKeyCode);
                // The 5 key is sent right after the cell key.
                keyPressed(Canvas.KEY_NUM5);
                dragging = false;
                hasSelection = true;
                this.repaint();
                this.serviceRepaints();
                if (selectedIndex == 12) {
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
        mousePosX = x;
        mousePosY = y;
        cursorState = PaintWidgets.keyFromPoint(x, y);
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
            int height35 = canvasHeight - PaintWidgets.fontHeightSmall();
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
                viewOffsetX = (x - gridLeft) / zoom;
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
                anchorX = viewOffsetX;
                anchorY = cursorY;
                viewOffsetX = (x - gridLeft) / zoom;
                cursorY = (y - lineHeight) / zoom;
                if (viewOffsetX != anchorX | cursorY != anchorY) {
                    // Tools below 3 and tool 12 send KEY_NUM5. Others send the cell key, so each
                    // cell passed is drawn.
                    if (selectedIndex < 3 | selectedIndex == 12) {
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

    public void keyPressed(int event) {
        // Consumes exactly one key press after the intro, to clear the pending "flush" command.
        // The press is not handled further.
        if (StartupCanvas.introTapped & pendingAction == "flush") {
            pendingAction = "";
            return;
        }
        // While a timed repaint is pending, every key press is dropped.
        if (!repaintPending) {
            // Drawing mode needs both the text cursor and text mode off. Otherwise the key goes to
            // the view and scroll branch below.
            if (((!isTextCursorOn ? 1 : 0) & (!inTextMode ? 1 : 0))
                    != 0) {
                // isPrinting marks an open menu. leftSoftKey or keyMenu at the last focus entry picks
                // the main menu, and rightSoftKey or middleSoftKey picks the settings menu.
                if (isPrinting) {
                    if ((((event == leftSoftKey ? 1 : 0)
                            | (event == keyMenu ? 1 : 0))
                            & (Alerts.iconIndex
                                    == Alerts.modeSelected ? 1 : 0))
                            != 0) {
                        Alerts.savedState = Alerts.modeIdle;
                        isPrinting = false;
                    }
                    if (((event == rightSoftKey ? 1 : 0)
                            | (event == middleSoftKey ? 1 : 0))
                            != 0) {
                        Alerts.savedState
                                = Alerts.modeFirst;
                        isPrinting = false;
                    }
                    // Either branch above leads here. The first branch has just set current to
                    // mainMenu, so the settings toggles below take effect only for rightSoftKey or
                    // middleSoftKey, which select settingsMenu.
                    if ((((event == leftSoftKey ? 1 : 0)
                            | (event == keyMenu ? 1 : 0))
                            & (Alerts.iconIndex
                                    == Alerts.modeSelected ? 1 : 0)
                            | ((event == rightSoftKey ? 1 : 0)
                                    | (event == middleSoftKey ? 1 : 0)))
                            != 0) {
                        // Each handler clears menuLabel before acting. A label is then consumed
                        // once, and no later handler in this chain sees it again on the same
                        // press.
                        if (menuLabel == "Выход из проги") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                saveSettings(true);
                            }
                        }
                        if (menuLabel == "Авточистка") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                autoClear = !autoClear;
                            }
                        }
                        if (menuLabel == "3D-интерфейс") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                PaintWidgets.lowercaseFlag = !PaintWidgets.lowercaseFlag;
                            }
                        }
                        if (menuLabel
                                == "Образы фигур") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                autoSaveEnabled = !autoSaveEnabled;
                            }
                        }
                        if (menuLabel
                                == "Советы при старте") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                isRecording = !isRecording;
                            }
                        }
                        if (menuLabel
                                == "Автомасштаб") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                autoScale = !autoScale;
                            }
                        }
                        if (menuLabel
                                == "Сетка") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                gridEnabled = !gridEnabled;
                            }
                        }
                        if (menuLabel
                                == "Индикаторы") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                isEraser = !isEraser;
                            }
                        }
                        if (menuLabel
                                == "Начало координат") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                highlightEnabled = !highlightEnabled;
                                // coordinateMode mirrors highlightEnabled: 1 when on, 0 when off.
                                if (highlightEnabled == true) {
                                 coordinateMode = 1;
                                } else {
                                         coordinateMode = 0;
                                    }
                            }
                        }
                        if (menuLabel
                                == "Шрифт окон") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                // When turned on, the bitmap font supplies the heights. When
                                // turned off, the heights come from the system bold small font
                                // (face 0, style 1, size 8), and the cached bitmap font is
                                // dropped.
                                StartupCanvas.fontLoaded = !StartupCanvas.fontLoaded;
                                if (StartupCanvas.fontLoaded) {
                                    BitmapFont2.loadResource(StartupCanvas.fontResourcePath);
                                    itemHeight
                                            = BitmapFont2.lineHeight();
                                    fontHeight
                                            = itemHeight;
                                    itemHeight
                                            = itemHeight;
                                } else {
                                    fontHeight
                                            = Font.getFont(0, 1, 8).getHeight();
                                    itemHeight
                                            = Font.getFont(0, 1, 8).getHeight();
                                    BitmapFont2.loaded = false;
                                    BitmapFont2.fontData = null;
                                }
                                // The view size is counted in zoomed cells and zoom must not be
                                // zero. With canvasWidth 240, canvasHeight 320, line spacing 16
                                // and zoom 2, not flipped gives (240 - 8) / 2 = 116 by (320 - 32 -
                                // 12) / 2 = 138.
                                lineHeight = PaintWidgets.fontHeightSmall() + 5;
                                if (!inToolMode) {
                                    gridLeft2 = (canvasWidth - 8) / zoom;
                                    viewWidth = (canvasWidth - 8) / zoom;
                                    gridBottom = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 12) / zoom;
                                    viewHeight = (canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 12) / zoom;
                                } else if (eraseMode) {
                                    gridLeft2 = (canvasWidth - 8) / zoom;
                                    viewWidth = gridLeft2;
                                    gridBottom = (canvasHeight - 8 - PaintWidgets.fontHeightSmall()) / zoom;
                                    viewHeight = gridBottom;
                                } else {
                                    gridLeft2 = canvasWidth / zoom;
                                    viewWidth = gridLeft2;
                                    gridBottom = canvasHeight / zoom;
                                    viewHeight = gridBottom;
                                }
                                // Layout is recomputed after the sizes change, and the canvas is
                                // marked for a full redraw.
                                centerView();
                                dirty = true;
                                isSaveAllowed = true;
                            }
                        }
                        if (menuLabel
                                == "Извлечь FP") {
                            menuLabel = "";
                            if (Alerts.savedState
                                    == Alerts.modeFirst) {
                                // When rootPath holds no "/", one is inserted before the folder
                                // name. Otherwise the parts are joined as is, so the separator has
                                // to come from rootPath itself.
                                if (FileFacade.rootPrefix.indexOf("/") == -1) {
                                    try {
                                        new FileFacade();
                                        // A negative result is taken as a missing folder. The
                                        // parent is created before Fonts, and each call has its
                                        // own try so one failure does not stop the other.
                                        if (FileFacade.fileLength(FileFacade.rootPrefix + "/" + StartupCanvas.appFolder() + "/" + "Fonts") < 0) {
                                            try {
                                                new FileFacade();
                                                FileFacade.makeDirectory(FileFacade.rootPrefix + "/" + StartupCanvas.appFolder());
                                            } catch (Exception exception) {
                                            }
                                            try {
                                                new FileFacade();
                                                FileFacade.makeDirectory(FileFacade.rootPrefix + "/" + StartupCanvas.appFolder() + "/" + "Fonts");
                                            } catch (Exception exception) {
                                            }
                                        }
                                    } catch (Exception exception) {
                                    }
                                    // folderPath is set whether or not the folders could be
                                    // created.
                                    BrowserCanvas.currentPath
                                            = FileFacade.rootPrefix + "/" + StartupCanvas.appFolder() + "/" + "Fonts" + "/";
                                } else {
                                    try {
                                        new FileFacade();
                                        if (FileFacade.fileLength(FileFacade.rootPrefix + StartupCanvas.appFolder() + "/" + "Fonts") < 0) {
                                            try {
                                                new FileFacade();
                                                FileFacade.makeDirectory(FileFacade.rootPrefix + "" + StartupCanvas.appFolder());
                                            } catch (Exception exception) {
                                            }
                                            try {
                                                new FileFacade();
                                                FileFacade.makeDirectory(FileFacade.rootPrefix + StartupCanvas.appFolder() + "/" + "Fonts");
                                            } catch (Exception exception) {
                                            }
                                        }
                                    } catch (Exception exception) {
                                    }
                                    BrowserCanvas.currentPath
                                            = FileFacade.rootPrefix + StartupCanvas.appFolder() + "/" + "Fonts" + "/";
                                }
                                // The four loads share one try, so the first failure skips every
                                // font after it.
                                try {
                                    loadFont("tahoma15b");
                                    loadFont("tahoma8");
                                    loadFont("tnr10");
                                    loadFont("arial14");
                                } catch (Exception exception) {
                                }
                            }
                        }
                        // Advances the label to its next numbered step; the same applies to the
                        // two relabels below.
                        if (menuLabel
                                == "Фото(MIDP2)15") {
                            menuLabel = "Фото(MIDP2)18";
                        }
                        // Unlike the other labels, this step also needs focus at focusEnd.
                        // fontFlag keeps the answer to "Locate photo vertically" (Yes: the settings
                        // menu is current at that moment), which PickerScreen's camera mode reads.
                        if (((menuLabel
                                == "Фото(MIDP2)3" ? 1 : 0)
                                & (Alerts.iconIndex
                                        == Alerts.modeSelected ? 1 : 0))
                                != 0) {
                            menuLabel = "Фото(MIDP2)4";
                            fontFlag = Alerts.savedState
                                    == Alerts.modeFirst;
                        }
                        if (menuLabel
                                == "Разбор шрифта15") {
                            menuLabel = "Разбор шрифта18";
                        }
                        if (menuLabel
                                == "Выбрали стиль15") {
                            menuLabel = "Выбрали стиль18";
                        }
                        // Every menu key ends the menu state and forces a synchronous repaint,
                        // even when no label matched.
                        isPrinting = false;
                        dirty = true;
                        this.repaint();
                        this.serviceRepaints();
                    }
                } else {
                    // holdCount counts consecutive repeated presses and restarts at 0 on a fresh
                    // press.
                    if (holdRepeat) {
                        holdCount++;
                    } else {
                        holdCount = 0;
                    }
                    if (isTextMode) {
                        isTextMode = false;
                        dirty = true;
                    }
                    // step grows while a key is held, capped at 20
                    if (isBusyDrawing & (selectedIndex < 1 | selectedIndex > 2 | selectedIndex == 1 & !brushDown)) {
                        // The delay in extraPadding is subtracted so the speed-up starts only once
                        // the repeat delay has passed. With extraPadding 3 and repeatCount 15, the
                        // step is (15 - 3) / 3 + 1 = 5.
                        moveStep = (repeatCount - StartupCanvas.extraPadding) / 3 + 1;
                        // repeatCount below extraPadding gives zero or less, so the step is held
                        // at 1.
                        if (moveStep < 1) {
                            moveStep = 1;
                        }
                        // The cap is reached once repeatCount - extraPadding reaches 60. Pinning
                        // repeatCount at 60 keeps the counter from growing without bound while the
                        // key is held.
                        if (moveStep > 20) {
                            moveStep = 20;
                            repeatCount = 60;
                        }
                    } else {
                        moveStep = 1;
                        repeatCount = 0;
                    }
                    // exchange keypad digits with the matching navigation keys
                    if (!OptionCanvas.showFirstOption) {
                        if (event == Canvas.KEY_NUM2) {
                            event = keyLoad;
                        } else if (event == keyLoad) {
                            event = 50;
                        }
                        if (event == Canvas.KEY_NUM8) {
                            event = keyPick;
                        } else if (event == keyPick) {
                            event = 56;
                        }
                        if (event == Canvas.KEY_NUM4) {
                            event = keyDown;
                        } else if (event == keyDown) {
                            event = 52;
                        }
                        if (event == Canvas.KEY_NUM6) {
                            event = keyLeft;
                        } else if (event == keyLeft) {
                            event = 54;
                        }
                    }
                    // middleSoftKey acts as the centre key '5' (53).
                    if (event == middleSoftKey) {
                        event = 53;
                    }
                    // This key code only clears isDebug and repaints.
                    if (event == cellTapKeyCode) {
                        isDebug = false;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    // Digit keys '1' to '9' (49 to 57) move the cursor like a keypad compass.
                    // viewOffsetX is the column and cursorY is the row; '1' moves up and left by
                    // moveStep.
                    if (event == Canvas.KEY_NUM1) {
                        busy = false;
                        // With the brush down, or with tool 2, the anchor keeps the position from
                        // before the move. The segment then runs from the old point to the new
                        // one.
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        viewOffsetX -= moveStep;
                        cursorY -= moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM2) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        cursorY -= moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM3) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        viewOffsetX += moveStep;
                        cursorY -= moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM4) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        viewOffsetX -= moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM6) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        viewOffsetX += moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM7) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        viewOffsetX -= moveStep;
                        cursorY += moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM8) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        cursorY += moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM9) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            this.repaint();
                            this.serviceRepaints();
                        }
                        viewOffsetX += moveStep;
                        cursorY += moveStep;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    // The centre key applies the current tool. Tools below 3 save an undo step
                    // before changing anything.
                    if (event == Canvas.KEY_NUM5) {
                        changed = true;
                        if (selectedIndex < 3) {
                            saveBackup();
                            if (selectedIndex == 1) {
                                brushDown = !brushDown;
                            }
                            // The pixel is the cursor plus the anchorX3/anchorY3 offset. A
                            // positive blendAmount mixes the colour with the pixel already there.
                            if (selectedIndex == 0) {
                                if (blendAmount > 0) {
                                    setSlot(viewOffsetX + anchorX3, cursorY + anchorY3, Drawer.blendColors(colorA, newSlot(viewOffsetX + anchorX3, cursorY + anchorY3), blendAmount));
                                } else {
                                    setSlot(viewOffsetX + anchorX3, cursorY + anchorY3, colorA);
                                    if (indexedMode) {
                                        // paletteIndices is indexed [x][y] at the same point, so
                                        // that point must lie inside the array.
                                        fillPaletteRect(viewOffsetX + anchorX3, cursorY + anchorY3, paletteIndices[viewOffsetX + anchorX3][cursorY + anchorY3], 1, 1);
                                    }
                                }
                            }
                        }
                        // shapes: first press fixes the start point, second press draws
                        if (((selectedIndex > 4 ? 1 : 0) & (selectedIndex < 13 ? 1 : 0)) != 0) {
                            // The second press fixes the end point. screenImage is cleared to white
                            // and the shape drawn in black before it is committed.
                            if (markerCount == 1) {
                                saveBackup();
                                markerCount = 0;
                                anchorX2 = anchorX + anchorX3;
                                anchorY2 = anchorY + anchorY3;
                                canvasGraphics2 = screenImage.getGraphics();
                                canvasGraphics2.setColor(255, 255, 255);
                                canvasGraphics2.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
                                canvasGraphics2.setColor(0, 0, 0);
                                if (selectedIndex == 5) {
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawLine(startX, colorIndexTemp, anchorX2, anchorY2);
                                }
                                if (selectedIndex == 6) {
                                    // drawArc needs a non-negative width and height, so the
                                    // corners are ordered first.
                                    if (anchorX2 < startX) {
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawArc(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, 0, 360);
                                }
                                if (selectedIndex == 7) {
                                    // MIDP fills cover width pixels while outlines cover width +
                                    // 1, so the far edge is pushed out by one to include the end
                                    // pixel. Start 10 and end 14 gives end 15 and width 5,
                                    // covering 10 to 14.
                                    if (anchorX2 >= startX) {
                                        anchorX2++;
                                    }
                                    if (anchorY2 >= colorIndexTemp) {
                                        anchorY2++;
                                    }
                                    // For a reversed drag the start is bumped before the swap.
                                    // Start 14 and end 10 become start 10 and end 15, the same 5
                                    // pixels.
                                    if (anchorX2 < startX) {
                                        startX++;
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        colorIndexTemp++;
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    canvasGraphics2.fillArc(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, 0, 360);
                                }
                                // The ellipse is centred on the start point, with radii |dx| and
                                // |dy|. Start (20,20) and end (25,18) give bounds (15,18) with
                                // size 10 by 4.
                                if (selectedIndex == 8) {
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawArc(startX - Math.abs(anchorX2 - startX), colorIndexTemp - Math.abs(anchorY2 - colorIndexTemp),
                                            2 * Math.abs(anchorX2 - startX), 2 * Math.abs(anchorY2 - colorIndexTemp), 0, 360);
                                }
                                if (selectedIndex == 9) {
                                    // The + 1 makes the fill cover the same pixels as the outline
                                    // of tool 8.
                                    canvasGraphics2.fillArc(startX - Math.abs(anchorX2 - startX), colorIndexTemp - Math.abs(anchorY2 - colorIndexTemp),
                                            2 * Math.abs(anchorX2 - startX) + 1, 2 * Math.abs(anchorY2 - colorIndexTemp) + 1, 0, 360);
                                }
                                if (selectedIndex == 10) {
                                    if (anchorX2 < startX) {
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    // A radius of 0 gives square corners. Otherwise cornerRadius
                                    // is used as both arc width and arc height.
                                    if (cornerRadius == 0) {
                                        canvasGraphics2.drawRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp);
                                    } else {
                                        canvasGraphics2.drawRoundRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, cornerRadius, cornerRadius);
                                    }
                                }
                                if (selectedIndex == 11) {
                                    if (anchorX2 >= startX) {
                                        anchorX2++;
                                    }
                                    if (anchorY2 >= colorIndexTemp) {
                                        anchorY2++;
                                    }
                                    if (anchorX2 < startX) {
                                        startX++;
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        colorIndexTemp++;
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    if (cornerRadius == 0) {
                                        canvasGraphics2.fillRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp);
                                    } else {
                                        canvasGraphics2.fillRoundRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, cornerRadius, cornerRadius);
                                    }
                                }
                                if (selectedIndex == 12) {
                                    // polyline: the end point becomes the next start point
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawLine(startX, colorIndexTemp, anchorX2, anchorY2);
                                    // markerCount returns to 1, so the next press draws the
                                    // following segment without a fresh start press.
                                    markerCount = 1;
                                    startX = anchorX + anchorX3;
                                    colorIndexTemp = anchorY + anchorY3;
                                }
                                // The stroke style is reset to SOLID because canvasGraphics2 is
                                // shared by later drawing.
                                canvasGraphics2.setStrokeStyle(0);
                                // Above zoom 1 the shape is committed by the scaled path.
                                // Otherwise a zero blendAmount commits as drawn, and a positive
                                // one commits in the current colour.
                                if (zoomLevel > 1) {
                                    commitShapeScaled();
                                } else if (blendAmount == 0) {
                                    Drawer.commitText();
                                } else {
                                    Drawer.blendText(colorA);
                                }
                                dirty = true;
                            } else if (markerCount == 0) {
                                markerCount = 1;
                                startX = anchorX + anchorX3;
                                colorIndexTemp = anchorY + anchorY3;
                                changed = true;
                            }
                        }
                        // triangle: three presses for three corners
                        if (selectedIndex == 13) {
                            // markerCount counts the corners stored so far. Nothing is drawn or
                            // saved to undo before the third press.
                            if (markerCount == 0) {
                                markerCount = 1;
                                startX = anchorX + anchorX3;
                                colorIndexTemp = anchorY + anchorY3;
                                changed = true;
                            } else if (markerCount == 1) {
                                markerCount = 2;
                                anchorX2 = anchorX + anchorX3;
                                anchorY2 = anchorY + anchorY3;
                                changed = true;
                            } else if (markerCount == 2) {
                                saveBackup();
                                markerCount = 0;
                                canvasGraphics2 = screenImage.getGraphics();
                                canvasGraphics2.setColor(255, 255, 255);
                                canvasGraphics2.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
                                canvasGraphics2.setColor(0, 0, 0);
                                canvasGraphics2.setStrokeStyle(frameCounter);
                                canvasGraphics2.drawLine(startX, colorIndexTemp, anchorX2, anchorY2);
                                // The third corner is the current point and is not stored.
                                canvasGraphics2.drawLine(anchorX + anchorX3, anchorY + anchorY3, anchorX2, anchorY2);
                                canvasGraphics2.drawLine(anchorX + anchorX3, anchorY + anchorY3, startX, colorIndexTemp);
                                if (zoomLevel > 1) {
                                    commitShapeScaled();
                                } else if (blendAmount == 0) {
                                    Drawer.commitText();
                                } else {
                                    Drawer.blendText(colorA);
                                }
                                dirty = true;
                            }
                        }
                        if (selectedIndex == 3) {
                            saveBackup();
                            actionA = true;
                            dirty = true;
                        }
                        if (selectedIndex == 4) {
                            saveBackup();
                            actionB = true;
                            dirty = true;
                        }
                        // Leaves drawing for the tool screen without marking anything to save or
                        // redraw.
                        if (selectedIndex == 14) {
                            isSaveAllowed = false;
                            dirty = false;
                            // Every screen switch in this method first calls keyReleased with this
                            // same code.
                            keyReleased(2000000);
                            showScreen(new PaintCanvas2());
                            return;
                        }
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == leftSoftKey) {
                        // With prevMode above 0 the key inverts the foreground colour instead of
                        // opening the picker.
                        if (prevMode > 0) {
                            colorA = (byte) (255 - colorA);
                            changed = true;
                            this.repaint();
                            this.serviceRepaints();
                        } else {
                            // The picker is seeded from the palette in indexed mode, and with 0
                            // and 255 otherwise.
                            if (indexedMode) {
                                ColorPickerCanvas.selectedIndexA = toUnsignedByte(colorA);
                                ColorPickerCanvas.selectedIndexB = toUnsignedByte(colorB);
                            } else {
                                ColorPickerCanvas.selectedIndexA = 0;
                                ColorPickerCanvas.selectedIndexB = 255;
                            }
                            keyReleased(2000000);
                            showScreen(new ColorPickerCanvas());
                        }
                        return;
                    }
                    // frameCounter is used as the stroke style, so it flips between SOLID (0) and
                    // DOTTED (1).
                    if (event == keyFire) {
                        if (frameCounter == 0) {
                            frameCounter = 1;
                        } else {
                            frameCounter = 0;
                        }
                        changed = true;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == keyLeft) {
                        PaintCanvas3.screenId = 2;
                        dirty = true;
                        keyReleased(2000000);
                        showScreen(new PaintCanvas3());
                        return;
                    }
                    if (event == keyDown) {
                        // Only a 32 by 32 picture with prevMode above 0 opens the image dialog.
                        // Every other case swaps the foreground and fill colours.
                        if (((gridHeight == 32 ? 1 : 0) & (gridWidth == 32 ? 1 : 0) & (prevMode > 0 ? 1 : 0)) != 0) {
                            PaintCanvas3.screenId = 3;
                            dirty = true;
                            keyReleased(2000000);
                            showScreen(new PaintCanvas3());
                            return;
                        }
                        int previousColor = colorA;
                        colorA = colorB;
                        colorB = previousColor;
                        changed = true;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == keyPick) {
                        // The first press takes the colour under the cursor. When that colour is
                        // already the foreground, the old fill becomes the foreground and the
                        // picked colour becomes the fill.
                        if (colorA != newSlot(viewOffsetX + anchorX3, cursorY + anchorY3)) {
                            colorA = newSlot(viewOffsetX + anchorX3, cursorY + anchorY3);
                        } else {
                            colorA = colorB;
                            colorB = newSlot(viewOffsetX + anchorX3, cursorY + anchorY3);
                        }
                        changed = true;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == keyLoad) {
                        restoreUndo();
                        isHelpShown = true;
                        dirty = true;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == Canvas.KEY_NUM0) {
                        PaintCanvas3.screenId = 1;
                        dirty = true;
                        keyReleased(2000000);
                        showScreen(new PaintCanvas3());
                        return;
                    }
                    // & binds tighter than |, so the vendor check limits only keyAlt. keyMenu and
                    // keyMode toggle the text cursor on every phone.
                    if (((event == keyMenu ? 1 : 0) | (event == keyMode ? 1 : 0) | (StartupCanvas.deviceModel == "-=Motorola=-" ? 1 : 0) & (event == keyAlt ? 1 : 0))
                            != 0) {
                        isTextCursorOn = !isTextCursorOn;
                        drawMode = true;
                        isFlipped = false;
                        scrollX2 = 0;
                        hoverIndex = 0;
                        dirty = true;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    if (event == rightSoftKey) {
                        // Back drops any half-entered shape, so a later shape starts from the
                        // first point.
                        if (markerCount != 0) {
                            markerCount = 0;
                        }
                        busy = true;
                        ToolGridCanvas.tabIndex = 0;
                        keyReleased(2000000);
                        showScreen(new ToolGridCanvas());
                        return;
                    }
                    // '*' (42) opens the menu only when prevMode is 0. '#' (35) opens it always.
                    if (((event == Canvas.KEY_STAR ? 1 : 0) & (prevMode == 0 ? 1 : 0)) != 0) {
                        busy = true;
                        ToolGridCanvas.tabIndex = 1;
                        keyReleased(2000000);
                        showScreen(new ToolGridCanvas());
                        return;
                    }
                    if (event == Canvas.KEY_POUND) {
                        busy = true;
                        ToolGridCanvas.tabIndex = 2;
                        keyReleased(2000000);
                        showScreen(new ToolGridCanvas());
                        return;
                    }
                    if (((StartupCanvas.deviceModel == "-=Siemens=-" ? 1 : 0) & ((event == keyNum1 ? 1 : 0) | (event == keyNum2 ? 1 : 0))) != 0) {
                        menuLabel = "Фото";
                        this.repaint();
                        this.serviceRepaints();
                    }
                }
            } else {
                // view mode: scroll the picture or the preview image
                if (!inTextMode) {
                    if (!isFlipped) {
                        contentWidth = gridWidth;
                        contentHeight = gridHeight;
                    } else {
                        contentWidth = blankImage.getWidth();
                        contentHeight = blankImage.getHeight();
                    }
                    // Switching between picture and preview re-clamps both offsets into range.
                    if (((event == Canvas.KEY_NUM5 ? 1 : 0) | (event == middleSoftKey ? 1 : 0)) != 0) {
                        isFlipped = !isFlipped;
                        // The offsets stay within [canvas - content, 0]. Content 400 wide on a 240
                        // canvas allows scrollX2 from -160 to 0.
                        if (scrollX2 + contentWidth < canvasWidth) {
                            scrollX2 = canvasWidth - contentWidth;
                        }
                        if (scrollX2 > 0) {
                            scrollX2 = 0;
                        }
                        if (hoverIndex + contentHeight < canvasHeight) {
                            hoverIndex = canvasHeight - contentHeight;
                        }
                        if (hoverIndex > 0) {
                            hoverIndex = 0;
                        }
                        this.repaint();
                        this.serviceRepaints();
                    }
                    // Scrolling moves 20 pixels at a time, and only along a side where the content
                    // is larger than the canvas.
                    if (contentWidth > canvasWidth) {
                        if (((event == Canvas.KEY_NUM6 ? 1 : 0) | (event == keyLeft ? 1 : 0)) != 0) {
                            scrollX2 -= 20;
                            if (scrollX2 + contentWidth < canvasWidth) {
                                scrollX2 = canvasWidth - contentWidth;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (((event == Canvas.KEY_NUM4 ? 1 : 0) | (event == keyDown ? 1 : 0)) != 0) {
                            scrollX2 += 20;
                            if (scrollX2 > 0) {
                                scrollX2 = 0;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                    }
                    if (contentHeight > canvasHeight) {
                        if (((event == Canvas.KEY_NUM8 ? 1 : 0) | (event == keyPick ? 1 : 0)) != 0) {
                            hoverIndex -= 20;
                            if (hoverIndex + contentHeight < canvasHeight) {
                                hoverIndex = canvasHeight - contentHeight;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (((event == Canvas.KEY_NUM2 ? 1 : 0) | (event == keyLoad ? 1 : 0)) != 0) {
                            hoverIndex += 20;
                            if (hoverIndex > 0) {
                                hoverIndex = 0;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                    }
                    // Diagonal keys need the content to be larger than the canvas on both sides.
                    if (((contentHeight > canvasHeight ? 1 : 0) & (contentWidth > canvasWidth ? 1 : 0)) != 0) {
                        if (event == Canvas.KEY_NUM9) {
                            scrollX2 -= 20;
                            if (scrollX2 + contentWidth < canvasWidth) {
                                scrollX2 = canvasWidth - contentWidth;
                            }
                            hoverIndex -= 20;
                            if (hoverIndex + contentHeight < canvasHeight) {
                                hoverIndex = canvasHeight - contentHeight;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (event == Canvas.KEY_NUM7) {
                            scrollX2 += 20;
                            if (scrollX2 > 0) {
                                scrollX2 = 0;
                            }
                            hoverIndex -= 20;
                            if (hoverIndex + contentHeight < canvasHeight) {
                                hoverIndex = canvasHeight - contentHeight;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (event == Canvas.KEY_NUM3) {
                            scrollX2 -= 20;
                            if (scrollX2 + contentWidth < canvasWidth) {
                                scrollX2 = canvasWidth - contentWidth;
                            }
                            hoverIndex += 20;
                            if (hoverIndex > 0) {
                                hoverIndex = 0;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                        if (event == Canvas.KEY_NUM1) {
                            scrollX2 += 20;
                            if (scrollX2 > 0) {
                                scrollX2 = 0;
                            }
                            hoverIndex += 20;
                            if (hoverIndex > 0) {
                                hoverIndex = 0;
                            }
                            this.repaint();
                            this.serviceRepaints();
                        }
                    }
                }
                // & binds tighter than |, so the vendor check applies only to keyAlt. The whole
                // group is still gated by !inTextMode.
                if (((!inTextMode ? 1 : 0) & ((event == keyMenu ? 1 : 0) | (event == keyMode ? 1 : 0) | (event == Canvas.KEY_POUND ? 1 : 0)
                        | (StartupCanvas.deviceModel == "-=Motorola=-" ? 1 : 0) & (event == keyAlt ? 1 : 0))) != 0) {
                    drawMode = true;
                    isTextCursorOn = !isTextCursorOn;
                    isLongPress = false;
                    dirty = true;
                    this.repaint();
                    this.serviceRepaints();
                }
            }
        }
    }

    // after the PNG export freed the undo and clip buffers and made them anew: view state to the
    // defaults and a fresh backup, as a new picture gets
    static void resetEditor() {
        resetCanvas(true);
    }

    // keeps the palette edited in ColorCanvas in the backup, so an undo leaves the new colours
    static void savePalette() {
        System.arraycopy(paletteData, 0, paletteBackup, 0, paletteData.length);
    }

    // the picture type changed (MenuCanvas): colours, cursor, tool and requests to the defaults;
    // a size that ResolutionCanvas confirmed (isBrushChanged) still waits for the editor's paint
    static void resetMode() {
        boolean sizePending = isBrushChanged;
        resetCanvas(false);
        isBrushChanged = sizePending;
    }
    static int cursorRow;
    static int startDelay;
    static int lastY2;
    // state that the 001 screens keep on the editor: export settings, tool grid tabs,
    // picture-type results, start menu
    static boolean paused = false;
    static boolean autoSave = false;
    static boolean clipboardMode = false;
    static boolean gradientFlag = false;
    static boolean imageReady = false;
    static boolean delayedExport = false;
    static boolean useTimer = false;
    static boolean verticalNav = true;
    static boolean needsRefresh = false;
    static boolean modeChanged = false;
    static boolean modeActive = false;
    static int stepCount = 0;
    static int lastStep = -1;
    static int currentIndex = 0;
    static int historyPosition = 0;
    static int effectDelay = 0;
    static int frameDelay = 300;
    static int defaultDelay = 300;
    static int savedIndexTab0 = 0;
    static int savedIndexTab1 = 0;
    static int savedIndexTab2 = 0;
    static int saveFormat;
    static int colorType;
    static int bitLength;
    static int colorDepth;
    static int sizeMode;
    static int depthLevel;
    static int animWidth;
    static int animHeight;
    static int animScale;
    static int animZoom;
    static int scaleMode;
    static int animFrameCount;
    static Image animImage;
    static String aniFileName = "";
    static String directory = "";
    static String frameName = "";
}
