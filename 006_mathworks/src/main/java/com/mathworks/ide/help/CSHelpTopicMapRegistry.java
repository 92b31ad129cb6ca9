package com.mathworks.ide.help;

import com.mathworks.mlservices.MLHelpServices;

import java.awt.Container;
import java.io.File;
import java.util.Hashtable;

/** 
 *  CSHelpTopicMapRegistry is an internal class for MATLAB Help Browser.
 *  It registers topic map locations for specific
 *  Java GUI components.
 */
public class CSHelpTopicMapRegistry {
    /**
     * Created on the first registration and shared by all callers.
     */
    private static Hashtable topicMaps;

/** Constructor. */
protected CSHelpTopicMapRegistry() {}

/**
 * Registers the topic map location for the specified GUI component.
 * @param guiContainer the container GUI component
 * @param mapLoc the map <code>File</code> or the name of a map file associated
 *        with the container GUI component
 * @exception IllegalArgumentException if <code>guiContainer</code> or <code>mapLoc</code> is null,
 *            or <code>mapLoc</code> is neither a <code>File</code> nor a <code>String</code>
 */
public static void registerTopicMap(Container guiContainer, Object mapLoc) {
  /**  Container class includes Dialog and Frame classes */
    // check args
    if (guiContainer==null)
        throw new IllegalArgumentException("guiContainer argument is null.");
    if (mapLoc==null)
        throw new IllegalArgumentException("mapLoc argument is null");
    if (!(mapLoc instanceof File) && !(mapLoc instanceof String))
        throw new IllegalArgumentException("mapLoc must be a File or a String object.");
    if (topicMaps==null)
        topicMaps = new Hashtable();
    // Registering the same container again replaces its earlier location.
    topicMaps.put(guiContainer, mapLoc);
}

/**
 * Returns the <code>CSHelpTopicMap</code> object registered for the specified GUI component
 * using <code>CSHelpTopicMapRegistry</code>.<code>registerTopicMap</code>.
 * @param guiContainer the container GUI component
 * @return the <code>CSHelpTopicMap</code> object or <code>null</code> if the specified GUI component was not registered
 *         or its map file does not exist.
 */
public static CSHelpTopicMap getTopicMap(Container guiContainer) {
    if (topicMaps==null)
        return null;
    Object mapLoc = topicMaps.get(guiContainer);
    if (mapLoc==null)
        return null;
    File mapFile = null;
    if (mapLoc instanceof File)
        mapFile = (File)mapLoc;
    else 
        mapFile = new File(MLHelpServices.getDocRoot() + "/mapfiles/" + (String)mapLoc + ".map");
    // Existence is checked on every lookup, and each call builds a new CSHelpTopicMap.
    if (mapFile.exists()==true)
        return new CSHelpTopicMap(mapFile);
    else {
        System.out.println("Error: could not find topic map associated with this component.");
        System.out.println("  Missing topic map: " + mapFile + ".");
    }
    return null;
}

}
