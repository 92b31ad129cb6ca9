package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.plotbrowser.MLPropertyTypeConverter;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/** 
 *  The <code>PropertyControl</code> that manages a simple property editor.  Supports combo editors
 *  with string, float, double, and integer types.
 */
public class ComboControl  extends PropertyControl {

    /**
     * Built when the field initializers run, which is after the superclass constructor returns;
     * any overridden method that constructor calls sees fCombo as null.
     */
    protected final EventHackedComboBox fCombo = new EventHackedComboBox();
    protected Icon[] fIcons;
    protected NumberFormat fNumberFormat;
    protected Object fPrevValue = null;

    public ComboControl(String propertyName, CellEditorListener cellLsnr, String objectName) {
        super(propertyName, cellLsnr);
        constructorHelper();
        fCombo.setName(objectName + "." + propertyName);
    }

    /**
     * No listener is passed, so the superclass no-argument constructor runs.
     */
    public ComboControl(String propertyName, EnumPair[] enums, String objectName) {
        constructorHelper(enums);
        fCombo.setName(objectName + "." + propertyName);
    }

    public ComboControl(String propertyName, CellEditorListener cellLsnr, EnumPair[] enums, String objectName) {
        super(propertyName, cellLsnr);
        constructorHelper(enums);
        fCombo.setName(objectName + "." + propertyName);
    }

    /**
     * fIcons[i] pairs with enums[i] by position, and the renderer looks icons up by model index,
     * so iconNames must be in the same order as enums. A null name means that option shows its
     * text instead of an icon.
     */
    public ComboControl(String propertyName, CellEditorListener cellLsnr, EnumPair[] enums, String[] iconNames, String objectName) {
        super(propertyName, cellLsnr);
        fIcons = new Icon[iconNames.length];
        for (int i = 0; i < iconNames.length; i++) {
            fIcons[i] = (iconNames[i] == null) ? null : PropertyEditor.makeImage(iconNames[i]);
        }
        constructorHelper(enums);
        fCombo.setName(objectName + "." + propertyName);
    }

    private void constructorHelper() {
        setCustomEditor(fCombo);
        this.fNumberFormat = NumberFormat.getInstance(Locale.US);
        this.fNumberFormat.setGroupingUsed(false);
        this.fNumberFormat.setMaximumFractionDigits(3);
    }

    /**
     * fNumberFormat must exist before setMaximumFractionDigits is called below.
     */
    private void constructorHelper(EnumPair[] enums) {
        constructorHelper();
        fCombo.setRenderer(new ComboCellRenderer());

        Object[] objectVal = new Object[enums.length];
        String[] strVal = new String[enums.length];

        for (int i = 0; i < enums.length; i++) {
            objectVal[i] = enums[i].getObjectValue();
            strVal[i] = enums[i].getName();
        }
        this.setOptions(objectVal, strVal);
        // Locale.US gives a '.' decimal separator, which Double.valueOf can parse back. With
        // grouping off and 3 fraction digits, 1234.56789 shows as "1234.568", not "1,234.568".
        this.fNumberFormat = NumberFormat.getInstance(Locale.US);
        this.fNumberFormat.setGroupingUsed(false);
        //Set max fraction digits
        setMaximumFractionDigits(3);
    }	


