package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Single-line editor for a string property. An empty field means the default, and two single
 * quotes mean an empty string.
 */
public class StringView extends ConfigurablePropertyView {

    private boolean fTrimWhiteSpaces;
    private final MJTextField fStringTextField;

    public StringView(final Property property, final String name) {
        this(property, false, name);
    }

    public StringView(final Property property, final boolean trimWhiteSpaces, final String name) {
        super(property);

        // When set, trimming applies both to committed text and to displayed values.
        fTrimWhiteSpaces = trimWhiteSpaces;

        fStringTextField = createStringTextField(name);
        updateUI(getProperty().getValue());
        addLine(addUseDefaultOverlayDecorator(fStringTextField,name),8);

        // Only include the default value indication if there is actually a string to display
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }

    private MJTextField createStringTextField(final String name) {
        final MJTextField stringTextField = new MJTextField();
        // The width is pinned to 250 pixels, and the height comes from the field's own preferred
        // height.
        int height = (int)stringTextField.getPreferredSize().getHeight();
        stringTextField.setMinimumSize(new Dimension(250,height));
        stringTextField.setMaximumSize(new Dimension(250,height));
        stringTextField.setSize(new Dimension(250,height));
        stringTextField.setPreferredSize(new Dimension(250,height));
        

        // Add an action listener so that when <Return> is hit we commit the edit
        stringTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                commitEdit();
                // Now give the focus to the parent panel.
                stringTextField.getParent().requestFocus();
            }

        });

        stringTextField.addFocusListener(new ClickAwayFocusListener(stringTextField, new Runnable(){
            public void run() {
                commitEdit();
            }
        }));

        stringTextField.addContextMenu(new GlassPaneTextContextMenu());
        
        stringTextField.setName(name);
        
        return stringTextField;

    }

    public void commitEdit() {

        final Property property = getProperty();

        // Get the string from the field to put as the value
        String stringValue = fStringTextField.getText();

        // If configured, trim the string
        if (fTrimWhiteSpaces) {
            // Trimming happens before the empty check, so whitespace-only text unsets the property
            // when trimming is on.
            stringValue = stringValue.trim();
        }

        // If the field is empty, then we just unset the value
        if (stringValue.isEmpty()) {
            property.unsetValue();
        }
        // We use two single quotes to identify a blank string value
        else if (stringValue.equals("\'\'")) { //$NON-NLS-1$
            // This round-trips with updateUI: the text '' stores "", and a stored "" is shown as
            // ''.
            property.setValue(""); //$NON-NLS-1$
        }
        else {
            // Store the current value
            Object currentValue = property.getValue();

            // Set the new value
            property.setValue(stringValue);

            // If the values are equal then we need to updateUI that might have the whitespace
            if (currentValue.equals(stringValue)) {
                // With trimming on and "abc" stored, typing " abc " commits "abc", which equals
                // the current value, so the field is refreshed to show "abc".
                updateUI(stringValue);
            }
        }
    }

    public void updateUI(Object value) {

        String valueToDisplay = null;
        // The value must be a DefaultValue or a non-null String; anything else fails at equals or
        // at the cast.
        if (value instanceof DefaultValue) {
            valueToDisplay = ""; //$NON-NLS-1$
        }
        else if (value.equals("")) { //$NON-NLS-1$
            valueToDisplay = "\'\'"; // A quoted empty string //$NON-NLS-1$
        }
        else {
            valueToDisplay = (String)value;
            // Only do the trimming of the white space if the flag was set
            if (fTrimWhiteSpaces) {
                valueToDisplay = valueToDisplay.trim();
            }
        }

        fStringTextField.setText(valueToDisplay);
    }


}
