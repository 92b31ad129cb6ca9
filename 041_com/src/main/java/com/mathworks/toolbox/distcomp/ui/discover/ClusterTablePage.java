package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Wizard page that lists discovered clusters, keeps the Next button in step with the selection and
 * its compatibility, and swaps between a table view and a no-cluster view as discovery events
 * arrive from the model.
 */
final class ClusterTablePage extends DefaultWizardPage implements PropertyChangeListener, PageActionProvider {

    /**
     * Callback fired when the user moves on to create a profile from the selected cluster.
     */
    private final Callback fCreateProfileCallback = new Callback();

    /**
     * Must be assigned before createClusterFoundPanel runs, because createClusterTable reads the
     * discovered cluster list and hands this model to every renderer.
     */
    private final DiscoverClusterWizardModel fDiscoverClusterModel;
    private JLabel fOverallStatusLabel;
    private TablePanel fClusterTablePanel;
    private JLabel fWarningLabel;
    private StyleGuidePanel fClusterFoundPanel;
    private StyleGuidePanel fClusterNotFoundPanel;
    private final AbstractStyleGuidePanel fContentPane;
    
    private static final String MJS_TYPE = "MJS";
    private static final String MJS_COMPUTE_CLOUD_TYPE = "MJSComputeCloud";
    private static final String HPC_SERVER_TYPE = "HPCServer";

    private MJLabel fSelectLabel;

    /**
     * Keys whose text is shown in the UI are read from here, while cluster type names come from
     * the no-translation bundle.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE_NO_TRANSLATE = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation"); //$NON-NLS-1$
    
    /**
     * Line wrap width, in characters, for the discovery failure dialog.
     */
    private static final int ERROR_MESSAGE_CHARS_PER_LINE = 100;

    ClusterTablePage(final DiscoverClusterWizardModel model) {
        super(RESOURCE_BUNDLE.getString("DiscoverDialog.ClusterTablePage"));
        
        // The listener is registered before the panels exist, so the panels are built straight
        // after in this constructor.
        fDiscoverClusterModel = model;
        fDiscoverClusterModel.addPropertyChangeListener(this);
        
        // Starts empty. Either the cluster-found panel or the cluster-not-found panel is put in
        // here only when a DiscoveryStarted or DiscoveryDone event arrives.
        fContentPane = new StyleGuideEmptyPanel();
        
        // We create the two panels that we want to display at the bottom of this one:
        createClusterFoundPanel();
        createClusterNotFoundPanel();
        
        addComponent(fContentPane, true);
        
        // add names to the components
        fWarningLabel.setName("WarningLabel");
        // These labels are created inside createClusterFoundPanel, so naming them has to come
        // after that call.
        fOverallStatusLabel.setName("ClusterTablePage.StatusLabel");
    }
    
    private void createClusterFoundPanel() {

        // create all the necessary panels
        fOverallStatusLabel = new MJLabel();
        fClusterTablePanel = createClusterTable();
        fSelectLabel = new MJLabel(RESOURCE_BUNDLE.getString("DiscoverDialog.SelectClusterLabel")); 
        fWarningLabel = new MJLabel();
        JComponent spacerLabel = new JPanel();

        // Make sure there's some space between the status label and the selection label
        spacerLabel.setMinimumSize(new Dimension(0, ResolutionUtils.scaleSize(20)));
        
        // Create the panel and add the components using the style guide panel structure
        fClusterFoundPanel = new StyleGuidePanel();
        fClusterFoundPanel.addLine(fOverallStatusLabel);
        fClusterFoundPanel.addLine(spacerLabel);
        fClusterFoundPanel.addLine(fSelectLabel);
        // The table line gets the weight of 8, so it takes up the spare vertical space.
        fClusterFoundPanel.addLine(fClusterTablePanel, 8);
        fClusterFoundPanel.addLine(fWarningLabel);
    }
    
