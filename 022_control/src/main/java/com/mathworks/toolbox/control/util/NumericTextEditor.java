package com.mathworks.toolbox.control.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.array.MatlabFormatFactory;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;

import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.SwingConstants;

/**
 * This class is set up as a reusable component which could be used
 * to set numeric values anywhere in MATLAB java.  It defaults
 * in the component look and feel as a text line edit field.  However,
 * when the user clicks on it, the text set to the value with full precision
 * in an editable text line edit field.  The primary responsibility of the
 * NumericTextEditor is to keep track of the state and set the edit field
 * to the correct values given a state.  This means to handle the keyboard/clicks
 * correctly.
 * 
 * There are a couple of correctness issues dealt with by this class.  The primary
 * issue is that in this class, we hold that a value of a NumericTextEditor always
 * has two representations, a String representation, which is what's displayed, and
 * a MATLAB numerical representation, which has full precision and holds the state
 * of the value.
 */
public abstract class NumericTextEditor extends MJTextField implements KeyListener{
    /**
     * One instance is shared by all editors through getMatlab.
     */
    static private Matlab fMatlab = new Matlab();

	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	private boolean isEditState = false;
	/**
	 * Starts at 0 so formatting and getValue never meet null before a value is set.
	 */
	private ComplexScalarDouble storedValue = ComplexScalarFactory.valueOf(0.0);
	/**
	 * The view format is used for display and the edit format while in edit state.
	 */
	private PolymorphicNumberFormat renderFormat = MatlabFormatFactory.getInstance(MatlabFormatFactory.VIEW,MatlabFormatFactory.SHORT);
	private PolymorphicNumberFormat editFormat   = MatlabFormatFactory.getInstance(MatlabFormatFactory.EDIT,MatlabFormatFactory.SHORT);
	
	public NumericTextEditor() {
		super();
        this.addKeyListener(this);
        removeContextMenu();
	}
	
	/**
	 * This method is where the conversion is decided to be done in place or with a callback
	 * to the MATLAB JVM.  It is handled differently here since we don't know if the user wants
	 * to compute magic(5) or typed something silly like a string that's not intended to be called
	 * to MATLAB.  This method is implemented by sub classes since some handle evaluations
	 * differently than others. Sub-classes should set the state of the value and call the necessary
	 * set method to make sure that things are correct.  This is what the updateValue() method should do.
	 */
	abstract protected void updateValue(String newtext);
	
	/**
	 * Simple method to allow sub classes access to the MATLAB JVM, does not do much.
	 */
	protected Matlab getMatlab(){
		return fMatlab;
	}
	
	/**
	 * Access to the storedValue is allowed from inside the inherited classes
	 */
	protected ComplexScalarDouble getStoredValue(){
		return storedValue;
	}
	
	/**
	 * The method that should be used to set the edit state of the class.  This update's the display
	 * with the stored value with full precision in the text field.  
	 */
	protected void setEditState(boolean isEditable){
		// A disabled field never enters edit state, whatever is requested.
		if(isEnabled()){
			isEditState = isEditable;
		}else{
			isEditState = false;
		}
		updateText();
	}
	
	/**
	 * This is the dangerous set method.  It lets the class set the stored value of
	 * the class.  Double inputs are assumed to be real values.
	 */
	protected void setNumValue(double value, boolean propertyChange){
		
		Object oldValue = null;
		// The old value is reported as a Double when its imaginary part is zero, matching what
		// getValue returns.
		if(storedValue.doubleValueImaginary() == 0){
		    oldValue =  new Double(storedValue.doubleValueReal());
		}else{
			oldValue = storedValue;
		}
		
		storedValue = ComplexScalarFactory.valueOf(value);
		if(propertyChange){
		    // The new value is reported as a Double here.
		    firePropertyChange("numValue", oldValue, new Double(value));
		}
	}
	
	/** 
	 * This is the other dangerous set method.  This method allows sub classes to set
	 * the value in a way that may or may not fire a property event.
	 */
	protected void setNumValue(ComplexScalarDouble value, boolean propertyChange){
		Object oldValue = null;
        if(this.storedValue.doubleValueImaginary() == 0){
            oldValue=  new Double(this.storedValue.doubleValueReal());
        }else{
			oldValue = this.storedValue;
        }
		storedValue = value;
        if(propertyChange){
	       // Here the new value is the ComplexScalarDouble itself, even when its imaginary part is
	       // zero.
	       firePropertyChange("numValue", oldValue,storedValue);
        }
	}
	
