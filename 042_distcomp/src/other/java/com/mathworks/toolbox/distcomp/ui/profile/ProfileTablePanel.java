package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * A panel that displays the profile table.
 *
 */
final class ProfileTablePanel extends TablePanel {

    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    private static final String PROFILE_TABLE_QE_NAME = "ProfileTable";

    /**
     * Keeps table rows and the navigation selection in step in both directions and shows the
     * default profile marked.
     */
    ProfileTablePanel(final ProfileManager manager, final Selection<Profile> navigationPanelSelection) {

        // ProfileTableModel is the model for this table panel
        super(new ProfileTableModel(manager), PROFILE_TABLE_QE_NAME);

        // Manager events refresh the rows; the table model reads profiles live from the manager.
        manager.addPropertyChangeListener(this);

        // Make sure the selection in the navigation panel is the same as the table panel
        updateTableSelection(navigationPanelSelection.getSelection());

        // When the profile table is updated, update the selection model
        this.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Check for an empty Selection Model
                final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // An empty table selection is ignored, so clearing rows during a refresh leaves
                // the navigation selection as it is.
                if (lsm.isSelectionEmpty()) {
                    // Do nothing if the selection is empty.
                    return;
                }
                // If the value is not adjusting then update the selection
                if (!e.getValueIsAdjusting()) {
                    // Only the final event of a mouse drag updates the selection, not each
                    // intermediate row.
                    navigationPanelSelection.setSelection((Profile) getTableSelection());
                }
            }
        });

        // Listener for the selection to be able to sync with the table
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {

            public void selectionChanged(SelectionEvent<Profile> se) {
                // Make sure the profile table selection remains in sync with this new selection
                final Profile newSelection = se.getNewSelection();
                updateTableSelection(newSelection);
            }
        });

        setCustomRenderer(ProfileTableModel.NAME_COLUMN, new ProfileTableCellRenderer(manager));
        setCustomEditor(ProfileTableModel.NAME_COLUMN, new ProfileTableCellEditor());
    }

    /**
     * Updates to get the table selection to reflect the current state of the
     * navigation panel.
     *
     * @param newSelection Currently selected object in the navigation panel
     */
    private void updateTableSelection(final Object newSelection) {

        // Selection changes can arrive from manager threads, so the table is changed on the event
        // dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                // Set the selection of the profile table to the profile selection
                if (newSelection instanceof Profile) {
                    // If the profile is not in the table, the current row stays selected.
                    setTableSelection(newSelection);
                } else {
                    // Clear the profile table selection since no profile is selected
                    clearSelectedRow();
                }
            }
        });
    }

    /**
     * Refreshes the table when profiles are added, removed or renamed, when the
     * manager is initialized and when the default profile changes.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        // Renames and default changes alter only the rendered text, but still need a redraw.
        if (evt.getPropertyName().equals("ProfileRemoved") ||
            evt.getPropertyName().equals("ProfileRenamed") ||
            evt.getPropertyName().equals("Initialized") ||
            evt.getPropertyName().equals("DefaultProfileChanged")) {

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    updateTable();
                }
            });
        } else if (evt.getPropertyName().equals("ProfileAdded")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The table is refreshed first because the new profile's row does not exist
                    // until then.
                    updateTable();
                    updateTableSelection(evt.getNewValue());
                }
            });
        }
    }

    public Object getTableSelection() {
        int index = getSelectedRow();
        if (index == -1) {
            // For example, 3 rows with none selected gives index 2; an empty table gives -1.
            index = getRowCount() - 1;
        }

        // Without a selected row, fall back to the last row, or null for an empty table
        return (index == -1) ? null : getValueAt(index, ProfileTableModel.NAME_COLUMN);
    }

    /**
     * Set the current table selection to the row
     * @param obj Profile to select
     */
    public void setTableSelection(final Object obj) {
        // obj must be non-null, since equals is called on it; the first matching row is selected.
        for (int a = 0; a < getRowCount(); a++) {
            if (obj.equals(getValueAt(a, ProfileTableModel.NAME_COLUMN))) {
                setSelectedRow(a);
                return;
            }
        }
    }

    /**
     * Marks the default profile through the "ProfileManager.DefaultProfile" pattern with the name
     * as argument; other values keep the default text.
     */
    private static final class ProfileTableCellRenderer extends DefaultTableCellRenderer {

        private ProfileManager fProfileManager;
        /**
         * Cell renderer for table - marks the default cluster profile.
         * @param manager
         */
        private ProfileTableCellRenderer(final ProfileManager manager) {
            fProfileManager = manager;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // Render text accordingly only if the object is a profile
            final JLabel label = (JLabel) super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            if (value instanceof Profile) {

                String name = ((Profile) value).getName();

                // Calling equals on value rather than on the default profile works even when there
                // is no default profile.
                if (value.equals(fProfileManager.getDefaultProfile())) {
                    label.setText(MessageFormat.format(sRes.getString(
                            "ProfileManager.DefaultProfile"), name));
                }
                // Only title the default profile, otherwise set text to regular name
                else {
                    label.setText(name);
                }
            }
            return label;
        }
    }

    /**
     * Edits a profile name as plain text; committing the edit becomes a rename in
     * ProfileTableModel.setValueAt.
     */
    private static final class ProfileTableCellEditor extends DefaultCellEditor {

        /**
         * Cell editor for table. Allows users to edit cells. Uses the MJTextField editor.
         */
        private ProfileTableCellEditor() {

            super(new MJTextField());

            final JTextField textField = (JTextField) getComponent();
            // Focus listener
            textField.addFocusListener(new ClickAwayFocusListener(textField, new Runnable() {

                public void run() {
                    stopCellEditing();
                }
            }));
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table,
                final Object value, final boolean isSelected, final int row, final int column) {

            final Component c = super.getTableCellEditorComponent(table, value,
                    isSelected, row, column);

            // show the profile's name as the text to edit
            final JTextComponent textField = (JTextComponent) c;
            // The cell value is a Profile, so its name is shown rather than the superclass's text
            // for the value.
            textField.setText(((Profile) value).getName());
            // put a border so it is apparent that the cell is being edited
            textField.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.BLACK),
                    BorderFactory.createEmptyBorder(0,1,0,2)));

            // set the text selected for faster editing
            textField.selectAll();
            return c;
        }
    }

    /**
     * TableModel for the table being drawn. This has only one column - the name.
     */
    private static final class ProfileTableModel extends AbstractTableModel {

        private ProfileManager fProfileManager;
        private static final int NUM_COLUMN = 1;
        static final int NAME_COLUMN = 0;

        private ProfileTableModel(final ProfileManager fProfileManager) {
            this.fProfileManager = fProfileManager;
        }

        @Override
        public String getColumnName(final int column) {
            if (column == NAME_COLUMN) {
                return sRes.getString("ProfileManager.ProfileTable.ColumnName");
            } else {
                // Only column 0 exists; any other index fails when assertions are enabled and gets
                // an empty header otherwise.
                assert false : "Unknown column"; //NON-NLS
                return "";
            }
        }

        /**
         * The local profile cannot be edited
         */
        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            final Profile temp = fProfileManager.getProfiles().get(rowIndex);
            // The profile named "local" cannot be renamed.
            return !temp.getName().equals("local");
        }

        public int getRowCount() {
            return getNames().size();
        }

        public int getColumnCount() {
            return NUM_COLUMN;
        }

        public Object getValueAt(final int rowIndex, final int columnIndex) {
            return fProfileManager.getProfiles().get(rowIndex);
        }

        @Override
        public void setValueAt(final Object aValue, int rowIndex, int columnIndex) {
            // Rename the profile to the new name
            final String oldName = getNames().get(rowIndex);
            final String newName = (String) aValue;
            fProfileManager.renameProfile(oldName, newName);
        }

        private List<String> getNames() {
            // Builds a new list on every call, so row counts always follow the manager.
            return Arrays.asList(fProfileManager.getProfileNames());
        }
    }
}
