/*
 * Lets the user import bit error rate data from a workspace structure or a MAT-file and adds it to
 * the main frame's data viewer. The action centres a modal dialog on the frame. On OK, the dialog
 * asks MATLAB asynchronously to run bertool with an "import" request, passing the file path and
 * the trimmed structure name. matlabEvent then handles the reply, using the path and structName
 * fields that actionPerformed set. A successful import appends to the parameter list the action
 * shares with its caller and adds one row to the viewer; the other replies show an error or go to
 * the frame's duplicate handling.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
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

/**
 * This is the action class for the "Import..." menu item, invoked when
 * the user wants to import BER data from the workspace or a MAT-file.
 *
 */

class ImportAction extends MJAbstractAction {
    // Resource bundle.
    private ResourceBundle resources;
    // The (main) BERTool frame.
    private BERFrame frame;
    // "Import..." dialog.
    private ImportDialog importDialog;
    // List of parameter values entered or loaded by the user.
    private List paramsList;
    
    ImportAction(BERFrame frame,
            List paramsList,
            ResourceBundle resources,
            Dimension dim,
            FileExtensionFilter extfilter) {
        
        this.frame = frame;
        this.setParamsList(paramsList);
        // Resources must be assigned before the dialog is built, because the ImportDialog
        // constructor reads importAction.resources for its title and labels.
        this.resources = resources;
        importDialog = new ImportDialog(this,
                this.frame,
                dim,
                extfilter);
    }
    
    /**
     * Replaces the shared list reference, so later successful imports append to the new list
     * rather than the one passed to the constructor.
     */
    void setParamsList(List paramsList) {
        this.paramsList = paramsList;
    }
    
    /** Actions to do when the menu item is fired. */
    public void actionPerformed(ActionEvent e) {
        Dimension parentDim = frame.getSize();
        Point parentLoc = frame.getLocation();
        Dimension dialogDim = importDialog.getPreferredSize();
        // Centres the dialog on the frame using its preferred size. For example, a 800x600 frame
        // at (100,50) and a 300x150 dialog give x=(800-300)/2+100=350 and y=(600-150)/2+50=275.
        importDialog.setLocation((parentDim.width - dialogDim.width) / 2 + parentLoc.x,
                (parentDim.height - dialogDim.height) / 2 + parentLoc.y);
        importDialog.pack();
        // The dialog is modal, so this call blocks until actionPerformed hides it after OK or
        // Cancel.
        importDialog.show();
    }
    
    // To dispose of importDialog.
    void dispose() {
        // Besides disposing the dialog, any selection pending in its MAT-file chooser is
        // cancelled.
        importDialog.dispose();
        importDialog.cancelFileChooser();
    }
    
    // Implements the "Import from" dialog.
    static class ImportDialog extends MJDialog implements ActionListener, MatlabListener {
        // Combo box for choosing import source.
        private MJComboBox sourceComboBox;
        // Editor for variable/structure name.
        MJTextField structTextField;
        // Buttons at the bottom of the dialog.
        private MJButton okButton, cancelButton;
        // File chooser.
        private final MJFileChooser fileChooser;
        // Path of the MAT-file chosen by the user.
        private String path;
        // Variable/structure name.
        private String structName;
        
        // Parent "import" action.
        private final ImportAction importAction;
        