	/**
	 * Convenience method that does what you expect;
	 * sets the text to the correct text based on the edit state, sets the alignment
	 * left/right depending on edit state and turns the caret off if not in edit state.
	 */
	private void updateText(){
		if(isEditState){
			// super.setText is needed because this class's setText evaluates text in MATLAB
			// instead of showing it. selectAll makes the first typed character replace the whole
			// value.
			super.setText(editFormat.format(storedValue));
			this.setHorizontalAlignment(SwingConstants.LEFT);
			this.selectAll();
			this.getCaret().setVisible(true);
		}else{
			super.setText(renderFormat.format(storedValue));
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			this.getCaret().setVisible(false);
		}
	}
	
	/**
	 * This returns the full precision value of the double.  This 
	 * value is returned as the correct java real Double, not
	 * sub class.
	 */
	public Object getValue(){
		Object value; 
		if(storedValue.doubleValueImaginary() == 0){
		 value = new Double(storedValue.doubleValueReal());
		}else{
			value = (storedValue);
		}
		return value;
	}
	
	/**
	 * test to see if the editor is currently in edit mode.
	 */
	public boolean getEditState(){
		return isEditState;
	}
	
	/**
	 * This sets the value of the editor with the current state being a non-fired event state.
	 * This method is public and safe to call from outside a class that you are replacing.
	 */
	public void setValue(final double value){
		// Value and text change in one runnable passed to invokeInEventThread, so the display
		// matches the new value. No property change is fired.
		Runnable r = new Runnable(){
			public void run(){
				setNumValue(value,false);
				updateText();
			}
		};
		utils.invokeInEventThread(r);
	}
	
	/**
	 * This sets the value of the editor with either a non-fired event state or a 
	 * side affect firing event.  This method is public and safe to call from
	 * outside a class that you are replacing.
	 */
	public void setValue(final double value, final boolean propertyChange){
		Runnable r = new Runnable(){
			public void run(){
				setNumValue(value,propertyChange);
				updateText();
			}
		};
		utils.invokeInEventThread(r);
	}
	
	/**
	 * Set the components value with out firing an event.
	 */
	public void setValue(final ComplexScalarDouble value){
		Runnable r = new Runnable(){
			public void run(){
				setNumValue(value,false);
				updateText();
			}
		};
		utils.invokeInEventThread(r);
	}
	
	/**
	 * Set the components value with a optional firing event.
	 */
	public void setValue(final ComplexScalarDouble value, final boolean propertyChange){
		Runnable r = new Runnable(){
			public void run(){
				setNumValue(value,propertyChange);
				updateText();
			}
		};
		utils.invokeInEventThread(r);
	}
	
	/**
	 * Takes in a string and runs the updateValue().  Its naming is 
	 * similar to that of the base class' getText() and some people may confuse the two.  
	 * DO NOT OVER WRITE THIS METHOD, over write the updateValue method.
	 */
	public void setText(final String text){
		// Unlike JTextField.setText, the string is not displayed but handed to updateValue. The
		// shown text changes only when the subclass applies the result.
		Runnable r = new Runnable(){
			public void run(){
				updateValue(text);
			}
		};
		utils.invokeInEventThread(r);
	}
	
	/**
	 * Set the size of the font.
	 */
	public void setFontSize(final float size){
		Runnable r = new Runnable(){
			public void run(){
				setFont(getFont().deriveFont(size));
			}
		};
		utils.invokeInEventThread(r);
	}
	
	/**
	 * This method sets the font weight to bold or normal, keeping the current italic setting.
	 */
	public void setFontWeight(final String newWeight){
		Runnable r = new Runnable(){
			public void run(){
				// Starts from plain and re-adds italic, so only the weight changes. Any value
				// other than "bold" gives normal weight.
				int fontStyle = 0;
				if(getFont().isItalic()){
					fontStyle |= Font.ITALIC;
				}
				if(newWeight.equals("bold")){
					fontStyle |= Font.BOLD;
				}
				setFont(getFont().deriveFont(fontStyle));
			}
		};
		utils.invokeInEventThread(r);
	}
	
	/**
	 * This method sets the font angle to italic or upright, keeping the current bold setting.
	 */
	public void setFontAngle(final String newAngle){
		Runnable r = new Runnable(){
			public void run(){
				// Starts from plain and re-adds bold, so only the angle changes. Any value other
				// than "italic" gives upright text.
				int fontStyle = 0;
				if(getFont().isBold()){
					fontStyle |= Font.BOLD;
			     }
					if(newAngle.equals("italic")){
						fontStyle |= Font.ITALIC;
				}
				setFont(getFont().deriveFont(fontStyle));
			}
		};
		utils.invokeInEventThread(r);
	}
}
