/*
 * Sets up eight MATLAB path actions for the file browser: adding or removing the selected folders,
 * the selected folders recursively, the folders containing selected files, and the current folder.
 * Each action gets an enabled predicate built from ActionPredicates, and most also get a
 * context-menu visibility predicate. Each is given the code to run for its selection mode, and all
 * of them share one state-change notifier. The code calls MLPathUtils on the MatlabPathModel
 * singleton and always reports COMPLETED. The notifier listens to MatlabPathModel, so a path
 * change makes the actions re-evaluate their predicates and moves the address bar out of search
 * mode.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.StateChangeNotifier;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLPathUtils;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBarMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import static com.mathworks.matlab.api.explorer.SelectionMode.EXPLICIT_MULTIPLE_FOLDER_SELECTION;
import static com.mathworks.matlab.api.explorer.SelectionMode.EXPLICIT_MULTIPLE_SELECTION;
import static com.mathworks.matlab.api.explorer.SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION;
import static com.mathworks.matlab.api.explorer.SelectionMode.NOT_SELECTION_SENSITIVE;
import static com.mathworks.matlab.api.explorer.Status.COMPLETED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ALL_DIRECTORIES_SELECTED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ANY_FOLDER_PATH_ITEMS_SELECTED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ANY_NON_PATH_ITEMS_SELECTED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ANY_NON_PRIVATE_FILES_SELECTED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ANY_PATH_ADDABLE_DIRECTORIES_SELECTED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.ANY_PATH_ITEMS_SELECTED;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.IN_PATH_ADDABLE_DIRECTORY;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.IN_PATH_DIRECTORY;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.IN_SEARCH_MODE;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.NOT_IN_PRIVATE_DIRECTORY;
import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.and;
import static java.util.Arrays.asList;

/**
 * {@link ActionProvider} implementation that
 * provides PATH-related actions for the browser
 *
 */
public final class PathActionProvider implements ActionProvider {

    /**
     * Returns true for every entry, so this provider's actions are offered for any file system
     * entry.
     */
    public boolean isApplicable(final FileSystemEntry file) {
        return true;
    }

    public void configureActions(ActionRegistry registry) {
        // One notifier instance is shared by all eight actions; it installs at most one
        // MatlabPathModel listener.
        StateChangeNotifier notifier = new PathChangeNotifier();

        final ActionConfiguration addSelectedFolders =
                registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_TO_PATH);
        