        // Constructs the dialog.
        ImportDialog(ImportAction importAction,
                BERFrame frame,
                Dimension unitDim,
                FileExtensionFilter extfilter) {
            
            // The title comes from the parent action's bundle, so importAction must be fully
            // constructed up to its resources field.
            super(frame, importAction.resources.getString("importDialog"));
            
            this.importAction = importAction;
            
            // The top panel.
            fileChooser = new MJFileChooser(MatlabPath.getCWD());
            MJLabel importLabel = new MJLabel(importAction.resources.getString("importFrom"));
            // Options: workspace or .mat file.
            sourceComboBox = new MJComboBox(new String[] {
                    importAction.resources.getString("export.workspaceStructure"),
                    importAction.resources.getString("export.matFile")});
            // The dialog listens to its own combo box so that changing the source can enable or
            // disable the name field.
            sourceComboBox.addActionListener(this);
            MJPanel topPanel = new MJPanel();
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
            topPanel.add(importLabel);
            topPanel.add(Box.createRigidArea(unitDim));
            topPanel.add(sourceComboBox);
            
            // The middle panel.
            MJLabel structLabel = new MJLabel(importAction.resources.getString("export.structure"));
            // The default name is already valid, so OK starts out enabled without a document
            // event.
            structTextField = new MJTextField("bers0");
            // The huge maximum width lets BoxLayout stretch the field horizontally, while capping
            // the height at its preferred value keeps it from growing vertically.
            structTextField.setMaximumSize(new Dimension(
                    2000,
                    structTextField.getPreferredSize().height));
            MJPanel middlePanel = new MJPanel();
            middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
            middlePanel.add(structLabel);
            middlePanel.add(Box.createRigidArea(unitDim));
            middlePanel.add(structTextField);
            
            // The bottom panel.
            // The "OK" button.
            okButton = new MJButton(importAction.resources.getString("button.ok"));
            okButton.addActionListener(this);
            // The "Cancel" button.
            cancelButton = new MJButton(importAction.resources.getString("button.cancel"));
            // Both buttons and the combo box share one actionPerformed, which tells them apart by
            // event source.
            cancelButton.addActionListener(this);
            // The bottom panel holding the two buttons.
            MJPanel bottomPanel = new MJPanel();
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
            bottomPanel.add(okButton);
            bottomPanel.add(Box.createRigidArea(unitDim));
            bottomPanel.add(cancelButton);
            
            // The panel for the entire dialog.
            MJPanel dialogPanel = new MJPanel();
            dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
            dialogPanel.add(topPanel);
            dialogPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            dialogPanel.add(Box.createVerticalGlue());
            dialogPanel.add(middlePanel);
            dialogPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            dialogPanel.add(Box.createVerticalGlue());
            dialogPanel.add(bottomPanel);
            // The 10-pixel empty border pads every side, matching the 10-pixel vertical gaps
            // between the three rows above.
            dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.getContentPane().add(dialogPanel);
            
            // Some additional properties for the dialog.
            setModal(true);
            // Pressing Enter triggers OK, which still respects the enabled state set by
            // validateVariable.
            getRootPane().setDefaultButton(okButton);
            
            // A file chooser for choosing MAT-files.
            fileChooser.setFileFilter(extfilter);
            fileChooser.setDialogTitle(importAction.resources.getString("chooseMatFile"));
            // The "OK" button becomes inactive if the variable/structure name is not
            // valid.
            structTextField.getDocument().addDocumentListener(
                    new DocumentListener() {
                        // Each insertion or removal rechecks the whole trimmed text. changedUpdate
                        // is left empty because it reports attribute changes rather than text
                        // edits.
                        public void insertUpdate(DocumentEvent e) {
                            validateVariable(structTextField.getText());
                        }
                        public void removeUpdate(DocumentEvent e) {
                            validateVariable(structTextField.getText());
                        }
                        public void changedUpdate(DocumentEvent e) {
                        }
                    });
        }
        
        // Event handling.
        public void actionPerformed(ActionEvent e) {
            // Any source other than the combo box or OK, in practice Cancel, falls to the final
            // branch and just hides the dialog.
            if (e.getSource().equals(sourceComboBox)) {
                // Enable/disable the entry for workspace structure name.
                if (sourceComboBox.getSelectedItem().equals(
                        importAction.resources.getString("export.workspaceStructure"))) {
                    structTextField.setEnabled(true);
                    structTextField.setEditable(true);
                    // Rechecking is needed here because the MAT-file branch forces OK on
                    // regardless of the name.
                    validateVariable(structTextField.getText());
                }
                else {
                    structTextField.setEnabled(false);
                    structTextField.setEditable(false);
                    // For a MAT-file source the name field is disabled and OK is enabled
                    // unconditionally. The name text is still sent with the import request.
                    okButton.setEnabled(true);
                }
            } else if (e.getSource().equals(okButton)) {
                // Imports the data.
                boolean isCancelled = false;
                
                // The selected item is compared with the localised label, so the label strings
                // must match the ones used to fill the combo box.
                if (sourceComboBox.getSelectedItem().equals(importAction.resources.getString("export.matFile"))) {
                    // Import from a MAT-file.
                    if (fileChooser.showOpenDialog(this) == MJFileChooser.APPROVE_OPTION) {
                        // The path is kept in a field so matlabEvent can include it in the file
                        // error message.
                        path = fileChooser.getSelectedFile().getPath();
                    }
                    else {
                        isCancelled = true;
                    }
                }
                
                // The call returns at once and matlabEvent receives the reply later. The 6 matches
                // the six result slots, indexes 0 to 5, that the success branch reads. For a
                // workspace import, path is still null at this point.
                if (!isCancelled) {
                    // Get the variable/structure name.
                    structName = structTextField.getText().trim();
                    // Asynchronously evaluate an importation statement.
                    Util.getMatlab().fevalConsoleOutput(
                            "bertool",
                            new Object[] {
                                "import",
                                    path,
                                    structName},
                                    6,
                                    this);
                }
                // The dialog is hidden whether the import started or the file chooser was
                // cancelled, which releases the modal show() call.
                setVisible(false);
            } else {
                setVisible(false);
            }
        }
        
