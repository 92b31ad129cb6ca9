package com.mathworks.toolbox.slproject.resources;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class SlProjectResources {
    //  Class Variables
    //----------------------------------------------------------------------
    public static final ResourceBundle RESOURCE_BUNDLE_CORE
        = ResourceBundle.getBundle("com.mathworks.toolbox.slproject.resources.RES_SCSMT");
    public static final ResourceBundle RESOURCE_BUNDLE_UPGRADE
        = ResourceBundle.getBundle("com.mathworks.toolbox.slproject.resources.RES_SCSMT_PROJECT_UPGRADE");

    private static final ResourceBundle RESOURCE_BUNDLE_UNDO
        = ResourceBundle.getBundle("com.mathworks.toolbox.slproject.resources.RES_UNDO");
    private static final ResourceBundle RESOURCE_BUNDLE_FILTER
        = ResourceBundle.getBundle("com.mathworks.toolbox.slproject.resources.RES_FILTER");

    
    //  Constructor:
    //----------------------------------------------------------------------
    private SlProjectResources(){}

    //  Public Methods
    //----------------------------------------------------------------------
    /**
     * Get string from SlProject resource bundle
     * 
     * @param key key to the bundle entry
     * @return bundle resource string
     */
    public static String getString(final String key){
        return RESOURCE_BUNDLE_CORE.getString(key);
    }
    
    /**
     * The absolute path is passed as a single String, so this call goes through the varargs
     * overload below.
     */
    public static String getString(final String key, final File file){
        return getString(key, file.getAbsolutePath());
    }
    
    public static String getString(final String key, Object...params){
        String msg = RESOURCE_BUNDLE_CORE.getString(key);
        // Templates containing "{0}" use MessageFormat, anything else uses String.format. For
        // example, "Open {0}" and "Open %s" with "a" both give "Open a". A template mixing the two
        // styles only has its {n} slots filled.
        if(msg.contains("{0}")){
            return MessageFormat.format(msg, params);
        }
        return String.format(msg, params);
    }
    
    /**
     * Get a string from the scsmt undo resource bundle, applying specified args
     * @param key bundle entry key
     * @param args 'insertable' arguments to apply to the bundle entry template
     * @return the inserted string
     */
    public static String getUndoString(final String key, final String... args){
        // The cast passes each string as a separate format argument.
        return String.format(RESOURCE_BUNDLE_UNDO.getString(key), (Object[]) args);
    }


    /**
     * Get a string from the scsmt project dialog filters resource bundle, applying specified args
     * @param key bundle entry key
     * @param args 'insertable' arguments to apply to the bundle entry template
     * @return the inserted string
     */
    public static String getFilterString(final String key, final String... args){
        return String.format(RESOURCE_BUNDLE_FILTER.getString(key), (Object[]) args);
    }

    /**
     * Get a string from upgrade resource bundle, applying specified args
     * @param key bundle entry key
     * @param args 'insertable' arguments to apply to the bundle entry template
     * @return the inserted string
     */
    public static String getUpgradeString(final String key, final Object...args){
        // Only String.format is applied, so "{0}" placeholders in upgrade entries are left as they
        // are.
        return String.format(RESOURCE_BUNDLE_UPGRADE.getString(key), args);
    }
}
