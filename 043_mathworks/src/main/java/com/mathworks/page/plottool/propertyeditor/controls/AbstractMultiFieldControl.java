package com.mathworks.page.plottool.propertyeditor.controls;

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
 *  Specialized PropertyControl intended to manage a number of dependent fields
 *  (text fields).
 *  
 *  Subclasses must implement the abstract {@link #doEventResponse(javax.swing.JTextField)},
 *  which responds to edits in one of the fields.
 */
public abstract class AbstractMultiFieldControl extends PropertyControl
{
    protected NumberFormat fNumberFormat;
    protected String fName;
    protected boolean fIgnoreEvents = false;

    public AbstractMultiFieldControl()
    {
        super();
        constructorHelper();
    }

    /**
     *  @param name of control property
     *  @param listener for cell editor
     */
    public AbstractMultiFieldControl (String name, CellEditorListener listener)
    {
        super(name, listener);
        fName = name;
        constructorHelper();
    }
    
    private void constructorHelper()
    {    	
        // Locale.US fixes '.' as the decimal separator. With grouping off, 12345.6 formats as
        // "12345.6", not "12,345.6".
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        fNumberFormat.setGroupingUsed(false);
        // With 5 fraction digits, 1/3 displays as "0.33333".
        setMaximumFractionDigits(5);
    }
    
    /**
     * Return a human readable control name.
     */
    @Override
    public String getName()
    {
        return fName;
    }
    
    /**
     * return the maximum number of significant decimal digits this
     * editor will display
     */
    public int getMaximumFractionDigits() 
    {
        return fNumberFormat.getMaximumFractionDigits();
    }

    /**
     * set the maximum number of fractional digits that this editor will
     * display.
     * @param maxFractionDigits the number of fractional digits
     */
    public void setMaximumFractionDigits(int maxFractionDigits) 
    {
        fNumberFormat.setMaximumFractionDigits(maxFractionDigits);
    }

    /**
     * To be called when the field has something/anything.  State will be managed
     * prior to invocation.
     */
    abstract protected void doEventResponse(JTextField field);

    /**
     * Handle a JDK blur event.
     */
    protected FocusListener focusLsnr = new FocusAdapter()
    {
        public void focusLost(FocusEvent evt)
        { if (!fIgnoreEvents)
            {
            // The flag blocks only nested calls made while doEventResponse runs, such as a focus
            // loss it causes. Separate ENTER key and action events on one field each run in turn.
            fIgnoreEvents = true;
            // The cast requires that these listeners be attached only to JTextFields.
            doEventResponse((JTextField)evt.getSource());
            fIgnoreEvents = false;
        } }
    };

    /**
     * Handle a JDK ENTER event.
     */
   protected ActionListener actionLsnr = new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            if (!fIgnoreEvents)
            {
                fIgnoreEvents = true;
                doEventResponse((JTextField)evt.getSource());
                fIgnoreEvents = false;
            }
        }
    };
   
    /**
     * Handle a KeyPressed event for the <enter> key.
     */
    protected KeyAdapter enterLsnr = new KeyAdapter()
    {
        public void keyPressed(KeyEvent evt)
        {
            if (!fIgnoreEvents && evt.getKeyCode() == KeyEvent.VK_ENTER)
            {
                fIgnoreEvents = true;
                doEventResponse((JTextField)evt.getSource());
                fIgnoreEvents = false;
            }
        }
    };
}
