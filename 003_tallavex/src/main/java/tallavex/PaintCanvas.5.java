package tallavex;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main drawing screen. Almost all state is static so other screens can set a flag, a request field
 * or menuLabel and then return here; the next paint of this canvas acts on it, hands over to
 * another screen, or redraws. Only a few drawing values are per instance.
 */
public class PaintCanvas extends Canvas implements CommandListener {
   static boolean gridEnabled = true;
   /**
    * Set by the edge handling in paint when the cursor jumps to the opposite side of the picture;
    * the marker pass then redraws the picture area because the view moved in one step.
    */
   static boolean cursorWrapped = false;
   static int blendAmount = 0;
   static int cornerRadius = 0;
   static boolean isTextMode = false;
   static String lastFileName = "";
   static boolean isSaved = false;
   static boolean isFillMode = false;
   static boolean autoScale = true;
   static boolean isRecording = true;
   /**
    * Besides its own on/off setting, this gates the extra picture redraw while a drag is active
    * (see the marker pass in paint).
    */
   static boolean autoSaveEnabled = true;
   /**
    * While set, paint draws the title bar and the scroll bars; only the full-screen state of the
    * layout cycle clears it.
    */
   static boolean eraseMode = true;
   static int brushSize = 5;
   static int scrollX = 0;
   /**
    * Stays at least 1 after the handler that reads it back from scrollX; its dialog starts from
    * twice this value.
    */
   static int zoomLevel = 1;
   static Graphics offscreenGraphics;
   static int frameCounter;
   static int keyNum1 = -20;
   static int keyMode = -14;
   static int cellTapKeyCode = 1599;
   /**
    * previewScrollX and hoverIndex are the preview draw position used when the picture is larger
    * than the preview area; a smaller picture is centred instead.
    */
   static int previewScrollX = 0;
   static int hoverIndex = 0;
   static int contentWidth = 0;
   static boolean isMouseDown = false;
   static boolean isDoubleTap = false;
   static boolean isSelecting = false;
   static boolean autoClear = true;
   static boolean isEraser = true;
   static boolean isAntialias = true;
   static boolean isExporting = false;
   /**
    * Starts as a 1x1 placeholder. The comparator handler replaces it with a picture-sized copy of
    * canvasImage, and the flipped preview draws it.
    */
   static Image blankImage = Image.createImage(1, 1);
   static boolean isFlipped = false;
   /**
    * inToolMode and eraseMode together form a three-state layout: normal, with title bar, and full
    * screen (see the layout cycle in paint).
    */
   static boolean inToolMode = false;
   /**
    * Once set, paint shows only the lock screen, and RepaintTask keeps redrawing it. Nothing in
    * this method clears it.
    */
   static boolean repaintPending = false;
   static boolean highlightEnabled = false;
   static int drawX = 0;
   static int drawY = 0;
   static int clipX = 0;
   static int clipY = 0;
   static int clipWidth = 0;
   static int clipHeight = 0;
   /**
    * markX, markY and colorHistory are parallel arrays filled up to markerCount. The add-marker
    * handlers refuse a 101st entry, so their length of 100 is the limit. colorHistory holds the
    * marker kind 1, 2 or 3 set by those handlers.
    */
   static int[] markX = new int[100];
   static int[] markY = new int[100];
   static int[] colorHistory = new int[100];
   /**
    * Number of valid entries in markX, markY and colorHistory, from 0 to 100.
    */
   static int markerCount = 0;
   static int chunkSize = 64;
   static boolean isShowRulers = true;
   /**
    * Requests a full editor redraw in the current paint. Handlers that leave the canvas clear it
    * so nothing is drawn over the next screen.
    */
   static boolean dirty;
   static boolean isBrushChanged;
   static boolean isMenuOpen;
   static boolean isHelpShown;
   static boolean isPrinting;
   static boolean isCropping;
   /**
    * Screen pixels per picture pixel. View sizes are divided by it; for example, (176 - 8) / 2 =
    * 84 visible picture columns at zoom 2.
    */
   static int zoom = 1;
   static int prevMode;
   static int lastAnchorY;
   static int selectionOffset;
   static int dragActive;
   int offsetX;
   int offsetY;
   static boolean brushDown = false;
   static boolean busy;
   static boolean isSaveAllowed;
   static boolean hasSelection = false;
   static boolean inTextMode = false;
   static boolean isNewDoc;
   static boolean isBackground;
   static String caption = "";
   static String exportPath = "";
   static int progressValue = 0;
   static int progressMax = 0;
   static boolean isTextCursorOn = false;
   static boolean isLongPress = false;
   /**
    * Requests a redraw of only the tool icon area and indicators; paint clears it after drawing.
    */
   static boolean changed = false;
   /**
    * actionA and actionB defer MenuState work into paint. A busy icon is drawn first, and each
    * flag is cleared before its call.
    */
   static boolean actionA = false;
   static boolean actionB = false;
   static Image logoImage;
   static Image[] busyIcons = new Image[3];
   static Image[] toolIcons = new Image[2];
   static Image[] miscIcons = new Image[1];
   /**
    * blackColor and fillColor are the two drawing colours. One label swaps them, and the two fill
    * labels paint the whole picture with one or the other.
    */
   static int blackColor;
   static int fillColor;
   static int bitmapWidth;
   static int bitmapHeight;
   /**
    * Addressed [x][y], column first. Each byte is an index into palette and is read through
    * toUnsignedByte, so values 128..255 stored as negative bytes still index 128..255.
    */
   static byte[][] paletteIndices;
   static byte[][] alphaData;
   /**
    * Gates both paste labels and the mosaic label; when it is false they show an error instead.
    */
   static boolean hasClipboard;
   static Image snapshotImage;
   static Image pixelImage;
   /**
    * Three bytes per palette entry, with entry i at i*3 .. i*3+2; 256 entries × 3 bytes = 768.
    */
   static byte[] palette = new byte[768];
   static byte[] compactPalette;
   /**
    * Picture image at one image pixel per picture pixel (cellSize 1 in the copy handlers). The
    * copy handlers update it together with paletteIndices so the two stay in step.
    */
   static Image canvasImage;
   static Graphics pixelGraphics;
   static boolean ditherEnabled = false;
   static boolean antialiasEnabled = true;
   static boolean isSwapped = false;
   /**
    * gridLeft and lineHeight are the screen position of the view's first column and row. The
    * layout cycle sets them to 4 and fontHeight + 6, or to 0 and 0 in full screen.
    */
   static int gridLeft = 4;
   static int lineHeight = 18;
   /**
    * viewOffsetX/Y is the cursor inside the view and scrollCol/scrollRow is the view origin in the
    * picture. The cursor's picture position is their sum, which is what markers and the region
    * test use.
    */
   static int viewOffsetX;
   static int viewOffsetY;
   /**
    * anchorX/Y copies the cursor position at the end of each paint in which changed is not set;
    * the edge scrolling and the split handler also clamp it.
    */
   static int anchorX;
   static int anchorY;
   static int scrollCol;
   static int scrollRow;
   static int gestureX;
   static int dragOffset;
   static int rangeStart;
   static int rangeEnd;
   static int selectionCount;
   static int lastTool;
   static int zoomSteps;
   static int tool;
   static int menuIndex;
   static int menuCount;
   static int pageSize;
   static int pageCount;
   static int pageOffset;
   static int colorScanX;
   static int rowIndex;
   static String menuLabel;
   /**
    * Picture size in cells. Every loop over the picture runs x < gridWidth and y < gridHeight over
    * paletteIndices.
    */
   static int gridHeight = 1;
   static int gridWidth = 1;
   static int imageHeight = 0;
   static int imageWidth = 0;
   /**
    * gridRight/gridBottom are how many picture pixels fit in the window at the current zoom.
    * viewWidth/viewHeight are how many are shown, which the split handler limits to the picture
    * size.
    */
   static int gridRight;
   static int gridBottom;
   static int viewWidth;
   static int viewHeight;
   /**
    * pivotX/pivotY and regionWidth/regionHeight describe the selected region in picture pixels.
    * Origin 0,0 with the full picture size means no selection, and then no region frame is drawn.
    */
   static int pivotX;
   static int pivotY;
   static int regionWidth;
   static int regionHeight;
   static int savedBaseHeight;
   static int canvasWidth;
   static int canvasHeight;
   static int viewportWidth;
   static int viewportHeight;
   static String statusText;
   static byte[] bmpHeader = new byte[350];
   int fillGreen = 0;
   int emptyRed = 255;
   int emptyBlue = 0;
   static int frameCount = 0;
   static int selectionMode = 0;
   /**
    * Canvas size as seen by the last paint; paint compares these with getWidth/getHeight to detect
    * a resize.
    */
   static int viewW;
   static int viewH;
   static int cachedOverlayRow = -1;
   static boolean isLayerVisible = false;
   static int loadIndex;
   int byteCount;
   int bandHeight;
   Timer repaintTimer = new Timer();
   RepaintTask repaintTask;
   /**
    * Also used as the batch transparent index. 300 lies outside 0..255 and goes together with
    * hasTransparency false, meaning no transparent colour.
    */
   static int repaintDelay = 300;
   /**
    * Set in the frame after a resize and consumed by the next paint, which forces one more full
    * redraw.
    */
   static boolean isRepaintScheduled = false;
   int cursorState;
   boolean drawMode = true;
   /**
    * Gate for KeyRepeatTask. paint sets it at the end of a frame and the task clears it before
    * each synthetic key, so at most one repeated key follows each completed frame.
    */
   static boolean isKeyRepeating = false;

   /**
    * Timer task that replays pendingKey through keyPressed, paced by paint through isKeyRepeating.
    */
   static class KeyRepeatTask extends TimerTask {
      private final PaintCanvas owner;

      KeyRepeatTask(PaintCanvas canvas) {
         this.owner = canvas;
      }

      /**
       * Runs on the timer thread. repeatCount counts ticks. With Layout.slowRepeat, ticks where 0
       * < repeatCount < StartupCanvas.extraPadding only re-arm the flag and send nothing. For
       * example, with extraPadding 3, ticks 1 and 2 are skipped and tick 3 sends the key. The
       * single & evaluates all three tests.
       */
      public void run() {
         if(PaintCanvas.isKeyRepeating) {
            PaintCanvas.isKeyRepeating = false;
            ++PaintCanvas.repeatCount;
            if(Layout.slowRepeat & PaintCanvas.repeatCount > 0 & PaintCanvas.repeatCount < StartupCanvas.extraPadding) {
               PaintCanvas.isKeyRepeating = true;
            } else {
               this.owner.keyPressed(PaintCanvas.pendingKey);
            }
         }
      }
   }

   /**
    * Timer task behind the lock screen: while repaintPending is set it repaints every tick, so the
    * clock keeps moving.
    */
   static class RepaintTask extends TimerTask {
      private final PaintCanvas owner;

      RepaintTask(PaintCanvas canvas) {
         this.owner = canvas;
      }

      public void run() {
         if(PaintCanvas.repaintPending) {
            this.owner.repaint();
            // serviceRepaints returns only after the pending paint is done, so each tick's frame
            // completes inside run.
            this.owner.serviceRepaints();
         }
      }
   }