    private void createClusterNotFoundPanel() {
        // create all the necessary components
        final JLabel clusterNotFoundLabel = new MJLabel(
                RESOURCE_BUNDLE.getString("DiscoverDialog.StatusLabel.DiscoveryDone.NoneFound")); //$NON-NLS-1$
        clusterNotFoundLabel.setIcon(DialogIcon.WARNING_32x32.getIcon());
        clusterNotFoundLabel.setName("ClusterTablePage.ClusterNotFoundWarningLabel");
        final MJLabel createProfileMsg = new MJLabel(RESOURCE_BUNDLE.getString("DiscoverDialog.WarningLabel.NoneFound")); //$NON-NLS-1$
        
        // Create the panel and add the components using the style guide panel structure
        fClusterNotFoundPanel = new StyleGuidePanel();
        fClusterNotFoundPanel.addLine(clusterNotFoundLabel);
        fClusterNotFoundPanel.addLine(createProfileMsg);
        
        // Make sure all remaining space is filled
        fClusterNotFoundPanel.addLine(new JPanel(), 8);
    }
    

    @Override
    public void setupWizardButtons() {
        super.setupWizardButtons();
        // hide back and finish
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "FINISH");

        // show next and cancel
        fireButtonEvent(3299, "NEXT");
        fireButtonEvent(3299, "CANCEL");

        // Set up the next button to be enabled or disabled depending on whether a cluster is selected.
        setupNextButton();
        
