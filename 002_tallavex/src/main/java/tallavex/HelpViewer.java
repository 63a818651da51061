/*
 * Full-screen canvas that shows help pages loaded as per-locale resources. In mode 0 it is a
 * screensaver that steps through the pages from the last section offset onward; in other modes it
 * is a reader with a section index. All state is static, so every instance shares it and it
 * survives between visits. Key and pointer handlers only change currentPage, flags and needsRedraw
 * and then request a repaint. paint() does the drawing work: paintPage wraps the page text into
 * textBlock through wrapText, and paintHeader draws those lines.
 */
package tallavex;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpViewer extends Canvas implements CommandListener {

	public HelpViewer() {
		try {
			// A failure to switch to full screen is ignored; paint() still takes its layout from
			// getWidth and getHeight.
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the wrapped lines on screen. paintPage replaces it on every call, and paintHeader and
	 * the scroll handlers read it.
	 */
	static EmptyView textBlock = new EmptyView();
	/**
	 * Set by key handlers and by a size change. While it is true, the next paint rebuilds the
	 * whole page; otherwise paint only handles pending screensaver steps and redraws the text
	 * lines.
	 */
	static boolean needsRedraw = true;
	/**
	 * Total page count parsed from index.txt, cached once indexLoaded is true.
	 */
	static int pageCount = 0;
	static boolean indexLoaded = false;
	static int mode = 0;// 0-screensaver, 1 - external call-Back menu item,
	// 2-external call-Back open widget, 3-external call-Back tool
	static int currentPage = 0;

	/**
	 * Section titles per language, with rows in the same order as localeCodes. Column i names the
	 * section that starts at pageOffsets[i].
	 */
	static final String[][] titles = {
			{ "Вступление", "Возможности", "После запуска", "Создание файла",
					"Открытие файла", "Сохранение файла", "Главное меню",
					"Меню команд", "Рисование", "Инструменты", "Эффекты", "Работа с буфером", "Шрифты",
					"GIF-анимация", "Советы дня" },
			{ "Introduction", "Features", "After launch", "New picture", "Opening picture", "Saving picture",
					"Main menu", "Commands menu", "Painting", "Tools", "Effects", "Clipboard", "Fonts",
					"GIF animation", "Tips of the day" } };
	static final int[][] pageIds = {
			{ 1, 2, 3, 4 },
			{ 5, 6, 7, 8, 9, 10, 11, 12, 13 },
			{ 14, 15, 16, 17, 18 },
			{ 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33 },
			{ 34, 35, 36, 37, 38 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 15, 10, 11, 12, 13, 14 },
			{ 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16 }
			};

	/**
	 * First page number of each of the 15 sections. Page n belongs to section i when
	 * pageOffsets[i] <= n < pageOffsets[i+1]. The last entry, 208, also marks where the
	 * screensaver pages begin.
	 */
	static final int[] pageOffsets = { 0, 4, 6, 19, 21, 34, 40, 80, 104, 124, 143, 172, 189, 200, 208 };
	static String currentText = "";
	static String charTable = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ \u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";

	/**
	 * Resource folder for each language, indexed by Strings.language like the rows of titles.
	 */
	String[] localeCodes = { "ru", "en" };

	static int charPos = 0;
	static int pageChars = 0;
	static int headerHeight = 0;
	static Image headerImage;

	/**
	 * Maps each byte to one character of CharTable.chars at index unsigned(byte) - 32. For
	 * example, byte 65 gives index 33, and byte -1 (255) gives index 223. A byte below 32 gives a
	 * negative index, so substring throws, and the loaders' catch blocks absorb the exception.
	 */
	static String decodeBytes(byte[] fileContent) {
		String resStr = "";
		for (int i = 0; i < fileContent.length; i++)
			resStr += CharTable.chars.substring(unsigned(fileContent[i]) - 32, unsigned(fileContent[i]) - 31);
		return resStr;
	}

	/**
	 * Reads /tallavex/help/<locale>/<n>.txt in one read sized by available(). Any failure,
	 * including a missing resource, yields an empty page.
	 */
	public String loadHelpPage(int pageNumber) {
		String resStr = "";
		try {
			InputStream inputStream = null;
			inputStream = getClass().getResourceAsStream(
					"/tallavex/help/" + localeCodes[Strings.language] + "/" + Integer.toString(pageNumber) + ".txt");
			int size = inputStream.available();
			byte[] fileContent = new byte[size];
			inputStream.read(fileContent, 0, size);
			inputStream.close();
			resStr = decodeBytes(fileContent);
		} catch (Exception e) {
		}
		return resStr;
	}

	/**
	 * Reads index.txt, whose decoded text must be a plain integer, into pageCount once. A missing
	 * file or unparsable text leaves pageCount unchanged, and the next call tries again.
	 * indexLoaded is only ever set to true here, so after Strings.language changes the first
	 * loaded count is still returned.
	 */
	public int loadPageCount() {
		String resStr = "0";
		if (!indexLoaded)
			try {
				InputStream inputStream = null;
				inputStream = this.getClass().getResourceAsStream("/tallavex/help/" + localeCodes[Strings.language] + "/index.txt");
				int size = inputStream.available();
				byte[] fileContent = new byte[size];
				inputStream.read(fileContent, 0, size);
				inputStream.close();
				resStr = decodeBytes(fileContent);
				pageCount = Integer.parseInt(resStr);
				indexLoaded = true;
			} catch (Exception e) {
			}
		;
		return pageCount;
	}

	/**
	 * Maps a signed byte from -128..127 to 0..255; for example, -56 becomes 200.
	 */
	static int unsigned(int a_byte) {
		if (a_byte < 0)
			a_byte = a_byte + 256;
		return a_byte;
	}

	/**
	 * Returns the section title from row 0 of titles whatever the language, so paintPage can
	 * compare it against the same literals. Pages at or past the last offset, and negative pages,
	 * fall back to the last title.
	 */
	static String titleFor(int pageNumber) {
		currentText = "";
		for (int i = 0; i < (pageOffsets.length - 1); i++) {
			if ((((pageOffsets[i] <= pageNumber) & (pageOffsets[i + 1] > pageNumber))))
				currentText = titles[0][i];
		}
		if (currentText == "")
			currentText = titles[0][pageOffsets.length - 1];
		return currentText;
	}

	/**
	 * Same section lookup as titleFor, but in the current language. It also sets charPos to the
	 * 1-based position within the section and pageChars to the section length. Example: page 5
	 * lies in [4, 6), so charPos = 2 and pageChars = 2. In the last section the length comes from
	 * the index, e.g. 220 pages give 220 - 208 + 1 = 13.
	 */
	public String titleAt(int pageNumber) {
		currentText = "";
		for (int i = 0; i < (pageOffsets.length - 1); i++) {
			if ((((pageOffsets[i] <= pageNumber) & (pageOffsets[i + 1] > pageNumber)))) {
				currentText = titles[Strings.language][i];
				charPos = pageNumber - pageOffsets[i] + 1;
				pageChars = pageOffsets[i + 1] - pageOffsets[i];
				break;
			}
		}
		if (currentText == "") {
			currentText = titles[Strings.language][pageOffsets.length - 1];
			charPos = charPos = pageNumber - pageOffsets[pageOffsets.length - 1] + 1;
			pageChars = loadPageCount() - pageOffsets[pageOffsets.length - 1] + 1;
		}
		return currentText;
	}

	/**
	 * Characters after which a line may break; the break character stays on the current line.
	 */
	static String breakChars = " ,;.-";
	/**
	 * Lower-case vowels after which wrapText may hyphenate a word.
	 */
	static String vowels = "аоуыэяёюиеaeiouy";

	/**
	 * Splits text into lines narrower than nameScreenWidth and hands them to stringList with the
	 * number of lines that fit below the header. Each pass takes the longest prefix that fits. It
	 * then moves back to the last break character or hyphenation point and carries the rest into
	 * the next pass. headerImage must be set before this is called.
	 */
	static void wrapText(String originalString, EmptyView stringList) {
		String[] lines = new String[500];
		int linescount = 0;
		int i_0 = 0;
		int i_1 = 0;
		int nameScreenWidth = ColorModel.viewWidth - 10 - PaintUtil.padding * 5;
		String piece_0 = "";
		String piece_string = "";
		Font titleFont = Font.getFont(0, 0, 8);
		String tmpString = originalString;
		String tempstr = "";
		// The header band is the header image height, but at least two text lines; paintHeader
		// uses the same value as the top offset of the text.
		headerHeight = headerImage.getHeight();
		if (headerHeight < (PaintUtil.lineHeight() * 2))
			headerHeight = PaintUtil.lineHeight() * 2;
		// Visible line count. For example, viewHeight 320, line height 20 and a header of 48 give
		// (320 - 40 - 3 - 48) / 20 = 11.
		int count_cut = (ColorModel.viewHeight - PaintUtil.lineHeight() * 2 - 3 - headerHeight) / PaintUtil.lineHeight();
		while (tmpString.length() > 0) {
			// Grows i_0 until the prefix no longer fits, so piece_0 ends as the longest fitting
			// prefix, of length i_0 - 1. If the whole rest fits, the loop stops at i_0 = length +
			// 1 with piece_0 equal to the rest.
			while (PaintUtil.textWidth(tmpString.substring(0, i_0)) < nameScreenWidth) {
				piece_0 = tmpString.substring(0, i_0);
				i_0++;
				if (i_0 > tmpString.length())
					break;
			}
			piece_string = "";
			// Only a cut inside the text needs a break point. When the rest fits, piece_string
			// stays empty and tmpString becomes empty, which ends the outer loop.
			if (i_0 <= tmpString.length()) {
				for (int b = piece_0.length() - 1; b > -1; b--) {
					String cch = piece_0.substring(b, b + 1);
					if (breakChars.indexOf(cch) != -1) {
						piece_string = piece_0.substring(b + 1);
						piece_0 = piece_0.substring(0, b + 1);
						break;
					}
					// hyphenate after a vowel that is not next to a break character
					if ((vowels.indexOf(cch) != -1) && ((((b + 2) < piece_0.length())))
							&& ((breakChars.indexOf(piece_0.substring(b + 2, b + 3)) == -1)) && (((b - 1) > 0))
							&& ((breakChars.indexOf(piece_0.substring(b - 1, b)) == -1))) {
						// The vowel stays on this line followed by "-" and the letters after it
						// move to the next line. This happens only when the vowel has at least two
						// characters before it, at least two after it, and no break character next
						// to that span.
						piece_string = piece_0.substring(b + 1);
						piece_0 = piece_0.substring(0, b + 1) + "-";
						break;
					}
					;
				}
			}
			lines[linescount] = piece_0;
			linescount++;
			// The next pass starts with the carried-over tail, then continues from index i_0 - 1,
			// the first character that did not fit.
			tmpString = piece_string
					+ tmpString.substring(i_0 - 1, tmpString.length());
			i_0 = 0;
		}

		// Copies the used part of the 500-slot buffer, so setLines receives exactly linescount
		// lines.
		String[] lines1 = new String[linescount];
		for (int c = 0; c < linescount; c++)
			lines1[c] = lines[c];
		PaintUtil.setLines(stringList, lines1, count_cut);
	}

	/**
	 * Number of screensaver pages: the pages from the last section offset (208) up to the index
	 * count.
	 */
	public int lastPageIndex() {
		return loadPageCount() - pageOffsets[pageOffsets.length - 1];
	}

	public void paintRandomPage(Graphics g) {
		Random r = new Random();
		// Picks a page in 0..lastPageIndex()-1; for example, 220 indexed pages give 12 choices.
		// The modulus needs lastPageIndex() to be above zero.
		currentPage = Math.abs(r.nextInt()) % (lastPageIndex());
		paintPage(g, currentPage);
	}

	public void paintNextPage(Graphics g) {
		currentPage++;
		// Wraps to the first screensaver page after the last one.
		if (currentPage >= lastPageIndex())
			currentPage = 0;
		paintPage(g, currentPage);

	}

	/**
	 * In mode 0 this draws a screensaver page with its counter. Otherwise it draws the section
	 * index when currentPage is -1, or else a reading page with a section icon, the section title
	 * and the position within the section.
	 */
	public void paintPage(Graphics g, int pageNumber) {
		textBlock = new EmptyView();// clean
		if (mode == 0) {
			// This is screen saver mode

			PaintUtil.drawTitle(g, Strings.get(504));
			PaintUtil.drawSoftKeys(g, Strings.get(619), true, Strings.get(620), true, Strings.get(621), true);
			// Screensaver page numbers are relative, so the file read is the last offset plus
			// pageNumber; for example, page 3 loads 211.txt.
			wrapText(loadHelpPage(pageOffsets[pageOffsets.length - 1] + pageNumber), textBlock);
			g.drawImage(headerImage, 4, PaintUtil.lineHeight() + 3, 20);
			PaintUtil.drawShadowText(g, Strings.get(618), PaintUtil.rightEdge - 2, PaintUtil.lineHeight() + 3, 0x18, 0, 0, 0, 0xFF, 0xFF, 0);
			PaintUtil.drawShadowText(g, Integer.toString(pageNumber + 1) + "/" + Integer.toString(lastPageIndex()), PaintUtil.rightEdge - 2, PaintUtil.lineHeight() * 2 + 3, 0x18, 0, 0, 0, 0xFF, 0xFF, 0);
		}
		if (mode > 0) {
			if (currentPage == -1) {
				PaintUtil.drawTitle(g, Strings.get(504) + ":" + Strings.get(626));
				PaintUtil.drawSoftKeys(g, Strings.get(2), true, Strings.get(240), true);
				// The index lists the current language's section titles as selectable lines. It
				// uses the same visible-line formula as wrapText, but with the raw header image
				// height.
				int count_cut = (ColorModel.viewHeight - PaintUtil.lineHeight() * 2 - 3 - headerImage.getHeight()) / PaintUtil.lineHeight();
				PaintUtil.setLines(textBlock, titles[Strings.language], count_cut);
				g.drawImage(ImageBank.images[1], 4, PaintUtil.lineHeight() + 3, 20);
				PaintUtil.drawShadowText(g, Strings.get(627), PaintUtil.rightEdge - 2, PaintUtil.lineHeight() / 2 + 2 + ImageBank.images[1].getHeight() / 2,
						0x18, 0, 0, 0, 0xFF, 0xFF, 0);
			} else {
				PaintUtil.drawTitle(g, Strings.get(504) + " "
						+ Integer.toString(pageNumber + 1) + "/"
						+ Integer.toString(loadPageCount()));
				wrapText(loadHelpPage(pageNumber), textBlock);
				// Default icon, which the chain below overrides per section. The == tests compare
				// against the same interned literals that titleFor returns from titles[0], so they
				// match in either display language.
				Image headerImage_0 = ImageBank.images[1];
				String title_0 = titleFor(currentPage);
				if (title_0 == "Вступление") {
					headerImage_0 = headerImage;
				};
				if (title_0 == "Возможности") {
					headerImage_0 = AppState.menuImage;
				};
				if (title_0 == "После запуска") {
					headerImage_0 = AppState.menuImage;
				};
				if (title_0 == "Создание файла") {
					headerImage_0 = Icons.images[0];
				};
				if (title_0 == "Открытие файла") {
					headerImage_0 = Icons.images[1];
				};
				if (title_0 == "Сохранение файла") {
					headerImage_0 = Icons.images[2];
				};
				if (title_0 == "Главное меню") {
					headerImage_0 = AppState.menuImage;
				};
				if (title_0 == "Меню команд") {
					headerImage_0 = AppState.menuImage;
				};
				if (title_0 == "Рисование") {
					headerImage_0 = Icons.images[3];
				};
				if (title_0 == "Инструменты") {
					headerImage_0 = Icons.images[3];
				};
				if (title_0 == "Эффекты") {
					headerImage_0 = Icons.images[3];
				};
				if (title_0 == "Работа с буфером") {
					headerImage_0 = Icons.images[3];
				};
				if (title_0 == "Шрифты") {
					headerImage_0 = Icons.images[3];
				};
				if (title_0 == "GIF-анимация") {
					headerImage_0 = Icons.images[3];
				};
				if (title_0 == "Советы дня") {
					headerImage_0 = headerImage;
				}
				// Must run after titleFor, because it overwrites currentText and sets charPos and
				// pageChars for the counter drawn below.
				String title = titleAt(pageNumber);
				g.drawImage(headerImage_0, 4, PaintUtil.lineHeight() + 3, 20);
				PaintUtil.drawShadowText(g, title, PaintUtil.rightEdge - 2, PaintUtil.lineHeight() + 3, 0x18, 0, 0, 0, 0xFF, 0xFF, 0);
				PaintUtil.drawShadowText(g, Integer.toString(charPos) + "/" + Integer.toString(pageChars), PaintUtil.rightEdge - 2,
						PaintUtil.lineHeight() * 2 + 3, 0x18, 0, 0, 0, 0xFF, 0xFF, 0);

				PaintUtil.drawSoftKeys(g, Strings.get(2), true, Strings.get(626), true, Strings.get(468), true);
			}
		}
	}

	/**
	 * Draws the wrapped text lines below the title line and the header band. Each paint calls it
	 * unless a clear is pending.
	 */
	static void paintHeader(Graphics g) {
		PaintUtil.drawLines(g, textBlock, PaintUtil.lineHeight() + headerHeight);
	}

	/**
	 * Set by keyPressed and consumed by the next paint: prevRequested steps to the following page
	 * in order, and nextRequested jumps to a random page.
	 */
	static boolean prevRequested = false;
	static boolean nextRequested = false;

	// ================== Event handler
	private void init() throws Exception {
		setCommandListener(this);

	};

	public void commandAction(Command c, Displayable s) {
		
	};

	/**
	 * A held key scrolls the text, and a repaint is issued only when scroll reports a change.
	 */
	public void keyRepeated(int keyCode) {
		if (PaintUtil.scroll(textBlock, AppState.gameAction(keyCode)))
			repaint();
	};

	/**
	 * Code 2000000 from pointerToKey requests a clear, so the next paint draws only the
	 * background.
	 */
	public void pointerReleased(int x, int y) {
		keyReleased(PaintUtil.pointerToKey(x, y));

		if (PaintUtil.pointerToKey(x, y) == 2000000) {
			AppState.clearRequested = true;
			repaint();
			serviceRepaints();
		}

	};

	/**
	 * Besides the mapped key, a tap in the bottom line band acts as a soft key. The left two
	 * fifths act as the left soft key, the right fifth as the right soft key, and the rest as the
	 * centre key. With width 240, x < 96 is left and x > 192 is right.
	 */
	public void pointerPressed(int x, int y) {
		keyPressed(PaintUtil.pointerToKey(x, y));
		if ((x < ColorModel.viewWidth) & (y < ColorModel.viewHeight)) {
			int cornerY = ColorModel.viewHeight - PaintUtil.lineHeight();
			if ((y >= cornerY) & (x < 2 * ColorModel.viewWidth / 5)) {
				keyPressed(ColorModel.keyLeftSoft);
				keyReleased(ColorModel.keyLeftSoft);
			} else if ((y >= cornerY) & (x > 4 * ColorModel.viewWidth / 5)) {
				keyPressed(ColorModel.keyRightSoft);
				keyReleased(ColorModel.keyRightSoft);
			} else if (y >= cornerY) {
				keyPressed(ColorModel.keyCenter);
				keyReleased(ColorModel.keyCenter);
			}
		}

	};

	public void keyPressed(int keyCode) {
		// Scrolling is tried first for every key, so one key can both scroll the text and trigger
		// an action below.
		if (PaintUtil.scroll(textBlock, AppState.gameAction(keyCode))) {
			repaint();
			serviceRepaints();
		}
		;
		// Screensaver mode
		if (mode == 0) {
			// In screensaver mode, left soft or back shows the next page in order and centre shows
			// a random page, both through flags that paint handles.
			if ((keyCode == ColorModel.keyLeftSoft) | (keyCode == ColorModel.keyBack)) {
				prevRequested = true;
				repaint();
				serviceRepaints();
			}
			;

			if (keyCode == ColorModel.keyCenter) {
				nextRequested = true;
				repaint();
				serviceRepaints();
			}
			;
			if (keyCode == ColorModel.keyRightSoft) {
				
				// Right soft leaves for the help menu. Setting currentPage to -1 makes the next
				// reader view open at the section index.
				currentPage = -1;
				ColorModel.show(new HelpMenu());
				return;
			}
			;
		}
		if (mode > 0) {

			// currentPage -1 means the section index; any other value is the page being read.
			if (currentPage == -1) {
				// index mode
				if ((keyCode == ColorModel.keyLeftSoft) | (keyCode == ColorModel.keyBack)) {
					// mode selects the return screen: 1 the main canvas, 2 the open screen, 3 the
					// tool grid. Any other mode stays here.
					if (mode == 1) {
						ColorModel.refreshMain = true;
						ColorModel.show(TallaVex.canvas);
						return;
					}
					;

					if (mode == 2) {
						ColorModel.show(new OpenScreen());
						return;
					}
					;

					if (mode == 3) {
						ColorModel.show(new ToolGridCanvas());
						return;
					}
					;

				}
				;
				// Centre or right soft opens the chosen section at its first page; for example,
				// the third title opens page pageOffsets[2] = 6.
				if ((keyCode == ColorModel.keyCenter) | (keyCode == ColorModel.keyRightSoft)) {
					// go to the first page of the selected section
					currentPage = pageOffsets[PaintUtil
							.selectedIndex(textBlock)];
					needsRedraw = true;
					this.repaint();
					this.serviceRepaints();
				}
			} else {
				// reading mode

				if ((AppState.gameAction(keyCode) == 5)
						| (keyCode == ColorModel.keyRightSoft)) {
					// Moving past the last indexed page wraps to page 0; the previous-page branch
					// below wraps the other way.
					currentPage++;
					if (currentPage > loadPageCount() - 1)
						currentPage = 0;
					needsRedraw = true;
					this.repaint();
					this.serviceRepaints();
				}

				;

				if ((AppState.gameAction(keyCode) == 2)) {
					currentPage--;
					if (currentPage < 0)
						currentPage = loadPageCount() - 1;
					needsRedraw = true;
					this.repaint();
					this.serviceRepaints();
				}

				;

				if ((keyCode == ColorModel.keyLeftSoft) | (keyCode == ColorModel.keyBack)) {
					if (mode == 1) {
						ColorModel.refreshMain = true;
						ColorModel.show(TallaVex.canvas);
						return;
					}
					;

					if (mode == 2) {
						ColorModel.show(new OpenScreen());
						return;
					}
					;

					if (mode == 3) {
						ColorModel.show(new ToolGridCanvas());
						return;
					}
					;
				}
				;
				// Centre returns from reading to the section index.
				if (keyCode == ColorModel.keyCenter) {
					currentPage = -1;
					needsRedraw = true;
					this.repaint();
					this.serviceRepaints();
				}
				;

			}
		}

	};

	/**
	 * A pending clear draws only the background. Otherwise a size change resizes the model and
	 * forces a full redraw. A full redraw paints a random screensaver page or the current page;
	 * other paints only handle pending screensaver steps and redraw the text lines.
	 */
	protected void paint(Graphics g) {
		if (AppState.clearRequested) {
			AppState.clearRequested = false;
			PaintUtil.drawBackground(g);
			return;
		}
		;
		// resize canvas
		if ((ColorModel.lastWidth != getWidth())
				| (ColorModel.lastHeight != getHeight())) {
			ColorModel.resize(getWidth(), getHeight());
			needsRedraw = true;
		}
		;
		PaintUtil.drawBackground(g);
		if (needsRedraw) {
			needsRedraw = false;
			if (mode == 0) {
				paintRandomPage(g);
				paintHeader(g);
			}
			;
			if (mode > 0) {
				paintPage(g, currentPage);
				paintHeader(g);
			}
			;

		} else {
			if (mode == 0) {
				if (prevRequested) {
					prevRequested = false;
					paintNextPage(g);
				}
				;
				if (nextRequested) {
					nextRequested = false;
					paintRandomPage(g);
				}
				;
				paintHeader(g);
			}
			;

			if (mode > 0) {
				paintHeader(g);
			}
			;
		}

	};

}
