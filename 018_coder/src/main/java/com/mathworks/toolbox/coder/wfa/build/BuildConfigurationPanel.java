/*
 * Lays out a group of related settings as a two-column JGoodies form wrapped in a BorderLayout
 * panel. The constructor sets up the builder and then calls buildContents. Subclasses therefore
 * fill the form through addSubSection while construction is still running. Each sub-section places
 * a label across both columns, then its component below it in the second column, with small gap
 * rows around them.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * <code>BuildConfigurationPanel</code> provides a visual organization scheme
 * for grouping a set of elements pertaining to a related aspect of an overall
 * configuration.
 */
abstract class BuildConfigurationPanel {
    private final PanelBuilder fPanelBuilder;
    private final JComponent fComponent;
    private Component fArtifactWidget;

    BuildConfigurationPanel() {
        // The first column has a minimum of 20px and takes 40% of any extra width, the second 60%;
        // the row spec is empty because addSubSection appends every row.
        fPanelBuilder = new PanelBuilder(new FormLayout("20px:grow(0.4), pref:grow(0.6)", ""), new MJPanel());
        fPanelBuilder.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        fComponent = new MJPanel(new BorderLayout());
        fComponent.add(fPanelBuilder.getPanel());

        // This runs from the superclass constructor, so subclass fields are not yet assigned when
        // buildContents executes.
        buildContents();
    }

    protected abstract void buildContents();

    protected void addSubSection(String label, Component component) {
        // The builder starts on row 1, so the first call has no trailing row from an earlier
        // section to step past.
        boolean isFirst = fPanelBuilder.getRow() <= 1;
        if (!isFirst) {
            fPanelBuilder.nextRow();
        }

        fPanelBuilder.appendRow("2dlu");
        fPanelBuilder.appendRow("pref");
        fPanelBuilder.nextRow();
        fPanelBuilder.setColumn(1);
        fPanelBuilder.setColumnSpan(2);
        fPanelBuilder.add(new MJLabel(label));

        fPanelBuilder.setColumnSpan(1);
        fPanelBuilder.nextRow();
        fPanelBuilder.appendRow("4dlu");
        fPanelBuilder.nextRow();
        fPanelBuilder.appendRow("pref");
        // Moving to column 2 leaves column 1 empty under the label, which indents the component.
        fPanelBuilder.nextColumn();
        fPanelBuilder.add(component);
        fPanelBuilder.appendRow("2dlu");
        // The cursor ends on the trailing 2dlu row, which the next call's nextRow steps over.
        fPanelBuilder.nextRow();
    }

    Component getComponent() {
        return fComponent;
    }
}
