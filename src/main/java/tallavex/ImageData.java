/*
 * Bare holder for a width, height, a count and raw pixel bytes.
 */
package tallavex;

class ImageData {

    int width;
    int height;
    int count;
    byte[] pixelData;

    ImageData() {
    }
}
