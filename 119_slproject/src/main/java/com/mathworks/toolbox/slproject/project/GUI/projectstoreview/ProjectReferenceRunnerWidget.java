/*
 * One collapsible row for a loaded project. A header holds an expander button and a
 * ShortcutRunnerSummaryWidget, and below it sits the project's entry-point job list, indented by
 * the expander width. The constructor builds the widgets, lays them out, then attaches a listener
 * to the entry-point runner and applies the initial expanded state. The expander button toggles
 * fExpanded and a successful finished job collapses the row; both paths go through refresh, which
 * swaps the icon and shows or hides the job list. dispose releases the summary, the job list and
 * the runner listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectstoreview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.EntryPointRunnerCustomization;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.RunningJobListView;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunnerListener;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProjectReferenceRunnerWidget implements DisposableComponent {
    private final RunningJobListView<EntryPointType, EntryPointCommand, EntryPointResult> fShortcutRunnerWidget;
    private final JobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult> fListener;
    private final ShortcutRunnerSummaryWidget fSummaryWidget;

    private final JButton fExpanderControl;
    private final JobRunner<EntryPointType, EntryPointCommand, EntryPointResult> fEntryPointRunner;
    private final JPanel fRoot;

    /**
     * Starts expanded. It is only touched on the event dispatch thread, from the button and from
     * the task the job listener posts.
     */
    private boolean fExpanded = true;
    private static final Icon PLUS_ICON = SlProjectIcons.getIcon("icon.references.add");
    private static final Icon MINUS_ICON = SlProjectIcons.getIcon("icon.references.remove");

    /**
     * Order matters here. The job list and expander button must exist before layoutWidget uses
     * them. refresh comes last to give the button its first icon, because the button is created
     * without one.
     */
    public ProjectReferenceRunnerWidget(final ProjectControlSet set) {
        fSummaryWidget = new ShortcutRunnerSummaryWidget(set);
        fShortcutRunnerWidget = createJobRunnerWidget(set);
        fEntryPointRunner = set.getEntryPointRunner();
        fShortcutRunnerWidget.getComponent().setVisible(true);
        fExpanderControl = createExpanderButton();

        fRoot = layoutWidget();
        fRoot.setName(getNameFor(set.getProjectManager()));
        fListener = new JobLifeCycleListener();
        fEntryPointRunner.addListener(fListener);
        refresh();

    }

    /**
     * Joins a fixed prefix with the manager's name, so a manager named P gives
     * ProjectReferenceRunnerWidgetP. The result names the root component.
     */
    public static String getNameFor(ProjectManager manager) {
        return "ProjectReferenceRunnerWidget" + manager.getName();
    }

    private JButton createExpanderButton() {
        MJButton button = new MJButton();
        button.setName("JobRunnerExpander");
        button.setOpaque(false);
        button.setPreferredSize(getExpanderSize());
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fExpanded = !fExpanded;
                refresh();
            }
        });
        MJToolBar.configureButton(button);
        return button;
    }

    /**
     * Adds 4 pixels to the plus icon's size in each direction, so a 16 by 16 icon gives 20 by 20.
     * ProjectLifecycleWidget uses the width to indent its failure rows to the same offset.
     */
    public static Dimension getExpanderSize() {
        return new Dimension(PLUS_ICON.getIconWidth() + 4,
                PLUS_ICON.getIconHeight() + 4);
    }

    /**
     * GroupLayout by default gives invisible components no space, so collapsing shrinks the row to
     * its header.
     */
    private void refresh() {
        Icon icon = fExpanded ? MINUS_ICON : PLUS_ICON;
        fExpanderControl.setIcon(icon);
        fShortcutRunnerWidget.getComponent().setVisible(fExpanded);
    }

    /**
     * Cancels the project's entry-point runner. ProjectLifecycleWidget calls this from its cancel
     * button.
     */
    public void cancel() {
        fEntryPointRunner.cancel();
    }

    private JPanel layoutWidget() {
        JPanel root = new MJPanel();
        JPanel header = layoutHeader();
        
        root.setOpaque(true);
        root.setBackground(Color.WHITE);
        // The indent equals the expander's preferred width and is fixed at minimum, preferred and
        // maximum, so the job list starts under the summary rather than under the button.
        int verticalGapSize = fExpanderControl.getPreferredSize().width;
        GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(header, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(verticalGapSize, verticalGapSize, verticalGapSize)
                                .addComponent(fShortcutRunnerWidget.getComponent())));

        // The unbounded gap beside the job list lets the row grow taller without the list itself
        // being asked to stretch.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(header)
                        .addGroup(layout.createParallelGroup()
                                .addComponent(fShortcutRunnerWidget.getComponent())
                                .addGap(0, 0, Integer.MAX_VALUE)));
        return root;
    }

    private JPanel layoutHeader() {
        JPanel root = new MJPanel();
        // The header copies the summary's background so the button and summary read as one strip.
        root.setBackground(fSummaryWidget.getComponent().getBackground());
        root.setOpaque(true);

        GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        // The expander stays at its preferred size in both directions and the summary takes the
        // remaining width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(fExpanderControl, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fSummaryWidget.getComponent()));
        layout.setVerticalGroup(layout.createParallelGroup()
                .addComponent(fExpanderControl, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fSummaryWidget.getComponent()));

        return root;
    }

    private static RunningJobListView<EntryPointType, EntryPointCommand, EntryPointResult> createJobRunnerWidget(final ProjectControlSet controlSet) {
        JobRunner<EntryPointType, EntryPointCommand, EntryPointResult> runner = controlSet.getEntryPointRunner();

        DeferredComponentExceptionHandler deferredComponentExceptionHandler =
                new DeferredComponentExceptionHandler();

        // The customization's close action is replaced by one labelled hide that does nothing. The
        // deferred handler is pointed at the view's component once the view exists.
        RunningJobListView<EntryPointType, EntryPointCommand, EntryPointResult> reliantJobRunnerWidget =
                RunningJobListView.createInstanceFor(runner, new EntryPointRunnerCustomization(controlSet.getProjectManager().getProjectRoot(), deferredComponentExceptionHandler) {
                    @Override
                    public Action getCloseAction() {
                        return new MJAbstractAction(SlProjectResources.getString("ui.button.hide")) {
                            public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
                            }
                        };
                    }
                });
        reliantJobRunnerWidget.getComponent().setVisible(true);
        deferredComponentExceptionHandler.setComponent(reliantJobRunnerWidget.getComponent());

        return reliantJobRunnerWidget;
    }

    public JComponent getComponent() {
        return fRoot;
    }

    /**
     * Removing the listener stops later results from collapsing a row that has been disposed.
     */
    public void dispose() {
        fSummaryWidget.dispose();
        fShortcutRunnerWidget.dispose();
        fEntryPointRunner.removeListener(fListener);
    }

    private class JobLifeCycleListener extends AbstractJobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult> {
        @Override
        public void finished(EntryPointResult result) {
            // Only a SUCCESS result collapses the row. Any other result type leaves it in whatever
            // state the user left it.
            if (result.getResultType() != EntryPointResultType.SUCCESS) {
                return;
            }
            // finished may be called off the event dispatch thread, so the state change and Swing
            // updates are posted to that thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fExpanded = false;
                    refresh();
                }
            });
        }
    }
}
