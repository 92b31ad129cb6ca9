/*
 * A modal dialog lists the user layouts held by a DTLayoutLibrary in a one-column table with no
 * header, and lets the user rename or delete them. Table rows are filled from the library by
 * index, so row i names library layout i, and the rename check relies on that match. Selecting a
 * row enables the Rename and Delete buttons. Renaming edits the cell in place through
 * CustomEditor, which rejects a name that matches another layout ignoring case, or that the
 * library refuses; the table only takes the new name after the library has renamed the layout.
 * Deleting asks for confirmation, then removes the row from the table model and the layout from
 * the library by name.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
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

//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
class DTOrganizeLayoutsDialog extends MJDialog implements ListSelectionListener
{
    /**
     * Source of the layout names; renames and deletions are applied to it directly, not only to
     * the table.
     */
    private DTLayoutLibrary fLibrary;
    private MJTable         fLayoutList;
    private MJButton        fRenameButton;
    private MJButton        fDeleteButton;
    /**
     * Shared by the column, the Rename button and the mouse handler, which call startCellEditing
     * on it after editCellAt to focus and select the text.
     */
    private CustomEditor    fCellEditor;

    //----------------------------------------------------------------------
    DTOrganizeLayoutsDialog(
        DTLayoutLibrary library,
        Frame           parent)
    {
        // The third argument makes the dialog modal.
        super(parent, Desktop.sRes.getString("title.OrganizeLayouts"), true);

        JComponent panel = (JComponent)getContentPane();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        fLibrary = library;

        // One row per user layout and a single name column; delete casts this table's model to
        // DefaultTableModel, so the model must stay of that type.
        fLayoutList = new CustomTable(library.userLayoutCount(), 1);

        // create the cell editor and its text field
        fCellEditor = new CustomEditor();

        // Copy each library name into the row of the same index, which is the index
        // stopCellEditing later passes back to the library.
        TableModel model = fLayoutList.getModel();
        for (int i = 0, count = library.userLayoutCount(); i < count; i++) {
            model.setValueAt(library.getUserLayoutName(i), i, 0);
        }
        fLayoutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fLayoutList.setRowSelectionAllowed(true);
        fLayoutList.setTableHeader(null);
        fLayoutList.setShowGrid(false);

        // assign the renderer and editor for the name of the layout
        fLayoutList.getColumnModel().getColumn(0).setCellRenderer(new CustomRenderer());
        // fCellEditor must already exist here, which is why it is created before the column setup.
        fLayoutList.getColumnModel().getColumn(0).setCellEditor(fCellEditor);

        fLayoutList.getSelectionModel().addListSelectionListener(this);

        // Delete removes the selected layout, Escape closes the dialog, and Tab moves focus out of
        // the table; consuming the Tab event keeps the table from also treating it as a move to
        // the next cell.
        fLayoutList.addKeyListener(new KeyAdapter() {
            public void keyPressed(
                KeyEvent ev)
            {
                int keyCode = ev.getKeyCode();
                if (keyCode == KeyEvent.VK_DELETE) {
                    delete();
                } else if (keyCode == KeyEvent.VK_ESCAPE) {
                    dispose();
                } else if (keyCode == KeyEvent.VK_TAB) {
                    fLayoutList.transferFocus();
                    ev.consume();
                }
            }
        });

        Box vbox = Box.createVerticalBox();
        MJLabel label = new MJLabel(Desktop.sRes.getString("title.SavedLayouts"));
        label.setAlignmentX(LEFT_ALIGNMENT);
        vbox.add(label);
        vbox.add(Box.createVerticalStrut(3));

        MJScrollPane scrollPane = new MJScrollPane(fLayoutList);
        // Scroll bars that cannot take focus let Tab go straight from the table to the buttons.
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        // Giving the viewport the table's background keeps the empty area below the last row the
        // same color as the rows.
        scrollPane.getViewport().setBackground(fLayoutList.getBackground());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setAlignmentX(LEFT_ALIGNMENT);
        vbox.add(scrollPane);

        panel.add(vbox, BorderLayout.CENTER);

        MJPanel box = new MJPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
        box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 15));

        box.add(Box.createVerticalGlue());

        fRenameButton = new MJButton(Desktop.sRes.getString("button.Rename"));
        fRenameButton.setEnabled(false);
        // A large maximum size lets the vertical BoxLayout stretch both buttons to the column
        // width, so they line up at one width.
        fRenameButton.setMaximumSize(new Dimension(1000,1000));

        fRenameButton.addActionListener(new ActionListener() {
            public void actionPerformed(
                ActionEvent ev)
            {
                // -1 means no row is selected; valueChanged disables the button then, so this only
                // guards the click.
                int row = fLayoutList.getSelectedRow();
                if (row != -1) {
                    fLayoutList.editCellAt(row, 0);
                    fCellEditor.startCellEditing();
                }
            }
        });

        box.add(fRenameButton);

        box.add(Box.createVerticalStrut(15));

        fDeleteButton = new MJButton(Desktop.sRes.getString("button.Delete"));
        fDeleteButton.setEnabled(false);
        fDeleteButton.setMaximumSize(new Dimension(1000,1000));

        fDeleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(
                ActionEvent ev)
            {
                delete();
            }
        });

        box.add(fDeleteButton);

        box.add(Box.createVerticalGlue());

        panel.add(box, BorderLayout.WEST);

        box = new MJPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
        box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));

        box.add(Box.createHorizontalGlue());

        MJButton button = new MJButton(Desktop.sRes.getString("button.Close"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(
                ActionEvent ev)
            {
                dispose();
            }
        });

        box.add(button);

        panel.add(box, BorderLayout.SOUTH);

        // Center the 300 by 240 dialog over the parent; for a parent at x = 100 that is 800 wide,
        // x = 100 + ((800 - 300) >> 1) = 350, and the dialog reaches left of the parent when the
        // parent is narrower than 300.
        int w = 300;
        int h = 240;
        setBounds(parent.getX() + ((parent.getWidth() - w) >> 1),
                  parent.getY() + ((parent.getHeight() - h) >> 1), w, h);
    }

    //----------------------------------------------------------------------
    public void valueChanged(
        ListSelectionEvent ev)
    {
        // Single selection mode means the count is 0 or 1, and both buttons follow it.
        boolean enabled = (fLayoutList.getSelectedRowCount() > 0);
        fRenameButton.setEnabled(enabled);
        fDeleteButton.setEnabled(enabled);
    }

    //----------------------------------------------------------------------
    private void delete()
    {
        // Cancel rather than stop, so a half-typed name is dropped without validation or warning
        // dialogs.
        if (fLayoutList.isEditing()) {
            fCellEditor.cancelCellEditing();
        }

        int row = fLayoutList.getSelectedRow();
        if (row == -1) {
            return;
        }

        // Read the name before removing the row, since the library entry is removed by this name
        // afterwards.
        String layoutName = (String)fLayoutList.getModel().getValueAt(row, 0);

        Object[] args = new Object[1];
        args[0] = layoutName;
        String message = MessageFormat.format(Desktop.sRes.
                                              getString("message.ConfirmDelete"), args);
        String title = Desktop.sRes.getString("title.DeleteLayout");

        if (MJOptionPane.showConfirmDialog
            (this, message, title, JOptionPane.YES_NO_OPTION) ==
            JOptionPane.YES_OPTION)
        {
            // remove row directly, safe since we are no longer editing
            ((DefaultTableModel)fLayoutList.getModel()).removeRow(row);
            
            // The library entry is removed by name, not by row index.
            fLibrary.removeUserLayout(layoutName);
        }
    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    class CustomTable extends MJTable
    {
        //------------------------------------------------------------------
        CustomTable(
            int numRows,
            int numCols)
        {
            super(numRows, numCols);
        }

        //------------------------------------------------------------------
        protected void processMouseEvent(
            MouseEvent ev)
        {
            // True when this press starts an edit; the press is then consumed and not passed to
            // the superclass, so the table's own selection and editing handling never sees it.
            boolean editing = false;

            // If the mouse is pressed on a row in which there is already a
            // selection, don't process the mouse event, just start editing.
            // This allows the user to (1) click to select a row, and (2)
            // click again to edit the text.
            if (ev.getID() == MouseEvent.MOUSE_PRESSED) {
                Point point = ev.getPoint();
                int row = rowAtPoint(point);
                if (row != -1) {
                    // Check if the current cell is already selected
                    if (row == fLayoutList.getSelectedRow()) {
                        fLayoutList.editCellAt(row, 0);
                        fCellEditor.startCellEditing();
                        editing = true;

                        ev.consume();
                    }
                }
            }

            if (!editing) {
                // All other events, and presses on an unselected row or below the last row, get
                // the normal table handling.
                super.processMouseEvent(ev);
            }
        }
    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    class CustomRenderer extends MJLabel
                         implements TableCellRenderer
    {
        //------------------------------------------------------------------
        CustomRenderer()
        {
            // One label instance paints every cell, so each call below resets background,
            // foreground, border and text; opacity lets the background color show.
            setOpaque(true);
        }

        //------------------------------------------------------------------
        public Component getTableCellRendererComponent(
            JTable  table,
            Object  value,
            boolean isSelected,
            boolean hasFocus,
            int     row,
            int     column)
        {
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else { 
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }

            // On Macintosh a focused cell gets a dashed border only when it is not selected;
            // elsewhere every focused cell gets one, with a different pair of colors.
            Border border = null;
            if (hasFocus) {
                if (PlatformInfo.isMacintosh()) {
                    if (! isSelected) {
                        border = BorderFactory.
                            createCompoundBorder(new DashedBorder(Color.white, Color.black),
                                                 BorderFactory.createEmptyBorder(1, 3, 1, 3));
                    }
                } else {
                    border = BorderFactory.
                        createCompoundBorder(new DashedBorder(SystemColor.textHighlight,
                                                              new Color(0xF7, 0xDB, 0x94)),
                                             BorderFactory.createEmptyBorder(1, 3, 1, 3));
                }
            }

            if (border == null) {
                // The unfocused padding is one pixel wider on each side than the inner padding
                // used with the dashed border.
                border = BorderFactory.createEmptyBorder(2, 4, 2, 4);
            }
            setBorder(border);

            // Cell values come from setValueAt with library names, so they are expected to be
            // strings.
            setText((String)value);

            return this;
        }
    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    class CustomEditor extends DefaultCellEditor
    {
        /**
         * The editor's own component, kept typed for the focus, selection and border calls.
         */
        MJTextField fTextField;
        /**
         * Kept in a field so the runnable posted from stopCellEditing can reselect the same row
         * later.
         */
        int         fEditRow;

        //------------------------------------------------------------------
        CustomEditor()
        {
            super(new MJTextField());
            fTextField = (MJTextField)getComponent();
            fTextField.setBorder(BorderFactory.createLineBorder(Color.black));
        }

        //------------------------------------------------------------------
        void startCellEditing()
        {
            // Focus and select the whole name so typing replaces it; callers run this after
            // editCellAt has installed the field in the table.
            fTextField.requestFocus();
            fTextField.selectAll();
        }

        //------------------------------------------------------------------
        public boolean stopCellEditing()
        {
            boolean ok = true;

            // The edited row doubles as the library index, through the constructor's row-by-row
            // fill.
            fEditRow = fLayoutList.getEditingRow();
            String name = (String)getCellEditorValue();
            // An unchanged name passes every check and is committed directly; the comparison is
            // case-sensitive, so changing only case, such as "Default" to "default", still runs
            // the checks below.
            if (! fLibrary.getUserLayoutName(fEditRow).equals(name)) {

                // make sure the entered name is not a duplicate

                for (int row = 0, count = fLibrary.userLayoutCount();
                     (row < count) && ok; row++)
                {
                    // Skipping the edited row lets a change of case through: "Default" to
                    // "default" clashes with no other row, so only renameUserLayout decides.
                    if (row == fEditRow) {
                        continue;
                    }
                    // The ok condition ends the loop at the first clash, so at most one warning is
                    // shown.
                    if (fLibrary.getUserLayoutName(row).equalsIgnoreCase(name)) {

                        Object[] args = new Object[1];
                        args[0] = name;
                        String message = MessageFormat.
                            format(Desktop.sRes.getString("message.DuplicateLayout"), args);
                        MJOptionPane.showMessageDialog
                            (DTOrganizeLayoutsDialog.this,
                             message,
                             Desktop.sRes.getString("title.RenameLayout"),
                             JOptionPane.WARNING_MESSAGE);

                        ok = false;
                    }
                }

                // make sure filename is valid

                if (ok) {
                    // The library both validates the name and performs the rename; false means it
                    // refused, and nothing is committed to the table.
                    ok = fLibrary.renameUserLayout(fEditRow, name);

                    if (! ok) {
                        Object[] args = new Object[1];
                        args[0] = name;
                        String message = MessageFormat.format(Desktop.sRes.
                                   getString("message.InvalidLayout"), args);
                        MJOptionPane.showMessageDialog
                            (DTOrganizeLayoutsDialog.this, message,
                                Desktop.sRes.getString("title.RenameLayout"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }

            // if name fails one of the tests above, force table to reselect the
            // row being edited

            if (! ok) {
                // Returning false keeps the editor open; posting the reselect and refocus lets
                // them run after the current event and the warning dialog have finished.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        fLayoutList.getSelectionModel().setSelectionInterval(fEditRow, fEditRow);
                        fTextField.requestFocus();
                    }
                });
                return false;
            }
            // Only now is the new name written into the table cell, after the library already
            // holds it.
            return super.stopCellEditing();
        }
    }
}
