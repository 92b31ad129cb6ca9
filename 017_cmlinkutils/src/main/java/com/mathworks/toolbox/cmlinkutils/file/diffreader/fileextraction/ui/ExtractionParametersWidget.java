/*
 * Builds a panel holding the target file widget for the given extraction parameters, so the dialog
 * can place both file choosers as one block. The parameters object is passed through unchanged and
 * stays shared with the dialog.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class ExtractionParametersWidget implements ComponentBuilder {
    private final JPanel fRoot;
    private final UserDefinedConflictExtractionParameters fExtractionParameters;

    ExtractionParametersWidget(final UserDefinedConflictExtractionParameters aExtractionParameters) {
        fExtractionParameters = aExtractionParameters;
        fRoot = new MJPanel();
        buildUI();
    }

    /**
     * The only child is kept at its preferred height; horizontally it uses its default sizes.
     */
    private void buildUI() {
        final ComponentBuilder targetsWgt = new TargetFilesWidget(fExtractionParameters);
        final GroupLayout gl = new GroupLayout(fRoot);
        fRoot.setLayout(gl);
        gl.setVerticalGroup(gl.createSequentialGroup().addComponent(targetsWgt.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        gl.setHorizontalGroup(gl.createParallelGroup().addComponent(targetsWgt.getComponent()));
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
