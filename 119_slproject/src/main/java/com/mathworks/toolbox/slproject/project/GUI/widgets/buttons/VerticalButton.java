package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.ResolutionUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

/**
 * A special button for when we want to display the text from the button rotated by
 * 90 degrees (think a button for the side of a JSplitPane). Since making vanilla Swing
 * do this is hairy, we just render the text to an image and use that.
 */
public class VerticalButton extends MJButton {
    private static final String NAME = "TitledSplitPaneVerticalButton";
    
    /**
     * Constructor.
     * 
     * @param title The title of the button.
     */
    public VerticalButton(String title) {
        super(title);
        MJToolBar.configureButton(this);
        setOpaque(false);
        setBorder(null);
        setFont(FontPrefs.getTextFont());
        // Measured after the font and border are set, so the size fits the text as rendered.
        final Dimension preferredSize = getPreferredSize();
        setSize(preferredSize);

        // Width and height are swapped. A preferred size of 80x20 gives a 20x80 image.
        final BufferedImage buttonImage =
            new BufferedImage(preferredSize.height, preferredSize.width,
                              BufferedImage.TYPE_INT_ARGB);
        
        final Graphics2D graphics2D = buttonImage.createGraphics();
        
        // A quarter turn clockwise about (h/2, h/2) maps (x, y) to (h - y, x). With 80x20, the
        // text corner (80, 0) lands at (20, 80), inside the image.
        graphics2D.rotate(Math.PI / 2.0,
                          ((double) preferredSize.height) / 2.0,
                          ((double) preferredSize.height) / 2.0);
        // Paints the button with its text still set. setSize above gives it bounds to paint into.
        print(graphics2D);
        
        // The text is cleared only after rendering, so just the rotated image shows.
        setText(null);
        setIcon(new ImageIcon(buttonImage));
        setName(NAME);
        
        // Adds 10 pixels of padding above and below, scaled for screen resolution.
        setBorder(new EmptyBorder(ResolutionUtils.scaleSize(10),
                                  0,
                                  ResolutionUtils.scaleSize(10),
                                  0));
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
