/*
 * Makes the file selector choose folders. The superclass builds a new chooser on each browse click
 * and calls configure before showing it. This override sets a resource-based title and restricts
 * selection to directories.
 */
package com.mathworks.toolbox.shared.computils.file.widgets;

import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;

import java.awt.Component;

import javax.swing.JFileChooser;

public class DirectorySelector extends FileSelector
{
    /**
     * Construct a Directory Selector.
     */
    public DirectorySelector()
    {
        super();
    }

    /**
     * Construct a Directory Selector.
     */
    public DirectorySelector(final Component parent)
    {
        super(parent);
    }
    
    /**
     * Runs on every browse click with a fresh chooser, before the current directory is set and the
     * dialog opens.
     */
    @Override
    protected void configure(final MJFileChooserPerPlatform fileChooser)
    {
        fileChooser.setDialogTitle(FileResources.getString("file.dirSelection.project"));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
}
