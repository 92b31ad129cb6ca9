package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

/**
 * ArrayTable must implement EditableValue, or the AbstractTypedEditor constructor throws.
 */
public class ArrayPanel
    extends AbstractTypedEditor
    implements ISpreadsheetNavPrefControl
{
    private ArrayTable fArrayTable;


    /** Constructs the panel around the given ArrayTable. */
    public ArrayPanel(ArrayTable arrayTable)
    {
        // A null table fails here with a NullPointerException, before the superclass null check
        // runs.
        super(arrayTable,arrayTable.getVariableName());
        fArrayTable = arrayTable;
    }


    //   Implementation of ISpreadsheetNavPrefControl interface.

    /**
     * Specifies whether the focus should automatically move
     * to a different cell when you hit Enter in the current cell.
     * @param floc true (motion on enter) or false (no motion on enter)
     */
    public void setMotionOnEnter(boolean floc)
    {
        fArrayTable.setMotionOnEnter(floc);
    }


    /**
     * Specifies whether the focus should automatically move
     * to a different cell when you hit Enter in the current cell.
     */
    public boolean isMotionOnEnter()
    {
        return fArrayTable.isMotionOnEnter();
    }


    /**
     *
     * @param direction - new direction (enum value)
     */
    public void setMotionOnEnterDirection(int direction)
    {
        fArrayTable.setMotionOnEnterDirection(direction);
    }


    /**
     *
     * @return current direction (enum value)
     */
    public int getMotionOnEnterDirection()
    {
        return fArrayTable.getMotionOnEnterDirection();
    }


    void setFormat(int formatType)
    {
        fArrayTable.setFormat(formatType);
    }


    // Overload of addNotify
    //
    // Makes sure the table has a selection: if either the row
    // or the column selection is empty, the first cell is selected.
    public void addNotify()
    {
        super.addNotify();
        // Runs every time the panel is added to a hierarchy. An existing selection is kept, and
        // only an empty row or column selection resets both to cell (0, 0).
        if (fArrayTable.getColumnModel().
                getSelectionModel().getMinSelectionIndex() == -1 ||
            fArrayTable.getSelectionModel().getMinSelectionIndex() == -1) {
            fArrayTable.getColumnModel().
                getSelectionModel().setSelectionInterval(0, 0);
            fArrayTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
}
