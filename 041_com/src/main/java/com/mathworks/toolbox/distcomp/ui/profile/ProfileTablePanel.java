/*
 * Shows the profiles of a ProfileManager, read through a FilteredProfileManager, as a one-column
 * table whose row selection is kept in step, in both directions, with a shared Selection<Profile>.
 * Manager property events trigger updateTable on the event dispatch thread, and the custom
 * renderer and editor show profile names, annotate the default profile and rename non-factory
 * profiles in place. Dragging a row exports that profile to a temporary .mlsettings file and
 * offers it as a file list. Dropping files imports profiles from each file. A per-table
 * ProfileDragSource token travels with each drag so that a table rejects drops it started itself.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.widget.LightBoxGlassPane;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

final class ProfileTablePanel extends TablePanel {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    private static final String PROFILE_TABLE_QE_NAME = "ProfileTable";

    /**
     * Its representation class is ProfileDragSource, so data in this flavor is the identity token
     * of the table that started the drag, not profile content.
     */
    private static final DataFlavor PROFILE_DATA_FLAVOR = new DataFlavor(ProfileDragSource.class, null);

    /**
     * Construct {@code ProfileTablePanel} to display an editable table view
     * of {@code Profile} objects.  Inital selection and creation of edited
     * profiles are controlled by the relevant {@code Selection} and
     * {@code ProfileManager} objects.
     *
     * @param profileManager {@code ProfileManager}
     * @param navigationPanelSelection {@code Corresponding Profile Selection}
     */
    ProfileTablePanel(final ProfileManager profileManager, final Selection<Profile> navigationPanelSelection) {
        super(new ProfileTableModel(profileManager), PROFILE_TABLE_QE_NAME);

        // Listen for when the profile array list changes
        profileManager.addPropertyChangeListener(this);

        // Matches the table to whatever the navigation pane already selected before any listeners
        // are attached, and clears the row selection if that is null.
        updateTableSelection(navigationPanelSelection.getSelection());

        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // An empty selection is ignored so the navigation selection keeps its last
                // profile. Only settled changes, not those still adjusting during a mouse drag,
                // are pushed to the navigation selection.
                if (lsm.isSelectionEmpty()) {
                    // If selection becomes empty, leave selection the same
                    return;
                } else {
                    // Propagate the settled table selection to the navigation selection.
                    if (!e.getValueIsAdjusting()) {
                        // getTableSelection returns the Profile object held in the name column, so
                        // the cast holds for any non-empty table.
                        navigationPanelSelection.setSelection((Profile) getTableSelection());
                    }
                }
            }
        });

        // listen to the navigation pane selection
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> event) {
                final Profile newSelection = event.getNewSelection();
                // Keeps the table following selections made elsewhere. setSelectedRow then fires
                // the list listener above, which passes the same profile back to
                // navigationPanelSelection.
                updateTableSelection(newSelection);
            }
        });
        // Column 0 is ProfileTableModel.NAME_COLUMN, the table's only column.
        setCustomRenderer(0, new ProfileTableCellRenderer(profileManager));
        setCustomEditor(0, new ProfileTableCellEditor());

        setupDragAndDrop(profileManager);
    }

    private void setupDragAndDrop(final ProfileManager profileManager) {
        // The random UUID makes the ID unique to each panel instance, so two panels of this class
        // get distinct drag sources.
        final String dragSourceID =
                        ProfileTablePanel.this.getClass().getName() + ":" + UUID.randomUUID();
        final ProfileDragSource source = new ProfileDragSource(dragSourceID);

        final JTable table = getTable();
        table.setFillsViewportHeight(true);
        table.setDragEnabled(true);
        // Rows are the drop target, but canImport hides the insertion indicator because dropped
        // files are imported rather than inserted at a position.
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setTransferHandler(new ProfileTransferHandler(source, profileManager));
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
      * If there is a profile selected in the navigation pane, highlight the
      * corresponding cell in the table. If not, do not highlight any cell.
      * 
      * @param newSelection
      */
    private void updateTableSelection(final Profile newSelection) {
        // Both the constructor and the selection listener route through here. The work is handed
        // to runOnEventDispatchThread, and a null profile clears the highlighted row.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (newSelection == null) {
                    clearSelectedRow();
                } else {
                    setTableSelection(newSelection);
                }
            }
        });
    }

    /**
     * Only these five manager events rebuild the table. Any other property name is ignored.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        // Listen for when specific profiles change
        if (evt.getPropertyName().equals("ProfileAdded")
               || evt.getPropertyName().equals("ProfileRemoved")
               || evt.getPropertyName().equals("ProfileRenamed")
               || evt.getPropertyName().equals("Initialized")
               || evt.getPropertyName().equals("DefaultProfileChanged")) {
            // Update pane whenever the profiles have changed
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    updateTable();
                }
            });
        }
    }

    /**
      * Get the current selection
     * 
     * @return the current selection
      */
    public Object getTableSelection() {
        // With no row selected, the last row is used instead. For example, with three rows and
        // none selected, row 2 is returned. With an empty table, getRowCount() - 1 is -1, so null
        // is returned.
        int selectedRow = this.getSelectedRow();
        if (selectedRow == -1) {
            selectedRow = getRowCount() - 1;
        }

        return selectedRow == -1 ? null : getValueAt(selectedRow, ProfileTableModel.NAME_COLUMN);
    }

    /**
     * Set the current selection
     * 
     * @param value
     */
    public void setTableSelection(final Object value) {
        // Scans the rows in order and compares each row's Profile with equals. The first match is
        // selected, and no match leaves the current selection unchanged. value must be non-null.
        for (int i = 0; i < getRowCount(); i++) {
            if (value.equals(getValueAt(i, ProfileTableModel.NAME_COLUMN))) {
                setSelectedRow(i);
                break;
            }
        }
    }

    /**
     * A table model for handling cluster profile data.
     */
    private static final class ProfileTableModel extends AbstractTableModel {
        /**
         * All row data is read through this wrapper rather than the raw manager passed in.
         */
        private FilteredProfileManager fProfileManager;
        private static final int NUM_COLUMN = 1;
        static final int NAME_COLUMN = 0;

        private ProfileTableModel(final ProfileManager profileManager) {
            fProfileManager = new FilteredProfileManager(profileManager);
        }

        @Override
        public String getColumnName(final int column) {
            if (column == NAME_COLUMN) {
                return sRes.getString("ProfileManager.ProfileTable.ColumnName");
            }
            assert false : "Unknown column";
            return "";
        }

        @Override
        public boolean isCellEditable(final int rowIndex, final int colIndex) {
            // Factory profiles cannot be renamed. rowIndex indexes the same getProfiles() list
            // that getValueAt reads.
            final Profile profile = this.fProfileManager.getProfiles().get(rowIndex);
            return profile != null && !fProfileManager.isFactoryProfile(profile);
        }

        @Override
        public int getRowCount() {
            // The row count comes from getProfileNames while cell values come from getProfiles, so
            // the model relies on both listing the same profiles in the same order.
            return getNames().size();
        }

        @Override
        public int getColumnCount() {
            return NUM_COLUMN;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // columnIndex is ignored because the model has a single column.
            return this.fProfileManager.getProfiles().get(rowIndex);
        }

        @Override
        public void setValueAt(final Object value, final int row, final int col) {
            // value is the String typed into the editor. The old name is looked up by row and the
            // rename is delegated to the manager. Nothing is refreshed here; propertyChange calls
            // updateTable when a ProfileRenamed event arrives.
            final String oldName = getNames().get(row);
            final String newName = (String) value;
            this.fProfileManager.renameProfile(oldName, newName);
        }

        private List<String> getNames() {
            // Built afresh from the manager's array on every call, so it always reflects the
            // current profile list.
            return Arrays.asList(fProfileManager.getProfileNames());
        }
    }

    /**
     * A cell renderer that decorates the name of the default profile to
     * indicate that is the default while rendering the table.
     */
    private static final class ProfileTableCellRenderer extends DefaultTableCellRenderer {
        private FilteredProfileManager fProfileManager;

        private ProfileTableCellRenderer(final ProfileManager profileManager) {
            fProfileManager = new FilteredProfileManager(profileManager);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus,
                                                       final int row,
                                                       final int column) {
            final JLabel renderComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof Profile) {
                final String name = ((Profile) value).getName();
                // The resource pattern receives the profile name as its single argument, so only
                // the default profile's row gets the annotated text.
                if (value.equals(fProfileManager.getDefaultProfile())) {
                    renderComponent.setText(MessageFormat.format(sRes.getString("ProfileManager.DefaultProfile"), name));
                } else {
                    renderComponent.setText(name);
                }
            }

            return renderComponent;
        }
    }

    private static final class ProfileTableCellEditor extends DefaultCellEditor {

        private ProfileTableCellEditor() {
            // The editor component is an MJTextField. Its ClickAwayFocusListener runs
            // stopCellEditing, which commits the typed name through setValueAt.
            super(new MJTextField());
            final JTextField tf = (JTextField) this.getComponent();
            tf.addFocusListener(new ClickAwayFocusListener(tf, new Runnable() {
                public void run() {
                    stopCellEditing();
                }
            }));
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column) {
            final Component editorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            ((JTextComponent) editorComponent).setText(((Profile) value).getName());
            // A black outline with 1 pixel of left and 2 pixels of right padding marks the cell as
            // being edited. selectAll below makes typing replace the whole old name.
            final CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                                                                             BorderFactory.createEmptyBorder(0, 1, 0, 2));
            ((JComponent) editorComponent).setBorder(border);
            ((JTextComponent) editorComponent).selectAll();
            return editorComponent;
        }
    }

    /**
     * Carried in every drag started from a table, so that the receiving handler can tell whether
     * the drag came from its own table.
     */
    private static final class ProfileDragSource implements Serializable {
        private static final long serialVersionUID = -441362399287619093L;

        private final String fTableID;

        ProfileDragSource(final String tableID) {
            fTableID = tableID;
        }

        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof ProfileDragSource)) {
                return false;
            }

            // Equality depends only on the ID string, so any instance holding the same ID compares
            // equal to the original. hashCode below uses the same field.
            return ((ProfileDragSource) o).fTableID.equals(fTableID);
        }

        public int hashCode() {
            return fTableID.hashCode();
        }
    }

    private class ProfileTransferHandler extends TransferHandler {
        private final ProfileDragSource fSource;
        private final ProfileManager fProfileManager;

        public ProfileTransferHandler(final ProfileDragSource source, final ProfileManager profileManager) {
            fSource = source;
            fProfileManager = profileManager;
        }

        @Override
        public boolean canImport(final TransferSupport support) {
            // Suppresses the row insertion line that DropMode.INSERT_ROWS would otherwise draw.
            if (support.isDrop()) {
                support.setShowDropLocation(false);
            }

            final Window w = SwingUtilities.windowForComponent(ProfileTablePanel.this);

            if (w instanceof RootPaneContainer) {
                final Component comp = ((RootPaneContainer) w).getGlassPane();

                // A visible LightBoxGlassPane on the owning window means the model is locked, so
                // every drop is refused while it is shown.
                if (comp instanceof LightBoxGlassPane && comp.isVisible()) {
                    // The model is locked. Reject drop.
                    return false;
                }
            }

            if (support.isDataFlavorSupported(PROFILE_DATA_FLAVOR)) {
                try {
                    final Object o = support.getTransferable().getTransferData(PROFILE_DATA_FLAVOR);
                    // A drag started in this table carries this table's own fSource, so dropping
                    // it back here is refused.
                    if (fSource.equals(o)) {
                        // Reject drops that originate from this table.
                        return false;
                    }
                } catch (final Exception e) {
                    // If the token cannot be read, the drop is accepted at once and the file-list
                    // check below is skipped.
                    return true;
                }
            }

            // Otherwise a drop is accepted only if one of its flavors is a Java file list, so
            // drags from other profile tables still import through their file.
            final DataFlavor[] flavors = support.getDataFlavors();
            for (final DataFlavor flavor : flavors) {
                if (flavor.isFlavorJavaFileListType()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean importData(final TransferSupport support) {
            // Re-checks the same conditions at drop time, so a lock shown between drag-over and
            // drop still blocks the import.
            if (!canImport(support)) {
                return false;
            }

            final Transferable transferable = support.getTransferable();
            final List<?> files;
            try {
                files = (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            } catch (final UnsupportedFlavorException | IOException e) {
                return false;
            }

            // Each dropped file is passed by absolute path to importAllProfiles. The method
            // returns true once every file has been handed over.
            for (final Object f : files) {
                final File file = (File) f;
                fProfileManager.importAllProfiles(file.getAbsolutePath());
            }

            return true;
        }

        @Override
        protected Transferable createTransferable(final JComponent c) {
            // With no row selected, getTableSelection falls back to the last row, so that profile
            // is the one dragged.
            final Object selection = getTableSelection();

            if (!(selection instanceof Profile)) {
                return null;
            }

            // A profile that is not exportable yields no transferable, so no drag starts.
            if (!((Profile) selection).getIsExportable()) {
                return null;
            }

            final String name = ((Profile) selection).getName();
            final String fileName = name + ".mlsettings";
            String tempDir;
            try {
                // The profile name is used as the temporary directory's prefix. A profile named
                // "local", for example, is written to local.mlsettings inside a new temporary
                // directory whose name starts with "local". The export runs here at drag start,
                // before any drop target is known.
                final Path temp = Files.createTempDirectory(name);
                tempDir = temp.toString();
            } catch (final IOException e) {
                return null;
            }
            final File file = new File(tempDir, fileName);

            fProfileManager.exportProfile(name, file.getAbsolutePath());

            // Offers two flavors: a one-element file list pointing at the exported file, for
            // external targets and other tables, and this table's drag-source token, so canImport
            // can recognise a drop back onto the same table.
            return new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { DataFlavor.javaFileListFlavor, PROFILE_DATA_FLAVOR };
                }

                public boolean isDataFlavorSupported(final DataFlavor flavor) {
                    return flavor.equals(DataFlavor.javaFileListFlavor) || flavor.equals(PROFILE_DATA_FLAVOR);
                }

                public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                    if (!isDataFlavorSupported(flavor)) {
                        throw new UnsupportedFlavorException(flavor);
                    }

                    if (flavor.isFlavorJavaFileListType()) {
                        return Arrays.asList(file);
                    }

                    return fSource;
                }
            };
        }

        @Override
        public int getSourceActions(final JComponent c) {
            // Both copy and move are allowed; nothing is removed from the table after a drag.
            return COPY_OR_MOVE;
        }
    }
}
