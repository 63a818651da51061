package tallavex;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The editor's worker for effects, clipboard, canvas and font operations. The editor sets action
 * (1..46) and start, then shows a new instance; the first paint starts the action on a timer, the
 * screen shows its progress while it runs, and the editor is shown again with a full redraw.
 * Effects work on the selected region, read from the screens that set their options.
 */
public class MenuState extends Canvas implements CommandListener {
  static int action;
  static boolean start;
  // Name of the PCF file action 43 writes into the chosen folder.
  static String fontFile = "font.pcf";
  // Strings of the title and the detail line, by action.
  static int[] titles = {57, 225, 224, 214, 216, 217, 219, 228, 220, 221, 222, 223, 227, 459, 460, 49, 52, 53, 458, 54, 53, 53, 106, 35, 38, 38, 40, 42, 57, 473, 473, 505, 506, 553, 224, 556, 584, 43, 43, 43, 43, 585, 47, 586, 587, 594, 607};
  static int[] details = {57, 44, 215, 215, 226, 218, 218, 229, 215, 226, 226, 226, 215, 218, 218, 50, 50, 50, 50, 50, 50, 50, 57, 36, 39, 39, 41, 41, 57, 478, 478, 215, 215, 218, 215, 218, 57, 107, 108, 57, 107, 55, 48, 550, 592, 55, 48};
  // 4x4 ordered-dither thresholds for the flat gradient.
  static int[] dither = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};
  // The instance showing the progress while an action runs; null for the editor's direct calls.
  static MenuState screen;
  static int done;
  static int total = 1;
  // Picture size, the region x0..x1-1, y0..y1-1, the pixels being written and an unchanged copy.
  static int w, h, x0, y0, x1, y1;
  static int[] px, src;
  // An indexed picture on a palette of its own (not the default one): colours are fitted to it.
  static boolean own;
  // PickerScreen's BMP code, for the font actions.
  static PickerScreen picker;
  Timer timer = new Timer();
  WorkTask task;

  public MenuState() {
    try {
      setFullScreenMode(true);
    } catch (Exception e) {}
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {}

  protected void paint(Graphics g) {
    if (StartupCanvas.keypadOnly) {
      StartupCanvas.keypadOnly = false;
      PaintWidgets.drawKeypad(g);
      return;
    }
    if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight())) {
      AppState.resize(getWidth(), getHeight());
    }
    PaintWidgets.drawKeypad(g);
    // The action starts once, after this first frame is shown.
    if (start) {
      start = false;
      done = 0;
      total = 1;
      task = new WorkTask(this);
      timer.schedule(task, 100L);
    }
    PaintWidgets.drawTitleBarIcon(g, Strings.getString(titles[action]), AppState.logoImage);
    g.drawImage(IconSet.icons[3], 5, 6 + PaintWidgets.fontHeightSmall(), Graphics.LEFT | Graphics.TOP);
    PaintWidgets.drawTextBold(g, Strings.getString(details[action]), AppState.canvasWidth - 3, 6 + PaintWidgets.fontHeightSmall(), Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
    PaintWidgets.drawProgressBar(g, 10, AppState.canvasHeight - 2 * PaintWidgets.fontHeightSmall() - 7, AppState.canvasWidth - 11, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 5, total, done);
  }

  void runAction() {
    screen = this;
    try {
      perform();
    } catch (Exception e) {
      e.printStackTrace();
    }
    screen = null;
    AppState.dirty = true;
    TallaVex.display.setCurrent(TallaVex.editor);
  }

  static void step(int i, int n) {
    done = i;
    total = n;
    if ((screen != null) && AppState.shouldRepaintProgress(i, n)) {
      screen.repaint();
      screen.serviceRepaints();
    }
  }

  static void progress(int y) {
    step(y - y0, y1 - y0);
  }

  static void perform() throws IOException {
    int a = action;
    int f = SettingsCanvas2.value;
    if ((a > 40) & (a != 42)) {
      fonts(a, BrowserCanvas.pendingPath);
      return;
    }
    if ((a == 37) | (a == 38)) {
      copy();
      if (a == 38) {
        TallaVex.editor.fillAll(AppState.colorB);
      }
      return;
    }
    grab();
    int bg = raw(AppState.colorB);
    int black = color(0, 0, 0);
    int white = color(255, 255, 255);
    switch (a) {
      case 1: {
        // Pastes the clipboard at the paste screen's point; value is the transparency in percent,
        // and the colour picked on the image editor screen is not pasted.
        int[] c = clip();
        int pw = AppState.patchWidth;
        int ox = CanvasView.viewX + CanvasView.scrollX;
        int oy = CanvasView.viewY + CanvasView.scrollY;
        whole();
        for (int i = 0; i < c.length; i++) {
          int x = ox + i % pw;
          int y = oy + i / pw;
          if ((x >= 0) & (y >= 0) & (x < w) & (y < h) && (c[i] != raw(PaintCanvas4.pickedValue))) {
            px[y * w + x] = mix(c[i], px[y * w + x], f);
          }
        }
        break;
      }
      case 2:
      case 32:
      case 34: {
        // Blur 3x3 (2) or 5x5 (34) mixed in by value percent; sharpness (32) pushes each pixel
        // away from its 3x3 mean.
        int k = a == 34 ? 2 : 1;
        int n = (2 * k + 1) * (2 * k + 1);
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            int r = 0, g = 0, b = 0;
            for (int dy = -k; dy <= k; dy++) {
              for (int dx = -k; dx <= k; dx++) {
                int v = near(src, x + dx, y + dy);
                r += red(v);
                g += green(v);
                b += blue(v);
              }
            }
            int v = src[y * w + x];
            if (a == 32) {
              px[y * w + x] = shift(v, (red(v) - r / n) * f / 50, (green(v) - g / n) * f / 50, (blue(v) - b / n) * f / 50);
            } else {
              px[y * w + x] = mix(v, color(r / n, g / n, b / n), f);
            }
          }
          progress(y);
        }
        break;
      }
      case 3: {
        // Bevel on the region's border: first option (outside) lights the top and left edges and
        // shades the bottom and right ones, the second the other way round.
        int band = Math.max(1, Math.min(x1 - x0, y1 - y0) / 8);
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            int lt = Math.min(x - x0, y - y0);
            int rb = Math.min(x1 - 1 - x, y1 - 1 - y);
            if (Math.min(lt, rb) < band) {
              px[y * w + x] = mix(src[y * w + x], (lt <= rb) == SettingsCanvas.optionValue ? white : black, 50);
            }
          }
          progress(y);
        }
        break;
      }
      case 4: {
        // Gradient from the drawing colour to the background colour, left to right or top down;
        // normal mixes the colours, flat dithers between just the two.
        int fc = raw(AppState.colorA);
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            int t = AppState.gradientFlag ? (x - x0) * 100 / Math.max(1, x1 - x0 - 1) : (y - y0) * 100 / Math.max(1, y1 - y0 - 1);
            if (where(y * w + x)) {
              px[y * w + x] = AppState.isBackground ? mix(fc, bg, t) : (t * 17 / 101 > dither[(y & 3) * 4 + (x & 3)] ? bg : fc);
            }
          }
          progress(y);
        }
        break;
      }
      case 5: {
        // Hot air: each pixel is taken from a random point beside it and below it.
        int k = 1 + f / 10;
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            px[y * w + x] = near(src, x + rnd(2 * k + 1) - k, y + rnd(k + 1));
          }
          progress(y);
        }
        break;
      }
      case 6:
      case 13: {
        // Stars in the drawing colour (crosses) or snow flakes (white dots and three-pixel
        // flakes), as many as value asks, anywhere or only on the picked colour.
        int n = (x1 - x0) * (y1 - y0) * f / 4000 + 1;
        int c = a == 6 ? raw(AppState.colorA) : white;
        for (int k = 0; k < n; k++) {
          int x = x0 + rnd(x1 - x0);
          int y = y0 + rnd(y1 - y0);
          int s = rnd(3);
          for (int d = -s; d <= s; d++) {
            dot(a == 6 ? x + d : x + (d & 1), y, c);
            dot(x, a == 6 ? y + d : y + (d & 1), c);
          }
          step(k, n);
        }
        break;
      }
      case 7: {
        // Scanline 2x: standard doubles each row and shades the copy, mild uses smoothEdges.
        int[] d = new int[4 * w * h];
        if (SettingsCanvas.optionValue) {
          for (int i = 0; i < w * h; i++) {
            int o = i / w * 4 * w + i % w * 2;
            d[o] = src[i];
            d[o + 1] = src[i];
            d[o + 2 * w] = mix(src[i], black, 50);
            d[o + 2 * w + 1] = d[o + 2 * w];
          }
        } else {
          ImageEffects.smoothEdges(Image.createImage(AppState.canvasImage, 0, 0, w, h, 0)).getRGB(d, 0, 2 * w, 0, 0, 2 * w, 2 * h);
          // Cells smoothEdges leaves transparent have the top-left pixel's colour.
          for (int i = 0; i < d.length; i++) {
            d[i] = d[i] >>> 24 == 0 ? src[0] : color(d[i] >> 16 & 255, d[i] >> 8 & 255, d[i] & 255);
          }
        }
        resizeTo(2 * w, 2 * h, d);
        break;
      }
      case 8: {
        // 3D: pixels not in the background colour get a light edge where the background lies up
        // and left and a dark one where it lies down and right (swapped by the second option).
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            boolean lit = near(src, x - 1, y - 1) == bg;
            if ((src[y * w + x] != bg) & (lit | (near(src, x + 1, y + 1) == bg))) {
              px[y * w + x] = mix(src[y * w + x], lit == SettingsCanvas.optionValue ? white : black, 50);
            }
          }
          progress(y);
        }
        break;
      }
      case 9:
        // Stroke: the line weight (scrollX, at least 1) in the drawing colour around the shapes.
        grow(AppState.scrollX, raw(AppState.colorA), bg);
        break;
      case 11:
        // Glow: one (weakly) or three (strongly) rings, each half the colour of the one inside.
        grow(SettingsCanvas.optionValue ? 1 : 3, -1, bg);
        break;
      case 10: {
        // Shadow: the background behind the shapes, at the shadow screen's offset, is darkened.
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            int sx = x - PositionCanvas.offsetX;
            int sy = y - PositionCanvas.offsetY;
            if ((src[y * w + x] == bg) & (sx >= x0) & (sx < x1) & (sy >= y0) & (sy < y1) && (src[sy * w + sx] != bg)) {
              px[y * w + x] = mix(bg, black, 50);
            }
          }
          progress(y);
        }
        break;
      }
      case 14:
      case 35:
        // Flame rises from the region's bottom row, value percent of its height; combustion from
        // the colour picked for it, from its edges (around) or all of it, selectionMode pixels
        // high, with frameCount as the base noise.
        burn(a == 14 ? (y1 - y0) * f / 100 : AppState.selectionMode, a == 14 ? 64 : AppState.frameCount, a == 35);
        break;
      case 22: {
        // Uni-palette: the picture (and the clipboard) keep their colours on the default
        // palette; the adaptation option picks plain mapping (simple) or dithering (super).
        int[] c = AppState.hasAlpha ? clip() : new int[0];
        for (int i = 0; i < px.length; i++) {
          px[i] = AppState.paletteToRgb(px[i]);
        }
        for (int i = 0; i < c.length; i++) {
          c[i] = AppState.paletteToRgb(c[i]);
        }
        AppState.initDefaultPalette();
        for (int i = 0; i < px.length; i++) {
          px[i] = index(px[i] >> 16 & 255, px[i] >> 8 & 255, px[i] & 255, AppState.ditherEnabled);
        }
        for (int i = 0; i < c.length; i++) {
          AppState.sourceMap[i % AppState.patchWidth][i / AppState.patchWidth] = (byte) index(c[i] >> 16 & 255, c[i] >> 8 & 255, c[i] & 255, AppState.ditherEnabled);
        }
        if (AppState.hasAlpha) {
          AppState.renderAlphaImage();
        }
        whole();
        break;
      }
      case 23: {
        // Rotates the square region by 90 degrees, clockwise with the first option.
        int n = x1 - x0;
        for (int y = 0; y < n; y++) {
          for (int x = 0; x < n; x++) {
            px[(y0 + y) * w + x0 + x] = SettingsCanvas.optionValue ? src[(y0 + n - 1 - x) * w + x0 + y] : src[(y0 + x) * w + x0 + n - 1 - y];
          }
        }
        break;
      }
      case 24:
      case 25:
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            px[y * w + x] = a == 24 ? src[y * w + x0 + x1 - 1 - x] : src[(y0 + y1 - 1 - y) * w + x];
          }
        }
        break;
      case 26:
      case 27: {
        // The new size from the size screen: the canvas keeps the picture at the top left and
        // fills the rest with the background colour; the raster scales it (nearest pixel).
        int nw = ResolutionCanvas.width;
        int nh = ResolutionCanvas.height;
        int[] d = new int[nw * nh];
        for (int i = 0; i < d.length; i++) {
          int x = i % nw;
          int y = i / nw;
          if (a == 27) {
            d[i] = src[y * h / nh * w + x * w / nw];
          } else {
            d[i] = (x < w) & (y < h) ? src[y * w + x] : bg;
          }
        }
        resizeTo(nw, nh, d);
        break;
      }
      case 29:
      case 30:
        // One colour fewer, or as few as one bit less per pixel needs.
        reduce(a == 30);
        whole();
        break;
      case 39:
      case 40: {
        // Shift moves the region to the cursor and leaves the background colour behind;
        // duplicate puts a copy there. The selection follows.
        int cx = AppState.viewOffsetX + AppState.anchorX3;
        int cy = AppState.cursorY + AppState.anchorY3;
        if (a == 40) {
          AppState.saveBackup();
        }
        for (int y = y0; (a == 39) & (y < y1); y++) {
          for (int x = x0; x < x1; x++) {
            px[y * w + x] = bg;
          }
        }
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            if ((cx + x - x0 < w) & (cy + y - y0 < h)) {
              px[(cy + y - y0) * w + cx + x - x0] = src[y * w + x];
            }
          }
        }
        AppState.pivotX = cx;
        AppState.pivotY = cy;
        AppState.regionWidth = Math.min(x1 - x0, w - cx);
        AppState.regionHeight = Math.min(y1 - y0, h - cy);
        whole();
        break;
      }
      case 42: {
        // Tile: the clipboard repeated over the region, anywhere or only on the picked colour;
        // its pixels of the colour picked on the image editor screen stay out.
        int[] c = clip();
        int pw = AppState.patchWidth;
        int ph = AppState.patchHeight;
        for (int y = y0; y < y1; y++) {
          for (int x = x0; x < x1; x++) {
            int v = c[(y - y0) % ph * pw + (x - x0) % pw];
            if (where(y * w + x) & (v != raw(PaintCanvas4.pickedValue))) {
              px[y * w + x] = v;
            }
          }
          progress(y);
        }
        break;
      }
      default:
        point(a, f);
    }
    store();
  }

  // Colour-by-colour effects: colorswitch, contrast, brightness, colour, colorizer, gamma,
  // sepia, grays, stone, hellfire and ex-channel.
  static void point(int a, int f) {
    int[] s = ColorPickerCanvas2.sliderValues;
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        int v = src[y * w + x];
        int r = red(v), g = green(v), b = blue(v);
        int k = (r * 30 + g * 59 + b * 11) / 100;
        int c = v;
        if (a == 12) {
          // The drawing and background colours change places.
          if (v == raw(AppState.colorA)) {
            c = raw(AppState.colorB);
          }
          if (v == raw(AppState.colorB)) {
            c = raw(AppState.colorA);
          }
        }
        if (a == 15) {
          c = color(128 + (r - 128) * f / 50, 128 + (g - 128) * f / 50, 128 + (b - 128) * f / 50);
        }
        if (a == 16) {
          c = shift(v, (f - 50) * 5, (f - 50) * 5, (f - 50) * 5);
        }
        if (a == 17) {
          c = shift(v, (s[0] - 50) * 5, (s[1] - 50) * 5, (s[2] - 50) * 5);
        }
        if (a == 18) {
          c = color(k * s[0] / 50, k * s[1] / 50, k * s[2] / 50);
        }
        if (a == 19) {
          // Midtones rise (value above 50) or fall; black and white stay.
          c = shift(v, (f - 50) * r * (255 - r) / 12750, (f - 50) * g * (255 - g) / 12750, (f - 50) * b * (255 - b) / 12750);
        }
        if (a == 20) {
          c = color(k + 40, k + 20, k - 20);
        }
        if (a == 21) {
          c = color(k, k, k);
        }
        if (a == 31) {
          // Stone: the brightness is the height, lit from the top left: a pixel whose neighbour
          // down and right is brighter than the one up and left is lit, the other way shaded;
          // value above 50 raises the bright shapes, below 50 sinks them.
          int d = (luma(near(src, x + 1, y + 1)) - luma(near(src, x - 1, y - 1))) * (f - 50) / 25;
          c = shift(v, d, d, d);
        }
        if (a == 33) {
          c = mix(v, fire(k), f);
        }
        if (a == 36) {
          c = color(channel(ColorPickerCanvas3.redChannel.offset, r, g, b), channel(ColorPickerCanvas3.greenChannel.offset, r, g, b), channel(ColorPickerCanvas3.blueChannel.offset, r, g, b));
        }
        px[y * w + x] = c;
      }
      progress(y);
    }
  }

  static int luma(int v) {
    return (red(v) * 30 + green(v) * 59 + blue(v) * 11) / 100;
  }

  // The ex-channel choices in the order of ColorPickerCanvas3.labels.
  static int channel(int i, int r, int g, int b) {
    int[] c = {r, g, b, 0, 255, 255 - r, 255 - g, 255 - b};
    return c[i];
  }

  // Black, red, yellow to white as t goes from 0 to 255.
  static int fire(int t) {
    return color(t * 3, t * 3 - 255, t * 3 - 510);
  }

  // Rings around the pixels that are not background: in colour c, or with c = -1 half the colour
  // of the ring inside.
  static void grow(int times, int c, int bg) {
    for (int n = 0; n < times; n++) {
      System.arraycopy(px, 0, src, 0, px.length);
      for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
          for (int d = 0; (d < 9) & (src[y * w + x] == bg); d++) {
            int v = near(src, x + d % 3 - 1, y + d / 3 - 1);
            if (v != bg) {
              px[y * w + x] = c == -1 ? mix(bg, v, 50) : c;
            }
          }
        }
        progress(y);
      }
    }
  }

  // Heat spreads upward from the seeded pixels, losing enough per row to end after height rows,
  // and is drawn in fire colours over the picture.
  static void burn(int height, int noise, boolean picked) {
    int[] heat = new int[w * h];
    int p = raw(PaintCanvas.pickedValue);
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        int v = src[y * w + x];
        boolean edge = (near(src, x - 1, y) != p) | (near(src, x + 1, y) != p) | (near(src, x, y - 1) != p) | (near(src, x, y + 1) != p);
        if (picked ? (v == p) & (edge | !AppState.flagDl) : y == y1 - 1) {
          heat[y * w + x] = 255 - rnd(noise + 1);
        }
      }
    }
    int loss = 255 / Math.max(1, height) + 1;
    for (int y = y1 - 2; y >= y0; y--) {
      for (int x = x0; x < x1; x++) {
        int up = (near(heat, x - 1, y + 1) + 2 * near(heat, x, y + 1) + near(heat, x + 1, y + 1)) / 4 - loss - rnd(noise / 4 + 1);
        heat[y * w + x] = Math.max(heat[y * w + x], up);
      }
    }
    for (int i = 0; i < heat.length; i++) {
      if (heat[i] > 0) {
        px[i] = mix(src[i], fire(heat[i]), heat[i] * 100 / 255);
      }
    }
  }

  // Merges the least used colour into the nearest other one until one colour is gone (Decrease
  // CLR) or the count fits in one bit per pixel less (Decrease BPP).
  static void reduce(boolean bpp) {
    Hashtable count = new Hashtable();
    for (int i = 0; i < px.length; i++) {
      int[] n = (int[]) count.get(new Integer(px[i]));
      if (n == null) {
        count.put(new Integer(px[i]), n = new int[1]);
      }
      n[0]++;
    }
    int bits = 1;
    while ((1 << bits) < count.size()) {
      bits++;
    }
    int target = bpp ? 1 << bits - 1 : count.size() - 1;
    int from = count.size();
    while (count.size() > Math.max(1, target)) {
      Integer least = null;
      Integer nearest = null;
      for (Enumeration e = count.keys(); e.hasMoreElements();) {
        Integer k = (Integer) e.nextElement();
        if ((least == null) || (((int[]) count.get(k))[0] < ((int[]) count.get(least))[0])) {
          least = k;
        }
      }
      int l = least.intValue();
      for (Enumeration e = count.keys(); e.hasMoreElements();) {
        Integer k = (Integer) e.nextElement();
        if ((k.intValue() != l) & ((nearest == null) || (distance(l, k.intValue()) < distance(l, nearest.intValue())))) {
          nearest = k;
        }
      }
      ((int[]) count.get(nearest))[0] += ((int[]) count.get(least))[0];
      count.remove(least);
      for (int i = 0; i < px.length; i++) {
        if (px[i] == l) {
          px[i] = nearest.intValue();
        }
      }
      step(from - count.size(), from - target);
    }
  }

  static int distance(int a, int b) {
    return (red(a) - red(b)) * (red(a) - red(b)) + (green(a) - green(b)) * (green(a) - green(b)) + (blue(a) - blue(b)) * (blue(a) - blue(b));
  }

  // Clipboard: the region's pixels become the clipboard (sourceMap in indexed mode, with
  // snapshotImage rebuilt from it; snapshotImage itself otherwise).
  static void copy() {
    AppState.patchWidth = AppState.regionWidth;
    AppState.patchHeight = AppState.regionHeight;
    if (AppState.indexedMode) {
      for (int y = 0; y < AppState.patchHeight; y++) {
        for (int x = 0; x < AppState.patchWidth; x++) {
          AppState.sourceMap[x][y] = AppState.paletteIndices[AppState.pivotX + x][AppState.pivotY + y];
        }
      }
      AppState.renderAlphaImage();
    } else {
      AppState.snapshotImage = Image.createImage(AppState.patchWidth, AppState.patchHeight);
      AppState.snapshotImage.getGraphics().drawImage(AppState.canvasImage, -AppState.pivotX, -AppState.pivotY, Graphics.TOP | Graphics.LEFT);
    }
    AppState.hasAlpha = true;
  }

  // The clipboard's pixels, as px holds them.
  static int[] clip() {
    int pw = AppState.patchWidth;
    int[] c = new int[pw * AppState.patchHeight];
    if (!AppState.indexedMode) {
      AppState.snapshotImage.getRGB(c, 0, pw, 0, 0, pw, AppState.patchHeight);
    }
    for (int i = 0; i < c.length; i++) {
      c[i] = AppState.indexedMode ? AppState.toUnsignedByte(AppState.sourceMap[i % pw][i / pw]) : c[i] & 0xffffff;
    }
    return c;
  }

  // Font actions on the file or folder chosen in the browser: 41 unpacks a PCF font into
  // <code>.bmp glyphs, 43 packs a folder's glyphs into fontFile, 44 deletes them, 45 draws the
  // phone font of the chosen style into glyphs, 46 tiles each glyph with the clipboard. BMP files
  // are read and written by PickerScreen's code.
  static void fonts(int a, String path) throws IOException {
    picker = new PickerScreen();
    PickerScreen.mode = 0;
    if (a == 41) {
      unpack(path);
      return;
    }
    if (!path.endsWith("/")) {
      path = path + "/";
    }
    if (a == 45) {
      Font font = Font.getFont(PaintCanvas2.fontFace, PaintCanvas2.fontStyle, PaintCanvas2.fontSize);
      for (int c = 32; c < 256; c++) {
        Image m = Image.createImage(Math.max(1, font.stringWidth(BitmapFont.charAt(c))), font.getHeight());
        Graphics g = m.getGraphics();
        g.setColor(0);
        g.setFont(font);
        g.drawString(BitmapFont.charAt(c), 0, 0, Graphics.TOP | Graphics.LEFT);
        saveBmp(path + c + ".bmp", m);
        step(c - 32, 224);
      }
      return;
    }
    if ((a == 46) & !AppState.hasAlpha) {
      PickerScreen.fail(115);
      return;
    }
    String[] names = FileFacade.listDirectory(path);
    int[][] glyphs = new int[256][];
    int[] gw = new int[256];
    int[] gh = new int[256];
    int height = 0;
    for (int i = 0; i < names.length; i++) {
      int c = code(names[i]);
      if ((c >= 0) & (a == 44)) {
        FileFacade.deleteFile(path + names[i]);
      }
      if ((c >= 0) & (a != 44) && readBmp(path + names[i])) {
        glyphs[c] = PickerScreen.pix;
        gw[c] = PickerScreen.width;
        gh[c] = PickerScreen.height;
        height = Math.max(height, gh[c]);
      }
      if ((a == 46) & (c >= 0) && (glyphs[c] != null)) {
        saveBmp(path + names[i], ImageEffects.stampTiles(Image.createRGBImage(glyphs[c], gw[c], gh[c], false), AppState.snapshotImage));
        glyphs[c] = null;
      }
      step(i, names.length);
    }
    if (a == 43) {
      // The record layout BitmapFont.load reads: the height, then per glyph its code, width,
      // words per row and the rows as 16-bit words, bit 0 the leftmost pixel, 1 a dark one.
      PickerScreen.open(path + fontFile);
      PickerScreen.put(height, 2);
      for (int c = 0; c < 256; c++) {
        int words = (gw[c] + 15) / 16;
        if (glyphs[c] != null) {
          PickerScreen.put(c, 2);
          PickerScreen.put(gw[c], 2);
          PickerScreen.put(words, 2);
        }
        for (int y = 0; (glyphs[c] != null) & (y < height); y++) {
          for (int k = 0; k < words; k++) {
            int bits = 0;
            for (int b = 0; b < 16; b++) {
              int v = (k * 16 + b < gw[c]) & (y < gh[c]) ? glyphs[c][y * gw[c] + k * 16 + b] : 0xffffff;
              if ((v >> 16 & 255) + (v >> 8 & 255) + (v & 255) < 384) {
                bits |= 1 << b;
              }
            }
            PickerScreen.put(bits, 2);
          }
        }
      }
      PickerScreen.close();
    }
  }

  // Loads the PCF font through BitmapFont and saves each glyph it has into a folder named like
  // the file; the text tool's font is put back afterwards.
  static void unpack(String path) throws IOException {
    byte[] data = BitmapFont.fontData;
    int[] offsets = new int[256];
    System.arraycopy(BitmapFont.glyphOffsets, 0, offsets, 0, 256);
    boolean loaded = BitmapFont.loaded;
    int height = BitmapFont.glyphHeight;
    int base = BitmapFont.baseline;
    try {
      BitmapFont.loaded = false;
      BitmapFont.load(path);
      if (!BitmapFont.loaded) {
        PickerScreen.fail(138);
        return;
      }
      String dir = (path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(0, path.lastIndexOf('.')) : path + "_") + "/";
      try {
        FileFacade.makeDirectory(dir);
      } catch (IOException e) {}
      for (int c = 32; c < 256; c++) {
        String s = BitmapFont.charAt(c);
        if ((BitmapFont.glyphOffsets[c] != 0) & (BitmapFont.charCode(s) == c)) {
          Image m = Image.createImage(Math.max(1, BitmapFont.measureWidth(s, false, false)), Math.max(1, BitmapFont.glyphHeight));
          Graphics g = m.getGraphics();
          g.setColor(0);
          BitmapFont.drawText(g, s, 0, 0, false, 0, 0, 1, false);
          saveBmp(dir + c + ".bmp", m);
        }
        step(c - 32, 224);
      }
    } finally {
      BitmapFont.fontData = data;
      System.arraycopy(offsets, 0, BitmapFont.glyphOffsets, 0, 256);
      BitmapFont.loaded = loaded;
      BitmapFont.glyphHeight = height;
      BitmapFont.baseline = base;
    }
  }

  // The character code of a glyph file "<code>.bmp", or -1.
  static int code(String name) {
    try {
      if (name.toLowerCase().endsWith(".bmp")) {
        int c = Integer.parseInt(name.substring(0, name.length() - 4));
        if ((c >= 0) & (c < 256)) {
          return c;
        }
      }
    } catch (NumberFormatException e) {}
    return -1;
  }

  // Reads a BMP into PickerScreen's width, height and pix, as 0xRRGGBB colours.
  static boolean readBmp(String path) throws IOException {
    int f = FileFacade.open(path);
    PickerScreen.data = new byte[FileFacade.size(f)];
    FileFacade.readBlock(f, PickerScreen.data, 0, PickerScreen.data.length);
    FileFacade.closeFile(f);
    if (!picker.readBmp()) {
      return false;
    }
    for (int i = 0; (PickerScreen.pal != null) & (i < PickerScreen.pix.length); i++) {
      PickerScreen.pix[i] = PickerScreen.pal[PickerScreen.pix[i]];
    }
    return true;
  }

  // Writes the image as a black and white BMP (PickerScreen: bright pixels white).
  static void saveBmp(String path, Image m) throws IOException {
    PickerScreen.width = m.getWidth();
    PickerScreen.height = m.getHeight();
    PickerScreen.pix = new int[PickerScreen.width * PickerScreen.height];
    PickerScreen.pal = null;
    m.getRGB(PickerScreen.pix, 0, PickerScreen.width, 0, 0, PickerScreen.width, PickerScreen.height);
    picker.writeBmp(path, 1);
  }

  // Reads the picture into px and src: palette indices in indexed mode, 0xRRGGBB otherwise; the
  // region becomes x0..x1, y0..y1.
  static void grab() {
    w = AppState.gridWidth;
    h = AppState.gridHeight;
    x0 = AppState.pivotX;
    y0 = AppState.pivotY;
    x1 = x0 + AppState.regionWidth;
    y1 = y0 + AppState.regionHeight;
    px = new int[w * h];
    if (!AppState.indexedMode) {
      AppState.canvasImage.getRGB(px, 0, w, 0, 0, w, h);
    }
    for (int i = 0; i < px.length; i++) {
      px[i] = AppState.indexedMode ? AppState.toUnsignedByte(AppState.paletteIndices[i % w][i / w]) : px[i] & 0xffffff;
    }
    own = AppState.indexedMode && !AppState.isFullVersion();
    src = new int[px.length];
    System.arraycopy(px, 0, src, 0, px.length);
  }

  static void whole() {
    x0 = 0;
    y0 = 0;
    x1 = w;
    y1 = h;
  }

  // Writes px back over x0..x1, y0..y1: the index array and canvasImage, or canvasImage alone.
  static void store() {
    if (!AppState.indexedMode) {
      AppState.canvasImage.getGraphics().drawRGB(px, y0 * w + x0, w, x0, y0, x1 - x0, y1 - y0, false);
      return;
    }
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        AppState.setSlot(x, y, px[y * w + x]);
        AppState.fillPaletteRect(x, y, (byte) px[y * w + x], 1, 1);
      }
    }
  }

  // The picture takes the new size nw x nh with pixels d; the selection becomes the whole of it.
  static void resizeTo(int nw, int nh, int[] d) {
    AppState.gridWidth = nw;
    AppState.gridHeight = nh;
    AppState.resetPivot();
    AppState.centerView();
    w = nw;
    h = nh;
    px = d;
    whole();
  }

  // A colour as px holds it: the palette index (unsigned) or 0xRRGGBB.
  static int raw(int c) {
    return AppState.indexedMode ? AppState.toUnsignedByte(c) : c & 0xffffff;
  }

  // The value of r, g, b (clamped to 0..255): in indexed mode the default palette's index, by the
  // interpolation option (uni-palette: plain, hyper-palette: dithered), or the nearest entry of
  // the picture's own palette.
  static int color(int r, int g, int b) {
    r = r < 0 ? 0 : r > 255 ? 255 : r;
    g = g < 0 ? 0 : g > 255 ? 255 : g;
    b = b < 0 ? 0 : b > 255 ? 255 : b;
    return AppState.indexedMode ? (own ? nearest(r, g, b) : index(r, g, b, AppState.antialiasEnabled)) : (r << 16) + (g << 8) + b;
  }

  static int nearest(int r, int g, int b) {
    int best = 0;
    for (int i = 1; i < 256; i++) {
      if ((red(i) - r) * (red(i) - r) + (green(i) - g) * (green(i) - g) + (blue(i) - b) * (blue(i) - b) < (red(best) - r) * (red(best) - r) + (green(best) - g) * (green(best) - g) + (blue(best) - b) * (blue(best) - b)) {
        best = i;
      }
    }
    return best;
  }

  static int index(int r, int g, int b, boolean plain) {
    return plain ? AppState.rgbValue(r, g, b) : AppState.toUnsignedByte(AppState.nearestPaletteIndex(r, g, b));
  }

  static int red(int v) {
    return AppState.redof(v);
  }

  static int green(int v) {
    return AppState.greenof(v);
  }

  static int blue(int v) {
    return AppState.blueof(v);
  }

  static int shift(int v, int r, int g, int b) {
    return color(red(v) + r, green(v) + g, blue(v) + b);
  }

  // a with t percent of b.
  static int mix(int a, int b, int t) {
    if (t <= 0) {
      return a;
    }
    if (t >= 100) {
      return b;
    }
    return color((red(a) * (100 - t) + red(b) * t) / 100, (green(a) * (100 - t) + green(b) * t) / 100, (blue(a) * (100 - t) + blue(b) * t) / 100);
  }

  // The pixel of a at x, y, taken from the nearest point inside the region.
  static int near(int[] a, int x, int y) {
    return a[Math.max(y0, Math.min(y1 - 1, y)) * w + Math.max(x0, Math.min(x1 - 1, x))];
  }

  static int rnd(int n) {
    return n > 0 ? Math.abs(AppState.random.nextInt() % n) : 0;
  }

  // Anywhere (first option of "Where fill?") or only where the picture had the picked colour.
  static boolean where(int i) {
    return AppState.flagDl | (src[i] == raw(PaintCanvas.pickedValue));
  }

  static void dot(int x, int y, int c) {
    if ((x >= x0) & (x < x1) & (y >= y0) & (y < y1) && where(y * w + x)) {
      px[y * w + x] = c;
    }
  }

  // Inverts every colour of the picture. An indexed picture on a palette of its own gets the
  // palette inverted; otherwise the pixels are (255 - index on the default palette).
  static void invertColors() {
    if (AppState.indexedMode & !AppState.isFullVersion()) {
      for (int i = 0; i < 256; i++) {
        int c = AppState.invertPaletteRgb(i);
        AppState.paletteData[i * 3] = (byte) (c >> 16);
        AppState.paletteData[i * 3 + 1] = (byte) (c >> 8);
        AppState.paletteData[i * 3 + 2] = (byte) c;
      }
      return;
    }
    grab();
    whole();
    for (int i = 0; i < px.length; i++) {
      px[i] = AppState.indexedMode ? 255 - px[i] : px[i] ^ 0xffffff;
    }
    store();
  }

  // Repaints canvasImage from the index array (indexed mode).
  static void redrawCanvas() {
    AppState.drawIndexedPreview();
  }

  // Sprays dots of the drawing colour around the cursor; the spray value sets the radius.
  static void applySpray() {
    int r = 1 + SettingsCanvas2.value / 5;
    for (int k = 0; k < r * r; k++) {
      int dx = rnd(2 * r + 1) - r;
      int dy = rnd(2 * r + 1) - r;
      int x = AppState.viewOffsetX + AppState.anchorX3 + dx;
      int y = AppState.cursorY + AppState.anchorY3 + dy;
      if ((x >= 0) & (y >= 0) & (x < AppState.gridWidth) & (y < AppState.gridHeight) & (dx * dx + dy * dy <= r * r)) {
        AppState.setSlot(x, y, AppState.colorA);
        AppState.fillPaletteRect(x, y, (byte) AppState.colorA, 1, 1);
      }
    }
  }

  // Fill tool: the area of the cursor pixel's colour.
  static void runDeferred() {
    fill(false);
  }

  // Fill 2 tool: everything around the cursor up to a border in the drawing colour.
  static void runDeferredSecond() {
    fill(true);
  }

  // Flood fill inside the region from the cursor with the drawing colour, mixed with the old
  // pixels by the tools' transparency (blendAmount).
  static void fill(boolean border) {
    grab();
    int x = AppState.viewOffsetX + AppState.anchorX3;
    int y = AppState.cursorY + AppState.anchorY3;
    int fc = raw(AppState.colorA);
    int target = src[y * w + x];
    int[] stack = new int[w * h];
    boolean[] seen = new boolean[w * h];
    int n = 0;
    if ((x >= x0) & (x < x1) & (y >= y0) & (y < y1)) {
      stack[n++] = y * w + x;
      seen[y * w + x] = true;
    }
    while (n > 0) {
      int i = stack[--n];
      px[i] = mix(fc, src[i], AppState.blendAmount);
      for (int d = 0; d < 4; d++) {
        int nx = i % w + (d == 0 ? -1 : d == 1 ? 1 : 0);
        int ny = i / w + (d == 2 ? -1 : d == 3 ? 1 : 0);
        if ((nx >= x0) & (nx < x1) & (ny >= y0) & (ny < y1) && !seen[ny * w + nx] && (border ? src[ny * w + nx] != fc : src[ny * w + nx] == target)) {
          seen[ny * w + nx] = true;
          stack[n++] = ny * w + nx;
        }
      }
    }
    store();
  }

  static class WorkTask extends TimerTask {
    private final MenuState owner;

    WorkTask(MenuState p) {
      this.owner = p;
    }

    public void run() {
      // The timer is cancelled first, so the action runs only once.
      try {
        this.owner.timer.cancel();
      } catch (Exception e) {}
      this.owner.runAction();
    }
  }
}
