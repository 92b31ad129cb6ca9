package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlPanel;
import com.mathworks.services.Prefs;

import java.io.File;

/**
 * A BrowserTypeConfig allows for initial configuration of a specific HtmlComponent type implementation.
 * The resource directory is available through {@link #getResourceDirectory()}.
 */
abstract class BrowserTypeConfig {

    /**
     * Assigned during class initialization before the static block below, which reads it. Static
     * initializers run in textual order.
     */
    private static final File RESOURCE_DIRECTORY = determineResourceDirectory();

    static {
        if (RESOURCE_DIRECTORY != null) {
            HtmlPanel.setResourceDirectory(RESOURCE_DIRECTORY);
        }
    }

    /**
     * Perform one-time configuration.
     */
    protected abstract void initialize();

    /**
     * Return true if this MATLAB supports the configuration represented by this object.
     *
     * @return true if the object supports the configuration given by this object
     */
    protected abstract boolean isSupported();

    protected static File getResourceDirectory() {
        return RESOURCE_DIRECTORY;
    }

    /**
     * Returns null when the property directory is unknown, missing or not writable, or when
     * anything throws. HtmlPanel then gets no resource directory.
     */
    private static File determineResourceDirectory() {
        try {
            String appPath = Prefs.getPropertyDirectory();
            if (appPath == null) {
                return null;
            }
            File appDir = new File(appPath);
            if (!appDir.exists() || !appDir.canWrite()) {
                return null;
            }
            File f = new File(appDir, "HtmlPanel");
            if (!f.exists()) {
                f.mkdir();
            }
            return f;
        } catch (final Throwable t) {
            // No resource directory is set on the HtmlPanel then.
            return null;
        }
    }
}
