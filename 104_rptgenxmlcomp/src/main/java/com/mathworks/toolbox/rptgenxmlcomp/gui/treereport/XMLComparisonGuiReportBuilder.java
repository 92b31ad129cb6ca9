package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Builds the report's file information panel: the header naming the compared files above the
 * split pane of the two trees. The header is built again when the files' information changes.
 */
public class XMLComparisonGuiReportBuilder implements FileInfoPanelFactory<ComparisonSource> {

    @Override
    public FileInfoPanel createFileInfoPanel(final JSplitPane splitPane, final Collection<ComparisonSource> comparisonSources) {
        final Collection<ComparisonSource> sources = new ArrayList<ComparisonSource>(comparisonSources);
        final MJPanel panel = new MJPanel(new BorderLayout());
        panel.add(splitPane, BorderLayout.CENTER);
        panel.add(new HeaderPanel<ComparisonSource>(sources).getComponent(), BorderLayout.NORTH);
        return new FileInfoPanel() {
            private JComponent fHeader = (JComponent) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.NORTH);

            @Override
            public JComponent getComponent() {
                return panel;
            }

            @Override
            public void fileInfoChanged() {
                panel.remove(fHeader);
                fHeader = new HeaderPanel<ComparisonSource>(sources).getComponent();
                panel.add(fHeader, BorderLayout.NORTH);
                panel.revalidate();
                panel.repaint();
            }

            @Override
            public void dispose() {
                panel.removeAll();
            }
        };
    }
}
