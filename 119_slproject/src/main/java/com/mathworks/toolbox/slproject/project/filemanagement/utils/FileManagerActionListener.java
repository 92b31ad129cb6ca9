package com.mathworks.toolbox.slproject.project.filemanagement.utils;

/**
 * This interface allows a class to get notified when a File Manager Action runs and when it stops.
 */
public interface FileManagerActionListener
{
    /**
     * this method should get called at the start of a File Manager Action
     */
    void start();

    /**
     * this method should get called at the stop of a File Manager Action
     */
    void stop();
}
