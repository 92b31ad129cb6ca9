package com.mathworks.project.impl.desktop;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

/* Stand-in for the host's deployment project framework (DocumentHeaderPanel): the header line of a project window's
 * document area, with its text. */
public class DocumentHeaderPanel extends MJPanel {
    private final JLabel fText;

    public DocumentHeaderPanel(String text) {
        super(new BorderLayout());
        fText = new JLabel(text);
        add(fText, BorderLayout.WEST);
    }

    public void setTextColor(Color color) {
        fText.setForeground(color);
    }
}
