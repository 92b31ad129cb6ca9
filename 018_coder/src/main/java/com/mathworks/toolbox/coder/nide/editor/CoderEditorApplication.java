package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;

import javax.swing.text.Document;

/**
 * Extends the general editor application with Coder hooks: editor layers, menu contributors, bound
 * editor events, and opening editors for NideSourceArtifact or NideArtifact.
 */
public interface CoderEditorApplication extends EditorApplication
{
    /**
     * Represents a factory that can return an {@link EditorClient} implementation based on the type
     * of the supplied {@link BackingStore}.
     */
    interface EditorClientFactory
    {
        /**
         * Returns an {@code EditorClient} for this {@link Editor} based on the given
         * {@code backingStore}.
         * @param backingStore the backing store of the {@code Document} that the returned
         *                     {@code EditorClient} be able to edit
         * @return an {@code EditorClient} implementation
         */
        EditorClient createEditorClient(BackingStore<Document> backingStore);
    }

    void installEditorLayerProvider(CoderEditorLayerProvider layerProvider);

    void installEditorMenuContributor(CoderMenuContributor menuCustomizer);

    void setActive(Editor editor);

    boolean isDirty();

    void setForceAllReloads(boolean forceReloads);

    void reloadAll(boolean soft);

    void closeEditor(Editor editor);

    void setFileMonitoringReloadsSuspended(boolean suspend);

    void addBoundEditorEventListener(BoundEditorEventListener editorEventListener);

    void removeBoundEditorEventListener(BoundEditorEventListener editorEventListener);

    Editor openEditor(NideSourceArtifact artifact, boolean warnExternal);

    Editor openEditor(NideArtifact artifact, boolean warnExternal);

    boolean isForceSaves();
}
