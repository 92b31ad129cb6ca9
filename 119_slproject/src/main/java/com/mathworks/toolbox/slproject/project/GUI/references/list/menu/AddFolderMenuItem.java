/*
 * Supplies the folder-picking step for add-reference menu items. A chooser limited to directories
 * is opened over the view's component, and the chosen folder, or null when the dialog isn't
 * approved, is returned to the inherited performAction. performAction then passes that folder to
 * the subclass's addReference in a task on ProjectExecutor.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list.menu;

import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * An abstract base class for menu items that add "folder" type references to the project.
 */
public abstract class AddFolderMenuItem<U extends FolderReference, T extends FolderReferenceManager<U> & Unique>
                        extends AddReferenceMenuItem<U, T>
                        implements HierarchicalNodeMenuItem<T, ProjectException> {
    
    /**
     * Kept here as well as in the superclass, whose copy is private, so the chooser can be
     * parented to the view's component.
     */
    private final ViewContext fViewContext;
    
    public AddFolderMenuItem(FolderReferenceManager<U> manager, ViewContext views) {
        super(manager, views);
        fViewContext = views;
    }

    @Override
    protected File selectReferenceFolder() {
        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        
        // Restricting the chooser to directories means any file returned is a folder, not a plain
        // file.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.showOpenDialog(fViewContext.getComponent());
        
        // The outcome is read from getState after the dialog closes rather than from the
        // showOpenDialog return value. Any state other than APPROVE_OPTION, such as cancelling,
        // yields null, which performAction treats as doing nothing.
        int returnValue = fileChooser.getState();
        return (returnValue == JFileChooser.APPROVE_OPTION) ? fileChooser.getSelectedFile() : null;
    }
}
