package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel which displays a property as a label and a component.
 * This is used on the edit dialogs.
 */
public final class PropertiesPanel {

    /* Horizontal space between the property label and its component. */
    private static final int LABEL_SPACING = ResolutionUtils.scaleSize(40);

    /* Number of columns in each line: the label and the component. */
    private static final int FIELDS_IN_LINE = 2;

    /* The font used for the property name. */
    private static final Font PROPERTY_FONT = new Font("Monospaced", Font.PLAIN, ResolutionUtils.scaleSize(12));

    /* The panel to hold the property name, description and component. */
    private AbstractStyleGuidePanel fPanel;

    /* Each of these is a name-value pair. */
    private final Map<Property, JComponent> fPropertyViewMap;

    /**
     * Constructs a properties panel by creating components from a map.
     * @param properties A set of properties.
     */
    public PropertiesPanel(final Map<Property, JComponent> properties) {
        
        // The copy keeps the iteration order of the given map, which sets the row order, and is
        // unaffected by later changes to that map.
        fPropertyViewMap = new LinkedHashMap<Property, JComponent>(properties);
        
        AbstractStyleGuidePanel propertiesPanel = new StyleGuidePanel() {
            @Override
            protected int getVerticalComponentSpacing() {
                return ResolutionUtils.scaleSize(15);
            }
        };
        
        // There is one row per property: column 0 holds the label and column 1 the component.
        JComponent[][] components = new JComponent[fPropertyViewMap.size()][FIELDS_IN_LINE];

        int i = 0;
        for (final Property property : fPropertyViewMap.keySet()) {
            components[i][0] = createPropertyLabel(property);
            final JComponent component = properties.get(property);
            components[i][1] = decorateComponent(property, component);
            i++;
        }
        // The weights apply per column in the same order, label first.
        propertiesPanel.addLine(components, 8, new double[] {0.4, 0.6});
        fPanel = new StyleGuideEmptyPanel();
        fPanel.addLine(propertiesPanel);
    }
    
    /**
     * Returns the properties panel.
     * @return The properties panel.
     */
    public JComponent getComponent() {
        return fPanel;
    }
    
    /**
     * Notifies all the property views that we want to commit their edits.
     */
    public void commitEdit() {
        for (JComponent view : fPropertyViewMap.values()) {
            // Only views implementing ConfigurablePropertyView receive commitEdit; other
            // components are skipped.
            if (view instanceof ConfigurablePropertyView) {
                ((ConfigurablePropertyView) view).commitEdit();
            }
        }
    }
    
    /*
     * Creates and decorates the property name label.
     */
    private static JComponent createPropertyLabel(Property property) {

        JComponent propertyLabel = new MJLabel(property.getPropertyInfo().getName());
        propertyLabel.setFont(PROPERTY_FONT);
        // Add any description that may exist
        String descriptionString = property.getPropertyInfo().getDescription();
        // A null or empty description leaves the plain name label.
        if (descriptionString != null && !descriptionString.isEmpty()) {
            // Create a panel and add the 'help' label as a comment
            AbstractStyleGuidePanel descriptionLabelPanel = new StyleGuideEmptyPanel();
            MJMultilineLabel descriptionLabel = new MJMultilineLabel(descriptionString, true);
            descriptionLabel.setBackground(descriptionLabelPanel.getBackground());
            descriptionLabel.setMaxWidth(DimensionConstants.DESCRIPTION_UI_WIDTH);
            // Multiline label must be manually resized
            descriptionLabel.setSize(descriptionLabel.getPreferredSize());
            // Pinning the minimum and maximum to the preferred size stops the layout from
            // rewrapping the text.
            descriptionLabel.setMinimumSize(descriptionLabel.getPreferredSize());
            descriptionLabel.setMaximumSize(descriptionLabel.getPreferredSize());
            descriptionLabelPanel.addLine(descriptionLabel);
            // Add the main label afterwards to be below the description.
            descriptionLabelPanel.addLine(propertyLabel);
            // add a space below
            descriptionLabelPanel.addLine(new JPanel(), 8);
            // The common label is now the decorated one
            propertyLabel = descriptionLabelPanel;
        }
        return propertyLabel;
    }

    /*
     * Creates and decorates the component that should be added next to a property name.
     * A horizontal space is separating the property name and the component that can be
     * a label or component defined in ConfigurablePropertyView
     */
    private static JComponent decorateComponent(final Property property, final JComponent component) {

        final String descriptionString = property.getPropertyInfo().getDescription();

        final AbstractStyleGuidePanel propertyPanel = new StyleGuideEmptyPanel();
        // A fixed spacer of LABEL_SPACING pixels sits before the component, separating it from the
        // label column.
        propertyPanel.addLine(new JComponent[][]{{createHorizontalSpace(LABEL_SPACING), component}},
                              0, 1);
        // Add any description that may exist
        if (descriptionString != null && !descriptionString.isEmpty()) {
            // Both cells of a row apply the same description test and add the same 8 spacing
            // below, so the two cells get matching trailing space.
            AbstractStyleGuidePanel decoratedPanel = new StyleGuideEmptyPanel();
            decoratedPanel.addLine(propertyPanel);
            // add one space 
            decoratedPanel.addLine(new JPanel(), 8);
            // The common component is now the decorated one
            return decoratedPanel;
        }

        return propertyPanel;
    }

    /*
     * Returns a horizontal space of given width.
     */
    private static JComponent createHorizontalSpace(final int width) {
        // The spacer has zero height. Fixing its minimum, preferred and maximum size keeps the
        // width whichever hint the layout uses.
        final Dimension dimension = new Dimension(width, 0);
        final JPanel space = new JPanel();
        space.setMaximumSize(dimension);
        space.setMinimumSize(dimension);
        space.setPreferredSize(dimension);
        space.setSize(width, 0);
        return space;
    }

}
