package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.page.plottool.PropertyEditor;

import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.event.CellEditorListener;

/**
 * <code>RadioControl</code> class
 *
 * Creates a JRadioButton with a CellEditorListener a single-select
 * group of EnumPair choices and their String representations
 * All control logic is handled by RadioControl and the EnumPair 
 * that is selected is returned with getDisplayedValue.
 */
public class RadioControl extends PropertyControl {

    // Panel holding the buttons
    protected MJPanel fPanel = new MJPanel();

    // Holds the current selection of a property
    protected ButtonGroup fBtnGroup;

    // Allow use of Icons
    protected Icon fIcons[];

    protected int fOrientation = BoxLayout.Y_AXIS;

    public RadioControl(String propertyName, CellEditorListener listener, String parentName) {
        super(propertyName, listener);
        constructorHelper();
        // Name the panel after its parent and property
        fPanel.setName(parentName + "." + propertyName);
    }

    /**
     * Without super(name, listener), no cell listener is added and no panel is registered.
     */
    public RadioControl(String propertyName, EnumPair enumPairs[], String parentName) {
        constructorHelper(enumPairs);
        // Name the panel after its parent and property
        fPanel.setName(parentName + "." + propertyName);
    }

    /**
     * Icons and orientation are set before constructorHelper, because setOptions reads both.
     */
    public RadioControl(String propertyName, CellEditorListener listener, EnumPair enumPairs[], String icons[], int orientation, String parentName) {
        super(propertyName, listener);

        // Load Images
        fIcons = new Icon[icons.length];
        for (int i = 0; i < icons.length; i++) {
            fIcons[i] = PropertyEditor.makeImage(icons[i]);
        }

        // Set the orientation
        fOrientation = orientation;

        setCustomEditor(fPanel);

        // Name the panel after its parent and property
        fPanel.setName(parentName + "." + propertyName);

        constructorHelper(enumPairs);
    }

    /** The older plot tools' form (page.dtplottool), without a parent name. */
    public RadioControl(String propertyName, CellEditorListener listener, EnumPair enumPairs[], String icons[], int orientation) {
        this(propertyName, listener, enumPairs, icons, orientation, null);
        fPanel.setName(propertyName);
    }

    private void constructorHelper() {
        setCustomEditor(fPanel);
    }

    private void constructorHelper(EnumPair enumPairs[]) {
        constructorHelper();
        Object enumValues[] = new Object[enumPairs.length];
        String labelStrings[] = new String[enumPairs.length];

        for (int i = 0; i < enumPairs.length; i++) {
            enumValues[i] = enumPairs[i].getObjectValue();
            labelStrings[i] = enumPairs[i].getName();
        }

        setOptions(enumValues, labelStrings);
    }

    public String getName() {
        if (fPanel != null) {
            // For parentName "p" and propertyName "q" this gives "p.q.RadioControl"; while the
            // super constructor runs, fPanel is still null.
            return fPanel.getName() + "." + getClass().getSimpleName();
        }
        return null;
    }

    /** 
     * sets the options for the radio control given the 
     * primary object values
     */
    public void setOptions(Object values[], String strings[]) {
        fPanel.setLayout(new BoxLayout(fPanel, fOrientation));
        fBtnGroup = new ButtonGroup();

        // Group-only button selected for mixed values
        fBtnGroup.add(new MJRadioButton("mixed"));

        for (int i = 0; i < values.length; i++) {
            String btnString = null;
            if (strings != null) {
                // With labels, each label maps to its value; without labels, toString is shown and
                // no mapping is made.
                putValueString(strings[i], values[i]);
                btnString = strings[i];
            } else {
                btnString = values[i].toString();
            }

            // Choose between icon or text
            JToggleButton radio = null;
            if (fIcons != null) {
                // Icons are indexed in parallel with values, so there must be at least as many
                // icons as options.
                radio = new MJToggleButton(fIcons[i]);
                radio.setToolTipText(btnString);
                radio.setMargin(new Insets(2, 2, 2, 2));
                radio.setFocusPainted(false);
            } else {
                radio = new MJRadioButton(btnString);
            }

            // The action command is the key that setDisplayedValue and getDisplayedValue match on.
            radio.setActionCommand(btnString);
            fBtnGroup.add(radio);
            fPanel.add(radio);
        }
    }

    /** adds ActionListeners to all of the buttons in the group. */
    public void addEditStoppedSupport() {
        Enumeration e = fBtnGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton btn = (AbstractButton) e.nextElement();
            // The hidden "mixed" button gets the shared listener too, so every button in the group
            // ends the edit.
            btn.addActionListener(action);
        }
    }

    /* selects the button matching the given value */
    public void setDisplayedValue(Object value) {
        String valueString = "";

        if (value == MIXED_VALUES) {
            // This is the label of the group-only button; selecting it clears every visible
            // button, because a group keeps only one selection.
            valueString = "mixed";
        } else {
            if (valueToString(value) != null) {
                valueString = valueToString(value);
            } else {
                valueString = value.toString();
            }
        }

        Enumeration e = fBtnGroup.getElements();
        while (e.hasMoreElements()) {
            JToggleButton btn = (JToggleButton) e.nextElement();
            // With no matching button the earlier selection stays unchanged.
            if (btn.getActionCommand().equals(valueString)) {
                btn.setSelected(true);
            }
        }
    }

    /* returns the EnumPair value that is selected  */
    public Object getDisplayedValue() {
        // getSelection is null when no button is selected, so a button must be selected before
        // this is called.
        ButtonModel selection = fBtnGroup.getSelection();
        String actionText = selection.getActionCommand();
        // A string with no value mapping, as when options were built without labels, comes back as
        // the raw action text.
        Object obj = stringToValue(actionText);
        if (obj != null) {
            return obj;
        }
        return actionText;
    }
}
