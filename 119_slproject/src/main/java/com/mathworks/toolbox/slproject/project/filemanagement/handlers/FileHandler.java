/*
 * Common contract for every handler kind here. accept says whether a handler applies to a file,
 * and handle carries out the action, throwing ProjectException when it fails. None of the
 * implementations shown read the warning or action listener collections.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;

import java.io.File;
import java.util.Collection;

public interface FileHandler
{
    boolean accept(File file);

    void handle(File file,
                Collection<WarningListener> warningListeners,
                Collection<FileManagerActionListener> actionListeners) throws ProjectException;
}
