package tallavex;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder with no logic. count is stored apart from the array lengths.
 */
class FileListModel {
    int width;
    int height;
    int delay;
    int count;
    String[] names;
    Image[] images;
}
