/*
 * Splits a GIF stream into standalone single-frame GIF files and shows the running frame name on a
 * full-screen canvas. Painting starts the work: paint moves state from 1 to 3 and then either
 * converts at once or schedules a ConvertTask one second later. runConversion sets state to 4 and
 * calls convertFiles, which walks the input block by block. For each image it writes the logical
 * screen header, one color table, the preceding graphic control extension and the image data to a
 * new file numbered by frameIndex. It then returns to the editor. state and frameIndex are static,
 * so paint, the timer thread and the converter all see the same values.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GifConverterCanvas
  extends Canvas
  implements CommandListener
{
  /**
   * Paint turns 1 into 3, and the timer task converts only while the value is still 3.
   * runConversion sets 4, so a late timer run does nothing.
   */
  static int state = 0;
  /**
   * Number of the next frame file to write. It restarts at 1 on each conversion, and paint shows
   * it as "N.gif".
   */
  static int frameIndex = 0;
  Timer timer = new Timer();
  ConvertTask task;
  
  public GifConverterCanvas()
  {
    try
    {
      setFullScreenMode(true);
    }
    catch (Exception ex) {}
    try
    {
      initListener();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void initListener()
    throws Exception
  {
    setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {}
  
  // Splits the GIF at the pending path into one file per frame (1.gif, 2.gif, ...) in the same folder.
  public void convertFiles()
  {
    FileFacade fileFacade = new FileFacade();
    
    int input = 0;
    int output = 0;
    
    // Six signature/version bytes plus the seven-byte logical screen descriptor. Index 10 is the
    // packed byte holding the global-table flag (0x80) and the size bits (low three).
    byte[] header = new byte[13];
    
    // 256 colors of 3 bytes each is the largest table the three size bits allow, so any table
    // fits.
    byte[] globalColors = new byte[768];
    
    byte[] localColors = new byte[768];
    
    // After the 0xFF label: size byte 11, eleven identifier bytes, size byte 3, three data bytes
    // and the zero terminator, 17 bytes in total.
    byte[] applicationExtensionData = new byte[17];
    
    byte[] block = new byte[1];
    
    byte[] nextByte = new byte[1];
    
    // Size byte 4, packed byte, two delay bytes, transparent index and terminator. These are
    // replayed verbatim into the frame file.
    byte[] graphicControlData = new byte[6];
    
    // Left, top, width and height take two bytes each, followed by the packed byte at index 8
    // (local-table flag 0x80, size bits).
    byte[] imageDescriptor = new byte[9];
    
    // Cleared at every extension, so a control extension is carried into a frame only if no other
    // extension follows it before the image.
    int gceSet = 0;
    
    int length = 0;
    
    frameIndex = 1;
    
    // A sub-block length is one unsigned byte, at most 255, so 256 bytes holds any sub-block.
    byte[] data = new byte[256];
    
    String inputFile = BrowserCanvas.pendingPath;
    if (!inputFile.equals(""))
    {
      String destPrefix = "";
      // Scans backwards for the last slash so frames are written next to the source file.
      // "/e:/anim/cat.gif" gives "/e:/anim/"; a path with no slash leaves the prefix empty.
      for (int idx = inputFile.length() - 1; idx >= 0; idx--) {
        if (inputFile.substring(idx, idx + 1).equals("/"))
        {
          destPrefix = inputFile.substring(0, idx + 1);
          break;
        }
      }
      try
      {
        input = fileFacade.open(inputFile);
        
        fileFacade.readBlock(input, header, 0, 13);
        if ((header[10] & 0x80) != 0) {
          // The table holds 2 << n entries of 3 bytes. With size bits 7 that is 256 × 3 = 768
          // bytes; with size bits 0 it is 2 × 3 = 6.
          fileFacade.readBlock(input, globalColors, 0, 3 * (2 << (header[10] & 0x7)));
        }
        fileFacade.readBlock(input, block, 0, 1);
        // 59 = trailer, 33 = extension introducer, 44 = image separator
        while (block[0] != 59)
        {
          if (block[0] == 33)
          {
            fileFacade.readBlock(input, block, 0, 1);
            // Labels compare as signed bytes: -1 is 0xFF (application), -7 is 0xF9 (graphic
            // control), -2 is 0xFE (comment).
            if (block[0] == -1) {
              fileFacade.readBlock(input, applicationExtensionData, 0, 17);
            }
            gceSet = 0;
            if (block[0] == -7)
            {
              fileFacade.readBlock(input, graphicControlData, 0, 6);
              gceSet = 1;
            }
            if (block[0] == -2)
            {
              // Comment data is skipped sub-block by sub-block until a zero length.
              fileFacade.readBlock(input, block, 0, 1);
              while (block[0] != 0)
              {
                fileFacade.readBlock(input, data, 0, AppState.unsigned(block[0]));
                fileFacade.readBlock(input, block, 0, 1);
              }
            }
            // Reads the byte after the extension's terminator, which is taken as the next block
            // introducer.
            fileFacade.readBlock(input, block, 0, 1);
          }
          else if (block[0] == 44)
          {
            fileFacade.readBlock(input, imageDescriptor, 0, 9);
            if ((imageDescriptor[8] & 0x80) != 0) {
              fileFacade.readBlock(input, localColors, 0, 3 * (2 << (imageDescriptor[8] & 0x7)));
            }
            // Forces a paint now so the frame number is on screen while this frame is copied.
            repaint();
            serviceRepaints();
            
            // An existing frame file is deleted before being opened for writing.
            boolean frameExists = fileFacade.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(destPrefix))).append(Integer.toString(frameIndex)).append(".gif")))) >= 0;
            // A non-negative length is taken to mean the file already exists, so it is deleted
            // before the new frame is opened.
            if (frameExists) {
              fileFacade.deleteFile(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(destPrefix))).append(Integer.toString(frameIndex)).append(".gif"))));
            }
            output = fileFacade.openSecondary(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(destPrefix))).append(Integer.toString(frameIndex)).append(".gif"))));
            // Each output gets exactly one color table. With a local table the global flag is
            // cleared; without one it is set and the saved global table is written. header is
            // changed in place, but its original flag was read only before the loop.
            if ((imageDescriptor[8] & 0x80) != 0) {
              header[10] = ((byte)(header[10] & 0xFFFFFF7F));
            } else {
              header[10] = ((byte)(header[10] | 0x80));
            }
            fileFacade.writeSecondary(output, header, 0, 13);
            if ((imageDescriptor[8] & 0x80) == 0) {
              // The size comes from header's own low bits, i.e. the global table's size.
              fileFacade.writeSecondary(output, globalColors, 0, 3 * (2 << (header[10] & 0x7)));
            }
            // Re-emits the extension with introducer 0x21 and label 0xF9 ahead of the stored six
            // bytes.
            if (gceSet == 1)
            {
              block[0] = 33;
              fileFacade.writeSecondary(output, block, 0, 1);
              block[0] = -7;
              fileFacade.writeSecondary(output, block, 0, 1);
              fileFacade.writeSecondary(output, graphicControlData, 0, 6);
            }
            block[0] = 44;
            fileFacade.writeSecondary(output, block, 0, 1);
            fileFacade.writeSecondary(output, imageDescriptor, 0, 9);
            if ((imageDescriptor[8] & 0x80) != 0) {
              fileFacade.writeSecondary(output, localColors, 0, 3 * (2 << (imageDescriptor[8] & 0x7)));
            }
            
            // Copies the LZW minimum code size byte.
            fileFacade.readBlock(input, block, 0, 1);
            fileFacade.writeSecondary(output, block, 0, 1);
            
            // The first sub-block length. The loop copies each sub-block and the length after it,
            // so the final zero-length terminator is copied too.
            fileFacade.readBlock(input, block, 0, 1);
            fileFacade.writeSecondary(output, block, 0, 1);
            
            length = AppState.unsigned(block[0]);
            while (length > 0)
            {
              fileFacade.readBlock(input, data, 0, length);
              fileFacade.writeSecondary(output, data, 0, length);
              
              fileFacade.readBlock(input, block, 0, 1);
              fileFacade.writeSecondary(output, block, 0, 1);
              
              length = AppState.unsigned(block[0]);
            }
            // 0x3B trailer closes the single-frame file.
            block[0] = 59;
            fileFacade.writeSecondary(output, block, 0, 1);
            
            fileFacade.closeSecondary(output);
            frameIndex += 1;
            
            // Reads the introducer that follows the image data for the next loop pass.
            fileFacade.readBlock(input, nextByte, 0, 1);
            block[0] = nextByte[0];
          }
          else
          {
            // Any other byte is treated as a sub-block length. Sub-blocks are skipped until a zero
            // length, and the byte after it becomes the next introducer.
            length = AppState.unsigned(block[0]);
            while (length > 0)
            {
              fileFacade.readBlock(input, data, 0, length);
              
              fileFacade.readBlock(input, block, 0, 1);
              
              length = AppState.unsigned(block[0]);
            }
            fileFacade.readBlock(input, nextByte, 0, 1);
            block[0] = nextByte[0];
          }
        }
        fileFacade.closeFile(input);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        // Any exception while reading or writing stops the walk and shows an alert.
        Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(207), Strings.getString(208), Strings.getString(209), Strings.getString(210), Strings.getString(211), Strings.getString(212));
      }
    }
    else
    {
      // An empty pending path shows a different alert and nothing is read.
      Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(201), Strings.getString(202), Strings.getString(203), Strings.getString(204), Strings.getString(205), Strings.getString(206));
    }
  }
  
  public void runConversion()
  {
    // Setting 4 before converting keeps a pending timer task from starting a second run and makes
    // paint show progress instead of starting again.
    state = 4;
    convertFiles();
    AppState.dirty = true;
    AppState.showScreen(TallaVex.editor);
  }
  
  public void keyReleased(int keyCode) {}
  
  protected void paint(Graphics g)
  {
    if (StartupCanvas.keypadOnly)
    {
      StartupCanvas.keypadOnly = false;
      PaintWidgets.drawKeypad(g);
      return;
    }
    // Re-lays out the shared screen metrics when the canvas size differs from the last recorded
    // one.
    boolean sizeChanged = (AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight());
    if (sizeChanged) {
      AppState.resize(getWidth(), getHeight());
    }
    PaintWidgets.drawKeypad(g);
    // With the timer enabled, conversion is deferred by one second so this paint returns first;
    // meanwhile state stays 3 and the frame name is not drawn.
    if (state == 1)
    {
      state = 3;
      if (!AppState.useTimer) {
        runConversion();
      } else {
        task = new ConvertTask(this);
        timer.schedule(task, 1000L);
      }
    }
    else
    {
      PaintWidgets.drawTitleBarIcon(g, Strings.getString(213), AppState.logoImage);
      // Centered at half the canvas width, 30 pixels down; shows the frame file currently being
      // written.
      PaintWidgets.drawOutlinedLarge(g, String.valueOf(String.valueOf(Integer.toString(frameIndex))).concat(".gif"), AppState.canvasWidth / 2, 30, 17, 48, 111, 160, 
      
        96, 222, 255);
    }
  }
  
  static class ConvertTask
    extends TimerTask
  {
    private final GifConverterCanvas owner;
    
    ConvertTask(GifConverterCanvas p)
    {
      this.owner = p;
    }
    
    public void run()
    {
      // Runs only if no conversion has started since scheduling. Cancelling the timer stops
      // further runs, and the conversion then executes on the timer thread.
      if (GifConverterCanvas.state == 3)
      {
        try
        {
          this.owner.timer.cancel();
        }
        catch (Exception ex) {}
        this.owner.runConversion();
      }
    }
  }
}
