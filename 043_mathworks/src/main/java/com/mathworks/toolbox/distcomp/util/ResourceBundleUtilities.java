package com.mathworks.toolbox.distcomp.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Singleton utility class for retrieving messages from the 
 * resources.RES_&lt;package&gt; bundle for all classes on the local loader.
 * 
 */
public class ResourceBundleUtilities {
    private final ResourceBundle fBundle;

    /**
     * One shared instance per package. Access goes through the synchronized getInstance methods.
     */
    private static final Map<Package,ResourceBundleUtilities> fUtilMap = new HashMap<Package,ResourceBundleUtilities>();
    
    /**
     * Built on the first hasKey call and cached.
     */
    private Set<String> fKeys;
    
    /**
     * Constructor
     * @param resourcePackage
     */
    private ResourceBundleUtilities(Package resourcePackage) {
        // ResourceBundle.getBundle throws MissingResourceException when no bundle exists, so
        // getInstance fails for such a package.
        fBundle = getResourceBundle(resourcePackage);
    }
    
    /**
     * Retrieves a Util from the map, creating a new Util if the key is not in the map.
     * @param resourcePackage
     */
    public static synchronized ResourceBundleUtilities getInstance(Package resourcePackage) {
        assert (resourcePackage != null) : "resourcePackage must not be null.";
        ResourceBundleUtilities utils = fUtilMap.get(resourcePackage);
     
        if (utils == null) {
            utils = new ResourceBundleUtilities(resourcePackage);
            fUtilMap.put(resourcePackage, utils);
        }
       
        return utils;
    }
    
    /**
     * Retrieves a Util from the map, creating a new Util if the key is not in the map.
     * @param resourcePackageClass
     */
    public static synchronized ResourceBundleUtilities getInstance(Class resourcePackageClass) {
        assert (resourcePackageClass != null) : "resourcePackageClass must not be null.";
        return getInstance(resourcePackageClass.getPackage());
    }
    
    /**
     * Retrieves a Util from the map, creating a new Util if the key is not in the map.
     * @param localObject
     */
    public static synchronized ResourceBundleUtilities getInstance(Object localObject) {
        assert (localObject != null) : "localObject must not be null.";
        // Lookup goes by the runtime class's package. For a messenger, that is its own package's
        // bundle.
        return getInstance(localObject.getClass());
    }
    
    /**
     * Retrieves a message using the bundle of the ResourceBundleMessenger's package
     * @param messenger
     */
    public static String getMessage(ResourceBundleMessenger messenger) {
        return getInstance(messenger).getString(messenger);
    }
    
    /**
     * Retrieves a message using ResourceBundleMessenger with a fallback to the
     * messenger's own bundle, or to its default message if no key and params are given.
     * @param messenger
     */
    public String getString(ResourceBundleMessenger messenger) {
        assert messenger != null : "messenger may not be null.";
        
        final String message;
        
        // Use the given resource bundle to get the message if a non-null key and
        // its parameters are specified by the messenger
        if (messenger.getParams() != null && messenger.getResourceKey() != null) {
            // Reached only when both key and params are non-null. An empty params array still uses
            // the bundle.
            final Object resourceKey = messenger.getResourceKey();
            try {
                message = getString(resourceKey, messenger.getParams());
            } catch (MissingResourceException ee) {
                // Falls back to the messenger's own package bundle. When that is this bundle, the
                // missing key is rethrown, which also ends the recursion.
                final ResourceBundleUtilities bundleUtils = getInstance(messenger);
                
                // Do not need to use fallback if for some reason the messenger's resources are defined in this resource bundle
                if (bundleUtils != this) {
                    return bundleUtils.getString(messenger);
                } else {
                    throw ee;
                }
            }
        // Otherwise the caller has specified a default message in lieu of a valid error key and params
        } else {
            message = messenger.getDefaultMessage();
        }
        return message;
    }
    
