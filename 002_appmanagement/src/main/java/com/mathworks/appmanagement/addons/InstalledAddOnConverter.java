/*
 * Converts installed-app metadata into an InstalledAddon record for the add-ons listing. It takes
 * the screenshot, with a bundled thumbnail as fallback, and scales it. It builds parallel arrays
 * of display file names and absolute paths from the app's MATLAB code and .mlapp entries, and
 * reads the display-type label from a resource bundle. If reading the install date or the
 * installation identifier throws IOException, it builds a reduced record without those fields and
 * without canOpenFolder.
 */
package com.mathworks.appmanagement.addons;

import com.mathworks.addons_common.InstalledAddon;
import com.mathworks.addons_common.util.AddonManagerUtils;
import com.mathworks.appmanagement.InstalledAppMetadata;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.util.Log;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;

/**
 * Class to convert an app that is Add-On compatible with the Installed Add-On object
 */
public final class InstalledAddOnConverter {

    /**
     * Classpath resource path for the default thumbnail, loaded through AppJarResource.
     */
    private static final String DEFAULT_IMAGE_PATH =
            "/com/mathworks/appmanagement/resources/images/thumb_addons_app_white_80x60.png";

    /**
     * An IOException while loading is logged, and the blank image from AddonManagerUtils is
     * returned instead.
     */
    private static BufferedImage getFallbackImage() {
        BufferedImage defaultImage;
        // Set the default image as the fallback image;
        try {
            AppJarResource appJarResource = new AppJarResource();
            defaultImage = appJarResource.getImage(DEFAULT_IMAGE_PATH);
        } catch (IOException e) {
            Log.logException(e);
            defaultImage = AddonManagerUtils.BLANK_IMAGE;
        }
        return defaultImage;
    }

    /**
     * Returns two lists of the same length in entry order: index 0 holds names relative to the app
     * root, and index 1 holds absolute paths. For example, entry sub/run.m with install folder
     * /inst gives /sub/run.m and /inst/sub/run.m, and run.m alone gives /run.m.
     */
    private static List<ArrayList<String>> getFileList(InstalledAppMetadata appMetadata, String installFolder) {
        // Create the list
        ArrayList<String> fileNames = new ArrayList<>();
        ArrayList<String> absoluteFilePaths = new ArrayList<>();
        List<ArrayList<String>> fileLists = new ArrayList<>();

        for (String appEntry: appMetadata.getAppEntries()) {
            // Entries that are neither MATLAB code files nor .mlapp files are left out of both
            // lists.
            if (MLFileUtils.isMatlabCodeFile(appEntry) || MLFileUtils.isMlappFile(appEntry)) {
                fileNames.add("/" + FilenameUtils.getPath(appEntry) +
                        FilenameUtils.getName(appEntry));
                String absoluteFilePath = Paths.get(installFolder,
                        FilenameUtils.getPathNoEndSeparator(appEntry),
                        FilenameUtils.getName(appEntry)).toString();
                absoluteFilePaths.add(absoluteFilePath);
            }
        }

        fileLists.add(fileNames);
        fileLists.add(absoluteFilePaths);
        return fileLists;
    }

    public static InstalledAddon convertAppMetadataToInstalledApp(InstalledAppMetadata appMetadata) {
        // Get properties from the installed app
        String pluginType = "app";
        String pluginID = appMetadata.getGuid();
        String addOnVersion = appMetadata.getVersion();
        String addOnName = appMetadata.getName();
        String authorName = appMetadata.getAuthorName();
        String description = appMetadata.getDescription();
        String summary  = appMetadata.getSummary();

        // The fallback thumbnail is loaded on every call, even when the screenshot ends up being
        // used.
        BufferedImage defaultImage = AddonManagerUtils.convertToImageWithFallback(appMetadata.getScreenShot(),
                getFallbackImage());
        // Both builders get the scaled icon.
        BufferedImage addOnIcon = AddonManagerUtils.scaleImage(defaultImage);

        List<ArrayList<String>> fileLists = getFileList(appMetadata, appMetadata.getInstallFolder());
        // Indexes 0 and 1 depend on the order in which getFileList appends its two lists.
        List<String> fileNames = fileLists.get(0);
        List<String> absoluteFilePaths = fileLists.get(1);

        String[] fileName = fileNames.toArray(new String[fileNames.size()]);
        String[] absoluteFilePath = absoluteFilePaths.toArray(new String[absoluteFilePaths.size()]);
        System.arraycopy(absoluteFilePath, 0, absoluteFilePath,0,absoluteFilePath.length);

        // Update display type
        String resourceName = "com.mathworks.appmanagement.resources.RES_Appmanagement";
        // ResourceBundle.getBundle and getString throw MissingResourceException if the bundle or
        // the key is absent; this is not caught here.
        ResourceBundle bundle = ResourceBundle.getBundle(resourceName);
        String displayType = bundle.getString("displaytype.app");

        InstalledAddon installedAddon;
        // The IOException handled below comes from this block, and the date and the identifier are
        // only set when both succeed.
        try {
            Date installedDate = appMetadata.getInstallDate();
            String installationIdentifier = AppManagerUtils.generateInstallationIdentifier(appMetadata);

            // Only this full branch sets canOpenFolder(true), installedDate and
            // installationIdentifier.
            installedAddon = new InstalledAddon.Builder(pluginType, pluginID,
                    addOnName, addOnVersion, authorName)
                    .displayType(displayType)
                    .installedDate(installedDate)
                    .installationIdentifier(installationIdentifier)
                    .image(addOnIcon)
                    .canOpenFolder(true)
                    .isMathWorksSupported(false)
                    .canUninstall(true)
                    .description(description)
                    .summary(summary)
                    .fileName(fileName)
                    .absoluteFilePath(absoluteFilePath)
                    .hasDetailPage(true)
                    .createInstalledAddon();
        }  catch (IOException e) {
            // Fall back to an add-on without install date and installation identifier
            installedAddon = new InstalledAddon.Builder(pluginType, pluginID,
                    addOnName, addOnVersion, authorName)
                    .displayType(displayType)
                    .image(addOnIcon)
                    .isMathWorksSupported(false)
                    .canUninstall(true)
                    .description(description)
                    .summary(summary)
                    .fileName(fileName)
                    .absoluteFilePath(absoluteFilePath)
                    .hasDetailPage(true)
                    .createInstalledAddon();
        }
        return installedAddon;
    }
}
