/*
 * Callback fired after a loaded-file list changes; it may fail with ProjectException.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface FileListUpdatedListener
{
    public void fileListUpdated() throws ProjectException;
}
