/*
 * Picks a pixel backend once and then forwards image setup, drawing and pixel reads and writes to
 * it according to the platform number. detectPlatform must run first: until then platform is 0, so
 * every call is ignored and getPixel returns 0.
 */
package tallavex;

import javax.microedition.lcdui.Image;

// IMAGE/PIXEL PLATFORM DISPATCHER
// Routes getPixel/setPixel/prepareImage/drawImage calls to the correct classes
// Platform 1 when Siemens ExtendedImage is present, otherwise 3

public class ImagePlatform {
    
    static int platform;

    static void detectPlatform() {
        platform = 3;
        if(StartupCanvas.deviceModel == "-=Siemens=-") {
try {
Class.forName("com.siemens.mp.game.ExtendedImage");
                platform = 1;
            } catch(Exception e) {}
        }
    }

    static void prepareImage(Image img) {
        if(platform == 1) ScreenImage.setImage(img);
        if(platform == 2) PixelProbe.setImage(img);
        if(platform == 3) PixelBuffer.setImage(img);
    }

    /**
     * Only platform 1 draws anything here; for other values this call does nothing.
     */
    static void drawImage(Image img, int x, int y) {
        if(platform == 1) ScreenImage.draw(img, x, y);
    }

    static int getPixel(int x, int y) {
        if(platform == 1) return ScreenImage.getPixel(x, y);
        // Platforms 2 and 3 return the result of their helper's blank check rather than a colour
        // value.
        if(platform == 2) return PixelProbe.isBlankAt(x, y);
        if(platform == 3) return PixelBuffer.isBlankAt(x, y);
        return 0;
    }

    static void setPixel(int x, int y, int color) {
        if(platform == 1) ScreenImage.setPixel(x, y, color);
        if(platform == 2) PixelProbe.drawPixel(x, y, color);
        if(platform == 3) PixelBuffer.setPixel(x, y, color);
    }
}
