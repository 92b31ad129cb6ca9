package com.mathworks.project.impl.settingsui.validation;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (NumericRule): a number from a least to a greatest, a whole
 * one unless decimals are allowed; called members only. */
public class NumericRule extends ValidationRule {
    private final java.math.BigDecimal fMin;
    private final java.math.BigDecimal fMax;
    private final boolean fDecimal;

    /** (least, greatest, number format): whole numbers. */
    public NumericRule(Object a0, Object a1, Object a2) {
        this(a0, a1, false, a2, false);
    }
    /** (least, greatest, decimals allowed, number format). */
    public NumericRule(Object a0, Object a1, Object a2, Object a3) {
        this(a0, a1, a2, a3, false);
    }
    /** (least, greatest, decimals allowed, number format, negatives allowed: its one caller, an editor constructor
     * that nothing calls, compiles against it; the range alone is kept). */
    public NumericRule(Object a0, Object a1, Object a2, Object a3, Object a4) {
        fMin = new java.math.BigDecimal(a0.toString());
        fMax = new java.math.BigDecimal(a1.toString());
        fDecimal = Boolean.TRUE.equals(a2);
    }

    /** A text that is no number of the range is refused. */
    @Override
    public String getErrorMessage(String text) {
        java.math.BigDecimal value = number(text);
        if (value == null || value.compareTo(fMin) < 0 || value.compareTo(fMax) > 0) {
            return "Enter " + (fDecimal ? "a number" : "a whole number") + " from " + fMin.toPlainString() + " to "
                    + fMax.toPlainString() + ".";
        }
        return null;
    }

    /** A typed key is refused where the field's text with it would be no number of the range and more digits could
     * not make it one (a positive number under the least may still grow into the range). */
    @Override
    public String getErrorMessage(java.awt.event.KeyEvent event) {
        char c = event.getKeyChar();
        if (c == java.awt.event.KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)
                || !(event.getSource() instanceof javax.swing.text.JTextComponent)) {
            return null;
        }
        javax.swing.text.JTextComponent field = (javax.swing.text.JTextComponent) event.getSource();
        String text = field.getText();
        text = text.substring(0, field.getSelectionStart()) + c + text.substring(field.getSelectionEnd());
        java.math.BigDecimal value = number(text);
        if (text.equals("-") && fMin.signum() < 0 || value != null && value.signum() > 0 && value.compareTo(fMin) <= 0) {
            return null;
        }
        return getErrorMessage(text);
    }

    /** A value is taken where its text is a number of the range (the settings window's number fields). */
    @Override
    public boolean validateCommit(Object a0) {
        return a0 != null && getErrorMessage(a0.toString()) == null;
    }

    private java.math.BigDecimal number(String text) {
        try {
            java.math.BigDecimal value = new java.math.BigDecimal(text.trim());
            return fDecimal || value.stripTrailingZeros().scale() <= 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
