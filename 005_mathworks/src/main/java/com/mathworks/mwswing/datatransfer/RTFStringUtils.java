package com.mathworks.mwswing.datatransfer;

import com.mathworks.mwswing.MJUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RTFStringUtils 
{
	/**
	 * Wraps the given RTF text in a Transferable.
	 * 
	 * @return new Transferable offering the string in the RTF flavor
	 */
	public static Transferable getTransferable(final String toPlace) {
		// getBytes uses the platform default charset.
		return new MJTransferable(new ByteArrayInputStream(toPlace.getBytes()), MJDataFlavor.RTF_FLAVOR);
	}
	
	/**
	 * Export the specified range of characters as RTF.
	 * 
	 * @param chars array of AttributedCharacterIterator designating characters to be copied.
	 * @return the RTF text
	 */
	public static String convertCharsToRTF(AttributedCharacterIterator[] chars)
	{
		// chars must not be empty. The whole range runs from 0 to the last iterator's end index.
		return convertCharsToRTF(chars, 0,
								 chars[chars.length-1].getEndIndex(), 
								 chars.length);
	}

	/**
	 * Export the specified range of characters as RTF.
	 *
	 * @param chars array of AttributedCharacterIterator designating characters to be copied.
	 * @param fromIndex starting char location
	 * @param toIndex character location at which to halt
	 * @param size number of elements of chars which should be processed
	 * @return the RTF text
	 */
	public static String convertCharsToRTF(AttributedCharacterIterator[] chars,
										   int fromIndex, int toIndex,
										   int size)
	{
		Set forgroundColors = new HashSet();
		Set fonts = new HashSet();

		// This check runs only when assertions are enabled.
		assert(size <= chars.length);
		
		// Generate font and color tables
		for (int i = 0; i < size; i++)
		{
			char c = chars[i].first();
			
			while (c != CharacterIterator.DONE)
			{
				int posn = chars[i].getIndex();
				// Run length is counted from the current position. A minimum of 1 keeps the loop
				// moving when getRunLimit does not go past it.
				int end = chars[i].getRunLimit() - posn;
				if (end < 1)
					end = 1;
				
				forgroundColors.add(chars[i].getAttribute(TextAttribute.FOREGROUND));
				fonts.add(chars[i].getAttribute(TextAttribute.FONT));
				
				// Advance to next run of styled text
				for (int j = 0; j != end; j++)
					c = chars[i].next();
			}
		}

		StringBuffer result = new StringBuffer("{\\rtf1\\ansi");
		result.append("{\\fonttbl");

		// Build font table
		Iterator itr = fonts.iterator();
		int index = 0;
		Map fontTable = new HashMap();
		
		while (itr.hasNext())
		{
			Font font = (Font) itr.next();
			
			String details;
			// A Japanese default locale marks each font as RTF charset 128, which is Shift-JIS.
			if (Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage()))
			{
				details = new StringBuffer("\\fnil\\fcharset128 ").append(
					MJUtilities.getOSFontName(font.getName()))
					.toString();
			}
			else
			{
				details = new StringBuffer(" ").append(
					MJUtilities.getOSFontName(font.getName()))
					.toString();
			}
			// Fonts are numbered \f0, \f1 and so on in set iteration order. fontTable keeps that
			// number for each run.
			String fontName = new StringBuffer("\\f").append(index++).toString();
			String fontSpec = new StringBuffer("{").append(fontName).
				append(details).append(";}").toString();
			
			result.append(fontSpec);
			
			fontTable.put(font, fontName);
		}
		
		// The empty entry before the first color is color 0, so real colors start at \cf1.
		result.append("}{\\colortbl;");
		
		// Build color table
		itr = forgroundColors.iterator();
		index = 1;	// index[0] is the implied unlisted color.
		Map colorTable = new HashMap();
		
		while (itr.hasNext())
		{
			Color color = (Color) itr.next();
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();
			String fontIndex = new StringBuffer("\\cf").append(index++).toString();
			String colorSpec = new StringBuffer("\\red").append(r)
				.append("\\green").append(g)
				.append("\\blue").append(b)
				.append(";").toString();
			
			result.append(colorSpec);
			
			colorTable.put(color, fontIndex);
		}
		
		result.append("}");
		
		// Output one paragraph per range.
		for (int i = 0; i < size; i++)
		{
			char c = chars[i].first();
			result.append("\\pard\\plain ");
			int charPosition = 0;
			
			while (c != CharacterIterator.DONE)
			{
				// Process a single run of text in the same style
				result.append("{");
				
				int posn = chars[i].getIndex();
				int end = chars[i].getRunLimit() - posn;
				if (end < 1)
					end = 1;
				
				Color color = (Color) chars[i].getAttribute(TextAttribute.FOREGROUND);
				Font font = (Font) chars[i].getAttribute(TextAttribute.FONT);
				// \fs takes half-points, so a 12-point font gives \fs24.
				result.append(new StringBuffer("\\fs").append(font.getSize()*2).append(" ").toString());
				
				// output style controls
				if (font.isBold())
					result.append("\\b");
				
				if (font.isItalic())
					result.append("\\i");
				
				result.append(fontTable.get(font));
				result.append(colorTable.get(color));

				// Output text
				result.append(" ");
				
				for (int j = 0; j != end; j++)
				{
					// charPosition restarts at 0 for each iterator. fromIndex trims only the first
					// iterator and toIndex only the last, and a single iterator gets both. For
					// example, fromIndex 2 and toIndex 5 keep positions 2 to 4.
					if (i == 0)
					{
						// First annotation. Trim leading chars.

						if (i == size - 1)
						{
							if (charPosition >= fromIndex && charPosition < toIndex)
							{
								addChar(result, c);
							}
						}
						else
						{
							if (charPosition >= fromIndex)
							{
								addChar(result, c);
							}
						}
					}
					else if (i == size - 1)
					{
						// Last annotation. Trim trailing chars.
						if (charPosition < toIndex)
						{
							addChar(result, c);
						}						
					}
					else
					{
						addChar(result, c);
					}
					
					c = chars[i].next();
					charPosition++;
				}

				// Runs whose characters were all trimmed still leave an empty styled group.
				result.append("}");
			}

			result.append("\\par ");
		}

		result.append("}");

		return result.toString();
	}
	
	private static void addChar(StringBuffer s, char c)
	{
		// Non-ASCII characters are written as signed 16-bit RTF unicode control words with a '?' fallback.
		if (c > 127)
		{
			s.append("\\u").append((int) (short) c).append('?');
			return;
		}
		// Braces and backslash are RTF control characters and must be escaped.
		if (c == '{' || c == '}' || c == '\\')
		{
			s.append("\\");
		}
		s.append(c);
	}
 
}
