/*
 * Builds a bar with an optional icon, a content component and a close button on the right, handed
 * out through getBar and getComponent, which return the same panel. The bar adds no handling of
 * its own to the close button, so hiding the bar is left to the given listener. Colours default to
 * the tooltip background and font colours.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.desk.DTTitleButton;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

public class CloseableMessageBar implements ComponentBuilder {
    private final MJPanel fMessagePanel;
    private static final Color BACK_COLOR = TooltipUtils.getTooltipBackground();
    private static final Color FORE_COLOR = TooltipUtils.getTooltipFontColor();

    public CloseableMessageBar(final String message,
                               final Icon icon,
                               final ActionListener action) {
        this(new MJLabel(message), icon, action);
    }

    public CloseableMessageBar(final JComponent content,
                               final Icon icon,
                               final ActionListener action) {
        this(content, icon, BACK_COLOR, FORE_COLOR, action);
    }

    public CloseableMessageBar(final JComponent content,
                               final Icon icon,
                               final Color back,
                               final Color fore,
                               final ActionListener action) {
        // The first column grows and left-aligns the content; the last holds the close button at
        // its preferred width, 2dlu away.
        fMessagePanel = new MJPanel(new FormLayout("l:d:grow, 2dlu, r:p", "t:p"));
        // Stores this builder on the panel as a client property under that key.
        fMessagePanel.putClientProperty("mwjavaguitest.instance", this);
        
        final DTTitleButton closeButton = new DTTitleButton(7);
        closeButton.addActionListener(action);
        closeButton.setName("Closeable Message Bar");

        final MJPanel innerPanel = new MJPanel(new FormLayout("p, 2dlu, d:grow", "c:p"));
        final CellConstraints cc = new CellConstraints();
        // Without an icon, column 1 stays empty and the content still sits in column 3.
        if (icon != null) {
            innerPanel.add(new MJLabel(icon), cc.xy(1, 1));
        }
        innerPanel.add(content, cc.xy(3, 1));
        fMessagePanel.add(innerPanel, cc.xy(1, 1));
        fMessagePanel.add(closeButton, cc.xy(3, 1));
        // A 1-pixel shadow-coloured line above and below, plus 3-pixel padding on every side but
        // the right.
        fMessagePanel.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(1, 0, 1, 0, SystemColor.controlShadow),
                    BorderFactory.createEmptyBorder(3, 3, 3, 0)));
        // The same background goes on every layer so the bar reads as one strip; the foreground
        // goes only to the content.
        fMessagePanel.setBackground(back);
        content.setBackground(back);
        content.setForeground(fore);
        innerPanel.setBackground(back);
        closeButton.setBackground(back);
    }

    public JComponent getBar() {
        return fMessagePanel;
    }

    public JComponent getComponent() {
        return fMessagePanel;
    }
}
