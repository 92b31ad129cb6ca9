/*
 * Maps a LightweightNode to a path string.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public interface PrintableReportNodePathGenerator {
    public String getNodePath(LightweightNode lightweightNode);
}
