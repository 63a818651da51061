/*
 * A Canvas that lets the user browse drives and directories and pick a path, which openScreen then
 * passes to the screen chosen by screenMode. reloadEntries (or showRoots for the drive list) fills
 * the shared static arrays entryNames, entryImages and isDirectory and loads them into the browser
 * list model, which paint and the key handlers read. Keys, pointer taps and a 150 ms repeat timer
 * move the cursor, open entries and go back, with savedTops and savedSelections indexed by
 * historyLevel to restore each level's scroll position. Commands delete, rename or create entries,
 * and two frame modes page through files named like "12.gif" or "65.bmp". currentPath is empty
 * exactly while the drive list is shown, and pathSeparator is recomputed from it before paths are
 * joined.
 */
package tallavex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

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

public class BrowserCanvas extends Canvas implements CommandListener {
  static boolean spareFlag = false;
  /** List widgets. */
  static FileListModel  browser    = new FileListModel();
  /**
   * Single-row fallback list holding rootNames; paint draws it instead of the browser list when
   * emptyDirectory is set.
   */
  static DirEntries rootList    = new DirEntries();
  /**
   * Its one slot is replaced in the constructor by string 574, the text shown for an empty
   * directory.
   */
  static String[]   rootNames   ={""};
  /** Current directory. */
  static String currentPath   = "a:";
  /** Separator appended after a bare root such as "c:". */
  static String pathSeparator   = "";
  /**
   * True when the last listing returned null or no names; paint then draws rootList, and the frame
   * modes refuse to open a selection.
   */
  static boolean    emptyDirectory;
  /**
   * Captured in paint each time the normal list is drawn, so the delete, rename and new-folder
   * dialogs can return to it.
   */
  static Displayable previousScreen;

  private TextBox     inputBox;
  private Form        confirmForm;

  /**
   * Chooses which screen openScreen shows. Modes 13 and 19 to 23 also make setupCommands check
   * that currentPath still exists before listing it.
   */
  static int screenMode;
  static FileFacade fileOps;

  /** Frame preview modes for numbered GIF and BMP files. */
  static boolean gifMode = false;
  static boolean bmpMode = false;
  /**
   * Frame numbers stepped by the up and down keys; a toggle resets gifFrame to 1 and bmpFrame to
   * 32.
   */
  static int gifFrame = 1;
  static int bmpFrame = 1;
  /**
   * ext is the upper-case suffix compared with each upper-cased name, ext2 the lower-case suffix
   * shown when no file matches.
   */
  String ext;
  String ext2;
  /**
   * Frame number paint is currently looking for, copied from gifFrame or bmpFrame.
   */
  int animFrame;

