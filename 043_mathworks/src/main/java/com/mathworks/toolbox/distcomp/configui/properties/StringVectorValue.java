package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

/**
 * This is an implementation of a value that holds a string array.
 */
public class StringVectorValue implements PropertyValue
{
    //
    // Members - Graphical
    //

    /** valueGroup (graphical representation). */
    private MJTextArea fTextArea;

    /** scrollPane (for overflow). */
    private MJScrollPane fScrollPane;

    //
    // Members - Logical
    //

    /** Is trimming the strings input to this control allowed? */
    private boolean fTrimValue;

    /**
     * Construct a StringVector value for the given property.
     */
    public StringVectorValue (boolean trimValue, String propName)
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";
        fTrimValue = trimValue;
        fTextArea = new MJTextArea();
        // The scroll pane and minimum size let the control grow in both directions, matching the
        // growable flags below.
        fTextArea.setMinimumSize(PConstants.sMINIMUM_SIZE_TEXTAREA);

        fTextArea.addFocusListener(new FocusListener()
        {
            public void focusGained (FocusEvent e) { /* no-op */ }

            public void focusLost (FocusEvent e)
            {
                // Losing focus round-trips the text through the parser. This normalizes the
                // display by removing blank lines and trimming when fTrimValue is set, so what is
                // shown matches what will be committed.
                setValue (getValue());
            }
        });

        fScrollPane = new MJScrollPane(fTextArea);
        fScrollPane.setVerticalScrollBarPolicy   (ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        fScrollPane.setHorizontalScrollBarPolicy (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        fTextArea.setName(propName);
    }

    /**
     * @see PropertyValue#setValue(Object).
     */
    public void setValue(Object value)
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";

        // Null shows as an empty text area, and getValue maps empty text back to null.
        if (value == null) {
            fTextArea.setText("");
            return;
        }

        // cast to string array - then join the strings.
        assert (value instanceof String []): "StringVectorValue can only handle string arrays.";
        String [] argumentVector = (String []) value;

        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < argumentVector.length; n++)
        {
            // Null entries are skipped and add no text of their own.
            if (argumentVector [n] != null)
            {
                sb.append(argumentVector [n]);
                if (n < argumentVector.length - 1) {
                    sb.append("\n");
                }
            }
        }

        fTextArea.setText(sb.toString());
    }

    /**
     * @see PropertyValue#getValue().
     */
    public Object getValue()
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";

        // Only completely empty text yields null. Text made only of blank lines yields an empty
        // array, and after a focus-lost round trip it becomes empty text.
        if (fTextArea.getText().length() == 0) {
            return null;
        }

        return StringUtils.splitStringOnNewlines(fTextArea.getText(), fTrimValue);
    }

    /**
     * @see PropertyValue#isRowGrowable().
     */
    public boolean isRowGrowable()
    {
        return true;
    }

    /**
     * @see PropertyValue#isColGrowable().
     */
    public boolean isColGrowable()
    {
        return true;
    }

    /**
     * Return the graphical representation of this valueGroup
     */
    public JComponent getJComponent()
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";
        return fScrollPane;
    }
}
