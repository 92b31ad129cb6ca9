/*
 * Shows, in a label, the value of the image pixel under the mouse pointer. Moves, drags and
 * entries convert the pointer position to image coordinates, read a one-pixel raster from the
 * ImageModel and display the formatter's text for it. Exits, and positions outside the image area,
 * restore the default text. The panel passed in must be an ImagePanel, since each move casts it.
 */
package com.mathworks.toolbox.images;

import com.mathworks.toolbox.images.util.CoordinateConversion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.awt.image.Raster;

import javax.swing.JLabel;

public class PixelInfoListener implements MouseListener, MouseMotionListener {
  
  
  
    private JLabel fPixelLabel;
    private MainImagePanel fMainImagePanel;
    private ImageModel fImageModel;
    private String fDefaultString;
  
    public PixelInfoListener(MainImagePanel mainImagePanel,
                             ImageModel imageModel,
                             JLabel pixelLabel) {
        fPixelLabel = pixelLabel;
        fMainImagePanel = mainImagePanel;
        fImageModel = imageModel;
        // The default text is read once here, so later calls to useDefaultString reuse this cached
        // value.
        fDefaultString = imageModel.getPixelFormatter().getDefaultPixelInfo();
        useDefaultString();
    }

    void useDefaultString() {
        fPixelLabel.setText(fDefaultString);
    }
    
    public void mouseMoved(MouseEvent e) {
        // A NaN coordinate from the conversion counts as outside the image in the check below.
        Point2D paixView = CoordinateConversion.toMatlabCoordinates(e.getX(), e.getY(), ((ImagePanel)fMainImagePanel).getImageRect(), ((ImagePanel)fMainImagePanel).getScreenRect());
        
        RectangularShape imageRect = ((ImagePanel)fMainImagePanel).getImageRect();
        // The accepted range is half-open and shifted by half a pixel. With x=0 and width=10,
        // coordinates from 0.5 up to but not including 10.5 are accepted; these round to 1..10.
        double imageDisplayAreaX = imageRect.getX()+0.5;
        double imageDisplayAreaY = imageRect.getY()+0.5;
        double imageDisplayAreaWidth = imageRect.getWidth();
        double imageDisplayAreaHeight = imageRect.getHeight();
 

        if (!Double.isNaN(paixView.getX()) &&
                 !Double.isNaN(paixView.getY()) &&
                 !(paixView.getX()<imageDisplayAreaX) &&
                 !(paixView.getY()<imageDisplayAreaY) &&
                 !(paixView.getX()>=imageDisplayAreaX+imageDisplayAreaWidth) &&
                 !(paixView.getY()>=imageDisplayAreaY+imageDisplayAreaHeight)) {
            
            // Rounding gives a one-based pixel index; subtracting 1 gives the zero-based raster
            // origin.
            Point paicoord = new Point((int)Math.round(paixView.getX())-1, (int)Math.round(paixView.getY())-1);
            Dimension size = new Dimension(1,1);
            Raster r = fImageModel.getRaster(paicoord, size);
            // The 1x1 raster holds only the pointed pixel, so it sits at (0, 0).
            ImageModel.Pixel pvalue = fImageModel.getPixel(0, 0, r);

            PixelFormatter infoParser = fImageModel.getPixelFormatter();
            ((ImagePanel)fMainImagePanel).getScreenPerImagePixel();

            String infoString = infoParser.formatForPixelInfo(pvalue, paixView);

            fPixelLabel.setText(infoString);
        } else {
            useDefaultString();
        }
    }
    /**
     * Drags are handled like moves, so the label keeps tracking while a button is held.
     */
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        useDefaultString();
    }

    public void mouseEntered(MouseEvent e) {
        mouseMoved(e);
    }

    
}
