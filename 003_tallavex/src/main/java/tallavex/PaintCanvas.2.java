package tallavex;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PaintCanvas extends Canvas implements CommandListener {
    static boolean gridEnabled = true;
    static boolean cursorWrapped = false;
    static int blendAmount = 0;
    static boolean optionEnabled = true;
    static boolean autoSaveEnabled = true;
    static boolean eraseMode = true;
    static int baseOffset = -20;
    static boolean dragging = false;
    static boolean inToolMode = false;
    static int coordinateMode = 0;
    static int defaultSize = 64;
    static boolean isMenuOpen;
    static int zoom = 1;
    static int prevMode;
    static int colorIndexTemp;
    static int anchorY2;
    static int anchorX2;
    static int markerY2;
    static int fontHeight;
    static int markerCount;
    int offsetX;
    int offsetY;
    static boolean brushDown = false;
    static boolean busy;
    static boolean modified = false;
    static Image logoImage;
    static Image[] buttonImages3 = new Image[3];
    static Image[] buttonImages2 = new Image[2];
    static Image[] iconImages = new Image[1];
    static int blackColor;
    static int fillColor;
    static byte[][] paletteIndices;
    static byte[][] brushMask;
    static int[][] layerIndices;
    static byte[][] alphaData;
    static int alphaWidth;
    static Image alphaPreview;
    /**
     * 256 entries of R, G, B bytes.
     */
    static byte[] palette = new byte[768];
    static Image canvasImage;
    static Graphics canvasGraphics;
    static Graphics overlayGraphics;
    static boolean isSwapped = false;
    static boolean indexedMode;
    static int gridLeft = 4;
    static int lineHeight = 18;
    static int cursorX3;
    static int cursorY;
    static int anchorX;
    static int anchorY;
    static int anchorX3;
    static int anchorY3;
    static int selectedIndex;
    static int scanColumn;
    static int scanRow;
    static int gridHeight = 1;
    static int gridWidth = 1;
    static int gridLeft2;
    static int gridBottom;
    static int viewWidth;
    static int viewHeight;
    static int rectX;
    static int rectY;
    static int rectWidth;
    static int rectHeight;
    static int canvasWidth;
    static int canvasHeight;
    static byte[] dataBuffer = new byte[350];
    static int[] colorTable;
    static int[] colorCache;
    static int[] colorOrder;
    /**
     * -1 means no row is cached.
     */
    static int cachedRow = -1;
    static int cachedOverlayRow = -1;
    static int activeFrame = -1;
    static boolean isLayerVisible = false;
    static boolean isGridDrawn = false;
    static boolean columnCacheValid = false;
    static int activeIndex;
    static byte brushRadius;
    /**
     * -1 makes the first cursor position always count as new.
     */
    static int lastX = -1;
    static int lastY = -1;
    int counter;
    boolean active = true;

    /**
     * Timer task that replays the last key while isKeyRepeating is set, which gives held keys an
     * auto-repeat.
     */
    static class KeyRepeatTask extends TimerTask {
        private final PaintCanvas owner;

        KeyRepeatTask(PaintCanvas canvas) {
            owner = canvas;
        }

        public void run() {
            if (isKeyRepeating) {
                // The flag is cleared before anything else, so one set fires at most one repeated
                // keyPressed.
                isKeyRepeating = false;
                repeatCount++;
                // With Draw.slowRepeat, ticks are swallowed and the flag set again until
                // repeatCount reaches StartupCanvas.repeatCount2, which holds back the start of
                // the repeat.
                if (Draw.slowRepeat & repeatCount > 0 & repeatCount < StartupCanvas.repeatCount2) {
                    isKeyRepeating = true;
                    return;
                }
                owner.keyPressed(pendingKey);
            }
        }
    }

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
            // Moves the rectWidth x rectHeight region at (rectX, rectY) to the top-left. The
            // arrays and the image keep their old size.
            for (y = 0; y < rectHeight; ++y) {
                for (x = 0; x < rectWidth; x++) {
                    paletteIndices[x][y] = brushMask[rectX + x][rectY + y];
                    g.setColor(paletteToRgb(paletteIndices[x][y]));
                    g.fillRect(x, y, 1, 1);
                }
            }
            brushMask = null;
        } else {
            // True color: the region is read from canvasImage and drawn back at 0,0 of the same
            // image. This needs a mutable image.
            int[] iArr = new int[rectWidth * rectHeight];
            canvasImage.getRGB(iArr, 0, rectWidth, rectX, rectY, rectWidth, rectHeight);
            g.drawRGB(iArr, 0, rectWidth, 0, 0,
                    rectWidth, rectHeight, false);
            iArr = null;
        }
        rectX = 0;
        rectY = 0;
        // From here on the image counts as the region's size, and pixels beyond it are ignored.
        gridWidth = rectWidth;
        gridHeight = rectHeight;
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
        cursorX3 = 0;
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

    static int unsignedChannel(int i) {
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
            return toUnsignedByte(palette[toUnsignedByte(i) * 3 + 2]) + toUnsignedByte(palette[toUnsignedByte(i) * 3 + 1]) * 256 + toUnsignedByte(palette[toUnsignedByte(i) * 3]) * 65536;
        }
        return i;
    }

    static int invertPaletteRgb(int i) {
        // Each channel becomes 255 - c, e.g. entry (255, 128, 0) gives (0, 127, 255), which is
        // 0x007FFF.
        return 255 - toUnsignedByte(palette[toUnsignedByte(i) * 3 + 2]) + (255 - toUnsignedByte(palette[toUnsignedByte(i) * 3 + 1])) * 256 + (255 - toUnsignedByte(palette[toUnsignedByte(i) * 3])) * 65536;
    }

    // cyan on reddish colors, red on everything else
    static int contrastColor(int i) {
        int i2 = 0;
        int i3;
        if (indexedMode) {
            // Reddish means R above 127 while G and B are both below 128.
            if (((toUnsignedByte(palette[toUnsignedByte(i) * 3]) > 127 ? 1 : 0) & (toUnsignedByte(palette[toUnsignedByte(i) * 3 + 1]) < 128 ? 1 : 0) & (toUnsignedByte(palette[toUnsignedByte(i) * 3 + 2]) < 128 ? 1 : 0)) != 0) {
                i3 = packRgb(0, 255, 255);
            } else {
                i3 = packRgb(255, 0, 0);
            }
        } else {
            i3 = ((i & 16711680) >> 16 > 127 ? 1 : 0) & ((i & 65280) >> 8 < 128 ? 1 : 0);
            if ((i3 & ((i & 255) < 128 ? 1 : 0)) != 0) {
                i2 = packArgb(0, 0, 255, 255);
            } else {
                i2 = packArgb(0, 255, 0, 0);
            }
            i3 = i2;
        }
        return i3;
    }

    static int paletteBrightness(int i) {
        i = toUnsignedByte(i);
        // Integer mean of the three channels, e.g. (255, 0, 0) gives 85.
        return (toUnsignedByte(palette[i * 3]) + toUnsignedByte(palette[i * 3 + 1]) + toUnsignedByte(palette[i * 3 + 2])) / 3;
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    static void setPixel(int x, int y, int color) {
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
     * Enabling sets the cached row to -1 so the next read reloads it. setPixel does not reset this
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

    static int getPixel(int x, int y) {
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
            alphaData[x][y] = (byte) (color % 256);
        } else {
            overlayGraphics.setColor(color);
            overlayGraphics.fillRect(x, y, 1, 1);
        }
    }

    static int getOverlayPixel(int x, int y) {
        if (indexedMode) {
            return toUnsignedByte(alphaData[x][y]);
        }
        if (isGridDrawn) {
            if (cachedOverlayRow != y) {
                // colorCache must hold at least alphaWidth entries.
                alphaPreview.getRGB(colorCache, 0, alphaWidth, 0, y, alphaWidth, 1);
                cachedOverlayRow = y;
            }
            return colorCache[x];
        }
        alphaPreview.getRGB(colorCache, 0, 1, x, y, 1, 1);
        return colorCache[0];
    }

    public int invertColor(int i) {
        // The indexed result is 255 - i, e.g. 10 gives 245. In true color, 0xFFFFFF - i flips each
        // channel with no borrow for i in 0..0xFFFFFF, e.g. 0x102030 gives 0xEFDFCF.
        return indexedMode ? 255 - i : 16777215 - i;
    }

    // the brush shape is a bit mask over a (2r+1) x (2r+1) square
    static void drawBrushShape(Graphics g, int x, int y, int scale) {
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

    public void paint2(Graphics g) {
        int viewX = anchorX;
        int viewY = anchorY;
        if (!busy) {
            // Inverts the pixel under the cursor once per new position. Without the lastX/lastY
            // guard every repaint would flip it back and forth.
            if (selectedIndex == 2 && ((lastX != cursorX3 + anchorX3) | (lastY != cursorY + anchorY3))) {
                resetPivot();
                setPixel((cursorX3 + anchorX3), (cursorY + anchorY3), invertColor(getPixel((cursorX3 + anchorX3), (cursorY + anchorY3))));
                // Mirrors the new index into canvasImage, because setPixel alone does not redraw
                // it in indexed mode.
                if (indexedMode) {
                    fillPaletteRect(cursorX3 + anchorX3, cursorY + anchorY3, paletteIndices[(cursorX3 + anchorX3)][(cursorY + anchorY3)], 1, 1);
                }
                lastX = cursorX3 + anchorX3;
                lastY = cursorY + anchorY3;
            }
            if (selectedIndex == 1 & brushDown) {
                resetPivot();
                if (blendAmount > 0) {
                    setPixel((cursorX3 + anchorX3), (cursorY + anchorY3), Drawer.blendColors(blackColor, getPixel((cursorX3 + anchorX3), (cursorY + anchorY3)), blendAmount));
                } else {
                    setPixel((cursorX3 + anchorX3), (cursorY + anchorY3), blackColor);
                    if (indexedMode) {
                        fillPaletteRect(cursorX3 + anchorX3, cursorY + anchorY3, paletteIndices[(cursorX3 + anchorX3)][(cursorY + anchorY3)], 1, 1);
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
                            color = getPixel(imageX + dx, imageY + dy);
                        }
                        g.setColor(color);
                        g.fillRect(gridLeft + (viewX + dx) * zoom + offsetX, lineHeight + (viewY + dy) * zoom + offsetY, zoom, zoom);
                    }
                }
            }
        }
        if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) {
            if (cursorX3 < 16) {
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
            drawMarkers(g, gridLeft, lineHeight, viewWidth, viewHeight, anchorX3, anchorY3, zoom);
            offsetX = 0;
            offsetY = 0;
        }
        if (!dragging) {
            // The cursor uses a contrast color to the pixel under it, so it stays visible on any
            // color.
            g.setColor(contrastColor(getPixel(cursorX3 + anchorX3, cursorY + anchorY3)));
            for (int i5 = -brushRadius; i5 < brushRadius + 1; i5++) {
                for (int i6 = -brushRadius; i6 < brushRadius + 1; i6++) {
                    if (((cursorX3 + i5 < viewWidth ? 1 : 0) & (cursorY + i6 < viewHeight ? 1 : 0) & (cursorX3 + i5 > -1 ? 1 : 0) & (cursorY + i6 > -1 ? 1 : 0)) != 0 && (((activeIndex >> (i5 + brushRadius + (i6 + brushRadius) * (brushRadius * 2 + 1))) & 1) == 1)) {
                        g.fillRect(gridLeft + (cursorX3 + i5) * zoom + offsetX, lineHeight + (cursorY + i6) * zoom + offsetY, zoom, zoom);
                    }
                }
            }
        }
        if (markerCount > 0) {
            offsetX = 0;
            offsetY = 0;
            if (isMenuOpen) {
                if (colorIndexTemp > 15) {
                    offsetX = 3;
                }
                if (anchorY2 > 15) {
                    offsetY = 3;
                }
            }
            g.setColor(contrastColor(getPixel(colorIndexTemp, anchorY2)));
            // Markers hold image coordinates. Subtracting the scroll gives screen cells.
            g.fillRect(gridLeft + colorIndexTemp * zoom + offsetX - anchorX3 * zoom, lineHeight + anchorY2 * zoom + offsetY - anchorY3 * zoom, zoom, zoom);
            if (markerCount == 2) {
                offsetX = 0;
                offsetY = 0;
                if (isMenuOpen) {
                    if (anchorX2 > 15) {
                        offsetX = 3;
                    }
                    if (markerY2 > 15) {
                        offsetY = 3;
                    }
                }
                g.setColor(contrastColor(getPixel(anchorX2, markerY2)));
                g.fillRect(gridLeft + anchorX2 * zoom + offsetX - anchorX3 * zoom, lineHeight + markerY2 * zoom + offsetY - anchorY3 * zoom, zoom, zoom);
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
            Draw.drawText(g, new StringBuffer(String.valueOf(Integer.toString(cursorX3 + anchorX3 + coordinateMode))).append(";").append(Integer.toString((cursorY + anchorY3) + coordinateMode)).toString(), canvasWidth - 7 - iWidth - iWidth - 11, canvasHeight - 2, 36 + 4, 0, 0, 0, true);
            if (canvasWidth > 175) {
                Draw.drawText(g, new StringBuffer(String.valueOf(Integer.toString(gridWidth))).append("x").append(Integer.toString(gridHeight)).toString(), 2, canvasHeight - 2, 32 + 4, 0, 0, 0, true);
            }
            if (prevMode == 2) {
                g.setColor(196, 196, 196);
                // The number is the quarter of the image height the cursor is in: height 32, row
                // 10 gives 1 + 40 / 32 = 2.
                g.fillRect(canvasWidth - Draw.textWidth(String.valueOf(Prefs.getString(34)).concat(Integer.toString(1 + 4 * (cursorY + anchorY3) / gridHeight))) - 5, lineHeight + 1, Draw.textWidth(String.valueOf(Prefs.getString(34)).concat(Integer.toString(1 + 4 * (cursorY + anchorY3) / gridHeight))) + 5, fontHeight + 1);
                if (!isMenuOpen) {
                    Draw.drawText(g, String.valueOf(Prefs.getString(34)).concat(Integer.toString(1 + 4 * (cursorY + anchorY3) / gridHeight)), canvasWidth - 3, lineHeight + 1, 20 + 4, 0, 0, 0, true);
                } else {
                    // Quadrants are numbered down each column: top-left 1, bottom-left 2,
                    // top-right 3, bottom-right 4.
                    Draw.drawText(g, String.valueOf(Prefs.getString(34)).concat(Integer.toString(cursorX3 / 16 * 2 + cursorY / 16 + 1)), canvasWidth - 3, lineHeight + 1, 20 + 4, 0, 0, 0, true);
                }
            }
        } else {
            if (eraseMode) {
                StringBuffer append = new StringBuffer(String.valueOf(Integer.toString(cursorX3 + anchorX3 + coordinateMode))).append(";").append(Integer.toString((cursorY + anchorY3) + coordinateMode)).append(" x").append(Integer.toString(zoom));
                Draw.drawTitle(g, String.valueOf(append), logoImage);
                // The swatches go through paletteToRgb, so in indexed mode these colors are
                // palette indices.
                g.setColor(paletteToRgb(blackColor));
                g.fillRect(canvasWidth - 37, 6, 14 + 1, 6 + 1);
                g.setColor(160, 160, 255);
                g.drawRect(canvasWidth - 37 - 1, 6 - 1, 14 + 2, 6 + 2);
                g.setColor(paletteToRgb(fillColor));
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
                    graphics.setColor(toUnsignedByte(palette[toUnsignedByte(paletteIndices[i2][i3]) * 3]), toUnsignedByte(palette[toUnsignedByte(paletteIndices[i2][i3]) * 3 + 1]), toUnsignedByte(palette[toUnsignedByte(paletteIndices[i2][i3]) * 3 + 2]));
                    graphics.fillRect(i2, i3, 1, 1);
                }
                // progress icon after each third of the rows
                if (i3 == 0) {
                    IconDrawer.showIcon(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
                }
                // For height 32 the icons change at rows 0, 10 and 21. Below height 3 some of
                // these rows coincide.
                if (i3 == gridHeight / 3) {
                    IconDrawer.showIcon(buttonImages3[1], canvasWidth - 23, canvasHeight - 29);
                }
                if (i3 == 2 * gridHeight / 3) {
                    IconDrawer.showIcon(buttonImages3[2], canvasWidth - 23, canvasHeight - 29);
                }
            }
        }
    }

    static void fillPaletteRect(int x, int y, byte b, int width, int height) {
        if (indexedMode) {
            // Does nothing outside indexed mode.
            Graphics graphics = canvasImage.getGraphics();
            graphics.setColor(toUnsignedByte(palette[toUnsignedByte(b) * 3]), toUnsignedByte(palette[toUnsignedByte(b) * 3 + 1]), toUnsignedByte(palette[toUnsignedByte(b) * 3 + 2]));
            graphics.fillRect(x, y, width, height);
        }
    }

    static int countUsedColors() {
        int i = 0;
        boolean[] zArr = new boolean[256];
        scanColumn = 0;
        // scanColumn and scanRow are static, so this overwrites them for any other user.
        while (scanColumn < 256) {
            zArr[scanColumn] = false;
            scanColumn++;
        }
        // Flags are set only in indexed mode, so true color always yields 0.
        if (indexedMode) {
            scanRow = 0;
            while (scanRow < gridHeight) {
                scanColumn = 0;
                while (scanColumn < gridWidth) {
                    zArr[toUnsignedByte(paletteIndices[scanColumn][scanRow])] = true;
                    scanColumn++;
                }
                scanRow++;
            }
        }
        scanColumn = 0;
        while (scanColumn < 256) {
            if (zArr[scanColumn]) {
                i++;
            }
            scanColumn++;
        }
        return i;
    }
}
