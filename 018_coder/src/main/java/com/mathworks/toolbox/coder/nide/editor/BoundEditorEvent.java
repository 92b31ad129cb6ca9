/*
 * Event whose source is always an Editor and which also carries the kind of EditorEvent that
 * occurred. getSource narrows the inherited Object to Editor; the cast holds because the
 * constructor only accepts an Editor source.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;

import java.util.EventObject;

import org.jetbrains.annotations.NotNull;

public final class BoundEditorEvent extends EventObject
{
    private final EditorEvent fEventType;

    public BoundEditorEvent(@NotNull Editor source, @NotNull EditorEvent eventType)
    {
        super(source);
        fEventType = eventType;
    }

    @NotNull
    public EditorEvent getEventType()
    {
        return fEventType;
    }

    @NotNull
    @Override
    public Editor getSource()
    {
        return (Editor)super.getSource();
    }
}
