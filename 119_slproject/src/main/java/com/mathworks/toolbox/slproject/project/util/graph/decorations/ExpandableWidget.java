package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.util.graph.ExpansionIcon;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Widget consisting of a title bar and an expandable component.
 */
@ThreadCheck(access = OnlyEDT.class)
class ExpandableWidget implements ComponentBuilder {

    private static final int BORDER = ResolutionUtils.scaleSize(2);
    // The arguments widen to the float constructor, so this is white at 80% opacity.
    private static final Color BACKGROUND = new Color(1, 1, 1, 0.8f);

    private final JPanel fPanel;
    private final Orientation fOrientation;

    private String fTitleText;
    private JComponent fComponent;
    private boolean fExpanded = true;

    /**
     * Create a new widget.
     *
     * @param orientation orientation to use for alignment
     * @param title text for the title button
     * @param component component to show when expanded
     */
    ExpandableWidget(final Orientation orientation,
                     final String title,
                     final JComponent component) {
        // The panel is not opaque, so it paints its own translucent background and a light grey
        // one-pixel border. The border is drawn at width - 1 and height - 1 so it stays inside the
        // bounds. Content behind the panel shows through.
        fPanel = new ProjectUnshadedPanel(new BorderLayout()) {

            @Override
            protected void paintComponent(final Graphics g) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.LIGHT_GRAY);
                g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                super.paintComponent(g);
            }
        };

        fPanel.setOpaque(false);
        fPanel.setBackground(BACKGROUND);
        fPanel.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, BORDER));

        fOrientation = orientation;
        setComponent(title, component);
    }

    /**
     * Set the contents of this widget.
     *
     * @param title title text for the widget
     * @param component the component to show when expanded or <code>null</code> to hide this widget
     */
    public void setComponent(final String title, final JComponent component) {
        fTitleText = title;
        fComponent = component;
        updatePanel();
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public void setExpanded(final boolean expanded) {
        fExpanded = expanded;
        updatePanel();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    // Rebuilds the layout on every change. The title button goes above the component for top
    // orientations and below it otherwise. When collapsed, only the title button is added. The
    // button is capped at its preferred width and aligned to the widget's side, so it does not
    // stretch.
    private void updatePanel() {
        fPanel.removeAll();

        final boolean enabled = fComponent != null;
        if (enabled) {
            final JComponent toggle = createTitle();
            final GroupLayout.Alignment Alignment = fOrientation.isLeft() ?
                    GroupLayout.Alignment.LEADING :
                    GroupLayout.Alignment.TRAILING;

            final GroupLayout layout = new GroupLayout(fPanel);
            fPanel.setLayout(layout);

            final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
            final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

            if (fOrientation.isTop()) {
                horizontalGroup.addComponent(toggle, Alignment, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                verticalGroup.addComponent(toggle);
            }

            if (fExpanded) {
                horizontalGroup.addComponent(fComponent);
                verticalGroup.addComponent(fComponent);
            }

            if (!fOrientation.isTop()) {
                horizontalGroup.addComponent(toggle, Alignment, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                verticalGroup.addComponent(toggle);
            }

            layout.setHorizontalGroup(horizontalGroup);
            layout.setVerticalGroup(verticalGroup);
        }

        fPanel.setVisible(enabled);
    }

    private JComponent createTitle() {
        final MJButton titleButton = new MJButton(fTitleText, getTitleIcon());
        DecorationUtils.configureButton(titleButton, fOrientation.isLeft());
        titleButton.setRolloverEnabled(true);
        titleButton.setRolloverIcon(getRolloverTitleIcon());
        titleButton.setHorizontalTextPosition(fOrientation.isLeft() ? SwingConstants.LEADING : SwingConstants.TRAILING);

        // Toggling rebuilds the panel, which creates a fresh title button carrying the icon for
        // the new state.
        titleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setExpanded(!fExpanded);
            }
        });

        return titleButton;
    }

    /**
     * Get the icon to use on the title button.
     *
     * @return icon to use on the title button
     */
    private Icon getTitleIcon() {
        return useUpIcon() ? ExpansionIcon.ICON_UP : ExpansionIcon.ICON_DOWN;
    }

    /**
     * Get the icon to use on the title button on rollover.
     *
     * @return icon to use on the title button on rollover
     */
    private Icon getRolloverTitleIcon() {
        return useUpIcon() ? ExpansionIcon.ICON_ROLLOVER_UP : ExpansionIcon.ICON_ROLLOVER_DOWN;
    }

    /**
     * Whether to use the up icon.
     *
     * @return <code>true</code> if the up icon should be used
     */
    private boolean useUpIcon() {
        // Up when expanded at the bottom, or when collapsed at the top
        return fExpanded ^ fOrientation.isTop();
    }
}
