/*
 * A canvas child that shows a busy indicator next to a text label, centred on a white panel. The
 * label text comes from a resource key and doubles as the child's title. The indicator starts as
 * soon as the child is built and runs until dispose stops and releases it, so each instance must
 * be disposed.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.BusyAffordance;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProjectAffordanceCanvasChild extends AbstractProjectCanvasChild {
    private final JPanel fPanel;
    private final DisposableBusyAffordance fBusyAffordance;
    private final JLabel fLabel;

    public ProjectAffordanceCanvasChild(String name, String labelResourceKey) {
        fPanel = new MJPanel();
        fPanel.setName(name);
        fPanel.setBackground(Color.WHITE);

        fBusyAffordance = new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16_SCALED);

        fLabel = new MJLabel(SlProjectResources.getString(labelResourceKey));

        layoutCanvas();

        // Started only after layoutCanvas has added the indicator's component to the panel.
        fBusyAffordance.start();
    }

    private void layoutCanvas() {
        GroupLayout groupLayout = new GroupLayout(fPanel);
        fPanel.setLayout(groupLayout);

        groupLayout.setAutoCreateGaps(true);

        // Equal flexible gaps of 0 to Integer.MAX_VALUE on both sides push the indicator and label
        // to the centre. The indicator stays at its preferred size, with a 3-pixel gap before the
        // label.
        groupLayout.setHorizontalGroup(
                groupLayout.createSequentialGroup()
                        .addGap(0, 0, Integer.MAX_VALUE)
                        .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(3)
                        .addComponent(fLabel)
                        .addGap(0, 0, Integer.MAX_VALUE)
        );

        // Vertically, the same flexible gaps centre a single row in which the indicator and label
        // share a centre line.
        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                        .addGap(0, 0, Integer.MAX_VALUE)
                        .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fLabel)
                        )
                        .addGap(0, 0, Integer.MAX_VALUE)
        );
    }

    //Besides clearing the listeners, stop and dispose of the busy affordance owned by this child.
    @Override
    public void dispose() {
        super.dispose();

        fBusyAffordance.stop();
        fBusyAffordance.dispose();
    }

    @Override
    public String getTitle() {
        return fLabel.getText();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }
}
