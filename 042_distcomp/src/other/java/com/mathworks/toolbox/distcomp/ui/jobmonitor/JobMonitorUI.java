/*
 * Builds a Swing panel for watching jobs. It has a profile selector, a checkbox for showing jobs
 * from all users, a sortable job table with an overlay message, and an update panel.
 * JobMonitorModel holds the job lists and performs every job action. Its property-change events
 * push row lists into JobMonitorTableModel or raise error dialogs and overlay text. Its
 * update-start, finish and cancel events set a shared busy flag and recompute which right-click
 * items are enabled, always on the event thread. The popup menu is rebuilt on each right-click
 * from a fixed set of menu items, chosen by how many rows are selected and by the job type.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapper;
import com.jidesoft.swing.DefaultOverlayable;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdatePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileSelector;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel laid out through StyleGuidePanel.addLine. Every job action from the popup menu or the
 * Delete key is forwarded to fJobMonitorModel with the selected row models.
 */
public final class JobMonitorUI extends StyleGuidePanel {

    /**
     * Name that links the Delete keystroke in the table's input map to fDeleteAction in its action
     * map.
     */
    private static final String DELETE_ACTION_KEY = "delete";

    // Resource bundle for externalized strings
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui"); //$NON-NLS-1$

    /**
     * Source of both row lists (own jobs and all users' jobs) and the target of every job action.
     * It is created first in the constructor because the profile section reads its profile
     * selection.
     */
    private JobMonitorModel fJobMonitorModel;
    private ProfileSelector fProfileSelector;
    private JLabel fSelectProfileLabel;
    private JCheckBox fShowJobsFromAllUsers;

    private MJMultilineLabel fErrorMessageLabel;
    private DefaultOverlayable fOverlayTableScrollPane;
    /**
     * Its view row indices differ from fJobMonitorTableModel's indices once sorted, so every
     * lookup goes through getActualRowAt or getSortedRowAt.
     */
    private SortableTable fJobsTable;
    private JobMonitorTableModel fJobMonitorTableModel;
    private UpdatePanel fUpdatePanel;

    private JMenuItem fCancelJobMenuItem;
    private JMenuItem fDeleteJobMenuItem;
    private MJAbstractAction fDeleteAction;
    private JMenuItem fShowJobDetailsMenuItem;
    private JMenuItem fShowErrorMessageMenuItem;
    private JMenuItem fShowDiaryMenuItem;
    private JMenuItem fCloseMatlabPoolMenuItem;
    private JMenuItem fFetchOutputsMenuItem;
    private JMenuItem fLoadVariableMenuItem;

    /**
     * Written by the popup's setVisible override and read by the table's prepareRenderer, so cell
     * tooltips are cleared while a menu is open.
     */
    private boolean fPopupMenuVisible = false;
    /**
     * Set from update callbacks that may arrive off the event thread and read by the menu-enabling
     * methods on the event thread. When true, every right-click item is disabled.
     */
    private AtomicBoolean fIsUpdating = new AtomicBoolean(false);

    /**
     * Shows every column that ColumnInfo defines.
     */
    public JobMonitorUI(ProfileManager profileManager) {
        this(profileManager, ColumnInfo.values());
    }

