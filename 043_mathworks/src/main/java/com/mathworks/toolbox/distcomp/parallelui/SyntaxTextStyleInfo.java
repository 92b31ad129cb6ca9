package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.Tokenizer.TokenInfo;
import com.mathworks.widgets.TokenizerFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Class that has a tokenizing information of a text.
 *
 */
public class SyntaxTextStyleInfo implements TextStyleInfo
{
    /**
     * Tokenized once at construction.
     */
    private final TokenInfo[] fTokens;

    /**
     * Uses TextSyntax to retrieve the appropriate Tokenizer and
     * tokenize this String.
     * @param syntax The TextSyntax to use in the tokenization.
     * @param text The String of text to be tokenized.
     */
    public SyntaxTextStyleInfo(TextSyntax syntax, String text)
    {
        this(syntax, text.toCharArray());
    }

    /**
     * Uses TextSyntax to retrieve the appropriate Tokenizer and
     * tokenize this array of characters. 
     * @param syntax The TextSyntax to use in the tokenization.
     * @param chars The array of characters to be tokenized.
     */
    public SyntaxTextStyleInfo(TextSyntax syntax, char[] chars)
    {
        Tokenizer tok = syntax.getTokenizer();
        // Token offsets and lengths are those the tokenizer reports for chars.
        fTokens = tok.tokenize(chars);
    }

    /**
     * Get the <code>StyleRange</code> array of this TextStyleInfo object.
     *
     * @return StyleRange Array of <code>StyleRange</code> objects.
     */
    public StyleRange[] getStyleRanges()
    {
        List styleRangeList = new ArrayList(fTokens.length);

        for (int i = 0; i < fTokens.length; i++)
        {
            Color fg = getTokenColor(fTokens[i]);
            // Uncolored tokens are dropped, so positions in the result do not match token indexes.
            if (fg != null)
            {
                StyleRange styleRange = new StyleRange(fTokens[i].getOffset(), fTokens[i].getLength(), fg);
                styleRangeList.add(styleRange);
            }
        }

        return (StyleRange[]) styleRangeList.toArray(new StyleRange[styleRangeList.size()]);
    }

    /**
     * Get the number of tokens in this token info object.
     *
     * @return int The number of tokens.
     */
    public int getAttributesCount()
    {
        return fTokens.length;
    }

    /**
     * Get the starting position of that token with this index in this token info object.
     *
     * @param index Index of the token whose starting position is needed.
     * @return Starting position of that token.
     */
    public int getAttributesStart(int index)
    {
        return fTokens[index].getOffset();
    }

    /**
     * Get the length of that token with this index in this token info object.
     *
     * @param index Index of the token whose length is needed.
     * @return Length of the text that token applies to.
     */
    public int getAttributesLength(int index)
    {
        return fTokens[index].getLength();
    }

    /**
     * Get the AttributeSet of that region in this token info object.
     *
     * @param index Index of the token for the region that is needed.
     * @return AttributeSet that applies to the token.
     */
    public AttributeSet getAttributes(int index)
    {
        // A new set is built on each call. It is null when the token has no color preference.
        AttributeSet set = null;
        Color fg = getTokenColor(fTokens[index]);
        if(fg != null)
        {
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setForeground(sas, fg);
            set = sas;
        }
        return set;
    }

    /**
     * Determines the Color that should display the indicated TokenInfo.
     * @param token The token to be tested.
     * @return The Color of the TokenInfo, or null is no coloration is requested.
     */
    private Color getTokenColor(final TokenInfo token)
    {
        final String colorName = token.getColorName();
        // A null color name leaves the token uncolored.
        return (colorName == null) ? null : TokenizerFactory.getColorFromName(colorName);
    }

    /**
     * Overridden implementation of equals(Object).
     * @param obj the object that this instance will test for equality
     * @return true if the object is equivalent to this instance, false otherwise
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SyntaxTextStyleInfo))
            return false;

        final SyntaxTextStyleInfo other = (SyntaxTextStyleInfo) obj;
        if (fTokens.length != other.fTokens.length)
            return false;

        for (int i = 0; i < fTokens.length; i++)
        {
            if (fTokens[i].getOffset() != other.fTokens[i].getOffset() ||
                fTokens[i].getLength() != other.fTokens[i].getLength() ||
                fTokens[i].getColorName() != other.fTokens[i].getColorName())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Overridden implementation of hashCode().
     * @return hash code value
     */
    public int hashCode()
    {
        // Offsets, lengths and color names are the same fields equals compares.
        int result = 11;
        for (final TokenInfo token : fTokens)
        {
            final String colorName = token.getColorName();
            result += 17 * token.getOffset();
            result += 17 * token.getLength();
            result += 17 * (colorName == null ? 0 : colorName.hashCode());
        }
        return result;
    }
}