    public String getName()	{
        // The superclass constructor can call getName before fCombo is assigned.
        if (fCombo != null) {
            return (fCombo.getName() + "." + this.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Get the maximum number of digits past the decimal point that the combo box displays.  If this the combo is not a numeric value, 
     * this property is ignored.
     * @return The number of digits past the decimal point that the combo box displays.
     * @see java.text.NumberFormat#getMaximumFractionDigits()
     */
    public int getMaximumFractionDigits() {
        return this.fNumberFormat.getMaximumFractionDigits();
    }

    /**
     * Set the maximum number of digits past the decimal point that the combo box displays.  If this the combo is not a numeric value, 
     * this property is ignored.
     * @param max The number of digits past the decimal point that the combo box displays.
     * @see java.text.NumberFormat#setMaximumFractionDigits(int)
     */
    public void setMaximumFractionDigits(int max) {
        this.fNumberFormat.setMaximumFractionDigits(max);
    }

    /**
     * Set all the options in the combo box at once.
     * @param labels An array that contains the text that labels each option in the combo box.
     * @param options An array that contains the values initially displayed in the combo box.
     */
    public void setOptions(Object[] options, String[] labels) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();

        // insert labels for the option if we have some
        if (labels != null) {
            for (int i = 0; i < options.length; i++) {
                this.putValueString(labels[i], options[i]);
                model.addElement(labels[i]);
            }
        }
        else {
            for (Object element : options) {
                model.addElement(element);
            }
        }

        this.fCombo.setModel(model);
        
    }
    /**	 
     * Installs the required listeners on this component.  Subclasses may override this method to add support
     * for specific editor components.
     */
    public void addEditStoppedSupport() {
        fCombo.addActionListener(action);
    }

    /** Sets the combo box to display a parameter.
     * @param val The parameter to display.  It can be a string, float, double or integer.
     */
    public void setDisplayedValue(Object val) {
        // Action events are muted while the selection is set from code, so showing a value is not
        // taken for a user edit. They are turned back on at the end.
        this.fCombo.willFireActionEvents = false;
        if (val == com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES) {
            if (fCombo.isEditable()) {
                fPrevValue = com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES;
            } else {
                fCombo.setEditable(true);
                fPrevValue = com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES;
                fCombo.setSelectedItem(fPrevValue);
                fCombo.setEditable(false);
            }
        }
        else {
            //See if the value matches one of the options available in the combo
            final String valueString = valueToString(val);
            // A value that matches an option shows as that option's label.
            if (valueString != null) {
                fPrevValue = valueString;
            }
            else {
                // Floats and doubles go through fNumberFormat, so 0.123456 shows as "0.123".
                if (val instanceof Float) {
                    fPrevValue = this.fNumberFormat.format(((Float)val).floatValue());
                }
                else if (val instanceof Double) {
                    fPrevValue = this.fNumberFormat.format(((Double)val).doubleValue());
                }
                else if (val instanceof String) {
                    //Rather than display the actual value, we want to display the cased version that
                    // the combo uses for its options.  So find it
                    String result = null;
                    // The first case-insensitive match wins. With no match, the string is shown as
                    // given.
                    for (int i = 0; i < this.fCombo.getItemCount(); i++) {
                        Object o = this.fCombo.getItemAt(i); 
                        if (o instanceof String) {
                            if (((String)o).equalsIgnoreCase((String)val)) {
                                result = (String)o;
                                break;
                            }
                        }
                    }
                    if (result != null) {
                        fPrevValue = result;
                    }
                    else {
                        fPrevValue = val;
                    }
                }
                else {
                    fPrevValue = val;
                }
            }
        }
        this.fCombo.setSelectedItem(fPrevValue);
        this.fCombo.willFireActionEvents = true;  //Reset our flag, so things can work again
    }

    protected boolean fCanBeEmpty = true;
    /** Can this field be empty? */
    public boolean getCanBeEmpty() {
        return fCanBeEmpty;
    }
    /** Set can this field be empty? */
    public void setCanBeEmpty(boolean canbeempty) {
        fCanBeEmpty = canbeempty;
    }

    protected boolean fCanBeNegative = true;
    /** Can this field be negative? */
    public boolean getCanBeNegative() {
        return fCanBeNegative;
    }
    /** Set can this field be negative? */
    public void setCanBeNegative(boolean canbenegative) {
        this.fCanBeNegative = canbenegative;
    }

    protected boolean fCanBeNAN = true;
    /** Can this field be NAN? */
    public boolean getCanBeNAN() {
        return fCanBeNAN;
    }
    /** Set can this field be NAN? */
    public void setCanBeNAN(boolean canbeNAN) {
        this.fCanBeNAN = canbeNAN;
    }

    /**
     * A non-String selection is returned as is. Text in a non-editable combo is mapped back
     * through stringToValue. Editable text is parsed by the property type. Returns null after an
     * error has been shown and the previous value restored.
     */
    public Object getDisplayedValue() {
        Object o = this.fCombo.getSelectedItem();
        Object result = null;

        if (o instanceof String) { 
            Class propertyType = this.getPropertyType();
            if (this.fCombo.isEditable()) {  //If it is editable,
                String textvalue = (String)o;
                // Cache the underlying objects data type
                String dataType;
                // For MLArrayRef properties the type comes from the property name and the current
                // value's class, so getValue() must not be null here.
                if (propertyType == MLArrayRef.class) {
                    dataType = MLPropertyTypeConverter.lookupDataType(getPropertyName(), getValue().getClass().getName());
                }
                else {
                    dataType = this.getPropertyType().getName();
                }

                try {
                    // Checked before parsing, because Double.valueOf("") would throw and report a
                    // parse error instead of the empty-field error.
                    if (!this.fCanBeEmpty && textvalue.length() == 0) { //This field can't be empty
                        errorAndCleanup(textvalue, "PropertyControl.error.empty");
                        return null;
                    }
                    // Double.valueOf accepts only the exact spelling "NaN". The case-insensitive
                    // test rejects every casing with the parse message.
                    if (!this.fCanBeNAN && textvalue.equalsIgnoreCase("nan")) { //This field can't be nan
                        errorAndCleanup(textvalue, "PropertyControl.error.parse");
                        return null;
                    }
                    
                    // TODO - if the value has changed, but the dirty bit is false.... figure our a way to go down this path to avoid issues with mixed values

                    if (com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES.equals(textvalue)
                            && getValue()!=null
                            && getValue() instanceof Object[]
                            && (dataType.equals("double") || dataType.equals("float") || dataType.equals("int"))) {
                        // using this as indication that there are mixed values.  Alternative might be to check if dirty bit is set
                        return textvalue;
                    }
                    
                    if (dataType.equals("double")) {
                        Double d = Double.valueOf(textvalue);
                        result = d;
                    }
                    else if (dataType.equals("float")) {
                        Float f = Float.valueOf(textvalue);
                        result = f;
                    }
                    else if (dataType.equals("int")) {
                        Integer i = Integer.valueOf(textvalue);
                        result = i;
                    }
                    else if (dataType.startsWith("[L") && dataType.indexOf("String") > -1) {
                        String[] s = new String[1];
                        s[0] = textvalue;
                        result = s;
                    }
                }
                catch (NumberFormatException nfe) {
                    errorAndCleanup(textvalue, "PropertyControl.error.parse");
                    return null;
                }

                // Zero is rejected as well as negatives, e.g. "0" and "-1.5" both fail. Types
                // other than double, float and int are not checked.
                if (!this.fCanBeNegative &&
                        (
                                (dataType.equals("double") && ((Double)result).doubleValue() <= 0) ||
                                (dataType.equals("float") && ((Float)result).floatValue() <= 0) ||
                                (dataType.equals("int") && ((Integer)result).intValue() <= 0)
                        )
                ) { //This field can't be negative
                    errorAndCleanup (textvalue, "PropertyControl.error.negative");
                    return null;
                }
            }
            else {
                result = this.stringToValue((String)o);
            }
        }

        // Falls back to the selected item when no conversion applied.
        if (result == null)
            result = o;

        return result;
    }

    protected void errorAndCleanup(String textvalue, String resourcebundleproperty) {
        ErrorHandler.showSimpleError(MessageFormat.format(PropertyEditorResources.getBundle().getString(resourcebundleproperty), textvalue),
                this.getTopLevelAncestor());
        // The previous value is restored with events muted, so the restore does not fire another
        // edit.
        this.fCombo.willFireActionEvents = false;
        this.fCombo.setSelectedItem(fPrevValue);
        this.fCombo.willFireActionEvents = true;
        this.fCombo.requestFocus();
    }

    protected boolean validate(Object value) {
        return true;
    }


    /** return if this object is editable */
    public boolean isEditable() {
        return fCombo.isEditable();
    }
    /** Set whether the combo is editable */
    public void setEditable(boolean value) { 
        fCombo.setEditable(value); 
    }


    /** Get The number of items displayed in the combo box's popup list */
    public int getMaximumRowCount() { 
        return fCombo.getMaximumRowCount(); 
    }

    /** Set The number of items displayed in the combo box's popup list */
    public void setMaximumRowCount(int count) {
        fCombo.setMaximumRowCount(count);
    }

    /**
     * Action events pass through only while willFireActionEvents is true.
     */
    protected static class EventHackedComboBox extends MixedValueComboBox {
        protected boolean willFireActionEvents = true;
        protected void fireActionEvent() {
            if (this.willFireActionEvents) {
                super.fireActionEvent();
            }
        }
    }

    /**
     * Cell renderer for the contents of the combo box
     */
    class ComboCellRenderer extends BasicComboBoxRenderer 
    {
        /**
         * The selected row is marked by a 2-pixel line border. The empty border has the same
         * 2-pixel width, so text does not shift when selection changes.
         */
        private final Border selectedBorder = BorderFactory.createLineBorder(UIManager.getColor("ComboBox.selectionBackground"),2);
        private final Border emptyBorder = BorderFactory.createEmptyBorder(2,2,2,2);

        public ComboCellRenderer() {
            
        }
        
        /**
         * Colors are fixed to the normal combo colors, so selection is shown only by the border.
         */
        public Color getBackground() {
            return UIManager.getColor("ComboBox.background");
        }

        public Color getForeground() {
            return UIManager.getColor("ComboBox.foreground");
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index,  boolean isSelected,  boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index,  isSelected, cellHasFocus);

            // Handle any icon symbol text associated with the combo
            ComboBoxModel model = fCombo.getModel();
            // The icon is found by matching the value to a model element. An option with an icon
            // shows no text.
            if (fIcons != null) {
                for (int i = 0; i < model.getSize(); i++) {
                    if (model.getElementAt(i).equals(value)) {
                        setIcon(fIcons[i]);
                        if (fIcons[i] == null) {
                            //if there is no icon for the selected object,
                            //print out the locale sensitive string corresponding to the selected object
                            setText(model.getElementAt(i).toString());
                            break;
                        }
                        else {
                            setText(null);
                            break;
                        }
                    }
                }
            }
            else {
                setIcon(null);
            }

            // Index -1 is the combo's own display area, which never gets the selection border.
            if(index>-1){
                if(isSelected)
                    setBorder(selectedBorder);
                else
                    setBorder(emptyBorder);
            }else
                setBorder(emptyBorder);

            return this;
        }
    }
    

}
