package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor;

/**
 * Listener for value change events.
 */

public interface ValueChangeListener {
    void valueChanged(Object newValue);

    /**
     * Unlike valueChanged, carries no value.
     */
    void needRefresh();
}
