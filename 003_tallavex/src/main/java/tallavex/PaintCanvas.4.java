package tallavex;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PaintCanvas extends Canvas implements CommandListener
{
	public void renderCanvas()
	{
		saveBackup();
		if (indexedMode)
		{
			PaintCanvas.canvasGraphics2 = PaintCanvas.screenImage.getGraphics();
			PaintCanvas.canvasGraphics2.setColor(255, 255, 255);
			PaintCanvas.canvasGraphics2.fillRect(0, 0, PaintCanvas.screenImage.getWidth(), PaintCanvas.screenImage.getHeight());
			PaintCanvas.canvasGraphics2.setColor(0, 0, 0);
			if (!TextRenderer.bitmapFont)
			{
				PaintCanvas.canvasGraphics2.setFont(Font.getFont(TextTool.fontFace, TextTool.fontStyle, TextTool.fontSize));
				PaintCanvas.canvasGraphics2.drawString(TextTool.text, TextTool.textX + TextTool.shiftX, TextTool.textY + TextTool.shiftY, TextTool.horizontalAnchor | TextTool.verticalAnchor | toolIndex);
			}
			else
			{
				TextRenderer.drawText(PaintCanvas.canvasGraphics2, TextTool.text, TextTool.textX + TextTool.glyphOffsetX + TextTool.shiftX, TextTool.textY + TextTool.glyphOffsetY + TextTool.shiftY, (TextTool.fontStyle & Font.STYLE_BOLD) != 0, TextTool.textFlag, TextTool.textSpacing, TextTool.textMode, isAntialias);
				// With the bitmap font, a false isAntialias lasts for one render only: the text is
				// then cleared and the flag is set back to true.
				if (!isAntialias)
					TextTool.text = "";
				isAntialias = true;
			}
			Drawer.commitText();
		}
		else
		{
			// With no blending, the text goes straight onto the canvas in blackColor. Otherwise it
			// is drawn black on a white scratch image, which blendText then uses.
			if (blendAmount == 0)
			{
				PaintCanvas.canvasGraphics2 = PaintCanvas.canvasImage.getGraphics();
				PaintCanvas.canvasGraphics2.setColor(PaintCanvas.blackColor);
			}
			else
			{
				PaintCanvas.canvasGraphics2 = PaintCanvas.screenImage.getGraphics();
				PaintCanvas.canvasGraphics2.setColor(255, 255, 255);
				PaintCanvas.canvasGraphics2.fillRect(0, 0, PaintCanvas.screenImage.getWidth(), PaintCanvas.screenImage.getHeight());
				PaintCanvas.canvasGraphics2.setColor(0, 0, 0);
			}
			if (!TextRenderer.bitmapFont)
			{
				PaintCanvas.canvasGraphics2.setFont(Font.getFont(TextTool.fontFace, TextTool.fontStyle, TextTool.fontSize));
				PaintCanvas.canvasGraphics2.drawString(TextTool.text, TextTool.textX + TextTool.shiftX, TextTool.textY + TextTool.shiftY, TextTool.horizontalAnchor | TextTool.verticalAnchor | toolIndex);
			}
			else
			{
				TextRenderer.drawText(PaintCanvas.canvasGraphics2, TextTool.text, TextTool.textX + TextTool.glyphOffsetX + TextTool.shiftX, TextTool.textY + TextTool.glyphOffsetY + TextTool.shiftY, (TextTool.fontStyle & Font.STYLE_BOLD) != 0, TextTool.textFlag, TextTool.textSpacing, TextTool.textMode, isAntialias);
				if (!isAntialias)
					TextTool.text = "";
				isAntialias = true;
			}
			if (blendAmount > 0)
				Drawer.blendText(PaintCanvas.blackColor);
		}
	}

	public void resetLayout()
	{
		PaintCanvas.markerCount = 0;
		if (PaintCanvas.indexedMode)
		{
			initDefaultPalette();
			// Index 0 is (0, 0, 0) in the default palette. The low byte of -1 is 0xFF, which is
			// index 255, (255, 255, 255).
			PaintCanvas.blackColor = 0;
			PaintCanvas.fillColor = -1;
		}
		else
		{
			PaintCanvas.blackColor = packArgb(255, 0, 0, 0);
			PaintCanvas.fillColor = packArgb(255, 255, 255, 255);
		}
		Drawer.reset();
		PaintCanvas.cursorX3 = 0;
		PaintCanvas.cursorY = 0;
		PaintCanvas.anchorX = 0;
		PaintCanvas.anchorY = 0;
		PaintCanvas.anchorX3 = 0;
		PaintCanvas.anchorY3 = 0;
		PaintCanvas.tool = 0;
		PaintCanvas.isStrokeOpen = false;
		PaintCanvas.defaultSize = 180;
		// The grid size must be set before the view size is derived from it, and resetCanvas runs
		// last on the final layout.
		PaintCanvas.gridWidth = NewImage.width;
		PaintCanvas.gridHeight = NewImage.height;
		if (PaintCanvas.gridWidth < PaintCanvas.gridLeft2 + 1)
			PaintCanvas.viewWidth = PaintCanvas.gridWidth;
		else
			PaintCanvas.viewWidth = PaintCanvas.gridLeft2;
		if (PaintCanvas.gridHeight < PaintCanvas.gridBottom + 1)
			PaintCanvas.viewHeight = PaintCanvas.gridHeight;
		else
			PaintCanvas.viewHeight = PaintCanvas.gridBottom;
		PaintCanvas.pivotX = 0;
		PaintCanvas.pivotY = 0;
		PaintCanvas.regionWidth = PaintCanvas.gridWidth;
		PaintCanvas.regionHeight = PaintCanvas.gridHeight;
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
			palette[i * 3] = (byte) (j * 3643 / 100);
			palette[1 + i * 3] = (byte) (k * 3643 / 100);
			palette[2 + i * 3] = (byte) (l * 85);
		}

	}

	static void clearPalette()
	{
		for (int i = 0; i < 768; i++)
			palette[i] = 0;

	}

	static int rgbToPaletteIndex(int r, int g, int b)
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
			i = packArgb(255, r, g, b);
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
			l = packArgb(255, i, j, k);
		return l;
	}

	static void showDisplayable(Displayable d)
	{
		TallaVex.display.setCurrent(d);
	}

	static void clampView()
	{
		// The view is the smaller of the grid and the screen area.
		if (PaintCanvas.gridWidth < PaintCanvas.gridLeft2 + 1)
			PaintCanvas.viewWidth = PaintCanvas.gridWidth;
		else
			PaintCanvas.viewWidth = PaintCanvas.gridLeft2;
		if (PaintCanvas.gridHeight < PaintCanvas.gridBottom + 1)
			PaintCanvas.viewHeight = PaintCanvas.gridHeight;
		else
			PaintCanvas.viewHeight = PaintCanvas.gridBottom;
		// Each step below keeps the absolute cursor position (scroll offset plus on-screen cursor)
		// unchanged and only shifts the split between the two.
		int i = PaintCanvas.anchorX3 + PaintCanvas.cursorX3;
		int j = PaintCanvas.anchorY3 + PaintCanvas.cursorY;
		// The view is recentred on the cursor, and the scroll offset is then clamped into
		// 0..grid-view. Example: with gridLeft2 100 and absolute x 20, the offset becomes -30. It
		// is clamped to 0, which leaves the on-screen cursor at 20.
		PaintCanvas.anchorX3 = i - PaintCanvas.gridLeft2 / 2;
		PaintCanvas.anchorY3 = j - PaintCanvas.gridBottom / 2;
		PaintCanvas.cursorX3 = PaintCanvas.gridLeft2 / 2;
		PaintCanvas.cursorY = PaintCanvas.gridBottom / 2;
		PaintCanvas.anchorX = PaintCanvas.cursorX3;
		PaintCanvas.anchorY = PaintCanvas.cursorY;
		if (PaintCanvas.anchorX3 < 0)
		{
			PaintCanvas.cursorX3 += PaintCanvas.anchorX3;
			PaintCanvas.anchorX3 = 0;
			PaintCanvas.anchorX = PaintCanvas.cursorX3;
		}
		if (PaintCanvas.anchorY3 < 0)
		{
			PaintCanvas.cursorY += PaintCanvas.anchorY3;
			PaintCanvas.anchorY3 = 0;
			PaintCanvas.anchorY = PaintCanvas.cursorY;
		}
		if (PaintCanvas.anchorX3 > PaintCanvas.gridWidth - PaintCanvas.viewWidth)
		{
			PaintCanvas.cursorX3 = PaintCanvas.cursorX3 + PaintCanvas.anchorX3 - PaintCanvas.gridWidth + PaintCanvas.viewWidth;
			PaintCanvas.anchorX3 = PaintCanvas.gridWidth - PaintCanvas.viewWidth;
			PaintCanvas.anchorX = PaintCanvas.cursorX3;
		}
		if (PaintCanvas.anchorY3 > PaintCanvas.gridHeight - PaintCanvas.viewHeight)
		{
			PaintCanvas.cursorY = PaintCanvas.cursorY + PaintCanvas.anchorY3 - PaintCanvas.gridHeight + PaintCanvas.viewHeight;
			PaintCanvas.anchorY3 = PaintCanvas.gridHeight - PaintCanvas.viewHeight;
			PaintCanvas.anchorY = PaintCanvas.cursorY;
		}
	}

	static boolean isPaletteDefault()
	{
		boolean flag = true;
		int i = 0;
		if (PaintCanvas.indexedMode)
		{
			for (; (i < 256) & flag; i++)
			{
				int j = i / 32;
				int k = i % 32 / 4;
				int l = i % 4;
				// This must use exactly the formula in initDefaultPalette. The loop stops after
				// the first mismatch because flag is part of its condition.
				if ((PaintCanvas.palette[i * 3] != (byte) (j * 3643 / 100)) | (PaintCanvas.palette[1 + i * 3] != (byte) (k * 3643 / 100)) | (PaintCanvas.palette[2 + i * 3] != (byte) (l * 85)))
					flag = false;
			}

		}
		else
		{
			flag = true;
		}
		return flag;
	}

	public void renderPatch(int i, int j)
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
					setPixelValue(k, l, getPixel(k, l));

			}

			setRowCacheEnabled(false);
			for (j1 = 0; j1 < alphaHeight; j1++)
			{
				for (i1 = 0; i1 < alphaWidth; i1++)
				{
					// Patch pixels that fall outside the grid are skipped, so the patch may hang
					// over any edge, including at negative offsets. brushMask must cover gridWidth
					// by gridHeight.
					if ((i1 + xOffset > -1) & (i1 + xOffset < gridWidth) & (j1 + yOffset > -1) & (j1 + yOffset < gridHeight))
						brushMask[i1 + xOffset][j1 + yOffset] = alphaData[i1][j1];
				}

			}

			inTextMode = true;
			caption = Lang.get(43);
			exportPath = Lang.get(44);
			zoomIndex = 0;
			// Progress counts rows 0..alphaHeight-1, so the last row reports 100%.
			offsetX2 = alphaHeight - 1;
			repaintProgress();
			for (j1 = 0; j1 < alphaHeight; j1++)
			{
				for (i1 = 0; i1 < alphaWidth; i1++)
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
			graphics.drawImage(alphaPreview, i, j, 20);
		}
		inTextMode = false;
	}

	public void invertRegion()
	{
		Graphics graphics = canvasImage.getGraphics();
		inTextMode = true;
		caption = Lang.get(45);
		exportPath = Lang.get(46);
		zoomIndex = 0;
		offsetX2 = regionHeight - 1;
		setRowCacheEnabled(true);
		repaintProgress();
		// Nothing checks bounds here, so pivotX and pivotY plus regionWidth and regionHeight must
		// stay within the grid. colCount and colorScanX are shared static counters that fillCanvas
		// and updateIndexedProgress also use.
		for (colCount = pivotY; colCount < pivotY + regionHeight; colCount++)
		{
			for (colorScanX = pivotX; colorScanX < pivotX + regionWidth; colorScanX++)
				if (indexedMode)
				{
					// 255 - index inverts all three 3-3-2 fields at once: 255 - (r*32 + g*4 + b) =
					// (7-r)*32 + (7-g)*4 + (3-b).
					paletteIndices[colorScanX][colCount] = (byte) (255 - toUnsignedByte(paletteIndices[colorScanX][colCount]));
					graphics.setColor(paletteToRgb(paletteIndices[colorScanX][colCount]));
					graphics.fillRect(colorScanX, colCount, 1, 1);
				}
				else
				{
					// -1 - x equals ~x, so the RGB bits flip and the alpha byte becomes 0xFF. For
					// example, 0xFF102030 becomes 0xFFEFDFCF.
					int i = -1 - (getPixel(colorScanX, colCount) & 0xffffff);
					setPixel(colorScanX, colCount, i);
				}

			zoomIndex = colCount - pivotY;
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
		for (colCount = pivotY; colCount < pivotY + regionHeight; colCount++)
		{
			for (colorScanX = pivotX; colorScanX < pivotX + regionWidth; colorScanX++)
			{
				graphics.setColor(paletteToRgb(paletteIndices[colorScanX][colCount]));
				graphics.fillRect(colorScanX, colCount, 1, 1);
			}

			zoomIndex = colCount - pivotY;
			repaintProgress();
		}

		inTextMode = false;
	}

	static int redOf(int i)
	{
		// In indexed mode a colour is a palette index; in direct mode it is a packed RGB int.
		if (indexedMode)
			return toUnsignedByte(palette[toUnsignedByte(i) * 3]);
		else
			return i >> 16 & 0xff;
	}

	static int greenOf(int i)
	{
		if (indexedMode)
			return toUnsignedByte(palette[toUnsignedByte(i) * 3 + 1]);
		else
			return i >> 8 & 0xff;
	}

	static int blueOf(int i)
	{
		if (indexedMode)
			return toUnsignedByte(palette[toUnsignedByte(i) * 3 + 2]);
		else
			return i & 0xff;
	}

	public int blendColor(int i, int j, int k, int l)
	{
		// This mixes the RGB triple half and half with colour l, channel by channel.
		return rgbToPaletteIndexDithered((i + redOf(l)) / 2, (j + greenOf(l)) / 2, (k + blueOf(l)) / 2);
	}

	public int averageColor(int i, int j)
	{
		return rgbToPaletteIndexDithered((redOf(j) + redOf(i)) / 2, (greenOf(j) + greenOf(i)) / 2, (blueOf(j) + blueOf(i)) / 2);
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
		if ((i * 100 / j - PaintCanvas.lastTileId > 4) | (i * 100 / j - PaintCanvas.lastTileId < 0))
		{
			// The stored percentage updates even while repainting is disabled. It starts at -1, so
			// a first report of 0% does not repaint. A restart after a higher value does repaint,
			// because it counts as going back.
			PaintCanvas.lastTileId = i * 100;
			PaintCanvas.lastTileId /= j;
			if (PaintCanvas.repaintProgressEnabled)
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

	public void drawCursor(Graphics graphics)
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

	static void replaceExtension(String s)
	{
		// Only the part after the last dot is replaced, and s must include its own dot. "a.b.png"
		// with ".bmp" becomes "a.b.bmp". A name without a dot just gets s appended.
		if (PathConfig.fileName.lastIndexOf(".".charAt(0)) != -1)
			PathConfig.fileName = String.valueOf(String.valueOf(PathConfig.fileName.substring(0, PathConfig.fileName.lastIndexOf(".".charAt(0))))).concat(String.valueOf(String.valueOf(s)));
		else
			PathConfig.fileName = String.valueOf(String.valueOf(PathConfig.fileName)).concat(String.valueOf(String.valueOf(s)));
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

	static boolean hasMediaApis()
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

	public void loadImageSize(String s)
	{
		new FileUtil();
		Image.createImage(1, 1);
		int i = 0;
		int j = 0;
		try
		{
			int k = FileUtil.open(s);
			int i1 = FileUtil.size(k);
			byte abyte0[] = new byte[i1];
			FileUtil.read(k, abyte0, 0, i1);
			FileUtil.close(k);
			Image image = Image.createImage(abyte0, 0, i1);
			i = image.getWidth();
			j = image.getHeight();
		}
		catch (Exception exception)
		{
		}
		// Width and height stay 0 if the file cannot be read or decoded. The whole file is read
		// into memory first.
		PaintCanvas.frameIndex = i;
		PaintCanvas.frameOffset = j;
	}

	public String getLabel(int i)
	{
		// Labels start at 518 and hints at 526, so label indices above 7 reach hint text.
		return Lang.get(518 + i);
	}

	public String getHint(int i)
	{
		return Lang.get(526 + i);
	}

	static String padTwoDigits(String s)
	{
		// "5" becomes "05". Other lengths, including the empty string, come back unchanged.
		if (s.length() == 1)
			return "0".concat(String.valueOf(String.valueOf(s)));
		else
			return s;
	}

	public void fillCanvas(int i)
	{
		// In indexed mode the pixel store is updated as well. Both modes then paint the region
		// onto canvasImage.
		if (indexedMode)
			for (colCount = pivotY; colCount < pivotY + regionHeight; colCount++)
			{
				for (colorScanX = pivotX; colorScanX < pivotX + regionWidth; colorScanX++)
					setPixel(colorScanX, colCount, i);

			}

		Graphics graphics = canvasImage.getGraphics();
		graphics.setColor(paletteToRgb(i));
		graphics.fillRect(pivotX, pivotY, regionWidth, regionHeight);
	}

	static int blackColor;
	static int fillColor;
	static boolean indexedMode;
	static byte[][] paletteIndices;
	static byte[][] brushMask;
	static byte[][] alphaData;
	static int alphaWidth;
	static int alphaHeight;
	/**
	 * The palette holds 256 entries of red, green and blue.
	 */
	static byte[] palette = new byte[768];
	static int blendAmount = 0;
	static Random random = new Random();
	static Image canvasImage;
	static Image screenImage;
	static Image alphaPreview;
	static boolean isStrokeOpen;
	static boolean isRotated = false;
	static boolean hasSelection = false;
	static Graphics canvasGraphics2;
	static boolean isAntialias = true;
	static int toolIndex = 0;
	static boolean inTextMode = false;
	static boolean repaintProgressEnabled = true;
	static Image[] buttonImages2 = new Image[2];
	static Image[] iconImages = new Image[1];
	static int cursorX3, cursorY;
	static int anchorX, anchorY, anchorX3, anchorY3, tool, defaultSize;
	static int spriteNumber;
	static String labelText = "";
	static int markerCount;
	static String caption = "";
	static String exportPath = "";
	static int zoomIndex = 0;
	static int offsetX2 = 0;
	static int gridHeight = 1, gridWidth = 1;
	static int xOffset, yOffset;
	static int gridLeft2, gridBottom, viewWidth, viewHeight;
	static int pivotX, pivotY, regionWidth, regionHeight;
	static int canvasWidth, canvasHeight;
    static int colorScanX, colCount;
    static int lastTileId = -1;
    static int keyBack = -4;
    static int keyNum1 = -20;
    static int keyMode = -14;
    static int hoverIndex = 0;
    static byte[] bmpHeader = new byte[350];
    static int frameOffset = 0, frameIndex = 0;
}
