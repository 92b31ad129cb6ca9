package com.mathworks.appmanagement;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * What an app file says of its app: its name and unique id, the entry point that runs it, its
 * description, icon and screenshot. An installed app keeps it in {@value #METADATA_FILE} in its
 * folder, with the icon and screenshot files that it names beside it.
 */
public class AppMetadata {
    static final String METADATA_FILE = "appmetadata.properties";

    private final Properties fProperties;
    private final File fFolder;

    /** The metadata of the app in the folder, read from its metadata file. */
    public AppMetadata(final File folder) throws IOException {
        fFolder = folder;
        fProperties = new Properties();
        try (InputStream in = new java.io.FileInputStream(new File(folder, METADATA_FILE))) {
            fProperties.load(in);
        }
    }

    protected String get(final String key) {
        return fProperties.getProperty(key, "");
    }

    File getFolder() {
        return fFolder;
    }

    public String getGuid() {
        return get("guid");
    }

    public String getName() {
        return get("name");
    }

    /** The file that runs the app, relative to its code folder. */
    public String getEntryPoint() {
        return get("entrypoint");
    }

    public String getDescription() {
        return get("description");
    }

    /** The files of the app, relative to its code folder, as the list "entries" gives them (comma separated). */
    public List<String> getAppEntries() {
        final List<String> entries = new ArrayList<>();
        for (String entry : get("entries").split(",")) {
            if (!entry.trim().isEmpty()) {
                entries.add(entry.trim());
            }
        }
        return Collections.unmodifiableList(entries);
    }

    /** The app's icon, at its own size (an empty 24 x 24 image when the app has none). */
    public Icon getIcon() {
        return getScaledIcon(1);
    }

    /** The app's icon, scaled by factor (2 for high-resolution screens). */
    public Icon getScaledIcon(final int factor) {
        final ImageIcon icon = readImage("icon");
        final int size = 24 * factor;
        if (icon == null) {
            return new ImageIcon(new java.awt.image.BufferedImage(size, size,
                    java.awt.image.BufferedImage.TYPE_INT_ARGB));
        }
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /** The app's screenshot; an icon of no size when the app has none. */
    public ImageIcon getScreenShot() {
        final ImageIcon screenshot = readImage("screenshot");
        return screenshot == null ? new ImageIcon() : screenshot;
    }

    private ImageIcon readImage(final String key) {
        final String name = get(key);
        if (name.isEmpty() || !new File(fFolder, name).isFile()) {
            return null;
        }
        return new ImageIcon(new File(fFolder, name).getPath());
    }
}
