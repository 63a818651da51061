package tallavex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font shared by the whole program: every field is static, so loading a font replaces the
 * glyphs and metrics for all callers at once.
 */
public class BitmapFont2
{
  static byte[] fontData;       // Данные шрифта
  /**
   * Offset in fontData of each glyph record, keyed by glyph code; 0 means the glyph is absent,
   * since no record can start at offset 0 (the height occupies bytes 0-1).
   */
  static int[] glyphIndex = new int[256];    // Индекс символов

  static String charsetAll = " !\"#$%&\'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ЂЃ‚ѓ„…†‡€‰Љ‹ЊЌЋЏђ‘’“”•–—\u0098™љ›њќћџ\u00a0ЎўЈ¤Ґ¦§Ё©Є«¬\u00ad®Ї°±Ііґ\u2561¶·ё№є»јЅѕїАБВГДЕЖЗИЙКЛМНОП" +
  "РСТУФХЦЧШЩЪЫЬЭЮЯабвгдежзийклмнопрстуфхцчшщъыьэюя";

  static String cyrillicLetters = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";
  /**
   * Paired with cyrillicLetters by position, so both strings must keep exactly the same length and
   * order.
   */
  static String translitTable = "ЂЃ‚ѓ„…р†‡€‰Љ‹ЊЌЋЏђ‘’“”•–—\u0098™љ›њќћџ\u00a0ЎўЈ¤Ґс¦§Ё©Є«¬\u00ad®Їабвгдежзийклмноп";

  static boolean loaded = false;
  static int fileHandle = 0;
  static int dataLength = 0;
  static int glyphHeight = 0;
  static int cursor = 0;
  static int blockCount = 0;
  static int scale = 1;		// Масштаб
  static int spacing = 0;

  /**
   * Maps a signed Java byte to 0..255, e.g. -1 becomes 255.
   */
  static int unsignedByte(int b)
  {
    if (b < 0) b = b + 256;
    return b;
  }

  // Конвертация unicode-строки в win1251
  static String transliterate(String sourceText) {
    String t = "";
    int tl;
    String letter;
    int position = 0;

    // Characters not in cyrillicLetters are copied unchanged, so the result always has the same
    // length as the input.
    tl = sourceText.length();
    for (int order=0; order<tl; order++) {
      // Получаем текущий символ
      letter = sourceText.substring(order, order+1);
      // Ищем его позицию в списке
      position = cyrillicLetters.indexOf(letter);
      // Если символ найден в таблице
      if (position != -1) {
        t += translitTable.substring(position, position + 1);
      }
      else {
        t += sourceText.substring(order, order+1);
      }
    }  
    return t;
  }

  // Загрузка шрифта из файла 
  static void loadCompressed(String fontName) {
    int curgl;
    new FileFacade();
    try { 
      // The return value is used as the handle for the reads and the close below.
      fileHandle = FileFacade.open(fontName);
      // The first value read is the data length; fontData is then sized to it.
      dataLength = FileFacade.size(fileHandle);
      fontData = null;
      fontData = new byte[dataLength];

      // Читаем весь файл
      FileFacade.readBlock(fileHandle, fontData, 0, dataLength);
      FileFacade.closeFile(fileHandle);

      // Высота символа
      glyphHeight = unsignedByte(fontData[0]) + 256 * unsignedByte(fontData[1]);
      cursor = 2;

      // Индекс всех символов
      for (int i=0; i<256; i++) {
        glyphIndex[i] = 0;
      }

      // Пока не дошли до конца
      while (cursor<(dataLength-2)) {
        // Читаем код текущего символа
        curgl = unsignedByte(fontData[cursor]);
        // И записываем его адрес
        glyphIndex[curgl] = cursor;
        // Пропускаем две пары байтов
        cursor += 4;
        // Вычисляем длину символа в блоках для пересчёта курсора
        blockCount = unsignedByte(fontData[cursor ]) + 256*unsignedByte(fontData[cursor + 1]);
        // Вычисленное число блоков умножить на высоту символа с учетом того, что блок - 2 байта
        cursor = cursor + blockCount * 2 * glyphHeight;
        // Плюс пропускаем ещё пару байтов
        cursor += 2;
      } 
      // Set only after the index is built, so measureWidth and drawText see no half-built index;
      // an IOException leaves the previous loaded value.
      loaded = true;
      // Теперь найдем пробел и возьмем отступ спереди

      spacing = 0;
      // Если в шрифте есть пробел
      if (glyphIndex[0] != 0)
        // Отступ = минус ширина этого чертова пробела
        spacing = -(unsignedByte(fontData[glyphIndex[0] + 2 + 5]) + 256 * unsignedByte(fontData[glyphIndex[0] + 2 + 4]));
    } catch (IOException e) {}
  }

