/*
 * Marker type for handlers that save files; adds no methods.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

public interface FileSavingHandler extends FileHandler
{
}
