/*
 * Supplies a fresh list of the files currently loaded.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener;

import com.mathworks.toolbox.slproject.project.filemanagment.LoadedFile;

import java.util.Collection;

public interface LoadedFileListQuery
{
    Collection<LoadedFile> getLoadedFiles();
}
