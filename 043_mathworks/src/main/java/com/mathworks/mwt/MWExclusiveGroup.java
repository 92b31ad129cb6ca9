package com.mathworks.mwt;

import java.util.Vector;

/** A group of buttons of which at most one is selected: selecting one clears the others. */
public class MWExclusiveGroup {
    private final Vector fItems = new Vector();
    private MWExclusiveGroupItem fSelected;

    public void add(MWExclusiveGroupItem item) {
        if (!fItems.contains(item)) fItems.addElement(item);
    }

    public void remove(MWExclusiveGroupItem item) {
        fItems.removeElement(item);
        if (fSelected == item) fSelected = null;
    }

    public MWExclusiveGroupItem getSelectedItem() {
        return fSelected;
    }

    /** Selects item (none when null) and clears the state of the item selected before. */
    public void setSelectedItem(MWExclusiveGroupItem item) {
        if (item == fSelected) return;
        MWExclusiveGroupItem old = fSelected;
        fSelected = item;
        if (old != null && old.getState()) old.setState(false);
        if (item != null && !item.getState()) item.setState(true);
    }
}
