/*
 * Chooses a small icon for a file or folder by trying, in order, MATLAB file-type icons picked by
 * name, native platform icons, and generic data, document or folder icons. The static block fills
 * FILE_TYPE_ICONS, indexed by the int constants. Native icons are cached in two places:
 * fileIconLookupTable, keyed by upper-cased extension for non-directories, and SYSTEM_IMAGE_LIST,
 * keyed by the Windows native icon index and capped at 1024 entries. macOS folder icons come from
 * JFileChooser on the event dispatch thread, and the generic folder icon is kept in macFolderIcon
 * for reuse.
 */
package com.mathworks.fileutils;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FilenameUtils;

public final class MLFileIconUtils {

    private MLFileIconUtils() {}

    /**
     * True when the user.name property is "batserve"; getNativeFileIcon then skips native icons
     * altogether.
     */
    private static final boolean IS_BATSERVE = "batserve".equals(System.getProperties().getProperty("user.name"));
    /**
     * Length 13 covers the constants FOLDER_PIC (0) to MATLAB_PROJECT (12).
     */
    private static final ImageIcon[] FILE_TYPE_ICONS = new ImageIcon[13];
    /**
     * Maps an upper-cased extension such as "DOCX" to its scaled native icon; written only by
     * cacheIcon, read only for non-directories.
     */
    private static final Map<String, Icon> fileIconLookupTable = new ConcurrentHashMap<>();

    // Extensions whose icons are never cached
    private static final List<String> doNotCacheIconForExtension =  Arrays.asList("exe", "lnk");

    /**
     * Used only for directories: a folder ending in ".app" gets its own JFileChooser icon instead
     * of the shared generic folder icon.
     */
    private static final List<String> doNotCacheIconForExtensionOnMac = Arrays.asList("app");

    private static final int FOLDER_PIC = 0;
    private static final int M_PIC = 1;
    private static final int MAT_PIC = 2;
    private static final int P_PIC = 3;
    private static final int MDL_PIC = 4;
    private static final int RTW_PIC = 5;
    private static final int HTML_PIC = 6;
    private static final int MEX_PIC = 7;
    private static final int PDF_PIC = 8;
    private static final int DATA_PIC = 9;
    private static final int DOC_PIC = 10;
    private static final int MATLAB_PIC = 11;
    private static final int MATLAB_PROJECT = 12;

    static {
        FILE_TYPE_ICONS[FOLDER_PIC] = FolderIcon.CLOSED.getIcon();
        FILE_TYPE_ICONS[M_PIC] = FileTypeIcon.M.getIcon();
        FILE_TYPE_ICONS[MAT_PIC] = FileTypeIcon.MAT.getIcon();
        FILE_TYPE_ICONS[P_PIC] = FileTypeIcon.P.getIcon();
        FILE_TYPE_ICONS[MDL_PIC] = FileTypeIcon.MDL.getIcon();
        // RTW_PIC reuses the MDL icon.
        FILE_TYPE_ICONS[RTW_PIC] = FileTypeIcon.MDL.getIcon();
        FILE_TYPE_ICONS[HTML_PIC] = FileTypeIcon.HTML.getIcon();
        FILE_TYPE_ICONS[MEX_PIC] = FileTypeIcon.GENERIC.getIcon();
        FILE_TYPE_ICONS[PDF_PIC] = FileTypeIcon.PDF.getIcon();
        FILE_TYPE_ICONS[DATA_PIC] = FileTypeIcon.DATA.getIcon();
        FILE_TYPE_ICONS[DOC_PIC] = FileTypeIcon.DOCUMENT.getIcon();
        FILE_TYPE_ICONS[MATLAB_PIC] = FileTypeIcon.FIG.getIcon();
        FILE_TYPE_ICONS[MATLAB_PROJECT] = FileTypeIcon.MATLAB_PROJECT.getIcon();
    }

