/*
 * Puts together a bordered project window: the header sits on top at its preferred height, and a
 * content panel fills the rest, with both stretched across the width. setContent and setTitle pass
 * through to the content panel and the header, and the close callback goes straight to the header.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectColor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProjectWindowSkeleton implements ComponentBuilder {
    private final JPanel fRootPanel;
    private final ProjectWindowHeader fProjectWindowHeader;
    private final JPanel fContentPanel = new MJPanel(new BorderLayout());

    public ProjectWindowSkeleton(final Runnable onClose) {
        fProjectWindowHeader = new ProjectWindowHeader(onClose);
        final Color fHeaderColor = ProjectColor.getHeaderBackground();

        fRootPanel = new ProjectUnshadedPanel();
        final GroupLayout layout = new GroupLayout(fRootPanel);
        fRootPanel.setBackground(fHeaderColor);
        fRootPanel.setOpaque(true);
        fRootPanel.setLayout(layout);
        fRootPanel.setBorder(BorderFactory.createLineBorder(ProjectColor.getWindowBorder(), 1));

        // The header's height is pinned to its preferred size, so only the content grows
        // vertically; horizontally the header may shrink to zero or grow without limit.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(fProjectWindowHeader.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fContentPanel));
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(fProjectWindowHeader.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(fContentPanel));
    }

    /**
     * Places the component in the centre of the BorderLayout so it fills the content area;
     * updateUI then refreshes the panel after the change.
     */
    public void setContent(final JComponent component) {
        fContentPanel.add(component, BorderLayout.CENTER);
        fContentPanel.updateUI();
    }

    public JComponent getComponent() {
        return fRootPanel;
    }

    public void setTitle(final String title) {
        fProjectWindowHeader.setTitle(title);
    }
}
