/*
 * Holds the fixed fields of one demo entry and the icon shown for it. The constructor gets that
 * icon through a cache keyed by icon name and shared by the whole class, so each distinct name is
 * read from disk once and its ImageIcon is reused by every item naming it. toString returns the
 * label, so list and tree views display it.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;

import java.awt.MediaTracker;
import java.util.Hashtable;

import javax.swing.ImageIcon;

class DemoItem {
    private String fLabel;
    private String fProduct;
    private ImageIcon fIcon;
    private String fCallback;
    private String fFilename;
    private String fTextDescription;
    private String fXmlFilename;
    private String fType;
    private String fSource;
    
    private static final String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif";
    /**
     * Shared by every DemoItem and never cleared, so a cached icon outlives the item that loaded
     * it.
     */
    private static Hashtable fHashtable = new Hashtable();
    
    /**
     * Leaves callback, filename, description, XML filename, type and source as empty strings.
     */
    DemoItem(String label, String product, String iconName) {
        this(label, "", product, "", iconName, "", "", "", "");
    }
    
    DemoItem(String label, String product, String iconName, String callback, String filename, String description, String xmlFilename, String type, String source) {
        fLabel = label;
        fProduct = product;
        fCallback = callback;
        fFilename = filename;
        fTextDescription = description;
        fXmlFilename = xmlFilename;
        fType = type;
        fSource = source;
                
        // A null iconName leaves fIcon null and adds nothing to the cache.
        if (iconName != null) {
            if (!(fHashtable.containsKey(iconName))) {
                fIcon = loadIcon(iconName);
                fHashtable.put(iconName, fIcon);
            }
            else {
                fIcon = (ImageIcon)fHashtable.get(iconName);
            }
        }        
    } 
    
    void setProduct(String product) {
        fProduct = product;
    }
        
    public String toString() {
        return fLabel;
    }
        
    String getLabel() {
        return fLabel;
    }
    
    String getProduct() {
        return fProduct;
    }

    ImageIcon getIcon() {
        return fIcon;
    }
    
    String getCallback() {
        return fCallback;
    }
    
    String getFilename() {
        return fFilename;
    }
    
    String getTextDescription() {
        return fTextDescription;
    }
    
    String getXmlFilename() {
        return fXmlFilename;
    }
    
    String getType() {
        return fType;
    }
    
    String getSource() {
        return fSource;
    }
    
    private ImageIcon loadIcon(String iconName) {
        ImageIcon icon;
        // Kept as the root only when MATLAB is not running.
        String rootDirectory = "S:/A/matlab";
        if(Matlab.isMatlabAvailable())
			rootDirectory = Matlab.matlabRoot();
        
        if (iconName == null)
            return null;
        
		if (iconName.startsWith("$toolbox")) {
            // Every '$' becomes '/', so with root "C:/m" the name "$toolbox/a/b.gif" becomes
            // "C:/m/toolbox/a/b.gif"; other names are used as given.
            iconName =  rootDirectory + iconName.replace('$', '/');
        }
        
        icon = new ImageIcon(iconName);
				
		// Any load status other than COMPLETE falls back to the unknown icon, so a non-null name
		// always yields an ImageIcon.
		if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
            String fullFilename = rootDirectory + sUnknownImagePath.replace('$', '/');
            icon = new ImageIcon(fullFilename);
        }
		
		return icon;
    }
}
