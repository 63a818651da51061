/*
 * Shows help text pages read from JAR resources, in two views chosen by the static mode: mode 0
 * steps through the tip pages after the last section start, and modes above 0 page through every
 * help page or a list of section titles. paint drives the drawing: it calls drawPage, which loads
 * a page with loadPage, turns its bytes into text with decodeText, splits that into screen lines
 * with wrapText into the shared textBlock list, and draws the header, and drawTextBlock then
 * renders the list. Key and pointer handlers change cursor or set request flags and then repaint.
 * A held key starts a Timer whose RepeatTask replays it, waiting on paintDone so each replay
 * follows a finished paint.
 */
package tallavex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// File: tallavex/HelpCanvas.java
/*
 * Help system canvas - displays help pages with navigation
 *
 * Mode 0:
 * - Shows the pages after the last section start (tips of the day),
 *   a random one at first, then the next one or another random one
 * - Right soft key opens BitDepthCanvas
 *
 * Mode > 0:
 * - Browses all help pages, showing the section title and the page
 *   number within the section
 * - cursor == -1 shows the list of section titles; selecting one jumps
 *   to the first page of that section
 * - The left soft key returns to the screen chosen by the mode (1..3)
 *
 * Data structure:
 * - sectionStarts holds the first page of every section
 * - Section for page N: the section where start<=N<next start, else the last one
 *
 * Help pages are .txt files in JAR resources under /tallavex/help/<language>/,
 * one byte per character, decoded using the BitmapFont character set
 */
public class HelpCanvas extends Canvas implements CommandListener {

    /**
     * Line list that wrapText fills and drawTextBlock draws; drawPage replaces it for each page,
     * and the key handlers scroll it through PaintWidgets.listHandleKey.
     */
    static DirEntries textBlock = new DirEntries();
    /**
     * When true, the next paint rebuilds the whole page; when false, paint only redraws textBlock
     * or serves a pending next or random request.
     */
    static boolean redraw = true;
    /**
     * Cached from index.txt; pageCountLoaded becomes true only after a successful parse, so a
     * failed read is retried on the next call.
     */
    static int pageCount = 0;
    static boolean pageCountLoaded = false;
    /**
     * 0 selects the tips view; 1, 2 and 3 choose the screen the left soft key returns to. Being
     * static, it keeps its value from one HelpCanvas to the next.
     */
    static int mode = 0;
    /**
     * Zero-based page: in mode 0 an offset into the tip pages, in other modes an absolute page
     * number; -1 means the section list is showing.
     */
    static int cursor = 0;

    static String wordBreakChars = " ,;.-";
    static String vowels = "\u0430\u043E\u0443\u044B\u044D\u044F\u0451\u044E\u0438\u0435aeiouy";

