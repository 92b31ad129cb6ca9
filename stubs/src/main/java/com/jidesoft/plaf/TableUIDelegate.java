package com.jidesoft.plaf;

import java.awt.Graphics;

import javax.swing.JComponent;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.plaf.TableUIDelegate, which no registry serves
 * (jide-oss on Maven Central lacks it). Called members only, written from the grouping table's
 * calls: what paints a table for its UI.
 */
public interface TableUIDelegate {
    void paint(Graphics g, JComponent c);
}
