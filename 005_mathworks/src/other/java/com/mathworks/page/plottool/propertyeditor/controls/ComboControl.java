package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.Component;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.event.CellEditorListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * ComboControl control for Property Editor.
 */
public class ComboControl extends PropertyControl {

	public ComboControl() {
        super();
        setCustomEditor(fCombo);
		fNumberFormat = NumberFormat.getInstance(Locale.US);
		fNumberFormat.setGroupingUsed(false);
		fNumberFormat.setMaximumFractionDigits(3);
	}

    public ComboControl(String name, CellEditorListener listener) {
        super(name, listener);
        setCustomEditor(fCombo);
		fNumberFormat = NumberFormat.getInstance(Locale.US);
		fNumberFormat.setGroupingUsed(false);
		fNumberFormat.setMaximumFractionDigits(3);
    }

	public ComboControl(EnumPair[] pairs) {
		this();
		constructorHelper(pairs);
	}

    public ComboControl(	String name,
							CellEditorListener listener,
							EnumPair[] pairs) {
        super(name, listener);
        setCustomEditor(fCombo);
        constructorHelper(pairs);
    }

    public ComboControl(	String name,
							CellEditorListener listener,
							EnumPair[] pairs,
							String[] labels) {
        super(name, listener);

        // fIcons runs parallel to pairs. A null label means that entry shows its text instead of
        // an icon.
        fIcons = new Icon[labels.length];
        for (int i = 0; i < labels.length; i++) {
			fIcons[i] = labels[i] == null ? null : createIcon(labels[i]);
        }

        setCustomEditor(fCombo);
        constructorHelper(pairs);
    }

    private void constructorHelper(EnumPair[] pairs) {
        // The renderer is installed before the options are added.
        fCombo.setRenderer(new ComboCellRenderer());

        Object[] objects = new Object[pairs.length];
        String[] names = new String[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            objects[i] = pairs[i].getObjectValue();
            names[i] = pairs[i].getName();
		}
		setOptions(objects, names);

		// Locale.US gives a '.' decimal separator and grouping is off, so the text parses back
		// with new Double or new Float. For example, 1234.56789 shows as "1234.568" with 3
		// fraction digits.
		fNumberFormat = NumberFormat.getInstance(Locale.US);
		fNumberFormat.setGroupingUsed(false);
		setMaximumFractionDigits(3);
    }

	// Accessor methods.
    public String getName() {
    	return fCombo.getName();
    }

    public void setName(String name) {
    	fCombo.setName(name);
    }

	public int getMaximumFractionDigits() {
		return fNumberFormat.getMaximumFractionDigits();
	}

	public void setMaximumFractionDigits(int max) {
		fNumberFormat.setMaximumFractionDigits(max);
	}

    /**
     * When labels is given it needs at least options.length entries. The model holds the labels,
     * and each label is registered against its option.
     */
    public void setOptions(Object[] options, String[] labels) {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		if (labels != null) {
			for (int i = 0; i < options.length; i++) {
				putValueString(labels[i], options[i]);
				model.addElement(labels[i]);
			}
		} else {
			for (int i = 0; i < options.length; i++) {
				model.addElement(options[i]);
			}
		}
		fCombo.setModel(model);
    }

    public void addEditStoppedSupport() {
		fCombo.addActionListener(action);
    }

    public void setDisplayedValue(Object value) {
        fCombo.willFireActionEvents = false;
        // Action events are switched off while the value is set from code, so showing a value
        // never looks like a user edit. They are switched back on at the end.
        if (value == MIXED_VALUES) {
			// We implement mixed values as follows:
			// 1.	If the combo box is already editable:  don't do anything
			// 2.	If not:  make it temporarily editable, then make it
			// 		uneditable again.
			if (fCombo.isEditable()) {
				fPrevValue = MIXED_VALUES;
			} else {
				fCombo.setEditable(true);
				fPrevValue = MIXED_VALUES;
				fCombo.setSelectedItem(fPrevValue);
				fCombo.setEditable(false);
			}
        } else {
			String display = valueToString(value);
			if (display != null) {
				fPrevValue = display;
			} else {
				if (value instanceof Float) {
					fPrevValue = fNumberFormat.format(((Float)value).floatValue());
				} else if (value instanceof Double) {
					fPrevValue = fNumberFormat.format(((Double)value).doubleValue());
				} else {
					fPrevValue = value;
				}
			}
        }
		// A non-editable JComboBox ignores an item that is not in its model. A formatted number or
		// MIXED_VALUES is only shown when the box is editable.
		fCombo.setSelectedItem(fPrevValue);
		fCombo.willFireActionEvents = true;
    }

	/**
	 * Returns true if the actual value can be empty.
	 */
	protected boolean fCanBeEmpty = true;
	public boolean getCanBeEmpty() { return fCanBeEmpty; }
	public void setCanBeEmpty(boolean canBeEmpty) { fCanBeEmpty = canBeEmpty; }

	/**
	 * Returns true if the actual value can be negative.
	 */
	protected boolean fCanBeNegative = true;
	public boolean getCanBeNegative() { return fCanBeNegative; }
	public void setCanBeNegative(boolean canBeNegative) { fCanBeNegative = canBeNegative; }