    /**
     * Row 1 holds English titles; rows are picked by Strings.currentLanguage and columns line up
     * entry for entry with sectionStarts. Row 0 is also compared against in drawPage to choose the
     * page icon.
     */
    static final String sectionTitles[][] = {{"\u0412\u0441\u0442\u0443\u043F\u043B\u0435\u043D\u0438\u0435","\u0412\u043E\u0437\u043C\u043E\u0436\u043D\u043E\u0441\u0442\u0438","\u041F\u043E\u0441\u043B\u0435 \u0437\u0430\u043F\u0443\u0441\u043A\u0430","\u0421\u043E\u0437\u0434\u0430\u043D\u0438\u0435 \u0444\u0430\u0439\u043B\u0430","\u041E\u0442\u043A\u0440\u044B\u0442\u0438\u0435 \u0444\u0430\u0439\u043B\u0430","\u0421\u043E\u0445\u0440\u0430\u043D\u0435\u043D\u0438\u0435 \u0444\u0430\u0439\u043B\u0430","\u0413\u043B\u0430\u0432\u043D\u043E\u0435 \u043C\u0435\u043D\u044E","\u041C\u0435\u043D\u044E \u043A\u043E\u043C\u0430\u043D\u0434","\u0420\u0438\u0441\u043E\u0432\u0430\u043D\u0438\u0435","\u0418\u043D\u0441\u0442\u0440\u0443\u043C\u0435\u043D\u0442\u044B","\u042D\u0444\u0444\u0435\u043A\u0442\u044B","\u0420\u0430\u0431\u043E\u0442\u0430 \u0441 \u0431\u0443\u0444\u0435\u0440\u043E\u043C","\u0428\u0440\u0438\u0444\u0442\u044B","GIF-\u0430\u043D\u0438\u043C\u0430\u0446\u0438\u044F","\u0421\u043E\u0432\u0435\u0442\u044B \u0434\u043D\u044F"},{"Introduction","Features","After launch","New picture","Opening picture","Saving picture","Main menu","Commands menu","Painting","Tools","Effects","Clipboard","Fonts","GIF animation","Tips of the day"}};
    static final int sectionPages[][] = {{1,2,3,4},{5,6,7,8,9,10,11,12,13},{14,15,16,17,18},{19,20,21,22,23,24,25,26,27,28,29,30,31,32,33},{34,35,36,37,38},{1,2,3,4,5,6,7,8,9,10,12,13,14,15,16,17,18,19,20,21,22,23},{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15},{1,2,3,4,5,6,7,8,9,15,10,11,12,13,14},{16,17,18,19,20,21,22,23,24,25,26,27,28},{1,2,3,4,5,6,7,8,9,10,12,13,14,15,16}};
    /**
     * Ascending first page of each section: a page belongs to entry i when sectionStarts[i] <=
     * page < sectionStarts[i+1], and any page at or past 217 falls in the last section, whose
     * pages are the mode 0 tips.
     */
    static final int[] sectionStarts = {
            0,
            4,
            6,
            19,
            21,
            34,
            40,
            80,
            104,
            133,
            152,
            181,
            198,
            209,
            217
    };
    static String currentTitle;static { currentTitle=""; }

    // charTable = character map for byte codes 32..255 (Latin and Cyrillic)
    static String charTable = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~".concat(" \u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F\u0452\u2018\u2019\u201C\u201D\u2022\u2013\u2014\u0098\u2122\u0459\u203A\u045A\u045C\u045B\u045F\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456\u0491\u2561\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044A\u044B\u044C\u044D\u044E\u044F");

    /**
     * Indexed by Strings.currentLanguage to name the resource folder of the help texts.
     */
    String languages[]={"ru","en"};
    /**
     * Both set by getSectionTitle and drawn by drawPage as "pageInSection/pagesInSection".
     */
    static int pageInSection=0;
    static int pagesInSection=0;
    /**
     * Set by wrapText to the larger of the icon height and two small-font lines; drawTextBlock
     * places the text below it.
     */
    static int titleHeight=0;
    static Image iconImage;
    /**
     * Set by keyPressed in mode 0 and consumed by the next paint that is not a full redraw.
     */
    static boolean nextRequested = false;
    static boolean randomRequested = false;

    Timer repeatTimer;
    RepeatTask repeatTask;
    /**
     * The key that RepeatTask keeps replaying while a key is held.
     */
    static int lastKeyCode;static { lastKeyCode=0; }
    /**
     * Set at the end of every paint and cleared by RepeatTask before it replays, so at most one
     * replay runs per finished paint.
     */
    static boolean paintDone=false;

    /**
     * Guards against starting a second timer while one runs; repeatTicks counts timer ticks since
     * the hold began.
     */
    static boolean keyHeld=false;
    static int repeatTicks;