    /**
     * Retrieve a string from the package resource bundle and format it.
     * 
     * @param keyObj
     * @param params
     */
    public String getString(Object keyObj, Object... params) {
        assert (keyObj != null) : "key may not be null.";
        assert (params != null) : "params may not be null.";
 
       // Turn any references to messengers into strings
        final Object[] formattedParams = new Object[params.length];
        for (int ii = 0; ii < params.length; ii++) {
            if(params[ii] instanceof ResourceBundleMessenger){
                // Nested messengers are resolved through their own package bundles, not this one.
                formattedParams[ii] = getMessage((ResourceBundleMessenger) params[ii]);
            } else{
                formattedParams[ii] = params[ii];
            }
        }
        
        final String keyStr = keyObj.toString();
        final String formatedStr = fBundle.getString(keyStr);
        // Bundle text uses String.format syntax. For example, "Cannot reach %s" with "h1" gives
        // "Cannot reach h1".
        return String.format(formatedStr, formattedParams );
    }
    
    /**
     * Retrieves the string from the resource bundle for which the
     * resource key is NAME.ENUM.toString();
     * @param bundleKey 
     */
    public String getString(ResourceBundleKey bundleKey) {
        assert (bundleKey != null) : "bundleKey may not be null.";
        // For example, constant FOO of class a.b.Err gives the key "a.b.Err.FOO".
        final String keyStr = bundleKey.getClass().getName() + "." + bundleKey.toString();
        
        try {
            // Resolves to the varargs overload with no params, so the text still goes through
            // String.format and a literal % must be written %%.
            return getString(keyStr);
        } catch (MissingResourceException e) {
            return getInstance(bundleKey).getString(keyStr); 
        }
    }
    
    /**
     * Check if the underlying resource bundle contains a specific mapping
     * @param key must not be null
     * @return true if there is a mapping for the given key
     */
    public boolean hasKey(Object key) {
        assert (key != null) : "key must be non-null.";
        synchronized (this) {
            if (fKeys == null) {
                final Set<String> keySet = new HashSet<String>();
                final Enumeration keys = fBundle.getKeys();
                while (keys.hasMoreElements()) {
                    keySet.add((String) keys.nextElement());
                }
                fKeys = keySet;
            }
        }
        // Keys are compared by toString().
        return fKeys.contains(key.toString());
    }
    
    public static String getMessage(ResourceBundleKey key) {
        return getInstance(key).getString(key);
    }
    
    /**
     * @param resourcePackage Package whose resource bundle is loaded
     */
    private static ResourceBundle getResourceBundle(Package resourcePackage) {
        assert (resourcePackage != null) : "resourcePackage cannot be null.";
        //Load resource based set of messages
        String toolboxpkg = resourcePackage.getName();
        // For example, package com.x.util maps to the bundle "com.x.util.resources.RES_util".
        String resSuffix = toolboxpkg.substring(toolboxpkg.lastIndexOf(".")+1);
        String pathName =  toolboxpkg + ".resources." + "RES_" + resSuffix;
        return ResourceBundle.getBundle(pathName);
    }
    
    /** 
     * Key whose resource key is its class name followed by "." and its
     * <code>toString()</code> value.
     */
    public static interface ResourceBundleKey {
    }
    
    /**
     * ResourceBundleMessenger is used by objects to provide messages that can be formatted
     * into a human readable string.  Methods on the interface allow objects to return
     * the information necessary to construct a message, and ResourceBundleUtilities
     * provides utility methods for constructing those messages.
     * 
     * Beneficial because of decoupling of message construction from classes.
     *
     */
    public static interface ResourceBundleMessenger {
        /**
         * The resource key
         */
        public Object getResourceKey();
        
        /**
         * Parameters to the resource key
         */
        public Object[] getParams();
        
        /**
         * Returns a stringified version of this exception for
         * when the proper resource bundle is unavailable.
         */
        public String getDefaultMessage();
    }
    
    
}
