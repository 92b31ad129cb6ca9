/*
 * Makes a label look and act like a link: both constructors set a hand cursor, and the text
 * constructor also shows the string as blue underlined HTML and adds the given mouse listener for
 * clicks.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.mwswing.MJLabel;

import java.awt.Cursor;
import java.awt.event.MouseListener;

import javax.swing.SwingConstants;

// Skeleton for a hyper link label
public class HyperLinkLabel extends MJLabel {

    public HyperLinkLabel() {
        super();

        this.setCursor(new Cursor(Cursor.HAND_CURSOR));


    }

    public HyperLinkLabel(String s, MouseListener m) {
        super("<html><font color=blue><u>"+s+"</u></font></html>",SwingConstants.LEFT);
        addMouseListener(m);
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
}
