package com.mathworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

/*
 * Stand-in for the host library class com.mathworks.util.FileUtils (not in any part).
 * Called members only. The preference folder is the system property "prefdir" when set, else
 * ".program-prefs" in the user's home; it is created on first use.
 */
public class FileUtils {

    /**
     * Tells the host's file system watchers (its file browser, the editor) that the file was written;
     * no such watcher runs without the host, so none is told.
     */
    public static void notifyFileSystemOfFileChange(File file, boolean existed) {
    }

    public static File getPreferencesDirectory() {
        String dir = System.getProperty("prefdir");
        File folder = dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".program-prefs");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /** The pathname as the file system names it (part 008's file utilities do the work). */
    public static String normalizePathname(String pathname) {
        return com.mathworks.cfbutils.FileUtils.normalizePathname(pathname);
    }

    /** Whether the two files are the same file of the system (part 008's file utilities do the work). */
    public static boolean areFilesTheSame(File file1, File file2) {
        return com.mathworks.cfbutils.FileUtils.areFilesTheSame(file1, file2);
    }

    /** A path with this platform's separator in place of either kind of slash. */
    public static String toJavaPath(String path) {
        if (path == null) {
            return null;
        }
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** A path with '/' as separator, the form engine commands take. */
    public static String fromJavaPath(String path) {
        return path == null ? null : path.replace(File.separatorChar, '/');
    }

    public static String absolutePathname(String path) {
        return path == null ? null : new File(path).getAbsolutePath();
    }

    public static File absoluteFile(File file) {
        return file.getAbsoluteFile();
    }

    /** Whether the path names an HTML file (by its extension, case ignored). */
    public static boolean isHtmlFile(String path) {
        String lower = path.toLowerCase(java.util.Locale.ENGLISH);
        return lower.endsWith(".html") || lower.endsWith(".htm");
    }

    public static boolean isCFile(String path) {
        return path != null && (path.endsWith(".c") || path.endsWith(".h"));
    }

    public static String truncatePathname(String path) {
        return truncatePathname(path, 40);
    }

    public static String truncatePathname(String path, int maxLength) {
        return truncatePathname(path, maxLength, 0);
    }

    /**
     * A path no longer than maxLength: its start is replaced by "..." so that the end, with the file
     * name, stays (minLeft characters of the start are kept).
     */
    public static String truncatePathname(String path, int maxLength, int minLeft) {
        if (path == null || path.length() <= maxLength || maxLength < 4) {
            return path;
        }
        int keepLeft = Math.min(minLeft, maxLength - 4);
        int keepRight = maxLength - 3 - keepLeft;
        return path.substring(0, keepLeft) + "..." + path.substring(path.length() - keepRight);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * The file of the user's language beside the named one (name_xx.ext), if there is one, else
     * the named file.
     */
    public static String getLocalizedFilename(String path) {
        int dot = path.lastIndexOf('.');
        String language = java.util.Locale.getDefault().getLanguage();
        if (dot > 0 && !language.equals("en")) {
            String localized = path.substring(0, dot) + "_" + language + path.substring(dot);
            if (new File(localized).exists()) {
                return localized;
            }
        }
        return path;
    }

    /** The contents of a file, or null when it cannot be read. */
    public static String getFileContents(String path) {
        try {
            return getFileContents(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFileContents(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                in.transferTo(out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Copies what is left of in to out; closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /** Writes what is left of in to the file, replacing it; closes in. */
    public static void copyStreamToFile(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            in.transferTo(out);
        } finally {
            in.close();
        }
    }

    /** True for a folder that the Mac shows as one file (an application or other package). */
    public static boolean isANativeMacPackage(File file) {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.startsWith("mac") && file.isDirectory()
            && (file.getName().endsWith(".app") || new File(file, "Contents/Info.plist").exists());
    }

    /** True for the name of an Ada body file (".adb"). */
    public static boolean isAdbFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".adb");
    }

    /** True for the name of an Ada spec file (".ads"). */
    public static boolean isAdsFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".ads");
    }

    /**
     * True when the extension (without its dot) is one of the given extensions; case-insensitive
     * where file names are (Windows, macOS).
     */
    public static boolean isMatchingExtension(String extension, java.util.List<String> extensions) {
        if (extension == null || extensions == null) {
            return false;
        }
        boolean ignoreCase = PlatformInfo.isWindows() || PlatformInfo.isMacintosh();
        for (String e : extensions) {
            if (ignoreCase ? extension.equalsIgnoreCase(e) : extension.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /** True for the name of a C header file (".h"). */
    public static boolean isHFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".h");
    }

    /**
     * The files of a list of paths joined by the path separator; with existingOnly, only those
     * that exist.
     */
    public static java.util.List readFileList(String list, boolean existingOnly) {
        java.util.List<File> files = new java.util.ArrayList<File>();
        if (list == null) {
            return files;
        }
        for (String path : list.split(java.util.regex.Pattern.quote(File.pathSeparator))) {
            if (path.trim().length() > 0) {
                File file = new File(path.trim());
                if (!existingOnly || file.exists()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /** The paths of the files joined by the path separator, as readFileList reads them. */
    public static String writeFileList(java.util.List<File> files) {
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            if (sb.length() > 0) {
                sb.append(File.pathSeparator);
            }
            sb.append(file.getPath());
        }
        return sb.toString();
    }

    /** True for the name of an M file (extension ".m"). */
    public static boolean isMFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".m");
    }

    /** path resolved against the folder base (path itself when absolute). */
    public static String resolveRelativePath(String base, String path) {
        java.io.File file = new java.io.File(path);
        return file.isAbsolute() ? file.getPath() : new java.io.File(base, path).getPath();
    }

    /** A new, empty folder under the system temporary folder; deleted when the JVM exits if asked. */
    public static File createUniqueTempDir(boolean deleteOnExit) {
        try {
            return createUniqueTempDir("tmp", deleteOnExit);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** As above, the folder's name starting with prefix. */
    public static File createUniqueTempDir(String prefix, boolean deleteOnExit) throws IOException {
        File dir = java.nio.file.Files.createTempDirectory(prefix).toFile();
        if (deleteOnExit) {
            dir.deleteOnExit();
        }
        return dir;
    }
}
