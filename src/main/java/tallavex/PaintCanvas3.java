/*
 * Shows one of several full-screen list menus on a single canvas, chosen by the static screenId:
 * the tabbed main menu, commands, the 32x32=>16x64 export list, effects, open-as, save-as, the
 * base disk list and marks. When needsRedraw is set, paint fills the one shared list model
 * menuState with localized labels and per-item enable flags, picked by Strings.currentLanguage and
 * AppState.indexedMode, then draws the keypad, soft keys, the clock or a help hint, the list and,
 * on the main menu, the tab bar. keyPressed turns a key into list movement, a tab change, a help
 * page or a choice; a choice mostly stores a label in AppState.menuLabel, sets AppState.dirty and
 * switches the display back to TallaVex.editor. Holding a key starts a Timer whose RepaintTask
 * replays lastKey every 150 ms until keyReleased cancels it, and the shared frameReady flag lets
 * each replay wait for the previous frame's paint. Touches become key codes through
 * PaintWidgets.keyFromPoint plus a soft-key band along the bottom edge.
 */
package tallavex;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Holds all menu text, flags and key-repeat state in static fields, so every instance shares one
 * menu position and one hold; only needsRedraw and the timer objects are per instance.
 */
public class PaintCanvas3 extends Canvas implements CommandListener {
    /**
     * Read by paint and keyPressed to pick the menu: 1 main, 2 commands, 3 picture size, 4
     * effects, 5 open-as, 6 save-as, 7 base disk, 8 marks, matching the marker comments in paint.
     */
    static int screenId;
    /**
     * Replaced with a fresh Calendar on every paint, so the hour and minute shown are those at the
     * moment of painting.
     */
    static Calendar clock;
    /**
     * Russian titles and labels, used when Strings.currentLanguage is 0; the English set below is
     * used for any other value.
     */
    static String titleMainRu = "Главное меню";
    static String titleCommandsRu = "Команды";
    static String titlePicSizeRu = "32x32=>16x64";
    static String titleEffectsRu = "Доп.эффекты";
    static String titleOpenAsRu = "Открыть как";
    static String titleSaveAsRu = "Сохранить как";
    static String labelMarksRu = "Метки";
    static String labelBaseRu = "Базовый: ";

    static String titleMainEn = "Main Menu";
    static String titleCommandsEn = "Commands";
    static String titlePicSizeEn = "32x32=>16x64";
    static String titleEffectsEn = "Add.effects";
    static String titleOpenAsEn = "Open as";
    static String titleSaveAsEn = "Save as";
    static String labelMarksEn = "Marks";
    static String labelBaseEn = "Base: ";

    /**
     * Current main-menu tab, kept in 0..menuTabsRu.length-1 (0..4) by the wrapping in keyPressed.
     * paint resets it to 0 on every rebuild, so a freshly shown main menu always opens on the
     * first tab.
     */
    static int menuIndex = 0;

    /**
     * These flags are indexed the same as menuItemsRu/En by [tab][item]. Primary is used when
     * AppState.indexedMode is true, and false entries disable that item.
     */
    static boolean[][] itemFlagsPrimary = new boolean[][] {
            { true, true, true, true },
            { true, true, true, true, true, true, true, true, true },
            { true, true, true, true, true },
            { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true },
            { true, true, true, true, true, true }
        };

    /**
     * Used when AppState.indexedMode is false. Here the first three Processing items and the first
     * Options item are disabled; every other entry matches itemFlagsPrimary.
     */
    static boolean[][] itemFlagsSecondary = new boolean[][] {
            { true, true, true, true },
            { true, true, true, true, true, true, true, true, true },
            { false, false, false, true, true },
            { false, true, true, true, true, true, true, true, true, true, true, true, true, true, true },
            { true, true, true, true, true, true }
        };

