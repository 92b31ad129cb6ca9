package com.mathworks.mlwidgets.importtool;

import java.util.EventObject;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * FixedwidthUnodableEdit class is used to implement Undo/Redo operations 
 * for navigation and deletion of fixed-width Delimiters.  It stores both the current 
 * and new list of delimiters and uses them for deleting, adding and
 * undoring edits.
 */
public class FixedWidthUndoableEdit extends AbstractUndoableEdit
{
	TextTable fTable;
	List<Integer> fCurrentCharPositions;
	List<Integer> fNewCharPositions;	
	String fPresentationName;
	String fCurrentSelectionRange;
	String fNewSelectionRange;
	/**
	 * The current selection is read here, so the edit must be built before the positions change.
	 * Both lists are kept by reference and are not copied.
	 */
	public FixedWidthUndoableEdit(TextTable textTable, List<Integer> currentCharPositions, 
			List<Integer> newCharPositions, String presentationName)
	{
		fTable = textTable;
		fCurrentCharPositions = currentCharPositions;
		fNewCharPositions = newCharPositions;
		fPresentationName = presentationName;
		fCurrentSelectionRange = fTable.getSelectedRange();
	}
	
	/**
	 * Stores new position of selection range.  Clients will have to call this 
	 * method because their are diffrent rules for positons depending on the edit.  
	 * @param range - String
	 */
	public void setNewSelectionRange(String range)
	{
		fNewSelectionRange = range;
	}
	
	/**
	 * It retrieves the stored character positions and uses them  
	 * to remove edits.
	 * @throws CannotUndoException if the edit cannot be undone
	 */
	public void undo() throws CannotUndoException 
	{
		super.undo();
        fTable.setFixedWidthColumnPositions(fCurrentCharPositions);
        // The selection is applied on the next cached-data change, not immediately. The listener
        // removes itself, so it runs only once.
        if(fCurrentSelectionRange != null)
        {
            fTable.getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener()
            {
                public void worksheetCachedDataChanged(EventObject evt)
                {
                    fTable.getWorksheetTableModel().removeWorksheetCachedDataListener(this);
                    fTable.setSelectedRanges(fCurrentSelectionRange);
                }
            });
        }

    }

	/**
	 * It retrieves the stored character positions and uses them  
	 * to redo edits.
	 * @throws CannotRedoException if the edit cannot be redone
	 */
	public void redo() throws CannotRedoException 
	{
		super.redo();
		fTable.setFixedWidthColumnPositions(fNewCharPositions);
        if(fNewSelectionRange != null)
        {
            fTable.getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener()
            {
                public void worksheetCachedDataChanged(EventObject evt)
                {
                    fTable.getWorksheetTableModel().removeWorksheetCachedDataListener(this);
                    fTable.setSelectedRanges(fNewSelectionRange);
                }
            });
        }
    }
	
	/**
	 * AbstractUndoableEdit.undo() and redo() check these methods, so undo and redo never throw
	 * here, whatever was done before.
	 */
	public boolean canUndo() 
	{
		return true;
	}
	
	public boolean canRedo() 
	{
		return true;
	}
	
	public String getPresentationName()
	{
		return fPresentationName;
	}
	
}
