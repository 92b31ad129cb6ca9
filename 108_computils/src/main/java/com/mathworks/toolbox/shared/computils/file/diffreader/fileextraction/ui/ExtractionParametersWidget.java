/*
 * Wraps a TargetFilesWidget for the given parameters in its own panel, laid out at the child's
 * preferred height, so the dialog can place the file locations as one block.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class ExtractionParametersWidget implements ComponentBuilder {
    private final JPanel fRoot;
    private final UserDefinedConflictExtractionParameters fExtractionParameters;

    ExtractionParametersWidget(UserDefinedConflictExtractionParameters extractionParameters) {
        // The parameters must be stored before buildUI runs, because buildUI passes them to the
        // TargetFilesWidget.
        this.fExtractionParameters = extractionParameters;
        fRoot = new MJPanel();
        buildUI();
    }

    private void buildUI() {
        final TargetFilesWidget targetFilesWidget = new TargetFilesWidget(fExtractionParameters);

        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(targetFilesWidget.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(targetFilesWidget.getComponent()));
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
