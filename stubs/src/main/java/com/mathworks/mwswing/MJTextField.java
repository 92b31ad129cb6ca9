// Stands in for the host's Swing widget kit class com.mathworks.mwswing.MJTextField (copies sit in
// 005_mathworks/008_mathworks, which are not built here): a plain JTextField.
package com.mathworks.mwswing;

import javax.swing.JTextField;

public class MJTextField extends JTextField {

    public MJTextField(String text) {
        super(text);
    }
}
