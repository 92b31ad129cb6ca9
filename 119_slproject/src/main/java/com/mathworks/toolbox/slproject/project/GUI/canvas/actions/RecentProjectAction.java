/*
 * Menu entry that loads one recently used project root when chosen. Its label is the one-based
 * position followed by the root, abbreviated by default.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.file.Truncation;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;

/**
 * Action for loading a recent project
 */
public class RecentProjectAction extends MJAbstractAction
{
    private final File fProjectRoot;

    public RecentProjectAction(final File projectRoot,
                               final int position)
    {
        this(projectRoot, position, true);
    }

    public RecentProjectAction(final File projectRoot,
                               final int position,
                               final boolean useAbbreviatedName)
    {
        // For example, position 0 gives a label starting with "&1 ".
        super(String.format("&%d %s", position + 1, (useAbbreviatedName ? Truncation.truncateFile(projectRoot) : projectRoot)));

        fProjectRoot = projectRoot;
        // The component name keeps the zero-based position, so the first entry is named
        // "canvas.menu.recentProject0".
        setComponentName("canvas.menu.recentProject" + Integer.toString(position));
        putValue(Action.NAME, getName());
        // The tooltip shows only the last element of the root path.
        putValue(Action.SHORT_DESCRIPTION, projectRoot.getName());
    }

    @Override
    public void actionPerformed(final ActionEvent ignore)
    {
        OpenProjectAction.loadProject(fProjectRoot, new DeferredComponentExceptionHandler());
    }
}
