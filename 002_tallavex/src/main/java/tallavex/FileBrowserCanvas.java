/*
 * Lets the user walk drives and folders through FileStore, preview images and PCF font files,
 * delete, rename or create entries, and hand a chosen path to the screen picked by menuType.
 * Nearly all state is static and shared: currentPath, names, itemIcons and isDirectory describe
 * the current listing, while savedIndexes and savedTops keep the list position for each folder
 * level, indexed by depth, so going back restores it. loadDirectory or showRootList fill the
 * shared itemList, key and command handlers change the path, mode flags and frame numbers, and
 * paint draws whichever mode is active. Callers set menuType and currentPath before constructing
 * the canvas, because the constructor already loads the first listing; openScreen then passes
 * targetPath on.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The Class FileBrowserCanvas - file browser.
 */
public class FileBrowserCanvas extends Canvas implements CommandListener {
    static boolean loaded = false;
    /** Directory flags. */
    static boolean[] isDirectory = new boolean[1000];
    static int lastIndex;
    /** Icons by file type. */
    static Image[] icons = new Image[11];
    /** Item names array. */
    static String[] names = new String[1000];
    /** Item images array. */
    static Image[] itemIcons;
    /** Current path string. */
    static String currentPath = "a:";
    /** Path separator - slash for drives. */
    static String pathSeparator = "";
    /** Selected path for opening. */
    static String targetPath;
    /** File selection mode. */
    static int menuType;
    /** Current item index for drawing. */
    static int paintIndex;
    /** Selected item index. */
    static int selectedIndex;
    /** Input text box and information form. */
    private TextBox inputBox;
    /**
     * Built fresh for each delete confirmation; its two commands come back to commandAction with
     * this canvas as listener.
     */
    private Form infoForm;
    /** I/O handler for file operations. */
    static FileStore fileIo;
    /** ItemList instance for displaying files. */
    static ItemList itemList = new ItemList();
    /** EmptyView instance for empty folder.*/
    static EmptyView emptyView = new EmptyView();
    /** Blank list for the EmptyView. */
    static String[] emptyLabels = {""};
    /** Previous screen displayable. */
    static Displayable previousScreen;
    /** File error flag. */
    static boolean loadError = false;
    /** File preview flag. */
    static boolean previewMode = false;
    /** GIF preview flag. */
    static boolean gifMode = false;
    /** BMP font preview flag. */
    static boolean bmpMode = false;
    /** Current frame number for GIF preview. */
    static int gifFrame = 1;
    /** Current frame number for preview BMP font. */
    static int bmpFrame = 1;
    /** Folder rollback indexes and tops arrays. */
    static int[] savedIndexes = new int[500];
    /**
     * Indexed by depth in parallel with savedIndexes: openSelected stores the list's top row here
     * before descending, and loadDirectory and showRootList copy the entry for the current depth
     * back into itemList.
     */
    static int[] savedTops = new int[500];
    /** Current folder level. */
    static int depth = 0;
    /** GIF/BMP fast mode flag. */
    static boolean fastStep = false;
    /** Empty folder flag. */
    static boolean emptyDir = false;
    /**
     * Scratch values set by paint on each GIF/BMP preview pass: the uppercase extension matched
     * against labels, the lowercase one shown when no frame file exists, and the frame number
     * searched for.
     */
    String extension;
    String lowerExtension;
    int frameNumber;