    /**
     * Set whenever a generic directory icon is fetched through JFileChooser on macOS; later
     * non-.app directories reuse it, scaled, without touching the file chooser.
     */
    private static Icon macFolderIcon;

    /**
     * Get the appropriate icon for the given file.
     * @param file the File to check
     * @param isDirectory is it a folder icon we want?
     * @deprecated
     * @return an icon
     */
    @Deprecated
    public static Icon getFileIcon(final File file, final boolean isDirectory) {
        // On X Windows, directories get the generic folder icon and skip the native lookups.
        if (isDirectory && PlatformInfo.isXWindows()) {
            return getGenericFolderIcon();
        }

        Icon icon = null;
        String fileName = file.getName();

        // Only files are checked against MATLAB types; directories go straight to the native
        // lookup.
        if (!isDirectory) {
            icon = getMatlabFileIcon(fileName);
        }

        if (icon == null) {
            icon = getNativeFileIcon(file, isDirectory);
        }

        // If the native lookup is skipped or fails, this step still picks a generic folder, data
        // or document icon.
        if (icon == null) {
            icon = getNonMatlabFileIcon(fileName, isDirectory);
        }

        return icon;
    }

    private static Icon getGenericFolderIcon() {
        return FILE_TYPE_ICONS[FOLDER_PIC];
    }

    private static Icon getMatlabFileIcon(String filename) {
        Icon icon = null;

        // The first match wins, so the order matters; for example "model.rtw" fails every earlier
        // test and gets the MDL icon through RTW_PIC. PDFs get an icon here only on X Windows.
        if (MLFileUtils.isMatlabCodeFile(filename) || MLFileUtils.isReportGenFile(filename)) {
            icon = FILE_TYPE_ICONS[M_PIC];
        } else if (MLFileUtils.isMatFile(filename)) {
            icon = FILE_TYPE_ICONS[MAT_PIC];
        } else if (MLFileUtils.isPFile(filename)) {
            icon = FILE_TYPE_ICONS[P_PIC];
        } else if (MLFileUtils.isMdlFile(filename)) {
            icon = FILE_TYPE_ICONS[MDL_PIC];
        } else if (isRealtimeMatlabFile(filename)) {
            icon = FILE_TYPE_ICONS[RTW_PIC];
        } else if (MLFileUtils.isFigFile(filename)) {
            icon = FILE_TYPE_ICONS[MATLAB_PIC];
        } else if (MLFileUtils.isMexFile(filename)) {
            icon = FILE_TYPE_ICONS[MEX_PIC];
        } else if (FileUtils.isHtmlFile(filename)) {
            icon = FILE_TYPE_ICONS[HTML_PIC];
        } else if (PlatformInfo.isXWindows() && FileUtils.isPdfFile(filename)) {
            icon = FILE_TYPE_ICONS[PDF_PIC];
        }

        return icon;
    }

    @Deprecated
    public static Icon getWindowsOpenIcon(final File file) {
        // Asks for the open-state directory icon; the result is neither scaled nor cached by
        // extension.
        return getFastNativeIcon(file, true, true);
    }

    /**
     * Synchronized, so the lookup and insertion on SYSTEM_IMAGE_LIST happen for one caller at a
     * time; returns null when no native icon is available.
     */
    private static synchronized Icon getFastNativeIcon(final File file, final boolean isDirectory, final boolean isOpen) {
        final String path = NativeCfb.getNormalizedWindowsPath(file);
        final long iconIndex = NativeCfb.getFileIconIndex(path, isDirectory, isOpen);

        // An index of 0 or less is treated as no icon.
        if (iconIndex > 0) {
            if (SYSTEM_IMAGE_LIST.get(iconIndex) != null) {
                return SYSTEM_IMAGE_LIST.get(iconIndex);
            }
            // 256 ints hold 16 × 16 ARGB pixels, copied row by row with a scan size of 16.
            final int[] iconRGB = new int[256];
            if (NativeCfb.getFileIcon(path, isDirectory, isOpen, iconRGB)) {
                final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(
                 0, 0, 16, 16,
                 iconRGB, 0, 16);

                Icon retIcon = new ImageIcon(image);
                if (isOpen) {
                    // Open-state icons are offset by (0, 1).
                    retIcon = IconUtils.move(retIcon, 0, 1);
                }
                // We're just putting an upper limit so that if some folder icon keep changing on every access
                // We don't run into out of memory issues.
                if (SYSTEM_IMAGE_LIST.size() < 1024) {
                    SYSTEM_IMAGE_LIST.put(iconIndex, retIcon);
                }
                return retIcon;
            }
        }
        return null;
    }