        // The button is enabled for real locations with at least one addable directory. The
        // context-menu entry adds ALL_DIRECTORIES_SELECTED, so it is hidden when the selection
        // mixes files and folders.
        addSelectedFolders.setEnabled(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, ANY_PATH_ADDABLE_DIRECTORIES_SELECTED));
        addSelectedFolders.
                setVisibleOnContextMenu(
                    and(ALL_REAL_FILE_SYSTEM_LOCATIONS,
                            ANY_PATH_ADDABLE_DIRECTORIES_SELECTED,
                            ALL_DIRECTORIES_SELECTED));
        addSelectedFolders.setStateChangeNotifier(notifier);

        // Runs with the explicit folder selection; the non-recursive add passes false as the third
        // argument, where the recursive variant below passes true.
        addSelectedFolders.setCode(EXPLICIT_MULTIPLE_FOLDER_SELECTION,
                                new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                MLPathUtils.addToPath(MatlabPathModel.getInstance(), true, false, input.getSelection(), null);
                return COMPLETED;
            }
        });

        final ActionConfiguration addSelectedFoldersRecursive =
                registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_RECURSIVE);
        // Like the plain add, but also needs a selected directory that is not a package, class or
        // private folder, so the recursive form is not offered for those alone.
        addSelectedFoldersRecursive.setEnabled(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, 
                    ANY_PATH_ADDABLE_DIRECTORIES_SELECTED, ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED));
        addSelectedFoldersRecursive.
                setVisibleOnContextMenu(
                    and(ALL_REAL_FILE_SYSTEM_LOCATIONS,
                            ANY_PATH_ADDABLE_DIRECTORIES_SELECTED,
                            ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED,
                            ALL_DIRECTORIES_SELECTED));
        addSelectedFoldersRecursive.setStateChangeNotifier(notifier);
        addSelectedFoldersRecursive.setCode(EXPLICIT_MULTIPLE_FOLDER_SELECTION,
                                                    new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                MLPathUtils.addToPath(MatlabPathModel.getInstance(), true, true, input.getSelection(), null);
                return COMPLETED;
            }
        });

        final ActionConfiguration addContainingFolder =
                registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        // Only enabled in search mode, and only for selected non-private files whose items are not
        // already on the path. No context-menu visibility predicate is set for this action.
        addContainingFolder.setEnabled(and(ANY_NON_PRIVATE_FILES_SELECTED,
                IN_SEARCH_MODE,
                ANY_NON_PATH_ITEMS_SELECTED));
        addContainingFolder.setStateChangeNotifier(notifier);
        addContainingFolder.setCode(EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput input) {
                // Adds the parent folder of each selected file rather than the files themselves.
                MLPathUtils.addToPath(
                        MatlabPathModel.getInstance(),
                        true,
                        false,
                        FileSystemUtils.getParents(input.getSelection()),
                        null);
                return COMPLETED;
            }
        });

        final ActionConfiguration addCurrentFolder = registry.getAction(CoreActionID.ADD_CURRENT_FOLDER_TO_PATH);
        // Uses the current location rather than the selection; the context-menu entry is hidden
        // inside a private directory.
        addCurrentFolder.setEnabled(IN_PATH_ADDABLE_DIRECTORY);
        addCurrentFolder.setStateChangeNotifier(notifier);
        addCurrentFolder.setVisibleOnContextMenu(NOT_IN_PRIVATE_DIRECTORY);
        addCurrentFolder.setCode(NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput input) {
                // Wraps the single current location in a one-element list, because addToPath takes
                // a collection of entries.
                MLPathUtils.addToPath(
                    MatlabPathModel.getInstance(),
                    true,
                    false,
                    asList(new FileSystemEntry[]{input.getLocation()}),
                    null);
                    return COMPLETED;
            }
        });

        final ActionConfiguration removeSelectedFolders =
                registry.getAction(CoreActionID.REMOVE_SELECTED_FOLDERS_FROM_PATH);
        // Enabled whenever a selected folder is on the path. The context-menu entry also requires
        // real locations and an all-folder selection.
        removeSelectedFolders.setEnabled(ANY_FOLDER_PATH_ITEMS_SELECTED);
        removeSelectedFolders.setStateChangeNotifier(notifier);
        removeSelectedFolders.
                setVisibleOnContextMenu(
                    and(ALL_REAL_FILE_SYSTEM_LOCATIONS,
                            ANY_FOLDER_PATH_ITEMS_SELECTED,
                            ALL_DIRECTORIES_SELECTED));
        removeSelectedFolders.setCode(EXPLICIT_MULTIPLE_FOLDER_SELECTION,
                new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                // The second argument is false here, while the recursive remove below passes true.
                MLPathUtils.removeFromPath(MatlabPathModel.getInstance(), false, input.getSelection(), null);
                return COMPLETED;
            }
        });

        final ActionConfiguration removeSelectedFoldersRecursive =
                registry.getAction(CoreActionID.REMOVE_SELECTED_FOLDERS_RECURSIVE);
        removeSelectedFoldersRecursive.setEnabled(ANY_FOLDER_PATH_ITEMS_SELECTED);
        removeSelectedFoldersRecursive.setStateChangeNotifier(notifier);
        removeSelectedFoldersRecursive.
                setVisibleOnContextMenu(
                    and(ALL_REAL_FILE_SYSTEM_LOCATIONS,
                            ANY_FOLDER_PATH_ITEMS_SELECTED,
                            ALL_DIRECTORIES_SELECTED));
        // Registered for EXPLICIT_MULTIPLE_SELECTION, whereas the other selected-folder actions
        // use EXPLICIT_MULTIPLE_FOLDER_SELECTION.
        removeSelectedFoldersRecursive.setCode(EXPLICIT_MULTIPLE_SELECTION,
                                        new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                MLPathUtils.removeFromPath(MatlabPathModel.getInstance(), true, input.getSelection(), null);
                return COMPLETED;
            }
        });

        final ActionConfiguration removeContainingFolder =
                registry.getAction(
                                CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        // The counterpart of the containing-folder add: it is enabled in search mode when selected
        // non-private files are path items.
        removeContainingFolder.setEnabled(and(ANY_NON_PRIVATE_FILES_SELECTED,
                IN_SEARCH_MODE,
                ANY_PATH_ITEMS_SELECTED));
        removeContainingFolder.setStateChangeNotifier(notifier);
        removeContainingFolder.setCode(EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput input) {
                MLPathUtils.removeFromPath(
                        MatlabPathModel.getInstance(),
                        false,
                        FileSystemUtils.getParents(input.getSelection()),
                        null);
                return COMPLETED;
            }
        });

        final ActionConfiguration removeCurrentFolder =
                registry.getAction(CoreActionID.REMOVE_CURRENT_FOLDER_FROM_PATH);
        // Enabled only when the current folder is on the path and is not a private directory.
        removeCurrentFolder.setEnabled(and(
                NOT_IN_PRIVATE_DIRECTORY,
                IN_PATH_DIRECTORY));        
        removeCurrentFolder.setStateChangeNotifier(notifier);
        removeCurrentFolder.setCode(NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput input) {
                // Removes just the current location; the false second argument matches the
                // non-recursive removes.
                MLPathUtils.removeFromPath(
                    MatlabPathModel.getInstance(), 
                    false,                         
                    asList(new FileSystemEntry[]{input.getLocation()}), 
                    null); 
                return COMPLETED;
            }
        });
    }

    /**
     * Inner class, so each event can name the enclosing provider as the ChangeEvent source.
     */
    private class PathChangeNotifier implements StateChangeNotifier {
        private PropertyChangeListener fListener;

        /**
         * Synchronized together with uninstall, so the listener field is created and cleared under
         * the same lock.
         */
        public synchronized void install(final ChangeListener listener) {
            // While a listener is held, a second install keeps the first one and does not attach
            // the new ChangeListener.
            if (fListener == null) {
                fListener = new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {                        
                        // Checks hasInstance first, so a path change with no Explorer created only
                        // notifies the listener.
                        if (Explorer.hasInstance()) {                            
                            // After any path change in search mode, the address bar returns to its
                            // default mode, which also changes the result of the IN_SEARCH_MODE
                            // predicates.
                            if (AddressBarMode.SEARCH_MODE.equals(Explorer.getInstance().getAddressBar().getMode())) {
                                Explorer.getInstance().getAddressBar().setMode(Explorer.getInstance().getAddressBar().getDefaultMode());                                
                            }                        
                        }                        
                        // Fired after the mode switch, so the actions re-evaluate their predicates
                        // against the updated address bar mode.
                        listener.stateChanged(new ChangeEvent(PathActionProvider.this));
                    }
                };
                // Registered on the MatlabPathModel singleton, so it stays attached until
                // uninstall removes it.
                MatlabPathModel.getInstance().addPropertyChangeListener(fListener);
            }
        }

        /**
         * Removes the model listener and clears the field so that a later install can attach a
         * fresh listener; it does nothing if nothing is installed.
         */
        public synchronized void uninstall() {
            if (fListener != null) {
                MatlabPathModel.getInstance().removePropertyChangeListener(fListener);
                fListener = null;
            }
        }
    }
}
