/*
 * Records a change to a label's definition. It replaces the inherited display name with the
 * label's plain name and exposes the names on both sides for comparison.
 */
package com.mathworks.toolbox.slproject.project.snapshot.label.changetypes;

import com.mathworks.toolbox.slproject.project.metadata.label.Label;

public class LabelDefinitionChange extends LabelChange<Label> {
    public static final String TYPE_ID = "LabelChange";

    public LabelDefinitionChange(Label before, Label after) {
        super(before, after);
    }

    public String getTypeID() {
        return TYPE_ID;
    }

    public String getNameBefore() {
        return fLabelBefore.getName();
    }

    public String getNameAfter() {
        return fLabelAfter.getName();
    }

    /**
     * Returns the active label's bare name, not the quoted resource text built by LabelChange.
     */
    public String getName() {
        return getActiveEntry().getName();
    }
}
