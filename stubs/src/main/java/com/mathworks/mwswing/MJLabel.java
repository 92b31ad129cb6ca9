// Stands in for the host's Swing widget kit class com.mathworks.mwswing.MJLabel (copies sit in
// 005_mathworks/008_mathworks, which are not built here): a plain JLabel.
package com.mathworks.mwswing;

import javax.swing.JLabel;

public class MJLabel extends JLabel {

    public MJLabel(String text) {
        super(text);
    }
}
