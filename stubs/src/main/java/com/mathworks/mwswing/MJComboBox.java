// Stands in for the host's Swing widget kit class com.mathworks.mwswing.MJComboBox (copies sit in
// 005_mathworks/008_mathworks, which are not built here): a plain JComboBox.
package com.mathworks.mwswing;

import javax.swing.JComboBox;

public class MJComboBox extends JComboBox {

    public MJComboBox() {
        super();
    }
}
