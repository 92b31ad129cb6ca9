/*
 * Stand-in for the host editor's Pause action (com.mathworks.mde.editor.EditorPauseAction). The engine
 * stand-in runs each request to its end, so there is nothing to pause. Called members only.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import javax.swing.Action;

public final class EditorPauseAction extends MJAbstractAction {
    private static final EditorPauseAction INSTANCE = new EditorPauseAction();

    private EditorPauseAction() {
        super(EditorToolSetFactory.getPauseLabel());
    }

    public static Action getAction() {
        return INSTANCE;
    }

    public void actionPerformed(ActionEvent e) {
    }
}
