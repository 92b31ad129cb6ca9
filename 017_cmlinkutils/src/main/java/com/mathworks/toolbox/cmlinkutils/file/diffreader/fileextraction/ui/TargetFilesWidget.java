/*
 * Shows two labelled file selectors for the mine and theirs output locations and keeps them in
 * step with a shared UserDefinedConflictExtractionParameters object in both directions. updateUI
 * copies the parameter files into the selectors and disables any selector whose file is fixed. A
 * parameter listener reruns updateUI on every config change, and action listeners write the user's
 * choices back through setMineFile and setTheirsFile. The constructor builds the layout, fills it
 * once, then attaches the listeners.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui;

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
     * Left indent, in pixels, of each selector under its label.
     */
    private static final int INDENT = 25;
    private final FileSelector fMineFileSelector = new MineFileSelector();
    private final FileSelector fTheirsFileSelector = new TheirsFileSelector();
    private final UserDefinedConflictExtractionParameters fUserDefinedConflictExtractionParameters;

    TargetFilesWidget(final UserDefinedConflictExtractionParameters aUserDefinedConflictExtractionParameters) {
        fRoot = new MJPanel();
        fUserDefinedConflictExtractionParameters = aUserDefinedConflictExtractionParameters;
        // Order matters: the selectors get their first values before any listener exists, so the
        // initial setFile calls cannot write back into the parameters.
        buildUI();
        updateUI();
        handleConfigUpdates();
        handleUserInteraction();
    }

    private void buildUI() {
        final GroupLayout gl = new GroupLayout(fRoot);
        fRoot.setLayout(gl);
        final MJLabel mineFileLabel = new MJLabel(FileResources.getString("ui.extractConflictMarkers.config.mineLocation"));
        final MJLabel theirsFileLabel = new MJLabel(FileResources.getString("ui.extractConflictMarkers.config.theirsLocation"));

        // All four rows share one column. Each selector sits in a sequential group after an INDENT
        // gap, so it appears 25 pixels to the right of its label.
        gl.setHorizontalGroup(gl.createParallelGroup()
                .addComponent(mineFileLabel)
                .addGroup(gl.createSequentialGroup()
                        .addGap(INDENT)
                        .addComponent(fMineFileSelector))
                        .addComponent(theirsFileLabel)
                        .addGroup(gl.createSequentialGroup()
                                .addGap(INDENT)
                                .addComponent(fTheirsFileSelector)));
        // Labels and selectors are stacked at their preferred heights: mine label, mine selector,
        // theirs label, theirs selector.
        gl.setVerticalGroup(gl.createSequentialGroup()
                .addComponent(mineFileLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fMineFileSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE)
                .addComponent(theirsFileLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fTheirsFileSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
    }

    /**
     * Reads all four values afresh on each call, so one handler covers any change to the
     * parameters, including changes to which files are fixed.
     */
    private void updateUI() {
        fMineFileSelector.setFile(fUserDefinedConflictExtractionParameters.getMineFile());
        fMineFileSelector.setEnabled(!fUserDefinedConflictExtractionParameters.isMineFileFixed());
        fTheirsFileSelector.setFile(fUserDefinedConflictExtractionParameters.getTheirsFile());
        fTheirsFileSelector.setEnabled(!fUserDefinedConflictExtractionParameters.isTheirsFileFixed());
    }

    /**
     * Each action event copies the selector's current file into the parameters. Outside these
     * listeners, the selectors are written only by updateUI.
     */
    private void handleUserInteraction() {
        fMineFileSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aArg0) {
                fUserDefinedConflictExtractionParameters.setMineFile(fMineFileSelector.getFile());
            }
        });
        fTheirsFileSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aArg0) {
                fUserDefinedConflictExtractionParameters.setTheirsFile(fTheirsFileSelector.getFile());
            }
        });
    }

    private void handleConfigUpdates() {
        fUserDefinedConflictExtractionParameters.add(new UserDefinedConflictExtractionParameters.Listener() {
            @Override
            public void configChange() {
                updateUI();
            }
        });
    }

    /**
     * Gives the browse button and the text field fixed names, so the mine selector's parts can be
     * told apart from the theirs selector's parts.
     */
    static private final class MineFileSelector extends FileSelector {
        private MineFileSelector() {
            setBrowseButtonName("mineFileSelectorBrowse");
            setTextFieldName("mineFileSelectorText");
        }
    }

    static private final class TheirsFileSelector extends FileSelector {
        private TheirsFileSelector() {
            setBrowseButtonName("theirsFileSelectorBrowse");
            setTextFieldName("theirsFileSelectorText");
        }
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

}