        // enable cancel
        fireButtonEvent(3301, "CANCEL");
    }

    /**
     * Next is enabled only while a table row is selected. For a selected cluster, the
     * SelectedCluster event then replaces this state based on compatibility.
     */
    private void setupNextButton() {
        if (fClusterTablePanel.getSelectedRow() != -1) {
            fireButtonEvent(3301, "NEXT");
        } else {
            fireButtonEvent(3302, "NEXT");
        }
    }

    public boolean showBannerPane() {
        return false;
    }
    
    /**
     * Create the cluster table.
     * @return cluster table, of the TablePanel type.
     */
    private TablePanel createClusterTable() {
        
        final ClusterTableModel modelTest =
            new ClusterTableModel(fDiscoverClusterModel.getDiscoveredClusters());
        final TablePanel tb = new TablePanel(modelTest, "DiscoverClusterTable");
        // Every column first gets the base renderer, which greys out incompatible rows. Columns 2
        // to 5 are replaced below by subclasses that call super, so they keep that greying.
        tb.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        for (int i = 0; i < modelTest.getColumnCount(); i++) {
            tb.setCustomRenderer(i, new ClusterCompatibilityCellRenderer(fDiscoverClusterModel));
            tb.setColumnWidth(i, modelTest.getColumnWidth(i));
            
        }
        
        // The margins in the next two lines leave some space between these columns and the
        // columns following them.
        tb.packColumn(2, ResolutionUtils.scaleSize(2));
        // Done after setColumnWidth, so the packed widths for columns 2 and 4 replace the model
        // widths.
        tb.packColumn(4, ResolutionUtils.scaleSize(6));
        
        // Put a renderer that understands the cluster type
        tb.setCustomRenderer(3, new ClusterCompatibilityCellRenderer(
                fDiscoverClusterModel) {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                final Component renderedComponent = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
                JLabel renderedLabel = (JLabel) renderedComponent;
                final DiscoverClusterData data = getClusterData(table, row);
                renderedLabel.setHorizontalTextPosition(SwingConstants.LEADING);
                // The renderer component is reused for every cell, so the icon and tooltip must be
                // cleared for rows that are not secure. Otherwise a lock from an earlier row would
                // carry over.
                if (data.isSecure()) {
                    renderedLabel.setIcon(ParallelIcon.LOCK.getIcon());
                    renderedLabel.setToolTipText(RESOURCE_BUNDLE.getString("DiscoverDialog.ClusterTable.Lock.Tooltip")); //$NON-NLS-1$
                } else {
                    renderedLabel.setIcon(null);
                    renderedLabel.setToolTipText(null);
                }
                String clusterType = data.getType();
                // Both MJS type strings share one display name. Any other type is shown exactly as
                // reported.
                if (clusterType.equals(MJS_TYPE) || clusterType.equals(MJS_COMPUTE_CLOUD_TYPE)) {
                    clusterType = RESOURCE_BUNDLE_NO_TRANSLATE.getString("DiscoverDialog.ClusterTable.Type.MJS"); //$NON-NLS-1$
                } else if (clusterType.equals(HPC_SERVER_TYPE)) {
                    clusterType = RESOURCE_BUNDLE_NO_TRANSLATE.getString("DiscoverDialog.ClusterTable.Type.HPCServer"); //$NON-NLS-1$
                }
                renderedLabel.setText(clusterType);
                return renderedLabel;
            }

        });
        
        tb.setCustomRenderer(5, new ClusterCompatibilityCellRenderer(
                fDiscoverClusterModel) {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                final Component renderedComponent = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
                JLabel renderedLabel = (JLabel) renderedComponent;
                // Convert the values from array to comma-separated string
                renderedLabel.setText(generateCommaSeparatedList(value));
                return renderedLabel;
            }

        });
        
        tb.setCustomRenderer(2, new ClusterCompatibilityCellRenderer(
                fDiscoverClusterModel) {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                final Component renderedComponent = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
                JLabel renderedLabel = (JLabel) renderedComponent;
                // Align the cell content to center
                renderedLabel.setHorizontalAlignment(SwingConstants.CENTER);
                return renderedLabel;
            }

        });
        tb.setCustomRenderer(4, new ClusterCompatibilityCellRenderer(
                fDiscoverClusterModel) {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                final Component renderedComponent = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
                JLabel renderedLabel = (JLabel) renderedComponent;
                renderedLabel.setHorizontalAlignment(SwingConstants.CENTER);
                // The tooltip is set on every call, for the same reuse reason, so an incompatible
                // row's tooltip does not stay on compatible rows.
                if(getClusterData(table, row).isCompatible()) {
                    renderedLabel.setToolTipText(""); //$NON-NLS-1$
                } else {
                    renderedLabel.setToolTipText(
                            RESOURCE_BUNDLE.getString("DiscoverDialog.ClusterTable.IncompatibleCluster.Tooltip")); //$NON-NLS-1$
                }
                return renderedLabel;
            }

        });

        tb.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                
                // Do nothing if nothing is selected
                final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // Clearing the selection returns here, so the model keeps its last selected
                // cluster. Only a new selection replaces it.
                if (lsm.isSelectionEmpty()) {
                    return;
                }

                // Ignore extra messages
                if (e.getValueIsAdjusting()) {
                    return;
                }
                
                // The selected row is used directly as an index into the model's discovered list.
                final int selectedRow = fClusterTablePanel.getSelectedRow();
                
                fDiscoverClusterModel.setSelectedCluster(fDiscoverClusterModel.getDiscoveredClusters()
                        .get(selectedRow));
            }

        });
        
        return tb;
    }
    
    /**
     * Returns "" for null, a non-String[] value or an empty array. For example, {"a", "b"} gives
     * "a, b". A null element is appended as "null".
     */
    private static String generateCommaSeparatedList(Object value) {
        StringBuilder builder = new StringBuilder();
        if (value != null && value instanceof String[] && ((String[]) value).length != 0) {
            for (String str : (String[]) value) {
                if (builder.length() > 0) {
                    builder.append(", "); //$NON-NLS-1$
                }
                builder.append(str);
            }
        }
        return builder.toString();
    }

    public void propertyChange(final PropertyChangeEvent event) {
        // Events from the wizard model. Property names that are not listed here are ignored.
        switch (event.getPropertyName()) {
            case "ClusterList":
                // Refresh the entire table if the discovered cluster list changed
                fSelectLabel.setVisible(true);
                fClusterTablePanel.updateTable();
                break;
            case "DiscoveryStarted":
                // Show an icon and some "busy" text, clear the selection and refresh the table in
                // case the previous discovery did have some results, then show the cluster table panel.
                fOverallStatusLabel.setText(RESOURCE_BUNDLE
                        .getString("DiscoverDialog.StatusLabel.DiscoveryStarted")); //$NON-NLS-1$
                fOverallStatusLabel.setIcon(ParallelIcon.BUSY.getIcon());
                fClusterTablePanel.clearSelectedRow();
                fClusterTablePanel.updateTable();
                fWarningLabel.setText(""); //$NON-NLS-1$
                fWarningLabel.setIcon(null);
                // After removeAll and addLine, revalidate and repaint are needed so Swing lays out
                // and redraws the swapped panel.
                fContentPane.removeAll();
                fContentPane.addLine(fClusterFoundPanel, 8);
                fContentPane.revalidate();
                fContentPane.repaint();
                break;
                                    
            case "DiscoveryDone":
                // This is the case when some cluster was discovered:
                if (fClusterTablePanel.getRowCount() > 0) {
                    final List<DiscoverClusterData> clusters = fDiscoverClusterModel.getDiscoveredClusters();
                    boolean allCompatible = true;
                    boolean noneCompatible = true;
                    for (DiscoverClusterData clusterData : clusters) {
                        allCompatible = allCompatible && clusterData.isCompatible();
                        noneCompatible = noneCompatible && !clusterData.isCompatible();
                    }
                    // Set the appropriate status depending on the compatibility of the clusters
                    // discovered:
                    ParallelIcon overallStatusIcon = ParallelIcon.PASSED;
                    String overallStatusString = "DiscoverDialog.StatusLabel.DiscoveryDone"; //$NON-NLS-1$
                    if (allCompatible) {
                        // This is the default case - no need to do anything else
                    } else if (!noneCompatible) {
                        overallStatusString = "DiscoverDialog.StatusLabel.DiscoveryDone.SomeIncompatible"; //$NON-NLS-1$
                    } else { 
                        overallStatusString = "DiscoverDialog.StatusLabel.DiscoveryDone.NoCompatibleFound"; //$NON-NLS-1$
                        overallStatusIcon = ParallelIcon.FAILED;
                    }
                    fOverallStatusLabel.setText(RESOURCE_BUNDLE
                            .getString(overallStatusString));
                    fOverallStatusLabel.setIcon(overallStatusIcon.getIcon());
                    fSelectLabel.setVisible(true);
                    
                // This is the case where no cluster was discovered
                } else {
                    // Change the status letting the user know that no cluster has been discovered
                    fContentPane.removeAll();
                    fContentPane.addLine(fClusterNotFoundPanel, 8);
                    fContentPane.revalidate();
                    fContentPane.repaint();
                    fireButtonEvent(3300, "NEXT");
                    fireButtonEvent(3300, "CANCEL");
                    fireButtonEvent(3299, "FINISH");
                    
                    // Show and enable the finish button instead of next and cancel
                    fireButtonEvent(3301, "FINISH");
                }
                
                break;
            case "DiscoveryFailed":
                // Assertions only run when they are enabled. Without them, a value that is not an
                // Exception throws ClassCastException at the cast, and a null value fails at
                // getLocalizedMessage.
                assert event.getNewValue() instanceof Exception :
                    "The values used by the the DISCOVERY_FAILED event should be exceptions."; //$NON-NLS-1$
                final Exception newValue = (Exception) event.getNewValue();
                assert newValue != null : "Received DISCOVERY_FAILED event with a null exception."; //$NON-NLS-1$
                
                // Construct an exception dialog, with a warning icon, and an
                // exception-specific message.
                final JOptionPane optionPane = new MJOptionPane(
                        newValue.getLocalizedMessage(),
                        MJOptionPane.WARNING_MESSAGE,
                        MJOptionPane.DEFAULT_OPTION) {
                    @Override
                    public int getMaxCharactersPerLineCount() {
                        return ERROR_MESSAGE_CHARS_PER_LINE;
                    }
                };

                // JOptionPane.createDialog gives a modal dialog, so setVisible blocks until the
                // user dismisses it. The dialog is disposed only after that.
                final JDialog dialog = optionPane.createDialog(this, RESOURCE_BUNDLE
                        .getString("DiscoverDialog.WarningDialog.Title"));  //$NON-NLS-1$

                // Execute the dialog.
                dialog.setVisible(true);
                
                // Clean up - i.e. free up the dialog resources.
                dialog.dispose();
                
                break;
            case "SelectedCluster":
                
                // This sets Next from the row selection only. newNextState below then replaces it.
                setupNextButton();
                // A null selection counts as incompatible, so it gets the incompatible warning and
                // Next is disabled.
                boolean isCompatible = fDiscoverClusterModel.getSelectedCluster() != null &&
                    fDiscoverClusterModel.getSelectedCluster().isCompatible();
                // True when the selected compatible cluster has one or more corresponding profile
                // names.
                boolean multipleProfilesFound = isCompatible && 
                    fDiscoverClusterModel.getSelectedCluster().getCorrespondingProfileNames() != null &&
                    fDiscoverClusterModel.getSelectedCluster().getCorrespondingProfileNames().length != 0;
                String warningText;
                ImageIcon warningIcon;
                int newNextState;
                // Create various kinds of warning messages depending on whether a cluster was
                // selected and if so, whether the selected cluster is compatible.
                if (!isCompatible) {
                    warningText =     // create warning text
                        RESOURCE_BUNDLE.getString("DiscoverDialog.WarningLabel.IncompatibleCluster"); //$NON-NLS-1$
                    warningIcon = DialogIcon.WARNING.getIcon();
                    newNextState = 3302;
                } else if (multipleProfilesFound) {
                    warningText = 
                        RESOURCE_BUNDLE.getString("DiscoverDialog.WarningLabel.MultipleProfilesFound"); //$NON-NLS-1$
                    warningIcon = DialogIcon.WARNING.getIcon();
                    newNextState = 3301;
                } else {
                    warningText = ""; //$NON-NLS-1$
                    warningIcon = null;
                    newNextState = 3301;
                }
                
                // need to dynamically set the minimumSize of the warningLabel since it does not
                // automatically wrap text
                if (!warningText.isEmpty()) {          // only do something when a warning exists
                    Font stdFont = fWarningLabel.getFont();
                    FontMetrics fontMetrics = fWarningLabel.getFontMetrics(stdFont);
                    int textWidth = fontMetrics.stringWidth(warningText);
                    // Wrapped height estimate. For example, 900 px of text in a 400 px wide table
                    // gives ceil(2.25) = 3 lines, and with a 16 px font height that is 48 px.
                    double numLines =
                            Math.ceil((double)textWidth / fClusterTablePanel.getWidth());
                    double numRequiredHeightPixels = numLines * fontMetrics.getHeight();

                    // record next change  iff  (1) minimumSize not set  or  (2) next guidelines would be bigger
                    if (!fWarningLabel.isMinimumSizeSet()
                            || numRequiredHeightPixels > fWarningLabel.getMinimumSize().getHeight()) {
                        fWarningLabel.setMinimumSize(
                            new Dimension(fClusterTablePanel.getWidth(), (int) numRequiredHeightPixels));
                    }
                }
                
                // If the warningText is an empty string, this will have the effect of removing
                // the warning message from the UI altogether
                fWarningLabel.setText(warningText);
                fWarningLabel.setIcon(warningIcon);
                fireButtonEvent(newNextState, "NEXT");
                break;
            default:
                break;
        }
    }

    /**
     * Disables Next and Cancel before marking the model as cancelled.
     */
    public void doCancel() {
        this.fireButtonEvent(3302, "NEXT");
        this.fireButtonEvent(3302, "CANCEL");
        fDiscoverClusterModel.setUserCancelled(true);
    }

    /**
     * Disables Next and Cancel, marks the model as cancelled, and only then posts the
     * create-profile callback. The wizard's Next action moves to the next page after this returns.
     */
    public void doNext() {
        this.fireButtonEvent(3302, "NEXT");
        this.fireButtonEvent(3302, "CANCEL");
        fDiscoverClusterModel.setUserCancelled(true);
        fCreateProfileCallback.postCallback();
    }

    /**
     * No page-specific work. The wizard's Finish action still posts the close callback.
     */
    public void doFinish() {
    }
    
    public Callback getCallback() {
        return fCreateProfileCallback;
    }
    
    /**
     * Base renderer that disables the rendered component for rows whose cluster is not compatible.
     */
    private static class ClusterCompatibilityCellRenderer extends DefaultTableCellRenderer {
        
        private final DiscoverClusterWizardModel fModel;
        
        ClusterCompatibilityCellRenderer(final DiscoverClusterWizardModel model) {
            super();
            fModel = model;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                    row, column);
            comp.setEnabled(getClusterData(table, row).isCompatible());
            return comp;
        }
        
        /**
         * Gets the cluster data for the row in the table.
         * @param table the table.
         * @param row the row.
         * @return the cluster data.
         */
        DiscoverClusterData getClusterData(final JTable table, final int row) {
            // The table has to be a SortableTable. The view row is mapped to the model row, so
            // sorted rows still match the discovered list.
            final SortableTable sortTable = (SortableTable) table; 
            
            final int actualRow = sortTable.getActualRowAt(row);
            
            final List<DiscoverClusterData> discoveredList = fModel.getDiscoveredClusters();
            
            return discoveredList.get(actualRow);
        }
    }   
    
}
