package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.wfa.files.FileSetIntegrationContext;
import com.mathworks.toolbox.coder.wfa.files.FileSetSidebarWidget;
import com.mathworks.toolbox.coder.wfa.files.FileSetView;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewGroup;
import com.mathworks.toolbox.coder.wfa.files.MultiFileSetView;
import com.mathworks.toolbox.coder.wfa.files.SidebarDecorationContext;
import com.mathworks.util.Converter;
import com.mathworks.util.MulticastChangeListener;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base class used for implementations which provide the IDE hooks for the sidebar view.
 *
 */
public abstract class AbstractIDEFileSidebar implements IDEFileSidebar
{
    /**
     * The key used to install any auxiliary views from the IDE. Such views
     * will be installed into the sidebar, but will not affect the active file sets.
     */
    private static final String AUXILIARY_SIDEBAR_VIEW_KEY = "aux-sidebar-view";
    
    /**
     * Keys whose panels the widget is told to show. This can include the auxiliary key and keys
     * that have no entry.
     */
    private final LegacyEditorFacade fEditorFacade;
    private final FileSetSidebarWidget fSidebar;
    private final Set<String> fVisibleKeys;
    
    // FileSet objects to be used by this sidebar 
    private final FileSetViewGroup fFileSets;
    
    // mapping of FileSetViews to their containing file set entries
    private final Map<FileSetView, FileSetEntry> fLookups;
    
    // mapping of key names to their file set entries
    private final Map<String,FileSetEntry> fSetEntries;
    
    // allow listening to sidebar-wide events 
    private final MulticastChangeListener fGlobalChangeListener;
    private final FileSetViewCustomizer fViewCustomizer;
    private final NideAppModel fApp;
    private UnifiedModel fUnifiedModel;
    
    /**
     * Constructs a sidebar context with the given specifications.
     *
     * @param app The end-to-end application model.
     * @param editorCallback The editor facade handed out through
     *                       {@link com.mathworks.toolbox.coder.wfa.files.FileSetIntegrationContext}.
     * @param fileSetSidebarWidget The file set sidebar.
     * @param viewCustomizer An optional file set view customizer.
     */
    protected AbstractIDEFileSidebar(NideAppModel app,
                                     LegacyEditorFacade editorCallback,
                                     FileSetSidebarWidget fileSetSidebarWidget,
                                     @Nullable FileSetViewCustomizer viewCustomizer)
    {
        // All maps and sets must be assigned before useDefaultSidebarConfiguration runs, because
        // creating entries there adds to them. Subclass overrides of buildDefaultSidebar run
        // before the subclass constructor body, so they cannot rely on subclass fields.
        fApp = app;
        fEditorFacade = editorCallback;
        fSidebar = fileSetSidebarWidget;
        fViewCustomizer = viewCustomizer;
        fGlobalChangeListener = new MulticastChangeListener();
        fLookups = new HashMap<FileSetView, FileSetEntry>();
        fSetEntries = new HashMap<String, FileSetEntry>();
        fVisibleKeys = new HashSet<String>();
        fFileSets = new FileSetViewGroup();
        
        // initializes the default set of file-browser sets
        useDefaultSidebarConfiguration();
    }

    /**
     * Builds the default sidebar view. Called by {@link #useDefaultSidebarConfiguration()}.
     */
    protected abstract void buildDefaultSidebar();

    /**
     * Adds the FileSet defined by the specified parameters to this sidebar.
     *
     * @param fileSetKey Key under which the file set is registered. <code>null</code> is not allowed.
     * @param tabLabel  User-readable label. <code>null</code> is not allowed.
     * @param defaultVisible <code>true</code> if this FileSet should be visible once it is made.
     */
    protected void addFileSet(@NotNull String fileSetKey,
                              @NotNull String tabLabel,
                              boolean defaultVisible)
    {
        // Must be called on the Swing event dispatch thread.
        assert MJUtilities.isEventDispatchThread();
        
        // Create the new file set entry
        FileSetEntry entry = new FileSetEntry(fileSetKey, tabLabel, defaultVisible, true);

        fSetEntries.put(fileSetKey, entry);
        // The root view is registered too, so getFileSetViewsByType can return it.
        fLookups.put(entry.getView(), entry);
    }
    
    /**
     * Gets the application model for this Sidebar.
     *
     * @return The {@link NideAppModel} this Sidebar was built with
     */
    protected NideAppModel getAppContext()
    {
        return fApp;
    }
    
    /**
     * Removes the file set referred to by the given key.
     *
     * @param key The key used to create the file set to remove
     */
    protected void removeFileSet(@NotNull String key)
    {
        assert MJUtilities.isEventDispatchThread();
        
        // The key must be registered, because the entry is used without a null check.
        // setVisible(false) goes last so that the widget gets the visible-key set without this
        // key.
        final FileSetEntry entry = fSetEntries.remove(key);
        entry.getView().removeAll();
        fSidebar.removeFileSetPanel(key);
        fFileSets.remove(entry.getView());
        fLookups.values().removeAll(Collections.singleton(entry));
        entry.setVisible(false);
    }
    
