package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.RichTextComponent;

import javax.swing.JPanel;

/*
 * Stand-in for the host's live editor window content com.mathworks.mde.liveeditor.LiveEditorClient
 * (in no part; the live editor is not in this build, so none is ever made). Called members only.
 */
public abstract class LiveEditorClient extends JPanel {
    private final ActionManager fActionManager = new ActionManager();

    /** The live editor's actions. */
    public ActionManager getActionManager() {
        return fActionManager;
    }

    public abstract LiveEditor getLiveEditor();

    /** The live script's rich text view, which holds its document. */
    public abstract RichTextComponent getRichTextComponent();

    /** The live script's full file name. */
    public abstract String getLongName();

    /** Whether the live script has unsaved changes. */
    public abstract boolean isDirty();

    public abstract void save();

    public abstract void bringToFront();

    /** Closes the live script, dropping unsaved changes. */
    public abstract void closeNoPrompt();
}
