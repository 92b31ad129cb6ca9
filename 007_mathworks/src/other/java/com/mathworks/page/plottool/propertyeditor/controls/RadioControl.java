/*
 * Shows a property with a fixed set of values as a group of buttons, either plain radio buttons or
 * icon toggle buttons, stacked along fOrientation. setOptions builds the group and records a name
 * for each value through putValueString, and each button's action command is that name.
 * setDisplayedValue turns a value back into its name with valueToString and selects the button
 * whose command matches. getDisplayedValue maps the selected command back with stringToValue. A
 * hidden "mixed" button in the group lets mixed values deselect every visible button.
 */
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
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.event.CellEditorListener;

public class RadioControl extends PropertyControl {
    protected MJPanel fPanel = new MJPanel();
    protected ButtonGroup fBtnGroup;
    protected Icon[] fIcons;
    /**
     * By default the buttons stack vertically; only the icon constructor changes this.
     */
    protected int fOrientation = BoxLayout.Y_AXIS;


    /**
     * Creates a <code>RadioControl</code>.
     *
     * @param propName  The name of the property controlled
     *                  by this radio button column.
     *
     * @param cellListener
     *                  The listener notified of edits.
     *
     */
    public RadioControl(String propName, CellEditorListener cellListener, String uistringspath) {
        super(propName, cellListener);
        constructorHelper();
        fPanel.setName(uistringspath + '.' + propName);
    }

    public RadioControl(String propName, EnumPair[] pairs, String uistringspath) {
        constructorHelper(pairs);
        fPanel.setName(uistringspath + '.' + propName);
    }

    public RadioControl(String propName,
                        CellEditorListener cellListener,
                        EnumPair [] pairs,
                        String[] iconFileNames,
                        int orientation,
                        String uistringspath) {
        super(propName, cellListener);
        // Icons and orientation are set before constructorHelper because setOptions reads both.
        // fIcons is indexed by option position, so iconFileNames needs at least as many entries as
        // pairs.
        fIcons = new Icon[iconFileNames.length];
        for (int i = 0; i < iconFileNames.length; i++) {
            fIcons[i] = PropertyEditor.makeImage(iconFileNames[i]);
        }
        fOrientation = orientation;
        setCustomEditor(fPanel);
        fPanel.setName(uistringspath + '.' + propName);
        constructorHelper(pairs);
    }

    private void constructorHelper() {
        setCustomEditor(fPanel);
    }

    /**
     * Splits each pair into its value and display name in the same order, so option i matches name
     * i and icon i.
     */
    private void constructorHelper(EnumPair [] pairs) {
        constructorHelper();
        Object[] values = new Object[pairs.length];
        String[] names = new String[pairs.length];
        for (int i=0; i < pairs.length; i ++) {
            values[i] = pairs[i].getObjectValue();
            names[i] = pairs[i].getName();
        }
        setOptions(values, names);
    }

    public String getName() {
        // For example, the panel name "ui.Style" gives "ui.Style.RadioControl". The null check
        // covers a call made before the field initializer creates fPanel.
        if (fPanel != null)
            return fPanel.getName() + '.' + getClass().getSimpleName();
        else
            return null;
    }

    public void setOptions(Object[] options, String[] nameOptions) {
        // The layout uses whatever orientation is current when this is called.
        fPanel.setLayout(new BoxLayout(fPanel, fOrientation));

        fBtnGroup = new ButtonGroup();
        // This button is in the group but never added to the panel, so selecting it deselects
        // whichever visible button was on.
        AbstractButton abstractBtn = new MJRadioButton("mixed");
        fBtnGroup.add(abstractBtn);

        for (int i=0; i < options.length; i++) {
            String name = null;

            // With names, each name is registered against its value for later lookups in both
            // directions. Without names, the value's toString serves as both label and command.
            if (nameOptions != null) {
                putValueString(nameOptions[i], options[i]);
                name = nameOptions[i];
            } else {
                name = options[i].toString();
            }

            if (fIcons == null) {
                abstractBtn = new MJRadioButton(name);
            } else {
                // The icon button shows no text, so the name goes into the tooltip.
                MJToggleButton button = new MJToggleButton(fIcons[i]);
                button.setToolTipText(name);
                button.setMargin(new Insets(2, 2, 2, 2));
                button.setFocusPainted(false);
                abstractBtn = button;
            }

            // Buttons are named by position, RadioBtn0, RadioBtn1 and so on, independent of their
            // labels.
            abstractBtn.setName("RadioBtn" + Integer.toString(i));
            abstractBtn.setActionCommand(name);
            fBtnGroup.add(abstractBtn);

            fPanel.add(abstractBtn);
        }
    }

    public void addEditStoppedSupport() {
        // This covers the hidden mixed button as well as the visible ones.
        Enumeration elements = fBtnGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton b = (AbstractButton) elements.nextElement();
            b.addActionListener(action);
        }
    }

    public void setDisplayedValue(Object val) {
        String commandString;
        String textString = "";
        // For example, the mixed marker selects the hidden "mixed" button, and a value registered
        // under "Solid" selects the button whose command is "Solid".
        if (val == MIXED_VALUES) {
            commandString = "mixed";
        } else if (valueToString(val) != null) {
            commandString = (String)valueToString(val);
        } else {
            commandString = val.toString();
        }

        Enumeration elements = fBtnGroup.getElements();
        while (elements.hasMoreElements()) {
            JToggleButton b = (JToggleButton) elements.nextElement();
            // If no command matches, the current selection stays as it was.
            if (b.getActionCommand().equals(commandString)) {
                b.setSelected(true);
            }
        }
    }

    public Object getDisplayedValue() {
        String commandStr = fBtnGroup.getSelection().getActionCommand();
        // Options given without names have no registered mapping, so the command string itself is
        // returned as the value.
        Object obj = stringToValue(commandStr);
        return(obj != null) ? obj : commandStr;
    }
}