    /**
     * Order matters: the model must exist before the profile section reads its selection, the
     * table section must create fOverlayTableScrollPane and the menu items before addLine and
     * setName use them, and listeners are added only once every target component exists.
     */
    public JobMonitorUI(ProfileManager profileManager, ColumnInfo[] columnInfos) {
        super();
        fJobMonitorModel = new JobMonitorModel();
        createSelectProfileSection(profileManager);
        createJobsTableSection(columnInfos);
        createUpdatePanelSection();
        addLine(new JComponent[][] { { fSelectProfileLabel,
                                       fProfileSelector.getComponent(),
                                       fShowJobsFromAllUsers } },
                0,
                1);
        addLine(fOverlayTableScrollPane, 8);
        addLine(fUpdatePanel.getComponent());
        // Added after createUpdatePanelSection, so fUpdatePanel is registered as an update
        // listener before this panel's own listener.
        addListeners();

        // set names for all controls
        fShowJobsFromAllUsers.setName("ShowAllUserJobsCheckbox");
        fJobsTable.setName("JobsTable");
        fCancelJobMenuItem.setName("CancelJobMenuItem");
        fDeleteJobMenuItem.setName("DeleteJobMenuItem");
        fShowJobDetailsMenuItem.setName("ShowJobDetailsMenuItem");
        fShowErrorMessageMenuItem.setName("ShowErrorMessageMenuItem");
        fErrorMessageLabel.setName("JobsTableErrorMessage");
        fShowDiaryMenuItem.setName("ShowDiaryMenuItem");
        fCloseMatlabPoolMenuItem.setName("CloseMatlabPoolMenuItem");
        fFetchOutputsMenuItem.setName("FetchOutputsMenuItem");
        fLoadVariableMenuItem.setName("LoadVariableMenuItem");

        this.setName("JobMonitorUI");
    }

