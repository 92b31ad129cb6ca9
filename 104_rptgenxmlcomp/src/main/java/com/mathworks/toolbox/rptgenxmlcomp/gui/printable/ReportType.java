/*
 * Pairs a Swing action with a string tool identifier.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import javax.swing.Action;

public interface ReportType {
    Action getAction();
    String getToolID();
}
