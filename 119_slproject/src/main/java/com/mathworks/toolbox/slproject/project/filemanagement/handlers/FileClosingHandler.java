/*
 * Marker subtype of FileHandler with no members; its implementations here close a file's open
 * editor.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

public interface FileClosingHandler extends FileHandler
{
}
