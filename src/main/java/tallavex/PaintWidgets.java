/*
 * Draws a small MIDP widget toolkit onto a javax.microedition.lcdui.Graphics, turns touches on an
 * on-screen keypad into key codes, and downloads text over HTTP one line at a time. Every method
 * is static and sizes itself from the static screenWidth and screenHeight fields. Nearly all text
 * goes through drawTextClipped, which uses the device font or BitmapFont2 according to
 * StartupCanvas.fontLoaded. List and menu widgets keep their scroll and selection state in the
 * model object passed in (ItemData, DirEntries or FileListModel), so a set...Items call must fill
 * that model before its draw, next, previous or handleKey methods use it. Downloads run in a fixed
 * order: openConnection, readResponseStatus, then readLine or readChar until done, then
 * closeConnection. Any failure sets complete and stores a message in url, and every later step
 * skips its work once complete is set.
 */
package tallavex;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All fields are static and shared by every caller. drawKeypad and keyFromPoint overwrite scratch
 * fields such as gridCol, drawX and keyResult, the slider methods reuse percentWhole, and readLine
 * and readChar overwrite responseText. Each result must therefore be used before the next call of
 * the same kind.
 */
public class PaintWidgets
{
  static int lineOffset;
  static int scrollX;
  static int keyOffsetK;
  static int keyOffsetF;
  static int keyOffsetI;
  static int keyOffsetS;
  static int keyOffsetG;
  static int dialogNew;
  static int dialogInt;
  static int rowCount;
  static String fontKey;
  static String responseText;
  static String contentType;
  /**
   * drawProgressPercent sets this to the whole part of the percentage. drawSliderThumb and
   * drawSliderThumbInset reuse it for the thumb length, so its value depends on which of them ran
   * last.
   */
  static int percentWhole;
  /**
   * Tenths digit of the percentage, computed together with percentWhole in drawProgressPercent.
   */
  static int percentFraction;
  /**
   * Width and height of the area that widgets are drawn in. Title bars, soft keys and lists size
   * themselves from these values, keyFromPoint and drawKeypad place the keypad just past them, and
   * several methods reset the clip to this rectangle. Nothing in this class assigns them, and the
   * static block leaves them at 0.
   */
  static int screenWidth;
  static int screenHeight;
  /**
   * Last byte returned by the stream in readLine. It is -1 after the end of the stream and 10
   * after a line feed, which is how a caller can tell an empty line from the end of the data.
   */
  static int lastChar;
  /**
   * Byte read by readChar; -1 and 10 mean the same as in lastChar.
   */
  static int currentChar;
  /**
   * First part of the character table that charAtCode builds. The byte code indexes the joined
   * string directly, so every code smaller than the length of this run of spaces maps to a space.
   */
  static String controlPadding;
  /**
   * Second part of the table, reached by the codes just after controlPadding. Both charsets share
   * it.
   */
  static String asciiCharset;
  /**
   * Third part of the table for charset 1, reached by the codes after asciiCharset.
   */
  static String cyrillicCharset;
  /**
   * Third part of the table for charset 2. charAtCode puts it in place of cyrillicCharset and
   * leaves the two earlier parts unchanged.
   */
  static String cryllicAltCharset;
  /**
   * Size in pixels of one keypad cell. keyFromPoint divides touch coordinates by these values, and
   * drawKeypad copies them into gridCellW and gridCellH. The static block sets both to 10.
   */
  static int cellWidth;
  static int cellHeight;
  /**
   * Cell size used while drawing, copied from cellWidth and cellHeight in drawKeypad. Both
   * orientation branches there assign the same values.
   */
  static int gridCellW;
  static int gridHalfW;
  static int gridCellH;
  static int gridHalfH;
  static int defaultCell;
  /**
   * Master switch for the on-screen keypad. While it is false, drawKeypad draws nothing and
   * keyFromPoint always returns 1000000.
   */
  static boolean gridVisible;
  /**
   * Top-left corner of the drawn keypad. It is one pixel past screenHeight in portrait or one
   * pixel past screenWidth in landscape.
   */
  static int gridOriginX;
  static int gridOriginY;
  static int loopCol;
  static int loopRow;
  static int drawX;
  static int drawY;
  /**
   * Digit label computed for each cell in the digit-layout loop of drawKeypad.
   */
  static int keyDigit;
  /**
   * Arrow size. triSize is two fifths of the smaller cell side, and triHalf is 87/100 of triSize;
   * drawKeypad shows where these values come from.
   */
  static int triSize;
  static int triHalf;
  /**
   * Width of the darker ring left around each round key, and the offset of the arrow shadows in
   * drawKeypad.
   */
  static int shadowDepth;
  /**
   * Last value returned by keyFromPoint.
   */
  static int keyResult;
  /**
   * Keypad cell under the last touch, computed by integer division in keyFromPoint.
   */
  static int gridCol;
  static int gridRow;
  /**
   * Chooses which keypad layout is drawn and decoded. true gives the navigation layout with soft,
   * arrow and action keys; false gives the 1 to 9 digit grid. The tall key in column 3 flips it,
   * and the static block starts it at true.
   */
  static boolean softKeyFlag;
  /**
   * True when the last touch lay past the screen edge on the keypad side.
   */
  static boolean hitFlag;
  /**
   * When true, drawButtonFace and drawRadioDot draw smooth gradients with many steps; when false,
   * they use a few coarse steps. The static block sets it to true.
   */
  static boolean lowercaseFlag;
  /**
   * DownloadState created by the latest openConnection call; each call replaces it.
   */
  static DownloadState currentConnection;
  
  /**
   * Runs once when the class loads and sets the keypad offsets, cell sizes, character tables and
   * flags. Screen size and grid origin stay 0 here.
   */
  static 
  {
    PaintWidgets.lineOffset = -26;
    PaintWidgets.scrollX = -59;
    PaintWidgets.keyOffsetK = -60;
    PaintWidgets.keyOffsetF = -61;
    PaintWidgets.keyOffsetI = -62;
    PaintWidgets.keyOffsetS = -12;
    PaintWidgets.keyOffsetG = -11;
    PaintWidgets.dialogNew = 2;
    PaintWidgets.dialogInt = 2;
    PaintWidgets.controlPadding = "                                ";
    PaintWidgets.asciiCharset = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";
    PaintWidgets.cyrillicCharset = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    PaintWidgets.cryllicAltCharset = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0451\u00a4\u0490\u00a6\u00a7-\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0401\u0491\u2561\u00b6\u00b7-\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u044e\u0430\u0431\u0446\u0434\u0435\u0444\u0433\u0445\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u044f\u0440\u0441\u0442\u0443\u0436\u0432\u044c\u044b\u0437\u0448\u044d\u0449\u0447\u044a\u042e\u0410\u0411\u0426\u0414\u0415\u0424\u0413\u0425\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u042f\u0420\u0421\u0422\u0423\u0416\u0412\u042c\u042b\u0417\u0428\u042d\u0429\u0427\u042a";
    PaintWidgets.cellWidth = 10;
    PaintWidgets.cellHeight = 10;
    PaintWidgets.defaultCell = 10;
    PaintWidgets.gridVisible = false;
    PaintWidgets.softKeyFlag = true;
    PaintWidgets.lowercaseFlag = true;
  }
  
  /**
   * Row height for small text. It is the height of the small bold system font plus 2 pixels of
   * leading, or the bitmap font's line height, which gets no extra leading. Most list rows, title
   * strips and soft-key bars take their size from this value.
   */
  static int fontHeightSmall() {
    if (!StartupCanvas.fontLoaded) {
      return Font.getFont(0, 1, 8).getHeight() + 2;
    }
    return BitmapFont2.lineHeight();
  }
  
  /**
   * Same as fontHeightSmall but for the large system font. With the bitmap font loaded, both
   * methods return the same height.
   */
  static int fontHeightLarge() {
    if (!StartupCanvas.fontLoaded) {
      return Font.getFont(0, 1, 16).getHeight() + 2;
    }
    return BitmapFont2.lineHeight();
  }
  
  /**
   * Width of value in the small bold system font, or the width BitmapFont2 measures when that font
   * is loaded.
   */
  static int stringWidthSmall(final String value) {
    if (!StartupCanvas.fontLoaded) {
      return Font.getFont(0, 1, 8).stringWidth(value);
    }
    return BitmapFont2.measureWidth(value, false, true);
  }
  
  /**
   * Scales one colour channel by a percentage-like factor. Below 100 it multiplies proportionally;
   * at 100 or above it adds 4 per point. The result is clamped to 0..255. For example,
   * scaleChannel(196, 50) gives 98, scaleChannel(196, 110) gives 196 + 40 = 236, and
   * scaleChannel(196, 120) gives 276, which is clamped to 255.
   */
  static int scaleChannel(final int base, final int factor) {
    int v = base;
    if (factor < 100) {
      v = v * factor / 100;
    }
    else {
      v += (factor - 100) * 4;
    }
    if (v < 0) {
      v = 0;
    }
    if (v > 255) {
      v = 255;
    }
    return v;
  }
  
