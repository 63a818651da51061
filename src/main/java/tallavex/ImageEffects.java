/*
 * Builds new LCDUI images from existing ones: nearest-neighbour resizing (also to a target height
 * with the aspect ratio kept), two pixel-doubling filters and a pattern stamp. The resizer and the
 * doubling filters first draw the source onto a fresh mutable image and read that copy back one
 * row at a time with getRGB. Both doubling filters take the top-left pixel's colour as a key
 * colour, write the whole 2w×2h result into one int array, and build it with createRGBImage so
 * that zero entries become transparent.
 */
package tallavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageEffects {
  
  /**
   * Each destination pixel copies the source pixel at the proportionally scaled position, using
   * integer division, and is painted as a 1×1 rectangle. For a 10-pixel-wide source and dstW 4,
   * columns 0..3 read source columns 0, 2, 5 and 7.
   */
  static Image scaleImage(Image src, int dstW, int dstH) {
    int w1 = src.getWidth(), h1 = src.getHeight();
    // A new mutable image starts white, so transparent source pixels read back as white from this
    // copy.
    Image buf = Image.createImage(w1, h1);
    buf.getGraphics().drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);
    Image result = Image.createImage(dstW, dstH);
    Graphics rg = result.getGraphics();
    Graphics g = buf.getGraphics();
    int[] lineBuffer = new int[w1];
    for (int dy = 0; dy < dstH; dy++) {
      int sy = (dy * h1) / dstH;
      buf.getRGB(lineBuffer, 0, w1, 0, sy, w1, 1);
      for (int dx = 0; dx < dstW; dx++) {
        int sx = (dx * w1) / dstW;
        // setColor with an int ignores the top byte, so any alpha in the pixel is dropped.
        rg.setColor(lineBuffer[sx]);
        rg.fillRect(dx, dy, 1, 1);
      }
    }
    return result;
  }
  
  /**
   * Only an upper bound is applied; smoothEdges passes non-negative channel products.
   */
  static int clampColor(int val) {
    return val > 255 ? 255 : val;
  }
  
  // Doubles the image in the Scale2x manner; the colour of the top-left pixel becomes transparent
  static Image smoothPixelArt(Image src) {
    int w = src.getWidth(); int h = src.getHeight();
    int w2 = w * 2; int h2 = h * 2;
    Image buf = Image.createImage(w, h);
    buf.getGraphics().drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);
    // tL holds the key colour as 24-bit RGB for neighbour checks; tR, tT and tB hold its channels
    // for the centre check.
    int tL = 0, tR = 0, tT = 0, tB = 0;
    int mL = 0, mR = 0, mT = 0, mB = 0, mAvg = 0, mBrighter = 0, mS=0;
    int brR = 0, brG = 0, brB = 0;
    int[] lastRow = new int[w];
    int[] row = new int[w];
    int[] nextRow = new int[w];
    // Source pixel (x, y) owns the entries w2*2y+2x and +1, and the same two one output row lower.
    int[] newRow = new int[w2*h2];
    for (int y = 0; y < h; y++) {
      buf.getRGB(row, 0, w, 0, y, w, 1);
      // At the top and bottom edges the missing neighbour row is a copy of the current row.
      if (y < h-1) buf.getRGB(nextRow, 0, w, 0, y+1, w, 1); else System.arraycopy(row, 0, nextRow, 0, w);
      if (y > 0) buf.getRGB(lastRow, 0, w, 0, y-1, w, 1); else System.arraycopy(row, 0, lastRow, 0, w);
      if (y==0) {
        tL = row[0] & 0xffffff;
        tR = (row[0] & 0x00ff0000) >> 16;
        tT = (row[0] & 0x0000ff00) >> 8;
        tB = row[0] & 0x000000ff;
}
      for (int x = 0; x < w; x++) {
        mR = (row[x] & 0x00ff0000) >> 16;
        mT = (row[x] & 0x0000ff00) >> 8;
        mB = row[x] & 0x000000ff;
        // A key-coloured centre becomes four zero entries, i.e. transparent. Below, mR, mT and mB
        // are reused for the neighbours.
        if (mR==tR&mT==tT&mB==tB) { newRow[(w2*y*2)+x*2]=0; newRow[(w2*y*2)+x*2+1]=0; newRow[(w2*(y*2+1))+x*2]=0; newRow[(w2*(y*2+1))+x*2+1]=0; } else {
          // mL: above, mR: right, mT: left, mB: below
          mL = lastRow[x] & 0xffffff;
          if (x < w-1) mR = row[x+1] & 0xffffff; else
            mR = row[x] & 0xffffff;
          if (x > 0) mT = row[x-1] & 0xffffff; else 
            mT = row[x] & 0xffffff;
          mB = nextRow[x] & 0xffffff;
          // All four subpixels start as the centre pixel; the rules below may overwrite single
          // corners.
          newRow[(w2*(y*2))+x*2]=row[x]; newRow[(w2*((y*2)))+x*2+1]=row[x]; newRow[(w2*(y*2+1))+x*2]=row[x]; newRow[(w2*(y*2+1))+x*2+1]=row[x]; 
          if (mT==mL&mT!=mB&mL!=mR) {
            // Subtracting 0x1000000 from a 24-bit colour sets the top byte to 0xFF, so 0x00336699
            // becomes the opaque 0xFF336699; a key-coloured neighbour gives 0 instead.
            if (mL!=tL) { newRow[(w2*(y*2))+x*2] = mL-0x1000000; } else { newRow[(w2*(y*2))+x*2] = 0; }
          }
          if (mR==mL&mR!=mB&mL!=mT) {
            if (mL!=tL) { newRow[(w2*(y*2))+x*2+1] = mL-0x1000000; } else { newRow[(w2*(y*2))+x*2+1] = 0; }
          }
          if (mT==mB&mT!=mL&mB!=mR) {
            if (mB!=tL) { newRow[(w2*((y*2+1)))+x*2] = mB-0x1000000; } else { newRow[(w2*(y*2+1))+x*2] = 0; }
          }
          if (mR==mB&mT!=mB&mL!=mR) {
            if (mB!=tL) { newRow[(w2*((y*2+1)))+x*2+1] = mB-0x1000000; } else { newRow[(w2*(y*2+1))+x*2+1] = 0; }
          }
        }
      }
    }
    Image newImg = Image.createRGBImage(newRow, w*2, h*2, true);
    newRow = null;
    return newImg;
  }
  
  /**
   * Each source pixel whose red, green and blue are all below 128 gets the pattern drawn in its
   * cell; other cells stay white. A 3×2 source with an 8×8 pattern gives a 24×16 image.
   */
  static Image stampTiles(Image src, Image pattern) {
    int w = src.getWidth(); int h = src.getHeight();
    int pw = pattern.getWidth(); int ph = pattern.getHeight();
    int w2 = w * pw; int h2 = h * ph;
    Image newImg = Image.createImage(w2, h2);
    Graphics g = newImg.getGraphics();
    g.setColor(255,255,255); g.fillRect(0,0,w2,h2);
    int r=0, tL = 0, tR = 0, tT = 0;
    int mL = 0, mR = 0, mT = 0, mB = 0, mAvg = 0, mBrighter = 0, mS=0;
    int brR = 0, brG = 0, brB = 0;
    int[] buf = new int[w];
    int[] row = null;
    for (int y = 0; y < h; y++) {
      src.getRGB(buf, 0, w, 0, y, w, 1);
      row = buf;
      for (int x = 0; x < w; x++) {
        mR = (row[x] & 0x00ff0000) >> 16;
        mT = (row[x] & 0x0000ff00) >> 8;
        mB = row[x] & 0x000000ff;
        // dark pixels get a copy of the pattern
        if (mR<128&mT<128&mB<128) { g.drawImage(pattern, x*pw, y*ph, g.TOP | g.LEFT); }
      }
    }
return newImg;
  }
  /**
   * Doubles the image: key-coloured pixels become transparent, the upper pair of each block gets a
   * brightened colour and the lower pair a blend with the pixel below.
   */
  static Image smoothEdges(Image src) {
    int w = src.getWidth(); int h = src.getHeight();
    int w2 = w * 2; int h2 = h * 2;
    Image buf = Image.createImage(w, h);
    buf.getGraphics().drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);
    int tL = 0, tR = 0, tT = 0;
    int mL = 0, mR = 0, mT = 0, mB = 0, mAvg = 0, mBrighter = 0, mS=0;
    int brR = 0, brG = 0, brB = 0;
    int[] row = new int[w];
    int[] nextRow = new int[w];
    int[] newRow = new int[w2*h2];
    for (int y = 0; y < h; y++) {
      buf.getRGB(row, 0, w, 0, y, w, 1);
     if (y==0) {
        tL = AppState.toUnsignedByte((row[0] & 0x00ff0000) >> 16);
        tR = AppState.toUnsignedByte((row[0] & 0x0000ff00) >> 8);
        tT = AppState.toUnsignedByte(row[0] & 0x000000ff);
      }
      if (y < h-1) buf.getRGB(nextRow, 0, w, 0, y+1, w, 1);
      for (int x = 0; x < w; x++) {
        mL = AppState.toUnsignedByte((row[x] & 0x00ff0000) >> 16);
        mR = AppState.toUnsignedByte((row[x] & 0x0000ff00) >> 8);
        mT = AppState.toUnsignedByte(row[x] & 0x000000ff);
        if (mL==tL&mR==tR&mT==tT) { newRow[(w2*y*2)+x*2]=0; newRow[(w2*y*2)+x*2+1]=0; newRow[(w2*(y*2+1))+x*2]=0; newRow[(w2*(y*2+1))+x*2+1]=0; } else {
          // The last row has no pixel below, so all four subpixels take the pixel with 0x1000000
          // subtracted.
          if (y >= h-1) {
           newRow[(w2*y*2)+x*2]=row[x]-0x1000000; newRow[(w2*y*2)+x*2+1]=row[x]-0x1000000; newRow[(w2*(y*2+1))+x*2]=row[x]-0x1000000; newRow[(w2*(y*2+1))+x*2+1]=row[x]-0x1000000;}
          else {
          // Each channel is scaled by 5/4 and capped: red 200 gives 250, red 240 gives 300, capped
          // to 255.
          mBrighter = AppState.toUnsignedByte(clampColor(mL*5/4)<<16)+AppState.toUnsignedByte(clampColor(mR*5/4)<<8)+AppState.toUnsignedByte(clampColor(mT*5/4))-0x1000000;
          mB = (nextRow[x] & 0x00ff0000) >> 16;
          mS = (nextRow[x] & 0x0000ff00) >> 8;
          mAvg = (nextRow[x] & 0x000000ff);
          // Each blended channel is (this + below) × 2/5: red 200 over red 100 gives 120.
          mAvg = AppState.toUnsignedByte(((mL+mB)*2/5)<<16)+AppState.toUnsignedByte(((mR+mS)*2/5)<<8)+AppState.toUnsignedByte(((mT+mAvg)*2/5))-0x1000000;
          newRow[(w2*(y*2))+x*2]=mBrighter; newRow[(w2*((y*2)))+x*2+1]=mBrighter; 
          newRow[(w2*(y*2+1))+x*2]=mAvg; newRow[(w2*(y*2+1))+x*2+1]=mAvg; 
          }
        }
      }
    }
    Image newImg = Image.createRGBImage(newRow, w*2, h*2, true);
    newRow = null; buf = null; nextRow = null;
    return newImg;
  }
  
  static Image scaleToHeight(Image src, int targetH) {
    int dstH = targetH;
    // A 40×30 source with targetH 60 gives 80×60.
    int dstW = dstH * src.getWidth() / src.getHeight();
    return scaleImage(src, dstW, dstH);
  }
}
