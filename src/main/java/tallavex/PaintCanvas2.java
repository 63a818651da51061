/*
 * Shows a full-screen canvas for placing a text string over the picture held in
 * AppState.canvasImage. Key presses and taps move an insertion point and change font, style,
 * alignment, spacing and zoom, then request a repaint. paint resets the shared static state when
 * needsInit is set, scrolls the image so the point stays in view, and draws the image, the text, a
 * HUD and the keypad. Holding a key starts a Timer whose RepeatTask calls keyPressed again, but
 * only after paint has set tickPending, so repeats are paced by finished frames. The soft keys and
 * key 0 hand control back to TallaVex.editor through flags in AppState.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class PaintCanvas2 extends Canvas implements CommandListener {

static int textOffsetX;

static int textOffsetY;

/**
 * Chooses which of paint's two reset paths runs, and is forced true whenever the canvas hands
 * control back to the editor.
 */
static boolean selectMode;

static boolean keyHeld = false;

/**
 * Pixels the insertion point moves per cursor-key press, from 1 up to 20 while a key repeats.
 */
static int moveStep;

static int charSpacing = 0;

static int lineSpacing = 0;

static boolean needsInit = true;

static boolean showHud = true;

static Image offscreenImage;

static int clampedX;

static int clampedY;

static int scrollX;

static int scrollY;

/**
 * Insertion point in screen coordinates; adding scrollX and scrollY gives the image coordinate
 * shown in the HUD.
 */
static int contentX;

static int contentY;

static int hAlign;

static int vAlign;

static int fontFace;

static int fontStyle;

static int fontSize;

static int colorTemp;

static int toolbarHeight;

static int visibleHeight;

/**
 * Visible image size, the smaller of the image size and the canvas size, used as the limit when
 * scrolling.
 */
static int visibleWidth;

static int holdTicks = 0;

/**
 * Bold, italic and underline switches; fontStyle is rebuilt from them on every non-soft key press.
 */
static boolean toggleOne;

static boolean toggleTwo;

static boolean toggleThree;

static int zoomLevel = 1;

static boolean sessionFlag = false;
	
// Glyph count of the bitmap font the editor loaded, 0 when none is loaded.
static int fontIndex = 0;
	
static String text = "";
	
static TextBox textBox;
	
String label;
	
static Displayable previousScreen;
	
static boolean readOnly = false;
	
Timer repeatTimer;
	
RepeatTask repeatTask;
	
static int repeatKey = 0;
	
/**
 * Set at the end of each paint and cleared by RepeatTask, so each timer repeat waits for a drawn
 * frame.
 */
static boolean tickPending = false;
	
static boolean repeating = false;
	
/**
 * Timer ticks since the current hold began; drives both the initial repeat delay and the move
 * acceleration.
 */
static int repeatCount;
	
public PaintCanvas2 () {
		
try {
this.setFullScreenMode(true);
} catch (Exception ignored) {
// unsupported feature, ignore
}
		
try {
init();
} catch (Exception ex) {
ex.printStackTrace();
}
		
}
	
private void init () throws Exception {
		
// Makes the first paint reset fonts, alignment and the insertion point before anything is drawn.
needsInit = true;
this.setCommandListener(this);
		
}
	
public void commandAction ( final Command cmd, final Displayable screen ) {
		
}
	
/**
 * Timer task that replays the held key on the canvas that created it.
 */
static class RepeatTask extends TimerTask {
		
private final PaintCanvas2 owner;
		
RepeatTask ( final PaintCanvas2 originCanvas ) {
			
this.owner = originCanvas;
			
}
		
public void run () {
			
// A tick arriving before paint has finished the previous frame does nothing, so repeats never
// outrun drawing.
if ( tickPending ) {
				
tickPending = false;
repeatCount += 1;
// skip the first ticks until the repeat delay has passed
if ( PaintWidgets.gridVisible & repeatCount > 0 & repeatCount < StartupCanvas.extraPadding ) {
					
// Re-arms the flag so the next tick is counted even though no frame was drawn in between.
tickPending = true;
return;
					
}
this.owner.keyPressed(repeatKey);
				
}
			
}
		
}
	
