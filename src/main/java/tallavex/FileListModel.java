package tallavex;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder with no logic. itemCount is stored apart from the array lengths.
 */
class FileListModel {
    int visibleRows;
    int topIndex;
    int selectedRow;
    int itemCount;
    String[] names;
    Image[] icons;
}
