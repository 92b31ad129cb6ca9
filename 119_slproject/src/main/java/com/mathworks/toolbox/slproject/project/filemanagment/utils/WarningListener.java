/*
 * Receiver of file management warnings; each call carries one FileManagementWarningContainer.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.toolbox.slproject.project.filemanagment.FileManagementWarningContainer;

public interface WarningListener
{
    void broadcastWarning(FileManagementWarningContainer aWarningContainer);
}
