package tallavex;

import javax.microedition.lcdui.Image;

// PIXEL BACK-END OF ImagePlatform PLATFORM 2
// detectPlatform never picks platform 2 and no device API is known for it,
// so it does its pixel work with the plain MIDP 2 calls of PixelBuffer.

public class PixelProbe {

    /**
     * Each call goes unchanged to PixelBuffer, so both platforms share one image and one Graphics.
     */
    static void setImage(Image img) {
        PixelBuffer.setImage(img);
    }

    static int isBlankAt(int x, int y) {
        return PixelBuffer.isBlankAt(x, y);
    }

    static void drawPixel(int x, int y, int color) {
        PixelBuffer.setPixel(x, y, color);
    }
}
