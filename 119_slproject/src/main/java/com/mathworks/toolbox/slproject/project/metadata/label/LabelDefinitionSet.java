/*
 * Describes a label to be created, as LabelManager.createLabel receives: name and UUID are fixed,
 * and the read-only state starts at WRITABLE and can be changed through a setter that returns this
 * for chaining.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import java.util.UUID;

public class LabelDefinitionSet implements LabelIdentifier {

    private final String fName;
    private final String fUUID;
    private LabelReadOnlyState fLabelReadOnlyState;

    public LabelDefinitionSet(String labelName, String labelUUID) {
        fName = labelName;
        fUUID = labelUUID;

        fLabelReadOnlyState = LabelReadOnlyState.WRITABLE;
    }

    public LabelDefinitionSet(String labelName) {
        // A brand-new label gets a random UUID.
        this(labelName, newUUID());
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public String getUUID() {
        return fUUID;
    }

    public LabelReadOnlyState getReadOnlyState() {
        return fLabelReadOnlyState;
    }

    public LabelDefinitionSet setLabelReadOnlyState(LabelReadOnlyState labelReadOnlyState) {
        fLabelReadOnlyState = labelReadOnlyState;
        return this;
    }

    public static String newUUID() {
        return UUID.randomUUID().toString();
    }
}
