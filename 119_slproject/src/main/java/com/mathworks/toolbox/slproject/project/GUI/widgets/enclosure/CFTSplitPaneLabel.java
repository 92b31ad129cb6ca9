/*
 * Label whose text colour and font are fixed to the look-and-feel's inactive internal-frame title
 * colour and title font. The overridden setters keep those values whatever colour or font is later
 * requested, and use the requested value only when the look-and-feel gives none.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A label for the {@link CFTSplitPaneHeader}
 *
 * @see MinimizableEnclosure
 */
public class CFTSplitPaneLabel extends MJLabel {
    private final Color fColor = UIManager.getColor("InternalFrame.inactiveTitleForeground");
    private final Font fFont = UIManager.getFont("InternalFrame.titleFont");

    public CFTSplitPaneLabel() {
        this("", null);
    }

    public CFTSplitPaneLabel(String string) {
        this(string, null);
    }

    public CFTSplitPaneLabel(Icon icon) {
        this("", icon);
    }

    public CFTSplitPaneLabel(String string, Icon icon) {
        super(string, icon, LEADING);

        setAlignmentY(CENTER_ALIGNMENT);

        setForeground(fColor);
        setFont(fFont);
        setOpaque(false);
    }

    @Override
    public void setForeground(Color newColor) {
        // Any call made while the superclass constructor runs sees this field still null, so the
        // argument passes through unchanged.
        super.setForeground(fColor != null ? fColor : newColor);
    }

    @Override
    public void setFont(Font newFont) {
        super.setFont(fFont != null ? fFont : newFont);
    }
}