    /**
     * One row per tab, with 4, 9, 5, 15 and 6 items. Each row must have the same length as the
     * matching flag rows, because setListItemsChecked receives both. keyPressed always copies the
     * chosen label from this Russian table, whatever the display language.
     */
    static String[][] menuItemsRu = new String[][] {
            { "Выход из проги", "Создать файл", "Открыть...", "Сохранить..." },
            { "Открыть шрифт", "Закрыть шрифт", "Обзор шрифта", "Разбор шрифта", "Сбор шрифта", "Извлечь FP", "Удалить BMP-буквы", "Разбор МобШрифта", "Мозаика BMP-букв" },
            { "Сбор аним.GIF", "Разбор аним.GIF", "BMPs->GIFs", "???->BMP24", "Снять 3GP/MP4 кадр" },
            { "Тип рисунка", "Тип курсора", "Чистка памяти", "Авточистка", "Индикаторы", "Начало координат", "Чем рисуем...", "Базовый диск", "Шрифт окон", "3D-интерфейс", "Образы фигур", "Советы при старте", "Автомасштаб", "Сетка", "To English" },
            { "Помощь:Индекс", "Помощь:Последняя", "Обновление", "Объем памяти", "Поддержка", "Галерея PC" }
        };
    /**
     * Its length, 5, is the bound that keyPressed wraps menuIndex against in both languages, so
     * the English tab table must keep the same count.
     */
    static String[] menuTabsRu = new String[] { "Файл", "Шрифты", "Обработка", "Настройки", "Справка" };
    /* Commands */
    static String[] toolNamesRu = new String[] {
            "Лупа", "Прозрачность", "Скругление", "Адаптация", "Подбор цвета",
            "Метки", "Фрагмент", "Убрать цвет", "Уменьшить Б/Т", "В компаратор",
            "Толщина линий", "Тип линии", "Копия", "Плеер BMX", "Размер холста",
            "Размер растра", "Широкий экран", "Центровка", "Native-меню", "Фото",
            "Блокировка", "Предпросмотр"
        };
    /* Tool flags */
    static boolean[] toolFlagsPrimary = new boolean[] {
            true, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true
        };
    /* Tool flags */
    static boolean[] toolFlagsSecondary = new boolean[] {
            true, true, true, false, false, true, true, false, false, true, true, true, false, false, true, true, true, true, true, true, true, true
        };
    /* PicSize */
    static String[] exportNamesRu = new String[] { "Экспорт", "Копия 16х64", "Плеер 16x64", "Разбить" };
    /**
     * Thirteen effect names for screen 4; the selected Russian name becomes AppState.menuLabel.
     */
    static String[] effectNamesRu = new String[] {
            "Звезды", "Жара", "Снег", "Пламя", "Адский огонь", "Возгорание",
            "Сепия", "Серость", "Рельеф", "Резкость", "Спрей", "Цветозамена", "Обмен каналов"
        };
    /**
     * Mark commands for screen 8; as with the other lists, the Russian text is what keyPressed
     * passes on.
     */
    static String[] markNamesRu = new String[] { "+ Гориз.метку", "+ Верт.метку", "+ Крест.метку", "- Последнюю", "- Все метки" };

    /**
     * Shown in English mode only. A selection still reports the Russian entry at the same
     * position, so both tables must keep their items in the same order.
     */
    static String[][] menuItemsEn = new String[][] {
            { "Exit", "Create file", "Open...", "Save..." },
            { "Load font", "Unload font", "Browse font", "Unpack font", "Pack font", "Unpack FP", "Delete BMP-symbols", "Unpack MobFont", "Tile BMP-symbols" },
            { "Pack aniGIF", "Unpack aniGIF", "BMPs->GIFs", "???->BMP24", "3GP/MP4 Snapshot" },
            { "Picture type", "Cursor type", "Memclean", "AutoMemclean", "Progressbars", "ZP Position", "Control setup", "Base disk", "Window font", "3D-interface", "Shape images", "Tip of the day", "Autoscale", "Grid", "To Russian" },
            { "Help:Index", "Help:Last", "Update", "Memory size", "Support", "PC Gallery" }
        };

    /**
     * Tab captions for the English tab bar; the order must follow menuTabsRu, whose length drives
     * the tab wrapping.
     */
    static String[] menuTabsEn = new String[] { "File", "Fonts", "Processing", "Options", "Help" };

    /**
     * English command names for screen 2, index-for-index with toolNamesRu and the tool flag
     * arrays.
     */
    static String[] toolNamesEn = new String[] {
            "Zoom", "Transparency", "Rounding", "Adaptation", "Interpolation",
            "Marks", "Crop", "Decrease CLR", "Decrease BPP", "Put-In stack",
            "Line weight", "Line type", "Frame-Copy", "BMX Player", "Canvas size",
            "Raster size", "Wide screen", "Centering", "Native-menu", "Camera",
            "Keys Block", "Pre-View"
        };

    /**
     * English entries for screen 3, in the same order as exportNamesRu.
     */
    static String[] exportNamesEn = new String[] { "Export", "Copy 16х64", "Player 16x64", "Explode" };

    /**
     * English effect names for screen 4, in the same order as effectNamesRu.
     */
    static String[] effectNamesEn = new String[] {
            "Stars", "Hot air", "Snow", "Flame", "HellFire",
            "Combustion", "Sepia", "Grays", "Stone", "Sharpness", "Spray", "Colorswitch", "Ex-channel"
        };

    /**
     * English mark commands for screen 8, in the same order as markNamesRu.
     */
    static String[] markNamesEn = new String[] { "+ Horiz.mark", "+ Vert.mark", "+ Cross mark", "- Last mark", "- All marks" };

