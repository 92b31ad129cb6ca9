package com.mathworks.toolbox.cmlinkutils.widgets.layout;

import com.mathworks.util.Pair;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Helper for setting the layout of a panel using {@link javax.swing.GroupLayout} prefixing labels to components.
 */
public abstract class AbstractLabeledComponentLayoutBuilder {

    /**
     * Rows are kept in insertion order. A null label marks a row whose component spans it alone.
     */
    private final List<Pair<JLabel, JComponent>> fComponents;

    public AbstractLabeledComponentLayoutBuilder() {
        fComponents = new LinkedList<>();
    }

    /**
     * Adds a component to the end of the layout group.
     * @param component the component to add; {@link java.lang.NullPointerException} will be thrown
     * if it is {@code null}.
     * @return an instance of self to facilitate method chaining.
     */
    public AbstractLabeledComponentLayoutBuilder add(final JComponent component) {
        fComponents.add(new Pair<JLabel, JComponent>(null, component));
        return this;
    }

    /**
     * Adds a component and accompanying label to the end of the layout group.
     * @param label the text to apply to a new {@link javax.swing.JLabel} instance;
     * {@link java.lang.NullPointerException} will be thrown if it is {@code null}.
     * @param component the component to add; {@link java.lang.NullPointerException} will be thrown
     * if it is {@code null}.
     * @return an instance of self to facilitate method chaining.
     */
    public AbstractLabeledComponentLayoutBuilder add(final String label, final JComponent component) {
        return add(createLabel(label), component);
    }

    /**
     * Adds a component built using a {@link com.mathworks.widgets.ComponentBuilder} and
     * accompanying label to the end of the layout group.
     * @param label the text to apply to a new {@link javax.swing.JLabel} instance;
     * {@link java.lang.NullPointerException} will be thrown if it is {@code null}.
     * @param component the component to add; {@link java.lang.NullPointerException} will be thrown
     * if it is {@code null}.
     * @return an instance of self to facilitate method chaining.
     */
    public AbstractLabeledComponentLayoutBuilder add(final String label, final ComponentBuilder component) {
        return add(label, component.getComponent());
    }

    protected abstract JLabel createLabel(String label);

    /**
     * Adds a component and accompanying label to the end of the layout group.
     * @param label the label to add; {@link java.lang.NullPointerException} will be thrown
     * if it is {@code null}.
     * @param component the component to add; {@link java.lang.NullPointerException} will be thrown
     * if it is {@code null}.
     * @return an instance of self to facilitate method chaining.
     */
    public AbstractLabeledComponentLayoutBuilder add(final JLabel label, final JComponent component) {
        fComponents.add(new Pair<JLabel, JComponent>(label, component));
        return this;
    }

    /**
     * Sets the panel layout to ensure that all elements are aligned and correctly spaced and sized.
     * Container gaps will be used when setting up the layout.
     * @param panel the panel which will have:
     * - a new layout selected for it.
     */
    public void setPanelLayout(final JPanel panel) {
        setPanelLayout(panel, true);
    }

    /**
     * Sets the panel layout to ensure that all elements are aligned and correctly spaced and sized.
     * @param panel the panel which will have a new layout selected for it.
     * @param withContainerGaps {@link Boolean#TRUE} to set a gap between the panel edge and its
     * children; {@link Boolean#FALSE} to specify no margin.
     */
    public void setPanelLayout(final JPanel panel, final boolean withContainerGaps) {
        // Replaces the panel's layout on each call. The builder keeps its rows, so calling again
        // rebuilds the same layout. GroupLayout adds each component to the panel itself when it
        // joins a group, so callers need not add them.
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(withContainerGaps);

        // The horizontal group is parallel so the rows line up at the leading edge; the vertical
        // group is sequential so the rows stack top to bottom.
        final GroupLayout.ParallelGroup horizontalLayout = layout.createParallelGroup();
        final GroupLayout.SequentialGroup verticalLayout = layout.createSequentialGroup();

        final Collection<Component> labeledComponents = new LinkedList<>();

        for (final Pair<JLabel, JComponent> c : fComponents) {
            final JLabel label = c.getFirst();
            final JComponent component = c.getSecond();

            if (label == null) {
                horizontalLayout.addComponent(component);
                verticalLayout.addComponent(component);
            } else {
                // Label first, then the component, which can shrink to 0 and grow to fill any
                // spare width.
                horizontalLayout.addGroup(layout.createSequentialGroup().addComponent(label).addComponent(component, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));
                // Both are capped at their preferred height, so rows never stretch vertically;
                // only the label may shrink below it.
                verticalLayout.addGroup(layout.createParallelGroup().addComponent(label, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
                // A hidden label still takes its width, so the linked label column stays aligned
                // across rows.
                layout.setHonorsVisibility(label, false);
                labeledComponents.add(label);
            }
        }

        layout.setHorizontalGroup(horizontalLayout);
        layout.setVerticalGroup(verticalLayout);

        //All labels share the same width
        if (!labeledComponents.isEmpty()) {
            layout.linkSize(SwingConstants.HORIZONTAL, labeledComponents.toArray(new Component[labeledComponents.size()]));
        }
    }
}
