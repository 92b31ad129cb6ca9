package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;

/**
 *  Contains info about image(s) being displayed in image viewer
 *  
 */
 
public class ImageInfoFrame extends MJFrame {

    /**
     * Basic information
     */
    MJPanel fBasicInfoPanel = null;
    /**
     * Metadata portion
     */
    MetadataPanel fMetadataPanel = null;
    /**
     * Bottom panel for different buttons
     */
    private MJPanel fBottomPanel = null;
    /**
     * String representation resource bundle
     */
    static ImviewResourceBundle sBundle = null;
    /**
     * Space between label and value columns
     */
    private static final Dimension SPACE_BETWEEN = new Dimension(18, 0);
    /**
     * Used only without a metadata panel; windowOpened then shrinks the frame to the basic info.
     */
    private static final int DEFAULT_FRAME_WIDTH = 280;
    private static final int DEFAULT_FRAME_HEIGHT = 100;
    private static final int MAXNUM_BASIC_INFO_FEATURES = 6;

    /**
     * Minimum frame size
     */
    static final Dimension MINIMUM_SIZE = new Dimension(100,50);

    
    public ImageInfoFrame(ImageModel model) {
        // Set title
        // If the image has no name, use the plain title.
        String name = model.getName();
        // The name must be non-null; an empty name gives the plain title, otherwise "title -
        // name".
        setTitle((name.length() == 0) ?  ImviewResourceBundle.getString("imageinfo.title") :
        					ImviewResourceBundle.getString("imageinfo.title") + " - " + name);
        // Get basic info and details
        createBasicInfo(model);	// add basic info labels to frame...
        
        // Create frame contents
        // add labels and values panels
  	getContentPane().setLayout(new BorderLayout());
        // fBasicInfoPanel is created by createBasicInfo above and must exist before this add.
        // Metadata, when present, goes in CENTER and takes any extra space.
        getContentPane().add(fBasicInfoPanel, BorderLayout.NORTH);
        
 	// Add the metadata panel and size the frame appropriately
	if (Metadata.getMetadata() != null) {
	    // Add panel with metadata
            fMetadataPanel = new MetadataPanel();
            getContentPane().add(fMetadataPanel, BorderLayout.CENTER);
            // Initially just set frame to the size of the metadata panel
            fMetadataPanel.setSize(fMetadataPanel.getPreferredSize());
            // Change size once dimensions of basic info panel are known
            setSize(fMetadataPanel.getPreferredSize().width, (fBasicInfoPanel.getPreferredSize().height + fMetadataPanel.getPreferredSize().height));
	}
        else
            setSize(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);
        
	
	// Stays hidden after construction; the caller shows it, and windowOpened then fixes the size.
	setVisible(false);
        
        // Once the layout is completed, change the frame size so the basic info panel has its preferred size,
        // but the metadata panel is cropped as needed
        addWindowListener(new ImageInfoFrame$1(this));
        
        // There is special resize behavior.
        addComponentListener(new ImageInfoFrame$2(this));
        
        // Closing disposes the frame rather than hiding it.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }
    
    /**
     * Create list of basic image information (not metadata)
     */
    private void createBasicInfo(ImageModel model) {
    	// Create panel for image info labels
        MJPanel infoLabels = new MJPanel();
        // Labels and values form two separate vertical columns that line up only because rows are
        // added to both in the same order and count.
        infoLabels.setLayout(new BoxLayout(infoLabels,BoxLayout.Y_AXIS));
        
        // List image information
        infoLabels.add(new MJLabel(ImviewResourceBundle.getString("imageinfo.width") + ":"));
        infoLabels.add(new MJLabel(ImviewResourceBundle.getString("imageinfo.height") + ":"));
        infoLabels.add(new MJLabel(ImviewResourceBundle.getString("imageinfo.classtype") + ":"));
        infoLabels.add(new MJLabel(ImviewResourceBundle.getString("imageinfo.imagetype") + ":"));

    	// Create panel for image info values
        MJPanel infoValues = new MJPanel();
        infoValues.setLayout(new BoxLayout(infoValues,BoxLayout.Y_AXIS));
        
        // List image information
        infoValues.add(new MJLabel("" + model.getWidth()));
        infoValues.add(new MJLabel("" + model.getHeight()));
        infoValues.add(new MJLabel(model.getClassString()));
        infoValues.add(new MJLabel(model.getImageTypeString()));

        // image types 20 (intensity) and 22 (indexed) also show their min and max
        int imageType = model.getImageType();
        // Extra rows are added to both columns together to keep them aligned; other types show
        // only the four base rows.
        if(imageType==20 || imageType==22) {
	    // Placeholders only; both branches below overwrite them.
	    String minintensity = "min";
	    String maxintensity = "max";

	    if(imageType==20) {
	        minintensity = ImviewResourceBundle.getString("imageinfo.minintensity");
	        maxintensity = ImviewResourceBundle.getString("imageinfo.maxintensity");
	    }
	    else {
	        minintensity = ImviewResourceBundle.getString("imageinfo.minindex");
	        maxintensity = ImviewResourceBundle.getString("imageinfo.maxindex");
	    }

            infoLabels.add(new MJLabel(minintensity + ":"));
            infoLabels.add(new MJLabel(maxintensity + ":"));
            infoValues.add(new MJLabel(model.getMinString()));
            infoValues.add(new MJLabel(model.getMaxString()));
        }
        
        fBasicInfoPanel = new MJPanel();
        fBasicInfoPanel.setLayout(new BoxLayout(fBasicInfoPanel, BoxLayout.X_AXIS));
        
        fBasicInfoPanel.add(infoLabels);
        // Fixed 18-pixel gap between the columns; the glue takes leftover width so the columns
        // stay at the left.
        fBasicInfoPanel.add(Box.createRigidArea(SPACE_BETWEEN));
        fBasicInfoPanel.add(infoValues);
        fBasicInfoPanel.add(Box.createHorizontalGlue());
    }
}
