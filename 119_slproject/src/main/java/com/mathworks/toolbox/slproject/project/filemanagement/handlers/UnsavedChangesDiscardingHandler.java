/*
 * Marker subtype of FileHandler with no members; its implementations here close a file's editor
 * and throw away its unsaved changes.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

public interface UnsavedChangesDiscardingHandler extends FileHandler
{
}
