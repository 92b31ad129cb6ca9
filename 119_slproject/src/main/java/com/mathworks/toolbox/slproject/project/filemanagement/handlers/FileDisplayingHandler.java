/*
 * Marker subtype of FileHandler with no members; its implementations here show a file in an
 * editor.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

public interface FileDisplayingHandler extends FileHandler
{
}
