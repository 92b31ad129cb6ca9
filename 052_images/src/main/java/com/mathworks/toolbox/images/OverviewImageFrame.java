/*
 * Shows a whole image in a fixed-size window whose image area is about a quarter of the screen's
 * width or height, holding an OverviewPanel that draws the scaled image. The constructor builds
 * the panel, titles the frame from the image name, sets the initial view, sizes the frame, shows
 * it, and resizes once more if the window insets were still unknown. Insets are kept in a static
 * field, so the first frame shown measures them for every later frame. updateView re-derives the
 * panel's rectangles from its current scale and visible center.
 */
package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.WindowConstants;

public class OverviewImageFrame extends MJFrame {
    // the overview takes at most this fraction of the screen
    private static final int DIVIDE_SCREEN_BY = 4;
    
    private OverviewPanel fOverviewPanel = null;
    private ImageModel fImageModel = null;
    
    static ImviewResourceBundle sBundle = null;
    
    /**
     * Shared by all overview frames; stays null until the first frame has been displayed.
     */
    private static Insets sFrameInsets = null;
    
    public OverviewImageFrame(ImageModel imageModel) {
        super();
        
        fImageModel = imageModel;
        
        JButton overviewHelpButton = new MJButton(ImviewResourceBundle.getString("help.button"));
        overviewHelpButton.addActionListener(new HelpButtonAction("overview",
                ImviewResourceBundle.getString("help.title.overview")));

        setOverviewPanel(new OverviewPanel(fImageModel.getBufImage()));
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(getOverviewPanel());

        // Set overview frame title based on image name
        String imageName = fImageModel.getName();
        String title;
        // An empty image name yields the bare title with no " - " suffix.
        if (imageName.length() == 0)
            title = ImviewResourceBundle.getString("overview.title");
        else
            title = ImviewResourceBundle.getString("overview.title") + " - " + imageName;
        setTitle(title);
        setResizable(false);
        
        this.initializeView();
        this.setSnugFrameSize();
        setVisible(true);

        // Now that we've been displayed, we should know the window insets
        if (getFrameInsets() == null) {
            setFrameInsets(getInsets());
            this.setSnugFrameSize();
        }
        
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
    
    public void dispose() {
        super.dispose();
        // Unhooks the panel's mouse listeners and its link to the detail pane after the window is
        // released.
        fOverviewPanel.disableOverviewRect();
    }
    
    private void setFrameInsets(Insets insets) { sFrameInsets = insets; }
    private Insets getFrameInsets() { return sFrameInsets; }

    /**
     * Sizes the frame to the on-screen image plus the stored insets, if any, so no empty margin
     * surrounds the image.
     */
    void setSnugFrameSize() {
        double screenPerImagePixel = findScreenPerImagePixel();
        Dimension imageSize = ((ImagePanel)getOverviewPanel()).getOnScreenImageSize(screenPerImagePixel);
        int desiredWidth = imageSize.width;
        int desiredHeight = imageSize.height;
        if (getFrameInsets() != null) {
            Insets insets = getFrameInsets();
            desiredWidth += insets.left + insets.right;
            desiredHeight += insets.top + insets.bottom;
        }
        setSize(desiredWidth, desiredHeight);
    }

    void initializeView() {
        double screenPerImagePixel = findScreenPerImagePixel();
        Dimension imagePanelSize = ((ImagePanel)getOverviewPanel()).getOnScreenImageSize(screenPerImagePixel);
        // Centers the view on the image midpoint, e.g. (400, 300) for an 800x600 image, so the
        // whole image is shown at the overview scale.
        Point2D imagePt = new Point2D.Double((double)getImageWidth() / 2.0, (double)getImageHeight() / 2.0);
        getOverviewPanel().setImageAndScreenRects(imagePt, screenPerImagePixel, imagePanelSize);
    }

    void updateView() {
        // Keeps the panel's current scale and visible center and uses its actual size rather than
        // recomputing from the screen.
        double screenPerImagePixel = ((ImagePanel)getOverviewPanel()).getScreenPerImagePixel();
        Point2D visibleCenterInImageCoords = 
            ((ImagePanel)getOverviewPanel()).getVisibleCenterInImageCoords();
        Dimension panelSize = ((ImagePanel)getOverviewPanel()).getSize();
        getOverviewPanel().setImageAndScreenRects(visibleCenterInImageCoords,
                                                  screenPerImagePixel,
                                                  panelSize);
        repaint();
    }

    /**
     * Returns screen pixels per image pixel. desiredMag is the on-screen width: the smaller of a
     * quarter of the screen width and a quarter of the screen height scaled by the aspect ratio,
     * both quarters taken by integer division. For a 1920x1080 screen and an 800x600 image, 480
     * versus 270 * 1.333 = 360, so 360 / 800 = 0.45.
     */
    private double findScreenPerImagePixel() {
        // Find largest screen-image magnification that is 1/DIVIDE_SCREEN_BY of the screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double aspectRatio = (double)getImageWidth() / (double)getImageHeight();
        double desiredMag = Math.min(screenSize.width / DIVIDE_SCREEN_BY, 
                                     screenSize.height / DIVIDE_SCREEN_BY * aspectRatio);
        return desiredMag / (double)getImageWidth();
    }

    private void setOverviewPanel(OverviewPanel panel) { fOverviewPanel = panel; }
    public OverviewPanel getOverviewPanel() { return fOverviewPanel; }
    private int getImageWidth() { return fImageModel.getWidth(); }
    private int getImageHeight() { return fImageModel.getHeight(); }
}
