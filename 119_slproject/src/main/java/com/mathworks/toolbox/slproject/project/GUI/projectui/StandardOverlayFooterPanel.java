/*
 * Builds a footer bar with a progress overview on the left and a caller-supplied panel pushed to
 * the right edge. The two-argument constructor does the layout. The other constructors first wrap
 * a close button, plus an optional extra panel, into a buttons panel and pass that in as the
 * right-hand component. Clicking the close button runs the caller's close function. Disposing the
 * footer disposes the progress overview panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class StandardOverlayFooterPanel implements DisposableComponent
{
    private final ProgressOverviewPanel fProgressOverviewPanel;
    private final JPanel fRoot = new MJPanel();

    public StandardOverlayFooterPanel(ProgressController progressController, JComponent mainPanel)
    {
        fProgressOverviewPanel = ProgressOverviewPanel.newInstance(progressController);

        final GroupLayout groupLayout = new GroupLayout(fRoot);
        fRoot.setLayout(groupLayout);
        groupLayout.setAutoCreateContainerGaps(true);
        // Horizontally: progress overview, then a gap that can stretch up to Integer.MAX_VALUE,
        // then the main panel fixed at its preferred size, so all extra width goes to the gap and
        // the main panel hugs the right edge.
        groupLayout.setHorizontalGroup(
                groupLayout.createSequentialGroup()
                        .addComponent(fProgressOverviewPanel.getComponent())
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        // Both components are centred vertically on a shared axis.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fProgressOverviewPanel.getComponent())
                        .addComponent(mainPanel));
        // Non-opaque so whatever lies behind the footer shows through.
        fRoot.setOpaque(false);
    }

    public StandardOverlayFooterPanel(final Runnable panelCloseFcn, ProgressController progressController, JComponent mainPanel)
    {
        // The caller's panel ends up inside the buttons panel, to the right of the close button,
        // rather than directly in the footer.
        this(progressController, createButtonsPanel(panelCloseFcn, mainPanel));
    }

    public StandardOverlayFooterPanel(final Runnable panelCloseFcn, ProgressController progressController)
    {
        // With a null main panel the buttons panel contains only the close button.
        this (panelCloseFcn, progressController, null);
    }

    private static JPanel createButtonsPanel(final Runnable panelCloseFcn, JComponent mainPanel)
    {
        JButton closeButton = new MJButton(SlProjectResources.getString("ui.button.close"));
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                panelCloseFcn.run();
            }
        });
        // Capping the maximum size at the preferred size keeps GroupLayout from stretching the
        // button.
        closeButton.setMaximumSize(closeButton.getPreferredSize());

        MJPanel buttonsPanel = new MJPanel();
        GroupLayout layout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);


        GroupLayout.Group horizontalGroup = layout.createSequentialGroup()
                .addComponent(closeButton);
        GroupLayout.Group verticalGroup = layout.createParallelGroup().addComponent(closeButton);

        // The extra panel is optional; when it is null the groups hold just the close button.
        if ( mainPanel != null )
        {
            horizontalGroup.addComponent(mainPanel);
            verticalGroup.addComponent(mainPanel);
        }

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
        return buttonsPanel;
    }

    @Override
    public void dispose()
    {
        // The progress overview panel is the only member disposed here.
        fProgressOverviewPanel.dispose();
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
