package tallavex;

import javax.microedition.lcdui.Image;

// STAND-IN FOR THE SIEMENS PIXEL BACK-END (ImagePlatform platform 1)
// On a Siemens phone this layer works over com.siemens.mp.game.ExtendedImage, a device API
// that no registry serves. No class of that name is put on the class path: detectPlatform
// picks platform 1 whenever that class loads and the phone profile is the default Siemens one,
// which it stays in MicroEmulator, so a stand-in of that name would take over from PixelBuffer.
// Reached anyway, the pixels go through PixelBuffer, and draw does nothing, as on platforms 2, 3.

public class ScreenImage {

    static void setImage(Image img) {
        PixelBuffer.setImage(img);
    }

    static void draw(Image img, int x, int y) {
    }

    /**
     * Returns whatever PixelBuffer.isBlankAt gives for this point, so callers receive that result
     * rather than a stored color value.
     */
    static int getPixel(int x, int y) {
        return PixelBuffer.isBlankAt(x, y);
    }

    static void setPixel(int x, int y, int color) {
        PixelBuffer.setPixel(x, y, color);
    }
}
