package com.mathworks.mlwidgets.shortcuts;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * A shortcut: a labelled callback command with an optional icon.
 */

public class Shortcut {
    /**
     * The bundle is loaded when the class initializes, so a missing bundle makes the class
     * unusable.
     */
    private static final ResourceBundle sRes =  ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    private static final String sEditorImagePath ="/com/mathworks/mwswing/resources/editor16.gif"; 

    private static final String sHelpImagePath ="/com/mathworks/mlwidgets/shortcuts/resources/help_shortcut.gif"; 
    
    private static final String sMLImagePath ="/com/mathworks/mwswing/resources/matlabicon16.gif"; 
    
    private static final String sGeneralImagePath ="/com/mathworks/mlwidgets/shortcuts/resources/shortcut.gif"; 
    
    private static final String sSimulinkImagePath ="/com/mathworks/mwswing/resources/simulinkicon.gif"; 

    private String fLabel;
    private String fCallback;
    private String fIconPath;
    private ImageIcon fIcon;
    private boolean fEditable;

    Shortcut(String aLabel,String aCallback,String aIconPath,boolean aEditable) {
        this.fLabel = aLabel;
        this.fCallback = aCallback;
        this.fEditable = aEditable;
        this.fIconPath = aIconPath;
    }

    /**
     * Getter for a shortcut's label.
     */
    public String getLabel() {
        return fLabel;
    }
    
    /**
     * Getter for a shortcut's icon path
     */
    public String getIconPath() {
        return fIconPath;
    }

    /**
     * Getter for a shortcut's icon
     */
    public ImageIcon getIcon() {
        // The icon is resolved once and cached in fIcon until setIconPath clears it. A null icon
        // path never sets fIcon, so it returns null and is re-checked on every call.
        if (fIcon == null) {
            // The named icons are matched against strings from the resource bundle, not fixed
            // literals. A missing bundle key throws MissingResourceException here.
            if ((fIconPath!=null) && 
                (fIconPath.equals(sRes.getString("icon.Help")))) {
                fIcon = new ImageIcon(getClass().getResource(sHelpImagePath));
            }else if ((fIconPath!=null) && 
                    (fIconPath.equals(sRes.getString("icon.Matlab")))) {
                fIcon = new ImageIcon(getClass().getResource(sMLImagePath));

            }else if ((fIconPath!=null) && 
                    (fIconPath.equals(sRes.getString("icon.Editor")))) {
                fIcon = new ImageIcon(getClass().getResource(sEditorImagePath));

            }else if ((fIconPath!=null) && 
                    (fIconPath.equals(sRes.getString("icon.Simulink")))) {
                fIcon = new ImageIcon(getClass().getResource(sSimulinkImagePath));

            }
            else if (fIconPath!=null){
                // Try the path as a file first, then as a classpath resource;
                // fall back to the generic shortcut icon if neither loads.
                ImageIcon anIcon = new ImageIcon(fIconPath);
                // The path is tried as a file first. It is reloaded as a classpath resource only
                // when the file load did not complete and such a resource exists.
                if ((anIcon.getImageLoadStatus()!= MediaTracker.COMPLETE) &&
                    (getClass().getResource(fIconPath) !=null))
                    anIcon = new ImageIcon(getClass().getResource(fIconPath));
                    
                if (anIcon.getImageLoadStatus() == MediaTracker.COMPLETE) {
                    Image anImage = anIcon.getImage().getScaledInstance(16,16, Image.SCALE_DEFAULT);
                    fIcon = new ImageIcon(anImage);
                    // Scaling to 16x16 can still fail to load, so the generic shortcut icon is
                    // used instead of a broken image.
                    if (fIcon.getImageLoadStatus()!= MediaTracker.COMPLETE) {
                        fIcon = new ImageIcon(getClass().getResource(sGeneralImagePath));
                    }
                }
                else
                    fIcon = new ImageIcon(getClass().getResource(sGeneralImagePath));
                
            }

        }
        return fIcon;
    }

    /**
     * Getter for a shortcut's callback.
     */
    public String getCallback() {
        return fCallback;
    }

    /**
     * Returns whether a shortcut can be edited
     */
    public boolean isEditable() {
        return fEditable;
    }

    /**
     * Returns whether a shortcut represents a category shortcut
     */
    public boolean isCategory() {
        // A plain shortcut is never a category.
        return false;
    }
    
    /**
     * Setter for a Shortcut's iconPath
     * 
     * @param anIconPath
     *            Value for iconPath.
     */
    void setIconPath(String anIconPath) {
        fIconPath = anIconPath;
        // This clears the cached icon so the next getIcon call resolves the new path.
        fIcon = null;
    }

    /**
     * Setter for a Shortcut's callback
     * 
     * @param aCallback
     *            The command to run
     */
    void setCallback(String aCallback) {
        fCallback = aCallback;
    }

    /**
     * Setter for a Shortcut's Label
     * 
     * @param aLabel
     *            The title of the shortcut
     */
    void setLabel(String aLabel) {
        fLabel = aLabel;
    }

    /**
     * Setter for a Shortcut's editable property Controls whether or not a
     * shortcut can be removed or edited
     * 
     * @param anEditable
     *            true, shortcut can be edited/removed from the list false,
     *            shortcut cannot be edited/removed from the list
     */
    void setEditable(boolean anEditable) {
        fEditable = anEditable;
    }
    
    @Override
    public String toString() {
        // The label is used as the display text and may be null.
        return fLabel;
    }

}
