/*
 * Shows a modal dialog where the user picks one entitlement from a two-column table of license
 * number and label, built from the array passed to a constructor. The OK button starts disabled
 * and is enabled once a settled, non-empty row selection appears. OK only hides the dialog, while
 * Cancel and the window close button also set a cancelled flag before hiding it. Because the
 * dialog is modal, the caller's setVisible(true) returns after it is hidden, and the caller then
 * calls getEntitlement to map the selected row back into the same array.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.webservices.mls.model.Entitlement;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class EntitlementSelectionDialog extends MJDialog {

    /**
     * Shared with the table model, so table row i shows element i, and getEntitlement depends on
     * that to index this array directly.
     */
    private Entitlement[] fEntitlements;

    private TablePanel fTablePanel;
    
    /**
     * Set by Cancel and by closing the window, and never reset, so once it is true getEntitlement
     * returns null even if a row is still selected.
     */
    private boolean fUserCancelled = false;

    private JButton fOkButton;
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
                                "com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    
    public EntitlementSelectionDialog(Entitlement[] entitlements) {
        super();
        createUI(entitlements);
    }

    public EntitlementSelectionDialog(JFrame frame, Entitlement[] entitlements) {
        super(frame);
        createUI(entitlements);
    }

    public EntitlementSelectionDialog(JDialog dialog, Entitlement[] entitlements) {
        super(dialog);
        createUI(entitlements);
    }
    
    /**
     * Shared by all three constructors, which differ only in the owner passed to super.
     */
    private void createUI(Entitlement[] entitlements) {
        fEntitlements = entitlements;

        MJLabel selectLabel1 = new MJLabel(sRes.getString("EntitlementSelectionDialog.MultipleLicenseLabel"));
        MJLabel selectLabel2 = new MJLabel(sRes.getString("EntitlementSelectionDialog.SelectLicenseLabel"));
        MJLabel noteLabel = new MJLabel(sRes.getString("EntitlementSelectionDialog.NoteLabel"));

        fOkButton = new MJButton(new MJAbstractAction(sRes.getString("EntitlementSelectionDialog.OkButton")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        // Only the selection listener below turns this on, so OK cannot be pressed before a row
        // has been chosen.
        fOkButton.setEnabled(false);
        MJButton cancelButton = new MJButton(new MJAbstractAction(sRes.getString("EntitlementSelectionDialog.CancelButton")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fUserCancelled = true;
                setVisible(false);
            }
        });

        TableModel tableModel = new EntitlementsTableModel(fEntitlements);

        fTablePanel = new TablePanel(tableModel, "LicenseSelection");
        // Empty selections and intermediate adjusting events are ignored, and nothing here
        // disables the button again once a row has been chosen.
        fTablePanel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    return;
                } else {
                    if (!e.getValueIsAdjusting()) {
                        fOkButton.setEnabled(true);
                    }
                }
            }
        });
        // A title-bar close counts as a cancel, so a highlighted row is not returned as if OK had
        // been pressed.
        addWindowListener(new WindowAdapter() {
           @Override
           public void windowClosing(WindowEvent event) {
               fUserCancelled = true;
               super.windowClosing(event);
           }
        });

        StyleGuidePanel panel = new StyleGuidePanel();
        panel.addLine(selectLabel1);
        panel.addLine(selectLabel2);
        panel.addLine(fTablePanel, 8);
        panel.addLine(noteLabel);
        panel.addLine(new JComponent[][] {{null, fOkButton, cancelButton}}, 0, 0);
        setContentPane(panel);

        setSize(375, 325);
        // Modal, so a caller's setVisible(true) blocks until one of the actions above hides the
        // dialog.
        setModal(true);
        setLocationRelativeTo(getParent());
        setTitle(sRes.getString("EntitlementSelectionDialog.Title"));
        fOkButton.setName("OKButton");
        cancelButton.setName("CancelButton");
    }
  
    /**
     * Method that returns the user selected license
     * Returns null if user cancels out of the dialog
     */
    public Entitlement getEntitlement() {
       // For example, if the dialog was not cancelled and row 1 is selected, this returns
       // fEntitlements[1]; a negative row, meaning no selection, leaves the result null.
       Entitlement entitlement = null;
       if (fUserCancelled) {
           return entitlement;
       }
       int selectedRow = fTablePanel.getSelectedRow();       
       if (selectedRow > -1) {
           entitlement  = fEntitlements[selectedRow]; 
       }
       
       return entitlement;
    }

    /**
     * Read-only model with two fixed columns whose row count follows the entitlement array's
     * length.
     */
    private static final class EntitlementsTableModel extends AbstractTableModel {

        private final Entitlement[] fEntitlements;
        
        private static final int NUM_COLUMNS = 2;
        private static final int LICENSE_NUMBER_COL = 0;
        private static final int LABEL_COL = 1;
        
        private EntitlementsTableModel(Entitlement[] entitlements) {
            fEntitlements = entitlements;
        }
        
        @Override
        public int getRowCount() {
            return fEntitlements.length;
        }

        @Override
        public int getColumnCount() {
            return NUM_COLUMNS;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // A row outside the array's range throws here rather than returning null.
            Entitlement entitlement = fEntitlements[row];
            Object value = null;
            if (col == LICENSE_NUMBER_COL) {
                value = entitlement.getLicenseNumber();
            } else if (col == LABEL_COL) {
                value = entitlement.getLabel();
            } else {
                // With assertions disabled, an unknown column falls through and yields null.
                assert false : "Unknown column index - " + col;
            }
            return value;
        }
  
        @Override
        public String getColumnName(int col) {
            String name;
            if (col == LICENSE_NUMBER_COL) {
                name = sRes.getString("EntitlementSelectionDialog.LicenseColumn");
            } else if (col == LABEL_COL) {
                name = sRes.getString("EntitlementSelectionDialog.LabelColumn");
            } else {
                assert false : "Unknown column index - " + col;
                // Falls back to AbstractTableModel's spreadsheet-style name (A, B, C, …) when
                // assertions are disabled.
                name = super.getColumnName(col);
            }
            return name;
        }
    }
}