    //Canvas constructor
    public FileBrowserCanvas() {
        // A failure to switch to full screen is swallowed so the rest of construction still runs.
        try {
            setFullScreenMode(true);
        } catch (Exception e) {
        }
        try {
            // Registers the commands and, through addCommands, builds the first listing, so
            // menuType and currentPath must already hold the caller's values.
            addCommands();
            int menuSize;
            // Rows that fit below the title use the line height when it is at least 18, otherwise
            // 18 pixels per row; a 320-pixel screen with 20-pixel lines gives (320 - 20 - 6) / 20
            // = 14 rows, and with 14-pixel lines (320 - 14 - 6) / 18 = 16 rows.
            if (PaintUtil.getLineHeight() >= 18) {
                menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / PaintUtil.getLineHeight();
            } else {
                menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / 18;
            }
            emptyLabels[0] = Strings.get(574); //Blank list
            // The empty-folder view is prepared once here and reused whenever emptyDir is set.
            PaintUtil.initEmptyView(emptyView, emptyLabels, menuSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gets file listing.
     */
    public void loadDirectory() {
        // Everything that can fail while reading the folder sits in this try; an exception sets
        // loadError, which skips the per-entry pass below, while the item list is still rebuilt
        // from names.
        try {
            // Only one character is removed, so "c:/pics//" becomes "c:/pics/".
            if (currentPath.endsWith("//")) //Collapse a trailing double slash
            {
                currentPath = currentPath.substring(0, currentPath.length() - 1);
            }
            pathSeparator = "";
            // A bare drive such as "c:" needs a "/" before any name; folder paths built by
            // openSelected already end in "/", so they get an empty separator.
            if (currentPath.endsWith(":")) {
                pathSeparator = "/";
            }
            loadError = false;
            // Reset before listing, so a failing list call leaves an empty listing rather than the
            // previous folder's names.
            names = new String[0];
            itemIcons = new Image[0];
            int menuSize;
            if (PaintUtil.getLineHeight() >= 18) {
                menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / PaintUtil.getLineHeight();
            } else {
                menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / 18;
            }
            names = FileStore.list(currentPath + pathSeparator);
            // A null result is treated like an empty folder; emptyDir later makes paint choose
            // between the item list and the empty view.
            if (names != null) {
                // itemIcons is sized to match names one for one, since initItemList receives both
                // together.
                itemIcons = new Image[names.length];
                emptyDir = false;
                if (names.length > 0) {
                    emptyDir = false;
                } else {
                    emptyDir = true;
                }
            } else {
                names = new String[0];
                emptyDir = true;
            }
        } catch (Exception e) {
            loadError = true;
        }
        String folderName = "";
        //Clear isDirectory array
        for (int pos = 0; pos < 1000; pos++) {
            isDirectory[pos] = false;
        }
        if (!loadError) {
            for (int pos = 0; pos < names.length; pos++) {
                folderName = names[pos];
                //Remove slash after folder name
                if (names[pos].endsWith("/")) {
                    names[pos] = names[pos].substring(0, names[pos].length() - 1);
                }
                //Add slash after folder name
                if (FileStore.fsType == 1) {
                    folderName = names[pos] + "/";
                }
                try {
                    // Icons are picked by position in icons: 0 for folders, 1 for unknown types,
                    // and the extension chain below for known types, compared in any letter case
                    // through toUpperCase; JPG and JPEG share one icon, as do 3GP and MP4.
                    if (FileStore.isDirectory(currentPath + pathSeparator + folderName)) {
                        isDirectory[pos] = true;
                        itemIcons[pos] = icons[0];
                    } else {
                        isDirectory[pos] = false;
                        if (names[pos].toUpperCase().endsWith(".BMP")) {
                            itemIcons[pos] = icons[2];
                        } else if (names[pos].toUpperCase().endsWith(".BMX")) {
                            itemIcons[pos] = icons[3];
                        } else if (names[pos].toUpperCase().endsWith(".WBMP")) {
                            itemIcons[pos] = icons[4];
                        } else if (names[pos].toUpperCase().endsWith(".GIF")) {
                            itemIcons[pos] = icons[5];
                        } else if (names[pos].toUpperCase().endsWith(".PCF")) {
                            itemIcons[pos] = icons[7];
                        } else if (names[pos].toUpperCase().endsWith(".PNG")) {
                            itemIcons[pos] = icons[8];
                        } else if (names[pos].toUpperCase().endsWith(".JPG")) {
                            itemIcons[pos] = icons[9];
                        } else if (names[pos].toUpperCase().endsWith(".JPEG")) {
                            itemIcons[pos] = icons[9];
                        } else if (names[pos].toUpperCase().endsWith(".3GP")) {
                            itemIcons[pos] = icons[10];
                        } else if (names[pos].toUpperCase().endsWith(".MP4")) {
                            itemIcons[pos] = icons[10];
                        } else {
                            itemIcons[pos] = icons[1];
                        }
                    }
                } catch (Exception e) {
                    // A failing directory test leaves the entry as a plain file with the generic
                    // icon, and isDirectory stays false from the clearing loop.
                    itemIcons[pos] = icons[1];
                }
            }
        }
        int menuSize;
System.out.println("5");
        if (PaintUtil.getLineHeight() >= 18) {
            menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / PaintUtil.getLineHeight();
        } else {
            menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / 18;
        }
System.out.println("6");
        // Rebuilds itemList from the new names and icons, then restores the row and scroll top
        // saved for the current depth, which openSelected zeroes when entering a new folder.
        PaintUtil.initItemList(itemList, names, itemIcons, menuSize);
System.out.println("7");
        itemList.index = savedIndexes[depth];
        itemList.top = savedTops[depth];
System.out.println("8");
    }


    //Add menu items
    private void addCommands() throws Exception {
        // Commands get priorities 1 to 7; commandAction tells them apart by comparing each label
        // with the same Strings.get entry used here.
        addCommand(new Command(Strings.get(346), Command.ITEM, 1));
        addCommand(new Command(Strings.get(347), Command.CANCEL, 2));
        addCommand(new Command(Strings.get(348), Command.ITEM, 3));
        addCommand(new Command(Strings.get(349), Command.ITEM, 4));
        addCommand(new Command(Strings.get(350), Command.ITEM, 5));
        addCommand(new Command(Strings.get(351), Command.ITEM, 6));
        addCommand(new Command(Strings.get(352), Command.ITEM, 7));
        setCommandListener(this);
        // For these selection modes, a stored path for which pathStatus returns a negative value
        // opens the drive list at depth 0 instead; every other mode lists currentPath directly.
        if ((menuType == 13) | (menuType == 19)
                | (menuType == 20) | (menuType == 21)
                | (menuType == 22) | (menuType == 23)) {
            new FileStore();
            if (FileStore.pathStatus(currentPath) < 0) {
                savedIndexes[0] = 0;
                savedTops[0] = 0;
                depth = 0;
                showRootList();
            } else {
                loadDirectory();
            }
        } else {
            loadDirectory();
        }
    }


    /**
     * Display drive list when opening browser
     */
    public void showRootList() {
        // Builds the drive list in the same names and itemIcons arrays used for a folder listing;
        // an empty currentPath marks that the drive list is shown.
        int rootCount = 0;
        String[] rootDrives = new String[20];
        // When fsType is 2 the roots come from FileStore.listRoots, and a failing call leaves
        // rootCount at 0 and the list empty.
        if (FileStore.fsType == 2) {
            try {
                rootDrives = FileStore.listRoots();
                rootCount = rootDrives.length;
            } catch (IOException unknownFileException) {
            }
        } else { //Get current drives by enumerating
            rootDrives = new String[20];
            // Each prefix is tried by listing "x:/"; only prefixes whose listing does not throw
            // are kept, in this order, so at most 14 of the 20 slots are used.
            String[] drivePrefixes = new String[]{"a", "b", "c", "d", "e", "f", "g", "0", "1", "2", "3", "4", "5", "6"};
            for (int pos = 0; pos < drivePrefixes.length; pos++) {
                String newPath = drivePrefixes[pos] + ":";
                try {
                    FileStore.list(newPath + "/"); //Check if the drive path is available
                    rootDrives[rootCount] = newPath;
                    rootCount++;
                } catch (Exception e) {
                }
            }
        }
        // Arrays are sized to the drives found, each one shown with the drive icon at index 6.
        names = new String[rootCount];
        itemIcons = new Image[rootCount];
        for (int pos = 0; pos < rootCount; pos++) {
            names[pos] = rootDrives[pos];
            itemIcons[pos] = icons[6];
        }
        int menuSize;
        if (PaintUtil.getLineHeight() >= 18) {
            menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / PaintUtil.getLineHeight();
        } else {
            menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / 18;
        }
        PaintUtil.initItemList(itemList, names, itemIcons, menuSize);
        // Restores the row stored for depth; after backing out of a drive, depth has just dropped
        // to the level where openSelected saved the drive row, so that drive stays highlighted.
        itemList.index = savedIndexes[depth];
        itemList.top = savedTops[depth];
        // Key handlers and paint test for this empty path to know the drive list is on screen.
        currentPath = "";
        repaint();
        serviceRepaints();
    }


    //Menu Command Options
    public void commandAction(Command c, Displayable s) {
        //=============Choose current folder=======================================================
        if (c.getLabel() == Strings.get(348)) {
            // The current folder itself becomes the result; depth and the level-0 position are
            // cleared, and since they are static the next browser opens at its top.
            targetPath = currentPath;
            depth = 0;
            savedIndexes[0] = 0;
            savedTops[0] = 0;
            openScreen();
        }
        //=============Delete file=======================================================
        if (c.getLabel() == Strings.get(350)) {
            // Asks for confirmation; the form's OK command (entry 356) performs the delete below
            // and its cancel command (entry 355) only reloads.
            infoForm = new Form(Strings.get(353));
            infoForm.append(new StringItem("", Strings.get(354) + itemList.labels[PaintUtil.getSelected(itemList)] + "?"));
            infoForm.addCommand(new Command(Strings.get(355), Command.CANCEL, 1));
            infoForm.addCommand(new Command(Strings.get(356), Command.OK, 2));
            infoForm.setCommandListener(this);
            ColorModel.show(infoForm);
            return;
        }
        if (c.getLabel() == Strings.get(356)) {
            try {
                new FileStore();
                // Deletes the item still selected in the list; errors are ignored and the reload
                // below shows whatever the folder now holds.
                FileStore.delete(currentPath + pathSeparator + itemList.labels[PaintUtil.getSelected(itemList)]);
            } catch (Exception e) {
            }
            loadDirectory();
            // previousScreen was captured by paint while this canvas was current, so this normally
            // returns to the browser.
            ColorModel.show(previousScreen);
            return;
        }
        //=============Rename file=======================================================
        if (c.getLabel() == Strings.get(351)) {
            // Entry 357 is both the title and the OK label, and the branch below matches that
            // label to perform the rename.
            inputBox = new TextBox(Strings.get(357), "", 255, TextField.ANY);
            inputBox.addCommand(new Command(Strings.get(357), Command.OK, 1));
            inputBox.addCommand(new Command(Strings.get(358), Command.CANCEL, 2));
            inputBox.setString(itemList.labels[PaintUtil.getSelected(itemList)]); //Prefill with the current name
            inputBox.setCommandListener(this);
            ColorModel.show(inputBox);
            return;
        }
        if (c.getLabel() == Strings.get(357)) {
            try {
                new FileStore();
                // Old and new paths are both built in the current folder, from the selected label
                // and the typed text.
                FileStore.rename(currentPath + pathSeparator + itemList.labels[PaintUtil.getSelected(itemList)], currentPath + pathSeparator + inputBox.getString());
            } catch (Exception e) {
            }
            loadDirectory();
            ColorModel.show(previousScreen);
            return;
        }
        //=============Drive list=======================================================
        if (c.getLabel() == Strings.get(352)) {
            // Shows the drive list from its first row; this branch does not return, so the
            // remaining label checks still run.
            savedIndexes[0] = 0;
            savedTops[0] = 0;
            depth = 0;
            showRootList();
        }
        //=============Create folder=======================================================
        if ((c.getCommandType() == Command.OK) & (c.getLabel() == Strings.get(359))) {
            // Only the OK command labelled with entry 359 creates a folder; that label is used by
            // the new-folder box alone, which keeps it apart from the rename OK.
            try {
                new FileStore();
                FileStore.createDirectory(currentPath + pathSeparator + inputBox.getString());
            } catch (Exception e) {
            }
            loadDirectory();
            ColorModel.show(previousScreen);
            return;
        }
        // Both cancel labels, from the text boxes (358) and the delete form (355), reload the
        // listing and return without changing anything.
        if ((((c.getLabel() == Strings.get(358) | c.getLabel() == Strings.get(355))))) {
            //Return to previous screen
            loadDirectory();
            ColorModel.show(previousScreen);
            return;
        }
        //=============New folder=======================================================
        if (c.getLabel() == Strings.get(349)) {
            // The box starts empty; its OK command carries entry 359 so the create branch above
            // handles it.
            inputBox = new TextBox(Strings.get(349), "", 255, TextField.ANY);
            inputBox.addCommand(new Command(Strings.get(359), Command.OK, 1));
            inputBox.addCommand(new Command(Strings.get(358), Command.CANCEL, 2));
            inputBox.setCommandListener(this);
            ColorModel.show(inputBox);
            return;
        }
        //=============Select=======================================================
        if (c.getLabel() == Strings.get(346)) {
            // Select behaves exactly like the device select key, so list navigation, folder entry
            // and file opening all go through keyPressed.
            keyPressed(ColorModel.keySelect);
        }
        if (c.getLabel() == Strings.get(347)) {
            // Cancelling calls openScreen with an empty targetPath, after the same reset of depth
            // and the level-0 position.
            targetPath = "";
            depth = 0;
            savedIndexes[0] = 0;
            savedTops[0] = 0;
            openScreen();
        }
    }


    /**
     * Held keys scroll the list; during GIF or BMP preview they set fastStep so the delegated
     * keyPressed moves five frames instead of one, after which fastStep is cleared.
     */
    public void keyRepeated(int keyCode) {
        //List navigation
        if (!gifMode & !bmpMode) {
            if (PaintUtil.navigate(itemList, AppState.keyAction(keyCode))) {
                repaint();
                serviceRepaints();
            }
        } else {
            fastStep = true;
            keyPressed(keyCode);
        }
    }


    public void keyReleased(int keyCode) {
    }


    //Screen Press
    public void pointerReleased(int x, int py) {
        // Touch positions become key codes through PaintUtil.pointerToKey; a release mapping to
        // 2000000 sets AppState.menuRequested so the next paint draws only the menu.
        keyReleased(PaintUtil.pointerToKey(x, py));
        //Did we press the menu?
        if (PaintUtil.pointerToKey(x, py) == 2000000) {
            AppState.menuRequested = true;
            repaint();
            serviceRepaints();
        }
    }


    public void pointerPressed(int x, int py) {
        // A touch press is handled as whatever key pointerToKey maps the position to.
        keyPressed(PaintUtil.pointerToKey(x, py));
    }


    public void keyPressed(int keyCode) {
        //Keypad Navigation Operation
        pathSeparator = "";
        if (currentPath.endsWith(":")) {
            pathSeparator = "/";
        }
        //Button pressed when GIF previewing
        if (gifMode) {
            //Previous frame
            if (AppState.keyAction(keyCode) == 1) {
                // A fast step jumps five frames and the result is clamped at 1, so from frame 3 a
                // fast step back gives -2 and becomes 1.
                if (!fastStep) {
                    gifFrame--;
                } else {
                    gifFrame = gifFrame - 5;
                    fastStep = false;
                }
                if (gifFrame < 1) {
                    gifFrame = 1;
                }
                repaint();
                serviceRepaints();
            }
            //Next frame
            if (AppState.keyAction(keyCode) == 6) {
                if (!fastStep) {
                    // Forward steps have no upper limit here; paint shows the not-found cross when
                    // no file matches the frame number.
                    gifFrame++;
                } else {
                    gifFrame = gifFrame + 5;
                    fastStep = false;
                }
                repaint();
                serviceRepaints();
            }
            //Turn off GIF preview
            if (keyCode == '3') {
                // Leaving GIF preview resets the frame so the next preview starts from frame 1.
                gifMode = !gifMode;
                gifFrame = 1;
                repaint();
                serviceRepaints();
            }
            //Open file for editing (from GIF preview)
            if (((selectedIndex >= 0) & ((AppState.keyAction(keyCode) == 5) | (keyCode == ColorModel.keyFire) | (keyCode == ColorModel.keySelect)) & !emptyDir)) {
                // paint sets selectedIndex to the row whose name matched the shown frame, or -1,
                // so these keys open a file only while a matching frame is on screen.
                targetPath = currentPath + pathSeparator + itemList.labels[selectedIndex];
                depth = 0;
                savedIndexes[0] = 0;
                savedTops[0] = 0;
                openScreen();
            }
        } else if (bmpMode) {
            //Button pressed when BMP font previewing
            //Previous item
            if (AppState.keyAction(keyCode) == 1) {
                // Same stepping as for GIF frames, but kept within 1 to 255; a fast step forward
                // from 252 gives 257 and is cut to 255.
                if (!fastStep) {
                    bmpFrame--;
                } else {
                    bmpFrame = bmpFrame - 5;
                    fastStep = false;
                }
                if (bmpFrame < 1) {
                    bmpFrame = 1;
                }
                repaint();
                serviceRepaints();
            }
            //Next item
            if (AppState.keyAction(keyCode) == 6) {
                if (!fastStep) {
                    bmpFrame++;
                } else {
                    bmpFrame = bmpFrame + 5;
                    fastStep = false;
                }
                if (bmpFrame > 255) {
                    bmpFrame = 255;
                }
                repaint();
                serviceRepaints();
            }
            //Turn off BMP font preview
            if (keyCode == '7') {
                bmpMode = !bmpMode;
                // BMP preview restarts at 32, the first value for which paint draws the character
                // label.
                bmpFrame = 32;
                repaint();
                serviceRepaints();
            }
            //Open file for editing (from BMP font preview)
            if (((selectedIndex >= 0) & ((AppState.keyAction(keyCode) == 5) | (keyCode == ColorModel.keyFire) | (keyCode == ColorModel.keySelect)) & !emptyDir)) {
                targetPath = currentPath + pathSeparator + itemList.labels[selectedIndex];
                depth = 0;
                savedIndexes[0] = 0;
                savedTops[0] = 0;
                openScreen();
            }
        } else {
            //Button pressed on file manager
            //Toggle GIF preview with "3"
            if (keyCode == '3') {
                // In list mode the digit keys toggle modes; once GIF or BMP preview is on, later
                // keys go to the branches above instead.
                gifMode = !gifMode;
                gifFrame = 1;
                repaint();
                serviceRepaints();
            }
            //Toggle BMP font preview with "7"
            if (keyCode == '7') {
                bmpMode = !bmpMode;
                bmpFrame = 32;
                repaint();
                serviceRepaints();
            }
            //Toggle file preview with "1"
            if (keyCode == '1') {
                // File preview keeps using this branch, so the navigation below moves through
                // files while paint previews whichever one is selected.
                previewMode = !previewMode;
                repaint();
                serviceRepaints();
            }
            //List navigation
            if (PaintUtil.navigate(itemList, AppState.keyAction(keyCode))) {
                repaint();
                serviceRepaints();
            }
            // Fire, select, action 5 or the '5' key open the selection: a drive or folder is
            // entered, while a file ends browsing through openScreen.
            if (((AppState.keyAction(keyCode) == 5) | (keyCode == ColorModel.keyFire) | (keyCode == ColorModel.keySelect) | (keyCode == '5'))) {
                openSelected();
                repaint();
                serviceRepaints();
            }
            //Go to parent folder when "<" button is pressed
            if (((AppState.keyAction(keyCode) == 2) | (keyCode == ColorModel.keyBack) | (keyCode == ColorModel.keyClear)) & !currentPath.equals("")) {
                //Rollback folder when pressing "<" button
                if (depth > 0) {
                    // Going back drops one level so the position saved on the way in is restored;
                    // at level 0 the root position is cleared instead.
                    depth--;
                } else {
                    savedIndexes[0] = 0;
                    savedTops[0] = 0;
                }
                // Two or more slashes, as in "c:/pics/", mean a folder below a drive and goUp
                // strips one level; a bare drive such as "c:" has none and returns to the drive
                // list.
                if (currentPath.indexOf('/') != currentPath.lastIndexOf('/')) //Check if we are in the root
                {
                    goUp(); //Not in root, going up always   
                    repaint();
                    serviceRepaints();
                } else {
                    showRootList(); //Entering root if reach border
                }
            }
        }
    }


    /**
     * Opens selected item for viewing/editing.
     */
    public void openSelected() {
        // On the drive list the chosen label becomes the new path, on a folder its name plus "/"
        // is appended, and anything else counts as a file.
        pathSeparator = "";
        if (currentPath.endsWith(":")) {
            pathSeparator = "/";
        }
        try {
            //Open drive from the drive list
            if (currentPath.equals("")) {
                // Before going down, the current row and top are saved for this depth and the new
                // level starts at row 0, so backing out later restores the old row.
                savedIndexes[depth] = itemList.index;
                savedTops[depth] = itemList.top;
                depth++;
                savedIndexes[depth] = 0;
                savedTops[depth] = 0; //New location
                // On the drive list the selected label alone is the new path, such as "c:".
                currentPath = itemList.labels[PaintUtil.getSelected(itemList)];
                loadDirectory();
            } else //Open folder
            if (isDirectory[PaintUtil.getSelected(itemList)]) {
                savedIndexes[depth] = itemList.index;
                savedTops[depth] = itemList.top;
                depth++;
                savedIndexes[depth] = 0;
                savedTops[depth] = 0; //New location
                // From "c:" with folder "pics" selected this gives "c:" + "/" + "pics" + "/" =
                // "c:/pics/"; inside "c:/pics/" the separator is empty and "old" gives
                // "c:/pics/old/".
                currentPath = currentPath + pathSeparator + itemList.labels[PaintUtil.getSelected(itemList)] + "/";
                loadDirectory();
            } else {
                // targetPath carries the full file path for the screen that openScreen opens.
                targetPath = currentPath + pathSeparator + itemList.labels[PaintUtil.getSelected(itemList)];
                depth = 0;
                savedIndexes[0] = 0;
                savedTops[0] = 0;
                openScreen();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Go to the parent folder.
     */
    public void goUp() {
        // For "c:/pics/old/", removing the last slash gives "c:/pics/old", and cutting after the
        // last remaining '/' at index 7 gives "c:/pics/".
        currentPath = currentPath.substring(0, currentPath.length() - 1); //Remove last slash
        currentPath = currentPath.substring(0, currentPath.lastIndexOf('/') + 1); //Remove last folder
        // From "c:/pics/" the same two steps give "c:/", which becomes "c:" unless fsType is 2,
        // matching the drive form that enumeration in showRootList produces.
        if (!(FileStore.fsType == 2)) //Reduce a drive root "x:/" to "x:"
        {
            if (currentPath.endsWith(":/")) {
                currentPath = currentPath.charAt(0) + ":";
            }
        }
        // The parent is listed with the position restored for the depth keyPressed has already
        // decremented.
        loadDirectory();
    }


    /**
     * Opens the screen for selected or created file.
     */
    public void openScreen() {
        //Fall back to the default path
        if (currentPath.equals("")) {
            // An empty path means the browser ended on the drive list, so FileStore.defaultPath is
            // used instead.
            currentPath = FileStore.defaultPath;
        }
        // Each menuType opens its own screen; the types that set actionPending and an actionName
        // return to TallaVex.mainScreen with that name stored, and a menuType outside 1 to 23
        // changes no screen.
        if (menuType == 1) {
            ColorModel.show(new PngOpenForm());
        } else if (menuType == 2) {
            ColorModel.show(new JpgOpenForm());
        } else if (menuType == 3) {
            ColorModel.show(new DatOpenForm());
        } else if (menuType == 4) {
            ColorModel.show(new BackupForm());
        } else if (menuType == 5) {
            ColorModel.show(new EditScreen());
        } else if (menuType == 6) {
            ColorModel.show(new SavedPictureScreen());
        } else if (menuType == 7) {
            ColorModel.show(new PcfEditScreen());
        } else if (menuType == 8) {
            ColorModel.show(new FontViewScreen());
        } else if (menuType == 9) {
            ColorModel.show(new NewPictureScreen());
        } else if (menuType == 10) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Видео-GIF3";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 11) {
            ColorModel.show(new SkinListScreen());
        } else if (menuType == 12) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Разбор GIF3";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 13) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Выбрали шрифт";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 14) {
            ColorModel.show(new ProjectInfoScreen());
        } else if (menuType == 15) {
            ColorModel.show(new EiEditorScreen());
        } else if (menuType == 16) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "??? -> BMP3";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 17) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "3GP -> BMP3";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 18) {
            ColorModel.show(new MosaicScreen());
        } else if (menuType == 19) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Выбрали разборный";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 20) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Выбрали сборный";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 21) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Выбрали удалить";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 22) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Выбрали стиль2";
            ColorModel.show(TallaVex.mainScreen);
        } else if (menuType == 23) {
            ColorModel.actionPending = true;
            ColorModel.actionName = "Мозаика BMP-букв2";
            ColorModel.show(TallaVex.mainScreen);
        }
    }


