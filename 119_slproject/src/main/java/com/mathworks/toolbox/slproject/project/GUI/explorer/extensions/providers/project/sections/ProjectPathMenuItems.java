package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Shared base for project path menu sections, building items whose work runs on ProjectExecutor.
 * The label key is the project-root key when the selection is exactly the project root and the
 * general key otherwise. Subclasses provide the Runnables and decide which items go in addToMenu.
 */
public abstract class ProjectPathMenuItems {
    private final String fKey;
    private final String fProjectRootKey;
    protected final FolderReferenceManager<FolderReference> fPathManager;
    protected final ViewContext fViewContext;
    private final File fRoot;

    protected ProjectPathMenuItems(String key, String projectRootKey, ProjectManager projectManager, ViewContext viewContext) {
        fKey = key;
        fProjectRootKey = projectRootKey;
        fPathManager = projectManager.getProjectPathManager();
        fViewContext = viewContext;
        fRoot = projectManager.getProjectRoot();
    }
    
    /**
     * A ProjectException is reported to the view context and treated as "not on the path".
     */
    protected boolean isFileOnPath(File file){
        try {
            return fPathManager.isReference(file);
        }
        catch (ProjectException e){
            fViewContext.handle(e);
            return false;
        }
    }

    public abstract JMenu addToMenu(JMenu menu, Collection<File> selection);

    protected JMenuItem createSelectedAction(final Collection<File> selection, final Runnable runnable) {
        // For the plain item the label uses the bare key and the component name adds ".selected";
        // for example "view.path.menu.add" names the item "view.path.menu.add.selected".
        String key = isRootSelection(selection) ? fProjectRootKey : fKey;

        JMenuItem addAllItem = new MJMenuItem(SlProjectResources.getString(key));
        addAllItem.setName(key + ".selected");
        addAllItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The Runnable runs on the project executor, never on the thread that delivered
                // the click.
                ProjectExecutor.getInstance().execute(runnable);
            }
        });
        return addAllItem;
    }

    protected JMenuItem createRecursiveAction(final Collection<File> selection, final Runnable runnable) {
        String key = isRootSelection(selection) ? fProjectRootKey : fKey;
        // The recursive item uses the suffixed key for both label and name, for example
        // "view.menu.projectRoot.add.recursive" when the root alone is selected.
        key += ".recursive";

        JMenuItem addAllItem = new MJMenuItem(SlProjectResources.getString(key));
        addAllItem.setName(key);
        addAllItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ProjectExecutor.getInstance().execute(runnable);
            }
        });
        return addAllItem;
    }

    private boolean isRootSelection(Collection<File> selection) {
        // File.equals compares abstract paths, so the root key is used only if the single
        // selection matches fRoot path for path.
        return (selection.size() == 1) && selection.iterator().next().equals(fRoot);
    }
}
