/*
 * Builds a white panel showing two illustrated cards side by side, one for the project path and
 * one for startup/shutdown. Each card is an icon above a resource-string heading. The layout is
 * built once in the constructor, getComponent returns that same panel, and dispose is empty.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.elements;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectColor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TaskCardsPanel implements DisposableComponent {
    private final JPanel fMainPanel;

    TaskCardsPanel() {
        fMainPanel = layoutPanel();
    }

    private JPanel layoutPanel() {

        JComponent projectPathCard = createCard("interface.project.creationFromFolder.pathCard.title",
                "interface.project.creationFromFolder.projectPath");
        JComponent startupShutdownCard = createCard("interface.project.creationFromFolder.startupShutdownCard.title",
                "interface.project.creationFromFolder.runAtStartup");

        JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        panel.setBackground(Color.WHITE);
        layout.setAutoCreateGaps(true);

        // Gap between the two cards: 50 pixels scaled by ResolutionUtils, so it widens on
        // high-resolution screens.
        int space = ResolutionUtils.scaleSize(50);
        // The cards sit in sequence with that gap. Min, preferred and max are all PREFERRED_SIZE,
        // so the cards never stretch when the panel widens.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(projectPathCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(space)
                .addComponent(startupShutdownCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        // A single parallel group centres both cards against each other, placing them in one row.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(projectPathCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(startupShutdownCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        return panel;
    }

    /**
     * Builds one card. headingKey is looked up in SlProjectResources for the text and imageKey in
     * SlProjectIcons for the icon. The result is centred in a fixed-size square holder.
     */
    private JComponent createCard(String headingKey, String imageKey) {
        // Panel to style component
        JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        panel.setBackground(Color.WHITE);

        // Components
        Icon icon = SlProjectIcons.getIcon(imageKey);
        MJLabel iconLabel = new MJLabel(icon, SwingConstants.CENTER);
        HTMLMessagePane header = new HTMLMessagePane(false);
        header.setText(SlProjectResources.getString(headingKey));

        // Keeps the header's font family but forces plain style at 14 points, scaled for
        // resolution.
        header.setFont(header.getFont().deriveFont(Font.PLAIN, ResolutionUtils.scaleSize(14)));
        header.setFontColor(ProjectColor.getHeaderText());

        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(header, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // The icon sits over the heading here, while the horizontal parallel group centres both in
        // one column.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(iconLabel)
                .addComponent(header)
        );

        // Panel to center component
        JPanel holder = new MJPanel(new GridBagLayout());
        // A GridBagLayout with one child and default constraints centres the styled panel inside
        // the holder.
        holder.add(panel);
        holder.setBackground(Color.WHITE);
        // Each card reserves a scaled 125 by 125 square, so both take the same space whatever
        // their heading length.
        holder.setPreferredSize(new Dimension(ResolutionUtils.scaleSize(125), ResolutionUtils.scaleSize(125)));

        return holder;
    }

    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }

    @Override
    public void dispose() {

    }
}
