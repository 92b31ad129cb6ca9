/*
 * Supplies the current file selection that the selected-files comparison action reads.
 */
package com.mathworks.mde.difftool;

import java.io.File;

public interface SelectedFilesDiffToolInfo {

    public File[] getFiles();
    
}
