package com.mathworks.widgets.recordlist;

/**
 * Record container plus field configuration, with listeners and presort reporting. SORT_ORDER_NONE
 * and SORT_ORDER_ASCENDING share the value 0, so the presort order alone cannot tell unsorted from
 * ascending; check getPresortFieldIndex against SORT_INDEX_NONE first.
 */
public interface IRecordlistModel extends IRecordContainer, IRecordlistFieldConfig
{

    /**
     The default value for when the caller doesn't care which index the module presorts on.
     */
    int SORT_INDEX_NONE = -1;

    /**
     The default value for when the caller doesn't care which order the module presorts in.
     */
    int SORT_ORDER_NONE = 0;
    /**
     The value for when the caller wants the sort order to be ascending.
     */
    int SORT_ORDER_ASCENDING = 0;
    /**
     The value for when the caller wants the sort order to be descending.
     */
    int SORT_ORDER_DESCENDING = 1;

    /**
     Adds a listener to the set that will be informed of changes in the model.
     @param listener an object that implements the interface, will not be added if null.
     @see #removeRecordlistListener
     */
    public void addRecordlistListener(IRecordlistListener listener);

    /**
     * Method to support RecordlistTable's implementation of TableModel.getValueAt.
     * @param row the row index in the table
     * @param col the column index in the table
     * @return the value at the table location, corresponds to the value in the corresponding record of the model.
     */
    public Object getValueAt(int row, int col);

    /**
     * Removes a listener from the set.
     * @param listener An object that implements the interface and which has previously been added to the list.
     * @see #addRecordlistListener
     */
    public void removeRecordlistListener(IRecordlistListener listener);

    /**
     * The index of the field to use for icon and displayed title.
     * @return index field to be rendered for row.
     */
    public int getPrimaryFieldIndex();

    /**
     * Reports the sort that the module has already applied.  Will return SORT_INDEX_NONE if no sorting has occurred.
     * @return The field index the records are sorted on, e.g. date modified.
     */
    public int getPresortFieldIndex();

    /**
     Reports the sort that the module has already applied.  Will return SORT_ORDER_NONE if no sorting has occurred.
     @return The sort order, e.g. ascending or descending.
     */
    public int getPresortFieldOrder();

    public Object getSemaphore();

}
