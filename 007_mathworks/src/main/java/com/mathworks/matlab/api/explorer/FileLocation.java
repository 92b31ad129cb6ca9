package com.mathworks.matlab.api.explorer;

import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

/**
 * A full path location of a file.
 */
public class FileLocation implements Comparable<FileLocation> {
    /**
     * fPath is the normalized path that every comparison uses. fTokens and fHashCode are caches
     * derived from it on first use.
     */
    private final String fPath;
    private String[] fTokens;
    /**
     * If two threads race here, both compute the same value, so caching without a lock is
     * harmless.
     */
    private volatile Integer fHashCode;
    /** Identifies the special {@link FileSystem#getRoot} path. */
    public static final FileLocation ROOT = new FileLocation(PlatformInfo.isWindows() ? "" : "/"); //$NON-NLS-1$
    private static final String UNC_ROOT = "\\\\";

    /** @param file full path file */
    public FileLocation(File file) {
        this(file.getAbsolutePath());
    }

    /**
     * An implementation which can handle a generic path provided by the platform
     * (the path separator doesn't have to be "/"). This class also handles URL paths.
     *
     * @param path
     */
    public FileLocation(String path) {
        // URLs are only trimmed of surrounding whitespace. Separator conversion and
        // trailing-separator trimming do not apply to them.
        if (isUrlString(path)) {
            fPath = path.trim();
        } else {
            String temp = path;
            if (!PlatformInfo.isUnix()) {
                temp = temp.replace('/', File.separatorChar);
            }
            // A lone "/" on Unix is kept, because trimming would reduce it to the empty string.
            if (!PlatformInfo.isUnix() || !temp.equals("/")) { //$NON-NLS-1$
                temp = trimTrailingSeparators(temp);
            }

            // Only a leading "~" is replaced with the home directory. For example, "~/x" becomes
            // "<home>/x".
            if (!PlatformInfo.isWindows() && temp.startsWith("~")) { //$NON-NLS-1$
                temp = System.getProperty("user.home") + temp.substring(1); //$NON-NLS-1$
            }

            // Strip the Windows long path prefix "\\?\".
            if (PlatformInfo.isWindows() && temp.startsWith("\\\\?\\")) { //$NON-NLS-1$
                temp = temp.replaceFirst("\\\\\\\\\\?\\\\(.*)", "$1");
            }

            // Make non-Windows paths absolute.
            if (!PlatformInfo.isWindows() && !temp.isEmpty() && !temp.startsWith(File.separator)) {
                // For example, on Unix "a/b" becomes "/a/b". An empty path stays empty.
                fPath = File.separator + temp;
            // On Windows strip a single leading backslash, but keep UNC paths starting with "\\".
            } else if (PlatformInfo.isWindows() && temp.startsWith("\\") &&
                    !temp.startsWith("\\\\")) {
                // For example, "\foo" becomes "foo", while "\\host\share" keeps both backslashes.
                fPath = temp.substring(1);
            } else if (PlatformInfo.isWindows() && temp.length() == 2 &&
                    temp.charAt(1) == ':') { //$NON-NLS-1$
                // For example, "C:" becomes "C:\", so a bare drive names its root.
                fPath = temp + File.separator;
            } else {
                fPath = temp;
            }
        }
    }

    /**
     * Joins numTokens tokens starting at start. No separator follows a token that is itself the
     * separator. For example, ["/", "a", "b"] with start 0 and count 2 gives "/a", not "//a".
     */
    private FileLocation(String[] tokens, int start, int numTokens) {
        final StringBuilder tmp = new StringBuilder();

        for (int x = start; x - start < numTokens; x++) {
            tmp.append(tokens[x]);
            if (!tokens[x].equals(File.separator) && x - start < numTokens - 1) {
                tmp.append(File.separatorChar);
            }
        }

        // Applies the same drive-root rule as the public constructor, so ["C:"] becomes "C:\".
        if (PlatformInfo.isWindows() && tmp.length() == 2 && tmp.charAt(1) == ':') {
            fPath = tmp + File.separator;
        } else {
            fPath = tmp.toString();
        }
    }

    /**
     * Constructs a location by concatenating a string onto a parent location.
     *
     * @param parent Location to concatenate
     * @param child String to append to parent. Can have preceding and trailing separators.
     */
    public FileLocation(FileLocation parent, String child) {
        // For example, on Unix parent "/a/" and child "/b" give "/a/b". With ROOT as the parent,
        // the child is passed through as is and normalized by the string constructor.
        this(parent.equals(ROOT) ? child :
                      trimTrailingSeparators(parent.toString()) + File.separator
                      + trimLeadingSeparators(child));
    }

