/*
 * Error dialog that ProjectExceptionHandler builds on the Swing event thread; its parent is not
 * the given component itself but the root component that ProjectRootComponentFinder locates from
 * it.
 */
package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;

import java.awt.Component;

public class ProjectExceptionDialog extends ErrorDialog
{
    /**
     * Error dialog whose parent is the project root component of the given component.
     */
    ProjectExceptionDialog(String aTitle,
                           final Exception aException,
                           HtmlPolicy status,
                           Component parent)
    {
        super(aTitle, aException, status,  new ProjectRootComponentFinder(parent).locateParent());
        // The fixed name lets the dialog be looked up by getName.
        setName("ProjectExceptionDialog");
        setWrapping(true);
    }
}
