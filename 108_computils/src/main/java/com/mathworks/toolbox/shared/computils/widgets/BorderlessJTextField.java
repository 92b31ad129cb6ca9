package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJTextField;

import javax.swing.BorderFactory;

/**
 * A text field without a border, for editors that sit inside a table cell or another bordered
 * component.
 */
public class BorderlessJTextField extends MJTextField {

    public BorderlessJTextField() {
        setBorder(BorderFactory.createEmptyBorder());
    }
}
