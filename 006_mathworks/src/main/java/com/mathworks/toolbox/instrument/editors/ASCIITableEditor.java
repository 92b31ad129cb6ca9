package com.mathworks.toolbox.instrument.editors;

import java.beans.PropertyEditorSupport;

/**
 * Editor of a terminator property: an ASCII value (0 to 127). Its text is the value's name for
 * the control characters that serve as terminators (LF, CR), the value otherwise.
 */
public class ASCIITableEditor extends PropertyEditorSupport {

    public String getAsText() {
        Object value = getValue();
        if (!(value instanceof Number))
            return String.valueOf(value);
        int code = ((Number) value).intValue();
        return code == 10 ? "LF" : code == 13 ? "CR" : String.valueOf(code);
    }

    public void setAsText(String text) {
        String t = text.trim();
        int code;
        if (t.equalsIgnoreCase("LF"))
            code = 10;
        else if (t.equalsIgnoreCase("CR"))
            code = 13;
        else {
            try {
                code = Integer.parseInt(t);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The terminator must be LF, CR or an ASCII value.");
            }
        }
        if (code < 0 || code > 127)
            throw new IllegalArgumentException("The terminator must be an ASCII value ranging from 0 to 127.");
        setValue(Integer.valueOf(code));
    }
}
