/*
 * Marker type for handlers that display files; adds no methods.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

public interface FileDisplayingHandler extends FileHandler
{
}
