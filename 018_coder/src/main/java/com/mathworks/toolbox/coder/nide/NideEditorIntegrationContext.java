/*
 * Links an integrated editor to the Nide that hosts it. Once setIde has injected the Nide,
 * requests to show the editor, look up its artifact, save, or handle an error are forwarded to the
 * Nide. A parse-tree converter obtained from the Nide is kept for getMTreeCache. setIde must run
 * before any method that uses the Nide.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.Converter;
import com.mathworks.widgets.text.mcode.MTree;

import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;

public abstract class NideEditorIntegrationContext implements EditorIntegrationContext {
    private Nide fIde;
    private Converter<BackingStore<Document>, MTree> fParseTreeConverter;

    final void setIde(Nide ide) {
        assert ide != null;
        fIde = ide;
        // The converter is created on each injection, so a second call to setIde replaces it with
        // one from the new Nide.
        fParseTreeConverter = ide.createMTreeProvider();
    }

    @Override
    public final void showEditor(Editor integratedEditor) {
        // Maps the editor back to its artifact and asks the Nide to show that artifact.
        fIde.showArtifact(fIde.getArtifactFromEditor(integratedEditor));
    }

    @Override
    public void setStatusText(String text) {
    }

    @Override
    public void errorOccurred(ErrorCode errorCode, Exception ex, Editor editor) {
        // Acts only on deletion or load errors for the editor that is currently active in the
        // Nide; those call replaceActiveWithFailure, and errors with other codes or from other
        // editors are ignored here.
        if ((errorCode == ErrorCode.FILE_DELETED || errorCode == ErrorCode.LOAD) &&
                !Utilities.areValuesDifferent(editor, fIde.getActiveEditor())) {
            fIde.replaceActiveWithFailure();
        }
    }

    @Override
    public final @Nullable Nide getIDE() {
        return fIde;
    }

    @Override
    public String getContextTitle() {
        return "";
    }

    /**
     * @see com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext#getIDEArtifact
     */
    @Override
    public NideArtifact getIDEArtifact(Editor integratedEditor) {
        return fIde.getArtifactFromEditor(integratedEditor);
    }

    @Override
    public @Nullable Converter<BackingStore<Document>, MTree> getMTreeCache() {
        return fParseTreeConverter;
    }

    @Override
    public NideSourceArtifact getSourceArtifact(Editor integratedEditor) {
        final NideArtifact artifact = getIDEArtifact(integratedEditor);
        // Null for artifacts that are not source artifacts.
        return artifact.isSourceArtifact() ? artifact.getAsSourceArtifact() : null;
    }

    @Override
    public boolean isManagedDocument(BackingStore<Document> backingStore) {
        //TODO: Need to check this is a 'known' document.
        return true;
    }

    @Override
    public boolean requestSaveAll() {
        // Returns true whatever saveAll does.
        fIde.saveAll();
        return true;
    }

    private void assertIDEAvailable() {
        if (fIde == null) {
            throw new IllegalStateException("No CoderIDE has been injected into this context.");
        }
    }
}
