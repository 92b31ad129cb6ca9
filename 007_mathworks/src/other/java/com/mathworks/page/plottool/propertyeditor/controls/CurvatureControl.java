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
 *  The <code>PropertyControl</code> that manages a curvature editor for use with PlotBrowser.  Provides two <code>JTextFields</code>
 *  for the x-axis and y-axis curvatures.  The y field may be left blank, in which case only the x curvature is used.
 *  Values must be between 0.0 and 1.0.
 */
public class CurvatureControl extends AbstractMultiFieldControl  {

    protected MJTextField fXTF = new MJTextField();
    protected MJTextField fYTF = new MJTextField();

    /**
     * Values are in 0..1. Slot 1 holds NO_SECOND_ELEMENT (-1) when only an x curvature is set.
     */
    protected double[] fCurrentCurvature = new double[2]; 

    private static int NO_SECOND_ELEMENT = -1;	
    private String fPrevXText;
    private String fPrevYText;

    public CurvatureControl(String propertyName, CellEditorListener cellLsnr, String objectName) {
        super(propertyName, cellLsnr);
        constructorHelper();
        this.setName(objectName + "." + propertyName);
    }

    /**
     * Associate the control with a name.  This can be used to allow an acceptance test FW to identify this control.
     * @param name The name to associate with this control.
     */
    public void setName(String name) {
        // The superclass constructor can call setName before the text fields are assigned.
        if (this.fXTF != null && this.fYTF != null) {
            fXTF.setName(name + ".X");
            fYTF.setName(name + ".Y");
        }
    }


    private void constructorHelper() {
        this.fXTF.addFocusListener(focusLsnr);
        this.fYTF.addFocusListener(focusLsnr);
        this.fXTF.addActionListener(actionLsnr);
        this.fYTF.addActionListener(actionLsnr);
        this.fXTF.addKeyListener(enterLsnr);
        this.fYTF.addKeyListener(enterLsnr);

        GridLayout layout = new GridLayout(1,2,5,5);
        MJPanel fEditPanel;
        fEditPanel = new MJPanel(layout);
        fEditPanel.add(fXTF);
        fEditPanel.add(fYTF);
        this.setCustomEditor(fEditPanel);

        //Tooltips
        this.fXTF.setToolTipText("X");
        this.fYTF.setToolTipText("Y");
    }

    protected void doEventResponse(JTextField source) {
        String textvalue = source.getText();
        // The field is told apart by the ".X" or ".Y" suffix set in setName, so names must be set
        // before events arrive.
        boolean isX = source.getName().endsWith("X");

        
        // X cannot be blank; the previous text is put back.
        if (isX && (textvalue == null || textvalue.length() == 0)) {
            this.fXTF.setText(this.fPrevXText);
            return;
        }

        
        if (!textvalue.equals((String)com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES)) {  //We ignore mixed values
            // A blank Y turns the second element off, giving a single-value curvature.
            if (!isX && (textvalue == null || textvalue.length() == 0)) {
                //Null value is allowed here, so exit
                this.fCurrentCurvature[1] = NO_SECOND_ELEMENT;
                return;
            }
            
            double value = 0.0;
            try {
                value = Double.parseDouble(textvalue);
            }
            catch (NumberFormatException nfe) {
                ErrorHandler.showSimpleError(MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), textvalue), this.getTopLevelAncestor());
                if (isX) {
                    this.fXTF.setText(this.fPrevXText);
                    this.fXTF.requestFocus();
                }
                else {
                    this.fYTF.setText(this.fPrevYText);
                    this.fYTF.requestFocus();
                }
                return;
            }
            // Bounds are inclusive, so 0 and 1 pass and 1.5 is rejected. On rejection the field's
            // previous text is restored.
            if (!(value >= 0.0 && value <= 1.0)) {
                ErrorHandler.showSimpleError(MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.normalized"), new Double(value)), this.getTopLevelAncestor());
                if (isX) {
                    this.fXTF.setText(this.fPrevXText);
                    this.fXTF.requestFocus();
                }
                else {
                    this.fYTF.setText(this.fPrevYText);
                    this.fYTF.requestFocus();
                }
                return;
            }
            int index = 0;
            if (!isX) {  //Y
                index =1;
            }
            this.fCurrentCurvature[index] = value;
        }

    }

    /**
     * Set the textfield editors to display the x/y curvature. 
     * @param value The x/y curvature to display.
     */
    public void setDisplayedValue(Object value) {
        String textstring0 = null;
        String textstring1 = null;
        // A null value keeps the previous X text and clears Y.
        if (value == null) {
            textstring0 = this.fPrevXText;
        }
        else if (value == com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES) {
            textstring0 = textstring1 = (String)com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES;
        }
        else {
            // "[D" is the class name of double[]. An empty array or any other type leaves both
            // fields blank.
            if (value.getClass().getName().startsWith("[D")) {  //It is a double array
                double[] ia = (double[]) value;
                if (ia.length>0) {
                    this.fCurrentCurvature[0] = ia[0];
                    textstring0 = fNumberFormat.format(ia[0]);
                    if (ia.length == 1) {
                        this.fCurrentCurvature[1] = NO_SECOND_ELEMENT; //Turn off 2nd element
                        textstring1 = "";
                    }
                    else {
                        this.fCurrentCurvature[1] = ia[1];
                        textstring1 = fNumberFormat.format(ia[1]);
                    }
                }
            }
        }
        // Set Proper TextField and Such

        this.fPrevXText = textstring0;
        this.fPrevYText = textstring1;
        this.fXTF.setText(textstring0);
        this.fYTF.setText(textstring1);
    }

    public Object getDisplayedValue() {
    	// e.g. {0.2} when Y is off, else {0.2, 0.5}.
    	if (this.fCurrentCurvature[1] == NO_SECOND_ELEMENT)
    		return new double[] {this.fCurrentCurvature[0]};
        return new double[] {this.fCurrentCurvature[0], this.fCurrentCurvature[1]};
    }

    public void addEditStoppedSupport() {
        this.fXTF.addActionListener(this.action);
        this.fXTF.addFocusListener(this.focus);
        this.fXTF.addKeyListener(this.enterKey);
        this.fYTF.addActionListener(this.action);
        this.fYTF.addFocusListener(this.focus);
        this.fYTF.addKeyListener(this.enterKey);
    }

    /**
     * Enable or disable the control.
     * @param enabled true if the control is to be enabled, false otherwise.
     */
    public void setEnabled(boolean enabled) {
        this.fXTF.setEnabled(enabled);
        this.fYTF.setEnabled(enabled);
    }


    /**
     * Respond to the end of an edit by firing a property edit stopped message, unless a field shows mixed values.
     */
    protected void propertyEditStopped() {
        // No edit is committed while either field still shows the mixed-values marker.
        if (this.fXTF.getText().equals(com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES) ||
                this.fYTF.getText().equals(com.mathworks.page.plottool.propertyeditor.controls.PropertyControl.MIXED_VALUES)) {
            return;
        }

        super.propertyEditStopped();
    }


}
