/*
 * Full-screen MIDP canvas that edits one RGB color while showing a second, passive color beside
 * it. In indexed mode the two colors are entries of the byte palette AppState.paletteData;
 * otherwise they are AppState.colorA and colorB. The first paint loads both colors into the static
 * working fields and keeps a copy in the orig fields. Keys then change the working values, and
 * each change repaints at once. The left soft key writes the copies back, the right soft key
 * writes the working values, and both then show TallaVex.editor. Held keys and touched digits
 * repeat through a java.util.Timer whose task fires only after a paint has set repeatPending, so
 * each repeated press waits for the paint that follows the one before.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Almost all editing state is static, so it is shared with the nested timer task and outlives any
 * one instance of the canvas.
 */
public class ColorCanvas extends Canvas implements CommandListener {

    /**
     * Stays true until the first paint, which then loads the colors to edit and records the
     * originals; while it is false, later paints keep the working values as they are.
     */
    static boolean firstPaint = true;

    /**
     * Full-screen mode is requested first and any failure is ignored, so the canvas still works at
     * normal size; the canvas then registers itself as its own command listener.
     */
    public ColorCanvas() {//Ctor()
        try {
            setFullScreenMode(true);
        } catch (Exception x) {
        }
        try {
            setupListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }//Ctor()

    private void setupListener()throws Exception {
        setCommandListener(this);
    }//setupListener()

    /**
     * Commands get no action here; all input arrives through the key and pointer callbacks.
     */
    public void commandAction(Command command, Displayable disp) {
    }//cA()

    /**
     * Timer of the repeat in progress; a new one is made for each repeat, and it is cancelled and
     * dropped on release.
     */
    Timer repeatTimer;
    KeyRepeatTask repeatTask;
    static boolean throttledTimer = false;
    /**
     * Key that the timer task presses again; inside keyPressed the parameter of the same name
     * hides this field.
     */
    static int keyCode = 0;
    /**
     * Set at the end of every full paint and cleared by the timer task before it presses, so at
     * most one repeated press follows each paint.
     */
    static boolean repeatPending = false;
    /**
     * True from keyRepeated until keyReleased; while it is true, further keyRepeated calls are
     * ignored and the decrease and increase keys step by 10.
     */
    static boolean repeating = false;
    /**
     * Counts timer ticks that found a paint done, starting from zero at each new repeat; the task
     * uses it for its start-up delay.
     */
    static int repeatCount;

    /**
     * Presses the key once right away, with repeating still false, so this first press uses the
     * normal step of 1 or 5. It then starts a timer that ticks every 150 ms after a first 150 ms
     * delay. A call made while a repeat is running does nothing, so this method keeps only one
     * timer alive at a time.
     */
    public void keyRepeated(int code) {
        if (!repeating) {
            keyCode = code;
            repeatCount = 0;
            keyPressed(keyCode);
            repeating = true;
            repeatTimer = new Timer();
            repeatTask = new KeyRepeatTask(this);
            repeatTimer.schedule(repeatTask, 150L, 150L);
        }
    }//key repeated()

    /**
     * The code argument is ignored: any release ends whatever repeat is running. Cancelling the
     * timer stops its task, and clearing repeating lets the next keyRepeated start afresh and
     * brings the step back to 1 or 5.
     */
    public void keyReleased(int code) {
        if (repeating) {
            try {
                repeatTimer.cancel();
            } catch (Exception e) {
            }
            repeatTimer = null;
            repeating = false;
        }
    }//keyReleased()

    /** Ends a running repeat when the canvas leaves the screen, as the release may never reach it. */
    protected void hideNotify() {
        keyReleased(0);
    }

    /**
     * Every touch release stops a running repeat. A release on a point that keyFromPoint maps to
     * 2000000 also sets StartupCanvas.keypadOnly, so the forced paint only redraws the keypad and
     * returns.
     */
    public void pointerReleased(int x, int y) {
        keyReleased(PaintWidgets.keyFromPoint(x, y));
        if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
            //redraw requested
            StartupCanvas.keypadOnly = true;
            repaint();
            serviceRepaints();
        }
    }//pr()

