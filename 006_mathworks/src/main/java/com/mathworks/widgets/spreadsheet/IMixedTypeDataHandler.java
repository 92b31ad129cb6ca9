package com.mathworks.widgets.spreadsheet;

/**
 * An extended interface of IBlockValueSetter to allow for setting Strings into
 * a cell without having it evaluated by the underlying data source.
 */

public interface IMixedTypeDataHandler extends IBlockValueSetter {

    /**
     * Set the value in 'cell' to 'value', without attempting to evaluate 'value'
     * if it is a String. This is to be used as an "internal set" function, and to
     * be used from higher contexts than the immediate setValueAt with the main
     * purpose of preventing chained set-events from occurring. Hence, this function
     * should always be supported by an implementing dataSource. Implementation classes
     * may wish to simply wrap this method in the setValueAt(Object, int, int) method
     * for the case where they do not wish to do a safe set operation, but are forced
     * to supply an implementation of setValueAt(Object, int, int) as well.
     *
     * @param value The object to be set. The object could possibly be a
     * String that is a valid symbolic expression, such as "pi". What can sometimes
     * happen is that we want to force-set this value to match what the user entered,
     * without the ability to do interactions such as toggles like e.g. State ON -> 'pi' -> State OFF.
     */
    public void setMixedTypeValueAt( Object value, int row, int column );

    /**
     * Set the values for the block starting at (topRow, leftColumn) to the
     * values given in 'values', without attempting to evaluate any of the values if
     * they are Strings. This is to be used as an "internal set" function, and to
     * be used from higher contexts than the immediate setValueAt with the main
     * purpose of preventing chained set-events from occurring. Hence, this function
     * should always be supported by an implementing dataSource. Implementation classes
     * may wish to simply wrap this method in the setValueAt(Object, int, int) method
     * for the case where they do not wish to do a safe set operation, but are forced
     * to supply an implementation of setValueAt(Object, int, int) as well.
     *
     *
     * @param values The objects to be set. The objects could possibly be
     * Strings that are valid symbolic expressions, such as "pi". What can sometimes
     * happen is that we want to force-set these values to match what the user entered,
     * without the ability to do interactions such as toggles like e.g. State ON -> 'pi' -> State OFF.
     */
    public void setMixedTypeValuesAt(Object[][] values, int topRow, int leftColumn);


}
