/*
 * Supplies an "Export diagram" action with the print icon; performing it changes nothing.
 */
package com.mathworks.bde.actions;

import java.awt.event.ActionEvent;

public class ExportAction extends BDEAbstractAction {

	public ExportAction(BDEAppContext context) {
		super("Export diagram", "print.gif", context);
	}

    public void actionPerformed(ActionEvent e) {
    }
}
