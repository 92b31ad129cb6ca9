/*
 * Shows one progress task as a row of Swing components: a busy indicator, the task description, a
 * progress bar, a cancel button and, below them, the task message. The constructor sets each
 * component's visibility from the task definition, calls update() once to fill in the state, and
 * then calls layoutGUI() to arrange the components in a GroupLayout. After that, callers call
 * update() on the Swing event thread whenever the task changes, and call dispose() when the panel
 * is no longer shown. Subclasses can change the arrangement and the button by overriding
 * layoutGUI() and createCancelButton().
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.progress.resources.ProgressResources;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * GUI component that displays progress of a task.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProgressTaskPanel implements ComponentBuilder, Disposable {
    /**
     * The progress bar runs from 0 to this many steps, so a task progress fraction of 0.42 is
     * shown as 420, and a fraction of 0.4239 is cut down to 423 by the int cast.
     */
    private static final int PROGRESS_STEPS = 1000;
    /**
     * In this layout the bar is held at exactly this width, because its minimum, preferred and
     * maximum sizes are all this value.
     */
    protected static final int PROGRESS_SIZE = 100;
    protected final JComponent fPanel = new MJPanel();
    protected final JLabel fDescription = new MJLabel();
    protected final JLabel fMessage = new MJLabel();
    /**
     * This runs the overridable createCancelButton() while fields are still being set up, so an
     * override must not rely on fields of a subclass. It can read fTask inside the listener,
     * because that field is only read when the button is clicked.
     */
    protected final JButton fCancel = createCancelButton();
    protected final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance();
    protected final JProgressBar fProgressBar = new CompUtilsJProgressBar(0, PROGRESS_STEPS);
    protected final ProgressTask fTask;

    /**
     * Constructor
     *
     * @param task        the task to represent
     * @param showDetails whether the task message should be shown
     */
    public ProgressTaskPanel(ProgressTask task, boolean showDetails) {
        fTask = task;

        // These names let the components be found by name through Component.getName().
        fPanel.setName("progress.task");
        fDescription.setName("progress.task.description");
        fMessage.setName("progress.task.message");
        fCancel.setName("progress.task.cancel");
        fProgressBar.setName("progress.task.bar");

        fPanel.setOpaque(false);
        fCancel.setOpaque(false);

        ProgressTaskDefinition taskDef = fTask.getDefinition();
        fDescription.setText(taskDef.getDescription());
        // An indefinite task starts with its bar hidden, but update() shows the bar once the task
        // reports progress above zero.
        fProgressBar.setVisible(!taskDef.isIndefinite());
        fCancel.setVisible(fTask.isCancellable());
        fMessage.setVisible(showDetails);

        // update() must run before layoutGUI() so that the labels already hold their text when
        // layoutGUI() reads their preferred sizes.
        update();
        layoutGUI();
    }

    /**
     * Lays out the GUI associated with this panel.
     */
    protected void layoutGUI() {
        // The top row is held at the cancel button's preferred height, and the message row at one
        // description line's height. The message row therefore keeps its space even when the
        // message is empty or hidden.
        final int height = fCancel.getPreferredSize().height;
        final int messageHeight = fDescription.getPreferredSize().height;
        GroupLayout panelLayout = new GroupLayout(fPanel);
        fPanel.setLayout(panelLayout);
        panelLayout.setAutoCreateGaps(true);

        // Horizontally, the busy indicator sits at its preferred size on the left. Next to it is a
        // column whose top row holds the stretchable description, the fixed-width bar and the
        // button, with the message below spanning the column.
        panelLayout.setHorizontalGroup(
                panelLayout.createSequentialGroup()
                        .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE,
                                      GroupLayout.PREFERRED_SIZE,
                                      GroupLayout.PREFERRED_SIZE)
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                          .addGroup(panelLayout.createSequentialGroup()
                                                            .addComponent(fDescription, 0, GroupLayout.PREFERRED_SIZE,
                                                                          Short.MAX_VALUE)
                                                            .addComponent(fProgressBar, PROGRESS_SIZE, PROGRESS_SIZE,
                                                                          PROGRESS_SIZE)
                                                            .addComponent(fCancel)
                                          )
                                          .addComponent(fMessage, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
        );
        panelLayout.setVerticalGroup(
                panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE,
                                      GroupLayout.PREFERRED_SIZE,
                                      GroupLayout.PREFERRED_SIZE)
                        .addGroup(panelLayout.createSequentialGroup()
                                          .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                            .addComponent(fDescription, height, height, height)
                                                            .addComponent(fProgressBar, GroupLayout.PREFERRED_SIZE,
                                                                          GroupLayout.PREFERRED_SIZE,
                                                                          GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(fCancel))
                                          .addComponent(fMessage, messageHeight, messageHeight, messageHeight)));
    }

    /**
     * @return the panel that contains the information associated with a task represented by this object.
     */
    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * Disposes of this panel and all of the resources it uses.
     */
    @Override
    public void dispose() {
        // Only the busy indicator holds anything that needs releasing; the Swing components are
        // left as they are.
        fBusyAffordance.dispose();
    }

    /**
     * Updates the representation of this task panel to reflect progress made on the task.
     */
    public void update() {
        // Each state sets the components again from scratch, so calling update() more than once
        // for the same state gives the same display.
        switch (fTask.getState()) {
            // Once finished, the panel shows the completed text, hides the bar and the button, and
            // stops the busy indicator.
            case FINISHED:
                fMessage.setText(ProgressResources.getString("completed.message"));
                fProgressBar.setVisible(false);
                fCancel.setVisible(false);
                fBusyAffordance.stop();
                break;
            case CANCELLED:
                // A cancelled task keeps its button visible but disabled, and then falls through
                // to show its message and progress like a running task.
                fCancel.setEnabled(false);
                // Intentional fall-through
            default:
                fMessage.setText(fTask.getMessage());
                // A progress of zero or less leaves the bar's value and visibility as they were.
                if (fTask.getProgress() > 0) {
                    fProgressBar.setVisible(true);
                    fProgressBar.setValue((int) (fTask.getProgress() * PROGRESS_STEPS));
                }
                fBusyAffordance.start();
                break;
        }
    }

    /**
     * Creates a cancel button that stops the current task.
     *
     * @return the cancel button.
     */
    protected JButton createCancelButton() {
        // The button uses the error icon with toolbar styling and has no text. Clicking it asks
        // the task to cancel; the panel itself changes only when update() is next called.
        MJButton cancel = new MJButton(DialogIcon.ERROR.getIcon());
        MJToolBar.configureButton(cancel);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fTask.cancel();
            }
        });
        return cancel;
    }
}
