package com.mathworks.activation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that takes no more than a fixed number of characters.
 */
class FixedLengthDocument extends PlainDocument {

    private final int maxLength;

    FixedLengthDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        int room = maxLength - getLength();
        if (room > 0) {
            super.insertString(offset, str.length() > room ? str.substring(0, room) : str, a);
        }
    }
}
