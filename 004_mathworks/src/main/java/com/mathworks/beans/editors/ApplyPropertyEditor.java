package com.mathworks.beans.editors;

/**
 * Interface for full-window custom property editors that don't apply changes
 * immediately.
 */
public interface ApplyPropertyEditor {

    /**
     * Apply changes to the object.
     */
    public void apply();

}
