/*
 * Creates a file information panel for a split pane and a collection of comparison sources of type
 * T.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.source.ComparisonSource;

import java.util.Collection;

import javax.swing.JSplitPane;

public interface FileInfoPanelFactory<T extends ComparisonSource> {

    FileInfoPanel createFileInfoPanel(JSplitPane splitPane, Collection<T> comparisonSources);

}