    /**
     * Holds unscaled icons; getNativeFileIcon scales them after getFastNativeIcon returns.
     */
    private static final Map < Long, Icon > SYSTEM_IMAGE_LIST = Collections.synchronizedMap(new HashMap < Long, Icon > ());

    private static Icon getNativeFileIcon(final File file, final boolean isDirectory) {
        // Returning null here sends getFileIcon on to the generic icons: on Linux, for the
        // batserve user, or when the DocumentsNoNativeIcons pref is set.
        if (PlatformInfo.isLinux() || IS_BATSERVE || Prefs.getBooleanPref("DocumentsNoNativeIcons")) {
            return null;
        }

        Icon icon = null;
        // "Report.docx" gives "DOCX"; a name without an extension gives "", which is never looked
        // up in the cache.
        String fileExtension = FilenameUtils.getExtension(file.getName()).toUpperCase(Locale.getDefault());

        if (!isDirectory && fileIconLookupTable.containsKey(fileExtension) && !fileExtension.isEmpty()) {
            icon = fileIconLookupTable.get(fileExtension);
        }


        // On Windows the fast native icon is tried first; if it is null, nothing is scaled or
        // cached and the existence-checked path below runs.
        if (icon == null && PlatformInfo.isWindows()) {
             icon = getFastNativeIcon(file, isDirectory, false);
             icon = getScaledIcon(icon);
             cacheIcon(isDirectory, icon, fileExtension);
        }


        // macOS directories reuse the stored folder icon once it exists, except for .app folders.
        if (icon == null && PlatformInfo.isMacintosh()) {
            if (isDirectory  && !inDoNotCacheIconForExtensionList_Mac(fileExtension)) {
                if (macFolderIcon != null) {
                    icon = getScaledIcon(macFolderIcon);
                }
            }
        }

        try {
            // Only paths that NativeCfb reports as existing reach the file chooser or the system
            // view.
            if ((icon == null) && NativeCfb.fileExists(file.getPath())) {
                if (PlatformInfo.isMacintosh()) {
                    // Carries the icon out of the Runnable, which may run on another thread.
                    final AtomicReference<Icon> nativeIcon = new AtomicReference<>(null);

                    Runnable getIconFromFileChooser = new Runnable() {

                        @Override
                        public void run() {
                            if (isDirectory && (!inDoNotCacheIconForExtensionList_Mac(fileExtension))) {
                                try {
                                    // Get a generic folder icon from a temporary directory using JFileChooser
                                    final Path tmpDir = Files.createTempDirectory("temp");
                                    macFolderIcon = new JFileChooser().getIcon(tmpDir.toFile());
                                    Files.delete(tmpDir);
                                } catch (IOException e) {
                                    Log.logException(e);
                                }
                                nativeIcon.set(macFolderIcon);
                            } else {
                                nativeIcon.set(new JFileChooser().getIcon(file));
                            }
                        }
                    };
                    // JFileChooser work runs on the event dispatch thread. invokeAndWait may not
                    // be called from that thread, so the Runnable runs directly there; otherwise
                    // the caller blocks until it is done, and interruption or failure lands in the
                    // catch below.
                    if (SwingUtilities.isEventDispatchThread()) {
                        getIconFromFileChooser.run();
                    } else {
                        SwingUtilities.invokeAndWait(getIconFromFileChooser);
                    }

                    icon = getScaledIcon(nativeIcon.get());
                    cacheIcon(isDirectory, icon, fileExtension);
                } else if (shouldUseDefaultIconForHighResolution()){
                    // For Windows use the non matlab file icon instead of native icons in High Resolutions
                    icon = getNonMatlabFileIcon(file.getName(), isDirectory);
                    // Caching by extension means later files with the same extension take the
                    // generic icon straight from the table.
                    cacheIcon(isDirectory, icon, fileExtension);
                }
                else {
                    // Reached on Windows at 96 DPI or less when the fast native icon was null, and
                    // on other platforms that are neither Linux nor macOS.
                    icon = FileSystemView.getFileSystemView().getSystemIcon(file);
                    icon = getScaledIcon(icon);
                    cacheIcon(isDirectory, icon, fileExtension);
                }
            }
        } catch (Exception e) {
            // Ignored; the caller falls back to a generic icon
        }

        return icon;
    }