public void keyRepeated ( final int keyCode ) {
		
// Only the first repeat event of a hold starts a timer; later events are ignored until keyReleased
// clears repeating.
if ( !repeating ) {
			
repeatKey = keyCode;
// hold
repeating = true;
repeatTimer = new Timer();
repeatTask = new PaintCanvas2.RepeatTask(this);
repeatCount = 0;
// The key acts once at once, and the timer adds further presses while it is held.
this.keyPressed(repeatKey);
			
repeatTimer.schedule(repeatTask, 100L, 100L);
// then every 100 ms after a 100 ms delay
			
}
		
}
	
public void pointerReleased ( final int x, final int y ) {
		
// Any touch release ends a repeat, because keyReleased stops the timer whatever code it gets.
this.keyReleased(PaintWidgets.keyFromPoint(x, y));
if ( PaintWidgets.keyFromPoint(x, y) == 2000000 ) {
			
// Makes the next paint draw only the keypad and then clear the flag.
StartupCanvas.keypadOnly = true;
this.repaint();
this.serviceRepaints();
			
}
		
}
	
public void pointerPressed ( final int x, final int y ) {
		
final int key = PaintWidgets.keyFromPoint(x, y);
// Soft keys and key 0 act once per tap; every other touched key goes through keyRepeated so
// holding a finger on it repeats.
if ( ((key != AppState.leftSoftKey ? 1 : 0) & (key != AppState.rightSoftKey ? 1 : 0) & (key != Canvas.KEY_NUM0 ? 1 : 0)) != 0 ) {
			
this.keyRepeated(key);
			
} else {
			
this.keyPressed(key);
			
}
// Taps on the bottom strip, one small-font line high, also act as soft keys: with a 240 pixel wide
// canvas, x below 96 is left, above 192 is right, and the rest is middle.
if ( ((x < AppState.canvasWidth ? 1 : 0) & (y < AppState.canvasHeight ? 1 : 0)) != 0 ) {
			
final int barTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
if ( ((y >= barTop ? 1 : 0) & (x < 2 * AppState.canvasWidth / 5 ? 1 : 0)) != 0 ) {
				
// left soft key area
this.keyPressed(AppState.leftSoftKey);
this.keyReleased(AppState.leftSoftKey);
			
} else if ( ((y >= barTop ? 1 : 0) & (x > 4 * AppState.canvasWidth / 5 ? 1 : 0)) != 0 ) {
				
// right soft key area
this.keyPressed(AppState.rightSoftKey);
this.keyReleased(AppState.rightSoftKey);
			
} else if ( y >= barTop ) {
				
// middle area
this.keyPressed(AppState.middleSoftKey);
this.keyReleased(AppState.middleSoftKey);
			
}
			
}
		
}
	
