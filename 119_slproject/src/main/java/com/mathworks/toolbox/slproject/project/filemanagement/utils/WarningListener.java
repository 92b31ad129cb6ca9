/*
 * Receives each warning container, for example a command's friendly name with its returned files.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.project.filemanagement.FileManagementWarningContainer;

public interface WarningListener
{
    void broadcastWarning(FileManagementWarningContainer aWarningData);
}
