package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

/**
 * A Label wrapper that wraps any string contents in an HTML body tag. This
 * gives us a JLabel that will properly word-wrap long lines of text.
 */
public class HTMLLabel implements ComponentBuilder {

    private JComponent fLabel;

    public HTMLLabel(String htmlContent) {
        // htmlContent is inserted unescaped, so any markup in it is rendered. The html prefix
        // makes the label render HTML and wrap lines to its width.
        fLabel = new MJLabel("<html><body>" +
                             "<p style=\"text-align:justify\">" +
                             htmlContent +
                             "</p></body></html>");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return fLabel;
    }
}
