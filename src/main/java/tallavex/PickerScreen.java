package tallavex;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The editor's file worker. The editor sets mode and autoStart (for GIF also transparentColor and
 * bitDepth) and shows it; the first paint reads or writes the file at BrowserCanvas.pendingPath
 * (in a batch run the editor's statusText) and returns to the editor. The modes follow the
 * browser's: 1 BMP/BMX open, 2 BMP/BMX save, 3 16x64 open, 4 16x64 save, 5 WBMP open, 6 WBMP save,
 * 7 BMP24 save, 8 GIF open, 9 GIF save, 10 ICO 16x16 save, 11 ??? open (any picture the phone
 * decodes, into the clipboard with AppState.clipboardMode), 12 camera snapshot, 13 ??? -> BMP24.
 */
public class PickerScreen extends Canvas implements CommandListener {
	static int mode;
	static boolean autoStart;
	// GIF and ICO: the transparent palette index (a colour in 24-bit mode), used while
	// PaintCanvas.showValue is set
	static int transparentColor = 300;
	static int bitDepth = 8;
	static String title = "";
	static String detail = "";
	static int progressValue;
	static int progressMax = 1;
	// the file read, and the read position in it
	static byte[] data;
	static int pos;
	// the picture: width x height values, row by row; palette indices into pal, or 0xRRGGBB
	// colours while pal is null
	static int[] pix;
	static int[] pal;
	static int width;
	static int height;
	static int depth;
	static int handle;
	/**
	 * Output buffer; put flushes it to the file whenever it fills, and close writes the rest.
	 */
	static byte[] out = new byte[4096];
	static int outLength;
	// GIF: the LZW code bits not yet written and the data sub-block being filled
	static int bits;
	static int bitCount;
	static byte[] block = new byte[255];
	static int blockLength;
	// mode 13: the decoded picture and one of its rows
	static Image source;
	static int[] line;

	public PickerScreen() {
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
	}

	protected void paint(Graphics g) {
		if (StartupCanvas.keypadOnly) {
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight())) {
			AppState.resize(getWidth(), getHeight());
		}
		PaintWidgets.drawKeypad(g);
		// the work starts on the first paint
		if (autoStart) {
			// Cleared before run, so the paints that step requests while the work goes on draw the
			// progress instead of starting it again.
			autoStart = false;
			run();
			return;
		}
		PaintWidgets.drawTitleBarIcon(g, title, AppState.logoImage);
		if (detail == Strings.getString(55)) {
			g.drawImage(IconSet.icons[2], 5, PaintWidgets.fontHeightSmall() + 6, Graphics.LEFT | Graphics.TOP);
		} else if (detail == Strings.getString(56)) {
			g.drawImage(IconSet.icons[1], 5, PaintWidgets.fontHeightSmall() + 6, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(IconSet.icons[3], 5, PaintWidgets.fontHeightSmall() + 6, Graphics.LEFT | Graphics.TOP);
		}
		PaintWidgets.drawTextBold(g, detail, AppState.canvasWidth - 3, PaintWidgets.fontHeightSmall() + 6, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
		PaintWidgets.drawProgressBar(g, 10, AppState.canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 7, AppState.canvasWidth - 11, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 5, progressMax, progressValue);
	}

	void run() {
		String path = BrowserCanvas.pendingPath;
		if (AppState.menuLabel == "BatchCreate") {
			path = AppState.statusText;
		}
		// Modes 2, 4, 6, 7, 9 and 10 write; the rest read, mode 12 from the camera rather than a
		// file.
		boolean save = (mode == 2) | (mode == 4) | (mode == 6) | (mode == 7) | (mode == 9) | (mode == 10);
		title = "";
		detail = Strings.getString(save ? 55 : 56);
		progressValue = 0;
		try {
			// A missing file is reported before any read; mode 12 needs no file.
			if (!save & (mode != 12) && (FileFacade.fileLength(path) < 0)) {
				fail(362);
			} else if (mode == 12) {
				title = Strings.getString(431);
				if (readImage(CameraCanvas.snapshot)) {
					store(0);
				}
			} else if (!save) {
				int h = FileFacade.open(path);
				data = new byte[FileFacade.size(h)];
				FileFacade.readBlock(h, data, 0, data.length);
				FileFacade.closeFile(h);
				if ((mode == 1) && readBmp()) {
					// Colour files load as type 0; a 1-bit file loads as type 2 when its name ends
					// in .BMX, else as type 1.
					store(depth > 1 ? 0 : path.toUpperCase().endsWith(".BMX") ? 2 : 1);
				}
				if ((mode == 3) && readBmp()) {
					// The 16x64 strip is rearranged into the 32x32 picture, which is why readBmp
					// checks 32x32 against the buffers.
					strip(false);
					store(2);
				}
				if ((mode == 5) && readWbmp()) {
					store(1);
				}
				if ((mode == 8) && readGif()) {
					store(0);
				}
				if ((mode == 11) && readImage(data)) {
					title = "???";
					if (AppState.clipboardMode) {
						clip();
					} else {
						store(0);
					}
				}
				if (mode == 13) {
					// the file is scaled to the raster size CanvasSize mode 4 left in bmpWidth/Height
					source = Image.createImage(data, 0, data.length);
					line = new int[source.getWidth()];
					width = AppState.bmpWidth;
					height = AppState.bmpHeight;
					pix = new int[width];
					pal = null;
					AppState.setFileExtension(".bmp");
					detail = Strings.getString(55);
					// Writes to BrowserCanvas.pendingPath even in a batch run, and rows are
					// streamed from source, not from pix.
					writeBmp(BrowserCanvas.pendingPath, 24);
				}
			} else if (mode == 4) {
				// A fixed 32x32 from the top-left, rearranged into the 16x64 strip and written at
				// 1 bit.
				grab(32, 32);
				strip(true);
				writeBmp(path, 1);
			} else if (mode == 10) {
				grab(16, 16);
				writeIco(path);
			} else {
				grab(AppState.gridWidth, AppState.gridHeight);
				if (mode == 6) {
					writeWbmp(path);
				} else if (mode == 9) {
					writeGif(path);
				} else {
					// Mode 7 forces 24 bits; a picture of a 1-bit type writes 1 bit; otherwise
					// indexed mode writes 8 bits and colour mode 24.
					writeBmp(path, mode == 7 ? 24 : AppState.prevMode > 0 ? 1 : pal == null ? 24 : 8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail(save ? 424 : 394);
		}
		// The large buffers are dropped after every run, whether it succeeded or failed.
		data = null;
		pix = null;
		source = null;
		AppState.dirty = true;
		if (AppState.autoClear) {
			System.gc();
		}
		TallaVex.display.setCurrent(TallaVex.editor);
	}

	void step(int value, int max) {
		progressValue = value;
		progressMax = max;
		if (AppState.shouldRepaintProgress(value, max)) {
			repaint();
			serviceRepaints();
		}
	}

	// Shows the six texts from first on as an error; false for the caller to return
	static boolean fail(int first) {
		// Uses six consecutive string ids, first to first + 5.
		Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(first), Strings.getString(first + 1), Strings.getString(first + 2), Strings.getString(first + 3), Strings.getString(first + 4), Strings.getString(first + 5));
		return false;
	}

	// A picture must fit the editor's buffers, imageWidth x imageHeight
	static boolean fits(int w, int h) {
		if ((w <= AppState.imageWidth) & (h <= AppState.imageHeight)) {
			return true;
		}
		fail(370);
		Alerts.line4 = Alerts.line4 + AppState.imageWidth + "x" + AppState.imageHeight;
		return false;
	}

	// n bytes of data from p on, little-endian (4 bytes give a signed value)
	static int le(int p, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			// Example: bytes 36 00 00 00 give 54. Only the 4-byte form can come back negative,
			// since its top byte lands in the sign bit.
			v = v << 8 | data[p + i] & 255;
		}
		return v;
	}

	// BMP: 1, 4, 8 bits per pixel with their palette, or 24; rows bottom-up (top-down when the
	// height is negative), each padded to 4 bytes
	boolean readBmp() {
		// Header offsets: 10 pixel data start, 14 info header size, 18 width, 22 height, 28 bits
		// per pixel, 30 compression (only 0, uncompressed, passes), 46 palette size.
		if ((data[0] != 'B') | (data[1] != 'M') | (le(30, 4) != 0)) {
			return fail(388);
		}
		depth = le(28, 2);
		if ((depth != 1) & (depth != 4) & (depth != 8) & (depth != 24)) {
			return fail(382);
		}
		width = le(18, 4);
		height = Math.abs(le(22, 4));
		// 16x64: four 16x16 frames under each other, black and white
		if ((mode == 3) & ((width != 16) | (height != 64))) {
			return fail(406);
		}
		if ((mode == 3) & (depth != 1)) {
			return fail(412);
		}
		// Mode 3 is checked as 32x32, the size it has after strip.
		if (!fits(mode == 3 ? 32 : width, mode == 3 ? 32 : height)) {
			return false;
		}
		// Rows are padded to 4 bytes: 10 pixels at 24 bits take 30 bytes and are stored in 32.
		int stride = (width * depth + 31) / 32 * 4;
		if (le(10, 4) + stride * height > data.length) {
			return fail(376);
		}
		title = Strings.getString(depth == 1 ? 368 : depth == 4 ? 518 : depth == 8 ? 400 : 401);
		pal = null;
		if (depth < 24) {
			// A colour count of 0, or one above 2^depth, means the full 2^depth entries.
			pal = new int[(le(46, 4) == 0) | (le(46, 4) > 1 << depth) ? 1 << depth : le(46, 4)];
			for (int i = 0; i < pal.length; i++) {
				// Entries are 4 bytes (blue, green, red, unused), so three bytes read
				// little-endian give 0xRRGGBB.
				pal[i] = le(14 + le(14, 4) + i * 4, 3);
			}
		}
		pix = new int[width * height];
		for (int y = 0; y < height; y++) {
			int p = le(10, 4) + (le(22, 4) < 0 ? y : height - 1 - y) * stride;
			for (int x = 0; x < width; x++) {
				// Sub-byte pixels are stored high bits first: at 4 bits, x = 3 is byte 1 shifted
				// by 0, its low nibble. The mask strips the byte's sign.
				pix[y * width + x] = depth == 24 ? le(p + x * 3, 3) : data[p + x * depth / 8] >> 8 - depth - x * depth % 8 & (1 << depth) - 1;
			}
			step(y, height);
		}
		return true;
	}

	// WBMP type 0: two zero bytes, width and height as 7-bit groups, rows of whole bytes, 1 = white
	boolean readWbmp() {
		if (data[0] != 0) {
			return fail(394);
		}
		// Skips the type byte and the fixed header byte.
		pos = 2;
		width = uintvar();
		height = uintvar();
		if (!fits(width, height)) {
			return false;
		}
		title = Strings.getString(404);
		pal = new int[] {0, 0xffffff};
		pix = new int[width * height];
		for (int i = 0; i < pix.length; i++) {
			// Rows take whole bytes: at width 10 a row is 2 bytes, so pixel 13 (row 1, column 3)
			// is bit 4 of byte pos + 2.
			pix[i] = data[pos + i / width * ((width + 7) / 8) + i % width / 8] >> 7 - i % width % 8 & 1;
		}
		return true;
	}

	static int uintvar() {
		int v = 0;
		// A set high bit means more groups follow: 81 00 gives 128.
		while (data[pos] < 0) {
			v = v << 7 | data[pos++] & 127;
		}
		return v << 7 | data[pos++];
	}

	// A colour table of 2 << (flags & 7) RGB entries at pos
	static int[] table(int flags) {
		// A value of 7 in flags & 7 gives 256 entries.
		int[] t = new int[2 << (flags & 7)];
		for (int i = 0; i < t.length; i++) {
			t[i] = (data[pos] & 255) << 16 | (data[pos + 1] & 255) << 8 | data[pos + 2] & 255;
			pos += 3;
		}
		return t;
	}

	// GIF: the first image, LZW-decoded, on the logical screen filled with the background index;
	// blocks are walked as in GifConverterCanvas
	boolean readGif() {
		if ((data[0] != 'G') | (data[1] != 'I') | (data[2] != 'F')) {
			return fail(394);
		}
		width = le(6, 2);
		height = le(8, 2);
		if (!fits(width, height)) {
			return false;
		}
		title = Strings.getString(422);
		pos = 13;
		pal = null;
		// Bit 0x80 of byte 10 flags a global colour table; byte 11 is the background index that
		// fills the screen.
		if ((data[10] & 0x80) != 0) {
			pal = table(data[10]);
		}
		pix = new int[width * height];
		for (int i = 0; i < pix.length; i++) {
			pix[i] = data[11] & 255;
		}
		// 33 = extension (label, then sub-blocks up to a zero length), 44 = image, 59 = trailer
		while (data[pos] != 44) {
			if (data[pos] != 33) {
				return fail(394);
			}
			// Skips the introducer and the label byte.
			pos += 2;
			while (data[pos] != 0) {
				pos += (data[pos] & 255) + 1;
			}
			pos++;
		}
		// Image descriptor: left, top, width and height, then the flags holding the local table
		// and interlace bits.
		int left = le(pos + 1, 2);
		int top = le(pos + 3, 2);
		int w = le(pos + 5, 2);
		int h = le(pos + 7, 2);
		int flags = data[pos + 9];
		pos += 10;
		if ((flags & 0x80) != 0) {
			pal = table(flags);
		}
		if (pal == null) {
			return fail(394);
		}
		int minBits = data[pos++];
		// The joined sub-blocks can never be longer than the file, so data.length is enough.
		byte[] codes = new byte[data.length];
		int n = 0;
		while (data[pos] != 0) {
			System.arraycopy(data, pos + 1, codes, n, data[pos] & 255);
			n += data[pos] & 255;
			pos += (data[pos] & 255) + 1;
		}
		// rows in file order: interlaced images come in four passes
		int[] starts = {0, 4, 2, 1, 0};
		int[] steps = {8, 8, 4, 2, 1};
		int[] rows = new int[h];
		n = 0;
		// Interlaced images use passes 0..3; others use only pass 4, which lists every row once.
		for (int pass = (flags & 0x40) != 0 ? 0 : 4; pass < ((flags & 0x40) != 0 ? 4 : 5); pass++) {
			for (int y = starts[pass]; y < h; y += steps[pass]) {
				rows[n++] = y;
			}
		}
		// Example: minBits 8 gives clear 256, end 257, first new code 258 and 9-bit codes.
		int clear = 1 << minBits;
		int next = clear + 2;
		int size = minBits + 1;
		int old = -1;
		int first = 0;
		int bit = 0;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		// A string is collected last index first and popped in order; 4097 leaves room for the
		// longest string plus the first index.
		byte[] stack = new byte[4097];
		for (int i = 0; i < w * h; ) {
			int code = 0;
			for (int b = 0; b < size; b++, bit++) {
				code |= (codes[bit >> 3] >> (bit & 7) & 1) << b;
			}
			if (code == clear) {
				next = clear + 2;
				size = minBits + 1;
				old = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			int sp = 0;
			if (old < 0) {
				first = code;
				stack[sp++] = (byte) code;
			} else {
				int c = code;
				// a code not yet in the table is the previous string plus its own first index
				if (code >= next) {
					stack[sp++] = (byte) first;
					c = old;
				}
				while (c >= clear) {
					stack[sp++] = suffix[c];
					c = prefix[c];
				}
				first = c;
				stack[sp++] = (byte) c;
				if (next < 4096) {
					prefix[next] = old;
					suffix[next++] = (byte) first;
					// The code width grows when the next free code no longer fits, up to 12 bits.
					if ((next == 1 << size) & (size < 12)) {
						size++;
					}
				}
			}
			old = code;
			while ((sp > 0) & (i < w * h)) {
				int x = left + i % w;
				int y = top + rows[i / w];
				// Pixels outside the logical screen are decoded but dropped.
				if ((x < width) & (y < height)) {
					pix[y * width + x] = stack[--sp] & 255;
				} else {
					sp--;
				}
				if (i % w == 0) {
					step(i / w, h);
				}
				i++;
			}
		}
		return true;
	}

	// Any picture the phone decodes (modes 11 and 13) or the camera snapshot (mode 12), as colours
	boolean readImage(byte[] bytes) {
		Image image = Image.createImage(bytes, 0, bytes.length);
		// a photo taken with "Locate photo vertically" (AppState.fontFlag) is turned to stand
		if ((mode == 12) & AppState.fontFlag && (image.getWidth() > image.getHeight())) {
			image = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90);
		}
		width = image.getWidth();
		height = image.getHeight();
		if (!fits(width, height)) {
			return false;
		}
		pix = new int[width * height];
		image.getRGB(pix, 0, width, 0, 0, width, height);
		for (int i = 0; i < pix.length; i++) {
			pix[i] &= 0xffffff;
		}
		pal = null;
		return true;
	}

	// Turns the colours in pix into indices of a new palette pal, when there are at most 256
	static void index() {
		Hashtable found = new Hashtable();
		int[] colors = new int[257];
		int[] indices = new int[pix.length];
		int count = 0;
		// At 257 distinct colours the scan stops, and pix and pal are left unchanged.
		for (int i = 0; (i < pix.length) & (count < 257); i++) {
			Integer known = (Integer) found.get(new Integer(pix[i]));
			if (known == null) {
				known = new Integer(count);
				found.put(new Integer(pix[i]), known);
				colors[count++] = pix[i];
			}
			indices[i] = known.intValue();
		}
		if (count < 257) {
			pix = indices;
			pal = new int[count];
			System.arraycopy(colors, 0, pal, 0, count);
		}
	}

	// Makes pix the editor's picture, of picture type type (AppState.prevMode). Indexed mode takes
	// the file's palette (two colours go to entries 0 and 255 of the default palette, the editor's
	// black and white); colours beyond 256 are fitted to the default palette.
	void store(int type) {
		AppState.gridWidth = width;
		AppState.gridHeight = height;
		if (AppState.indexedMode) {
			if (pal == null) {
				index();
			}
			// Two-colour files use entries 0 and 255, so an index c is written as c * 255.
			boolean bw = (pal != null) && (pal.length == 2);
			if ((pal == null) | bw) {
				AppState.initDefaultPalette();
			} else {
				AppState.clearPalette();
			}
			for (int i = 0; (pal != null) && (i < pal.length); i++) {
				int p = (bw ? i * 255 : i) * 3;
				AppState.paletteData[p] = (byte) (pal[i] >> 16);
				AppState.paletteData[p + 1] = (byte) (pal[i] >> 8);
				AppState.paletteData[p + 2] = (byte) pal[i];
			}
			for (int i = 0; i < pix.length; i++) {
				int c = pix[i];
				AppState.paletteIndices[i % width][i / width] = (byte) (pal == null ? AppState.rgbToPaletteIndexDithered(c >> 16 & 255, c >> 8 & 255, c & 255) : bw ? c * 255 : c);
				if (i % width == 0) {
					step(i / width, height);
				}
			}
			AppState.drawIndexedPreview();
		} else {
			int[] row = new int[width];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					row[x] = pal == null ? pix[y * width + x] : pal[pix[y * width + x]];
				}
				AppState.canvasGraphics.drawRGB(row, 0, width, 0, y, width, 1, false);
				step(y, height);
			}
		}
		AppState.prevMode = type;
		// resetCanvas clears menuLabel, which a batch run still needs
		String label = AppState.menuLabel;
		AppState.resetCanvas(true);
		AppState.menuLabel = label;
	}

	// ??? into the clipboard instead of the picture
	void clip() {
		AppState.patchWidth = width;
		AppState.patchHeight = height;
		// sourceMap is filled only in indexed mode; the colour image is made in both modes.
		for (int i = 0; AppState.indexedMode & i < pix.length; i++) {
			AppState.sourceMap[i % width][i / width] = (byte) AppState.rgbToPaletteIndexDithered(pix[i] >> 16 & 255, pix[i] >> 8 & 255, pix[i] & 255);
		}
		AppState.snapshotImage = Image.createRGBImage(pix, width, height, false);
		AppState.hasAlpha = true;
		AppState.renderAlphaImage();
	}

	// The picture's top-left w x h into pix: indices and the palette in indexed mode, else colours
	static void grab(int w, int h) {
		width = w;
		height = h;
		pix = new int[w * h];
		pal = null;
		if (AppState.indexedMode) {
			pal = new int[256];
			for (int i = 0; i < 256; i++) {
				pal[i] = AppState.paletteToRgb(i);
			}
			for (int i = 0; i < pix.length; i++) {
				pix[i] = AppState.toUnsignedByte(AppState.paletteIndices[i % w][i / w]);
			}
		} else {
			AppState.canvasImage.getRGB(pix, 0, w, 0, 0, w, h);
			for (int i = 0; i < pix.length; i++) {
				pix[i] &= 0xffffff;
			}
		}
	}

	// Between the 32x32 picture of four 16x16 frames (the players' order: down the left column,
	// then down the right) and the 16x64 strip of the same frames under each other
	static void strip(boolean toStrip) {
		int[] moved = new int[1024];
		for (int i = 0; i < 1024; i++) {
			// Example: strip pixel 256 (first row of frame 1) maps to j = 512, row 16 column 0,
			// the top of the lower left frame; pixel 512 (frame 2) maps to j = 16, the top of the
			// right column.
			int j = (i / 256 % 2 * 16 + i / 16 % 16) * 32 + i / 512 * 16 + i % 16;
			if (toStrip) {
				moved[i] = pix[j];
			} else {
				moved[j] = pix[i];
			}
		}
		pix = moved;
		width = toStrip ? 16 : 32;
		height = toStrip ? 64 : 32;
	}

	static void open(String path) throws IOException {
		// an old file is deleted first, as the other writers do
		if (FileFacade.fileLength(path) >= 0) {
			FileFacade.deleteFile(path);
		}
		handle = FileFacade.open(path);
		outLength = 0;
	}

	// n bytes of v, little-endian
	static void put(int v, int n) throws IOException {
		for (int i = 0; i < n; i++) {
			out[outLength++] = (byte) (v >> 8 * i);
			if (outLength == out.length) {
				FileFacade.writeBlock(handle, out, 0, outLength);
				outLength = 0;
			}
		}
	}

	static void close() throws IOException {
		FileFacade.writeBlock(handle, out, 0, outLength);
		FileFacade.closeFile(handle);
	}

	// Row y of pix at 1 (bit 1 = bright colour), 8 or 24 bits per pixel, padded to stride bytes
	static void row(int y, int bitsPerPixel, int stride) throws IOException {
		int acc = 0;
		int n = 0;
		int bytes = 0;
		for (int i = y * width; i < y * width + width; i++) {
			int c = pal == null ? pix[i] : pal[pix[i]];
			if (bitsPerPixel == 24) {
				put(c, 3);
				bytes += 3;
			} else {
				// At 1 bit, a colour whose channel sum is at least 384 becomes 1: (128,128,128)
				// sums to 384. At 8 bits the palette index is written unchanged.
				acc = acc << bitsPerPixel | (bitsPerPixel == 8 ? pix[i] : (c >> 16 & 255) + (c >> 8 & 255) + (c & 255) >= 384 ? 1 : 0);
				n += bitsPerPixel;
				if (n == 8) {
					put(acc, 1);
					bytes++;
					acc = 0;
					n = 0;
				}
			}
		}
		if (n > 0) {
			// A partial last byte is filled from the high bits.
			put(acc << 8 - n, 1);
			bytes++;
		}
		for (; bytes < stride; bytes++) {
			put(0, 1);
		}
	}

	// BMP of 1 (black and white palette), 8 (the 256 palette entries) or 24 bits per pixel
	void writeBmp(String path, int bitsPerPixel) throws IOException {
		int stride = (width * bitsPerPixel + 31) / 32 * 4;
		int colors = bitsPerPixel < 24 ? 1 << bitsPerPixel : 0;
		title = Strings.getString(bitsPerPixel == 24 ? 401 : bitsPerPixel == 8 ? 400 : AppState.prevMode == 2 ? 419 : 418);
		open(path);
		put('B', 1);
		put('M', 1);
		// 54 is the 14-byte file header plus the 40-byte info header. Example: 16x64 at 1 bit has
		// stride 4, so 54 + 8 + 256 = 318.
		put(54 + colors * 4 + stride * height, 4);
		put(0, 4);
		put(54 + colors * 4, 4);
		put(40, 4);
		put(width, 4);
		put(height, 4);
		put(1, 2);
		put(bitsPerPixel, 2);
		put(0, 4);
		put(stride * height, 4);
		// 2835 pixels per metre, about 72 dpi.
		put(2835, 4);
		put(2835, 4);
		put(colors, 4);
		put(0, 4);
		for (int i = 0; i < colors; i++) {
			// At 1 bit the entries are 0 and 0xffffff; each entry goes out as blue, green, red,
			// then a zero.
			put(bitsPerPixel == 1 ? i * 0xffffff : pal[i], 4);
		}
		// Rows are written bottom-up, as the positive height declares.
		for (int y = height - 1; y >= 0; y--) {
			if (mode == 13) {
				// Nearest-neighbour scaling: with 640 source rows and height 64, output row 10
				// takes source row 100. Only pix[0..width) is used.
				source.getRGB(line, 0, line.length, 0, y * source.getHeight() / height, line.length, 1);
				for (int x = 0; x < width; x++) {
					pix[x] = line[x * line.length / width];
				}
			}
			row(mode == 13 ? 0 : y, bitsPerPixel, stride);
			step(height - 1 - y, height);
		}
		close();
	}

	void writeWbmp(String path) throws IOException {
		title = Strings.getString(404);
		open(path);
		put(0, 2);
		for (int k = 0; k < 2; k++) {
			int v = k == 0 ? width : height;
			// Width and height as 7-bit groups, highest first, with 0x80 on every group but the
			// last: 300 gives 82 2C.
			for (int shift = 28; shift > 0; shift -= 7) {
				if (v >> shift != 0) {
					put(v >> shift & 127 | 128, 1);
				}
			}
			put(v & 127, 1);
		}
		for (int y = 0; y < height; y++) {
			row(y, 1, (width + 7) / 8);
			step(y, height);
		}
		close();
	}

	// ICO with one 16x16 picture of 24 bits; the transparent colour is black in it and set in the
	// AND mask
	void writeIco(String path) throws IOException {
		title = Strings.getString(165);
		int[] mask = new int[16];
		for (int i = 0; i < 256; i++) {
			// Transparent pixels become black and get their bit set in the AND mask.
			if (PaintCanvas.showValue & (pix[i] == (transparentColor & 0xffffff))) {
				mask[i / 16] |= 0x8000 >> i % 16;
				pix[i] = 0;
			} else if (pal != null) {
				pix[i] = pal[pix[i]];
			}
		}
		pal = null;
		open(path);
		put(0, 2);
		put(1, 2);
		put(1, 2);
		put(16, 1);
		put(16, 1);
		put(0, 2);
		put(1, 2);
		put(24, 2);
		// Image size is 40 for the header, 768 = 16*16*3 colour bytes and 64 = 16 mask rows of 4
		// bytes. The data starts at 22, after the 6-byte header and one 16-byte entry.
		put(40 + 768 + 64, 4);
		put(22, 4);
		put(40, 4);
		put(16, 4);
		// Height is doubled, because ICO counts the colour and mask images together.
		put(32, 4);
		put(1, 2);
		put(24, 2);
		put(0, 4);
		put(768 + 64, 4);
		put(0, 4);
		put(0, 4);
		put(0, 4);
		put(0, 4);
		for (int y = 15; y >= 0; y--) {
			row(y, 24, 48);
		}
		for (int y = 15; y >= 0; y--) {
			// Each mask row holds 2 bytes of bits and 2 of padding.
			put(mask[y] >> 8, 1);
			put(mask[y], 1);
			put(0, 2);
		}
		close();
	}

	// GIF89a: one image, the global colour table of 2^size entries (bitDepth from the optimizer,
	// raised if an index needs more), a transparent index while PaintCanvas.showValue is set
	void writeGif(String path) throws IOException {
		title = Strings.getString(422);
		// 24-bit mode (where the menus offer no GIF, only a batch run gets here): the picture's own
		// colours, at most 256
		if (pal == null) {
			index();
		}
		int size = Math.max(1, Math.min(8, bitDepth));
		for (int i = 0; i < pix.length; i++) {
			// While the palette has more than 2^size entries, size grows until every index fits in
			// the table.
			while ((1 << size < pal.length) & (1 << size <= pix[i])) {
				size++;
			}
		}
		open(path);
		put('G', 1);
		put('I', 1);
		put('F', 1);
		put('8', 1);
		put('9', 1);
		put('a', 1);
		put(width, 2);
		put(height, 2);
		// Global table present; colour resolution and table size are both size - 1, so size 8
		// writes 0xF7.
		put(0x80 | size - 1 << 4 | size - 1, 1);
		put(0, 2);
		for (int i = 0; i < 1 << size; i++) {
			int c = i < pal.length ? pal[i] : 0;
			put(c >> 16, 1);
			put(c >> 8, 1);
			put(c, 1);
		}
		// Graphic control extension: 4 data bytes, flag 1 for a transparent index, zero delay,
		// then the index and the terminator.
		if (PaintCanvas.showValue) {
			put(0x21, 1);
			put(0xF9, 1);
			put(4, 1);
			put(1, 1);
			put(0, 2);
			put(transparentColor, 1);
			put(0, 1);
		}
		put(0x2C, 1);
		put(0, 4);
		put(width, 2);
		put(height, 2);
		put(0, 1);
		// GIF requires an LZW minimum code size of at least 2.
		int minBits = Math.max(2, size);
		put(minBits, 1);
		// LZW: strings of indices become codes of size bits, from minBits + 1 up to 12; when the
		// table holds 4096 codes a clear code starts it again
		int clear = 1 << minBits;
		int next = clear + 2;
		size = minBits + 1;
		Hashtable codes = new Hashtable();
		bits = 0;
		bitCount = 0;
		blockLength = 0;
		code(clear, size);
		int prefix = pix[0];
		for (int i = 1; i < pix.length; i++) {
			// The key packs a code below 4096 and an index below 256, so it fits in an int without
			// collisions.
			Integer key = new Integer(prefix << 8 | pix[i]);
			Integer known = (Integer) codes.get(key);
			if (known != null) {
				prefix = known.intValue();
				continue;
			}
			code(prefix, size);
			if ((next == 1 << size) & (size < 12)) {
				size++;
			}
			if (next < 4096) {
				codes.put(key, new Integer(next++));
			} else {
				// A full table is restarted with a clear code instead of growing further.
				code(clear, size);
				codes.clear();
				next = clear + 2;
				size = minBits + 1;
			}
			prefix = pix[i];
			if (i % width == 0) {
				step(i / width, height);
			}
		}
		code(prefix, size);
		if ((next == 1 << size) & (size < 12)) {
			size++;
		}
		code(clear + 1, size);
		// Flushes the remaining bits and the last short sub-block, then writes the block
		// terminator and the trailer 0x3B.
		if (bitCount > 0) {
			blockByte(bits);
		}
		if (blockLength > 0) {
			put(blockLength, 1);
			for (int i = 0; i < blockLength; i++) {
				put(block[i], 1);
			}
		}
		put(0, 1);
		put(0x3B, 1);
		close();
	}

	// One LZW code, low bits first, into the data sub-blocks
	static void code(int c, int size) throws IOException {
		// Fewer than 8 bits stay pending between calls, so codes of up to 12 bits never overflow
		// the int.
		bits |= c << bitCount;
		bitCount += size;
		while (bitCount >= 8) {
			blockByte(bits);
			bits >>= 8;
			bitCount -= 8;
		}
	}

	static void blockByte(int b) throws IOException {
		block[blockLength++] = (byte) b;
		// A sub-block holds at most 255 bytes and is written after its length byte.
		if (blockLength == 255) {
			put(255, 1);
			for (int i = 0; i < 255; i++) {
				put(block[i], 1);
			}
			blockLength = 0;
		}
	}
}
