package com.mathworks.toolbox.testmeas.browser;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The coloured title bar over a browser view: the selected node's name and icon, highlighted while
 * its view is selected.
 */
public class BrowserDecoration extends JLabel {

    public BrowserDecoration() {
        setOpaque(true);
        selectDecoration(false);
    }

    public void setText(String text, Icon icon) {
        setText(text);
        setIcon(icon);
    }

    public void selectDecoration(boolean selected) {
        Color bg = UIManager.getColor(selected ? "textHighlight" : "control");
        Color fg = UIManager.getColor(selected ? "textHighlightText" : "controlText");
        setBackground(bg);
        setForeground(fg);
    }
}
