/*
 * Provides a property editor widget for a single double value, edited through an editable combobox
 * that offers a list of preset choices. Text that is typed or picked is applied when Return is
 * pressed or focus leaves the text field. updateFromControlString parses the text, checks it
 * against fMinimumValue and fMaximumValue, and passes the resulting Double to propertyChanged. The
 * combobox remembers the text last set by initialize, so unchanged text is ignored and rejected
 * text is put back.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class DoubleComboboxWidget extends PropEditWidget
    implements ActionListener, FocusListener {

    protected SelectableCombobox fControl = null;
    protected MWLabel fPrompt = null;

    /**
     * The default lower bound is a small positive number, so zero and negative entries are
     * rejected until setMin lowers it.
     */
    protected double fMinimumValue = 1.0E-6;
    protected double fMaximumValue = Double.MAX_VALUE;

    public DoubleComboboxWidget(String functionName) {
        // These are the preset choices used when the caller supplies no list.
        this(functionName, new String[]{"0.5", "2.0", "3.0", "4.0", "5.0", "6.0", "12.0", "24.0"});
    }

    public DoubleComboboxWidget(String functionName, double[] values) {
        this(functionName, dbl2strArray(values));
    }

    public DoubleComboboxWidget(String functionName, String[] values) {
        super(functionName);
        makeControls(values);
        fillPanel();
        makeToolTip(fControl);
    }


    protected void makeControls(String[] values) {
        fControl = new SelectableCombobox(values);
        fControl.setTextEditable(true);
        fControl.addActionListener(this);
        fControl.setFont(CONTROL_FONT);
        fControl.addFocusListener(this);
        fPrompt = MakeLabel();
    }

    // PUBLIC METHODS


    public Component getWidget() { return fControl; }

    public Component getPrompt() { return fPrompt; }

    public void setPromptString(String str) {
        // set the label string
        fPrompt.setText(str);
    }

    public void setEnumValues(String[] vals) {fControl.setItems(vals);}
    public void setEnumValues(double[] vals) {setEnumValues(dbl2strArray(vals));}

    /**
     * Each value is formatted with Double.toString, so 2 becomes "2.0" and 0.5 stays "0.5".
     */
    private static String[] dbl2strArray(double[] dd) {
        String[] vv = new String[dd.length];
        for (int ii=0; ii<dd.length; ii++) {
            vv[ii] = Double.toString(dd[ii]);
        }
        return vv;
    }

    public void setMax(double val) {
        fMaximumValue = val;
    }
    public void setMin(double val) {
        fMinimumValue = val;
    }

    public void initializeMultiple(Object[] vals) {
        fControl.setText("-- mixed values --", true);
    }

    public void initialize(Object vals) {
        if (vals instanceof double[]) initialize((double[])vals);
        else if (vals instanceof Double) initialize((Double)vals);
    }
    public void initialize(double[] doubles) {
        // Only the first element is shown; an empty array leaves the current text unchanged.
        if (doubles.length > 0) initialize(new Double(doubles[0]));
    }
    public void initialize(Double doub) {
        fControl.setText(doub.toString(), true);
    }

    public void updateFromControlString() {
        String text = fControl.getText();
        // Only initialize and initializeMultiple update the remembered string, because they pass
        // remember as true. After a successful apply it still holds the old text, so re-entering
        // that old text later is skipped.
        if (text.equals(fControl.getPreviousString())) return;
        if (text.equals("-- mixed values --")) return;
        try {
            Double newValue = validateString(text);
            propertyChanged(newValue);
        } catch (Exception ee) {
            // A parse failure or a range failure beeps, shows the message in the status line and
            // restores the remembered text.
            Toolkit.getDefaultToolkit().beep();
            setStatusText(ee.getMessage());
            fControl.restoreText();
        }
    }

    // do text validation.  this throws an exception with an appropriate message
    // that will be displayed in the status line
    protected Double validateString(String value) throws Exception {
        // Non-numeric text makes this constructor throw NumberFormatException, which
        // updateFromControlString catches. Both bounds are inclusive: with the default minimum,
        // "0.5" passes, while "0" fails with the too_small message.
        Double dub = new Double(value);
        if (dub < fMinimumValue) {
            throw new Exception(getResString("doublecbox.too_small.pre") + value +
                getResString("doublecbox.too_small.post"));
        }
        if (dub > fMaximumValue) {
            throw new Exception(getResString("doublecbox.too_large.pre") + value +
                getResString("doublecbox.too_large.post"));
        }
        return dub;
    }



    // the return key applies the current text
    public void actionPerformed(ActionEvent ee) {
        updateFromControlString();
    }
    public void focusGained(FocusEvent ee) {
        // if the property is mixed, then select the text string
        if (fControl.getText().equals("-- mixed values --")) {
            fControl.selectAll();
        }
    }
    // losing the focus also applies the current text
    public void focusLost(FocusEvent ee) {updateFromControlString();}

    // PROTECTED INNER CLASSES

    protected class SelectableCombobox extends MWCombobox {
        /**
         * Holds the text last set with remember true, and restoreText falls back to it.
         */
        protected String fPreviousString = "";

        public SelectableCombobox(String[] stuff) {super("", stuff);}
        public void selectAll() {this.getTextField().selectAll();}
        public String getPreviousString() {return fPreviousString;}
        public void setText(String txt, boolean remember) {
            super.setText(txt);
            if (remember) fPreviousString = txt;
        }
        public void restoreText() {setText(fPreviousString, false);}
        /**
         * The listener is attached to the inner text field, so the widget's focusGained and
         * focusLost fire when that field gains or loses focus.
         */
        public void addFocusListener(FocusListener fl) {
            this.getTextField().addFocusListener(fl);
        }
    }

}
