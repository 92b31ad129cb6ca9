package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

/**
 * Interface class
 *
 * This class defines the set of methods that all custom list widgets are required to
 * declare. These widgets include MWTList, MWListbox, and MWTable-based objects.
 */
public interface CustomListWidget 
{
		
	/**
     * Return the current selection data of the list
     * @return an <code>int</code> array consisting of <br>
     *         Item1 row id <br>
     *         Item2 column id <br>
     */
    public int[] getSelectionData();
    
    /**
     * Set the list selection-data
     * @param data <code>int</code> array representing (in order) <br>
     *        Item1 row id <br>
     *        Item2 column id <br>
     */
    public void setSelectionData(final int[] data);

    /**
     * Return the list column width data
     * @return an <code>int</code> array consisting of <br>
     *         Item1 global width <br>
     *         Item2 column1's width <br>
     *         Item3 column2's width <br>
     *         ... <br>
     *         Item[n] column(n-1)'s width <br>
     */
    public int[] getColumnWidthData();

    /**
     * Set the list column-width-data
     * @param data <code>int</code> array consisting of
     *        Item1 global width <br>
     *        Item2 column1's width <br>
     *        Item3 column2's width <br>
     *        ... <br>
     *        Item[n] column(n-1)'s width <br>
     */
     public void setColumnWidthData(final int[] data);
     
     
    /**
     * Populate the list from the given model
     * @param   model - the model object
     */
    void populate(final Object model);

    /**
     * Set the object's state to 'waiting'
     */
    void setWaitingState();

    /** Restore the state of this object to that prior to setWaitingState() */
    void clearWaitingState();
    
    /** Sets item command value */
    public void setItemCommand(final int command);

    /** Return command value */
    public int getItemCommand();

    /**
     * Finds and highlights the first row which matches the text string
     *
     * This method searches each of the rows, compares the match characters with the
     * corresponding characters in each cell until a match is found, at which point
     * the matching row(s) will be selected.
     *
     * @param searchText String to match. Should be preprocessed to get rid of
     *                   white spaces
     */
    public void locateMatchedSequence(final String searchText);
    
    /**
     * Determine whether column resize mode is in effect.
     *
     * @param columnIndex index of the column whose re-size state is to be tested
     */
    public boolean isInColumnResizeMode(final int row, final int columnIndex);
}