    /**
     * Routes model events into doPropertyChange and the update callbacks into the doUpdate
     * methods. The callbacks may come from any thread, and those methods move UI work to the event
     * thread.
     */
    private void addListeners() {
        fJobMonitorModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                doPropertyChange(event);
            }
        });
        fJobMonitorModel.addUpdateChangeListener(new UpdateChangeListener() {
            @Override
            public void updateStarted() {
                doUpdateStarted();
            }

            @Override
            public void updateFinished() {
                doUpdateFinished();
            }

            @Override
            public void updateCanceled() {
                doUpdateCanceled();
            }
        });
    }

    private void createSelectProfileSection(ProfileManager profileManager) {
        // The selector is built on the model's own profile selection object, so a profile chosen
        // here is seen by the model.
        fProfileSelector = new ProfileSelector(profileManager, fJobMonitorModel.getProfileSelection());
        fShowJobsFromAllUsers = new MJCheckBox(sRes.getString("jobmonitor.showall.checkbox")); //$NON-NLS-1$
        // The checkbox only tells the model; the table is refilled when the model fires
        // ShowJobsFromAllUserChanged, which also resets the checkbox to the model's value.
        fShowJobsFromAllUsers.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                fJobMonitorModel.setShowJobsFromAllUser(fShowJobsFromAllUsers.isSelected());
            }
        });

        fSelectProfileLabel = new MJLabel(sRes.getString("jobmonitor.selectprofile.label")); //$NON-NLS-1$
    }

    private void createUpdatePanelSection() {
        // The update panel runs this Runnable to trigger fJobMonitorModel.update(), starting at a
        // five-minute auto-update interval. It is registered as an update listener so it sees each
        // start, finish and cancel.
        fUpdatePanel = new UpdatePanel(new Runnable() {
            public void run() {
                fJobMonitorModel.update();
            }
        }, UpdatePanel.UpdateFrequency.UPDATE_EVERY_5MIN);
        fJobMonitorModel.addUpdateChangeListener(fUpdatePanel);
    }

    private void createJobsTableSection(ColumnInfo[] columnInfos) {
        fJobMonitorTableModel = new JobMonitorTableModel();
        // Anonymous subclass that puts the same task-count tooltip on every cell of a row, taken
        // from that row's STATE and ID columns.
        fJobsTable = new SortableTable(fJobMonitorTableModel) {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component cellComponent = super.prepareRenderer(renderer, row, col);
                // -1 is skipped, so only real rows get a tooltip.
                if (row != -1) {
                    // Add the tool tip
                    int actualRow = fJobsTable.getActualRowAt(row);
                    // The STATE column is expected to hold a JobStateModel. The tooltip formats
                    // the job ID with the finished-ok, finished-with-error, running and pending
                    // task counts, in that order.
                    JobStateModel status = (JobStateModel) fJobMonitorTableModel.getValueAt(actualRow, ColumnInfo.STATE.getColumnIndex());
                    String tooltip = MessageFormat.format(sRes.getString("jobmonitor.statuscolumn.tooltip"), //$NON-NLS-1$
                                                          fJobMonitorTableModel.getValueAt(actualRow, ColumnInfo.ID.getColumnIndex()),
                                                          status.getFinishedTasksNoError(),
                                                          status.getFinishedTasksWithError(),
                                                          status.getRunningTasks(),
                                                          status.getPendingTasks());

                    if (cellComponent instanceof JComponent && !fPopupMenuVisible) {
                        ((JComponent) cellComponent).setToolTipText(tooltip);
                    } else {
                        // don't show any tooltip if the popup menu is visible
                        ((JComponent) cellComponent).setToolTipText(null);
                    }
                }
                return cellComponent;
            }
        };

        // The STATE renderer is set before any column is removed. At this point column-model
        // positions still equal the table model's indices, so STATE's index selects the right
        // column.
        TableColumnModel tableColumnModel = fJobsTable.getColumnModel();
        int columnIndex = ColumnInfo.STATE.getColumnIndex();
        tableColumnModel.getColumn(columnIndex).setCellRenderer(new StatusRenderer());

        // Remove unwanted columns depending upon which ColumnInfos were passed in.
        List<TableColumn> unknownTableColumns = new ArrayList<TableColumn>();
        for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
            TableColumn tc = tableColumnModel.getColumn(i);
            boolean foundCol = false;
            for (ColumnInfo colInfo : columnInfos) {
                // All ColumnInfos are checked with no early exit; duplicates in columnInfos make
                // no difference.
                foundCol = foundCol || colInfo.getColumnTitle().equals(tc.getHeaderValue());
            }
            if (!foundCol) {
                unknownTableColumns.add(tc);
            }
        }
        for (TableColumn tc : unknownTableColumns) {
            tableColumnModel.removeColumn(tc);
        }

        // Turn-off extra UI features that we don't need
        fJobsTable.setCellRendererManagerEnabled(false);
        fJobsTable.setCellEditorManagerEnabled(false);
        fJobsTable.setMultiColumnSortable(false);
        fJobsTable.setShowSortOrderNumber(false);
        fJobsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Preserve row selection when table is updated with new content.
        fJobsTable.setLoadSelectionOnTableDataChanged(true);

        final MJScrollPane tableScrollPane = new MJScrollPane(fJobsTable);
        tableScrollPane.getViewport().setBackground(Color.white);
        // The scroll pane asks for the table's own width and for its height plus the header height
        // plus 4 pixels. For example, a 300-pixel table with a 20-pixel header gives a preferred
        // height of 324.
        tableScrollPane.setPreferredSize(new Dimension((int) fJobsTable.getPreferredSize().getWidth(),
                                                       (int) fJobsTable.getPreferredSize().getHeight()
                                                       + (int) fJobsTable.getTableHeader().getPreferredSize().getHeight() + 4));

        // The overlay label starts with the start-now message. Later it carries update error text
        // from the MatlabError event.
        fErrorMessageLabel = new MJMultilineLabel(sRes.getString("jobmonitor.jobtable.startnowmsg"), true);
        fErrorMessageLabel.setBackground(Color.white);
        fErrorMessageLabel.setFont(fErrorMessageLabel.getFont().deriveFont(Font.ITALIC));
        // Each resize, move or show recomputes the label's wrap width against the current overlay
        // width.
        fErrorMessageLabel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                resizeErrorMessageLabel();
            }

            public void componentMoved(ComponentEvent event) {
                resizeErrorMessageLabel();
            }

            public void componentShown(ComponentEvent event) {
                resizeErrorMessageLabel();
            }
        });

        // The label is drawn over the table's scroll pane. It stays visible from construction
        // until the first update starts, when updateForStarted hides it.
        fOverlayTableScrollPane = new DefaultOverlayable(tableScrollPane);
        fOverlayTableScrollPane.addOverlayComponent(fErrorMessageLabel);
        // start with overlay visible
        fOverlayTableScrollPane.setOverlayVisible(true);

        // Must follow the table's creation, because it installs key bindings and listeners on
        // fJobsTable.
        createRightClickMenu();
    }

    /**
     * Wrap width is the text's pixel width plus 10, capped at the overlay width minus 50. For
     * example, text 400 pixels wide in a 300-pixel overlay gives min(410, 250) = 250, so the text
     * wraps.
     */
    private void resizeErrorMessageLabel() {
        int labelWidth = fErrorMessageLabel.getFontMetrics(fErrorMessageLabel.getFont()).stringWidth(fErrorMessageLabel.getText()) + 10;
        int maxWidth = fOverlayTableScrollPane.getWidth() - 50;
        fErrorMessageLabel.setMaxWidth(Math.min(labelWidth, maxWidth));
    }

    /**
     * Each menu item and action is created once and reused; generateRightClickMenu only picks
     * which items to add to a fresh popup.
     */
    private void createRightClickMenu() {
        // Cancel passes every selected row to the model.
        fCancelJobMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.canel.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
                fJobMonitorModel.cancelJob(selectedModels);
            }
        });

        fDeleteAction = new MJAbstractAction(sRes.getString("jobmonitor.delete.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
                fJobMonitorModel.deleteJob(selectedModels);
            }
        };

        // One action backs both the menu item and the Delete key, so disabling fDeleteAction
        // disables both.
        fDeleteJobMenuItem = new MJMenuItem(fDeleteAction);
        KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // getInputMap() with no argument is the when-focused map, so the Delete key acts only
        // while the table has focus.
        fJobsTable.getInputMap().put(deleteKey, DELETE_ACTION_KEY);
        fJobsTable.getActionMap().put(DELETE_ACTION_KEY, fDeleteAction);

        // This and the other single-job actions below use only the first selected row. They appear
        // in the popup only when exactly one row is selected.
        fShowJobDetailsMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.showjobdetails.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
                fJobMonitorModel.showJobDetails(selectedModels.get(0));
            }
        });

        fShowErrorMessageMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.showerrors.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
                fJobMonitorModel.showErroredTasksInJob(selectedModels.get(0));
            }
        });

        fShowDiaryMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.showdiary.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
                fJobMonitorModel.showDiary(selectedModels.get(0));
            }
        });

        // Does not read the table selection.
        fCloseMatlabPoolMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.closematlabpool.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fJobMonitorModel.closeMATLABPool();
            }
        });

        fFetchOutputsMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.fetchoutputs.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
                fJobMonitorModel.fetchOutput(selectedModels.get(0));
            }
        });

        fLoadVariableMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.loadvariables.menuitem")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
                fJobMonitorModel.loadVariables(selectedModels.get(0));
            }
        });

        // Both press and release are checked because which event counts as the popup trigger
        // differs by platform.
        MouseListener popupListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent event) {
                showPopup(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                showPopup(event);
            }

            private void showPopup(MouseEvent event) {
                if (!event.isPopupTrigger()) {
                    return;
                }

                // Need to check if the location of right click is over one of the selected rows
                // in the jobs table or not when the location of right click is not over one of
                // the selected rows, we set the selection to one row where the location of right
                // click belongs
                int sortedRow = fJobsTable.rowAtPoint(event.getPoint());
                int actualRow = fJobsTable.getActualRowAt(sortedRow);

                // Need to get actual row index because selected rows are returned according to the
                // sorted table
                int[] selectedRows = fJobsTable.getSelectedRows();
                // Test if the location of right click belongs to one of the selected rows
                // in the sorted model
                boolean actualRowSelected = false;
                // Rows are compared as model indices, so the test holds whatever the current sort
                // order.
                for (int selectedRow : selectedRows) {
                    actualRowSelected = actualRowSelected || (fJobsTable.getActualRowAt(selectedRow) == actualRow);
                }

                // When there is actual job row where the location of right click is
                // but it is not selected, then we need to force it be selected
                if (actualRow != -1 && !actualRowSelected) {
                    sortedRow = fJobsTable.getSortedRowAt(actualRow);
                    fJobsTable.setRowSelectionInterval(sortedRow, sortedRow);
                }

                // A click on empty space with nothing selected shows no menu;
                // generateRightClickMenu needs at least one selected row.
                if (fJobsTable.getSelectedRowCount() == 0) {
                    return;
                }
                JPopupMenu popup = generateRightClickMenu();
                popup.show(event.getComponent(), event.getX(), event.getY());
            }
        };

        fJobsTable.addMouseListener(popupListener);
        // Keeps item enabling in step with the selection, so the Delete key follows the same state
        // as the menu.
        fJobsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Drag selections fire many adjusting events; enabling is recomputed once, when
                // the selection settles.
                if (event.getValueIsAdjusting()) {
                    // ignore value adjust events
                    return;
                }
                // ignore selections that do not map to an actual job row
                if (fJobsTable.getActualRowAt(fJobsTable.getSelectedRow()) == -1) {
                    // This also covers a cleared selection, where getSelectedRow() returns -1.
                    return;
                }
                updateRightClickMenuItems();
            }
        });
    }

    /**
     * Builds a new popup for the current selection. With more than one row only Delete is offered.
     * Otherwise the first row's job type picks the items: script batches get Load Variables,
     * function batches get Fetch Outputs, the two pool types get only Close Pool and Delete, and
     * every other type gets the function-batch set without Show Diary.
     */
    private JPopupMenu generateRightClickMenu() {
        // The setVisible override records menu visibility so prepareRenderer can drop tooltips
        // while the menu is open.
        JPopupMenu popUpMenu = new MJPopupMenu() {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                // Track visibility so cell tooltips are suppressed while the menu is shown
                fPopupMenuVisible = visible;
            }
        };
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();

        if (selectedModels.size() > 1) {
            popUpMenu.add(fDeleteJobMenuItem);
            return popUpMenu;
        }

        // Requires a non-empty selection; showPopup returns before calling this when no row is
        // selected.
        JobType selectedJobType = selectedModels.get(0).getJobType();
        switch (selectedJobType) {
        case BATCH_JOB_ON_SCRIPT: {
            popUpMenu.add(fCancelJobMenuItem);
            popUpMenu.add(fDeleteJobMenuItem);
            popUpMenu.addSeparator();
            popUpMenu.add(fShowJobDetailsMenuItem);
            popUpMenu.add(fShowErrorMessageMenuItem);
            popUpMenu.add(fShowDiaryMenuItem);
            popUpMenu.addSeparator();
            popUpMenu.add(fLoadVariableMenuItem);
            break;
        }
        case BATCH_JOB_ON_FUNCTION: {
            popUpMenu.add(fCancelJobMenuItem);
            popUpMenu.add(fDeleteJobMenuItem);
            popUpMenu.addSeparator();
            popUpMenu.add(fShowJobDetailsMenuItem);
            popUpMenu.add(fShowErrorMessageMenuItem);
            popUpMenu.add(fShowDiaryMenuItem);
            popUpMenu.addSeparator();
            popUpMenu.add(fFetchOutputsMenuItem);
            break;
        }
        case MATLABPOOL:
        case CURRENT_INTERACTIVE_MATLABPOOL: {
            popUpMenu.add(fCloseMatlabPoolMenuItem);
            popUpMenu.add(fDeleteJobMenuItem);
            break;
        }
        default: {
            popUpMenu.add(fCancelJobMenuItem);
            popUpMenu.add(fDeleteJobMenuItem);
            popUpMenu.addSeparator();
            popUpMenu.add(fShowJobDetailsMenuItem);
            popUpMenu.add(fShowErrorMessageMenuItem);
            popUpMenu.addSeparator();
            popUpMenu.add(fFetchOutputsMenuItem);
        }
        }
        return popUpMenu;
    }

    /**
     * Run on each settled selection change and at every update start, finish or cancel. Items
     * added to a popup keep whatever enabled state was set here last.
     */
    private void updateRightClickMenuItems() {
        updateCancelMenuItem();
        updateDeleteMenuItem();
        updateCloseMatlabPoolMenuItem();
        updateShowDiaryMenuItem();
        updateShowJobDetailsMenuItem();
        updateShowErrorMessageMenuItem();
        updateLoadVariablesMenuItem();
        updateFetchOutputsMenuItem();
    }

    /**
     * Enabled only for exactly one finished job with no errors while no update runs; Load
     * Variables below uses the same rule.
     */
    private void updateFetchOutputsMenuItem() {
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
        boolean enabled = !fIsUpdating.get() && selectedModels.size() == 1 && selectedModels.get(0).getJobStateModel().isFinished()
                          && !selectedModels.get(0).getJobStateModel().hasErrors();
        fFetchOutputsMenuItem.setEnabled(enabled);
    }

    private void updateLoadVariablesMenuItem() {
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
        boolean enabled = !fIsUpdating.get() && selectedModels.size() == 1 && selectedModels.get(0).getJobStateModel().isFinished()
                          && !selectedModels.get(0).getJobStateModel().hasErrors();
        fLoadVariableMenuItem.setEnabled(enabled);
    }

    /**
     * Enabled for exactly one job whose state reports errors.
     */
    private void updateShowErrorMessageMenuItem() {
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
        boolean enabled = !fIsUpdating.get() && selectedModels.size() == 1 && selectedModels.get(0).getJobStateModel().hasErrors();
        fShowErrorMessageMenuItem.setEnabled(enabled);
    }

    private void updateShowJobDetailsMenuItem() {
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
        boolean enabled = !fIsUpdating.get() && selectedModels.size() == 1;
        fShowJobDetailsMenuItem.setEnabled(enabled);
    }

    /**
     * Enabled for exactly one job that is either running or done.
     */
    private void updateShowDiaryMenuItem() {
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
        boolean enabled = !fIsUpdating.get() && selectedModels.size() == 1
                          && (selectedModels.get(0).getJobStateModel().isRunning() || selectedModels.get(0).getJobStateModel().isDone());
        fShowDiaryMenuItem.setEnabled(enabled);
    }

    /**
     * The MATLABPOOL type also shows this item in its menu, but only
     * CURRENT_INTERACTIVE_MATLABPOOL enables it.
     */
    private void updateCloseMatlabPoolMenuItem() {
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
        boolean enabled = !fIsUpdating.get() && selectedModels.size() == 1
                          && selectedModels.get(0).getJobType().equals(JobType.CURRENT_INTERACTIVE_MATLABPOOL);
        fCloseMatlabPoolMenuItem.setEnabled(enabled);
    }

    /**
     * Depends only on the busy flag, not on selection size, because Delete also applies to several
     * rows. Setting it on the action also governs the Delete key.
     */
    private void updateDeleteMenuItem() {
        boolean enabled = !fIsUpdating.get();
        fDeleteAction.setEnabled(enabled);
    }

    /**
     * Enabled only for exactly one running job.
     */
    private void updateCancelMenuItem() {
        List<JobTableRowModel> selectedModels = getSelectedJobTableRows();
        boolean enabled = !fIsUpdating.get() && selectedModels.size() == 1 && selectedModels.get(0).getJobStateModel().isRunning();
        fCancelJobMenuItem.setEnabled(enabled);
    }

    /**
     * Maps each selected view row to its model index and looks it up in whichever list the model's
     * show-all flag currently selects, which is the list doPropertyChange last put into the table.
     * For example, sorted row 0 mapping to model row 3 returns list.get(3). An empty selection
     * gives an empty list.
     */
    private List<JobTableRowModel> getSelectedJobTableRows() {
        List<JobTableRowModel> selectedRows = new ArrayList<JobTableRowModel>();
        int[] rows = fJobsTable.getSelectedRows();
        if (rows != null) {
            List<JobTableRowModel> allJobTableRowModels;
            if (fJobMonitorModel.isShowJobsFromAllUser()) {
                allJobTableRowModels = fJobMonitorModel.getAllUsersJobTableRows();
            } else {
                allJobTableRowModels = fJobMonitorModel.getIndividualUserJobTableRows();
            }
            for (int rowIndex : rows) {
                selectedRows.add(allJobTableRowModels.get(fJobsTable.getActualRowAt(rowIndex)));
            }
        }
        return selectedRows;
    }

    /**
     * Handles events by property name. A row-list event refreshes the table only when it matches
     * the current mode, so refreshing the list not on display leaves the table alone. Most error
     * events open a dialog with the model's message, while MatlabError writes to the overlay
     * instead.
     */
    private void doPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("AllUsersJobTableRowsChanged")) {
            if (fJobMonitorModel.isShowJobsFromAllUser()) {
                List<JobTableRowModel> allJobs = fJobMonitorModel.getAllUsersJobTableRows();
                fJobMonitorTableModel.updateTableData(allJobs);
            }

        } else if (event.getPropertyName().equals("IndividualUserTableRowsChanged")) {
            if (!fJobMonitorModel.isShowJobsFromAllUser()) {
                List<JobTableRowModel> userJobs = fJobMonitorModel.getIndividualUserJobTableRows();
                fJobMonitorTableModel.updateTableData(userJobs);
            }
        } else if (event.getPropertyName().equals("ShowJobsFromAllUserChanged")) {
            // Syncs the checkbox too, so a mode change made elsewhere in the model is shown here.
            fShowJobsFromAllUsers.setSelected(fJobMonitorModel.isShowJobsFromAllUser());
            List<JobTableRowModel> jobModels;
            if (fJobMonitorModel.isShowJobsFromAllUser()) {
                jobModels = fJobMonitorModel.getAllUsersJobTableRows();
            } else {
                jobModels = fJobMonitorModel.getIndividualUserJobTableRows();
            }
            fJobMonitorTableModel.updateTableData(jobModels);

        } else if (event.getPropertyName().equals("CancelJobErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.canceljob"), errorMsg));

        } else if (event.getPropertyName().equals("DeleteJobErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.destroyjob"), errorMsg));

        } else if (event.getPropertyName().equals("ShowJobDetailsErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.showjobdetails"), errorMsg));

        } else if (event.getPropertyName().equals("ShowErroredTasksErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.showerrors"), errorMsg));
        } else if (event.getPropertyName().equals("FetchOutputsErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.fetchoutputs"), errorMsg));
        } else if (event.getPropertyName().equals("LoadVariablesErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.loadvariables"), errorMsg));
        } else if (event.getPropertyName().equals("ShowDiaryErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.showdiary"), errorMsg));
        } else if (event.getPropertyName().equals("CloseMATLABPoolErrored")) {
            String errorMsg = (String) event.getNewValue();
            showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.closematlabpool"), errorMsg));

        } else if (event.getPropertyName().equals("MatlabError")) {
            // The formatted update error replaces the overlay text and the label is re-wrapped
            // before the overlay is shown. The overlay stays up until the next update starts.
            String errorMsg = (String) event.getNewValue();
            String errorOverlayMsg = MessageFormat.format(sRes.getString("jobmonitor.errordialog.update"), errorMsg);
            fErrorMessageLabel.setText(errorOverlayMsg);
            resizeErrorMessageLabel();
            fOverlayTableScrollPane.setOverlayVisible(true);
            fOverlayTableScrollPane.setBounds(fOverlayTableScrollPane.getBounds());
        } else if (event.getPropertyName().equals("UpdateAborted")) {
            // An aborted update also stops the periodic updates until startAutoUpdating is called
            // again.
            stopAutoUpdating();
        }
    }

    /**
     * Can be called from any thread; the caller returns at once, before the dialog appears.
     */
    private static void showErrorDialog(final String errorMsg) {
        // The dialog is shown later on the event dispatch thread with no parent component,
        // so it is centered on the screen.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, errorMsg, sRes.getString("jobmonitor.errordialog.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            }
        });

    }

    /**
     * Both methods only delegate to the update panel, which owns the timer.
     */
    public void startAutoUpdating() {
        fUpdatePanel.startAutoUpdating();
    }

    public void stopAutoUpdating() {
        fUpdatePanel.stopAutoUpdating();
    }

    /**
     * The flag is set on the calling thread at once, so any menu refresh already queued sees it.
     * UI changes run directly on the event thread or are queued to it.
     */
    private void doUpdateStarted() {
        fIsUpdating.set(true);

        if (SwingUtilities.isEventDispatchThread()) {
            updateForStarted();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateForStarted();
                }
            });
        }
    }

    /**
     * Finished and canceled updates do the same work: clear the flag, then re-enable items to
     * match the current selection.
     */
    private void doUpdateFinished() {
        fIsUpdating.set(false);

        if (SwingUtilities.isEventDispatchThread()) {
            doUpdateDone();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doUpdateDone();
                }
            });
        }
    }

    private void doUpdateCanceled() {
        fIsUpdating.set(false);

        if (SwingUtilities.isEventDispatchThread()) {
            doUpdateDone();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doUpdateDone();
                }
            });
        }
    }

    /**
     * Each new update clears any earlier error text and hides the overlay, which reappears only if
     * a MatlabError event follows.
     */
    private void updateForStarted() {
        fErrorMessageLabel.setText("");
        fOverlayTableScrollPane.setOverlayVisible(false);

        updateRightClickMenuItems();
    }

    private void doUpdateDone() {
        updateRightClickMenuItems();
    }

    /**
     * Re-selecting the current profile forces an update right away. A different name only changes
     * the selector; no update is called here directly.
     */
    public void updateProfile(String profileName) {
        if (fProfileSelector.getSelectedProfile().equals(profileName)) {
            fJobMonitorModel.update();
        } else {
            fProfileSelector.setSelectedProfile(profileName);
        }
    }

    /**
     * Shows the job's state text in the STATE column. Icons appear only when the table model
     * reports an error in some row: error rows get the error icon and other rows get
     * ParallelIcon.BLANK. When no row has errors, no icon is shown at all.
     */
    private static class StatusRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value != null) {
                JobStateModel status = (JobStateModel) value;
                component.setText(status.getState());
                // Assumes the table's model is a TableModelWrapper around a JobMonitorTableModel,
                // as SortableTable builds it in this class.
                if (((JobMonitorTableModel) ((TableModelWrapper) table.getModel()).getActualModel()).hasAnyErrors()) {
                    if (status.hasErrors()) {
                        component.setIcon(DialogIcon.ERROR.getIcon());
                    } else {
                        component.setIcon(ParallelIcon.BLANK.getIcon());
                    }
                } else {
                    component.setIcon(null);
                }
            } else {
                // An empty cell clears both text and icon, so a reused renderer keeps nothing from
                // a previous row.
                component.setText(""); //$NON-NLS-1$
                component.setText(null);
                component.setIcon(null);
            }
            return component;
        }
    }
}
