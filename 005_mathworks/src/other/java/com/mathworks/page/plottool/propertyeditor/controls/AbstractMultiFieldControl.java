/*
 * Base for property controls that edit numbers in text fields. It formats numbers in US style
 * without grouping, to at most 5 fraction digits unless changed. It provides three listeners for
 * subclasses to attach: focus loss, action and the Enter key. Each passes the source JTextField to
 * the subclass's doEventResponse. A shared fIgnoreEvents flag makes any event raised during a
 * response get dropped by all three listeners.
 */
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
 * A base class for simple-layout controls.  Implements some of the more common methods.
 */
public abstract class AbstractMultiFieldControl extends PropertyControl {

    protected NumberFormat fNumberFormat;
    /**
     * True only while doEventResponse runs, so a response that moves focus or fires an action does
     * not start a second, nested response.
     */
    protected boolean fIgnoreEvents = false;
    protected String fName;

    public AbstractMultiFieldControl() {
        super();
        constructorHelper();
    }

    public AbstractMultiFieldControl(String name,
                                     CellEditorListener editListener) {
        super(name, editListener);
        // Only this constructor stores a name, so after the no-argument constructor getName
        // returns null.
        fName = name;
        constructorHelper();
    }

    private void constructorHelper() {
        // Locale.US fixes '.' as the decimal separator. With grouping off and 5 fraction digits,
        // 12345.678901 rounds to .67890 and formats as "12345.6789".
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        fNumberFormat.setGroupingUsed(false);
        setMaximumFractionDigits(5);
    }

    public String getName() {
        return fName;
    }

    public int getMaximumFractionDigits() {
        return fNumberFormat.getMaximumFractionDigits();
    }

    public void setMaximumFractionDigits(int val) {
        fNumberFormat.setMaximumFractionDigits(val);
    }

    protected abstract void doEventResponse(JTextField q);

    protected FocusListener focusLsnr = new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            if(!fIgnoreEvents) {
                fIgnoreEvents = true;
                // The cast assumes this listener is attached only to JTextField sources.
                doEventResponse((JTextField)e.getSource());
                fIgnoreEvents = false;
            }
        }
    };

    protected ActionListener actionLsnr = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if(!fIgnoreEvents) {
                fIgnoreEvents = true;
                doEventResponse((JTextField)e.getSource());
                fIgnoreEvents = false;
            }
        }
    };

    protected KeyAdapter enterLsnr = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if(!fIgnoreEvents) {
                // Other keys pass through without a response.
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    fIgnoreEvents = true;
                    doEventResponse((JTextField)e.getSource());
                    fIgnoreEvents = false;
                }
            }
        }
    };
}
