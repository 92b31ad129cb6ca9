package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEventListener;
import com.mathworks.toolbox.coder.nide.editor.CoderEditor;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayerProvider;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.MTree;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The coder's code browser: holds the artifact sets (the files it can show), opens each shown
 * artifact in an editor of its editor application and hands that editor to its client, keeps the
 * code information model and the location resolvers of the source artifacts, and highlights
 * locations in the shown files.
 */
public class Nide {
    private static final Coloring HIGHLIGHT_COLORING = new Coloring(null, null, new Color(255, 255, 150));

    private final NideEditorIntegrationContext fContext;
    private final NideClient fClient;
    private final GeneralHighlightManager fHighlightManager;
    private final CodeInfoModel fCodeInfoModel;
    private final CoderEditorApplication fEditorApp;
    private final Map<String, NideArtifactSet> fArtifactSets = new LinkedHashMap<String, NideArtifactSet>();
    private final Map<NideSourceArtifact, LocationResolver> fResolvers = new HashMap<NideSourceArtifact, LocationResolver>();
    private final Map<NideArtifact, Editor> fEditors = new LinkedHashMap<NideArtifact, Editor>();
    private final Set<File> fHighlightedFiles = new LinkedHashSet<File>();
    private final List<NideObserver> fObservers = new CopyOnWriteArrayList<NideObserver>();
    private PopupController fPopupController;
    private Editor fActiveEditor;
    private NideArtifact fActiveArtifact;
    private boolean fActive;

    public Nide(final NideEditorIntegrationContext context,
                final CoderEditorApplicationFactory editorAppFactory,
                final NideClient client) {
        fContext = context;
        fClient = client;
        fHighlightManager = new GeneralHighlightManager();
        fCodeInfoModel = new CodeInfoModel(this, new Converter<NideSourceArtifact, LocationResolver>() {
            @Override
            public LocationResolver convert(final NideSourceArtifact artifact) {
                return getLocationResolver(artifact);
            }
        });
        context.setIde(this);

        final Collection<CoderEditorLayerProvider> layerProviders = new ArrayList<CoderEditorLayerProvider>();
        final Collection<CoderEditorLayerProvider> own = createEditorLayerProviders();
        if (own != null) {
            layerProviders.addAll(own);
        }
        layerProviders.add(fHighlightManager);
        fEditorApp = editorAppFactory.createCoderEditorApplication(context, layerProviders);
        client.setNide(this);
    }

    /** Layer providers installed in every editor besides the highlighting; none by default. */
    protected @Nullable Collection<CoderEditorLayerProvider> createEditorLayerProviders() {
        return null;
    }

    /** Called after the browser saved its editors. */
    protected void onSave() {
    }

    public NideArtifactSet addArtifactSet(final String key, final String displayName) {
        NideArtifactSet set = fArtifactSets.get(key);
        if (set != null) {
            return set;
        }
        set = new ArtifactSetImpl(key, displayName);
        fArtifactSets.put(key, set);
        for (final NideObserver observer : fObservers) {
            observer.artifactSetAdded(set);
        }
        return set;
    }

    public CodeInfoModel getCodeInfoModel() {
        return fCodeInfoModel;
    }

    public CoderEditorApplication getEditorApplication() {
        return fEditorApp;
    }

    public void activateNide() {
        fActive = true;
        if (fPopupController != null) {
            fPopupController.setEnabled(true);
        }
    }

    public void deactivateNide() {
        fActive = false;
        if (fPopupController != null) {
            fPopupController.closeAll();
            fPopupController.setEnabled(false);
        }
    }

    public boolean isActive() {
        return fActive;
    }

    public void setPopupController(final PopupController popupController) {
        fPopupController = popupController;
        if (popupController != null && fActiveEditor != null) {
            popupController.setEditorComponent(fActiveEditor.getTextComponent());
        }
    }

    public PopupController getPopupController() {
        return fPopupController;
    }

    public void closePopups() {
        if (fPopupController != null) {
            fPopupController.closeAll();
        }
    }

    public void addBaseIDEObserver(final NideObserver observer) {
        fObservers.add(observer);
    }

