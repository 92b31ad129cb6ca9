/*
 * Shows labelled mine and theirs file selectors, each indented under its label, and keeps them in
 * step with a shared UserDefinedConflictExtractionParameters in both directions. Each configChange
 * re-reads both files and enables a selector only when its file is not fixed. An action on a
 * selector writes its file back into the parameters. The constructor fills the selectors from the
 * parameters before either listener is attached.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;
import com.mathworks.toolbox.shared.computils.file.widgets.FileSelector;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class TargetFilesWidget implements ComponentBuilder {
    private final JPanel fRoot;

    /**
     * Horizontal indent, in pixels, of each selector under its label.
     */
    private static final int INDENT = 25;

    /**
     * Field initialisers run before the constructor body, so both selectors exist by the time
     * buildUI lays them out.
     */
    private final FileSelector fMineFileSelector = new MineFileSelector();
    private final FileSelector fTheirsFileSelector = new TheirsFileSelector();
    private final UserDefinedConflictExtractionParameters fUserDefinedConflictExtractionParameters;

    TargetFilesWidget(UserDefinedConflictExtractionParameters fUserDefinedConflictExtractionParameters) {
        this.fRoot = new MJPanel();
        this.fUserDefinedConflictExtractionParameters = fUserDefinedConflictExtractionParameters;
        buildUI();
        // Filling the selectors before the action listeners are added means this initial setFile
        // cannot write back into the parameters through them.
        updateUI();
        handleConfigUpdates();
        handleUserInteraction();
    }

    private void buildUI() {
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        final MJLabel mineLabel = new MJLabel(FileResources.getString("ui.extractConflictMarkers.config.mineLocation"));
        final MJLabel theirsLabel = new MJLabel(FileResources.getString("ui.extractConflictMarkers.config.theirsLocation"));

        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(mineLabel)
                .addGroup(layout.createSequentialGroup()
                        .addGap(INDENT)
                        .addComponent(fMineFileSelector))
                .addComponent(theirsLabel)
                .addGroup(layout.createSequentialGroup()
                        .addGap(INDENT)
                        .addComponent(fTheirsFileSelector)));

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(mineLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fMineFileSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(theirsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fTheirsFileSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
    }

    /**
     * Re-run on every configChange. A fixed file is still shown, but its selector is disabled so
     * the user cannot change it.
     */
    private void updateUI() {
        fMineFileSelector.setFile(fUserDefinedConflictExtractionParameters.getMineFile());
        fMineFileSelector.setEnabled(!fUserDefinedConflictExtractionParameters.isMineFileFixed());
        fTheirsFileSelector.setFile(fUserDefinedConflictExtractionParameters.getTheirsFile());
        fTheirsFileSelector.setEnabled(!fUserDefinedConflictExtractionParameters.isTheirsFileFixed());
    }

    /**
     * Each selector action copies the selector's current file into the matching setter on the
     * shared parameters.
     */
    private void handleUserInteraction() {
        fMineFileSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fUserDefinedConflictExtractionParameters.setMineFile(fMineFileSelector.getFile());
            }
        });

        fTheirsFileSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fUserDefinedConflictExtractionParameters.setTheirsFile(fTheirsFileSelector.getFile());
            }
        });
    }

    /**
     * Registering with the parameters makes changes made to them after construction appear in the
     * selectors.
     */
    private void handleConfigUpdates() {
        fUserDefinedConflictExtractionParameters.add(new UserDefinedConflictExtractionParameters.Listener() {
            @Override
            public void configChange() {
                updateUI();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }


    /**
     * The two selector classes differ only in the names given to their browse button and text
     * field, which let the two selectors be told apart.
     */
    private static final class MineFileSelector extends FileSelector {
        private MineFileSelector() {
            setBrowseButtonName("mineFileSelectorBrowse");
            setTextFieldName("mineFileSelectorText");
        }
    }

    private static final class TheirsFileSelector extends FileSelector {
        private TheirsFileSelector() {
            setBrowseButtonName("theirsFileSelectorBrowse");
            setTextFieldName("theirsFileSelectorText");
        }
    }
}
