package com.mathworks.toolbox.cmlinkutils.icon;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Utility to support handling Icons and BufferedImages.
 */
public class IconUtil
{
	/**
	 * Uses an <code>Icon</code> to generate a java <code>BufferedImage</code>.
	 * 
	 * @param pIcon
	 * 			An arbitrary <code>Icon</code> object.
	 * 
	 * @return The corresponding java <code>BufferedImage</code>.
	 */
    public static BufferedImage paintIcon(final Icon pIcon)
    {
        // The image is exactly the icon's size. ARGB keeps the icon's transparent pixels
        // transparent.
        BufferedImage bi = new BufferedImage(pIcon.getIconWidth(), pIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        
        pIcon.paintIcon(null, (Graphics2D) bi.getGraphics(), 0, 0);
        
        return bi;
    }
    
	/**
	 * Creates a new icon on disk.
	 * 
	 * @param pIcon
	 * 			The icon to save.
	 * @param pFileName
	 * 			The file name to use. The file will be saved in the provided folder with the suffix of ".png" regardless of whether or not
	 * the suffix is used with the specified <code>pFileName</code>.
	 * @param pIconFolder
	 * 			The folder where the icon will be saved.
	 * 
	 * @return The final icon file.
	 * 
	 * @throws Exception
	 * 			An unexpected error is encountered during the save process.
	 */
    public static File createIconOnDisk(final Icon pIcon, final String pFileName, final File pIconFolder) throws Exception
    {
        BufferedImage bi = IconUtil.paintIcon(pIcon);
        
        // ".png" is always appended, so "a.png" is written as "a.png.png".
        File png = new File(pIconFolder, pFileName + ".png");
        ImageIO.write(bi, "png", png);
        
        return png;
    }
    
    /**
     * Turns a button into an "iconified" button. The button's text becomes its tooltip.
     * 
     * @param pButton
     * 			A button.
     * @param pIcon
     * 			The icon to place on the button.
     * 
     * @return The input button that has been modified to display the specified icon.
     */
    public static JComponent iconify(final JButton pButton, final Icon pIcon)
    {
        pButton.setIcon(pIcon);
        // The text is copied to the tooltip before it is cleared, so the label is still shown on
        // hover.
        pButton.setToolTipText(pButton.getText());
        pButton.setText("");
        
        // Squaring happens after the text is removed, so the preferred height reflects the icon
        // alone.
        return makeSquare(pButton);
    }
    
    /**
     * Makes a component square. The square will be available with the component's preferred
     * height.
     * 
     * @param pComponent
     * 			The component to make square.
     * 
     * @return The component.
     */
    public static JComponent makeSquare(final JComponent pComponent)
    {
        // The preferred height is used for both sides, so only the width changes.
        final int dim = pComponent.getPreferredSize().height;
        pComponent.setPreferredSize(new Dimension(dim, dim));
        
        return pComponent;
    }
    
    /**
     * Creates an arrow icon that is raised, meaning selected.
     * 
     * @param pUp
     * 			The up (or down) facing direction of the arrow.
     * 
     * @return An icon as requested.
     */
    public static Icon createArrowIcon(final boolean pUp)
    {
        // Passes false, so the arrow is drawn 2 px lower than the non-selected form.
        return createArrowIcon(pUp, false);
    }
    
    /**
     * Creates an arrow icon.
     * 
     * @param pUp
     * 			The up (or down) facing direction of the arrow.
     * @param pNonSelected
     * 			Whether or not the button for this arrow is non-selected or not. If it is <code>false</code>
     * the arrow is moved down 2 pixels.
     * 
     * @return An icon as requested.
     */
    public static Icon createArrowIcon(final boolean pUp, final boolean pNonSelected)
    {
        // Uses a transparent 16x16 canvas. The colour is read from the look and feel at creation
        // time, so later theme changes are not picked up.
        BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) bi.getGraphics();
        g2.setColor(UIManager.getColor("ScrollBar.thumbDarkShadow"));
        g2.setStroke(new BasicStroke(2));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The arrow spans 4 px vertically from yOffset to m. The non-selected form covers y 4 to
        // 8, and the other covers y 6 to 10. Horizontally it runs from x 4 to 12 with the tip at x
        // 8.
        int yOffset = 4;

        if (pNonSelected)
        {
            yOffset += 0;
        }
        else
        {
            yOffset += 2;
        }
        int m = yOffset + 4;

        // Up puts the tip at the top (8, yOffset) with both ends at m. Down puts the tip at (8,
        // m).
        if (pUp)
        {
            g2.draw(new Line2D.Double(4, m, 8, yOffset));
            g2.draw(new Line2D.Double(8, yOffset, 12, m));
        }
        else
        {
            g2.draw(new Line2D.Double(4, yOffset, 8, m));
            g2.draw(new Line2D.Double(8, m, 12, yOffset));
        }

        return new ImageIcon(bi);
    }
}