    public void removeBaseIDEObserver(final NideObserver observer) {
        fObservers.remove(observer);
    }

    public void addBoundEditorEventListener(final BoundEditorEventListener listener) {
        fEditorApp.addBoundEditorEventListener(listener);
    }

    public void setFileMonitoringReloadsEnabled(final boolean enabled) {
        fEditorApp.setFileMonitoringReloadsSuspended(!enabled);
    }

    public @Nullable NideArtifact getArtifactForFile(final File file) {
        for (final NideArtifactSet set : fArtifactSets.values()) {
            final NideArtifact artifact = set.getArtifactForFile(file);
            if (artifact != null) {
                return artifact;
            }
        }
        return null;
    }

    public @Nullable NideArtifact getArtifactForBackingStore(final BackingStore<?> backingStore) {
        for (final NideArtifactSet set : fArtifactSets.values()) {
            for (final NideArtifact artifact : set.getArtifacts()) {
                if (artifact.getDocumentBackingStore() == backingStore) {
                    return artifact;
                }
            }
        }
        if (backingStore != null && backingStore.getStorageLocation() != null) {
            for (final NideArtifactSet set : fArtifactSets.values()) {
                for (final NideArtifact artifact : set.getArtifacts()) {
                    if (backingStore.getStorageLocation().equals(artifact.getStorageLocation())) {
                        return artifact;
                    }
                }
            }
        }
        return null;
    }

    public @Nullable NideArtifact getArtifactFromEditor(final Editor editor) {
        if (editor == null) {
            return null;
        }
        for (final Map.Entry<NideArtifact, Editor> entry : fEditors.entrySet()) {
            if (entry.getValue() == editor) {
                return entry.getKey();
            }
        }
        return null;
    }

    public @Nullable Editor getEditorForFile(final File file) {
        final NideArtifact artifact = getArtifactForFile(file);
        return artifact != null ? fEditors.get(artifact) : null;
    }

    public @Nullable Editor getActiveEditor() {
        return fActiveEditor;
    }

    public @Nullable File getActiveFile() {
        return fActiveArtifact != null ? fActiveArtifact.getFile() : null;
    }

    public @Nullable NideSourceArtifact getCurrentSourceArtifact() {
        return fActiveArtifact != null && fActiveArtifact.isSourceArtifact() ? fActiveArtifact.getAsSourceArtifact() : null;
    }

    /** The name of the function that holds the caret of the shown source file, or null. */
    public @Nullable String getActiveFunctionName() {
        final NideSourceArtifact artifact = getCurrentSourceArtifact();
        return artifact instanceof BindableNideSourceArtifact
                ? ((BindableNideSourceArtifact) artifact).getEditorFunctionName() : null;
    }

    public void showFile(final File file) {
        final NideArtifact artifact = getArtifactForFile(file);
        if (artifact != null) {
            showArtifact(artifact);
        }
    }

    public void gotoFunction(final File file, final String functionName) {
        showFile(file);
        final NideArtifact artifact = getArtifactForFile(file);
        if (artifact instanceof BindableNideSourceArtifact && artifact == fActiveArtifact) {
            ((BindableNideSourceArtifact) artifact).gotoFunctionDeclaration(functionName);
        }
    }

    public void showArtifact(final NideArtifact artifact, final int line) {
        showArtifact(artifact);
        if (artifact != null && artifact == fActiveArtifact && fActiveEditor != null && line > 0) {
            fActiveEditor.goToLine(line, false);
        }
    }

