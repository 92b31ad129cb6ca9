package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;

import javax.swing.text.AttributeSet;

/**
 * Interface for the object that has text rendering information of a text.
 *
 */
public interface TextStyleInfo
{
    /**
     * Get the <code>StyleRange</code> array of this TextStyleInfo object.
     *
     * @return StyleRange Array of <code>StyleRange</code> objects.
     */
    public StyleRange[] getStyleRanges();

    /**
     * Get the number of attributes in this style info object.
     *
     * @return int The number of attributes.
     */
    public int getAttributesCount();

    /**
     * Get the starting position of that attribute with this index in this style info object.
     *
     * @param index Index of the attribute whose starting position is needed.
     * @return Starting position of that attribute.
     */
    public int getAttributesStart(int index);

    /**
     * Get the length of that attribute with this index in this style info object.
     *
     * @param index Index of the attribute whose length is needed.
     * @return Length of the text that AttributeSet applies to.
     */
    public int getAttributesLength(int index);

    /**
     * Get the AttributeSet of that region in this style info object.
     *
     * @param index Index of the AttributeSet for the region that is needed.
     * @return AttributeSet that applies to the region.
     */
    public AttributeSet getAttributes(int index);
}
