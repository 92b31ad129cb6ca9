package com.mathworks.toolbox.reqmgt.ui;

import java.awt.AWTEvent;
import java.awt.Rectangle;

/** Represents a change to a cell in the table,
 */
public class EditCellEvent extends AWTEvent {
    
    /** Indicates that cell editing has begun*/
    public static final int STARTEDIT = 0;
    
    /** Incidates that cell editing has ceased*/
    public static final int ENDEDIT = 1;
    
    /** Indicates that cell editing has been aborted*/
    public static final int ABORTEDIT = 2;
    
    /**
     * For STARTEDIT and ABORTEDIT the old and new values are the same string. Only ENDEDIT can
     * carry edited text.
     */
    private String _oldValue, _newValue;
    
    private int _column;
    
    /**
     * The rectangle is kept as passed. Table supplies either the editor's bounds or the clicked
     * cell's rectangle.
     */
    private Rectangle _rect;
    
    /** Constructs an edit cell event.
     * @param source object that originated the event.
     * @param id type of action event fired. Expected types are STARTEDIT,
     * ENDEDIT and ABORTEDIT.
     * @param oldValue original value cell 
     * @param newValue value of the cell 
     * @param column location of the cell in the table
     * @param bounds bounds of the cell
     */
    public EditCellEvent(Object source, int id, String oldValue,String newValue,int column, Rectangle bounds) {
        super(source, id);
        _oldValue = oldValue;
        _newValue = newValue;
        _column = column;
        _rect = bounds;
    }
    
    /** Returns the original value of the cell.
     * @return String containing original value of the cell.
     */
    public String getOldValue() {
        return _oldValue;
    }
    
    /** Returns the new value of the cell.
     * @return String contaning current value of the cell.
     */
    public String getNewValue() {
        return _newValue;
    }
    
    /** Returns the column ID of the cell.
     * @return Column location of the cell.
     */
    public int getColumnReference() {
        return _column;
    }
    
    /** Returns the current bounds rectangle of the cell.
     * @return Reference to a rectangle object
     */
    public Rectangle getBounds() {
        return _rect;
    }
}
