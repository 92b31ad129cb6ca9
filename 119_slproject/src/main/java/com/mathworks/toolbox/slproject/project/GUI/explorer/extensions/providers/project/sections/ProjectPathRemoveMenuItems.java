/*
 * Supplies the remove-from-path entries of the project path menu. The plain remove entry is added
 * only when at least one selected file is already on the path, but the recursive remove entry is
 * added every time. Both entries work out which folder references to remove only when clicked.
 * They look those references up through FolderReferenceMapGenerator, pass them to the project
 * manager and route any ProjectException to the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceMapGenerator;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ProjectPathRemoveMenuItems extends ProjectPathMenuItems {

    public static final String RESOURCE_ID = "view.path.menu.remove";
    public static final String RESOURCE_ID_PROJECT_ROOT = "view.menu.projectRoot." + "remove";

    public ProjectPathRemoveMenuItems(ProjectManager pathManager, ViewContext viewContext) {
        super(RESOURCE_ID, RESOURCE_ID_PROJECT_ROOT, pathManager, viewContext);
    }

    @Override
    public JMenu addToMenu(JMenu menu, Collection<File> children) {
        // With an empty selection, or one where no file is on the path, the plain remove entry is
        // left out.
        if(doesSelectionHavePathItems(children)){
            menu.add(removePathMenuItem(children));
        }

        menu.add(createRemovePathRecursiveItem(children));
        return menu;
    }

    /**
     * Stops at the first file found on the path; an empty collection returns false.
     */
    private boolean doesSelectionHavePathItems(Collection<File> children) {
        for(File candidate : children){
            if(isFileOnPath(candidate)) return true;
        }
        return false;
    }

    private JMenuItem removePathMenuItem(final Collection<File> selection) {
        return createSelectedAction(
            selection,
            new Runnable() {
                public void run() {
                    try {
                        // References are looked up when the item is clicked, so they reflect the
                        // path at that moment rather than when the menu was built.
                        fPathManager.removeReferences(directReferencesOf(selection));
                    } catch (ProjectException exception) {
                        fViewContext.handle(exception);
                    }
                }
            }
        );
    }

    private JMenuItem createRemovePathRecursiveItem(final Collection<File> selection) {
        return createRecursiveAction(
            selection,
            new Runnable() {
                public void run() {
                    try {
                        fPathManager.removeReferences(recursiveReferencesOf(selection));
                    } catch (ProjectException exception) {
                        fViewContext.handle(exception);
                    }
                }
            }
        );
    }

    private Collection<FolderReference> directReferencesOf(Collection<File> folders) throws ProjectException {
        return new FolderReferenceMapGenerator<FolderReference>(fPathManager).lookup(folders);
    }

    /**
     * Before the lookup, the folders pass through FileLists.includeChildFolders with a filter that
     * accepts only directories. directReferencesOf, by contrast, looks up the selected folders
     * exactly as given.
     */
    private Collection<FolderReference>  recursiveReferencesOf(Collection<File> folders) throws ProjectException {
        return new FolderReferenceMapGenerator<FolderReference>(fPathManager).lookup(
            FileLists.includeChildFolders(
                folders,
                new FileFilter() {
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                }
            )
        );
    }
}
