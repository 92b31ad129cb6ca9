/*
 * Common source of the currently open files, combined by AggregateLoadedFileList and wrapped by
 * MatlabCallingLoadedFileList.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener;

import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;

import java.util.Collection;

public interface LoadedFileList {
    Collection<LoadedFile> getLoadedFiles();
}
