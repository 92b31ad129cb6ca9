package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.liveeditor.ActionManager;

import java.awt.Component;
import java.io.File;

/**
 * Abstraction of an object in an editor that displays a file.
 */
public interface EditorLiaison {

    // Returns the file displayed by the editor, if any
    File getFile();

    // Returns the component from which the ActionManager can be found
    Component getComponent();

    /**
     * Returns a key for this editor. No format is defined by this interface.
     */
    String getUniqueKey();

    // If a live script is currently dirty, it will prompt a dialog to ask if the user
    // wants to save changes to edit tests. Returns false if live script has unsaved
    // changes and the user does not want to save them.
    boolean negotiateSave();

    // Returns the ActionManager with which ChildActions must be registered in order to work.
    ActionManager getActionManager();
}
