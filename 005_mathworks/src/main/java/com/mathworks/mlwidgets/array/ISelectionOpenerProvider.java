package com.mathworks.mlwidgets.array;

import javax.swing.Action;

/** A view whose selected element can be opened in a view of its own; the action opens it. */
public interface ISelectionOpenerProvider {
    Action getSelectionOpenerAction();
}