        // Handles results by fevalConsoleOutput.
        public void matlabEvent(MatlabEvent event) {
            // Only a zero execution status is handled. On any other status nothing is shown, but
            // path is still cleared below.
            if (Matlab.getExecutionStatus(event.getStatus()) == 0) {
                // Slot 0 holds either a status word ("duplicate", "invalidStructure",
                // "invalidFile") or, on success, the parameter entry to store.
                Object result = ((Object[]) event.getResult())[0];
                
                if (result.equals("duplicate")) {
                    // Duplicates are passed on with the whole event, so the frame can read the
                    // result itself.
                    importAction.frame.duplicateParams(event);
                } else {
                    if (result.equals("invalidStructure")) {
                        MJOptionPane.showMessageDialog(importAction.frame,
                                structName + " " + Util.getResources().getString("error.importStructure"),
                                Util.getResources().getString("error"),
                                MJOptionPane.ERROR_MESSAGE);
                        // Reset status text.
                        if (!importAction.frame.getIsSimulating()) {
                            // The status bar is cleared only when no simulation is running, so
                            // simulation progress text is not overwritten.
                            importAction.frame.getStatusBar().setText(" ");
                        }
                    } else if (result.equals("invalidFile")) {
                        // Something wrong with the file.
                        BERFrame.setClosable(false);
                        // The frame is made not closable while this error dialog is open and is
                        // made closable again right after.
                        MJOptionPane.showMessageDialog(importAction.frame,
                                Util.getResources().getString("error.importFile") + path,
                                Util.getResources().getString("error"),
                                MJOptionPane.ERROR_MESSAGE);
                        BERFrame.setClosable(true);
                        // Reset status text.
                        if (!importAction.frame.getIsSimulating()) {
                            importAction.frame.getStatusBar().setText(" ");
                        }
                    } else {
                        // Proceed if everything is OK.
                        // Fill in the parameters entered.
                        importAction.paramsList.add(((Object[]) event.getResult())[0]);
                        // Update dataViewer according to the imported data.
                        Object[] imported = (Object[]) ((Object[]) event.getResult())[1];
                        // Slots 1 and 2 of the imported row arrive as logical arrays. Each is
                        // turned into a Boolean from its first element, while the other slots are
                        // passed through unchanged.
                        for (int i = 1; i < 3; i++) {
                            imported[i] = (((boolean[]) imported[i])[0]) ? Boolean.TRUE : Boolean.FALSE;
                        }
                        importAction.frame.getDataViewer().addDataView(imported);
                        // Result slot 2 is an array of two logical arrays. Its element 0 sets the
                        // confidence-level editability and element 1 the fit editability.
                        importAction.frame.getDataViewer().addConfLevelEditability
                                ((((boolean[]) ((Object[]) ((Object[]) event.getResult())[2])[0])[0]) ? Boolean.TRUE : Boolean.FALSE);
                        importAction.frame.getDataViewer().addFitEditability
                                ((((boolean[]) ((Object[]) ((Object[]) event.getResult())[2])[1])[0]) ? Boolean.TRUE : Boolean.FALSE);
                        // Slot 3 holds a numeric array whose first value is wrapped as the row's
                        // line entry.
                        importAction.frame.getDataViewer().addLine(new Double(((double[]) ((Object[]) event.getResult())[3])[0]));
                        double[] confLevelVect = (double[]) ((Object[]) event.getResult())[4];
                        // An empty confidence vector is passed as null rather than as an empty
                        // array. Slot 5 for the fit below is treated the same way.
                        importAction.frame.getDataViewer().addConfidenceInterval((confLevelVect.length > 0) ?
                                confLevelVect : null);
                        double[] fitVect = (double[]) ((Object[]) event.getResult())[5];
                        importAction.frame.getDataViewer().addFit(
                                (fitVect.length > 0) ?
                                        fitVect : null);
                        // Imported curves are exported by default.
                        importAction.frame.getDataViewer().addExportFlag(Boolean.TRUE);
                        // The size is read after the add above. For example, a list of 2 entries
                        // that grows to 3 passes 3.
                        importAction.frame.getDataViewer().fireRowInserted(importAction.paramsList.size());
                        if (importAction.frame.getDataViewer().getTable().getRowCount() <= 1) {
                            // When the table holds at most one row, row 0's selection is cleared
                            // after the insert.
                            importAction.frame.getDataViewer().getTable().removeRowSelectionInterval(0, 0);
                        }
                        // Reset status bar.
                        if (!importAction.frame.getIsSimulating()) {
                            importAction.frame.getStatusBar().setText(" ");
                        }
                    }
                }
            }
            // Clearing the path after every reply stops a later workspace import from reusing an
            // earlier file path, including in error messages.
            path = null;
        }
        
        // To cancel the file chooser.
        void cancelFileChooser() {
            // Lets ImportAction.dispose stop a file chooser that may still be open.
            fileChooser.cancelSelection();
        }
        
        // Checks if the variable/structure name is valid.
        final void validateVariable(String name) {
            // The name is trimmed before checking, matching the trim applied when the import is
            // sent, so surrounding spaces do not disable OK.
            if (Util.isVarName(name.trim())) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    }
}
