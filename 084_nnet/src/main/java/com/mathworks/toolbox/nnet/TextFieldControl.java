/*
 * Text field serving as a PropertyControl: its value is the field's current text, and getNNValue
 * pairs that text with the type given at construction.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWTextField;

public class TextFieldControl extends MWTextField implements PropertyControl {
    private final String name;
    private final String defaultValue;
    private final int    type;

    public TextFieldControl(String name, String value, int type) {
        super(value);
        this.name  = name;
        // The initial text is kept as the default, so it stays fixed after typing or setValue.
        this.defaultValue = value;
        this.type  = type;
    }

    public Object getNNValue() {
        return new NNValue(getType(), getText());
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return getText();
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setValue(String newValue) {
        setText(newValue);
    }

    public int getType() {
        return this.type;
    }
}
