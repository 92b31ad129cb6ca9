/*
 * Supplies shared naming for label changes. It keeps typed copies of both sides and builds a
 * quoted "Category: Label" string. That string is then put into a resource string for the display
 * name.
 */
package com.mathworks.toolbox.slproject.project.snapshot.label.changetypes;

import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public abstract class LabelChange<T extends Label> extends UniqueChange<T> {
    protected final T fLabelBefore;
    protected final T fLabelAfter;

    public LabelChange(T labelBefore, T labelAfter) {
        super(labelBefore, labelAfter);
        fLabelBefore = labelBefore;
        fLabelAfter = labelAfter;
    }

    public String getName() {
        return getDisplayNameFor(getActiveEntry());
    }

    public String getLabelName() {
        return getLabelName(getActiveEntry());
    }

    /**
     * Puts the quoted name from getLabelName into the label resource string.
     */
    public static String getDisplayNameFor(Label label) {
        String labelName = getLabelName(label);
        return SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.project.label", labelName);
    }

    /**
     * Category "Status" with label "Done" gives "Status: Done", including the surrounding double
     * quotes.
     */
    public static String getLabelName(Label label) {
        return '\"' + label.getCategory().getName() + ": " + label.getName() + '\"';
    }
}
