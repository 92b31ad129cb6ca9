/*
 * Gives non-folder files with the smf extension a localised type name and a manifest icon in the
 * file browser.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class ManifestFileInfoProvider implements FileInfoProvider {
    /**
     * The bundle, type name and icon are loaded once, when the class initialises; a missing key
     * throws MissingResourceException at that point.
     */
    private static final ResourceBundle RESOURCES = XMLMessageSystem.getBundle("MATLAB:dependency:readwrite");
    private static final String TYPE = RESOURCES.getString("SMFFileType");
    private static final ImageIcon ICON = new ImageIcon(ManifestFileInfoProvider.class.getResource("resources/manifest.gif"));

    public boolean isApplicable(FileSystemEntry file) {
        // A folder named with .smf is excluded, and the extension list holds only "smf".
        return !file.isFolder() && file.getLocation().checkExtension(new String[]{"smf"});
    }

    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations cache) {
        decorators.set(CoreFileDecoration.TYPE_NAME, TYPE);
        decorators.set(CoreFileDecoration.ICON, ICON);
    }
}
