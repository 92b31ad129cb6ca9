/*
 * Wraps CompUtilsDialog so that the dialog's owner is the component ProjectRootComponentFinder
 * locates from the given parent, not the parent itself.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.toolbox.shared.computils.dialogs.CompUtilsDialog;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;

import java.awt.Component;

/**
 * Common superclass for Project dialogs.
 */
public class ProjectDialog extends CompUtilsDialog {
    public ProjectDialog(String title, Component parent) {
        super(title, new ProjectRootComponentFinder(parent).locateParent());
        setName("ProjectDialog");
    }
}
