/*
 * Shows a modal dialog with a table of entitlements (license number and label per row) from which
 * the user picks one. OK and Cancel both just hide the dialog, and because it is modal, a caller's
 * setVisible(true) returns at that point. The caller then calls getEntitlement. It gives null if
 * the user cancelled or closed the window, and otherwise the entitlement in the selected row. OK
 * stays disabled until a row has been selected, so OK cannot be pressed before a choice exists.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.util.ResolutionUtils;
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

/**
 * Dialog which allows the user to select an entitlement from a list if there are
 * multiple entitlements on the cluster head node.
 */
public class EntitlementSelectionDialog extends MJDialog
{
    private Entitlement[] fEntitlements;
    private TablePanel fTablePanel;
    /**
     * This flag is set by Cancel and by closing the window, and it is never reset. After either
     * one, getEntitlement returns null for the life of this dialog.
     */
    private boolean fUserCancelled = false;
    private JButton fOkButton; 

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
 
    /**
     * All three constructors differ only in the owner passed to MJDialog, and all build the same
     * content through createUI.
     */
    public EntitlementSelectionDialog(final Entitlement[] entitlements)
    {
        super();
        createUI(entitlements);
    }
    
    public EntitlementSelectionDialog(final JFrame parentFrame, final Entitlement[] entitlements)
    {
        super(parentFrame);
        createUI(entitlements);
    }

    public EntitlementSelectionDialog(final JDialog parentDialog, final Entitlement[] entitlements)
    {
        super(parentDialog);
        createUI(entitlements);
    }
    
    private void createUI( final Entitlement[] entitlements )
    {
        fEntitlements = entitlements;
        final MJLabel multipleLicenseLabel = new MJLabel( sRes.getString("EntitlementSelectionDialog.MultipleLicenseLabel"));
        final MJLabel selectLicenseLabel = new MJLabel( sRes.getString("EntitlementSelectionDialog.SelectLicenseLabel"));
        final MJLabel noteLabel = new MJLabel( sRes.getString("EntitlementSelectionDialog.NoteLabel"));
        // OK does not record anything. The choice is read later from the table's selection in
        // getEntitlement.
        fOkButton = new MJButton( new MJAbstractAction( sRes.getString( "EntitlementSelectionDialog.OkButton" )) {
                public void actionPerformed( final ActionEvent e ) {
                    EntitlementSelectionDialog.this.setVisible(false);
                }
            });
        fOkButton.setEnabled(false);
        final JButton cancelButton = new MJButton( new MJAbstractAction (
                sRes.getString( "EntitlementSelectionDialog.CancelButton" )) {
                public void actionPerformed( final ActionEvent e ) {
                    fUserCancelled = true;
                    EntitlementSelectionDialog.this.setVisible(false);
                }
            });
        
        fTablePanel = new TablePanel(new EntitlementsTableModel(entitlements),"LicenseSelection");
        fTablePanel.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged( final ListSelectionEvent e )
            {
                final ListSelectionModel model = (ListSelectionModel) e.getSource();
                // Clearing the selection returns early and leaves the OK button as it was.
                if (model.isSelectionEmpty()) {
                    return;
                }
                // Waits until the selection has settled, so dragging across rows enables OK once
                // at the end instead of on each step.
                if (!e.getValueIsAdjusting()) {
                    fOkButton.setEnabled(true);
                }
            }
        });
        fTablePanel.packColumn(0, ResolutionUtils.scaleSize(2));

        // Closing the window counts as cancelling, so getEntitlement returns null just as it does
        // after Cancel.
        addWindowListener( new WindowAdapter() {
            public void windowClosing(final WindowEvent we)
            {
                fUserCancelled = true;
                super.windowClosing(we);
            }
        } );
        
        final StyleGuidePanel panel = new StyleGuidePanel();
        panel.addLine(multipleLicenseLabel);
        panel.addLine(selectLicenseLabel);
        panel.addLine(fTablePanel, 8);
        panel.addLine(noteLabel);
        // The null entry leaves the first cell of the button row empty, ahead of OK and Cancel.
        panel.addLine(new JComponent[][]{{null,fOkButton,cancelButton}}, 0, 0);
        
        setContentPane(panel);
        // The size is given in raw pixels and, unlike the column padding above, is not scaled with
        // ResolutionUtils.
        setSize(375,325);
        setModal(true);
        // This centres the dialog over its owner, whichever constructor set it.
        setLocationRelativeTo(getParent());
        setTitle(sRes.getString("EntitlementSelectionDialog.Title"));
        fOkButton.setName("OKButton"); //For testing
        cancelButton.setName("CancelButton");   //For testing.
    }

    /**
     * Call this after the dialog has been hidden. The selected row is used as an index straight
     * into the same array the table model reads, so row i returns fEntitlements[i], and -1 (no
     * selection) gives null.
     */
    public Entitlement getEntitlement()
    {
        if (fUserCancelled) {
            return null;
        }
        
        final int selectedRow = fTablePanel.getSelectedRow();
        return selectedRow > -1 ? fEntitlements[selectedRow] : null;
    }

    private static final class EntitlementsTableModel extends AbstractTableModel
    {
        private final Entitlement[] fEntitlements;
        /**
         * There are two columns. Their indexes are matched one-to-one in getValueAt and
         * getColumnName.
         */
        private static final int NUM_COLUMNS = 2;
        private static final int LICENSE_NUMBER_COL = 0;
        private static final int LABEL_COL = 1;
        
        private EntitlementsTableModel(final Entitlement[] entitlements)
        {
            fEntitlements = entitlements;
        }
        
        public int getRowCount()
        {
            // One row per array element. An empty array gives an empty table, in which OK can
            // never be enabled.
            return fEntitlements.length;
        }

        public int getColumnCount()
        {
            return NUM_COLUMNS;
        }

        public Object getValueAt(final int rowIndex, final int columnIndex)
        {
            final Entitlement etl = fEntitlements[rowIndex];
            
            if(columnIndex == LICENSE_NUMBER_COL) {
                return etl.getLicenseNumber();
            } else if(columnIndex == LABEL_COL) {
                return etl.getLabel();
            } else {
                // An unknown column fails the assertion when assertions are enabled, and otherwise
                // yields null.
                assert false : "Unknown column index - " + columnIndex;
                return null;
            }
        }

        public String getColumnName(final int column)
        {
            if(column == LICENSE_NUMBER_COL) {
                return sRes.getString("EntitlementSelectionDialog.LicenseColumn");
            } else if(column == LABEL_COL) {
                return sRes.getString("EntitlementSelectionDialog.LabelColumn");
            } else {
                assert false : "Unknown column index - " + column;
                // For an unknown column, AbstractTableModel's default spreadsheet-style letter
                // name is returned.
                return super.getColumnName(column);
            }
        }
    }
}