    FileSetViewGroup getFileSets()
    {
        return fFileSets;
    }
    
    @Override
    public void setFileSetVisible(String key, boolean visible)
    {
        // The key must be registered; unlike setFiles, there is no containsKey check.
        fSetEntries.get(key).setVisible(visible);
    }

    MultiFileSetView getRootFileSetView(String key)
    {
        // Returns null for an unregistered key.
        return fSetEntries.containsKey(key) ? fSetEntries.get(key).getView() : null;
    }
    
    @Override
    public void updateAll()
    {
        // Iterates over a snapshot, so an update that adds or removes file sets does not disturb
        // the loop.
        for (final FileSetEntry entry : new LinkedList<FileSetEntry>(fSetEntries.values()))
            entry.getView().update();
    }

    @Override
    public void setCurrentUnifiedModel(UnifiedModel currentModel)
    {
        fUnifiedModel = currentModel;
    }
        
    @Override
    public void addChangeListener(ChangeListener cl,
                                  String... keys)
    {
        // With no keys, the listener is global. Keys that are not registered are skipped without
        // notice.
        if (keys == null || keys.length == 0)
            fGlobalChangeListener.addChangeListener(cl);
        else for (String key : keys)
            if (fSetEntries.containsKey(key))
                fSetEntries.get(key).addChangeListener(cl);
    }
    
    @Override
    public void removeChangeListener(ChangeListener cl)
    {
        // Removes the listener from the global list and from every entry, so callers need not
        // remember the keys they used.
        fGlobalChangeListener.removeChangeListener(cl);
        for (final FileSetEntry entry : new LinkedList<FileSetEntry>(fSetEntries.values()))
            entry.removeChangeListener(cl);
    }
    
    @Nullable
    public FileSetViewCustomizer getViewCustomizer()
    {
        return fViewCustomizer;
    }
    
    @Override
    public void setFiles(String fileSetKey,
                         Collection<File> files)
    {
        if (fSetEntries.containsKey(fileSetKey))
            fSetEntries.get(fileSetKey).setFiles(files);
    }
    
    @Override
    public void setVisibleFileSetView(@NotNull String fileSetKey,
                                      @NotNull FileSetView viewToShow)
    {
        if (fSetEntries.containsKey(fileSetKey))
            fSetEntries.get(fileSetKey).getView().setActiveView(viewToShow);
    }
    
