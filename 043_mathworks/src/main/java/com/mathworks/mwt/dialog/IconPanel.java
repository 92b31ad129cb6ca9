/*
 * Component that draws a single image resource offset by a left and a top margin. The margin sizes
 * and the vertical placement both depend on PlatformInfo.getPlatform(). Without a resource name it
 * draws nothing and prefers a zero size.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class IconPanel extends Component
{
    private int LEFT_MARGIN;
    private int TOP_MARGIN;


    private Image fImage;

    
    IconPanel(String imageResourceName)
    {
        super();

        // Platform 0 uses its own icon margins
        if (PlatformInfo.getPlatform() == 0) {
            LEFT_MARGIN = 23;
            TOP_MARGIN = 13;

        } else {
            LEFT_MARGIN = 15;
            TOP_MARGIN = 15;
        }

        if (imageResourceName != null) {
            MWImageResource ir = new MWImageResource(imageResourceName);
            fImage = ir.getImage(this);
        }
    }

    public Dimension getPreferredSize()
    {
        Dimension d;

        // Margins pad only the left and top. getWidth and getHeight return -1 while the image is
        // still loading, which shrinks the preferred size by one pixel in each direction until it
        // is ready.
        if (fImage != null)
            d = new Dimension(LEFT_MARGIN + fImage.getWidth(null),
                              TOP_MARGIN + fImage.getHeight(null));
        else
            d = new Dimension();

        return d;
    }

    public void paint(Graphics g)
    {
        if (fImage != null) {
            int top;

            // Platform 0 pins the image at the top margin. Other platforms center it in the height
            // below the margin; for example, height 60, margin 15 and image 32 give 15 + 13/2 =
            // 21.
            if (PlatformInfo.getPlatform() == 0)
                top = TOP_MARGIN;
            else
                top = (TOP_MARGIN + (getSize().height - TOP_MARGIN - fImage.getHeight(null)) / 2);

            g.drawImage(fImage, LEFT_MARGIN, top, this);
        }
    }
}
