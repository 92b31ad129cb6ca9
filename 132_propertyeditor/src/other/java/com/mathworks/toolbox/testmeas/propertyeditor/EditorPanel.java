package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;
import com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideRelatedJPanel;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * This class represents the property editor panel. It contains a reference to
 * the fEditorContainer, which is the main UI component of the property editor.
 */
public class EditorPanel implements PropertyContainer {
    private IPropertySetter fPropertySetter;
    /**
     * Insertion order is display order: draw() lays out rows and getProperties() returns
     * properties in the order keys were first put here. Values stay NULL_WIDGET placeholders until
     * draw() swaps in real widgets.
     */
    private final Map<Property, Widget> fWidgetPropertyStore = new LinkedHashMap<Property, Widget>();
    private PropertyWidgetMap fPropertyWidgetMap;
    private TMAbstractStyleGuideJPanel fEditorContainer = new TMStyleGuideRelatedJPanel();
    private boolean fShowWhatIsThisMenu = true;
    private boolean fSortLabels = false;
    private boolean fShowResetToDefaultButton = true;
    private final MJButton fResetDefaultButton = new MJButton(UIConstants.getResourceBundle()
            .getString("PropertyEditor.resetToDefault"));
    private int fLabelAlignment = SwingConstants.RIGHT;

    /**
     * Constructor for EditorPanel. Determines whether the Reset to Defaults
     * button, popup menu, and label sorting are desired, and which map
     * supplies the widget paired with each property.
     */
    public EditorPanel(IPropertySetter propertySetter,
        PropertyWidgetMap propertyWidgetMap, boolean addResetButton,
        boolean showPopupMenu, boolean sorted) {
        fPropertySetter = propertySetter;
        fPropertyWidgetMap = propertyWidgetMap;
        fShowResetToDefaultButton = addResetButton;
        fShowWhatIsThisMenu = showPopupMenu;
        fSortLabels = sorted;
    }

    /**
     * Returns the property container (the fEditorContainer)
     */
    @Override
    public TMAbstractStyleGuideJPanel getPropertyContainer() {
        return fEditorContainer;
    }

    /**
     * Sets the property values. If configured for sorted label names, this
     * function sorts the strings and maps the sorted names to the
     * non-sorted Property objects
     * @param properties list of all the available properties
     */
    @Override
    public void setProperties(List<Property> properties) {
        // Calling this again discards the previous properties and any widgets already built for
        // them.
        fWidgetPropertyStore.clear();
        if (fSortLabels) {
            // Sorting is by name only. If two properties share a name, only the last one with that
            // name is kept. A null name throws NullPointerException from the TreeSet or the
            // Hashtable.
            SortedSet<String> sortedNames = new TreeSet<String>();
            Map<String, Property> sortedProperties = new Hashtable<String, Property>();
            for (Property property : properties) {
                sortedNames.add(property.getName());
                sortedProperties.put(property.getName(), property);
            }
            for (String name : sortedNames) {
                fWidgetPropertyStore.put(
                    sortedProperties.get(name), NullWidget.NULL_WIDGET); // Placeholders
            }
        } else {
            for (Property property : properties) {
                // Property does not override equals, so only the very same object added twice
                // collapses into one row.
                fWidgetPropertyStore.put(property, NullWidget.NULL_WIDGET);
            }
        }
    }

    @Override
    public void enableWhileRunningProperties(boolean enable) {
        for (Property property : fWidgetPropertyStore.keySet()) {
            // Before draw() runs, every value is NULL_WIDGET, whose enableWidget does nothing.
            if (property.getReadStauts() == ReadStatus.WHILE_RUNNING) {
                fWidgetPropertyStore.get(property).enableWidget(enable);
            }
        }
    }

    /**
     * Draws the form UI component in fEditorContainer
     */
    @Override
    public void draw() {
        fEditorContainer.setName("PropertiesPanel");
        // The reset button is added as the first line, above all property rows.
        if (fShowResetToDefaultButton) {
            addResetToDefaultButton();
        }
        double maxLabelWidth = 0.0;
        double maxLabelHeight = 0.0;
        List<MJLabel> labels = new ArrayList<MJLabel>();

        // for each property, create a widget corresponding to that property.
        // The fEditorContainer has a single column of interlaced labels and
        // widgets
        // corresponding to each property.
        for (Property property : fWidgetPropertyStore.keySet()) {
            // create Widget for each property
            Widget newWidget = fPropertyWidgetMap.getWidget(property);
            TMAbstractStyleGuideJPanel widgetPanel = newWidget.getWidget();
            // replace the placeholder widget in the store
            fWidgetPropertyStore.put(property, newWidget);
            // create widget label
            MJLabel propNameLabel = createWidgetLabel(property);
            labels.add(propNameLabel);
            // Check for radio button group widget if exists, align the label to
            // the top
            if (newWidget instanceof RadioButtonWidget) {
                propNameLabel.setAlignmentY(Component.TOP_ALIGNMENT);
                widgetPanel.setAlignmentY(Component.TOP_ALIGNMENT);
            }
            // accumulate the max label widths and heights
            Dimension d = propNameLabel.getPreferredSize();
            maxLabelWidth = Math.max(maxLabelWidth, d.getWidth());
            // Only the first label's height is used, and every label is later given it. Example:
            // with heights 16 and 20, all labels become 16 high.
            if (maxLabelHeight == 0.0) {
                maxLabelHeight = d.getHeight();
            }
            // Wrap the widget's property panel and its label inside of
            // a container.
            MJPanel container = new MJPanel();
            container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
            container.add(propNameLabel);
            // A fixed 10-pixel gap separates each label from its widget.
            container.add(Box.createRigidArea(new Dimension(10, 0)));
            container.add(widgetPanel);
            fEditorContainer.addLine(container);
            if (fShowWhatIsThisMenu) {
                addHelpContextMenu(propNameLabel);
            }
        }
        // Set all labels to the same dimension for consistent alignment.
        Dimension maxDimension = new Dimension((int) maxLabelWidth,
            (int) maxLabelHeight);
        // Giving every label the same preferred size makes all widgets start at the same x
        // position.
        for (MJLabel label : labels) {
            label.setPreferredSize(maxDimension);
        }
        fEditorContainer.revalidate();
        fEditorContainer.repaint();
    }

