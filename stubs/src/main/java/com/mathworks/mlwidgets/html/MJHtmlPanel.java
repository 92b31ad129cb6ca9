package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlContextMenuBuilder;

import javax.swing.JPanel;

/**
 * Stand-in for the host's HTML browser panel (MJHtmlPanel): the coder app preloads the class and
 * gives the panel its context menu builder.
 */
public class MJHtmlPanel extends JPanel {
    private HtmlContextMenuBuilder fContextMenuBuilder;

    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        fContextMenuBuilder = builder;
    }
}
