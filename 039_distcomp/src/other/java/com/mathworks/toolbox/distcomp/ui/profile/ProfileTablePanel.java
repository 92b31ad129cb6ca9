/*
 * Shows the profiles held by a ProfileManager as a one-column table and keeps the table's selected
 * row in step with a shared Selection of profiles, in both directions. A finished, non-empty table
 * pick is written into that Selection, and every Selection change is copied back onto the table on
 * the event dispatch thread. The ProfileRemoved, ProfileRenamed, Initialized and
 * DefaultProfileChanged events from the manager call updateTable; ProfileAdded also selects the
 * new profile. The model reads its rows from the manager, and in-place renames go through
 * ProfileManager.renameProfile.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

final class ProfileTablePanel extends TablePanel {
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    private static final String PROFILE_TABLE_QE_NAME = "ProfileTable";

    ProfileTablePanel(final ProfileManager profileManager, final Selection<Profile> navigationPanelSelection) {
        super(new ProfileTableModel(profileManager), "ProfileTable");

        // The panel is its own listener; propertyChange below decides which manager events reach
        // the table.
        profileManager.addPropertyChangeListener(this);

        // Initial sync: a null or non-Profile value clears the row selection instead of selecting
        // a row.
        updateTableSelection(navigationPanelSelection.getSelection());

        this.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // An empty selection is not forwarded, because getTableSelection would turn it
                // into the last row and silently pick that profile.
                if ((((ListSelectionModel) e.getSource()).isSelectionEmpty())) {
                    return;
                }

                // Waiting until the selection stops adjusting means a mouse drag across rows
                // publishes only the final row.
                if (!e.getValueIsAdjusting()) {
                    navigationPanelSelection.setSelection((Profile) getTableSelection());
                }
            }
        });

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            @Override
            public void selectionChanged(SelectionEvent<Profile> e) {
                Profile newSelection = e.getNewSelection();
                // Runs through updateTableSelection, so the row is changed on the event dispatch
                // thread even when the Selection changes on another thread.
                updateTableSelection(newSelection);
            }
        });

        this.setCustomRenderer(ProfileTableModel.NAME_COLUMN, new ProfileTableCellRenderer(profileManager));
        this.setCustomEditor(ProfileTableModel.NAME_COLUMN, new ProfileTableCellEditor());
    }

    @Override
    protected int getLeftInset() {
        return 0;
    }

    @Override
    protected int getRightInset() {
        return 0;
    }

    /**
     * Takes Object because values come both from the Selection and from
     * PropertyChangeEvent.getNewValue; anything that is not a Profile clears the selection.
     */
    private void updateTableSelection(final Object newSelection) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (newSelection instanceof Profile) {
                    setTableSelection(newSelection);
                } else {
                    clearSelectedRow();
                }
            }
        });
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("ProfileRemoved") ||
                evt.getPropertyName().equals("ProfileRenamed") ||
                evt.getPropertyName().equals("Initialized") ||
                evt.getPropertyName().equals("DefaultProfileChanged")) {

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    updateTable();
                }
            });


        } else if (evt.getPropertyName().equals("ProfileAdded")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    updateTable();
                    // Selecting after updateTable means the row for the added profile has been
                    // loaded before setTableSelection searches for it.
                    updateTableSelection(evt.getNewValue());
                }
            });
        }
    }

    /**
     * With no row selected this falls back to the last row: with 3 rows and none selected it
     * returns the profile in row 2. An empty table gives -1 - 1, which is -1 again, so the result
     * is null.
     */
    public Object getTableSelection() {
        int selectedRow = getSelectedRow();
        if (selectedRow == -1) {
            selectedRow = getRowCount() - 1;
        }

        return (selectedRow == -1) ? null : getValueAt(selectedRow, 0);
    }

    /**
     * Linear search by equals over column 0. The first match is selected; with no match the
     * current selection is left as it is. The argument must be non-null, which
     * updateTableSelection ensures with its instanceof check.
     */
    public void setTableSelection(Object selection) {
        for (int row = 0; row < getRowCount(); ++row) {
            if (selection.equals(getValueAt(row, 0))) {
                setSelectedRow(row);
                return;
            }
        }
    }

    private static final class ProfileTableCellRenderer extends DefaultTableCellRenderer {
        private ProfileManager fProfileManager;

        private ProfileTableCellRenderer(ProfileManager profileManager) {
            fProfileManager = profileManager;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {

            // The cast holds because DefaultTableCellRenderer returns itself, and it is a JLabel.
            JLabel cellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value instanceof Profile) {
                String name = ((Profile) value).getName();
                // The default profile is shown with the resource pattern filled with its name as
                // argument {0}; other profiles show the plain name.
                if (value.equals(fProfileManager.getDefaultProfile())) {
                    cellRendererComponent.setText(MessageFormat.format(sRes.getString("ProfileManager.DefaultProfile"), name));
                } else {
                    cellRendererComponent.setText(name);
                }
            }

            return cellRendererComponent;
        }
    }

    private static final class ProfileTableCellEditor extends DefaultCellEditor {
        private ProfileTableCellEditor() {
            super(new MJTextField());

            // Stop editing if we lose focus (so that the editing value is committed)
            final JTextField component = (JTextField) this.getComponent();
            // Clicking away ends the edit through stopCellEditing, so the typed name is committed
            // to setValueAt instead of being lost.
            component.addFocusListener(new ClickAwayFocusListener(component, new Runnable() {
                @Override
                public void run() {
                    stopCellEditing();
                }
            }));
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                     Object object,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {

            // The cell value must be a Profile. Its name replaces the text that DefaultCellEditor
            // would otherwise take from the value's toString.
            Component editorComponent = super.getTableCellEditorComponent(table, object, isSelected, row, column);
            ((JTextComponent) editorComponent).setText(((Profile) object).getName());

            CompoundBorder border = BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.BLACK),
                    BorderFactory.createEmptyBorder(0, 1, 0, 2));

            ((JComponent) editorComponent).setBorder(border);
            ((JTextComponent) editorComponent).selectAll();

            return editorComponent;
        }
    }

    /**
     * Each row is an index into the manager's lists. getRowCount and setValueAt use
     * getProfileNames, while getValueAt and isCellEditable use getProfiles, so both lists must
     * have the same length and order.
     */
    private static final class ProfileTableModel extends AbstractTableModel {
        private ProfileManager fProfileManager;

        private static final int NUM_COLUMN = 1;
        static final int NAME_COLUMN = 0;

        private ProfileTableModel(ProfileManager profileManager) {
            fProfileManager = profileManager;
        }

        @Override
        public String getColumnName(int column) {
            if (column == NAME_COLUMN) {
                return sRes.getString("ProfileManager.ProfileTable.ColumnName");
            }

            // Any column but NAME_COLUMN fails here when assertions are enabled; otherwise the
            // header is an empty string.
            assert false : "Unknown column";
            return "";
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            Profile profile = fProfileManager.getProfiles().get(row);
            new ProfileInfo(fProfileManager, profile);
            // Factory profiles cannot be edited, so they can never be renamed from the table.
            return (profile != null) && !fProfileManager.isFactoryProfile(profile);
        }

        @Override
        public int getRowCount() {
            return getNames().size();
        }

        @Override
        public int getColumnCount() {
            return NUM_COLUMN;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return fProfileManager.getProfiles().get(row);
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // The old name is read by row before the rename; the editor is a text field, so the
            // new value arrives as a String.
            String oldName = getNames().get(row);
            String newName = (String) aValue;

            fProfileManager.renameProfile(oldName, newName);
        }

        private List<String> getNames() {
            return Arrays.asList(fProfileManager.getProfileNames());
        }
    }
}
