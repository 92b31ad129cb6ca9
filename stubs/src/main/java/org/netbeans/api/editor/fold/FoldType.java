package org.netbeans.api.editor.fold;

/** Stands in for the NetBeans fold API's FoldType: the kind of a fold, known by its description. */
public final class FoldType {
    private final String fDescription;

    public FoldType(String description) {
        fDescription = description;
    }

    @Override
    public String toString() {
        return fDescription;
    }
}
