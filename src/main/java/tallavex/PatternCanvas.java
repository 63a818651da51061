/*
 * Lets the user edit a square brush mask held in gridBits, one bit per cell. gridSize 0, 1 or 2
 * gives a side of 2*gridSize+1 cells. keyLoad and keyPick move focus among three sections: a size
 * menu that clears the mask, a grid edited with the numeric keypad, and a preset list read from
 * parallel tables. The two menu cursors are built in paint on the first draw, so key handling that
 * uses them depends on a paint having run first. The left soft key or menu key returns to the
 * editor without writing the mask back.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Screen for choosing a brush footprint of 1x1, 3x3 or 5x5 cells and toggling its cells; the right
 * soft key copies gridSize and gridBits into AppState.brushRadius and AppState.activeIndex.
 */
public class PatternCanvas extends Canvas implements CommandListener {

   static String[]     sizeLabels = { "1x1", "3x3", "5x5" };
   /**
    * Preset names per language, chosen by Strings.currentLanguage. Each row lines up position by
    * position with patternBits and patternSizes, so all three must keep the same order and length.
    */
   static String[][]   patternNames = { { "Точка 1х1", "Крест 3х3", "Крест2 3х3", "Х-крест 3х3", "Х-крест2 3х3", "Крест 5х5", "Крест2 5х5", "Х-крест 5х5", "Х-крест2 5х5", "Мишень 5x5", "Мишень2 5x5", "Круг 5х5", "Круг2 5х5", "Круг3 5х5", "Круг4 5х5" },
                                          { "Dot 1x1", "Cross 3x3", "Cross2 3x3", "X-Cross 3x3", "X-Cross2 3x3", "Cross 5x5", "Cross2 5x5", "X-Cross 5x5", "X-Cross2 5x5", "Target 5x5", "Target2 5x5", "Fatdot 5x5", "Fatdot2 5x5", "Fatdot3 5x5", "Fatdot4 5x5" } };
   
