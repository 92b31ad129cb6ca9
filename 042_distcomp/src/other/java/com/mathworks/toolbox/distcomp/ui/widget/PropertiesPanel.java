/*
 * Lays out a two-column form of property labels and their editor components, and commits every
 * editable view at once. The constructor copies the given map, builds one row per property from
 * createPropertyLabel and decorateComponent, and adds all rows to an inner panel with 15-pixel
 * vertical spacing. That inner panel sits inside the outer panel returned by getComponent.
 * commitEdit walks the same map and calls commitEdit on each view that is a
 * ConfigurablePropertyView, leaving other components untouched.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Dimension;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class PropertiesPanel {

    private AbstractStyleGuidePanel fPanel;

    private final Map<Property, JComponent> fPropertyViewMap;

    private static final Font PROPERTY_FONT = new Font("Monospaced", Font.PLAIN, 12); //$NON-NLS-1$

    public PropertiesPanel(final Map<Property, JComponent> properties) {

        // The LinkedHashMap keeps the given map's iteration order for the rows and for commitEdit.
        // Later changes to the caller's map do not reach this panel.
        fPropertyViewMap = new LinkedHashMap<Property, JComponent>(properties);


        AbstractStyleGuidePanel propertiesPanel = new StyleGuidePanel(){
            @Override
            protected int getVerticalComponentSpacing() {
                return 15;
            }
        };

        // Build the property-value pairs
        JComponent[][] lines = new JComponent[fPropertyViewMap.size()][2];
        // i is the row index. It advances once per key, so row i pairs the label and the view of
        // the i-th property.
        int i = 0;
        for (Property property : fPropertyViewMap.keySet()) {
            lines[i][0] = createPropertyLabel(property);
            // This reads the caller's map, not the copy. At construction both hold the same keys,
            // so the view is the same.
            JComponent view = properties.get(property);
            lines[i][1] = decorateComponent(property, view);
            ++i;
        }
        propertiesPanel.addLine(lines, 8, 0);

        fPanel = new StyleGuideEmptyPanel();
        fPanel.addLine(propertiesPanel);
        fPanel.addLine(new JPanel(), 8);
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public void commitEdit() {
        // Views that are not ConfigurablePropertyView are skipped, so they must commit their own
        // edits.
        for (JComponent view : fPropertyViewMap.values()) {
            if (view instanceof ConfigurablePropertyView) {
                ConfigurablePropertyView configurableView = (ConfigurablePropertyView) view;
                configurableView.commitEdit();
            }
        }
    }

    /**
     * Creates the JComponent for displaying the property label.
     */
    private static JComponent createPropertyLabel(final Property property) {

        final JLabel propertyLabel = new MJLabel(property.getPropertyInfo().getName());
        propertyLabel.setFont(PROPERTY_FONT);

        String description = property.getPropertyInfo().getDescription();
        // With a non-empty description, the label becomes a stacked panel: the description, then
        // the name, then an empty spacer. Otherwise only the name label is returned.
        if (description != null && !description.isEmpty()) {
            AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
            MJMultilineLabel descriptionLabel = new MJMultilineLabel(description,true);
            descriptionLabel.setBackground(panel.getBackground());
            descriptionLabel.setMaxWidth(100);
            // After setMaxWidth(100) wraps the text, pinning size, minimum and maximum to the
            // preferred size stops the layout from resizing the wrapped label.
            descriptionLabel.setSize(descriptionLabel.getPreferredSize());
            descriptionLabel.setMinimumSize(descriptionLabel.getPreferredSize());
            descriptionLabel.setMaximumSize(descriptionLabel.getPreferredSize());
            panel.addLine(descriptionLabel);
            panel.addLine(propertyLabel);
            panel.addLine(new JPanel(), 8);
            return panel;
        }
        return propertyLabel;
    }


    private static JComponent decorateComponent(final Property property,
                                                final JComponent component) {
        final String description = property.getPropertyInfo().getDescription();


        AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();

        // The fixed 100-pixel left column and 10-pixel right column (col3) bracket the view in its
        // cell. Their height of 1 keeps them from adding height to the row.
        JPanel col1 = new JPanel();
        col1.setMaximumSize(new Dimension(100,1));
        col1.setMinimumSize(new Dimension(100,1));
        col1.setPreferredSize(new Dimension(100,1));
        col1.setSize(new Dimension(100,1));

        JPanel col3 = new JPanel();
        col3.setMaximumSize(new Dimension(10,1));
        col3.setMinimumSize(new Dimension(10,1));
        col3.setPreferredSize(new Dimension(10,1));
        col3.setSize(new Dimension(10,1));

        panel.addLine(new JComponent[][] { { col1, component, col3} },0,1);

        // This uses the same description test as createPropertyLabel, and it also appends an empty
        // JPanel with 8. Both columns of a described row therefore get the same kind of trailing
        // line.
        if (description != null && !description.isEmpty()) {
            AbstractStyleGuidePanel panelOuter = new StyleGuideEmptyPanel();
            panelOuter.addLine(panel);
            panelOuter.addLine(new JPanel(), 8);
            return panelOuter;
        }
        return panel;
    }
}
