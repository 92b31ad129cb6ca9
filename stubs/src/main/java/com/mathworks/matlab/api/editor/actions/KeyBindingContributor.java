package com.mathworks.matlab.api.editor.actions;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MInputMap;

import javax.swing.ActionMap;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.actions.KeyBindingContributor
 * (in no part): a plug-in that adds key bindings to an editor, as an input map over the editor's
 * actions. Called members only.
 */
public interface KeyBindingContributor {
    MInputMap buildInputMap(Editor editor, ActionMap actionMap);
}
