/*
 * Wraps one text field for the fixed-point panels, giving it a default value, a component name and
 * optional blank-input warnings. getText turns blank input into an empty MATLAB array, and
 * visibility calls pass through so panels can check which fields are shown.
 */
package com.mathworks.toolbox.fixedpoint;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

/**
 * A widget containing a text component. 
 */
public class TextWidget implements ComponentBuilder {
    private final MJTextField fTextField;

    public TextWidget(String defaultVal, String name) {
        // Validation is on by default.
        this(defaultVal, name, true);
    }
    
    public TextWidget(String defaultVal, String name, boolean validatable) {
        fTextField = validatable ?
                new ValidatableTextField(WARN_ON_EMPTY) :
                    new MJTextField();
        fTextField.setName(name);
        fTextField.setText(defaultVal);
    }
    
    // ComponentBuilder
    public JComponent getComponent() {
        return fTextField;
    }
    
    public String getText() {
        // Trimmed first, so " 8 " gives 8 and all-space input gives [].
        String fieldText = fTextField.getText().trim();

        // Blank input becomes an empty MATLAB array.
        return fieldText.length() == 0 ? "[]" : fieldText; //$NON-NLS-1$
    }
    
    /**
     * Validatable which allows blank text, but with a warning
     */
    private static final Validatable WARN_ON_EMPTY = new Validatable() {
        // Any non-blank text is valid; blank text gets a warning, not an error.
        public Validity validateText(String value) {
            return Validity.VALID;
        }
        public Validity getValidityWhenBlank() {
            return Validity.WARNING;
        }
    };

    public void setVisible(boolean visible) {
        fTextField.setVisible(visible);
    }
    
    public boolean isVisible() {
        return fTextField.isVisible();
    }
    
}
