package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PropertyEditor;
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

/***************************************************************************************
 * Control for property that take a set of values that can be chosen from a combo box.
 **************************************************************************************/

public class ComboControl extends PropertyControl {
    //
    // Protected data
    //
    protected final EventHackedComboBox fCombo = new EventHackedComboBox();

    // Local array of icons corresponding in identical order to the entries of
    // the combo box.
    protected Icon[] fIcons;

    protected NumberFormat fNumberFormat; // Format used to display numeric values.
    /**
     * The last value that was shown. errorAndCleanup puts it back after rejected input.
     */
    private Object fPrevValue = null;
    
    //
    // Constructors
    //

    /***************************************************************
     * Constructor for a combo box control.
     * 
     * @param property
     *            The property whose value we should edit.
     * @param cellListener
     *            The object to notify when editing stops.
     **************************************************************/
    public ComboControl(String property, CellEditorListener cellListener, String helpString) {
        super(property, cellListener);
        constructorHelper();
        fCombo.setName(helpString + "." + property);
    }

    /*******************************************************************
     * Constructor for a combo box control without a cell listener.
     * 
     * @param property
     *            The property whose value we should edit.
     * @param possibleValues
     *            Possible values the property can take on.
     ******************************************************************/
    public ComboControl(String property, EnumPair[] possibleValues, String helpString) {
        // No cell listener is passed, so the implicit no-argument superclass constructor runs.
        this.constructorHelper(possibleValues);
        fCombo.setName(helpString + "." + property);
    }

    /*******************************************************************
     * Constructor for a combo box control with a set of possible values.
     * 
     * @param property
     *            The property whose value we should edit.
     * @param cellListener
     *            The object to notify when editing stops.
     * @param possibleValues
     *            Possible values the property can take on.
     ******************************************************************/
    public ComboControl(String property, CellEditorListener cellListener,
            EnumPair[] possibleValues, String helpString) {
        super(property, cellListener);
        this.constructorHelper(possibleValues);
        fCombo.setName(helpString + "." + property);
    }

    /***********************************************************
     * Constructor for a combo box control with possible icons.
     * 
     * @param property
     *            The property whose value we should edit.
     * @param cellListener
     *            The object to notify when editing stops.
     * @param possibleValues
     *            Possible values the property can take on.
     * @param possibleIcons
     *            Icons that can be associated with each of those values.
     **********************************************************/
    public ComboControl(String property, CellEditorListener cellListener,
            EnumPair[] possibleValues, String[] possibleIcons, String helpString) {
        super(property, cellListener);
        // Icons are aligned by index with possibleValues. A null entry leaves that item shown as
        // text.
        fIcons = new Icon[possibleIcons.length];
        for (int i = 0; i < possibleIcons.length; ++i) {
            fIcons[i] = (possibleIcons[i] == null) ? null : PropertyEditor
                    .makeImage(possibleIcons[i]);
        }
        constructorHelper(possibleValues);
        fCombo.setName(helpString + "." + property);
    }

    /**
     * The older plot tools' forms (page.dtplottool), without a help string: the combo box is
     * named after the property alone.
     */
    public ComboControl(String property, CellEditorListener cellListener) {
        super(property, cellListener);
        constructorHelper();
        fCombo.setName(property);
    }

    public ComboControl(EnumPair[] possibleValues) {
        this.constructorHelper(possibleValues);
    }

    public ComboControl(String property, CellEditorListener cellListener, EnumPair[] possibleValues) {
        super(property, cellListener);
        this.constructorHelper(possibleValues);
        fCombo.setName(property);
    }

    public ComboControl(String property, CellEditorListener cellListener,
            EnumPair[] possibleValues, String[] possibleIcons) {
        this(property, cellListener, possibleValues, possibleIcons, null);
        fCombo.setName(property);
    }

    //
    // Private methods
    //

    /****************************************
     * Installs the combo box as the custom editor.
     ***************************************/
    private void constructorHelper() {
        setCustomEditor(fCombo);
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        fNumberFormat.setGroupingUsed(false);
        fNumberFormat.setMaximumFractionDigits(3);
    }

    /********************************************************
     * Constructor helper that sets up the options available
     * to the combo control.
     ********************************************************/
    private void constructorHelper(EnumPair[] possibleValues) {
        this.constructorHelper();
        fCombo.setRenderer(new ComboCellRenderer());

        // Set options, values, and names of the combo control
        Object[] values = new Object[possibleValues.length];
        String[] names = new String[possibleValues.length];
        for (int i = 0; i < possibleValues.length; ++i) {
            values[i] = possibleValues[i].getObjectValue();
            names[i] = possibleValues[i].getName();
        }
        this.setOptions(values, names);

        // Display numbers without grouping and with at most 3 places past
        // the decimal.
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        fNumberFormat.setGroupingUsed(false);
        // fNumberFormat must be assigned before this call, because the setter uses it.
        this.setMaximumFractionDigits(3);
    }
    
