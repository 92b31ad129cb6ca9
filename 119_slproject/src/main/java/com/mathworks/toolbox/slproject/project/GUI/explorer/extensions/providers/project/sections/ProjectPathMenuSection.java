/*
 * Builds the explorer context menu that adds folders to the project path or removes them from it.
 * The constructor takes the project root from the project manager and builds a prohibition set and
 * the add and remove item builders from that same manager and view context. When the menu is
 * shown, the selection is turned into files, with an empty selection standing for the project
 * root. The add items are placed first, then a separator, then the remove items.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuChildMenuProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.AbstractProjectFileSystemEntryMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.prohibitions.PathProhibitionSet;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class ProjectPathMenuSection extends AbstractProjectFileSystemEntryMenuItem implements FileMenuChildMenuProvider {
    public static final String RESOURCE_ID = "view.path.menu";

    private final File fRoot;
    private final ProjectPathAddMenuItems fProjectPathAddMenuItems;
    private final ProjectPathRemoveMenuItems fProjectPathRemoveMenuItems;
    private final PathProhibitionSet fPathProhibitionSet;


    /**
     * Constructor for the menu section
     *
     * @param pm project manager
     */
    public ProjectPathMenuSection(ProjectManager pm, ViewContext viewContext) {
        super(RESOURCE_ID, pm, viewContext);
        fRoot = pm.getProjectRoot();
        fPathProhibitionSet = new PathProhibitionSet(pm);
        fProjectPathAddMenuItems = new ProjectPathAddMenuItems(pm, viewContext);
        fProjectPathRemoveMenuItems = new ProjectPathRemoveMenuItems(pm, viewContext);
    }

    @Override
    public SelectionMode getSelectionMode() {
        return SelectionMode.MULTIPLE_FOLDER_SELECTION_OR_CURRENT_LOCATION;
    }

    /**
     * A null entry means nothing is focused (the current location), which counts as applicable.
     * Files are rejected, and folders are rejected when the prohibition set reports them as
     * prohibited.
     */
    @Override
    public boolean isApplicable(FileSystemEntry selectedFile) {
        if(selectedFile == null) return true;
        if(!selectedFile.isFolder()) return false;
        // Ask the prohibition set whether the selected folder is prohibited
        return !fPathProhibitionSet.isProhibited(selectedFile.getLocation().toFile());
    }

    /**
     * Maps the selection to files. An empty selection yields just the project root, so acting on
     * the current location targets the root: an empty selection gives {root}, while entries A and
     * B give A's file and B's file.
     */
    public Collection<File> convert(final Collection<FileSystemEntry> selection) {
        return selection.isEmpty() ?
            Collections.singleton(fRoot) :
            ListTransformer.transform(
                selection,
                new SafeTransformer<FileSystemEntry,File>() {
                    public File transform(FileSystemEntry object) {
                        return object.getLocation().toFile();
                    }
                }
            );
    }

    @Override
    public ActionComponentProvider getActionComponentProvider() {
        return new ActionComponentProvider() {
            public JComponent getComponent(ActionInput actionInput) {
                List<FileSystemEntry> selection = actionInput.getSelection();

                // A fresh menu is built on each request with the section's title and key, so it
                // matches the selection passed in.
                JMenu menu = new MJMenu(getTitle());
                menu.setName(getKey());

                final Collection<File> itemsToAdd = convert(selection);

                // Add the items that go on the top of the menu
                final JMenu addMenu = fProjectPathAddMenuItems.addToMenu(menu, itemsToAdd);
                // The separator goes on whichever menu the add items returned, and the remove
                // items are then built onto that same menu.
                addMenu.addSeparator();

                // Finish off with the items that go on the bottom of the menu
                return fProjectPathRemoveMenuItems.addToMenu(addMenu, itemsToAdd);
            }
        };
    }
}
