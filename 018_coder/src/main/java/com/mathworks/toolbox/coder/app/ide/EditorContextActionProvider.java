package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.Function;

import java.util.List;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handler enabling an object to contribute additional actions to be shown
 * in the context menu of the editor's tabbed pane.
 */
public interface EditorContextActionProvider {
    /**
     * Provides a list of additional actions to be show in the context menu for the given function.
     * The order of menu items follows the order of the returned collection.
     *
     * @param view    the view that generated the context menu
     * @param mcFunc  the function being edited
     * @param tabOrdinal  the tab on which the context menu was initiated (as ordinal position)
     * @return a list of action handlers (possibly {@code null})
     */
    @Nullable
    List<? extends Action> contributeContextMenuActions(@NotNull EditorView view,
                                                        @NotNull Function mcFunc,
                                                        int tabOrdinal);
}