   /**
    * paint also dispatches work, not only drawing. Besides the lock, preview and progress views,
    * it runs one-shot requests and menuLabel actions, keeps the cursor inside the view, and
    * redraws only what the flags mark as stale. Requests and labels are handled before the editor
    * is drawn so their flag changes take effect in the same frame.
    */
   protected void paint(Graphics graphics) {
      // A pending pointer release repaints only the background and returns. That skips the rest of
      // the frame, including the isKeyRepeating re-arm at the end.
      if(StartupCanvas.pendingPointerRelease) {
         StartupCanvas.pendingPointerRelease = false;
         // The expression reduces to !isTextCursorOn | drawMode: the background is skipped only
         // when the preview is on outside drawMode.
         if(!isTextCursorOn | isTextCursorOn & drawMode) {
            Layout.drawBackground(graphics);
         }
         return;
      }
      // One-shot: redraw just the picture area and return. The flag is cleared first so the next
      // paint does the full work.
      if(hasSelection) {
         hasSelection = false;
         drawCanvasArea(graphics);
         return;
      }
      // Second half of the resize handshake: a frame after isFillMode forces one more full redraw.
      if(isRepaintScheduled) {
         dirty = true;
         isSaveAllowed = true;
         busy = true;
      }
      // On a size change, setCanvasSize recomputes the layout and everything is marked stale.
      // isFillMode makes the next frame redraw fully as well.
      if((viewW != this.getWidth()) | (viewH != this.getHeight())) {
         setCanvasSize(this.getWidth(), this.getHeight());
         dirty = true;
         isSaveAllowed = true;
         busy = true;
         isFillMode = true;
      }
      if(!isTextCursorOn | isTextCursorOn & drawMode) {
         Layout.drawBackground(graphics);
      }
      // menuLabel is compared by reference here and in every handler below. It matches only when
      // it was set from the same literal, which Java interns, so a label built at run time would
      // match none of them.
      if(menuLabel == "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430") {
         menuLabel = "";
         // Class.forName throws where the named class is absent, so SiemensLight.apply is reached
         // only where it exists. Any failure is ignored and the lock screen still starts.
         try {
            Class.forName("com.siemens.mp.game.Light");
            SiemensLight.apply();
         } catch (Exception e) {
         }
         // Each time this label is handled, another RepaintTask is scheduled on repaintTimer; the
         // label is cleared so that happens once per setting.
         repaintPending = true;
         repaintTask = new RepaintTask(this);
         // First tick after 500 ms, then every 500 ms.
         repaintTimer.schedule(repaintTask, 500L, 500L);
      }
      if(repaintPending) {
         // lock screen with a clock
         graphics.setColor(196, 196, 196);
         // The grey fill covers the whole screen before the splash image goes at its left edge,
         // vertically centred (anchor 6 = VCENTER | LEFT).
         graphics.fillRect(0, 0, canvasWidth, canvasHeight);
         graphics.drawImage(StartupCanvas.splashImage, 2, canvasHeight / 2, 6);
         // Anchor 24 is TOP | RIGHT, so these texts end 2 px from the right edge. Rows sit at 1/6,
         // 2/5, 3/5 and 4/5 of the height, for example y = 33, 80, 120 and 160 on a 200 px screen.
         Layout.drawOutlinedText(graphics, Prefs.text(449), canvasWidth - 2, canvasHeight / 6, 24, 255, 0, 0, 128, 0, 0);
         Layout.drawText(graphics, Prefs.text(450), canvasWidth - 2, 2 * canvasHeight / 5, 24, 0, 128, 0, true);
         Layout.drawText(graphics, Prefs.text(451), canvasWidth - 2, 3 * canvasHeight / 5, 24, 0, 128, 0, true);
         Layout.drawText(graphics, Prefs.text(452), canvasWidth - 2, 4 * canvasHeight / 5, 24, 0, 128, 0, true);
         // Calendar fields 11, 12 and 13 are hour of day, minute and second. Field 7 is day of
         // week (1 = Sunday), 5 is day of month, 2 is the month counted from 0, and 1 is the year.
         // The time parts are padded to two digits, so 9:5:3 becomes 09:05:03.
         Calendar now = Calendar.getInstance();
         Layout.drawLabel(graphics,
               String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(padTwoDigits(Integer.toString(now.get(11))))))
               .append(":").append(padTwoDigits(Integer.toString(now.get(12)))).append(":")
               .append(padTwoDigits(Integer.toString(now.get(13)))).append(" ").append(dayName(now.get(7)))
               .append(" ").append(Integer.toString(now.get(5))).append(" ").append(monthName(now.get(2)))
               .append(" ").append(Integer.toString(now.get(1))))), 2, 2, 20, 0, 0, 0, true);
      } else if(isTextCursorOn) {
         // Preview of the picture alone. When the picture is wider or taller than the area, it is
         // drawn at the scroll offsets with the clip covering the whole area. Otherwise it is
         // centred and clipped to its own size; for example, a 100 px wide picture on a 176 px
         // screen starts at x = 38.
         if(!isFlipped) {
            // drawMode measures against the whole canvas; otherwise the
            // viewportWidth/viewportHeight area is used.
            if(drawMode) {
               if(gridWidth > canvasWidth) {
                  drawX = previewScrollX;
                  clipX = 0;
                  clipWidth = canvasWidth;
               } else {
                  drawX = (canvasWidth - gridWidth) / 2;
                  clipX = (canvasWidth - gridWidth) / 2;
                  clipWidth = gridWidth;
               }
               if(gridHeight > canvasHeight) {
                  drawY = hoverIndex;
                  clipY = 0;
                  clipHeight = canvasHeight;
               } else {
                  drawY = (canvasHeight - gridHeight) / 2;
                  clipY = (canvasHeight - gridHeight) / 2;
                  clipHeight = gridHeight;
               }
            } else {
               if(gridWidth > viewportWidth) {
                  drawX = previewScrollX;
                  clipX = 0;
                  clipWidth = viewportWidth;
               } else {
                  drawX = (viewportWidth - gridWidth) / 2;
                  clipX = (viewportWidth - gridWidth) / 2;
                  clipWidth = gridWidth;
               }
               if(gridHeight > viewportHeight) {
                  drawY = hoverIndex;
                  clipY = 0;
                  clipHeight = viewportHeight;
               } else {
                  drawY = (viewportHeight - gridHeight) / 2;
                  clipY = (viewportHeight - gridHeight) / 2;
                  clipHeight = gridHeight;
               }
            }
            if(!drawMode) {
               graphics.setColor(196, 196, 196);
               graphics.fillRect(0, 0, viewportWidth, viewportHeight);
            } else {
               graphics.setColor(196, 196, 196);
               graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            // clipRect intersects with the current clip; the setClip after this branch restores
            // the full screen for later drawing.
            graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
            graphics.drawImage(canvasImage, drawX, drawY, 20);
         } else {
            if(drawMode) {
               if(gridWidth > canvasWidth) {
                  drawX = previewScrollX;
               } else {
                  drawX = (canvasWidth - blankImage.getWidth()) / 2;
               }
               if(gridHeight > canvasHeight) {
                  drawY = hoverIndex;
               } else {
                  drawY = (canvasHeight - blankImage.getHeight()) / 2;
               }
            } else {
               if(gridWidth > viewportWidth) {
                  drawX = previewScrollX;
               } else {
                  drawX = (viewportWidth - blankImage.getWidth()) / 2;
               }
               if(gridHeight > viewportHeight) {
                  drawY = hoverIndex;
               } else {
                  drawY = (viewportHeight - blankImage.getHeight()) / 2;
               }
            }
            if(!drawMode) {
               graphics.setColor(64, 64, 64);
               graphics.fillRect(0, 0, viewportWidth, viewportHeight);
            } else {
               graphics.setColor(64, 64, 64);
               graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            graphics.drawImage(blankImage, drawX, drawY, 20);
         }
         graphics.setClip(0, 0, canvasWidth, canvasHeight);
         // Also set by the common end of paint; this frame passes through there as well.
         isKeyRepeating = true;
      } else if(inTextMode) {
         Layout.drawTitleBar(graphics, caption, logoImage);
         // exportPath is compared by reference with what Prefs.text returns, so it must hold that
         // same object for texts 55, 56 and 57 to select these icons or hide the bar.
         if(exportPath == Prefs.text(55)) {
            graphics.drawImage(ButtonIcons.icons[2], 5, Layout.fontHeight() + 6, 20);
         } else if(exportPath == Prefs.text(56)) {
            graphics.drawImage(ButtonIcons.icons[1], 5, Layout.fontHeight() + 6, 20);
         } else {
            graphics.drawImage(ButtonIcons.icons[3], 5, Layout.fontHeight() + 6, 20);
         }
         Layout.drawLabel(graphics, exportPath, canvasWidth - 3, Layout.fontHeight() + 6, 24, 0, 0, 0, true);
         if(exportPath != Prefs.text(57)) {
            Layout.drawProgressBar(graphics, 10, canvasHeight - Layout.fontHeight() * 2 - 7, canvasWidth - 11, canvasHeight - Layout.fontHeight() - 5, progressMax, progressValue);
         }
      } else {
         // Normal editor view. isSaveAllowed starts true here. Every handler that hands over to
         // another screen or shows a message sets it and dirty to false, so nothing of the editor
         // is drawn in that frame.
         isSaveAllowed = true;
         // A crop requested elsewhere is applied here, before the picture is drawn.
         if(isCropping) {
            isCropping = false;
            dirty = true;
            applyCrop();
         }
         // CanvasSize.mode tells which size dialog set isBrushChanged: 1 resets the view in place,
         // while 2 and 3 hand over to MenuState actions 26 and 27 and end this paint.
         if(isBrushChanged & CanvasSize.mode == 1) {
            isBrushChanged = false;
            dirty = true;
            resetView();
         }
         if(isBrushChanged & CanvasSize.mode == 2) {
            isBrushChanged = false;
            MenuState.action = 26;
            MenuState.start = true;
            isSaveAllowed = false;
            dirty = false;
            // keyReleased(2000000) precedes every hand-over from here on; keep that call in any
            // new branch that leaves the canvas.
            keyReleased(2000000);
            showScreen(new MenuState());
            return;
         }
         if(isBrushChanged & CanvasSize.mode == 3) {
            isBrushChanged = false;
            MenuState.action = 27;
            MenuState.start = true;
            isSaveAllowed = false;
            dirty = false;
            keyReleased(2000000);
            showScreen(new MenuState());
            return;
         }
         // rangeStart, rangeEnd, selectionCount, lastTool and zoomSteps are one-shot triggers.
         // Value 1 opens PickerScreen in mode 1, 3, 2, 8 or 11, and each field is reset to 0 first
         // so the request runs once.
         if(rangeStart == 1) {
            rangeStart = 0;
            // Preview, long press and progress view are switched off so that returning to this
            // canvas shows the plain editor.
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 1;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(rangeEnd == 1) {
            rangeEnd = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 3;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(selectionCount == 1) {
            selectionCount = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 2;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(lastTool == 1) {
            lastTool = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 8;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(zoomSteps == 1) {
            zoomSteps = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 11;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         // gestureX, dragOffset, menuIndex and menuCount open PickerScreen modes 4 to 7, but only
         // when PathConfig.selectedPath contains a "/". Otherwise error 612..617 is shown, and the
         // request is still consumed because the field is already reset.
         if(gestureX == 1) {
            gestureX = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(PathConfig.selectedPath.indexOf("/") < 0) {
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(612), Prefs.text(613), Prefs.text(614), Prefs.text(615), Prefs.text(616), Prefs.text(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 4;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         if(dragOffset == 1) {
            dragOffset = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(PathConfig.selectedPath.indexOf("/") < 0) {
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(612), Prefs.text(613), Prefs.text(614), Prefs.text(615), Prefs.text(616), Prefs.text(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 5;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         if(menuIndex == 1) {
            menuIndex = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(PathConfig.selectedPath.indexOf("/") < 0) {
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(612), Prefs.text(613), Prefs.text(614), Prefs.text(615), Prefs.text(616), Prefs.text(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 6;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         if(menuCount == 1) {
            menuCount = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(PathConfig.selectedPath.indexOf("/") < 0) {
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(612), Prefs.text(613), Prefs.text(614), Prefs.text(615), Prefs.text(616), Prefs.text(617));
            } else {
               PickerScreen.autoStart = true;
               PickerScreen.mode = 7;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
         }
         // pageSize 3 sets up PickerScreen mode 9 with a bit depth fitted to the colours in use, 2
         // opens FilterScreen mode 11 after only counting, and 1 opens ParameterScreen. Each
         // resets the field to 0, so one value fires per paint.
         if(pageSize == 3) {
            pageSize = 0;
            isSaveAllowed = false;
            dirty = false;
            int usedColors = 0;
            int bits;
            // With FilterScreen.enabled set, the picture and palette are left untouched and 8 bits
            // are used.
            if(!FilterScreen.enabled) {
               // compact the palette to the colors actually used
               boolean[] used = new boolean[256];
               colorScanX = 0;
               while(colorScanX < 256) {
                  used[colorScanX] = false;
                  colorScanX++;
               }
               rowIndex = 0;
               while(rowIndex < gridHeight) {
                  colorScanX = 0;
                  while(colorScanX < gridWidth) {
                     // toUnsignedByte maps the stored byte to 0..255 so it can index used[]
                     // without going negative.
                     used[toUnsignedByte(paletteIndices[colorScanX][rowIndex])] = true;
                     colorScanX++;
                  }
                  rowIndex++;
               }
               compactPalette = new byte[768];
               int reserved = 0;
               int transparentMapped = 0;
               // Used entries are packed in ascending order, so the k-th used index becomes k; for
               // example, with only 3 and 7 in use, 3 becomes 0 and 7 becomes 1. A new index never
               // exceeds the old one, so pixels already rewritten hold values below the current
               // index and are never matched again by a later, larger one.
               for(int index = 0; index < 256; index++) {
                  if(used[index]) {
                     compactPalette[usedColors * 3] = palette[index * 3];
                     compactPalette[usedColors * 3 + 1] = palette[index * 3 + 1];
                     compactPalette[usedColors * 3 + 2] = palette[index * 3 + 2];
                     // This rescans the whole picture once per used colour, so the work is width ×
                     // height × colours; for example, 128 × 128 × 256 ≈ 4.2 million checks.
                     rowIndex = 0;
                     while(rowIndex < gridHeight) {
                        colorScanX = 0;
                        while(colorScanX < gridWidth) {
                           if(toUnsignedByte(paletteIndices[colorScanX][rowIndex]) == index) {
                              paletteIndices[colorScanX][rowIndex] = (byte)usedColors;
                           }
                           colorScanX++;
                        }
                        rowIndex++;
                     }
                     // Only the first match remaps PickerScreen.transparentColor; when that colour
                     // does not occur in the picture, it keeps its old value.
                     if((toUnsignedByte(PickerScreen.transparentColor) == index) & (transparentMapped == 0)) {
                        PickerScreen.transparentColor = usedColors;
                        transparentMapped = 1;
                     }
                     usedColors++;
                  }
               }
               // Palette entries below FilterScreen.colorCount are taken from the compacted table
               // and all others are set to 0. This is the table the rewritten pixel indices now
               // point into.
               for(int index = 0; index < 256; index++) {
                  if(index < FilterScreen.colorCount) {
                     palette[index * 3] = compactPalette[index * 3];
                     palette[index * 3 + 1] = compactPalette[index * 3 + 1];
                     palette[index * 3 + 2] = compactPalette[index * 3 + 2];
                  } else {
                     palette[index * 3] = 0;
                     palette[index * 3 + 1] = 0;
                     palette[index * 3 + 2] = 0;
                  }
               }
               // Smallest bit depth whose 2^bits entries hold every used colour: 5 colours need 3
               // bits and 17 need 5. Zero or one colour still gives 1 bit.
               if(usedColors <= 2) {
                  bits = 1;
               } else if(usedColors <= 4) {
                  bits = 2;
               } else if(usedColors <= 8) {
                  bits = 3;
               } else if(usedColors <= 16) {
                  bits = 4;
               } else if(usedColors <= 32) {
                  bits = 5;
               } else if(usedColors <= 64) {
                  bits = 6;
               } else if(usedColors <= 128) {
                  bits = 7;
               } else {
                  bits = 8;
               }
            } else {
               bits = 8;
            }
            PickerScreen.bitDepth = bits;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 9;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(pageSize == 2) {
            pageSize = 0;
            isSaveAllowed = false;
            dirty = false;
            // Same scan as pageSize 3, but it only counts: picture and palette stay unchanged. The
            // count goes to FilterScreen.colorCount, which the pageSize 3 branch later uses as its
            // palette limit.
            boolean[] used = new boolean[256];
            colorScanX = 0;
            while(colorScanX < 256) {
               used[colorScanX] = false;
               colorScanX++;
            }
            rowIndex = 0;
            while(rowIndex < gridHeight) {
               colorScanX = 0;
               while(colorScanX < gridWidth) {
                  used[toUnsignedByte(paletteIndices[colorScanX][rowIndex])] = true;
                  colorScanX++;
               }
               rowIndex++;
            }
            int usedColors = 0;
            colorScanX = 0;
            while(colorScanX < 256) {
               if(used[colorScanX]) {
                  usedColors++;
               }
               colorScanX++;
            }
            FilterScreen.colorCount = usedColors;
            int bits;
            // Same depth rule: 64 colours → 6 bits, 65 → 7.
            if(usedColors <= 2) {
               bits = 1;
            } else if(usedColors <= 4) {
               bits = 2;
            } else if(usedColors <= 8) {
               bits = 3;
            } else if(usedColors <= 16) {
               bits = 4;
            } else if(usedColors <= 32) {
               bits = 5;
            } else if(usedColors <= 64) {
               bits = 6;
            } else if(usedColors <= 128) {
               bits = 7;
            } else {
               bits = 8;
            }
            FilterScreen.bitDepth = bits;
            FilterScreen.enabled = true;
            FilterScreen.mode = 11;
            keyReleased(2000000);
            showScreen(new FilterScreen());
            return;
         }
         // Needs a selected path containing "/". isMouseDown is set before ParameterScreen opens;
         // pageOffset and pageCount below do the same with isSelecting and isDoubleTap.
         if(pageSize == 1) {
            pageSize = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(PathConfig.selectedPath.indexOf("/") >= 0) {
               isMouseDown = true;
               // 300 is outside the 0..255 index range and goes together with hasTransparency
               // false, so no transparent colour is preselected.
               ParameterScreen.transparentColor = 300;
               ParameterScreen.hasTransparency = false;
               ParameterScreen.autoStart = true;
               ParameterScreen.editMode = false;
               keyReleased(2000000);
               showScreen(new ParameterScreen());
               return;
            }
            MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(612), Prefs.text(613), Prefs.text(614), Prefs.text(615), Prefs.text(616), Prefs.text(617));
         }
         // pageOffset 1 and 3 are exclusive. 3 opens BitmapCanvas mode 1 without the path check.
         if(pageOffset == 1) {
            pageOffset = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(PathConfig.selectedPath.indexOf("/") >= 0) {
               isSelecting = true;
               ParameterScreen.transparentColor = 300;
               ParameterScreen.hasTransparency = false;
               ParameterScreen.autoStart = true;
               ParameterScreen.editMode = false;
               keyReleased(2000000);
               showScreen(new ParameterScreen());
               return;
            }
            MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(612), Prefs.text(613), Prefs.text(614), Prefs.text(615), Prefs.text(616), Prefs.text(617));
         } else if(pageOffset == 3) {
            pageOffset = 0;
            isSaveAllowed = false;
            dirty = false;
            BitmapCanvas.autoStart = true;
            BitmapCanvas.mode = 1;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new BitmapCanvas());
         }
         // pageCount 2 is checked before 1 and each resets the field, so only one of them fires.
         if(pageCount == 2) {
            pageCount = 0;
            isSaveAllowed = false;
            dirty = false;
            PickerScreen.autoStart = true;
            PickerScreen.mode = 10;
            keyReleased(2000000);
            TallaVex.display.setCurrent(new PickerScreen());
         }
         if(pageCount == 1) {
            pageCount = 0;
            isTextCursorOn = false;
            isLongPress = false;
            inTextMode = false;
            isSaveAllowed = false;
            dirty = false;
            if(PathConfig.selectedPath.indexOf("/") >= 0) {
               isDoubleTap = true;
               ParameterScreen.transparentColor = 300;
               ParameterScreen.hasTransparency = false;
               ParameterScreen.autoStart = true;
               ParameterScreen.editMode = false;
               keyReleased(2000000);
               showScreen(new ParameterScreen());
               return;
            }
            MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(612), Prefs.text(613), Prefs.text(614), Prefs.text(615), Prefs.text(616), Prefs.text(617));
         }
         // The progress view ends as soon as the editor view is reached.
         inTextMode = false;
         // Labels are handled only while no message box is up; when isPrinting is set, the end of
         // paint draws the box instead. Handlers are plain ifs, not else-ifs. A handler that sets
         // menuLabel to another label reaches that label's handler in the same pass when it sits
         // further down, and on a later paint when it sits above.
         if((menuLabel != "") & !isPrinting) {
            // dirty, changed and isHelpShown start cleared; handlers that change the picture set
            // dirty again.
            dirty = false;
            changed = false;
            isHelpShown = false;
            // This label only clears itself and requests a full redraw.
            if(menuLabel == "\u041d\u0430\u0437\u0430\u0434") {
               menuLabel = "";
               dirty = true;
            }
            // Batch conversion driven by repeated paints. menuLabel keeps this value until the
            // end, so each return to this canvas runs the next step. isExporting flips on every
            // pass, and the index advances when it flips back to false. For example, with index 1
            // and limit 2 the steps are GIF 1, BMP 2, GIF 2; then index 3 > 2 ends the batch with
            // resetCanvas and the done message.
            if(menuLabel == "BatchCreate") {
               isExporting = !isExporting;
               if(!isExporting) {
                  BatchState.index++;
               }
               if(BatchState.index > BatchState.limit) {
                  menuLabel = "";
                  isSaveAllowed = false;
                  dirty = false;
                  resetCanvas(true);
                  MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(58), Prefs.text(59), Prefs.text(60), Prefs.text(61), Prefs.text(62), Prefs.text(63));
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  if(!isExporting) {
                     // File name is prefix + suffix + index + extension; for example, "pic", "_"
                     // and 4 give "pic_4.bmp".
                     statusText = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(BatchState.prefix)))
                           .append(BatchState.suffix).append(Integer.toString(BatchState.index)).append(".bmp")));
                     isTextCursorOn = false;
                     isLongPress = false;
                     inTextMode = false;
                     isSaveAllowed = false;
                     dirty = false;
                     PickerScreen.autoStart = true;
                     PickerScreen.mode = 1;
                     keyReleased(2000000);
                     TallaVex.display.setCurrent(new PickerScreen());
                  } else {
                     statusText = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(BatchState.prefix)))
                           .append(BatchState.suffix).append(Integer.toString(BatchState.index)).append(".gif")));
                     // repaintDelay doubles as the batch transparent index; 300 means none, hence
                     // hasTransparency false.
                     PickerScreen.transparentColor = repaintDelay;
                     if(repaintDelay == 300) {
                        ParameterScreen.hasTransparency = false;
                     } else {
                        ParameterScreen.hasTransparency = true;
                     }
                     PickerScreen.autoStart = true;
                     PickerScreen.mode = 9;
                     isSaveAllowed = false;
                     dirty = false;
                     keyReleased(2000000);
                     TallaVex.display.setCurrent(new PickerScreen());
                  }
               }
            }
            if(menuLabel == "\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u0430") {
               menuLabel = "";
               centerView();
               dirty = true;
            }
            // Enables isTextMode, which makes the end of paint draw target squares around the
            // cursor.
            if(menuLabel == "\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u04302") {
               menuLabel = "";
               isTextMode = true;
               dirty = true;
            }
            // Layout cycle: normal (inToolMode off) → title bar (inToolMode on, eraseMode on) →
            // full screen (eraseMode off) → normal. gridLeft and lineHeight move the picture
            // origin to match; full screen puts it at 0,0.
            if(menuLabel == "\u0428\u0438\u0440\u043e\u043a\u0438\u0439 \u044d\u043a\u0440\u0430\u043d") {
               menuLabel = "";
               if(!inToolMode) {
                  inToolMode = true;
                  eraseMode = true;
                  gridLeft = 4;
                  lineHeight = Layout.fontHeight() + 6;
               } else if(eraseMode) {
                  eraseMode = false;
                  gridLeft = 0;
                  lineHeight = 0;
               } else {
                  inToolMode = false;
                  eraseMode = true;
                  gridLeft = 4;
                  lineHeight = Layout.fontHeight() + 6;
               }
               // View size in picture pixels for the new layout. Normal mode keeps 8 px of border
               // plus two text rows and 12 px; for example, a 176×208 screen with a 16 px font at
               // zoom 2 gives 84 × 82. The title-bar state keeps one text row plus 8 px (92 rows
               // in that example), and full screen uses the whole canvas.
               if(!inToolMode) {
                  gridRight = (canvasWidth - 8) / zoom;
                  viewWidth = (canvasWidth - 8) / zoom;
                  gridBottom = (canvasHeight - Layout.fontHeight() * 2 - 12) / zoom;
                  viewHeight = (canvasHeight - Layout.fontHeight() * 2 - 12) / zoom;
               } else if(eraseMode) {
                  gridRight = (canvasWidth - 8) / zoom;
                  viewWidth = gridRight;
                  gridBottom = (canvasHeight - 8 - Layout.fontHeight()) / zoom;
                  viewHeight = gridBottom;
               } else {
                  gridRight = canvasWidth / zoom;
                  viewWidth = gridRight;
                  gridBottom = canvasHeight / zoom;
                  viewHeight = gridBottom;
               }
               centerView();
               dirty = true;
               this.repaint();
               this.serviceRepaints();
            }
            // On a 32×32 picture with prevMode above 0, this opens PaletteScreen mode 3 instead.
            // Otherwise it swaps the two drawing colours, and changed makes the tool area and
            // indicators redraw.
            if(menuLabel == "\u0412\u043b\u0435\u0432\u043e (MC60)") {
               menuLabel = "";
               if((gridHeight == 32) & (gridWidth == 32) & (prevMode > 0)) {
                  isSaveAllowed = false;
                  dirty = false;
                  PaletteScreen.mode = 3;
                  keyReleased(2000000);
                  showScreen(new PaletteScreen());
                  return;
               }
               int swap = blackColor;
               blackColor = fillColor;
               fillColor = swap;
               changed = true;
               dirty = true;
            }
            if(menuLabel == "\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0434\u0438\u0441\u043a") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaletteScreen.mode = 7;
               keyReleased(2000000);
               showScreen(new PaletteScreen());
               return;
            }
            if(menuLabel == "\u041c\u0435\u0442\u043a\u0438") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaletteScreen.mode = 8;
               keyReleased(2000000);
               showScreen(new PaletteScreen());
               return;
            }
            // The three marker adders store the cursor's picture position (scrollCol +
            // viewOffsetX, scrollRow + viewOffsetY) and kind 1, 2 or 3. At 100 markers they show
            // error 492..497 and add nothing.
            if(menuLabel == "+ \u0413\u043e\u0440\u0438\u0437.\u043c\u0435\u0442\u043a\u0443") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(markerCount < 100) {
                  markX[markerCount] = scrollCol + viewOffsetX;
                  markY[markerCount] = scrollRow + viewOffsetY;
                  colorHistory[markerCount] = 1;
                  markerCount++;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(492), Prefs.text(493), Prefs.text(494), Prefs.text(495), Prefs.text(496), Prefs.text(497));
               }
            }
            if(menuLabel == "+ \u0412\u0435\u0440\u0442.\u043c\u0435\u0442\u043a\u0443") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(markerCount < 100) {
                  markX[markerCount] = scrollCol + viewOffsetX;
                  markY[markerCount] = scrollRow + viewOffsetY;
                  colorHistory[markerCount] = 2;
                  markerCount++;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(492), Prefs.text(493), Prefs.text(494), Prefs.text(495), Prefs.text(496), Prefs.text(497));
               }
            }
            if(menuLabel == "+ \u041a\u0440\u0435\u0441\u0442.\u043c\u0435\u0442\u043a\u0443") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(markerCount < 100) {
                  markX[markerCount] = scrollCol + viewOffsetX;
                  markY[markerCount] = scrollRow + viewOffsetY;
                  colorHistory[markerCount] = 3;
                  markerCount++;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(492), Prefs.text(493), Prefs.text(494), Prefs.text(495), Prefs.text(496), Prefs.text(497));
               }
            }
            // Removes only the newest marker; with no markers it shows error 498..503.
            if(menuLabel == "- \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044e\u044e") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(markerCount > 0) {
                  markerCount--;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(498), Prefs.text(499), Prefs.text(500), Prefs.text(501), Prefs.text(502), Prefs.text(503));
               }
            }
            // Drops all markers at once by resetting the count; the array contents stay but are no
            // longer read.
            if(menuLabel == "- \u0412\u0441\u0435 \u043c\u0435\u0442\u043a\u0438") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(markerCount > 0) {
                  markerCount = 0;
               } else {
                  isSaveAllowed = false;
                  dirty = false;
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(498), Prefs.text(499), Prefs.text(500), Prefs.text(501), Prefs.text(502), Prefs.text(503));
               }
            }
            if(menuLabel == "\u0412\u043f\u0440\u0430\u0432\u043e (MC60)") {
               menuLabel = "";
               PaletteScreen.mode = 2;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new PaletteScreen());
               return;
            }
            // frameCounter toggles between 0 and 1 and is later passed to setStrokeStyle, so the
            // tool-area line becomes Graphics.SOLID or Graphics.DOTTED.
            if(menuLabel == "\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               if(frameCounter == 0) {
                  frameCounter = 1;
               } else {
                  frameCounter = 0;
               }
            }
            // Toggles the preview and draws it into this frame immediately, with the same geometry
            // rules as the preview branch above. drawMode is forced on and isFlipped cleared, so
            // the plain picture is shown.
            if(menuLabel == "\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440") {
               menuLabel = "";
               isTextCursorOn = !isTextCursorOn;
               drawMode = true;
               isFlipped = false;
               // Cleared so the editor part of this paint does not draw over the preview.
               isSaveAllowed = false;
               dirty = false;
               if(isTextCursorOn) {
                  if(!isFlipped) {
                     if(gridWidth > canvasWidth) {
                        drawX = previewScrollX;
                        clipX = 0;
                        clipWidth = canvasWidth;
                     } else {
                        drawX = (canvasWidth - gridWidth) / 2;
                        clipX = (canvasWidth - gridWidth) / 2;
                        clipWidth = gridWidth;
                     }
                     if(gridHeight > canvasHeight) {
                        drawY = hoverIndex;
                        clipY = 0;
                        clipHeight = canvasHeight;
                     } else {
                        drawY = (canvasHeight - gridHeight) / 2;
                        clipY = (canvasHeight - gridHeight) / 2;
                        clipHeight = gridHeight;
                     }
                     graphics.setColor(196, 196, 196);
                     graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                     graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
                     graphics.drawImage(canvasImage, drawX, drawY, 20);
                  } else {
                     if(gridWidth > canvasWidth) {
                        drawX = previewScrollX;
                     } else {
                        drawX = (canvasWidth - blankImage.getWidth()) / 2;
                     }
                     if(gridHeight > canvasHeight) {
                        drawY = hoverIndex;
                     } else {
                        drawY = (canvasHeight - blankImage.getHeight()) / 2;
                     }
                     graphics.setColor(64, 64, 64);
                     graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                     graphics.drawImage(blankImage, drawX, drawY, 20);
                  }
                  graphics.setClip(0, 0, canvasWidth, canvasHeight);
               }
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)5") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PickerScreen.autoStart = true;
               PickerScreen.mode = 12;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new PickerScreen());
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new CameraScreen());
               return;
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)2") {
               menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)3";
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(443), Prefs.text(444), Prefs.text(445), Prefs.text(446), Prefs.text(447), Prefs.text(448));
            }
            if(menuLabel == "\u0424\u043e\u0442\u043e(MIDP2)18") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               isSaved = false;
               CanvasSize.keepContent = true;
               CanvasSize.mode = 6;
               keyReleased(2000000);
               showScreen(new CanvasSize());
               return;
            }
            // Shows one of two info messages depending on isPhotoAvailable; on success the
            // follow-up label is left for a later step.
            if(menuLabel == "\u0424\u043e\u0442\u043e") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isPhotoAvailable()) {
                  menuLabel = "\u0424\u043e\u0442\u043e(MIDP2)15";
                  MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(431), Prefs.text(432), Prefs.text(433), Prefs.text(434), Prefs.text(435), Prefs.text(436));
               } else {
                  MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(437), Prefs.text(438), Prefs.text(439), Prefs.text(440), Prefs.text(441), Prefs.text(442));
               }
            }
            if(menuLabel == "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Font preview needs a loaded font; otherwise info 64..69 is shown.
               if(TextRenderer.loaded) {
                  keyReleased(2000000);
                  showScreen(new ResourceReader());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(64), Prefs.text(65), Prefs.text(66), Prefs.text(67), Prefs.text(68), Prefs.text(69));
            }
            if(menuLabel == "tt") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuScreen());
               return;
            }
            if(menuLabel == "rett") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               DisplayConfig.autoStart = true;
               keyReleased(2000000);
               showScreen(new DisplayConfig());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u041c\u043e\u0431\u0428\u0440\u0438\u0444\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               DisplayConfig.autoStart = true;
               DisplayConfig.mobileFont = true;
               DisplayConfig.parseMode = true;
               DisplayConfig.sampleText = "ABCabc\n\u0410\u0411\u0412\u0430\u0431\u0432";
               keyReleased(2000000);
               showScreen(new DisplayConfig());
               return;
            }
            // Font folder setup, shared by several labels below. If rootPath has no "/", paths are
            // built as root + "/" + app folder; otherwise root + app folder directly. So roots
            // "C:" and "C:/" both give "C:/" + folder + "/Fonts/". When pathStatus is negative,
            // the app folder and then Fonts are created, each in its own try so a failing first
            // call does not stop the second. startDir is set even when the check itself throws.
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c18") {
               // The mobile-font mode and its sample text are reset before leaving.
               DisplayConfig.mobileFont = false;
               DisplayConfig.sampleText = "";
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(FileUtil.rootPath.indexOf("/") == -1) {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(FileUtil.rootPath))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               PathConfig.mode = 22;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            // Shows info 595..600 and sets the follow-up label for a later step.
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c15";
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(595), Prefs.text(596), Prefs.text(597), Prefs.text(598), Prefs.text(599), Prefs.text(600));
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c2") {
               menuLabel = "";
               MenuState.action = 45;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "ced") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ApplyScreen.autoStart = true;
               keyReleased(2000000);
               showScreen(new ApplyScreen());
               return;
            }
            if(menuLabel == "cedcomp") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               Palette.autoStart = true;
               keyReleased(2000000);
               showScreen(Palette.screen);
               return;
            }
            if(menuLabel == "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u04302") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               DisplayConfig.autoStart = true;
               keyReleased(2000000);
               showScreen(new DisplayConfig());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438") {
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(70), Prefs.text(71), Prefs.text(72), Prefs.text(73), Prefs.text(74), Prefs.text(75));
            }
            // saveBackup runs before the picture changes, here and in every pixel-changing handler
            // below.
            if(menuLabel == "\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c \u0432\u0441\u0451") {
               saveBackup();
               MenuState.invertColors();
               MenuState.redrawCanvas();
               menuLabel = "";
               isHelpShown = true;
               dirty = true;
            }
            if(menuLabel == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FilterScreen.enabled = true;
               FilterScreen.mode = 7;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            // Rotation needs a square region; otherwise error 76..81 is shown.
            if(menuLabel == "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(regionWidth == regionHeight) {
                  FilterScreen.enabled = true;
                  FilterScreen.mode = 8;
                  keyReleased(2000000);
                  showScreen(new FilterScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(76), Prefs.text(77), Prefs.text(78), Prefs.text(79), Prefs.text(80), Prefs.text(81));
            }
            if(menuLabel == "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 23;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 24;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d") {
               saveBackup();
               menuLabel = "";
               MenuState.action = 25;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0444\u0430\u0439\u043b") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               CanvasSize.mode = 1;
               keyReleased(2000000);
               showScreen(new CanvasSize());
               return;
            }
            if(menuLabel == "\u0421\u043f\u0440\u0435\u04392") {
               menuLabel = "";
               dirty = true;
               saveBackup();
               MenuState.applySpray();
            }
            if(menuLabel == "\u0421\u043f\u0440\u0435\u0439") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 7;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            // Many effects check isFullVersion and show message 82..87 when it is false.
            if(menuLabel == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  FilterScreen.enabled = true;
                  FilterScreen.mode = 15;
                  keyReleased(2000000);
                  showScreen(new FilterScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04352") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 0;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u0420\u0435\u0437\u043a\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  AboutInfo.mode = 12;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 8;
               // The dialog starts from twice the current value; for example, 3 → 6.
               AboutInfo.value = zoomLevel * 2;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u0422\u043e\u043b\u0449\u0438\u043d\u04302") {
               menuLabel = "";
               isSaveAllowed = true;
               dirty = true;
               // The result comes back in scrollX and is clamped to at least 1.
               zoomLevel = scrollX;
               if(zoomLevel < 1) {
                  zoomLevel = 1;
               }
            }
            if(menuLabel == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04353") {
               menuLabel = "";
               saveBackup();
               // isShowRulers chooses between MenuState actions 2 and 34.
               if(isShowRulers) {
                  MenuState.action = 2;
               } else {
                  MenuState.action = 34;
               }
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0413\u043b\u044e\u043a\u04382") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 32;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // Needs the full version and a region of at least 2 px in both directions; otherwise
            // error 82..87 or 88..93 is shown.
            if(menuLabel == "\u041e\u0433\u0440\u0430\u043d\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!isFullVersion()) {
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
               } else {
                  if(!((regionWidth == 1) | (regionHeight == 1))) {
                     FilterScreen.enabled = true;
                     FilterScreen.mode = 0;
                     keyReleased(2000000);
                     showScreen(new FilterScreen());
                     return;
                  }
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(88), Prefs.text(89), Prefs.text(90), Prefs.text(91), Prefs.text(92), Prefs.text(93));
               }
            }
            if(menuLabel == "\u041e\u0433\u0440\u0430\u043d\u043a\u04302") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 3;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // This filter opens with FilterScreen.enabled copied from ditherEnabled, and the next
            // one from antialiasEnabled; the other filters force it true.
            if(menuLabel == "\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FilterScreen.enabled = ditherEnabled;
               FilterScreen.mode = 5;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            if(menuLabel == "\u041f\u043e\u0434\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FilterScreen.enabled = antialiasEnabled;
               FilterScreen.mode = 10;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            // Without the full version this falls through. isBackground is cleared and the label
            // becomes the next one, which is checked right below and, with isBackground false,
            // opens FilterScreen mode 1 in the same pass.
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  FilterScreen.enabled = true;
                  FilterScreen.mode = 14;
                  keyReleased(2000000);
                  showScreen(new FilterScreen());
                  return;
               }
               isBackground = false;
               menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u044215";
            }
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u044215") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Blocked only when the full version is missing and isBackground is set.
               if(!(!isFullVersion() & isBackground)) {
                  FilterScreen.enabled = true;
                  FilterScreen.mode = 1;
                  keyReleased(2000000);
                  showScreen(new FilterScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FilterScreen.enabled = true;
               FilterScreen.mode = 6;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            // isNewDoc goes straight to MenuState action 4; otherwise ParameterScreen effect 1
            // asks for settings first.
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isNewDoc) {
                  saveBackup();
                  MenuState.action = 4;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               ParameterScreen.autoStart = true;
               ParameterScreen.editMode = false;
               ParameterScreen.effect = 1;
               keyReleased(2000000);
               showScreen(new ParameterScreen());
               return;
            }
            if(menuLabel == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04424") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 4;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0416\u0430\u0440\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  AboutInfo.mode = 1;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0416\u0430\u0440\u04302") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 5;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 2;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u04422") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 15;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u042f\u0440\u043a\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 3;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u042f\u0440\u043a\u043e\u0441\u0442\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 16;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u042d\u0444\u0444\u0435\u043a\u0442\u044b") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PaletteScreen.mode = 4;
               keyReleased(2000000);
               showScreen(new PaletteScreen());
               return;
            }
            // The colour dialog starts with all three levels at 50; the next similar label does
            // the same in mode 2.
            if(menuLabel == "\u0426\u0432\u0435\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ColorScreen.mode = 1;
               ColorScreen.levels[0] = 50;
               ColorScreen.levels[1] = 50;
               ColorScreen.levels[2] = 50;
               keyReleased(2000000);
               showScreen(new ColorScreen());
               return;
            }
            if(menuLabel == "\u0426\u0432\u0435\u04422") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 17;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ColorScreen.mode = 2;
               ColorScreen.levels[0] = 50;
               ColorScreen.levels[1] = 50;
               ColorScreen.levels[2] = 50;
               keyReleased(2000000);
               showScreen(new ColorScreen());
               return;
            }
            if(menuLabel == "\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 18;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0413\u0430\u043c\u043c\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 4;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u0413\u0430\u043c\u043c\u04302") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               saveBackup();
               MenuState.action = 19;
               MenuState.start = true;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b") {
               menuLabel = "";
               if(isFullVersion()) {
                  isSaveAllowed = false;
                  dirty = false;
                  AboutInfo.mode = 6;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FilterScreen.enabled = true;
               FilterScreen.mode = 12;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            // With isNewDoc the label becomes the next one, which is handled immediately below in
            // the same pass.
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b25") {
               menuLabel = "";
               if(!isNewDoc) {
                  isSaveAllowed = false;
                  dirty = false;
                  ParameterScreen.autoStart = true;
                  ParameterScreen.editMode = false;
                  ParameterScreen.effect = 3;
                  keyReleased(2000000);
                  showScreen(new ParameterScreen());
                  return;
               }
               menuLabel = "\u0417\u0432\u0435\u0437\u0434\u044b3";
            }
            if(menuLabel == "\u0417\u0432\u0435\u0437\u0434\u044b3") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 6;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u043d\u0435\u0433") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  AboutInfo.mode = 9;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0421\u043d\u0435\u04332") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FilterScreen.enabled = true;
               FilterScreen.mode = 13;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            // Same pattern: with isNewDoc the follow-up label below runs in this pass.
            if(menuLabel == "\u0421\u043d\u0435\u043318") {
               menuLabel = "";
               if(!isNewDoc) {
                  isSaveAllowed = false;
                  dirty = false;
                  ParameterScreen.autoStart = true;
                  ParameterScreen.editMode = false;
                  ParameterScreen.effect = 4;
                  keyReleased(2000000);
                  showScreen(new ParameterScreen());
                  return;
               }
               menuLabel = "\u0421\u043d\u0435\u04333";
            }
            if(menuLabel == "\u0421\u043d\u0435\u04333") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 13;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  AboutInfo.mode = 14;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 33;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  ParameterScreen.autoStart = true;
                  ParameterScreen.editMode = false;
                  ParameterScreen.effect = 5;
                  keyReleased(2000000);
                  showScreen(new ParameterScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04352") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 15;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04353") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // frameCount = value × 2; for example, 15 → 30.
               frameCount = AboutInfo.value * 2;
               FilterScreen.enabled = true;
               FilterScreen.mode = 16;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04354") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 16;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04355") {
               menuLabel = "";
               // Scaled by picture height over 50 with integer division: value 25 on a 100 px
               // picture gives 50, and value 1 on a 40 px picture gives 0.
               selectionMode = AboutInfo.value * gridHeight;
               selectionMode /= 50;
               saveBackup();
               MenuState.action = 35;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041f\u043b\u0430\u043c\u044f") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  AboutInfo.mode = 10;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u041f\u043b\u0430\u043c\u044f2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 14;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u0435\u043f\u0438\u044f") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 20;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u0435\u0440\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 21;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0420\u0435\u043b\u044c\u0435\u0444") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  AboutInfo.mode = 11;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0420\u0435\u043b\u044c\u0435\u04442") {
               isSaveAllowed = false;
               dirty = false;
               saveBackup();
               MenuState.action = 31;
               MenuState.start = true;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!isFullVersion()) {
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
               } else {
                  // Needs room for double size: gridWidth × 2 ≤ bitmapWidth and gridHeight × 2 ≤
                  // bitmapHeight, so a 64×64 picture needs 128×128. Otherwise error 94..99 is
                  // shown.
                  if(!((gridWidth * 2 > bitmapWidth) | (gridHeight * 2 > bitmapHeight))) {
                     FilterScreen.enabled = true;
                     FilterScreen.mode = 4;
                     keyReleased(2000000);
                     showScreen(new FilterScreen());
                     return;
                  }
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(94), Prefs.text(95), Prefs.text(96), Prefs.text(97), Prefs.text(98), Prefs.text(99));
               }
            }
            if(menuLabel == "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 7;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "3D") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  FilterScreen.enabled = true;
                  FilterScreen.mode = 3;
                  keyReleased(2000000);
                  showScreen(new FilterScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "3D2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 8;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 13;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u04302") {
               menuLabel = "";
               saveBackup();
               // Raised to at least 1 before MenuState action 9 reads it.
               if(scrollX < 1) {
                  scrollX = 1;
               }
               MenuState.action = 9;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0422\u0435\u043d\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  keyReleased(2000000);
                  showScreen(new ShadowScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0422\u0435\u043d\u044c2") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 10;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(isFullVersion()) {
                  FilterScreen.enabled = true;
                  FilterScreen.mode = 2;
                  keyReleased(2000000);
                  showScreen(new FilterScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 11;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // Runs only without the full version; with it, info 100..105 is shown.
            if(menuLabel == "Uni-\u041f\u0430\u043b\u0438\u0442\u0440\u0430") {
               menuLabel = "";
               if(!isFullVersion()) {
                  saveBackup();
                  MenuState.action = 22;
                  MenuState.start = true;
                  isSaveAllowed = false;
                  dirty = false;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(100), Prefs.text(101), Prefs.text(102), Prefs.text(103), Prefs.text(104), Prefs.text(105));
            }
            if(menuLabel == "\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u0441\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               CanvasSize.mode = 2;
               keyReleased(2000000);
               showScreen(new CanvasSize());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u043c\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               CanvasSize.mode = 3;
               keyReleased(2000000);
               showScreen(new CanvasSize());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               ConfirmScreen.autoStart = true;
               keyReleased(2000000);
               showScreen(new ConfirmScreen());
               return;
            }
            // Resets the region to the whole picture (origin 0,0, full size) before SaveScreen
            // mode 2 opens.
            if(menuLabel == "C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435") {
               menuLabel = "";
               pivotX = 0;
               pivotY = 0;
               regionWidth = gridWidth;
               regionHeight = gridHeight;
               isSaveAllowed = false;
               dirty = false;
               SaveScreen.mode = 2;
               keyReleased(2000000);
               showScreen(new SaveScreen());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c") {
               menuLabel = "";
               MenuState.action = 37;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0440\u0435\u0437\u0430\u0442\u044c") {
               saveBackup();
               menuLabel = "";
               MenuState.action = 38;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // Fills the whole picture with fillColor; the next label uses blackColor.
            if(menuLabel == "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c") {
               saveBackup();
               menuLabel = "";
               fillAll(fillColor);
               dirty = true;
            }
            if(menuLabel == "\u0417\u0430\u043a\u0440\u0430\u0441\u0438\u0442\u044c") {
               saveBackup();
               menuLabel = "";
               fillAll(blackColor);
               dirty = true;
            }
            if(menuLabel == "\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c") {
               menuLabel = "";
               // Blocked when prevMode is 0 and the full version is missing.
               if((prevMode == 0) & !isFullVersion()) {
                  isSaveAllowed = false;
                  dirty = false;
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
               } else {
                  saveBackup();
                  invertAll();
                  dirty = true;
               }
            }
            // Needs clipboard content. PasteScreen gets the picture image as target and the
            // snapshot as clip; otherwise error 109..114 is shown.
            if(menuLabel == "\u0421\u043f\u0435\u0446\u0432\u0441\u0442\u0430\u0432\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(hasClipboard) {
                  isSaveAllowed = false;
                  dirty = false;
                  PasteScreen.mode = 1;
                  PasteScreen.autoStart = true;
                  PasteScreen.target = canvasImage;
                  PasteScreen.clip = snapshotImage;
                  keyReleased(2000000);
                  showScreen(new PasteScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(109), Prefs.text(110), Prefs.text(111), Prefs.text(112), Prefs.text(113), Prefs.text(114));
            }
            if(menuLabel == "\u0421\u0434\u0432\u0438\u0433") {
               saveBackup();
               menuLabel = "";
               MenuState.action = 39;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0414\u0443\u0431\u043b\u0438\u043a\u0430\u0442") {
               menuLabel = "";
               MenuState.action = 40;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!hasClipboard) {
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(115), Prefs.text(116), Prefs.text(117), Prefs.text(118), Prefs.text(119), Prefs.text(120));
               } else {
                  ImageEditor.mode = 2;
                  ImageEditor.autoStart = true;
                  ImageEditor.editMode = false;
                  Display.getDisplay(TallaVex.instance).setCurrent(new ImageEditor());
               }
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u043015") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               FilterScreen.enabled = true;
               FilterScreen.mode = 9;
               keyReleased(2000000);
               showScreen(new FilterScreen());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u04302") {
               menuLabel = "";
               if(isNewDoc) {
                  saveBackup();
                  MenuState.action = 42;
                  MenuState.start = true;
                  isSaveAllowed = false;
                  dirty = false;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               ParameterScreen.autoStart = true;
               ParameterScreen.editMode = false;
               ParameterScreen.effect = 2;
               keyReleased(2000000);
               showScreen(new ParameterScreen());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u04303") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 42;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0424\u0440\u0430\u0433\u043c\u0435\u043d\u0442") {
               saveBackup();
               menuLabel = "";
               commitRegion();
               dirty = true;
            }
            // Removing a colour needs a picture with more than one colour; the next label needs at
            // least 3.
            if(menuLabel == "\u0423\u0431\u0440\u0430\u0442\u044c \u0446\u0432\u0435\u0442") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               if(countUsedColors() != 1) {
                  saveBackup();
                  MenuState.action = 29;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(480), Prefs.text(481), Prefs.text(482), Prefs.text(483), Prefs.text(484), Prefs.text(485));
            }
            if(menuLabel == "\u0423\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c \u0411/\u0422") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               if(countUsedColors() >= 3) {
                  saveBackup();
                  MenuState.action = 30;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(486), Prefs.text(487), Prefs.text(488), Prefs.text(489), Prefs.text(490), Prefs.text(491));
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(hasClipboard) {
                  isSaveAllowed = false;
                  dirty = false;
                  PasteScreen.mode = 0;
                  PasteScreen.autoStart = true;
                  PasteScreen.target = canvasImage;
                  PasteScreen.clip = snapshotImage;
                  keyReleased(2000000);
                  showScreen(new PasteScreen());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(109), Prefs.text(110), Prefs.text(111), Prefs.text(112), Prefs.text(113), Prefs.text(114));
            }
            // Pastes at the origin plus offset chosen in PasteScreen. This variant takes a backup
            // first; the next one does not.
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2") {
               saveBackup();
               menuLabel = "";
               paste(PasteScreen.originX + PasteScreen.offsetX, PasteScreen.originY + PasteScreen.offsetY);
               dirty = true;
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3") {
               menuLabel = "";
               paste(PasteScreen.originX + PasteScreen.offsetX, PasteScreen.originY + PasteScreen.offsetY);
               dirty = true;
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c4") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               AboutInfo.value = 0;
               // AboutInfo.value is reset to 0 before either path.
               if(isFullVersion()) {
                  AboutInfo.mode = 5;
                  keyReleased(2000000);
                  showScreen(new AboutInfo());
                  return;
               }
               ImageEditor.mode = 1;
               ImageEditor.editMode = false;
               ImageEditor.autoStart = true;
               Display.getDisplay(TallaVex.instance).setCurrent(new ImageEditor());
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c5") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               ImageEditor.autoStart = true;
               ImageEditor.editMode = false;
               ImageEditor.mode = 1;
               keyReleased(2000000);
               TallaVex.display.setCurrent(new ImageEditor());
            }
            if(menuLabel == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c6") {
               menuLabel = "";
               // AboutInfo.value 100 only redraws; any other value runs MenuState action 1.
               if(AboutInfo.value != 100) {
                  dirty = false;
                  isSaveAllowed = false;
                  MenuState.action = 1;
                  MenuState.start = true;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               dirty = true;
               isSaveAllowed = true;
            }
            if(menuLabel == "\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new ToolScreen());
               return;
            }
            if(menuLabel == "\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Free memory is read before and after the collection so both figures can be shown.
               long freeBefore = Runtime.getRuntime().freeMemory();
               System.gc();
               long freeAfter = Runtime.getRuntime().freeMemory();
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(121), Prefs.text(122),
                     String.valueOf(String.valueOf(Long.toString(freeBefore)))
                     .concat(String.valueOf(String.valueOf(Prefs.text(123)))), Prefs.text(124),
                     String.valueOf(String.valueOf(Long.toString(freeAfter)))
                     .concat(String.valueOf(String.valueOf(Prefs.text(123)))), Prefs.text(125));
            }
            if(menuLabel == "\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new ImageType());
               return;
            }
            if(menuLabel == "\u0422\u0438\u043f \u043a\u0443\u0440\u0441\u043e\u0440\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               CursorType.autoStart = true;
               keyReleased(2000000);
               showScreen(new CursorType());
               return;
            }
            // These setting labels only ask. They show the current state (text 126 when on, 127
            // when off) in a question box and do not clear menuLabel here.
            if(menuLabel == "\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(autoClear) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(128), Prefs.text(129), state, "", Prefs.text(130), Prefs.text(131));
            }
            if(menuLabel == "3D-\u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(Layout.threeDInterface) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(588), Prefs.text(589), state, "", Prefs.text(590), Prefs.text(591));
            }
            if(menuLabel == "\u041e\u0431\u0440\u0430\u0437\u044b \u0444\u0438\u0433\u0443\u0440") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(autoSaveEnabled) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(608), Prefs.text(609), state, "", Prefs.text(610), Prefs.text(611));
            }
            if(menuLabel == "\u0421\u043e\u0432\u0435\u0442\u044b \u043f\u0440\u0438 \u0441\u0442\u0430\u0440\u0442\u0435") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(isRecording) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(622), Prefs.text(623), state, "", Prefs.text(624), Prefs.text(625));
            }
            if(menuLabel == "\u0410\u0432\u0442\u043e\u043c\u0430\u0441\u0448\u0442\u0430\u0431") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(autoScale) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(628), Prefs.text(629), state, "", Prefs.text(630), Prefs.text(631));
            }
            if(menuLabel == "\u0421\u0435\u0442\u043a\u0430") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(gridEnabled) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(632), Prefs.text(633), state, "", Prefs.text(634), Prefs.text(635));
            }
            if(menuLabel == "Native-\u043c\u0435\u043d\u044e") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Tries one platform request, falls back to a second, and ignores failure of both.
               try {
                  ((MIDlet)TallaVex.instance).platformRequest("native:NAT_MAIN_MENU");
               } catch (Exception e) {
                  try {
                     ((MIDlet)TallaVex.instance).platformRequest("native:ELSE_STR_MYMENU");
                  } catch (Exception ignored) {
                  }
               }
            }
            if(menuLabel == "\u0418\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440\u044b") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(isEraser) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(456), Prefs.text(129), state, "", Prefs.text(130), Prefs.text(131));
            }
            if(menuLabel == "\u041d\u0430\u0447\u0430\u043b\u043e \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(highlightEnabled) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(538), Prefs.text(129), state, "", Prefs.text(130), Prefs.text(131));
            }
            if(menuLabel == "\u0428\u0440\u0438\u0444\u0442 \u043e\u043a\u043e\u043d") {
               isSaveAllowed = false;
               dirty = false;
               String state;
               if(StartupCanvas.windowFont) {
                  state = Prefs.text(126);
               } else {
                  state = Prefs.text(127);
               }
               MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(457), Prefs.text(129), state, "", Prefs.text(130), Prefs.text(131));
            }
            // The question shows the extraction folder, built with the same root rules as the font
            // folder.
            if(menuLabel == "\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP") {
               isSaveAllowed = false;
               dirty = false;
               if(FileUtil.rootPath.indexOf("/") == -1) {
                  MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(132), Prefs.text(133), Prefs.text(134), Prefs.text(135),
                        String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append("/").append(StartupCanvas.appFolder()))), Prefs.text(137));
               } else {
                  MessageIcons.show(logoImage, MessageIcons.questionIcon, Prefs.text(132), Prefs.text(133), Prefs.text(134), Prefs.text(135),
                        String.valueOf(String.valueOf(FileUtil.rootPath)).concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))),
                        Prefs.text(137));
               }
            }
            if(menuLabel == "To English") {
               menuLabel = "";
               // Switches the language between 0 and 1.
               Prefs.language = 1 - Prefs.language;
               isSaveAllowed = true;
               dirty = true;
            }
            if(menuLabel == "\u041f\u043b\u0435\u0435\u0440 BMX") {
               menuLabel = "";
               BmxPlayer.autoStart = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new BmxPlayer());
               return;
            }
            if(menuLabel == "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new Updater());
               return;
            }
            if(menuLabel == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup as above; PathConfig then opens in mode 13.
               if(FileUtil.rootPath.indexOf("/") == -1) {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(FileUtil.rootPath))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               PathConfig.mode = 13;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            // Unloads the font and clears fontIndex so no stale glyph count remains.
            if(menuLabel == "\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442") {
               menuLabel = "";
               dirty = true;
               TextRenderer.loaded = false;
               DisplayConfig.fontIndex = 0;
               TextRenderer.fontData = null;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u043018") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; PathConfig mode 19.
               if(FileUtil.rootPath.indexOf("/") == -1) {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(FileUtil.rootPath))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               PathConfig.mode = 19;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0440\u0430\u0437\u0431\u043e\u0440\u043d\u044b\u0439") {
               menuLabel = "";
               MenuState.action = 41;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0420\u0430\u0437\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u043015";
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(601), Prefs.text(602), Prefs.text(603), Prefs.text(604), Prefs.text(605), Prefs.text(606));
            }
            if(menuLabel == "\u0421\u0431\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; PathConfig mode 20.
               if(FileUtil.rootPath.indexOf("/") == -1) {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(FileUtil.rootPath))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               PathConfig.mode = 20;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u0430 BMP-\u0431\u0443\u043a\u0432") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; PathConfig mode 23.
               if(FileUtil.rootPath.indexOf("/") == -1) {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(FileUtil.rootPath))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               PathConfig.mode = 23;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            if(menuLabel == "\u0423\u0434\u0430\u043b\u0438\u0442\u044c BMP-\u0431\u0443\u043a\u0432\u044b") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Same font folder setup; PathConfig mode 21.
               if(FileUtil.rootPath.indexOf("/") == -1) {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append("/").append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append("/").append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append("/").append(StartupCanvas.appFolder()).append("/Fonts/")));
               } else {
                  try {
                     new FileUtil();
                     if(FileUtil.pathStatus(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                           .append(StartupCanvas.appFolder()).append("/Fonts")))) < 0) {
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(FileUtil.rootPath))
                                 .concat(String.valueOf(String.valueOf(StartupCanvas.appFolder()))));
                        } catch (Exception e) {
                        }
                        try {
                           new FileUtil();
                           FileUtil.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                                 .append(StartupCanvas.appFolder()).append("/Fonts"))));
                        } catch (Exception e) {
                        }
                     }
                  } catch (Exception e) {
                  }
                  PathConfig.startDir = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileUtil.rootPath)))
                        .append(StartupCanvas.appFolder()).append("/Fonts/")));
               }
               PathConfig.mode = 21;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0431\u043e\u0440\u043d\u044b\u0439") {
               menuLabel = "";
               // The current GIF file name is kept in lastFileName while "font.pcf" is offered.
               // The follow-up label below puts it back after taking the entered name for
               // MenuState.
               if(PathConfig.selectedPath != "") {
                  isSaveAllowed = false;
                  dirty = false;
                  lastFileName = GifBuilder.fileName;
                  GifBuilder.fileName = "font.pcf";
                  NameInput.mode = 1;
                  keyReleased(2000000);
                  showScreen(new NameInput());
                  return;
               }
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0431\u043e\u0440\u043d\u044b\u04392") {
               menuLabel = "";
               MenuState.fontFile = GifBuilder.fileName;
               GifBuilder.fileName = lastFileName;
               MenuState.action = 43;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u041c\u043e\u0437\u0430\u0438\u043a\u0430 BMP-\u0431\u0443\u043a\u04322") {
               menuLabel = "";
               MenuState.action = 46;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0443\u0434\u0430\u043b\u0438\u0442\u044c") {
               menuLabel = "";
               MenuState.action = 44;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
            // A trailing "/" is stripped before loading. DisplayConfig.fontIndex takes the glyph
            // count and goes back to 0 if loading failed. selectedPath is cleared either way.
            if(menuLabel == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0448\u0440\u0438\u0444\u0442") {
               menuLabel = "";
               if(!PathConfig.selectedPath.equals("")) {
                  if(PathConfig.selectedPath.endsWith("/")) {
                     PathConfig.selectedPath = PathConfig.selectedPath.substring(0, PathConfig.selectedPath.length() - 1);
                  }
                  TextRenderer.loaded = false;
                  DisplayConfig.fontIndex = 0;
                  TextRenderer.load(PathConfig.selectedPath);
                  DisplayConfig.fontIndex = TextRenderer.glyphCount;
                  PathConfig.selectedPath = "";
                  if(!TextRenderer.loaded) {
                     DisplayConfig.fontIndex = 0;
                     MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(138), Prefs.text(139), Prefs.text(140), Prefs.text(141), Prefs.text(142), Prefs.text(143));
                  } else {
                     MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(144), Prefs.text(145), Prefs.text(146), Prefs.text(147), Prefs.text(148), Prefs.text(149));
                  }
                  dirty = true;
               } else {
                  dirty = true;
               }
            }
            if(menuLabel == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM") {
               menuLabel = "";
               // The extension follows PaletteScreen.format, which is compared by reference like
               // menuLabel.
               if(PaletteScreen.format == "BMP") {
                  setFileExtension(".bmp");
               }
               if(PaletteScreen.format == "BMX") {
                  setFileExtension(".bmx");
               }
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new BmOpenScreen());
               return;
            }
            if(menuLabel == "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(PaletteScreen.format == "BMP") {
                  setFileExtension(".bmp");
               }
               if(PaletteScreen.format == "BMX") {
                  setFileExtension(".bmx");
               }
               keyReleased(2000000);
               showScreen(new BmSaveScreen());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new ExportScreen());
               return;
            }
            if(menuLabel == "\u041f\u043b\u0435\u0435\u0440 16x64") {
               menuLabel = "";
               StripPlayer.autoStart = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new StripPlayer());
               return;
            }
            // The copy handlers below write paletteIndices and this image together. cellSize 1
            // means one image pixel per picture pixel.
            Graphics canvasGraphics = canvasImage.getGraphics();
            int offset = 0;
            int cellSize = 1;
            if(menuLabel == "\u041a\u043e\u043f\u0438\u044f") {
               saveBackup();
               menuLabel = "";
               // repeat the top quarter of the picture down the remaining three quarters
               colorScanX = 0;
               while(colorScanX < gridWidth) {
                  rowIndex = 0;
                  // Quarter offsets are k × gridHeight / 4 in integer arithmetic, so the quarters
                  // line up exactly only when gridHeight is a multiple of 4. For example, with 64,
                  // rows 0..15 go to 16..31, 32..47 and 48..63.
                  while(rowIndex < gridHeight / 4) {
                     paletteIndices[colorScanX][rowIndex + gridHeight / 4] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX][rowIndex + 2 * gridHeight / 4] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX][rowIndex + 3 * gridHeight / 4] = paletteIndices[colorScanX][rowIndex];
                     canvasGraphics.setColor(paletteToRgb(paletteIndices[colorScanX][rowIndex]));
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + gridHeight / 4) * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + 2 * gridHeight / 4) * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + 3 * gridHeight / 4) * cellSize, cellSize, cellSize);
                     rowIndex++;
                  }
                  colorScanX++;
               }
               dirty = true;
            }
            // The magnifier starts with both its current and previous zoom equal to this canvas's
            // zoom.
            if(menuLabel == "\u041b\u0443\u043f\u0430") {
               menuLabel = "";
               dirty = false;
               isSaveAllowed = false;
               Counters.zoom = zoom;
               Counters.previousZoom = zoom;
               keyReleased(2000000);
               showScreen(new Counters());
               return;
            }
            // The dialog starts from the current blendAmount; the next one starts from
            // cornerRadius.
            if(menuLabel == "\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 17;
               AboutInfo.value = blendAmount;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u0421\u043a\u0440\u0443\u0433\u043b\u0435\u043d\u0438\u0435") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               AboutInfo.mode = 18;
               AboutInfo.value = cornerRadius;
               keyReleased(2000000);
               showScreen(new AboutInfo());
               return;
            }
            if(menuLabel == "\u041a\u043e\u043f\u0438\u044f 16\u044564") {
               saveBackup();
               menuLabel = "";
               // repeat the top-left 16x16 tile into the other three tiles
               colorScanX = 0;
               // Writes up to column and row 31, so the picture must be at least 32×32.
               while(colorScanX < 16) {
                  rowIndex = 0;
                  while(rowIndex < 16) {
                     paletteIndices[colorScanX][rowIndex + 16] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX + 16][rowIndex] = paletteIndices[colorScanX][rowIndex];
                     paletteIndices[colorScanX + 16][rowIndex + 16] = paletteIndices[colorScanX][rowIndex];
                     canvasGraphics.setColor(paletteToRgb(paletteIndices[colorScanX][rowIndex]));
                     canvasGraphics.fillRect(colorScanX * cellSize, (rowIndex + 16) * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect((colorScanX + 16) * cellSize, rowIndex * cellSize, cellSize, cellSize);
                     canvasGraphics.fillRect((colorScanX + 16) * cellSize, (rowIndex + 16) * cellSize, cellSize, cellSize);
                     rowIndex++;
                  }
                  colorScanX++;
               }
               dirty = true;
            }
            if(menuLabel == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c...") {
               isSaveAllowed = false;
               dirty = false;
               PaletteScreen.mode = 5;
               keyReleased(2000000);
               showScreen(new PaletteScreen());
               return;
            }
            if(menuLabel == "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...") {
               isSaveAllowed = false;
               dirty = false;
               PaletteScreen.mode = 6;
               keyReleased(2000000);
               showScreen(new PaletteScreen());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new StripImporter());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 WBMP") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".wbmp");
               keyReleased(2000000);
               showScreen(new WbmpImporter());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 GIF") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".gif");
               keyReleased(2000000);
               showScreen(new GifImporter());
               return;
            }
            if(menuLabel == "\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new RawImporter());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP") {
               menuLabel = "";
               // WBMP export needs prevMode above 0; otherwise info 156..164 is shown.
               if(prevMode > 0) {
                  isSaveAllowed = false;
                  dirty = false;
                  setFileExtension(".wbmp");
                  keyReleased(2000000);
                  showScreen(new WbmpExporter());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(156), Prefs.text(157), Prefs.text(158), Prefs.text(162), Prefs.text(163), Prefs.text(164));
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".bmp");
               keyReleased(2000000);
               showScreen(new Bmp24Exporter());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".gif");
               keyReleased(2000000);
               showScreen(new GifExporter());
               return;
            }
            // Two steps: the first pass shows info 544..549 and sets the follow-up. The else-if
            // keeps the follow-up from running in the same pass.
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG") {
               menuLabel = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG2";
               isTextCursorOn = false;
               isLongPress = false;
               inTextMode = false;
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(544), Prefs.text(545), Prefs.text(546), Prefs.text(547), Prefs.text(548), Prefs.text(549));
            } else if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 PNG2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               setFileExtension(".png");
               keyReleased(2000000);
               showScreen(new PngExporter());
               return;
            }
            if(menuLabel == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO") {
               // ICO export only for exactly 16×16 pictures; otherwise info 165..167 is shown.
               if(!((gridWidth != 16) | (gridHeight != 16))) {
                  menuLabel = "";
                  isSaveAllowed = false;
                  dirty = false;
                  setFileExtension(".ico");
                  keyReleased(2000000);
                  showScreen(new IcoExporter());
                  return;
               }
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(165), Prefs.text(157), Prefs.text(158), Prefs.text(162), Prefs.text(166), Prefs.text(167));
            }
            if(menuLabel == "EditCol") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new ApplyScreen());
               return;
            }
            if(menuLabel == "\u0412\u0438\u0434\u0435\u043e-GIF4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               GifBuilder.framePath = "";
               GifBuilder.stage = 1;
               keyReleased(2000000);
               showScreen(new GifBuilder());
               return;
            }
            if(menuLabel == "\u0412\u0438\u0434\u0435\u043e-GIF3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               NameInput.mode = 0;
               keyReleased(2000000);
               showScreen(new NameInput());
               return;
            }
            if(menuLabel == "\u0412\u0438\u0434\u0435\u043e-GIF2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PathConfig.mode = 10;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            // For this and the similar messages below, the follow-up label is checked above its
            // trigger, so it runs on a later paint rather than in this pass.
            if(menuLabel == "\u0421\u0431\u043e\u0440 \u0430\u043d\u0438\u043c.GIF") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0412\u0438\u0434\u0435\u043e-GIF2";
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(168), Prefs.text(169), Prefs.text(170), Prefs.text(171), Prefs.text(172), Prefs.text(173));
            }
            if(menuLabel == "BMPs->GIFs2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               BatchState.prefix = "";
               BatchState.state = 0;
               keyReleased(2000000);
               showScreen(new BatchState());
               return;
            }
            if(menuLabel == "BMPs->GIFs") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "BMPs->GIFs2";
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(168), Prefs.text(169), Prefs.text(170), Prefs.text(171), Prefs.text(174), Prefs.text(175));
            }
            if(menuLabel == "??? -> BMP4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PickerScreen.autoStart = true;
               PickerScreen.mode = 13;
               keyReleased(2000000);
               showScreen(new PickerScreen());
               return;
            }
            if(menuLabel == "??? -> BMP3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               if(!PathConfig.selectedPath.equals("")) {
                  // loadFile sets imageWidth and imageHeight. Both above 0 count as success and
                  // open CanvasSize mode 4 keeping the content; otherwise error 394..399 is shown.
                  loadFile(PathConfig.selectedPath);
                  if((imageWidth > 0) & (imageHeight > 0)) {
                     CanvasSize.keepContent = true;
                     CanvasSize.mode = 4;
                     keyReleased(2000000);
                     showScreen(new CanvasSize());
                     return;
                  }
                  MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(394), Prefs.text(395), Prefs.text(396), Prefs.text(397), Prefs.text(398), Prefs.text(399));
               }
            }
            if(menuLabel == "??? -> BMP2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PathConfig.mode = 16;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            if(menuLabel == "???->BMP24") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "??? -> BMP2";
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(168), Prefs.text(169), Prefs.text(176), Prefs.text(142), "", "");
            }
            if(menuLabel == "3GP -> BMP4") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               Options.autoStart = true;
               keyReleased(2000000);
               showScreen(new Options());
               return;
            }
            if(menuLabel == "3GP -> BMP3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Only with a file chosen: shows info 507..512 and sets the follow-up, which sits
               // above and so runs on a later paint.
               if(!PathConfig.selectedPath.equals("")) {
                  MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(507), Prefs.text(508), Prefs.text(509), Prefs.text(510), Prefs.text(511), Prefs.text(512));
                  menuLabel = "3GP -> BMP4";
               }
            }
            if(menuLabel == "3GP -> BMP2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PathConfig.mode = 17;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            if(menuLabel == "\u0421\u043d\u044f\u0442\u044c 3GP/MP4 \u043a\u0430\u0434\u0440") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "3GP -> BMP2";
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(168), Prefs.text(169), Prefs.text(176), Prefs.text(142), "", "");
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 GIF3") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               GifSplitter.mode = 1;
               keyReleased(2000000);
               showScreen(new GifSplitter());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 GIF2") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               PathConfig.mode = 12;
               keyReleased(2000000);
               showScreen(new PathConfig());
               return;
            }
            if(menuLabel == "\u0420\u0430\u0437\u0431\u043e\u0440 \u0430\u043d\u0438\u043c.GIF") {
               isSaveAllowed = false;
               dirty = false;
               menuLabel = "\u0420\u0430\u0437\u0431\u043e\u0440 GIF2";
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(168), Prefs.text(169), Prefs.text(176), Prefs.text(177), "", "");
            }
            if(menuLabel == "\u041e\u0431\u044a\u0435\u043c \u043f\u0430\u043c\u044f\u0442\u0438") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // The figures are read after System.gc, so collected memory is already counted as
               // free.
               System.gc();
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(637), Prefs.text(638),
                     String.valueOf(String.valueOf(String.valueOf(Runtime.getRuntime().freeMemory())))
                     .concat(String.valueOf(String.valueOf(Prefs.text(640)))), Prefs.text(639),
                     String.valueOf(String.valueOf(String.valueOf(Runtime.getRuntime().totalMemory())))
                     .concat(String.valueOf(String.valueOf(Prefs.text(640)))), "");
            }
            if(menuLabel == "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               SupportScreen.page = 0;
               keyReleased(2000000);
               showScreen(new SupportScreen());
               return;
            }
            if(menuLabel == "\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               GalleryScreen.page = 0;
               keyReleased(2000000);
               showScreen(new GalleryScreen());
               return;
            }
            if(menuLabel == "\u041f\u043e\u043c\u043e\u0449\u044c:\u0418\u043d\u0434\u0435\u043a\u0441") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               HelpScreen.mode = 1;
               HelpScreen.topic = -1;
               HelpScreen.autoStart = true;
               keyReleased(2000000);
               showScreen(new HelpScreen());
               return;
            }
            if(menuLabel == "\u041f\u043e\u043c\u043e\u0449\u044c:\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               HelpScreen.mode = 1;
               HelpScreen.autoStart = true;
               keyReleased(2000000);
               showScreen(new HelpScreen());
               return;
            }
            // Toggles isMenuOpen. On canvases 101 px wide or less, opening it drops zoom to 1 and
            // scales gridRight and gridBottom back to picture pixels (40 at zoom 2 → 80). It then
            // clamps view, cursor and anchor to the new view, and ends with dirty and
            // isSaveAllowed cleared.
            if(menuLabel == "\u0420\u0430\u0437\u0431\u0438\u0442\u044c") {
               menuLabel = "";
               dirty = true;
               isMenuOpen = !isMenuOpen;
               if(isMenuOpen & canvasWidth <= 101) {
                  if(zoom > 1) {
                     gridRight *= zoom;
                     gridBottom *= zoom;
                     zoom = 1;
                  }
                  // The view is the smaller of picture and window: gridWidth < gridRight + 1 is
                  // gridWidth ≤ gridRight.
                  if(gridWidth < gridRight + 1) {
                     viewWidth = gridWidth;
                  } else {
                     viewWidth = gridRight;
                  }
                  if(gridHeight < gridBottom + 1) {
                     viewHeight = gridHeight;
                  } else {
                     viewHeight = gridBottom;
                  }
                  if(viewOffsetX >= viewWidth) {
                     viewOffsetX = viewWidth - 1;
                  }
                  if(anchorX >= viewWidth) {
                     anchorX = viewWidth - 1;
                  }
                  if(viewOffsetY >= viewHeight) {
                     viewOffsetY = viewHeight - 1;
                  }
                  if(anchorY >= viewHeight) {
                     anchorY = viewHeight - 1;
                  }
                  isSaveAllowed = false;
                  dirty = false;
               }
            }
            if(menuLabel == "\u0412 \u043a\u043e\u043c\u043f\u0430\u0440\u0430\u0442\u043e\u0440") {
               menuLabel = "";
               isSaveAllowed = false;
               dirty = false;
               // Picture-sized snapshot of the current picture for the flipped preview, replacing
               // the previous blankImage.
               blankImage = Image.createImage(gridWidth, gridHeight);
               blankImage.getGraphics().drawImage(canvasImage, 0, 0, 20);
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(178), Prefs.text(179), Prefs.text(180), Prefs.text(181), Prefs.text(182), Prefs.text(183));
            }
            if(menuLabel == "\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430") {
               menuLabel = "";
               // Colour replacement needs the two drawing colours to differ; otherwise info
               // 184..189 is shown.
               if(blackColor != fillColor) {
                  saveBackup();
                  MenuState.action = 12;
                  MenuState.start = true;
                  isSaveAllowed = false;
                  dirty = false;
                  keyReleased(2000000);
                  showScreen(new MenuState());
                  return;
               }
               isSaveAllowed = false;
               dirty = false;
               MessageIcons.show(logoImage, MessageIcons.infoIcon, Prefs.text(184), Prefs.text(185), Prefs.text(186), Prefs.text(187), Prefs.text(188), Prefs.text(189));
            }
            if(menuLabel == "\u041e\u0431\u043c\u0435\u043d \u043a\u0430\u043d\u0430\u043b\u043e\u0432") {
               menuLabel = "";
               if(isFullVersion()) {
                  isSaveAllowed = false;
                  dirty = false;
                  ImageSwap.autoStart = true;
                  keyReleased(2000000);
                  showScreen(new ImageSwap());
                  return;
               }
               MessageIcons.show(logoImage, MessageIcons.errorIcon, Prefs.text(82), Prefs.text(83), Prefs.text(84), Prefs.text(85), Prefs.text(86), Prefs.text(87));
            }
            if(menuLabel == "\u041e\u0431\u043c\u0435\u043d \u043a\u0430\u043d\u0430\u043b\u043e\u04322") {
               menuLabel = "";
               saveBackup();
               MenuState.action = 36;
               MenuState.start = true;
               isSaveAllowed = false;
               dirty = false;
               keyReleased(2000000);
               showScreen(new MenuState());
               return;
            }
         }
         // keep the cursor inside the visible window, scrolling or wrapping around the picture
         cursorWrapped = false;
         // Stepping past a view edge scrolls by one; stepping past the picture edge wraps to the
         // far side and sets cursorWrapped. For example, with gridWidth 100 and viewWidth 20: at
         // scrollCol 0, viewOffsetX -1 wraps to viewOffsetX 19 and scrollCol 80, which is picture
         // column 99; at scrollCol 10 it scrolls to scrollCol 9 with viewOffsetX 0.
         if(viewOffsetX < 0) {
            if(scrollCol + viewOffsetX < 0) {
               viewOffsetX = viewWidth - 1;
               scrollCol = gridWidth - viewOffsetX - 1;
               cursorWrapped = true;
            } else {
               scrollCol += viewOffsetX;
               viewOffsetX = 0;
               anchorX = 0;
            }
            dirty = true;
         }
         // Example with viewWidth 20 and viewOffsetX 20: at scrollCol 30 it scrolls to 31 and the
         // cursor stays at 19; at scrollCol 80 the view already ends at column 99 (20 > 99 - 80),
         // so it wraps to column 0.
         if(viewOffsetX > viewWidth - 1) {
            if(viewOffsetX > gridWidth - 1 - scrollCol) {
               viewOffsetX = 0;
               scrollCol = 0;
               cursorWrapped = true;
            } else {
               scrollCol = scrollCol + viewOffsetX - (viewWidth - 1);
               viewOffsetX = viewWidth - 1;
               anchorX = viewWidth - 1;
            }
            dirty = true;
         }
         // Same rules for rows, using viewHeight, gridHeight and scrollRow.
         if(viewOffsetY < 0) {
            if(scrollRow + viewOffsetY < 0) {
               viewOffsetY = viewHeight - 1;
               scrollRow = gridHeight - viewOffsetY - 1;
               cursorWrapped = true;
            } else {
               scrollRow += viewOffsetY;
               viewOffsetY = 0;
               anchorY = 0;
            }
            dirty = true;
         }
         if(viewOffsetY > viewHeight - 1) {
            if(viewOffsetY > gridHeight - 1 - scrollRow) {
               viewOffsetY = 0;
               scrollRow = 0;
               cursorWrapped = true;
            } else {
               scrollRow = scrollRow + viewOffsetY - (viewHeight - 1);
               viewOffsetY = viewHeight - 1;
               anchorY = viewHeight - 1;
            }
            dirty = true;
         }
         // Records whether the picture area was redrawn in this frame, so the marker pass does not
         // draw it a second time.
         isSwapped = false;
         // isFillMode turns into isRepaintScheduled, which the next paint turns into another full
         // redraw, so a resize redraws in two consecutive frames.
         if(dirty | isFillMode) {
            if(isRepaintScheduled) {
               isRepaintScheduled = false;
               isSaveAllowed = true;
               busy = true;
            }
            if(isFillMode) {
               isFillMode = false;
               isRepaintScheduled = true;
            }
            // The title bar shows the app name, version and zoom ("x2" at zoom 2). Without
            // eraseMode the screen is cleared black with no title bar.
            if(eraseMode) {
               Layout.drawTitleBar(graphics,
                     String.valueOf(String.valueOf(new StringBuffer("TallaVex ").append(Updater.version).append(" x")
                     .append(Integer.toString(zoom)))), logoImage);
            } else {
               graphics.setColor(0, 0, 0);
               graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            dirty = false;
            // Deferred MenuState work runs here after a busy icon is drawn 23 px from the right
            // and 29 px from the bottom. Each flag is cleared before its call, so each request
            // runs once.
            if(actionA) {
               IconDrawer.draw(busyIcons[0], canvasWidth - 23, canvasHeight - 29);
               actionA = false;
               MenuState.runDeferred();
            }
            if(actionB) {
               IconDrawer.draw(busyIcons[0], canvasWidth - 23, canvasHeight - 29);
               actionB = false;
               MenuState.runDeferredSecond();
            }
            drawCanvasArea(graphics);
            isSwapped = true;
            // The tool area is drawn here only when changed is off; otherwise the changed block
            // below draws it, so it appears once per frame.
            if(!changed) {
               if(!inToolMode) {
                  // toolIcons[0] is a sheet five icons wide, and iconSize is one cell. The sheet
                  // is shifted by tool % 5 columns and tool / 5 rows behind a one-cell clip; for
                  // example, tool 7 shows column 2, row 1.
                  int iconSize = toolIcons[0].getWidth() / 5;
                  graphics.clipRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
                  graphics.setColor(196, 196, 196);
                  graphics.fillRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
                  graphics.drawImage(toolIcons[0], canvasWidth - 7 - iconSize - iconSize * (tool % 5), canvasHeight - iconSize - 1 - iconSize * (tool / 5), 20);
                  graphics.setClip(0, 0, canvasWidth, canvasHeight);
                  // The region frame appears only when the region is not the whole picture. It is
                  // green when the cursor's picture position lies within pivotX..pivotX +
                  // regionWidth - 1 and pivotY..pivotY + regionHeight - 1, and red otherwise. It
                  // is drawn twice, solid dark then dotted bright, giving a two-tone frame.
                  if((pivotX != 0) | (pivotY != 0) | (regionWidth != gridWidth) | (regionHeight != gridHeight)) {
                     if((viewOffsetX + scrollCol >= pivotX) & (viewOffsetY + scrollRow >= pivotY) & (viewOffsetX + scrollCol < pivotX + regionWidth)
                           & (viewOffsetY + scrollRow < pivotY + regionHeight)) {
                        graphics.setColor(0, 196, 0);
                     } else {
                        graphics.setColor(196, 0, 0);
                     }
                     graphics.setStrokeStyle(0);
                     graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                     if((viewOffsetX + scrollCol >= pivotX) & (viewOffsetY + scrollRow >= pivotY) & (viewOffsetX + scrollCol < pivotX + regionWidth)
                           & (viewOffsetY + scrollRow < pivotY + regionHeight)) {
                        graphics.setColor(0, 255, 0);
                     } else {
                        graphics.setColor(255, 0, 0);
                     }
                     graphics.setStrokeStyle(1);
                     graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                     graphics.setStrokeStyle(0);
                  }
                  // The brush hint shows for tool 1 while the brush is not down.
                  if((tool == 1) & !brushDown) {
                     drawBrushHint(graphics);
                  }
                  // Side strip with a line in the current line type; frameCounter is the stroke
                  // style.
                  graphics.setColor(160, 160, 255);
                  graphics.fillRect(canvasWidth - 6, canvasHeight - iconSize - 3, 3, iconSize + 1);
                  graphics.setColor(0, 0, 0);
                  graphics.setStrokeStyle(frameCounter);
                  graphics.drawLine(canvasWidth - 5, canvasHeight - iconSize - 2, canvasWidth - 5, canvasHeight - 4);
                  graphics.setStrokeStyle(0);
               }
               drawIndicators(graphics);
            }
         }
         // All of this is skipped when isSaveAllowed is false, which every hand-over and message
         // handler sets.
         if(isSaveAllowed) {
            drawMarkersFrame(graphics);
            // With autoSaveEnabled and a drag active, the picture is redrawn unless that already
            // happened this frame. A wrap also forces a redraw because the view jumped.
            if(autoSaveEnabled & dragActive > 0 & !isSwapped) {
               drawCanvasArea(graphics);
               drawMarkersFrame(graphics);
            } else if(cursorWrapped) {
               drawCanvasArea(graphics);
               drawMarkersFrame(graphics);
            }
            if(eraseMode) {
               // Scroll bars appear only when the picture exceeds the window. The horizontal bar
               // sits just below the view, at lineHeight + viewHeight × zoom; the vertical bar
               // sits just right of it, at gridLeft + viewWidth × zoom.
               if(gridWidth > gridRight) {
                  Layout.drawHorizontalScrollBar(graphics, gridLeft - 1, lineHeight + 1 + viewHeight * zoom, gridLeft + viewWidth * zoom, lineHeight + 2 + viewHeight * zoom, gridWidth, scrollCol + viewOffsetX, viewWidth,
                        gridWidth);
               }
               if(gridHeight > gridBottom) {
                  Layout.drawVerticalScrollBar(graphics, gridLeft + 2 + viewWidth * zoom, lineHeight - 1, gridLeft + 3 + viewWidth * zoom, lineHeight + viewHeight * zoom, gridHeight, scrollRow + viewOffsetY, viewHeight, gridHeight);
               }
            }
            if(!inToolMode) {
               // Same region frame, on a fixed 16 px cell instead of iconSize.
               if((pivotX != 0) | (pivotY != 0) | (regionWidth != gridWidth) | (regionHeight != gridHeight)) {
                  if((viewOffsetX + scrollCol >= pivotX) & (viewOffsetY + scrollRow >= pivotY) & (viewOffsetX + scrollCol < pivotX + regionWidth)
                        & (viewOffsetY + scrollRow < pivotY + regionHeight)) {
                     graphics.setColor(0, 196, 0);
                  } else {
                     graphics.setColor(196, 0, 0);
                  }
                  graphics.setStrokeStyle(0);
                  graphics.drawRect(canvasWidth - 7 - 16, canvasHeight - 17, 15, 15);
                  if((viewOffsetX + scrollCol >= pivotX) & (viewOffsetY + scrollRow >= pivotY) & (viewOffsetX + scrollCol < pivotX + regionWidth)
                        & (viewOffsetY + scrollRow < pivotY + regionHeight)) {
                     graphics.setColor(0, 255, 0);
                  } else {
                     graphics.setColor(255, 0, 0);
                  }
                  graphics.setStrokeStyle(1);
                  graphics.drawRect(canvasWidth - 7 - 16, canvasHeight - 17, 15, 15);
                  graphics.setStrokeStyle(0);
               }
               if((tool == 1) & !brushDown) {
                  drawBrushHint(graphics);
               }
            }
         }
         // changed asks for the tool area and indicators only, and it is cleared here.
         if(changed) {
            changed = false;
            if(!inToolMode) {
               int iconSize = toolIcons[0].getWidth() / 5;
               graphics.clipRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
               graphics.setColor(196, 196, 196);
               graphics.fillRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize, iconSize);
               graphics.drawImage(toolIcons[0], canvasWidth - 7 - iconSize - iconSize * (tool % 5), canvasHeight - iconSize - 1 - iconSize * (tool / 5), 20);
               graphics.setClip(0, 0, canvasWidth, canvasHeight);
               if((pivotX != 0) | (pivotY != 0) | (regionWidth != gridWidth) | (regionHeight != gridHeight)) {
                  if((viewOffsetX + scrollCol >= pivotX) & (viewOffsetY + scrollRow >= pivotY) & (viewOffsetX + scrollCol < pivotX + regionWidth)
                        & (viewOffsetY + scrollRow < pivotY + regionHeight)) {
                     graphics.setColor(0, 196, 0);
                  } else {
                     graphics.setColor(196, 0, 0);
                  }
                  graphics.setStrokeStyle(0);
                  graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                  if((viewOffsetX + scrollCol >= pivotX) & (viewOffsetY + scrollRow >= pivotY) & (viewOffsetX + scrollCol < pivotX + regionWidth)
                        & (viewOffsetY + scrollRow < pivotY + regionHeight)) {
                     graphics.setColor(0, 255, 0);
                  } else {
                     graphics.setColor(255, 0, 0);
                  }
                  graphics.setStrokeStyle(1);
                  graphics.drawRect(canvasWidth - 7 - iconSize, canvasHeight - iconSize - 1, iconSize - 1, iconSize - 1);
                  graphics.setStrokeStyle(0);
               }
               if((tool == 1) & !brushDown) {
                  drawBrushHint(graphics);
               }
               graphics.setColor(160, 160, 255);
               graphics.fillRect(canvasWidth - 6, canvasHeight - iconSize - 3, 3, iconSize + 1);
               graphics.setColor(0, 0, 0);
               graphics.setStrokeStyle(frameCounter);
               graphics.drawLine(canvasWidth - 5, canvasHeight - iconSize - 3, canvasWidth - 5, canvasHeight - 4);
               graphics.setStrokeStyle(0);
            }
            drawIndicators(graphics);
         } else {
            // With no tool-area change in this frame, the anchor follows the cursor.
            anchorX = viewOffsetX;
            anchorY = viewOffsetY;
         }
      }
      // An open message box takes precedence over the target marker and is drawn last, on top of
      // everything.
      if(isPrinting) {
         MessageIcons.draw(graphics);
      } else if(isTextMode) {
         // target marker around the cursor
         graphics.setColor(255, 0, 0);
         // The cursor's screen position is gridLeft + viewOffsetX × zoom + offsetX, for example 4
         // + 10 × 2 + 0 = 24. Coloured squares 4, 8 and 12 px wide alternate with black squares 2,
         // 6 and 10 px wide.
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 2, lineHeight + viewOffsetY * zoom + offsetY - 2, 4, 4);
         graphics.setColor(0, 255, 0);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 4, lineHeight + viewOffsetY * zoom + offsetY - 4, 8, 8);
         graphics.setColor(0, 0, 255);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 6, lineHeight + viewOffsetY * zoom + offsetY - 6, 12, 12);
         graphics.setColor(0, 0, 0);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 1, lineHeight + viewOffsetY * zoom + offsetY - 1, 2, 2);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 3, lineHeight + viewOffsetY * zoom + offsetY - 3, 6, 6);
         graphics.drawRect(gridLeft + viewOffsetX * zoom + offsetX - 5, lineHeight + viewOffsetY * zoom + offsetY - 5, 10, 10);
      }
      // Re-arms KeyRepeatTask after every frame that gets this far. The early returns above skip
      // it, so no repeated key follows until a later frame completes.
      isKeyRepeating = true;
   }
}
