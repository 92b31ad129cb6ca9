/*
 * Callback pair bracketing an action: start before work, stop after.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

public interface FileManagerActionListener
{
    void start();
    void stop();
}