    /**
     * A FileLocation can be constructed lazily from the parent location.
     * 
     * @return the parent FileLocation, which may not refer to an actual file.
     *  The root's parent is null.
     */
    public FileLocation getParent() {
        // The Windows root (the empty path), the Unix "/" and every URL have no parent.
        if (fPath.isEmpty() ||
                (PlatformInfo.isUnix() && fPath.equals("/")) || isUrl()) {
            return null;
        }

        final String[] tokens = getTokens();
        if(tokens.length == 1) {
            // On Windows a drive root such as "C:\" is a single token, so its parent is ROOT.
            return PlatformInfo.isWindows() ? ROOT
                    : null;
        }
        return new FileLocation(tokens, 0, tokens.length - 1);
    }

    /** @return the file name for the file that this location identifies. */
    public String getName() {
        final String[] tokens = getTokens();
        // An empty token list, as for ROOT on Windows, gives an empty name.
        return tokens.length == 0 ? "" : //$NON-NLS-1$
               tokens[tokens.length - 1];
    }

    /** Determines if the path token at the given index matches the given name. */
    public boolean hasToken(int index, String name) {
        final String[] tokens = getTokens();
        return index >= 0 && index < tokens.length &&
                platformEquals(tokens[index], name);
    }

    /** @return the portion of the file name before the last dot. */
    public String getNameBeforeDot() {
        final String name = getName();
        final int lastDot = name.lastIndexOf('.');
        // For example, "a.b.m" gives "a.b", and ".x" gives the empty string.
        return (lastDot >= 0) ? name.substring(0, lastDot) : name;
    }