    /**
     * Return the name of this component.
     */
    public String getName(){
        // fCombo is null until field initializers run, which is after the superclass constructor.
        if (fCombo != null){
            return fCombo.getName()+"."+this.getClass().getSimpleName();
        }
        return null; 
    }

    /**
     * Get the currently displayed number of fraction digits
     * 
     * @return the currently displayed number of fraction digits
     */
    public int getMaximumFractionDigits() {
        return fNumberFormat.getMaximumFractionDigits();
    }

    /**
     * Set the displayed number of fraction digits
     * 
     * @param n
     *            the displayed number of fraction digits
     */
    public void setMaximumFractionDigits(int n) {
        fNumberFormat.setMaximumFractionDigits(n);
    }

    /*******************************************************************
     * Sets the options available to the combo control, as well as the
     * actual values, and associated names (same names as the actual
     * values unless the variable names parameter is non-null, in which
     * case this should have an equivalent length to the values parameter).
     * 
     * @param values
     *            The possible assignable values to the combo control.
     * @param names
     *            The names which the values map to.
     ******************************************************************/
    public void setOptions(Object[] values, String[] names) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // names must be at least as long as values. The combo shows the names, and putValueString
        // maps each name back to its value.
        if (names != null) {
            for (int i = 0; i < values.length; ++i) {
                putValueString(names[i], values[i]);
                model.addElement(names[i]);
            }
        } else {
            for (int i = 0; i < values.length; ++i) {
                // Without names, the raw values themselves become the combo items.
                model.addElement(values[i]);
            }
        }
        fCombo.setModel(model);
    }

    public void addEditStoppedSupport() {
        fCombo.addActionListener(action);
    }

    //
    // Abstract class implementations
    //
    public void setDisplayedValue(Object v) {
        // Disable action event firing while the combo box is updated.
        fCombo.willFireActionEvents = false;

        if (v == MIXED_VALUES) {
            if (fCombo.isEditable()) {
                fPrevValue = MIXED_VALUES;
            } else {
                // Make the combo box editable while taking the MIXED_VALUES
                // value, then restore it.
                fCombo.setEditable(true);
                fPrevValue = MIXED_VALUES;
                fCombo.setSelectedItem(fPrevValue);
                fCombo.setEditable(false);
            }
        } else {
            String svalue = valueToString(v);
            // A mapped name takes precedence over numeric formatting and string matching.
            if (svalue != null) {
                fPrevValue = svalue;
            } else if (v instanceof Float) {
                // With 3 fraction digits, 0.12345 is shown as "0.123".
                fPrevValue = fNumberFormat.format(((Float) v).floatValue());
            } else if (v instanceof Double) {
                fPrevValue = fNumberFormat.format(((Double) v).doubleValue());
            } else if (v instanceof String) {
                // Try for the case-insensitive match. 
                String cmatch = null;
                // Case-insensitive, and the first match wins. For example, "FLAT" selects the item
                // "flat".
                for (int i = 0; i < fCombo.getItemCount(); i++) {
                    Object item = fCombo.getItemAt(i);
                    if (item instanceof String) {
                        if (((String) item).equalsIgnoreCase((String) v)) {
                            cmatch = (String) item;
                            break;
                        }
                    }
                }
                if (cmatch != null) {
                    fPrevValue = cmatch;
                } else {
                    // Text with no matching item is kept as given.
                    fPrevValue = v;
                }
            } else {
                fPrevValue = v;
            }
        }

        // Events are still off here, so this programmatic change is not reported as an edit. They
        // must be turned back on afterwards.
        fCombo.setSelectedItem(fPrevValue);
        fCombo.willFireActionEvents = true;
    }

    /**
     * Whether empty values are valid. Default is true.
     */
    protected boolean fCanBeEmpty = true;

    public boolean getCanBeEmpty() {
        return fCanBeEmpty;
    }

    public void setCanBeEmpty(boolean canBeEmpty) {
        fCanBeEmpty = canBeEmpty;
    }

    /**
     * Whether negative values are valid. Default is true.
     */
    protected boolean fCanBeNegative = true;

    public boolean getCanBeNegative() {
        return fCanBeNegative;
    }

    public void setCanBeNegative(boolean canBeNegative) {
        fCanBeNegative = canBeNegative;
    }

    /**
     * Whether an NaN value is allowed. Default is true.
     */
    protected boolean fCanBeNAN = true;

    public boolean getCanBeNAN() {
        return fCanBeNAN;
    }

    public void setCanBeNAN(boolean canBeNAN) {
        fCanBeNAN = canBeNAN;
    }

    public Object getDisplayedValue() {
        Object value = fCombo.getSelectedItem();
        // Values that are not strings are returned as they are.
        if (value instanceof String) {
            // Try converting the item into one of the standard java values.
            Object jv = null;
            if (fCombo.isEditable()) {
                String svalue = (String) value;
                String propclass = getPropertyType().getName();
                try {
                    // The empty check comes before parsing. Otherwise new Double("") would report
                    // a parse error instead of the empty-value message.
                    if (fCanBeEmpty == false && svalue.length() == 0) {
                        errorAndCleanup(svalue, "PropertyControl.error.empty");
                        return null;
                    } else if (fCanBeNAN == false && svalue.equalsIgnoreCase("nan")) {
                        errorAndCleanup(svalue, "PropertyControl.error.parse");
                        return null;
                    } else if (propclass.equals("double")) {
                        jv = new Double(svalue);
                    } else if (propclass.equals("float")) {
                        jv = new Float(svalue);
                    } else if (propclass.equals("int")) {
                        jv = new Integer(svalue);
                    } else if (propclass.startsWith("[L") && propclass.indexOf("String") > -1) {
                        jv = new String[] { svalue };
                    }
                } catch (NumberFormatException exc) {
                    errorAndCleanup(svalue, "PropertyControl.error.parse");
                    return null;
                }

                // Zero is rejected along with negative values. Other property types skip this
                // check.
                if (fCanBeNegative == false) {
                    // Reject non-positive numeric values.
                    if ((propclass.equals("double") && (Double) jv <= 0)
                            || (propclass.equals("float") && (Float) jv <= 0)
                            || (propclass.equals("int") && (Integer) jv <= 0)) {
                        errorAndCleanup(svalue, "PropertyControl.error.negative");
                        return null;
                    }
                }

            } else {
                // A non-editable combo shows names, so the selected name is mapped back to its
                // value.
                jv = stringToValue((String) value);
            }
            // A string that converts to nothing is returned as typed.
            if (jv != null) {
                value = jv;
            }
        }
        return value;
    }

    private void errorAndCleanup(String svalue, String errorKeySuffix) {
        ErrorHandler.showSimpleError(MessageFormat.format(PropertyEditorResources.getBundle()
                .getString(errorKeySuffix), svalue), getTopLevelAncestor());
        // The previous value is restored with events off so that the restore does not itself count
        // as an edit.
        fCombo.willFireActionEvents = false;
        fCombo.setSelectedItem(fPrevValue);
        fCombo.willFireActionEvents = true;
        fCombo.requestFocus();
    }

    /**
     * Check the validity of the property value.
     * 
     * @param value
     *            the value to validate
     * @return whether the value is valid for the property
     */
    protected boolean validate(Object value) {
        // Accepts every value. Subclasses may narrow this.
        return true;
    }

    public boolean isEditable() {
        return fCombo.isEditable();
    }

    public void setEditable(boolean b) {
        fCombo.setEditable(b);
    }

    public int getMaximumRowCount() {
        return fCombo.getMaximumRowCount();
    }

    public void setMaximumRowCount(int s) {
        fCombo.setMaximumRowCount(s);
    }

    /**
     * Hack an MJComboBox so we can fire events on "our" terms.
     */
    protected static class EventHackedComboBox extends MJComboBox {
        public boolean willFireActionEvents = true;

        protected void fireActionEvent() {
            // While the flag is false, action events are dropped rather than queued.
            if (willFireActionEvents) {
                super.fireActionEvent();
            }
        }
    }

    class ComboCellRenderer extends BasicComboBoxRenderer {
        /**
         * Both borders are 2 pixels wide, so a cell keeps its size whether or not it is selected.
         */
        private final Border selectedBorder = BorderFactory.createLineBorder(UIManager
                .getColor("ComboBox.selectionBackground"), 2);
        private final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

        public ComboCellRenderer() {
            super();
        }

        /**
         * Fixed colors mean selection is shown only by the border.
         */
        public Color getBackground() {
            return UIManager.getColor("ComboBox.background");
        }

        public Color getForeground() {
            return UIManager.getColor("ComboBox.foreground");
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ComboBoxModel model = fCombo.getModel();

            // Loop through all model elements and find a matching element, to
            // get the
            // appropriate icon.

            if (fIcons != null) {
                // The match index selects the icon, so fIcons must follow the model order and
                // cover every item.
                for (int i = 0; i < model.getSize(); ++i) {
                    if (model.getElementAt(i).equals(value)) {
                        setIcon(fIcons[i]);
                        if (fIcons[i] == null) {
                            // Text is shown only for items without an icon.
                            setText(model.getElementAt(i).toString());
                        } else {
                            setText(null);
                        }
                        break;
                    }
                }
            } else {
                setIcon(null);
            }

            // set correct border
            if (index >= 0) {
                // Don't do this for non dropdown menu items (-1)
                if (isSelected) {
                    setBorder(selectedBorder);
                } else {
                    setBorder(emptyBorder);
                }
            } else {
                setBorder(emptyBorder);
            }

            return this;
        }
    }

    /** Selects the item in the control's combo box. */
    public void setSelectedItem(Object item) {
        fCombo.setSelectedItem(item);
    }
}
