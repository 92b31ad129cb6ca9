/*
 * Value key for a label within a category, built from the two UUIDs.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

/**
 * Identifies the pair Label - Category using corresponding UUIDs
 */
public class LabelIDSet {
    private final String fUUID;
    private final String fCategoryUUID;

    public LabelIDSet(String uuid, String categoryUUID) {
        fUUID = uuid;
        fCategoryUUID = categoryUUID;
    }

    public LabelIDSet(Label label) {
        // label.getCategory() must not be null.
        this(label.getUUID(), label.getCategory().getUUID());
    }

    public String getUUID() {
        return fUUID;
    }

    public String getCategoryUUID() {
        return fCategoryUUID;
    }

    @Override
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if (!(aThat instanceof LabelIDSet)) return false;
        LabelIDSet that = (LabelIDSet) aThat;
        // UUIDs match when both are null or equal by equals; the category UUIDs are compared the
        // same way.
        if (fUUID != null ? !fUUID.equals(that.fUUID) : that.fUUID != null) return false;
        return fCategoryUUID != null ? fCategoryUUID.equals(that.fCategoryUUID) : that.fCategoryUUID == null;
    }

    @Override
    public int hashCode() {
        int result = fUUID != null ? fUUID.hashCode() : 0;
        // Uses the same fields as equals; example: both UUIDs null gives 31 * 0 + 0 = 0.
        return 31 * result + (fCategoryUUID != null ? fCategoryUUID.hashCode() : 0);
    }

    @Override
    public String toString() {
        // super.hashCode() is Object's identity hash, not the value hash above, so two equal
        // LabelIDSets print different suffixes.
        final String baseHashCodeString = Integer.toHexString(super.hashCode());

        return String.format("Label:%s | Cat:%s @%s", fUUID, fCategoryUUID, baseHashCodeString);
    }
}
