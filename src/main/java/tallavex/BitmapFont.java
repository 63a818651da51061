/*
 * Loads a bitmap font file into memory, indexes its glyph records by character code, and measures
 * and draws strings with it on an LCDUI Graphics. load must run first: until it succeeds, loaded
 * stays false, and the measuring and drawing methods return 0 or draw nothing. Text goes character
 * by character through charCode to a glyph code, optionally after transliterate, and each glyph's
 * record in fontData supplies its width and 1-bit rows that drawText paints as filled rectangles.
 * All state is static, so one font is shared by every caller.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{
	/**
	 * A character's position in this string plus 32 is its glyph code, used by charAt and
	 * charCode; a character listed twice resolves to its first position.
	 */
	static String charset = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ \u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
	static String cyrillicChars = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
	static String cp1251Chars  = "\u0402\u0403\u201a\u0453\u201e\u2026\u0440\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u0441\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f";
	static String cp866Chars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ \u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0402\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0401\u0451\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb";

	static byte[] fontData;
	/**
	 * Byte offset of each glyph code's record in fontData; 0 means no record, which works because
	 * records start at byte 2 or later.
	 */
	static int[] glyphOffsets = new int[256];
	static boolean loaded = false;
	static int handle = 0;
	static int dataSize = 0;
	static int glyphHeight = 0;
	static int dataPos = 0;
	static int glyphStride = 0;
	static int baseline = 0;

	/**
	 * Turns a signed Java byte into 0..255: -1 becomes 255 and 127 stays 127.
	 */
	static int unsigned(int byteVal)
	{
		int v = byteVal;
		if(v < 0) v += 256;
		return v;
	}

	// Maps each Cyrillic letter to the character at the same position in cp1251Chars
	static String transliterate(String text)
	{
		int position = 0;
		String result = "";
		int codePoint = 0;
		for(int i = 0; i < text.length(); i++)
		{
			// Characters not found in cyrillicChars are copied unchanged.
			position = cyrillicChars.indexOf(text.substring(i, i+1));
			if(position != -1)
			{
				result = result + String.valueOf((cp1251Chars.substring(position, position + 1)));
			} else
			{
				result = result + String.valueOf(text.substring(i, i + 1));
			}
		}
		return result;
	}

	static void load(String path)
	{
		new FileFacade();
		// An IOException from any step is swallowed, leaving loaded as it was and the tables
		// possibly only partly rebuilt.
		try
		{
			handle = FileFacade.open(path);
			dataSize = FileFacade.size(handle);
			fontData = null;
			fontData = new byte[dataSize];
			FileFacade.readBlock(handle, fontData, 0, dataSize);
			FileFacade.closeFile(handle);

			// Header: glyph height, then one record per glyph (code, width, word count, bitmap rows)
			glyphHeight = unsigned(fontData[0]) + unsigned(fontData[1]) * 256;
			dataPos = 2;

			// Clearing the table first stops codes from an earlier font from pointing into the new
			// data.
			for(int i = 0; i < 256; i++)
				glyphOffsets[i] = 0;

			// Record layout: byte 0 is the code, bytes 2-3 the width, bytes 4-5 the number of
			// 16-bit words per row, then glyphHeight rows of that many words; a trailing remainder
			// of two bytes or fewer is not parsed.
			while(dataPos < dataSize - 2)
			{
				int charCode = unsigned(fontData[dataPos]);
				// A repeated code overwrites the earlier offset, so the last record for a code
				// wins.
				glyphOffsets[charCode] = dataPos;
				dataPos += 4;
				glyphStride = unsigned(fontData[dataPos]) + unsigned(fontData[dataPos + 1]) * 256;
				// Example: 1 word per row and height 12 skip 24 bitmap bytes, then 2 more, because
				// the bitmap starts 2 bytes after the word-count field.
				dataPos += 2 * glyphStride * glyphHeight;
				dataPos += 2;
			}

			loaded = true;
			baseline = 0;
			// The baseline comes from glyph code 0's record, reading bytes 6 and 7 with byte 6 as
			// the high byte, and negating the result.
			if(glyphOffsets[0] != 0)
			{
				baseline = -(unsigned(fontData[glyphOffsets[0] + 7]) + unsigned(fontData[glyphOffsets[0] + 6]) * 256);
			}
		}
		catch(IOException e) {}
	}

	static String charAt(int asciiCode)
	{
		// Inverse of charCode: code 65 gives charset index 33, the letter A; codes below 32 make
		// substring throw.
		return charset.substring(asciiCode - 32, asciiCode - 32 + 1);
	}

	static int charCode(String ch)
	{
		// Characters not in charset give 0, so they use glyph code 0's record if one exists.
		int n = 0;
		if(charset.indexOf(ch) != -1)
			n = charset.indexOf(ch) + 32;
		return n;
	}

	static boolean testBit(int value, int bit)
	{
		// Example: value 5 (binary 101) has bit 2 set and bit 1 clear.
		return (value >> bit & 1) != 0;
	}

	static int pow(int a, int b)
	{
		// Repeated multiplication: pow(2, 3) starts at 2 and multiplies twice to get 8; a negative
		// exponent returns a unchanged.
		int r = a;
		if(b == 0) r = 1;
		else
			for(int i = 0; i < b - 1; i++)
				r *= a;
		return r;
	}

	/**
	 * Sums glyph widths up to the first newline; bold adds one pixel per character, even for one
	 * without a glyph. Example: widths 5 and 6 with bold give 13.
	 */
	static int measureWidth(String text, boolean bold, boolean translit)
	{
		int width = 0;
		int charIdx = 0;
		String displayText = text;
		if(translit)
			displayText = transliterate(text);
		if(loaded)
		{
			for(int i = 0; i < displayText.length(); i++)
			{
				String ch = displayText.substring(i, i + 1);
				if(ch.equals("\n")) break;
				charIdx = charCode(displayText.substring(i, i + 1));
				if(bold)
					width++;
				if(glyphOffsets[charIdx] != 0)
					width += unsigned(fontData[glyphOffsets[charIdx] + 2]) + unsigned(fontData[glyphOffsets[charIdx] + 3]) * 256;
			}
		}
		return width;
	}

	/**
	 * Same sum as measureWidth, doubled at the end when doubled is set, so 13 becomes 26.
	 */
	static int measureWidthDoubled(String text, boolean bold, boolean translit, boolean doubled)
	{
		int width = 0;
		int charIdx = 0;
		String displayText = text;
		if(translit)
			displayText = transliterate(text);
		if(loaded)
		{
			for(int i = 0; i < displayText.length(); i++)
			{
				String ch = displayText.substring(i, i + 1);
				if(ch.equals("\n")) break;
				charIdx = charCode(displayText.substring(i, i + 1));
				if(bold)
					width++;
				if(glyphOffsets[charIdx] != 0)
					width += unsigned(fontData[glyphOffsets[charIdx] + 2]) + unsigned(fontData[glyphOffsets[charIdx] + 3]) * 256;
			}
			if(doubled)
				width *= 2;
		}
		return width;
	}

	/**
	 * Returns 0 until a font is loaded.
	 */
	static int getHeight()
	{
		int h = 0;
		if(loaded)
			h = glyphHeight;
		return h;
	}

	/**
	 * Draws from the top-left point drawX, drawY; a newline returns to drawX and moves down
	 * glyphHeight * scale + lineSpacing. A scaleFactor of 1 or less draws at 1, and each set bit
	 * becomes a scale-by-scale square, twice as wide when doubleWidth is set.
	 */
	static void drawText(Graphics g, String text, int drawX, int drawY, boolean doubleWidth, int letterSpacing, int lineSpacing, int scaleFactor, boolean translit)
	{
		int curX = drawX;
		int gHeight = 0;
		int pixelsPerByte = 0;
		int byteVal = 0;
		int scale = 1;
		boolean isLastRow = false;
		int doublePixel = 0;
		int bitMask = 1;
		int charIdx = 0;
		int charWidth = 0;
		int totalBytes = 0;
		if(scaleFactor > 1)
			scale = scaleFactor;
		if(doubleWidth)
			doublePixel = 1;
		String displayText = text;
		if(translit)
			displayText = transliterate(text);
		if(loaded)
		{
			for(int i = 0; i < displayText.length(); i++)
			{
				String ch = displayText.substring(i, i + 1);
				if(ch.equals("\n"))
				{
					curX = drawX;
					drawY += glyphHeight * scale + lineSpacing;
				} else
				{
					charIdx = charCode(displayText.substring(i, i + 1));
					// Characters without a glyph are skipped and do not move the pen.
					if(glyphOffsets[charIdx] == 0) continue;
					// Width and words per row come from record bytes 2-3 and 4-5.
					charWidth = unsigned(fontData[glyphOffsets[charIdx] + 2]) + unsigned(fontData[glyphOffsets[charIdx] + 3]);
					totalBytes = unsigned(fontData[glyphOffsets[charIdx] + 4]) + unsigned(fontData[glyphOffsets[charIdx] + 5]);
					// Each glyph row is stored as 16-bit little-endian words, one bit per pixel
					for(gHeight = 0; gHeight < glyphHeight; gHeight++)
					{
						for(pixelsPerByte = 0; pixelsPerByte < totalBytes; pixelsPerByte++)
						{
							// The word for row gHeight and word index pixelsPerByte sits at record
							// offset 6 + (gHeight * totalBytes + pixelsPerByte) * 2, low byte
							// first.
							byteVal = unsigned(fontData[glyphOffsets[charIdx] + gHeight * totalBytes * 2 + pixelsPerByte * 2 + 6]) + unsigned(fontData[glyphOffsets[charIdx] + gHeight * totalBytes * 2 + pixelsPerByte * 2 + 7]) * 256;
							// Bit 0 is the leftmost pixel of its 16-pixel run; the pixel column is
							// bit + 16 * word index, times scale.
							for(int bit = 0; bit < 16; bit++)
								if(testBit(byteVal, bit))
								{
									if(doubleWidth)
									{
										g.fillRect(curX + (bit + pixelsPerByte * 16) * scale, drawY + gHeight * scale, 2 * scale, scale);
									} else
									{
										g.fillRect(curX + (bit + pixelsPerByte * 16) * scale, drawY + gHeight * scale, scale, scale);
									}
								}
	
						}
	
					}
					// Advance example: width 5, scale 2, doubleWidth and letterSpacing 1 give (5 +
					// 1) * 2 + 1 = 13.
					curX += (charWidth + doublePixel) * scale + letterSpacing;
				}
			}
		}
	}
}
