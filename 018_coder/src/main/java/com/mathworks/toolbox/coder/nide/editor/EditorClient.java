/*
 * Defines what the editor needs from a component that holds edit content and commits it to the
 * NIDE session. That covers an init call with the editor, integration context, editor kit, backing
 * store, document, UI info provider and layers; activate, deactivate and dispose; dirty-state
 * listeners, save, negotiateSave and reload; and accessors for the find client, language, current
 * line and Swing components.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.find.FindClientInterface;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

/**
 * For things that commit edit content to the NIDE session.
 */
public interface EditorClient {

    void init(CoderEditor editor,
              EditorIntegrationContext integrationContext,
              EditorKit editorKit,
              BackingStore<Document> backingStore,
              Document doc,
              UiInfoProvider uiProvider,
              Collection<CoderEditorLayer> layers);

    void addDirtyStateChangeListener(final DirtyStateChangeListener dirtyListener);

    void removeDirtyStateChangeListener(final DirtyStateChangeListener dirtyListener);

    void insertText(final String text,
                    final int position,
                    final boolean unused);

    void save();

    boolean isBuffer();

    boolean isDirty();

    void activate();

    void deactivate();

    void dispose();

    void negotiateSave();

    int getCurrentLineNumber();

    FindClientInterface getFindClient();

    EditorLanguage getEditorLanguage();

    void markAsDifferentFromSource();

    void reload(boolean isContentChanged);

    JComponent getComponent();

    JTextComponent getTextComponent();

    SyntaxTextPane getSyntaxTextPane();
}
