/*
 * Stacks three sections vertically in a scrollable root: the current adapter info built from the
 * project's CM status cache, the available-CM info, and a bottom bar with a Close button. Clicking
 * Close runs the Runnable supplied by the caller, so closing is up to the caller. dispose forwards
 * to the adapter info section only.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public final class CMInfoPanel implements DisposableComponent {
    /**
     * Scrollable container that receives the three sections in doLayout.
     */
    private final JPanel fRoot;
    private final CMAdapterInfoPanel fAdapterInfoPanel;
    private final Component fAvailableCMPanel;
    private final Component fButtonPanel;

    public CMInfoPanel(ProjectManagementSet aManagementSet, final Runnable closeFcn) {
        fRoot = new ScrollableJPanel();
        fRoot.setName("CMInfoPanel");
        fRoot.setOpaque(true);
        ProjectManager projectManager = aManagementSet.getProjectManager();
        CmStatusCache projectCMStatusCache = aManagementSet.getProjectCMStatusCache();

        // The adapter is read from the cache once, at construction.
        fAdapterInfoPanel = new CMAdapterInfoPanel(projectCMStatusCache.getAdapter(), projectManager);
        fAvailableCMPanel = new AvailableCMInfoPanel(projectManager).getComponent();
        fButtonPanel = createButtonPanel(closeFcn);

        // Needs all three section fields assigned first, since doLayout adds each of them to the
        // root.
        doLayout();
    }

    private Component createButtonPanel(final Runnable closeFcn) {
        // One string serves as both the resource key for the label and the button's component
        // name.
        String closeKey = "ui.button.close";
        JButton closeButton = new MJButton(SlProjectResources.getString(closeKey));
        closeButton.setName(closeKey);
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                closeFcn.run();
            }
        });
        JPanel panel = new MJPanel();
        // A 1-pixel gray line on the top edge only, which separates the bar from the content above
        // it.
        panel.setBorder(BorderFactory.createMatteBorder(1,0,0,0, Color.GRAY));
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        // A leading unrelated gap with unbounded maximum absorbs the spare width, so the Close
        // button sits at the right edge.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addComponent(closeButton)
        );
        // The button is held at its preferred height by -2 (PREFERRED_SIZE) for minimum, preferred
        // and maximum.
        layout.setVerticalGroup(layout.createParallelGroup().addComponent(closeButton, -2, -2, -2));
        return panel;
    }

    /**
     * Only fAdapterInfoPanel receives dispose; this method does not dispose the other sections.
     */
    public void dispose() {
        fAdapterInfoPanel.dispose();
    }

    private void doLayout() {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        // Adds gaps between the sections but no margin around the container.
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(fAdapterInfoPanel.getComponent()).addComponent(fAvailableCMPanel).addComponent(fButtonPanel));
        // Each section is fixed at its preferred height, and all of them share the root's width.
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(fAdapterInfoPanel.getComponent(), -2, -2, -2).addComponent(fAvailableCMPanel, -2,-2,-2).addComponent(fButtonPanel, -2, -2, -2));
    }

    public JComponent getComponent() {
        return fRoot;
    }
}
