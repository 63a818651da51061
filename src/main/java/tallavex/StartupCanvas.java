/*
 * Boots the application. A full-screen canvas first shows a press-or-tap intro. On the first real
 * paint it lays out the screen, picks a key profile, reads saved settings from the "pcdata" record
 * store and draws a splash with two language soft keys. Sizes, key codes and settings go into
 * static fields of AppState, PaintWidgets and other canvases, which those screens read later, so
 * layoutScreen and loadSettings must run before any of them is shown. Picking a language schedules
 * DelayedSwitchTask; on the timer thread it loads every image while paint shows a progress bar,
 * then it shows the next screen.
 */
package tallavex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Boot state lives in static fields so that the other screens and the timer task can read it
 * without a reference to this canvas; only the timer and its task are per instance.
 */
public class StartupCanvas extends Canvas {

	/**
	 * Set after a profile is picked by hand; the next paint redraws the title bar with the new
	 * deviceModel and clears the flag.
	 */
	static boolean pendingNotice = false;
	/**
	 * True until the first paint after the intro; that paint runs the whole layout and settings
	 * setup exactly once.
	 */
	static boolean needsInit;
	Timer timer = new Timer();
	DelayedSwitchTask switchTask;
	/**
	 * Index into storageRoots read from settings record 8; it stays -2 when that record can't be
	 * read and -1 when settings never load.
	 */
	static int storageRootIndex = -1;
	static boolean menuActive;
	/**
	 * Candidate root prefixes for the file browser, picked by the stored index; the order is part
	 * of the saved format, so inserting an entry shifts what saved indexes point to.
	 */
	static String[] storageRoots = new String[] { "a:", "b:", "c:", "d:",
			"e:", "0:", "1:", "2:", "3:", "4:", "a:/", "b:/", "c:/", "d:/",
			"e:/", "a/", "b/", "c/", "d/", "e/", "SDMMC/", "/", "NAND/",
			"MMCard/", "sdcard/", "/mnt/sdcard/", "/mnt/flash/" };
	/**
	 * loadImages adds one per finished step, or a lump for a skipped branch, so it ends equal to
	 * progressMax.
	 */
	static int loadProgress;
	static int progressMax;
	static int screenWidth;
	static int screenHeight;
	static int layoutWidth;
	static int layoutHeight;
	static int fontHeight;
	static int stripeIndex;
	static int spareCounter;
	static int canvasHeight;
	/**
	 * Set by DelayedSwitchTask as it starts; keyPressed schedules a new task only while this is
	 * false.
	 */
	static boolean switchPending;
	/**
	 * Makes detectPlatform probe only once; a profile picked by hand can still replace the result
	 * later.
	 */
	static boolean platformDetected = false;
	/**
	 * Splash rows at 4/16, 7/16, 9/16 and 11/16 of the screen height; paint sets them before
	 * drawSplash reads them.
	 */
	static int rowY1;
	static int rowY2;
	static int rowY3;
	static int rowY4;
	static int zoomLevel = 1;
	static int sessionCounter = 0;
	static boolean fullRedrawPending = false;
	static String fontResourcePath = "/tallavex/arial14.png";
	static Image splashImage;
	static RecordStore settingsStore = null;
	/**
	 * Compared with == against string literals throughout; this works because every assignment
	 * also uses a literal, and Java interns equal literals into one object, so any new assignment
	 * must use the same literal text.
	 */
	static String deviceModel = "-=Siemens=-";
	/**
	 * Set at the start of loadSettings, so the store is read at most once per run.
	 */
	static boolean settingsLoaded = false;
	/**
	 * True while the intro screen is shown; the first key press or tap clears it.
	 */
	static boolean showIntro = true;
	/**
	 * Set when the intro is left by a tap; layoutScreen then halves the drawing area and sizes the
	 * on-screen key grid.
	 */
	static boolean introTapped = false;
	static int panelSpan = 10;
	static int panelHeight = 10;
	static int panelWidth = 10;
	static int layoutPhase = 0;
	static int extraPadding = 0;
	/**
	 * Mirrors settings record 11; when true, the bitmap font at fontResourcePath sets the item and
	 * text height instead of the system font.
	 */
	static boolean fontLoaded = false;
	static boolean notifyOnSave = true;
	static int settingValue = 0;
	static String platformTag = "";
	/**
	 * One-shot flag: the next paint draws only the key grid, clears the flag and returns.
	 */
	static boolean keypadOnly = false;
	static int selectedDepth = 0;

