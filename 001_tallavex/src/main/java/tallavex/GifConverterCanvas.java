package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Shows progress while a GIF is split into single-frame files.
 */
public class GifConverterCanvas
  extends Canvas
  implements CommandListener
{
  /**
   * state 1 asks paint to start the conversion; paint sets it to 3 so the start runs only once,
   * and runConversion sets it to 4.
   */
  static int state = 0;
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
    FileFacade p = new FileFacade();
    
    int h = 0;
    int h0 = 0;
    
    byte[] header = new byte[13];
    
    byte[] globalColors = new byte[768];
    
    byte[] localColors = new byte[768];
    
    byte[] applicationExtensionData = new byte[17];
    
    byte[] block = new byte[1];
    
    byte[] c = new byte[1];
    
    byte[] separator = new byte[1];
    
    byte[] graphicControlData = new byte[6];
    
    byte[] imageDescriptor = new byte[9];
    
    int gceSet = 0;
    
    int o = 0;
    
    int w = 0;
    
    frameIndex = 1;
    
    int i = 0;
    
    byte[] data = new byte[256];
    
    String inputFile = BrowserCanvas.pendingPath;
    if (!inputFile.equals(""))
    {
      String destPrefix = "";
      for (int idx = inputFile.length() - 1; idx >= 0; idx--) {
        if (inputFile.substring(idx, idx + 1).equals("/"))
        {
          destPrefix = inputFile.substring(0, idx + 1);
          break;
        }
      }
      try
      {
        // The input stream handle comes from deleteFile.
        h = p.deleteFile(inputFile);
        
        p.readBlock(h, header, 0, 13);
        // The low three bits of the packed byte give the table size: 3 * 2^(n+1) bytes, so n = 7
        // gives 768, the buffer size.
        if ((header[10] & 0x80) != 0) {
          p.readBlock(h, globalColors, 0, 3 * (2 << (header[10] & 0x7)));
        }
        p.readBlock(h, block, 0, 1);
        // 59 = trailer, 33 = extension introducer, 44 = image separator
        while (block[0] != 59)
        {
          if (block[0] == 33)
          {
            p.readBlock(h, block, 0, 1);
            // An extension label of -1 (0xFF, application) reads 17 fixed bytes, and -7 (0xF9,
            // graphic control) reads 6; the GCE is kept for the next image only.
            if (block[0] == -1) {
              p.readBlock(h, applicationExtensionData, 0, 17);
            }
            gceSet = 0;
            if (block[0] == -7)
            {
              p.readBlock(h, graphicControlData, 0, 6);
              gceSet = 1;
            }
            // -2 (0xFE, comment) skips its sub-blocks until the zero terminator.
            if (block[0] == -2)
            {
              p.readBlock(h, block, 0, 1);
              while (block[0] != 0)
              {
                p.readBlock(h, data, 0, AppState.unsigned(block[0]));
                p.readBlock(h, block, 0, 1);
              }
            }
            p.readBlock(h, block, 0, 1);
          }
          else if (block[0] == 44)
          {
            p.readBlock(h, imageDescriptor, 0, 9);
            if ((imageDescriptor[8] & 0x80) != 0) {
              p.readBlock(h, localColors, 0, 3 * (2 << (imageDescriptor[8] & 0x7)));
            }
            repaint();
            serviceRepaints();
            
            // An existing frame file is passed to makeDir before being opened for writing.
            boolean f2 = p.fileLength(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(destPrefix))).append(Integer.toString(frameIndex)).append(".gif")))) >= 0;
            if (f2) {
              p.makeDir(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(destPrefix))).append(Integer.toString(frameIndex)).append(".gif"))));
            }
            h0 = p.openFile(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(destPrefix))).append(Integer.toString(frameIndex)).append(".gif"))));
            // Flips the global-table flag: a frame with a local table is written without the
            // global one, and a frame without a local table gets the global table.
            if ((imageDescriptor[8] & 0x80) != 0) {
              header[10] = ((byte)(header[10] & 0xFFFFFF7F));
            } else {
              header[10] = ((byte)(header[10] | 0x80));
            }
            p.writeAt(h0, header, 0, 13);
            if ((imageDescriptor[8] & 0x80) == 0) {
              p.writeAt(h0, globalColors, 0, 3 * (2 << (header[10] & 0x7)));
            }
            if (gceSet == 1)
            {
              block[0] = 33;
              p.writeAt(h0, block, 0, 1);
              block[0] = -7;
              p.writeAt(h0, block, 0, 1);
              p.writeAt(h0, graphicControlData, 0, 6);
            }
            block[0] = 44;
            p.writeAt(h0, block, 0, 1);
            p.writeAt(h0, imageDescriptor, 0, 9);
            if ((imageDescriptor[8] & 0x80) != 0) {
              p.writeAt(h0, localColors, 0, 3 * (2 << (imageDescriptor[8] & 0x7)));
            }
            o = 0;
            
            // The LZW minimum code size byte is copied, then data sub-blocks are copied until a
            // zero length.
            p.readBlock(h, block, 0, 1);
            p.writeAt(h0, block, 0, 1);
            
            p.readBlock(h, block, 0, 1);
            p.writeAt(h0, block, 0, 1);
            
            w = AppState.unsigned(block[0]);
            while (w > 0)
            {
              p.readBlock(h, data, 0, w);
              p.writeAt(h0, data, 0, w);
              
              p.readBlock(h, block, 0, 1);
              p.writeAt(h0, block, 0, 1);
              
              w = AppState.unsigned(block[0]);
            }
            // Each output file ends with its own trailer byte (59).
            block[0] = 59;
            p.writeAt(h0, block, 0, 1);
            
            p.resetFile(h0);
            frameIndex += 1;
            
            p.readBlock(h, c, 0, 1);
            block[0] = c[0];
          }
          else
          {
            // Any other byte is treated as the start of sub-blocks and skipped.
            w = AppState.unsigned(block[0]);
            while (w > 0)
            {
              p.readBlock(h, data, 0, w);
              
              p.readBlock(h, block, 0, 1);
              
              w = AppState.unsigned(block[0]);
            }
            p.readBlock(h, c, 0, 1);
            block[0] = c[0];
          }
        }
        p.closeFile(h);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(207), Strings.getString(208), Strings.getString(209), Strings.getString(210), Strings.getString(211), Strings.getString(212));
      }
    }
    else
    {
      Alerts.setItem(AppState.logoImage, Alerts.modeEdit, Strings.getString(201), Strings.getString(202), Strings.getString(203), Strings.getString(204), Strings.getString(205), Strings.getString(206));
    }
  }
  
  public void runConversion()
  {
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
    boolean sizeChanged = (AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight());
    if (sizeChanged) {
      AppState.resize(getWidth(), getHeight());
    }
    PaintWidgets.drawKeypad(g);
    if (state == 1)
    {
      state = 3;
      // With useTimer set, the conversion is delayed by one second so this frame can be shown
      // first.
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
      // The timer is cancelled before converting, so the task runs only once.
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
