/*
 * Callback with no arguments, run when an aggregated file list's contents change.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener;

public interface FileListUpdatedListener {
    void fileListUpdated();
}
