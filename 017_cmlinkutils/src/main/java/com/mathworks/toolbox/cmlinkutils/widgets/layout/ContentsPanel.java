package com.mathworks.toolbox.cmlinkutils.widgets.layout;

import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A contents panel which is suitable for container groups of buttons or for containing labels or entry fields for annotating buttons.
 */
public class ContentsPanel extends JPanel {

    private final FlowLayout fFlowLayout;

    public ContentsPanel(final int margin) {
        // The margin serves as both the horizontal and the vertical gap, including at the panel
        // edges.
        fFlowLayout = new FlowLayout(FlowLayout.LEFT, margin, margin);
        // Non-opaque, so the parent shows through; the white background is painted only if the
        // panel is later made opaque.
        this.setOpaque(false);
        this.setLayout(fFlowLayout);
        this.setBackground(Color.WHITE);
    }

    public void addWidget(final ComponentBuilder installer) {
        addWidget(installer.getComponent());
    }

    public void addWidget(final JComponent component) {
        component.setAlignmentY(Component.TOP_ALIGNMENT);
        this.add(component);
    }
}
