/*
 * Lays out a "job" label beside a CommandEntryWidget in a GroupLayout panel. The entry is created
 * through CommandEntryWidget.newInstance, so its batch job listener is attached. dispose forwards
 * to the entry so that the entry detaches from the batch job manager.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ControlWidget implements ComponentBuilder {
    /**
     * The main control UI element for the batch job manager.
     */

    private final JPanel fPanel;
    /**
     * Created in the constructor before buildGUI, which uses it to set both layout groups.
     */
    private final GroupLayout fLayout;
    private CommandEntryWidget fCommandEntryWidget;

    public ControlWidget(ProjectUI ui, BatchJobManager batchJobManager, ViewContext handler, Runnable callback) {
        /*
         * Build the main panel
         */
        fPanel = new MJPanel();
        fLayout = new GroupLayout(fPanel);
        fPanel.setLayout(fLayout);
        buildGUI(ui, batchJobManager, handler, callback);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    public void dispose() {
        // fCommandEntryWidget is assigned only in buildGUI, which the constructor always calls, so
        // it is set by the time dispose can run.
        fCommandEntryWidget.dispose();
    }

    /**
     * GUI construction.
     * 
     * @param ui
     * @param batchJobManager
     * @param handler
     * @param callback
     */
    private void buildGUI(ProjectUI ui, BatchJobManager batchJobManager, ViewContext handler, Runnable callback) {
        final JComponent labelJob = new MJLabel(BatchJobResources.getString("label.job"));
        // The entry is kept so dispose() can detach it from the managers.
        fCommandEntryWidget = CommandEntryWidget.newInstance(ui, batchJobManager, handler, callback);
        final JComponent entry = fCommandEntryWidget.getComponent();

        fLayout.setAutoCreateGaps(true);

        // The label keeps its natural width, while the entry can shrink to 0 or grow to
        // Short.MAX_VALUE to fill the row.
        fLayout.setHorizontalGroup(fLayout.createSequentialGroup().addComponent(labelJob).addComponent(entry, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));

        // A single centre-aligned parallel group inside the sequential group places the label and
        // entry in one row, with the label vertically centred against the taller entry.
        fLayout.setVerticalGroup(fLayout.createSequentialGroup().addGroup(fLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(labelJob).addComponent(entry)));

    }

}