    /**
     * Converts string in edit field to the appropriate data type.
     * Returns null if conversion fails.
     */
    public Object getDisplayedValue() {
		// Returns null only when typed text is rejected, after showing an error and restoring
		// fPrevValue. A selected item that is not a String is returned unchanged.
		Object selectedItem = fCombo.getSelectedItem(), result = null;

		if (selectedItem instanceof String) {
			if (fCombo.isEditable()) {
				String roundedText = (String) selectedItem;
				Class type = getPropertyType();
				String typeName = type.getName();
				try {
					// Emptiness is checked before parsing. When empty text is allowed, "" still
					// reaches the numeric parsers and fails as a parse error.
					if (!fCanBeEmpty && roundedText.length() == 0) {
						 // Empty string is not allowed in this case.
						ErrorHandler.showSimpleError(
							MessageFormat.format(PropertyEditorResources.getBundle().getString(
								"PropertyControl.error.empty"), // NON-NLS-1
								roundedText),
							getTopLevelAncestor());

						// Revert to the previous value.
						fCombo.willFireActionEvents = false;
						fCombo.setSelectedItem(fPrevValue);
						fCombo.willFireActionEvents = true;
						fCombo.requestFocus();
						return null;
					} else if (typeName.equals("double")) //NON-NLS-1
						result = new Double(roundedText);
					else if (typeName.equals("float")) //NON-NLS-1
						result = new Float(roundedText);
					else if (typeName.equals("int")) //NON-NLS-1
						result = new Integer(roundedText);
					else if (typeName.startsWith("[L") && //NON-NLS-1
								typeName.indexOf("String") > -1) //NON-NLS-2 //NON-NLS-1
						result = new String[] { roundedText };
				} catch (NumberFormatException ex) {
					// Put up the error dialog here
					ErrorHandler.showSimpleError(
							MessageFormat.format(PropertyEditorResources.getBundle().getString(
              "PropertyControl.error.parse"), // NON-NLS-1
									roundedText),
							getTopLevelAncestor());

                    // We only want this event to fire once - not a second time
					// as a result of resetting the value of the control...

                    // Revert to the previous value.
					fCombo.willFireActionEvents = false;
					fCombo.setSelectedItem(fPrevValue);
					fCombo.willFireActionEvents = true;
					fCombo.requestFocus();

					return null;
				}

				// Only double, float and int results are checked for sign. For other types result
				// may be null, and the type-name tests keep it from being unboxed.
				if (!fCanBeNegative &&
						((typeName.equals("double") && ((Double) result).doubleValue() < 0) || //NON-NLS-1
						(typeName.equals("float") && ((Float) result).floatValue() < 0) || //NON-NLS-1
						(typeName.equals("int") && ((Integer) result).intValue() < 0))) { //NON-NLS-1
					// Negative value is not allowed in this case.
					ErrorHandler.showSimpleError(
							MessageFormat.format(PropertyEditorResources.getBundle().getString(
								"PropertyControl.error.negative"), // NON-NLS-1
									roundedText),
							getTopLevelAncestor());

					// Revert to the previous value.
					fCombo.willFireActionEvents = false;
					fCombo.setSelectedItem(fPrevValue);
					fCombo.willFireActionEvents = true;
					fCombo.requestFocus();
					return null;
				}

			} else {
				// A non-editable box shows labels, so the label is mapped back to its option
				// value.
				result = stringToValue((String) selectedItem);
			}
		}

		// If conversion process fails, return the selected option straight
		// away.
		if (result == null) {
			result = selectedItem;
		}

        return result;
    }

    /**
     * Over-ride this method in subclasses.
     * Returns true if value is acceptable and false otherwise.
     */
    protected boolean validate(Object value) {
        return true;
    }

    public boolean isEditable() {
        return fCombo.isEditable();
    }
    public void setEditable(boolean editable) {
    	fCombo.setEditable(editable);
    }
    public int getMaximumRowCount() {
    	return fCombo.getMaximumRowCount();
    }
    public void setMaximumRowCount(int rowCount) {
    	fCombo.setMaximumRowCount(rowCount);
    }

    // Member variables and related inner classes.
    class EventHackedComboBox extends MJComboBox {
        protected boolean willFireActionEvents = true;

        protected void fireActionEvent()        {
            if (willFireActionEvents) {
                super.fireActionEvent();
            }
        }
    }

	protected EventHackedComboBox fCombo = new EventHackedComboBox();

	protected Icon[] fIcons;

	class ComboCellRenderer extends BasicComboBoxRenderer {
		public Component getListCellRendererComponent(	JList list,
														Object value,
														int index,
														boolean isSelected,
														boolean cellHasFocus)    {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			ComboBoxModel model = fCombo.getModel();
			// Look up the icon by matching the value, not by index.
			if (fIcons != null) {
				// The icon index comes from the value's position in the model, so fIcons needs at
				// least as many entries as the model.
				for (int i = 0; i < model.getSize(); i++)
					if (model.getElementAt(i).equals(value)) {
						this.setIcon(fIcons[i]);
						if ( fIcons[i] == null ) {
							this.setText(model.getElementAt(i).toString());
						} else {
							// When an icon is present the text is cleared, so only the icon is
							// drawn.
							this.setText(null);
						}
						break;
					}
			} else {
				this.setIcon(null);
			}

			return comp;
		}
	}

	protected NumberFormat fNumberFormat;


	private ImageIcon createIcon(String name) {
		URL url = this.getClass().getResource("/com/mathworks/page/plottool/resources/" + name);
	    return new ImageIcon(url);
	}


	/**
	 * previous value of ComboControl, used in getDisplayedValue() to restore selection
	 */
	private Object fPrevValue = null;
}
