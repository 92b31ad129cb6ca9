/*
 * Builds a panel with a busy indicator and a status label on one row, and a progress bar with a
 * button on the next; clicking the button runs the Runnable given to the constructor. start resets
 * the label and bar and starts the indicator. The setStatus methods update the label, value and
 * maximum, and stop halts the indicator. Only setButtonEnabled posts itself to the EDT; the other
 * methods change Swing components directly.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressPanel implements ComponentBuilder {
    private final JComponent fPanel = new MJPanel();
    private final DisposableBusyAffordance fAffordance = new DisposableBusyAffordance();
    private final JLabel fStatus;
    private final JButton fCancelButton;
    private final JProgressBar fProgress;

    public ProgressPanel(Runnable terminator) {
        fStatus = new MJLabel();
        fProgress = new CompUtilsJProgressBar();

        fCancelButton = new MJButton(DependencyResources.getString("progressDialog.cancel"));
        // Runs the terminator on every click; clicking does not disable the button.
        fCancelButton.addActionListener(e -> terminator.run());
        fCancelButton.setName("dependency.progress.cancel");

        GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        // The indicator keeps its preferred size while the status label may shrink to zero or grow
        // to Short.MAX_VALUE, so long messages take the spare width.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                      .addGroup(layout.createSequentialGroup()
                                      .addComponent(fAffordance.getComponent(), GroupLayout.PREFERRED_SIZE,
                                              GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addComponent(fStatus, 0, GroupLayout.PREFERRED_SIZE,
                                              Short.MAX_VALUE)
                      )
                      .addGroup(layout.createSequentialGroup()
                                      .addComponent(fProgress)
                                      .addComponent(fCancelButton))
        );
        // Each row is centre-aligned vertically, so the indicator lines up with the label and the
        // bar lines up with the button.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                      .addComponent(fAffordance.getComponent(),
                                              GroupLayout.PREFERRED_SIZE,
                                              GroupLayout.PREFERRED_SIZE,
                                              GroupLayout.PREFERRED_SIZE)
                                      .addComponent(fStatus)
                      )
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                      .addComponent(fProgress)
                                      .addComponent(fCancelButton))
        );
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    void setButtonEnabled(boolean enabled) {
        // Posted with invokeLater, so callers off the EDT may use it, and the change appears after
        // pending events.
        SwingUtilities.invokeLater(() -> fCancelButton.setEnabled(enabled));
    }

    void setButtonText(String text) {
        fCancelButton.setText(text);
    }

    /**
     * Clears the status and puts the value at 0 before setting the maximum for the new run.
     */
    public void start(int maxProgress) {
        fAffordance.start();
        fStatus.setText(null);
        fProgress.setValue(0);
        fProgress.setMaximum(maxProgress);
    }

    public void setStatus(String status, int progress) {
        fStatus.setText(status);
        fProgress.setValue(progress);
    }

    public void setStatus(String status, int progress, int length) {
        setStatus(status, progress);
        // The maximum is set after the value, so each call can move the end of the bar as well as
        // the position.
        fProgress.setMaximum(length);
    }

    public void stop() {
        fAffordance.stop();
    }
}
