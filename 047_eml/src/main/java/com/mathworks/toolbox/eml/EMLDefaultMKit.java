/*
 * Supplies the editor kit for the embedded editor's M-code content type. It adds one
 * tooltip-building action to the actions the base kit creates, and that action passes control to
 * the syntax pane's tooltip handling.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.widgets.text.mcode.MKit;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.ext.ExtKit;

public final class EMLDefaultMKit extends MKit {
    
    public String getContentType() {
        return "text/m-MATLAB";
    }
    
    protected Action[] createActions() {
        final Action[] statementActions = new Action[] {
            new MBuildToolTipAction()
        };
        // The second list takes precedence over the first, so this action replaces any inherited
        // action that has the same name.
        return TextAction.augmentList(super.createActions(), statementActions);
    }
    
    static class MBuildToolTipAction extends ExtKit.BuildToolTipAction {
        
        public void actionPerformed(ActionEvent actionEvent, JTextComponent target) {
            // Any other component, including null, is ignored; the instanceof test on its own
            // would already reject null.
            if ((target != null)
                && (target instanceof EMLEditorSyntaxPane)) {
                EMLEditorSyntaxPane pane = (EMLEditorSyntaxPane) target;
                pane.processTooltipAction();
            }
        }
    }

}
