/*
 * An immutable tree node identified by its category, parent chain, artifact and depth. Value
 * equality lets nodes rebuilt later match existing rows and expansion entries.
 */
package com.mathworks.toolbox.coder.functionbrowser;

public final class FunctionBrowserNode {

    private final FunctionBrowserCategory fCategory;
    private final FunctionBrowserNode fParent;
    private final Artifact fArtifact;
    private final int fLevel;

    public FunctionBrowserNode(final FunctionBrowserCategory category) {
        fCategory = category;
        fParent = null;
        fArtifact = null;
        fLevel = 0;
    }

    public FunctionBrowserNode(final FunctionBrowserNode parent,
                               final Artifact artifact) {
        fParent = parent;
        fCategory = fParent.getCategory();
        fArtifact = artifact;
        fLevel = parent.getLevel() + 1;
    }

    public FunctionBrowserCategory getCategory() {
        return fCategory;
    }

    public Artifact getArtifact() {
        return fArtifact;
    }

    public FunctionBrowserNode getParent() {
        return fParent;
    }

    public int getLevel() {
        return fLevel;
    }

    @Override
    public int hashCode() {
        // Puts the category hash in the upper bits and the low 16 bits of the artifact hash in the
        // lower bits. Equal nodes share both, so their hashes agree; level and parent are left out
        // of the hash.
        return
            (fCategory.hashCode() << 16) |
                (fArtifact == null ? 0 : (fArtifact.hashCode() & 0xffff));
    }

    @Override
    public boolean equals(final Object obj) {
        // Parents are compared by equals, so the check recurses up to the category root.
        return
            obj instanceof FunctionBrowserNode &&
                fLevel == ((FunctionBrowserNode)obj).getLevel() &&
                fCategory.equals(((FunctionBrowserNode)obj).getCategory()) &&
                equalsNullable(fParent, ((FunctionBrowserNode)obj).getParent()) &&
                equalsNullable(fArtifact, ((FunctionBrowserNode)obj).getArtifact());
    }

    private static boolean equalsNullable(final Object a, final Object b) {
        // Two nulls are equal; a null and a non-null value are not.
        return ((a == null) && (b == null)) || (a != null && a.equals(b));
    }
}
