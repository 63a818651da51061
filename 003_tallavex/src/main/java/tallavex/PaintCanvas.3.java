package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PaintCanvas extends Canvas implements CommandListener {
	static boolean gridEnabled = true;
	static int cornerRadius = 0;
	static boolean autoSaveEnabled = true;
	static boolean eraseMode = true;
	static int frameCounter;
	static boolean inToolMode = false;
	static int[] history = new int[100];
	static int[] markY = new int[100];
	static int[] colorHistory = new int[100];
	static int historyCount = 0;
	static boolean isMenuOpen;
	static boolean isHelpShown;
	static int zoom = 1;
	static int prevMode;
	static int cursorX;
	static int colorIndexTemp;
	static int anchorX2;
	static int anchorY2;
	static int markerCount;
	int offsetX;
	int offsetY;
	static Image[] buttonImages3 = new Image[3];
	static Image[] buttonImages = new Image[3];
	static int colorIndex;
	static byte[][] paletteIndices;
	static Image canvasImage;
	static boolean indexedMode;
	static int gridLeft = 4;
	static int lineHeight = 18;
	static int cursorX3;
	static int cursorY;
	static int scrollX;
	static int scrollY;
	static int tool;
	static int gridHeight = 1;
	static int gridWidth = 1;
	static int viewWidth;
	static int viewHeight;
	static int canvasWidth;
	static int canvasHeight;
	int brushAlpha = 255;
	int fillGreen = 0;
	int fillBlue = 0;
	int emptyRed = 255;
	int emptyGreen = 0;
	int emptyBlue = 0;
	static int russianCharIndex;
	int byteCount;
	int bandWidth;
	int bandHeight;
	int bandOffset;
	int bandCount;
	int bandIndex;
	int bandStart;

	// Guide lines: type 1 is horizontal, 2 is vertical, 3 is both; each is drawn solid magenta, then dotted green on top
	static void drawMarkers(Graphics g, int graphX, int graphY, int width, int height, int scalarInt, int scalarInt2, int scalarInt3) {
		g.clipRect(graphX, graphY, width * scalarInt3, height * scalarInt3);
		int bandOffset = 0;
		int bandCount = 0;
		for (int idx = 0; idx < historyCount; idx++) {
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
		// scroll, plus half a cell to reach its centre. With zoom 4, cursorX 10 and scrollX 2 this
		// is gridLeft + 32 + offsetX + 2.
		bandWidth = gridLeft + cursorX * zoom + offsetX - scrollX * zoom + zoom / 2;
		bandHeight = lineHeight + colorIndexTemp * zoom + offsetY - scrollY * zoom + zoom / 2;
		if (tool != 13) {
			// cursorX3 and cursorY get no scroll subtracted, unlike the anchor points, so they are
			// taken as positions within the view.
			bandOffset = gridLeft + cursorX3 * zoom + offsetX + zoom / 2;
			bandCount = lineHeight + cursorY * zoom + offsetY + zoom / 2;
		} else {
			bandOffset = gridLeft + anchorX2 * zoom + offsetX - scrollX * zoom + zoom / 2;
			bandCount = lineHeight + anchorY2 * zoom + offsetY - scrollY * zoom + zoom / 2;
			bandIndex = gridLeft + cursorX3 * zoom + offsetX + zoom / 2;
			bandStart = lineHeight + cursorY * zoom + offsetY + zoom / 2;
		}
		// Nothing is previewed while the menu is open or while autoSaveEnabled is off.
		if (autoSaveEnabled & !isMenuOpen) {
			if (tool == 5) {
				// frameCounter is passed as a stroke style, so it must stay 0 (SOLID) or 1
				// (DOTTED); MIDP setStrokeStyle throws IllegalArgumentException for any other
				// value. Each tool resets to solid afterwards because the Graphics state carries
				// over into later drawing.
				g.setStrokeStyle(frameCounter);
				g.setColor(paletteToRgb(colorIndex));
				g.drawLine(bandWidth, bandHeight, bandOffset, bandCount);
				g.setStrokeStyle(0);
			}
			if (tool == 6) {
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
				g.setColor(paletteToRgb(colorIndex));
				g.drawArc(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight, 0, 360);
				g.setStrokeStyle(0);
			}
			if (tool == 7) {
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
				g.setColor(paletteToRgb(colorIndex));
				g.fillArc(bandWidth, bandHeight, bandOffset - bandWidth, bandCount - bandHeight, 0, 360);
			}
			if (tool == 8) {
				g.setColor(paletteToRgb(colorIndex));
				g.setStrokeStyle(frameCounter);
				// Ellipse centred on the start, with the distance to the end as its radius on each
				// axis; the fill below adds 1 so the end cell is covered.
				g.drawArc(bandWidth - Math.abs(bandOffset - bandWidth), bandHeight - Math.abs(bandCount - bandHeight), 2 * Math.abs(bandOffset - bandWidth), 2 * Math.abs(bandCount - bandHeight), 0, 360);
				g.setStrokeStyle(0);
			}
			if (tool == 9) {
				g.setColor(paletteToRgb(colorIndex));
				g.fillArc(bandWidth - Math.abs(bandOffset - bandWidth), bandHeight - Math.abs(bandCount - bandHeight), 2 * Math.abs(bandOffset - bandWidth) + 1, 2 * Math.abs(bandCount - bandHeight) + 1, 0, 360);
			}
			if (tool == 10) {
				g.setColor(paletteToRgb(colorIndex));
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
			if (tool == 11) {
				g.setColor(paletteToRgb(colorIndex));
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
			if (tool == 12) {
				g.setColor(paletteToRgb(colorIndex));
				g.setStrokeStyle(frameCounter);
				g.drawLine(bandWidth, bandHeight, bandOffset, bandCount);
				g.setStrokeStyle(0);
			}
			// One anchor shows only the first edge; two anchors show the whole triangle.
			if (tool == 13) if (markerCount == 1) {
				g.setStrokeStyle(frameCounter);
				g.setColor(paletteToRgb(colorIndex));
				g.drawLine(bandWidth, bandHeight, bandIndex, bandStart);
				g.setStrokeStyle(0);
			} else if (markerCount == 2) {
				g.setStrokeStyle(frameCounter);
				g.setColor(paletteToRgb(colorIndex));
				g.drawLine(bandWidth, bandHeight, bandIndex, bandStart);
				g.drawLine(bandWidth, bandHeight, bandOffset, bandCount);
				g.drawLine(bandOffset, bandCount, bandIndex, bandStart);
				g.setStrokeStyle(0);
			}
		}
	}

	public void paint3(Graphics g) {
		if (zoom == 1) {
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) {
				// The icon and preview are drawn once; clearing the flag keeps later repaints from
				// drawing them again.
				if (isHelpShown) {
					IconDrawer.draw(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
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
				g.drawImage(canvasImage, gridLeft - scrollX, lineHeight - scrollY, 20);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(160, 160, 255);
				g.drawRect(gridLeft - 1, lineHeight - 1, viewWidth + 1, viewHeight + 1);
			}
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) {
				if (isHelpShown) {
					IconDrawer.draw(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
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
					if (cursorX > 15) offsetX = 3;
					if (colorIndexTemp > 15) offsetY = 3;
				}
				drawShape(g);
				// Each marker takes a contrasting colour from the pixel under it, so it stays
				// visible on any colour.
				g.setColor(contrastColor(getPixel(cursorX, colorIndexTemp)));
				g.fillRect(gridLeft + cursorX + offsetX - scrollX, lineHeight + colorIndexTemp + offsetY - scrollY, 1, 1);
				if (markerCount == 2) {
					offsetX = offsetY = 0;
					if (isMenuOpen) {
						if (anchorX2 > 15) offsetX = 3;
						if (anchorY2 > 15) offsetY = 3;
					}
					g.setColor(contrastColor(getPixel(anchorX2, anchorY2)));
					g.fillRect(gridLeft + anchorX2 + offsetX - scrollX, lineHeight + anchorY2 + offsetY - scrollY, 1, 1);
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
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 - scrollY, 1, 1);
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 * 2 - scrollY, 1, 1);
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 * 3 - scrollY, 1, 1);
				g.fillRect(gridLeft + viewWidth, lineHeight - 1 + gridHeight / 4 * 4 - scrollY, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 - scrollY, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 * 2 - scrollY, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 * 3 - scrollY, 1, 1);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight / 4 * 4 - scrollY, 1, 1);
				if (gridHeight == 32 & gridWidth == 32) {
					// For 32x32 an extra tick marks the middle column at the top and bottom edges.
					g.fillRect(gridLeft + gridWidth / 2, lineHeight - 1, 1, 1);
					g.fillRect(gridLeft + gridWidth / 2, lineHeight + gridHeight, 1, 1);
				}
				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
			if (indexedMode) if (paletteIndices[cursorX3][cursorY] != 0) g.setColor(brushAlpha, fillGreen, fillBlue); else g.setColor(emptyRed, emptyGreen, emptyBlue);
			// Leaves offsetX and offsetY set to the quadrant gap for the cursor at cursorX3,
			// cursorY, or 0 when the image is not split.
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (cursorX3 < 16) offsetX = 0; else offsetX = 3;
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (cursorY < 16) offsetY = 0; else offsetY = 3;
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) offsetX = offsetY = 0;
		} else {
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) {
				if (isHelpShown) {
					IconDrawer.draw(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
					drawIndexedPreview();
					isHelpShown = false;
				}
				if (inToolMode & eraseMode) {
					g.setColor(196, 196, 196);
					g.fillRect(canvasWidth - 23, canvasHeight - 29, 17, 27);
				}
				g.clipRect(gridLeft, lineHeight, viewWidth * zoom, viewHeight * zoom);
				PixelDrawer.draw(g, gridLeft, lineHeight, viewWidth, viewHeight, scrollX, scrollY);
				if (gridEnabled) PixelDrawer.drawOutline(g, gridLeft, lineHeight, viewWidth, viewHeight, scrollX, scrollY);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(160, 160, 255);
				g.drawRect(gridLeft - 1, lineHeight - 1, viewWidth * zoom + 1, viewHeight * zoom + 1);
			}
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) {
				if (isHelpShown) {
					IconDrawer.draw(buttonImages3[0], canvasWidth - 23, canvasHeight - 29);
					drawIndexedPreview();
					isHelpShown = false;
				}
				if (inToolMode & eraseMode) {
					g.setColor(196, 196, 196);
					g.fillRect(canvasWidth - 23, canvasHeight - 29, 17, 27);
				}
				PixelDrawer.draw(g, gridLeft, lineHeight, 16, 16, 0, 0);
				// At zoom > 1 each quadrant is 16 * zoom pixels wide plus the 3-pixel gap, and the
				// last two arguments choose which 16-cell corner of the image it shows.
				PixelDrawer.draw(g, gridLeft + 3 + 16 * zoom, lineHeight + 3 + 16 * zoom, 16, 16, 16, 16);
				PixelDrawer.draw(g, gridLeft + 3 + 16 * zoom, lineHeight, 16, 16, 16, 0);
				PixelDrawer.draw(g, gridLeft, lineHeight + 3 + 16 * zoom, 16, 16, 0, 16);
				if (gridEnabled) {
					PixelDrawer.drawOutline(g, gridLeft, lineHeight, 16, 16, 0, 0);
					PixelDrawer.drawOutline(g, gridLeft + 3 + 16 * zoom, lineHeight + 3 + 16 * zoom, 16, 16, 16, 16);
					PixelDrawer.drawOutline(g, gridLeft + 3 + 16 * zoom, lineHeight, 16, 16, 16, 0);
					PixelDrawer.drawOutline(g, gridLeft, lineHeight + 3 + 16 * zoom, 16, 16, 0, 16);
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
					if (cursorX > 15) offsetX = 3;
					if (colorIndexTemp > 15) offsetY = 3;
				}
				// The clip is widened by the gap so markers in the second quadrant are not cut
				// off.
				g.clipRect(gridLeft, lineHeight, offsetX + viewWidth * zoom, offsetY + viewHeight * zoom);
				drawShape(g);
				g.setColor(contrastColor(getPixel(cursorX, colorIndexTemp)));
				g.fillRect(gridLeft + cursorX * zoom + offsetX - scrollX * zoom, lineHeight + colorIndexTemp * zoom + offsetY - scrollY * zoom, zoom, zoom);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				if (markerCount == 2) {
					offsetX = offsetY = 0;
					if (isMenuOpen) {
						if (anchorX2 > 15) offsetX = 3;
						if (anchorY2 > 15) offsetY = 3;
					}
					g.clipRect(gridLeft, lineHeight, offsetX + viewWidth * zoom, offsetY + viewHeight * zoom);
					g.setColor(contrastColor(getPixel(anchorX2, anchorY2)));
					g.fillRect(gridLeft + anchorX2 * zoom + offsetX - scrollX * zoom, lineHeight + anchorY2 * zoom + offsetY - scrollY * zoom, zoom, zoom);
				}
			}
			g.setClip(0, 0, canvasWidth, canvasHeight);
			if (!inToolMode) g.drawImage(buttonImages[prevMode], canvasWidth - 2, 3, 24);
			if (prevMode == 2 & !isMenuOpen) {
				g.clipRect(gridLeft - 1, lineHeight - 1, viewWidth * zoom + 2, viewHeight * zoom + 2);
				g.setColor(0, 0, 0);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom / 4 - scrollY * zoom, 1, zoom);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom * 2 / 4 - scrollY * zoom, 1, zoom);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom * 3 / 4 - scrollY * zoom, 1, zoom);
				g.fillRect(gridLeft + viewWidth * zoom, lineHeight - 1 + gridHeight * zoom * 4 / 4 - scrollY * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom / 4 - scrollY * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom * 2 / 4 - scrollY * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom * 3 / 4 - scrollY * zoom, 1, zoom);
				g.fillRect(gridLeft - 1, lineHeight - 1 + gridHeight * zoom * 4 / 4 - scrollY * zoom, 1, zoom);
				if (gridHeight == 32 & gridWidth == 32) {
					g.fillRect(gridLeft + gridWidth * zoom, lineHeight - 1, 1, 1);
					g.fillRect(gridLeft + gridWidth * zoom, lineHeight + gridHeight * zoom, 1, 1);
				}
				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
			if (indexedMode) if (paletteIndices[cursorX3][cursorY] == 0) g.setColor(brushAlpha, fillGreen, fillBlue); else g.setColor(emptyRed, emptyGreen, emptyBlue);
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (cursorX3 < 16) offsetX = 0; else offsetX = 3;
			if (gridHeight == 32 & gridWidth == 32 & isMenuOpen) if (cursorY < 16) offsetY = 0; else offsetY = 3;
			if (!(gridHeight == 32 & gridWidth == 32 & isMenuOpen)) offsetX = offsetY = 0;
			g.clipRect(gridLeft, lineHeight, offsetX + viewWidth * zoom, offsetY + viewHeight * zoom);
			g.setClip(0, 0, canvasWidth, canvasHeight);
		}
	}

}