    @Override
    public boolean installFileSetView(@NotNull FileSetView view,
                                      @NotNull String fileSetKey)
    {
        // do not replace now; user can remove first if they really mean it
        if (fLookups.containsKey(view))
            return false;
        
        // Recording the view in fLookups lets later calls refuse it as a duplicate and lets type
        // lookups find it.
        if (fSetEntries.containsKey(fileSetKey))
        {
            final FileSetEntry entry = fSetEntries.get(fileSetKey);
            entry.getView().addSubView(view);
            fLookups.put(view, entry);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean installFileSetView(
        @NotNull Converter<FileSetIntegrationContext,FileSetView> viewBuilder,
        @NotNull String fileSetKey)
    {
        if (fSetEntries.containsKey(fileSetKey))
        {
            final FileSetEntry entry = fSetEntries.get(fileSetKey);
            // The entry itself is the integration context given to the builder. A null view makes
            // this return false.
            final FileSetView view = viewBuilder.convert(entry);
            if (view != null)
                return installFileSetView(view, fileSetKey);
        }
        
        return false;
    }
    
    @Override
    public void uninstallFileSetView(@NotNull FileSetView view,
                                     @NotNull String key)
    {
        if (fSetEntries.containsKey(key))
        {
            fSetEntries.get(key).getView().removeSubView(view);
            // fLookups is only cleared when the key is registered.
            fLookups.remove(view);
        }
    }
    
    @Override
    public <T> T getFileSetViewByType(Class<T> viewClass)
    {
        // iterate over all models in case of multiple
        // FileSetViews of the same type... return first match.
        final Collection<T> views = getFileSetViewsByType(viewClass);
        // Returns null when nothing matches. fLookups is a HashMap, so which match counts as first
        // is not fixed.
        return !views.isEmpty() ? views.iterator().next() : null;
    }
    
    @Override
    public <T> Collection<T> getFileSetViewsByType(Class<T> viewClass)
    {
        final Collection<T> views = new LinkedList<T>();
        
        // Covers root views from addFileSet as well as installed sub-views.
        for (final FileSetView fileSetViewPair : new LinkedList<FileSetView>(fLookups.keySet()))
            if (viewClass.isInstance(fileSetViewPair))
                views.add(viewClass.cast(fileSetViewPair));
        
        return views;
    }
    
    @Override
    public void setSupportedFileSetKeys(Set<String> keys)
    {
        // accept null: means "show all"
        if (keys == null)
            keys = new HashSet<String>(fSetEntries.keySet());

        // we're done with the old visibility map
        fVisibleKeys.clear();
        
        // always show this one
        fVisibleKeys.add(AUXILIARY_SIDEBAR_VIEW_KEY);
        // Keys with no entry are kept as well. They take effect only for panels the widget already
        // knows.
        fVisibleKeys.addAll(keys);
        
        // make sure all visibility flags are updated
        for (final Map.Entry<String,FileSetEntry> entry : fSetEntries.entrySet())
            entry.getValue().setVisible(fVisibleKeys.contains(entry.getKey()));
    }
    
    /**
     * Only entries in fSetEntries are removed. The auxiliary panel is not one of them.
     */
    @Override
    public void useDefaultSidebarConfiguration()
    {
        // remove all previous file-browser sets
        for (final String currentKey : new LinkedList<String>(fSetEntries.keySet()))
            removeFileSet(currentKey);
        
        // Notify subclass that we are initing a fresh sidebar
        buildDefaultSidebar();
    }
    
    @Override
    public File getSelectedFile(String key)
    {
        // The key must be registered.
        return fSetEntries.get(key).getView().getSelectedFile();
    }

    @Override
    public Function getSelectedFunction(String key)
    {
        // The key must be registered.
        return fSetEntries.get(key).getView().getSelectedFunction();
    }

    @Override
    public FileSetIntegrationContext getFileSetIntegrationContext(String key)
    {
        // The entry doubles as the integration context. The result is null for an unregistered
        // key.
        return fSetEntries.containsKey(key) ? fSetEntries.get(key) : null;
    }
    
    @Override
    public void installSidebarView(String label, Component interactionPanel, boolean visibleByDefault)
    {
        // The auxiliary panel has no entry, so it is not part of fFileSets and its label is
        // hidden.
        fSidebar.addFileSetPanel(AUXILIARY_SIDEBAR_VIEW_KEY, label, interactionPanel, visibleByDefault, false);
        // Kept in fVisibleKeys so that later visibility pushes do not hide the auxiliary panel.
        fVisibleKeys.add(AUXILIARY_SIDEBAR_VIEW_KEY);
    }
    
    /**
     * A registered file set: its root view, files and listeners, exposed as an integration context.
     */
    private class FileSetEntry implements FileSetIntegrationContext
    {
        private final MultiFileSetView fView;
        private final MulticastChangeListener fChangeListener;
        private final Set<File> fFiles;
        private final String fKey, fLabel;
        /**
         * Starts false, so the constructor's setVisible(true) counts as a change and registers the
         * view.
         */
        private boolean fVisible = false;
        
        private FileSetEntry(@NotNull String key,
                             @NotNull String label,
                             boolean defaultVisible,
                             boolean showLabel)
        {
            fKey = key;
            fLabel = label;
            fChangeListener = new MulticastChangeListener();
            // fFiles must exist before the view is built, since the view gets this entry as its
            // context.
            fFiles = new LinkedHashSet<File>();
            fView = new MultiFileSetView(this);
            
            // The panel is added as visible. The following setVisible call then sends the current
            // visible-key set to the widget.
            fSidebar.addFileSetPanel(fKey, fLabel, getView().getComponent(), true, showLabel);
            setVisible(defaultVisible);
        }
        
        private void addChangeListener(ChangeListener cl)
        {
            fChangeListener.addChangeListener(cl);
        }
        
        private void removeChangeListener(ChangeListener cl)
        {
            fChangeListener.removeChangeListener(cl);
        }

        private MultiFileSetView getView()
        {
            return fView;
        }
        
        private void setFiles(Collection<File> files)
        {
            // Replaces the files. Duplicates are dropped and the first insertion order is kept.
            fFiles.clear();
            fFiles.addAll(files);
            fView.update();
        }
        
        private void setVisible(boolean toShow)
        {
            // Only real transitions touch fVisibleKeys and fFileSets. The widget is refreshed
            // every time with a copy of the set.
            if (toShow && !fVisible)
            {
                fVisibleKeys.add(fKey);
                fFileSets.add(getView());
            }
            else
            if (!toShow && fVisible)
            {
                fFileSets.remove(getView());
                fVisibleKeys.remove(fKey);
            }
            
            fVisible = toShow;
            fSidebar.setVisibleFileSets(new HashSet<String>(fVisibleKeys));
        }

        @Override
        public NideAppModel getSidebarAppModel()
        {
            return fApp;
        }

        @Override
        public UnifiedModel getSourceModel()
        {
            // Falls back to the app's inference model until setCurrentUnifiedModel supplies a
            // model.
            return (fUnifiedModel != null) ? fUnifiedModel : getSidebarAppModel().getInferenceModel();
        }

        @Override
        public Set<File> getFiles()
        {
            // A copy, so callers cannot change the entry's file set.
            return new LinkedHashSet<File>(fFiles);
        }
        
        @Override
        public SidebarDecorationContext getSidebarIntegrationContext()
        {
            return fSidebar.getSidebarDecorationContext(fKey);
        }

        @Override
        public LegacyEditorFacade getEditorFacade()
        {
            return fEditorFacade;
        }
        
        @Override
        @Nullable
        public FileSetViewCustomizer getFileSetViewCustomizer()
        {
            return fViewCustomizer;
        }
    }
}
