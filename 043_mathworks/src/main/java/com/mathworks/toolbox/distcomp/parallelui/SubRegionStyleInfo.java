package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Implementation of the TextStyleInfo interface that covers a subregion of another TextStyleInfo.
 *
 */
public class SubRegionStyleInfo implements TextStyleInfo
{
    private final TextStyleInfo fParent;
    private final int fRegionStart;
    private final int fRegionLength;

    private int fFirstAttributesIndex;
    private int fAttributesCount;

    
    /**
     * Creates a style info which represents a subregion of another style info.
     *
     * @param parent The parent style info from which this one is derived
     * @param regionStart Starting position of the subregion.
     * @param regionLength Length of the subregion.
     */
    public SubRegionStyleInfo(TextStyleInfo parent, int regionStart, int regionLength)
    {
        fParent = parent;
        fRegionStart = regionStart;
        fRegionLength = regionLength;

        int attrCount = fParent.getAttributesCount();
        
        // Skips parent spans that end at or before the region start, so the first kept span is the
        // one that contains or follows regionStart.
        for (fFirstAttributesIndex = 0; fFirstAttributesIndex < attrCount && 
                (fParent.getAttributesStart(fFirstAttributesIndex) + fParent.getAttributesLength(fFirstAttributesIndex)) <= fRegionStart; 
                fFirstAttributesIndex++);

        int end = fRegionStart + fRegionLength;
        // The count starts at 1 for the first span, if any, and grows for each later span that
        // starts before the region end. Example: parent spans (0,5), (5,3), (8,4) with region
        // start 6 and length 4 give first index 1 and count 2.
        fAttributesCount = (fFirstAttributesIndex < attrCount) ? 1 : 0;
        for (int index = fFirstAttributesIndex+1; 
             index < attrCount && fParent.getAttributesStart(index) < end;
             index++, fAttributesCount++);
    }

    /**
     * Get the number of attributes in this object.
     *
     * @return int The number of attributes.
     */
    public int getAttributesCount()
    {
        return fAttributesCount;
    }

    /**
     * Get the starting position of that attribute with this index in this style info object.
     *
     * @param index Index of the attribute whose starting position is needed.
     * @return Starting position of that attribute.
     */
    public int getAttributesStart(int index)
    {
        // Starts are relative to the region, and the first span is clipped to start at 0. In the
        // example, span 1 starts at 8 - 6 = 2.
        return (index == 0) ? 0 : fParent.getAttributesStart(fFirstAttributesIndex + index) - fRegionStart; 
    }

    /**
     * Get the length of that attribute with this index in this style info object.
     *
     * @param index Index of the attribute whose length is needed.
     * @return Length of the text that AttributeSet applies to.
     */
    public int getAttributesLength(int index)
    {
        if (index == 0)
        {
            // The part of the first parent span past regionStart, capped at the region length: (3
            // + 5) - 6 = 2 in the example.
            int length = (fParent.getAttributesLength(fFirstAttributesIndex) + fParent.getAttributesStart(fFirstAttributesIndex))
                - fRegionStart;
            
            return (length > fRegionLength) ? fRegionLength : length; 
        }
        else if (index < fAttributesCount - 1)
        {
            return fParent.getAttributesLength(fFirstAttributesIndex + index); 
        }
        else
        {
            // The last span is clipped to the region end: (6 + 4) - 8 = 2 in the example.
            return (fRegionStart + fRegionLength) - 
                fParent.getAttributesStart(fFirstAttributesIndex + fAttributesCount - 1);
        }
    }

    /**
     * Get the AttributeSet of that region in this style info object.
     *
     * @param index Index of the AttributeSet for the region that is needed.
     * @return AttributeSet that applies to the region.
     */
    public AttributeSet getAttributes(int index)
    {
        return fParent.getAttributes(fFirstAttributesIndex + index);
    }

    /**
     * Get the <code>StyleRange</code> array of this TextStyleInfo object.
     *
     * @return StyleRange Array of <code>StyleRange</code> objects.
     */
    public StyleRange[] getStyleRanges()
    {
        List styleRangeList = new ArrayList(fAttributesCount);
        
        for (int i = 0; i < fAttributesCount; i++)
        {
            // Build a StyleRange from the font style and foreground of each AttributeSet.
            AttributeSet attrSet = getAttributes(i);
            // Null sets are skipped, so the result can hold fewer ranges than getAttributesCount.
            if (attrSet != null)
            {
                Color fg = StyleConstants.getForeground(attrSet);
                int fontStyle = Font.PLAIN;
                if (StyleConstants.isBold(attrSet))
                {
                    // Font.BOLD and Font.ITALIC are separate bits, so adding them gives the
                    // combined style.
                    fontStyle += Font.BOLD;
                }
                if (StyleConstants.isItalic(attrSet))
                {
                    fontStyle += Font.ITALIC;
                }

                StyleRange styleRange = new StyleRange(getAttributesStart(i), getAttributesLength(i), fontStyle, fg);
                styleRangeList.add(styleRange);
            }
        }

        return (StyleRange[]) styleRangeList.toArray(new StyleRange[styleRangeList.size()]);
    }

    
    /**
     * Overridden implementation of equals(Object).
     * @param obj the object that this instance will test for equality
     * @return true if the object is equivalent to this instance, false otherwise
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SubRegionStyleInfo))
            return false;

        final SubRegionStyleInfo other = (SubRegionStyleInfo) obj;
        return
            fParent.equals(other.fParent) &&
            fRegionStart == other.fRegionStart &&
            fRegionLength == other.fRegionLength &&
            fFirstAttributesIndex == other.fFirstAttributesIndex &&
            fAttributesCount == other.fAttributesCount;
   }
    
    /**
     * Overridden implementation of hashCode().
     * @return hash code value
     */
    public int hashCode()
    {
        // The first index and count follow from the parent and the region, so leaving them out
        // keeps this consistent with equals.
        int result = fParent.hashCode();
        result += 17 * fRegionStart;
        result += 17 * fRegionLength;
        return result;
    }
}
