/*
 * Edits a curvature value of one or two numbers from 0 to 1 through two side-by-side text fields.
 * setDisplayedValue loads a double array into the fields and into fCurrentCurvature, and remembers
 * the text it shows. doEventResponse checks each edit, then either stores it or puts back the
 * remembered text. getDisplayedValue turns fCurrentCurvature back into an array of one or two
 * elements. The field names end in X or Y, and doEventResponse reads that suffix to pick the slot,
 * so setName must keep those suffixes.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * Implements a property control for editing values in the Curvature property.
 */

public class CurvatureControl extends AbstractMultiFieldControl {

    /**
     * The X field edits element 0 and the Y field edits element 1; both are wired and laid out in
     * constructorHelper.
     */
    protected MJTextField fXTF = new MJTextField();
    protected MJTextField fYTF = new MJTextField();

    /**
     * Last accepted values; slot 1 holds NO_SECOND_ELEMENT when the property has only one element.
     */
    protected double[] fCurrentCurvature = new double[2];

    /**
     * Marks a missing second element; it cannot clash with a real entry because doEventResponse
     * only accepts values from 0 to 1.
     */
    private static int NO_SECOND_ELEMENT = -1;

    /**
     * Text shown by the last setDisplayedValue call, used to undo rejected edits.
     */
    private String fPrevXText;
    private String fPrevYText;


/** Sole constructor; returns a CurvatureControl for editing the specified property of the specified owning bean.
 */

public CurvatureControl(String propertyName, CellEditorListener cellEditorListener, String ownerName){

    super(propertyName, cellEditorListener);
    constructorHelper();
    // With owner A and property P the fields become A.P.X and A.P.Y.
    this.setName(ownerName + "." + propertyName);
}

/** The older plot tools' form (page.dtplottool), without an owner name. */
public CurvatureControl(String propertyName, CellEditorListener cellEditorListener){
    super(propertyName, cellEditorListener);
    constructorHelper();
    this.setName(propertyName);
}

/**
 * Names only the two text fields, not this control; the ".X" suffix is what doEventResponse tests
 * to tell the fields apart. The fields are null only if this runs before the field initializers,
 * such as during the superclass constructor.
 */
public void setName(String name) {
    if (fXTF != null && fYTF != null) {
        fXTF.setName(name + ".X"); //NON-NLS
        fYTF.setName(name + ".Y"); //NON-NLS
    }
}


private void constructorHelper(){

    fXTF.addFocusListener(focusLsnr);
    fYTF.addFocusListener(focusLsnr);
    fXTF.addActionListener(actionLsnr);
    fYTF.addActionListener(actionLsnr);
    fXTF.addKeyListener(enterLsnr);
    fYTF.addKeyListener(enterLsnr);

    // One row, two columns, 5-pixel gaps, so X sits to the left of Y.
    GridLayout twoFieldLayout = new GridLayout(1, 2, 5, 5);
    MJPanel twoFieldPanel = new MJPanel(twoFieldLayout);
    twoFieldPanel.add(fXTF);
    twoFieldPanel.add(fYTF);
    setCustomEditor(twoFieldPanel);

    fXTF.setToolTipText(PropertyEditorResources.getBundle().getString("axis.X"));
    fYTF.setToolTipText(PropertyEditorResources.getBundle().getString("axis.Y"));
}

/**
 * Reads the text of the field that raised the event and, if it is accepted, writes it into
 * fCurrentCurvature; rejected input shows an error, puts back the last displayed text and returns
 * focus to that field.
 */
protected void doEventResponse(JTextField txtField){

    String str = txtField.getText();
    String name = txtField.getName();
    boolean isX = name.endsWith("X");
    // X is required: clearing it silently restores the previous text and keeps the stored value.
    if (isX == true && (str == null || str.length() == 0)) {
        fXTF.setText(fPrevXText);
        return;
    }
    // A field still showing the mixed-values marker is left alone, so the separate values of
    // several objects are not overwritten.
    if (!str.equals((String)MIXED_VALUES)) {
        // Reached for X, or for a non-empty Y; an empty Y makes the value a single element.
        if (isX == true || (str != null && str.length() != 0)) {
            double val = 0.0;
            try {
                val = Double.parseDouble(str);
            }
            catch (java.lang.NumberFormatException ex) {
                ErrorHandler.showSimpleError(
                            MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), str),
                            getTopLevelAncestor());

                if (isX) {
                    fXTF.setText(fPrevXText);
                    fXTF.requestFocus();
                }
                else {
                    fYTF.setText(fPrevYText);
                    fYTF.requestFocus();
                }
                return;
            }
            // Written as a negated range check, so NaN, for which both comparisons are false, is
            // rejected too; for example 1.5 fails and 0.25 passes.
            if (!(val >= 0.0 && val <= 1.0)) {
                ErrorHandler.showSimpleError(
                            MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.normalized"),
                            new Double(val)),
                            getTopLevelAncestor());

                if (isX) {
                    fXTF.setText(fPrevXText);
                    fXTF.requestFocus();
                }
                else {
                    fYTF.setText(fPrevYText);
                    fYTF.requestFocus();
                }
                return;
            }
            // For example, "0.25" typed into Y gives fCurrentCurvature[1] = 0.25.
            fCurrentCurvature[isX ? 0 : 1] = val;
        }
        else
            fCurrentCurvature[1] = NO_SECOND_ELEMENT;
    }
}