    /**
     * Set to the selected entry of openFormats or saveFormats. It is then compared by reference
     * with literals equal to those entries; Java interns string literals, so each literal refers
     * to the same object as the array element.
     */
    static String currentFormat = "";
    /**
     * Seven open formats for screen 5, parallel to openFlagsPrimary and openFlagsSecondary.
     */
    static String[] openFormats = new String[] { "BMP", "BMX", "BM 16x64", "GIF", "WBMP", "???", "???(ClipBoard)" };

    /**
     * Indexed mode enables all seven open formats.
     */
    static boolean[] openFlagsPrimary = new boolean[] {
            true, true, true, true, true, true, true
        };

    /**
     * Outside indexed mode, only the two "???" entries can be chosen.
     */
    static boolean[] openFlagsSecondary = new boolean[] {
            false, false, false, false, false, true, true
        };

    /**
     * Seven save formats for screen 6, parallel to the two save flag arrays.
     */
    static String[] saveFormats = new String[] { "BMP", "BMX", "BMP24", "GIF", "PNG", "WBMP", "ICO" };

    /**
     * Indexed mode enables every save format.
     */
    static boolean[] saveFlagsPrimary = new boolean[] {
            true, true, true, true, true, true, true
        };

    /**
     * Outside indexed mode, only BMP24 and PNG can be chosen.
     */
    static boolean[] saveFlagsSecondary = new boolean[] {
            false, false, true, false, true, false, false
        };

    /**
     * The one list model that all screens share. setListItems and setListItemsChecked overwrite
     * its items, flags, length and offset, and flags[listSelectedIndex] decides whether a choice
     * is accepted.
     */
    static DirEntries menuState = new DirEntries();
    /**
     * Tab strip model, filled and drawn only for screen 1; its offset is set from menuIndex before
     * each draw.
     */
    static ItemData tabBar = new ItemData();
    /**
     * When true, the next paint rebuilds menuState for the current screen. paint always leaves it
     * false afterwards, and a change in canvas size sets it again.
     */
    boolean needsRedraw = true;
    /**
     * Saved length and offset pairs for screens 5, 6 and 4. Each pair is captured when an item is
     * chosen and written back after paint rebuilds the list, so the list reopens where the user
     * left it; all start at 0.
     */
    static int openSavedIf = 0;
    static int openSavedFor = 0;
    static int saveSavedIf = 0;
    static int saveSavedFor = 0;
    static int effectSavedIf = 0;
    static int effectSavedFor = 0;
    /**
     * Created anew for each hold in keyRepeated and cancelled in keyReleased.
     */
    Timer repeatTimer;
    RepaintTask repeatTask;
    /**
     * The key that RepaintTask replays on each tick of a hold.
     */
    static int lastKey = 0;
    /**
     * Set at the end of paint and cleared by RepaintTask before it acts, so at most one replayed
     * step runs per painted frame.
     */
    static boolean frameReady = false;
    /**
     * True while a hold's timer is running. It keeps platform repeats from starting a second timer
     * and lets keyReleased skip the cancel when no hold exists.
     */
    static boolean keyHeld = false;
    /**
     * Number of RepaintTask ticks since the hold began, reset to 0 in keyRepeated.
     */
    static int heldTicks;

