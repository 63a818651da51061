/*
 * Shows a full-screen 5×3 grid of 15 icons for one of three categories picked by the static
 * category field, lets the user move a highlight over the cells, and either commits the
 * highlighted cell or opens help for it. paint sets the grid layout from canvasWidth and
 * canvasHeight, cuts one icon per cell out of a 5×3 icon sheet, and finally frames the highlighted
 * cell after fading the frame of the previously highlighted one. keyPressed moves selected with
 * wrap-around, opens HelpScreen on 0, or copies the choice into ColorModel and shows
 * TallaVex.mainCanvas. The pointer handlers turn taps into cells and key presses. Most state is
 * static, so the selection, category and layout carry over to a new instance, while needsRedraw
 * belongs to each instance and forces that instance's first paint to draw everything.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToolGridCanvas extends Canvas implements CommandListener {
        
        /**
         * No method here assigns these; paint and the pointer handlers read them as the area the
         * grid spans and as the full clip restored after each icon.
         */
        static int canvasWidth, canvasHeight;
        
        /**
         * Grid pitch, recomputed on each full draw as a fifth of the width less 5 pixels and a
         * third of the height between the two bars; e.g. 240×320 with 20-pixel bars gives 47 and
         * 93.
         */
        static int cellWidth, cellHeight;
        /**
         * Centre of the top-left cell; icons and frames sit at this centre minus half the icon
         * size, plus column and row times the pitch.
         */
        static int gridX, gridY;
        /**
         * selected is the highlighted cell 0..14, numbered row by row (column = selected % 5, row
         * = selected / 5); previousSelected is the cell whose frame is faded on the next paint;
         * index is the paint loop counter; category picks the icon sheet, header image, label row
         * and the ColorModel fields a commit writes.
         */
        static int selected, previousSelected, index, category;
        
        /**
         * Header titles indexed [Strings.language][category][cell], the first block Russian and
         * the second English, with 15 labels per category in grid-cell order.
         */
        static String[][][] labelTable = {{
                {"Карандаш", "Кисть", "Инвертор", "Заливка", "Заливка 2", "Линия", "Эллипс", "Круг", "Эллипс 2", "Круг 2", "Рамка", "Кывадрат", "Полилиния", "Треугольник", "Текст"},
                {"Uni-палитра", "Сглаживание", "Огранка", "Градиент", "Цветность", "Контраст", "Яркость", "Цвет", "Гамма", "Доп.эффекты", "Сканлайн 2x", "3D", "Обрисовка", "Тень", "Свечение"},
                {"Выделить", "Снять выд-ние", "Вырезать", "Копировать", "Вставить", "Очистить", "Закрасить", "Обратить всё", "Обратить", "Спецвставка", "Сдвиг", "Дубликат", "Мозаика", "Отразить", "Повернуть"}
        },{
                {"Pen", "Brush", "Invertor", "Fill", "Fill 2", "Line", "Circle", "Fill circle", "Circle 2", "Fill circle 2", "Frame", "Fill frame", "Polyline", "Triangle", "Text"},
                {"Uni-palette", "Blur", "Bevel", "Gradient", "Colorizer", "Contrast", "Brightness", "Color", "Gamma", "Add.effs", "Scanline 2x", "3D", "Stroke", "Shadow", "Glow"},
                {"Select", "Deselect", "Cut", "Copy", "Paste", "Clear sel", "Fill sel", "Invert all", "Invert", "SuperPaste", "Shift", "Duplicate", "Tile", "Mirror", "Rotate"}
        }};
        
        /**
         * Cleared by the first full draw and set again only when paint sees a size change.
         */
        boolean needsRedraw = true;
        /**
         * One header image per category; every header call indexes it by category.
         */
        static Image[] headerImages = new Image[3];
        
        /**
         * Chosen in paint and only ever set to true there; while true, icons use the size taken
         * from the sheet width instead of 16 pixels.
         */
        static boolean largeIcons = false;
        
	/**
	 * Any exception from setFullScreenMode is swallowed, so construction still succeeds on a
	 * device that refuses full-screen mode.
	 */
	public ToolGridCanvas() {
		try { setFullScreenMode(true); } catch (Exception e) {}
		try { setupListener(); } catch (Exception e) { e.printStackTrace(); }
	}
	
	private void setupListener() throws Exception {
		setCommandListener(this);
	}

	/**
	 * The canvas is its own CommandListener but ignores every command, so all input comes through
	 * keyPressed and the pointer methods.
	 */
	public void commandAction(Command com, Displayable dis) { }

	/**
	 * Order matters: background first, then header, soft keys and icons, and the selection frames
	 * last so they lie on top of the icons.
	 */
	protected void paint(Graphics g)
	{
		// A one-shot request from pointerReleased to paint only the background; the flag is
		// cleared before returning, so the next repaint draws the grid again.
		if (AppState.backgroundOnly) { AppState.backgroundOnly = false; PaintUtil.drawBackground(g); return; }
                
                // Bitwise | evaluates both comparisons; any difference from the size ColorModel
                // last recorded triggers resize and a full redraw.
                boolean b = ((ColorModel.lastWidth != getWidth())|(ColorModel.lastHeight != getHeight()));
                
                if (b) { ColorModel.resize(getWidth(), getHeight()); needsRedraw = true; }
                
		PaintUtil.drawBackground(g);
		
                // Sheets hold five icons per row, so the large icon edge is a fifth of the
                // selection sheet's width; the same size serves all three categories.
                final int iconLargeSize = ColorModel.selectionIcons[0].getWidth()/5, iconLargeHalfSize = iconLargeSize/2;
                
                // Runs on an instance's first paint or after a resize, and also loads selected
                // from the current category's ColorModel index so the highlight starts on the item
                // in use.
                if (needsRedraw) {
                    needsRedraw = false;
                    
                PaintUtil.drawHeader(g, "", headerImages[category]);
		PaintUtil.drawSoftKeys(g, Strings.get(190), true, Strings.get(240), true);
                // Anchor 33 is Graphics.BOTTOM|HCENTER, which centres the text on the bottom edge
                // of the screen.
                PaintUtil.drawColoredText(g, "0-?", ColorModel.screenWidth/2, ColorModel.screenHeight, 33, 0xFF, 0x00, 0x00,0xFF,0xFF,0xFF);
		
                cellWidth = (canvasWidth - (5))/5;
                cellHeight = (canvasHeight - (PaintUtil.barHeight()*2))/3;
                
                // For a 240×320 canvas with 20-pixel bars, gridX = 13 + 140/8 = 30, and gridY = 20
                // + 2 + 240/5 = 70 with large icons or 78 in the small branch, which adds 8.
                if (ColorModel.screenWidth>170 & ColorModel.largeIconsAllowed) {largeIcons = true; gridX = 13 + (canvasWidth - 100)/8; gridY = PaintUtil.barHeight() + 2 + (canvasHeight - 80)/5; }
                else {gridX = 13 + (canvasWidth - 100)/8; gridY = PaintUtil.barHeight() + 2 + 8 + (canvasHeight - 80)/5; }
                
                if (category==0) { for (index=0; index<15; index++)
                        { if (!largeIcons) {
                          // The clip is the target cell, and the sheet is drawn shifted by (pitch
                          // − 16) per column and row, so icon (col,row) at sheet offset (16·col,
                          // 16·row) lands in the clip; for cell 7 (column 2, row 1) the sheet x is
                          // gridX−8+2·(cellWidth−16), which puts sheet x 32 at the clip's left
                          // edge. Anchor 20 is TOP|LEFT, and because clipRect intersects with the
                          // current clip, setClip restores the full area after each icon.
                          g.clipRect(gridX-8 + (cellWidth * (index%5)), gridY-8 + (cellHeight * (index/5)), 16, 16);
                          g.drawImage(ColorModel.toolIcons[0], gridX-8 + ((cellWidth-16) * (index%5)), gridY-8 + ((cellHeight-16) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                          else { // large icon scalling
                          // Same cut-out with iconLargeSize in place of 16; here category 0 takes
                          // its large icons from toolIcons[1], while the other categories use
                          // index 0.
                          g.clipRect(gridX-iconLargeHalfSize + (cellWidth * (index%5)), gridY-iconLargeHalfSize + (cellHeight * (index/5)), iconLargeSize, iconLargeSize);
                          g.drawImage(ColorModel.toolIcons[1], gridX-iconLargeHalfSize + ((cellWidth-iconLargeSize) * (index%5)), gridY-iconLargeHalfSize + ((cellHeight-iconLargeSize) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                        }selected = ColorModel.toolIndex;} // редактор фигур
                if (category==1) { for (index=0; index<15; index++)
                        { if (!largeIcons) {
                          g.clipRect(gridX-8 + (cellWidth * (index%5)), gridY-8 + (cellHeight * (index/5)), 16, 16);
                          g.drawImage(ColorModel.effectIcons[0], gridX-8 + ((cellWidth-16) * (index%5)), gridY-8 + ((cellHeight-16) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                          else { // large icon scalling
                          g.clipRect(gridX-iconLargeHalfSize + (cellWidth * (index%5)), gridY-iconLargeHalfSize + (cellHeight * (index/5)), iconLargeSize, iconLargeSize);
                          g.drawImage(ColorModel.effectIcons[0], gridX-iconLargeHalfSize + ((cellWidth-iconLargeSize) * (index%5)), gridY-iconLargeHalfSize + ((cellHeight-iconLargeSize) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                        }selected = ColorModel.effectIndex;}
                if (category==2) { for (index=0; index<15; index++)
                        { if (!largeIcons) {
                          g.clipRect(gridX-8 + (cellWidth * (index%5)), gridY-8 + (cellHeight * (index/5)), 16, 16);
                          g.drawImage(ColorModel.selectionIcons[0], gridX-8 + ((cellWidth-16) * (index%5)), gridY-8 + ((cellHeight-16) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                          else { // large icon scalling
                          g.clipRect(gridX-iconLargeHalfSize + (cellWidth * (index%5)), gridY-iconLargeHalfSize + (cellHeight * (index/5)), iconLargeSize, iconLargeSize);
                          g.drawImage(ColorModel.selectionIcons[0], gridX-iconLargeHalfSize + ((cellWidth-iconLargeSize) * (index%5)), gridY-iconLargeHalfSize + ((cellHeight-iconLargeSize) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                        }selected = ColorModel.selectionIndex;}
                // Both now name the same cell, so on this paint the fade step below draws over the
                // current cell before the coloured frame.
                previousSelected = selected;
                }
                // пересоздание icoset в том числе тут
                if ((AppState.platform == "-=Sony Ericsson=-")|(AppState.platform == "-=Android=-")) {
                // For these two platform strings the header, soft keys and the whole grid are
                // drawn again on every paint, with the header now titled by the highlighted cell's
                // label.
                PaintUtil.drawHeader(g, labelTable[Strings.language][category][selected], headerImages[category]);
		PaintUtil.drawSoftKeys(g, Strings.get(190), true, Strings.get(240), true);
                PaintUtil.drawColoredText(g, "0-?", ColorModel.screenWidth/2, ColorModel.screenHeight, 33, 0xFF, 0x00, 0x00,0xFF,0xFF,0xFF);
                
                cellWidth = (canvasWidth - (5))/5;
                cellHeight = (canvasHeight - (PaintUtil.barHeight()*2))/3;
                
                if (ColorModel.screenWidth>170 & ColorModel.largeIconsAllowed) {largeIcons = true; gridX = 13 + (canvasWidth - 100)/8; gridY = PaintUtil.barHeight() + 2 + (canvasHeight - 80)/5; }
                else {gridX = 13 + (canvasWidth - 100)/8; gridY = PaintUtil.barHeight() + 2 + 8 + (canvasHeight - 80)/5; }
                
                // Same per-cell cut-out as in the full-draw block, but selected is not reloaded
                // from ColorModel here, so moves made by key or pointer persist across repaints.
                if (category==0) { for (index=0; index<15; index++)
                        { if (!largeIcons) {
                          g.clipRect(gridX-8 + (cellWidth * (index%5)), gridY-8 + (cellHeight * (index/5)), 16, 16);
                          g.drawImage(ColorModel.toolIcons[0], gridX-8 + ((cellWidth-16) * (index%5)), gridY-8 + ((cellHeight-16) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                          else { // large icon scalling
                          g.clipRect(gridX-iconLargeHalfSize + (cellWidth * (index%5)), gridY-iconLargeHalfSize + (cellHeight * (index/5)), iconLargeSize, iconLargeSize);
                          g.drawImage(ColorModel.toolIcons[1], gridX-iconLargeHalfSize + ((cellWidth-iconLargeSize) * (index%5)), gridY-iconLargeHalfSize + ((cellHeight-iconLargeSize) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                        }} // редактор фигур
                if (category==1) { for (index=0; index<15; index++)
                        { if (!largeIcons) {
                          g.clipRect(gridX-8 + (cellWidth * (index%5)), gridY-8 + (cellHeight * (index/5)), 16, 16);
                          g.drawImage(ColorModel.effectIcons[0], gridX-8 + ((cellWidth-16) * (index%5)), gridY-8 + ((cellHeight-16) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                          else { // large icon scalling
                          g.clipRect(gridX-iconLargeHalfSize + (cellWidth * (index%5)), gridY-iconLargeHalfSize + (cellHeight * (index/5)), iconLargeSize, iconLargeSize);
                          g.drawImage(ColorModel.effectIcons[0], gridX-iconLargeHalfSize + ((cellWidth-iconLargeSize) * (index%5)), gridY-iconLargeHalfSize + ((cellHeight-iconLargeSize) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                        }}
                if (category==2) { for (index=0; index<15; index++)
                        { if (!largeIcons) {
                          g.clipRect(gridX-8 + (cellWidth * (index%5)), gridY-8 + (cellHeight * (index/5)), 16, 16);
                          g.drawImage(ColorModel.selectionIcons[0], gridX-8 + ((cellWidth-16) * (index%5)), gridY-8 + ((cellHeight-16) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                          else { // large icon scalling
                          g.clipRect(gridX-iconLargeHalfSize + (cellWidth * (index%5)), gridY-iconLargeHalfSize + (cellHeight * (index/5)), iconLargeSize, iconLargeSize);
                          g.drawImage(ColorModel.selectionIcons[0], gridX-iconLargeHalfSize + ((cellWidth-iconLargeSize) * (index%5)), gridY-iconLargeHalfSize + ((cellHeight-iconLargeSize) * (index/5)), 20); g.setClip(0, 0, canvasWidth, canvasHeight); }
                        }}
                }
                else {
                // On other platforms only the header title is redrawn here, with the label of the
                // highlighted cell.
                PaintUtil.drawHeaderTitle(g, labelTable[Strings.language][category][selected], headerImages[category]);
                }
                // drawRect covers width + 1 pixels, so a size of 16 + 1 frames the icon one pixel
                // outside on every side. The old cell is outlined in light grey first;
                // previousSelected then catches up with selected, and the new cell gets a solid
                // orange frame with a dotted dark frame on top.
                if (!largeIcons) {
                g.setColor(196,196,196); // Fade
	        g.drawRect(gridX-8-1 + previousSelected%5*cellWidth, gridY-8-1 + previousSelected/5*cellHeight, 16+1, 16+1);
                
                previousSelected = selected;
                
                g.setColor(255,128,60); // Orange
	        g.setStrokeStyle(Graphics.SOLID);
	        g.drawRect(gridX-8-1 + previousSelected%5*cellWidth, gridY-8-1 + previousSelected/5*cellHeight, 16+1, 16+1);
                
                g.setColor(60,60,60); // Black
                g.setStrokeStyle(Graphics.DOTTED);
	        g.drawRect(gridX-8-1 + previousSelected%5*cellWidth, gridY-8-1 + previousSelected/5*cellHeight, 16+1, 16+1);
                // Restoring SOLID keeps later drawing on this Graphics from coming out dotted.
                g.setStrokeStyle(Graphics.SOLID);
                }else {
                g.setColor(196,196,196); // Fade
	        g.drawRect(gridX-iconLargeHalfSize-1 + previousSelected%5*cellWidth, gridY-iconLargeHalfSize-1 + previousSelected/5*cellHeight, (iconLargeSize)+1, (iconLargeSize)+1);
                
                previousSelected = selected;
                
                g.setColor(255,128,60); // Orange
	        g.setStrokeStyle(Graphics.SOLID);
	        g.drawRect(gridX-iconLargeHalfSize-1 + previousSelected%5*cellWidth, gridY-iconLargeHalfSize-1 + previousSelected/5*cellHeight, (iconLargeSize)+1, (iconLargeSize)+1);
                
                g.setColor(60,60,60); // Black
                g.setStrokeStyle(Graphics.DOTTED);
	        g.drawRect(gridX-iconLargeHalfSize-1 + previousSelected%5*cellWidth, gridY-iconLargeHalfSize-1 + previousSelected/5*cellHeight, (iconLargeSize)+1, (iconLargeSize)+1);
                g.setStrokeStyle(Graphics.SOLID); }
	}

	/**
	 * Moves wrap inside the 5×3 grid: right and left stay in the row (4 → 0, 0 → 4), and up and
	 * down stay in the column. moveRight detects leaving a row by the new index being a multiple
	 * of 5.
	 */
	public void moveRight() {  selected++; if (selected%5 == 0) { selected-=5; } }
	public void moveLeft() { if (selected%5 == 0) { selected+=4; } else { selected--; } }
	/**
	 * From 2: 2 − 5 = −3, and adding 15 gives 12, the bottom cell of the same column.
	 */
	public void moveUp() { selected-=5; if (selected<0) { selected+=15; } }
	/**
	 * From 12: 17 is above 14, and subtracting 15 gives 2, the top cell of the same column.
	 */
	public void moveDown() { selected+=5; if (selected>14) { selected-=15; } }

	/**
	 * keyReleased is not overridden here, so the first call reaches Canvas's default. Code 2000000
	 * from keyCodeAt triggers a background-only repaint, done at once through serviceRepaints. A
	 * release on the grid picks the cell and then presses the right soft key, which commits it.
	 */
	public void pointerReleased(int x, int y) {
		keyReleased(PaintUtil.keyCodeAt(x, y));
                if (PaintUtil.keyCodeAt(x,y) == 2000000) { AppState.backgroundOnly = true; repaint(); serviceRepaints();}
                if((x < canvasWidth) & (y < canvasHeight-PaintUtil.barHeight()) & (y > PaintUtil.barHeight())) {
                  // The column is x divided by a fifth of the width, and the row is the distance
                  // below the top bar divided by a third of the height between the bars; with
                  // 240×320 and 20-pixel bars, a tap at (130,150) gives 130/48 = 2 and 130/93 = 1,
                  // so cell 7.
                  selected = (x/(canvasWidth/5)) + (((y-PaintUtil.barHeight())/((canvasHeight-(PaintUtil.barHeight()*2))/3))*5);
                  // Clamping only bounds the flat index to 0..14; it does not check column and row
                  // on their own.
                  if (selected<0) { selected = 0; } if (selected >14) { selected = 14; }
                  repaint();serviceRepaints();keyPressed(ColorModel.rightSoftKey);  }
               }
               
        /**
         * Taps on the bottom bar become press-and-release pairs: the left two fifths act as the
         * left soft key, the last fifth as the right soft key, and the rest as fire. A tap on the
         * grid only moves the highlight, while the commit waits for the release. Last, the key
         * code that keyCodeAt gives for the point goes to keyPressed.
         */
        public void pointerPressed(int x, int y) {
                if ((x < ColorModel.screenWidth) & (y < ColorModel.screenHeight)){ 
                  int gameActionsZone = ColorModel.screenHeight-PaintUtil.barHeight();
                  if ((y >= gameActionsZone) & (x < 2*ColorModel.screenWidth/5)) {keyPressed(ColorModel.leftSoftKey); keyReleased(ColorModel.leftSoftKey);} else
                  if ((y >= gameActionsZone) & (x > 4*ColorModel.screenWidth/5)) {keyPressed(ColorModel.rightSoftKey); keyReleased(ColorModel.rightSoftKey);} else
                  if (y >= gameActionsZone) { keyPressed(ColorModel.fireKey); keyReleased(ColorModel.fireKey); }
                }
                  if((x < canvasWidth) & (y < canvasHeight-PaintUtil.barHeight()) & (y > PaintUtil.barHeight())) {
                  selected = (x/(canvasWidth/5)) + (((y-PaintUtil.barHeight())/((canvasHeight-(PaintUtil.barHeight()*2))/3))*5);
                  if (selected<0) { selected = 0; }; if (selected >14) { selected = 14; };
                  repaint();serviceRepaints();}
		keyPressed(PaintUtil.keyCodeAt(x, y));
                }
                
        /**
         * The checks run in sequence without else, so one code can match several branches; only
         * the NUM0 help branch returns early.
         */
        public void keyPressed(int keyCode) {
                // Leaves without writing any ColorModel index; it only sets ColorModel.refresh and
                // shows TallaVex.mainCanvas.
                if ((keyCode == ColorModel.leftSoftKey)|(keyCode == ColorModel.backKey)) { ColorModel.refresh = true; TallaVex.display.setCurrent(TallaVex.mainCanvas); }
                // 0 stores the highlighted cell as the category's current item, then opens
                // HelpScreen in mode 3 with a topic made of a section string followed by the
                // per-item entry for that cell.
                if (keyCode == Canvas.KEY_NUM0) {
                  if (category==0) {
                    ColorModel.toolIndex = selected; HelpScreen.mode = 3; HelpScreen.topic = HelpScreen.sections[16-7] + HelpScreen.entries[10-4][selected]; HelpScreen.fromMenu = true; ColorModel.show(new HelpScreen()); return; // брать из entries...
                  }else if(category==1) {
                    ColorModel.effectIndex = selected; HelpScreen.mode = 3; HelpScreen.topic = HelpScreen.sections[16-6] + HelpScreen.entries[10-3][selected]; HelpScreen.fromMenu = true; ColorModel.show(new HelpScreen()); return;
                  }else if(category==2) {
                    ColorModel.selectionIndex = selected; HelpScreen.mode = 3; HelpScreen.topic = HelpScreen.sections[16-5] + HelpScreen.entries[10-1][selected]; HelpScreen.fromMenu = true; ColorModel.show(new HelpScreen()); return;
                  }
                }
                // Right soft key, 5 or fire commit the cell. Category 0 selects the tool and
                // resets its drawing state (anchors −1, step 0, inactive, changed flag set);
                // categories 1 and 2 store the index and queue a named action in
                // ColorModel.pendingAction.
                if ((keyCode == ColorModel.rightSoftKey)|(keyCode == Canvas.KEY_NUM5)|(keyCode == ColorModel.fireKey)) {
              if (category==0) { ColorModel.currentTool = selected; ColorModel.anchorX = -1; ColorModel.anchorY = -1; ColorModel.toolIndex = selected; ColorModel.toolStep = 0; ColorModel.toolActive = false; ColorModel.toolChanged = true; }
              if (category==1) { ColorModel.effectIndex = selected;
                // These action names are fixed Russian strings that ignore Strings.language and
                // differ from labelTable in places (index 9 here is "Эффекты", while its label is
                // "Доп.эffекты"), so editing a label leaves the action unchanged.
                if (selected==0) { ColorModel.pendingAction = "Uni-Палитра"; }
                else if (selected==1) { ColorModel.pendingAction = "Сглаживание"; }
                else if (selected==2) { ColorModel.pendingAction = "Огранка"; }
                else if (selected==3) { ColorModel.pendingAction = "Градиент"; }
                else if (selected==4) { ColorModel.pendingAction = "Цветность"; }
                else if (selected==5) { ColorModel.pendingAction = "Контраст"; }
                else if (selected==6) { ColorModel.pendingAction = "Яркость"; }
                else if (selected==7) { ColorModel.pendingAction = "Цвет"; }
                else if (selected==8) { ColorModel.pendingAction = "Гамма"; }
                else if (selected==9) { ColorModel.pendingAction = "Эффекты"; }
                else if (selected==10) { ColorModel.pendingAction = "Сканлайн"; }
                else if (selected==11) { ColorModel.pendingAction = "3D"; }
                else if (selected==12) { ColorModel.pendingAction = "Обрисовка"; }
                else if (selected==13) { ColorModel.pendingAction = "Тень"; }
                else if (selected==14) { ColorModel.pendingAction = "Свечение"; }
              }
              if (category==2) { ColorModel.selectionIndex = selected;
                // Category 2 maps the cell to its own action name in the same way; these names too
                // live only here, apart from labelTable.
                if (selected==0) { ColorModel.pendingAction = "Выделить"; }
                else if (selected==1) { ColorModel.pendingAction = "Cнять выд-е"; }
                else if (selected==2) { ColorModel.pendingAction = "Вырезать"; }
                else if (selected==3) { ColorModel.pendingAction = "Копировать"; }
                else if (selected==4) { ColorModel.pendingAction = "Вставить"; }
                else if (selected==5) { ColorModel.pendingAction = "Очистить"; }
                else if (selected==6) { ColorModel.pendingAction = "Закрасить"; }
                else if (selected==7) { ColorModel.pendingAction = "Обратить всё"; }
                else if (selected==8) { ColorModel.pendingAction = "Обратить"; }
                else if (selected==9) { ColorModel.pendingAction = "Спецвставка"; }
                else if (selected==10) { ColorModel.pendingAction = "Сдвиг"; }
                else if (selected==11) { ColorModel.pendingAction = "Дубликат"; }
                else if (selected==12) { ColorModel.pendingAction = "Мозаика"; }
                else if (selected==13) { ColorModel.pendingAction = "Отразить"; }
                else if (selected==14) { ColorModel.pendingAction = "Повернуть"; }
              }
              // Runs after a commit in any category, returning to the main canvas.
              ColorModel.refresh = true; TallaVex.display.setCurrent(TallaVex.mainCanvas);
            }
		// Direction checks go through AppState.gameAction, not raw key codes, and each move
		// repaints at once.
		if (AppState.gameAction(keyCode) == Canvas.RIGHT) { moveRight(); repaint(); serviceRepaints(); }
		if (AppState.gameAction(keyCode) == Canvas.LEFT) { moveLeft(); repaint(); serviceRepaints(); }
		if (AppState.gameAction(keyCode) == Canvas.UP) { moveUp(); repaint(); serviceRepaints(); }
		if (AppState.gameAction(keyCode) == Canvas.DOWN) { moveDown(); repaint(); serviceRepaints(); }
                
                if (category==1) {
                // Star in category 1 and pound in category 2 queue actions that no grid cell
                // offers and return to the main canvas without touching the stored indices.
                if (keyCode  == Canvas.KEY_STAR) {
                  ColorModel.pendingAction = "Широкий экран"; ColorModel.refresh = true; TallaVex.display.setCurrent(TallaVex.mainCanvas);
                }
                }
                
                if (category==2) {
                if (keyCode  == Canvas.KEY_POUND) {
                  ColorModel.pendingAction = "Центровка2"; ColorModel.refresh = true; TallaVex.display.setCurrent(TallaVex.mainCanvas);
                }
                }
                
                // Keys 1, 3, 7 and 9 move diagonally by chaining the wrapping moves; e.g. 1 from
                // cell 0 goes up to 10, then left to 14.
                if (keyCode == Canvas.KEY_NUM1) { moveUp(); moveLeft(); repaint(); serviceRepaints(); }
                if (keyCode == Canvas.KEY_NUM3) { moveUp(); moveRight(); repaint(); serviceRepaints(); }
                if (keyCode == Canvas.KEY_NUM7) { moveDown(); moveLeft(); repaint(); serviceRepaints(); }
                if (keyCode == Canvas.KEY_NUM9) { moveDown(); moveRight(); repaint(); serviceRepaints(); }
	}	
}
