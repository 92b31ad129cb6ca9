package com.mathworks.mlwidgets.array;

/**
 * This interface defines a single method for UpdatableData types
 * to make it possible for Msds to update their data.
 */
public interface UpdatableData
{
    /**
     * Called to make the implementer fetch and show its current data again.
     */
    public void updateData();
}