   /**
    * Same record parsing as loadCompressed, but reading a resource; the stream is read until its
    * end and the bytes read give the size.
    */
   static void loadResource(String fontName) {
    int curgl;
    try { 
      InputStream incomingFile = BitmapFont2.class.getResourceAsStream(fontName);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[512];
      int n;

      // Читаем весь файл
      while ((n = incomingFile.read(chunk)) != -1) {
        buffer.write(chunk, 0, n);
      }
      incomingFile.close();
      fontData = buffer.toByteArray();
      dataLength = fontData.length;
      // Высота символа
      glyphHeight = unsignedByte(fontData[0]) + 256 * unsignedByte(fontData[1]);
      cursor = 2;

      // Индекс всех символов
      for (int i=0; i<256; i++) {
        glyphIndex[i] = 0;
      }

      // Пока не дошли до конца
      while (cursor<(dataLength-2)) {
        // Читаем код текущего символа
        curgl = unsignedByte(fontData[cursor]);
        // И записываем его адрес
        glyphIndex[curgl] = cursor;
        // Пропускаем две пары байтов
        cursor += 4;
        // Вычисляем длину символа в блоках для пересчёта курсора
        blockCount = unsignedByte(fontData[cursor ]) + 256*unsignedByte(fontData[cursor + 1]);
        // Вычисленное число блоков умножить на высоту символа с учетом того, что блок - 2 байта
        cursor = cursor + blockCount * 2 * glyphHeight;
        // Плюс пропускаем ещё пару байтов
        cursor += 2;
      } 
      // Теперь найдем пробел и возьмем отступ спереди

      spacing = 0;
      // Если в шрифте есть пробел
      if (glyphIndex[0] != 0)
        // Отступ = минус ширина этого чертова пробела
        spacing = -(unsignedByte(fontData[glyphIndex[0] + 2 + 5]) + 256 * unsignedByte(fontData[glyphIndex[0] + 2 + 4]));
      // Here loaded is set after spacing, unlike loadCompressed; any exception other than
      // IOException escapes before this point.
      loaded = true;
    } catch (IOException e) {}
  }

  // Индекс символа в байтовом массиве
  static int charIndex(String charSymbol) {
    // Unknown characters map to index 0, the space slot, so they get the space width or are
    // skipped if the font has no space.
    int i = 0;
    // Если такой символ есть в шрифте
    if(charsetAll.indexOf(charSymbol) != -1) {
      // В виду хитрого layout шрифта в TTF-Tracer'е к номеру позиции добавляем 32
      i = charsetAll.indexOf(charSymbol) + 32;
    }   
    return(i);
  }

  // Функция, тестирующая бит
  static boolean testBit(int base, int testedbit)
  {
    // Bit 0 is the least significant bit; drawText maps it to the leftmost pixel of a block.
    return ( (base>>testedbit) & 1) != 0;
  }

  // Степени
  static int power(int a, int b)
  {
    int c;
    // b = 0 gives 1; a negative b gives a.
    if (b==0) {
      c = 1;
    } else {
      c = a;
        for (int i=0; i<b-1; i++)
          c = c * a;
      }
    return c;
  }

