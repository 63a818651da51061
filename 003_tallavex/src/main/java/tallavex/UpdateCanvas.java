/*
 * Runs an update-check screen. The first paint starts a thread that runs fetchUpdate, which raises
 * the loading flag, forces a paint that draws a wait message, stores the result in info,
 * latestInfo and latestExtra, and then sets ready. Once ready, paint lays out five text rows at
 * fixed steps down the screen. Pointer taps are turned into key events, and after ready is set two
 * of those key codes switch the display to another screen.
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

public class UpdateCanvas extends Canvas implements CommandListener {

    /**
     * The version row joins these with a dot, so "2.3" and "16" show as "2.3.16".
     */
    static String version = "2.3";
    static String build = "16";
    static Image background;
    static a5 info;
    boolean attempted;
    boolean ready;
    boolean loading;
    HttpConnection connection = null;
    InputStream stream = null;
    /**
     * Recomputed on each ready paint as 6 plus one to five multiples of the y.a() step.
     */
    static int versionY;
    static int titleY;
    static int latestY;
    static int statusY;
    static int urlY;
    String latestInfo = "";
    String latestExtra = "";
    /**
     * Set by the constructor and cleared by the first paint, which starts the fetch thread at the
     * same time.
     */
    boolean firstPaint;

    public UpdateCanvas() {
        // A failure here is ignored, so the flags and the listener are still set up.
        try {
            setFullScreenMode(true);
        } catch (Exception _ex) {
        }
        try {
            firstPaint = true;
            ready = false;
            loading = false;
            setupListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListener() throws Exception {
        setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable displayable) {
    }

    public void pointerReleased(int x, int yPos) {
        keyReleased(y.do_(x, yPos));
        // When y.do_ gives 2000000 for the tap, z.q_2 makes the forced paint take the short branch
        // at the top of paint, which clears the flag and returns after y.a(g).
        if (y.do_(x, yPos) == 2000000) {
            z.q_2 = true;
            repaint();
            serviceRepaints();
        }
    }

    public void pointerPressed(int x, int yPos) {
        keyPressed(y.do_(x, yPos));

        if (x < ah.aG & yPos < ah.aV) {

            // taps on the bottom bar act as the left, right and middle soft keys
            if (yPos >= ah.aV - y.a()) {
                // With ah.aG of 240, x below 96 sends ah.K, x above 192 sends ah.a5, and x from 96
                // to 192 sends ah.au_2, each as a press followed by a release.
                if (x < 2 * ah.aG / 5) {
                    keyPressed(ah.K);
                    keyReleased(ah.K);
                } else if (x > 4 * ah.aG / 5) {
                    keyPressed(ah.a5);
                    keyReleased(ah.a5);
                } else {
                    keyPressed(ah.au_2);
                    keyReleased(ah.au_2);
                }
            }
        }
    }

    public void keyPressed(int keyCode) {

        // These keys do nothing until fetchUpdate sets ready, so the wait message cannot be
        // skipped this way.
        if ((keyCode == ah.a5 | keyCode == ah.au_2) & ready) {
            ah.b5 = true;
            Display.getDisplay(TallaVex.a).setCurrent(TallaVex.do_);
        }
    }

    /**
     * Runs on the thread started by the first paint; each serviceRepaints call blocks until the
     * queued paint has finished, so the wait message is on screen before the request starts.
     */
    public void fetchUpdate(Graphics g) {
        // The repaint calls land in paint while loading is true, which draws the wait
        // message and then clears the flag.
        loading = true;
        repaint();
        serviceRepaints();
        info = y.a("http://updates.example/paintupd.ini");
        repaint();
        serviceRepaints();
        info = y.do__9(info);
        // paint shows latestInfo on the latest row and latestExtra on the url row, unless
        // info.int_ is set.
        latestInfo = y.if__17(info);
        latestExtra = y.if__17(info);
        y.a(info);
        // ready is raised only after both strings are assigned, so the ready branch of paint
        // always draws the fetched values.
        ready = true;
        loading = false;
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        if (z.q_2) {
            z.q_2 = false;
            y.a(g);
            return;
        }

        // The size is checked on every paint, so a change reaches ah.int_ before anything is
        // drawn.
        if (ah.br != getWidth() | ah.bL != getHeight()) {
            ah.int_(getWidth(), getHeight());
        }

        y.a(g);

        // The fetch starts on the first paint only, on a thread of its own, so painting goes on
        // while the request waits; later repaints never fetch again.
        if (firstPaint) {
            firstPaint = false;
            new Thread() {
                public void run() {
                    fetchUpdate(null);
                }
            }.start();
        }

        if (loading) {
            loading = false;
            y.a(g, f.a(340), background);
            y.do__3(g,
                    f.a(341),
                    ah.aG / 2,
                    ah.aV / 2,
                    Graphics.TOP | Graphics.HCENTER,
                    255, 255, 0,
                    0, 0, 0);
        }

        if (ready) {
            // With a y.a() step of 20, the rows fall at 26, 46, 66, 86 and 106.
            versionY = 6 + y.a();
            titleY = 6 + y.a() * 2;
            latestY = 6 + y.a() * 3;
            statusY = 6 + y.a() * 4;
            urlY = 6 + y.a() * 5;

            y.a(g, f.a(340), background);

            y.a(g, f.a(342),
                    4, versionY,
                    Graphics.TOP | Graphics.LEFT,
                    0, 0, 0, true);

            y.do__3(g, version + "." + build,
                    ah.aG - 4,
                    versionY,
                    Graphics.TOP | Graphics.RIGHT,
                    0, 255, 0,
                    0, 0, 0);

            y.a(g, f.a(343),
                    ah.aG / 2,
                    titleY,
                    Graphics.TOP | Graphics.HCENTER,
                    0, 0, 0, true);

            // When info.int_ is set, info.a is drawn in red on both this row and the url row in
            // place of the fetched strings.
            if (!info.int_) {
                y.do__3(g, latestInfo,
                        ah.aG / 2, latestY,
                        Graphics.TOP | Graphics.HCENTER,
                        0, 255, 0,
                        0, 0, 0);
            } else {
                y.do__3(g, info.a,
                        ah.aG / 2, latestY,
                        Graphics.TOP | Graphics.HCENTER,
                        255, 0, 0,
                        0, 0, 0);
            }

            y.a(g, f.a(344),
                    ah.aG / 2,
                    statusY,
                    Graphics.TOP | Graphics.HCENTER,
                    0, 0, 0, true);

            if (!info.int_) {
                y.do__3(g, latestExtra,
                        ah.aG / 2, urlY,
                        Graphics.TOP | Graphics.HCENTER,
                        0, 0, 255,
                        196, 196, 255);
            } else {
                y.do__3(g, info.a,
                        ah.aG / 2, urlY,
                        Graphics.TOP | Graphics.HCENTER,
                        255, 0, 0,
                        0, 0, 0);
            }

            y.a(g,
                    "",
                    true,
                    f.a(15),
                    true);
        }

    }
}