/**
 * Loads a value into both fields and records their text as the fallback for later rejected edits.
 */
public void setDisplayedValue(Object obj){

    String firstStr = null;
    String secondStr = null;

    // Null keeps the previous X text and leaves Y null, which clears it; fCurrentCurvature is
    // unchanged here and for mixed values.
    if (obj == null)
        firstStr = fPrevXText;
    else
        if (obj == MIXED_VALUES)
            firstStr = secondStr = (String)MIXED_VALUES;

    else
        if (obj.getClass().getName().startsWith("[D")) {
            // Reached for any double array, detected by its JVM class name "[D"; an empty array or
            // any other type leaves both strings null and so clears both fields.
            double[] curvArr = (double[])obj;
            if (curvArr.length > 0) {
                fCurrentCurvature[0] = curvArr[0];
                firstStr = fNumberFormat.format(curvArr[0]);
                // For example, {0.2} shows 0.2 with an empty Y and marks slot 1 as missing, while
                // {0.2, 0.8} fills both fields.
                if (curvArr.length == 1) {
                    fCurrentCurvature[1] = NO_SECOND_ELEMENT;
                    secondStr = "";
                }
                else {
                    fCurrentCurvature[1] = curvArr[1];
                    secondStr = fNumberFormat.format(curvArr[1]);
                }
            }
        }

    fPrevXText = firstStr;
    fPrevYText = secondStr;

    fXTF.setText(firstStr);
    fYTF.setText(secondStr);
}

/**
 * For example, {0.2, NO_SECOND_ELEMENT} returns {0.2}; otherwise both slots are returned in a new
 * array.
 */
public Object getDisplayedValue(){
    return (fCurrentCurvature[1] == NO_SECOND_ELEMENT) ? new double[]{fCurrentCurvature[0]} : new double[]{fCurrentCurvature[0], fCurrentCurvature[1]};
}

/**
 * Adds the superclass's edit-stopped listeners to both fields, on top of the ones added in
 * constructorHelper.
 */
public void addEditStoppedSupport(){
    fXTF.addActionListener(action);
    fXTF.addFocusListener(focus);
    fXTF.addKeyListener(enterKey);
    fYTF.addActionListener(action);
    fYTF.addFocusListener(focus);
    fYTF.addKeyListener(enterKey);
}

/**
 * Enables or disables both text fields together.
 */
public void setEnabled(boolean flag){

    fXTF.setEnabled(flag);
    fYTF.setEnabled(flag);
}

/**
 * Skips the commit while either field still shows the mixed-values marker, so a partly mixed pair
 * is not applied.
 */
protected void propertyEditStopped(){

    String valOfBothMixedStr = (String)MIXED_VALUES;
    if((fXTF.getText().equals(valOfBothMixedStr)) || (fYTF.getText().equals(valOfBothMixedStr)))
        return;

    super.propertyEditStopped();
}

}
