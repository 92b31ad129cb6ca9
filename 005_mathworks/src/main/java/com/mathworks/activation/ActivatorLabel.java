/*
 * A non-editable, borderless JTextArea that looks like a label. It wraps at word boundaries when
 * wrap is true and offers the shared text context menu.
 */
package com.mathworks.activation;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 *
 * Text area that is formatted like label
 */

public class ActivatorLabel extends JTextArea {

    ActivatorLabel() {
        this("", true);
    }

    ActivatorLabel(String text) {
        this(text, true);
    }

    ActivatorLabel(boolean wrap) {
        this("", wrap);
    }

    ActivatorLabel(String text, boolean wrap) {
        super(text);
        super.setLineWrap(wrap);
        super.setWrapStyleWord(wrap);
        super.setEditable(false);
        super.setBorder(null);
        super.setBackground(UIManager.getColor("Panel.background"));
        super.getAccessibleContext().setAccessibleName(text);
        final TextContextMenu menu = TextContextMenu.getSharedInstance();
        super.addMouseListener(new ContextMenuListener(menu));
    }

    /**
     * Keeps the accessible name equal to the displayed text, as the constructor does.
     */
    public void setText(String text) {
        super.setText(text);
        super.getAccessibleContext().setAccessibleName(text);
    }

    /**
     * Reinstalls the Label border, colors and font whenever the look and feel is applied.
     */
    public void updateUI() {
        super.updateUI();
        LookAndFeel.installBorder(this, "Label.border");
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
    }
}