    /**
     * Shows the artifact: in an editor (opened once and kept) when the client can show one,
     * else as the client's non-text view. A file that does not load is the client's failure view.
     */
    public void showArtifact(final NideArtifact artifact) {
        if (artifact == null) {
            return;
        }
        if (artifact == fActiveArtifact && fActiveEditor != null && fActiveEditor.isOpen()) {
            return;
        }
        Editor editor = null;
        if (fClient.isSupportsEditor(artifact)) {
            editor = fEditors.get(artifact);
            if (editor == null || !editor.isOpen()) {
                try {
                    editor = artifact.isSourceArtifact()
                            ? fEditorApp.openEditor(artifact.getAsSourceArtifact(), false)
                            : fEditorApp.openEditor(artifact, false);
                } catch (final RuntimeException e) {
                    Log.logException(e);
                    editor = null;
                }
                if (editor == null) {
                    fEditors.remove(artifact);
                    fActiveEditor = null;
                    fActiveArtifact = artifact;
                    fClient.showFileLoadFailure(artifact.getFile());
                    return;
                }
                fEditors.put(artifact, editor);
                if (artifact instanceof BindableNideSourceArtifact) {
                    ((BindableNideSourceArtifact) artifact).bind(editor);
                }
            }
            fEditorApp.setActive(editor);
        }
        fActiveEditor = editor;
        fActiveArtifact = artifact;
        if (fPopupController != null) {
            fPopupController.closeAll();
            if (editor != null) {
                fPopupController.setEditorComponent(editor.getTextComponent());
            }
        }
        fClient.setIntegratedEditor(editor, artifact);
        for (final NideObserver observer : fObservers) {
            observer.integratedEditorChanged(editor, artifact);
        }
    }

    /** The shown file failed (deleted or not loadable): its editor closes and the client shows the failure. */
    public void replaceActiveWithFailure() {
        final NideArtifact artifact = fActiveArtifact;
        final Editor editor = fActiveEditor;
        fActiveEditor = null;
        if (artifact != null) {
            fEditors.remove(artifact);
        }
        if (editor != null) {
            fEditorApp.closeEditor(editor);
        }
        fClient.showFileLoadFailure(artifact != null ? artifact.getFile() : null);
    }

    /** Shows the location's file with the caret at the location's current place. */
    public void showInfoLocation(final MappedInfoLocation<?> location) {
        showArtifact(location.getArtifact());
        final Interval interval = location.getCurrentInterval();
        if (fActiveEditor != null && interval != null && location.getArtifact() == fActiveArtifact) {
            final JTextComponent text = fActiveEditor.getTextComponent();
            final int length = text.getDocument().getLength();
            text.setCaretPosition(Math.min(Math.max(0, interval.getStart()), length));
            text.moveCaretPosition(Math.min(Math.max(0, interval.getEnd()), length));
        }
    }

