package tallavex;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PaintCanvas extends Canvas implements CommandListener {
    static boolean gridEnabled = true;
    static int blendAmount = 0;
    static int cornerRadius = 0;
    static boolean isTextMode = false;
    static boolean autoScale = true;
    static boolean isRecording = true;
    static boolean autoSaveEnabled = true;
    static boolean eraseMode = true;
    static boolean fontFlag;
    static int zoomLevel = 1;
    static Graphics canvasGraphics2;
    static int frameCounter;
    static int keySoftLeft = -26;
    static int keyLoad = -59;
    static int keyPick = -60;
    static int keyDown = -61;
    static int keyLeft = -62;
    static int keyMenu = -12;
    static int keyFire = -11;
    static int keyNone = -1;
    static int keyBack = -4;
    static int keyAlt = -23;
    static int keyNum1 = -20;
    static int keyNum2 = -13;
    static int keyMode = -14;
    static int cellTapKeyCode = 1599;
    static int scrollX2 = 0;
    static int hoverIndex = 0;
    static int contentWidth = 0;
    static int contentHeight = 0;
    static boolean autoClear = true;
    static boolean repaintEnabled = true;
    static boolean toolbarVisible = true;
    /**
     * Starts as a 1 by 1 image, so the size reads in view mode work before any preview is set.
     */
    static Image previewImage = Image.createImage(1, 1);
    static boolean showPreviewImage = false;
    static boolean isFlipped = false;
    static boolean repaintPending = false;
    static boolean highlightEnabled = false;
    static int coordinateMode = 0;
    static int[] stateBuffer = new int[100];
    static int sizeLimit = 64;
    static Image shapeLayer;
    static boolean dirty;
    static boolean reloadPending;
    static boolean isPrinting;

    public void keyPressed(int event) {
        // Consumes exactly one key press after the intro, to clear the pending "flush" command.
        // The press is not handled further.
        if (StartupCanvas.introTapped & pendingCommand == "flush") {
            pendingCommand = "";
            return;
        }
        // While a timed repaint is pending, every key press is dropped.
        if (!repaintPending) {
            // Drawing mode needs both the text cursor and text mode off. Otherwise the key goes to
            // the view and scroll branch below.
            if (((!isTextCursorOn ? 1 : 0) & (!inTextMode ? 1 : 0))
                    != 0) {
                // isPrinting marks an open menu. keyNone or keyMenu at the last focus entry picks
                // the main menu, and keyBack or keySoftLeft picks the settings menu.
                if (isPrinting) {
                    if ((((event == keyNone ? 1 : 0)
                            | (event == keyMenu ? 1 : 0))
                            & (MenuState.focus
                                    == MenuState.focusEnd ? 1 : 0))
                            != 0) {
                        MenuState.current = MenuState.mainMenu;
                        isPrinting = false;
                    }
                    if (((event == keyBack ? 1 : 0)
                            | (event == keySoftLeft ? 1 : 0))
                            != 0) {
                        MenuState.current
                                = MenuState.settingsMenu;
                        isPrinting = false;
                    }
                    // Either branch above leads here. The first branch has just set current to
                    // mainMenu, so the settings toggles below take effect only for keyBack or
                    // keySoftLeft, which select settingsMenu.
                    if ((((event == keyNone ? 1 : 0)
                            | (event == keyMenu ? 1 : 0))
                            & (MenuState.focus
                                    == MenuState.focusEnd ? 1 : 0)
                            | ((event == keyBack ? 1 : 0)
                                    | (event == keySoftLeft ? 1 : 0)))
                            != 0) {
                        // Each handler clears menuLabel before acting. A label is then consumed
                        // once, and no later handler in this chain sees it again on the same
                        // press.
                        if (menuLabel == "Выход из проги") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                saveSettings(true);
                            }
                        }
                        if (menuLabel == "Авточистка") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                autoClear = !autoClear;
                            }
                        }
                        if (menuLabel == "3D-интерфейс") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                Draw.use3d = !Draw.use3d;
                            }
                        }
                        if (menuLabel
                                == "Образы фигур") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                autoSaveEnabled = !autoSaveEnabled;
                            }
                        }
                        if (menuLabel
                                == "Советы при старте") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                isRecording = !isRecording;
                            }
                        }
                        if (menuLabel
                                == "Автомасштаб") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                autoScale = !autoScale;
                            }
                        }
                        if (menuLabel
                                == "Сетка") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                gridEnabled = !gridEnabled;
                            }
                        }
                        if (menuLabel
                                == "Индикаторы") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                repaintEnabled = !repaintEnabled;
                            }
                        }
                        if (menuLabel
                                == "Начало координат") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                highlightEnabled = !highlightEnabled;
                                // coordinateMode mirrors highlightEnabled: 1 when on, 0 when off.
                                if (highlightEnabled == true) {
                                 coordinateMode = 1;
                                } else {
                                         coordinateMode = 0;
                                    }
                            }
                        }
                        if (menuLabel
                                == "Шрифт окон") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                // When turned on, the bitmap font supplies the heights. When
                                // turned off, the heights come from the system bold small font
                                // (face 0, style 1, size 8), and the cached bitmap font is
                                // dropped.
                                StartupCanvas.fontLoaded = !StartupCanvas.fontLoaded;
                                if (StartupCanvas.fontLoaded) {
                                    FontUtil.load(StartupCanvas.fontResourcePath);
                                    itemHeight
                                            = FontUtil.height();
                                    fontHeight
                                            = itemHeight;
                                    itemHeight
                                            = itemHeight;
                                } else {
                                    fontHeight
                                            = Font.getFont(0, 1, 8).getHeight();
                                    itemHeight
                                            = Font.getFont(0, 1, 8).getHeight();
                                    FontUtil.cached = false;
                                    FontUtil.fontObject = null;
                                }
                                // The view size is counted in zoomed cells and zoom must not be
                                // zero. With canvasWidth 240, canvasHeight 320, line spacing 16
                                // and zoom 2, not flipped gives (240 - 8) / 2 = 116 by (320 - 32 -
                                // 12) / 2 = 138.
                                lineHeight = Draw.getLineSpacing() + 5;
                                if (!isFlipped) {
                                    gridLeft2 = (canvasWidth - 8) / zoom;
                                    viewWidth = (canvasWidth - 8) / zoom;
                                    gridBottom = (canvasHeight - Draw.getLineSpacing() * 2 - 12) / zoom;
                                    viewHeight = (canvasHeight - Draw.getLineSpacing() * 2 - 12) / zoom;
                                } else if (eraseMode) {
                                    gridLeft2 = (canvasWidth - 8) / zoom;
                                    viewWidth = gridLeft2;
                                    gridBottom = (canvasHeight - 8 - Draw.getLineSpacing()) / zoom;
                                    viewHeight = gridBottom;
                                } else {
                                    gridLeft2 = canvasWidth / zoom;
                                    viewWidth = gridLeft2;
                                    gridBottom = canvasHeight / zoom;
                                    viewHeight = gridBottom;
                                }
                                // Layout is recomputed after the sizes change, and the canvas is
                                // marked for a full redraw.
                                recomputeLayout();
                                dirty = true;
                                isSaveAllowed = true;
                            }
                        }
                        if (menuLabel
                                == "Извлечь FP") {
                            menuLabel = "";
                            if (MenuState.current
                                    == MenuState.settingsMenu) {
                                // When rootPath holds no "/", one is inserted before the folder
                                // name. Otherwise the parts are joined as is, so the separator has
                                // to come from rootPath itself.
                                if (FileUtil.rootPath.indexOf("/") == -1) {
                                    try {
                                        new FileUtil();
                                        // A negative result is taken as a missing folder. The
                                        // parent is created before Fonts, and each call has its
                                        // own try so one failure does not stop the other.
                                        if (FileUtil.dirExists(FileUtil.rootPath + "/" + StartupCanvas.pictureFolderName() + "/" + "Fonts") < 0) {
                                            try {
                                                new FileUtil();
                                                FileUtil.createDir(FileUtil.rootPath + "/" + StartupCanvas.pictureFolderName());
                                            } catch (Exception exception) {
                                            }
                                            try {
                                                new FileUtil();
                                                FileUtil.createDir(FileUtil.rootPath + "/" + StartupCanvas.pictureFolderName() + "/" + "Fonts");
                                            } catch (Exception exception) {
                                            }
                                        }
                                    } catch (Exception exception) {
                                    }
                                    // folderPath is set whether or not the folders could be
                                    // created.
                                    PathConfig.folderPath
                                            = FileUtil.rootPath + "/" + StartupCanvas.pictureFolderName() + "/" + "Fonts" + "/";
                                } else {
                                    try {
                                        new FileUtil();
                                        if (FileUtil.dirExists(FileUtil.rootPath + StartupCanvas.pictureFolderName() + "/" + "Fonts") < 0) {
                                            try {
                                                new FileUtil();
                                                FileUtil.createDir(FileUtil.rootPath + "" + StartupCanvas.pictureFolderName());
                                            } catch (Exception exception) {
                                            }
                                            try {
                                                new FileUtil();
                                                FileUtil.createDir(FileUtil.rootPath + StartupCanvas.pictureFolderName() + "/" + "Fonts");
                                            } catch (Exception exception) {
                                            }
                                        }
                                    } catch (Exception exception) {
                                    }
                                    PathConfig.folderPath
                                            = FileUtil.rootPath + StartupCanvas.pictureFolderName() + "/" + "Fonts" + "/";
                                }
                                // The four loads share one try, so the first failure skips every
                                // font after it.
                                try {
                                    loadFont("tahoma15b");
                                    loadFont("tahoma8");
                                    loadFont("tnr10");
                                    loadFont("arial14");
                                } catch (Exception exception) {
                                }
                            }
                        }
                        // Advances the label to its next numbered step; the same applies to the
                        // two relabels below.
                        if (menuLabel
                                == "Фото(MIDP2)15") {
                            menuLabel = "Фото(MIDP2)18";
                        }
                        // Unlike the other labels, this step also needs focus at focusEnd.
                        // fontFlag records whether the settings menu is current at that moment.
                        if (((menuLabel
                                == "Фото(MIDP2)3" ? 1 : 0)
                                & (MenuState.focus
                                        == MenuState.focusEnd ? 1 : 0))
                                != 0) {
                            menuLabel = "Фото(MIDP2)4";
                            fontFlag = MenuState.current
                                    == MenuState.settingsMenu;
                        }
                        if (menuLabel
                                == "Разбор шрифта15") {
                            menuLabel = "Разбор шрифта18";
                        }
                        if (menuLabel
                                == "Выбрали стиль15") {
                            menuLabel = "Выбрали стиль18";
                        }
                        // Every menu key ends the menu state and forces a synchronous repaint,
                        // even when no label matched.
                        isPrinting = false;
                        dirty = true;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                } else {
                    // holdCount counts consecutive repeated presses and restarts at 0 on a fresh
                    // press.
                    if (holdRepeat) {
                        holdCount++;
                    } else {
                        holdCount = 0;
                    }
                    if (isTextMode) {
                        isTextMode = false;
                        dirty = true;
                    }
                    // step grows while a key is held, capped at 20
                    if (isBusyDrawing & (selectedIndex < 1 | selectedIndex > 2 | selectedIndex == 1 & !brushDown)) {
                        // The delay in extraPadding is subtracted so the speed-up starts only once
                        // the repeat delay has passed. With extraPadding 3 and repeatCount 15, the
                        // step is (15 - 3) / 3 + 1 = 5.
                        moveStep = (repeatCount - StartupCanvas.extraPadding) / 3 + 1;
                        // repeatCount below extraPadding gives zero or less, so the step is held
                        // at 1.
                        if (moveStep < 1) {
                            moveStep = 1;
                        }
                        // The cap is reached once repeatCount - extraPadding reaches 60. Pinning
                        // repeatCount at 60 keeps the counter from growing without bound while the
                        // key is held.
                        if (moveStep > 20) {
                            moveStep = 20;
                            repeatCount = 60;
                        }
                    } else {
                        moveStep = 1;
                        repeatCount = 0;
                    }
                    // exchange keypad digits with the matching navigation keys
                    if (!InputFlags.swapped) {
                        if (event == 50) {
                            event = keyLoad;
                        } else if (event == keyLoad) {
                            event = 50;
                        }
                        if (event == 56) {
                            event = keyPick;
                        } else if (event == keyPick) {
                            event = 56;
                        }
                        if (event == 52) {
                            event = keyDown;
                        } else if (event == keyDown) {
                            event = 52;
                        }
                        if (event == 54) {
                            event = keyLeft;
                        } else if (event == keyLeft) {
                            event = 54;
                        }
                    }
                    // keySoftLeft acts as the centre key '5' (53).
                    if (event == keySoftLeft) {
                        event = 53;
                    }
                    // This key code only clears isDebug and repaints.
                    if (event == cellTapKeyCode) {
                        isDebug = false;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    // Digit keys '1' to '9' (49 to 57) move the cursor like a keypad compass.
                    // viewOffsetX is the column and cursorY is the row; '1' moves up and left by
                    // moveStep.
                    if (event == 49) {
                        busy = false;
                        // With the brush down, or with tool 2, the anchor keeps the position from
                        // before the move. The segment then runs from the old point to the new
                        // one.
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        viewOffsetX -= moveStep;
                        cursorY -= moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 50) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        cursorY -= moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 51) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        viewOffsetX += moveStep;
                        cursorY -= moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 52) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        viewOffsetX -= moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 54) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        viewOffsetX += moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 55) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        viewOffsetX -= moveStep;
                        cursorY += moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 56) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        cursorY += moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 57) {
                        busy = false;
                        if (selectedIndex == 1 & brushDown) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (selectedIndex == 2) {
                            anchorX = viewOffsetX;
                            anchorY = cursorY;
                            isSaveAllowed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        viewOffsetX += moveStep;
                        cursorY += moveStep;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    // The centre key applies the current tool. Tools below 3 save an undo step
                    // before changing anything.
                    if (event == 53) {
                        changed = true;
                        if (selectedIndex < 3) {
                            pushUndo();
                            if (selectedIndex == 1) {
                                brushDown = !brushDown;
                            }
                            // The pixel is the cursor plus the anchorX3/anchorY3 offset. A
                            // positive blendAmount mixes the colour with the pixel already there.
                            if (selectedIndex == 0) {
                                if (blendAmount > 0) {
                                    plot(viewOffsetX + anchorX3, cursorY + anchorY3, Overlay.blend(blackColor, pixelAt(viewOffsetX + anchorX3, cursorY + anchorY3), blendAmount));
                                } else {
                                    plot(viewOffsetX + anchorX3, cursorY + anchorY3, blackColor);
                                    if (indexedMode) {
                                        // paletteIndices is indexed [x][y] at the same point, so
                                        // that point must lie inside the array.
                                        drawIndexed(viewOffsetX + anchorX3, cursorY + anchorY3, paletteIndices[viewOffsetX + anchorX3][cursorY + anchorY3], 1, 1);
                                    }
                                }
                            }
                        }
                        // shapes: first press fixes the start point, second press draws
                        if (((selectedIndex > 4 ? 1 : 0) & (selectedIndex < 13 ? 1 : 0)) != 0) {
                            // The second press fixes the end point. shapeLayer is cleared to white
                            // and the shape drawn in black before it is committed.
                            if (markerCount == 1) {
                                pushUndo();
                                markerCount = 0;
                                anchorX2 = anchorX + anchorX3;
                                anchorY2 = anchorY + anchorY3;
                                canvasGraphics2 = shapeLayer.getGraphics();
                                canvasGraphics2.setColor(255, 255, 255);
                                canvasGraphics2.fillRect(0, 0, shapeLayer.getWidth(), shapeLayer.getHeight());
                                canvasGraphics2.setColor(0, 0, 0);
                                if (selectedIndex == 5) {
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawLine(startX, colorIndexTemp, anchorX2, anchorY2);
                                }
                                if (selectedIndex == 6) {
                                    // drawArc needs a non-negative width and height, so the
                                    // corners are ordered first.
                                    if (anchorX2 < startX) {
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawArc(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, 0, 360);
                                }
                                if (selectedIndex == 7) {
                                    // MIDP fills cover width pixels while outlines cover width +
                                    // 1, so the far edge is pushed out by one to include the end
                                    // pixel. Start 10 and end 14 gives end 15 and width 5,
                                    // covering 10 to 14.
                                    if (anchorX2 >= startX) {
                                        anchorX2++;
                                    }
                                    if (anchorY2 >= colorIndexTemp) {
                                        anchorY2++;
                                    }
                                    // For a reversed drag the start is bumped before the swap.
                                    // Start 14 and end 10 become start 10 and end 15, the same 5
                                    // pixels.
                                    if (anchorX2 < startX) {
                                        startX++;
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        colorIndexTemp++;
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    canvasGraphics2.fillArc(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, 0, 360);
                                }
                                // The ellipse is centred on the start point, with radii |dx| and
                                // |dy|. Start (20,20) and end (25,18) give bounds (15,18) with
                                // size 10 by 4.
                                if (selectedIndex == 8) {
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawArc(startX - Math.abs(anchorX2 - startX), colorIndexTemp - Math.abs(anchorY2 - colorIndexTemp),
                                            2 * Math.abs(anchorX2 - startX), 2 * Math.abs(anchorY2 - colorIndexTemp), 0, 360);
                                }
                                if (selectedIndex == 9) {
                                    // The + 1 makes the fill cover the same pixels as the outline
                                    // of tool 8.
                                    canvasGraphics2.fillArc(startX - Math.abs(anchorX2 - startX), colorIndexTemp - Math.abs(anchorY2 - colorIndexTemp),
                                            2 * Math.abs(anchorX2 - startX) + 1, 2 * Math.abs(anchorY2 - colorIndexTemp) + 1, 0, 360);
                                }
                                if (selectedIndex == 10) {
                                    if (anchorX2 < startX) {
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    // A radius of 0 gives square corners. Otherwise cornerRadius
                                    // is used as both arc width and arc height.
                                    if (cornerRadius == 0) {
                                        canvasGraphics2.drawRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp);
                                    } else {
                                        canvasGraphics2.drawRoundRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, cornerRadius, cornerRadius);
                                    }
                                }
                                if (selectedIndex == 11) {
                                    if (anchorX2 >= startX) {
                                        anchorX2++;
                                    }
                                    if (anchorY2 >= colorIndexTemp) {
                                        anchorY2++;
                                    }
                                    if (anchorX2 < startX) {
                                        startX++;
                                        int tmp = startX;
                                        startX = anchorX2;
                                        anchorX2 = tmp;
                                    }
                                    if (anchorY2 < colorIndexTemp) {
                                        colorIndexTemp++;
                                        int tmp = colorIndexTemp;
                                        colorIndexTemp = anchorY2;
                                        anchorY2 = tmp;
                                    }
                                    if (cornerRadius == 0) {
                                        canvasGraphics2.fillRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp);
                                    } else {
                                        canvasGraphics2.fillRoundRect(startX, colorIndexTemp, anchorX2 - startX, anchorY2 - colorIndexTemp, cornerRadius, cornerRadius);
                                    }
                                }
                                if (selectedIndex == 12) {
                                    // polyline: the end point becomes the next start point
                                    canvasGraphics2.setStrokeStyle(frameCounter);
                                    canvasGraphics2.drawLine(startX, colorIndexTemp, anchorX2, anchorY2);
                                    // markerCount returns to 1, so the next press draws the
                                    // following segment without a fresh start press.
                                    markerCount = 1;
                                    startX = anchorX + anchorX3;
                                    colorIndexTemp = anchorY + anchorY3;
                                }
                                // The stroke style is reset to SOLID because canvasGraphics2 is
                                // shared by later drawing.
                                canvasGraphics2.setStrokeStyle(0);
                                // Above zoom 1 the shape is committed by the scaled path.
                                // Otherwise a zero blendAmount commits as drawn, and a positive
                                // one commits in the current colour.
                                if (zoomLevel > 1) {
                                    commitShapeScaled();
                                } else if (blendAmount == 0) {
                                    Overlay.apply();
                                } else {
                                    Overlay.applyColor(blackColor);
                                }
                                dirty = true;
                            } else if (markerCount == 0) {
                                markerCount = 1;
                                startX = anchorX + anchorX3;
                                colorIndexTemp = anchorY + anchorY3;
                                changed = true;
                            }
                        }
                        // triangle: three presses for three corners
                        if (selectedIndex == 13) {
                            // markerCount counts the corners stored so far. Nothing is drawn or
                            // saved to undo before the third press.
                            if (markerCount == 0) {
                                markerCount = 1;
                                startX = anchorX + anchorX3;
                                colorIndexTemp = anchorY + anchorY3;
                                changed = true;
                            } else if (markerCount == 1) {
                                markerCount = 2;
                                anchorX2 = anchorX + anchorX3;
                                anchorY2 = anchorY + anchorY3;
                                changed = true;
                            } else if (markerCount == 2) {
                                pushUndo();
                                markerCount = 0;
                                canvasGraphics2 = shapeLayer.getGraphics();
                                canvasGraphics2.setColor(255, 255, 255);
                                canvasGraphics2.fillRect(0, 0, shapeLayer.getWidth(), shapeLayer.getHeight());
                                canvasGraphics2.setColor(0, 0, 0);
                                canvasGraphics2.setStrokeStyle(frameCounter);
                                canvasGraphics2.drawLine(startX, colorIndexTemp, anchorX2, anchorY2);
                                // The third corner is the current point and is not stored.
                                canvasGraphics2.drawLine(anchorX + anchorX3, anchorY + anchorY3, anchorX2, anchorY2);
                                canvasGraphics2.drawLine(anchorX + anchorX3, anchorY + anchorY3, startX, colorIndexTemp);
                                if (zoomLevel > 1) {
                                    commitShapeScaled();
                                } else if (blendAmount == 0) {
                                    Overlay.apply();
                                } else {
                                    Overlay.applyColor(blackColor);
                                }
                                dirty = true;
                            }
                        }
                        if (selectedIndex == 3) {
                            pushUndo();
                            actionA = true;
                            dirty = true;
                        }
                        if (selectedIndex == 4) {
                            pushUndo();
                            actionB = true;
                            dirty = true;
                        }
                        // Leaves drawing for the tool screen without marking anything to save or
                        // redraw.
                        if (selectedIndex == 14) {
                            isSaveAllowed = false;
                            dirty = false;
                            // Every screen switch in this method first calls keyReleased with this
                            // same code.
                            keyReleased(2000000);
                            showScreen(new ToolScreen());
                            return;
                        }
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == keyNone) {
                        // With prevMode above 0 the key inverts the foreground colour instead of
                        // opening the picker.
                        if (prevMode > 0) {
                            blackColor = (byte) (255 - blackColor);
                            changed = true;
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        } else {
                            // The picker is seeded from the palette in indexed mode, and with 0
                            // and 255 otherwise.
                            if (indexedMode) {
                                ColorPicker.foreground = paletteColor(blackColor);
                                ColorPicker.background = paletteColor(fillColor);
                            } else {
                                ColorPicker.foreground = 0;
                                ColorPicker.background = 255;
                            }
                            keyReleased(2000000);
                            showScreen(new ColorPicker());
                        }
                        return;
                    }
                    // frameCounter is used as the stroke style, so it flips between SOLID (0) and
                    // DOTTED (1).
                    if (event == keyFire) {
                        if (frameCounter == 0) {
                            frameCounter = 1;
                        } else {
                            frameCounter = 0;
                        }
                        changed = true;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == keyLeft) {
                        ImageDialog.mode = 2;
                        dirty = true;
                        keyReleased(2000000);
                        showScreen(new ImageDialog());
                        return;
                    }
                    if (event == keyDown) {
                        // Only a 32 by 32 picture with prevMode above 0 opens the image dialog.
                        // Every other case swaps the foreground and fill colours.
                        if (((gridHeight == 32 ? 1 : 0) & (gridWidth == 32 ? 1 : 0) & (prevMode > 0 ? 1 : 0)) != 0) {
                            ImageDialog.mode = 3;
                            dirty = true;
                            keyReleased(2000000);
                            showScreen(new ImageDialog());
                            return;
                        }
                        int previousColor = blackColor;
                        blackColor = fillColor;
                        fillColor = previousColor;
                        changed = true;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == keyPick) {
                        // The first press takes the colour under the cursor. When that colour is
                        // already the foreground, the old fill becomes the foreground and the
                        // picked colour becomes the fill.
                        if (blackColor != pixelAt(viewOffsetX + anchorX3, cursorY + anchorY3)) {
                            blackColor = pixelAt(viewOffsetX + anchorX3, cursorY + anchorY3);
                        } else {
                            blackColor = fillColor;
                            fillColor = pixelAt(viewOffsetX + anchorX3, cursorY + anchorY3);
                        }
                        changed = true;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == keyLoad) {
                        restoreUndo();
                        reloadPending = true;
                        dirty = true;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == 48) {
                        ImageDialog.mode = 1;
                        dirty = true;
                        keyReleased(2000000);
                        showScreen(new ImageDialog());
                        return;
                    }
                    // & binds tighter than |, so the vendor check limits only keyAlt. keyMenu and
                    // keyMode toggle the text cursor on every phone.
                    if (((event == keyMenu ? 1 : 0) | (event == keyMode ? 1 : 0) | (StartupCanvas.phoneVendor == "-=Motorola=-" ? 1 : 0) & (event == keyAlt ? 1 : 0))
                            != 0) {
                        isTextCursorOn = !isTextCursorOn;
                        drawMode = true;
                        showPreviewImage = false;
                        scrollX2 = 0;
                        hoverIndex = 0;
                        dirty = true;
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    if (event == keyBack) {
                        // Back drops any half-entered shape, so a later shape starts from the
                        // first point.
                        if (markerCount != 0) {
                            markerCount = 0;
                        }
                        busy = true;
                        MenuScreen.section = 0;
                        keyReleased(2000000);
                        showScreen(new MenuScreen());
                        return;
                    }
                    // '*' (42) opens the menu only when prevMode is 0. '#' (35) opens it always.
                    if (((event == 42 ? 1 : 0) & (prevMode == 0 ? 1 : 0)) != 0) {
                        busy = true;
                        MenuScreen.section = 1;
                        keyReleased(2000000);
                        showScreen(new MenuScreen());
                        return;
                    }
                    if (event == 35) {
                        busy = true;
                        MenuScreen.section = 2;
                        keyReleased(2000000);
                        showScreen(new MenuScreen());
                        return;
                    }
                    if (((StartupCanvas.phoneVendor == "-=Siemens=-" ? 1 : 0) & ((event == keyNum1 ? 1 : 0) | (event == keyNum2 ? 1 : 0))) != 0) {
                        menuLabel = "Фото";
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                }
            } else {
                // view mode: scroll the picture or the preview image
                if (!inTextMode) {
                    if (!showPreviewImage) {
                        contentWidth = gridWidth;
                        contentHeight = gridHeight;
                    } else {
                        contentWidth = previewImage.getWidth();
                        contentHeight = previewImage.getHeight();
                    }
                    // Switching between picture and preview re-clamps both offsets into range.
                    if (((event == 53 ? 1 : 0) | (event == keySoftLeft ? 1 : 0)) != 0) {
                        showPreviewImage = !showPreviewImage;
                        // The offsets stay within [canvas - content, 0]. Content 400 wide on a 240
                        // canvas allows scrollX2 from -160 to 0.
                        if (scrollX2 + contentWidth < canvasWidth) {
                            scrollX2 = canvasWidth - contentWidth;
                        }
                        if (scrollX2 > 0) {
                            scrollX2 = 0;
                        }
                        if (hoverIndex + contentHeight < canvasHeight) {
                            hoverIndex = canvasHeight - contentHeight;
                        }
                        if (hoverIndex > 0) {
                            hoverIndex = 0;
                        }
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
                    }
                    // Scrolling moves 20 pixels at a time, and only along a side where the content
                    // is larger than the canvas.
                    if (contentWidth > canvasWidth) {
                        if (((event == 54 ? 1 : 0) | (event == keyLeft ? 1 : 0)) != 0) {
                            scrollX2 -= 20;
                            if (scrollX2 + contentWidth < canvasWidth) {
                                scrollX2 = canvasWidth - contentWidth;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (((event == 52 ? 1 : 0) | (event == keyDown ? 1 : 0)) != 0) {
                            scrollX2 += 20;
                            if (scrollX2 > 0) {
                                scrollX2 = 0;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                    }
                    if (contentHeight > canvasHeight) {
                        if (((event == 56 ? 1 : 0) | (event == keyPick ? 1 : 0)) != 0) {
                            hoverIndex -= 20;
                            if (hoverIndex + contentHeight < canvasHeight) {
                                hoverIndex = canvasHeight - contentHeight;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (((event == 50 ? 1 : 0) | (event == keyLoad ? 1 : 0)) != 0) {
                            hoverIndex += 20;
                            if (hoverIndex > 0) {
                                hoverIndex = 0;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                    }
                    // Diagonal keys need the content to be larger than the canvas on both sides.
                    if (((contentHeight > canvasHeight ? 1 : 0) & (contentWidth > canvasWidth ? 1 : 0)) != 0) {
                        if (event == 57) {
                            scrollX2 -= 20;
                            if (scrollX2 + contentWidth < canvasWidth) {
                                scrollX2 = canvasWidth - contentWidth;
                            }
                            hoverIndex -= 20;
                            if (hoverIndex + contentHeight < canvasHeight) {
                                hoverIndex = canvasHeight - contentHeight;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (event == 55) {
                            scrollX2 += 20;
                            if (scrollX2 > 0) {
                                scrollX2 = 0;
                            }
                            hoverIndex -= 20;
                            if (hoverIndex + contentHeight < canvasHeight) {
                                hoverIndex = canvasHeight - contentHeight;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (event == 51) {
                            scrollX2 -= 20;
                            if (scrollX2 + contentWidth < canvasWidth) {
                                scrollX2 = canvasWidth - contentWidth;
                            }
                            hoverIndex += 20;
                            if (hoverIndex > 0) {
                                hoverIndex = 0;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                        if (event == 49) {
                            scrollX2 += 20;
                            if (scrollX2 > 0) {
                                scrollX2 = 0;
                            }
                            hoverIndex += 20;
                            if (hoverIndex > 0) {
                                hoverIndex = 0;
                            }
                            ((Canvas) this).repaint();
                            ((Canvas) this).serviceRepaints();
                        }
                    }
                }
                // & binds tighter than |, so the vendor check applies only to keyAlt. The whole
                // group is still gated by !inTextMode.
                if (((!inTextMode ? 1 : 0) & ((event == keyMenu ? 1 : 0) | (event == keyMode ? 1 : 0) | (event == 35 ? 1 : 0)
                        | (StartupCanvas.phoneVendor == "-=Motorola=-" ? 1 : 0) & (event == keyAlt ? 1 : 0))) != 0) {
                    drawMode = true;
                    isTextCursorOn = !isTextCursorOn;
                    isLongPress = false;
                    dirty = true;
                    ((Canvas) this).repaint();
                    ((Canvas) this).serviceRepaints();
                }
            }
        }
    }
    /**
     * Divisor of every view size, so it must not be zero.
     */
    static int zoom = 1;
    static int prevMode;
    static int startX;
    static int colorIndexTemp;
    static int anchorX2;
    static int anchorY2;
    static int cursorRow;
    static int fontHeight;
    /**
     * Number of shape points stored so far: 0 none, 1 start point, 2 two triangle corners.
     */
    static int markerCount;
    static int moveStep;
    static boolean brushDown = false;
    static boolean busy;
    static boolean isSaveAllowed;
    static boolean isDebug;
    static boolean hasSelection = false;
    static boolean holdRepeat = false;
    static int holdCount = 0;
    static String pendingCommand = "";
    static boolean inTextMode = false;
    static String caption = "";
    static boolean isTextCursorOn = false;
    static boolean isLongPress = false;
    static boolean changed = false;
    static boolean actionA = false;
    static boolean actionB = false;
    static javax.microedition.lcdui.Image[] buttonImages4 = new javax.microedition.lcdui.Image[1];
    /**
     * Current drawing colour. It is used as a raw pixel value, and as a palette index in indexed
     * mode.
     */
    static int blackColor;
    static int fillColor;
    static byte[][] paletteIndices;
    static byte[] palette2;
    static boolean indexedMode;
    static int lineHeight = 18;
    static int lastY2;
    static int viewOffsetX;
    static int cursorY;
    static int anchorX;
    static int anchorY;
    static int anchorX3;
    static int anchorY3;
    static int selectedIndex;
    static String menuLabel;
    static int gridHeight = 1;
    static int gridWidth = 1;
    static int gridLeft2;
    static int gridBottom;
    static int viewWidth;
    static int viewHeight;
    static int canvasWidth;
    static int canvasHeight;
    static int itemHeight;
    static int activeIndex;
    static int repaintDelay = 300;
    int cursorState;
    boolean drawMode = true;
    static int pendingKey = 0;
    static boolean isKeyRepeating = false;
    static boolean isBusyDrawing = false;
    /**
     * Counts timer repeats of the held key. It is reset to 0 when acceleration does not apply and
     * pinned at 60 at full speed.
     */
    static int repeatCount;

    /**
     * Timer task that replays the held key while isKeyRepeating is set. Each replay also advances
     * repeatCount, which drives moveStep.
     */
    static class KeyRepeatTask extends TimerTask {

        private final PaintCanvas owner;

        KeyRepeatTask(PaintCanvas paintCanvas) {
            this.owner = paintCanvas;
        }

        /**
         * This runs on the Timer's thread, so keyPressed executes outside the UI event thread.
         * Each tick replays pendingKey at most once, because the flag is cleared first.
         */
        public void run() {
            if (PaintCanvas.isKeyRepeating) {
                PaintCanvas.isKeyRepeating = false;
                PaintCanvas.repeatCount++;
                // With deferRepeat, the first ticks are swallowed until repeatCount reaches
                // extraPadding, and the flag is restored so the next tick tries again. With
                // extraPadding 3, ticks 1 and 2 are skipped and tick 3 replays the key.
                if (Draw.deferRepeat & PaintCanvas.repeatCount > 0 & PaintCanvas.repeatCount < StartupCanvas.extraPadding) {
                    PaintCanvas.isKeyRepeating = true;
                    return;
                }
                this.owner.keyPressed(PaintCanvas.pendingKey);
            }
        }
    }

    /**
     * Timer task that repaints only while repaintPending is set. During that time keyPressed
     * ignores all keys.
     */
    static class RepaintTask extends TimerTask {

        private final PaintCanvas owner;

        RepaintTask(PaintCanvas paintCanvas) {
            this.owner = paintCanvas;
        }

        public void run() {
            if (PaintCanvas.repaintPending) {
                ((Canvas) this.owner).repaint();
                ((Canvas) this.owner).serviceRepaints();
            }
        }
    }
}