  // Maps a touch point on the on-screen keypad to a key code; 1000000 means no key was hit.
  static int keyFromPoint(final int x, final int y) {
    // Reset on every call so that a touch matching no cell returns the miss value rather than the
    // previous key. It also stops a hitFlag left over from an earlier touch from counting.
    PaintWidgets.keyResult = 1000000;
    PaintWidgets.hitFlag = false;
    // Portrait (height not less than width) puts the keypad below the screen area; landscape puts
    // it to the right. The coordinate on that side is measured from screenHeight or screenWidth.
    // With 10-pixel cells and screenHeight 200, a touch at (15, 225) gives column 1, row 2.
    if (StartupCanvas.layoutHeight >= StartupCanvas.layoutWidth) {
      PaintWidgets.gridCol = x / PaintWidgets.cellWidth;
      PaintWidgets.gridRow = (y - PaintWidgets.screenHeight) / PaintWidgets.cellHeight;
      // Needed because integer division truncates toward zero. A touch at y = screenHeight - 5
      // gives -5 / 10 = 0, which is row 0, so without this flag touches just above the keypad
      // would hit its first row.
      if (y >= PaintWidgets.screenHeight) {
        PaintWidgets.hitFlag = true;
      }
    }
    else {
      PaintWidgets.gridCol = (x - PaintWidgets.screenWidth) / PaintWidgets.cellWidth;
      PaintWidgets.gridRow = y / PaintWidgets.cellHeight;
      if (x >= PaintWidgets.screenWidth) {
        PaintWidgets.hitFlag = true;
      }
    }
    // Bitwise & evaluates every operand. A touch counts only when the keypad is shown, both cell
    // indices are non-negative and hitFlag is set. Cells at untested positions, such as column 4,
    // fall through to 1000000.
    if (PaintWidgets.gridVisible & PaintWidgets.gridCol > -1 & PaintWidgets.gridRow > -1 & PaintWidgets.hitFlag) {
      // This test comes first. Any row from 2 down in column 3 is the tall two-cell key drawn in
      // both layouts. It flips the layout and returns 2000000 instead of a key code, so rows 2 and
      // below of column 3 never yield any other key.
      if (((PaintWidgets.gridCol == 3) & PaintWidgets.gridRow > 1)) {
        PaintWidgets.softKeyFlag = !PaintWidgets.softKeyFlag;
        PaintWidgets.keyResult = 2000000;
        return PaintWidgets.keyResult;
      }
      // The top row and the cell below it in column 3 are the same in both layouts: soft keys in
      // the two corners, then 42, 35 and 48. These are the MIDP Canvas key codes for '*', '#' and
      // '0', matching the labels drawKeypad draws in those cells.
      if ((PaintWidgets.gridCol == 0 & PaintWidgets.gridRow == 0)) {
        PaintWidgets.keyResult = AppState.leftSoftKey;
        return PaintWidgets.keyResult;
      }
      if (((PaintWidgets.gridCol == 3) & PaintWidgets.gridRow == 0)) {
        PaintWidgets.keyResult = AppState.rightSoftKey;
        return PaintWidgets.keyResult;
      }
      if ((PaintWidgets.gridCol == 1 & PaintWidgets.gridRow == 0)) {
        PaintWidgets.keyResult = 42;
        return PaintWidgets.keyResult;
      }
      if ((PaintWidgets.gridCol == 2 & PaintWidgets.gridRow == 0)) {
        PaintWidgets.keyResult = 35;
        return PaintWidgets.keyResult;
      }
      if (((PaintWidgets.gridCol == 3) & PaintWidgets.gridRow == 1)) {
        PaintWidgets.keyResult = 48;
        return PaintWidgets.keyResult;
      }
      // Navigation layout. Column 1 rows 1 to 3 and row 2 columns 0 and 2 form the cross of oval
      // keys, and cells (0,3) and (2,3) are the green and brown round keys. Cells (0,1) and (2,1)
      // return no key in this layout. The codes are taken from AppState fields.
      if (PaintWidgets.softKeyFlag) {
        if ((PaintWidgets.gridCol == 1 & PaintWidgets.gridRow == 1)) {
          PaintWidgets.keyResult = AppState.keyLoad;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 1 & PaintWidgets.gridRow == 2)) {
          PaintWidgets.keyResult = AppState.middleSoftKey;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 1 & PaintWidgets.gridRow == 3)) {
          PaintWidgets.keyResult = AppState.keyPick;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 0 & PaintWidgets.gridRow == 2)) {
          PaintWidgets.keyResult = AppState.keyDown;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 2 & PaintWidgets.gridRow == 2)) {
          PaintWidgets.keyResult = AppState.keyLeft;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 0 & PaintWidgets.gridRow == 3)) {
          PaintWidgets.keyResult = AppState.keyFire;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 2 & PaintWidgets.gridRow == 3)) {
          PaintWidgets.keyResult = AppState.keyMenu;
          return PaintWidgets.keyResult;
        }
      }
      else {
        // Digit layout. Cell (col, row) returns 49 + col + (row - 1) * 3, which is the character
        // code of the digit drawn there; for example, (2, 3) returns 57, the code of '9'.
        if ((PaintWidgets.gridCol == 0 & PaintWidgets.gridRow == 1)) {
          PaintWidgets.keyResult = 49;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 1 & PaintWidgets.gridRow == 1)) {
          PaintWidgets.keyResult = 50;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 2 & PaintWidgets.gridRow == 1)) {
          PaintWidgets.keyResult = 51;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 0 & PaintWidgets.gridRow == 2)) {
          PaintWidgets.keyResult = 52;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 1 & PaintWidgets.gridRow == 2)) {
          PaintWidgets.keyResult = 53;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 2 & PaintWidgets.gridRow == 2)) {
          PaintWidgets.keyResult = 54;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 0 & PaintWidgets.gridRow == 3)) {
          PaintWidgets.keyResult = 55;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 1 & PaintWidgets.gridRow == 3)) {
          PaintWidgets.keyResult = 56;
          return PaintWidgets.keyResult;
        }
        if ((PaintWidgets.gridCol == 2 & PaintWidgets.gridRow == 3)) {
          PaintWidgets.keyResult = 57;
          return PaintWidgets.keyResult;
        }
      }
    }
    // Reached for misses and for cells that have no key in the active layout; keyResult still
    // holds 1000000 here.
    return PaintWidgets.keyResult;
  }
  
  static void drawKeypad(final Graphics graphics) {
    if (PaintWidgets.gridVisible) {
      // Widens the clip to the whole layout, because the keypad lies outside the screenWidth by
      // screenHeight area that other methods clip to.
      graphics.setClip(0, 0, StartupCanvas.layoutWidth, StartupCanvas.layoutHeight);
      // Uses the same orientation rule as keyFromPoint, so the drawn cells sit in the same place
      // as the decoded ones.
      if (StartupCanvas.layoutHeight >= StartupCanvas.layoutWidth) {
        PaintWidgets.gridOriginX = 0;
        PaintWidgets.gridOriginY = PaintWidgets.screenHeight + 1;
        PaintWidgets.gridCellW = PaintWidgets.cellWidth;
        PaintWidgets.gridHalfW = PaintWidgets.cellWidth / 2;
        PaintWidgets.gridCellH = PaintWidgets.cellHeight;
        PaintWidgets.gridHalfH = PaintWidgets.cellHeight / 2;
      }
      else {
        PaintWidgets.gridOriginX = PaintWidgets.screenWidth + 1;
        PaintWidgets.gridOriginY = 0;
        PaintWidgets.gridCellW = PaintWidgets.cellWidth;
        PaintWidgets.gridHalfW = PaintWidgets.cellWidth / 2;
        PaintWidgets.gridCellH = PaintWidgets.cellHeight;
        PaintWidgets.gridHalfH = PaintWidgets.cellHeight / 2;
      }
      // triSize is the smaller cell side times 2/5; a 10 by 10 cell gives 4, and triHalf is then 4
      // * 87 / 100 = 3. Each arrow has its tip triSize from the centre and its base triSize/2 on
      // the other side, with half-width triHalf. All three corners therefore lie on a circle of
      // radius triSize, which makes the triangle roughly equilateral.
      PaintWidgets.shadowDepth = 2;
      PaintWidgets.triSize = PaintWidgets.gridCellW;
      if (PaintWidgets.triSize > PaintWidgets.gridCellH) {
        PaintWidgets.triSize = PaintWidgets.gridCellH;
      }
      PaintWidgets.triSize = PaintWidgets.triSize * 2 / 5;
      PaintWidgets.triHalf = PaintWidgets.triSize * 87 / 100;
      graphics.setColor(0, 0, 0);
      // Clears a black square, five cells wide and high, behind the keys.
      graphics.fillRect(PaintWidgets.gridOriginX, PaintWidgets.gridOriginY, PaintWidgets.gridCellW * 5, PaintWidgets.gridCellH * 5);
      if (PaintWidgets.softKeyFlag) {
        // Each round key is three fills: a dark full-cell oval, a mid-tone oval inset by
        // shadowDepth, and a light oval with the same inset but only 5/6 of the height, which
        // keeps the bottom edge darker. These first two keys are the soft keys at cells (0,0) and
        // (3,0) in keyFromPoint.
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX, PaintWidgets.gridOriginY, PaintWidgets.gridCellW, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(127, 127, 25);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(180, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3, PaintWidgets.gridOriginY, PaintWidgets.gridCellW, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(127, 127, 25);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(180, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        // Green key at cell (0,3) and brown key at cell (2,3), which keyFromPoint decodes as
        // keyFire and keyMenu.
        graphics.setColor(26, 45, 8);
        graphics.fillArc(PaintWidgets.gridOriginX, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 3, PaintWidgets.gridCellW, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(53, 90, 16);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(107, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(45, 26, 8);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 2, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 3, PaintWidgets.gridCellW, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(90, 53, 16);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(180, 107, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        // Four overlapping ovals form a cross around cell (1,2). Two tall ovals in column 1 span
        // rows 1 to 2 and rows 2 to 3; two wide ovals in row 2 span columns 0 to 1 and columns 1
        // to 2. Later ovals cover parts of earlier ones, so this drawing order decides which
        // highlights stay visible.
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW, PaintWidgets.gridOriginY + PaintWidgets.gridCellH, PaintWidgets.gridCellW, PaintWidgets.gridCellH * 2, 0, 360);
        graphics.setColor(180, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 2 - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2, PaintWidgets.gridCellW, PaintWidgets.gridCellH * 2, 0, 360);
        graphics.setColor(127, 127, 25);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 2 - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX + 1, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2, PaintWidgets.gridCellW * 2, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(127, 127, 25);
        graphics.fillArc(PaintWidgets.gridOriginX + 1 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW * 2 - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(180, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + 1 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW * 2 - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2, PaintWidgets.gridCellW * 2, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(127, 127, 25);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW * 2 - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(180, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW * 2 - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        // A square drawn last on cell (1,2) sits on top of all four ovals. It marks the centre
        // key, which keyFromPoint returns as middleSoftKey.
        graphics.setColor(64, 64, 12);
        graphics.fillRect(PaintWidgets.gridOriginX + PaintWidgets.gridCellW, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2, PaintWidgets.gridCellW, PaintWidgets.gridCellH);
        graphics.setColor(127, 127, 25);
        graphics.fillRect(PaintWidgets.gridOriginX + PaintWidgets.gridCellW + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2);
        graphics.setColor(180, 180, 35);
        graphics.fillRect(PaintWidgets.gridOriginX + PaintWidgets.gridCellW + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2 + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2);
        // Square-key style used for '*', '#', '0' and the digits. It draws a white rectangle three
        // pixels smaller than the cell, a mid-grey inset and a darker lower half. The label is
        // centred horizontally (anchor 17) and raised by half the font height so it sits at the
        // cell centre.
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 1;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 0;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH - 3);
        graphics.setColor(127, 127, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4);
        graphics.setColor(80, 80, 80);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2 + PaintWidgets.gridCellH / 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4 - PaintWidgets.gridCellH / 2);
        drawTextSmall(graphics, "*", PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - fontHeightSmall() / 2, 17, 255, 255, 255, false);
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 2;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 0;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH - 3);
        graphics.setColor(127, 127, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4);
        graphics.setColor(80, 80, 80);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2 + PaintWidgets.gridCellH / 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4 - PaintWidgets.gridCellH / 2);
        drawTextSmall(graphics, "#", PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - fontHeightSmall() / 2, 17, 255, 255, 255, false);
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 1;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH - 3);
        graphics.setColor(127, 127, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4);
        graphics.setColor(80, 80, 80);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 2 - PaintWidgets.gridCellH / 2);
        drawTextSmall(graphics, "0", PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - fontHeightSmall() / 2, 17, 255, 255, 255, false);
        // Tall blue key over cells (3,2) and (3,3), two cells high. It carries an up arrow and a
        // down arrow placed triSize/5 to either side of the border between the two cells. Each
        // arrow is drawn first in dark blue, shifted up-left by shadowDepth, and then in white,
        // which gives it a shadow.
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2;
        graphics.setColor(100, 100, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH * 2 - 3);
        graphics.setColor(50, 50, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH * 2 - 4);
        graphics.setColor(25, 25, 63);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 2 + PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 2 - PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth);
        graphics.setColor(255, 255, 255);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 2 + PaintWidgets.triSize / 5);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 2 - PaintWidgets.triSize / 5);
      }
      else {
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 2;
        graphics.setColor(100, 100, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH * 2 - 3);
        graphics.setColor(50, 50, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH * 2 - 4);
        graphics.setColor(25, 25, 63);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 2 + PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 2 - PaintWidgets.triSize / 5 - PaintWidgets.shadowDepth);
        graphics.setColor(255, 255, 255);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH + PaintWidgets.triSize / 2 + PaintWidgets.triSize / 5);
        graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 5, PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH - PaintWidgets.triSize / 2 - PaintWidgets.triSize / 5);
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX, PaintWidgets.gridOriginY, PaintWidgets.gridCellW, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(127, 127, 25);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(180, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(64, 64, 12);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3, PaintWidgets.gridOriginY, PaintWidgets.gridCellW, PaintWidgets.gridCellH, 0, 360);
        graphics.setColor(127, 127, 25);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH - PaintWidgets.shadowDepth * 2, 0, 360);
        graphics.setColor(180, 180, 35);
        graphics.fillArc(PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3 + PaintWidgets.shadowDepth, PaintWidgets.gridOriginY + PaintWidgets.shadowDepth, PaintWidgets.gridCellW - PaintWidgets.shadowDepth * 2, PaintWidgets.gridCellH * 5 / 6 - PaintWidgets.shadowDepth * 2, 0, 360);
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 1;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 0;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH - 3);
        graphics.setColor(127, 127, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4);
        graphics.setColor(80, 80, 80);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2 + PaintWidgets.gridCellH / 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4 - PaintWidgets.gridCellH / 2);
        drawTextSmall(graphics, "*", PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - fontHeightSmall() / 2, 17, 255, 255, 255, false);
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 2;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 0;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH - 3);
        graphics.setColor(127, 127, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4);
        graphics.setColor(80, 80, 80);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2 + PaintWidgets.gridCellH / 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4 - PaintWidgets.gridCellH / 2);
        drawTextSmall(graphics, "#", PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - fontHeightSmall() / 2, 17, 255, 255, 255, false);
        PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * 3;
        PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * 1;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH - 3);
        graphics.setColor(127, 127, 127);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4);
        graphics.setColor(80, 80, 80);
        graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 2 - PaintWidgets.gridCellH / 2);
        drawTextSmall(graphics, "0", PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - fontHeightSmall() / 2, 17, 255, 255, 255, false);
        // Loop positions are counted within the digit grid, so loopRow 0 is keypad row 1. Eight of
        // the nine cells get an arrow pointing away from the centre: up-left on 1, up on 2,
        // up-right on 3, left on 4, right on 6, down-left on 7, down on 8 and down-right on 9.
        // Digit 5 has no arrow. Each arrow is first drawn shifted by shadowDepth in a darker blue.
        PaintWidgets.loopCol = 0;
        while (PaintWidgets.loopCol <= 2) {
          PaintWidgets.loopRow = 0;
          while (PaintWidgets.loopRow <= 2) {
            PaintWidgets.drawX = PaintWidgets.gridOriginX + PaintWidgets.gridCellW * PaintWidgets.loopCol;
            PaintWidgets.drawY = PaintWidgets.gridOriginY + PaintWidgets.gridCellH * (PaintWidgets.loopRow + 1);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(PaintWidgets.drawX, PaintWidgets.drawY, PaintWidgets.gridCellW - 3, PaintWidgets.gridCellH - 3);
            graphics.setColor(127, 127, 127);
            graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 4);
            graphics.setColor(80, 80, 80);
            graphics.fillRect(PaintWidgets.drawX + 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2, PaintWidgets.gridCellW - 4, PaintWidgets.gridCellH - 2 - PaintWidgets.gridCellH / 2);
            if ((PaintWidgets.loopCol == 0 & PaintWidgets.loopRow == 0)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 71 / 100 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 71 / 100 + PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 97 / 100 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 4 + PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 4 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 97 / 100 + PaintWidgets.shadowDepth);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 71 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 71 / 100, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 97 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 4, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 4, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 97 / 100);
            }
            if ((PaintWidgets.loopCol == 1 & PaintWidgets.loopRow == 0)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize + PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 2 + PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 2 + PaintWidgets.shadowDepth);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 2, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 2);
            }
            if ((PaintWidgets.loopCol == 2 & PaintWidgets.loopRow == 0)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 71 / 100 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 71 / 100 + PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 97 / 100 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 4 + PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 4 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 97 / 100 + PaintWidgets.shadowDepth);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 71 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 71 / 100, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 97 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 4, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 4, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 97 / 100);
            }
            if ((PaintWidgets.loopCol == 0 & PaintWidgets.loopRow == 1)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triHalf, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triHalf);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize, PaintWidgets.drawY + PaintWidgets.gridCellH / 2, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triHalf, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triHalf);
            }
            if ((PaintWidgets.loopCol == 2 & PaintWidgets.loopRow == 1)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triHalf, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triHalf);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize, PaintWidgets.drawY + PaintWidgets.gridCellH / 2, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triHalf, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triHalf);
            }
            if ((PaintWidgets.loopCol == 0 & PaintWidgets.loopRow == 2)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 71 / 100 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 71 / 100 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 97 / 100 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 4 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 4 + PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 97 / 100 - PaintWidgets.shadowDepth);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 71 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 71 / 100, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 97 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 4, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize / 4, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 97 / 100);
            }
            if ((PaintWidgets.loopCol == 1 & PaintWidgets.loopRow == 2)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 2 - PaintWidgets.shadowDepth);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 2, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triHalf, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize / 2);
            }
            if ((PaintWidgets.loopCol == 2 & PaintWidgets.loopRow == 2)) {
              graphics.setColor(65, 95, 123);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 71 / 100 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 71 / 100 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 97 / 100 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 4 - PaintWidgets.shadowDepth, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 4 - PaintWidgets.shadowDepth, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 97 / 100 - PaintWidgets.shadowDepth);
              graphics.setColor(86, 117, 144);
              graphics.fillTriangle(PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize * 71 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize * 71 / 100, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 - PaintWidgets.triSize * 97 / 100, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 + PaintWidgets.triSize / 4, PaintWidgets.drawX + PaintWidgets.gridCellW / 2 + PaintWidgets.triSize / 4, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - PaintWidgets.triSize * 97 / 100);
            }
            // The digit shown is loopCol + loopRow * 3 + 1. For example, loopCol 2 and loopRow 1
            // give 6 at keypad cell (2, 2), which keyFromPoint returns as 54, the code of '6'. The
            // label is drawn after the arrow so it sits on top.
            PaintWidgets.keyDigit = PaintWidgets.loopCol + PaintWidgets.loopRow * 3 + 1;
            drawTextSmall(graphics, String.valueOf(PaintWidgets.keyDigit), PaintWidgets.drawX + PaintWidgets.gridCellW / 2, PaintWidgets.drawY + PaintWidgets.gridCellH / 2 - fontHeightSmall() / 2, 17, 255, 255, 255, false);
            ++PaintWidgets.loopRow;
          }
          ++PaintWidgets.loopCol;
        }
      }
    }
  }
  
  /**
   * Copies data into the model's own lines array and resets the shown entry to the first one.
   * drawMenu reads lines[offset], so data needs at least one entry before the menu is drawn.
   */
  static void setMenuItems(final ItemData menuModel, final String[] data) {
    final int length = 0;
    menuModel.length = data.length;
    menuModel.offset = length;
    menuModel.lines = new String[menuModel.length];
    for (int i = length; i < menuModel.length; ++i) {
      menuModel.lines[i] = data[i];
    }
  }
  
  /**
   * Draws a one-line selector at row top. The current entry of menuModel appears between two
   * arrowheads at the left and right edges, and the whole selector spans the screen width minus 5
   * pixels on each side. The row height and the arrow width both equal fontHeightSmall() + 2.
   */
  static void drawMenu(final Graphics graphics, final ItemData menuModel, final int top) {
    final int menuWidth = PaintWidgets.screenWidth - 10;
    final int left = 5;
    final int arrowWidth = fontHeightSmall() + 2;
    final int rowHeight = arrowWidth;
    final int outline = 0;
    // Each pass draws one line from the middle of an edge to height i, fanning out into a filled
    // arrowhead. Its colour fades from near white at the top to red at the bottom. With rowHeight
    // 14, i = 1 gives (255, 236, 236) and i = 12 gives (255, 36, 36).
    for (int i = 1; i < rowHeight - 1; ++i) {
      graphics.setColor(255, (rowHeight - i) * 255 / rowHeight, (rowHeight - i) * 255 / rowHeight);
      graphics.drawLine(left, top + rowHeight / 2, left + arrowWidth, top + i);
      graphics.drawLine(left + menuWidth, top + rowHeight / 2, left + menuWidth - arrowWidth, top + i);
    }
    // Blue gradient bar between the arrowheads, overlapping each one by two pixels, followed by a
    // one-pixel border in the same blue.
    drawButtonFace(graphics, left + arrowWidth - 2, top, menuWidth - arrowWidth * 2 + 5, rowHeight, false, 48, 111, 160, true);
    graphics.setColor(48, 111, 160);
    graphics.drawRect(left + arrowWidth - 2, top, menuWidth - arrowWidth * 2 + 5 - 1, rowHeight - 1);
    final int upperEdge = 0;
    // Red lines along the top and bottom edges of both arrowheads give the fans a sharp border.
    graphics.setColor(255, 0, 0);
    graphics.drawLine(left, top + rowHeight / 2, left + arrowWidth, top + upperEdge);
    graphics.drawLine(left + menuWidth, top + rowHeight / 2, left + menuWidth - arrowWidth, top + upperEdge);
    final int lowerEdge = rowHeight - 1;
    graphics.drawLine(left, top + rowHeight / 2, left + arrowWidth, top + lowerEdge);
    graphics.drawLine(left + menuWidth, top + rowHeight / 2, left + menuWidth - arrowWidth, top + lowerEdge);
    // Entry text in bold white with a black outline, centred on the screen two pixels below top.
    drawOutlinedBold(graphics, menuModel.lines[menuModel.offset], PaintWidgets.screenWidth / 2, top + 2, 17, 255, 255, 255, outline, outline, outline);
  }
  
  /**
   * Advances to the next entry and wraps to 0 after the last one; with 3 entries, offset 2 becomes
   * 0.
   */
  static void menuNext(final ItemData menuModel) {
    ++menuModel.offset;
    if (menuModel.offset > menuModel.length - 1) {
      menuModel.offset = 0;
    }
  }
  
  /**
   * Steps back and wraps to the last entry; with 3 entries, offset 0 becomes 2. With no entries
   * the result is -1.
   */
  static void menuPrevious(final ItemData menuModel) {
    --menuModel.offset;
    if (menuModel.offset < 0) {
      menuModel.offset = menuModel.length - 1;
    }
  }
  
  /**
   * Key 2 goes back and key 5 goes forward; these are the values of the MIDP Canvas LEFT and RIGHT
   * game actions. Any other key returns false, leaving it to the caller.
   */
  static boolean menuHandleKey(final ItemData menuModel, final int key) {
    boolean handled = false;
    if (key == 2) {
      menuPrevious(menuModel);
      handled = true;
    }
    if (key == 5) {
      menuNext(menuModel);
      handled = true;
    }
    return handled;
  }
  
  /**
   * Fills a rectangle in the given colour. prominent draws three offset layers: a lighter copy
   * (factor 120) shifted right and down, a darker copy (factor 50) at the origin, and the base
   * colour shifted by (1, 2) on top, which gives raised edges. Otherwise the method draws a
   * vertical gradient.
   */
  static void drawButtonFace(final Graphics graphics, final int x, final int y, final int width, final int height, final boolean prominent, final int red, final int green, final int blue, final boolean gradient) {
    if (prominent) {
      graphics.setColor(scaleChannel(red, 120), scaleChannel(green, 120), scaleChannel(blue, 120));
      graphics.fillRect(x + 3, y + 4, width - 2, height - 1 - 2);
      graphics.setColor(scaleChannel(red, 50), scaleChannel(green, 50), scaleChannel(blue, 50));
      graphics.fillRect(x, y, width - 1 - 2, height - 1 - 2);
      graphics.setColor(red, green, blue);
      graphics.fillRect(x + 1, y + 2, width - 2, height - 1 - 2);
    }
    if (!prominent) {
      // The gradient starts with a full-height rectangle at 80 percent brightness. Each later pass
      // draws a shorter rectangle from the top in a lighter shade, so the top ends up brightest.
      // The smooth form needs both gradient and lowercaseFlag; it makes 40 passes, ending at 21/60
      // of the height with factor 119. The coarse form makes 4 passes at factors 80, 90, 100 and
      // 110, with heights h, 5h/6, 4h/6 and 3h/6.
      if (gradient & PaintWidgets.lowercaseFlag) {
        for (int i = 100; i > 60; --i) {
          graphics.setColor(scaleChannel(red, 80 + (100 - i)), scaleChannel(green, 80 + (100 - i)), scaleChannel(blue, 80 + (100 - i)));
          graphics.fillRect(x, y, width, (height * 20 + height * (i - 60)) / 60);
        }
      }
      else {
        for (int j = 100; j > 60; j -= 10) {
          graphics.setColor(scaleChannel(red, 80 + (100 - j)), scaleChannel(green, 80 + (100 - j)), scaleChannel(blue, 80 + (100 - j)));
          graphics.fillRect(x, y, width, (height * 20 + height * (j - 60)) / 60);
        }
      }
    }
  }
  
  /**
   * Bevelled box from (x, y) to (right, bottom); the last two are coordinates, not sizes.
   * prominent gives a sunken look, with black and dark grey on the top and left edges and white on
   * the bottom and right. Otherwise the box is raised: white at top and left, then dark grey and
   * black at bottom and right, with the black line one pixel outside the fill.
   */
  static void drawColoredBox(final Graphics graphics, final int x, final int y, final int right, final int bottom, final boolean prominent, final int red, final int green, final int blue) {
    if (prominent) {
      graphics.setColor(red, green, blue);
      graphics.fillRect(x, y, right - x - 1, bottom - y - 1);
      graphics.setColor(0, 0, 0);
      graphics.drawLine(x, y, right - 1, y);
      graphics.drawLine(x, y, x, bottom - 1);
      graphics.setColor(64, 64, 64);
      graphics.drawLine(x + 1, y + 1, right - 1, y + 1);
      graphics.drawLine(x + 1, y + 1, x + 1, bottom - 1);
      graphics.setColor(255, 255, 255);
      graphics.drawLine(right - 1, bottom - 1, x + 1, bottom - 1);
      graphics.drawLine(right - 1, bottom - 1, right - 1, y + 1);
    }
    if (!prominent) {
      graphics.setColor(red, green, blue);
      graphics.fillRect(x, y, right - x - 1, bottom - y - 1);
      graphics.setColor(255, 255, 255);
      graphics.drawLine(x + 1, y + 1, right - 1, y + 1);
      graphics.drawLine(x + 1, y + 1, x + 1, bottom - 1);
      graphics.setColor(64, 64, 64);
      graphics.drawLine(right, bottom - 1, x + 1, bottom - 1);
      graphics.drawLine(right - 1, bottom, right - 1, y + 1);
      graphics.setColor(0, 0, 0);
      graphics.drawLine(right, bottom, x, bottom);
      graphics.drawLine(right, bottom, right, y);
    }
  }
  
  // Draws text with the device font, or with the bitmap font when that is enabled.
  static void drawTextClipped(final Graphics graphics, final String value, final int x, final int y, final int anchor) {
    // Device-font path: drawString applies the anchor itself.
    if (!StartupCanvas.fontLoaded) {
      graphics.drawString(value, x, y, anchor);
    }
    else {
      // The bitmap path has to apply the anchor itself, because BitmapFont2.drawText is given a
      // top-left position. dx and dy shift the text so the given point acts as the anchor.
      int dx = 0;
      int dy = 0;
      int scale = 1;
      // Size bit 0x10 is Font.SIZE_LARGE. Large fonts draw the bitmap glyphs at double scale, so
      // every offset is doubled as well.
      if ((graphics.getFont().getSize() & 0x10) != 0x0) {
        scale = 2;
      }
      // HCENTER (bit 1) shifts the text left by half its measured width. The halving is rounded
      // before scaling, so a width of 31 at scale 2 gives dx = -30. Style bit 1 is STYLE_BOLD and
      // is passed to the measurement so the bold width is used.
      if ((anchor & 0x1) != 0x0) {
        dx = -1 * scale * (BitmapFont2.measureWidth(value, (graphics.getFont().getStyle() & 0x1) != 0x0, true) / 2);
      }
      // RIGHT (bit 8) shifts the text left by its whole width. It is tested after HCENTER, so if
      // both bits are set the right-alignment shift wins.
      if ((anchor & 0x8) != 0x0) {
        dx = -1 * scale * BitmapFont2.measureWidth(value, (graphics.getFont().getStyle() & 0x1) != 0x0, true);
      }
      // BOTTOM (0x20) lifts the text by its scaled line height minus 2; with lineHeight 10 at
      // scale 1, dy is -8. Anchors without BOTTOM, including VCENTER and BASELINE, are drawn as if
      // they were TOP.
      if ((anchor & 0x20) != 0x0) {
        dy = 2 + -1 * scale * BitmapFont2.lineHeight();
      }
      // The final y is y - 1 + dy. The bold and large flags come from the current font, so callers
      // choose scale and weight by setting a font before this call.
      BitmapFont2.drawText(graphics, value, x + dx, y - 2 + dy + 1, (graphics.getFont().getStyle() & 0x1) != 0x0, 0, 0, (graphics.getFont().getSize() & 0x10) != 0x0, true);
    }
  }
  
  /**
   * Title bar at the top of the screen. It draws a raised grey box over the whole screen area, a
   * blue gradient strip three pixels in from the edge, and the title centred on that strip. The
   * text goes through drawTextClipped twice: grey one pixel down and right as a shadow, then white
   * on top.
   */
  static void drawTitleBar(final Graphics graphics, final String s) {
    final int left = 0;
    final int top = 0;
    final int right = PaintWidgets.screenWidth;
    final int bottom = PaintWidgets.screenHeight;
    final int textOffset = 4 - fontHeightSmall() / 2;
    drawBevelBox(graphics, left, top, right, bottom, false);
    graphics.setColor(0, 0, 196);
    graphics.fillRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    drawButtonFace(graphics, left + 3, top + 3, right - left - 5, fontHeightSmall(), false, 0, 0, 196, true);
    graphics.setColor(0, 0, 196);
    graphics.drawRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.setColor(96, 96, 96);
    // clipRect intersects with the current clip and keeps the text inside the strip. The setClip
    // afterwards resets to the full screen rather than restoring any earlier clip.
    graphics.clipRect(left, top, PaintWidgets.screenWidth - left - 4, fontHeightSmall() + 5);
    drawTextClipped(graphics, s, left + (right - left) / 2 + 1, top + 5, 17);
    graphics.setColor(255, 255, 255);
    drawTextClipped(graphics, s, left + (right - left) / 2, top + 4, 17);
    graphics.setClip(0, 0, PaintWidgets.screenWidth, PaintWidgets.screenHeight);
  }
  
  /**
   * Same strip and title as drawTitleBar but without the grey screen box, so it can be drawn over
   * content that is already painted.
   */
  static void drawTitleBarPlain(final Graphics graphics, final String s) {
    final int left = 0;
    final int top = 0;
    final int right = PaintWidgets.screenWidth;
    final int bottom = PaintWidgets.screenHeight;
    graphics.setColor(0, 0, 196);
    graphics.setColor(0, 0, 196);
    graphics.fillRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    drawButtonFace(graphics, left + 3, top + 3, right - left - 5, fontHeightSmall(), false, 0, 0, 196, true);
    graphics.setColor(0, 0, 196);
    graphics.drawRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.setColor(96, 96, 96);
    graphics.clipRect(left, top, PaintWidgets.screenWidth - left - 4, fontHeightSmall() + 5);
    drawTextClipped(graphics, s, left + (right - left) / 2 + 1, top + 5, 17);
    graphics.setColor(255, 255, 255);
    drawTextClipped(graphics, s, left + (right - left) / 2, top + 4, 17);
    graphics.setClip(0, 0, PaintWidgets.screenWidth, PaintWidgets.screenHeight);
  }
  
  /**
   * Like drawTitleBar, but the title is left-aligned (anchor 20, LEFT|TOP) just after the image.
   * The image is drawn at x 4, centred vertically on the strip with anchor 6 (LEFT|VCENTER).
   */
  static void drawTitleBarIcon(final Graphics graphics, final String s, final Image image) {
    final int left = 0;
    final int top = 0;
    final int right = PaintWidgets.screenWidth;
    drawBevelBox(graphics, left, top, right, PaintWidgets.screenHeight, false);
    graphics.setColor(0, 0, 196);
    graphics.fillRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    drawButtonFace(graphics, left + 3, top + 3, right - left - 5, fontHeightSmall(), false, 0, 0, 196, true);
    graphics.setColor(0, 0, 196);
    graphics.drawRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.setColor(96, 96, 96);
    graphics.clipRect(left, top, PaintWidgets.screenWidth - left - 6, fontHeightSmall() + 5);
    drawTextClipped(graphics, s, left + image.getWidth() + 6, top + 5, 20);
    graphics.setColor(255, 255, 255);
    drawTextClipped(graphics, s, left + image.getWidth() + 5, top + 4, 20);
    graphics.setClip(0, 0, PaintWidgets.screenWidth, PaintWidgets.screenHeight);
    // Drawn after the clip reset, so the image is not cut to the strip.
    graphics.drawImage(image, left + 4, top + fontHeightSmall() / 2 + 3, 6);
  }
  
  /**
   * Icon title bar without the grey screen box; it relates to drawTitleBarIcon as
   * drawTitleBarPlain relates to drawTitleBar.
   */
  static void drawTitleBarIconAlt(final Graphics graphics, final String s, final Image image) {
    final int left = 0;
    final int top = 0;
    final int right = PaintWidgets.screenWidth;
    final int bottom = PaintWidgets.screenHeight;
    final int textOffset = 4 - fontHeightSmall() / 2;
    graphics.setColor(0, 0, 196);
    graphics.fillRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    drawButtonFace(graphics, left + 3, top + 3, right - left - 5, fontHeightSmall(), false, 0, 0, 196, true);
    graphics.setColor(0, 0, 196);
    graphics.drawRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.clipRect(left, top, PaintWidgets.screenWidth - left - 6, fontHeightSmall() + 5);
    graphics.setColor(96, 96, 96);
    drawTextClipped(graphics, s, left + image.getWidth() + 6, top + 5, 20);
    graphics.setColor(255, 255, 255);
    drawTextClipped(graphics, s, left + image.getWidth() + 5, top + 4, 20);
    graphics.setClip(0, 0, PaintWidgets.screenWidth, PaintWidgets.screenHeight);
    graphics.drawImage(image, left + 4, top + fontHeightSmall() / 2 + 3, 6);
  }
  
  /**
   * Boxed panel at any rectangle, with a blue caption strip along its top and the caption centred
   * between left and right. The clip ends 6 pixels before the screen's right edge rather than at
   * right, and is reset to the full screen afterwards.
   */
  static void drawLabelBox(final Graphics graphics, final String s, final int left, final int top, final int right, final int bottom) {
    final int textOffset = 4 - fontHeightSmall() / 2;
    drawBevelBox(graphics, left, top, right, bottom, false);
    graphics.setColor(0, 0, 196);
    graphics.fillRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    drawButtonFace(graphics, left + 3, top + 3, right - left - 5, fontHeightSmall(), false, 0, 0, 196, true);
    graphics.setColor(0, 0, 196);
    graphics.drawRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.clipRect(left, top, PaintWidgets.screenWidth - left - 6, fontHeightSmall() + 5);
    graphics.setColor(96, 96, 96);
    drawTextClipped(graphics, s, left + (right - left) / 2 + 1, top + 5, 17);
    graphics.setColor(255, 255, 255);
    drawTextClipped(graphics, s, left + (right - left) / 2, top + 4, 17);
    graphics.setClip(0, 0, PaintWidgets.screenWidth, PaintWidgets.screenHeight);
  }
  
  /**
   * Icon version of drawLabelBox. It sets no clip, so a long caption is not cut at the strip, and
   * the icon is centred vertically on the strip.
   */
  static void drawLabelBoxIcon(final Graphics graphics, final String s, final int left, final int top, final int right, final int bottom, final Image image) {
    final int textOffset = 4 - fontHeightSmall() / 2;
    drawBevelBox(graphics, left, top, right, bottom, false);
    graphics.setColor(0, 0, 196);
    graphics.fillRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    drawButtonFace(graphics, left + 3, top + 3, right - left - 5, fontHeightSmall(), false, 0, 0, 196, true);
    graphics.setColor(0, 0, 196);
    graphics.drawRect(left + 3, top + 3, right - left - 6, fontHeightSmall() - 1);
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.setColor(96, 96, 96);
    drawTextClipped(graphics, s, left + image.getWidth() + 6, top + 5, 20);
    graphics.setColor(255, 255, 255);
    drawTextClipped(graphics, s, left + image.getWidth() + 5, top + 4, 20);
    graphics.drawImage(image, left + 4, top + fontHeightSmall() / 2 + 3, 6);
  }
  
  /**
   * Push button with a grey bevel that looks sunken while pressed, and a centred plain label.
   * Pressing also shifts the label one pixel right and down, so it appears to move in. The label's
   * top sits 5 pixels above the middle of the box, which roughly centres small text.
   */
  static void drawButton(final Graphics graphics, final String s, final int left, final int top, final int right, final int bottom, final boolean pressed, final boolean focused) {
    int shift;
    if (pressed) {
      shift = 1;
    }
    else {
      shift = 0;
    }
    drawBevelBox(graphics, left, top, right, bottom, pressed);
    graphics.setColor(0, 0, 0);
    graphics.setFont(Font.getFont(0, 0, 8));
    graphics.setColor(0, 0, 0);
    drawTextClipped(graphics, s, left + (right - left) / 2 + shift, top - 5 + (bottom - top) / 2 + shift, 17);
    // Focus shows as a dotted rectangle (stroke style 1, DOTTED) three pixels inside the edge. The
    // stroke is then set back to SOLID (0) for later drawing.
    if (focused) {
      graphics.setStrokeStyle(1);
      graphics.drawRect(left + 3, top + 3, right - left - 6, bottom - top - 6);
      graphics.setStrokeStyle(0);
    }
  }
  
  static void drawTextSmallIcon(final Graphics graphics, final String s, final int x, final int y, final int anchor) {
    graphics.setFont(Font.getFont(0, 0, 8));
    graphics.setColor(0, 0, 0);
    drawTextClipped(graphics, s, x, y, anchor);
  }
  
  /**
   * Draws s one character at a time at a fixed spacing, ignoring glyph widths, so the characters
   * line up in columns. It calls drawChar directly and so always uses the device font, even when
   * the bitmap font is loaded. shadow adds a light grey copy of each character one pixel down and
   * right.
   */
  static void drawCharSpaced(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int spacing, final boolean bold, final boolean shadow) {
    if (bold) {
      graphics.setFont(Font.getFont(0, 1, 8));
    }
    else {
      graphics.setFont(Font.getFont(0, 0, 8));
    }
    for (int i = 0; i < s.length(); ++i) {
      if (shadow) {
        graphics.setColor(180, 180, 180);
        graphics.drawChar(s.charAt(i), x + i * spacing + 1, y + 1, anchor);
      }
      graphics.setColor(0, 0, 0);
      graphics.drawChar(s.charAt(i), x + i * spacing, y, anchor);
    }
  }
  
  /**
   * Sets a font and delegates to drawTextShadowed. On the bitmap-font path, the size and style
   * chosen here decide scale and weight inside drawTextClipped; the sibling methods below differ
   * only in the font they set.
   */
  static void drawTextSmall(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final boolean shadow) {
    graphics.setFont(Font.getFont(0, 0, 8));
    drawTextShadowed(graphics, s, x, y, anchor, red, green, blue, shadow);
  }
  
  static void drawTextBold(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final boolean shadow) {
    graphics.setFont(Font.getFont(0, 1, 8));
    drawTextShadowed(graphics, s, x, y, anchor, red, green, blue, shadow);
  }
  
  /**
   * Size 16 is Font.SIZE_LARGE, so on the bitmap path this text is drawn at double scale.
   */
  static void drawTextLarge(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final boolean shadow) {
    graphics.setFont(Font.getFont(0, 0, 16));
    drawTextShadowed(graphics, s, x, y, anchor, red, green, blue, shadow);
  }
  
  static void drawTextLargeBold(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final boolean shadow) {
    graphics.setFont(Font.getFont(0, 1, 16));
    drawTextShadowed(graphics, s, x, y, anchor, red, green, blue, shadow);
  }
  
  /**
   * The shadow is drawn first so the main colour lands on top of it. It is always light grey (180,
   * 180, 180), one pixel down and right.
   */
  static void drawTextShadowed(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final boolean shadow) {
    if (shadow) {
      graphics.setColor(180, 180, 180);
      drawTextClipped(graphics, s, x + 1, y + 1, anchor);
    }
    graphics.setColor(red, green, blue);
    drawTextClipped(graphics, s, x, y, anchor);
  }
  
  /**
   * Small outlined text through drawOutlinedFour, which uses the bitmap font when it is loaded.
   */
  static void drawOutlinedSmall(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
    graphics.setFont(Font.getFont(0, 0, 8));
    drawOutlinedFour(graphics, s, x, y, anchor, red, green, blue, red2, green2, blue2);
  }
  
  static void drawOutlinedBold(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
    graphics.setFont(Font.getFont(0, 1, 8));
    drawOutlinedFour(graphics, s, x, y, anchor, red, green, blue, red2, green2, blue2);
  }
  
  /**
   * The large outlined variants go through drawOutlinedNative, which calls drawString directly and
   * so always uses the device font.
   */
  static void drawOutlinedLarge(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
    graphics.setFont(Font.getFont(0, 0, 16));
    drawOutlinedNative(graphics, s, x, y, anchor, red, green, blue, red2, green2, blue2);
  }
  
  static void drawOutlinedLargeBold(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
    graphics.setFont(Font.getFont(0, 1, 16));
    drawOutlinedNative(graphics, s, x, y, anchor, red, green, blue, red2, green2, blue2);
  }
  
  /**
   * Draws the outline by rendering the text four times in the second colour, shifted one pixel
   * left, right, up and down, then once in the main colour on top. That is five text draws per
   * call.
   */
  static void drawOutlinedFour(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
    graphics.setColor(red2, green2, blue2);
    drawTextClipped(graphics, s, x + 1, y, anchor);
    drawTextClipped(graphics, s, x - 1, y, anchor);
    drawTextClipped(graphics, s, x, y - 1, anchor);
    drawTextClipped(graphics, s, x, y + 1, anchor);
    graphics.setColor(red, green, blue);
    drawTextClipped(graphics, s, x, y, anchor);
  }
  
  static void drawOutlinedNative(final Graphics graphics, final String str, final int x, final int y, final int anchor, final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
    graphics.setColor(red2, green2, blue2);
    graphics.drawString(str, x + 1, y, anchor);
    graphics.drawString(str, x - 1, y, anchor);
    graphics.drawString(str, x, y - 1, anchor);
    graphics.drawString(str, x, y + 1, anchor);
    graphics.setColor(red, green, blue);
    graphics.drawString(str, x, y, anchor);
  }
  
  /**
   * Draws a label box 25 pixels below y, centred on x on the assumption of 6 pixels per character.
   * For "Menu" (4 characters) the box starts at x - 13 and is 27 wide and 12 high. Unselected
   * hints are a white box with black text; selected hints are a navy box with white text and a
   * dotted light-grey border.
   */
  static void drawHint(final Graphics graphics, final String s, final int x, final int y, final boolean selected) {
    if (!selected) {
      graphics.setColor(255, 255, 255);
      graphics.fillRect(x - s.length() * 3 - 1, y + 25, 3 + s.length() * 6, 12);
      drawTextSmallIcon(graphics, s, x, y + 27, 17);
    }
    else {
      graphics.setColor(0, 0, 128);
      final int boxX = x - s.length() * 3 - 1;
      final int boxY = y + 25;
      final int boxWidth = 3 + s.length() * 6;
      final int boxHeight = 12;
      graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
      drawTextSmall(graphics, s, x, y + 27, 17, 255, 255, 255, false);
      graphics.setColor(196, 196, 196);
      graphics.setStrokeStyle(1);
      graphics.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
      graphics.setStrokeStyle(0);
    }
  }
  
  /**
   * Draws the image top-centred at (x, y) (anchor 17), with the hint box below it. The box starts
   * 25 pixels lower, so icons up to 25 pixels tall do not overlap it.
   */
  static void drawImageHint(final Graphics graphics, final Image image, final String s, final int x, final int y, final boolean selected) {
    graphics.drawImage(image, x, y, 17);
    drawHint(graphics, s, x, y, selected);
  }
  
  /**
   * Progress bar with a percentage label to one decimal place. It draws a grey track, then a
   * border; because drawRect is given width right - left, the border is one pixel wider than the
   * fill. The blue gradient bar is (inner width) * value / total pixels long and is skipped when
   * total is 0.
   */
  static void drawProgressPercent(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int total, final int value, final int ignored) {
    graphics.setColor(196, 196, 196);
    graphics.fillRect(left, top, right - left, bottom - top);
    graphics.setColor(64, 64, 64);
    graphics.drawRect(left, top, right - left, bottom - top);
    graphics.setColor(0, 0, 255);
    if (total != 0) {
      drawButtonFace(graphics, left + 2, top + 2, (right - left - 4) * value / total, bottom - top - 3, false, 0, 0, 230, true);
    }
    graphics.setColor(60, 60, 60);
    graphics.setFont(Font.getFont(0, 1, 8));
    // Percentage with one decimal digit.
    PaintWidgets.percentWhole = (total == 0) ? 0 : value * 100 / total;
    // Example: value 37 of total 120 gives whole = 3700 / 120 = 30 and fraction = 37000 / 120 -
    // 300 = 308 - 300 = 8, shown as "30.8%". value * 1000 leaves the int range once value exceeds
    // 2147483. A total of 0 shows "0.0%".
    PaintWidgets.percentFraction = (total == 0) ? 0 : value * 1000 / total - PaintWidgets.percentWhole * 10;
    // Label in dark grey with a white outline, centred 3 pixels below top.
    drawOutlinedBold(graphics, String.valueOf(String.valueOf(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(PaintWidgets.percentWhole)))).append(".").append(Integer.toString(PaintWidgets.percentFraction)).append("%"))))), left + (right - left) / 2, top + 3, 17, 60, 60, 60, 255, 255, 255);
  }
  
  /**
   * Like drawProgressPercent but with a whole-number percentage. A total of 0 is replaced by 1 so
   * the divisions cannot fail, which makes the bar length the inner width times value. Example:
   * width 104 (inner 100), total 200 and value 50 give a 25-pixel bar labelled "25%".
   */
  static void drawProgressBar(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int total, final int value) {
    graphics.setColor(196, 196, 196);
    graphics.fillRect(left, top, right - left, bottom - top);
    graphics.setColor(64, 64, 64);
    graphics.drawRect(left, top, right - left, bottom - top);
    graphics.setColor(0, 0, 255);
    int divisor = total;
    if (divisor == 0) {
      divisor = 1;
    }
    drawButtonFace(graphics, left + 2, top + 2, (right - left - 4) * value / divisor, bottom - top - 3, false, 0, 0, 230, true);
    graphics.setColor(60, 60, 60);
    graphics.setFont(Font.getFont(0, 1, 8));
    drawOutlinedBold(graphics, String.valueOf(String.valueOf(String.valueOf(String.valueOf(Integer.toString(value * 100 / divisor))).concat("%"))), left + (right - left) / 2, top + 3, 17, 60, 60, 60, 255, 255, 255);
  }
  
  /**
   * Bar with a signed label measured from the midpoint divisor / 2. With total 100, value 70 shows
   * "+20", value 50 shows "0" and value 30 shows "-20", the minus sign coming from
   * Integer.toString. Only positive results get the explicit plus.
   */
  static void drawProgressSigned(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int total, final int value) {
    graphics.setColor(196, 196, 196);
    graphics.fillRect(left, top, right - left, bottom - top);
    graphics.setColor(64, 64, 64);
    graphics.drawRect(left, top, right - left, bottom - top);
    graphics.setColor(0, 0, 255);
    int divisor = total;
    if (divisor == 0) {
      divisor = 1;
    }
    drawButtonFace(graphics, left + 2, top + 2, (right - left - 4) * value / divisor, bottom - top - 3, false, 0, 0, 230, true);
    graphics.setColor(60, 60, 60);
    graphics.setFont(Font.getFont(0, 1, 8));
    String s = Integer.toString(value - divisor / 2);
    if (value - divisor / 2 > 0) {
      s = String.valueOf(String.valueOf(String.valueOf(String.valueOf("+").concat(String.valueOf(String.valueOf(s))))));
    }
    drawOutlinedBold(graphics, s, left + (right - left) / 2, top + (bottom - top) / 2 - fontHeightSmall() / 2, 17, 60, 60, 60, 255, 255, 255);
  }
  
  /**
   * Bar whose label is value itself, centred vertically in the box.
   */
  static void drawProgressValue(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int total, final int value) {
    graphics.setColor(196, 196, 196);
    graphics.fillRect(left, top, right - left, bottom - top);
    graphics.setColor(64, 64, 64);
    graphics.drawRect(left, top, right - left, bottom - top);
    graphics.setColor(0, 0, 255);
    int divisor = total;
    if (divisor == 0) {
      divisor = 1;
    }
    drawButtonFace(graphics, left + 2, top + 2, (right - left - 4) * value / divisor, bottom - top - 3, false, 0, 0, 230, true);
    graphics.setColor(60, 60, 60);
    graphics.setFont(Font.getFont(0, 1, 8));
    drawOutlinedBold(graphics, Integer.toString(value), left + (right - left) / 2, top + (bottom - top) / 2 - fontHeightSmall() / 2, 17, 60, 60, 60, 255, 255, 255);
  }
  
  /**
   * Horizontal track with a square thumb whose length equals the track height; position runs from
   * 0 to max.
   */
  static void drawSliderHorizontal(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int max, final int position) {
    drawSliderThumb(graphics, left, top, right, bottom, max, position, bottom - top);
  }
  
  /**
   * Vertical track with a square thumb whose length equals the track width.
   */
  static void drawSliderVertical(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int max, final int position) {
    drawSliderThumbInset(graphics, left, top, right, bottom, max, position, right - left);
  }
  
  /**
   * Horizontal thumb sized to the visible share of range: a 100-pixel track with visible 20 and
   * range 80 gives a 25-pixel thumb. range must not be 0.
   */
  static void drawSliderFraction(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int max, final int position, final int visible, final int range) {
    drawSliderThumb(graphics, left, top, right, bottom, max, position, (right - left) * visible / range);
  }
  
  /**
   * Vertical equivalent, with thumb height (bottom - top) * visible / range.
   */
  static void drawSliderVerticalFraction(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int max, final int position, final int visible, final int range) {
    drawSliderThumbInset(graphics, left, top, right, bottom, max, position, (bottom - top) * visible / range);
  }
  
  /**
   * Vertical slider: a grey track shifted one pixel left, then an unpressed button as the thumb.
   * The thumb's top moves from top at position 0 to bottom - thumbSize at position max. With top
   * 20, bottom 120, thumb 4, max 9 and position 3, the top is 20 + 96 * 3 / 9 = 52 and the thumb
   * spans 52 to 56. When max is 0, as for a one-item list, no thumb is drawn.
   */
  static void drawSliderThumbInset(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int max, final int position, final int thumbSize) {
    final int innerLeft = left - 1;
    final int innerRight = right - 1;
    graphics.setColor(128, 128, 128);
    graphics.fillRect(innerLeft, top, innerRight - innerLeft + 1, bottom - top + 1);
    graphics.setColor(160, 160, 160);
    graphics.drawRect(innerLeft, top, innerRight - innerLeft, bottom - top);
    PaintWidgets.percentWhole = thumbSize;
    if (max != 0) {
      drawButton(graphics, "", innerLeft, top + (bottom - top - PaintWidgets.percentWhole) * position / max, innerRight, top + PaintWidgets.percentWhole + (bottom - top - PaintWidgets.percentWhole) * position / max, false, false);
    }
  }
  
  /**
   * Horizontal version with the same track; the thumb's left edge is at left + (width - thumbSize)
   * * position / max.
   */
  static void drawSliderThumb(final Graphics graphics, final int left, final int top, final int right, final int bottom, final int max, final int position, final int thumbSize) {
    graphics.setColor(128, 128, 128);
    graphics.fillRect(left, top, right - left + 1, bottom - top + 1);
    graphics.setColor(160, 160, 160);
    graphics.drawRect(left, top, right - left, bottom - top);
    PaintWidgets.percentWhole = thumbSize;
    if (max != 0) {
      drawButton(graphics, "", left + (right - left - PaintWidgets.percentWhole) * position / max, top, left + PaintWidgets.percentWhole + (right - left - PaintWidgets.percentWhole) * position / max, bottom, false, false);
    }
  }
  
  /**
   * Soft-key bar along the bottom of the screen: a green gradient strip one font row tall plus 2,
   * with a darker line along its top edge. The left label is anchored bottom-left (36) at x 4 and
   * the right label bottom-right (40) at screenWidth - 5. Disabled labels are light grey and sit
   * one pixel lower than enabled ones.
   */
  static void drawSoftKeys(final Graphics graphics, final String leftLabel, final boolean leftEnabled, final String rightLabel, final boolean rightEnabled) {
    final int h = fontHeightSmall();
    drawButtonFace(graphics, 0, PaintWidgets.screenHeight - h - 1, PaintWidgets.screenWidth, h + 2, false, 156, 204, 156, true);
    graphics.setColor(128, 160, 128);
    graphics.drawLine(2, PaintWidgets.screenHeight - h - 1, PaintWidgets.screenWidth - 3, PaintWidgets.screenHeight - h - 1);
    if (leftEnabled) {
      drawTextSmall(graphics, leftLabel, 4, PaintWidgets.screenHeight - 1, 36, 0, 0, 0, false);
    }
    else {
      drawTextSmall(graphics, leftLabel, 4, PaintWidgets.screenHeight, 36, 160, 160, 160, false);
    }
    if (rightEnabled) {
      drawTextSmall(graphics, rightLabel, PaintWidgets.screenWidth - 5, PaintWidgets.screenHeight - 1, 40, 0, 0, 0, false);
    }
    else {
      drawTextSmall(graphics, rightLabel, PaintWidgets.screenWidth - 5, PaintWidgets.screenHeight, 40, 160, 160, 160, false);
    }
  }
  
  /**
   * Draws only the labels, without the bar, each with a light grey shadow. Placement and enabled
   * or disabled colours match drawSoftKeys.
   */
  static void drawSoftKeysLit(final Graphics graphics, final String leftLabel, final boolean leftEnabled, final String rightLabel, final boolean rightEnabled) {
    if (leftEnabled) {
      drawTextSmall(graphics, leftLabel, 4, PaintWidgets.screenHeight - 1, 36, 0, 0, 0, true);
    }
    else {
      drawTextSmall(graphics, leftLabel, 4, PaintWidgets.screenHeight, 36, 160, 160, 160, true);
    }
    if (rightEnabled) {
      drawTextSmall(graphics, rightLabel, PaintWidgets.screenWidth - 5, PaintWidgets.screenHeight - 1, 40, 0, 0, 0, true);
    }
    else {
      drawTextSmall(graphics, rightLabel, PaintWidgets.screenWidth - 5, PaintWidgets.screenHeight, 40, 160, 160, 160, true);
    }
  }
  
  /**
   * Three-label bar; the centre label uses anchor 33 (HCENTER|BOTTOM) at half the screen width.
   */
  static void drawSoftKeysThree(final Graphics graphics, final String leftLabel, final boolean leftEnabled, final String centerLabel, final boolean centerEnabled, final String rightLabel, final boolean rightEnabled) {
    final int h = fontHeightSmall();
    drawButtonFace(graphics, 0, PaintWidgets.screenHeight - h - 1, PaintWidgets.screenWidth, h + 2, false, 156, 204, 156, true);
    graphics.setColor(128, 160, 128);
    graphics.drawLine(2, PaintWidgets.screenHeight - h - 1, PaintWidgets.screenWidth - 3, PaintWidgets.screenHeight - h - 1);
    if (leftEnabled) {
      drawTextSmall(graphics, leftLabel, 4, PaintWidgets.screenHeight - 1, 36, 0, 0, 0, false);
    }
    else {
      drawTextSmall(graphics, leftLabel, 4, PaintWidgets.screenHeight, 36, 160, 160, 160, false);
    }
    if (centerEnabled) {
      drawTextSmall(graphics, centerLabel, PaintWidgets.screenWidth / 2, PaintWidgets.screenHeight - 1, 33, 0, 0, 0, false);
    }
    else {
      drawTextSmall(graphics, centerLabel, PaintWidgets.screenWidth / 2, PaintWidgets.screenHeight, 33, 160, 160, 160, false);
    }
    if (rightEnabled) {
      drawTextSmall(graphics, rightLabel, PaintWidgets.screenWidth - 5, PaintWidgets.screenHeight - 1, 40, 0, 0, 0, false);
    }
    else {
      drawTextSmall(graphics, rightLabel, PaintWidgets.screenWidth - 5, PaintWidgets.screenHeight, 40, 160, 160, 160, false);
    }
  }
  
  /**
   * Round radio button with diameter radius. With lowercaseFlag set, concentric circles from
   * radius down to 2 share a bottom edge at y + radius and a centre column at x + radius / 2. Each
   * smaller circle is blended further from (72, 166, 240) toward white, so the lighter part sits
   * high in the dot; radius 10 with i = 5 gives (163, 210, 247). Without the flag, the dot is one
   * flat fill at the halfway blend.
   */
  static void drawRadioDot(final Graphics graphics, final int x, final int y, final boolean selected, final int radius) {
    if (PaintWidgets.lowercaseFlag) {
      for (int i = radius; i > 1; --i) {
        graphics.setColor(72 + 183 * (radius - i) / radius, 166 + 89 * (radius - i) / radius, 240 + 15 * (radius - i) / radius);
        graphics.fillArc(x + radius / 2 - i / 2, y + radius - i, i, i, 0, 360);
      }
    }
    else {
      final int half = radius / 2;
      graphics.setColor(72 + 183 * (radius - half) / radius, 166 + 89 * (radius - half) / radius, 240 + 15 * (radius - half) / radius);
      graphics.fillArc(x, y, radius, radius, 0, 360);
    }
    // Draws a blue outline on top. When selected, it then adds a black centre dot half the
    // diameter with a small highlight.
    graphics.setColor(72, 166, 240);
    graphics.drawArc(x, y, radius, radius, 0, 360);
    if (selected) {
      graphics.setColor(0, 0, 0);
      graphics.fillArc(x + radius / 4, y + radius / 4, radius / 2, radius / 2, 0, 360);
      graphics.setColor(220, 220, 220);
      // The highlight is radius / 4 - 1 pixels. Below 3 pixels a square fill replaces the arc:
      // radius 10 gives a 1-pixel square and radius 16 a 3-pixel circle.
      final int arc = radius / 4 - 1;
      if (arc < 3) {
        graphics.fillRect(x + radius / 3, y + radius / 3, arc, arc);
      }
      else {
        graphics.fillArc(x + radius / 3, y + radius / 3, arc, arc, 0, 360);
      }
    }
  }
  
  /**
   * Radio row: a dot two pixels smaller than a font row, then the label after it, anchored
   * top-left. Selected labels are blue with a light cyan outline; the others are black with a grey
   * outline.
   */
  static void drawRadioItem(final Graphics graphics, final String value, final int x, final int y, final boolean pressed) {
    drawRadioDot(graphics, x, y, pressed, fontHeightSmall() - 2);
    if (!pressed) {
      drawOutlinedSmall(graphics, value, x + fontHeightSmall() + 1, y, 20, 0, 0, 0, 192, 192, 192);
    }
    else {
      drawOutlinedSmall(graphics, value, x + fontHeightSmall() + 1, y, 20, 48, 111, 160, 96, 222, 255);
    }
  }
  
  /**
   * 11 by 11 sunken box with a 7 by 7 white centre. The check mark is two parallel two-segment
   * lines one pixel apart, which gives a tick 2 pixels thick.
   */
  static void drawCheckBox(final Graphics graphics, final int x, final int y, final boolean checked) {
    drawBevelBox(graphics, x, y, x + 11, y + 11, true);
    graphics.setColor(255, 255, 255);
    graphics.fillRect(x + 2, y + 2, 7, 7);
    if (checked) {
      graphics.setColor(0, 0, 0);
      graphics.drawLine(x + 3, y + 6, x + 4, y + 7);
      graphics.drawLine(x + 3, y + 5, x + 4, y + 6);
      graphics.drawLine(x + 4, y + 7, x + 7, y + 4);
      graphics.drawLine(x + 4, y + 6, x + 7, y + 3);
    }
  }
  
  /**
   * Check box followed by its label, with a shadow, 12 pixels to the right.
   */
  static void drawCheckItem(final Graphics graphics, final String s, final int x, final int y, final boolean checked) {
    drawCheckBox(graphics, x, y, checked);
    drawTextSmall(graphics, s, x + 12, y + 1, 20, 0, 0, 0, true);
  }
  
  /**
   * Grey (196) bevel; pressed gives the sunken look.
   */
  static void drawBevelBox(final Graphics graphics, final int left, final int top, final int right, final int bottom, final boolean pressed) {
    drawColoredBox(graphics, left, top, right, bottom, pressed, 196, 196, 196);
  }
  
  /**
   * List placed just below a title strip, fontHeightSmall() + 3 from the top.
   */
  static void drawList(final Graphics graphics, final DirEntries dirListModel) {
    drawListAt(graphics, dirListModel, fontHeightSmall() + 3);
  }
  
  /**
   * Draws a scrolling text list from a DirEntries model. setListItems puts the item count in
   * capacity and the number of visible rows in limit; length holds the index of the first visible
   * item and offset the selected row within the view, so the selected item is length + offset. A
   * slider on the right shows the selected index out of capacity - 1.
   */
  static void drawListAt(final Graphics graphics, final DirEntries dirListModel, final int top) {
    final int lineHeight = fontHeightSmall();
    final int triangleX = top;
    graphics.setColor(160, 160, 160);
    graphics.drawRect(3, triangleX, PaintWidgets.screenWidth - 10, 1 + dirListModel.limit * lineHeight);
    drawSliderVertical(graphics, PaintWidgets.screenWidth - 6, triangleX, PaintWidgets.screenWidth - 2, triangleX + 1 + dirListModel.limit * lineHeight, dirListModel.capacity - 1, dirListModel.length + dirListModel.offset);
    graphics.setColor(255, 255, 255);
    graphics.fillRect(4, triangleX + 1, PaintWidgets.screenWidth - 11, dirListModel.limit * lineHeight);
    // Highlights the selected row, cyan when its flag is true and grey when it is false. The name
    // is first drawn in light grey one pixel right and down of where the loop below draws it,
    // which gives the selected row's text a shadow.
    if (dirListModel.capacity > 0) {
      if (dirListModel.flags[dirListModel.length + dirListModel.offset]) {
        graphics.setColor(96, 222, 255);
        graphics.fillRect(5, triangleX + 1 + lineHeight * dirListModel.offset, PaintWidgets.screenWidth - 13, lineHeight);
        drawButtonFace(graphics, 5, triangleX + 1 + lineHeight * dirListModel.offset, PaintWidgets.screenWidth - 13, lineHeight, false, 96, 222, 255, true);
        graphics.setColor(48, 111, 160);
        graphics.drawRect(5, triangleX + 1 + lineHeight * dirListModel.offset, PaintWidgets.screenWidth - 14, lineHeight - 1);
        // The clip is only set inside this branch. With an empty list the names are left
        // unclipped, but none are drawn.
        graphics.clipRect(4, triangleX + 1, PaintWidgets.screenWidth - 13, dirListModel.limit * lineHeight);
        drawTextSmall(graphics, dirListModel.names[dirListModel.length + dirListModel.offset], 7, triangleX + 3 + lineHeight * dirListModel.offset, 20, 180, 180, 180, false);
      }
      else {
        graphics.setColor(180, 180, 180);
        graphics.fillRect(5, triangleX + 1 + lineHeight * dirListModel.offset, PaintWidgets.screenWidth - 13, lineHeight);
        drawButtonFace(graphics, 5, triangleX + 1 + lineHeight * dirListModel.offset, PaintWidgets.screenWidth - 13, lineHeight, false, 180, 180, 180, true);
        graphics.setColor(48, 111, 160);
        graphics.drawRect(5, triangleX + 1 + lineHeight * dirListModel.offset, PaintWidgets.screenWidth - 14, lineHeight - 1);
        graphics.clipRect(4, triangleX + 1, PaintWidgets.screenWidth - 13, dirListModel.limit * lineHeight);
        drawTextSmall(graphics, dirListModel.names[dirListModel.length + dirListModel.offset], 7, triangleX + 3 + lineHeight * dirListModel.offset, 20, 127, 127, 127, false);
      }
    }
    // Visible rows past the last item stay blank. Items whose flag is false are drawn in grey
    // instead of black.
    for (int i = 0; i < dirListModel.limit; ++i) {
      if (dirListModel.length + i < dirListModel.capacity) {
        if (dirListModel.flags[dirListModel.length + i]) {
          drawTextSmall(graphics, dirListModel.names[dirListModel.length + i], 6, triangleX + 2 + i * lineHeight, 20, 0, 0, 0, false);
        }
        else {
          drawTextSmall(graphics, dirListModel.names[dirListModel.length + i], 6, triangleX + 2 + i * lineHeight, 20, 127, 127, 127, false);
        }
      }
    }
    graphics.setClip(0, 0, PaintWidgets.screenWidth, PaintWidgets.screenHeight);
  }
  
  /**
   * Moves the selection down one item. On the last visible row the view scrolls (length grows)
   * instead of the row moving, and past the last item both values wrap to 0. Example with capacity
   * 5 and limit 3: length 0, offset 2 becomes length 1, offset 2; from length 2, offset 2 (item 4)
   * it wraps to the top.
   */
  static void listNextItem(final DirEntries dirListModel) {
    if (dirListModel.offset + dirListModel.length < dirListModel.capacity - 1) {
      if (dirListModel.offset == dirListModel.limit - 1) {
        ++dirListModel.length;
      }
      else {
        ++dirListModel.offset;
      }
    }
    else {
      dirListModel.length = 0;
      dirListModel.offset = 0;
    }
  }
  
  /**
   * Moves up one item, scrolling when on the first visible row. From item 0 it wraps to the last
   * item. With at least limit items it shows the last page with its last row selected (capacity 5
   * and limit 3 give offset 2, length 2); with fewer items it selects the last item on a single
   * page.
   */
  static void listPreviousItem(final DirEntries dirListModel) {
    if (dirListModel.offset + dirListModel.length > 0) {
      if (dirListModel.offset == 0) {
        --dirListModel.length;
      }
      else {
        --dirListModel.offset;
      }
    }
    else if (dirListModel.capacity > dirListModel.limit - 1) {
      dirListModel.offset = dirListModel.limit - 1;
      dirListModel.length = dirListModel.capacity - dirListModel.limit;
    }
    else {
      dirListModel.offset = dirListModel.capacity - 1;
      dirListModel.length = 0;
    }
  }
  
  /**
   * Index into names and flags of the selected item.
   */
  static int listSelectedIndex(final DirEntries dirListModel) {
    return dirListModel.length + dirListModel.offset;
  }
  
  /**
   * Key 1 moves up and key 6 moves down; these are the MIDP Canvas UP and DOWN game-action values.
   * Any other key returns false.
   */
  static boolean listHandleKey(final DirEntries dirListModel, final int key) {
    boolean handled = false;
    if (key == 1) {
      listPreviousItem(dirListModel);
      handled = true;
    }
    if (key == 6) {
      listNextItem(dirListModel);
      handled = true;
    }
    return handled;
  }
  
  /**
   * Copies data and marks every item enabled (flag true); the view starts at the first item.
   */
  static void setListItems(final DirEntries dirListModel, final String[] data, final int limit) {
    dirListModel.capacity = data.length;
    dirListModel.limit = limit;
    dirListModel.length = 0;
    dirListModel.offset = 0;
    dirListModel.names = new String[data.length];
    dirListModel.flags = new boolean[data.length];
    for (int i = 0; i < dirListModel.capacity; ++i) {
      dirListModel.names[i] = data[i];
      dirListModel.flags[i] = true;
    }
  }
  
  /**
   * Same as setListItems, but item i takes its flag from array[i], so array must be at least as
   * long as data. Items with a false flag are drawn in grey.
   */
  static void setListItemsChecked(final DirEntries dirListModel, final String[] data, final int limit, final boolean[] array) {
    dirListModel.capacity = data.length;
    dirListModel.limit = limit;
    dirListModel.length = 0;
    dirListModel.offset = 0;
    dirListModel.names = new String[data.length];
    dirListModel.flags = new boolean[data.length];
    for (int i = 0; i < dirListModel.capacity; ++i) {
      dirListModel.names[i] = data[i];
      dirListModel.flags[i] = array[i];
    }
  }
  
  /**
   * Image list starting at top 0; a header row of fontHeightSmall() is still reserved above it.
   */
  static void drawImageList(final Graphics graphics, final FileListModel fileListModel) {
    drawImageListAt(graphics, fileListModel, 0);
  }
  
  /**
   * Uses the same scheme as drawListAt with FileListModel fields. topIndex is the first visible
   * item, selectedRow the highlighted row, and itemCount and visibleRows the sizes. The header
   * height is kept separate so rows can grow to fit the icons without moving the list down.
   */
  static void drawImageListAt(final Graphics graphics, final FileListModel fileListModel, final int top) {
    int rowHeight = fontHeightSmall();
    final int headerHeight = rowHeight;
    try {
      // Rows must be tall enough for the icons.
      if (rowHeight < fileListModel.icons[0].getHeight() + 2) {
        rowHeight = fileListModel.icons[0].getHeight() + 2;
      }
      graphics.setColor(160, 160, 160);
      graphics.drawRect(3, headerHeight + 3 + top, PaintWidgets.screenWidth - 10, 1 + fileListModel.visibleRows * rowHeight);
      // The slider's max is itemCount - 1 and its position is the selected index.
      drawSliderVertical(graphics, PaintWidgets.screenWidth - 6, headerHeight + 3 + top, PaintWidgets.screenWidth - 2, headerHeight + 4 + top + fileListModel.visibleRows * rowHeight, fileListModel.itemCount - 1, fileListModel.topIndex + fileListModel.selectedRow);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(4, headerHeight + 4 + top, PaintWidgets.screenWidth - 11, fileListModel.visibleRows * rowHeight);
      // Selected row: a cyan highlight, with its name drawn one pixel right and lower in light
      // grey so the black text from the loop gets a shadow. Every row places its text at an x
      // taken from the width of icons[0].
      if (fileListModel.itemCount > 0) {
        graphics.setColor(96, 222, 255);
        graphics.fillRect(5, headerHeight + 4 + top + rowHeight * fileListModel.selectedRow, PaintWidgets.screenWidth - 13, rowHeight);
        drawButtonFace(graphics, 5, headerHeight + 4 + top + rowHeight * fileListModel.selectedRow, PaintWidgets.screenWidth - 13, rowHeight, false, 96, 222, 255, true);
        graphics.setColor(48, 111, 160);
        graphics.drawRect(5, headerHeight + top + 4 + rowHeight * fileListModel.selectedRow, PaintWidgets.screenWidth - 14, rowHeight - 1);
        graphics.clipRect(4, headerHeight + top + 4, PaintWidgets.screenWidth - 13, fileListModel.visibleRows * rowHeight);
        drawTextSmall(graphics, fileListModel.names[fileListModel.topIndex + fileListModel.selectedRow], fileListModel.icons[0].getWidth() + 8, headerHeight + 7 + top + rowHeight * fileListModel.selectedRow + rowHeight / 2 - fontHeightSmall() / 2, 20, 180, 180, 180, false);
      }
      // For each row, the icon is left-anchored at x 6 and centred vertically (anchor 6), and the
      // name follows it, centred in the row. Separate try blocks mean a failing icon or name skips
      // only that item.
      for (int i = 0; i < fileListModel.visibleRows; ++i) {
        if (fileListModel.topIndex + i < fileListModel.itemCount) {
          try {
            graphics.drawImage(fileListModel.icons[fileListModel.topIndex + i], 6, headerHeight + 4 + top + rowHeight * i + rowHeight / 2, 6);
          }
          catch (Exception ex) {}
          try {
            drawTextSmall(graphics, fileListModel.names[fileListModel.topIndex + i], fileListModel.icons[0].getWidth() + 1 + 6, headerHeight + top + 6 + i * rowHeight + rowHeight / 2 - fontHeightSmall() / 2, 20, 0, 0, 0, false);
          }
          catch (Exception ex) {}
        }
      }
    }
    catch (Exception ex) {}
    // Runs even after an exception, for example when icons[0] is missing, so the clip always
    // returns to the full screen.
    graphics.setClip(0, 0, PaintWidgets.screenWidth, PaintWidgets.screenHeight);
  }
  
  /**
   * Moves the selection down, scrolling on the last visible row and wrapping after the last item,
   * in the same way as listNextItem.
   */
  static void imageListNext(final FileListModel fileListModel) {
    if (fileListModel.selectedRow + fileListModel.topIndex < fileListModel.itemCount - 1) {
      if (fileListModel.selectedRow == fileListModel.visibleRows - 1) {
        ++fileListModel.topIndex;
      }
      else {
        ++fileListModel.selectedRow;
      }
    }
    else {
      fileListModel.topIndex = 0;
      fileListModel.selectedRow = 0;
    }
  }
  
  /**
   * Moves up, wrapping to the last page as listPreviousItem does: 7 items with 4 rows give
   * selectedRow 3 and topIndex 3.
   */
  static void imageListPrevious(final FileListModel fileListModel) {
    if (fileListModel.selectedRow + fileListModel.topIndex > 0) {
      if (fileListModel.selectedRow == 0) {
        --fileListModel.topIndex;
      }
      else {
        --fileListModel.selectedRow;
      }
    }
    else if (fileListModel.itemCount > fileListModel.visibleRows - 1) {
      fileListModel.selectedRow = fileListModel.visibleRows - 1;
      fileListModel.topIndex = fileListModel.itemCount - fileListModel.visibleRows;
    }
    else {
      fileListModel.selectedRow = fileListModel.itemCount - 1;
      fileListModel.topIndex = 0;
    }
  }
  
  /**
   * Index into names and icons of the selected item.
   */
  static int imageListSelectedIndex(final FileListModel fileListModel) {
    return fileListModel.topIndex + fileListModel.selectedRow;
  }
  
  /**
   * Key 1 moves up and key 6 moves down, as in listHandleKey; any other key returns false.
   */
  static boolean imageListHandleKey(final FileListModel fileListModel, final int key) {
    boolean handled = false;
    if (key == 1) {
      imageListPrevious(fileListModel);
      handled = true;
    }
    if (key == 6) {
      imageListNext(fileListModel);
      handled = true;
    }
    return handled;
  }
  
  /**
   * Copies names from data and icons from array index by index, so array needs at least
   * data.length entries. The selection resets to item 0 at the top.
   */
  static void setImageListItems(final FileListModel fileListModel, final String[] data, final Image[] array, final int visibleRows) {
    fileListModel.itemCount = data.length;
    fileListModel.visibleRows = visibleRows;
    fileListModel.topIndex = 0;
    fileListModel.selectedRow = 0;
    fileListModel.names = new String[data.length];
    for (int i = 0; i < fileListModel.itemCount; ++i) {
      fileListModel.names[i] = data[i];
    }
    fileListModel.icons = new Image[data.length];
    for (int j = 0; j < fileListModel.itemCount; ++j) {
      fileListModel.icons[j] = array[j];
    }
  }
  
  /**
   * Creates a fresh DownloadState, stores it in currentConnection and opens name with
   * Connector.open. For an HTTP URL this only sets up the request; it is sent later, when
   * readResponseStatus asks for the response code.
   */
  static DownloadState openConnection(final String name) {
    PaintWidgets.currentConnection = new DownloadState();
    PaintWidgets.currentConnection.connection = null;
    PaintWidgets.currentConnection.stream = null;
    PaintWidgets.currentConnection.complete = false;
    PaintWidgets.currentConnection.url = "";
    try {
      PaintWidgets.currentConnection.connection = (HttpConnection)Connector.open(name);
    }
    catch (Exception ex) {
      // Any failure, including a URL whose connection is not an HttpConnection (the cast then
      // throws), marks the download complete and stores a fixed message in url. Every later step
      // then does nothing.
      PaintWidgets.currentConnection.complete = true;
      PaintWidgets.currentConnection.url = "\u041d\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f";
    }
    return PaintWidgets.currentConnection;
  }
  
  static DownloadState readResponseStatus(final DownloadState downloadState) {
    // length holds -1 first and then the HTTP status. Under the MIDP HttpConnection API, asking
    // for the status is what sends the request.
    downloadState.length = -1;
    if (!downloadState.complete) {
      try {
        downloadState.length = downloadState.connection.getResponseCode();
      }
      catch (Exception ex) {
        downloadState.complete = true;
        downloadState.url = "\u041d\u0435\u0442 \u043e\u0442\u0432\u0435\u0442\u0430";
      }
    }
    // Any status other than 200 ends the download. The message gets the status appended, so 404
    // gives the fixed prefix followed by "404". The complete test stops an earlier message from
    // being replaced.
    if (!downloadState.complete && downloadState.length != 200) {
      downloadState.complete = true;
      downloadState.url = "\u041e\u0448\u0438\u0431\u043a\u0430 HTTP: ".concat(String.valueOf(String.valueOf(Integer.toString(downloadState.length))));
    }
    // On success it opens the body stream, records the server's content type in contentType and
    // sets offset to 1. readLine and readChar pass offset to charAtCode as the charset, so this
    // selects charset 1.
    if (!downloadState.complete) {
      try {
        downloadState.stream = downloadState.connection.openInputStream();
        PaintWidgets.contentType = downloadState.connection.getType();
        downloadState.offset = 1;
      }
      catch (Exception ex) {
        downloadState.complete = true;
        downloadState.url = "\u041d\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u0430";
      }
    }
    return downloadState;
  }
  
  // Returns the character for a byte code using charset table 1 or 2.
  public static String charAtCode(final int code, final int charset) {
    // Any charset other than 1 or 2 returns "".
    String s = "";
    // Joins controlPadding, asciiCharset and the chosen table, then returns the single character
    // at index code; the table is rebuilt on every call. A negative code, or one at or past the
    // joined length, throws StringIndexOutOfBoundsException to the caller. readLine and readChar
    // catch it and end the download.
    if (charset == 1) {
      s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(PaintWidgets.controlPadding))).append(PaintWidgets.asciiCharset).append(PaintWidgets.cyrillicCharset))).substring(code, code + 1);
    }
    if (charset == 2) {
      s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(PaintWidgets.controlPadding))).append(PaintWidgets.asciiCharset).append(PaintWidgets.cryllicAltCharset))).substring(code, code + 1);
    }
    return s;
  }
  
  static String readLine(final DownloadState downloadState) {
    // Cleared first so a call on a download that is already complete returns "".
    PaintWidgets.responseText = "";
    if (!downloadState.complete) {
      try {
        // Reads bytes up to a line feed or the end of the stream and maps each one through
        // charAtCode using the charset in offset. The line feed is consumed but not returned, and
        // a carriage return falls inside controlPadding and comes out as a space. At the end of
        // the stream, lastChar is -1.
        while ((PaintWidgets.lastChar = downloadState.stream.read()) != -1 & PaintWidgets.lastChar != 10) {
          PaintWidgets.responseText = String.valueOf(String.valueOf(PaintWidgets.responseText)).concat(String.valueOf(charAtCode(PaintWidgets.lastChar, downloadState.offset)));
        }
      }
      catch (Exception ex) {
        // On a read error or an out-of-range code, the line read so far is returned and the
        // download ends with a fixed message in url.
        downloadState.complete = true;
        downloadState.url = "\u041e\u0431\u0440\u044b\u0432 \u0441\u0432\u044f\u0437\u0438";
      }
    }
    return PaintWidgets.responseText;
  }
  
  static String readChar(final DownloadState downloadState) {
    // Returns "" both at the end of the stream and for a line feed; currentChar tells the two
    // apart.
    PaintWidgets.responseText = "";
    if (!downloadState.complete) {
      try {
        // Only one byte is consumed here. The line-feed test looks at the byte just read.
        if ((PaintWidgets.currentChar = downloadState.stream.read()) != -1 & PaintWidgets.currentChar != 10) {
          PaintWidgets.responseText = charAtCode(PaintWidgets.currentChar, downloadState.offset);
        }
      }
      catch (Exception ex) {
        // A read error or an out-of-range code ends the download with the same fixed message as
        // readLine.
        downloadState.complete = true;
        downloadState.url = "\u041e\u0431\u0440\u044b\u0432 \u0441\u0432\u044f\u0437\u0438";
      }
    }
    return PaintWidgets.responseText;
  }
  
  /**
   * Closes the stream, then the connection, ignoring errors from either. The fields and the
   * complete flag are left unchanged.
   */
  static void closeConnection(final DownloadState downloadState) {
    if (downloadState.stream != null) {
      try {
        downloadState.stream.close();
      }
      catch (Exception ex) {}
    }
    if (downloadState.connection != null) {
      try {
        downloadState.connection.close();
      }
      catch (Exception ex) {}
    }
  }
}
