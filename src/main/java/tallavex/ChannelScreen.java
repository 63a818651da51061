/*
 * Lets the user pick a folder of numbered bitmaps and start a batch job on them. The static state
 * field drives the work across repaints. The first paint (state 0) sets state 1 and opens a
 * BrowserCanvas in screen mode 14. When this canvas is shown again, paint reads
 * BrowserCanvas.pendingPath, takes its folder, counts the files 1.bmp, 2.bmp and so on, and builds
 * the list through states 1, 2 and 3. Keys then either return to the editor, or set state 4 and
 * hand off to the editor with the menu label "BatchCreate". An empty path, an unreadable folder or
 * a folder with no 1.bmp each ends in an alert on the editor.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class ChannelScreen extends Canvas implements CommandListener {
    /**
     * Screen phase read by paint and keyPressed: 0 not started, 1 waiting for the browser result,
     * 2 list ready to frame, 3 list shown, 4 batch starting, 6 after a scan failure. It is static,
     * so the constructor does not reset it.
     */
    static int state = 0;
    static String directory = "";
    static String[] fileNames = new String[1000];
    static String[] bmpNames;
    /**
     * Number of consecutive numbered bitmaps found from 1.bmp upward; it is also shown in the
     * title.
     */
    static int fileCount = 0;
    static FileFacade fileOps = new FileFacade();
    static DirEntries fileList = new DirEntries();
    static Displayable previousDisplay;
    static TextBox textBox;
    /**
     * Placed between directory and file name when renaming; paint sets it empty, since directory
     * already keeps its trailing slash.
     */
    static String fileSeparator;
    static int batchIndex;

    public ChannelScreen() {
        try {
            setFullScreenMode(true);
        }
        catch (Exception ex) {
        }
        try {
            this.init();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        this.setCommandListener(this);
    }

    public void commandAction(final Command c, final Displayable d) {
    }

    /**
     * The state checks are separate ifs in sequence, so a scan that ends in state 2 falls through
     * and draws the title, soft keys and list in the same paint.
     */
    protected void paint(final Graphics g) {
        // A tap that keyFromPoint reports as 2000000 sets this flag; the next paint redraws only
        // the keypad and clears the flag.
        if (StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        // The non-short-circuit | evaluates both comparisons; any change in width or height makes
        // AppState recompute its layout before drawing.
        final boolean sizeChanged = AppState.lastWidth != this.getWidth() | AppState.lastHeight != this.getHeight();
        if (sizeChanged) {
            AppState.resize(this.getWidth(), this.getHeight());
        }
        PaintWidgets.drawKeypad(g);
        if (ChannelScreen.state == 1) {
            // An empty pending path means the browser gave back no choice; state stays at 1, so
            // the scan runs again on a later paint.
            if (BrowserCanvas.pendingPath.equals("")) {
                Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(241), Strings.getString(242), Strings.getString(243), Strings.getString(244), Strings.getString(245), Strings.getString(246));
                AppState.dirty = true;
                AppState.showScreen(TallaVex.editor);
                return;
            }
            ChannelScreen.fileSeparator = "";
            final String workingPath = BrowserCanvas.pendingPath;
            ChannelScreen.directory = "";
            // Scans backwards for the last slash and keeps everything up to and including it, e.g.
            // "/e/pics/1.bmp" gives "/e/pics/"; a path with no slash leaves directory empty.
            for (int i = workingPath.length() - 1; i >= 0; --i) {
                if (workingPath.substring(i, i + 1).equals("/")) {
                    ChannelScreen.directory = workingPath.substring(0, i + 1);
                    break;
                }
            }
            try {
                // Clears the list model before listing, so names from an earlier scan are not kept
                // in fileList.
                ChannelScreen.fileNames = new String[0];
                // Rows that fit between the title bar and the soft keys, e.g. height 320 with a
                // 16-pixel font gives (320 - 32 - 3) / 16 = 17.
                final int numItemsExt = (AppState.canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 3) / PaintWidgets.fontHeightSmall();
                PaintWidgets.setListItems(ChannelScreen.fileList, ChannelScreen.fileNames, numItemsExt);
                ChannelScreen.fileNames = FileFacade.listDirectory(ChannelScreen.directory);
                // A null listing gets the same alert (strings 247 to 252) as a folder without
                // 1.bmp.
                if (ChannelScreen.fileNames == null) {
                    Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(247), Strings.getString(248), Strings.getString(249), Strings.getString(250), Strings.getString(251), Strings.getString(252));
                    AppState.dirty = true;
                    AppState.showScreen(TallaVex.editor);
                    return;
                }
                // Count consecutive 1.bmp, 2.bmp, ... files, renaming them to a lower-case extension
                ChannelScreen.fileCount = -1;
                boolean found = true;
                // Each pass looks for fileCount + 1 followed by ".BMP", ignoring case, and the
                // loop stops at the first gap. With 1.BMP, 2.bmp and 4.bmp present, pass one finds
                // 1.BMP and renames it to 1.bmp, and pass two finds 2.bmp unchanged. Pass three
                // finds no 3.bmp, which leaves fileCount at 2, so 4.bmp is not counted.
                while (found == true) {
                    ++ChannelScreen.fileCount;
                    found = false;
                    for (int j = 0; j < ChannelScreen.fileNames.length; ++j) {
                        if (ChannelScreen.fileNames[j].toUpperCase().equals(String.valueOf(String.valueOf(Integer.toString(ChannelScreen.fileCount + 1))).concat(".BMP"))) {
                            found = true;
                            // A failed rename is ignored; the file still counts toward fileCount
                            // under its old name.
                            try {
                                if (!ChannelScreen.fileNames[j].equals(String.valueOf(String.valueOf(Integer.toString(ChannelScreen.fileCount + 1))).concat(".bmp"))) {
                                    FileFacade.renameFile(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(ChannelScreen.directory))).append(ChannelScreen.fileSeparator).append(ChannelScreen.fileNames[j]))), String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(ChannelScreen.directory))).append(ChannelScreen.fileSeparator).append(Integer.toString(ChannelScreen.fileCount + 1)).append(".bmp"))));
                                }
                            } catch (IOException ex) {}
                            break;
                        }
                    }
                }
                // Zero means the folder has no 1.bmp.
                if (ChannelScreen.fileCount <= 0) {
                    Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(247), Strings.getString(248), Strings.getString(249), Strings.getString(250), Strings.getString(251), Strings.getString(252));
                    AppState.dirty = true;
                    AppState.showScreen(TallaVex.editor);
                    return;
                }
                // The list shows the normalized names 1.bmp to fileCount.bmp rather than the raw
                // listing.
                ChannelScreen.bmpNames = new String[ChannelScreen.fileCount];
                for (int j = 0; j < ChannelScreen.fileCount; ++j) {
                    ChannelScreen.bmpNames[j] = String.valueOf(String.valueOf(Integer.toString(j + 1))).concat(".bmp");
                }
                ChannelScreen.state = 2;
                final int numItems = (AppState.canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 3) / PaintWidgets.fontHeightSmall();
                PaintWidgets.setListItems(ChannelScreen.fileList, ChannelScreen.bmpNames, numItems);
            } catch (Exception e) {
                ChannelScreen.state = 6;
                Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(253), Strings.getString(254), Strings.getString(255), Strings.getString(256), Strings.getString(257), Strings.getString(258));
                AppState.dirty = true;
                AppState.showScreen(TallaVex.editor);
                return;
            }
        }
        if (ChannelScreen.state == 2) {
            // The title is string 259, then the count, then string 260. It is drawn once, because
            // state then moves to 3 and later paints draw only the keypad and the list.
            PaintWidgets.drawTitleBarIcon(g, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Strings.getString(259)))).append(Integer.toString(ChannelScreen.fileCount)).append(Strings.getString(260)))), AppState.logoImage);
            PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
            ChannelScreen.state = 3;
        }
        if (ChannelScreen.state == 3) {
            PaintWidgets.drawList(g, ChannelScreen.fileList);
        }
        if (ChannelScreen.state == 4) {
            // Anchor 17 is Graphics.TOP | HCENTER, so the message is centred horizontally with its
            // top at mid-height.
            PaintWidgets.drawOutlinedBold(g, Strings.getString(261), AppState.canvasWidth / 2, AppState.canvasHeight / 2, 17, 255, 0, 0, 0, 0, 0);
        }
        // State is set to 1 before the browser opens, so the scan runs when this canvas is painted
        // after the browser hands control back.
        if (ChannelScreen.state == 0) {
            ChannelScreen.state = 1;
            BrowserCanvas.screenMode = 14;
            AppState.showScreen(new BrowserCanvas());
        }
    }

    public void pointerReleased(final int pointerX, final int pointerY) {
        // Forwards the tap as a key release; a result of 2000000 from keyFromPoint asks only for a
        // keypad redraw.
        this.keyReleased(PaintWidgets.keyFromPoint(pointerX, pointerY));
        if (PaintWidgets.keyFromPoint(pointerX, pointerY) == 2000000) {
            StartupCanvas.keypadOnly = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void pointerPressed(final int pointerX, final int pointerY) {
        // Each press is first forwarded as the key that keyFromPoint maps it to; a tap in the
        // bottom soft-key row then also sends a full press and release of the soft key for its
        // zone.
        this.keyPressed(PaintWidgets.keyFromPoint(pointerX, pointerY));
        if (pointerX < AppState.canvasWidth & pointerY < AppState.canvasHeight) {
            final int softKeyTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
            // The zones split the row by fifths: with width 240, x below 96 is the left key, x
            // above 192 the right key, and anything between them the middle key.
            if (pointerY >= softKeyTop & pointerX < 2 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.leftSoftKey);
                this.keyReleased(AppState.leftSoftKey);
            }
            else if (pointerY >= softKeyTop & pointerX > 4 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.rightSoftKey);
                this.keyReleased(AppState.rightSoftKey);
            }
            else if (pointerY >= softKeyTop) {
                this.keyPressed(AppState.middleSoftKey);
                this.keyReleased(AppState.middleSoftKey);
            }
        }
    }

    public void keyPressed(final int keyCode) {
        // Only the list state passes navigation keys to the list; a handled key repaints at once
        // through serviceRepaints.
        if (ChannelScreen.state == 3) {
            final int action = StartupCanvas.gameAction(keyCode);
            if (PaintWidgets.listHandleKey(ChannelScreen.fileList, action)) {
                this.repaint();
                this.serviceRepaints();
            }
        }
        // The left soft key or the menu key cancels and returns to the editor.
        if (keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu) {
            AppState.dirty = true;
            AppState.showScreen(TallaVex.editor);
            return;
        }
        if (keyCode == AppState.rightSoftKey | keyCode == AppState.middleSoftKey) {
            // State 4 is painted synchronously before the hand-off, so its message is on screen
            // when the editor is shown.
            ChannelScreen.state = 4;
            this.repaint();
            this.serviceRepaints();
            ChannelScreen.previousDisplay = Display.getDisplay(TallaVex.instance).getCurrent();
            AppState.isExporting = true;
            ChannelScreen.batchIndex = 0;
            // A custom frame delay is replaced by 300; only when the frame delay equals the
            // default is it kept as the repaint delay.
            if (AppState.frameDelay != AppState.defaultDelay) {
                AppState.repaintDelay = 300;
            }
            else {
                AppState.repaintDelay = AppState.frameDelay;
            }
            AppState.menuLabel = "BatchCreate";
            AppState.dirty = true;
            AppState.showScreen(TallaVex.editor);
        }
    }
}
