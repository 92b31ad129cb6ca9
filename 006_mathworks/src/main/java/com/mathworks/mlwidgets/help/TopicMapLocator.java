/*
 * Builds and caches a map from topic keys to absolute map-file paths by reading a "topicmaps.loc"
 * file from each installed product's help location, either as a plain file or as an entry inside
 * that location's help.jar. A single instance is created at class load, and every public static
 * method reaches the cache through it. The map is built on first access. Each build replaces it
 * with a fresh map. The first build also registers a help-info listener, so later help changes
 * trigger a rebuild.
 */
package com.mathworks.mlwidgets.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class TopicMapLocator {

    /**
     * Sole instance, assigned in the static block; the static accessors and rebuild() use its
     * cache.
     */
    private static final TopicMapLocator sTheLocator;

    private static final String LOCATOR_FILE_NAME = "topicmaps.loc";

    class LocatorMapCache {

        /**
         * Maps String keys to String paths with forward slashes; stays null until the first
         * getLocatorMap call.
         */
        private HashMap fMap;

        private ActionListener fDocrootChangeListener;

        public LocatorMapCache() {
        }

        /**
         * Synchronized so concurrent first calls build only once; callers get the same map
         * instance until a rebuild with update set to true replaces it.
         */
        public synchronized HashMap getLocatorMap(boolean update) {
            if (fMap == null || update) {
                fMap = buildMap();
            }

            return fMap;
        }

        private HashMap buildMap() {

            // buildMap runs on every rebuild, so this null check keeps the listener registered
            // only once.
            if (fDocrootChangeListener == null) {
                // create a listener to dynamically rebuild map if doc root changes
                fDocrootChangeListener = new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        rebuild();
                    }
                };
                HelpInfo.addHelpInfoChangedListener(fDocrootChangeListener);
            }
            
            HelpInfoItem[] helpInfoItems = HelpInfo.getInstalledProductHelpInfo();
            HashMap map = new HashMap();
    
             // map.put replaces existing entries, so when two products or two lines give the same
             // key, the one read last wins.
             for (int i = 0; i < helpInfoItems.length; i++) {

                String helpLoc = helpInfoItems[i].getHelpLoc();

                File locFile = new File(helpLoc, LOCATOR_FILE_NAME);
                BufferedReader reader = null;
                JarFile jfile = null;

                // The loose file is preferred over help.jar; if neither exists, or the jar has no
                // such entry, reader stays null and this product adds nothing.
                if (locFile.exists()) {
                    // Doc root hasn't been zipped
                    try {
                        reader = new BufferedReader(new FileReader(locFile));
                    } catch (FileNotFoundException e) {
                        continue; // can't happen since we check before making a file
                    }

                } else {
                    File jarFile = new File(helpLoc, "help.jar");
                    if (jarFile.exists()) {
                        // Doc root has been zipped
                        try {
                            jfile = new JarFile(jarFile);
                            JarEntry entry = jfile.getJarEntry(LOCATOR_FILE_NAME);
                            if (entry != null) {
                                InputStream is = jfile.getInputStream(entry);
                                reader = new BufferedReader(new InputStreamReader(is));
                            }
                        } catch (IOException e) {
                            // The continue below skips the close further down, so a jar opened
                            // before the failure is closed here.
                            if (jfile != null) {
                                try {
                                    jfile.close();
                                } catch (IOException e2) {
                                }
                            }
                            continue; // problem w/ jar file
                        }
                    }
                }

                if (reader != null) {
                    try {
                        while (reader.ready()) {
                            try {
                                String line = reader.readLine();
                    
                                // Ignore blank lines
                                if (line.equals("")) {
                                    continue;
                                }
                    
                                // Trimming comes after the empty check, so a whitespace-only line
                                // becomes "" and splits to one word, which the length test below
                                // ignores.
                                line = line.trim();
                    
                                // Ignore commented lines
                                if (line.startsWith("%")) {
                                    continue;
                                }
                    
                                // split on whitespace (treat repeated whitespace as a single delimiter)
                                String[] words = line.split("\\s+");
                    
                    
                                // check for uncommented content
                                if (words.length > 1
                                    && !words[1].startsWith("%")) {
                                    // Example: "mykey  doc/x.map  % note" splits to four words;
                                    // key is "mykey" and value is "doc/x.map", and words after the
                                    // second are ignored.
                                    String key = words[0];
                    
                                    String value = words[1].replace('\\', '/');
                    
                                    // if value is a relative path, make it absolute
                                    if (!value.startsWith("/") && value.indexOf(':') != 1) {
                                        // A value is kept as absolute when it starts with "/" or
                                        // has ':' at index 1 (such as "C:/..."). Otherwise it is
                                        // resolved against helpLoc. For example, helpLoc "/h/prod"
                                        // with "../maps/a.map" gives "/h/maps/a.map". An
                                        // IOException here is caught by the per-line handler, and
                                        // the line is skipped.
                                        value = (new File(helpLoc, value)).getCanonicalPath();
                                        // The canonical path uses the platform separator, so
                                        // backslashes are normalized again after resolving.
                                        value = value.replace('\\', '/');
                                    }
                    
                                    map.put(key, value);
                    
                                }
                            } catch (IOException e) { // Could happen in reader.readLine(); skip bad line
                            }
                        }
                    } catch (IOException e) { // Could happen in reader.ready(); skip bad file.
                    }
                }
                // Closing the reader also closes the jar entry stream; the jar itself is closed
                // separately below.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (jfile != null) {
                    try {
                        jfile.close();
                    } catch (IOException e) {
                    }
                }
            }

            return map;

        } // end buildMap
        
        public void rebuild() {
            getLocatorMap(true);
        }

    }

    static {
        sTheLocator = new TopicMapLocator();
    }

    private LocatorMapCache fLocatorMapCache;

    private TopicMapLocator() {
        fLocatorMapCache = new LocatorMapCache();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getMapPath(String key) {
        return (String)getLocatorMap().get(key);
    }

    public static String[] getMapKeys() {
        // Array order follows HashMap iteration order, which is unspecified.
        return (String[])getLocatorMap().keySet().toArray(new String[0]);
    }

    public static String[] getMapPaths() {
        return (String[])getLocatorMap().values().toArray(new String[0]);
    }

    public static String[] getMapKeysStartingWith(String keyBase) {
        Vector v = new Vector();
        Set keys = getLocatorMap().keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String)iter.next();
            // Prefix match is case-sensitive; an empty keyBase matches every key.
            if (key.startsWith(keyBase)) {
                v.add(key);
            }
        }

        return (String[])v.toArray(new String[0]);
    }

    /**
     * Triggers the first build lazily; afterwards it returns the cached map without rereading
     * files.
     */
    private static HashMap getLocatorMap() {
        return sTheLocator.fLocatorMapCache.getLocatorMap(false);
    }
    
    public static void rebuild() {
        sTheLocator.fLocatorMapCache.rebuild();
    }

}
