package com.mathworks.widgets.desk;

import javax.swing.JMenu;

/**
 * <code>DTMenuOmission</code> class used for certain DTMenuMergeTags
 * when merging menus.
 *
 * 
 */
@SuppressWarnings("serial")
public class DTMenuOmission extends JMenu
{
    /**
     * Constructs a {@link DTMenuOmission} with an empty tag.
     */
    public DTMenuOmission() {
        // With no tag, merge() finds no match and omits nothing, and the omission itself is never
        // added to the bar.
        super();
    }

    /**
     * Constructs a {@link DTMenuOmission}.
     * @param tag boundary tag.
     */
    public DTMenuOmission(DTMenuMergeTag tag) {
        // Uses the same client-property key as DTMenuBoundary, read by DTMenuMergeTag.getTag.
        putClientProperty(DTMenuMergeTag.KEY, tag);
    }

    /**
     * The <code>DTMenuOmission</code> tag.
     * @return tag.
     */
    public DTMenuMergeTag getTag() {
        return (DTMenuMergeTag) getClientProperty(DTMenuMergeTag.KEY);
    }
}
