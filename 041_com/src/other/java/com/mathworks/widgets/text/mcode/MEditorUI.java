/*
 * Builds an editor UI whose extra layers come from a pluggable contributor: the constructor adds a
 * layer from each contributed provider that does not require an editor, and the default
 * contributor finds providers through ImplementorsCacheFactory. Cleanup first drops the document's
 * entry from MTreeBaseDocumentCache, then runs the superclass cleanup.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.widgets.text.MWEditorUI;

import java.util.Collection;

public class MEditorUI extends MWEditorUI {
    private static final boolean DEFAULT_SHOW_CODEFOLDINGUI = false;

    public MEditorUI() {
        this(DEFAULT_SHOW_CODEFOLDINGUI);
    }

    public MEditorUI(boolean showCodeFoldingUI) {        
        this(showCodeFoldingUI, new OSGiEditorLayerProviderContributor());
    }

    public MEditorUI(
            boolean showCodeFoldingUI, 
            EditorLayerProviderContributor editorLayerProviderContributor) {
        super(showCodeFoldingUI);
        
        // Providers reporting requiresEditor() are skipped here, so only editor-independent layers
        // are added at construction.
        for (final EditorLayerProvider provider : editorLayerProviderContributor.getContributors()) {
            if (!provider.requiresEditor()) {
                addLayer(provider.createEditorLayer());
            }
        }
    }

    @Override
    public void cleanup() {
        // Runs before super.cleanup(), so the cache entry is removed for the document this UI
        // still reports.
        MTreeBaseDocumentCache.removeFromCache(this.getDocument());
        super.cleanup();
    }
    
    /**
     * Used to make the discovery of {@link com.mathworks.matlab.api.editor.EditorLayerProvider} more testable.
     */
    public static interface EditorLayerProviderContributor {
        public Collection<EditorLayerProvider> getContributors();
    }
    
    private static class OSGiEditorLayerProviderContributor 
            implements EditorLayerProviderContributor {
        @Override
        public Collection<EditorLayerProvider> getContributors() {
            // Default lookup, which the two-argument constructor lets tests replace with a fixed
            // collection.
            return ImplementorsCacheFactory.getInstance().getImplementors(EditorLayerProvider.class);
        }
    }

}