public void keyPressed ( final int keyCode ) {
		
// The middle soft key only flips the HUD; it falls through the checks below without matching
// either branch.
if ( keyCode == AppState.middleSoftKey ) {
			
// toggle hud
showHud = !showHud;
this.repaint();
this.serviceRepaints();
			
}
		
if ( ((keyCode == AppState.leftSoftKey ? 1 : 0) | (keyCode == AppState.rightSoftKey ? 1 : 0)) != 0 ) {
			
// The left soft key returns to the editor in both modes; the repeat timer is stopped first.
if ( keyCode == AppState.leftSoftKey ) {
				
// left softkey
this.keyReleased(2000000);
selectMode = true;
AppState.dirty = true;
AppState.pendingAction = "";
AppState.showScreen(TallaVex.editor);
return;
				
}
if ( !readOnly ) {
				
if ( keyCode == AppState.rightSoftKey ) {
					
// right softkey
this.keyReleased(2000000);
// Passes the current selectMode to the editor before selectMode is forced true.
AppState.isAntialias = selectMode;
selectMode = true;
AppState.dirty = true;
AppState.isCropping = true;
AppState.pendingAction = "";
AppState.showScreen(TallaVex.editor);
return;
					
}
				
} else if ( keyCode == AppState.rightSoftKey ) {
				
// right softkey in read-only mode
this.keyReleased(2000000);
AppState.menuLabel = "Выбрали стиль";
AppState.pendingAction = "";
AppState.showScreen(TallaVex.editor);
return;
				
}
			
} else {
			
// fontStyle starts from plain each press so it always matches the toggles; with a bitmap font in
// edit mode only bold can be set.
fontStyle = 0;
if ( keyCode == Canvas.KEY_NUM1 ) {
				
// toggle bold
toggleOne = !toggleOne;
				
}
if ( toggleOne ) {
				
fontStyle += Font.STYLE_BOLD;
				
}
// Keys 2 to 6 choose style and face with the system font, or zoom, spacing and line spacing when a
// bitmap font is drawn.
if ( !BitmapFont.loaded | readOnly ) {
				
if ( keyCode == Canvas.KEY_NUM2 ) {
					
// toggle italic
toggleTwo = !toggleTwo;
					
}
if ( toggleTwo ) {
					
fontStyle += Font.STYLE_ITALIC;
					
}
if ( keyCode == Canvas.KEY_NUM3 ) {
					
// toggle underline
toggleThree = !toggleThree;
					
}
if ( toggleThree ) {
					
fontStyle += Font.STYLE_UNDERLINED;
					
}
if ( keyCode == Canvas.KEY_NUM4 ) {
					
// change font
fontFace = Font.FACE_SYSTEM;
					
}
if ( keyCode == Canvas.KEY_NUM5 ) {
					
// change font
fontFace = Font.FACE_MONOSPACE;
					
}
if ( keyCode == Canvas.KEY_NUM6 ) {
					
// change font
fontFace = Font.FACE_PROPORTIONAL;
					
}
				
} else {
				
if ( keyCode == Canvas.KEY_NUM2 ) {
					
// change zoom
zoomLevel += 1;
// Zoom cycles 1, 2, 3, 4, 5 and back to 1.
if ( zoomLevel > 5 ) {
						
zoomLevel = 1;
						
}
					
}
if ( keyCode == Canvas.KEY_NUM6 ) {
					
// change leading
lineSpacing += 1;
					
}
if ( keyCode == Canvas.KEY_NUM4 ) {
					
// change spacing
charSpacing -= 1;
					
}
if ( keyCode == Canvas.KEY_NUM5 ) {
					
// change spacing
charSpacing += 1;
					
}
if ( keyCode == Canvas.KEY_NUM3 ) {
					
// change leading
lineSpacing -= 1;
					
}
				
}
if ( keyCode == Canvas.KEY_NUM7 ) {
				
// change font size
if ( fontSize == Font.SIZE_SMALL ) {
					
fontSize = Font.SIZE_MEDIUM;
					
} else if ( fontSize == Font.SIZE_MEDIUM ) {
					
fontSize = Font.SIZE_LARGE;
					
} else if ( fontSize == Font.SIZE_LARGE ) {
					
fontSize = Font.SIZE_SMALL;
					
}
				
}
if ( keyHeld ) {
				
holdTicks += 1;
				
} else {
				
holdTicks = 0;
				
}
// While repeating, the step grows by one for every three ticks past extraPadding; integer division
// makes it 1 until then, and the lower clamp covers larger negative differences.
if ( repeating ) {
				
// hold to accelerate
moveStep = (repeatCount - StartupCanvas.extraPadding) / 3 + 1;
if ( moveStep < 1 ) {
					
moveStep = 1;
					
}
// At the cap the count is reset to 60 so later ticks keep the step near the top.
if ( moveStep > 20 ) {
					
moveStep = 20;
repeatCount = 60;
					
}
				
} else {
				
// nudge
moveStep = 1;
				
}
// In read-only mode the point, alignment and key 0 are locked; the press only redraws.
if ( !readOnly ) {
				
if ( keyCode == AppState.keyLoad ) {
					
// cursor keys
contentY -= moveStep;
					
}
if ( keyCode == AppState.keyPick ) {
					
// cursor keys
contentY += moveStep;
					
}
if ( keyCode == AppState.keyDown ) {
					
// cursor keys
contentX -= moveStep;
					
}
if ( keyCode == AppState.keyLeft ) {
					
// cursor keys
contentX += moveStep;
					
}
if ( keyCode == Canvas.KEY_NUM8 ) {
					
// change horizontal alignment
if ( hAlign == Graphics.RIGHT ) {
						
hAlign = Graphics.LEFT;
						
} else {
						
if ( hAlign == Graphics.HCENTER ) {
							
hAlign = Graphics.RIGHT;
							
}
if ( hAlign == Graphics.LEFT ) {
							
hAlign = Graphics.HCENTER;
							
}
						
}
					
}
if ( keyCode == Canvas.KEY_NUM9 ) {
					
// change vertical alignment
if ( vAlign == Graphics.TOP ) {
						
vAlign = Graphics.BOTTOM;
						
} else {
						
vAlign = Graphics.TOP;
						
}
					
}
				
// Key 0 returns to the editor only when selectMode is set, asking for a flush when
// StartupCanvas.introTapped is true.
if ( keyCode == Canvas.KEY_NUM0 & selectMode ) {
					
this.keyReleased(2000000);
AppState.menuLabel = "tt";
if ( StartupCanvas.introTapped ) {
						
AppState.pendingAction = "flush";
						
}
AppState.dirty = true;
AppState.showScreen(TallaVex.editor);
return;
					
}
						
this.repaint();
this.serviceRepaints();

			} else {
				this.repaint();
				this.serviceRepaints();

			}
			
}
		
}
	
