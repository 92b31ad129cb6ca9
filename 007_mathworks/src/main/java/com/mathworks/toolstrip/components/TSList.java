package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJList;

import javax.swing.ListModel;

import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip list: the entries of a model, laid out in one row of the section.
 */
public class TSList extends MJList implements TSComponent {
    public TSList(ListModel model) {
        super(model);
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent component) {
        return false;
    }
}