    private static boolean shouldUseDefaultIconForHighResolution() {
        // 96 DPI is the Windows 100% scale, so a 120 DPI (125%) display uses generic icons.
        return PlatformInfo.isWindows() && Toolkit.getDefaultToolkit().getScreenResolution() > 96;
    }

    private static boolean inDoNotCacheIconForExtensionList(String fileExtension) {
        // Lower-casing lets the upper-cased keys such as "EXE" match the list.
        return doNotCacheIconForExtension.contains(fileExtension.toLowerCase());
    }

    private static boolean inDoNotCacheIconForExtensionList_Mac(String fileExtension) {
        return doNotCacheIconForExtensionOnMac.contains(fileExtension.toLowerCase());
    }

    private static void cacheIcon(boolean isDirectory, Icon icon, String iconKey) {
        // Null icons, directories and exe/lnk files are never stored; exe and lnk files are left
        // out so each file's own icon is looked up.
        if ((icon != null) && !isDirectory && !inDoNotCacheIconForExtensionList(iconKey)) {
            fileIconLookupTable.put(iconKey, icon);
        }
    }
    /**
     * Null passes through unchanged, so callers can chain it after lookups that may fail.
     */
    private static Icon getScaledIcon(Icon icon) {
        Icon scaledIcon = icon;
        if (scaledIcon != null) {
            scaledIcon = com.mathworks.util.IconUtils.scaleForDPI(scaledIcon);
        }
        return scaledIcon;
    }

    private static Icon getNonMatlabFileIcon(String filename, boolean isDirectory) {
        if (isDirectory) {
            return getGenericFolderIcon();
        }
        List<String> values =
            Arrays.asList("gif", "cur", "hdf", "ico", "jpg", "jpeg", "mat", "avi", "png", "au", "snd", "wav", "csv", "xls",
                          "xlsx", "wk1", "tif", "tiff", "dat", "dlm", "tab", "bmp", "pcx");
        // The name is lower-cased before matching, so "photo.JPG" gets the data icon; any other
        // name, including one without an extension, gets the document icon.
        if (FilenameUtils.isExtension(filename.toLowerCase(Locale.getDefault()), values)) {
            return FILE_TYPE_ICONS[DATA_PIC];
        } else {
            return FILE_TYPE_ICONS[DOC_PIC];
        }
    }

    private static boolean isRealtimeMatlabFile(final String filename) {
            // Compares against four real-time code extensions after lower-casing in the default
            // locale.
            return (filename.toLowerCase(Locale.getDefault()).endsWith(".rtw"))
                || (filename.toLowerCase(Locale.getDefault()).endsWith(".tmf"))
                || (filename.toLowerCase(Locale.getDefault()).endsWith(".tlc"))
                || (filename.toLowerCase(Locale.getDefault()).endsWith(".cgt"));
    }
}