    public void highlight(final MappedInfoLocation<?> location) {
        final List<MappedInfoLocation<?>> locations = new ArrayList<MappedInfoLocation<?>>();
        locations.add(location);
        highlightLocations(locations);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void highlight(final Collection<? extends MappedInfoLocation> locations) {
        highlightLocations((Collection<MappedInfoLocation<?>>) (Collection) locations);
    }

    /** The given locations replace the highlights shown before, file by file. */
    private void highlightLocations(final Collection<MappedInfoLocation<?>> locations) {
        clearHighlights();
        final Map<File, List<MappedInfoLocation<?>>> byFile = new LinkedHashMap<File, List<MappedInfoLocation<?>>>();
        for (final MappedInfoLocation<?> location : locations) {
            final File file = location.getArtifact() != null ? location.getArtifact().getFile() : null;
            if (file == null) {
                continue;
            }
            List<MappedInfoLocation<?>> list = byFile.get(file);
            if (list == null) {
                list = new ArrayList<MappedInfoLocation<?>>();
                byFile.put(file, list);
            }
            list.add(location);
        }
        for (final Map.Entry<File, List<MappedInfoLocation<?>>> entry : byFile.entrySet()) {
            fHighlightManager.highlight(entry.getKey(), entry.getValue(), HIGHLIGHT_COLORING);
            fHighlightedFiles.add(entry.getKey());
        }
    }

    public void clearHighlights() {
        for (final File file : fHighlightedFiles) {
            fHighlightManager.clear(file);
        }
        fHighlightedFiles.clear();
    }

    public @Nullable LocationResolver getLocationResolver(final NideSourceArtifact artifact) {
        if (artifact == null) {
            return null;
        }
        LocationResolver resolver = fResolvers.get(artifact);
        if (resolver == null) {
            resolver = new DefaultLocationResolver(artifact);
            fResolvers.put(artifact, resolver);
        }
        return resolver;
    }

    /** The current text of each source file becomes the one locations are mapped from. */
    public void resetAllLocationMappings() {
        for (final LocationResolver resolver : fResolvers.values()) {
            resolver.reset();
        }
    }

    /** A parse tree for a document the browser holds: the current tree of its source artifact. */
    public Converter<BackingStore<Document>, MTree> createMTreeProvider() {
        return new Converter<BackingStore<Document>, MTree>() {
            @Override
            public MTree convert(final BackingStore<Document> backingStore) {
                final NideArtifact artifact = getArtifactForBackingStore(backingStore);
                return artifact != null && artifact.isSourceArtifact() ? artifact.getAsSourceArtifact().getCurrentMTree() : null;
            }
        };
    }

    /** The files of all open editors are read again from disk. */
    public void forceReloadAll() {
        fEditorApp.reloadAll(true);
    }

    /** Saves the shown editor. */
    public void save() {
        if (fActiveEditor != null) {
            saveEditor(fActiveEditor);
            if (fActiveEditor.isDirty()) {
                return;
            }
        }
        onSave();
    }

    /** Whether an editor of the browser has unsaved changes. */
    public boolean isDirty() {
        return fEditorApp.isDirty();
    }

    /** Saves every open editor with unsaved changes. */
    public void saveAll() {
        boolean saved = true;
        for (final Editor editor : new ArrayList<Editor>(fEditors.values())) {
            if (editor.isOpen() && editor.isDirty()) {
                saveEditor(editor);
                if (editor.isDirty()) {
                    saved = false;
                }
            }
        }
        if (saved) {
            onSave();
        }
    }

    private static void saveEditor(final Editor editor) {
        try {
            if (editor instanceof CoderEditor) {
                ((CoderEditor) editor).save();
            } else {
                editor.negotiateSave();
            }
        } catch (final Exception e) {
            Log.logException(e);
        }
    }

    /** Closes the editors (their changes were saved as they were made) and the popups. */
    public void dispose() {
        fActive = false;
        if (fPopupController != null) {
            fPopupController.dispose();
            fPopupController = null;
        }
        for (final Editor editor : new ArrayList<Editor>(fEditors.values())) {
            fEditorApp.closeEditor(editor);
        }
        fEditors.clear();
        fActiveEditor = null;
        fActiveArtifact = null;
        fResolvers.clear();
        fObservers.clear();
    }

    private final class ArtifactSetImpl extends NideArtifactSet {
        ArtifactSetImpl(final String key, final String displayName) {
            super(key, displayName);
        }

        @Override
        NideSourceArtifact createSourceArtifact(final BackingStore<Document> backingStore) throws NideException {
            return new BindableNideSourceArtifact(backingStore, true);
        }

        @Override
        void onGenericArtifactAdded(final NideArtifact addedArtifact) {
        }

        @Override
        void onSourceArtifactAdded(final NideSourceArtifact addedSourceArtifact) {
        }

        @Override
        void onArtifactRemoved(final NideArtifact removedArtifact) {
            forget(removedArtifact);
        }

        @Override
        void onSourceArtifactRemoved(final NideSourceArtifact removedSourceArtifact) {
            fResolvers.remove(removedSourceArtifact);
            forget(removedSourceArtifact);
        }

        @Override
        void onArtifactsChanged(final Set<NideArtifact> prevArtifacts,
                                final Set<NideSourceArtifact> prevSourceArtifacts,
                                final Set<NideArtifact> newArtifacts,
                                final Set<NideSourceArtifact> newSourceArtifacts) {
            for (final NideArtifact artifact : prevArtifacts) {
                if (!newArtifacts.contains(artifact)) {
                    forget(artifact);
                }
            }
        }

        private void forget(final NideArtifact artifact) {
            final Editor editor = fEditors.remove(artifact);
            if (editor != null) {
                fEditorApp.closeEditor(editor);
            }
            if (artifact == fActiveArtifact) {
                fActiveArtifact = null;
                fActiveEditor = null;
                fClient.setIntegratedEditor(null, null);
            }
        }
    }
}