public void keyReleased ( final int keyCode ) {
		
// Always stops repeating, which is why the soft-key paths call it before switching screens.
keyHeld = false;
// always stop
if ( repeating ) {
			
// release
try {
repeatTimer.cancel();
} catch ( final Exception ignored ) {
}
repeatTimer = null;
repeating = false;
			
}
		
}
	
protected void paint ( final Graphics g ) {
		
if ( StartupCanvas.keypadOnly ) {
			
StartupCanvas.keypadOnly = false;
PaintWidgets.drawKeypad(g);
return;
			
}
// A changed canvas size updates AppState and forces a full reset on this frame.
if ( ((AppState.lastWidth != this.getWidth() ? 1 : 0) | (AppState.lastHeight != this.getHeight() ? 1 : 0)) != 0 ) {
			
// screen size changed
AppState.resize(this.getWidth(), this.getHeight());
needsInit = true;
			
}
// The first reset path, taken when selectMode is false, also copies the picture into
// offscreenImage; it clears needsInit so the second path is skipped.
if ( !selectMode & needsInit ) {
			
needsInit = false;
toolbarHeight = PaintWidgets.fontHeightSmall();
contentX = AppState.viewOffsetX + AppState.anchorX3;
contentY = AppState.cursorY + AppState.anchorY3;
scrollX = 0;
scrollY = 0;
hAlign = Graphics.LEFT;
vAlign = Graphics.TOP;
fontFace = Font.FACE_SYSTEM;
fontStyle = Font.STYLE_PLAIN;
fontSize = Font.SIZE_SMALL;
toggleOne = false;
toggleTwo = false;
toggleThree = false;
offscreenImage = Image.createImage(AppState.gridWidth, AppState.gridHeight);
offscreenImage.getGraphics().drawImage(AppState.canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
// Uses the image width when it is no wider than the canvas: a 300 pixel image on a 240 pixel
// canvas gives 240.
if ( AppState.gridWidth < AppState.canvasWidth + 1 ) {
				
visibleWidth = AppState.gridWidth;
				
} else {
				
visibleWidth = AppState.canvasWidth;
				
}
if ( AppState.gridHeight < AppState.canvasHeight + 1 ) {
				
visibleHeight = AppState.gridHeight;
				
} else {
				
visibleHeight = AppState.canvasHeight;
				
}
			
}
// The second reset path runs when selectMode is set; in read-only mode it centres the point and
// the text.
if ( needsInit ) {
			
// reinit
needsInit = false;
toolbarHeight = PaintWidgets.fontHeightSmall();
if ( !readOnly ) {
				
contentX = AppState.viewOffsetX + AppState.anchorX3;
contentY = AppState.cursorY + AppState.anchorY3;
				
} else {
				
contentX = AppState.canvasWidth / 2;
contentY = AppState.canvasHeight / 2;
				
}
scrollX = 0;
scrollY = 0;
if ( !readOnly ) {
				
hAlign = Graphics.LEFT;
vAlign = Graphics.TOP;
				
} else {
				
hAlign = Graphics.HCENTER;
vAlign = Graphics.TOP;
				
}
fontFace = Font.FACE_SYSTEM;
fontStyle = Font.STYLE_PLAIN;
fontSize = Font.SIZE_SMALL;
toggleOne = false;
toggleTwo = false;
toggleThree = false;
if ( AppState.gridWidth < AppState.canvasWidth + 1 ) {
				
visibleWidth = AppState.gridWidth;
				
} else {
				
visibleWidth = AppState.canvasWidth;
				
}
if ( AppState.gridHeight < AppState.canvasHeight + 1 ) {
				
visibleHeight = AppState.gridHeight;
				
} else {
				
visibleHeight = AppState.canvasHeight;
				
}
			
}
if ( !needsInit ) {
			
// keep the cursor on screen by scrolling the image
clampedX = contentX;
clampedY = contentY;
// Moves the image instead of the point while the image can still scroll: scrollX 10 and contentX
// -3 become scrollX 7 and contentX 0.
if ( clampedX < 0 && scrollX + clampedX >= 0 ) {
				
scrollX += clampedX;
clampedX = 0;
				
}
// Past the right edge the excess becomes scroll: visibleWidth 240, scrollX 0, contentX 245 and a
// 300 wide image give scrollX 6 and contentX 239. A point beyond the image edge keeps its value.
if ( clampedX > visibleWidth - 1 && clampedX <= AppState.gridWidth - 1 - scrollX ) {
				
scrollX = scrollX + clampedX - (visibleWidth - 1);
clampedX = visibleWidth - 1;
				
}
if ( clampedY < 0 && scrollY + clampedY >= 0 ) {
				
scrollY += clampedY;
clampedY = 0;
				
}
if ( clampedY > visibleHeight - 1 && clampedY <= AppState.gridHeight - 1 - scrollY ) {
				
scrollY = scrollY + clampedY - (visibleHeight - 1);
clampedY = visibleHeight - 1;
				
}
contentX = clampedX;
contentY = clampedY;
if ( !readOnly ) {
				
g.setColor(196, 196, 196);
g.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight);
				
// image background
g.clipRect(0 - scrollX, 0 - scrollY, AppState.gridWidth, AppState.gridHeight);
g.drawImage(AppState.canvasImage, 0 - scrollX, 0 - scrollY, Graphics.TOP | Graphics.LEFT);
AppState.drawOverlay(g, 0 - scrollX, 0 - scrollY, AppState.gridWidth, AppState.gridHeight, scrollX, scrollY, 1);
			} else {
				
g.setColor(255, 255, 255);
g.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight);
				
}
g.setClip(0, 0, AppState.canvasWidth, AppState.canvasHeight);
if ( !readOnly ) {
				
g.setColor(AppState.paletteToRgb(AppState.colorA));
			} else {
				
g.setColor(0, 0, 0);
				
}
g.setFont(Font.getFont(fontFace, fontStyle, fontSize));
if ( !readOnly ) {
				
// Text is clipped to the AppState region, shifted by the same scroll as the image.
g.clipRect(AppState.pivotX - scrollX, AppState.pivotY - scrollY, AppState.regionWidth, AppState.regionHeight);
				
}
if ( !BitmapFont.loaded | readOnly ) {
				
// The anchor combines both alignments with AppState.toolIndex.
g.drawString(text, contentX, contentY, hAlign | vAlign | AppState.toolIndex);
				
} else {
				
textOffsetX = 0;
textOffsetY = 0;
if ( hAlign == Graphics.HCENTER ) {
					
// Bitmap text is positioned by hand: a measured width of 40, five characters and spacing 2 give an
// offset of -(40 + 8) / 2 = -24.
textOffsetX = -1 * (BitmapFont.measureWidthDoubled(text, (fontStyle & Font.STYLE_BOLD) != 0, selectMode, toggleTwo) + (text.length() - 1) * charSpacing) / 2;
					
}
if ( hAlign == Graphics.RIGHT ) {
					
textOffsetX = -1 * (BitmapFont.measureWidthDoubled(text, (fontStyle & Font.STYLE_BOLD) != 0, selectMode, toggleTwo) + (text.length() - 1) * charSpacing);
					
}
if ( vAlign == Graphics.BOTTOM ) {
					
// Bottom alignment lifts the text by one glyph height.
textOffsetY = -1 * BitmapFont.glyphHeight;
					
}
BitmapFont.drawText(g, text, contentX + textOffsetX, contentY + textOffsetY, (fontStyle & Font.STYLE_BOLD) != 0, charSpacing, lineSpacing, zoomLevel, selectMode);
				
}
if ( !readOnly ) {
				
g.setClip(0, 0, AppState.canvasWidth, AppState.canvasHeight);
				
}
// The HUD shows the mode title, the image coordinate of the point and the current settings,
// stacked one small-font line apart from y 17.
if ( showHud ) {
				
// hud
if ( !readOnly ) {
					
if ( selectMode ) {
						
PaintWidgets.drawTextSmall(g, Strings.getString(291), AppState.canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
						
} else {
						
PaintWidgets.drawTextSmall(g, Strings.getString(292), AppState.canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
						
}
					
} else {
					
PaintWidgets.drawTextSmall(g, Strings.getString(593), AppState.canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
					
}
if ( !readOnly ) {
					
PaintWidgets.drawTextSmall(g, (Integer.toString(contentX + scrollX)) + ";" + Integer.toString(contentY + scrollY), AppState.canvasWidth - 5, 17, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
					
}
if ( !BitmapFont.loaded | readOnly ) {
					
// style toggles
if ( toggleThree ) {
						
// Active toggles are drawn in black, inactive ones in grey 128.
colorTemp = 0;
						
} else {
						
colorTemp = 128;
						
}
// Style indicators stand in columns one "W" width apart from the right edge.
PaintWidgets.drawTextSmall(g, Strings.getString(293), AppState.canvasWidth - PaintWidgets.stringWidthSmall("W"), 17 + toolbarHeight, Graphics.TOP | Graphics.HCENTER, colorTemp, colorTemp, colorTemp, toggleThree);
if ( toggleTwo ) {
						
colorTemp = 0;
						
} else {
						
colorTemp = 128;
						
}
PaintWidgets.drawTextSmall(g, Strings.getString(294), AppState.canvasWidth - PaintWidgets.stringWidthSmall("W") * 2, 17 + toolbarHeight, Graphics.TOP | Graphics.HCENTER, colorTemp, colorTemp, colorTemp, toggleTwo);
} else {
					
// zoom
colorTemp = 0;
PaintWidgets.drawTextSmall(g, "x" + String.valueOf(zoomLevel), AppState.canvasWidth - 2, 17 + toolbarHeight, Graphics.TOP | Graphics.RIGHT, colorTemp, colorTemp, colorTemp, toggleTwo);
					
				}
if ( toggleOne ) {
					
colorTemp = 0;
					
} else {
					
colorTemp = 128;
					
}
PaintWidgets.drawTextSmall(g, Strings.getString(295), AppState.canvasWidth - PaintWidgets.stringWidthSmall("W") * 3, 17 + toolbarHeight, Graphics.TOP | Graphics.HCENTER, colorTemp, colorTemp, colorTemp, toggleOne);
if ( !BitmapFont.loaded | readOnly ) {
					
// font face
if ( fontFace == Font.FACE_SYSTEM ) {
						
label = Strings.getString(296);
						
}
if ( fontFace == Font.FACE_MONOSPACE ) {
						
label = Strings.getString(297);
						
}
if ( fontFace == Font.FACE_PROPORTIONAL ) {
						
label = Strings.getString(298);
						
}
PaintWidgets.drawTextSmall(g, label, AppState.canvasWidth - 5, 17 + toolbarHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
} else {
					
// spacing
PaintWidgets.drawTextSmall(g, (Integer.toString(charSpacing)) + " " + Integer.toString(lineSpacing), AppState.canvasWidth - 5, 17 + toolbarHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
					
}
if ( !BitmapFont.loaded | readOnly ) {
					
// font size
if ( fontSize == Font.SIZE_SMALL ) {
						
label = Strings.getString(299);
						
}
if ( fontSize == Font.SIZE_MEDIUM ) {
						
label = Strings.getString(300);
						
}
if ( fontSize == Font.SIZE_LARGE ) {
						
label = Strings.getString(301);
						
}
PaintWidgets.drawTextSmall(g, label, AppState.canvasWidth - 5, 17 + toolbarHeight * 3, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
					
}
// Builds the alignment label from one horizontal and one vertical part.
label = "";
if ( !readOnly ) {
					
// alignment
if ( hAlign == Graphics.LEFT ) {
						
label += Strings.getString(302);
						
}
if ( hAlign == Graphics.HCENTER ) {
						
label += Strings.getString(303);
						
}
if ( hAlign == Graphics.RIGHT ) {
						
label += Strings.getString(304);
						
}
				
if ( vAlign == Graphics.TOP ) {
					
label += Strings.getString(305);
					
}
if ( vAlign == Graphics.BOTTOM ) {
					
label += Strings.getString(306);
					
}
PaintWidgets.drawTextSmall(g, label, AppState.canvasWidth - 5, 17 + toolbarHeight * 4, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				
}
// soft key labels
PaintWidgets.drawSoftKeysLit(g, Strings.getString(14), true, Strings.getString(15), true);
}
			
}
// The keypad is drawn on every full frame, after which the repeat timer may fire again.
PaintWidgets.drawKeypad(g);
tickPending = true;
		
}
	
}
