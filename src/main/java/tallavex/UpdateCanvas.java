/*
 * Checks for a newer release over HTTP and shows it beside the running version on a full-screen
 * canvas. The first paint starts a thread running checkUpdate, which opens the connection, reads
 * the status and two lines for the new version and build, closes it and sets loaded. paint shows a
 * waiting message while loading is set and the result table once loaded is set. The flags,
 * newVersion, newBuild and updateInfo are written by that thread and read by paint. The soft keys
 * return to the editor only after loaded is set.
 */
package tallavex;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UpdateCanvas
extends Canvas
implements CommandListener {

    /**
     * Running version, shown as version.build, which gives 2.5.18.
     */
    static String version = "2.5";
    static String build = "18";
    static Image splashImage = null;
    static DownloadState updateInfo;
    boolean checking;
    boolean loaded;
    boolean loading;
    static int lineY1;
    static int lineY2;
    static int lineY3;
    static int lineY4;
    static int lineY5;
    HttpConnection connection;
    InputStream inputStream;
    String newVersion;
    String newBuild;
    /**
     * True until the first paint starts the check thread, so the check runs once per canvas
     * instance.
     */
    boolean firstPaintPending;

    public UpdateCanvas() {
        this.connection = null;
        this.inputStream = null;
        this.newVersion = "";
        this.newBuild = "";
        try {
            super.setFullScreenMode(true);
        }
        catch (Exception ignored) {
        }

        try {
            this.firstPaintPending = true;
            this.loaded = false;
            this.loading = false;
            this.setupListener();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListener() throws Exception {
        super.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    public void pointerReleased(int x, int y) {
        this.keyReleased(PaintWidgets.keyFromPoint(x, y));
        if(PaintWidgets.keyFromPoint(x, y) == 2000000) {
            StartupCanvas.keypadOnly = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Taps are mapped to keys first. Bottom-bar taps then act as soft keys, split at two fifths
     * and four fifths of the width.
     */
    public void pointerPressed(int x, int y) {
        this.keyPressed(PaintWidgets.keyFromPoint(x, y));
        if(x < AppState.canvasWidth & y < AppState.canvasHeight) {
            // taps on the bottom bar act as the left, right and middle soft keys
            int barTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
            if(y >= barTop & x < 2 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.leftSoftKey);
                super.keyReleased(AppState.leftSoftKey);
            }
            else if(y >= barTop & x > 4 * AppState.canvasWidth / 5) {
                this.keyPressed(AppState.rightSoftKey);
                super.keyReleased(AppState.rightSoftKey);
            }
            else if(y >= barTop) {
                this.keyPressed(AppState.middleSoftKey);
                super.keyReleased(AppState.middleSoftKey);
            }
        }
    }

    public void keyPressed(int key) {
        // The right or middle soft key leaves for the editor, but only once loaded is set; earlier
        // presses are ignored.
        if((key == AppState.rightSoftKey | key == AppState.middleSoftKey) & this.loaded) {
            AppState.dirty = true;
            Display.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
        }
    }

    /**
     * Runs on a thread of its own, started by the first paint, so painting goes on while the
     * network read waits. loading is set before the first repaint so the waiting message can be
     * drawn. loaded is set only after the connection is closed.
     */
    public void checkUpdate(Graphics g) {
        this.loading = true;
        this.repaint();
        this.serviceRepaints();
        // updateInfo carries the connection through the PaintWidgets helpers. readResponseStatus
        // returns the state that the two readLine calls then use.
        UpdateCanvas.updateInfo = PaintWidgets.openConnection("http://update-server.example/paintupd.ini");
        // Repaints between opening and reading, so the screen can update while the response is
        // pending.
        this.repaint();
        this.serviceRepaints();
        UpdateCanvas.updateInfo = PaintWidgets.readResponseStatus(UpdateCanvas.updateInfo);
        // The first two lines of the response are the new version, then the new build.
        this.newVersion = PaintWidgets.readLine(UpdateCanvas.updateInfo);
        this.newBuild = PaintWidgets.readLine(UpdateCanvas.updateInfo);
        PaintWidgets.closeConnection(UpdateCanvas.updateInfo);
        this.loaded = true;
        this.loading = false;
        this.repaint();
        this.serviceRepaints();
    }

    protected void paint(Graphics g) {
        // 20 is Graphics.TOP | Graphics.LEFT (16 + 4), the anchor for the left-hand label.
        int topLeft = 20;
        if(StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
        }
        else {
            if(AppState.lastWidth != this.getWidth() | AppState.lastHeight != this.getHeight()) {
                AppState.resize(this.getWidth(), this.getHeight());
            }

            PaintWidgets.drawKeypad(g);
            if(this.firstPaintPending) {
                // Cleared before the thread starts, so repaints triggered by checkUpdate itself do
                // not start a second check.
                this.firstPaintPending = false;
                new Thread() {
                    public void run() {
                        UpdateCanvas.this.checkUpdate(null);
                    }
                }.start();
            }

            // loading is cleared as the waiting message is drawn. The message therefore appears on
            // one paint, and later paints before loaded show only the keypad.
            if(this.loading) {
                this.loading = false;
                PaintWidgets.drawTitleBarIcon(g, Strings.getString(340), UpdateCanvas.splashImage);
                // 17 is Graphics.TOP | Graphics.HCENTER (16 + 1), which centres the message at
                // mid-screen.
                PaintWidgets.drawOutlinedBold(g, Strings.getString(341), AppState.canvasWidth / 2, AppState.canvasHeight / 2, 17, 255, 255, 0, 0, 0, 0);
            }

            if(this.loaded) {
                // With a 12-pixel font the five rows sit at 18, 30, 42, 54 and 66.
                UpdateCanvas.lineY1 = 6 + PaintWidgets.fontHeightSmall();
                UpdateCanvas.lineY2 = 6 + PaintWidgets.fontHeightSmall() * 2;
                UpdateCanvas.lineY3 = 6 + PaintWidgets.fontHeightSmall() * 3;
                UpdateCanvas.lineY4 = 6 + PaintWidgets.fontHeightSmall() * 4;
                UpdateCanvas.lineY5 = 6 + PaintWidgets.fontHeightSmall() * 5;
                PaintWidgets.drawTitleBarIcon(g, Strings.getString(340), UpdateCanvas.splashImage);
                PaintWidgets.drawTextSmall(g, Strings.getString(342), 4, UpdateCanvas.lineY1, topLeft, 0, 0, 0, true);
                PaintWidgets.drawOutlinedBold(g, version + "." + build, AppState.canvasWidth - 4, UpdateCanvas.lineY1, Graphics.TOP | Graphics.RIGHT, 0, 255, 0, 0, 0, 0);
                PaintWidgets.drawTextSmall(g, Strings.getString(343), AppState.canvasWidth / 2, UpdateCanvas.lineY2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
                // When updateInfo.complete is true, updateInfo.url is shown in place of the new
                // version, and likewise for the build below.
                if(!UpdateCanvas.updateInfo.complete) {
                    PaintWidgets.drawOutlinedBold(g, this.newVersion, AppState.canvasWidth / 2, UpdateCanvas.lineY3, Graphics.TOP | Graphics.HCENTER, 0, 255, 0, 0, 0, 0);
                }
                else {
                    PaintWidgets.drawOutlinedBold(g, UpdateCanvas.updateInfo.url, AppState.canvasWidth / 2, UpdateCanvas.lineY3, Graphics.TOP | Graphics.HCENTER, 255, 0, 0, 0, 0, 0);
                }

                PaintWidgets.drawTextSmall(g, Strings.getString(344), AppState.canvasWidth / 2, UpdateCanvas.lineY4, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
                if(!UpdateCanvas.updateInfo.complete) {
                    PaintWidgets.drawOutlinedBold(g, this.newBuild, AppState.canvasWidth / 2, UpdateCanvas.lineY5, Graphics.TOP | Graphics.HCENTER, 0, 0, 255, 196, 196, 255);
                }
                else {
                    PaintWidgets.drawOutlinedBold(g, UpdateCanvas.updateInfo.url, AppState.canvasWidth / 2, UpdateCanvas.lineY5, Graphics.TOP | Graphics.HCENTER, 255, 0, 0, 0, 0, 0);
                }

                // Only the right key label is given, although keyPressed also accepts the middle
                // soft key.
                PaintWidgets.drawSoftKeys(g, "", true, Strings.getString(15), true);
            }
        }
    }
}
