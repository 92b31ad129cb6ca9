package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.cmlink.management.pool.shared.CMMonitorDispatcher;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.slproject.project.GUI.GUIUpdatingCMMonitor;
import com.mathworks.util.Pair;
import com.mathworks.widgets.ComponentBuilder;

import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComponent;

/**
 * Panel with actions a user may take on a project. Each action consists of a
 * component (e.g. a checkbox or a button) and a description label.
 *
 * It disables the action components while the source control monitor is busy
 * and re-enables them when it becomes free again.
 */
public class ProjectActionPanel implements ComponentBuilder {

    /** Container for components */
    private final JComponent fPanel = new ScrollableJPanel();

    /** All the action components with their descriptions */
    private final List<Pair<JComponent, String>> fActions = new LinkedList<>();

    /**
     * GroupLayout only lays out the container it was created for, so fPanel must be both its host
     * and the panel it is set on.
     */
    private final GroupLayout fLayout = new GroupLayout(fPanel);

    /** Groups for the internal layout */
    private final GroupLayout.Group fComponentGroup, fDescriptionGroup, fVerticalGroup;

    /**
     * Creates a panel
     *
     * @param cpm
     *            Source control monitor dispatcher which disables the action
     *            components while busy. If null, they do not get disabled.
     */
    public ProjectActionPanel(CMMonitorDispatcher cpm) {
        fPanel.setLayout(fLayout);
        fLayout.setAutoCreateGaps(true);
        fLayout.setAutoCreateContainerGaps(true);

        /* Construct an empty layout with no actions */
        fComponentGroup = fLayout.createParallelGroup();
        fDescriptionGroup = fLayout.createParallelGroup();
        fVerticalGroup = fLayout.createSequentialGroup();

        // Two columns: action components on the left, descriptions on the right. Each addAction
        // adds one entry to each column and one row to fVerticalGroup.
        fLayout.setHorizontalGroup(fLayout.createSequentialGroup().addGroup(fComponentGroup).addGroup(
                fDescriptionGroup));
        fLayout.setVerticalGroup(fVerticalGroup);

        // With a null dispatcher no monitor is registered, so components keep the enabled state
        // the caller gave them.
        if (cpm != null) {
            /* Disable buttons when this monitor goes busy */
            setButtonEnabling(cpm);
        }
    }

    /**
     * Adds a row to the panel.
     *
     * @param component
     *            Custom component to take action using
     * @param description
     *            Explanation of the component's action
     */
    public void addAction(JComponent component, String description) {
        // Recorded so the monitor's runnables can reach every action, including ones added after
        // construction, because they iterate fActions when they run.
        fActions.add(new Pair<JComponent, String>(component, description));
        MJMultilineLabel descriptionLabel = new MJMultilineLabel(description, true);

        /* Hook up components and its action description to the layout */
        fComponentGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                Short.MAX_VALUE);
        // A minimum width of 0 lets the description shrink, so a long text does not force the
        // panel to its full width.
        fDescriptionGroup.addComponent(descriptionLabel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
        // Each row centres the component vertically against its description, and the label is held
        // at its preferred height.
        fVerticalGroup.addGroup(fLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(component)
                .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE));

        // Needed so rows added after the panel is shown get laid out.
        fPanel.revalidate();
    }

    /**
     * Adds a CMMonitor to set the enable state of the action components.
     *
     * @param cpm
     *            Dispatcher to register the monitor with
     */
    private void setButtonEnabling(CMMonitorDispatcher cpm) {
        cpm.addMonitor(new GUIUpdatingCMMonitor() {
            @Override
            public Runnable getCMBusyEventRunnableForSwingThread(String message) {
                return new Runnable() {
                    @Override
                    public void run() {
                        // Only the action components are toggled; description labels stay enabled.
                        for (Pair<JComponent, String> action : fActions) {
                            action.getFirst().setEnabled(false);
                        }
                    }
                };
            }

            @Override
            public Runnable getCMFreeEventRunnableForSwingThread() {
                return new Runnable() {
                    @Override
                    public void run() {
                        for (Pair<JComponent, String> action : fActions) {
                            action.getFirst().setEnabled(true);
                        }
                    }
                };
            }
        });
    }

    /**
     * @return The panel containing the action components and their descriptions
     */
    @Override
    public JComponent getComponent() {
        return fPanel;
    }

}
