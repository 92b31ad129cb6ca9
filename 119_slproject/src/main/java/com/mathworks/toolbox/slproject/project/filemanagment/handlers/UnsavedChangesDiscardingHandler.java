package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

/**
 * Marker for handlers that discard unsaved changes; adds nothing to FileHandler.
 */
public interface UnsavedChangesDiscardingHandler extends FileHandler
{
}
