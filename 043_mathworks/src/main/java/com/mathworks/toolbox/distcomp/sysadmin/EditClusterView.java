/*
 * Shows an editable table of a cluster's hosts and a scheduler panel with a base-port field, and
 * sends the edits to a cloned copy of the cluster rather than to the one the location holds. Once
 * the cluster has a test-results container, resetModelToCopy clones it and points the table and
 * the base-port field at the clone. A one-shot listener on the clone marks the data as forked on
 * its first change. The BrowseCancellable registered in the constructor has the navigation warn
 * when forked data would be left, gives the clone to the root location on success, and re-clones
 * on cancel. createMainPanel must run before anything calls resetModelToCopy, because that method
 * uses the table and the field.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseCancellable;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.EditClusterLocation;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

public class EditClusterView extends BrowseViewPane<EditClusterLocation> {
    private ClusterEditTable fTable;
    /**
     * True once the current clone has changed since it was made; it is cleared on reset and on
     * commit.
     */
    private boolean fDataForked = false;
    /**
     * Working clone that the table edits; set to null after it is handed to the root location, so
     * only resetModelToCopy makes a new one.
     */
    private ClusterData      fCopy;
    private BaseportTextField fBaseportText;
    
    public EditClusterView(EditClusterLocation location) {
        super(location);
        // The location consults this object when the user navigates away; its methods read and
        // reset this view's fields, so the view and the callback share state.
        location.addBrowseCancellable(new BrowseCancellable() {
            public boolean needsToNotify() {
                // Ensure that all editing is committed in the table
                TableCellEditor cellEditor = fTable.getCellEditor();
                // Stopping the editor commits a value still being typed in a cell before the
                // forked flag is read for the decision.
                if (cellEditor != null) {
                    cellEditor.stopCellEditing();
                }
                
                return fDataForked;
            }
            
            public boolean needsToProceed(boolean noTestsWereDone) {
                return false;
            }
            
            public String getMessage() {
                return ResourceStatics.sRes.getString("cluster.edit.cancellable.warning");
            }

            public boolean proceedIfSuccess() {
                // Replaces the root location's cluster with the edited clone, so edits take effect
                // only on this path.
                getBrowseLocation().getRootLocation().setCluster(fCopy);
                fCopy = null; // Don't keep a reference here
                fDataForked = false;
                return true;
            }

            // Discards the edits by re-cloning whatever cluster the location now holds and
            // rebinding the table and the field to that new clone.
            public void doOnCancel() {
                resetModelToCopy();
            }
        });
    }

    @Override
    protected MJPanel createMainPanel() {
        ClusterData clusterData = getBrowseLocation().getCluster();
        // The view cannot be built without a cluster, since the table and the base-port field both
        // bind to it.
        if (clusterData == null) {
            throw new IllegalStateException("Cluster cannot be null.");
        }

        // Until a copy is made, the table and the field are bound to the location's own cluster.
        fTable = new ClusterEditTable(new ClusterTableModel(clusterData));

        fBaseportText = new BaseportTextField();
        fBaseportText.setCluster(clusterData);
        
        // A copy is made only once the cluster carries a test-results container; otherwise a
        // listener waits for a state change that brings one, forks then, and removes itself so the
        // copy is made only once.
        if (clusterData.getTestResultsContainer() != null) {
            resetModelToCopy();
        } else {
            clusterData.addStateChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (clusterData.getTestResultsContainer() != null) {
                        resetModelToCopy();
                        clusterData.removeStateChangeListener(this);
                    }
                }
            });
        }
        
        MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        MJLabel label = new MJLabel(convertToHTML(ResourceStatics.sRes.getString("cluster.edit.intro")));
        MJScrollPane scrollPane = new MJScrollPane(fTable);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        AbstractAction addAction = new AbstractAction(ResourceStatics.sRes.getString("cluster.edit.add")) {
            public void actionPerformed(ActionEvent e) {
                fTable.addNewRow();
            }
        };
        MJButton addButton = new MJButton(addAction);
        
        final AbstractAction removeAction = new AbstractAction(ResourceStatics.sRes.getString("cluster.edit.remove")) {
            public void actionPerformed(ActionEvent e) {
                fTable.removeSelectedRows();
            }
        };
        MJButton removeButton = new MJButton(removeAction);
        
        // Enables Remove only while at least one row is selected, and ignores interim events while
        // a selection is still adjusting.
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                removeAction.setEnabled(fTable.getSelectedRowCount() > 0);
            }
        });
        // Starts disabled because the new table has no selection yet and no selection event has
        // fired.
        removeAction.setEnabled(false);
        
        JPanel addRemovePane = ButtonBarFactory.buildAddRemoveLeftBar(addButton, removeButton);
        addRemovePane.setAlignmentX(Component.LEFT_ALIGNMENT);

        MJPanel subPanel = new MJPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
        subPanel.add(scrollPane);
        subPanel.add(Box.createVerticalStrut(12));
        subPanel.add(addRemovePane);

        MJPanel schedulerPanel = createSchedulerPanel();
        
        MJPanel holdingPanel = new MJPanel();
        holdingPanel.setLayout(new BoxLayout(holdingPanel, BoxLayout.X_AXIS));
        holdingPanel.add(subPanel);
        holdingPanel.add(Box.createHorizontalStrut(12));
        // Glue between the two struts pushes the scheduler panel to the right edge as the pane
        // widens.
        holdingPanel.add(Box.createHorizontalGlue());
        holdingPanel.add(Box.createHorizontalStrut(12));
        holdingPanel.add(schedulerPanel);
        
        label.setAlignmentX(Component.CENTER_ALIGNMENT); 
        holdingPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        panel.add(Box.createVerticalStrut(12));
        panel.add(label);
        panel.add(Box.createVerticalStrut(24));
        panel.add(holdingPanel);
        panel.add(Box.createVerticalStrut(24));
        
        return panel;
    }
    
    /**
     * Clones the cluster, clears the clone's test-results container, clears the forked flag, and
     * binds a new table model and the base-port field to the clone. It needs fTable and
     * fBaseportText from createMainPanel. The change listener is attached only after binding, so
     * binding itself does not count as an edit.
     */
    private void resetModelToCopy() {
        fCopy = getBrowseLocation().getCluster().clone();
        fCopy.setTestResultsContainer(null);
        fDataForked = false; // Data has just been reset
        fTable.setModel(new ClusterTableModel(fCopy));
        fBaseportText.setCluster(fCopy);
        // If any state of the clone changes then mark that we have forked data
        fCopy.addStateChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fDataForked = true;
                // The listener removes itself after the first change, because one change is enough
                // to mark the data as forked and later edits need no further handling.
                fCopy.removeStateChangeListener(this);
            }
        });
    }
    
    private MJPanel createSchedulerPanel() {
        MJPanel metaContainer = new MJPanel();
        
        MJLabel titleLabel = new MJLabel(
            ResourceStatics.sRes.getString("cluster.edit.scheduler.label") + ":");
        MJLabel descLabel = new MJLabel(
            ResourceStatics.sRes.getString("cluster.edit.scheduler.jobmanager.choice"));
        
        descLabel.setFont(descLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        
        MJPanel holdingPanel = new MJPanel();
        holdingPanel.setLayout(new BoxLayout(holdingPanel, BoxLayout.X_AXIS));
        holdingPanel.add(titleLabel);
        holdingPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        holdingPanel.add(descLabel);
        
        MJLabel basePortLabel = new MJLabel(
            ResourceStatics.sRes.getString("cluster.edit.scheduler.baseport.label") + ":");
        MJPanel basePortPanel = new MJPanel();
        basePortPanel.setLayout(new BoxLayout(basePortPanel, BoxLayout.X_AXIS));
        basePortPanel.add(basePortLabel);
        basePortPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        basePortPanel.add(fBaseportText);
        // Makes the base-port row its own focus cycle, so Tab moves among that row's components
        // instead of leaving the row.
        basePortPanel.setFocusCycleRoot(true);
        
        Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");
        MJLabel warningLabel = new MJLabel(
            convertToHTML(ResourceStatics.sRes.getString("cluster.edit.scheduler.jobmanager.warning")),
            warningIcon, SwingConstants.LEFT);
        
        holdingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        basePortPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        metaContainer.setLayout(new BoxLayout(metaContainer, BoxLayout.Y_AXIS));
        
        metaContainer.add(holdingPanel);
        metaContainer.add(Box.createVerticalStrut(24));
        metaContainer.add(basePortPanel);
        // Vertical glue pushes the warning label to the bottom of the panel.
        metaContainer.add(Box.createVerticalGlue());
        metaContainer.add(warningLabel);
        
        return metaContainer;
    }
    
    /**
     * Wraps plain text in an HTML body paragraph so a JLabel renders it as HTML. Text that already
     * starts with <HTML> in any letter case, such as "<html>Note", is returned unchanged, and null
     * or blank text, such as "  ", gives an empty string.
     */
    private static String convertToHTML(final String unparsedText) {
        final String result;
        if (unparsedText != null && unparsedText.trim().length() != 0) {
            if (unparsedText.toUpperCase().startsWith("<HTML>")) {
                result = unparsedText;
            } else {
                final StringBuffer buf = new StringBuffer("<HTML><body><p align=\"left\">");
                buf.append(unparsedText);
                buf.append("</font></p><p></body></HTML>");
                result = buf.toString();
            }
        } else {
            result = "";
        }
        return result;
    }

}
