package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * A modal dialog box that displays progress related to a task.
 */
public class TaskDialog extends MJDialog {
    /** The task to report on */
    private final ProgressTask fTask;
    /** The panel that represents the progress */
    private final ProgressTaskPanel fTaskPanel;
    /** Width of the dialog box */
    private static final int WIDTH = ResolutionUtils.scaleSize(600);

    /**
     * Constructor
     *
     * @param task   the task to display
     * @param parent the parent component, used to position the dialog
     */
    @ThreadCheck(access = OnlyEDT.class)
    public TaskDialog(ProgressTask task, Component parent) {
        // With a null parent, getFrameForComponent returns the shared root frame, so the dialog
        // always has an owner.
        super(JOptionPane.getFrameForComponent(parent));

        setTitle(task.getDefinition().getDescription());
        fTask = task;

        fTaskPanel = new SimpleProgressTaskPanel(task, true);
        add(fTaskPanel.getComponent(), BorderLayout.CENTER);
        // pack() computes the height, and the width is then forced to WIDTH. The packed height is
        // kept.
        pack();

        // Modal, so setVisible(true) does not return until the dialog closes. Events keep being
        // dispatched during that time.
        setModal(true);
        setSize(WIDTH, getSize().height);
        
        handleWindowClose();
        setLocationRelativeTo(getParent());
    }

    /**
     * Handles the user closing the window by cancelling the task associated with this dialog.
     */
    private void handleWindowClose() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing only cancels the task. TaskDialogManager hides and disposes the dialog
                // when it sees the taskCancelled event.
                fTask.cancel();
            }
        });
    }

    /**
     * Updates the widget.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void update() {
        fTaskPanel.update();
    }
}