    /** Return the extension for a file.  */
    public String getExtension() {
        final String name = getName();
        if (name == null) {
            return null;
        } else {
            final int lastDot = name.lastIndexOf('.');
            // For example, "a.txt" gives "txt", while ".bashrc" (dot at index 0) and "a." both
            // give null.
            if (lastDot > 0 && lastDot < name.length() - 1) {
                return name.substring(lastDot + 1);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns true if the file name has one of the given extensions. Extensions are specified with
     * or without a preceding dot.
     */
    public boolean checkExtension(String... extensions) {
        for (String extension : extensions) {
            // The name is lower-cased with the default locale but the extensions are not, so only
            // lower-case extensions can match. For example, "zip" matches "A.ZIP".
            if (!extension.startsWith(".")) { //$NON-NLS-1$
                extension = "." + extension; //$NON-NLS-1$
            }

            if (getName() != null && getName().toLowerCase(Locale.getDefault()).endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Determines if this location begins with part of the given path. */
    public boolean hasPrefix(FileLocation prefix) {
        final String x = prefix.toString();
        // The match must end on a component boundary: "/a/b" has prefix "/a", but "/ab" does not.
        // ROOT is a prefix of every location.
        return prefix.equals(ROOT) || platformStartsWith(fPath, x) &&
                    (fPath.length() == x.length() || (fPath.length() > x.length() &&
                    fPath.charAt(x.endsWith(File.separator) ? x.length() - 1 :
                            x.length()) == File.separatorChar));
    }

    public boolean isDirectChildOf(FileLocation dir) {
        // A location is never a direct child of itself.
        if (!hasPrefix(dir) || equals(dir)) {
            return false;
        }

        // On Unix, stripping "/a" from "/a/b" leaves "/b", which tokenizes to ["/", "b"]. That is
        // why the two-token form is accepted.
        final String[] tokens = stripPrefix(dir).getTokens();
        return (tokens.length == 1 && platformEquals(tokens[0], getName())) ||
               (tokens.length == 2 && tokens[0].equals(File.separator) &&
                platformEquals(tokens[1], getName()));
    }

    /**
     * Not localized since this is only for equality comparison of path tokens.
     */
    private static boolean platformEquals(String x, String y) {
        // Case-insensitive on Windows, case-sensitive elsewhere.
        return PlatformInfo.isWindows() ? x.equalsIgnoreCase(y) : x.equals(y);
    }

    private static boolean platformStartsWith(String x, String y) {
        return x.startsWith(y) || (PlatformInfo.isWindows() &&
                x.toUpperCase(Locale.getDefault()).startsWith(y.toUpperCase(Locale.getDefault())));
    }

    /**
     * Returns the portion of this location's absolute path that occurs after the given location's
     * absolute path. The given location must be a prefix of this location.
     *
     * @param prefix the location that appears at the beginning of this location
     */
    public FileLocation stripPrefix(FileLocation prefix) {
        if (!hasPrefix(prefix)) {
            throw new IllegalArgumentException("This path does not have the prefix " + prefix);
        }
        // The remainder goes through the string constructor, so on Unix it regains a leading "/".
        return new FileLocation(fPath.substring(prefix.toString().length()));
    }

    /**
     * The cached array is returned to every caller, so callers must not modify it.
     */
    private synchronized String[] getTokens() {
        if (fTokens != null) {
            return fTokens;
        }

        if (isUrl()) {
            // The first token is the scheme and host part (http://host, ftp://host, etc.);
            // the remaining tokens are the slash-separated path parts.
            final int start = fPath.indexOf("://") + "://".length();
            int end = fPath.indexOf('/', start);
            if (end == -1) {
                end = fPath.length();
            }
            
            final String firstToken = fPath.substring(0, end);
            final StringTokenizer tok =
                    new StringTokenizer(fPath.substring(firstToken.length()), "/");
            fTokens = new String[1 + tok.countTokens()];
            fTokens[0] = firstToken;
            for (int i = 1; i < fTokens.length; i++) {
                fTokens[i] = tok.nextToken();
            }
            return fTokens;
        } else {
            // StringTokenizer drops empty tokens, so repeated separators never produce empty
            // names. On non-Windows platforms, "/a/b" gives ["/", "a", "b"].
            final StringTokenizer tok = new StringTokenizer(fPath, File.separator);
            final List<String> list = new ArrayList<String>();
            if (!PlatformInfo.isWindows()) {
                // Adding first "/" and creating a token out of it
                list.add(File.separator);
            }

            final boolean uncPath = PlatformInfo.isWindows() && fPath.startsWith(UNC_ROOT);

            String tmp;
            int tokenIndex = 0;
            while (tok.hasMoreTokens()) {
                tmp = tok.nextToken();
                if (tokenIndex == 0 && uncPath) {
                    tmp = UNC_ROOT + tmp;
                }

                // For UNC paths, combine the host name token with the first file path token.
                if (tokenIndex == 1 && uncPath) {
                    // For example, "\\host\share\x" gives ["\\host\share", "x"], so the share acts
                    // as the root token.
                    list.set(0, list.get(0) + File.separator + tmp);
                } else {
                    list.add(tmp);
                }
                tokenIndex++;
            }

            fTokens = list.toArray(new String[list.size()]);
        }
        return fTokens;
    }

    /** @return the absolute path for this location. */
    @Override public String toString() {
        return fPath;
    }

     /**
     * Remove any leading separators on the path so no matter the input we have a consistent new
     * first character on the path (same for each supported platform)
     */
    private static String trimLeadingSeparators(String x) {
        String y = x;
        //Here we check if this is UNC path or not.
        if (!y.startsWith(UNC_ROOT)) {
            while (y.startsWith("/")) //$NON-NLS-1$ 
                y = y.substring(1);
            while (PlatformInfo.isWindows() && y.startsWith("\\")) //$NON-NLS-1$ 
                y = y.substring(1);
        }
        return y;
    }

    private static String trimTrailingSeparators(String x) {
        String y = x;
        while (y.endsWith("/")) //$NON-NLS-1$
            y = y.substring(0, y.length() - 1);
        while (PlatformInfo.isWindows() && y.endsWith("\\")) //$NON-NLS-1$ 
            y = y.substring(0, y.length() - 1);
        return y;
    }

    @Override public int hashCode() { // hashCodes don't change, so we can cache
        if (fHashCode == null) {
            // Built from File.hashCode so it agrees with equals, which also compares through File.
            fHashCode = new File(PlatformInfo.isUnix() && fPath.isEmpty() ? "/" : fPath).hashCode(); //$NON-NLS-1$
        }
        return fHashCode;
    }

    @Override public boolean equals(Object x) {
        // On Unix the empty path is treated as equal to "/".
        return (PlatformInfo.isUnix() && this.fPath.isEmpty() && x.toString().equals("/")) ||
                (PlatformInfo.isUnix() && this.fPath.equals("/") && x instanceof FileLocation &&
                        x.toString().isEmpty()) ||
                (x instanceof FileLocation &&
                        new File(this.fPath).equals(new File(x.toString())));
    }

    // Mimics File.compareTo() except that equal locations always compare as 0.
    @Override public int compareTo(@NotNull FileLocation x) {
        // Equal locations are checked first, so any pair that equals treats as equal compares as
        // 0.
        if(this.equals(x)) {
            return 0;
        }
        return new File(this.fPath).compareTo(new File(x.toString()));
    }

    public File toFile() {
        return new File(this.toString());
    }

    public boolean isUrl() {
        return isUrlString(this.fPath);
    }
    
    /** Determines if a string is a url. */
    public static boolean isUrlString(String text) {
        // URLs must contain "://" but also contain a slash before any backslashes (or no
        // backslashes) to be considered a valid URL on Windows.
        final int urlEnd = text.indexOf("://");
        final int firstSlash = text.indexOf('/');
        final int firstBackslash = text.indexOf('\\');
        return urlEnd > 0 && firstSlash > urlEnd && (firstBackslash < 0 || firstBackslash > urlEnd);
    }

    /** Determines if a string is a local, absolute, system file path. */
    public static boolean isPathString(String text) {
        // On Windows, a UNC prefix or a drive letter followed by a colon qualifies, for example
        // "\\host\share" or "C:\a". Elsewhere, only a leading separator qualifies.
        return (PlatformInfo.isWindows() &&
                (text.startsWith(UNC_ROOT) || (text.length() >= 2 && Character.isLetter(text.charAt(0)) && text.charAt(1) == ':'))) ||
               (!PlatformInfo.isWindows() && text.startsWith(File.separator));
    }
}
