package com.mathworks.toolbox.shared.mldatx;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>MatlabPackage file detail panel helper functions</p>
 * <p>The utility methods and classes in this file are useful for implementing detail panels for 
 * the file explorer.</p>
 * <p>They support detail panels where an image associated with
 * the file is displayed on one side and text from the file is displayed in an editor pane on the other.</p>
 */
public class DetailPanelHelper {

    /**
     * Draws an image scaled to fit the panel, keeping its aspect ratio, inside a black border.
     */
    public static class ThumbnailPanel extends JPanel {
        private Image fImage;
        private double fShape;
        private Image fResized;
    
        public ThumbnailPanel(Image pImage) {
            fImage = pImage;
            double width = fImage.getWidth(ThumbnailPanel.this);
            // Height-to-width ratio of the source image, for example 0.5 for a 200x100 image; the
            // painted copy keeps this ratio at every panel size.
            fShape = fImage.getHeight(ThumbnailPanel.this)/width;
        }
        
        /**
         * Blocks until the source image and then the resized copy are fully loaded, so fResized is
         * complete before paintComponent draws it.
         */
        private void scale(int pWidth, int pHeight) {
            MediaTracker tracker = new MediaTracker(ThumbnailPanel.this);
            tracker.addImage(fImage, 0);
            
            try {
                tracker.waitForID(0);
                ReplicateScaleFilter filter = new ReplicateScaleFilter(pWidth, pHeight);
                fResized = createImage(new FilteredImageSource(fImage.getSource(), filter));
                tracker.addImage(fResized, 1);
                tracker.waitForID(1);    
            } catch (InterruptedException pException) {
            }            
        }
        
        protected void paintComponent(Graphics pGraphics) {
            super.paintComponent(pGraphics);
            
            // Leaves one pixel for the border on each side and fits whichever of width or height
            // limits first. For example, a 202x152 panel with ratio 0.5 gives w = min(200, 150/0.5
            // = 300) = 200 and h = 100.
            double w = Math.min(getWidth() - 2, (getHeight() - 2)/fShape);
            double h = w * fShape;        
    
            // Never asks the filter for a size below one pixel, even when the panel is tiny.
            scale((int)Math.max(1, w), (int)Math.max(1, h));
            
            pGraphics.setColor(Color.black);
            pGraphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            // Drawn at (1, 1) so the image sits just inside the one-pixel border.
            pGraphics.drawImage(fResized, 1, 1, null);
        }
    }

    /**
     * Lays out a details scroll pane next to a thumbnail, sizing the details pane from the available width.
     */
    public static class PackageDetailPanel extends JPanel {
        ThumbnailPanel fImage;
        MJLabel fLabel;
        MJScrollPane fDetails;
        int fHPad;
        int fVPad;
        
        public PackageDetailPanel(ThumbnailPanel pImage, MJScrollPane pDetails, MJLabel pButton) {
            super(new BorderLayout(5, 0));
            fImage = pImage;
            fDetails = pDetails;
            fLabel = pButton;
            // Padding is taken from the insets present at construction time.
            Insets insets = getInsets();
            fHPad = insets.left + insets.right;
            fVPad = insets.top + insets.bottom + fLabel.getPreferredSize().height;
        }
        
        public void doLayout() {                                    
            int h = getHeight() - fVPad;
            // The thumbnail gets a square of the usable height, capped so the details pane keeps
            // at least 100 pixels. For example, a 500x300 panel with no insets and a 20-pixel
            // label gives h = 280, a thumbnail width of min(400, 280) = 280 and details = 220.
            int w = Math.min(getWidth() - fHPad - 100, h);
            w = getWidth() - w - fHPad;
    
            // Set before super.doLayout() so the BorderLayout reads this preferred size.
            fDetails.setPreferredSize(new Dimension(w, getHeight()));
    
            super.doLayout();       
        }
    }

    /**
     * Gives the component the name "PreviewTextArea".
     */
    public static final void setPreviewTextAreaName(JComponent editorPane) {
        editorPane.setName("PreviewTextArea");
    }


}