    // Constructor
    public PaintCanvas3() {
        // A failure here is ignored and the canvas keeps its normal layout; paint adapts to the
        // size actually reported.
        try {
            this.setFullScreenMode(true);
        } catch (Exception e) {}

        // Errors while setting up are printed, not thrown, so the canvas is still built;
        // needsRedraw makes the first paint fill the list.
        try {
            setupCommands();
            needsRedraw = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCommands() throws Exception {
        this.setCommandListener(this);
    }

    /**
     * Handles the first platform repeat of a hold; later platform repeats return early while
     * keyHeld is set, and the timer produces further steps instead. One step runs at once: list
     * navigation if listHandleKey consumes the game action, otherwise a full keyPressed. The timer
     * then replays the same step every 150 ms after an initial 150 ms. pointerPressed also calls
     * this directly, so holding a direction on the touch keypad repeats too.
     */
    public void keyRepeated(int key) {
        if (keyHeld) { return; }
        lastKey = key;
        heldTicks = 0;
        if (PaintWidgets.listHandleKey(menuState, StartupCanvas.gameAction(key))) {
            repaint();
            serviceRepaints();
        } else {
            keyPressed(lastKey);
        }
        keyHeld = true;
        repeatTimer = new Timer();
        repeatTask = new RepaintTask(this);
        repeatTimer.schedule(repeatTask, 150, 150);
    }

    /**
     * Refills menuState with the current tab's items, and only on screen 1. Example: canvasHeight
     * 320 and a small-font height of 16 give spare 18 and rows (320-32-18-6)/16 = 16 after integer
     * division.
     */
    public void drawMenuItems() {
        if (screenId == 1) {
            int spare = 0;
            spare = (PaintWidgets.fontHeightSmall() + 2);
            int rows = (AppState.canvasHeight - (PaintWidgets.fontHeightSmall()) * 2 - spare - 6) / (PaintWidgets.fontHeightSmall());
            if (Strings.currentLanguage == 0) {
                if (AppState.indexedMode == true) {
                    PaintWidgets.setListItemsChecked(menuState, menuItemsRu[menuIndex], rows, itemFlagsPrimary[menuIndex]);
                } else {
                    PaintWidgets.setListItemsChecked(menuState, menuItemsRu[menuIndex], rows, itemFlagsSecondary[menuIndex]);
                }
            } else {
                if (AppState.indexedMode == true) {
                    PaintWidgets.setListItemsChecked(menuState, menuItemsEn[menuIndex], rows, itemFlagsPrimary[menuIndex]);
                } else {
                    PaintWidgets.setListItemsChecked(menuState, menuItemsEn[menuIndex], rows, itemFlagsSecondary[menuIndex]);
                }
            }
        }
    }

    /**
     * Ends a hold whatever keyCode is released. cancel stops later RepaintTask ticks; a tick that
     * is already running still finishes.
     */
    public void keyReleased(int keyCode) {
        if (!keyHeld) { return; }
        try { repeatTimer.cancel(); } catch (Exception e) {}
        repeatTimer = null;
        keyHeld = false;
    }

    /**
     * Ends any running repeat when the canvas leaves the screen, since the release may never
     * reach this canvas. A new hold after it returns starts the repeat again through keyRepeated.
     */
    protected void hideNotify() {
        keyReleased(lastKey);
    }

    /**
     * Any release ends a hold. A release on the point that maps to code 2000000 sets
     * StartupCanvas.keypadOnly, so the repaint requested here draws only the keypad.
     */
    public void pointerReleased(int px, int py) {
        int resNumPad = 0;
        resNumPad = PaintWidgets.keyFromPoint(px, py);
        keyReleased(resNumPad);
        if (PaintWidgets.keyFromPoint(px, py) == 2000000) {
            StartupCanvas.keypadOnly = true;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Directional keys (2, 4, 6, 8 and the AppState load, pick, down and left keys) start a
     * repeat; every other key is one press. That happens before the soft-key band is checked, so a
     * touch in the band first acts as whatever key keyFromPoint gives.
     */
    public void pointerPressed(int px, int py) {
        int key = PaintWidgets.keyFromPoint(px, py);
        boolean rptFlag = false;
        rptFlag |= ((key == Canvas.KEY_NUM2) | (key == Canvas.KEY_NUM4) | (key == Canvas.KEY_NUM6) | (key == Canvas.KEY_NUM8) | (key == AppState.keyLoad) | (key == AppState.keyPick) |
        (key == AppState.keyDown) | (key == AppState.keyLeft));
        if (rptFlag) {
            keyRepeated(key);
        } else {
            keyPressed(key);
        }
        boolean fitsX = false;
        fitsX |= (px < AppState.canvasWidth);
        boolean fitsY = false;
        fitsY |= (py < AppState.canvasHeight);
        // Points outside the canvas size recorded in AppState do nothing more.
        if (!(fitsX & fitsY)) { return; }
        int softTop = 0;
        // The soft-key band is the bottom strip, one small-font line high. With width 240, a touch
        // there is the left soft key for px < 96, the right soft key for px > 192 and otherwise
        // key 48.
        softTop = (AppState.canvasHeight - (PaintWidgets.fontHeightSmall()));
        boolean hitLeft = false;
        hitLeft |= (py >= softTop);
        hitLeft &= ((px < (2 * (AppState.canvasWidth)) / 5));
        if (hitLeft) {
            keyPressed(AppState.leftSoftKey);
            // Pairing each press with a release also ends any hold that the directional check
            // above may have started.
            keyReleased(AppState.leftSoftKey);
            return;
        }
        boolean hitRight = false;
        hitRight |= (py >= softTop);
        hitRight &= ((px > (4 * (AppState.canvasWidth)) / 5));
        if (hitRight) {
            keyPressed(AppState.rightSoftKey);
            keyReleased(AppState.rightSoftKey);
            return;
        }
        boolean hitBottom = false;
        hitBottom |= (py >= softTop);
        if (hitBottom) {
        // 48 is Canvas.KEY_NUM0, so a touch in the middle of the band opens the help handling in
        // keyPressed.
        keyPressed(48);
        keyReleased(48);
        }
    }

    /**
     * List navigation runs first for every key, and the checks below are not exclusive: a block
     * that switches to the editor does not return, so later blocks still run for the same keyCode
     * in this call.
     */
    public void keyPressed(int keyCode) {
        if (PaintWidgets.listHandleKey(menuState, StartupCanvas.gameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
        boolean goLeft = false;
        goLeft |= (keyCode == Canvas.KEY_STAR);
        goLeft &= (screenId == 1);
        if (goLeft) {
            // On the main menu, star and pound send fixed labels to the editor. On screen 2 the
            // same keys choose "Тип линии" and "Предпросмотр".
            AppState.menuLabel = "Влево (MC60)";
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        boolean goRight = false;
        goRight |= (keyCode == Canvas.KEY_POUND);
        goRight &= (screenId == 1);
        if (goRight) {
            AppState.menuLabel = "Вправо (MC60)";
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        boolean pickTool = false;
        pickTool |= (keyCode == Canvas.KEY_STAR);
        pickTool &= (screenId == 2);
        if (pickTool) {
            AppState.menuLabel = "Тип линии";
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        boolean pickTool2 = false;
        pickTool2 |= (keyCode == Canvas.KEY_POUND);
        pickTool2 &= (screenId == 2);
        if (pickTool2) {
            AppState.menuLabel = "Предпросмотр";
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        // Steps to the next tab, wrapping from 4 back to 0. menuIndex changes on every screen, but
        // drawMenuItems refills the list only on screen 1.
        if ((keyCode == AppState.keyLeft) | (keyCode == Canvas.KEY_NUM6)) {
            menuIndex++;
            if (menuIndex > menuTabsRu.length - 1) {
                menuIndex = 0;
            }
            drawMenuItems();
            repaint();
            serviceRepaints();
        }
        // Steps to the previous tab, wrapping from 0 to 4.
        if ((keyCode == AppState.keyDown) | (keyCode == Canvas.KEY_NUM4)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = menuTabsRu.length - 1;
            }
            drawMenuItems();
            repaint();
            serviceRepaints();
        }
        // Opens help at page sectionStarts[k] + sectionPages[row][selected]. Screen 1 uses section
        // 6 with the current tab's row, screen 2 section 7 with row 5, and screen 4 section 10
        // with row 8. It returns, so the key is not also taken as a choice.
        if (keyCode == Canvas.KEY_NUM0) {
            if (screenId == 1) {
                HelpCanvas.mode = 2;
                HelpCanvas.cursor = HelpCanvas.sectionStarts[6]
                        + HelpCanvas.sectionPages[menuIndex][PaintWidgets.listSelectedIndex(menuState)];
                HelpCanvas.redraw = true;
                AppState.showScreen(new HelpCanvas());
                return;
            } else if (screenId == 2) {
                HelpCanvas.mode = 2;
                HelpCanvas.cursor = HelpCanvas.sectionStarts[7] + HelpCanvas.sectionPages[5][PaintWidgets
                        .listSelectedIndex(menuState)];
                HelpCanvas.redraw = true;
                AppState.showScreen(new HelpCanvas());
                return;
            } else if (screenId == 4) {
                HelpCanvas.mode = 2;
                HelpCanvas.cursor = HelpCanvas.sectionStarts[10] + HelpCanvas.sectionPages[8][PaintWidgets
                        .listSelectedIndex(menuState)];
                HelpCanvas.redraw = true;
                AppState.showScreen(new HelpCanvas());
                return;
            }
        }
        // A choice needs the right soft key, the middle soft key or 5, and the selected item's
        // flag must be true, so disabled items ignore all three keys.
        boolean goCommand = false;
        goCommand |= (keyCode == AppState.rightSoftKey);
        goCommand |= (keyCode == AppState.middleSoftKey);
        goCommand |= (keyCode == Canvas.KEY_NUM5);
        goCommand &= (menuState.flags[PaintWidgets.listSelectedIndex(menuState)]);
        if (goCommand) {
            /* main */
            if (screenId == 1) {
                // The label is always the Russian text, even when the menu is shown in English.
                AppState.menuLabel = menuItemsRu[menuIndex][PaintWidgets.listSelectedIndex(menuState)];
            }
            if (screenId == 2) {
                AppState.menuLabel = toolNamesRu[PaintWidgets.listSelectedIndex(menuState)];
            }
            if (screenId == 3) {
                AppState.menuLabel = exportNamesRu[PaintWidgets.listSelectedIndex(menuState)];
            }
            if (screenId == 8) {
                AppState.menuLabel = markNamesRu[PaintWidgets.listSelectedIndex(menuState)];
            }
            if (screenId == 4) {
                // Keeps the effects list position for the next rebuild, which writes these values
                // back into menuState.
                effectSavedIf = menuState.length;
                effectSavedFor = menuState.offset;
                AppState.menuLabel = effectNamesRu[PaintWidgets.listSelectedIndex(menuState)];
            }
            // Sets the root from StartupCanvas.storageRoots at the selected index and starts the
            // browser at that root.
            if (screenId == 7) {
                FileFacade.rootPrefix = StartupCanvas.storageRoots[PaintWidgets.listSelectedIndex(menuState)];
                BrowserCanvas.currentPath = FileFacade.rootPrefix;
            }
            // Every screen except open-as and save-as returns to the editor here; those two return
            // once their format label is set.
            if ((screenId < 5) | (screenId > 6)) {
                AppState.dirty = true;
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            // Maps the chosen open format to a label; both "???" entries give the same label and
            // differ only in AppState.clipboardMode. A format with no match leaves the label
            // empty.
            if (screenId == 5) {
                openSavedIf = menuState.length;
                openSavedFor = menuState.offset;
                AppState.menuLabel = "";
                currentFormat = openFormats[PaintWidgets.listSelectedIndex(menuState)];
                if ((currentFormat == "BMP") | (currentFormat == "BMX")) {
                    AppState.menuLabel = "Открыть BM";
                }
                if (currentFormat == "BM 16x64") {
                    AppState.menuLabel = "Импорт 16х64";
                }
                if (currentFormat == "GIF") {
                    AppState.menuLabel = "Импорт GIF";
                }
                if (currentFormat == "WBMP") {
                    AppState.menuLabel = "Импорт WBMP";
                }
                if (currentFormat == "???") {
                    AppState.clipboardMode = false;
                    AppState.menuLabel = "Импорт хз";
                }
                if (currentFormat == "???(ClipBoard)") {
                    AppState.clipboardMode = true;
                    AppState.menuLabel = "Импорт хз";
                }
                AppState.dirty = true;
                TallaVex.display.setCurrent(TallaVex.editor);
            }
            // Same scheme for saving; BMP and BMX share the label "Сохранить BM".
            if (screenId == 6) {
                saveSavedIf = menuState.length;
                saveSavedFor = menuState.offset;
                AppState.menuLabel = "";
                currentFormat = saveFormats[PaintWidgets.listSelectedIndex(menuState)];
                if ((currentFormat == "BMP") | (currentFormat == "BMX")) {
                    AppState.menuLabel = "Сохранить BM";
                }
                if (currentFormat == "WBMP") {
                    AppState.menuLabel = "Экспорт WBMP";
                }
                if (currentFormat == "GIF") {
                    AppState.menuLabel = "Экспорт GIF";
                }
                if (currentFormat == "PNG") {
                    AppState.menuLabel = "Экспорт PNG";
                }
                if (currentFormat == "BMP24") {
                    AppState.menuLabel = "Экспорт BMP24";
                }
                if (currentFormat == "ICO") {
                    AppState.menuLabel = "Экспорт ICO";
                }
                AppState.dirty = true;
                TallaVex.display.setCurrent(TallaVex.editor);
            }
        }
        // Left soft key or the menu key cancels: the label is cleared and the editor is shown with
        // dirty set.
        if ((keyCode == AppState.leftSoftKey) | (keyCode == AppState.keyMenu)) {
            AppState.dirty = true;
            AppState.menuLabel = "";
            TallaVex.display.setCurrent(TallaVex.editor);
        }
    }

    public void commandAction(Command c, Displayable s) {}

    /**
     * When keypadOnly is set, the whole frame is just the keypad; the flag is one-shot and
     * frameReady is not set on this path.
     */
    protected void paint(Graphics g) {
        if (StartupCanvas.keypadOnly) {
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }
        boolean fixFullScreen = false;

        // A size change since the last recorded size goes to AppState.resize and forces a rebuild,
        // so rows are recomputed from the new height.
        if (AppState.lastWidth != getWidth()) fixFullScreen = true;
        if (AppState.lastHeight != getHeight()) fixFullScreen = true;
        if (fixFullScreen) {
            AppState.resize(getWidth(), getHeight());
            needsRedraw = true;
        }
        PaintWidgets.drawKeypad(g);
        int sp = 0;
        // The main menu moves the list down one small-font line plus 2 pixels to leave room for
        // the tab bar.
        if (screenId == 1) {
            sp = PaintWidgets.fontHeightSmall() + 2;
        }

        if (needsRedraw) {
            int rows = (AppState.canvasHeight - (PaintWidgets.fontHeightSmall()) * 2 - sp - 6) / (PaintWidgets.fontHeightSmall());
            // Each rebuild returns the main menu to its first tab.
            menuIndex = 0;
            /* Main */
            if (screenId == 1) {
                if (Strings.currentLanguage == 0) {
                    PaintWidgets.drawTitleBarIcon(g, titleMainRu, AppState.logoImage);
                    if (AppState.indexedMode == true) {
                        PaintWidgets.setListItemsChecked(menuState, menuItemsRu[menuIndex], rows, itemFlagsPrimary[menuIndex]);
                    } else {
                        PaintWidgets.setListItemsChecked(menuState, menuItemsRu[menuIndex], rows, itemFlagsSecondary[menuIndex]);
                    }
                    PaintWidgets.setMenuItems(tabBar, menuTabsRu);
                    tabBar.offset = menuIndex;
                } else {
                    PaintWidgets.drawTitleBarIcon(g, titleMainEn, AppState.logoImage);
                    if (AppState.indexedMode == true) {
                        PaintWidgets.setListItemsChecked(menuState, menuItemsEn[menuIndex], rows, itemFlagsPrimary[menuIndex]);
                    } else {
                        PaintWidgets.setListItemsChecked(menuState, menuItemsEn[menuIndex], rows, itemFlagsSecondary[menuIndex]);
                    }
                    PaintWidgets.setMenuItems(tabBar, menuTabsEn);
                    tabBar.offset = menuIndex;
                }
            }
            /* Commands */
            if (screenId == 2) {
                if (Strings.currentLanguage == 0) {
                    PaintWidgets.drawTitleBarIcon(g, titleCommandsRu, AppState.logoImage);
                    if (AppState.indexedMode == true) {
                        PaintWidgets.setListItemsChecked(menuState, toolNamesRu, rows, toolFlagsPrimary);
                    } else {
                        PaintWidgets.setListItemsChecked(menuState, toolNamesRu, rows, toolFlagsSecondary);
                    }
                } else {
                    PaintWidgets.drawTitleBarIcon(g, titleCommandsEn, AppState.logoImage);
                    if (AppState.indexedMode == true) {
                        PaintWidgets.setListItemsChecked(menuState, toolNamesEn, rows, toolFlagsPrimary);
                    } else {
                        PaintWidgets.setListItemsChecked(menuState, toolNamesEn, rows, toolFlagsSecondary);
                    }
                }
            }
            /* PicSize */
            if (screenId == 3) {
                if (Strings.currentLanguage == 0) {
                    PaintWidgets.drawTitleBarIcon(g, titlePicSizeRu, AppState.logoImage);
                    PaintWidgets.setListItems(menuState, exportNamesRu, rows);
                } else {
                    PaintWidgets.drawTitleBarIcon(g, titlePicSizeEn, AppState.logoImage);
                    PaintWidgets.setListItems(menuState, exportNamesEn, rows);
                }
            }
            /* Marks */
            if (screenId == 8) {
                if (Strings.currentLanguage == 0) {
                    // The marks title shows AppState.memoryUsed against a fixed 100.
                    PaintWidgets.drawTitleBarIcon(g, labelMarksRu + ": " + Integer.toString(AppState.memoryUsed) + "/100", AppState.logoImage);
                    PaintWidgets.setListItems(menuState, markNamesRu, rows);
                } else {
                    PaintWidgets.drawTitleBarIcon(g, labelMarksEn + ": " + Integer.toString(AppState.memoryUsed) + "/100", AppState.logoImage);
                    PaintWidgets.setListItems(menuState, markNamesEn, rows);
                }
            }
            /* Effects */
            if (screenId == 4) {
                if (Strings.currentLanguage == 0) {
                    PaintWidgets.drawTitleBarIcon(g, titleEffectsRu, AppState.logoImage);
                    PaintWidgets.setListItems(menuState, effectNamesRu, rows);
                } else {
                    PaintWidgets.drawTitleBarIcon(g, titleEffectsEn, AppState.logoImage);
                    PaintWidgets.setListItems(menuState, effectNamesEn, rows);
                }
                // Runs after setListItems has reset the list, so the saved effects position wins;
                // the first time these are 0.
                menuState.length = effectSavedIf;
                menuState.offset = effectSavedFor;
            }
            /* Base path */
            if (screenId == 7) {
                if (Strings.currentLanguage == 0) {
                    PaintWidgets.drawTitleBarIcon(g, labelBaseRu + FileFacade.rootPrefix, AppState.logoImage);
                } else {
                    PaintWidgets.drawTitleBarIcon(g, labelBaseEn + FileFacade.rootPrefix, AppState.logoImage);
                }
                // The base disk list shows storageRoots as given, with no translation.
                PaintWidgets.setListItems(menuState, StartupCanvas.storageRoots, rows);
            }
            /* OpenAs */
            if (screenId == 5) {
                if (Strings.currentLanguage == 0) {
                    PaintWidgets.drawTitleBarIcon(g, titleOpenAsRu, AppState.logoImage);
                } else {
                    PaintWidgets.drawTitleBarIcon(g, titleOpenAsEn, AppState.logoImage);
                }
                if (AppState.indexedMode == true) {
                    PaintWidgets.setListItemsChecked(menuState, openFormats, rows, openFlagsPrimary);
                } else {
                    PaintWidgets.setListItemsChecked(menuState, openFormats, rows, openFlagsSecondary);
                }
                menuState.length = openSavedIf;
                menuState.offset = openSavedFor;
            }
            /* SaveAs */
            if (screenId == 6) {
                if (Strings.currentLanguage == 0) {
                    PaintWidgets.drawTitleBarIcon(g, titleSaveAsRu, AppState.logoImage);
                } else {
                    PaintWidgets.drawTitleBarIcon(g, titleSaveAsEn, AppState.logoImage);
                }
                if (AppState.indexedMode == true) {
                    PaintWidgets.setListItemsChecked(menuState, saveFormats, rows, saveFlagsPrimary);
                } else {
                    PaintWidgets.setListItemsChecked(menuState, saveFormats, rows, saveFlagsSecondary);
                }
                menuState.length = saveSavedIf;
                menuState.offset = saveSavedFor;
            }
        }
        /* Show clock */
        clock = Calendar.getInstance();
        // The minute is padded to two digits (9:5 becomes 9:05); the hour is not padded.
        String timeHour = Integer.toString(clock.get(Calendar.HOUR_OF_DAY));
        String timeMinute = Integer.toString(clock.get(Calendar.MINUTE));
        if (timeMinute.length() == 1) {
            timeMinute = "0" + timeMinute;
        }
        // The right soft key is active only when the selected item can be chosen, matching the
        // flag check in keyPressed.
        if (menuState.flags[PaintWidgets.listSelectedIndex(menuState)]) {
            PaintWidgets.drawSoftKeys(g, Strings.getString(190), true, Strings.getString(15), true);
        } else {
            PaintWidgets.drawSoftKeys(g, Strings.getString(190), true, Strings.getString(15), false);
        }
        // Other screens always show the clock; screens 1, 2 and 4 show it only on a rebuild frame
        // and otherwise show "0-?", because those are the screens where 0 opens help. needsRedraw
        // is cleared in the clock branch, and that branch is always taken when needsRedraw is
        // true.
        boolean isToolsScreen = (screenId == 1) | (screenId == 2) | (screenId == 4);
        if (!(isToolsScreen) | needsRedraw) {
            PaintWidgets.drawTextSmall(g, timeHour + ":" + timeMinute, AppState.canvasWidth / 2, AppState.canvasHeight, 33, 255, 0, 0, true);
            needsRedraw = false;
        } else {
            PaintWidgets.drawOutlinedSmall(g, "0-?", AppState.canvasWidth / 2, AppState.canvasHeight, 33, 255, 0, 0, 255, 255, 255);
        }
        // The list starts below the title bar, plus sp on the main menu.
        PaintWidgets.drawListAt(g, menuState, PaintWidgets.fontHeightSmall() + 3 + sp);
        if (screenId == 1) {
            tabBar.offset = menuIndex;
            PaintWidgets.drawMenu(g, tabBar, PaintWidgets.fontHeightSmall() + 3);
        }
        // Lets the next RepaintTask tick act.
        frameReady = true;
    }

    /**
     * Runs on the Timer thread every 150 ms during a hold and drives further steps through the
     * shared static state.
     */
    static class RepaintTask extends TimerTask {
        private final PaintCanvas3 outer;

        RepaintTask(PaintCanvas3 outer) {
            this.outer = outer;
        }

        public void run() {
            // Skips ticks until the previous step has been painted. If a step causes no paint,
            // later ticks do nothing until some other paint sets the flag.
            if (!frameReady) { return; }
            frameReady = false;
            heldTicks++;
            // With the grid visible, ticks 1 through extraPadding-1 are skipped and frameReady is
            // given back. Example: extraPadding 4 skips the ticks at 150, 300 and 450 ms, so the
            // first replay comes at 600 ms. Without the grid every tick acts.
            if (PaintWidgets.gridVisible & heldTicks > 0 &
            heldTicks < StartupCanvas.extraPadding) {
                frameReady = true;
                return;
            }
            // The same step as in keyRepeated: list navigation if it consumes the action,
            // otherwise keyPressed with the held key.
            if (PaintWidgets.listHandleKey(menuState, StartupCanvas.gameAction(lastKey))) {
                outer.repaint();
                outer.serviceRepaints();
            } else {
                outer.keyPressed(lastKey);
            }
        }
    }
}
