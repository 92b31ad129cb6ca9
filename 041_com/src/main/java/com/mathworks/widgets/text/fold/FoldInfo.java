/*
 * Holds one fold's start and end as Swing document Positions plus a collapsed flag, each readable
 * and replaceable through its own getter and setter, and the offset getters turn the stored
 * Positions into plain integer offsets.
 */
package com.mathworks.widgets.text.fold;

import javax.swing.text.Position;

/**
 * Class to encapsulate folding information.
 */
public class FoldInfo {
    
    private Position startPos;
    private Position endPos;
    /**
     * Stays false when the two-argument constructor is used.
     */
    private boolean collapsed;
    
    public FoldInfo(Position startPos, Position endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }
    
    public FoldInfo(Position startPos, Position endPos, boolean collapsed) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.collapsed = collapsed;
    }
        
    public Position getStartPos() {
        return startPos;
    }
    
    public void setStartPos(Position startPos) {
        this.startPos = startPos;
    }
    
    /**
     * Reads the Position's offset at call time rather than a stored int, so it can differ between
     * calls as the document is edited; a null start position makes this throw
     * NullPointerException.
     */
    public int getStartOffset() {
        return startPos.getOffset();
    }
    
    public Position getEndPos() {
        return endPos;
    }
    
    public int getEndOffset() {
        return endPos.getOffset();
    }
    
    public void setEndPos(Position endPos) {
        this.endPos = endPos;
    }
    
    public boolean isCollapsed() {
        return collapsed;
    }
    
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
