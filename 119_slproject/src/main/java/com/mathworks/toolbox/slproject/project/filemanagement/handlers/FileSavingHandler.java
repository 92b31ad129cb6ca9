/*
 * Marker subtype of FileHandler with no members; its implementations here save a file's pending
 * editor changes.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

public interface FileSavingHandler extends FileHandler
{
}