    public HelpCanvas() {
        try {
            // A failure to enter full screen is ignored so that construction still reaches
            // initListener.
            setFullScreenMode(true);
        }
        catch(Exception ex) {
        }
        try {
            initListener();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each byte, taken as unsigned, picks the character at its value minus 32 in
     * BitmapFont.charset, so byte 65 reads position 33 and byte -1 (255) reads position 223. A
     * byte below 32 gives a negative index and throws, which loadPage turns into an empty page.
     */
    static String decodeText(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; i++)
            result = result + BitmapFont.charset.substring(unsignedByte(data[i]) - 32, unsignedByte(data[i]) - 31);
        return result;
    }

    /**
     * Reads /tallavex/help/<language>/<pageNum>.txt. A missing resource or any read or decode
     * error yields an empty string instead of an exception.
     */
    public String loadPage(int pageNum) {
        String result = "";
        try {
            InputStream is = null;
            is = getClass().getResourceAsStream("/tallavex/help/" + languages[Strings.currentLanguage] + "/" + Integer.toString(pageNum)+".txt");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Copies the stream one byte at a time until read returns -1.
            for (int b = is.read(); b != -1; b = is.read()) data.write(b);
            is.close();
            result = decodeText(data.toByteArray());
        }
        catch(Exception ex1) {
        }
        return result;
    }

    public int getPageCount() {
        String result = "0";
        // Once loaded, later calls skip the resource and return the cached count.
        if (!pageCountLoaded) {
            try {
                InputStream is = null;
                is = getClass().getResourceAsStream("/tallavex/help/" + languages[Strings.currentLanguage] + "/index.txt");
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (int b = is.read(); b != -1; b = is.read()) data.write(b);
                is.close();
                result = decodeText(data.toByteArray());
                // If parseInt fails, pageCount keeps its old value and pageCountLoaded stays
                // false.
                pageCount=Integer.parseInt(result);
                pageCountLoaded = true;
            }
            catch(Exception ex1) {
            }
        }
        return pageCount;
    }

    // unsignedByte = convert signed byte to unsigned (add 256 if negative)
    static int unsignedByte(int value) {
        int result = value;
        if (result < 0) result += 256;
        return result;
    }

    /**
     * Same range lookup as getSectionTitle, but always in row 0 and without touching the page
     * counters; drawPage uses it only to choose the icon. Example: page 25 lies in 21..33, so
     * entry 4 of row 0 is returned.
     */
    static String getSectionTitleRu(int pageNum) {
        currentTitle = "";
        for (int i = 0; i < sectionStarts.length - 1; i++) {
            if ((sectionStarts[i] <= pageNum) & (sectionStarts[i + 1] > pageNum))
                currentTitle = sectionTitles[0][i];
        }
        // The == test matches because currentTitle is set to the literal "" above and otherwise
        // only to array entries, and equal literals are the same interned object.
        if (currentTitle == "")
            currentTitle = sectionTitles[0][sectionStarts.length - 1];
        return currentTitle;
    }

    /**
     * Returns the title in the current language and sets the page counters. Example: page 25 falls
     * in 21 <= 25 < 34, entry 4, so pageInSection is 5 and pagesInSection is 34 - 21 = 13.
     */
    public String getSectionTitle(int pageNum) {
        currentTitle = "";
        for (int i = 0; i < sectionStarts.length - 1; i++) {
            if ((sectionStarts[i] <= pageNum) & (sectionStarts[i + 1] > pageNum)) {
                currentTitle = sectionTitles[Strings.currentLanguage][i];
                pageInSection = (pageNum - sectionStarts[i]) + 1;
                pagesInSection = sectionStarts[i + 1] - sectionStarts[i];
                break;
            }
        }
        // Pages past the second-last start use the last section. Example: page 220 with pageCount
        // 230 gives pageInSection 220 - 217 + 1 = 4 and pagesInSection 230 - 217 + 1 = 14.
        if (currentTitle == "") {
            currentTitle = sectionTitles[Strings.currentLanguage][sectionStarts.length - 1];
            pageInSection = pageInSection = (pageNum - sectionStarts[sectionStarts.length - 1]) + 1;
            pagesInSection = getPageCount() - sectionStarts[sectionStarts.length - 1] + 1;
        }
        return currentTitle;
    }

    // wordBreakChars = " ,;.-" -- characters that end a word (can break lines after)
    // vowels = "аоуыэяёюие" + "aeiouy" -- used for word hyphenation rules
    static void wrapText(String text, DirEntries pageLines) {
        String[] displayLines = new String[500];
        int lineCount = 0;
        int charIndex = 0;
        int testWidth = 0;
        int breakPoint = 0;
        // Example: a canvas width of 240 with dialogInt 2 gives 240 - 10 - 10 = 220 pixels.
        int maxLineWidth = (AppState.canvasWidth - 10) - (PaintWidgets.dialogInt * 5);
        String currentLine = "";
        String overflow = "";
        String remaining = "";

        Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
        remaining = text;
        overflow = "";
        int dirBottom;
        // iconImage must already be loaded, since its height is read here.
        HelpCanvas.titleHeight = iconImage.getHeight();
        if (HelpCanvas.titleHeight < (PaintWidgets.fontHeightSmall() * 2))
            HelpCanvas.titleHeight = PaintWidgets.fontHeightSmall() * 2;
        dirBottom = PaintWidgets.fontHeightSmall()*2+3;
        // Example: canvas height 320, font height 16 and titleHeight 32 give (320 - 35 - 32) / 16
        // = 15 visible lines.
        int linesPerPage=(AppState.canvasHeight-dirBottom-HelpCanvas.titleHeight)/PaintWidgets.fontHeightSmall();
        while (remaining.length() > 0) {
            // Grows the prefix one character at a time. On exit currentLine is the longest prefix
            // that measured narrower than maxLineWidth, testWidth is one past its length, and
            // testWidth exceeds the remainder's length only when the whole remainder fits.
            while (PaintWidgets.stringWidthSmall(remaining.substring(0, testWidth)) < maxLineWidth) {
                currentLine = remaining.substring(0, testWidth);
                testWidth++;
                if (testWidth > remaining.length()) break;
            }

            overflow = "";
            // Only an overflowing line is split again. The scan runs right to left and stops at
            // the first break character, which stays at the line end, or at a vowel where a hyphen
            // may go; if neither is found, the line is cut at the measured prefix.
            if (testWidth <= remaining.length()) {
                for (charIndex = currentLine.length() - 1; charIndex > -1; charIndex--) {
                    breakPoint = charIndex;
                    String testChar = currentLine.substring(breakPoint, breakPoint + 1);
                    if (wordBreakChars.indexOf(testChar) != -1) {
                        overflow = currentLine.substring(breakPoint + 1);
                        currentLine = currentLine.substring(0, breakPoint + 1);
                        break;
                    }
                    // A hyphen follows the vowel only when two or more characters come after it,
                    // the character two places on is not a break character, and the one before is
                    // neither a break character nor at index 0. Example: "abcdefgh" is scanned
                    // from 'h' back to the vowel 'e' at index 4, 'g' and 'd' pass the checks, so
                    // the line becomes "abcde-" and "fgh" carries over.
                    if ((vowels.indexOf(testChar) != -1) && (breakPoint + 2 < currentLine.length())) {
                        if ((wordBreakChars.indexOf(currentLine.substring(breakPoint + 2, breakPoint + 3)) == -1) && (breakPoint - 1 > 0) && (wordBreakChars.indexOf(currentLine.substring(breakPoint - 1, breakPoint)) == -1)) {
                            overflow = currentLine.substring(breakPoint + 1);
                            currentLine = currentLine.substring(0, breakPoint + 1) + "-";
                            break;
                        }
                    }
                }
            }
            displayLines[lineCount] = currentLine;
            lineCount++;
            // The carried-over piece goes back in front of the rest; substring(testWidth - 1)
            // starts right after the measured prefix, so no character is dropped or repeated. When
            // the whole remainder fitted, testWidth - 1 equals its length, remaining becomes empty
            // and the loop ends.
            remaining = overflow + remaining.substring(testWidth - 1, remaining.length());
            testWidth = 0;
        }
        // Copies only the filled slots of the 500-line buffer.
        String[] trimmedLines = new String[lineCount];
        for (int ctr2 = 0; ctr2 < lineCount; ctr2++)
            trimmedLines[ctr2] = displayLines[ctr2];
        PaintWidgets.setListItems(pageLines, trimmedLines, linesPerPage);
    }

    /**
     * Number of tip pages: pageCount - 217, unlike getSectionTitle, which adds 1 for the last
     * section.
     */
    public int getLastSectionPageCount() {
        return getPageCount() - sectionStarts[sectionStarts.length - 1];
    }

    public void showRandomPage(Graphics g) {
        Random rndGen = new Random();
        int rndInt = 0;
        rndInt = rndGen.nextInt();
        // Example: with 10 tips and nextInt giving -37, cursor becomes 37 % 10 = 7, and drawPage
        // loads page 217 + 7.
        cursor = Math.abs(rndInt) % getLastSectionPageCount();
        drawPage(g, cursor);
    }

    public void showNextPage(Graphics g) {
        cursor++;
        // Wraps from the last tip back to the first.
        if (cursor >= getLastSectionPageCount()) cursor = 0;
        drawPage(g, cursor);
    }

    /**
     * In mode 0 draws the tip header and loads a tip; in modes above 0 draws either the section
     * list (cursor -1) or page pageNum with its section title and counter. Each call starts a new
     * textBlock.
     */
    public void drawPage(Graphics g, int pageNum) {
        textBlock = new DirEntries();
        if (mode == 0) {
            PaintWidgets.drawTitleBar(g, Strings.getString(504));
            PaintWidgets.drawSoftKeysThree(g, Strings.getString(619), true, Strings.getString(620), true, Strings.getString(621), true);
            // Tips are counted from the last section start, so pageNum 3 reads resource 220.txt.
            wrapText(loadPage(sectionStarts[sectionStarts.length - 1] + pageNum), HelpCanvas.textBlock);
            g.drawImage(iconImage, 4, PaintWidgets.fontHeightSmall() + 3, Graphics.LEFT | Graphics.TOP);
            PaintWidgets.drawOutlinedBold(g, Strings.getString(618), PaintWidgets.screenWidth - 2, PaintWidgets.fontHeightSmall() + 3, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, 255, 255, 0);
            PaintWidgets.drawOutlinedBold(g, Integer.toString(pageNum + 1) + "/" + Integer.toString(getLastSectionPageCount()), PaintWidgets.screenWidth - 2, PaintWidgets.fontHeightSmall() * 2 + 3, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, 255, 255, 0);
        }
        if (mode > 0) {
            if (cursor == -1) {
                PaintWidgets.drawTitleBar(g, Strings.getString(504) + ":" + Strings.getString(626));
                PaintWidgets.drawSoftKeys(g, Strings.getString(2), true, Strings.getString(240), true);
                int dirBottom;
                dirBottom = PaintWidgets.fontHeightSmall()*2+3;
                // This list view subtracts the icon height directly, not titleHeight.
                int linesPerPage = (AppState.canvasHeight-dirBottom-iconImage.getHeight()) / PaintWidgets.fontHeightSmall();
                // The rows are the section titles of the current language; keyPressed maps the
                // selected row index straight into sectionStarts.
                PaintWidgets.setListItems(HelpCanvas.textBlock, sectionTitles[Strings.currentLanguage], linesPerPage);
                g.drawImage(Alerts.icons[1], 4, PaintWidgets.fontHeightSmall() + 3, Graphics.LEFT | Graphics.TOP);
                PaintWidgets.drawOutlinedBold(g, Strings.getString(627), PaintWidgets.screenWidth - 2, (PaintWidgets.fontHeightSmall() / 2) + 2 + (Alerts.icons[1].getHeight() / 2), Graphics.RIGHT | Graphics.TOP, 0, 0, 0, 255, 255, 0);
            }
            else {
                PaintWidgets.drawTitleBar(g, Strings.getString(504) + " " + Integer.toString(pageNum + 1) + "/" + Integer.toString(getPageCount()));
                wrapText(loadPage(pageNum), textBlock);
                Image pageIcon = Alerts.icons[1];
                // The icon is chosen from the row 0 title whatever the language, so the
                // comparisons below hold in English too; == matches because getSectionTitleRu
                // returns these same interned constants. It looks up cursor, which equals pageNum
                // when paint calls this method.
                String title = getSectionTitleRu(cursor);
                if (title == "\u0412\u0441\u0442\u0443\u043F\u043B\u0435\u043D\u0438\u0435") pageIcon = iconImage;
                if (title == "\u0412\u043E\u0437\u043C\u043E\u0436\u043D\u043E\u0441\u0442\u0438") pageIcon = StartupCanvas.splashImage;
                if (title == "\u041F\u043E\u0441\u043B\u0435 \u0437\u0430\u043F\u0443\u0441\u043A\u0430") pageIcon = StartupCanvas.splashImage;
                if (title == "\u0421\u043E\u0437\u0434\u0430\u043D\u0438\u0435 \u0444\u0430\u0439\u043B\u0430") pageIcon = IconSet.icons[0];
                if (title == "\u041E\u0442\u043A\u0440\u044B\u0442\u0438\u0435 \u0444\u0430\u0439\u043B\u0430") pageIcon = IconSet.icons[1];
                if (title == "\u0421\u043E\u0445\u0440\u0430\u043D\u0435\u043D\u0438\u0435 \u0444\u0430\u0439\u043B\u0430") pageIcon = IconSet.icons[2];
                if (title == "\u0413\u043B\u0430\u0432\u043D\u043E\u0435 \u043C\u0435\u043D\u044E") pageIcon = StartupCanvas.splashImage;
                if (title == "\u041C\u0435\u043D\u044E \u043A\u043E\u043C\u0430\u043D\u0434") pageIcon = StartupCanvas.splashImage;
                if (title == "\u0420\u0438\u0441\u043E\u0432\u0430\u043D\u0438\u0435") pageIcon = IconSet.icons[3];
                if (title == "\u0418\u043D\u0441\u0442\u0440\u0443\u043C\u0435\u043D\u0442\u044B") pageIcon = IconSet.icons[3];
                if (title == "\u042D\u0444\u0444\u0435\u043A\u0442\u044B") pageIcon = IconSet.icons[3];
                if (title == "\u0420\u0430\u0431\u043E\u0442\u0430 \u0441 \u0431\u0443\u0444\u0435\u0440\u043E\u043C") pageIcon = IconSet.icons[3];
                if (title == "\u0428\u0440\u0438\u0444\u0442\u044B") pageIcon = IconSet.icons[3];
                if (title == "GIF-\u0430\u043D\u0438\u043C\u0430\u0446\u0438\u044F") pageIcon = IconSet.icons[3];
                if (title == "\u0421\u043E\u0432\u0435\u0442\u044B \u0434\u043D\u044F") pageIcon = iconImage;
                // Must run before the counter is drawn two lines below, since it sets
                // pageInSection and pagesInSection.
                title = getSectionTitle(pageNum);
                g.drawImage(pageIcon, 4, PaintWidgets.fontHeightSmall() + 3, Graphics.LEFT | Graphics.TOP);
                PaintWidgets.drawOutlinedBold(g, title, PaintWidgets.screenWidth - 2, PaintWidgets.fontHeightSmall() + 3, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, 255, 255, 0);
                PaintWidgets.drawOutlinedBold(g, Integer.toString(pageInSection) + "/" + Integer.toString(pagesInSection), (PaintWidgets.screenWidth - 2), PaintWidgets.fontHeightSmall() * 2 + 3, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, 255, 255, 0);
                PaintWidgets.drawSoftKeysThree(g, Strings.getString(2), true, Strings.getString(626), true, Strings.getString(468), true);
            }
        }
    }

    /**
     * Starts the list one small-font line below the titleHeight set by the latest wrapText.
     */
    static void drawTextBlock(Graphics g) {
        PaintWidgets.drawListAt(g, textBlock, HelpCanvas.titleHeight + PaintWidgets.fontHeightSmall());
    }

    private void initListener() throws Exception {
        setCommandListener(this);
    }

    /**
     * This class adds no Command of its own; all input comes through the key and pointer methods.
     */
    public void commandAction(Command command, Displayable displayable) {}

    /**
     * On the first repeat event, handles the key once, as a list scroll or through keyPressed,
     * then leaves further replays to a timer. While keyHeld is true, later repeat events are
     * ignored.
     */
    public void keyRepeated(int keyCode) {
        if (!keyHeld) {
            lastKeyCode = keyCode;
            repeatTicks = 0;
            if (PaintWidgets.listHandleKey(textBlock, StartupCanvas.gameAction(keyCode))) {
                repaint();
                serviceRepaints();
            }
            else keyPressed(lastKeyCode);
            keyHeld=true;
            repeatTimer = new Timer();
            repeatTask = new RepeatTask(this);
            // First replay after 150 ms, then every 150 ms until keyReleased cancels the timer.
            repeatTimer.schedule(repeatTask, 150L, 150L);
        }
    }

    // RepeatTask = inner TimerTask that repeats the held key at regular intervals
    static class RepeatTask extends TimerTask {
        private final HelpCanvas owner;

        RepeatTask(HelpCanvas canvas) {
            owner = canvas;
        }

        public void run() {
            // A tick does nothing until paint has finished since the previous replay.
            if (paintDone) {
                paintDone = false;
                repeatTicks++;
                // While PaintWidgets.gridVisible is set, ticks 1 through
                // StartupCanvas.extraPadding - 1 only re-arm paintDone. Example: with extraPadding
                // 4, ticks 1 to 3 are skipped and replays begin at tick 4, about 600 ms into the
                // hold.
                if ((PaintWidgets.gridVisible & (repeatTicks > 0)) & (repeatTicks < StartupCanvas.extraPadding)) {
                    paintDone = true;
                    return;
                }
                else {
                    // Same order as keyRepeated: the list scroller first, otherwise keyPressed.
                    if (PaintWidgets.listHandleKey(HelpCanvas.textBlock, StartupCanvas.gameAction(HelpCanvas.lastKeyCode))) {
                        owner.repaint();
                        owner.serviceRepaints();
                    }
                    else owner.keyPressed(HelpCanvas.lastKeyCode);
                }
            }
        }
    }
    // end RepeatTask

    public void keyReleased(int keyCode) {
        // Acts only while a repeat runs; an exception from cancel is ignored so the flags still
        // reset.
        if (keyHeld) {
            try {
                repeatTimer.cancel();
            }
            catch(Exception ex2) {
            }
            repeatTimer = null;
            keyHeld=false;
        }
    }

    /** Ends a running repeat when the canvas leaves the screen, as the release may never reach it. */
    protected void hideNotify() {
        // Key code 0 is passed because keyReleased only checks keyHeld, not the code.
        keyReleased(0);
    }

    public void pointerReleased(int x, int y) {
        keyReleased(PaintWidgets.keyFromPoint(x, y));
        // When keyFromPoint returns 2000000, keypadOnly makes the next paint draw only the keypad.
        if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
            StartupCanvas.keypadOnly = true;
            repaint();
            serviceRepaints();
        }
    }

