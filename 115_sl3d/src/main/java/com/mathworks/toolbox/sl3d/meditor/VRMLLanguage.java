package com.mathworks.toolbox.sl3d.meditor;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Language object for VRML. 
 */
public class VRMLLanguage implements EditorLanguage {

    /**
     * Language instance
     */
    public static final EditorLanguage INSTANCE = new VRMLLanguage();
    
    /**
     * The bundle name is derived from this package plus ".resources.RES_vrml". If it is missing,
     * loading this class fails, and so does every user of BUNDLE.
     */
    static final ResourceBundle BUNDLE = ResourceBundle.getBundle(VRMLLanguage.class.getPackage().getName() + ".resources.RES_vrml");
    
    /*
     * Returns true if the given extension matches one of the file extensions used for this
     * language.
     */
    public boolean isMatchingExtension(String theExtension) {
        // Matches against the extensions stored in the editor preferences, not
        // getDefaultExtensions, so configured extensions also count.
        return FileUtils.isMatchingExtension(theExtension, EditorPreferences.getFileExtensions(this));
    }

    
    /*
     * Internal name of the language.
     */
    public String getInternalName() {
        return "VRML";
    }
    
    
    /*
     * The default file extensions for this language (wrl), without a leading period.
     */
    public List<String> getDefaultExtensions() {
        return Arrays.asList("wrl");
    }


    /*
     * Priority of this language relative to other languages.
     */
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.PRODUCT;
    }


    /*
     * Mime type for this language.
     */
    public String getMimeType() {
        // Also used as the content type of the kits created for this language.
        return "x-world/x-vrml";
    }


    /*
     * Public name for this language
     */
    public String getName() {
        return "VRML";
    }

    /*
     * Verbose description of the language, read from the resource bundle.
     */
    public String getDescription() {
        return BUNDLE.getString("description");
    }


    /*
     * Create default kit (extended NetBeans BaseKit)
     * @return language specific Java toolkit
     */
     public VRMLKit createDefaultKit() {
         // The default kit reports itself as not modifiable. The kit from
         // VRMLPreferencesPanel.getModifiableKit does not override this.
         return new VRMLKit() {
             @Override
             public String getContentType() {
                 return VRMLLanguage.this.getMimeType();
             }

             public boolean isModifiable() {
                 return false;
             }
         };
     }


}
