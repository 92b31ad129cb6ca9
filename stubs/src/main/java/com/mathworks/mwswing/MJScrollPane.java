// Stands in for the host's Swing widget kit class com.mathworks.mwswing.MJScrollPane (copies sit in
// 005_mathworks/008_mathworks, which are not built here): a plain JScrollPane.
package com.mathworks.mwswing;

import javax.swing.JScrollPane;

public class MJScrollPane extends JScrollPane {

    public MJScrollPane(java.awt.Component view) {
        super(view);
    }
}
