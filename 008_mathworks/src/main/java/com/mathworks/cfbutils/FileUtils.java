package com.mathworks.cfbutils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;

/**
 * Provides utilities when working with files.
 */
public final class FileUtils {

    /**
     * Path strings are split on this separator. On Windows it is "\", so "/" inside a path is not
     * treated as a separator by the truncation helpers.
     */
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    private FileUtils() {}


    /**
     * Input is made absolute first, so absolutePathname always receives an absolute path from
     * here.
     */
    private static File absoluteFile(final File input) {
        return new File(absolutePathname(input.getAbsolutePath()));
    }

    private static String absolutePathname(@NotNull final String input) {
        File original = new File(input);
        if (isWindows()) {
            String normalizedPath = FilenameUtils.normalize(input);
            // FilenameUtils.normalize returns null when ".." climbs above the root, e.g.
            // "C:\..\x". The input is then returned unchanged.
            if (normalizedPath == null) {
                return input;
            }
            String normalizedPathAbsolute = new File(normalizedPath).getAbsolutePath();
            String normalizedPathAbsoluteFromOriginal = normalizedPathAbsolute;
            // The canonical path resolves links and the on-disk case of each name. If
            // canonicalizing fails, the normalized absolute path is used instead.
            try {
                normalizedPathAbsoluteFromOriginal = original.getCanonicalPath();
            } catch (IOException ignored) {/*nothing to do*/}
            /*
             * Prefer the canonical form when it only differs from the normalized path by case.
             */
            if (normalizedPathAbsolute.equalsIgnoreCase(normalizedPathAbsoluteFromOriginal)) {
                return normalizedPathAbsoluteFromOriginal;
            } else {
                return normalizedPathAbsolute;
            }
        } else {
            String normalizedPath = FilenameUtils.normalize(input);
            // A normalized path that does not exist yet is returned as is, since there is nothing
            // on disk to resolve.
            if (normalizedPath != null && !new File(normalizedPath).exists()) {
                return normalizedPath;
            }
            // Only relative inputs are passed to NativeCfb.toAbsolutePath. A null or empty result
            // falls through to the normalized path.
            if (! original.isAbsolute()) {
                final String absolutePath = NativeCfb.toAbsolutePath(input);
                if (absolutePath != null && !absolutePath.isEmpty()) {
                    return absolutePath;
                }
            }
            // normalize yields null for paths like "/../x", and the raw input is kept in that
            // case.
            return normalizedPath != null ? normalizedPath : input;
        }
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * This will take the given filename/pathname and normalize it.
     * Names that are already normalized in the actual file system will not be changed. Note that on a Mac
     * OS/X case sensitive file system this will not do a case insensitive comparison, on Windows it will.
     * <p>Note that this may or may not involve a file system lookup.</p>
     *
     * @param pathname the given  filename/pathname in the file system.
     * @return the normalized pathname
     */
    public static String normalizePathname(final String pathname) {
        final File original = new File(pathname);
        // Only absolute paths are accepted, so normalization never depends on the working
        // directory.
        if (! original.isAbsolute()) {
            throw new IllegalArgumentException("Path passed in must be absolute: " + pathname);
        }
        return absolutePathname(pathname);
    }

    /**
     * Uses the VM's default locale and returns a full path representing the file name for a potentially localized file.
     * <p>
     * If a localized file can be found for the VM, then that is what is returned, otherwise the file name of the
     * supplied file name as-is is returned.
     *
     * @param fileNameAsIfInEnglishLocale The absolute path of the file name as it would be named in the en_US locale.
     * @return The absolute path of the file name as if it were named in the VM's locale
     */
    public static String getLocalizedFilename(final String fileNameAsIfInEnglishLocale) {
        return getLocalizedFilename(fileNameAsIfInEnglishLocale, Locale.getDefault());
    }

    /**
     * Returns a full path representing the localized file name, provided the containing directory and the file name,
     * for the VM's default locale.
     * 
     * @param parentdirectory The containing directory
     * @param relativepath The directory-relative path.
     * @return The absolute path of the file name as it would be named in the VM's locale.
     */
    public static String getLocalizedFilename(final String parentdirectory, final String relativepath) {
        return getLocalizedFilename(parentdirectory, relativepath, Locale.getDefault());
    }    
    
    /**
     * Returns a full path representing the localized file name for the specified Locale.
     *
     * @param fileNameAsIfInEnglishLocale The absolute path of the file name as it would be named in the en_US locale.
     * @param locale The locale to look up
     * @return The absolute path of the file name as if it were named in the specified locale
     */
    public static String getLocalizedFilename(final String fileNameAsIfInEnglishLocale, final Locale locale) {
        Validate.notEmpty(fileNameAsIfInEnglishLocale, "'filename' cannot be null or empty");
        File file = new File(fileNameAsIfInEnglishLocale);
        // getParent() is null for a bare name such as "a.txt", which then fails the
        // parentdirectory check.
        return getLocalizedFilename(file.getParent(),file.getName(),locale);
    }
    
    /**
     * Returns a full path representing the localized file name, provided the containing directory, the file name, and the locale.
     * 
     * @param parentdirectory The containing directory
     * @param relativepath The directory-relative path.
     * @param locale The locale to look up
     * @return The absolute path of the file name as if it were named in the specified locale, 
     * or otherwise a full path to the filename in the containing directory if the localized name could not be found. 
     */
    public static String getLocalizedFilename(final String parentdirectory, final String relativepath, final Locale locale) {
        Validate.notEmpty(parentdirectory, "'parentdirectory' cannot be null or empty");
        Validate.notEmpty(relativepath, "'relativepath' cannot be null or empty");
        Validate.notNull(locale, "'locale' cannot be null");
        String result = null;
        // Lookup order is the full locale subfolder, then the language subfolder, then the
        // directory itself. E.g. "/doc", "help.html", ja_JP tries "/doc/ja_JP/help.html", then
        // "/doc/ja/help.html", and finally returns "/doc/help.html". Localized hits are returned
        // as built from parentdirectory; only the fallback is made absolute.
        result = tryLocalizedFilename(parentdirectory,relativepath,locale.toString());
        if ( result != null ) {
            return result;
        }
        result = tryLocalizedFilename (parentdirectory,relativepath,locale.getLanguage());
        if ( result != null ) {
            return result;
        }
        final File file = new File(new File(parentdirectory), relativepath);
        return file.getAbsolutePath();
    }
    
    private static String tryLocalizedFilename (final String parentDirectory, final String fileName, final String locale) {
        final File candidate = new File(new File(parentDirectory, locale),fileName);
        return candidate.exists() ? candidate.getPath() : null;
    }

    private static String sPreferenceDirectory = null;

    /**
     * Get the preferences directory
     * @return the location of the preferences directory
     */
    public static String getPreferencesDirectory() {
        return sPreferenceDirectory;
    }

    /**
     * Initialises in once-only fashion the home location for CFB preferences.
     * @param dir  the location of the preferences directory
     */
    public static void setPreferencesDirectory(final String dir)  {
        // Set-once: a second call throws, even with the same value. Passing null leaves the
        // directory unset, so a later call still succeeds.
        if (sPreferenceDirectory != null) {
            throw new IllegalStateException("Preferences Directory Location has already been set.");
        }
        sPreferenceDirectory = dir;
    }

    /**
     * @param filename a filename with or without path information.
     * @return true if the given filename is an HTML file otherwise false
     */
    public static boolean isHtmlFile(final String filename) {
        return isFileExtension(filename, "html", "htm");
    }

    /**
     * @param filename a filename with or without path information.
     * @return true if the given filename has a .c suffix, false otherwise.
     */
    public static boolean isCFile(final String filename) {
        // IOCase.SYSTEM ignores case only on Windows, so "x.C" counts as a C file there and not
        // elsewhere.
        return IOCase.SYSTEM.checkEndsWith(filename, ".c");
    }
    /**
     * @param filename a filename with or without path information.
     * @return true if the given filename is a pdf file otherwise false
     */
     public static boolean isPdfFile(final String filename) {
        return isFileExtension(filename, "pdf");
    }

    private static boolean isFileExtension(final String filename, final String... extensions) {
        // The name is lower-cased before matching, so "A.HTM" matches "htm". Extensions must
        // therefore be given in lower case.
        return FilenameUtils.isExtension(filename.toLowerCase(Locale.getDefault()), extensions);
    }


    /**
     * @param path a path on the file system
     * @param filesFlag   flag to include a file as part of the list
     * @param dirsFlag    flag to include a directory as part of the list
     * @param recurseFlag flag to recurse directories when looking for listings
     * @param fullPaths   flag to instruct method to return full paths or just the current filename
     * @return String[] an array of strings with each listing.
     */
    public static String[] listFolderContents(final String path, boolean filesFlag, boolean dirsFlag, final boolean recurseFlag, boolean fullPaths) {
        // Entries are relative to path and include subfolder segments when recursing. fullPaths
        // prepends path and a separator, e.g. "/a" and "b/c.txt" give "/a/b/c.txt".
        List<String> listing = listFolderContentsToVector(path, null, filesFlag, dirsFlag, recurseFlag);
        String[] result = new String[listing.size()];
        for (int listingIdx = 0; listingIdx < listing.size(); listingIdx++) {
            String file = listing.get(listingIdx);
            if (fullPaths) {
                file = path + File.separator + file;
            }
            result[listingIdx] = file;
        }
        return result;
    }

    /**
     * Lists the contents of the given directory, descending into subfolders when recurseFlag is true.
     *
     * @param directory   directory
     * @param prefix      prefix for recursion
     * @param filesFlag   flag to include a file as part of the list
     * @param dirsFlag    flag to include a directory as part of the list
     * @param recurseFlag flag to recurse directories when looking for listings
     * @return List a list of strings with each listing.
     */
    private static List<String> listFolderContentsToVector(final String directory, final String prefix, boolean filesFlag, boolean dirsFlag, final boolean recurseFlag) {
        final File sdir;
        if (prefix != null) {
            sdir = new File(directory, prefix);
        } else {
            sdir = new File(directory);
        }

        // list() returns null when sdir is not a readable directory, and that yields an empty
        // result rather than an error.
        final String[] listing = sdir.list();
        final List<String> result = new Vector<String>();
        if (listing != null) {
            for (final String s1 : listing) {
                final boolean isDir;
                if (prefix != null) {
                    isDir = new File(new File(directory, prefix), s1).isDirectory();
                } else {
                    isDir = new File(new File(directory), s1).isDirectory();
                }
                // Inclusion and recursion are independent. With dirsFlag false and recurseFlag
                // true, subfolders are not listed, but their files still are.
                if ((!isDir && filesFlag) || (isDir && dirsFlag)) {
                    if (prefix == null) {
                        result.add(s1);
                    } else {
                        // Entries stay relative to the top directory, e.g. prefix "b" and entry
                        // "c.txt" give "b/c.txt" on Unix.
                        result.add(prefix + File.separator + s1);
                    }
                }
                if (isDir && recurseFlag) {
                    final String newPrefix;
                    if (prefix == null) {
                        newPrefix = s1;
                    } else {
                        newPrefix = prefix + File.separator + s1;
                    }
                    for (final String s2 : listFolderContentsToVector(directory, newPrefix, filesFlag, dirsFlag, true)) {
                        result.add(s2);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Truncate a path using the default truncation behavior {@link #truncatePathname(String, int, int)}.
     * @param fileName a name to reformat
     * @return the truncated filename
     */
    public static String truncatePathname(final String fileName) {
        // Uses the default limit of 32 characters with TRUNCATE_KEEPING_PREFIX.
        return truncatePathname(fileName, DEFAULT_TRUNCATE_LENGTH);
    }


    /**
     * Truncate a path using the default truncation behavior {@link #truncatePathname(String, int, int)}.
     * @param fileName name to be truncated
     * @param newLength new length of string
     * @return the truncated filename
     */
    public static String truncatePathname(final String fileName, final int newLength) {
        return truncatePathname(fileName, newLength, TRUNCATE_KEEPING_PREFIX);
    }

    /**
     * Only these two modes are public. Any unrecognised value, including 0, uses the keep-prefix
     * behaviour.
     */
    public static final int TRUNCATE_KEEPING_PREFIX = 0;
    private static final int TRUNCATE_FRONT = 1;
    private static final int TRUNCATE_END = 2;
    private static final int TRUNCATE_ALL_EXCEPT_FILENAME = 3;
    public static final int TRUNCATE_KEEPING_PREFIX_AND_SUFFIX = 4;

    private static final String ELLIPSIS = "...";
    private static final int DEFAULT_TRUNCATE_LENGTH = 32;


    /**
     * Truncate a filename using the given truncation behavior.
     *
     * @param fileName   name to be truncated
     * @param newLength  new length of string
     * @param truncation defines how the name should be truncated. May be one of:
     *                   <pre>
     *                   TRUNCATE_KEEPING_PREFIX - Truncate keeping the first characters of the string, but only the first directory name followed by the filename
     *                   TRUNCATE_FRONT - Truncate from the front of the string
     *                   TRUNCATE_END - Truncate from the end of the string
     *                   TRUNCATE_ALL_EXCEPT_FILENAME - Truncate everything except the file name
     *                   TRUNCATE_KEEPING_PREFIX_AND_SUFFIX - Truncate keeping the start of the string and the filename.
     *                   </pre>
     * @return the truncated filename
     */
    public static String truncatePathname(final String fileName, final int newLength, final int truncation) {
        // Limits below 4 are raised to 4, so at least one character remains beside the
        // three-character ellipsis.
        int maxLength = newLength < 4 ? 4 : newLength;
        // Other modes return null, empty or already-fitting names unchanged.
        // TRUNCATE_ALL_EXCEPT_FILENAME always rewrites, even short names.
        if (truncation != TRUNCATE_ALL_EXCEPT_FILENAME) {
            if (fileName == null || fileName.isEmpty() || fileName.length() <= maxLength) {
                return fileName;    // nothing to do.
            }
        }
        final String result;
        switch (truncation) {
            case TRUNCATE_FRONT:
                result = truncateFront(fileName, maxLength);
                break;
            case TRUNCATE_END:
                final int start = 0;
                // E.g. maxLength 10 keeps the first 7 characters and appends "...", giving exactly
                // 10.
                final int end = start + (maxLength - ELLIPSIS.length());
                result = fileName.substring(start, end) + ELLIPSIS;
                break;
            case TRUNCATE_ALL_EXCEPT_FILENAME:
                // Keeps the last separator and the name after it, e.g. "/a/b/c.txt" gives
                // ".../c.txt" on Unix, whatever the limit.
                final int fileNameStart = fileLength(fileName) + FILE_SEPARATOR.length();
                result = ELLIPSIS + fileName.substring(fileName.length() - fileNameStart);
                break;
            case TRUNCATE_KEEPING_PREFIX_AND_SUFFIX:
                result = truncateWithPrefixandFilename(fileName, maxLength);
                break;
            default:
                result = truncateWithPrefix(fileName, maxLength);
                break;
        }
        return result;
    }


    /**
     * Keeps the last newLength - 3 characters behind the ellipsis. E.g. "/aaaa/bbbb/c.txt" with 10
     * gives "...b/c.txt".
     */
    private static String truncateFront(String fileName, int newLength) {
        final int start = fileName.length() - (newLength - ELLIPSIS.length());
        return ELLIPSIS + fileName.substring(start);
    }

    /**
     * Prefers keeping the root segment and file name. If even that is longer than newLength, it
     * falls back to cutting the front, so the result always fits.
     */
    private static String truncateWithPrefix(String fileName, int newLength) {
        String trunc = truncateWithPrefixandFilename(fileName, newLength);
        if (trunc.length() <= newLength) {
            return trunc;
        } else {
            return truncateFront(fileName, newLength);
        }
    }


    /**
     * The middle is replaced by "...", but never so far that the prefix or file name is cut, so
     * the result may exceed newLength. E.g. on Unix, "/home/user/projects/src/Main.java" (33) with
     * 20 keeps "/home/" and the last 11 characters, giving "/home/...c/Main.java" (20).
     */
    private static String truncateWithPrefixandFilename(final String fileName, final int newLength) {
        final int prefixLength = prefixLength(fileName);
        final int desiredFileAndPrefixLength = prefixLength + ELLIPSIS.length() + FILE_SEPARATOR.length() + fileLength(fileName);
        final int truncateLength = Math.max(newLength, desiredFileAndPrefixLength);
        if (fileName.length() <= truncateLength) {
            return fileName;
        } else {
            return fileName.substring(0, prefixLength) + ELLIPSIS +
                    fileName.substring(fileName.length() - truncateLength + prefixLength + ELLIPSIS.length());
        }
    }

    /**
     * Counts the characters after the last separator, e.g. 5 for "/a/c.txt". With no separator, it
     * is the whole length.
     */
    private static int fileLength(final String fileName) {
        int fileNameLength = fileName.length();
        final int fileNameIndex = fileName.lastIndexOf(FILE_SEPARATOR);
        if (fileNameIndex != -1) {
            fileNameLength -= (fileNameIndex + 1);  //we dont' need to include "/"
        }
        return fileNameLength;
    }

    /**
     * Get the length of the prefix of the filename that will be retained.
     * This is the drive-length on Windows plus the start of the first directory name.
     * <br>
     * On Unix this is the root directory.
     *
     * @param fileName the file name to compute the prefix for
     * @return the length of the prefix
     */
    private static int prefixLength(final String fileName) {
        int result;
        if (isWindows()) {
            result = 3; //two for drive "X:" and one for separator "/"
            if (fileName.startsWith("\\\\")) { //Path starts with UNC (host information)

                // UNC example: "\\host\share\dir\f" keeps "\\host\share\" (13 characters). If no
                // separator follows the share name, the prefix is 0.
                int hostPathEnd = fileName.indexOf(FILE_SEPARATOR, 2);
                hostPathEnd = Math.max(2, hostPathEnd + 2);

                //on Windows, hostname length and drive us then using the same algorithm as Unix from there
                result = hostPathEnd + 1;
                if (fileName.length() > result) {
                    result = fileName.indexOf(FILE_SEPARATOR, result) + 1;
                }
            }
        } else {
            // Keeps everything up to and including the second separator, e.g. 6 for "/home/user"
            // ("/home/"). Without a second separator the prefix is 0.
            final int prefixstart = fileName.indexOf(FILE_SEPARATOR, 1);
            result = Math.max(0, prefixstart + 1); //Include the separator.
        }
        return result;
    }

    /**
     * Returns true if the specified file is a native Mac package checking that it is a directory and the
     * environment is Mac-based.
     *
     * @param file The file in question
     * @return true if the specified file is a native Mac package
     */
    public static boolean isANativeMacPackage(final File file) {
        // The OS and directory checks come first, so plain files and non-Mac systems never reach
        // the native query.
        return isMacintosh() && file.isDirectory() && NativeCfb.isPackage(file.getAbsolutePath());
    }

    private static boolean isMacintosh() {
        return System.getProperty("os.name").startsWith("Mac OS");
    }

    /**
     * This method returns the next untitled file name that could be created from the root folder matching the given specification.
     * if the current extension contains a dot '.' then that is used, otherwise a dot '.' is prepended.
     * <p>
     *     Note: by using the FileFilter you should NOT include any checks for existence of the file. This method already does
     * that and will through an IllegalArgumentException if you do.
     * </p>
     * @param rootFolder where the untitled folder name will be relative to
     * @param extension  desired extension to be added to the file.
     * @param filters Optional set of filters to select which File(s) from the rootFolder to consider.
     * @return the newly generated file with a potential starting integer.
     * @throws IllegalArgumentException if it can not find a file matching the given specification.
     */
    public static File getNextUntitledFile(File rootFolder, String extension, FileFilter... filters) {
        assert extension != null: "An extension is required";
        // A dot is added only when missing: "m" and ".m" both give ".m". "tar.gz" is used as is,
        // giving "untitled1tar.gz".
        return getNextNamedFile(rootFolder, "untitled", extension.contains(".") ? extension : "."+extension, filters);
    }

    /**
     * <p>This method generates File(s) by appending white spaces and numbers to the name and extension passed in using the following pattern.</p>
     * <b>{rootFolder}/{name}{_}{number}{_}.something</b>
     * <p>It will continue to generate new names until it finds a file that does not exist and passes all of the optional filters.</p>
     *
     * @param rootFolder where the untitled folder name will be relative to
     * @param name  base name of the file to be generated.
     * @param extension  desired extension to be added to the file.
     * @param filters Optional set of filters to select which File(s) from the rootFolder to consider.
     * @return the newly generated file with a potential starting integer and white spaces.
     * @throws IllegalArgumentException if it can not find a file matching the given specification.
     */
    public static File getNextNamedFile(File rootFolder, String name, String extension, FileFilter... filters) {
        // Numbers every candidate with no spacing, e.g. "untitled1.m", "untitled2.m" and so on.
        return getNextNamedFile(rootFolder, name, extension, true, "", filters);
    }

    /**
     * <p>This method generates File(s) by appending white spaces and numbers to the name and extension passed in using the following pattern.</p>
     * <b>{rootFolder}/{name}_{number}_.something</b>
     * <p>It will continue to generate new names until it finds a file that does not exist and passes all the optional filters.</p>
     *
     * @param rootFolder where the File name will be relative to
     * @param name  base name of the file to be generated.
     * @param extension  desired extension to be added to the file.
     * @param numberFirst when it is false the first candidate carries no number, only the extra space
     * @param extraSpace The string you wish to put on either side of the character that will be "tested" on.
     * @param filters Optional set of filters to select which File(s) from the rootFolder to consider.
     * @return the newly generated file with a potential starting integer and white spaces.
     * @throws IllegalArgumentException if it can not find a file matching the given specification.
     */
    public static File getNextNamedFile(File rootFolder, String name, String extension, boolean numberFirst, String extraSpace, FileFilter... filters) {
        assert rootFolder != null: "A folder is required";
        assert name != null: "A prefix is required";
        assert extension != null: "A suffix is required; use an empty string if it does not matter";
        // A candidate must not exist and must pass every caller filter. Existence is checked
        // first, so caller filters only see names that are free.
        final FileFilter fileFilter = new FileFilter() {
            public boolean accept(File input) {
                if (input.exists()) { //must not exist
                    return false;
                }
                for (FileFilter filter : filters) {
                    if (!filter.accept(input)) {
                        return false;
                    }
                }
                return true;
            }
        };
        File newFile;
        int number = 1;
        do {
            // number reaches 0 only after wrapping past Integer.MAX_VALUE and through the
            // negatives. This ends the search once every other int has been tried.
            if (number == 0) {
                throw new IllegalArgumentException("all possible file numbers were exhausted without a match");
            }
            // With numberFirst false and extraSpace " ", candidates are "name .ext", then "name 2
            // .ext", "name 3 .ext" and so on.
            newFile = new File(rootFolder, name + (!numberFirst && (number == 1) ?  extraSpace : extraSpace + number + extraSpace) + extension);
            number++;
        } while (!fileFilter.accept(newFile));
        return newFile;
    }

    /**
     * Compares the two canonical paths of the two files, returning
     * an integer representing the alpha numeric ordering of the two.
     * If the canonical paths or either of the files cannot be retrieved,
     * an attempt is made to return the relative ordering of the two
     * by checking the absoluteFile paths.
     *
     * @param f1 The first file to compare
     * @param f2 The second file
     * @return a negative integer, zero, or a positive integer as the
     * first argument is alphanumerically less than, equal to, or greater
     * than the second.
     */
    public static int compareCanonicalPaths(File f1, File f2) {

        // If canonicalizing throws, absolute paths are compared. Ordering is case-sensitive String
        // order on every platform.
        String s1 = f1.getAbsolutePath();
        String s2 = f2.getAbsolutePath();
        try {
            s1 = f1.getCanonicalFile().getAbsolutePath();
            s2 = f2.getCanonicalFile().getAbsolutePath();
        } catch (IOException e) { /*ignore, just return a comparison of the absoluteFile paths */ }
        return s1.compareTo(s2);
    }

    /**
     * Returns true if the given File matches the directory-style wildcard string passed in.
     *
     * @param file              The file whose name will be evaluated against the pattern.
     * @param wildcardString    A simpler wildcard style string (as opposed to regex) so that you can
     *                          support *.* and ?.* type queries on a File's name.  This supports the ? character
     *                          which matches a single character in the filename.  It supports the * character which
     *                          matches a range of 0 or more characters in the filename.  All other characters
     *                          are treated as regular plain text characters.  There is no limit to the number of wildcard
     *                          characters you can have in the query string.
     * @return true if the filename of the given File matches the wildcard query passed in, false otherwise.
     */
    public static boolean matchesDirStylePattern(final File file, final String wildcardString) {
        boolean result;
        // "*.*" is special-cased to match every name, including names without a dot such as
        // "Makefile".
        if (wildcardString.equals("*.*")) {
            result = true;
        } else {
            final Pattern pattern = compileRegexPattern(wildcardString);
            final Matcher matcher = pattern.matcher(file.getName());
            result = matcher.matches();
        }
        return result;
    }

    private static Pattern compileRegexPattern(final String wildcardString) {
        final String patternString = parseToRegex(wildcardString);
        // Matching ignores case on every platform, so "*.TXT" matches "a.txt".
        return Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
    }

    /**
     * Listed regex metacharacters are escaped to match literally, e.g. "a+b?.txt" becomes
     * "a\+b.\.txt".
     */
    private static String parseToRegex(final String wildcardString) {
        final StringBuilder regex = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(wildcardString);
        char c = iterator.current();
        while (c != CharacterIterator.DONE) {
            if (c == '?') {
                regex.append(".");
            } else if (c == '*') {
                regex.append(".*");
            }else if ( c == '+' || c == '.' || c == '[' || c == '^' || c == '$' || c == '(' || c == ')' || c == '{' || c == '|' || c == '/') {
                regex.append("\\").append(c);
            } else {
                regex.append(c);
            }
            c = iterator.next();
        }
        return regex.toString();
    }


    /**
     * Returns true if the two file references refer to the same file on the system.
     * On Windows it performs a check ignoring case is for file names.
     *
     * @param file1 a file
     * @param file2 another file
     * @return true if they are the same, false otherwise
     */
    public static boolean areFilesTheSame(final File file1, final File file2) {
        boolean result;
        // The identity test comes first, so two nulls are equal. Exactly one null gives false.
        if (file1 == file2) {
            result = true;
        } else if (file1 != null && file2 != null) {
            // Both files are made absolute and normalized first, so "x/../y" and "y" resolved from
            // the same directory compare equal.
            result = isWindows() ? absoluteFile(file1).getAbsolutePath().equalsIgnoreCase(absoluteFile(file2).getAbsolutePath()) :
                    absoluteFile(file1).getAbsolutePath().equals(absoluteFile(file2).getAbsolutePath());
        } else {
            result = false;
        }
        return result;
    }

    /**
     *  Read the content of file and generate the file hash.
     * @param file file to generate a hash for.
     *
     * @return Hash of the file content.
     * @throws java.io.IOException - in case the file could not be found, or an I/O error occured.
     * @throws IllegalArgumentException - if the given file object is null.
     */
    public static String generateFileHash(final File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("The given file cannot be null.");
        }
        // The stream is closed on every exit by try-with-resources.
        try (final FileInputStream fileInputStream = new FileInputStream(file) ) {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[1024];
            while (fileInputStream.available() > 0) {
                digest.update(bytes, 0, fileInputStream.read(bytes));
            }
            // The 16 raw MD5 bytes map one-to-one to chars through ISO-8859-1, so the result is a
            // 16-character string, not hex.
            return new String(digest.digest(), "ISO-8859-1");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch only wraps the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Changes the permissions so that the given file is writeable.
     *
     * @param file file to change the permission
     * @return if the file is writable
     */
    public static boolean makeFileWriteable(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("The given file cannot be null.");
        }
        // The result is whatever canWrite reports after the attempt, not the outcome of the native
        // call.
        NativeCfb.changeFileAttribute(file.getPath(), "w");
        return file.canWrite();
    }

    /**
     * Works like {@link #makeFileWriteable(File)} but throws an exception with a user friendly message when fails to write access to the file.
     *
     * @param file file to change the permission
     * @throws Exception in case fails to allow writing in the given file.
     * @see #makeFileWriteable(File)
     */
    public static void makeFileWriteableStrict(final File file) throws Exception {
        if (!makeFileWriteable(file)) {
            throw new Exception("Couldn't make file writeable.");
        }
    }


    /**
     * Writes a document to a file, using the given character set.
     *
     * @param document document to write
     * @param file  file to write it to
     * @param charset character set to use when writing chars to bytes.
     * @throws IOException if there is an error writing the file
     */
    public static void write(final Document document, final File file, final Charset charset) throws IOException {
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            // Captured before FileOutputStream creates the file, so the right created or changed
            // notification can be chosen.
            final boolean previouslyExisted = file.exists();
            final byte[] stringBytesAsBytes;
            // The document is encoded into memory first, so a BadLocationException is raised
            // before the file is opened and truncated.
            final ByteArrayOutputStream stringBytes = new ByteArrayOutputStream();
            osw = new OutputStreamWriter(stringBytes, charset);
            writeDocumentContents(document, osw);
            osw.flush();

            stringBytesAsBytes = stringBytes.toByteArray();
            // Encoding and decoding with the same charset means characters it cannot encode are
            // already replaced before anything is written.
            final String stringBytesAsString = new String(stringBytesAsBytes, charset.name());

            final FileOutputStream ostream = new FileOutputStream(file);
            final OutputStreamWriter writer = new OutputStreamWriter(ostream, charset);
            bw = new BufferedWriter(writer);
            bw.write(stringBytesAsString);
            bw.flush();
            if (previouslyExisted) {
                FileSystemNotificationUtils.changed(file);
            } else {
                FileSystemNotificationUtils.created(file);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(osw);
            if (bw != null) {
                bw.close();
            }
        }
    }


    /**
     * Writes the contents of the given document into the writer. Uses the DefaultEditorKit to write the document.
     *
     * @param doc document to write
     * @param writer writer
     * @throws IOException if writing fails
     * @throws BadLocationException if the document action failed
     */
    public static void writeDocumentContents(final Document doc, final Writer writer) throws IOException, BadLocationException {
        final DefaultEditorKit editorKit = new DefaultEditorKit();
        editorKit.write(writer, doc, 0, doc.getLength()); //copies contents of Document doc to the writer.
    }

    /**
     * @param fileExtension file extension test
     * @param extensions extensions collection
     *
     * @return true if it exists and false otherwise.
     */
    public static boolean isMatchingExtension(final String fileExtension, final Collection<String> extensions) {
        for (final String extension : extensions) {
            // IOCase.SYSTEM ignores case only on Windows. Entries must use the same form as
            // fileExtension, with or without the dot.
            if (IOCase.SYSTEM.checkEquals(fileExtension, extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a temporary directory in the system temp directory and prepends "tempdir"
     * to its name.
     *
     * If the parameter createDir is true, the method also creates the directory with its name
     * and adds a shutdown hooked to remove the directory as on VM exit. If createDir is
     * false, it is expected the caller will call mkdir() to create the directory and the
     * shutdown will not be added. We still return a File object in either case. A caller may
     * use boolean parameter to decide if directory should be created.
     *
     * @param createDir true if directory should be created (but it will be destoyed
     * as well, with out this flag, we only return a File that the caller can use
     * to create the directory -
     * @return canonical path of temp directory
     * @throws IOException if Java runtime cannot create the temp File or if the temp File
     * cannot be deleted before creating the temp directory
     */
    public static File createUniqueTempDir(final boolean createDir) throws IOException {
        return createUniqueTempDir("tempdir", createDir);
    }

    /**
     * Create temp dir given a prefix for the name
     * @param dirPrefix prefix to prepend to each dirname
     * @param createDir true if directory should be created
     * @return canonical path of temp directory
     * @throws IOException if exception creating file
     * @see #createUniqueTempDir(boolean)
     */
    public static File createUniqueTempDir(String dirPrefix, boolean createDir) throws IOException {
        // createTempFile reserves a unique name, and deleting it frees that name for the
        // directory.
        File tempDir = File.createTempFile(dirPrefix, "");
        if (!tempDir.delete()) {
            throw new IOException("Failed to delete " + tempDir);
        }
        // With createDir false, nothing exists at the returned path, and no exit hook is
        // registered.
        if (createDir) {
            // deleteOnExit is registered before the mkdir result is checked. At exit it removes
            // the directory only if it is empty.
            boolean fCreated = tempDir.mkdir();
            //Delete the directory when the VM goes away.
            tempDir.deleteOnExit();
            if (!fCreated) {
                throw new IOException("Failed to create " + tempDir);
            }
        }
        // The canonical path resolves any links in the system temp location.
        return new File(tempDir.getCanonicalPath());
    }

    /**
     * Get the relative path to the file from a directory. If the file does not live in the directory
     * then null is returned.
     *
     * @param directory the ancestor directory of the file we want the relative path for
     * @param file the file we want the relative path for
     * @return the relative path of the file or null if not relative to the directory.
     */
    public static String getRelativePathFromDirectory(final File directory, final File file) {
        Validate.notNull(directory, "Supplied directory cannot be null.");
        Validate.notNull(file, "Supplied file cannot be null.");
        File ancestor = file.getParentFile();
        while (ancestor != null) {
            // The search starts at the parent, so a file equal to directory gives null. The cut
            // uses the ancestor's own path, e.g. "/a" and "/a/b/c.txt" give "b/c.txt".
            if (areFilesTheSame(directory, ancestor)) {
                final String directoryAbsolutePath = ancestor.getAbsolutePath();
                return file.getAbsolutePath().substring(directoryAbsolutePath.length() + File.separator.length());
            }
            ancestor = ancestor.getParentFile();
        }
        return null;  //the file does not have given directory as ancestor folder.
    }

    /**
     *
     * @param base   base from which the relative path is relative to.
     * @param relPath  is a relative path from base.
     * @return the base path, with the relative path added without any ".." in the path
     */
    public static String resolveRelativePath(String base, String relPath) {
        // Handle directory case
        if (relPath.isEmpty() || ".".equals(relPath)) {
            // Returns base ending in exactly one separator, e.g. "/a" becomes "/a/" and "/a/" is
            // unchanged. An empty base gives just the separator.
            return !base.isEmpty() && base.lastIndexOf(FILE_SEPARATOR) == base.length() - FILE_SEPARATOR.length() ? base : base + FILE_SEPARATOR;
        }
        // Strip leading parent references, accepting both FILE_SEPARATOR and "/"
        String pattern = ".." + FILE_SEPARATOR;
        // Each leading "../" drops the last segment of base, e.g. "/a/b/c" with "../../d" gives
        // "/a/d". A base without a separator is kept as is.
        while (!relPath.isEmpty() && ( relPath.startsWith(pattern) || relPath.startsWith("../"))) {
            relPath = relPath.substring(pattern.length());
            int last = base.lastIndexOf(FILE_SEPARATOR);
            if (last >= 0) {
                base = base.substring(0, last);
            }
        }

        return base + FILE_SEPARATOR + relPath;
    }
}
