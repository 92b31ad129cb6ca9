package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.wfa.files.CallTreeFileSetView;
import com.mathworks.toolbox.coder.wfa.files.FileSetIntegrationContext;
import com.mathworks.toolbox.coder.wfa.files.FileSetView;
import com.mathworks.toolbox.coder.wfa.files.FunctionTreeView;
import com.mathworks.util.Converter;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Set;

import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * A sidebar of file set views, each stored and notified under a key string. IDEContext treats a
 * null from getFileSetViewsByType as no views. It may also pass null to setSupportedFileSetKeys
 * when no keys were given.
 */
public interface IDEFileSidebar {

    //////////////////////////////////////////////////////////////////////////
    //
    // FileSetViews
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Adds a {@code FileSetView} to the sidebar configuration at an unspecified position.
     * This method will not make the view visible. Use
     * {@link #setVisibleFileSetView}  to make the view visible if it is not already.
     *
     * @param view             the file set view to add
     * @param fileSetKeyString the key to use for view storage/listener notification.
     * @return true if the file set view was added successfully, false otherwise.
     */
    public boolean installFileSetView(FileSetView view, String fileSetKeyString);

    /**
     * Adds a {@code FileSetView} converter to the sidebar configuration at an unspecified position.
     * The converter is guaranteed to be called before this method returns. The returned view will not change.
     * This method will not make the view visible. Use
     * {@link #setVisibleFileSetView} to make the view visible if it is not already.
     *
     * @param viewConverter    the view converter to transform a context into a file set view
     * @param fileSetKeyString the key to use for view storage/listener notification.
     * @return true if the view was successfully added, false otherwise.
     */
    public boolean installFileSetView(Converter<FileSetIntegrationContext, FileSetView> viewConverter,
                                      String fileSetKeyString);

    /**
     * Returns the call tree view for this sidebar or null if one hasn't yet been
     * set.
     *
     * @return the Call Tree File Set Call Hierarchy tree view that is
     * shipped with the sidebar
     */
    public CallTreeFileSetView getCallTreeView();

    /**
     * Returns a view for the tree of functions that are in the sources for this project.
     *
     * @return a view for the tree of functions that are in the sources for this project
     */
    public FunctionTreeView getFunctionTreeView();

    /**
     * Makes a particular {@code FileSetView} visible in the sidebar.
     * No other changes are made to the current visible set of FileSetViews.
     *
     * @param fileSetKeyString the key identifying the view to be made visible
     * @param context          the view to be made visible
     */
    public void setVisibleFileSetView(String fileSetKeyString, FileSetView context);

    /**
     * Uninstalls the {@code FileSetView} identified by {@code fileSetKeyString}.
     *
     * @param newView          the view
     * @param fileSetKeyString the key identifying the view
     */
    public void uninstallFileSetView(FileSetView newView,
                                     String fileSetKeyString);

    /**
     * Accepts null.
     */
    public void setCurrentUnifiedModel(@Nullable UnifiedModel uem);

    <T> T getFileSetViewByType(Class<T> clazz);

    <T> Collection<T> getFileSetViewsByType(Class<T> clazz);

    /**
     * Sets the list of keys for the set of {@code FileSetViews} that should be visible in the
     * sidebar.
     *
     * @param fileSetKeys the file set keys that should be visible in the sidebar
     */
    public void setSupportedFileSetKeys(Set<String> fileSetKeys);

    //////////////////////////////////////////////////////////////////////////
    //
    // Visible pane
    //
    //////////////////////////////////////////////////////////////////////////
    public void useDefaultSidebarConfiguration();

    //////////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Sets the file set pane to display the given files, indexing them under the given key.
     *
     * @param fileSetKeyString the key to identify the files
     * @param files            the files to show
     */
    public void setFiles(String fileSetKeyString, Collection<File> files);

    /**
     * Gets information about the type of files and its associated view stored under the
     * given key.
     *
     * @param fileSetKeyString the key for the files whose info you wish to fetch
     * @return information about the type of files and its associated view,
     * or null if no such files exist
     */
    public FileSetIntegrationContext getFileSetIntegrationContext(String fileSetKeyString);

    /**
     * Returns the file currently selected in the file set pane under the
     * given key.
     *
     * @param key the key to restrict the selection search to, or null for any key
     * @return a file or {@code null} if nothing is selected
     */
    public File getSelectedFile(String key);

    /**
     * Returns the function currently selected in the file set pane.
     *
     * @param key the key to restrict the selection search to, or null for any key
     * @return a function or {@code null} if nothing is selected
     */
    public Function getSelectedFunction(String key);

    //////////////////////////////////////////////////////////////////////////
    //
    // Listeners
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Adds a change listener on the panel specified by key,
     * or null for all panels.
     *
     * @param listener the listener to add
     * @param key      the key of the file set being listened to or null for all file sets
     */
    public void addChangeListener(ChangeListener listener, String... key);

    /**
     * Removes a change listener from the pane.
     *
     * @param listener the listener to remove
     */
    public void removeChangeListener(ChangeListener listener);

    /**
     * Requests that the view with the given key be made visible or hidden.
     *
     * @param key     the key to find the view to make visible
     * @param visible whether or not the view should be made visible
     */
    public void setFileSetVisible(String key, boolean visible);

    /**
     * Refreshes all current {@code FileSetView} data.
     */
    public void updateAll();

    /**
     * Toggles the flat view in the {@code InputFileSetView}, if it supports it.
     *
     * @param isSelected flag specifying if the flat view should be enabled
     */
    public void toggleInputFlatViewState(boolean isSelected);

    /**
     * Toggles the state of the Call Tree View between enabled and disabled
     *
     * @param enabled true if the tree view should be viewable
     */
    public void toggleCallTreeViewEnabled(boolean enabled);

    //////////////////////////////////////////////////////////////////////////
    //
    // Reset
    //
    //////////////////////////////////////////////////////////////////////////

    public void reset();

    //////////////////////////////////////////////////////////////////////////
    //
    // Sidebar Component View integration
    //
    //////////////////////////////////////////////////////////////////////////
    void installSidebarView(String key, Component component, boolean addButton);
}
