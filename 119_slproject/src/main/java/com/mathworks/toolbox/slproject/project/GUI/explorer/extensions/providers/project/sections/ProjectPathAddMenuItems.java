/*
 * Adds "add to project path" items to a menu for a set of selected files and folders. A plain add
 * item appears only if something in the selection is not on the path yet, and a recursive add item
 * always appears. Both run ProjectPathAdder on ProjectExecutor through the base class helpers,
 * reporting ProjectExceptions to the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.ProjectPathAdder;

import java.io.File;
import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ProjectPathAddMenuItems extends ProjectPathMenuItems {
    public static final String RESOURCE_ID = "view.path.menu.add"; 
    public static final String RESOURCE_ID_PROJECT_ROOT = "view.menu.projectRoot.add"; 
    private final ProjectPathAdder fProjectPathAdder;

    public ProjectPathAddMenuItems(ProjectManager projectManager, ViewContext viewContext) {
        super(RESOURCE_ID, RESOURCE_ID_PROJECT_ROOT, projectManager, viewContext);
        fProjectPathAdder = new ProjectPathAdder(projectManager);
    }

    @Override
    public JMenu addToMenu(JMenu menu, Collection<File> selections) {
        // isFileOnPath returns false after a lookup error, so a failing check makes the plain item
        // appear.
        if (doesSelectionHaveNonPathItems(selections)) {
            menu.add(createAddPathItem(selections));
        }
        menu.add(createAddPathRecursiveItem(selections));
        return menu;
    }

    /**
     * True as soon as one selected file is not a path reference; an empty selection gives false.
     */
    private boolean doesSelectionHaveNonPathItems(Collection<File> selections) {
        for (File selection : selections) {
            if (!isFileOnPath(selection)) {
                return true;
            }
        }
        return false;
    }

    private JMenuItem createAddPathItem(final Collection<File> selection) {
        return createSelectedAction(selection, new Runnable() {
            @Override
            public void run() {
                try {
                    // The adder skips entries already on the path, so a mixed selection only adds
                    // the missing ones.
                    fProjectPathAdder.addToPathIfNotOnThePath(selection);
                } catch (ProjectException e) {
                    fViewContext.handle(e);
                }
            }
        });
    }

    private JMenuItem createAddPathRecursiveItem(final Collection<File> selection) {
        return createRecursiveAction(selection, new Runnable() {
            @Override
            public void run() {
                try {
                    fProjectPathAdder.recursivelyAddToPathIfNotOnThePath(selection);
                } catch (ProjectException e) {
                    fViewContext.handle(e);
                }
            }
        });
    }
}
