package com.mathworks.beans.editors;

/**
 * Interface for full-window custom property editors that don't apply changes
 * immediately.
 */
public interface ApplyPropertyEditorNew {

    /**
     * Returns true if apply() can be called on this editor.
     */
    public boolean isAppliable();

    /**
     * Apply changes to the object.
     */
    public void apply();
}
