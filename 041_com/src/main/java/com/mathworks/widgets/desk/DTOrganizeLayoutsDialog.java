/*
 * Shows a modal dialog that lists the user layouts held by a DTLayoutLibrary in a one-column
 * table, where the user can rename a layout inline or delete it. The table model is filled from
 * the library when the dialog is built, so table row i mirrors user layout i. Delete removes the
 * row and then the layout, looked up by name. Rename goes through CustomEditor, whose
 * stopCellEditing checks the new name and calls the library before the table accepts the edit.
 * Both commands can be reached from the side buttons, a right-click menu, the Delete key, or a
 * left click on the row that is already selected; valueChanged keeps the buttons in step with the
 * selection.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

// A dialog containing the layout listing with buttons to delete the selected
// layout or to rename it inline.
class DTOrganizeLayoutsDialog extends MJDialog implements ListSelectionListener {
    /**
     * Every change is read from or written to this library, and its user layout indices must stay
     * aligned with the table rows because stopCellEditing renames by row index.
     */
    private DTLayoutLibrary fLibrary;
    private Desktop fDesktop;
    private MJTable fLayoutList;
    private MJButton fRenameButton;
    private MJButton fDeleteButton;
    /**
     * A single editor is shared by the column, the rename paths and delete, which cancels any edit
     * in progress.
     */
    private CustomEditor fCellEditor;
    
    DTOrganizeLayoutsDialog(final DTLayoutLibrary library, final Desktop desktop, final Frame parent) {
        // The last argument, true, makes the dialog modal, so showing it blocks the caller until
        // it is disposed.
        super(parent, desktop.getString("title.OrganizeLayouts"), true);
        fDesktop = desktop;
        JComponent contentPane = (JComponent)getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        fLibrary = library;
        // One column with one row per user layout; the loop below fills in the names, and a
        // library with zero layouts gives an empty table.
        fLayoutList = new CustomTable(library.userLayoutCount(), 1);
        fCellEditor = new CustomEditor();
        TableModel model = fLayoutList.getModel();
        for(int i=0, max=library.userLayoutCount(); i<max; i++)
            model.setValueAt(library.getUserLayoutName(i), i ,0);
        // Let a right click select a row as well.
        fLayoutList.setRightSelectionEnabled(true);
        fLayoutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fLayoutList.setRowSelectionAllowed(true);
        fLayoutList.setTableHeader(null);
        fLayoutList.setShowGrid(false);
        fLayoutList.getColumnModel().getColumn(0).setCellRenderer(new CustomRenderer());
        fLayoutList.getColumnModel().getColumn(0).setCellEditor(fCellEditor);
        // Registering the dialog itself as listener keeps the Rename and Delete buttons enabled
        // only while a row is selected.
        fLayoutList.getSelectionModel().addListSelectionListener(this);
        fLayoutList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                int keyCode = ev.getKeyCode();
                switch (keyCode) {
	            case KeyEvent.VK_DELETE:
	                delete();
	                break;
	            // Escape closes the whole dialog even while focus is in the table.
	            case KeyEvent.VK_ESCAPE:
	                dispose();
	                break;
	            case KeyEvent.VK_TAB:
	                // Tab forward out of the table
	                fLayoutList.transferFocus();
	                //Prevent the table from handling the tab key itself
	                ev.consume();
	            }
            }
        });
        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two events is the trigger.
        fLayoutList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {
                if (ev.isPopupTrigger())
                    showContextMenu(ev);
            }
            public void mouseReleased(MouseEvent ev) {
                if (ev.isPopupTrigger())
                    showContextMenu(ev);
            }
            private void showContextMenu(MouseEvent ev) {
                MJPopupMenu contextMenu = new MJPopupMenu();
                JMenuItem item = new MJMenuItem(fDesktop.getString("button.Rename"));
                // The items are disabled rather than hidden when no row is selected; because right
                // selection is enabled, the clicked row is usually selected already.
                item.setEnabled(fLayoutList.getSelectedRow() != -1);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        rename();
                    }
                });
                contextMenu.add(item);
                item = new MJMenuItem(fDesktop.getString("button.Delete"));
                item.setEnabled(fLayoutList.getSelectedRow() != -1);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        delete();
                    }
                });
                contextMenu.add(item);
                contextMenu.show(ev.getComponent(), ev.getX(), ev.getY());
            }
        });

        Box listBox = Box.createVerticalBox();
        MJLabel label = new MJLabel(fDesktop.getString("title.SavedLayouts"));
        label.setAlignmentX(LEFT_ALIGNMENT);
        listBox.add(label);
        listBox.add(Box.createVerticalStrut(3));
        MJScrollPane tableSP = new MJScrollPane(fLayoutList);
        // Keep the scroll bars out of the keyboard focus traversal.
        tableSP.getHorizontalScrollBar().setFocusable(false);
        tableSP.getVerticalScrollBar().setFocusable(false);
        // Giving the viewport the table background makes the empty area below the last row look
        // like part of the list.
        tableSP.getViewport().setBackground(fLayoutList.getBackground());
        tableSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableSP.setAlignmentX(LEFT_ALIGNMENT);
        listBox.add(tableSP);
        contentPane.add(listBox, BorderLayout.CENTER);
        
        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 15));
        buttonPanel.add(Box.createVerticalGlue());
        fRenameButton = new MJButton(fDesktop.getString("button.Rename"));
        // Both buttons start disabled, since nothing is selected until valueChanged runs.
        fRenameButton.setEnabled(false);
        fRenameButton.setMaximumSize(new Dimension(1000, 1000)); // forces all the buttons to be the same size
        fRenameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                rename();
            }
        });
        buttonPanel.add(fRenameButton);
        buttonPanel.add(Box.createVerticalStrut(15));
        fDeleteButton = new MJButton(fDesktop.getString("button.Delete"));
        fDeleteButton.setEnabled(false);
        fDeleteButton.setMaximumSize(new Dimension(1000, 1000)); // forces all the buttons to be the same size
        fDeleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                delete();
            }
        });
        buttonPanel.add(fDeleteButton);
        buttonPanel.add(Box.createVerticalGlue());
        contentPane.add(buttonPanel, BorderLayout.WEST);

        MJPanel closePanel = new MJPanel();
        closePanel.setLayout(new BoxLayout(closePanel, BoxLayout.X_AXIS));
        closePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        closePanel.add(Box.createHorizontalGlue());
        MJButton button = new MJButton(fDesktop.getString("button.Close"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dispose();
            }
        });
        closePanel.add(button);
        contentPane.add(closePanel, BorderLayout.SOUTH);

        // pack asks CustomTable.getPreferredScrollableViewportSize for the list size, so the
        // dialog width follows the longest layout name.
        pack();
        setLocationRelativeTo(parent);
    }

    // Enable/disable the Rename/Delete buttons depending on whether a row is selected.
    public void valueChanged(ListSelectionEvent ev) {
        // With single selection the count is only 0 or 1.
        boolean enable = fLayoutList.getSelectedRowCount() > 0;
        fRenameButton.setEnabled(enable);
        fDeleteButton.setEnabled(enable);
    }


    /**
     * Cancelling first throws away any text still being typed, so a half-finished rename is never
     * checked or committed into a row that is about to go. With no selection, or when the user
     * answers No, nothing changes; on Yes the table row goes first, then the library entry by
     * name.
     */
    private void delete() {
        if (fLayoutList.isEditing())
            fCellEditor.cancelCellEditing();
        int row = fLayoutList.getSelectedRow();
        if (row == -1)
            return;
        
        // The name comes from the model, which already holds the new name after a successful
        // rename.
        String layout = (String)fLayoutList.getModel().getValueAt(row, 0);
        if (MJOptionPane.showConfirmDialog(this, MessageFormat.format(fDesktop.getString("message.ConfirmDelete"), new Object[] {layout}),
                                           fDesktop.getString("title.DeleteLayout"), JOptionPane.YES_NO_OPTION)
                    == JOptionPane.YES_OPTION) {
            ((DefaultTableModel)fLayoutList.getModel()).removeRow(row);
            fLibrary.removeUserLayout(layout);
        }
    }
    
    /**
     * editCellAt puts the text field into the selected row, and startCellEditing then focuses it
     * and selects the old name; nothing happens without a selection.
     */
    private void rename() {
        int row = fLayoutList.getSelectedRow();
        if (row != -1) {
            fLayoutList.editCellAt(row, 0);
            fCellEditor.startCellEditing();
        }
    }

    class CustomRenderer extends MJLabel implements TableCellRenderer {
        CustomRenderer() {
            // A label paints no background unless it is opaque, so without this the selection
            // colours set below would not show.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            Border border = null;
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            if (hasFocus) {
                // On a Mac a focused, selected row gets no dashed border and falls through to the
                // plain empty border below.
                if (PlatformInfo.isMacintosh()) {
                    // Horizontal padding is necessary to keep the left most letter from being clipped by the box border.                
                    if (!isSelected)
                        border = BorderFactory.createCompoundBorder(new DashedBorder(Color.white, Color.black), BorderFactory.createEmptyBorder(1, 3, 1, 3));
                } else {
                    border = BorderFactory.createCompoundBorder(new DashedBorder(SystemColor.textHighlight, new Color(247, 219, 148)), BorderFactory.createEmptyBorder(1, 3, 1, 3));
                }
            }
            if (border == null)
                border = BorderFactory.createEmptyBorder(2, 4, 2, 4);
            setBorder(border);
            // The model holds only layout name strings, so the cast holds.
            setText((String)value);
            return this;
        }
    }

    class CustomEditor extends DefaultCellEditor {
        MJTextField fTextField;
        /**
         * The editing row is saved so the deferred runnable can reselect it after the warning
         * dialog has closed.
         */
        int fEditRow;

        CustomEditor() {
            super(new MJTextField());
            fTextField = (MJTextField)getComponent();
            fTextField.setBorder(BorderFactory.createLineBorder(Color.black));
        }
        
        void startCellEditing() {
            fTextField.requestFocus();
            // Select the whole text so that typing replaces it.
            fTextField.selectAll();
        }
        
        /**
         * A name identical to the current one, case included, is accepted without checks.
         * Otherwise the other layouts are scanned ignoring case, and the first match shows a
         * warning and ends the loop. For example, with layouts "Default" and "Mine", renaming row
         * 1 to "default" is rejected, while "MINE" passes because row 1 itself is skipped and then
         * goes to renameUserLayout. If the library returns false, the invalid-name warning is
         * shown. On success super.stopCellEditing stores the value in the model; returning false
         * keeps the editor open.
         */
        public boolean stopCellEditing() {
            boolean result = true;
            fEditRow = fLayoutList.getEditingRow();
            String newValue = (String)getCellEditorValue();
            if (!fLibrary.getUserLayoutName(fEditRow).equals(newValue)) {
                for (int i=0, max=fLibrary.userLayoutCount(); i<max && result; i++) {
                    if (i != fEditRow && fLibrary.getUserLayoutName(i).equalsIgnoreCase(newValue)) {
                        String message = MessageFormat.format(fDesktop.getString("message.DuplicateLayout"),
                                                              new Object[] { newValue });
                        MJOptionPane.showMessageDialog(DTOrganizeLayoutsDialog.this, message,
                                                       fDesktop.getString("title.RenameLayout"), JOptionPane.WARNING_MESSAGE);
                        result = false;
                    }
                }
                if (result) {
                    result = fLibrary.renameUserLayout(fEditRow, newValue);
                    if (!result) {
                        String message = MessageFormat.format(fDesktop.getString("message.InvalidLayout"),
                                                              new Object[] { newValue });
                        MJOptionPane.showMessageDialog(DTOrganizeLayoutsDialog.this, message,
                                                       fDesktop.getString("title.RenameLayout"), JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
            if (result) {
                return super.stopCellEditing();
            }
            else {
                // Restore selection and focus on the edited row later, after the message dialog.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fLayoutList.getSelectionModel().setSelectionInterval(fEditRow, fEditRow);
                        fTextField.requestFocus();
                    }
                });
                return false;
            }
        }
    }

    // Single column table whose selected row is edited by clicking it again.
    class CustomTable extends MJTable {
        CustomTable(int numRows, int numColumns) {
            super(numRows, numColumns);
        }

        // A left mouse press on the already selected row starts editing it.
        protected void processMouseEvent(MouseEvent ev) {
            // Editing starts on the press itself, and the event is consumed and never handed to
            // super, so the table's default click handling cannot change the selection or start
            // its own editing.
            if (ev.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(ev)) {
                int row = rowAtPoint(ev.getPoint());
                // A press on any other row goes on to normal selection, so the first click selects
                // a row and a second click edits it.
                if (row != -1 && row == fLayoutList.getSelectedRow()) {
                    fLayoutList.editCellAt(row, 0);
                    fCellEditor.startCellEditing();
                    ev.consume();
                    return;
                }
            }
            super.processMouseEvent(ev);
        }

        /**
         * The width is the widest rendered name plus 2, at least 100, and capped at the screen
         * width minus 10. The height shows at most 20 rows: with a row height of 16, 35 layouts
         * give 320 and 3 layouts give 48.
         */
        public Dimension getPreferredScrollableViewportSize() {
            TableModel model = getModel();
            TableCellRenderer renderer = getCellRenderer(0, 0);
            int maxWidth = 100;
            for (int row = 0; row<getRowCount(); row++) {
                // Rendering as unselected and unfocused measures each name with the plain
                // empty-border padding.
                Component comp = renderer.getTableCellRendererComponent(this, model.getValueAt(row, 0),
                                                                        false, false, row, 0);
                int width = comp.getPreferredSize().width + 2; // 2 pixels reserved for padding
                if (width > maxWidth)
                    maxWidth = width;
            }
            int maxAllowed = WindowUtils.getScreenBounds().width - 10;
            if (maxWidth > maxAllowed)
                maxWidth = maxAllowed;
            int height = Math.min(getRowCount(), 20) * getRowHeight();
            return new Dimension(maxWidth, height);
        }
    }
}
