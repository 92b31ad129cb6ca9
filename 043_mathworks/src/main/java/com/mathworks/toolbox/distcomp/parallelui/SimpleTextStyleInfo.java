package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;
import com.mathworks.services.ColorPrefs;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Class that has a simple text style information based on a single text.
 *
 */
public class SimpleTextStyleInfo implements TextStyleInfo 
{
    /**
     * Attribute key whose value names a color preference; getAttributes writes that color in as
     * the foreground.
     */
    public static String COLOR_KEY_ATTRIBUTE = "SimpleTextStyleInfo.ColorKeyAttribute"; //NO-NLS
    
    //Parallel arrays for each coloring span.
    private int[] fStarts;
    private int[] fLengths;
    private AttributeSet[] fAttributes;
    
    /**
     * Constructs an object with a single coloring span to be applied.
     *
     * @param length Length of the text to be colored.
     * @param styleAttributes AttributeSet for the text.
     */
    SimpleTextStyleInfo(int length, AttributeSet styleAttributes)
    {
        // One span covering the whole text.
        fStarts = new int[] {0};
        fLengths = new int[] {length};
        fAttributes = new AttributeSet[] {styleAttributes};
    }
    
    /**
     * Constructs an object with multiple spans to be colored.
     *
     * @param starts Int array of coloring span starts.
     * @param lengths Int array of coloring span lengths.
     * @param styleAttributes AttributeSet array for the spans.
     * @param length Total length of the text to be styled.
     */
    SimpleTextStyleInfo(int[] starts, int[] lengths, AttributeSet[] styleAttributes, int length)
    {
        this(starts, lengths, styleAttributes, length, null);
    }
    
    /**
     * Spans must come in ascending start order. Gaps before, between and after them are filled
     * with noAttributes, which may be null; the four-argument form passes null. Overlapping spans
     * are kept as given. Example: starts {2,5}, lengths {1,2}, length 10 give (0,2,none), (2,1,a),
     * (3,2,none), (5,2,b), (7,3,none). Empty arrays give one span (0, length, noAttributes), or no
     * spans when length is 0.
     */
    SimpleTextStyleInfo(int[] starts, int[] lengths, AttributeSet[] styleAttributes, int length, AttributeSet noAttributes)
    {
        List startsList = new ArrayList(starts.length + 1);
        List lengthsList = new ArrayList(lengths.length + 1);
        List attrList = new ArrayList(styleAttributes.length + 1);
        
        // Ensure that any gaps between style attributes are filled.
        int lastStart = 0;
        for (int i = 0; i < starts.length; i++)
        {
            if (starts[i] > lastStart)
            {
                startsList.add(Integer.valueOf(lastStart));
                lengthsList.add(Integer.valueOf(starts[i] - lastStart));
                attrList.add(noAttributes);
            }
            
            startsList.add(Integer.valueOf(starts[i]));
            lengthsList.add(Integer.valueOf(lengths[i]));
            attrList.add(styleAttributes[i]);
            lastStart = starts[i] + lengths[i];
        }
        
        // Trailing span so the spans reach the full text length.
        if (lastStart < length)
        {
            startsList.add(Integer.valueOf(lastStart));
            lengthsList.add(Integer.valueOf(length - lastStart));
            attrList.add(noAttributes);
        }

        fStarts = new int[startsList.size()];
        fLengths = new int[lengthsList.size()];
        fAttributes = new AttributeSet[attrList.size()];
        
        for (int i = 0; i < fAttributes.length; i++)
        {
            fStarts[i] = ((Integer)startsList.get(i)).intValue();
            fLengths[i] = ((Integer)lengthsList.get(i)).intValue();
            fAttributes[i] = (AttributeSet)attrList.get(i);
        }
    }

    /**
     * Not supported by this class.
     *
     * @throws UnsupportedOperationException always.
     */
    public StyleRange[] getStyleRanges()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the number of attributes in this object.
     *
     * @return int The number of attributes.
     */
    public int getAttributesCount()
    {
        return fStarts.length;
    }

    /**
     * Get the starting position of that attribute with this index in this style info object.
     *
     * @param index Index of the attribute whose starting position is needed.
     * @return Starting position of that attribute.
     */
    public int getAttributesStart(int index)
    {
        return fStarts[index];
    }

    /**
     * Get the length of that attribute with this index in this style info object.
     *
     * @param index Index of the attribute whose length is needed.
     * @return Length of the text that AttributeSet applies to.
     */
    public int getAttributesLength(int index)
    {
        return fLengths[index];
    }

    /**
     * Get the AttributeSet of that region in this style info object.
     *
     * @param index Index of the AttributeSet for the region that is needed.
     * @return AttributeSet that applies to the region.
     */
    public AttributeSet getAttributes(int index)
    {
        if (fAttributes[index] != null) 
        {
            // When present, this key is used to look up a color preference and
            // write it in as the AttributeSet foreground, just before display.
            String colorKey = (String)fAttributes[index].getAttribute(COLOR_KEY_ATTRIBUTE);
            // The preference is read on every call and written into the stored set in place, so
            // the color follows preference changes. Sets that are not mutable keep their own
            // foreground.
            if ((colorKey != null) &&
                (fAttributes[index] instanceof MutableAttributeSet))
            {
                MutableAttributeSet mutableAttr = (MutableAttributeSet)fAttributes[index];
                
                Color color = ColorPrefs.getColorPref(colorKey);
                StyleConstants.setForeground(mutableAttr, color);
            }
        }
        
        return fAttributes[index];
    }
}
