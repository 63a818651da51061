/*
 * Encodes the current image as a PNG byte stream and writes it to a file, showing progress on this
 * canvas. The first paint starts the export, either directly or through InitTask after one second.
 * startExport copies AppState into static fields and calls exportImage, then rebuilds the editor
 * buffers and returns to the editor. exportImage builds the stream in imageField in order:
 * signature, header chunk, one compressed data chunk and a closing chunk. Each part is appended at
 * ptr by write helpers that grow the buffer and track length.
 */
package tallavex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public class PngExportCanvas extends Canvas implements CommandListener {
    static FileFacade writer;
    /**
     * Receives the value FileFacade.open returns in exportImage and is passed back to writeBlock
     * and closeFile.
     */
    static int hf;
    static int defaultDepth = 8;
    static boolean paused;
    static boolean lastFrameInvalid;
    static int saveFormat;
    static int colorType;
    static int bitLength;
    static int colorDepth;
    static int tempX;
    static int tempY;
    static int column;
    static int x;
    static int sizeMode;
    static int screenWidth;
    static int screenHeight;
    static int contentWidth;
    static int contentHeight;
    static int colorBits;
    static int animWidth;
    static int animHeight;
    static int animScale;
    static int scaleMode;
    static int animZoom;
    static int rowCount;
    static int colCount;
    static int frameCount;
    static Image image;
    static Image animBuffer;
    static Image font;
    static String aniFileName;
    static String directory;
    static byte[] emptyObject = new byte[1];
    static byte[] emptyArray = new byte[4];
    byte[] emptyBytes = new byte[350];
    /**
     * Cleared by startExport on its first run. paint and InitTask both check it, so later paints
     * or timer runs start nothing.
     */
    static boolean inited = true;
    static int exportMode;
    static byte[] xor2Index = new byte[256];
    static int cursor;
    static int index;
    static boolean hasColor = false;
    static String exportMsg = "";
    static int backColor;
    static int foreColor;
    static byte[][] imageSize;
    static byte[][] borderSize;
    static byte[][] currentZoom;
    static byte[] palette;
    static boolean showProgressBar = false;
    static String progressTitle = "";
    static String progressDetail = "";
    static int tempLineNumber = 0;
    static int totalLineNumbers = 0;
    public static final boolean TRUE = true;
    public static final boolean FALSE = false;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_ALT = MODE_TWO;
    /**
     * Type bytes written before the header fields; they are included in the header's CRC.
     */
    protected static final byte[] STR_IPHDR = {73, 72, 68, 82};
    /**
     * Type bytes of the single data chunk carrying the compressed rows.
     */
    protected static final byte[] SC_FRAME = {73, 68, 65, 84};
    /**
     * Type bytes of the zero-length closing chunk written by writeTrailer.
     */
    protected static final byte[] IMAGE_PRE_HEADER = {73, 69, 78, 68};
    /**
     * Output buffer. ptr is the next write offset, and length is the furthest offset written,
     * which becomes the final file size.
     */
    protected byte[] imageField;
    protected byte[] tmpImageFieldField;
    protected byte[] scanFieldField;
    protected int width;
    protected int height;
    protected int ptr;
    protected int length;
    /**
     * One CRC32 shared by all chunks and reset before each, so chunk writing must not interleave.
     */
    protected CRC32 crc = new CRC32();
    protected long crcValue;
    /**
     * When true, pixels take 4 bytes and the header colour type is 6; when false, 3 bytes and type
     * 2.
     */
    protected boolean alfaField;
    protected int rowOptionsField;
    protected int rowRead;
    protected int compressionLevel;
    /**
     * Used once for the delayed start; InitTask cancels it before exporting.
     */
    Timer tim = new Timer();
    InitTask task;

    public PngExportCanvas() {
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

    public void commandAction(Command command, Displayable displayable) {

    }

    /**
     * Snapshots AppState before exportImage nulls several of its fields; startExport writes part
     * of it back. Palette, indices, brush mask and source map are copied only in indexed mode, so
     * otherwise those statics keep whatever they held before.
     */
    static void loadSettings() {
        saveFormat = AppState.saveFormat;

        colorType = AppState.colorType;
        bitLength = AppState.bitLength;
        colorDepth = AppState.colorDepth;
        backColor = AppState.colorA;
        foreColor = AppState.colorB;
        sizeMode = AppState.sizeMode;

        if (AppState.indexedMode) {
            palette = AppState.paletteData;
            imageSize = AppState.paletteIndices;
            borderSize = AppState.brushMask;
            currentZoom = AppState.sourceMap;
        }
        screenWidth = AppState.imageWidth;
        screenHeight = AppState.imageHeight;
        contentWidth = AppState.gridWidth;
        contentHeight = AppState.gridHeight;
        colorBits = AppState.depthLevel;
        animWidth = AppState.animWidth;
        animHeight = AppState.animHeight;
        animScale = AppState.animScale;

        image = AppState.canvasImage;
        animBuffer = AppState.animImage;
        scaleMode = AppState.scaleMode;
        animZoom = AppState.animZoom;
        font = AppState.logoImage;
        frameCount = AppState.animFrameCount;
        aniFileName = AppState.aniFileName;
        directory = AppState.directory;
    }

    /**
     * bitsPerPixel becomes colorCount through toUnsignedByte and serves only as the pixel value
     * given alpha 0. Large AppState buffers are dropped first to make room for encoding;
     * startExport recreates them afterwards.
     */
    public void exportImage(int bitsPerPixel, byte[][] imageData, int imageWidth, int imageHeight, String fileName) {
        int colorCount = AppState.toUnsignedByte(bitsPerPixel);

        // дадим немного памяти
        AppState.brushMask = null;
        if (AppState.indexedMode) {
            AppState.canvasImage = null;
        }

        AppState.blankImage = null;
        AppState.pixelUndo = null;
        AppState.paletteBackup = null;
        AppState.sourceMap = null;
        AppState.animImage = null;
        AppState.screenImage = null;

        if (PaintCanvas.showValue) {
            alfaField = true;
        } else {
            alfaField = false;
        }

        compressionLevel = 9;
        // Fixed eight-byte signature written at offset 0, ahead of every chunk.
        byte[] byteArray = {-119, 80, 78, 71, 13, 10, 26, 10};

        width = imageWidth;
        height = imageHeight;
        // Initial capacity is 3 bytes for each of width+1 columns per row, plus 200. For example,
        // 100x50 gives 101*50*3+200 = 15350 bytes. Larger output grows the buffer.
        imageField = new byte[(width + 1) * height * (3) + 200];
        length = 0;
        ptr = writeBytes(byteArray, 0);

        writeHeader(imageWidth, imageHeight);

        // On success the buffer is trimmed to length, the exact stream size.
        if (writeImageData(imageData, colorCount)) {
            writeTrailer();
            imageField = resizeBuffer(imageField, length);
        } else {
            imageField = null;
        }

        writer = new FileFacade();
        hf = 0;
        progressDetail = Strings.getString(420);
        repaint();
        serviceRepaints();


        try {
            // A file that fileLength reports at 0 or more bytes is deleted, then the whole buffer
            // is written as one block. An IOException shows message 424.
            if (FileFacade.fileLength(fileName) >= 0) {
                FileFacade.deleteFile(fileName);
            }

            hf = FileFacade.open(fileName);
            FileFacade.writeBlock(hf, imageField, 0, imageField.length);
            FileFacade.closeFile(hf);
        } catch (IOException e1) {
            PickerScreen.fail(424);
        }
        imageField = null;
    }

    /**
     * Indexed mode only. Redraws canvasImage one pixel at a time from imageSize, converting each
     * index with paletteToRgb and updating progress after each row. imageSize is indexed
     * [column][row], so a 4x3 grid reads imageSize[0..3][0..2].
     */
    public void renderPreview(String title, String detail) {
        if (!AppState.indexedMode) {
            return;
        }

        showProgressBar = true;
        progressTitle = title;
        progressDetail = detail;
        tempLineNumber = 0;
        // The last row index equals this total, so the bar ends full.
        totalLineNumbers = (contentHeight - 1);
        refreshProgress();
        Graphics g = AppState.canvasImage.getGraphics();
        // x is the row, column the position within it
        for (x = 0; x < contentHeight; x++) {
            for (column = 0; column < contentWidth; column++) {
                g.setColor(AppState.paletteToRgb(imageSize[column][x]));
                g.fillRect(column, x, 1, 1);

            }
            tempLineNumber = x;
            refreshProgress();
        }

        showProgressBar = false;
    }

    public void setAlfa(boolean alfa) {
        alfaField = alfa;
    }

    public boolean isAlfa() {
        return alfaField;
    }

    /**
     * Any value above 2 becomes 0; values of 2 or less are stored as given.
     */
    public void setScanlineOption(int scanlineOption) {
        rowOptionsField = 0;
        if (scanlineOption <= 2) {
            rowOptionsField = scanlineOption;
        }
    }

    public int getScanlineOption() {
        return rowOptionsField;
    }

    /**
     * Values outside 0 to 9 are ignored, keeping the previous level.
     */
    public void setCompressionLevel(int compressionLevel0) {
        if (compressionLevel0 >= 0
                && compressionLevel0 <= 9) {
            compressionLevel = compressionLevel0;
        }
    }

    public int getCompressionLevel() {
        return compressionLevel;
    }

    /**
     * Copies as many bytes as fit, so the result is either zero-padded or truncated.
     */
    protected byte[] resizeBuffer(byte[] source, int newSize) {
        byte[] target = new byte[newSize];
        System.arraycopy(source, 0, target, 0, Math.min(source.length, newSize));
        return target;
    }

    /**
     * Writes b at off and returns the offset just past it. length only grows, so rewriting earlier
     * bytes never shrinks the output. Growth is at least 1000 bytes: a 10-byte buffer given 5
     * bytes at offset 8 grows to 1010.
     */
    protected int writeBytes(byte[] b, int off) {
        length = Math.max(length, off + b.length);
        if (b.length + off > imageField.length) {
            imageField = resizeBuffer(imageField, imageField.length
                    + Math.max(1000, b.length));
        }
        System.arraycopy(b, 0, imageField, off, b.length);
        return off + b.length;
    }

    /**
     * Same as writeBytes, but copies only the first len bytes of b, so b may be a larger work
     * buffer.
     */
    protected int writeRange(byte[] b, int len, int off) {
        length = Math.max(length, off + len);
        if (len + off > imageField.length) {
            imageField = resizeBuffer(imageField, imageField.length
                    + Math.max(1000, len));
        }
        System.arraycopy(b, 0, imageField, off, len);
        return off + len;
    }

    /**
     * Writes a zero-length array, so it returns off unchanged and newSize plays no part.
     */
    protected int writeEmptyChunk(int newSize, int off) {
        byte[] ptr = new byte[]{};
        return writeBytes(ptr, off);
    }

    /**
     * Writes the int as four bytes, high byte first: 13 becomes 0,0,0,13, and 0x01020304 becomes
     * 1,2,3,4. Used for lengths, dimensions and CRCs.
     */
    protected int writeEmptyRecord(int chunkLength, int off) {
        byte[] byteArr = new byte[]{(byte) (chunkLength >> 24), (byte) (chunkLength >> 16), (byte) (chunkLength >> 8), (byte) chunkLength};
        return writeBytes(byteArr, off);
    }

    /**
     * Only the low 8 bits of b are kept.
     */
    protected int writeByte(int b, int off) {
        byte[] byteArr = new byte[]{(byte) b};
        return writeBytes(byteArr, off);
    }

    /**
     * The 13 payload bytes are width, height, bit depth 8, colour type 6 or 2, then three zero
     * bytes. start is taken after the length field, so the CRC covers the type bytes and payload
     * but not the length.
     */
    protected void writeHeader(int imageWidth, int imageHeight) {
        int start = ptr = writeEmptyRecord(13, ptr);

        // Header + CRC
        ptr = writeBytes(STR_IPHDR, ptr);
        width = imageWidth;
        height = imageHeight;
        ptr = writeEmptyRecord(width, ptr);
        ptr = writeEmptyRecord(height, ptr);
        ptr = writeByte(8, ptr);
        ptr = writeByte(alfaField ? 6 : 2, ptr);
        ptr = writeByte(0, ptr);
        ptr = writeByte(0, ptr);
        ptr = writeByte(0, ptr);
        crc.reset();
        crc.update(imageField, start, ptr - start);
        crcValue = crc.getValue();
        ptr = writeEmptyRecord((int) crcValue, ptr);
    }

    /**
     * Repaints, and waits for the paint to finish, only when shouldRepaintProgress returns true
     * for the current line and total.
     */
    public void refreshProgress() {
        if (AppState.shouldRepaintProgress(tempLineNumber, totalLineNumbers)) {
            repaint();
            serviceRepaints();
        }

    }

    /**
     * Each row is a filter byte 0 followed by RGB or RGBA bytes per pixel. Rows are streamed
     * through a Deflater at compressionLevel, and after close everything is appended as one chunk.
     * Pixel values come from AppState.newSlot(column, row), not from the image argument. Returns
     * false when an IOException escapes, before the data chunk is written.
     */
    protected boolean writeImageData(byte[][] image, int colorCount) {
        int linenum = height;
        int alfaMod = 0;
        rowRead = alfaField ? 4 : 3;

        Deflater defl = new Deflater(compressionLevel);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        DeflaterOutputStream dos = new DeflaterOutputStream(bos, defl);
        showProgressBar = true;
        progressTitle = Strings.getString(543);
        progressDetail = Strings.getString(430);
        tempLineNumber = 0;
        totalLineNumbers = (contentHeight - 1);
        refreshProgress();
        try {
            AppState.setRowCacheEnabled(true);
            while (linenum > 0) {
                progressDetail = Strings.getString(430);

                int chunkLinenum;
                chunkLinenum = 1;
                // One filter byte plus rowRead bytes per pixel: width 10 with alpha gives 41
                // bytes.
                byte[] scanline = new byte[width * rowRead + 1];
                int i = 0;
                int lineStart = 1;
                // chunkLinenum is fixed at 1, so this loop covers one row. x % width is the column
                // and alfaMod + x / width the row.
                for (int x = 0; x < width * chunkLinenum; x++) {
                    try {
                        if (x % width == 0) {
                            // filter type byte of the scanline
                            scanline[i++] = 0;

                            int k = i;
                            tempLineNumber = alfaMod + x / width;

                            // Forces a repaint every fifth row, independent of refreshProgress.
                            if (tempLineNumber % 5 == 0) {
                                repaint();
                                serviceRepaints();
                            }

                        }

                        scanline[i++] = (byte) AppState.redof(AppState.newSlot(x % width, alfaMod + x / width));
                        scanline[i++] = (byte) AppState.greenof(AppState.newSlot(x % width, alfaMod + x / width));
                        scanline[i++] = (byte) AppState.blueof(AppState.newSlot(x % width, alfaMod + x / width));

                        if (alfaField) {
                            // Pixels whose value equals colorCount get alpha 0; all others get
                            // 255.
                            if (AppState.newSlot(x % width, alfaMod + x / width) == colorCount) {
                                scanline[i++] = 0x00;
                            } else {
                                scanline[i++] = (byte) 0xff;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressDetail = Strings.getString(550);
                repaint();
                serviceRepaints();
                try {
                    // Only the i bytes actually filled are compressed.
                    dos.write(scanline, 0, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alfaMod += chunkLinenum;
                linenum -= chunkLinenum;
            }
            AppState.setRowCacheEnabled(false);
            dos.close();
            // The compressed size is known only after close, which lets the chunk length be
            // written ahead of its data.
            byte[] zbuf = bos.toByteArray();
            int zlen = zbuf.length;

            // The CRC runs over the type bytes and then the compressed data; the length is
            // excluded.
            crc.reset();
            ptr = writeEmptyRecord(zlen, ptr);
            ptr = writeBytes(SC_FRAME, ptr);
            crc.update(SC_FRAME);
            ptr = writeRange(zbuf, zlen, ptr);
            crc.update(zbuf, 0, zlen);

            crcValue = crc.getValue();
            ptr = writeEmptyRecord((int) crcValue, ptr);

            // A Deflater handed to DeflaterOutputStream is not ended by its close, so it is ended
            // here.
            defl.end();
            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Closing chunk with length 0; its CRC covers only the four type bytes.
     */
    protected void writeTrailer() {
        ptr = writeEmptyRecord(0, ptr);
        ptr = writeBytes(IMAGE_PRE_HEADER, ptr);
        crc.reset();
        crc.update(IMAGE_PRE_HEADER);
        crcValue = crc.getValue();
        ptr = writeEmptyRecord((int) crcValue, ptr);
    }

    /**
     * Exports the index grid at grid size to BrowserCanvas.pendingPath, passing index as
     * bitsPerPixel.
     */
    public void saveImageFile() {
        exportImage(index, imageSize, contentWidth, contentHeight,
                BrowserCanvas.pendingPath);
        return;
    }

    /**
     * Once inited is false this returns at once. In mode 1 it saves, then recreates the buffers
     * exportImage freed. That means undo and source maps in indexed mode, a white screen image, a
     * 1x1 blank image and, in indexed mode, a canvasImage redrawn from the indices. Grid size,
     * zoom, scale, frame count, file name and directory are restored in every mode. An exception
     * shows alert strings 424 to 426 and 429, and the editor is shown either way.
     */
    public void startExport() {
        if (inited == false) {
            return;
        }
        inited = false;

        loadSettings();


        try {
            if (exportMode == 1) {
                saveImageFile();
                if (AppState.indexedMode) {
                    AppState.paletteBackup = new byte[768];
                    AppState.pixelUndo = new byte[screenWidth][screenHeight];
                    AppState.sourceMap = new byte[screenWidth][screenHeight];
                }


                AppState.modified = false;
                AppState.resetEditor();
                AppState.screenImage = Image.createImage(AppState.imageWidth, AppState.imageHeight);
                Graphics g = AppState.screenImage.getGraphics();
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                AppState.blankImage = Image.createImage(1, 1);

                if (AppState.indexedMode) {
                    AppState.canvasImage = Image.createImage(screenWidth, screenHeight);
                    AppState.canvasGraphics = AppState.canvasImage.getGraphics();
                    renderPreview(Strings.getString(543), Strings.getString(51));
                }
                AppState.imageReady = true;
            }
            AppState.gridWidth = contentWidth;
            AppState.gridHeight = contentHeight;
            AppState.animZoom = animZoom;
            AppState.scaleMode = scaleMode;
            AppState.animFrameCount = frameCount;
            AppState.aniFileName = aniFileName;
            AppState.directory = directory;

        } catch (Exception e) {
            Alerts.setItem(font, Alerts.modeEdit,
                    Strings.getString(424),
                    Strings.getString(425),
                    Strings.getString(426),
                    Strings.getString(429), "", "");
            e.printStackTrace();
        }
        showProgressBar = false;
        // Marks the editor for redraw, and frees memory only when autoClear is set.
        AppState.dirty = true;
        if (AppState.autoClear) {
            System.gc();
        }
        TallaVex.display.setCurrent(TallaVex.editor);
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Besides drawing, paint triggers the export while inited is true. It either calls startExport
     * directly, which runs to completion and switches the display, or schedules InitTask after
     * 1000 ms.
     */
    protected void paint(Graphics g) {

        if (StartupCanvas.keypadOnly == true) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        if (AppState.lastWidth != getWidth() | AppState.lastHeight != getHeight()) {
            AppState.resize(getWidth(), getHeight());
        }

        PaintWidgets.drawKeypad(g);

        // the export starts on the first paint, optionally after a delay
        if (inited) {
            if (!AppState.delayedExport) {
                startExport();
            } else {
                task = new InitTask(this);
                tim.schedule(task, 1000L);
            }
        }


        // Progress is drawn only while showProgressBar is set. The icon is picked by comparing
        // progressDetail by reference with strings 420 and 369, with icon 3 otherwise.
        if (showProgressBar) {
            // рисуем шапку
            PaintWidgets.drawTitleBarIcon(g, progressTitle
                    + " " + exportMsg, font);
            // детали
            if (progressDetail == Strings.getString(420)) {
                g.drawImage(IconSet.icons[2], 5, 6
                        + PaintWidgets.fontHeightSmall(), Graphics.LEFT | Graphics.TOP);

            } else if (progressDetail == Strings.getString(369)) {
                g.drawImage(IconSet.icons[1], 5, 6
                        + PaintWidgets.fontHeightSmall(), Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(IconSet.icons[3], 5, 6
                        + PaintWidgets.fontHeightSmall(), Graphics.LEFT | Graphics.TOP);
            }
            PaintWidgets.drawTextBold(g, progressDetail, AppState.canvasWidth - 3, 6 + PaintWidgets.fontHeightSmall(),
                    Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);

            PaintWidgets.drawProgressBar(g, 10, AppState.canvasHeight - 2 * PaintWidgets.fontHeightSmall()
                    - 7, AppState.canvasWidth - 1 - 10, AppState.canvasHeight
                    - PaintWidgets.fontHeightSmall() - 7 + 2, totalLineNumbers,
                    tempLineNumber);

        }
    }

    /**
     * Delayed start on the timer thread. If the export has not run yet, it cancels the parent's
     * timer so no other scheduled task runs, then calls startExport.
     */
    static class InitTask
            extends TimerTask {
        private final PngExportCanvas parent;

        InitTask(PngExportCanvas parent) {
            this.parent = parent;
        }

        public void run() {
            if (PngExportCanvas.inited) {
                try {
                    parent.tim.cancel();
                } catch (Exception e) {
                }
                parent.startExport();
            }
        }
    }
}
