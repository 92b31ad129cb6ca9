/*
 * Edits a property that can be either auto or a manual value, using an editable combo box that
 * offers auto and manual. Beside the value it tracks a mode number: -1 for none, 0 for manual and
 * 1 for auto. Selections and setDisplayedValue update fModeValue, and getDisplayedValue converts
 * typed text to the property's type. applyChanges writes the value and then the mode to a second
 * property on each bean. setModePropertyName must be called before initialize, because initialize
 * looks up that mode property.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.propertyexplorer.BeanManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;

import javax.swing.event.CellEditorListener;

public class MixedComboControl extends PropertyControl {

    protected static String STR_NO_VALUE = null;

    protected static String STR_AUTO = PropertyEditorResources.getBundle().getString("value.auto");

    protected static String STR_MANUAL = PropertyEditorResources.getBundle().getString("value.manual");

    protected static int NUM_NO_VALUE = -1;

    protected static int NUM_MANUAL = 0;

    protected static int NUM_AUTO = 1;

    /** The combo box control containing the auto and number values. */
    protected EventHackedComboBox fCombo = new EventHackedComboBox(new Object[] { STR_AUTO, STR_MANUAL });

    /** The mode value (auto, manual or none). */
    protected int fModeValue = NUM_NO_VALUE;

    private Object fPrevValue = null;

    public MixedComboControl() {
	super();
	constructorHelper();
    }

    public MixedComboControl(String i, CellEditorListener l) {
	super(i, l);
	constructorHelper();
    }

    /**
     * Picking auto re-selects it with action events muted, and picking manual clears the selection
     * so a value can be typed. Any other item, such as typed text, counts as manual.
     */
    private void constructorHelper() {
	fCombo.setEditable(true);
	this.setCustomEditor(fCombo);
	fCombo.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent evt) {
		String newVal = (String) evt.getItem();
		if (evt.getStateChange() == ItemEvent.SELECTED) {
		    if (newVal.equals(STR_AUTO)) {
			fModeValue = NUM_AUTO;
			fCombo.willFireActionEvents = false;
			fCombo.setSelectedItem(STR_AUTO);
			fCombo.willFireActionEvents = true;
		    } else if (newVal.equals(STR_MANUAL)) {
			fModeValue = NUM_MANUAL;
			fCombo.setSelectedItem(null);
		    } else {
			fModeValue = NUM_MANUAL;
		    }
		}
	    }
	});
    }

    public void initialize(Object bean, String propertyName) {
	super.initialize(bean, propertyName);
	fModeProperty = BeanManager.getProperty(bean, fModePropertyName);
    }

    public void initialize(Object bean, String propertyName, Object defaultCtrlValue) {
	super.initialize(bean, propertyName, defaultCtrlValue);
	fModeProperty = BeanManager.getProperty(bean, fModePropertyName);
    }

    public String getName() {
	return fCombo.getName();
    }

    public void setName(String n) {
	fCombo.setName(n);
    }

    protected String fModePropertyName = null;
    protected PropertyDescriptor fModeProperty;

    public void setModePropertyName(String propName) {
	fModePropertyName = propName;
    }

    public String getModePropertyname() {
	return fModePropertyName;
    }

    /**
     * A mode of -1 means no mode is set, so only the value is applied. The mode is copied first,
     * so the Runnable, which runs when MATLAB is ready, writes the value seen at this call to
     * every bean.
     */
    public void applyChanges(final Object beans[]) {
	super.applyChanges(beans);
	if (fModeValue == -1) {
	    return;
	}
	final Object finalBeans[] = beans;
	final int finalModeValue = fModeValue;
	try {
	    Matlab.whenMatlabReady(new Runnable() {
		public void run() {
		    for (int i = 0; i < finalBeans.length; i++) {
			BeanManager.setPropertyValue(finalBeans[i], fModeProperty, new Integer(finalModeValue));
		    }
		}
	    });
	} catch (Exception ex) {
	    // When the cause is a RuntimeException, that cause is reported; otherwise the outer
	    // exception is.
	    Throwable cause = ex.getCause();
	    if (cause instanceof RuntimeException) {
		ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")",
			(Exception) cause);
	    } else {
		ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")", ex);
	    }
	}

    }

    /**
     * Action events are muted so that a programmatic selection does not reach the edit-stopped
     * listener. The mixed marker leaves fModeValue unchanged, null or auto text means auto mode,
     * and any other text means manual.
     */
    public void setDisplayedValue(Object newValue) {
	fCombo.willFireActionEvents = false;
	if (newValue == PropertyControl.MIXED_VALUES) {
	    fPrevValue = PropertyControl.MIXED_VALUES;
	} else {
	    String strValue = (newValue instanceof String) ? (String) newValue : valueToString(newValue);
	    if (strValue == null) {
		fPrevValue = STR_AUTO;
		fModeValue = NUM_AUTO;
	    } else if (strValue.equals(STR_AUTO)) {
		fPrevValue = STR_AUTO;
		fModeValue = NUM_AUTO;
	    } else {
		fPrevValue = strValue;
		fModeValue = NUM_MANUAL;
	    }
	}
	fCombo.setSelectedItem(fPrevValue);
	fCombo.willFireActionEvents = true;
    }

    /**
     * Auto or an empty selection returns null. Other text is parsed by the property's type name:
     * "2.5" gives 2.5 for a double, but for an int it fails and the previous item is restored.
     * Types other than double, float, int or a name ending in String give null.
     */
    public Object getDisplayedValue() {
	String cmbText = (String) fCombo.getSelectedItem();
	Object res = null;
	if (cmbText == null || cmbText.equals(STR_AUTO)) {
	    return null;
	} else {
	    try {
		String curValTypeText = getPropertyType().getName();
		if (curValTypeText.equals("double"))
		    res = Double.valueOf(cmbText);
		else if (curValTypeText.equals("float"))
		    res = Float.valueOf(cmbText);
		else if (curValTypeText.equals("int"))
		    res = Integer.valueOf(cmbText);
		else if (curValTypeText.endsWith("String"))
		    res = cmbText;
	    } catch (NumberFormatException e) {
		ErrorHandler.showSimpleError(MessageFormat.format(PropertyEditorResources.getBundle().getString(
		"PropertyControl.error.parse"), cmbText), this.getTopLevelAncestor());
		fCombo.willFireActionEvents = false;
		fCombo.setSelectedItem(fPrevValue);
		fCombo.willFireActionEvents = true;
		fCombo.requestFocus();
		return null;
	    }
	}
	return res;
    }

    public void addEditStoppedSupport() {
	fCombo.addActionListener(super.action);
    }

    /**
     * Lets the control mute fireActionEvent, so listeners added in addEditStoppedSupport see no
     * selections made while willFireActionEvents is false.
     */
    class EventHackedComboBox extends MJComboBox {
	protected boolean willFireActionEvents = true;

	EventHackedComboBox(Object items[]) {
	    super(items);
	}

	protected void fireActionEvent() {
	    if (willFireActionEvents) {
		super.fireActionEvent();
	    }
	}

    }
}
