package com.mathworks.toolbox.control.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Shows the stored value until clicked or typed into, then edits at full precision and commits on
 * Enter or on focus loss.
 */
public class MJNumericalTextField extends NumericTextEditor implements FocusListener,MouseListener{

	
	/** Creates a new instance of MJNumericalTextField */
	public MJNumericalTextField(){
		super();
		this.addFocusListener(this);
		this.addMouseListener(this);
		this.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updateValue(getText());
			}
		});
	}
	
	/* The focusGained method is required by the interface but is not used by this method.*/
	public void focusGained(FocusEvent e){
	}
	
	/* the focus lost method tells the thread to update the value and to reset the text
	 * to the string representation of the value.  The updateValue()
	 * method evaluates the text in MATLAB and applies the result asynchronously.
	 */
	public void focusLost(FocusEvent e){
		// Losing focus outside edit state does nothing, so tabbing through never triggers an
		// evaluation.
		if(getEditState()){
			updateValue(getText());
		}
	}
	
	/* Mouse clicked set the state of the edit box to enable giving the edit box the component look and
	 * feel of a text line edit.
	 */
	public void mouseClicked(MouseEvent e){
		setEditState(true);
	}
	
	/*
	 *These next methods do not do anything, but are required by the interface. 
	 */
	public void mouseEntered(MouseEvent e){
	}
	
	public void mouseExited(MouseEvent e){
	}
	
	public void mousePressed(MouseEvent e){
	}	
	
	public void mouseReleased(MouseEvent e){
	}		

	public void keyTyped(KeyEvent e) {
	}

	
	/** This method handles the keyPressed event for the component.
	 * When first pressed, no matter what key it is, just let the user know
	 * that they are in edit mode by changing the look and feel.  After this is done
	 * you want to allow sub classes of the numeric text field the ability to do something
	 * else ... over ride this method to give that functionality.
	 */
	public void keyPressed(KeyEvent e) {
		// The first key only switches into edit state. Escape while editing leaves without calling
		// updateValue, so nothing is evaluated.
		if(!getEditState()){
			setEditState(true);
		}else{
			if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
				/* Escape leaves edit mode and shows the stored value again,
				 * discarding whatever the user typed.
				 */
				setEditState(false);
			}
		}
	}
	
	/** This method handles the case where a key is released and is required by the
	 * interface.  It does not do anything.  Over ride this method to give this component different
	 * functionality.
	 */
	public void keyReleased(KeyEvent e) {

	}	

	/**
	 * This method does the work.
	 * It asks MATLAB to evaluate the passed in string in the base workspace;
	 * the listener then stores the resulting value and leaves edit state.
	 */
	protected void updateValue(String newtext) {
		Object useValue = new String("base");
		Object myValue = "ctrluis.createJavaComplexNumber("+newtext+")";
		getMatlab().feval("evalin",new Object[] {useValue,myValue},1,
        new MatlabListener(){
			public void matlabEvent(MatlabEvent event){
				// On failure the stored value stays as it was, but edit state is still left, so
				// the text reverts to the stored value. Only a successful result fires a numValue
				// property change.
				boolean changeSucceeded = Matlab.getExecutionStatus(event.getStatus()) == 0;
				if(changeSucceeded){
					changeSucceeded = ((event.getResult()) instanceof ComplexScalarDouble);
					if(changeSucceeded){
						setNumValue((ComplexScalarDouble)event.getResult(),true);
					}
				}
				setEditState(false);
			}
		});
	 }
}