	/**
	 * Only resets counters and flags; screen sizes are read later, in paint and layoutScreen. Any
	 * exception is printed and the canvas is still created.
	 */
	public StartupCanvas() {
		try {
			progressMax = 63;
			loadProgress = 0;
			needsInit = true;
			switchPending = false;
			menuActive = true;
			enterFullScreen();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * startDelay is set first; if full-screen mode throws, the exception is ignored and the canvas
	 * keeps its normal size.
	 */
	public void enterFullScreen() {
		try {
			AppState.startDelay = 25;
			setFullScreenMode(true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the canvas size, splits it for touch use, copies the sizes to the other screens
	 * through resetState, sizes the drawing grid, then detects the file and key platform and sets
	 * the browser start path.
	 */
	public void layoutScreen() {
		fontHeight = Font.getFont(0, 1, 8).getHeight();
		screenWidth = getWidth();
		StartupCanvas.screenHeight = getHeight();
		layoutWidth = getWidth();
		layoutHeight = getHeight();
		if (introTapped) {
			PaintWidgets.gridVisible = true;
			// Portrait (height >= width) splits top and bottom: on 240x320, screenHeight becomes
			// 159, each panel is 60 wide and 40 high, and panelSpan is 320 - 160 = 160.
			if (layoutHeight >= layoutWidth) {
				StartupCanvas.screenHeight = (layoutHeight / 2) - 1;
				panelHeight = layoutHeight / 8;
				panelWidth = layoutWidth / 4;
				PaintWidgets.cellWidth = panelWidth;
				PaintWidgets.cellHeight = panelHeight;
				panelSpan = layoutHeight - panelHeight * 4;
				PaintWidgets.defaultCell = panelSpan;
			} else {
				// Landscape splits left and right: on 320x240, screenWidth becomes 159, panels are
				// 40 wide and 60 high, and panelSpan is the full 240.
				screenWidth = layoutWidth / 2 - 1;
				panelHeight = layoutHeight / 4;
				panelWidth = layoutWidth / 8;
				PaintWidgets.cellWidth = panelWidth;
				PaintWidgets.cellHeight = panelHeight;
				panelSpan = layoutHeight;
				PaintWidgets.defaultCell = panelSpan;
			}
		}
		AppState.lastWidth = layoutWidth;
		AppState.lastHeight = layoutHeight;
		AppState.viewportWidth = layoutWidth;
		AppState.viewportHeight = layoutHeight;
		// Zoom is forced to 1 before the grid sizes below, which divide by it.
		AppState.zoom = 1;
		layoutPhase = 1;
		// Must follow the size assignments above, since resetState copies screenWidth and
		// screenHeight into the other screens.
		resetState();
		// The grid leaves 8 pixels across, and two small-font rows plus 12 pixels down: on 240x320
		// with a 14-pixel font that is 232 by 320 - 28 - 12 = 280.
		AppState.gridLeft2 = (screenWidth - 8) / AppState.zoom;
		AppState.viewWidth = (screenWidth - 8) / AppState.zoom;
		AppState.gridBottom = (StartupCanvas.screenHeight - PaintWidgets.fontHeightSmall() * 2 - 12)
				/ AppState.zoom;
		AppState.viewHeight = (StartupCanvas.screenHeight - PaintWidgets.fontHeightSmall() * 2 - 12)
				/ AppState.zoom;
		AppState.lineHeight = PaintWidgets.fontHeightSmall() + 5;
		// File-system detection and platform detection must run before the root overrides below,
		// which depend on deviceModel and FileFacade.apiType.
		FileFacade.detectFileApi();
		detectPlatform();
		ImagePlatform.detectPlatform();
		if (deviceModel == "-=Sony Ericsson=-") {
			FileFacade.rootPrefix = "c:";
		}
		if (deviceModel == "-=Nokia(Alcatel)=-") {
			FileFacade.rootPrefix = "c:";
		}
		// The start path is the prefix, with a slash added when apiType is 2; the two model checks
		// below replace both the prefix and the path.
		BrowserCanvas.currentPath = FileFacade.rootPrefix;
		if (FileFacade.apiType == 2) {
			BrowserCanvas.currentPath = FileFacade.rootPrefix + "/";
		}
		if (deviceModel == "-=Motorola=-") {
			FileFacade.rootPrefix = "b/";
			BrowserCanvas.currentPath = FileFacade.rootPrefix;
		}
		if (deviceModel == "-=Android=-") {
			FileFacade.rootPrefix = "/";
			BrowserCanvas.currentPath = FileFacade.rootPrefix;
		}
		// Both operands of | are evaluated; padding 5 applies to the touch layout or to that one
		// model.
		if ((deviceModel == "-=Android=-") | introTapped) {
			extraPadding = 5;
		}
	}

	/**
	 * Returns the folder name for one model and "Pictures" for every other.
	 */
	static String appFolder() {
		String folder = "Pictures";
		if (deviceModel == "-=Nokia(Alcatel)=-") {
			folder = "Graphics";
		}
		return folder;
	}

	/**
	 * Pushes the current sizes into each screen's static fields and resets per-session state:
	 * frame index, tool tab, used-color flags (a fresh 256-entry array), browser history, the
	 * default GIF name and the brush.
	 */
	public void resetState() {
		VideoCanvas.frameIndex = 0;
		AppState.fontHeight = fontHeight;
		AppState.canvasWidth = screenWidth;
		AppState.canvasHeight = StartupCanvas.screenHeight;
		AppState.hasAlpha = false;
		PaintWidgets.screenWidth = screenWidth;
		PaintWidgets.screenHeight = StartupCanvas.screenHeight;
		AboutCanvas.screenWidth = screenWidth;
		AboutCanvas.screenHeight = StartupCanvas.screenHeight;
		MenuCanvas2.screenWidth = screenWidth;
		MenuCanvas2.screenHeight = StartupCanvas.screenHeight;
		ToolGridCanvas.canvasWidth = screenWidth;
		ToolGridCanvas.canvasHeight = StartupCanvas.screenHeight;
		ModeSelectCanvas.screenWidth = screenWidth;
		ModeSelectCanvas.screenHeight = StartupCanvas.screenHeight;
		MenuCanvas3.canvasWidth = screenWidth;
		MenuCanvas3.canvasHeight = StartupCanvas.screenHeight;
		ToolGridCanvas.tabIndex = 0;
		PaintCanvas2.needsInit = true;
		ColorPickerCanvas.usedColorFlags = new boolean[256];
		ColorPickerCanvas.showUsedColors = false;
		BrowserCanvas.savedTops[0] = 0;
		BrowserCanvas.savedSelections[0] = 0;
		BrowserCanvas.historyLevel = 0;
		GifFrameEditor.outputName = "anim.gif";
		PlayCanvas.brushSize = 1;
		PlayCanvas.lastKey = 1;
	}

	/**
	 * Turns a signed Java byte back into 0..255: -1 becomes 255, -128 becomes 128, and 0..127 stay
	 * as they are.
	 */
	static int unsignedByte(int value) {
		if (value < 0) {
			value = value + 256;
		}
		return value;
	}

	/**
	 * Reads records 1 to 18 in order, each a one-byte value except record 12; the first failure
	 * ends reading, so settings read before it keep their stored values and the rest keep the
	 * defaults paint set.
	 */
	static void loadSettings() {
		if (!settingsLoaded) {
			try {
				settingsLoaded = true;
				// Passing false means the store is not created; if it doesn't exist this throws
				// and every default stays.
				settingsStore = RecordStore.openRecordStore("pcdata", false);
				Strings.currentLanguage = settingsStore.getRecord(1)[0];
				AppState.ditherEnabled = settingsStore.getRecord(2)[0] == 1;
				AppState.antialiasEnabled = settingsStore.getRecord(3)[0] == 1;
				OptionCanvas.showFirstOption = settingsStore.getRecord(4)[0] == 1;
				AppState.autoClear = settingsStore.getRecord(5)[0] == 1;
				AppState.isEraser = settingsStore.getRecord(6)[0] == 1;
				// Record 7 picks the layout that updateLayout reads later: 7 gives tool mode with
				// no margin, 6 gives tool mode with a 4-pixel margin and lines of small-font
				// height + 6, and any other value gives the normal mode.
				byte b = settingsStore.getRecord(7)[0];
				if (b == 7) {
					AppState.inToolMode = true;
					AppState.eraseMode = false;
					AppState.gridLeft = 0;
					AppState.lineHeight = 0;
				} else if (b == 6) {
					AppState.inToolMode = true;
					AppState.eraseMode = true;
					AppState.gridLeft = 4;
					AppState.lineHeight = PaintWidgets.fontHeightSmall() + 6;
				} else {
					AppState.inToolMode = false;
					AppState.eraseMode = true;
					AppState.gridLeft = 4;
					AppState.lineHeight = PaintWidgets.fontHeightSmall() + 6;
				}
				try {
					// -2 marks a failed read; if record 8 is missing, the root prefix keeps
					// whatever value detection gave it and reading continues.
					storageRootIndex = -2;
					storageRootIndex = settingsStore.getRecord(8)[0];
					FileFacade.rootPrefix = storageRoots[storageRootIndex];
				} catch (InvalidRecordIDException e) {
				} catch (RecordStoreNotOpenException e) {
				} catch (RecordStoreException e) {
				}
				BrowserCanvas.currentPath = FileFacade.rootPrefix;
				AppState.highlightEnabled = settingsStore.getRecord(9)[0] == 1;
				// Record 9 also sets coordinateMode: 1 when on, 0 when off.
				if (AppState.highlightEnabled) {
					AppState.coordinateMode = 1;
				} else {
					AppState.coordinateMode = 0;
				}
				// A record 10 value of 0 turns notifyOnSave on; any other value turns it off, and
				// the raw value stays in settingValue.
				settingValue = settingsStore.getRecord(10)[0];
				notifyOnSave = settingValue == 0;
				// When the stored flag selects the bitmap font, its line height replaces the
				// system font height; otherwise the font data is released.
				fontLoaded = settingsStore.getRecord(11)[0] == 1;
				if (fontLoaded) {
					BitmapFont2.loadResource(fontResourcePath);
					fontHeight = BitmapFont2.lineHeight();
					AppState.itemHeight = fontHeight;
					AppState.fontHeight = fontHeight;
				} else {
					AppState.itemHeight = Font.getFont(0, 1, 8).getHeight();
					AppState.fontHeight = Font.getFont(0, 1, 8).getHeight();
					BitmapFont2.loaded = false;
					BitmapFont2.fontData = null;
				}
				// Record 12 holds a 4-byte little-endian int: bytes {1, 2, 0, 0} give 1 + (2 << 8)
				// = 513. Each byte goes through unsignedByte, so -1 counts as 255 instead of
				// spreading sign bits.
				byte[] intBytes = new byte[4];
				settingsStore.getRecord(12, intBytes, 0);
				AppState.activeIndex = unsignedByte(intBytes[0]) + (unsignedByte(intBytes[1]) << 8)
						+ (unsignedByte(intBytes[2]) << 16)
						+ (unsignedByte(intBytes[3]) << 24);
				AppState.brushRadius = settingsStore.getRecord(13)[0];
				PaintWidgets.lowercaseFlag = settingsStore.getRecord(14)[0] == 1;
				AppState.autoSaveEnabled = settingsStore.getRecord(15)[0] == 1;
				AppState.isRecording = settingsStore.getRecord(16)[0] == 1;
				AppState.autoScale = settingsStore.getRecord(17)[0] == 1;
				AppState.gridEnabled = settingsStore.getRecord(18)[0] == 1;
				settingsStore.closeRecordStore();
			} catch (Exception ex) {
				// Closing is tried again here; if the store never opened, settingsStore is still
				// null and the resulting exception is swallowed.
				try {
					settingsStore.closeRecordStore();
				} catch (Exception ex2) {
				}
				if (deviceModel == "-=Android=-") {
				}
			}
		}
	}

	/**
	 * serviceRepaints blocks until the queued paint has run, so each progress step is on screen
	 * before the next resource loads.
	 */
	public void repaintNow() {
		repaint();
		serviceRepaints();
	}

	/**
	 * Runs on the timer thread from DelayedSwitchTask while menuActive is false, so each
	 * repaintNow draws the progress bar. There are 40 base steps, then 17 for the scaled icons and
	 * 6 for the font-sized images, each group loaded or added as a lump, for 63 = progressMax.
	 */
	public void loadImages() {
		repaintNow();
		try {
			BitDepthCanvas.imgSave[0] = Image.createImage("/tallavex/8bit.png");
			loadProgress++;
			repaintNow();
			BitDepthCanvas.imgSave[1] = Image.createImage("/tallavex/24bit.png");
			loadProgress++;
			repaintNow();
			BitDepthCanvas.imgSave[2] = Image.createImage("/tallavex/conv.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages2[0] = Image
					.createImage("/tallavex/toolz.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages4[0] = Image
					.createImage("/tallavex/unieffs.png");
			loadProgress++;
			repaintNow();
			AppState.selectIcons[0] = Image
					.createImage("/tallavex/selects.png");
			loadProgress++;
			repaintNow();
			ToolGridCanvas.tabImages[0] = Image.createImage("/tallavex/tools.png");
			loadProgress++;
			repaintNow();
			ToolGridCanvas.tabImages[1] = Image.createImage("/tallavex/unieff.png");
			loadProgress++;
			repaintNow();
			ToolGridCanvas.tabImages[2] = Image.createImage("/tallavex/sela.png");
			loadProgress++;
			repaintNow();
			Alerts.icons[0] = Image.createImage("/tallavex/msg1.png");
			loadProgress++;
			repaintNow();
			Alerts.icons[1] = Image.createImage("/tallavex/msg2.png");
			loadProgress++;
			repaintNow();
			Alerts.icons[2] = Image.createImage("/tallavex/msg3.png");
			loadProgress++;
			repaintNow();
			Alerts.icons[3] = Image.createImage("/tallavex/msg4.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages3[0] = Image
					.createImage("/tallavex/clockn.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages3[1] = Image
					.createImage("/tallavex/clockn2.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages3[2] = Image
					.createImage("/tallavex/clockn3.png");
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[0] = Image.createImage("/tallavex/folder.png");
			// Browser icons are doubled once when the small font is taller than 32 pixels.
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[0]);
				BrowserCanvas.iconImages[0] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[1] = Image.createImage("/tallavex/unkfile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[1]);
				BrowserCanvas.iconImages[1] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[2] = Image.createImage("/tallavex/bmpfile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[2]);
				BrowserCanvas.iconImages[2] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[3] = Image.createImage("/tallavex/bmxfile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[3]);
				BrowserCanvas.iconImages[3] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[4] = Image.createImage("/tallavex/wbmpfile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[4]);
				BrowserCanvas.iconImages[4] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[5] = Image.createImage("/tallavex/giffile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[5]);
				BrowserCanvas.iconImages[5] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[6] = Image.createImage("/tallavex/disk.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[6]);
				BrowserCanvas.iconImages[6] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[7] = Image.createImage("/tallavex/pcffile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[7]);
				BrowserCanvas.iconImages[7] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[8] = Image.createImage("/tallavex/pngfile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[8]);
				BrowserCanvas.iconImages[8] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[9] = Image.createImage("/tallavex/jpgfile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[9]);
				BrowserCanvas.iconImages[9] = image;
			}
			loadProgress++;
			repaintNow();
			BrowserCanvas.iconImages[10] = Image.createImage("/tallavex/vidfile.png");
			if (PaintWidgets.fontHeightSmall() > 32) {
				Image image = StartupCanvas.doubleImage(BrowserCanvas.iconImages[10]);
				BrowserCanvas.iconImages[10] = image;
			}
			loadProgress++;
			repaintNow();
			IconSet.icons[0] = Image.createImage("/tallavex/newfile.png");
			loadProgress++;
			repaintNow();
			IconSet.icons[1] = Image.createImage("/tallavex/openfile.png");
			loadProgress++;
			repaintNow();
			IconSet.icons[2] = Image.createImage("/tallavex/savefile.png");
			loadProgress++;
			repaintNow();
			IconSet.icons[3] = Image.createImage("/tallavex/procfile.png");
			loadProgress++;
			repaintNow();
			IconSet.rightIcon = Image.createImage("/tallavex/arr.png");
			loadProgress++;
			repaintNow();
			IconSet.leftIcon = Image.createImage("/tallavex/arl.png");
			loadProgress++;
			repaintNow();
			AppState.logoImage = Image.createImage("/tallavex/icon.png");
			loadProgress++;
			repaintNow();
			ColorPickerCanvas.backgroundImage = Image.createImage("/tallavex/kraski.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages[0] = Image.createImage("/tallavex/bmp.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages[1] = Image
					.createImage("/tallavex/bmpbw.png");
			loadProgress++;
			repaintNow();
			AppState.buttonImages[2] = Image.createImage("/tallavex/bmx.png");
			loadProgress++;
			repaintNow();
			HelpCanvas.iconImage = Image.createImage("/tallavex/tip.png");
			loadProgress++;
			repaintNow();
			UpdateCanvas.splashImage = Image
					.createImage("/tallavex/updicon.png");
			loadProgress++;
			repaintNow();
			// When the screen is wider than 170 and auto-scaling is on, 32-pixel sheets replace
			// the small ones and the other icons are doubled; above 340 they are doubled again, so
			// a 16-pixel icon ends at 32 or 64. The 17 steps here match the lump of 17 in the else
			// branch.
			if (screenWidth > 170 & AppState.autoScale) {
				Image image = Image.createImage("/tallavex/toolz32.png");
				AppState.buttonImages2[1] = image;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image1 = StartupCanvas.doubleImage(AppState.buttonImages2[1]);
					AppState.buttonImages2[1] = image1;
					Image image2 = StartupCanvas.doubleImage(AppState.buttonImages2[0]);
					AppState.buttonImages2[0] = image2;
				}
				loadProgress++;
				repaintNow();
				Image image1 = Image.createImage("/tallavex/unieffs32.png");
				AppState.buttonImages4[0] = image1;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image2 = StartupCanvas.doubleImage(AppState.buttonImages4[0]);
					AppState.buttonImages4[0] = image2;
				}
				loadProgress++;
				repaintNow();
				Image image2 = Image.createImage("/tallavex/selects32.png");
				AppState.selectIcons[0] = image2;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image3 = StartupCanvas.doubleImage(AppState.selectIcons[0]);
					AppState.selectIcons[0] = image3;
				}
				loadProgress++;
				repaintNow();
				Image image3 = StartupCanvas.doubleImage(IconSet.icons[0]);
				IconSet.icons[0] = image3;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image4 = StartupCanvas.doubleImage(IconSet.icons[0]);
					IconSet.icons[0] = image4;
				}
				loadProgress++;
				repaintNow();
				Image image4 = StartupCanvas.doubleImage(IconSet.icons[1]);
				IconSet.icons[1] = image4;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image5 = StartupCanvas.doubleImage(IconSet.icons[1]);
					IconSet.icons[1] = image5;
				}
				loadProgress++;
				repaintNow();
				Image image5 = StartupCanvas.doubleImage(IconSet.icons[2]);
				IconSet.icons[2] = image5;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image6 = StartupCanvas.doubleImage(IconSet.icons[2]);
					IconSet.icons[2] = image6;
				}
				loadProgress++;
				repaintNow();
				Image image6 = StartupCanvas.doubleImage(IconSet.icons[3]);
				IconSet.icons[3] = image6;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image7 = StartupCanvas.doubleImage(IconSet.icons[3]);
					IconSet.icons[3] = image7;
				}
				loadProgress++;
				repaintNow();
				IconSet.leftIcon = Image.createImage("/tallavex/arl16.png");
				if (screenWidth > 340 & AppState.autoScale) {
					IconSet.leftIcon = StartupCanvas
							.doubleImage(IconSet.leftIcon);
				}
				loadProgress++;
				repaintNow();
				IconSet.rightIcon = Image.createImage("/tallavex/arr16.png");
				if (screenWidth > 340 & AppState.autoScale) {
					IconSet.rightIcon = StartupCanvas
							.doubleImage(IconSet.rightIcon);
				}
				loadProgress++;
				repaintNow();
				Image image7 = StartupCanvas.doubleImage(BitDepthCanvas.imgSave[0]);
				BitDepthCanvas.imgSave[0] = image7;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image8 = StartupCanvas.doubleImage(BitDepthCanvas.imgSave[0]);
					BitDepthCanvas.imgSave[0] = image8;
				}
				loadProgress++;
				repaintNow();
				Image image8 = StartupCanvas.doubleImage(BitDepthCanvas.imgSave[1]);
				BitDepthCanvas.imgSave[1] = image8;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image9 = StartupCanvas.doubleImage(BitDepthCanvas.imgSave[1]);
					BitDepthCanvas.imgSave[1] = image9;
				}
				loadProgress++;
				repaintNow();
				Image image9 = StartupCanvas.doubleImage(BitDepthCanvas.imgSave[2]);
				BitDepthCanvas.imgSave[2] = image9;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image10 = StartupCanvas.doubleImage(BitDepthCanvas.imgSave[2]);
					BitDepthCanvas.imgSave[2] = image10;
				}
				loadProgress++;
				repaintNow();
				Image image10 = StartupCanvas.doubleImage(Alerts.icons[0]);
				Alerts.icons[0] = image10;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image11 = StartupCanvas.doubleImage(Alerts.icons[0]);
					Alerts.icons[0] = image11;
				}
				loadProgress++;
				repaintNow();
				Image image11 = StartupCanvas.doubleImage(Alerts.icons[1]);
				Alerts.icons[1] = image11;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image12 = StartupCanvas.doubleImage(Alerts.icons[1]);
					Alerts.icons[1] = image12;
				}
				loadProgress++;
				repaintNow();
				Image image12 = StartupCanvas.doubleImage(Alerts.icons[2]);
				Alerts.icons[2] = image12;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image13 = StartupCanvas.doubleImage(Alerts.icons[2]);
					Alerts.icons[2] = image13;
				}
				loadProgress++;
				repaintNow();
				Image image13 = StartupCanvas.doubleImage(Alerts.icons[3]);
				Alerts.icons[3] = image13;
				if (screenWidth > 340 & AppState.autoScale) {
					Image image14 = StartupCanvas.doubleImage(Alerts.icons[3]);
					Alerts.icons[3] = image14;
				}
				loadProgress++;
				repaintNow();
				HelpCanvas.iconImage = StartupCanvas
						.doubleImage(HelpCanvas.iconImage);
				if (screenWidth > 340 & AppState.autoScale) {
					HelpCanvas.iconImage = StartupCanvas
							.doubleImage(HelpCanvas.iconImage);
				}
				loadProgress++;
				repaintNow();
				Object o = null;
			} else {
				// Adds the 17 skipped steps so the bar still reaches progressMax.
				loadProgress = loadProgress + 17;
				repaintNow();
			}
			// Small-font heights over 16 load the 16-pixel files, and heights over 32 replace them
			// with the 32-pixel files; a height of 20 loads only the 16 versions.
			if (PaintWidgets.fontHeightSmall() > 16) {
				AppState.logoImage = Image.createImage("/tallavex/icon16.png");
				if (PaintWidgets.fontHeightSmall() > 32) {
					AppState.logoImage = Image
							.createImage("/tallavex/icon32.png");
				}
				loadProgress++;
				repaintNow();
				ColorPickerCanvas.backgroundImage = Image.createImage("/tallavex/kraski16.png");
				if (PaintWidgets.fontHeightSmall() > 32) {
					ColorPickerCanvas.backgroundImage = Image.createImage("/tallavex/kraski32.png");
				}
				loadProgress++;
				repaintNow();
				Image image = Image.createImage("/tallavex/tools16.png");
				ToolGridCanvas.tabImages[0] = image;
				if (PaintWidgets.fontHeightSmall() > 32) {
					Image image1 = Image.createImage("/tallavex/tools32.png");
					ToolGridCanvas.tabImages[0] = image1;
				}
				loadProgress++;
				repaintNow();
				Image image1 = Image.createImage("/tallavex/unieff16.png");
				ToolGridCanvas.tabImages[1] = image1;
				if (PaintWidgets.fontHeightSmall() > 32) {
					Image image2 = Image.createImage("/tallavex/unieff32.png");
					ToolGridCanvas.tabImages[1] = image2;
				}
				loadProgress++;
				repaintNow();
				Image image2 = Image.createImage("/tallavex/sela16.png");
				ToolGridCanvas.tabImages[2] = image2;
				if (PaintWidgets.fontHeightSmall() > 32) {
					Image image3 = Image.createImage("/tallavex/sela32.png");
					ToolGridCanvas.tabImages[2] = image3;
				}
				loadProgress++;
				repaintNow();
				UpdateCanvas.splashImage = Image
						.createImage("/tallavex/updicon16.png");
				if (PaintWidgets.fontHeightSmall() > 32) {
					UpdateCanvas.splashImage = Image
							.createImage("/tallavex/updicon32.png");
				}
				loadProgress++;
				repaintNow();
				Object o = null;
			} else {
				// Adds the 6 skipped steps.
				loadProgress = loadProgress + 6;
				repaintNow();
			}
		} catch (Exception ex) {
			// A failed resource stops every later load; images already assigned stay, and the rest
			// keep their earlier values.
			ex.printStackTrace();
		}
		// Set again so that a paint after loading shows the soft keys instead of the bar.
		menuActive = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Each profile method writes the same set of AppState key codes and then deviceModel, so a
	 * later call fully replaces an earlier one, except for keyAlt and keyNum1, which only the last
	 * two profile methods set.
	 */
	static void useOldMotorolaProfile() {
		AppState.middleSoftKey = -20;
		AppState.keyLoad = -1;
		AppState.keyPick = -6;
		AppState.keyDown = -2;
		AppState.keyLeft = -5;
		AppState.keyMenu = -10000;
		AppState.keyFire = -10;
		AppState.leftSoftKey = -21;
		AppState.rightSoftKey = -22;
		AppState.keyNum2 = -1000;
		AppState.keyMode = -1000;
		deviceModel = "-=OLD Motorola=-";
	}

	/**
	 * Uses -5 for the middle key and -2, -3, -4 for pick, down and left, and is the one profile
	 * that gives keyNum2 and keyMode the codes -30 and -31.
	 */
	static void useNewMotorolaProfile() {
		AppState.middleSoftKey = -5;
		AppState.keyLoad = -1;
		AppState.keyPick = -2;
		AppState.keyDown = -3;
		AppState.keyLeft = -4;
		AppState.keyMenu = -8;
		AppState.keyFire = -10;
		AppState.leftSoftKey = -21;
		AppState.rightSoftKey = -22;
		AppState.keyNum2 = -30;
		AppState.keyMode = -31;
		deviceModel = "-=NEW Motorola=-";
	}

	/**
	 * Same directional codes as the profile above; the menu key (-11) and the soft keys (-6, -7)
	 * differ.
	 */
	static void useNokiaProfile() {
		AppState.middleSoftKey = -5;
		AppState.keyLoad = -1;
		AppState.keyPick = -2;
		AppState.keyDown = -3;
		AppState.keyLeft = -4;
		AppState.keyMenu = -11;
		AppState.keyFire = -10;
		AppState.leftSoftKey = -6;
		AppState.rightSoftKey = -7;
		AppState.keyNum2 = -1000;
		AppState.keyMode = -1000;
		deviceModel = "-=Nokia(Alcatel)=-";
	}

	/**
	 * keyFire also gets -1000 here, alongside keyNum2 and keyMode.
	 */
	static void useSamsungProfile() {
		AppState.middleSoftKey = -5;
		AppState.keyLoad = -1;
		AppState.keyPick = -2;
		AppState.keyDown = -3;
		AppState.keyLeft = -4;
		AppState.keyMenu = -23;
		AppState.keyFire = -1000;
		AppState.leftSoftKey = -6;
		AppState.rightSoftKey = -7;
		AppState.keyNum2 = -1000;
		AppState.keyMode = -1000;
		deviceModel = "-=Samsung=-";
	}

	/**
	 * Differs from the next profile only in keyFire (-11) and deviceModel.
	 */
	static void useSonyEricssonProfile() {
		AppState.middleSoftKey = -5;
		AppState.keyLoad = -1;
		AppState.keyPick = -2;
		AppState.keyDown = -3;
		AppState.keyLeft = -4;
		AppState.keyMenu = -8;
		AppState.keyFire = -11;
		AppState.leftSoftKey = -6;
		AppState.rightSoftKey = -7;
		AppState.keyNum2 = -1000;
		AppState.keyMode = -1000;
		deviceModel = "-=Sony Ericsson=-";
	}

	static void useLgProfile() {
		AppState.middleSoftKey = -5;
		AppState.keyLoad = -1;
		AppState.keyPick = -2;
		AppState.keyDown = -3;
		AppState.keyLeft = -4;
		AppState.keyMenu = -8;
		AppState.keyFire = -10;
		AppState.leftSoftKey = -6;
		AppState.rightSoftKey = -7;
		AppState.keyNum2 = -1000;
		AppState.keyMode = -1000;
		deviceModel = "-=LG=-";
	}

	/**
	 * Same key codes as the next profile; only deviceModel differs, and that string is what
	 * layoutScreen, appFolder and paint compare.
	 */
	static void useSiemensProfile() {
		AppState.middleSoftKey = -26;
		AppState.keyLoad = -59;
		AppState.keyPick = -60;
		AppState.keyDown = -61;
		AppState.keyLeft = -62;
		AppState.keyMenu = -12;
		AppState.keyFire = -11;
		AppState.leftSoftKey = -1;
		AppState.rightSoftKey = -4;
		AppState.keyAlt = -23;
		AppState.keyNum1 = -20;
		AppState.keyNum2 = -13;
		AppState.keyMode = -14;
		deviceModel = "-=Siemens=-";
	}

	/**
	 * Applied by the last probe in detectPlatform, or by key 8 on the splash.
	 */
	static void useAndroidProfile() {
		AppState.middleSoftKey = -26;
		AppState.keyLoad = -59;
		AppState.keyPick = -60;
		AppState.keyDown = -61;
		AppState.keyLeft = -62;
		AppState.keyMenu = -12;
		AppState.keyFire = -11;
		AppState.leftSoftKey = -1;
		AppState.rightSoftKey = -4;
		AppState.keyAlt = -23;
		AppState.keyNum1 = -20;
		AppState.keyNum2 = -13;
		AppState.keyMode = -14;
		deviceModel = "-=Android=-";
	}

	/**
	 * Picks a key profile from the platform name, system properties and
	 * vendor classes; platformTag records which probes matched.
	 */
	static void detectPlatform() {
		// Probes run in a fixed order and each match calls its profile method, so the last match
		// wins: a device that answers both an early class probe and a later platform-name check
		// ends with the later profile.
		if (!platformDetected) {
			platformDetected = true;
			String property = System.getProperty("microedition.platform");
			// platformTag gets a letter for each match and '0' for each try block that throws; a
			// plain name or property check that fails without throwing adds nothing.
			platformTag = "+";
			// The platform name must start with the prefix (indexOf == 0), not merely contain it.
			if (property.toUpperCase().indexOf("J2ME") == 0) {
				useNewMotorolaProfile();
				platformTag = platformTag + "M";
			}
			try {
				Class.forName("com.motorola.multimedia.Vibrator");
				useOldMotorolaProfile();
				platformTag = platformTag + "M";
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
			try {
				Class.forName("com.motorola.funlight.FunLight");
				useNewMotorolaProfile();
				platformTag = platformTag + "M";
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
			try {
				// The | operator evaluates all three reads; if any property is missing,
				// getProperty returns null and equals throws, so this probe adds '0' even when one
				// of the others is set.
				if (!System.getProperty("com.nokia.mid.imei").equals("")
						| !System.getProperty("com.nokia.IMEI").equals("")
						| !System.getProperty("phone.imei").equals("")) {
					useNokiaProfile();
					platformTag = platformTag + "N";
				}
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
			try {
				Class.forName("com.nokia.mid.ui.FullCanvas");
				useNokiaProfile();
				platformTag = platformTag + "N";
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
			try {
				Class.forName("com.samsung.util.LCDLight");
				useSamsungProfile();
				platformTag = platformTag + "U";
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
			try {
				if (!System.getProperty("com.sonyericsson.imei").equals("")) {
					useSonyEricssonProfile();
					platformTag = platformTag + "S";
				}
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
			// Name checks come after the class and property probes, so a matching platform name
			// overrides them.
			if (property.toUpperCase().indexOf("LG") == 0) {
				useLgProfile();
				platformTag = platformTag + "L";
			}
			if (property.toUpperCase().indexOf("SONY") == 0) {
				useSonyEricssonProfile();
				platformTag = platformTag + "S";
			}
			if (property.toUpperCase().indexOf("NOKIA") == 0) {
				useNokiaProfile();
				platformTag = platformTag + "N";
			}
			// The same property probe runs again after the name checks, so when the property is
			// set it wins over them.
			try {
				if (!System.getProperty("com.sonyericsson.imei").equals("")) {
					useSonyEricssonProfile();
					platformTag = platformTag + "S";
				}
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
			// If this class exists, its profile overrides every earlier match.
			try {
				Class.forName("javax.microedition.lcdui.Androtest");
				useAndroidProfile();
				platformTag = platformTag + "A";
			} catch (Exception e) {
				platformTag = platformTag + "0";
			}
		}
	}

	/**
	 * Draws the title bar, fading side lines, a 13-line band from rowY1 in two blues, the splash
	 * image and the name and version; rowY1 and splashImage must be set first, which paint does.
	 */
	public void drawSplash(Graphics graphics) {
		PaintWidgets.drawTitleBar(graphics, deviceModel);
		stripeIndex = 0;
		while (stripeIndex < 3) {
			graphics.setColor(255 - stripeIndex * 20,
					255 - stripeIndex * 20, 255 - stripeIndex * 20);
			graphics.drawLine(2 + stripeIndex, 0, 2 + stripeIndex,
					StartupCanvas.screenHeight - 2);
			graphics.drawLine(screenWidth - 3 - stripeIndex, 0,
					screenWidth - 3 - stripeIndex, StartupCanvas.screenHeight - 2);
			stripeIndex++;
		}
		graphics.setColor(0, 0, 255);
		graphics.drawLine(2, rowY1 + 1, screenWidth - 2, rowY1 + 1);
		graphics.drawLine(2, rowY1 + 4, screenWidth - 2, rowY1 + 4);
		graphics.drawLine(2, rowY1 + 5, screenWidth - 2, rowY1 + 5);
		graphics.drawLine(2, rowY1 + 9, screenWidth - 2, rowY1 + 9);
		graphics.drawLine(2, rowY1 + 10, screenWidth - 2, rowY1 + 10);
		graphics.drawLine(2, rowY1 + 11, screenWidth - 2, rowY1 + 11);
		graphics.setColor(128, 128, 255);
		graphics.drawLine(2, rowY1, screenWidth - 2, rowY1);
		graphics.drawLine(2, rowY1 + 2, screenWidth - 2, rowY1 + 2);
		graphics.drawLine(2, rowY1 + 3, screenWidth - 2, rowY1 + 3);
		graphics.drawLine(2, rowY1 + 6, screenWidth - 2, rowY1 + 6);
		graphics.drawLine(2, rowY1 + 7, screenWidth - 2, rowY1 + 7);
		graphics.drawLine(2, rowY1 + 8, screenWidth - 2, rowY1 + 8);
		graphics.drawLine(2, rowY1 + 12, screenWidth - 2, rowY1 + 12);
		// Anchor 3 is HCENTER|VCENTER: the image is centered at a quarter of the width, halfway
		// between rowY1 and the bottom.
		graphics.drawImage(splashImage, screenWidth / 4 - 2,
				(StartupCanvas.screenHeight + rowY1) / 2, 3);
		// The title sits (screenHeight - 80) / 12 above rowY1, which is 20 pixels on a 320-high
		// screen; anchor 17 is HCENTER|TOP.
		PaintWidgets.drawOutlinedLargeBold(graphics, "TallaVex", screenWidth / 2,
				rowY1 - ((StartupCanvas.screenHeight - 80) / 12), 17, 48, 111,
				160, 96, 222, 255);
		// Anchor 24 is RIGHT|TOP, so the version ends 5 pixels from the right edge.
		PaintWidgets.drawOutlinedBold(graphics, UpdateCanvas.version + "." + UpdateCanvas.build,
				screenWidth - 5, rowY1 + PaintWidgets.fontHeightSmall() - ((StartupCanvas.screenHeight - 80) / 12),
				24, 255, 255, 255, 48, 48, 48);
	}

	/**
	 * Returns a copy of the image scaled up two times, each pixel drawn as a
	 * 2x2 block.
	 */
	static Image doubleImage(Image image) {

		// Both images are mutable, which MIDP fills with white; drawing into tmp flattens any
		// transparency, so the result is opaque.
		Image out = Image.createImage(image.getWidth() * 2, image.getHeight() * 2);
		Image tmp = Image.createImage(image.getWidth(), image.getHeight());
		tmp.getGraphics().drawImage(image, 0, 0, Graphics.TOP|Graphics.LEFT);

		int col[] = new int[1], x, y;

		Graphics g = out.getGraphics();

		// Reads one pixel at a time and fills a 2x2 block with it: a 16x16 image becomes 32x32
		// after 256 getRGB and fillRect calls.
		for(y = 0; y < tmp.getHeight(); y++)
			for(x = 0; x < tmp.getWidth(); x++) {
				tmp.getRGB(col, 0, tmp.getWidth(), x, y, 1, 1);
				g.setColor(col[0]);
				g.fillRect(x*2, y*2, 2, 2);
			}

		return out;

	}

	/**
	 * Maps navigation keys and keypad digits to direction codes.
	 */
	static int gameAction(int keyCode) {
		// The returned values equal MIDP Canvas game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6 and
		// FIRE 8. Profile codes are checked first; the profile methods set them all negative, so
		// they can't collide with the digit characters below.
		if (keyCode == AppState.keyDown) {
			return 2;
		}
		if (keyCode == AppState.keyLeft) {
			return 5;
		}
		if (keyCode == AppState.keyLoad) {
			return 1;
		}
		if (keyCode == AppState.keyPick) {
			return 6;
		}
		if (keyCode == AppState.middleSoftKey) {
			return 8;
		}
		// Keypad digits give the same actions: '2' up, '4' left, '6' right, '8' down and '5' fire.
		if (keyCode == '4') {
			return 2;
		}
		if (keyCode == '6') {
			return 5;
		}
		if (keyCode == '2') {
			return 1;
		}
		if (keyCode == '8') {
			return 6;
		}
		if (keyCode == '5') {
			return 8;
		}
		// Any other key returns 1000001, which equals none of these actions.
		return 1000001;
	}

	/**
	 * Recomputes the visible grid for the layout chosen by settings record 7 and recenters the
	 * view; it must run after loadSettings and once screenWidth and screenHeight are final.
	 */
	static void updateLayout() {
		// A zoomed view is first scaled back to unzoomed sizes and centered, then the zoom resets
		// to 1.
		if (AppState.zoom > 1) {
			AppState.gridLeft2 = AppState.gridLeft2 * AppState.zoom;
			AppState.gridBottom = AppState.gridBottom * AppState.zoom;
			AppState.zoom = 1;
			AppState.centerView();
		}
		// On 240x320 with a 14-pixel font, the normal mode gives 232x280, tool mode with margin
		// 232x298 (320 - 8 - 14), and tool mode without margin the full 240x320.
		if (!AppState.inToolMode) {
			AppState.gridLeft2 = (screenWidth - 8) / AppState.zoom;
			AppState.viewWidth = (screenWidth - 8) / AppState.zoom;
			AppState.gridBottom = (StartupCanvas.screenHeight - PaintWidgets.fontHeightSmall() * 2 - 12)
					/ AppState.zoom;
			AppState.viewHeight = (StartupCanvas.screenHeight - PaintWidgets.fontHeightSmall() * 2 - 12)
					/ AppState.zoom;
		} else if (AppState.eraseMode) {
			AppState.gridLeft2 = (screenWidth - 8) / AppState.zoom;
			AppState.viewWidth = AppState.gridLeft2;
			AppState.gridBottom = (StartupCanvas.screenHeight - 8 - PaintWidgets.fontHeightSmall())
					/ AppState.zoom;
			AppState.viewHeight = AppState.gridBottom;
		} else {
			AppState.gridLeft2 = screenWidth / AppState.zoom;
			AppState.viewWidth = AppState.gridLeft2;
			AppState.gridBottom = StartupCanvas.screenHeight / AppState.zoom;
			AppState.viewHeight = AppState.gridBottom;
		}
		AppState.centerView();
	}

	protected void paint(Graphics graphics) {
		// Skips everything else, including the resize check below.
		if (keypadOnly) {
			keypadOnly = false;
			PaintWidgets.drawKeypad(graphics);
			return;
		}
		// Every pass first matches the canvas to the current size, so a resize or rotation reaches
		// AppState before anything is drawn.
		if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight())) {
			AppState.resize(getWidth(), getHeight());
		}
		PaintWidgets.drawKeypad(graphics);
		if (showIntro) {
			// While the intro shows, the size is reread on each paint, so the picture stays
			// centered after a rotation; a missing picture leaves image null, and the drawImage
			// exception is ignored.
			detectPlatform();
			if (deviceModel == "-=Android=-") {
				AppState.toolIndex = 129 - 1;
			}
			Image image = null;
			try {
				image = Image.createImage("/tallavex/bspc.png");
			} catch (IOException eio) {
			}
			screenWidth = getWidth();
			StartupCanvas.screenHeight = getHeight();
			PaintWidgets.screenWidth = screenWidth;
			PaintWidgets.screenHeight = StartupCanvas.screenHeight;
			Font.getFont(0, 1, 8).getHeight();
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, StartupCanvas.screenHeight);
			try {
				graphics.drawImage(image, screenWidth / 2,
						StartupCanvas.screenHeight / 2, 3);
			} catch (Exception ex) {
			}
			// Anchors 17 and 33 are HCENTER|TOP and HCENTER|BOTTOM, putting the prompts 10 pixels
			// from the top and bottom.
			PaintWidgets.drawOutlinedSmall(graphics, "Жми клаву/экран!", screenWidth / 2, 10, 17,
					99, 36, 181, 214, 162, 33);
			PaintWidgets.drawOutlinedSmall(graphics, "Press key or touch!", screenWidth / 2,
					StartupCanvas.screenHeight - 10, 33, 99, 36, 181,
					214, 162, 33);
			return;
		}
		// Runs once. The defaults for activeIndex, brushRadius and lowercaseFlag are set before
		// loadSettings so stored values replace them, and loadSettings must come before
		// updateLayout and the splash image, which read inToolMode, eraseMode and autoScale.
		if (needsInit) {
			needsInit = false;
			AppState.itemHeight = Font.getFont(0, 1, 8).getHeight();
			AppState.fontHeight = Font.getFont(0, 1, 8).getHeight();
			layoutScreen();
			if (deviceModel == "-=Siemens=-") {
				try {
					// The class lookup guards the light call; where the class is absent, the
					// exception skips it.
					Class.forName("com.siemens.mp.game.Light");
					LightControl.lightOn();
				} catch (Exception e) {
				}
			}
			AppState.activeIndex = 15259182;
			AppState.brushRadius = 2;
			if (screenWidth > 170) {
				PaintWidgets.lowercaseFlag = true;
			} else {
				PaintWidgets.lowercaseFlag = false;
			}
			loadSettings();
			updateLayout();
			PaintWidgets.drawKeypad(graphics);
			try {
				splashImage = Image.createImage("/tallavex/krski.png");
				// The base splash image is used unless the screen is wider than 170 with autoScale
				// on, which loads the 64 version; above 340 that version is doubled.
				if (screenWidth > 170 & AppState.autoScale) {
					splashImage = Image.createImage("/tallavex/krski64.png");
					if (screenWidth > 340 & AppState.autoScale) {
						splashImage = StartupCanvas.doubleImage(splashImage);
					}
				}
			} catch (IOException ex) {
			}
			// On a 320-high screen the rows are at 80, 140, 180 and 220.
			rowY1 = (StartupCanvas.screenHeight * 4) / 16;
			rowY2 = (StartupCanvas.screenHeight * 7) / 16;
			rowY3 = (StartupCanvas.screenHeight * 9) / 16;
			rowY4 = (StartupCanvas.screenHeight * 11) / 16;
			drawSplash(graphics);
			// apiType above 0 means FileFacade found a file API; otherwise a two-language message
			// is shown, and the soft keys become exit keys.
			if (FileFacade.apiType > 0) {
				PaintWidgets.drawOutlinedBold(graphics, Strings.getString(1), screenWidth - 4,
						rowY2, 24, 255, 128, 0, 128, 64, 0);
				PaintWidgets.drawOutlinedBold(graphics, "author@tallavex.example", screenWidth - 4,
						rowY3, 24, 48, 111, 160, 96, 222, 255);
				PaintWidgets.drawTextSmall(graphics, "20.04.2014", screenWidth - 4, rowY4,
						24, 64, 64, 64, false);
			} else {
				PaintWidgets.drawOutlinedBold(graphics, "No filesystem", screenWidth - 4,
						rowY2, 24, 255, 0, 0, 0, 0, 0);
				PaintWidgets.drawOutlinedBold(graphics, "Нет файловой", screenWidth - 4,
						rowY3, 24, 255, 0, 0, 0, 0, 0);
				PaintWidgets.drawOutlinedBold(graphics, "системы", screenWidth - 4,
						rowY4, 24, 255, 0, 0, 0, 0, 0);
				menuActive = true;
			}
		}
		if (pendingNotice) {
			pendingNotice = false;
			PaintWidgets.drawTitleBarPlain(graphics, deviceModel);
		}
		// While menuActive, the soft keys offer the two languages or exit; otherwise loading is
		// under way, and the bar spans x 10 to screenWidth - 11 on the bottom small-font row,
		// filled by loadProgress out of progressMax.
		if (menuActive) {
			AppState.setColumnCacheEnabled(false);
			if (FileFacade.apiType > 0) {
				PaintWidgets.drawSoftKeys(graphics, "English", true, "Русский", true);
			} else {
				PaintWidgets.drawSoftKeys(graphics, "Exit", true, "Выход", true);
			}
		} else {
			PaintWidgets.drawProgressBar(graphics, 10, StartupCanvas.screenHeight - PaintWidgets.fontHeightSmall() - 1,
					screenWidth - 11, StartupCanvas.screenHeight - 1,
					progressMax, loadProgress);
		}
	}

	public void pointerReleased(int px, int py) {
		// The key code under the point is sent as a release; a point that maps to 2000000 also
		// requests a one-off keypad-only repaint.
		keyReleased(PaintWidgets.keyFromPoint(px, py));
		if (PaintWidgets.keyFromPoint(px, py) == 2000000) {
			keypadOnly = true;
			repaint();
			serviceRepaints();
		}
	}

	public void pointerPressed(int px, int py) {
		if (showIntro) {
			// Any tap on the intro marks touch use and leaves the intro through keyPressed,
			// wherever it lands.
			introTapped = true;
			keyPressed(0);
		} else {
			keyPressed(PaintWidgets.keyFromPoint(px, py));
			if ((px < AppState.canvasWidth) & (py < AppState.canvasHeight)) {
				// taps on the bottom line act as left soft key, right soft key or fire
				int softKeyTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
				// The strip is the last small-font row of the canvas area: with width 240, taps
				// left of 96 act as the left soft key, right of 192 as the right soft key, and the
				// rest as the middle key; press and release are both sent.
				if ((py >= softKeyTop) & (px < 2 * AppState.canvasWidth / 5)) {
					keyPressed(AppState.leftSoftKey);
					keyReleased(AppState.leftSoftKey);
				} else if ((py >= softKeyTop) & (px > 4 * AppState.canvasWidth / 5)) {
					keyPressed(AppState.rightSoftKey);
					keyReleased(AppState.rightSoftKey);
				} else if (py >= softKeyTop) {
					keyPressed(AppState.middleSoftKey);
					keyReleased(AppState.middleSoftKey);
				}
			}
		}
	}

	public void keyPressed(int i) {
		if (showIntro) {
			// The first key only leaves the intro and is not handled as a command.
			showIntro = false;
			repaint();
			serviceRepaints();
		} else {
			// The keys '1'..'8' each select a key profile by hand and show a notice on the next
			// paint.
			if (menuActive & i == Canvas.KEY_NUM1) {
				useSiemensProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			if (menuActive & i == Canvas.KEY_NUM2) {
				useNewMotorolaProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			if (menuActive & i == Canvas.KEY_NUM3) {
				useSonyEricssonProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			if (menuActive & i == Canvas.KEY_NUM4) {
				useNokiaProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			if (menuActive & i == Canvas.KEY_NUM5) {
				useSamsungProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			if (menuActive & i == Canvas.KEY_NUM6) {
				useLgProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			if (menuActive & i == Canvas.KEY_NUM7) {
				useOldMotorolaProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			if (menuActive & i == Canvas.KEY_NUM8) {
				useAndroidProfile();
				pendingNotice = true;
				repaint();
				serviceRepaints();
			}
			// The right soft key sets language 0 and the left sets 1, but only when a file API
			// exists; without one, both quit. The codes come from the current profile, so a
			// profile picked by hand changes which keys answer here.
			if (menuActive & i == AppState.rightSoftKey) {
				if (FileFacade.apiType > 0) {
					// menuActive goes false first, which stops a second soft key from scheduling
					// another task and switches paint to the progress bar; the task starts 300 ms
					// later.
					menuActive = false;
					Strings.currentLanguage = 0;
					if (!switchPending) {
						switchTask = new DelayedSwitchTask(this);
						timer.schedule(switchTask, 300);
					}
				} else {
					TallaVex.quit();
				}
			}
			if (menuActive & i == AppState.leftSoftKey) {
				if (FileFacade.apiType > 0) {
					menuActive = false;
					Strings.currentLanguage = 1;
					if (!switchPending) {
						switchTask = new DelayedSwitchTask(this);
						timer.schedule(switchTask, 300);
					}
				} else {
					TallaVex.quit();
				}
			}
		}
	}

	/**
	 * Holds the canvas so that the timer thread can run loadImages on it.
	 */
	static class DelayedSwitchTask extends TimerTask {
		private final StartupCanvas owner;

		DelayedSwitchTask(StartupCanvas canvas) {
			owner = canvas;
		}

		public void run() {
			// switchPending is set first so no further task is scheduled; after the images load,
			// isRecording (record 16) picks the help screen in mode 0, otherwise the bit-depth
			// screen.
			switchPending = true;
			owner.loadImages();
			if (AppState.isRecording) {
				HelpCanvas.redraw = true;
				HelpCanvas.mode = 0;
				AppState.showScreen(new HelpCanvas());
			} else {
				AppState.showScreen(new BitDepthCanvas());
			}
		}
	}
}
