package com.mathworks.html;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Manages the zoom level associated with a given context. The context may,
 * for example, be a Url string, corresponding to the zoom level for a given
 * web site. The default context is the Url "".</p>
 * <p>
 * The managed context may be specified in addition to (or in place of) any
 * zoom setting for the default context.
 * <p></p>
 * A client application can override the storage of managed zoom
 * settings by supplying an alternate definition of this class.
 * </p>
 *
 */
public abstract class ZoomSettingsManager {
    /**
     * Guarded by the class lock through the synchronized static methods.
     */
    private static ZoomSettingsManager sInstance;

    /**
     * Passing null makes the next getInstance create a fresh in-memory manager.
     */
    public static synchronized void setInstance(final ZoomSettingsManager instance) {
        sInstance = instance;
    }

    public static synchronized ZoomSettingsManager getInstance() {
        if (null == sInstance) {
            sInstance = new MapZoomSettingsManager();
        }
        return sInstance;
    }

    /**
     * Get the zoom level, as a percentage, corresponding to the default
     * context - the empty string.
     */
    public int getDefaultZoomLevel() {
        // The default context is the empty string.
        return getContextZoomLevel("");
    }

    /**
     * Get the zoom level, as a percentage, corresponding to the given context string.
     */
    public abstract int getContextZoomLevel(final String context);

    /**
     * Set the given zoom level corresponding to the given context string.
     */
    public abstract void saveZoomSetting(final String context, final int zoomLevel);

    /**
     * By default, stores zoom level values in an in-memory map,
     * keyed by context. If a context has not been set, 100% is returned.
     */
    private static class MapZoomSettingsManager extends ZoomSettingsManager {
        /**
         * Guarded by the instance lock of the synchronized methods.
         */
        private final Map<String,Integer> iZoomSettings;

        MapZoomSettingsManager() {
            iZoomSettings = new HashMap<String,Integer>();
        }

        @Override
        public synchronized int getContextZoomLevel(final String key) {
            if(iZoomSettings.containsKey(key)){
                return iZoomSettings.get(key);
            }
            // Contexts never saved report 100 percent.
            return 100;
        }

        @Override
        public synchronized void saveZoomSetting(final String key, final int zoomLevel) {
            // Overwrites any earlier value. No range check is made, so any int is stored.
            iZoomSettings.put(key, zoomLevel);
        }
    }
}
