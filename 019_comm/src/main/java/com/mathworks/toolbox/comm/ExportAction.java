/*
 * Exports the data table's selected row to MATLAB through a modal dialog, as two workspace arrays,
 * a workspace structure or a MAT-file. actionPerformed records the selected row in index and shows
 * the dialog centered on the frame. The dialog's OK handler passes index, the row's paramsList
 * entry, the data viewer's state for that row and the chosen names to the bertool MATLAB function.
 * MATLAB answers asynchronously through matlabEvent, which either asks whether to overwrite and
 * resends the request, or reports success in the status bar. The dialog and its file chooser are
 * built once and reused for later exports.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ExportAction extends MJAbstractAction {
    private ResourceBundle resources;
    private BERFrame frame;
    private ExportDialog exportDialog;
    /**
     * A list of parameter arrays indexed like the data table rows; setParamsList can replace it
     * after construction.
     */
    private List paramsList;
    /**
     * The row chosen when the action fired; it is read by the OK handler and by any overwrite
     * retry, even if the table selection has changed since.
     */
    private int index;

    ExportAction(BERFrame frame, List paramsList, ResourceBundle resources,
        Dimension smallSeparatorSize, FileExtensionFilter filter) {
        this.frame = frame;
        setParamsList(paramsList);
        this.resources = resources;
        exportDialog = new ExportDialog(this.frame, smallSeparatorSize, filter);
    }

    void setParamsList(List paramsList) {
        this.paramsList = paramsList;
    }

    public void actionPerformed(ActionEvent evt) {
        index = frame.getDataViewer().getTable().getSelectionModel().getMinSelectionIndex();
        Dimension frameSize = frame.getSize();
        Point location = frame.getLocation();
        Dimension dialogSize = exportDialog.getPreferredSize();
        // Centers the dialog over the frame; e.g. a 600x400 frame at (100,50) with a 200x100
        // dialog gives the location (300,200).
        exportDialog.setLocation((frameSize.width - dialogSize.width) / 2 + location.x,
            (frameSize.height - dialogSize.height) / 2 + location.y);
        exportDialog.show();
    }

    void dispose() {
        exportDialog.dispose();
        // Also cancels the file chooser's selection, which closes a save dialog that is still
        // open.
        exportDialog.cancelFileChooser();
    }

    /**
     * Builds the export form once. The combo box picks the target, and its selected index, 0 for
     * arrays, 1 for a structure and 2 for a MAT-file, is what bertool receives.
     */
    private class ExportDialog extends MJDialog implements ActionListener, MatlabListener {
        private MJComboBox targetComboBox;
        private MJLabel arrayLabel;
        private MJLabel ebnoLabel;
        private MJTextField ebnoTextField;
        /**
         * ebnoValidated and berValidated hold the last check of each array name; both start true
         * so that OK begins enabled with the prefilled names.
         */
        private boolean ebnoValidated = true;
        private MJLabel berLabel;
        private MJTextField berTextField;
        private boolean berValidated = true;
        private MJLabel structLabel;
        private MJTextField structTextField;
        private MJCheckBox overwriteCheckBox;
        private MJButton okButton, cancelButton;
        /**
         * The chooser starts in MATLAB's current folder as it was when the dialog was built.
         */
        private final MJFileChooser fileChooser = new MJFileChooser(MatlabPath.getCWD());
        /**
         * Set only when a MAT-file save is approved, and null until then.
         */
        private String path;

        ExportDialog(BERFrame frame, Dimension smallSeparatorSize, FileExtensionFilter filter) {
            super(frame, ExportAction.this.resources.getString("export.exportDialog"));
            MJLabel exportToLabel = new MJLabel(ExportAction.this.resources.getString("export.exportTo"));
            targetComboBox = new MJComboBox(new String[] {
                ExportAction.this.resources.getString("export.workspaceArrays"),
                ExportAction.this.resources.getString("export.workspaceStructure"),
                ExportAction.this.resources.getString("export.matFile")});
            targetComboBox.addActionListener(this);
            MJPanel topPanel = new MJPanel();
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
            topPanel.add(exportToLabel);
            topPanel.add(Box.createRigidArea(smallSeparatorSize));
            topPanel.add(targetComboBox);

            arrayLabel = new MJLabel(ExportAction.this.resources.getString("export.variables"));
            ebnoLabel = new MJLabel(ExportAction.this.resources.getString("export.EbNo"));
            ebnoTextField = new MJTextField("ebno0");
            ebnoTextField.setColumns(15);
            berLabel = new MJLabel(ExportAction.this.resources.getString("export.BER"));
            berTextField = new MJTextField("ber0");
            berTextField.setColumns(15);
            structLabel = new MJLabel(ExportAction.this.resources.getString("export.structure"));
            structTextField = new MJTextField("bers0");
            Dimension size = new Dimension(100, 21);
            structTextField.setPreferredSize(size);
            structTextField.setMinimumSize(size);

            MJPanel midPanel = new MJPanel();
            midPanel.setLayout(new GridBagLayout());
            // The array heading and the structure row share grid row 0, since arrayLabel and
            // structLabel both start at column 0; showArray makes only one of them visible at a
            // time.
            midPanel.add(arrayLabel, new GridBagConstraints(
                0, 0, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            midPanel.add(ebnoLabel, new GridBagConstraints(
                0, 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 10), 0, 0));
            midPanel.add(ebnoTextField, new GridBagConstraints(
                1, 1, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
            midPanel.add(berLabel, new GridBagConstraints(
                0, 2, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 10), 0, 0));
            midPanel.add(berTextField, new GridBagConstraints(
                1, 2, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
            midPanel.add(structLabel, new GridBagConstraints(
                0, 0, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
            midPanel.add(structTextField, new GridBagConstraints(
                2, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // The dialog starts in arrays mode, which matches the combo box's first item.
            showArray(true);
            overwriteCheckBox = new MJCheckBox(ExportAction.this.resources.getString("export.overwrite"));
            overwriteCheckBox.setAlignmentX(MJCheckBox.CENTER_ALIGNMENT);

            okButton = new MJButton(ExportAction.this.resources.getString("button.ok"));
            okButton.addActionListener(this);
            cancelButton = new MJButton(ExportAction.this.resources.getString("button.cancel"));
            cancelButton.addActionListener(this);

            MJPanel bottomPanel = new MJPanel();
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
            bottomPanel.add(okButton);
            bottomPanel.add(Box.createRigidArea(smallSeparatorSize));
            bottomPanel.add(cancelButton);

            MJPanel placementPanel = new MJPanel();
            placementPanel.setLayout(new BoxLayout(placementPanel, BoxLayout.Y_AXIS));
            placementPanel.add(topPanel);
            placementPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            placementPanel.add(midPanel);
            placementPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            placementPanel.add(overwriteCheckBox);
            placementPanel.add(Box.createRigidArea(new Dimension(0, 20)));
            placementPanel.add(bottomPanel);
            placementPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            getContentPane().add(placementPanel);

            // Enter triggers OK; the dialog is modal, so show blocks until the dialog is hidden.
            getRootPane().setDefaultButton(okButton);
            setModal(true);
            pack();

            fileChooser.setFileFilter(filter);
            fileChooser.setDialogType(MJFileChooser.SAVE_DIALOG);
            fileChooser.setDialogTitle(ExportAction.this.resources.getString("chooseMatFile"));

            // Each text field rechecks its name on every insert or remove; changedUpdate only
            // reports attribute changes and is ignored.
            structTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent evt) {
                    validateStruct();
                }

                public void removeUpdate(DocumentEvent evt) {
                    validateStruct();
                }

                public void changedUpdate(DocumentEvent evt) {
                }
            });

            ebnoTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent evt) {
                    validateEbno();
                }

                public void removeUpdate(DocumentEvent evt) {
                    validateEbno();
                }

                public void changedUpdate(DocumentEvent evt) {
                }
            });

            berTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent evt) {
                    validateBer();
                }

                public void removeUpdate(DocumentEvent evt) {
                    validateBer();
                }

                public void changedUpdate(DocumentEvent evt) {
                }
            });
        }

        public void actionPerformed(ActionEvent evt) {
            // Switching the target recomputes whether OK is enabled for the new mode. Arrays mode
            // uses the stored flags for both array names, and the other two modes check the
            // structure name.
            if (evt.getSource().equals(targetComboBox)) {
                if (targetComboBox.getSelectedItem().equals(ExportAction.this.resources.getString("export.workspaceArrays"))) {
                    showArray(true);
                    overwriteCheckBox.setEnabled(true);
                    if (ebnoValidated && berValidated) {
                        okButton.setEnabled(true);
                    }
                    else {
                        okButton.setEnabled(false);
                    }
                }
                else if (targetComboBox.getSelectedItem().equals(ExportAction.this.resources.getString("export.workspaceStructure"))) {
                    showArray(false);
                    overwriteCheckBox.setEnabled(true);
                    validateStruct();
                }
                else {
                    showArray(false);
                    overwriteCheckBox.setEnabled(false);
                    // For a MAT-file target the overwrite box is forced on and disabled.
                    overwriteCheckBox.setSelected(true);
                    validateStruct();
                }
            }
            else if (evt.getSource().equals(okButton)) {
                boolean canceled = false;
                if (targetComboBox.getSelectedItem().equals(ExportAction.this.resources.getString("export.matFile"))) {
                    // For a MAT-file target the save chooser runs first; cancelling it skips the
                    // MATLAB call but the dialog still closes.
                    if (fileChooser.showSaveDialog(this) == MJFileChooser.APPROVE_OPTION) {
                        path = fileChooser.getSelectedFile().getPath();
                    }
                    else {
                        canceled = true;
                    }
                }

                if (!canceled) {
                     // The arguments are passed in this order: target index, path, trimmed names,
                     // row index, the row's parameters, its data view, its confidence-level and
                     // fit editability, and the overwrite choice. One result is requested, and it
                     // comes back through matlabEvent.
                     Util.getMatlab().fevalConsoleOutput("bertool", new Object[] {
                    "export", new Integer(targetComboBox.getSelectedIndex()), path,
                    ebnoTextField.getText().trim(), berTextField.getText().trim(),
                    structTextField.getText().trim(), new Integer(index),
                    paramsList.get(index), frame.getDataViewer().getDataViewAt(index),
                    new Boolean[] {frame.getDataViewer().getConfLevelEditabilityAt(index),
                    frame.getDataViewer().getFitEditabilityAt(index)},
                    Boolean.valueOf(overwriteCheckBox.isSelected())}, 1, this);
                }

                // The dialog is hidden rather than disposed, so it and its field values are reused
                // by the next export.
                setVisible(false);
            }
            else {
                setVisible(false);
            }
        }

        public void matlabEvent(MatlabEvent evt) {
            // Only a zero execution status is acted on; any other status produces no prompt and no
            // status text.
            int exitStatus = Matlab.getExecutionStatus(evt.getStatus());

            if (exitStatus == 0) {
                // If the first element of the boolean result is true, the user is asked about
                // overwriting. Yes resends the same request with overwrite forced to TRUE, No
                // reopens the dialog, and any other answer ends the export.
                if (((boolean[]) evt.getResult())[0]) {
                    int answer = MJOptionPane.showConfirmDialog(frame, ExportAction.this.resources.getString("overwriteQuestion"));

                    if (answer == MJOptionPane.YES_OPTION) {
                         Util.getMatlab().fevalConsoleOutput("bertool", new Object[] {
                        "export", new Integer(targetComboBox.getSelectedIndex()), path,
                        ebnoTextField.getText().trim(), berTextField.getText().trim(), structTextField.getText().trim(),
                        new Integer(index), paramsList.get(index),
                        frame.getDataViewer().getDataViewAt(index),
                        new Boolean[] {frame.getDataViewer().getConfLevelEditabilityAt(index),
                        frame.getDataViewer().getFitEditabilityAt(index)}, Boolean.TRUE}, 1, this);
                    }
                    else if (answer == MJOptionPane.NO_OPTION) {
                        exportDialog.show();
                    }
                }
                else {
                    // The status text is built from the target index; e.g. index 1 gives
                    // "Structure " plus the savedTo text plus " workspace.", and index 2 gives
                    // "Structure " with " MAT-file.".
                    String prefix = (targetComboBox.getSelectedIndex() == 0) ? "Arrays " : "Structure ";
                    String suffix = (targetComboBox.getSelectedIndex() < 2) ? " workspace." : " MAT-file.";
                    frame.getStatusBar().setText(prefix + Util.getResources().getString("export.savedTo") + suffix);
                    // Both structure and MAT-file exports set the row's export flag, which
                    // DeleteAction checks before asking the user to confirm a delete.
                    if (prefix.equals("Structure ")) {
                        frame.getDataViewer().setExportFlagAt(index);
                    }
                }
            }
        }

        void cancelFileChooser() {
            fileChooser.cancelSelection();
        }

        /**
         * Switches between the array rows and the structure row; the two sets always have opposite
         * visibility.
         */
        private void showArray(boolean vis) {
            arrayLabel.setVisible(vis);
            ebnoLabel.setVisible(vis);
            ebnoTextField.setVisible(vis);
            berLabel.setVisible(vis);
            berTextField.setVisible(vis);
            structLabel.setVisible(!vis);
            structTextField.setVisible(!vis);
        }

        private void validateStruct() {
            // Sets OK's state directly from the structure name and leaves the array flags
            // unchanged.
            if (Util.isVarName(structTextField.getText().trim())) {
                okButton.setEnabled(true);
            }
            else {
                okButton.setEnabled(false);
            }
        }

        private void validateEbno() {
            // The stored flag lets the other array field's check, and any later switch back to
            // arrays mode, reuse this result.
            ebnoValidated = Util.isVarName(ebnoTextField.getText().trim());
            if (ebnoValidated && berValidated) {
                okButton.setEnabled(true);
            }
            else {
                okButton.setEnabled(false);
            }
        }

        private void validateBer() {
            berValidated = Util.isVarName(berTextField.getText().trim());
            if (ebnoValidated && berValidated) {
                okButton.setEnabled(true);
            }
            else {
                okButton.setEnabled(false);
            }
        }
    }
}
