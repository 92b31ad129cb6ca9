package com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ConvertToSearchPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.DisposableMJToolBar;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Tree view with the main toolbar above it and the search toolbar below that. The search toolbar
 * stays hidden until a search panel asks to show it.
 */
public class TreeControlPanel extends MJPanel implements Disposable
{
    private final Collection<Disposable> fDisposables;

    /**
     * Create a TreeControl panel
     * @param view The view to control
     * @param toolbarComponents Components to be added to the main tree control bar
     * @param searchComponents Collection of components to be added to the search toolbar
     * @param disposables Collection of Disposable objects for cleanup purposes
     */
    public TreeControlPanel(
        final ProjectHierarchyTreeView view,
        final Collection<JComponent> toolbarComponents,
        final Collection<ConvertToSearchPanel<File, ProjectManager, ProjectException>> searchComponents,
        final Collection<Disposable> disposables)
    {
        this.setName("ProjectFileBrowserContainer");
        this.setLayout(new BorderLayout());
        // Copied so that the toolbars created below are added here, not to the caller's
        // collection.
        fDisposables = new ArrayList<Disposable>(disposables);
        JPanel combinedToolbars = new MJPanel();

        combinedToolbars.setLayout(new BorderLayout());
        // Must come after fDisposables is set, because both create methods register their toolbar
        // in it.
        DisposableMJToolBar toolbar = createMainToolBar(toolbarComponents);
        DisposableMJToolBar searchRedirectPanel = createContextualSearchRedirectPanel(searchComponents);
        combinedToolbars.add(toolbar, BorderLayout.NORTH);
        combinedToolbars.add(searchRedirectPanel, BorderLayout.SOUTH);
        add(combinedToolbars, BorderLayout.NORTH);
        // The view's component fills all the space below the toolbars.
        add(view.getComponent(), BorderLayout.CENTER);
    }

    /**
     * All search panels share one toolbar, so whichever panel last calls show decides whether it
     * is visible.
     */
    private DisposableMJToolBar createContextualSearchRedirectPanel(Collection<ConvertToSearchPanel<File,ProjectManager,ProjectException>> components)
    {
        final DisposableMJToolBar searchButtonToolBar = new DisposableMJToolBar();
        fDisposables.add(searchButtonToolBar);
        searchButtonToolBar.setFloatable(false);
        // Add padding
        searchButtonToolBar.add(Box.createHorizontalStrut(ResolutionUtils.scaleSize(3)));
        for (ConvertToSearchPanel cm : components) {
            searchButtonToolBar.add(cm.getComponent());
            cm.addListener(new ConvertToSearchPanel.Listener()
            {
                @Override
                public void show(boolean show)
                {
                    searchButtonToolBar.setVisible(show);
                }
            });
        }
        // Starts hidden. It appears only when a panel reports show(true).
        searchButtonToolBar.setVisible(false);
        return searchButtonToolBar;
    }


    /**
     * Create the primary toolbar that gets the buttons on the right
     * of the tree control bar, e.g. the Action Button and the Flattener Control
     * @param components components to add to the toolbar
     * @return the toolbar
     */
    private DisposableMJToolBar createMainToolBar(final Collection<JComponent> components)
    {
        final DisposableMJToolBar toolbar = new DisposableMJToolBar();
        fDisposables.add(toolbar);
        toolbar.setFloatable(false);
        // This sets the alignment of the panel itself, not of the toolbar.
        this.setAlignmentY(Component.CENTER_ALIGNMENT);
        // Add padding between the left and right sides of the control bar.
        toolbar.add(Box.createHorizontalStrut(ResolutionUtils.scaleSize(3)));
        for (JComponent button : components) {
            toolbar.add(button);
        }
        // Add padding
        toolbar.add(Box.createHorizontalStrut(ResolutionUtils.scaleSize(3)));
        return toolbar;
    }

    public void dispose()
    {
        // Goes in insertion order: the caller's disposables first, then the main toolbar, then the
        // search toolbar. Clearing afterwards makes a repeat call do nothing.
        for (Disposable d : fDisposables) {
            d.dispose();
        }
        fDisposables.clear();
    }
}