    public void pointerPressed(int x, int y) {
        int keyCode = PaintWidgets.keyFromPoint(x, y);
        // Keys 2, 4, 6 and 8 and the arrows auto-repeat; other keys fire once.
        if ((keyCode == Canvas.KEY_NUM2) | (keyCode == Canvas.KEY_NUM4) | (keyCode == Canvas.KEY_NUM6) | (keyCode == Canvas.KEY_NUM8) | (keyCode == AppState.keyLoad) | (keyCode == AppState.keyDown) | (keyCode == AppState.keyLeft) | (keyCode == AppState.keyPick))
            keyRepeated(keyCode);
        else
            keyPressed(keyCode);
        // The bottom strip, one small font line high, acts as three soft keys. Example: width 240
        // gives left for x < 96, right for x > 192, middle in between.
        if ((x < AppState.canvasWidth) & (y < AppState.canvasHeight)) {
            int barTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
            if ((y >= barTop) & (x < (2 * AppState.canvasWidth / 5))) {
                // Soft keys fire as an immediate press and release pair.
                keyPressed(AppState.leftSoftKey);
                keyReleased(AppState.leftSoftKey);
            } else if ((y >= barTop) & (x > (4 * AppState.canvasWidth / 5))) {
                keyPressed(AppState.rightSoftKey);
                keyReleased(AppState.rightSoftKey);
            } else if (y >= barTop) {
                keyPressed(AppState.middleSoftKey);
                keyReleased(AppState.middleSoftKey);
            }
        }
    }

