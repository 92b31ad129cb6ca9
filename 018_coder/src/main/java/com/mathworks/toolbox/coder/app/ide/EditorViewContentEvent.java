package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.CodableEntity;

import java.util.EventObject;

/**
 * An event about the content of an {@link EditorView}, carrying the source entity, the editor view,
 * a position and whether it was triggered by the user.
 *
 */
public final class EditorViewContentEvent extends EventObject {

    private final EditorView fEditorView;
    private final boolean fUserTriggered;
    private final int fPosition;

    /**
     * The source must be a CodableEntity and not null, because EventObject rejects a null source
     * and getSource casts it.
     */
    EditorViewContentEvent(final CodableEntity source, final EditorView editorView,
                           final int position, final boolean userTriggered) {
        super(source);
        fEditorView = editorView;
        fUserTriggered = userTriggered;
        fPosition = position;
    }

    public CodableEntity getSource() {
        return (CodableEntity) super.getSource();
    }

    public CodableEntity.Type getSourceType() {
        // Never null, since the constructor requires a non-null source.
        return getSource().getEntityType();
    }

    public EditorView getEditorView() {
        return fEditorView;
    }

    public int getPosition() {
        return fPosition;
    }

    /**
     * Marks whether this event was triggered directly in response to a user's manual editing activity.
     * 
     * @return true if this event was triggered directly in response to a user's manual editing activity.
     */
    public boolean isUserTriggered() {
        return fUserTriggered;
    }
}
