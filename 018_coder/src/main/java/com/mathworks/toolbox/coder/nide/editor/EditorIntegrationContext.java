/*
 * Gives the editor access to its hosting NIDE environment: showing editors, status text and error
 * reporting, plus lookups for the IDE, its artifacts and an MTree cache keyed by backing store.
 * Methods marked Nullable may return null, so callers must check before use.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.util.Converter;
import com.mathworks.widgets.text.mcode.MTree;

import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;

public interface EditorIntegrationContext {
    /**
     * Classifies the failure passed to errorOccurred together with the exception and the affected
     * editor.
     */
    enum ErrorCode {
        SAVE,
        LOAD,
        INSERTION,
        FILE_DELETED
    }

    void showEditor(Editor editor);

    void setStatusText(String text);

    void errorOccurred(ErrorCode code, Exception ex, Editor editor);

    @Nullable Converter<BackingStore<Document>, MTree> getMTreeCache();

    @Nullable Nide getIDE();

    String getContextTitle();

    @Nullable NideArtifact getIDEArtifact(Editor editor);

    @Nullable NideSourceArtifact getSourceArtifact(Editor editor);

    boolean isManagedDocument(BackingStore<Document> backingStore);

    boolean requestSaveAll();
}
