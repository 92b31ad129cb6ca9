/*
 * Rearranges the task panel for a modal dialog. The message goes on its own top row, with the busy
 * indicator, a progress bar that grows with the width, and a labeled cancel button below it. It
 * changes only how the parent class lays out the components and builds the button; the update and
 * dispose behavior is inherited unchanged. The description label is left out of this layout.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;

/**
 * Subclass of {@link ProgressTaskPanel} for use in a modal dialog box.
 */
public class SimpleProgressTaskPanel extends ProgressTaskPanel {

    /**
     * Constructor
     *
     * @param task        the task to represent
     * @param showMessage flag indicated whether the task message should be shown
     */
    public SimpleProgressTaskPanel(ProgressTask task, boolean showMessage) {
        // The parent constructor calls both overrides in this class before this body runs. This
        // class adds no fields, so nothing they use is left unset.
        super(task, showMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutGUI() {
        // The description label is not laid out here; its preferred height only sets how tall the
        // message row is.
        final int height = fDescription.getPreferredSize().height;
        GroupLayout panelLayout = new GroupLayout(fPanel);
        fPanel.setLayout(panelLayout);
        panelLayout.setAutoCreateGaps(true);
        // Container gaps add a margin between the components and the panel's edges, which the base
        // layout does not have.
        panelLayout.setAutoCreateContainerGaps(true);

        // The bar has a minimum and preferred width of PROGRESS_SIZE but no real maximum, so it
        // takes up the spare dialog width between the indicator and the button.
        panelLayout.setHorizontalGroup(
                panelLayout.createParallelGroup()
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                          .addGroup(panelLayout.createSequentialGroup()
                                                            .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE,
                                                                          GroupLayout.PREFERRED_SIZE,
                                                                          GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(fProgressBar, PROGRESS_SIZE, PROGRESS_SIZE,
                                                                          Integer.MAX_VALUE)
                                                            .addComponent(fCancel)
                                          )
                                          .addComponent(fMessage, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the message row comes first, and the indicator, bar and button are centered
        // in a single row below it.
        panelLayout.setVerticalGroup(
                panelLayout.createSequentialGroup()
                        .addComponent(fMessage, height, height, height)
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                          .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(fProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                          .addComponent(fCancel))
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JButton createCancelButton() {
        // This button is labeled with the localized cancel text and is not given toolbar styling,
        // so it looks like a normal dialog button. Clicking it cancels the task just as the base
        // button does.
        MJButton cancel = new MJButton(DialogIcon.ERROR.getIcon());
        cancel.setText(CompUtilWidgetResources.getString("cancel"));

        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fTask.cancel();
            }
        });
        return cancel;
    }
}
