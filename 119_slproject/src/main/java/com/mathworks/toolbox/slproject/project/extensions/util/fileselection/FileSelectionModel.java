/*
 * Per-file selected state, written by the include actions and checkbox column and read by the
 * warning and filter.
 */
package com.mathworks.toolbox.slproject.project.extensions.util.fileselection;

import java.io.File;
import java.util.Collection;

public interface FileSelectionModel
{

    boolean isFileSelected(File file);

    void setFileState(File file, boolean isSelected);

    Collection<File> getSelectedFiles();

}
