package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Wizard page that lists discovered clusters and lets the user pick one. It swaps between a found
 * panel and a not-found panel as discovery events arrive from the model.
 */
final class ClusterTablePage extends DefaultWizardPage
                             implements PropertyChangeListener, PageActionProvider {

    // Model that this wizard pahe reads from and will change when
    // ProfileData is selected
    private final Callback fCreateProfileCallback = new Callback();
    private final DiscoverClusterWizardModel fDiscoverClusterModel;

    // UI Elements
    private JLabel fOverallStatusLabel;
    private TablePanel fClusterTablePanel;
    private JLabel fWarningLabel;
    private StyleGuidePanel fClusterFoundPanel, fClusterNotFoundPanel;
    private AbstractStyleGuidePanel fContentPane;

    // Some strings used when performing comparisons
    private static final String MJS_TYPE = "MJS";
    private static final String MJS_COMPUTE_CLOUD_TYPE = "MJSComputeCloud";
    private static final String HPC_SERVER_TYPE = "HPCServer";

    // Label which lets the user know they must select a cluster
    private MJLabel fSelectLabel;

    // Resource bundles for getting the strings
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    //
    // Constructor
    //

    ClusterTablePage(DiscoverClusterWizardModel model) {
        super(sRes.getString("DiscoverDialog.ClusterTablePage"));

        // Save reference to wizard model
        fDiscoverClusterModel = model;
        // propertyChange uses the labels and table built below, so model events are expected only
        // after this constructor returns.
        fDiscoverClusterModel.addPropertyChangeListener(this);

        // Create empty panel, followed by cluster found and not found panels
        fContentPane = new StyleGuideEmptyPanel();
        // Must run before the setName calls below, since it creates fWarningLabel and
        // fOverallStatusLabel; it also reads the model, so the model must already be assigned.
        createClusterFoundPanel();
        createClusterNotFoundPanel();

        // Add panel to this wizard page
        addComponent(fContentPane, true);

        // Setup names of swing compoments
        fWarningLabel.setName("WarningLabel");
        fOverallStatusLabel.setName("ClusterTablePage.StatusLabel");
    }


    //
    // Methods to create content panes on this page
    //

    private void createClusterFoundPanel() {

        // Establish all sub components
        fOverallStatusLabel = new MJLabel();
        fClusterTablePanel = createClusterTable();
        fSelectLabel = new MJLabel(sRes.getString("DiscoverDialog.SelectClusterLabel"));
        fWarningLabel = new MJLabel();

        // Create and add all compoments together
        final JComponent spaceHolder = new JPanel();
        // Minimum 20 px vertical gap between the status label and the selection prompt.
        spaceHolder.setMinimumSize(new Dimension(0, 20));

        fClusterFoundPanel = new StyleGuidePanel();
        fClusterFoundPanel.addLine(fOverallStatusLabel);
        fClusterFoundPanel.addLine(spaceHolder);
        fClusterFoundPanel.addLine(fSelectLabel);
        fClusterFoundPanel.addLine(fClusterTablePanel, 8);
        fClusterFoundPanel.addLine(fWarningLabel);
    }

    private void createClusterNotFoundPanel() {

        // Create and add all compoments together
        final JLabel clusterNotFoundLabel =
            new MJLabel(sRes.getString("DiscoverDialog.StatusLabel.DiscoveryDone.NoneFound"));
        clusterNotFoundLabel.setIcon(DialogIcon.WARNING_32x32.getIcon());
        clusterNotFoundLabel.setName("ClusterTablePage.ClusterNotFoundWarningLabel");

        final MJLabel clusterNotFoundMessage =
            new MJLabel(sRes.getString("DiscoverDialog.WarningLabel.NoneFound"));

        fClusterNotFoundPanel = new StyleGuidePanel();
        fClusterNotFoundPanel.addLine(clusterNotFoundLabel);
        fClusterNotFoundPanel.addLine(clusterNotFoundMessage);
        fClusterNotFoundPanel.addLine(new JPanel(), 8);
    }


    @Override
    public void setupWizardButtons() {
        super.setupWizardButtons();

        // Order matters: NEXT's state is set from the selection before CANCEL gets its final
        // event.
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "FINISH");
        fireButtonEvent(3299, "NEXT");
        fireButtonEvent(3299, "CANCEL");

        // Set the state of the next button
        setupNextButton();

        fireButtonEvent(3301, "CANCEL");
    }

    // The next button is only usable once a cluster has been selected
    private void setupNextButton() {
        // -1 means no row is selected.
        if (fClusterTablePanel.getSelectedRow() != -1) {
            fireButtonEvent(3301, "NEXT");
        } else {
            fireButtonEvent(3302, "NEXT");
        }
    }

    public boolean showBannerPane() {
        return false;
    }

    private TablePanel createClusterTable() {

        // Create the table model
        final ClusterTableModel tableModel = new ClusterTableModel(
            fDiscoverClusterModel.getDiscoveredClusters());

        // ... and pass that to the fully-featured table panel
        final TablePanel tablePanel = new TablePanel(tableModel, "DiscoverClusterTable");

        // Setup a custom renderer for the Type column
        tablePanel.setCustomRenderer(ClusterTableModel.TYPE_COLUMN,
                                     new DefaultTableCellRenderer() {

                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {

                    // Get the base rendered label
                    final JLabel cellRendererPanel = (JLabel) super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                    // Text comes before the icon, so the lock shows after the type name.
                    cellRendererPanel.setHorizontalTextPosition(SwingConstants.LEADING);

                    // Convert view row to model row
                    final int modelRow = ((SortableTable) table).getActualRowAt(row);

                    // Set the text for this cell
                    final DiscoverClusterData discoveredCluster =
                        fDiscoverClusterModel.getDiscoveredClusters().get(modelRow);

                    // Annotate cells which are secure
                    if (discoveredCluster.isSecure()) {
                        cellRendererPanel.setIcon(ParallelIcon.LOCK.getIcon());
                        cellRendererPanel.setToolTipText(sRes.getString(
                            "DiscoverDialog.ClusterTable.Lock.Tooltip"));
                    } else {
                        // The renderer component is reused for every cell, so the icon and tooltip
                        // are cleared explicitly or a previous secure row's lock would stay.
                        cellRendererPanel.setIcon(null);
                        cellRendererPanel.setToolTipText(null);
                    }

                    // Text is taken from the data object rather than from value.
                    String type = discoveredCluster.getType();

                    // Both MJS types share one display label; any other type is shown as its raw
                    // string.
                    if (type.equals(MJS_TYPE) || type.equals(MJS_COMPUTE_CLOUD_TYPE)) {
                        type = sRes.getString("DiscoverDialog.ClusterTable.Type.MJS");
                    } else if (type.equals(HPC_SERVER_TYPE)) {
                        type = sRes.getString("DiscoverDialog.ClusterTable.Type.HPCServer");
                    }

                    // Set the text for this cell
                    cellRendererPanel.setText(type);
                    return cellRendererPanel;
                }
            });

        // Setup a custom renderer for the column of strings which represent
        // the available profiles
        tablePanel.setCustomRenderer(ClusterTableModel.PROFILE_COLUMN,
                                     new DefaultTableCellRenderer() {

                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {
                    // Get the base rendered label
                    final JLabel cellRendererPanel = (JLabel) super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);

                    // Set its text
                    cellRendererPanel.setText(generateCommaSeperatedList(value));

                    // value is the String[] from getCorrespondingProfileNames.
                    return cellRendererPanel;
                }
            });

        // Setup the number of workers column to be right aligned
        tablePanel.setCustomRenderer(ClusterTableModel.NUM_WORKERS_COLUMN,
                                     new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {
                    // Get the base rendered label
                    final JLabel cellRendererPanel = (JLabel) super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                    // Set on every call because the same component renders every cell in this
                    // column.
                    cellRendererPanel.setHorizontalAlignment(SwingConstants.RIGHT);

                    return cellRendererPanel;
                }
            });

        // Register a listener to handle changes in the cluster table selection
        tablePanel.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    final ListSelectionModel selectionModel = (ListSelectionModel)(e.getSource());

                    // Check to make sure that the selection model isn't empty
                    if (selectionModel.isSelectionEmpty()) {
                        // An empty selection, e.g. after clearSelectedRow, leaves the model's
                        // selected cluster unchanged.
                        return;
                    }

                    // Intermediate events during a drag are skipped, so the model is set once per
                    // final selection.
                    if (e.getValueIsAdjusting() == false) {

                        // Get the index of the row which is selected
                        final int selectedRow = fClusterTablePanel.getSelectedRow();

                        // Set the selected cluster
                        final DiscoverClusterData selectedCluster =
                            fDiscoverClusterModel.getDiscoveredClusters().get(selectedRow);
                        // propertyChange then handles the SelectedCluster event to refresh NEXT
                        // and the warning label.
                        fDiscoverClusterModel.setSelectedCluster(selectedCluster);
                    }
                }
            });

           return tablePanel;
    }

    /*
     * This method generates a comma seperated list from the given
     * String array
     */
    private static String generateCommaSeperatedList(Object listValue) {

        // Joins a String[] with ", ", e.g. {"a", "b", "c"} gives "a, b, c". Null, non-String[] or
        // empty input gives "".
        final StringBuffer listBuffer = new StringBuffer();

        // Check for null value and make sure that the
        // value passed in is a string array, if not return empty string
        if (listValue == null ||
                !(listValue instanceof String[]) ||
                ((String[]) listValue).length == 0) {
            return listBuffer.toString();
        }

        // Cast to string array
        final String[] stringArray = (String[]) listValue;

        // Format the list of strings into a comma-seperated string list
        for (String listItem : stringArray) {
            // The separator goes only between items, never before the first.
            if (listBuffer.length() > 0) {
                listBuffer.append(", ");
            }

            // A null element is appended as the text "null".
            listBuffer.append(listItem);
        }

        // Return the created list
        return listBuffer.toString();
    }


    //
    // Listen for changes to the wizard model
    //

    public void propertyChange(PropertyChangeEvent e) {
        final String propertyName = e.getPropertyName();

        if (propertyName.equals("ClusterList")) {

            // Update the message prompting the user for selection
            fSelectLabel.setVisible(true);

            // Update the table of scheduler data
            fClusterTablePanel.updateTable();

        } else if (propertyName.equals("DiscoveryStarted")) {

            // Show the busy status in the main label
            fOverallStatusLabel.setText(sRes.getString("DiscoverDialog.StatusLabel.DiscoveryStarted"));
            // The table is cleared of its selection before refreshing so no stale row stays
            // selected against the new list.
            fOverallStatusLabel.setIcon(ParallelIcon.BUSY.getIcon());

            // Remove any selected clusters
            fClusterTablePanel.clearSelectedRow();

            // Update the table of scheduler data
            fClusterTablePanel.updateTable();

            // Clear the warning label
            fWarningLabel.setText("");
            fWarningLabel.setIcon(null);

            // Swap the found panel into the content pane
            fContentPane.removeAll();
            fContentPane.addLine(fClusterFoundPanel, 8);
            fContentPane.revalidate();
            // After removeAll and addLine the pane must be revalidated and repainted or the old
            // panel keeps showing.
            fContentPane.repaint();

        } else if (propertyName.equals("DiscoveryDone")) {

            // If no clusters were found, show the not found panel
            if (fClusterTablePanel.getRowCount() <= 0) {
                // Zero rows replaces the table with the not-found panel and moves the page to a
                // FINISH-only state.
                fContentPane.removeAll();
                fContentPane.addLine(fClusterNotFoundPanel, 8);
                fContentPane.revalidate();
                fContentPane.repaint();

                // Get rid of the next button
                fireButtonEvent(3300, "NEXT");
                fireButtonEvent(3300, "CANCEL");

                // Enable the finish button
                fireButtonEvent(3299, "FINISH");
                fireButtonEvent(3301, "FINISH");

            } else {
                // With rows found, the status only changes to done; NEXT stays governed by the
                // selection.
                fOverallStatusLabel.setText(sRes.getString("DiscoverDialog.StatusLabel.DiscoveryDone"));
                fOverallStatusLabel.setIcon(ParallelIcon.PASSED.getIcon());

                // Make the select label visible
                fSelectLabel.setVisible(true);
            }
        } else if (propertyName.equals("SelectedCluster")) {

            // Set the state of the next button
            setupNextButton();

            // Check to see if the selected cluster already has profiles
            final boolean selectedClusterExists =
                fDiscoverClusterModel.getSelectedCluster() != null &&
                fDiscoverClusterModel.getSelectedCluster().getCorrespondingProfileNames() != null &&
                fDiscoverClusterModel.getSelectedCluster().getCorrespondingProfileNames().length != 0;

            // If profiles are found, then let the user know
            if (selectedClusterExists) {

                // Update the warning label to reflect this
                fWarningLabel.setText(sRes.getString("DiscoverDialog.WarningLabel.MultipleProfilesFound"));
                // The warning shows only when the selected cluster is non-null and has at least
                // one matching profile; a null selection, a null array or an empty array clears
                // it.
                fWarningLabel.setIcon(DialogIcon.WARNING.getIcon());

            } else {
                // Clear the warning label
                fWarningLabel.setText("");
                fWarningLabel.setIcon(null);
            }
        }
    }


    //
    // Handle actions that the user has taken on this wizard page
    //
    public void doCancel() {

        // Disable the next button
        fireButtonEvent(3302, "NEXT");
        // Both buttons get event 3302 before the model is told the user cancelled.
        fireButtonEvent(3302, "CANCEL");

        // Tell the wizard model to exit with cancel
        fDiscoverClusterModel.setUserCancelled(true);
    }

    public void doNext() {

        // Disable the next button
        fireButtonEvent(3302, "NEXT");
        // Both buttons get event 3302 before the callback is posted.
        fireButtonEvent(3302, "CANCEL");

        // Flag the wizard model as cancelled
        fDiscoverClusterModel.setUserCancelled(true);

        // Post the callback for the wizard to do its done stuff
        fCreateProfileCallback.postCallback();

    }

    public void doFinish() {
        // Should not get called
    }


    //
    // Public interface for this page
    //

    public Callback getCallback() {
        // This is the callback doNext posts; the wizard exposes it as the create-profile callback.
        return fCreateProfileCallback;
    }
}