    /**
     * Maps the touch point to a key code with PaintWidgets.keyFromPoint and feeds it into the same
     * key handling as the keypad. The same touch is then also tested against the soft-key strip,
     * so one touch can act both as a mapped key and as a soft key.
     */
    public void pointerPressed(int x, int y) {
        int isKey = PaintWidgets.keyFromPoint(x, y);
        // Codes 49 to 57 are Canvas KEY_NUM1 to KEY_NUM9, so touching digits 1 to 9 goes through
        // keyRepeated and repeats until the finger is lifted. Every other code, 0 included, is
        // pressed once.
        if (((isKey > 48) & (isKey <= 57))) {
            keyRepeated(isKey);
        } else {
            keyPressed(isKey);
        }//key repeat


        //soft key bar at the bottom of the screen:
        if (((x < AppState.canvasWidth) & (y < AppState.canvasHeight))) {
            // The soft-key strip is one small-font line high at the bottom of the canvas. Its left
            // two fifths act as the left soft key, the part right of four fifths as the right soft
            // key, and the rest as the middle key. On a 240 px wide canvas, x below 96 is left, x
            // above 192 is right, and 96 to 192 is the middle.
            int softKeyTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
            if (((y >= softKeyTop) & (x < (2 * AppState.canvasWidth / 5)))) {
                //left softkey:
                keyPressed(AppState.leftSoftKey);
                keyReleased(AppState.leftSoftKey);
            } else if (((y >= softKeyTop) & (x > (4 * AppState.canvasWidth / 5)))) {
                //right softkey:
                keyPressed(AppState.rightSoftKey);
                keyReleased(AppState.rightSoftKey);
            } else if (y >= softKeyTop) {
                keyPressed(AppState.middleSoftKey);
                keyReleased(AppState.middleSoftKey);

            }

        }
    }//pp()
    /**
     * Working color (red, green, blue) and passive color (otherRed, otherGreen, otherBlue), each
     * channel kept in 0 to 255, plus their values from the first paint in the orig fields.
     * maxChannel, prevValue and tmpHandle are scratch values of keyPressed, and prevValue also
     * serves as a temporary in the swap.
     */
    static int red, green, blue, otherRed, otherGreen, otherBlue, origRed, origGreen, origBlue, origOtherRed, origOtherGreen, origOtherBlue, maxChannel = -1, prevValue, tmpHandle;
    /**
     * When true, the channel keys act on all three channels together; '#' toggles it, and a pane
     * switch or '*' clears it.
     */
    static boolean linked = false;
    static String label = "";
    /**
     * Which pane was active at the first paint. Cancel uses it because the orig values belong to
     * that pane even after later pane switches.
     */
    static boolean firstSlotActive = true;
    /**
     * Palette entries of the two panes in indexed mode. Entry i takes paletteData[i*3] to [i*3+2]
     * as red, green and blue, so entry 4 is bytes 12, 13 and 14.
     */
    static int firstSlotIndex, secondSlotIndex;
    /**
     * Toggled by key 0; when no repeat is running it picks a step of 5 instead of 1, and paint
     * shows it as x5 or x1.
     */
    static boolean coarseStep = false;
    static int step, distance;
    static String stepLabel = "";
    /**
     * Scratch values of the linked scaling and of the swap; they carry no meaning from one call to
     * the next.
     */
    static int prevGreen, prevBlue, delta;