    public void keyPressed(int keyCode) {
        // Every key goes to the list scroller first; the mode checks below still run, so one key
        // can both scroll and act.
        if (PaintWidgets.listHandleKey(textBlock, StartupCanvas.gameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
        if (mode == 0) {
            if ((keyCode == AppState.leftSoftKey) | (keyCode == AppState.keyMenu)) {
                // Only a flag is set here; the next paint does the drawing with its own Graphics.
                nextRequested = true;
                repaint();
                serviceRepaints();
            }
            if (keyCode == AppState.middleSoftKey) {
                randomRequested = true;
                repaint();
                serviceRepaints();
            }
            if (keyCode == AppState.rightSoftKey) {
                // Set before leaving so a later help view in a mode above 0 opens on the section
                // list, since cursor is static.
                cursor = -1;
                AppState.showScreen(new BitDepthCanvas());
                return;
            }
        }
        if (mode > 0) {
            if (cursor == -1) {
                if ((keyCode == AppState.leftSoftKey) | (keyCode == AppState.keyMenu)) {
                    // Only mode 1 marks AppState.dirty before returning; in a mode above 3 the
                    // left soft key does nothing.
                    if (mode == 1) {
                        AppState.dirty = true;
                        AppState.showScreen(TallaVex.editor);
                        return;
                    } else if (mode == 2) {
                        AppState.showScreen(new PaintCanvas3());
                        return;
                    } else if (mode == 3) {
                        AppState.showScreen(new ToolGridCanvas());
                        return;
                    }
                }
                if ((keyCode == AppState.middleSoftKey) | (keyCode == AppState.rightSoftKey)) {
                    // Row i jumps to the first page of section i. Example: selecting row 3 sets
                    // cursor to 19.
                    cursor = sectionStarts[PaintWidgets.listSelectedIndex(textBlock)];
                    redraw = true;
                    repaint();
                    serviceRepaints();
                }
            } else {
                // 5 and 2 equal Canvas.RIGHT and Canvas.LEFT. Paging wraps: with pageCount 230,
                // right from 229 goes to 0, and left from 0 goes to 229.
                if ((StartupCanvas.gameAction(keyCode) == 5) | (keyCode == AppState.rightSoftKey)) {
                    cursor++;
                    if (cursor > getPageCount() - 1) cursor = 0;
                    redraw = true;
                    repaint();
                    serviceRepaints();
                }
                if (StartupCanvas.gameAction(keyCode) == 2) {
                    cursor--;
                    if (cursor < 0) cursor = getPageCount() - 1;
                    redraw = true;
                    repaint();
                    serviceRepaints();
                }
                if ((keyCode == AppState.leftSoftKey) | (keyCode == AppState.keyMenu)) {
                    if (mode == 1) {
                        AppState.dirty = true;
                        AppState.showScreen(TallaVex.editor);
                        return;
                    } else if (mode == 2) {
                        AppState.showScreen(new PaintCanvas3());
                        return;
                    } else if (mode == 3) {
                        AppState.showScreen(new ToolGridCanvas());
                        return;
                    }
                }
                if (keyCode == AppState.middleSoftKey) {
                    // The middle soft key goes back to the section list.
                    cursor = -1;
                    redraw = true;
                    repaint();
                    serviceRepaints();
                }
            }
        }
    }

    protected void paint(Graphics g) {
        // One-shot: after a pointer release on code 2000000, this paint draws only the keypad and
        // clears the flag.
        if (StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        // A size change recomputes layout through AppState.resize and forces a full rebuild of the
        // page.
        if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight())) {
            AppState.resize(getWidth(), getHeight());
            redraw = true;
        }
        PaintWidgets.drawKeypad(g);
        if (redraw) {
            redraw = false;
            if (mode == 0) {
                // A full rebuild in mode 0 picks a random tip, so the tips view opens on a random
                // page.
                showRandomPage(g);
                drawTextBlock(g);
            }
            if (mode > 0) {
                drawPage(g, cursor);
                drawTextBlock(g);
            }
        } else {
            // Without a rebuild, mode 0 serves at most one next and one random request, then
            // redraws the list.
            if (mode == 0) {
                if (nextRequested) {
                    nextRequested = false;
                    showNextPage(g);
                }
                if (randomRequested) {
                    randomRequested = false;
                    showRandomPage(g);
                }
                drawTextBlock(g);
            }
            if (mode > 0) {
                drawTextBlock(g);
            }
        }
        // Lets a waiting RepeatTask send its next replay.
        paintDone = true;
    }
}
// end HelpCanvas
// end of file
