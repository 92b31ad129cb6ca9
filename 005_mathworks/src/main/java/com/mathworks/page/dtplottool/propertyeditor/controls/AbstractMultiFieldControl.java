package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * An abstract base for controls made of several text fields.
 * It provides a shared number format and shared focus, action
 * and key listeners that forward to doEventResponse.
 */
public abstract class AbstractMultiFieldControl extends PropertyControl {
    protected NumberFormat fNumberFormat;
    /**
     * Re-entry guard shared by all three listeners. It is set while doEventResponse runs, so a
     * focus loss or action caused by the response itself does not start a second, nested response.
     */
    protected boolean fIgnoreEvents;
    protected String fName;
    
    public AbstractMultiFieldControl(){
        super();
        fIgnoreEvents = false;
        constructorHelper();
    }
    
    public AbstractMultiFieldControl(String name, CellEditorListener t){
        super(name, t);
        fName = name;
        fIgnoreEvents = false;
        constructorHelper();
    }
    
    private void constructorHelper(){
        // set up the default number format
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        fNumberFormat.setGroupingUsed(false);
        // With five fraction digits, 1.0/3 formats as "0.33333".
        setMaximumFractionDigits(5);
    }
    
    /**
     * Return the name of this Component
     */
    public String getName(){
        return fName;
    }
    
    /**
     * Return the current value of the max digits setting
     */
    public int getMaximumFractionDigits(){
        return fNumberFormat.getMaximumFractionDigits();
    }
    
    /**
     * set the max digits after the decimal point
     * @param n new max value
     */
    public void setMaximumFractionDigits(int n){
        fNumberFormat.setMaximumFractionDigits(n);
    }
    
    /**
     * This method is called when certain events occur
     * so that the PropertyControl class, or its derived class,
     * can notify the correct listeners that the edit is finished
     * @param source the TextField that is currently firing the event.
     */
    protected abstract void doEventResponse(JTextField source);
    
    // we use the same listeners for all the fields in the control
    protected FocusListener focusLsnr = new FocusAdapter(){
        public void focusLost(FocusEvent e){
            if (!fIgnoreEvents){
                fIgnoreEvents = true;
                // The source is cast to JTextField, so these listeners must only be attached to
                // JTextField instances or the cast throws ClassCastException.
                doEventResponse((JTextField)e.getSource());
                fIgnoreEvents = false;
            }
        }
    };
    
    protected ActionListener actionLsnr = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            if (!fIgnoreEvents){
                fIgnoreEvents = true;
                doEventResponse((JTextField)e.getSource());
                fIgnoreEvents = false;
            }
        }
    };
    
    protected KeyAdapter enterLsnr = new KeyAdapter(){
        public void keyPressed(KeyEvent e){
            // Only Enter counts; other keys pass through without a response.
            if (!fIgnoreEvents && e.getKeyCode() == KeyEvent.VK_ENTER){
                fIgnoreEvents = true;
                doEventResponse((JTextField)e.getSource());
                fIgnoreEvents = false;
            }
        }
    };
    
}