    /**
     * Destroys the widgets and removes the listeners of the reset button.
     */
    @Override
    public void destroy() {
    	// If draw() has not run, these are the shared placeholders.
    	for (Widget widget : fWidgetPropertyStore.values()) {
    		widget.destroy();
    	}
    	// This removes every listener on the button, not only the one added by
    	// addResetToDefaultButton.
    	for (ActionListener listener : fResetDefaultButton.getActionListeners()) {
    		fResetDefaultButton.removeActionListener(listener);
    	}
    }
    
    /**
     * Gets the properties associated with the editor panel
     * @return list of property values
     */
    @Override
    public List<Property> getProperties() {
        // A copy is returned, so callers cannot add or remove entries in the store through it.
        return new ArrayList<Property>(fWidgetPropertyStore.keySet());
    }

    @Override
    public void setLabelAlignment(boolean isLeftAligned) {
        if (isLeftAligned) {
            // The alignment is read only when labels are created, so it must be set before draw()
            // to take effect.
            fLabelAlignment = SwingConstants.LEFT;
        } else {
            fLabelAlignment = SwingConstants.RIGHT;
        }
    }
    
    /**
     * Adds a button in the UI to set property value to its default value
     */
    private void addResetToDefaultButton() {
        // add reset to default button
        fResetDefaultButton.setName("ResetToDefaultsButton");
        fResetDefaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reset applies to every property in the panel. It receives a snapshot of the keys
                // taken at click time.
                fPropertySetter.setToDefault(new ArrayList<Property>(
                    fWidgetPropertyStore.keySet()));
            }
        });
        MJPanel container = new MJPanel();
        container.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        container.add(fResetDefaultButton);
        fEditorContainer.addLine(container);
    }

    /**
     * Creates a widget label
     * @param property Property object associated with the field with which the label is paired
     * @return MJLabel with name corresponding to property name
     */
    private MJLabel createWidgetLabel(Property property) {
        MJLabel propNameLabel = new MJLabel();
        String label;
        // The label defaults to "", never null, so an empty label falls back to the split property
        // name.
        if (property.getUserFriendlyLabel().length() > 0) {
            label = property.getUserFriendlyLabel();
        } else {
            label = TMStringUtil.splitOnUpperCase(property.getName());
        }
        // The " :" suffix is removed again before the text is passed to the help window. That
        // removes every colon in the text, including any inside the label itself.
        propNameLabel.setText(label + " :");
        propNameLabel.setName(property.getName() + "Label");
        propNameLabel.setHorizontalAlignment(fLabelAlignment);
        return propNameLabel;
    }

    /**
     * Adds a right-click help menu and help window to explain what the property is about
     * @param propNameLabel MJLabel that the MJPopupMenu is associated with
     */
    private void addHelpContextMenu(final MJLabel propNameLabel) {
        final MJPopupMenu helpMenu = new MJPopupMenu();
        helpMenu.setName("WhatIsThismenu");
        final MJMenuItem helpMenuItem = new MJMenuItem(
            UIConstants.getResourceBundle().getString(
                "PropertyEditor.helpContextMenu"));
        helpMenuItem.setName("WhatIsThismenuitem");
        helpMenu.add(helpMenuItem);
        propNameLabel.add(helpMenu);
        // The popup is checked on both press and release because Swing reports the popup trigger
        // on different events on different platforms.
        propNameLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    helpMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        helpMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The help window receives every property in the panel, not only this one,
                // together with the label text that names it.
                HelpWindow helpWindow = new HelpWindow(
                    UIConstants.getResourceBundle().getString(
                        "PropertyEditor.helpWindowTitle"), propNameLabel
                        .getText().replaceAll(":", ""),
                    new Dimension(300, 400), fWidgetPropertyStore.keySet());
                helpWindow.show();
            }
        });
    }

    /**
     * Empty placeholder widget. Overrides the Widget functions, which do nothing.
     * To be replaced with actual widget.
     */
    private static class NullWidget extends Widget {
        /**
         * One instance is shared by all panels and all placeholder entries. Its property is a
         * default Property and it has no setter.
         */
        private static final NullWidget NULL_WIDGET = new NullWidget(null,
            new Property());

        private NullWidget(IPropertySetter propertySetter, Property property) {
            super(propertySetter, property);
        }

        @Override
        public void addContent(TMAbstractStyleGuideJPanel panel) {
            // Do nothing
        }

        @Override
        public void cleanup() {
            // Do nothing
        }

        @Override
        public void displayValue(Object value) {
            // Do nothing
        }

        @Override
        public void enableWidget(boolean enabled) {
            // Do nothing
        }
    }

}
