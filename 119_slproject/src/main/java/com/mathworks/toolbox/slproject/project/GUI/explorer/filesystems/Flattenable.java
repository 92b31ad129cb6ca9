package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

/**
 * This interface describes a file system whose contents can be hierarchically flattened.
 */
public interface Flattenable
{
    /**
     * Hierarchically. flatten the contents of this file system.
     */
    void flatten();

    /**
     * Undo a call to {@link #flatten()}.
     */
    void unflatten();

    /**
     * @return whether the contents of this file system are hierarchically flattened.
     */
    boolean isFlat();
}
