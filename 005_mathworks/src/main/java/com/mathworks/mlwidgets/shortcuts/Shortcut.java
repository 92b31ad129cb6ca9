package com.mathworks.mlwidgets.shortcuts;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * <B>Shortcut</B> is the class representation of a Shortcut.
 */
public class Shortcut {
    
    /**
     * Strings from this bundle name the built-in icons that fIconPath is compared with.
     */
    private static final ResourceBundle sRes = java.util.ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    
    private static final String sEditorImagePath = "/com/mathworks/mwswing/resources/editor16.gif";
    private static final String sHelpImagePath = "/com/mathworks/mlwidgets/shortcuts/resources/help_shortcut.gif";
    private static final String sMLImagePath = "/com/mathworks/mwswing/resources/matlabicon16.gif";
    private static final String sGeneralImagePath = "/com/mathworks/mlwidgets/shortcuts/resources/shortcut.gif";
    private static final String sSimulinkImagePath = "/com/mathworks/mde/desk/resources/SimulinkIcon1Color16.gif";
    /////////////////////////////////
    // private members
    //////////////////////////////////
    private ImageIcon fIcon;
    private String fIconPath;
    private String fCallback;
    private String fLabel;
    private boolean fEditable;
    
    /**
     * constructor
     * @param label - displayed name
     * @param callback - task to perform when clicked
     * @param path - location of icon file
     * @param editable - is editable, true
     */
    Shortcut(String label, String callback, String path, boolean editable){
        fLabel = label;
        fCallback = callback;
        fEditable = editable;
        fIconPath = path;
    }
    
    /**
     * @return shortcut display name
     */
    public String getLabel(){
        return fLabel;
    }
    
    /**
     * @return String (full path) representation of file used for the shortcut icon
     */
    public String getIconPath(){
        return fIconPath;
    }
    
    /**
     * @return ImageIcon of shortcut icon
     */
    public ImageIcon getIcon(){
        // The icon is built once and cached; setIconPath clears the cache.
        if(fIcon != null) return fIcon;
        else {
            // A path equal to one of the bundle's icon names loads the matching bundled image
            // instead of reading a file.
            if(fIconPath != null && fIconPath.equals(sRes.getString("icon.Help")))
                fIcon = new ImageIcon(getClass().getResource(sHelpImagePath));
           else if(fIconPath != null && fIconPath.equals(sRes.getString("icon.Matlab")))
                fIcon = new ImageIcon(getClass().getResource(sMLImagePath));
           else if(fIconPath != null && fIconPath.equals(sRes.getString("icon.Editor")))
                fIcon = new ImageIcon(getClass().getResource(sEditorImagePath));
           else if(fIconPath != null  && fIconPath.equals(sRes.getString("icon.Simulink")))
                fIcon = new ImageIcon(getClass().getResource(sSimulinkImagePath));
            //if user supplied an icon file, check to see if it valid and resize it
            else if(fIconPath != null){
                // The path is first tried as a file; if that load is not complete and a classpath
                // resource has that name, the resource is used.
                ImageIcon icon = new ImageIcon(fIconPath);
                if(icon.getImageLoadStatus() != MediaTracker.COMPLETE && getClass().getResource(fIconPath) != null)
                    icon = new ImageIcon(getClass().getResource(fIconPath));
                if(icon.getImageLoadStatus() == MediaTracker.COMPLETE){
                    // Every custom icon is scaled to 16 by 16, so a 32 by 32 image is shrunk to
                    // half its width and height.
                    Image img = icon.getImage().getScaledInstance(16, 16, Image.SCALE_DEFAULT);
                    fIcon = new ImageIcon(img);
                    // Any failed load or scale falls back to the general shortcut image.
                    if(fIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
                        fIcon = new ImageIcon(getClass().getResource(sGeneralImagePath));
                } else fIcon = new ImageIcon(getClass().getResource(sGeneralImagePath));
            }
            // Stays null when fIconPath is null; Category relies on that to show its folder icon.
            return fIcon;
        }
    }
    
    /**
     * @return String that will be executed when shortcut is clicked.
     */
    public String getCallback(){
        return fCallback;
    }
    
    /**
     * @return flag marking shortcut as editable
     */
    public boolean isEditable(){
        return fEditable;
    }
    
    /**
     * @return FALSE; shortcuts are never categories
     */
    boolean isCategory(){
        return false;
    }
    
    /////////////
    // mutators
    ////////////
    
    /**
     * Set icon filepath. Forces fIcon to recalculate
     * @param path
     */
    void setIconPath(String path){
        fIconPath = path;
        // Clearing fIcon makes the next getIcon build the icon again from the new path.
        fIcon = null;
    }
    
    /**
     * Set Callback
     * @param call
     */
    void setCallback(String call){
        fCallback = call;
    }
    
    /**
     * Set label (display name)
     * @param label
     */
    void setLabel(String label){
        fLabel = label;
    }
    
    /**
     * Set editable flag
     * @param edit
     */
    void setEditable(boolean edit){
        fEditable = edit;
    }
    
    /////////////////////////////////
    // overrides
    ////////////////////////////////
    

	/**
	 * @return string representation for shortcut
	 */
	public String toString()
	{
		return fLabel;
	}
}
