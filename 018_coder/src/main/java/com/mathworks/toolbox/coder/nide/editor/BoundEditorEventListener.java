/*
 * Callback that receives each BoundEditorEvent, naming the affected editor and its event kind.
 */
package com.mathworks.toolbox.coder.nide.editor;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface BoundEditorEventListener extends EventListener
{
    void boundEditorChanged(@NotNull BoundEditorEvent boundEditorEvent);
}
