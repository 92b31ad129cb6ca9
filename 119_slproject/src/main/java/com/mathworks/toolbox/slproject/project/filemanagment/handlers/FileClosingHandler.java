/*
 * Marker type for handlers that close files; adds no methods.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

public interface FileClosingHandler extends FileHandler
{
}