    protected void paint(Graphics g) {
        // A menu request paints only the menu and clears the flag, so the following repaint draws
        // the browser again.
        if (AppState.menuRequested) {
            AppState.menuRequested = false;
            PaintUtil.drawMenu(g);
            return;
        }
        //Rearrange the list when changing the screen orientation
        if ((ColorModel.lastWidth != getWidth()) | (ColorModel.lastHeight != getHeight())) {
            ColorModel.setScreenSize(getWidth(), getHeight());
            if (currentPath.equals("")) {
                //Rebuild the drive list for the new screen size
                int menuSize;
                if (PaintUtil.getLineHeight() >= 18) {
                    menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / PaintUtil.getLineHeight();
                } else {
                    menuSize = (ColorModel.screenHeight - PaintUtil.getLineHeight() - 6) / 18;
                }
                PaintUtil.initItemList(itemList, names, itemIcons, menuSize);
                itemList.index = savedIndexes[depth];
                itemList.top = savedTops[depth];
            } else {
                loadDirectory(); //Initialise screen
            }
        }
        try {
            // bmpMode wins when both flags are set: it also clears gifMode and resets gifFrame.
            if (gifMode | bmpMode) {
                extension = ".GIF";
                lowerExtension = ".gif";
                frameNumber = gifFrame;
                if (bmpMode) {
                    extension = ".BMP";
                    lowerExtension = ".bmp";
                    gifMode = false;
                    gifFrame = 1;
                    frameNumber = bmpFrame;
                }
                // selectedIndex starts at -1 on every pass, so a match from an earlier frame is
                // never reused.
                selectedIndex = -1;
                // Searches labels for the frame number plus extension in any letter case; frame 12
                // in GIF mode matches "12.GIF" or "12.gif", stopping at the first hit.
                for (paintIndex = 0; paintIndex < itemList.labels.length; paintIndex++) {
                    if (itemList.labels[paintIndex].toUpperCase().equals(Integer.toString(frameNumber) + extension)) {
                        selectedIndex = paintIndex; //Preview image
                        new FileStore();
                        try {
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, ColorModel.screenWidth, ColorModel.screenHeight);
                            // The whole file is read into memory and decoded by Image.createImage;
                            // any exception draws a red cross instead.
                            int openFileID = FileStore.open(currentPath + pathSeparator + itemList.labels[selectedIndex]);
                            int fileSize = FileStore.fileSize(openFileID);
                            byte[] imageByteArray = new byte[fileSize];
                            FileStore.read(openFileID, imageByteArray, 0, fileSize);
                            FileStore.close(openFileID);
                            Image gifCurrent = Image.createImage(imageByteArray, 0, imageByteArray.length);
                            g.setColor(0xFF8000);
                            g.setStrokeStyle(Graphics.SOLID);
                            // The frame is drawn twice, solid then dotted, one pixel outside the
                            // centred image; on a 240-pixel-wide screen a 100-pixel image sits at
                            // x 70 and the frame starts at x 69 with width 101.
                            g.drawRect((ColorModel.screenWidth - gifCurrent.getWidth()) / 2 - 1, (ColorModel.screenHeight - gifCurrent.getHeight()) / 2 - 1, gifCurrent.getWidth() + 1, gifCurrent.getHeight() + 1);
                            g.setColor(0x804000);
                            g.setStrokeStyle(Graphics.DOTTED);
                            g.drawRect((ColorModel.screenWidth - gifCurrent.getWidth()) / 2 - 1, (ColorModel.screenHeight - gifCurrent.getHeight()) / 2 - 1, gifCurrent.getWidth() + 1, gifCurrent.getHeight() + 1);
                            g.setStrokeStyle(Graphics.SOLID);
                            g.drawImage(gifCurrent, (ColorModel.screenWidth - gifCurrent.getWidth()) / 2, (ColorModel.screenHeight - gifCurrent.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                            PaintUtil.drawLabel(g, Integer.toString(gifCurrent.getWidth()) + "x" + Integer.toString(gifCurrent.getHeight()), ColorModel.screenWidth / 2, ColorModel.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
                        } catch (Exception unknownFileException) {
                            //No image
                            g.setColor(0xFF0000);
                            g.drawLine(0, 0, ColorModel.screenWidth, ColorModel.screenHeight);
                            g.drawLine(ColorModel.screenWidth, 0, 0, ColorModel.screenHeight);
                        }
                        // The file's icon and name are drawn along the bottom line whether or not
                        // the image decoded.
                        g.drawImage(itemList.icons[selectedIndex], 0, ColorModel.screenHeight - PaintUtil.getLineHeight(), Graphics.LEFT | Graphics.BOTTOM);
                        PaintUtil.drawLabel(g, itemList.labels[selectedIndex], ColorModel.screenWidth / 2, ColorModel.screenHeight - PaintUtil.getLineHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
                        break;
                    }
                }
                // With no matching file the screen shows a red cross and the expected file name in
                // grey.
                if (selectedIndex < 0) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, ColorModel.screenWidth, ColorModel.screenHeight);
                    g.setColor(0xFF0000);
                    g.drawLine(0, 0, ColorModel.screenWidth, ColorModel.screenHeight);
                    g.drawLine(ColorModel.screenWidth, 0, 0, ColorModel.screenHeight);
                    if (gifMode) {
                        PaintUtil.drawLabel(g, Integer.toString(gifFrame) + lowerExtension, ColorModel.screenWidth / 2, ColorModel.screenHeight - PaintUtil.getLineHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER, 160, 160, 160, 255, 255, 255);
                    }
                    if (bmpMode) {
                        PaintUtil.drawLabel(g, Integer.toString(bmpFrame) + lowerExtension, ColorModel.screenWidth / 2, ColorModel.screenHeight - PaintUtil.getLineHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER, 160, 160, 160, 255, 255, 255);
                    }
                }
                // For frames 32 to 175 and 224 to 255 a label shows one character of
                // CharTable.chars at index bmpFrame - 32; frame 65 reads index 33.
                if (bmpMode & (bmpFrame > 31) & !((bmpFrame >= 176) & (bmpFrame <= 223))) {
                    PaintUtil.drawLabel(g, Strings.get(292) + ": " + CharTable.chars.substring((bmpFrame) - 32, (bmpFrame) - 31), ColorModel.screenWidth / 2, ColorModel.screenHeight - PaintUtil.getLineHeight() * 2 - 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
                }
                //End of GIF/BMP preview mode
            } else if (!previewMode) {
                //Normal browse mode
                previousScreen = Display.getDisplay(TallaVex.instance).getCurrent();
                // previousScreen, captured just above while this canvas is current, is where the
                // edit commands return; the drive list gets a fixed title chosen by
                // AppState.platform, and a folder shows its path.
                if (currentPath.equals("")) {
                    if (AppState.platform == "-=Android=-")
					PaintUtil.drawTitle(g, Strings.get(636), ColorModel.titleStyle);
                    else
					PaintUtil.drawTitle(g, Strings.get(360), ColorModel.titleStyle);
                } else {
                    PaintUtil.drawTitle(g, currentPath, ColorModel.titleStyle);
                }
                // emptyDir picks the blank view for an empty or unlisted folder.
                if (!emptyDir) {
                    PaintUtil.drawItemList(g, itemList);
                } else {
                    PaintUtil.drawEmptyView(g, emptyView);
                }
            } else {
                // File preview shows the selected item either as a PCF font sample or, for any
                // other name, decoded as an image.
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, ColorModel.screenWidth, ColorModel.screenHeight);
                String selectedFileName = currentPath + pathSeparator + itemList.labels[PaintUtil.getSelected(itemList)];
                try {
                    if (selectedFileName.toUpperCase().endsWith(".PCF")) {
                        // Loading a PCF replaces PcfFont's shared state, so after drawing the
                        // sample it is cleared and, when a custom font is in use, that font is
                        // selected again and the font and text heights are reset from it.
                        PcfFont.load(selectedFileName);
                        g.setColor(0x000000);
                        PcfFont.drawText(g, "ABCabc\nАБВабв\n1234567890", 0, 0, false, PcfFont.style, 0, false, true);
                        //Restore the font used to display text
                        PcfFont.loaded = false;
                        PcfFont.data = null;
                        if (AppState.customFont) {
                            PcfFont.select(AppState.fontPath);
                            ColorModel.fontHeight = PcfFont.getHeight();
                            ColorModel.textHeight = ColorModel.fontHeight;
                        }
                    }
                } catch (Exception unknownFileException) {
                    //No image
                    g.setColor(0xFF0000);
                    g.drawLine(0, 0, ColorModel.screenWidth, ColorModel.screenHeight);
                    g.drawLine(ColorModel.screenWidth, 0, 0, ColorModel.screenHeight);
                    // On failure the custom font is reselected as well, so text drawn afterwards
                    // keeps the user's font.
                    if (AppState.customFont) {
                        PcfFont.select(AppState.fontPath);
                        ColorModel.fontHeight = PcfFont.getHeight();
                        ColorModel.textHeight = ColorModel.fontHeight;
                    }
                }
                new FileStore();
                try {
                    // Non-PCF files are read whole and decoded; catching Throwable means an Error
                    // thrown while allocating or decoding also ends in the red cross rather than
                    // escaping paint.
                    if (!selectedFileName.toUpperCase().endsWith(".PCF")) {
                        int openFileID = FileStore.open(selectedFileName);
                        int fileSize = FileStore.fileSize(openFileID);
                        byte[] imageByteArray = new byte[fileSize];
                        FileStore.read(openFileID, imageByteArray, 0, fileSize);
                        FileStore.close(openFileID);
                        Image gifCurrent = Image.createImage(imageByteArray, 0, imageByteArray.length);
                        g.setColor(0xFF8000);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.drawRect((ColorModel.screenWidth - gifCurrent.getWidth()) / 2 - 1, (ColorModel.screenHeight - gifCurrent.getHeight()) / 2 - 1, gifCurrent.getWidth() + 1, gifCurrent.getHeight() + 1);
                        g.setColor(0x804000);
                        g.setStrokeStyle(Graphics.DOTTED);
                        g.drawRect((ColorModel.screenWidth - gifCurrent.getWidth()) / 2 - 1, (ColorModel.screenHeight - gifCurrent.getHeight()) / 2 - 1, gifCurrent.getWidth() + 1, gifCurrent.getHeight() + 1);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.drawImage(gifCurrent, (ColorModel.screenWidth - gifCurrent.getWidth()) / 2, (ColorModel.screenHeight - gifCurrent.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                        PaintUtil.drawLabel(g, Integer.toString(gifCurrent.getWidth()) + "x" + Integer.toString(gifCurrent.getHeight()), ColorModel.screenWidth / 2, ColorModel.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
                    }
                } catch (Throwable unknownFileException) {
                    //No image
                    g.setColor(0xFF0000);
                    g.drawLine(0, 0, ColorModel.screenWidth, ColorModel.screenHeight);
                    g.drawLine(ColorModel.screenWidth, 0, 0, ColorModel.screenHeight);
                }
                // The selected item's icon and name sit on the bottom line, as in GIF/BMP preview.
                g.drawImage(itemList.icons[PaintUtil.getSelected(itemList)], 0, ColorModel.screenHeight - PaintUtil.getLineHeight(), Graphics.LEFT | Graphics.BOTTOM);
                PaintUtil.drawLabel(g, itemList.labels[PaintUtil.getSelected(itemList)], ColorModel.screenWidth / 2, ColorModel.screenHeight - PaintUtil.getLineHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
            }
        } catch (Exception tt_done) {
            // Any other exception while drawing is printed, and the menu is still drawn below.
            System.out.println(tt_done.getMessage());
        }
        // The menu is drawn last, on top of every mode except the menu-only pass at the start.
        PaintUtil.drawMenu(g);
    }
}
