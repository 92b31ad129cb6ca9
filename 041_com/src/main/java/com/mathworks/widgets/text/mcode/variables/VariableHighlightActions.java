/*
 * Provides the editor action that toggles highlighting of variable usages, plus a helper that
 * reports the key stroke bound to a named editor action. The action gets the highlighting layer of
 * the target text component and asks it to highlight or clear only while that layer is enabled.
 * getRenameKeyStroke looks up one fixed action name in the MATLABEditor context of the current key
 * binding set and turns its first binding into display text.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseAction;

/**
 * Class that internally creates the BaseAction used to trigger highlighting and
 * renaming manually.
 */
public class VariableHighlightActions {
    public static final String HIGHLIGHT_VARIABLE_ACTION = "highlight-variable-usages";
    private VariableHighlightActions() { }

    public static BaseAction createVariableHighlightAction(){
        return new HighlightVariableUsagesAction();
    }
    
    public static String getRenameKeyStroke() {
        return getKeystrokeString("shift-insert-break");
    }
    
    private static String getKeystrokeString(final String actionStr) {
        String result = "";
        final KeyBindingManager keyManager = MatlabKeyBindings.getManager();
        final List<KeyStrokeList> strokes = keyManager.getCurrentKeyBindingSet().getKeyBindings(keyManager.getContext("MATLABEditor"), keyManager.getActionData(actionStr));
        // An action with no binding yields the empty string, and when several key strokes are
        // bound only the first one is reported.
        if(!strokes.isEmpty()){
            result = KeyStrokeUtils.translateKeyStrokes(strokes.get(0));
        }
        return result;
    }

    private static class HighlightVariableUsagesAction extends BaseAction {
        private HighlightVariableUsagesAction() {
            super(HIGHLIGHT_VARIABLE_ACTION);
        }

        @Override
        public void actionPerformed( final ActionEvent evt, final JTextComponent target ) {
            VariableHighlightingLayer highlightLayer = VariableHighlightUtils.getVariableHighlightLayer(target);
            // A disabled layer makes the action do nothing at all, so the key press neither
            // highlights nor clears.
            if( highlightLayer.isEnabled() ){
                highlightLayer.highlightOrClear();
            }
        }
    }
}