    /**
     * Called by the platform, by pointerPressed, by keyRepeated, and from the timer thread by
     * KeyRepeatTask. Only the two soft-key branches return early, after leaving the screen. Every
     * other branch falls through, so a code that matches several tests runs each of them in order.
     */
    public void keyPressed(int keyCode) {

        if (keyCode == AppState.leftSoftKey) {
            //cancel: restore the original colors
            if (AppState.indexedMode) {
                // In indexed mode both palette entries get back the bytes captured at the first
                // paint. The pane active at that time decides which entry takes the orig values
                // and which takes the origOther values.
                if (firstSlotActive) {
                    AppState.paletteData[firstSlotIndex * 3] = (byte) origRed;
                    AppState.paletteData[firstSlotIndex * 3 + 1] = (byte) origGreen;
                    AppState.paletteData[firstSlotIndex * 3 + 2] = (byte) origBlue;

                    AppState.paletteData[secondSlotIndex * 3] = (byte) origOtherRed;
                    AppState.paletteData[secondSlotIndex * 3 + 1] = (byte) origOtherGreen;
                    AppState.paletteData[secondSlotIndex * 3 + 2] = (byte) origOtherBlue;

                } else {
                    AppState.paletteData[secondSlotIndex * 3] = (byte) origRed;
                    AppState.paletteData[secondSlotIndex * 3 + 1] = (byte) origGreen;
                    AppState.paletteData[secondSlotIndex * 3 + 2] = (byte) origBlue;

                    AppState.paletteData[firstSlotIndex * 3] = (byte) origOtherRed;
                    AppState.paletteData[firstSlotIndex * 3 + 1] = (byte) origOtherGreen;
                    AppState.paletteData[firstSlotIndex * 3 + 2] = (byte) origOtherBlue;

                }//our fixed slot is first

            } else { //singlemode
                if (firstSlotActive) {
                    // colorA and colorB are rebuilt with full alpha from the captured channels.
                    // Slot (0,0) is then read into tmpHandle with newSlot. Each color is written
                    // there with setSlot and read back into the same field with newSlot, and the
                    // first value read is written back last.
                    AppState.colorA = (AppState.makeColor(0xff, origRed, origGreen, origBlue));
                    AppState.colorB = (AppState.makeColor(0xff, origOtherRed, origOtherGreen, origOtherBlue));
                    tmpHandle = (AppState.newSlot(0, 0));//:temp user-defined slot
                    AppState.setSlot(0, 0, AppState.colorA);
                    AppState.colorA = (AppState.newSlot(0, 0));//:temp user-defined slot
                    AppState.setSlot(0, 0, AppState.colorB);
                    AppState.colorB = (AppState.newSlot(0, 0));//:temp user-defined slot
                    AppState.setSlot(0, 0, tmpHandle);
                } else {//second slot active:
                    AppState.colorB = (AppState.makeColor(0xff, origRed, origGreen, origBlue));
                    AppState.colorA = (AppState.makeColor(0xff, origOtherRed, origOtherGreen, origOtherBlue));
                    tmpHandle = (AppState.newSlot(0, 0));//:temp user-defined slot
                    AppState.setSlot(0, 0, AppState.colorB);
                    AppState.colorB = (AppState.newSlot(0, 0));//:temp user-defined slot
                    AppState.setSlot(0, 0, AppState.colorA);
                    AppState.colorA = (AppState.newSlot(0, 0));//:temp user-defined slot
                    AppState.setSlot(0, 0, tmpHandle);
                }//second slot active

            }
            AppState.menuLabel = "cedcomp";
            AppState.showScreen(TallaVex.editor);
            // showScreen followed by return ends the method, so no later key test runs for this
            // code.
            return;

        }
        
        if(keyCode == AppState.rightSoftKey) {
            //accept: store the edited colors
            if (AppState.indexedMode) {
                // Accept goes by the pane active now, unlike cancel, because red, green and blue
                // always hold the current pane's values.
                if (ColorPickerCanvas.editingFirstPane) {
                    AppState.paletteData[firstSlotIndex * 3] = (byte) red;
                    AppState.paletteData[firstSlotIndex * 3 + 1] = (byte) green;
                    AppState.paletteData[firstSlotIndex * 3 + 2] = (byte) blue;

                    AppState.paletteData[secondSlotIndex * 3] = (byte) otherRed;
                    AppState.paletteData[secondSlotIndex * 3 + 1] = (byte) otherGreen;
                    AppState.paletteData[secondSlotIndex * 3 + 2] = (byte) otherBlue;
                    // The palette entries are written either way, but saving (when autoSave is on)
                    // and the indexed preview only happen if a channel differs from the values
                    // captured at the first paint.
                    if (((origRed != red)
                            | (origGreen != green)
                            | (origBlue != blue)
                            | (origOtherRed != otherRed)
                            | (origOtherGreen != otherGreen)
                            | (origOtherBlue != otherBlue))) {
                        if (AppState.autoSave) {
                            AppState.savePalette();
                        }

                        AppState.drawIndexedPreview();

                    }//changes made?

                } else {//2nd slot active
                    AppState.paletteData[secondSlotIndex * 3] = (byte) red;
                    AppState.paletteData[secondSlotIndex * 3 + 1] = (byte) green;
                    AppState.paletteData[secondSlotIndex * 3 + 2] = (byte) blue;

                    AppState.paletteData[firstSlotIndex * 3] = (byte) otherRed;
                    AppState.paletteData[firstSlotIndex * 3 + 1] = (byte) otherGreen;
                    AppState.paletteData[firstSlotIndex * 3 + 2] = (byte) otherBlue;
                    if (((origRed != red)
                            | (origGreen != green)
                            | (origBlue != blue)
                            | (origOtherRed != otherRed)
                            | (origOtherGreen != otherGreen)
                            | (origOtherBlue != otherBlue))) {
                        if (AppState.autoSave) {
                            AppState.savePalette();
                        }
                        AppState.drawIndexedPreview();

                    }//changes made?

                }
                AppState.menuLabel = "cedcomp";
                AppState.showScreen(TallaVex.editor);
                return;
            }

            // In single mode the edited values go to colorA when the first pane is currently
            // active, otherwise to colorB, as in the pane switch.
            if (ColorPickerCanvas.editingFirstPane) {//edit active colors:
                AppState.colorA = (AppState.makeColor(0xff, red, green, blue));
                AppState.colorB = (AppState.makeColor(0xff, otherRed, otherGreen, otherBlue));
                tmpHandle = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorA);
                AppState.colorA = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorB);
                AppState.colorB = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, tmpHandle);
            } else {//second slot active
                AppState.colorB = (AppState.makeColor(0xff, red, green, blue));
                AppState.colorA = (AppState.makeColor(0xff, otherRed, otherGreen, otherBlue));
                tmpHandle = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorB);
                AppState.colorB = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorA);
                AppState.colorA = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, tmpHandle);
            }
            // In single mode the editor is marked dirty whether or not anything changed.
            AppState.dirty = true;
            AppState.showScreen(TallaVex.editor);
            return;
        }//update colors in editor

        // Only one of this test and the next can match, since indexedMode picks between them. The
        // working values are first written to their palette entries so no edit is lost. The flag
        // then flips, and both colors are read back from the bytes with AppState.unsigned. linked
        // is cleared so the new pane starts with independent channels.
        if (AppState.indexedMode & (keyCode == AppState.keyNum1 | keyCode == AppState.middleSoftKey)) {
            //switch to the other palette slot
            linked = false;
            if (ColorPickerCanvas.editingFirstPane) {
                AppState.paletteData[firstSlotIndex * 3] = (byte) red;
                AppState.paletteData[firstSlotIndex * 3 + 1] = (byte) green;
                AppState.paletteData[firstSlotIndex * 3 + 2] = (byte) blue;

                AppState.paletteData[secondSlotIndex * 3] = (byte) otherRed;
                AppState.paletteData[secondSlotIndex * 3 + 1] = (byte) otherGreen;
                AppState.paletteData[secondSlotIndex * 3 + 2] = (byte) otherBlue;

            } else {
                AppState.paletteData[secondSlotIndex * 3] = (byte) red;
                AppState.paletteData[secondSlotIndex * 3 + 1] = (byte) green;
                AppState.paletteData[secondSlotIndex * 3 + 2] = (byte) blue;

                AppState.paletteData[firstSlotIndex * 3] = (byte) otherRed;
                AppState.paletteData[firstSlotIndex * 3 + 1] = (byte) otherGreen;
                AppState.paletteData[firstSlotIndex * 3 + 2] = (byte) otherBlue;
            }
            // change editing flag:
            ColorPickerCanvas.editingFirstPane = !ColorPickerCanvas.editingFirstPane;
            if (ColorPickerCanvas.editingFirstPane) {
                red = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3]);
                green = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 1]);
                blue = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 2]);
                otherRed = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3]);
                otherGreen = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 1]);
                otherBlue = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 2]);
            } else {
                red = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3]);
                green = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 1]);
                blue = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 2]);
                otherRed = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3]);
                otherGreen = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 1]);
                otherBlue = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 2]);
      
            }

            repaint();
            serviceRepaints();
        }//switch slot dual

        // Single-mode pane switch: the colors are stored through colorA and colorB with the same
        // slot sequence as cancel and accept. The channels are then read back with redof, greenof
        // and blueof from the stored values, with the roles swapped.
        if (!AppState.indexedMode & ( keyCode == AppState.keyNum1 | keyCode == AppState.middleSoftKey)) {//switch to the other color
            linked = false;
            
            if (ColorPickerCanvas.editingFirstPane) {
                //save current:
                AppState.colorA = (AppState.makeColor(0xff, red, green, blue));
                AppState.colorB = (AppState.makeColor(0xff, otherRed, otherGreen, otherBlue));
                tmpHandle = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorA);
                AppState.colorA = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorB);
                AppState.colorB = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, tmpHandle);
            } else {//second slot active:
                AppState.colorB = (AppState.makeColor(0xff, red, green, blue));
                AppState.colorA = (AppState.makeColor(0xff, otherRed, otherGreen, otherBlue));
                tmpHandle = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorB);
                AppState.colorB = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, AppState.colorA);
                AppState.colorA = (AppState.newSlot(0, 0));// user-defined slot
                AppState.setSlot(0, 0, tmpHandle);
            }
           
            ColorPickerCanvas.editingFirstPane = !ColorPickerCanvas.editingFirstPane;
            if (ColorPickerCanvas.editingFirstPane) {
                red = (AppState.redof(AppState.colorA));
                green = (AppState.greenof(AppState.colorA));
                blue = (AppState.blueof(AppState.colorA));
                otherRed = (AppState.redof(AppState.colorB));
                otherGreen = (AppState.greenof(AppState.colorB));
                otherBlue = (AppState.blueof(AppState.colorB));
            } else {//false: we edit second now
                red = (AppState.redof(AppState.colorB));
                green = (AppState.greenof(AppState.colorB));
                blue = (AppState.blueof(AppState.colorB));
                otherRed = (AppState.redof(AppState.colorA));
                otherGreen = (AppState.greenof(AppState.colorA));
                otherBlue = (AppState.blueof(AppState.colorA));


            }

            repaint();
            serviceRepaints();
        }//switch color single

        //(0) toggle steps
        if (keyCode == Canvas.KEY_NUM0) {
            // Only the step of single presses changes; a running repeat keeps using 10.
            coarseStep = !coarseStep;
            repaint();
            serviceRepaints();
        }

        //2=r
        if (keyCode == Canvas.KEY_NUM2) {
            // Keys 2, 5 and 8 set their own channel to 0; in linked mode any of them sets all
            // three channels to 0.
            red = 0;
            if (linked) {
                green = 0;
                blue = 0;
            }
            repaint();
            serviceRepaints();
        }//2=r

        //5=g
        if (keyCode == Canvas.KEY_NUM5) {
            green = 0;
            if (linked) {
                red = 0;
                blue = 0;
            }
            repaint();
            serviceRepaints();
        }//5=g

        //8=b
        if (keyCode == Canvas.KEY_NUM8) {
            blue = 0;
            if (linked) {
                red = 0;
                green = 0;
            }
            repaint();
            serviceRepaints();
        }//8=b

        //1, 4, 7: decrease
        if (keyCode == Canvas.KEY_NUM1 | keyCode == Canvas.KEY_NUM4 | keyCode == Canvas.KEY_NUM7) {
            // The step is 10 for presses that come from a running repeat, otherwise 5 with
            // coarseStep, otherwise 1.
            if (repeating) {
                step = 10;
            } else { if (coarseStep){
                step=5;
            }else{
                step=1;
            }
                }

            // Unlinked: the channel drops by the step and jumps to 255 if it goes below 0, without
            // keeping the remainder. Red 3 with step 5 gives -2 and then 255.
            if (!linked) {
            if (keyCode == Canvas.KEY_NUM1) {
                red -= step;
                if (red < 0) {
                    red = 255;
                }

            }
            if (keyCode == Canvas.KEY_NUM4) {
                green -= step;
                if (green < 0) {
                    green = 255;
                }
            }

            if (keyCode == Canvas.KEY_NUM7) {
                blue -= step;
                if (blue < 0) {
                    blue = 255;
                }

            }
        } else {//linked

            //step the strongest channel down, scale the others in proportion
                
                maxChannel = -1;
                // The largest channel is picked, with ties going to red over green and to green
                // over blue; 100, 100, 100 picks red. When all three channels are 0, maxChannel
                // stays -1 and nothing changes.
                if (red != 0) {
                    maxChannel = 0;
                }
                if (green > red & green != 0) {
                    maxChannel = 1;
                }
                if (blue > green & blue > red & blue != 0) {
                    maxChannel = 2;
                }


                // The picked channel falls by the step, floored at 0. Each other channel falls by
                // the same fraction: delta = other * (old - new) / old, at least 1, and the result
                // is floored at 0. Example: 200, 100, 50 with step 10 gives red 190, green 100 - 5
                // = 95, blue 50 - 2 = 48 (500 / 200 truncates to 2).
                if (maxChannel == 0) {//modify greatest channel = red
                    prevValue = red;

                    if (red > step -1) {
                        red -= step;
                    } else {
                        red = 0;
                    }
                    //GB now change in proportion to red:
                    if (prevValue != 0) {
                        delta = (green * (prevValue - red)) / prevValue;
                        // Integer division gives 0 for small channels; forcing at least 1 keeps
                        // them moving, and a channel already at 0 goes to -1 and is clamped back
                        // to 0.
                        if (delta == 0) {
                            delta = 1;
                        }
                        green -= delta;
                        if (green < 0) {
                            green = 0;
                        }

                    }
                    if (prevValue != 0) {
                        delta = (blue  * (prevValue - red)) / prevValue;
                        if (delta == 0) {
                            delta = 1;
                        }
                        blue -= delta;
                        if (blue < 0) {
                            blue = 0;
                        }
                    }
                }//r max
                if (maxChannel == 1) {//modify greatest channel = green
                    // Same rule with green as the picked channel; prevGreen holds its value before
                    // the step.
                    prevGreen = green;

                    if (green > step -1) {
                        green -= step;
                    } else {
                        green = 0;
                    }
                    //RB now change in proportion to green:
                    if (prevGreen != 0) {
                        delta = (red * (prevGreen - green)) / prevGreen;
                        if (delta == 0) {
                            delta = 1;
                        }
                        red -= delta;
                        if (red < 0) {
                            red = 0;
                        }
                    }
                    if (prevGreen != 0) {
                        delta = (blue * (prevGreen - green)) / prevGreen;
                        if (delta == 0) {
                            delta = 1;
                        }
                        blue -= delta;
                        if (blue < 0) {
                            blue = 0;
                        }
                    }
                }//g max
                if (maxChannel == 2) {//modify greatest channel = blue
                    // Same rule with blue as the picked channel; prevBlue holds its value before
                    // the step.
                    prevBlue = blue;
                    if (blue > step -1) {
                        blue -= step;
                    } else {
                        blue = 0;
                    }
                    //RG now change in proportion to blue:
                    if (prevBlue != 0) {
                        delta = (red * (prevBlue - blue)) / prevBlue;
                        if (delta == 0) {
                            delta = 1;
                        }
                        red -= delta;
                        if (red < 0) {
                            red = 0;
                        }
                    }
                    if (prevBlue != 0) {
                        delta = (green * (prevBlue - blue)) / prevBlue;
                        if (delta == 0) {
                            delta = 1;
                        }
                        green -= delta;
                        if (green < 0) {
                            green = 0;
                        }
                    }
                }//b max

        }
            repaint();
            serviceRepaints();
        }
        //3, 6, 9: increase
        if (keyCode == Canvas.KEY_NUM3 | keyCode == Canvas.KEY_NUM6 | keyCode == Canvas.KEY_NUM9) {
            if (repeating) {
                step = 10;
            } else { if (coarseStep){
                step=5;
            }else{
                step=1;
            }
                }
            // Unlinked: going past 255 jumps to 0 rather than wrapping by the remainder, so 252 +
            // 5 = 257 gives 0, not 2.
            if (!linked) {
            if (keyCode == Canvas.KEY_NUM3) {
                red += step;
                if (red > 0xff) {
                    red = 0;
                }

            }
            if (keyCode == Canvas.KEY_NUM6) {
                green += step;
                if (green > 0xff) {
                    green = 0;
                }
            }

            if (keyCode == Canvas.KEY_NUM9) {
                blue += step;
                if (blue > 0xff) {
                    blue = 0;
                }

            }
            } else {//linked
                //work on the inverted channels, then invert back

                red = 0xff-red;
                // Linked increase reuses the decrease on each channel's distance from 255. The
                // channel nearest 255 rises by the step, and the others rise in proportion toward
                // 255. Example: 55, 155, 205 inverts to 200, 100, 50, steps to 190, 95, 48, and
                // inverts back to 65, 160, 207.
                green = 0xff-green;
                blue = 0xff-blue;


                maxChannel = -1;
                if (red != 0) {
                    maxChannel = 0;
                }
                if (green > red & green != 0) {
                    maxChannel = 1;
                }
                if (blue > green & blue > red & blue != 0) {
                    maxChannel = 2;
                }


                if (maxChannel == 0) {//modify greatest channel = red
                    prevValue = red;

                    if (red > step -1) {
                        red -= step;
                    } else {
                        red = 0;
                    }
                    //GB now change in proportion to red:
                    if (prevValue != 0) {
                        delta = (green * (prevValue - red)) / prevValue;
                        if (delta == 0) {
                            delta = 1;
                        }
                        green -= delta;
                        if (green < 0) {
                            green = 0;
                        }

                    }
                    if (prevValue != 0) {
                        delta = (blue  * (prevValue - red)) / prevValue;
                        if (delta == 0) {
                            delta = 1;
                        }
                        blue -= delta;
                        if (blue < 0) {
                            blue = 0;
                        }
                    }
                }//r max
                if (maxChannel == 1) {//modify greatest channel = green
                    prevGreen = green;

                    if (green > step -1) {
                        green -= step;
                    } else {
                        green = 0;
                    }
                    //RB now change in proportion to green:
                    if (prevGreen != 0) {
                        delta = (red * (prevGreen - green)) / prevGreen;
                        if (delta == 0) {
                            delta = 1;
                        }
                        red -= delta;
                        if (red < 0) {
                            red = 0;
                        }
                    }
                    if (prevGreen != 0) {
                        delta = (blue * (prevGreen - green)) / prevGreen;
                        if (delta == 0) {
                            delta = 1;
                        }
                        blue -= delta;
                        if (blue < 0) {
                            blue = 0;
                        }
                    }
                }//g max
                if (maxChannel == 2) {//modify greatest channel = blue
                    prevBlue = blue;
                    if (blue > step -1) {
                        blue -= step;
                    } else {
                        blue = 0;
                    }
                    //RG now change in proportion to blue:
                    if (prevBlue != 0) {
                        delta = (red * (prevBlue - blue)) / prevBlue;
                        if (delta == 0) {
                            delta = 1;
                        }
                        red -= delta;
                        if (red < 0) {
                            red = 0;
                        }
                    }
                    if (prevBlue != 0) {
                        delta = (green * (prevBlue - blue)) / prevBlue;
                        if (delta == 0) {
                            delta = 1;
                        }
                        green -= delta;
                        if (green < 0) {
                            green = 0;
                        }
                    }
                }//b max
                // Inverting back gives values in 0 to 255 again, because the decrease clamped
                // every distance at 0 or above.
                red = 0xff-red;
                green = 0xff-green;
                blue = 0xff-blue;
            }//linked
            repaint();
            serviceRepaints();
        }
        //* average with the other color
        if (keyCode == Canvas.KEY_STAR) {
            // Averages with the passive color using integer division, which truncates: 10 and 21
            // give 15.
            linked = false;
            red = (red + otherRed) / 2;
            green = (green + otherGreen) / 2;
            blue = (blue + otherBlue) / 2;
            repaint();
            serviceRepaints();
        }

        //# toggle linked channels
        if (keyCode == Canvas.KEY_POUND) {
            // The change shows at once because paint picks its title text from linked.
            linked = !linked;
            repaint();
            serviceRepaints();
        }

        //swap active and passive color
        if (keyCode == AppState.keyFire) {
            // Swaps the working and passive colors using prevValue, prevGreen and prevBlue as
            // temporaries. Only the working fields change here; the palette or colorA and colorB
            // are written at a pane switch or on accept.
            prevValue = red;
            prevGreen = green;
            prevBlue = blue;
            red = otherRed;
            green = otherGreen;
            blue = otherBlue;
            otherRed = prevValue;
            otherGreen = prevGreen;
            otherBlue = prevBlue;
            repaint();
            serviceRepaints();
        }//reset active to passive color
        if (keyCode == AppState.keyMenu) {
            // Copies the passive color into the working one; the passive color stays as it is.
            red = otherRed;
            green = otherGreen;
            blue = otherBlue;
            repaint();
            serviceRepaints();
        }
        //gray out color
        if (keyCode == AppState.keyMode) {

            // Averages the three channels with truncation, so 10, 20 and 31 all become 20.
            red = (red + green + blue) / 3;
            green = red;
            blue = red;

            repaint();
            serviceRepaints();
        }
    }//kP()

    /**
     * Draws in a fixed order: keypad, title, the working color's large box and the passive color's
     * strip in the left third, then the numbers in the right two thirds and the soft-key labels.
     * It ends by setting repeatPending, which is what lets the next timer tick repeat the held
     * key.
     */
    protected void paint(Graphics g) {


        //fast repaint of the keypad only
        if (StartupCanvas.keypadOnly) {
            // The flag is cleared before drawing, so each request gives only one keypad-only
            // paint, and that paint returns before repeatPending is set.
            StartupCanvas.keypadOnly = false;
            PaintWidgets.drawKeypad(g);
            return;
        }


        /*
         * Resize events
         */
        if(AppState.lastWidth!=getWidth()|AppState.lastHeight!=getHeight()){           
            // This check runs before the keypad and the layout below, which take their sizes from
            // AppState.canvasWidth and canvasHeight rather than from getWidth and getHeight.
            AppState.resize(getWidth() ,getHeight());
        }
        PaintWidgets.drawKeypad(g);


        // Loads the two colors, from the two palette entries in indexed mode or from colorA and
        // colorB otherwise, with editingFirstPane deciding which becomes the working color. The
        // copies saved right after are what cancel restores and what accept compares against.
        if (firstPaint) {
            firstPaint = false;
            if (AppState.indexedMode) {//get the color from the palette
                if (ColorPickerCanvas.editingFirstPane) {
                    red = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3]);
                    green = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 1]);
                    blue = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 2]);

                    otherRed = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3]);
                    otherGreen = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 1]);
                    otherBlue = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 2]);
                } else {
                    red = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3]);
                    green = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 1]);
                    blue = AppState.unsigned(AppState.paletteData[secondSlotIndex * 3 + 2]);
                    otherRed = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3]);
                    otherGreen = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 1]);
                    otherBlue = AppState.unsigned(AppState.paletteData[firstSlotIndex * 3 + 2]);
                }
            } else {//single mode
                if (ColorPickerCanvas.editingFirstPane) {//we're editing first
                    red = (AppState.redof(AppState.colorA));
                    green = (AppState.greenof(AppState.colorA));
                    blue = (AppState.blueof(AppState.colorA));
                    otherRed = (AppState.redof(AppState.colorB));
                    otherGreen = (AppState.greenof(AppState.colorB));
                    otherBlue = (AppState.blueof(AppState.colorB));
                } else {//second pane active
                    red = (AppState.redof(AppState.colorB));
                    green = (AppState.greenof(AppState.colorB));
                    blue = (AppState.blueof(AppState.colorB));
                    otherRed = (AppState.redof(AppState.colorA));
                    otherGreen = (AppState.greenof(AppState.colorA));
                    otherBlue = (AppState.blueof(AppState.colorA));
                }



            }

            //save initial colors
            origRed = red;
            origGreen = green;
            origBlue = blue;
            origOtherRed = otherRed;
            origOtherGreen = otherGreen;
            origOtherBlue = otherBlue;
            firstSlotActive = ColorPickerCanvas.editingFirstPane;

        }//firstpaint



     // The title text differs between linked and unlinked mode.
     if (!linked)   {
         PaintWidgets.drawTitleBarIcon(g,  Strings.getString(345), ColorPickerCanvas.backgroundImage);
     }else{
         PaintWidgets.drawTitleBarIcon(g,  Strings.getString(641), ColorPickerCanvas.backgroundImage);
    }
        //colorful view box
       g.setColor(red, green, blue);
        // Working color box: it starts at x 5, one small-font line plus 7 px down, and is W/3 - 5
        // wide and H - 11 - 3.5 lines high. With W 240, H 320 and a 16 px font it covers x 5 to 79
        // and y 23 to 275.
        g.fillRect(5, 7+PaintWidgets.fontHeightSmall(), (AppState.canvasWidth / 3) - 5, AppState.canvasHeight - 4 - 7 - PaintWidgets.fontHeightSmall()*7/2); //top

        g.setColor(120, 120, 120);
       


        // The gray frame lies one pixel outside the box on every side: x 4 to 80 and y 22 to 276
        // in the same example.
        g.drawRect(4,6 + PaintWidgets.fontHeightSmall(),1+ (AppState.canvasWidth / 3) - 5, AppState.canvasHeight - 10  - PaintWidgets.fontHeightSmall()*7/2);
        g.setColor(otherRed, otherGreen, otherBlue);
        // Passive color strip, one line high, below the big box. In the same example it starts at
        // y 280 (7 + 16 + 320 - 11 - 52) and ends at 295, above the soft-key strip that starts at
        // 304.
        g.fillRect(5, 7+PaintWidgets.fontHeightSmall()+AppState.canvasHeight - 4 - 7 - PaintWidgets.fontHeightSmall()*13/4, (AppState.canvasWidth / 3) - 5, PaintWidgets.fontHeightSmall()); //bottom
        g.setColor(120, 120, 120);
       


        // The frame again lies one pixel outside the strip, y 279 to 296 in the example.
        g.drawRect(4, 6 + PaintWidgets.fontHeightSmall()+AppState.canvasHeight - 4 - 7 - PaintWidgets.fontHeightSmall()*13/4, 1+(AppState.canvasWidth / 3) - 5, 1+PaintWidgets.fontHeightSmall());

        // Only the steps 1 and 5 have a label; the step of 10 used during a repeat is not shown.
        stepLabel = "x1";
        if (coarseStep) {
            stepLabel = "x5";
        }

        // Euclidean RGB distance, multiplied by 10 and truncated so that / and % can print one
        // decimal. Differences of 3, 4 and 0 give 50, shown as 5.0; differences of 1, 1 and 0 give
        // 14 (from 14.14), shown as 1.4.
        distance = (int) (10 * Math.sqrt(Math.abs(red - otherRed) * Math.abs(red - otherRed) + Math.abs(green - otherGreen) * Math.abs(green - otherGreen) + Math.abs(blue - otherBlue) * Math.abs(blue - otherBlue)));//color distance times ten

        PaintWidgets.drawTextSmall(g, "R: " + Integer.toString(red), (AppState.canvasWidth / 3) + 5, 7+PaintWidgets.fontHeightSmall(),20,0,0,0,true);
        PaintWidgets.drawTextSmall(g, "G: " + Integer.toString(green), (AppState.canvasWidth / 3) + 5, 7 + PaintWidgets.fontHeightSmall()*2 ,20,0,0,0,true);
        PaintWidgets.drawTextSmall(g, "B: " + Integer.toString(blue), (AppState.canvasWidth / 3) + 5, 7 + PaintWidgets.fontHeightSmall() * 3,20,0,0,0,true);
        PaintWidgets.drawTextSmall(g, stepLabel + "; D=" + distance / 10 + "." + distance % 10,(AppState.canvasWidth / 3) + 5, AppState.canvasHeight - 5 - PaintWidgets.fontHeightSmall()*5/2,36,0,0,0,true);
        // The passive color's values are printed beside its strip, one pixel below the strip's top
        // edge.
        PaintWidgets.drawTextSmall(g, Integer.toString(otherRed) + ";" + Integer.toString(otherGreen) + ";" + Integer.toString(otherBlue), (AppState.canvasWidth / 3) + 5, 8+PaintWidgets.fontHeightSmall()+AppState.canvasHeight - 4 - 7 - PaintWidgets.fontHeightSmall()*13/4,20,0,0,0,true);

        //center key label depends on the edited pane:
        if (AppState.indexedMode) {//dual
            // The middle soft-key label shows which pane is being edited; in both modes the same
            // three labels are drawn.
            if (ColorPickerCanvas.editingFirstPane) {
             label =  Strings.getString(198);

            } else {
           label =  Strings.getString(199);

            }

            PaintWidgets.drawSoftKeysThree(g, Strings.getString(190), true, label, true,  Strings.getString(15), true);
        } else {//single
            if (ColorPickerCanvas.editingFirstPane) {
           label =  Strings.getString(198);

            } else {label =  Strings.getString(199);

            }
            PaintWidgets.drawSoftKeysThree(g, Strings.getString(190), true, label, true, Strings.getString(15), true);
        }//dual


        //to accelerate by repetition:
        repeatPending = true;

    }//p()

    //repeats the held key after each paint
    static class KeyRepeatTask extends TimerTask {

        /**
         * Canvas whose keyPressed the task calls; the key and the flags it reads are the outer
         * class's statics.
         */
        private final ColorCanvas owner;

        KeyRepeatTask(ColorCanvas owner) {
            this.owner = owner;
        }

        /**
         * Runs on the Timer's own thread every 150 ms. A tick does nothing until a paint has set
         * repeatPending; it then clears the flag, counts the tick and presses the static keyCode.
         * A press that repaints sets the flag again for the next tick.
         */
        public void run() {
            if (repeatPending) {
                repeatPending = false;
                repeatCount++;
                // While PaintWidgets.gridVisible is true, ticks with repeatCount from 1 to
                // extraPadding - 1 put the flag back without pressing, which delays the repeat.
                // With extraPadding 3, ticks 1 and 2 are skipped and tick 3 presses.
                if ((PaintWidgets.gridVisible & (repeatCount > 0) & (repeatCount < StartupCanvas.extraPadding))) {
                    //keep going
                    repeatPending = true;
                    return;
                }
                owner.keyPressed(keyCode);

            }
        }//run()
    }//extending TimerTask
}
