/*
 * Imitates a text field's look without editing: a panel in the look-and-feel's text field colors
 * and border, holding a centered label pinned to the top. setText swaps the label text and
 * revalidates so the layout picks up the new size. The minimum size stays a small fixed value.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Create an Edit Proxy.
 */
public class EditProxy extends MJPanel {
    private MJLabel fLabel;

    /**
     * Construct the edit proxy.
     */
    public EditProxy(String str) {
        super();
        setLayout(new BorderLayout());

        setBackground(UIManager.getColor("TextField.background"));
        setForeground(UIManager.getColor("TextField.foreground"));
        Insets insets = UIManager.getInsets("TextField.margin");
        // The margin goes inside the text field border, so the text sits where a real field would
        // place it.
        Border margin = BorderFactory.createEmptyBorder(insets.top, insets.left,
          insets.bottom, insets.right);
        setBorder(BorderFactory.createCompoundBorder((Border) UIManager.getBorder("TextField.border"), margin));

        // Create a label
        fLabel = new MJLabel(str);
        fLabel.setHorizontalAlignment(MJLabel.CENTER);
        // Top alignment and the NORTH slot keep the text at the top when the panel is taller than
        // the label.
        fLabel.setVerticalAlignment(SwingConstants.TOP);
        // A transparent label lets the panel's text field background show through.
        fLabel.setOpaque(false);

        //Add the label

        add(fLabel, BorderLayout.NORTH);
    }

    /**
     * Change the text.
     */
    public void setText(String str) {

        fLabel.setText(str);
        // invalidate marks the label's cached size as stale, and validate then lays out the panel
        // again.
        fLabel.invalidate();

        validate();
    }

    /**
     * Set the horizontal alignment of the text.
     */
    public void setAlignment(int align) {
        fLabel.setHorizontalAlignment(align);
    }

    public Dimension getMinimumSize() {
        // The minimum is 8 by 8 scaled pixels, whatever the text length.
        return (new Dimension(ResolutionUtils.scaleSize(8), ResolutionUtils.scaleSize(8)));
    }
}
