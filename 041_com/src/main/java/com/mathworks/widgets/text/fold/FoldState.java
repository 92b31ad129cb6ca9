package com.mathworks.widgets.text.fold;

/**
 * The remembered state of one fold: its type's name, its offsets and whether it was collapsed.
 */
public class FoldState {
    private String fTypeName;
    private int fStartOffset;
    private int fEndOffset;
    private boolean fCollapsed;

    public String getTypeName() {
        return fTypeName;
    }

    public void setTypeName(String typeName) {
        fTypeName = typeName;
    }

    public int getStartOffset() {
        return fStartOffset;
    }

    public void setStartOffset(int startOffset) {
        fStartOffset = startOffset;
    }

    public int getEndOffset() {
        return fEndOffset;
    }

    public void setEndOffset(int endOffset) {
        fEndOffset = endOffset;
    }

    public boolean isCollapsed() {
        return fCollapsed;
    }

    public void setCollapsed(boolean collapsed) {
        fCollapsed = collapsed;
    }
}
