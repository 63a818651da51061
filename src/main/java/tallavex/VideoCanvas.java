/*
 * Plays the video at BrowserCanvas.pendingPath on this canvas and saves still frames from it as
 * numbered image files next to the source. The player and its VideoControl are created on the
 * first paint and kept in static fields, which keyPressed then drives: star pauses or resumes,
 * pound rewinds and 1 resets the frame counter. Every exit path hides the video, closes the
 * player, marks AppState dirty and shows the editor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class VideoCanvas extends Canvas implements CommandListener {

   static boolean                needsInit = true;
   /**
    * Stays null when opening fails; later calls on it then throw, and their catch blocks swallow
    * the error.
    */
   static VideoControl           videoControl;
   static Player                 player;
   /**
    * Number used in the next snapshot name.
    */
   static int                    frameIndex;
   /**
    * Source video size in pixels, shown as 0x0 until the player reports it.
    */
   static int                    sourceWidth = 0;
   static int                    sourceHeight = 0;

   public VideoCanvas() {
      try {
         setFullScreenMode(true);
      } catch (Exception something) { }
      try {
         setupListeners();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   private void setupListeners() throws Exception {
      setCommandListener(this);
   }
   
   public void commandAction(Command command, Displayable displayable) {
   }
   
   /**
    * Drops everything from the last dot of pendingPath, then appends a dash, the value and an
    * image extension. For /e/clip.3gp and value 3 the result is /e/clip-3.png. A path with no dot
    * keeps its whole text before the suffix. The extension is .jpg for one device-model marker and
    * .png otherwise.
    */
   static String buildFrameName(int value) {
      String extension = "";
      String extension2 = ".png";
      if (StartupCanvas.deviceModel == "-=Siemens=-") extension2 = ".jpg";
      if (BrowserCanvas.pendingPath.lastIndexOf(".".charAt(0)) != -1) {
            extension = String.valueOf(String.valueOf(BrowserCanvas.pendingPath.substring(0, BrowserCanvas.pendingPath.lastIndexOf(".".charAt(0))))) + "-" + Integer.toString(value) + extension2;
         } else {
            extension = String.valueOf(String.valueOf(BrowserCanvas.pendingPath)) + "-" + Integer.toString(value) + extension2;
         }
      return extension;
   }
   
   /**
    * Holding 4 or 6 resends the press on each repeat event.
    */
   public void keyRepeated(int keyCode) {
      if (keyCode == Canvas.KEY_NUM4 | keyCode == Canvas.KEY_NUM6) keyPressed(keyCode);
   }
   
   public void pointerReleased(int x, int y) {
      keyReleased(PaintWidgets.keyFromPoint(x, y));
      if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
         StartupCanvas.keypadOnly = true;
         repaint();
         serviceRepaints();
      }
   }
   
   public void pointerPressed(int x, int y) {
      keyPressed(PaintWidgets.keyFromPoint(x, y));
      if (x < AppState.canvasWidth & y < AppState.canvasHeight) {
         boolean shy = y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall();
         if (shy & (x < 2 * AppState.canvasWidth / 5)) {
            keyPressed(AppState.leftSoftKey);
            keyReleased(AppState.leftSoftKey);
         } else if (shy & x > 4 * AppState.canvasWidth / 5) {
            keyPressed(AppState.rightSoftKey);
            keyReleased(AppState.rightSoftKey);
         } else if (shy) {
            keyPressed(AppState.middleSoftKey);
            keyReleased(AppState.middleSoftKey);
         }
      }
   }
   
   public void keyPressed(int keyCode) {
      if (keyCode == Canvas.KEY_STAR) {
         try {
            // Star reads the player state, so one key both pauses and resumes. If no player
            // exists, the exception is ignored.
            if (player.getState() == Player.STARTED) {
               player.stop();
            } else {
               player.start();
            }
         } catch (Exception ex) { }
      }
      if (keyCode == Canvas.KEY_POUND) {
         try {
            player.setMediaTime(0);
         } catch (Exception ex) { }
      }
      // The next snapshot is named with -0 again.
      if (keyCode == Canvas.KEY_NUM1) {
         frameIndex = 0;
         repaint();
         serviceRepaints();
      }
      // The 5 key also takes a snapshot. The index is advanced before the
      // write, so a failed write still uses up that number.
      if (keyCode == AppState.middleSoftKey || keyCode == Canvas.KEY_NUM5) {
         try {
            // The encoding asked of the control follows the extension buildFrameName chose, so the
            // bytes match the file name.
            byte[] snapshotData = videoControl.getSnapshot(buildFrameName(frameIndex).endsWith(".jpg") ? "encoding=jpeg" : "encoding=png");
            new FileFacade();
            String fileName = buildFrameName(frameIndex);
            int handle = FileFacade.open(fileName);
            frameIndex += 1;
            FileFacade.writeBlock(handle, snapshotData, 0, snapshotData.length);
            FileFacade.closeFile(handle);
            // Only the part after the last '/' (char 47) is shown in the alert.
            if (fileName.lastIndexOf(47) > -1) fileName = fileName.substring(fileName.lastIndexOf(47) + 1, fileName.length());
            Alerts.setItem(AppState.logoImage, Alerts.modeDone, Strings.getString(513), Strings.getString(514), Strings.getString(515), Strings.getString(516), fileName, "");
            // Rewriting keyCode makes a successful snapshot fall through to the exit branch below.
            // If anything in the try throws, keyCode is left unchanged and the screen stays open.
            keyCode = AppState.leftSoftKey;
         } catch (Exception ex) { }
      }
      if (keyCode == AppState.rightSoftKey || keyCode == Canvas.KEY_NUM0) {
         try {
            // The right soft key or 0 stores a label in AppState.menuLabel, then exits through the
            // same branch.
            AppState.menuLabel = "Снять 3GP/MP4 кадр";
            keyCode = AppState.leftSoftKey;
         } catch (Exception ex1) { }
      }
      if (keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu) {
         try {
            // Each release step has its own try, so a missing control does not stop the player
            // from closing or the editor from being shown.
            videoControl.setVisible(false);
         } catch (Exception ex) { }
         try {
            player.close();
         } catch (Exception ex) { }
         AppState.dirty = true;
         TallaVex.display.setCurrent(TallaVex.editor);
      }
   }
   
   protected void paint(Graphics g) {
      if (StartupCanvas.keypadOnly) {
         StartupCanvas.keypadOnly = false;
         PaintWidgets.drawKeypad(g);
         return;
      }
      if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight())) AppState.resize(getWidth(), getHeight());
      PaintWidgets.drawKeypad(g);
      PaintWidgets.drawTitleBarIcon(g, "Video", AppState.logoImage);
      // The bottom line shows the next frame's file name without its directory, followed by the
      // counter.
      String v = buildFrameName(frameIndex);
      if (v.lastIndexOf(47) > -1) v = v.substring(v.lastIndexOf(47) + 1, v.length());
      PaintWidgets.drawTextSmall(g, String.valueOf(String.valueOf(v)) + ":" + Integer.toString(frameIndex), AppState.canvasWidth / 2, AppState.canvasHeight - 12, Graphics.HCENTER | Graphics.BOTTOM, 0, 0, 0, true);
      // Setup runs once each time needsInit is cleared. Each step has its own try, so a failure
      // such as a missing VideoControl skips only that step and the rest are still tried.
      if (needsInit) {
         needsInit = false;
         videoControl = null; // not the last video's, if this one fails to open
         // A failed open then shows 0x0 rather than the previous clip's size.
         sourceWidth = sourceHeight = 0;
         try {
            player = Manager.createPlayer("file://" + String.valueOf(BrowserCanvas.pendingPath));
            player.realize();
            videoControl = (VideoControl)player.getControl("VideoControl");
            // USE_DIRECT_VIDEO draws the video straight onto this canvas, which is why this canvas
            // is passed as the target.
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
         } catch (Exception ex) { }
         try {
            sourceWidth = videoControl.getSourceWidth();
            sourceHeight = videoControl.getSourceHeight();
            videoControl.setDisplayFullScreen(true);
         } catch (Exception ex) { }
         try {
            videoControl.setVisible(true);
         } catch (Exception ex) { }
         try {
            player.prefetch();
         } catch (Exception ex) { }
         try {
            player.start();
         } catch (Exception ex) { }
      }
      // Drawn after setup, so the first paint already shows the size reported by the new player.
      PaintWidgets.drawTextSmall(g, String.valueOf(String.valueOf(Integer.toString(sourceWidth))) + "x" + Integer.toString(sourceHeight), AppState.canvasWidth / 2, AppState.canvasHeight - 24, Graphics.HCENTER | Graphics.BOTTOM, 0, 0, 0, true);
      PaintWidgets.drawSoftKeysThree(g, Strings.getString(14), true, Strings.getString(513), true, Strings.getString(517), true);
   }
}
