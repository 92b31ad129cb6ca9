/*
 * Swing action that calls stopEditing on the shared TruthTableEditor and then asks it to export
 * the table as HTML.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExportAsHtmlTableAction extends AbstractAction {

    TruthTableEditor truth;

    ExportAsHtmlTableAction(TruthTableEditor truth, String name) {
        super(name);
        this.truth = truth;
    }

    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.exportAsHtml();
    }
}
