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
 * <code>AbstractMultiFieldControl</code> defines the common functionality shared by grouped
 * controls made of several text fields.
 */
public abstract class AbstractMultiFieldControl extends PropertyControl
{
    protected NumberFormat fNumberFormat; // number format used to format/parse values
    protected String fName; // name of this control object
    protected boolean fIgnoreEvents = false; // flag to ignore events

    /**
     * Constructs an control.
     */
    public AbstractMultiFieldControl() {
        super();
        constructorHelper();
    }

    /**
     * Constructs a control with the specified name and event listener.
     *
     * @param name the name of this object.
     * @param listener a CellEditorListener to be added to the listener list
     */
    public AbstractMultiFieldControl(String name, CellEditorListener listener) {
        super(name, listener);
        fName = name;
        constructorHelper();
    }

    private void constructorHelper() {
        // Locale.US fixes '.' as the decimal separator, so the same text formats and parses
        // identically whatever the default locale is.
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        // With grouping off, 12345.5 formats as "12345.5" rather than "12,345.5".
        fNumberFormat.setGroupingUsed(false);
        // With 5 digits, 1.23456789 formats as "1.23457".
        setMaximumFractionDigits(5);
    }

    /**
     * Gets the name of this control.
     *
     * @return the name of this object or null if no name
     */
    public String getName() {
        return fName;
    }

    /**
     * Gets the number of digits after the decimal point to be parsed/formatted.
     * Defaults to 5.
     *
     * @return an int representing the max fraction digits used in parsing/formatting.
     */
    public int getMaximumFractionDigits() {
        return fNumberFormat.getMaximumFractionDigits();
    }

    /**
     * Sets the number of digits after the decimal point to be parsed/formatted.
     * Defaults to 5.
     *
     * @param maximumDigits an int representing the max fraction digits used in
     *        parsing/formatting.
     */
    public void setMaximumFractionDigits(int maximumDigits) {
        fNumberFormat.setMaximumFractionDigits(maximumDigits);
    }

    //
    // Abstract methods
    //

    /**
     * Method called when responding to various event listeners (e.g. focus/action).
     */
    protected abstract void doEventResponse(JTextField source);

    //
    // Listeners
    //

    // FocusListener triggered when the text field loses focus
    protected FocusListener focusLsnr = new FocusAdapter()
    {
        // Committing on focus loss means an edit left by tabbing or clicking away is still
        // applied.
        public void focusLost(FocusEvent e)
        {
            // The flag is shared by all three listeners, so an event raised while doEventResponse
            // runs (for example a focus change it causes) is ignored instead of handling the same
            // edit again.
            if (!fIgnoreEvents) {
                fIgnoreEvents = true;
                doEventResponse((JTextField)e.getSource());
                fIgnoreEvents = false;
            }
        }
    };

    // ActionListener for the text field
    // Pressing "return" in a text field causes an ActionEvent.
    protected ActionListener actionLsnr = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (!fIgnoreEvents) {
                fIgnoreEvents = true;
                doEventResponse((JTextField)e.getSource());
                fIgnoreEvents = false;
            }
        }
    };

    // KeyStrokeListener triggered when the text field is on focus and "return"/"Enter" event occurs
    protected KeyAdapter enterLsnr = new KeyAdapter()
    {
        public void keyPressed(KeyEvent e)
        {
            if (!fIgnoreEvents) {
                // Only Enter triggers a response; other keys are still typing.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    fIgnoreEvents = true;
                    doEventResponse((JTextField)e.getSource());
                    fIgnoreEvents = false;
                }
            }
        }
    };

}