  // Определяет ширину текста, заданного строкой, в пикселях
  static int measureWidth(String text, boolean bold, boolean translit)
  {
    String t;
    String letter;
    int width = 0;
    int i = 0;
    int sl;

    if (translit)
      t = transliterate(text);
    else
      t = text;
    
    if (loaded) {
      sl = t.length();
      for (int order=0; order<sl; order++) {
        // Получаем текущий символ
        letter = t.substring(order, order+1);
        if (letter.equals("\n"))
          break;
        i = charIndex(letter);
        // Если создаем жирный шрифт
        if (bold)
          // Прибавляем к итоговой ширине ширину одного паддинга
          width = width + 1 * scale;
        if (glyphIndex[i] != 0)
        // Прибавляем ширину текущей буквы
          width += scale * ((unsignedByte(fontData[glyphIndex[i] + 2 + 0]) + 256 * unsignedByte(fontData[glyphIndex[i] + 2 + 1]))); 
        // Применяем заданное в шрифте расстояние между символами
        width += spacing;
      }  
      // Убираем лишнее расстояние после последней буквы
      width = width - spacing;
    }
    return width;   
  }

  // Возвращает высоту строки текста заданного текущим шрифтом
  static int lineHeight()
  {
    int value = 0;
    if (loaded)
      value = glyphHeight * scale;
    return value;
  }

  // Отрисовка текста числом ненулевых пикселей
  static void drawText(Graphics g, String text, int x1, int y1, boolean bold, int attr, int factor, boolean doubled, boolean translit) {
    String t;
    String letter;
    int i = 0;        // Индекс текущего символа в таблице
    int length = 0;       // Длина текущей буквы в блоках, где 1 блок = 2 байта
    int root = 0;       // Сдвиг адреса описания текущей буквы от начала файла
    int start_x = x1;
    int sl;         // Длина строки
    int add = 0;
    int mult = 1;
    int boldcorrect = 0;

    if (doubled) mult = 2;
    if (bold) boldcorrect = 1;
  
    // Captured once so every advance in this call uses the same spacing.
    int old_spacing = spacing;
    if (translit)
      t = transliterate(text);
    else
      t = text;

    if (loaded) {
      // Если шрифт загружен, получаем длину строки
      sl = t.length();
      // Для каждого символа
      for (int order=0; order<sl; order++) {
        // Получаем текущий символ
        letter = t.substring(order, order+1);
        // Если это новая строка
        if (letter.equals("\n")) {
          x1 = start_x;
          y1 = y1 + (glyphHeight + factor) * mult;
        } else {
          // Иначе определяем индекс символа
          i = charIndex(letter);
          if (glyphIndex[i] != 0) {
            // Адрес описания текущей буквы
            root = glyphIndex[i] + 2;
            // Длина
            length = (unsignedByte(fontData[root + 2]) + unsignedByte(fontData[root + 3]));
            // Добавка
            add = (unsignedByte(fontData[root + 0]) + unsignedByte(fontData[root + 1]));
            // Для каждой строки битмапа буквы
            for (int m=0; m<glyphHeight; m++) {
              // Для каждого блока в строке
              for (int k=0; k<length; k++) {
                // В блоке 16 бит
                for (int j=0; j<16; j++) {
                  if (testBit(unsignedByte(fontData[root + 4 + k*2 + m*length*2]) + 256*unsignedByte(fontData[root + 4 + k*2 + m*length*2 + 1]), j)) {
                    if (bold) {
                        g.fillRect(x1 + (k * 16 + j) * mult * scale, y1 + (m) * mult * scale, 2 * mult * scale, 1*mult * scale);
                    } else {
                        g.fillRect(x1 + (k * 16 + j) * mult * scale, y1 + (m) * mult * scale, 1 * mult * scale, 1 * mult * scale);
                    }
                  }
                }
              }
            }
            // Missing glyphs do not advance x, unlike measureWidth, which still adds spacing for
            // them.
            x1 = x1 + (add + boldcorrect + old_spacing)* mult * scale;
          }
        }
      }
    }
  }
}
