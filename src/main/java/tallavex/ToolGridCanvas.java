/*
 * Shows a full-screen 5×3 grid of fifteen tool icons for one of three tabs. The user moves a
 * selection with direction keys, keypad digits or the pointer, and the choice is handed back to
 * the editor screen. Most state is static and shared: tabIndex picks the tab and its icon sheet,
 * selectedIndex holds the cell 0–14, and menuNames gives each cell's title by language, tab and
 * index. paint lays out the grid when needsLayout is set or the screen size changes, draws each
 * icon by clipping one tile out of a sheet image, then moves the highlight frame from
 * previousIndex to selectedIndex. keyPressed is the single input path: pointer taps and the
 * timer-driven KeyRepeatTask both end there, and a confirm key stores the choice in AppState
 * before setCurrent shows TallaVex.editor.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToolGridCanvas extends Canvas implements CommandListener
{
   
    /** Creates a new instance of Canvas */
    
    public ToolGridCanvas()
    {
    	
    	 
        // Full-screen mode is optional here; any exception is swallowed so construction continues
        // in normal mode.
        try
        {
            setFullScreenMode(true);

        }
        catch (Exception e) { }

        try
        {
           

            initCommands();
           
        }
        catch(Exception e)
        {
          
            e.printStackTrace();
        }

    }
    private void initCommands() throws Exception
    {
        // Registers this canvas as its own listener; commandAction is empty, so all input arrives
        // through the key and pointer callbacks below.
        setCommandListener(this);
    }
    public void commandAction(Command c, Displayable d)
    {
        
    }
    /**
     * Canvas size used for layout and hit-testing in paint and the pointer methods, while the
     * title, soft keys and soft-key zones use AppState.canvasWidth/canvasHeight instead.
     */
    static int canvasWidth;
    static int canvasHeight;
    
    /**
     * Spacing between columns and rows: the width is split into 5 columns and the height, minus
     * two small-font lines, into 3 rows.
     */
    static int cellWidth;
    static int cellHeight;
    
    /**
     * Centre of the first icon; each icon spans 8 pixels (or largeSize2) left and up from
     * gridX/gridY plus its cell offset.
     */
    static int gridX;
    static int gridY;
  
    /**
     * Cell index 0–14, row-major (row = index / 5, column = index % 5); previousIndex is where the
     * highlight was last drawn so paint can erase it.
     */
    static int selectedIndex;
    static int previousIndex;
    /**
     * Loop counter shared by the icon loops and the highlight ring loops in paint; it carries no
     * meaning between calls.
     */
    static int iconIndex;
    /**
     * Tab 0–2; it selects the icon sheet, the title icon, the menuNames row and which
     * AppState.savedIndexTab field is restored and saved.
     */
    static int tabIndex;
    /**
     * Cell titles indexed [language][tab][cell]: the first block holds Russian names, the second
     * English, each with three tabs of 15 entries matching the grid cells.
     */
    static String[][][] menuNames =
    	{
    	{
      	      { "Карандаш" , "Кисть", "Инвертор", "Заливка" , "Заливка 2", "Линия", "Эллипс", "Круг", "Эллипс 2", "Круг 2", "Рамка", "Кывадрат" , "Полилиния" , "Треугольник" , "Текст" },
      	      { "Uni-палитра" , "Сглаживание" , "Огранка" , "Градиент" , "Цветность" , "Контраст" , "Яркость", "Цвет" , "Гамма" , "Доп.эффекты" , "Сканлайн 2x" , "3D" , "Обрисовка" , "Тень"  , "Свечение" },
      	      { "Выделить" , "Снять выд-ние" , "Вырезать" , "Копировать" , "Вставить" , "Очистить" , "Закрасить" , "Обратить всё" ,  "Обратить", "Спецвставка" , "Сдвиг", "Дубликат", "Мозаика", "Отразить", "Повернуть" }
      	},
      	{
      	{"Pen", "Brush", "Invertor", "Fill" , "Fill 2", "Line", "Circle", "Fill circle", "Circle 2", "Fill circle 2", "Frame", "Fill frame" , "Polyline" , "Triangle" , "Text" },
      	{"Uni-palette" , "Blur" , "Bevel" , "Gradient" , "Colorizer" , "Contrast" , "Brightness", "Color" , "Gamma" , "Add.effs" , "Scanline 2x" , "3D" , "Stroke" , "Shadow"  , "Glow" },
      	{"Select" , "Deselect" , "Cut" , "Copy" , "Paste" , "Clear sel" , "Fill sel" , "Invert all" ,  "Invert", "SuperPaste" , "Shift", "Duplicate", "Tile", "Mirror", "Rotate" }
      	 }
      	};
    /**
     * True at creation and after a size change; paint then draws the whole grid and restores
     * selectedIndex from the tab's saved index.
     */
    boolean needsLayout = true;
    static Image[] tabImages = new Image[3];
    /**
     * Chooses tiles sized from the selectIcons sheet over 16-pixel ones; set during layout when
     * the canvas is wider than 170 pixels and AppState.autoScale is on.
     */
    static  boolean useLargeIcons = false;

   
    protected void paint(Graphics g)
    {
 
       // One-shot request set by pointerReleased: this paint draws only the keypad, clears the
       // flag and skips the grid.
       if (StartupCanvas.keypadOnly)
       { 
           StartupCanvas.keypadOnly = false;
           
           PaintWidgets.drawKeypad(g);
           return;
       }
       
        // re-layout after a screen size change
        if (AppState.lastWidth != getWidth() | AppState.lastHeight != getHeight())
        {
            AppState.resize(getWidth(), getHeight());
            needsLayout = true;
    	}
        PaintWidgets.drawKeypad(g);
       // Each sheet holds five tiles per row, so the large tile size is one fifth of the
       // selectIcons sheet width; largeSize2 is half of it for centring.
       int largeSize = AppState.selectIcons[0].getWidth() / 5;
       int largeSize2 =  largeSize / 2;
        if (needsLayout)
        {
            needsLayout = false;
            // Title drawn with an empty name; the selected tool's name is drawn later in this
            // method.
            PaintWidgets.drawTitleBarIcon(g, "", tabImages[tabIndex]);
            PaintWidgets.drawSoftKeys(g, Strings.getString(190), true, Strings.getString(240), true);
            PaintWidgets.drawOutlinedSmall(g, "0-?", AppState.canvasWidth / 2, AppState.canvasHeight, (Graphics.HCENTER + Graphics.BOTTOM), 255, 0, 0, 255, 255, 255);

            // Example: a 240×320 canvas with a 16-pixel small font gives cellWidth (240−5)/5 = 47
            // and cellHeight (320−32)/3 = 96.
            cellWidth = (canvasWidth - 5) /  5;
    	    cellHeight = (canvasHeight - PaintWidgets.fontHeightSmall() * 2) /  3;
    	    
    	    if (AppState.canvasWidth > 170 & AppState.autoScale) 
    	    {
    	    	useLargeIcons  = true;
    	    	
    	    	 // With 240×320 and a 16-pixel font, gridX = 13 + 140/8 = 30 and gridY = 16 + 2 +
    	    	 // 240/5 = 66; the small-icon branch adds 8 more, giving 74.
    	    	 gridX = 13 + ( (canvasWidth - 100) / 8); 
    	         gridY = PaintWidgets.fontHeightSmall() + 2 + ( (canvasHeight - 80) / 5); 
            }
    	    else
            {
            	gridX = 13 + ( (canvasWidth - 100) / 8); 
                gridY = PaintWidgets.fontHeightSmall() + 2 + 8 + ( (canvasHeight - 80) / 5); 
            }
       if (tabIndex == 0)
       {
          for (iconIndex = 0; iconIndex < 15; iconIndex++)
          {
              
            
            if (!useLargeIcons)
		   {
                 // The clip covers the cell while the sheet is placed so its tile at (16·column,
                 // 16·row) falls inside it: for cell 7 (column 2, row 1) the sheet starts 32
                 // pixels left of the clip, exposing the third tile of the second row.
                 g.clipRect(gridX - 8 + cellWidth * (iconIndex % 5), gridY - 8 + cellHeight * (iconIndex / 5), 16, 16);
		   g.drawImage(AppState.buttonImages2[0], gridX - 8 + (cellWidth - 16) * (iconIndex% 5), gridY - 8 + (cellHeight - 16) * (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
                  // clipRect intersects with the current clip, so the clip must be reset to the
                  // full canvas or the next icon and later drawing would be cut to this tile.
                  g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
                   else
		   {
		    // Same tiling with largeSize tiles: the sheet shifts by largeSize per column and row
		    // instead of 16.
		    g.clipRect(gridX - largeSize2 + cellWidth * (iconIndex % 5), gridY - largeSize2 + cellHeight * (iconIndex / 5), largeSize, largeSize);
		   g.drawImage(AppState.buttonImages2[1], gridX - largeSize2 + (cellWidth - largeSize) * (iconIndex % 5), gridY - largeSize2 + (cellHeight - largeSize) *  (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
		    g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
             }
         // The restored index is the one keyPressed saved for this tab on confirm or before
         // opening help.
         selectedIndex= AppState.savedIndexTab0;
	
      }
   
        if (tabIndex == 1)
        {
          for (iconIndex = 0; iconIndex < 15; iconIndex++)
          {
              
         
            if (!useLargeIcons)
		   {
                 g.clipRect(gridX - 8 + cellWidth * (iconIndex % 5), gridY - 8 + cellHeight * (iconIndex / 5), 16, 16);
		   // Tab 1 draws from buttonImages4[0] in both icon sizes.
		   g.drawImage(AppState.buttonImages4[0], gridX - 8 + (cellWidth - 16) * (iconIndex% 5), gridY - 8 + (cellHeight - 16) * (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
                  g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
                   else
		   {
		    g.clipRect(gridX - largeSize2 + cellWidth * (iconIndex % 5), gridY - largeSize2 + cellHeight * (iconIndex / 5), largeSize, largeSize);
		   g.drawImage(AppState.buttonImages4[0], gridX - largeSize2 + (cellWidth - largeSize) * (iconIndex % 5), gridY - largeSize2 + (cellHeight - largeSize) *  (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
		    g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
             }
         selectedIndex= AppState.savedIndexTab1;
	
      }
   
        if (tabIndex == 2)
        {
          for (iconIndex = 0; iconIndex < 15; iconIndex++)
          {
              
            
            if (!useLargeIcons)
		   {
                 g.clipRect(gridX - 8 + cellWidth * (iconIndex % 5), gridY - 8 + cellHeight * (iconIndex / 5), 16, 16);
		   // Tab 2 draws from selectIcons[0] in both icon sizes.
		   g.drawImage(AppState.selectIcons[0], gridX - 8 + (cellWidth - 16) * (iconIndex% 5), gridY - 8 + (cellHeight - 16) * (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
                  g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
                   else
		   {
		    g.clipRect(gridX - largeSize2 + cellWidth * (iconIndex % 5), gridY - largeSize2 + cellHeight * (iconIndex / 5), largeSize, largeSize);
		   g.drawImage(AppState.selectIcons[0], gridX - largeSize2 + (cellWidth - largeSize) * (iconIndex % 5), gridY - largeSize2 + (cellHeight - largeSize) *  (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
		    g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
             }
         selectedIndex= AppState.savedIndexTab2;
	
      }
        // On a fresh layout there is no earlier frame, so the first erase pass lands on the same
        // cell as the new highlight.
        previousIndex = selectedIndex;
      }
        
        // For these two device models, compared by reference with the literals, the title with the
        // selected tool's name, soft keys, layout and all icons are redrawn on every paint; other
        // devices only redraw the title through drawTitleBarIconAlt.
        if ( StartupCanvas.deviceModel == "-=Sony Ericsson=-" | StartupCanvas.deviceModel == "-=Android=-")
        {
        	PaintWidgets.drawTitleBarIcon(g, menuNames[Strings.currentLanguage][tabIndex][selectedIndex], tabImages[tabIndex]);
            PaintWidgets.drawSoftKeys(g, Strings.getString(190), true, Strings.getString(240), true);
            PaintWidgets.drawOutlinedSmall(g, "0-?", AppState.canvasWidth / 2, AppState.canvasHeight, (Graphics.HCENTER + Graphics.BOTTOM), 255, 0, 0, 255, 255, 255);

            cellWidth = (canvasWidth - 5) /  5;
    	    cellHeight = (canvasHeight - PaintWidgets.fontHeightSmall() * 2) /  3;
    	    
    	    if (AppState.canvasWidth > 170 & AppState.autoScale) 
    	    {
    	    	useLargeIcons  = true;
    	    	
    	    	 gridX = 13 + ( (canvasWidth - 100) / 8); 
    	         gridY = PaintWidgets.fontHeightSmall() + 2 + ( (canvasHeight - 80) / 5); 
            }
    	    else
            {
            	gridX = 13 + ( (canvasWidth - 100) / 8); 
                gridY = PaintWidgets.fontHeightSmall() + 2 + 8 + ( (canvasHeight - 80) / 5); 
            }
        if (tabIndex == 0)
        {
          for (iconIndex = 0; iconIndex < 15; iconIndex++)
          {
              
            
            if (!useLargeIcons)
		   {
                 g.clipRect(gridX - 8 + cellWidth * (iconIndex % 5), gridY - 8 + cellHeight * (iconIndex / 5), 16, 16);
		   g.drawImage(AppState.buttonImages2[0], gridX - 8 + (cellWidth - 16) * (iconIndex% 5), gridY - 8 + (cellHeight - 16) * (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
                  g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
                   else
		   {
		    g.clipRect(gridX - largeSize2 + cellWidth * (iconIndex % 5), gridY - largeSize2 + cellHeight * (iconIndex / 5), largeSize, largeSize);
		   g.drawImage(AppState.buttonImages2[1], gridX - largeSize2 + (cellWidth - largeSize) * (iconIndex % 5), gridY - largeSize2 + (cellHeight - largeSize) *  (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
		    g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
             }
        
	
      }
   
        if (tabIndex == 1)
        {
          for (iconIndex = 0; iconIndex < 15; iconIndex++)
          {
              
            
            if (!useLargeIcons)
		   {
                 g.clipRect(gridX - 8 + cellWidth * (iconIndex % 5), gridY - 8 + cellHeight * (iconIndex / 5), 16, 16);
		   g.drawImage(AppState.buttonImages4[0], gridX - 8 + (cellWidth - 16) * (iconIndex% 5), gridY - 8 + (cellHeight - 16) * (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
                  g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
                   else
		   {
		    g.clipRect(gridX - largeSize2 + cellWidth * (iconIndex % 5), gridY - largeSize2 + cellHeight * (iconIndex / 5), largeSize, largeSize);
		   g.drawImage(AppState.buttonImages4[0], gridX - largeSize2 + (cellWidth - largeSize) * (iconIndex % 5), gridY - largeSize2 + (cellHeight - largeSize) *  (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
		    g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
             }
        
	
      }
   
        if (tabIndex == 2)
        {
          for (iconIndex = 0; iconIndex < 15; iconIndex++)
          {
              
            
            if (!useLargeIcons)
		   {
                 g.clipRect(gridX - 8 + cellWidth * (iconIndex % 5), gridY - 8 + cellHeight * (iconIndex / 5), 16, 16);
		   g.drawImage(AppState.selectIcons[0], gridX - 8 + (cellWidth - 16) * (iconIndex% 5), gridY - 8 + (cellHeight - 16) * (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
                  g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
                   else
		   {
		    g.clipRect(gridX - largeSize2 + cellWidth * (iconIndex % 5), gridY - largeSize2 + cellHeight * (iconIndex / 5), largeSize, largeSize);
		   g.drawImage(AppState.selectIcons[0], gridX - largeSize2 + (cellWidth - largeSize) * (iconIndex % 5), gridY - largeSize2 + (cellHeight - largeSize) *  (iconIndex / 5), Graphics.TOP|Graphics.LEFT);
		    g.setClip(0,0,canvasWidth,canvasHeight); 
               
    	       }
             }
	
      }
      
        }  else
        	 PaintWidgets.drawTitleBarIconAlt(g, menuNames[Strings.currentLanguage][tabIndex][selectedIndex], tabImages[tabIndex]);
        
        // Cell sizes are recomputed here because the highlight needs them on every paint,
        // including paints that skip layout.
        cellWidth = (canvasWidth - 5) /  5;
	    cellHeight = (canvasHeight - PaintWidgets.fontHeightSmall() * 2) /  3;
        
        
       // The smaller cell side limits the rings, so they fit in both directions.
       int min;
       if (cellWidth<cellHeight){
            min = cellWidth;
       }
            else {
             min= cellHeight;
       }
         // Ring count is the spare room around a tile in 8-pixel steps, at least 1: min 47 and
         // largeSize 24 give max (47−24)/8 = 2 and min1 1, so one ring at 1 pixel out; for max 1,
         // min1 is 0 and one ring sits at offset 0.
         int max = (( min - largeSize) / 8);

         if (max < 1) 
           {
              max = 1;
           
           }
         
         int min1 = max / 2;
         
         if (min1==max)
         {
               min1 = max - 1;
	 }
           
         
         if (!useLargeIcons)
              {

            
               // Erases the frame at the old cell by redrawing it in grey, then draws the new one
               // in brown at selectedIndex.
               g.setColor(196, 196, 196);
	       // A 17×17 drawRect spans 18 pixels, one pixel outside the 16-pixel icon on every side.
	       g.drawRect(gridX - 8 - 1 + previousIndex % 5 * cellWidth, gridY - 8 - 1 + previousIndex / 5 * cellHeight, 17, 17); 
            
               previousIndex = selectedIndex;
              
               g.setColor(160, 80, 50);
	       g.setStrokeStyle(Graphics.SOLID);
               
               
               
               g.drawRect(gridX - 8 - 1 + previousIndex % 5 * cellWidth, gridY - 8 - 1 + previousIndex / 5 * cellHeight, 17, 17); 
	       
      }
      
         else 
		   {

		   g.setColor(196, 196, 196);
                   // Each ring grows by iconIndex pixels per side, so the rings nest around the
                   // large tile.
                   for (iconIndex=min1; iconIndex<max; iconIndex++)
                   {
		   g.drawRect(gridX - largeSize2 - 1 + previousIndex % 5 * cellWidth - iconIndex, gridY - largeSize2 - 1 + previousIndex / 5 * cellHeight - iconIndex, largeSize + 1 + iconIndex * 2, largeSize  + 1 + iconIndex * 2);
                    }
		   
               previousIndex = selectedIndex;
		   
		   g.setColor(160, 80, 50);
		   g.setStrokeStyle(Graphics.SOLID);
                   for (iconIndex=min1; iconIndex<max; iconIndex++)
                   {
		   g.drawRect(gridX - largeSize2 - 1 + previousIndex % 5 * cellWidth - iconIndex, gridY - largeSize2 - 1 + previousIndex / 5 * cellHeight - iconIndex, largeSize + 1 + iconIndex * 2, largeSize  + 1 + iconIndex * 2);
		    }
               
    	       }
      // KeyRepeatTask sends the next keyPressed only after this point, so held-key repeats wait
      // for each redraw.
      repeatArmed = true;
    }
 /**
  * Steps right and wraps within the row: 4 becomes 5, a multiple of 5, so it returns to 0; 9 goes
  * to 10 and back to 5.
  */
 public void moveRight()
  {
   selectedIndex++;
   if (selectedIndex % 5 == 0 ) selectedIndex = selectedIndex - 5;
     
   
    
  }

/**
 * From column 0 jumps to the row's last cell, e.g. 5 to 9; otherwise steps left.
 */
public void moveLeft()
  {
 if (selectedIndex % 5 == 0) 
    {
   selectedIndex = selectedIndex + 4;

    }
  else 
     selectedIndex--;

}
/**
 * Steps up a row, wrapping from top to bottom: 2 becomes −3, then 12.
 */
public void moveUp()
  {
selectedIndex = selectedIndex - 5;
 if (selectedIndex < 0) selectedIndex += 15;
    
   
    
  }

/**
 * Steps down a row, wrapping from bottom to top: 12 becomes 17, then 2.
 */
public void moveDown()
  {
selectedIndex = selectedIndex + 5;
if (selectedIndex > 14) selectedIndex = selectedIndex - 15;
}
	/**
	 * Timer and task are created in keyRepeated; keyReleased cancels the timer and drops it.
	 */
	Timer repeatTimer;
  KeyRepeatTask repeatTask;
  
   /**
    * Key replayed by KeyRepeatTask, whether a repeat is running and the tick count since it began;
    * being static, one repeat exists for the whole class.
    */
   static int repeatKey = 0;
   /**
    * Set at the end of paint and cleared by each acting repeat tick; a tick that sends keyPressed
    * leaves it false until the next paint.
    */
   static boolean repeatArmed = false;
   static boolean repeating = false;
   static int repeatCount;



    
/**
 * The key code is ignored: any release stops the running repeat, and a failing cancel still clears
 * the timer and the flag.
 */
public void keyReleased(int keyCode)
{ 

	
             
             if (repeating)
             {
                 
                try
                {
                repeatTimer.cancel();
                    
                }
                catch (Exception e){}
                repeatTimer = null;
                                repeating = false;
                
             } 
}

/** Ends a running repeat when the canvas leaves the screen, as the release may never reach it. */
protected void hideNotify()
{
    keyReleased(0);
}

/**
 * Ends any repeat started in pointerPressed, then treats a release inside the grid as confirming
 * the tapped cell.
 */
public void pointerReleased(int x, int y)
    {
 int keyCode = PaintWidgets.keyFromPoint(x,y);   
 
   keyReleased(keyCode);    
        
  // When keyFromPoint returns 2000000, a keypad-only repaint is requested and serviceRepaints runs
  // it before the grid check below.
  if (PaintWidgets.keyFromPoint(x,y) == 2000000)
   {
   StartupCanvas.keypadOnly = true;
   repaint();
   serviceRepaints();
  }
   
   
     // The grid area lies between the title line and the soft-key line, each one small-font line
     // high.
     if ( x < canvasWidth  &  y<(canvasHeight - PaintWidgets.fontHeightSmall()) & y > PaintWidgets.fontHeightSmall())
     {
        // select from grid
    selectedIndex = (x / (canvasWidth / 5)) + ((y - PaintWidgets.fontHeightSmall()) / ((canvasHeight  - PaintWidgets.fontHeightSmall() * 2 )/ 3)) * 5;
       // Example: on 240×320 with a 16-pixel font, a release at (100,150) gives column 100/48 = 2
       // and row (150−16)/96 = 1, so cell 7; the clamp keeps the result within 0–14.
       if (selectedIndex < 0) selectedIndex = 0;
          if (selectedIndex > 14) selectedIndex = 14;
         
           repaint();
          serviceRepaints(); 
          // Sending the right soft key confirms the tapped cell as if chosen from the keypad,
          // which also leaves this screen.
          keyPressed(AppState.rightSoftKey); 
	 
	 
      }         

    }
    
    
public void pointerPressed(int x, int y)
{
    if (x < AppState.canvasWidth & y < AppState.canvasHeight) 
        {
              // Taps on the bottom small-font line are soft keys: left two fifths, right last
              // fifth, middle between; each is sent as a press then a release.
              int softKeyRoof = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
              // do softkeys
            if (y >= softKeyRoof & x < AppState.canvasWidth * 2 / 5) 
              {
                keyPressed(AppState.leftSoftKey);
                keyReleased(AppState.leftSoftKey);                
		
                
                 
                 
              }
            else if (y >= softKeyRoof & x > AppState.canvasWidth * 4 / 5) 
              {
                keyPressed(AppState.rightSoftKey);
		keyReleased(AppState.rightSoftKey);
                  
              }
            else if (y >= softKeyRoof)
              {
                keyPressed(AppState.middleSoftKey);
		keyReleased(AppState.middleSoftKey);
                  
              }
	}
    
    
     // Pressing inside the grid only moves the highlight; confirmation happens on release.
     if ( x < canvasWidth  &  y<(canvasHeight - PaintWidgets.fontHeightSmall()) & y > PaintWidgets.fontHeightSmall())
     {
        // select from grid
    selectedIndex = (x / (canvasWidth / 5)) + ((y - PaintWidgets.fontHeightSmall()) / ((canvasHeight  - PaintWidgets.fontHeightSmall() * 2 )/ 3)) * 5;
      
       if (selectedIndex < 0) selectedIndex = 0;
          if (selectedIndex > 14) selectedIndex = 14;
         
        repaint();
        serviceRepaints();
	
    
	 
      }         
 // On-screen digits other than '5', plus the load, pick, down and left keys, start auto-repeat
 // while held, which pointerReleased stops; other codes are single presses.
 int keyCode = PaintWidgets.keyFromPoint(x,y);
  if (  
  (keyCode  > '0' & keyCode <= '9' & keyCode !=  '5' )  
  | keyCode  == AppState.keyLoad 
  | keyCode  == AppState.keyPick 
  | keyCode  == AppState.keyDown
  | keyCode  == AppState.keyLeft
  ) 
 { 
     
    
     
        keyRepeated(keyCode);
       
         }
  else keyPressed(keyCode);
     }

/**
 * The first keyPressed happens now, then a timer ticks every 150 ms; later calls from the platform
 * or pointerPressed do nothing until keyReleased clears repeating.
 */
public void keyRepeated(int keyCode)
    {
        
   if (!repeating)
   { 
   repeatKey = keyCode;
   repeatCount = 0;
    keyPressed(repeatKey); 
              repeating = true;
              repeatTimer = new Timer();
              repeatTask = new KeyRepeatTask(this);
              repeatTimer.schedule(repeatTask, 150, 150);
            
   }
    }

    
public void keyPressed(int keyCode)
{
              // Back or menu returns to the editor without changing the selection; no return
              // follows, so the checks below still run for the same code.
              if (keyCode  == AppState.leftSoftKey | keyCode == AppState.keyMenu)
              {
                AppState.dirty = true;
                TallaVex.display.setCurrent(TallaVex.editor);
                
               
                 
              }

// '0' saves the cell for this tab and opens help at a section start plus a per-cell page offset,
// both read from HelpCanvas tables.
if (keyCode ==  '0')
    {
     if (tabIndex  == 0)
     {
   
      AppState.savedIndexTab0 = selectedIndex;
	  HelpCanvas.mode = 3; 
	  HelpCanvas.cursor = HelpCanvas.sectionStarts[9] + HelpCanvas.sectionPages[6][selectedIndex];
	  HelpCanvas.redraw = true;
	  AppState.showScreen(new HelpCanvas());
      return;
     }
      if (tabIndex  == 1)
     {
   
      AppState.savedIndexTab1 = selectedIndex;
	  HelpCanvas.mode = 3; 
	  HelpCanvas.cursor = HelpCanvas.sectionStarts[10] + HelpCanvas.sectionPages[7][selectedIndex];
	  HelpCanvas.redraw = true;
	  AppState.showScreen(new HelpCanvas());
      return;
     }
      if (tabIndex  == 2)
     {
   
      AppState.savedIndexTab2 = selectedIndex;
	  HelpCanvas.mode = 3; 
	  HelpCanvas.cursor = HelpCanvas.sectionStarts[11] + HelpCanvas.sectionPages[9][selectedIndex];
	  HelpCanvas.redraw = true;
	  AppState.showScreen(new HelpCanvas());
         return;
     }
    }
        
   // '5', the right soft key and the middle soft key confirm the selected cell.
   if (keyCode ==AppState.rightSoftKey |  keyCode == '5'  |  keyCode ==AppState.middleSoftKey)
      {
 	  
     if (tabIndex  == 0)
          {
          
      // Only tab 0 writes AppState.selectedIndex; the other tabs hand over their choice through
      // menuLabel.
      AppState.selectedIndex = selectedIndex;
     
     AppState.lastX = -1;
     AppState.lastY = -1;

	  AppState.savedIndexTab0 = selectedIndex;
	  AppState.markerCount = 0;
         AppState.dirtyFlag = false;
          
          AppState.changed = true;
     }
     
      if (tabIndex  == 1)
       {
    	   
          // The label is fixed Russian text chosen by index, independent of
          // Strings.currentLanguage and not read from menuNames.
          AppState.savedIndexTab1 = selectedIndex;
          if (selectedIndex == 0) AppState.menuLabel = "Uni-Палитра";
	  if (selectedIndex == 1) AppState.menuLabel = "Сглаживание";
	  if (selectedIndex == 2) AppState.menuLabel = "Огранка";
	  if (selectedIndex == 3) AppState.menuLabel = "Градиент";
	  if (selectedIndex == 4) AppState.menuLabel = "Цветность";
	  if (selectedIndex == 5) AppState.menuLabel = "Контраст";
	  if (selectedIndex == 6) AppState.menuLabel = "Яркость";
	  if (selectedIndex == 7) AppState.menuLabel = "Цвет";
	  if (selectedIndex == 8) AppState.menuLabel = "Гамма";
          if (selectedIndex == 9) AppState.menuLabel = "Эффекты";
          if (selectedIndex == 10) AppState.menuLabel = "Сканлайн";
          if (selectedIndex == 11) AppState.menuLabel = "3D";
          if (selectedIndex == 12) AppState.menuLabel = "Обрисовка";
          if (selectedIndex == 13) AppState.menuLabel = "Тень";
          if (selectedIndex == 14) AppState.menuLabel = "Свечение";
       }
      
      if (tabIndex  == 2)
      {
    	  
	  AppState.savedIndexTab2 = selectedIndex;
          if (selectedIndex == 0) AppState.menuLabel = "Выделить";
	  if (selectedIndex == 1) AppState.menuLabel = "Cнять выд-е";
	  if (selectedIndex == 2) AppState.menuLabel = "Вырезать";
	  if (selectedIndex == 3) AppState.menuLabel = "Копировать";
	  if (selectedIndex == 4) AppState.menuLabel = "Вставить";
	  if (selectedIndex == 5) AppState.menuLabel = "Очистить";
	  if (selectedIndex == 6) AppState.menuLabel = "Закрасить";
	  if (selectedIndex == 7) AppState.menuLabel = "Обратить всё";
	  if (selectedIndex == 8) AppState.menuLabel = "Обратить";
          if (selectedIndex == 9) AppState.menuLabel = "Спецвставка";
          if (selectedIndex == 10) AppState.menuLabel = "Сдвиг";
          if (selectedIndex == 11) AppState.menuLabel = "Дубликат";
          if (selectedIndex == 12) AppState.menuLabel = "Мозаика";
          if (selectedIndex == 13) AppState.menuLabel = "Отразить";
          if (selectedIndex == 14) AppState.menuLabel = "Повернуть";
      }
      
     
            // Every confirm path marks AppState dirty and switches to the editor.
            AppState.dirty = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
   
   
   
   // Direction keys are matched after StartupCanvas mapping, so the soft-key checks above also run for
   // the same code.
   if (StartupCanvas.gameAction(keyCode) == Canvas.RIGHT)
    {
    moveRight();
    repaint();
    serviceRepaints();
    
    
    }

if (StartupCanvas.gameAction(keyCode) == Canvas.LEFT)
    {
    moveLeft();
    repaint();
    serviceRepaints();
    
    }
if (StartupCanvas.gameAction(keyCode) == Canvas.UP)
    {
    moveUp();
    repaint();
    serviceRepaints();
    
    }
if (StartupCanvas.gameAction(keyCode) == Canvas.DOWN)
    {
    moveDown();
    repaint();
    serviceRepaints();
    
    }

 
     // '*' on tab 1 and '#' on tab 2 hand fixed labels to the editor without using the grid
     // selection.
     if (tabIndex == 1 & keyCode == '*') 
        {
      	AppState.menuLabel = "Широкий экран";
      	 AppState.dirty = true;
	TallaVex.display.setCurrent(TallaVex.editor);
	             
         }
     
        if (tabIndex == 2 & keyCode == '#') 
        {
      	AppState.menuLabel = "Центровка2";
      	 AppState.dirty = true;
	TallaVex.display.setCurrent(TallaVex.editor);
	             
         }
        
		
	      // Corner digits move diagonally by combining two steps with their wraps: from 0, '1'
	      // goes up to 10, then left to 14.
	      if (keyCode == '1')
		       {
		       moveUp();
			     moveLeft();
			     repaint();
	               serviceRepaints();
			        } 
		      if (keyCode == '3')
		       {
			     moveUp();
			     moveRight();
			     repaint();
	                     serviceRepaints();
			        } 
		      if (keyCode == '7')
		       {
			     moveDown();
			     moveLeft();
			     repaint();
	                     serviceRepaints();
			        } 
		      if (keyCode == '9')
		       {
			     moveDown();
			    moveRight();
			     repaint();
	                     serviceRepaints();
			        } 
		    
}
     
    
    
    
/**
 * Timer task that replays repeatKey into the owning canvas, reading the outer class's static
 * repeat fields directly.
 */
static class  KeyRepeatTask extends TimerTask
{
   private final ToolGridCanvas owner;

   KeyRepeatTask(ToolGridCanvas owner)
   {
      this.owner = owner;
   }

   /**
    * Runs every 150 ms while a key is held. It fires keyPressed only after paint has re-armed
    * repeatArmed, so repeats never queue faster than the screen redraws. While the grid is
    * visible, the ticks between the first and StartupCanvas.extraPadding only re-arm and do not move. This
    * gives an initial delay before repeating starts.
    */
   public void run()
   {
              if (repeatArmed)
      		{
                        repeatArmed = false;
			repeatCount++;
			        if (PaintWidgets.gridVisible & repeatCount > 0 & repeatCount < StartupCanvas.extraPadding)
                                            repeatArmed = true;
			        else
                                            owner.keyPressed(repeatKey);                                
                }
   }
}


    
}
