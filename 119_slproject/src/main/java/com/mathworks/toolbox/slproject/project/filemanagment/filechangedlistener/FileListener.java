/*
 * Argument-free callback for a file change event.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener;

public interface FileListener
{
    void fileChangedEvent();
}
