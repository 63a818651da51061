package tallavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// PLAIN MIDP 2 PIXEL BACK-END (ImagePlatform platform 3)
// Reads pixels of the prepared image with getRGB and writes them through its Graphics.
// The image is the editor's scratch layer, a black shape on white, so a pixel reads 1 where
// it is not white and 0 where it is, and setPixel paints black for a non-zero value, white for 0.

public class PixelBuffer {

    /**
     * Holds the image set by setImage; isBlankAt reads it, and setPixel writes through graphics.
     */
    static Image image;
    static Graphics graphics;
    /**
     * A one-element buffer reused by every isBlankAt call, so only one read may run at a time.
     */
    static int[] pixel = new int[1];

    static void setImage(Image img) {
        image = img;
        graphics = null;
        // Only a mutable image has a Graphics to write through.
        if(img.isMutable()) graphics = img.getGraphics();
    }

    static int isBlankAt(int x, int y) {
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so a white pixel reads 0 at any transparency.
        if((pixel[0] & 0xFFFFFF) == 0xFFFFFF) return 0;
        return 1;
    }

    static void setPixel(int x, int y, int color) {
        if(color == 0) graphics.setColor(0xFFFFFF);
        else graphics.setColor(0);
        graphics.fillRect(x, y, 1, 1);
    }
}