   /**
    * Preset masks in the gridBits layout, where bit row*side+column is one cell. A 5x5 mask uses
    * bits 0 to 24, which fits in an int.
    */
   static int          patternBits[] = { 1, 186, 170, 341, 325, 4357252, 4353156, 18157905, 18153809, 15400622, 15396526, 15728622, 15724526, 15259182, 15255086 };
   /**
    * gridSize of each preset, 0, 1 or 2, taken at the same position as its mask.
    */
   static byte         patternSizes[] = { 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
   
   /**
    * Menu cursors whose offset is the selected entry. They are created in paint, not in the
    * constructor.
    */
   ItemData            sizeCursor;
   ItemData            patternCursor;
   
   /**
    * Cell under the edit cursor, 0 to gridSize*2 on each axis.
    */
   static int          cursorX;
   static int          cursorY;
   
   /**
    * Focused section: 1 is the size menu, 2 the grid and 3 the preset list. The first-draw setup
    * in paint sets it back to 1.
    */
   static int          menuIndex = 1; // Menu index to start on.
   /**
    * Static and cleared by the first paint, so the copy from AppState and the cursor reset happen
    * once rather than on every draw.
    */
   static boolean      needsInit = true;
   /**
    * Brush mask in which bit cursorY*(2*gridSize+1)+cursorX stands for one cell.
    */
   static int          gridBits;
   static byte         gridSize;
   
   public PatternCanvas() {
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
    * Wraps rather than stops, so moving past either edge lands on the opposite edge. With gridSize
    * 2, an x of -1 becomes 4 and an x of 5 becomes 0. After a switch to a smaller size, any
    * coordinate beyond the new edge drops to 0.
    */
   public void clampCursor() {
      if (cursorX < 0) cursorX = gridSize * 2;
      if (cursorY < 0) cursorY = gridSize * 2;
      if (cursorX > gridSize * 2) cursorX = 0;
      if (cursorY > gridSize * 2) cursorY = 0;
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
      // keyLoad and keyPick move focus up and down among the three sections, wrapping from 1 to 3
      // and from 3 to 1.
      if (keyCode == AppState.keyLoad) {
         menuIndex--;
         if (menuIndex < 1) menuIndex = 3;
         repaint();
         serviceRepaints();
      }
      if (keyCode == AppState.keyPick) {
         menuIndex++;
         if (menuIndex > 3) menuIndex = 1;
         repaint();
         serviceRepaints();
      }
      // When the size menu reports a change, the mask and cursor are cleared because bit positions
      // depend on the side length. In a 3x3 grid bit 5 is row 1, column 2; in a 5x5 grid it is row
      // 1, column 0.
      if (menuIndex == 1 && PaintWidgets.menuHandleKey(sizeCursor, StartupCanvas.gameAction(keyCode))) {
         gridSize = (byte)sizeCursor.offset;
         cursorX = 0;
         cursorY = 0;
         gridBits = 0;
         repaint();
         serviceRepaints();
      }
      if (menuIndex == 2) { // grid
         // Keys 1 to 9, other than 5, move the cursor as laid out on the keypad, diagonals
         // included: 1 goes up and left, 9 goes down and right.
         if (keyCode == Canvas.KEY_NUM1) {
            cursorX -= 1;
            cursorY -= 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM2) {
            cursorY -= 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM3) {
            cursorX += 1;
            cursorY -= 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM4) {
            cursorX -= 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM6) {
            cursorX += 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM7) {
            cursorX -= 1;
            cursorY += 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM8) {
            cursorY += 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM9) {
            cursorX += 1;
            cursorY += 1;
            clampCursor();
            repaint();
            serviceRepaints();
         }
         if (keyCode == Canvas.KEY_NUM5) {
            // Key 5 toggles the cell by adding or subtracting its power of two, chosen from the
            // bit's current state, so no carry or borrow reaches other bits. With gridSize 1 and
            // the cursor at (2,1) the bit is 1*3+2 = 5, so 32 is added or removed.
            if (((gridBits >> (cursorY * (gridSize * 2 + 1) + cursorX)) & 1) == 0) {
               gridBits += 1 << ((cursorY * (gridSize * 2 + 1) + cursorX));
            } else {
               gridBits -= 1 << ((cursorY * (gridSize * 2 + 1) + cursorX));
            }
            repaint();
            serviceRepaints();
         }
      }
      if (menuIndex == 3 && PaintWidgets.menuHandleKey(patternCursor, StartupCanvas.gameAction(keyCode))) {
         // Picking a preset loads its size and mask together, wraps the cursor into the new grid
         // and moves the size menu to match, so the two sections agree.
         gridSize = patternSizes[patternCursor.offset];
         clampCursor();
         sizeCursor.offset = gridSize;
         gridBits = patternBits[patternCursor.offset];
         repaint();
         serviceRepaints();
      }
      // Returns to the editor without copying the mask to AppState.
      if (keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu) {
         AppState.dirty = true;
         TallaVex.display.setCurrent(TallaVex.editor);
      }
      if (keyCode == AppState.rightSoftKey) {
         AppState.brushRadius = gridSize;
         AppState.activeIndex = gridBits;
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
      int gridSpace;
      int gridIncrement;
      if (needsInit) {
         sizeCursor = new ItemData();
         patternCursor = new ItemData();
         PaintWidgets.setMenuItems(sizeCursor, sizeLabels);
         gridSize = AppState.brushRadius;
         gridBits = AppState.activeIndex;
         sizeCursor.offset = gridSize;
         PaintWidgets.setMenuItems(patternCursor, patternNames[Strings.currentLanguage]);
         patternCursor.offset = 0;
         menuIndex = 1;
         cursorX = 0;
         cursorY = 0;
         needsInit = false;
      }
      PaintWidgets.drawTitleBarIcon(g, Strings.getString(580), AppState.logoImage);
      PaintWidgets.drawRadioItem(g, Strings.getString(581), 5, PaintWidgets.fontHeightSmall() + 5, menuIndex == 1);
      PaintWidgets.drawMenu(g, sizeCursor, PaintWidgets.fontHeightSmall() * 2 + 5);
      PaintWidgets.drawRadioItem(g, Strings.getString(582), 5, PaintWidgets.fontHeightSmall() * 3 + 5, menuIndex == 2);
      // Cell side in pixels: the height left after seven small-font rows and 10 pixels, split into
      // five. With screenHeight 320 and a 16-pixel font, (320-122)/5 = 39, and gridIncrement, the
      // width of all five cells, is 195.
      gridSpace = (PaintWidgets.screenHeight - (PaintWidgets.fontHeightSmall() * 7 + 10)) / 5;
      gridIncrement = gridSpace * 5;
      // A grey 5x5 backdrop is always drawn, so the grid block keeps the same size whatever
      // gridSize is.
      for (int dx = 0; dx < 5; dx++) {
         for (int dy = 0; dy < 5; dy++) {
            g.setColor(130, 130, 130);
            g.fillRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * dx, PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * dy, gridSpace, gridSpace);
            g.setColor(0, 0, 0);
            g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * dx, PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * dy, gridSpace, gridSpace);
         }
      }
      // Live cells are drawn over the backdrop shifted by 2-gridSize cells, which centres them.
      // For gridSize 1, columns 0 to 2 land on backdrop columns 1 to 3. Set bits are dark red and
      // clear bits white.
      for (int dx = 0; dx < gridSize * 2 + 1; dx++) {
         for (int dy = 0; dy < gridSize * 2 + 1; dy++) {
            if (((gridBits >> (dy * (gridSize * 2 + 1) + dx)) & 1) == 1) {
               g.setColor(128, 0, 0);
            } else {
               g.setColor(255, 255, 255);
            }
            g.fillRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (dx + 2 - gridSize), PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (dy + 2 - gridSize), gridSpace, gridSpace);
            g.setColor(192, 192, 192);
            g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (dx + 2 - gridSize), PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (dy + 2 - gridSize), gridSpace, gridSpace);
         }
      }
      // When the cursor sits on the centre cell, the red cursor frame and a dotted blue centre
      // frame are drawn on the same cell so both markers stay visible. Otherwise each frame gets
      // its own cell.
      if (cursorX == gridSize & cursorY == gridSize) {
         byte centerCol = gridSize;
         byte centerRow = gridSize;
         g.setColor(255, 0, 0);
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (centerCol + 2 - gridSize), PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (centerRow + 2 - gridSize), gridSpace, gridSpace);
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (centerCol + 2 - gridSize) + 1, PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (centerRow + 2 - gridSize) + 1, gridSpace - 2, gridSpace - 2);
         g.setStrokeStyle(Graphics.DOTTED);
         g.setColor(0, 0, 255);
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (centerCol + 2 - gridSize), PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (centerRow + 2 - gridSize), gridSpace, gridSpace);
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (centerCol + 2 - gridSize) + 1, PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (centerRow + 2 - gridSize) + 1, gridSpace - 2, gridSpace - 2);
         g.setStrokeStyle(Graphics.SOLID);
      } else {
         int cursorCol = cursorX;
         int cursorRow = cursorY;
         g.setColor(255, 0, 0); // current
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (cursorCol + 2 - gridSize), PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (cursorRow + 2 - gridSize), gridSpace, gridSpace);
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (cursorCol + 2 - gridSize) + 1, PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (cursorRow + 2 - gridSize) + 1, gridSpace - 2, gridSpace - 2);
         byte centerCol = gridSize;
         byte centerRow = gridSize;
         g.setColor(0, 0, 255);  // center
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (centerCol + 2 - gridSize), PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (centerRow + 2 - gridSize), gridSpace, gridSpace);
         g.drawRect(PaintWidgets.screenWidth / 2 - gridIncrement / 2 + gridSpace * (centerCol + 2 - gridSize) + 1, PaintWidgets.fontHeightSmall() * 4 + 5 + gridSpace * (centerRow + 2 - gridSize) + 1, gridSpace - 2, gridSpace - 2);
      }
      // The preset section is placed below the grid using gridIncrement, so it moves with the cell
      // size.
      PaintWidgets.drawRadioItem(g, Strings.getString(583), 5, PaintWidgets.fontHeightSmall() * 4 + 5 + gridIncrement, menuIndex == 3);
      PaintWidgets.drawMenu(g, patternCursor, PaintWidgets.fontHeightSmall() * 5 + 5 + gridIncrement);
      PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
   }
}
