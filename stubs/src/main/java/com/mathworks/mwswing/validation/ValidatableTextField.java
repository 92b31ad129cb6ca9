package com.mathworks.mwswing.validation;

import com.mathworks.mwswing.MJTextField;

import java.awt.Color;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stand-in for the host's Swing kit text field that judges its text on every change and shows the
 * result by its background: yellow for a warning, red when invalid. Called members only.
 */
public class ValidatableTextField extends MJTextField {
    private static final Color WARNING_BACKGROUND = new Color(255, 250, 205);
    private static final Color INVALID_BACKGROUND = new Color(255, 215, 215);

    private final Validatable fValidatable;
    private final Color fNormalBackground;

    public ValidatableTextField(Validatable validatable) {
        fValidatable = validatable;
        fNormalBackground = getBackground();
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                showValidity();
            }

            public void removeUpdate(DocumentEvent e) {
                showValidity();
            }

            public void changedUpdate(DocumentEvent e) {
                showValidity();
            }
        });
        showValidity();
    }

    public Validity getValidity() {
        String text = getText().trim();
        return text.isEmpty() ? fValidatable.getValidityWhenBlank() : fValidatable.validateText(text);
    }

    /** This stand-in shows validity by the background only and paints no icon to turn off. */
    public void setIconPaintingEnabled(boolean enabled) {
    }

    private void showValidity() {
        Validity validity = getValidity();
        setBackground(validity == Validity.INVALID ? INVALID_BACKGROUND
                : validity == Validity.WARNING ? WARNING_BACKGROUND : fNormalBackground);
    }
}
