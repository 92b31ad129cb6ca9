/*
 * Edits a three-component position as three text fields in one row, one field per axis.
 * setDisplayedValue loads a point into fCurrentPosition and remembers the text it puts in each
 * field. doEventResponse parses the text of the field it is given and writes only that field's
 * component, while getDisplayedValue builds an HGPoint3 from the array. Empty or unparsable input
 * brings back the remembered text and refocuses the field. propertyEditStopped hands the edit to
 * the superclass only when no field shows the mixed-values marker.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGPoint3;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

public class PositionControl extends AbstractMultiFieldControl {

    /**
     * Constructor.
     * 
     * @param inName
     * @param inEditor
     * @param name
     */
    public PositionControl(String inName, CellEditorListener inEditor, String name) {
        super(inName, inEditor);
        constructorHelper();
        // The fields end up named with ".X", ".Y" and ".Z" suffixes, which doEventResponse relies
        // on to tell the axes apart.
        setName(name + "." + inName);
    }
    
    /** The older plot tools' form (page.dtplottool), without an owner name. */
    public PositionControl(String inName, CellEditorListener inEditor) {
        super(inName, inEditor);
        constructorHelper();
        setName(inName);
    }

    /**
     * Only the three fields are named; super.setName is never called. For example, "Axes.Position"
     * gives "Axes.Position.X". Field initializers run after the superclass constructor returns, so
     * a call made during super(...) would see null fields.
     */
    public void setName(String name) {
    	// May be called before the text fields are initialized
    	if (fXTF != null && fYTF != null && fZTF != null) {
    		fXTF.setName(name + ".X");
    		fYTF.setName(name + ".Y");
    		fZTF.setName(name + ".Z");
    	}
    }
    
    /**
     * Helper for constructor.
     */
    private void constructorHelper() {
        fXTF.addFocusListener(focusLsnr);
        fYTF.addFocusListener(focusLsnr);
        fZTF.addFocusListener(focusLsnr);
        fXTF.addActionListener(actionLsnr);
        fYTF.addActionListener(actionLsnr);
        fZTF.addActionListener(actionLsnr);
        fXTF.addKeyListener(enterLsnr);
        fYTF.addKeyListener(enterLsnr);
        fZTF.addKeyListener(enterLsnr);
                
        // One row of three columns with 5-pixel gaps, ordered X, Y, Z.
        GridLayout gridLayout = new GridLayout(1, 3, 5, 5);
        MJPanel spEditPanel = new MJPanel(gridLayout);
        spEditPanel.add(fXTF);
        spEditPanel.add(fYTF);
        spEditPanel.add(fZTF);
        setCustomEditor(spEditPanel);
        fXTF.setToolTipText(PropertyEditorResources.getBundle().getString("axis.X")); 
        fYTF.setToolTipText(PropertyEditorResources.getBundle().getString("axis.Y")); 
        fZTF.setToolTipText(PropertyEditorResources.getBundle().getString("axis.Z")); 
    }
    
    /**
     * Do the event processing.
     * 
     */
    protected void doEventResponse(JTextField src) {
        // Get the text
        String text = src.getText();
        
        // The axis comes from the field's name suffix, e.g. "Pos.Y" sets only by. A name with none
        // of these suffixes changes no component.
        boolean bx = src.getName().endsWith("X");
        boolean by = src.getName().endsWith("Y");
        boolean bz = src.getName().endsWith("Z");
        
        // Make sure text is valid
        if (text == null || text.length() == 0) {
        	// Empty input is rejected by restoring the text last set by setDisplayedValue, and
        	// fCurrentPosition stays unchanged.
        	if (bx) {
	            fXTF.setText(fPrevXText);
	            fXTF.requestFocus();
	        } else if (by) {
	            fYTF.setText(fPrevYText);
	            fYTF.requestFocus();
        	} else if (bz) {
        		fZTF.setText(fPrevZText);
                fZTF.requestFocus();
        	}
        	return;
        }
        // The mixed-values marker is left as shown and updates no component.
        if (text.equals(PropertyControl.MIXED_VALUES)) {
        	return;
        }
        double v;
        try {
            // parseDouble trims whitespace and accepts forms such as "1.5e2" (150); text like
            // "abc" goes to the catch.
            v = Double.parseDouble(text);
        } catch (NumberFormatException nfe) {
        	// The rejected text is passed as the first argument of the localized error pattern.
        	Object[] o = new Object[1];
        	o[0] = text;
        	String msg = MessageFormat.format(
        	        PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), 
        	        o);
        	ErrorHandler.showSimpleError(msg, this.getTopLevelAncestor());
            if (bx) {
	            fXTF.setText(fPrevXText);
	            fXTF.requestFocus();
            } else if (by) {
                fYTF.setText(fPrevYText);
                fYTF.requestFocus();
            } else if (bz) {
        		fZTF.setText(fPrevZText);
                fZTF.requestFocus();
        	}
            return;
        }
        
        // Only the edited axis changes. Typing "3" in Y sets index 1 to 3 and keeps X and Z.
        if (bx) {
	        fCurrentPosition[0] = v;
        } else if (by) {
        	fCurrentPosition[1] = v;
        } else if (bz) {
        	fCurrentPosition[2] = v;
        }
    }
    
    /**
     * Sets the displayed value.
     * @param value
     */
    public void setDisplayedValue(Object value) {
        // Update the controls
        String xText = null;
        String yText = null;
        String zText = null;
        
        // A null value redisplays the remembered texts and leaves the array as it was.
        if (value == null) {
            xText = fPrevXText;
            yText = fPrevYText;
            zText = fPrevZText;
        } else if (value == PropertyControl.MIXED_VALUES) {
            // This is a reference comparison. The array is not touched, so getDisplayedValue still
            // returns the last real point.
            xText = yText = zText = (String)PropertyControl.MIXED_VALUES;
        } else if (value instanceof HGPoint3) {
            final HGPoint3 hgPointValue = (HGPoint3)value;
            fCurrentPosition[0] = hgPointValue.getX();
            fCurrentPosition[1] = hgPointValue.getY();
            fCurrentPosition[2] = hgPointValue.getZ();
            // The formatting is only for display; the array keeps full precision.
            xText = fNumberFormat.format(hgPointValue.getX());
            yText = fNumberFormat.format(hgPointValue.getY());
            zText = fNumberFormat.format(hgPointValue.getZ());
        }
        
        // For a value of another type the texts stay null, so the remembered texts are cleared and
        // setText(null) empties the fields.
        fPrevXText = xText;
        fPrevYText = yText;
        fPrevZText = zText;
        
        fXTF.setText(xText);
        fYTF.setText(yText);
        fZTF.setText(zText);
    }
    
    /**
     * Returns the displayed value.
     * @return Object
     */
    public Object getDisplayedValue() {
        // A new point is built from the array on each call.
        return new HGPoint3(fCurrentPosition[0],
                            fCurrentPosition[1],
                            fCurrentPosition[2]);
    }

    /**
     * Implement addEditStoppedSupport as specified in the super class.
     * 
     */
    public void addEditStoppedSupport() {
        // These use the superclass's edit-stopped listeners, which are separate from the ones
        // added in constructorHelper.
        fXTF.addActionListener(action);
        fXTF.addFocusListener(focus);
        fXTF.addKeyListener(enterKey);
        fYTF.addActionListener(action);
        fYTF.addFocusListener(focus);
        fYTF.addKeyListener(enterKey);
        fZTF.addActionListener(action);
        fZTF.addFocusListener(focus);
        fZTF.addKeyListener(enterKey);
    }
    
    /**
     * @param isEnabled
     */
    public void setEnabled(final boolean isEnabled) {
        fXTF.setEnabled(isEnabled);
        fYTF.setEnabled(isEnabled);
        fZTF.setEnabled(isEnabled);
    }
    
    /**
     * Process the value from the control.
     * 
     */
    protected void propertyEditStopped() {
    	// Don't change the values if one of them is on mixed mode.
        if (fXTF.getText().equals(PropertyControl.MIXED_VALUES)
        		|| fYTF.getText().equals(PropertyControl.MIXED_VALUES)
        		|| fZTF.getText().equals(PropertyControl.MIXED_VALUES)) {
        	// An edit is dropped whole while any field shows the marker, so no partly known point
        	// is sent.
        	return;
        }
        // This will fire the super class value.
        super.propertyEditStopped();
   }    
    

    /** position array, order is x, y, z */
    protected double[] fCurrentPosition = new double[3];
    
    /** x textfield (see setDisplayedValue) */
    protected MJTextField fXTF = new MJTextField();
    /** y textfield (see setDisplayedValue) */
    protected MJTextField fYTF = new MJTextField();
    /** z textfield (see setDisplayedValue) */
    protected MJTextField fZTF = new MJTextField();
    
    /** Previous text seen in the x text field. */
    private String fPrevXText;
    /** Previous text seen in the y text field. */
    private String fPrevYText;
    /**
     * The z text restored on empty or unparsable input.
     */
    private String fPrevZText;
}
