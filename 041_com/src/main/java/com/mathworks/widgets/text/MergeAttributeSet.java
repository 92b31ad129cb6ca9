package com.mathworks.widgets.text;

import javax.swing.text.SimpleAttributeSet;

/**
 * An AttributeSet which instructs the CompoundStaticDecorator to merge
 * windows which share this attribute.
 */
public class MergeAttributeSet extends SimpleAttributeSet
{
    public MergeAttributeSet()
    {      
        // A marker entry whose key and value are the same string.
        addAttribute("MERGE", "MERGE");
    }
}