  /** Initializes the file browser canvas. */
  public BrowserCanvas() {
    // Failure is ignored so the canvas still builds on devices that reject full-screen mode.
    try { setFullScreenMode(true); } catch (Exception e) {}
    
    try {
      setupCommands();
      
      // Rows are at least 18 px tall. With a 20 px font and a 320 px canvas this gives
      // (320-20-6)/20 = 14 rows; with a 12 px font, (320-12-6)/18 = 16 rows.
      int visibleRows = (PaintWidgets.fontHeightSmall() >= 18) ?
          (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / PaintWidgets.fontHeightSmall() :
          (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / 18;

      rootNames[0] = Strings.getString(574);
      PaintWidgets.setListItems(rootList, rootNames, visibleRows);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Sets up the commands and loads the first listing. */
  private void setupCommands() throws Exception {
    // The seven commands are identified later by label only; commandAction compares each label
    // with the same string ids 346 to 352.
    addCommand(new Command(Strings.getString(346),   Command.ITEM, 1));
    addCommand(new Command(Strings.getString(347),  Command.CANCEL, 2));
    addCommand(new Command(Strings.getString(348), Command.ITEM, 3));
    addCommand(new Command(Strings.getString(349),  Command.ITEM, 4));
    addCommand(new Command(Strings.getString(350), Command.ITEM, 5));
    addCommand(new Command(Strings.getString(351), Command.ITEM, 6));
    addCommand(new Command(Strings.getString(352),  Command.ITEM, 7));
    
    setCommandListener(this);

    // For these modes a negative fileLength means the stored path is gone, so history is reset to
    // level 0 and the drive list is shown instead of a listing that would fail.
    if (screenMode==13 |screenMode==19 |screenMode==20 |screenMode==21 |screenMode==22 |screenMode==23){
        /** A negative result means the current path is unavailable. */
        new FileFacade();
        long length = FileFacade.fileLength(currentPath);
        if (length<0) { savedTops[0]=0; savedSelections[0]=0; historyLevel=0; showRoots();  } else { reloadEntries(); }
    } else reloadEntries();
  }

  /** Shows the list of available roots. */
  public void showRoots() {
    // Holds up to 20 roots; only the first index slots are copied out below.
    String[] roots = new String[20]; 
    int index = 0;
    
    // With apiType 2 the API supplies the roots, and an IOException leaves index at 0, giving an
    // empty list. Otherwise each of the 14 candidate letters and digits is probed by listing
    // "x:/", and a root is kept only if that listing throws nothing.
    if (FileFacade.apiType == 2) {
      try {
        roots  = FileFacade.listRoots();
        index = roots.length;
      } catch (IOException e) {}
    } else {
      roots  = new String[20];
      String[] possibleRoots = {  "a", "b","c","d", "e", "f", "g",    "0", "1", "2", "3", "4","5", "6" };
      for (int i = 0; i < possibleRoots.length; i++) {
        String root = possibleRoots[i] + ":";
        try {
          String testPath = root + "/";
          FileFacade.listDirectory(testPath);
          // Stored without the slash, e.g. "c:"; a path ending in ":" later gets pathSeparator "/"
          // so names join as "c:/name".
          roots[index] = root;
          index++;
        } catch (Exception e) {}
      }
    }
    
    // The drive list replaces the shared entry arrays, and every root gets icon 6.
    entryNames  = new String[index];
    entryImages = new Image[index];
    for (int i = 0; i < index; i++) {
      entryNames[i]  = roots[i];
      entryImages[i] = iconImages[6];
    }
    
    int visibleRows = (PaintWidgets.fontHeightSmall() >= 18) ?
        (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / PaintWidgets.fontHeightSmall() :
        (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / 18;

    PaintWidgets.setImageListItems(browser,  entryNames, entryImages, visibleRows);
    // Restores the position saved for the current level; callers reset level 0 to zero first when
    // jumping here.
    browser.topIndex = savedTops[historyLevel];
    browser.selectedRow = savedSelections[historyLevel];
    // An empty currentPath marks the drive-list state: openSelected then takes the selected name
    // as the new path, back keys do nothing, and paint shows a fixed title.
    currentPath = "";
    repaint(); serviceRepaints();
  }

  /** Processes commands. */
  public void commandAction(Command cmd, Displayable lcontext) {
    // Picks the current directory itself: it becomes pendingPath and history is reset before
    // handing over.
    if (cmd.getLabel()==Strings.getString(348)) {
      pendingPath = currentPath;
      historyLevel = 0; savedTops[0] = 0; savedSelections[0] = 0;
      openScreen();
    }
    // Asks for confirmation with the selected name; the form's OK (356) and cancel (355) labels
    // are handled by the branches below.
    if (cmd.getLabel()==Strings.getString(350)) {
      confirmForm = new Form(Strings.getString(353));
      confirmForm.append(new StringItem("", Strings.getString(354) + browser.names[PaintWidgets.imageListSelectedIndex(browser)] + "?"));
      confirmForm.addCommand(new Command(Strings.getString(355), Command.CANCEL, 1));
      confirmForm.addCommand(new Command(Strings.getString(356), Command.OK, 2));
      confirmForm.setCommandListener(this);
      AppState.showScreen(confirmForm);
      return;
    }
    if (cmd.getLabel()==Strings.getString(356)) {
      try { 
        new FileFacade();
        // The target is built from the directory, separator and selected name. Failures are
        // ignored, and the reload shows whatever state the file system is left in.
        FileFacade.deleteFile(currentPath + pathSeparator + browser.names[PaintWidgets.imageListSelectedIndex(browser)]);
      } catch (Exception e) {  }
      reloadEntries(); AppState.showScreen(previousScreen); return;
    }
    // The rename box is prefilled with the selected name, and its OK command carries label 357,
    // which the next branch handles.
    if (cmd.getLabel()==Strings.getString(351)) {
      inputBox = new TextBox(Strings.getString(357), "", 255, TextField.ANY);
      inputBox.addCommand(new Command(Strings.getString(357), Command.OK, 1));
      inputBox.addCommand(new Command(Strings.getString(358), Command.CANCEL, 2));
      inputBox.setString(browser.names[PaintWidgets.imageListSelectedIndex(browser)]);
      inputBox.setCommandListener(this); AppState.showScreen(inputBox); return;
    }
    if (cmd.getLabel()==Strings.getString(357)) {
      try { 
        new FileFacade();
        // Old and new paths share the same directory, so only the name changes.
        FileFacade.renameFile(currentPath + pathSeparator + browser.names[PaintWidgets.imageListSelectedIndex(browser)], currentPath + pathSeparator + inputBox.getString());
      } catch (Exception e) {  }
      reloadEntries(); AppState.showScreen(previousScreen); return;
    }
    // Jumps to the drive list from any level, clearing saved positions for level 0.
    if (cmd.getLabel()==Strings.getString(352)) { 
      savedTops[0] = 0; savedSelections[0] = 0; historyLevel=0; showRoots(); } 
    // Only the OK command of the new-folder box carries label 359, so the folder is created with
    // the typed name inside the current directory.
    if ((cmd.getCommandType() == Command.OK) & (cmd.getLabel()==Strings.getString(359))) {
      try { 
        new FileFacade();
        FileFacade.makeDirectory(currentPath + pathSeparator + inputBox.getString()); 
      } catch (Exception e) { }
      reloadEntries(); AppState.showScreen(previousScreen); return;
    }
    // Both dialog cancel labels just refresh the list and return to the browser.
    if ((cmd.getLabel()==Strings.getString(358))|(cmd.getLabel()==Strings.getString(355))) { 
      reloadEntries(); AppState.showScreen(previousScreen); return;
    }
    // Its OK command uses label 359, so confirming reaches the make-directory branch above.
    if (cmd.getLabel()==Strings.getString(349)) { 
      inputBox = new TextBox(Strings.getString(349), "", 255, TextField.ANY);
      inputBox.addCommand(new Command(Strings.getString(359), Command.OK, 1));
      inputBox.addCommand(new Command(Strings.getString(358), Command.CANCEL, 2));
      inputBox.setCommandListener(this); AppState.showScreen(inputBox);  return;
    }
    if (cmd.getLabel()==Strings.getString(346)) { 
      // Behaves like the middle soft key, which opens the selected entry.
      keyPressed(AppState.middleSoftKey);
    }
    if (cmd.getLabel()==Strings.getString(347)) { 
      // Hands an empty pendingPath to the mode's screen, with history reset.
      pendingPath = ""; 
      historyLevel = 0; savedTops[0] = 0; savedSelections[0] = 0;
      openScreen();
    }
  }

  /** Repeat timer for scrolling. */
  Timer        repeatTimer;
  /**
   * RepeatTask is created anew for each repeat; repeatKey holds the key being repeated, repeating
   * blocks a second timer, and repeatCount counts ticks since the repeat began.
   */
  RepeatTask   repeatTask;
  static int   repeatKey = 0;
  /**
   * Set at the end of every paint and cleared by a tick, so the timer advances at most one step
   * per finished paint and cannot run ahead of drawing.
   */
  static boolean needsRepaint = false;
  static boolean repeating = false;
  static int   repeatCount;

  /**
   * Timer task that repeats a held key. In list mode it moves the cursor directly; in the frame
   * modes it sets fastStep and replays the key, so each tick jumps five frames.
   */
  static class RepeatTask extends TimerTask {
    private final BrowserCanvas canvas;
    RepeatTask(BrowserCanvas c) { canvas = c; }
  
    public void run() {
      if (!needsRepaint) return;
      needsRepaint = false;
      repeatCount++;
      // While the grid is visible, repeats are held back until repeatCount reaches
      // StartupCanvas.extraPadding; needsRepaint is set again so the next tick retries instead of
      // stalling.
      if ((PaintWidgets.gridVisible)&(repeatCount>0&repeatCount<StartupCanvas.extraPadding)) { needsRepaint=true; return; }
      if ((!(gifMode))&(!(bmpMode))) {
        if (PaintWidgets.imageListHandleKey(browser, StartupCanvas.gameAction(repeatKey))) {
          canvas.repaint(); canvas.serviceRepaints();
        }
      } else {
        fastStep = true;
        canvas.keyPressed(repeatKey);
      }
    }
  }

  /** Handles key event. */
  public void keyRepeated(int key) {
    // Only the first repeat event acts: it performs one step at once, then starts a timer that
    // repeats after 150 ms and every 150 ms until keyReleased cancels it.
    if (!repeating) {
      repeatKey = key;
      repeatCount = 0;
      if ((!(gifMode))&(!(bmpMode))) {
        if (PaintWidgets.imageListHandleKey(browser, StartupCanvas.gameAction(key))) {
          repaint(); serviceRepaints();
        }
      } else keyPressed(repeatKey);
      repeating = true;
      repeatTimer = new Timer();
      repeatTask = new RepeatTask(this);
      repeatTimer.schedule(repeatTask, 150L, 150L);
    }
  }

  /** Handles key release event. */
  public void keyReleased(int key) {
    if (repeating) {
      // The key argument is ignored; any release ends the repeat, and the timer is dropped so the
      // next keyRepeated creates a fresh one.
      try { repeatTimer.cancel(); } catch (Exception e) {} repeatTimer = null;
      repeating = false;
    }
  }

  /** Ends a running repeat when the canvas leaves the screen, as the release may never reach it. */
  protected void hideNotify() {
    keyReleased(0);
  }

  /** Handles pointer events. */
  public void pointerReleased(int x, int y) {
    // Ends any repeat started by pointerPressed before checking for the keypad-only code.
    keyReleased(PaintWidgets.keyFromPoint(x, y));
    // The value 2000000 from keyFromPoint asks for a keypad-only redraw, which paint handles
    // through StartupCanvas.keypadOnly.
    if (PaintWidgets.keyFromPoint(x, y)==2000000){
      StartupCanvas.keypadOnly=true; repaint(); serviceRepaints();
    }
  }
  /** Handles pointer events. */
  public void pointerPressed(int x, int y) {
    int key = PaintWidgets.keyFromPoint(x, y);
    // Load, pick and the 8 and 2 keys start a repeating step when pressed on screen; other taps
    // act once.
    if (key == AppState.keyLoad|key == AppState.keyPick|key == KEY_NUM8|key == KEY_NUM2) keyRepeated(key);
    else keyPressed(key);
  }

  /** Saved list positions per directory level. */
  static int[] savedTops = new int[500];
  static int[] savedSelections = new int[500];
  static int historyLevel = 0;
  
  /**
   * Set by RepeatTask and consumed by the next frame step in keyPressed, which then moves five
   * frames instead of one.
   */
  static boolean fastStep = false;

  /** Handles keypress event. */
  public void keyPressed(int key) {
    // Only a bare root like "c:" needs "/" before a name; paths ending in "/" need nothing.
    pathSeparator="";if (currentPath.endsWith(":")) pathSeparator="/";
    if (gifMode) {
      // Game action 1 is Canvas.UP and 6 is Canvas.DOWN. Up goes back one frame, or five when
      // repeated, and never below frame 1.
      if (StartupCanvas.gameAction(key) == 1) { if (!fastStep) { gifFrame--; } else { gifFrame=gifFrame-5; fastStep = false; }
                                  if (gifFrame<1) gifFrame=1;
                                  repaint(); serviceRepaints();} 
      // GIF frames have no upper bound; a missing file simply shows the red cross in paint.
      if (StartupCanvas.gameAction(key) == 6) { if (!fastStep) { gifFrame++; } else { gifFrame=gifFrame+5; fastStep = false; }
                                  repaint(); serviceRepaints();}
      // Pressing 3 again leaves GIF mode and resets its frame.
      if (key == KEY_NUM3) { gifMode = !gifMode; gifFrame=1; repaint(); serviceRepaints(); }
      // selectedIndex is set by paint to the index of the matching frame file, or -1 when none
      // exists, so only a displayed frame can be opened.
      if (((selectedIndex >= 0) & ((StartupCanvas.gameAction(key) == Canvas.RIGHT) | (key == AppState.keyNum1) | (key == AppState.middleSoftKey))) & (!(emptyDirectory))) {
        pendingPath = currentPath + pathSeparator + browser.names[selectedIndex];
        historyLevel = 0; savedTops[0] = 0; savedSelections[0] = 0;
        openScreen();
      }
    } else
    if (bmpMode) {
      if (StartupCanvas.gameAction(key) == 1) { if (!fastStep) { bmpFrame--; } else { bmpFrame=bmpFrame-5; fastStep = false; }
                                  if (bmpFrame<1) bmpFrame=1;
                                  repaint(); serviceRepaints();} 
      if (StartupCanvas.gameAction(key) == 6) { if (!fastStep) { bmpFrame++; } else { bmpFrame=bmpFrame+5; fastStep = false; }
                                  // BMP frames stay within 1 to 255; e.g. frame 253 with a fast
                                  // step gives 258, clamped to 255.
                                  if (bmpFrame>255) bmpFrame=255;
                                  repaint(); serviceRepaints();}
      // Toggling BMP mode always restarts at frame 32, the first frame that maps to a character in
      // BitmapFont.charset.
      if (key == KEY_NUM7) { bmpMode = !bmpMode; bmpFrame=32; repaint(); serviceRepaints(); }
      if (((selectedIndex >= 0) & ((StartupCanvas.gameAction(key) == Canvas.RIGHT) | (key == AppState.keyNum1) | (key == AppState.middleSoftKey))) & (!(emptyDirectory))) {
        pendingPath = currentPath + pathSeparator + browser.names[selectedIndex];
        historyLevel = 0; savedTops[0] = 0; savedSelections[0] = 0;
        openScreen();
      }
    } else {
    // In list mode, 3 and 7 enter the GIF and BMP frame modes, and 1 toggles the file preview
    // drawn by paint.
    if (key == KEY_NUM3) { gifMode = !gifMode; gifFrame=1; repaint(); serviceRepaints(); }
    if (key == KEY_NUM7) { bmpMode = !bmpMode; bmpFrame=32; repaint(); serviceRepaints(); }
    if (key == KEY_NUM1) { 
      textPreviewMode = !textPreviewMode; repaint(); serviceRepaints(); 
    }
    /** Moves the list cursor. */
    if (PaintWidgets.imageListHandleKey(browser, StartupCanvas.gameAction(key))) {
      repaint(); serviceRepaints();
    }
    /** Opens the selection. */
    if ((StartupCanvas.gameAction(key) == Canvas.RIGHT)|(key == AppState.keyNum1)|(key == AppState.middleSoftKey)|(key == KEY_NUM5)) { 
      openSelected(); repaint(); serviceRepaints();
    }
    // Ignored on the drive list. Going back drops one history level, or clears level 0 if already
    // there.
    if (((StartupCanvas.gameAction(key) == Canvas.LEFT)|(key == AppState.keyMenu)|(key == AppState.leftSoftKey)) & (!(currentPath.equals("")))) {
      // Back to previous
      if (historyLevel>0) { historyLevel--; } else { savedTops[0]=0; savedSelections[0]=0; }
      // Two or more slashes mean a subdirectory, e.g. "c:/pics/" with slashes at 2 and 7, so goUp
      // applies; a path like "c:/" or "c:" returns to the drive list.
      if (currentPath.indexOf('/')!=currentPath.lastIndexOf('/')) {
        goUp(); repaint(); serviceRepaints();
      } else {
        // To root
        showRoots();
      }
    }
    }
  }

  /** Opens current selection. */
  public void openSelected() {
    pathSeparator="";if (currentPath.endsWith(":")) pathSeparator="/";
    try {
      if (currentPath.equals("")) {
        // The drive list's position is saved at this level before a new level starts at the top.
        savedTops[historyLevel] = browser.topIndex; savedSelections[historyLevel] = browser.selectedRow;
        historyLevel++;savedTops[historyLevel] = 0; savedSelections[historyLevel] = 0;
        // On the drive list the selected name itself, e.g. "c:", becomes the path.
        currentPath = browser.names[PaintWidgets.imageListSelectedIndex(browser)];
        reloadEntries();
      } else if (isDirectory[PaintWidgets.imageListSelectedIndex(browser)]) {
        savedTops[historyLevel] = browser.topIndex; savedSelections[historyLevel] = browser.selectedRow;
        historyLevel++;savedTops[historyLevel] = 0; savedSelections[historyLevel] = 0;
        // A directory is appended with a trailing slash, e.g. "c:" plus "pics" gives "c:/pics/".
        currentPath += pathSeparator + browser.names[PaintWidgets.imageListSelectedIndex(browser)] + "/";
        reloadEntries();
      } else {
        // A file ends browsing: its full path goes to the mode screen with history reset. Any
        // exception here, such as on an empty list, is ignored.
        pendingPath = currentPath + pathSeparator + browser.names[PaintWidgets.imageListSelectedIndex(browser)];
        historyLevel = 0; savedTops[0] = 0; savedSelections[0] = 0;
        openScreen();
      }
    } catch (Exception e) { }
  }

  /** Go to parent directory. */
  public void goUp() {
    // Expects a path ending in "/": dropping it and cutting after the previous slash turns
    // "c:/pics/old/" into "c:/pics/".
    currentPath = currentPath.substring(0, currentPath.length() - 1);
    currentPath = currentPath.substring(0, currentPath.lastIndexOf('/') + 1);
    // Outside apiType 2 a root is kept as "c:" rather than "c:/", matching how showRoots stores
    // roots.
    if (((FileFacade.apiType != 2)&currentPath.endsWith(":/"))) currentPath = "" + currentPath.charAt(0) + ":";
    reloadEntries();
  }

  /** Opens the screen that handles the chosen path in the current mode. */
  public void openScreen() {
    // An empty path is replaced by FileFacade.rootPrefix before the chosen screen reads it.
    if (currentPath.equals("")) currentPath = FileFacade.rootPrefix;
    if (screenMode == 1) { AppState.showScreen(new TextInputScreen()); return; }
    if (screenMode == 2) { AppState.showScreen(new BitmapInputBox()); return; }
    if (screenMode == 3) { AppState.showScreen(new OptionsScreen()); return; }
    if (screenMode == 4) { AppState.showScreen(new PathTextBox()); return; }
    if (screenMode == 5) { AppState.showScreen(new WbmpImporter()); return; }
    if (screenMode == 6) { AppState.showScreen(new WbmpNameBox()); return; }
    if (screenMode == 7) { AppState.showScreen(new ExportScreen()); return; }
    if (screenMode == 8) { AppState.showScreen(new NameInputBox()); return; }
    if (screenMode == 9) { AppState.showScreen(new SettingsTextBox()); return; }
    if (screenMode == 10) {
      // Editor-bound modes such as 10, 12 and 13 mark AppState.dirty and set a mode-specific
      // menuLabel, then return to the shared TallaVex.editor instead of creating a screen.
      AppState.dirty = true; AppState.menuLabel = "\u0412\u0438\u0434\u0435\u043e-GIF3";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 11) { AppState.showScreen(new MosaicScreen()); return; }
    if (screenMode == 12) {
      AppState.dirty = true; AppState.menuLabel = "\u0420\u0430\u0437\u0431\u043e\u0440 GIF3";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 13) {
      AppState.dirty = true; AppState.menuLabel = "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0448\u0440\u0438\u0444\u0442";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 14) { AppState.showScreen(new ChannelScreen()); return; }
    if (screenMode == 15) { AppState.showScreen(new NameInputBox2()); return; }
    if (screenMode == 16) {
      AppState.dirty = true; AppState.menuLabel = "??? -> BMP3";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 17) {
      AppState.dirty = true; AppState.menuLabel = "3GP -> BMP3";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 18) { AppState.showScreen(new PngNameBox()); return; }
    if (screenMode == 19) {
      AppState.dirty = true; AppState.menuLabel = "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0440\u0430\u0437\u0431\u043e\u0440\u043d\u044b\u0439";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 20) {
      AppState.dirty = true; AppState.menuLabel = "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0431\u043e\u0440\u043d\u044b\u0439";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 21) {
      AppState.dirty = true; AppState.menuLabel = "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0443\u0434\u0430\u043b\u0438\u0442\u044c";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 22) {
      AppState.dirty = true; AppState.menuLabel = "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0441\u0442\u0438\u043b\u044c2";
      AppState.showScreen(TallaVex.editor); return;
    }
    if (screenMode == 23) {
      AppState.dirty = true; AppState.menuLabel = "\u041c\u043e\u0437\u0430\u0438\u043a\u0430 BMP-\u0431\u0443\u043a\u04322";
      AppState.showScreen(TallaVex.editor); return;
    }
  }

  /** Loads the file list of the current directory. */
  public void reloadEntries() {
    try {
      // Collapses one doubled trailing slash, e.g. "c:/pics//" becomes "c:/pics/".
      if (currentPath.endsWith("//"))
        currentPath = currentPath.substring(0, currentPath.length() - 1);
      pathSeparator="";if (currentPath.endsWith(":")) pathSeparator="/";
      // The arrays are emptied first, so if listing throws the list shows no entries and
      // loadFailed skips the icon pass.
      loadFailed = false;
      entryNames = new String[0];
      entryImages = new Image[0];
      
      int visibleRows = (PaintWidgets.fontHeightSmall() >= 18) ?
          (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / PaintWidgets.fontHeightSmall() :
          (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / 18;

      entryNames = FileFacade.listDirectory(currentPath+pathSeparator);
      if (entryNames != null) {
        entryImages = new Image[entryNames.length];
        emptyDirectory=false;
        // A null listing and an empty listing both count as an empty directory.
        if (entryNames.length > 0 ) 
          emptyDirectory = false;
         else emptyDirectory = true; 
      } else {
        entryNames = new String[0]; 
        emptyDirectory = true;
      } 
    } catch (Exception e) {
      loadFailed = true;
    }
    
    String s;
    // All 1000 flags are cleared so flags from a longer previous listing do not carry over.
    for (int i = 0; i < 1000; i++) isDirectory[i] = false;
    if (!loadFailed) {
      for (int i = 0; i < entryNames.length; i++) {
        // s keeps the raw name, possibly ending in "/", for the directory test, while the shown
        // name has that slash removed.
        s = entryNames[i];
        if (entryNames[i].endsWith("/")) 
          entryNames[i] = entryNames[i].substring(0, entryNames[i].length() - 1);
        // With apiType 1 the directory test always uses the name with "/" appended.
        if (FileFacade.apiType == 1) s=entryNames[i]+"/";
        try {
          String testPath = currentPath + pathSeparator + s;
          if (FileFacade.isDirectory(testPath)) {
            isDirectory[i] = true;
            // Icon slots: 0 directory, 1 other file, 2 BMP, 3 BMX, 4 WBMP, 5 GIF, 7 PCF, 8 PNG, 9
            // JPG or JPEG, 10 3GP or MP4. Matching ignores case.
            entryImages[i] = iconImages[0];
          } else {
            isDirectory[i] = false;
            if (entryNames[i].toUpperCase().endsWith(".BMP")) {
              entryImages[i] = iconImages[2];
            }else
            if (entryNames[i].toUpperCase().endsWith(".BMX")) {
              entryImages[i] = iconImages[3];
            }else
            if (entryNames[i].toUpperCase().endsWith(".WBMP")) {
              entryImages[i] = iconImages[4];
            }else
            if (entryNames[i].toUpperCase().endsWith(".GIF")) {
              entryImages[i] = iconImages[5];
            }else
            if (entryNames[i].toUpperCase().endsWith(".PCF")) {
              entryImages[i] = iconImages[7];
            }else
            if (entryNames[i].toUpperCase().endsWith(".PNG")) {
              entryImages[i] = iconImages[8];
            }else
            if (entryNames[i].toUpperCase().endsWith(".JPG")) {
              entryImages[i] = iconImages[9];
            }else
            if (entryNames[i].toUpperCase().endsWith(".JPEG")) {
              entryImages[i] = iconImages[9];
            }else
            if (entryNames[i].toUpperCase().endsWith(".3GP")) {
              entryImages[i] = iconImages[10];
            }else
            if (entryNames[i].toUpperCase().endsWith(".MP4")) {
              entryImages[i] = iconImages[10];
            }else {
              entryImages[i] = iconImages[1];
            }
          }
        } catch (Exception e) {
          // An entry whose test throws is shown as a plain file.
          entryImages[i] = iconImages[1];
        }
      }
    }
    System.out.println("5");    
      int visibleRows = (PaintWidgets.fontHeightSmall() >= 18) ?
          (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / PaintWidgets.fontHeightSmall() :
          (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / 18;
      System.out.println("6");    
      // The new entries are loaded into the list model, then the position saved for this level is
      // restored.
      PaintWidgets.setImageListItems(browser,  entryNames, entryImages, visibleRows);
      System.out.println("7");    
      browser.topIndex = savedTops[historyLevel];
      browser.selectedRow = savedSelections[historyLevel];
      System.out.println("8");    
      }

  static int density;
  /**
   * Eleven icon slots; slot 6 is used for drive roots by showRoots and the rest by reloadEntries.
   */
  static Image[] iconImages = new Image[11];
  /**
   * Replaced by each listing; its length is the number of entries shown.
   */
  static String[] entryNames = new String[1000];
  static Image[] entryImages;
  static String pendingPath;

  /**
   * Index of the file showing the current frame in the frame modes, or -1 when no name matches.
   */
  static int selectedIndex;
  static int scanIndex;
  /**
   * Parallel to entryNames by index; read by openSelected to tell directories from files.
   */
  static boolean[] isDirectory = new boolean[1000];

  static boolean loadFailed = false;
  static boolean textPreviewMode = false;

  /** Draws the browser or the preview of the selected file. */
  protected void paint(Graphics graphics) {
    // A keypad-only request redraws just the keypad and leaves the rest of the screen as it was.
    if (StartupCanvas.keypadOnly) {
      StartupCanvas.keypadOnly=false;
      PaintWidgets.drawKeypad(graphics);
      return;
    }

    /** Updates image sizes when rotates screen. */
    if ((AppState.lastWidth!=getWidth()) | (AppState.lastHeight!=getHeight())) {
      AppState.resize(getWidth(), getHeight());
      // The drive list is laid out again for the new size; listing the empty path would lose it.
      if (currentPath.equals("")) {
        // The root list is laid out again for the new size; listing the empty path would lose it.
        PaintWidgets.setImageListItems(browser, entryNames, entryImages, (PaintWidgets.fontHeightSmall() >= 18) ?
            (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / PaintWidgets.fontHeightSmall() :
            (AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 6) / 18);
        browser.topIndex = savedTops[historyLevel];
        browser.selectedRow = savedSelections[historyLevel];
      } else reloadEntries();
    }
    
    Image image;
    try {
      // Frame modes look for a file named after the frame number, e.g. bmpFrame 65 looks for
      // "65.BMP" and matches "65.bmp" in any case.
      if ((gifMode)|(bmpMode)) {
        ext = ".GIF";
        ext2 = ".gif";
        animFrame = gifFrame;
        // BMP mode wins if both are set and turns GIF mode off.
        if (bmpMode) { 
          ext = ".BMP";ext2=".bmp";
          gifMode=false; gifFrame=1; 
          animFrame = bmpFrame; 
        }
        selectedIndex = -1;
        for (scanIndex = 0; scanIndex < browser.names.length; scanIndex++) {
          if (browser.names[scanIndex].toUpperCase().equals(Integer.toString(animFrame) + ext)) {
            selectedIndex = scanIndex;
            /** Preview image. */
            new FileFacade();
            try {
              graphics.setColor(255,255,255);
              graphics.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight); 
              // The whole file is read into memory and decoded with Image.createImage, then
              // centred with a solid and a dotted frame one pixel outside it and its size drawn at
              // the bottom.
              int handle = FileFacade.open(currentPath + pathSeparator + browser.names[selectedIndex]);
              int bytelen = FileFacade.size(handle);
              byte fileData[] = new byte[bytelen];
              FileFacade.readBlock(handle,fileData,0,bytelen);
              FileFacade.closeFile(handle);
              image = Image.createImage(fileData,0,bytelen);
              graphics.setColor(255, 128, 0);
              graphics.setStrokeStyle(0);
              graphics.drawRect(((AppState.canvasWidth - image.getWidth()) / 2)-1, ((AppState.canvasHeight - image.getHeight()) / 2)-1, image.getWidth()+1, image.getHeight()+1);
              graphics.setColor(128, 64, 0);
              graphics.setStrokeStyle(Graphics.DOTTED);
              graphics.drawRect(((AppState.canvasWidth - image.getWidth()) / 2)-1, ((AppState.canvasHeight - image.getHeight()) / 2)-1, image.getWidth()+1, image.getHeight()+1);
              graphics.setStrokeStyle(0);
              graphics.drawImage(image, (AppState.canvasWidth - image.getWidth()) / 2, (AppState.canvasHeight - image.getHeight()) / 2,  Graphics.TOP|Graphics.LEFT);
              PaintWidgets.drawOutlinedBold(graphics,Integer.toString(image.getWidth()) + "x" + Integer.toString(image.getHeight()), AppState.canvasWidth / 2, AppState.canvasHeight, Graphics.BOTTOM|Graphics.HCENTER,0,0,0,255,255,255);
            }catch (Exception e) {
              // A file that cannot be read or decoded is shown as a red cross.
              graphics.setColor(255, 0, 0);
              graphics.drawLine(0, 0, AppState.canvasWidth, AppState.canvasHeight);
              graphics.drawLine(AppState.canvasWidth, 0, 0, AppState.canvasHeight);
            }
            graphics.drawImage(browser.icons[selectedIndex], 0, AppState.canvasHeight - PaintWidgets.fontHeightSmall(), Graphics.LEFT | Graphics.BOTTOM);
            PaintWidgets.drawOutlinedBold(graphics,browser.names[selectedIndex], AppState.canvasWidth / 2, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 2, Graphics.BOTTOM | Graphics.HCENTER,0,0,0,255,255,255);
            break;
          }
        }
        // No matching file: a red cross with the expected name in grey.
        if (selectedIndex < 0)  { 
          graphics.setColor(255,255,255);
          graphics.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight); 
          graphics.setColor(255, 0, 0);
          graphics.drawLine(0, 0, AppState.canvasWidth, AppState.canvasHeight);
          graphics.drawLine(AppState.canvasWidth, 0, 0, AppState.canvasHeight);
          if (gifMode) PaintWidgets.drawOutlinedBold(graphics, Integer.toString(gifFrame)+ext2, AppState.canvasWidth / 2, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 2, Graphics.BOTTOM | Graphics.HCENTER,160,160,160,255,255,255);
          if (bmpMode) PaintWidgets.drawOutlinedBold(graphics, Integer.toString(bmpFrame)+ext2, AppState.canvasWidth / 2, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 2, Graphics.BOTTOM | Graphics.HCENTER,160,160,160,255,255,255);
        }
        // For frames from 32, outside 176 to 223, the matching character of BitmapFont.charset is
        // shown, at index bmpFrame-32; e.g. frame 65 reads index 33.
        if ((bmpMode)&(bmpFrame>31)&!((bmpFrame>175)&(bmpFrame<224))) PaintWidgets.drawOutlinedBold(graphics, Strings.getString(292)+": "+BitmapFont.charset.substring(bmpFrame-32,bmpFrame-31), AppState.canvasWidth / 2, AppState.canvasHeight-PaintWidgets.fontHeightSmall()*2 - 2, Graphics.BOTTOM | Graphics.HCENTER,0,0,0,255,255,255);
      } else {
        if (!textPreviewMode) { 
          // Remembered here so dialogs opened from commands can return to the screen that was
          // showing.
          previousScreen=Display.getDisplay(TallaVex.instance).getCurrent();
          /** Draws content. */
          if (currentPath.equals("")) {
            // The drive-list title uses string 636 for this device model and 360 otherwise; inside
            // a directory the path is the title.
            if (StartupCanvas.deviceModel=="-=Android=-") {
              PaintWidgets.drawTitleBarIcon(graphics, Strings.getString(636),AppState.logoImage);
            } else {
              PaintWidgets.drawTitleBarIcon(graphics, Strings.getString(360),AppState.logoImage);
            }
          } else {
            PaintWidgets.drawTitleBarIcon(graphics, currentPath,AppState.logoImage);
          }
          if (!emptyDirectory) { // Show directory contents
            PaintWidgets.drawImageList(graphics,  browser);
          } else { 
            PaintWidgets.drawList(graphics, rootList);
          }
        } else {  /** Previews the selected file. */ 
          // Preview of the selected entry on a white background.
          graphics.setColor(255,255,255);
          graphics.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight); 
          String ipathfile = currentPath+pathSeparator+browser.names[PaintWidgets.imageListSelectedIndex(browser)];
          try {
            if (ipathfile.toUpperCase().endsWith(".PCF")) {
              // A PCF file is loaded into the shared BitmapFont2 to draw sample text, then the
              // font state is cleared and the application's own font reloaded if one was loaded,
              // so later text uses it again.
              BitmapFont2.loadCompressed(ipathfile); 
              graphics.setColor(0,0,0);
              BitmapFont2.drawText(graphics, "ABCabc\n\u0410\u0411\u0412\u0430\u0431\u0432\n1234567890", 0, 0, false, BitmapFont2.spacing, 0, false,true);
              BitmapFont2.loaded=false; BitmapFont2.fontData=null;
              if (StartupCanvas.fontLoaded) { BitmapFont2.loadResource(StartupCanvas.fontResourcePath); AppState.itemHeight=BitmapFont2.lineHeight(); AppState.fontHeight=AppState.itemHeight; }
            }
          }catch (Exception e) {
            graphics.setColor(255, 0, 0);
            graphics.drawLine(0, 0, AppState.canvasWidth, AppState.canvasHeight);
            graphics.drawLine(AppState.canvasWidth, 0, 0, AppState.canvasHeight);
            if (StartupCanvas.fontLoaded) { BitmapFont2.loadResource(StartupCanvas.fontResourcePath); AppState.itemHeight=BitmapFont2.lineHeight(); AppState.fontHeight=AppState.itemHeight; }
          }
          new FileFacade();
          int i = 0;
          try {
            // Other files are read whole and decoded as images; catching Throwable also covers
            // running out of memory on a large file.
            if (!ipathfile.toUpperCase().endsWith(".PCF")) { 
              int bytelen;
              int handle = FileFacade.open(ipathfile);
              bytelen = FileFacade.size(handle);
              byte fileData[] = new byte[bytelen];
              FileFacade.readBlock(handle,fileData,0,bytelen);
              FileFacade.closeFile(handle);
              image = Image.createImage(fileData,0,bytelen);
              graphics.setColor(255, 128, 0);
              graphics.setStrokeStyle(0);
              graphics.drawRect(((AppState.canvasWidth - image.getWidth()) / 2)-1, ((AppState.canvasHeight - image.getHeight()) / 2)-1, image.getWidth()+1, image.getHeight()+1);
              graphics.setColor(128, 64, 0);
              graphics.setStrokeStyle(Graphics.DOTTED);
              graphics.drawRect(((AppState.canvasWidth - image.getWidth()) / 2)-1, ((AppState.canvasHeight - image.getHeight()) / 2)-1, image.getWidth()+1, image.getHeight()+1);
              graphics.setStrokeStyle(0);
              graphics.drawImage(image, (AppState.canvasWidth - image.getWidth()) / 2, (AppState.canvasHeight - image.getHeight()) / 2,  Graphics.TOP|Graphics.LEFT);
              PaintWidgets.drawOutlinedBold(graphics,Integer.toString(image.getWidth()) + "x" + Integer.toString(image.getHeight()), AppState.canvasWidth / 2, AppState.canvasHeight, Graphics.BOTTOM|Graphics.HCENTER,0,0,0,255,255,255);
            }
          }catch (Throwable e) { graphics.setColor(255, 0, 0); graphics.drawLine(0, 0, AppState.canvasWidth, AppState.canvasHeight); graphics.drawLine(AppState.canvasWidth, 0, 0, AppState.canvasHeight); }
          // The selected entry's icon and name are drawn at the bottom in both cases.
          graphics.drawImage(browser.icons[PaintWidgets.imageListSelectedIndex(browser)], 0, AppState.canvasHeight - PaintWidgets.fontHeightSmall(), Graphics.LEFT | Graphics.BOTTOM);
          PaintWidgets.drawOutlinedBold(graphics,browser.names[PaintWidgets.imageListSelectedIndex(browser)], AppState.canvasWidth / 2, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 2, Graphics.BOTTOM | Graphics.HCENTER,0,0,0,255,255,255);
        }
      }
    } catch (Exception e) { System.out.println(e.getMessage()); }
    // The on-screen keypad is drawn over every normal frame.
    PaintWidgets.drawKeypad(graphics);
    // Lets RepeatTask take its next step now that this frame is drawn.
    needsRepaint = true;
  }
}
