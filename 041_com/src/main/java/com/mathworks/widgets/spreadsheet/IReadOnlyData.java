package com.mathworks.widgets.spreadsheet;

/**
 * Mixin interface which should be applied to any entity which is logically read only.
 *
 */
public interface IReadOnlyData {

    /**
     * Indicates whether the data for this data block is read only
     *
     * @return true if user cannot change data.
     */
    boolean isReadOnly();
}
