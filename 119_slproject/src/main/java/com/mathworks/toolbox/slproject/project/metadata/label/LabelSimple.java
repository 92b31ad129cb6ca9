/*
 * Wraps a label identifier and its category into a Label. Name, UUID and read-only state come from
 * the identifier, and an inherited read-only state is resolved from the category. Equality and
 * hashing rest on the UUID alone.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

/**
 * A simple implementation that stores all the fields as final.
 */
public class LabelSimple implements Label {

    private final LabelIdentifier fLabel;
    private final CategoryIdentifier fCategory;

    public LabelSimple(final LabelIdentifier label, final CategoryIdentifier category) {
        fLabel = label;
        fCategory = category;
    }

    @Override
    public String getName() {
        return fLabel.getName();
    }

    @Override
    public CategoryIdentifier getCategory() {
        return fCategory;
    }

    @Override
    public boolean isReadOnly() {
        // An INHERITED state takes the category's flag. With a read-only category it becomes
        // READ_ONLY and yields true; with an editable one it stays INHERITED and yields false. Any
        // state other than READ_ONLY yields false.
        LabelReadOnlyState readOnlyState = getReadOnlyState();
        if (readOnlyState == LabelReadOnlyState.INHERITED && fCategory.isReadOnly()) {
            readOnlyState = LabelReadOnlyState.READ_ONLY;
        }
        return readOnlyState == LabelReadOnlyState.READ_ONLY;
    }

    @Override
    public String getUUID() {
        return fLabel.getUUID();
    }
    
    @Override
    public LabelReadOnlyState getReadOnlyState() {
        return fLabel.getReadOnlyState();
    }

    @Override
    public String toString() {
        // Uses the identity hash from Object rather than the UUID-based hashCode, so two equal
        // labels still print different suffixes.
        final String hashText = Integer.toHexString(super.hashCode());
        return String.format("Label:%s,%s | Cat:%s,%s @%s", getUUID(), getName(), getCategory().getUUID(), getCategory().getName(), hashText);
    }

    @Override
    public boolean equals(final Object other) {
        // self check
        if (this == other) {
            return true;
        }

        // type check and cast
        return (other instanceof Label) && getUUID().equals(((LabelIdentifier) other).getUUID());
    }

    @Override
    public int hashCode() {
        return getUUID().hashCode();
    }
    
}
