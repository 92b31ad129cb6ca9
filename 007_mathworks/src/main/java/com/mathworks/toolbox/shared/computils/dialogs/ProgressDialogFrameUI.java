/*
 * Replaces an internal frame's title bar with an opaque, padded label showing its title on a light
 * grey background, underlined by a one-pixel grey line.
 */
package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class ProgressDialogFrameUI extends BasicInternalFrameUI
{
    public ProgressDialogFrameUI(JInternalFrame aFrame)
    {
        super(aFrame);
    }

    @Override
    protected JComponent createNorthPane(JInternalFrame w)
    {
        JLabel label = new JLabel(w.getTitle());
        // A null title leaves the label with no text height, so a preferred height of 20 scaled
        // pixels keeps the header visible.
        if (w.getTitle() == null) {
            label.setPreferredSize(new Dimension(1, ResolutionUtils.scaleSize(20)));
        }
        MatteBorder greyBorderUnderTitle = BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(216, 216, 216));
        int margin = ResolutionUtils.scaleSize(5);
        // The matte border is the outer one, so the grey line sits below the padding.
        label.setBorder(BorderFactory.createCompoundBorder(greyBorderUnderTitle, BorderFactory.createEmptyBorder(margin, margin, margin, margin)));
        label.setBackground(new Color(230, 230, 230));
        // Without this the background colour would not be painted.
        label.setOpaque(true);
        return label;
    }
}
