/*
 * Static helpers for joining, comparing, splitting, copying, reading and writing files. The
 * joining forms of fullFile all end in the Iterable form. Relative paths come from lexical
 * java.nio Path tests, and isParent feeds splitPath and getCommonRoot. Copying shares the
 * directory-making helpers, and Windows gets its own handling in createCaseInsensitiveFile and
 * exists.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileResources;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.regex.Matcher;

public class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * Base name and extension of a file name; the extension keeps its leading dot and is null when
     * there is none.
     */
    public static interface FileParts
    {
        String getExtension();
        String getName();
    }

    private static final int BUFFER = 2048;
    /**
     * quoteReplacement turns a backslash into an escaped pair, which as both a regex pattern and a
     * replacement string stands for one literal backslash; a slash is left as is.
     */
    private static final String SYSTEM_FILE_SEPERATOR = Matcher.quoteReplacement(File.separator);
    private static final String SERIALIZED_FILE_SEPARATOR = Matcher.quoteReplacement("/");

    public static File fullFile(String... pieces)
    {
        return fullFile(Arrays.asList(pieces));
    }

    /**
     * Appends a separator after every piece and then drops the last one, so (a, b) gives a/b; an
     * empty iterable leaves nothing to delete and deleteCharAt(-1) throws.
     */
    public static File fullFile(Iterable<String> pieces)
    {
        StringBuilder pathBuilder = new StringBuilder();
        for (String piece : pieces) {
            pathBuilder.append(piece);
            pathBuilder.append(File.separator);
        }
        pathBuilder.deleteCharAt(pathBuilder.length() - 1);
        return new File(pathBuilder.toString());
    }

    /**
     * The start directory is made absolute and null pieces are skipped, so (dir, null, x.m) yields
     * dir's absolute path joined with x.m.
     */
    public static File fullFile(File start, String... pieces)
    {
        final Collection<String> pathParts = new ArrayList<String>();
        pathParts.add(start.getAbsolutePath());
        for (String piece : pieces) {
            if (piece != null) {
                pathParts.add(piece);
            }
        }

        return fullFile(pathParts);
    }

    public static File fullFile(File start, Iterable<String> pieces)
    {
        final Collection<String> pathParts = new ArrayList<String>();
        pathParts.add(start.getAbsolutePath());
        for (String piece : pieces) {
            pathParts.add(piece);
        }

        return fullFile(pathParts);
    }

    /**
     * A directory source only ensures that the destination directory exists; its contents are not
     * copied. A file source first gets its destination's parent directories, then is streamed
     * across in BUFFER-sized chunks, overwriting any existing destination.
     */
    public static void copy(File source, File destination)
        throws IOException
    {
        if (source.isDirectory()) {
            makeDirIfItDoesNotExist(destination);
            return;
        }

        makeParentDirIfItDoesNotExist(destination);
        try (FileInputStream fileInputStream = new FileInputStream(source);
             BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
             FileOutputStream fileOutputStream = new FileOutputStream(destination);
             BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream)) {
            byte[] data = new byte[BUFFER];
            int readCount;
            while ((readCount = inputStream.read(data, 0, BUFFER)) != -1) {
                outputStream.write(data, 0, readCount);
            }
        }
    }

    public static void makeParentDirIfItDoesNotExist(File file)
        throws IOException
    {
        File parent = file.getParentFile();
        if (parent != null) {
            makeDirIfItDoesNotExist(parent);
        }
    }

    /**
     * mkdirs also creates missing ancestors, but write permission is set only on the requested
     * directory; an existing path of any kind is left untouched.
     */
    public static void makeDirIfItDoesNotExist(File directory)
        throws IOException
    {
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                throw new IOException(FileResources.getString("exception.directory.cantCreate",
                                                              directory.getAbsolutePath()));
            }
            FilePermissions.setWriteableForAll(directory);
        }
    }

    public static boolean areFilesTheSame(File first, File second)
        throws IOException
    {
        // Canonical paths resolve . and .. segments and symbolic links, so /a/./b and /a/b compare
        // equal.
        return first.getCanonicalPath().equals(second.getCanonicalPath());
    }

    /**
     * URI.relativize returns the second URI unchanged when the first is not its prefix, and the
     * result is then that URI's full path.
     */
    public static String getRelativePath(URI startUri, URI start)
    {
        return startUri.relativize(start).getPath();
    }

    /**
     * The path of target relative to base, with ".." where target is outside base.
     */
    public static String relativize(File base, File target)
    {
        // Both paths are made absolute and normalized first, so base /a/b and target /a/c/d give
        // ../c/d.
        return base.getAbsoluteFile().toPath().normalize().relativize(target.getAbsoluteFile().toPath().normalize()).toString();
    }

    public static String getRelativePath(File startFile, File start)
        throws IOException
    {
        return getRelativePath(startFile.getPath(), start.getPath());
    }

    /**
     * Purely lexical, with whole-name-element matching: /a/bc is not under /a and is returned as
     * given, and a child equal to start gives an empty string.
     */
    public static String getRelativePath(String startString, String childString)
        throws IOException
    {
        Path child;
        Path start;

        try {
            child = Paths.get(childString);
            start = Paths.get(startString);
        } catch (InvalidPathException e) {
            throw new IOException(e.getLocalizedMessage(), e);
        }

        if (!child.startsWith(start)) {
            return child.toString();
        }

        return start.relativize(child).toString();
    }

    /**
     * Checks whether {@code parent} is equal to or an ancestor of {@code child}. Falls back to
     * walking the canonical parents of {@code child} when the paths cannot be converted.
     */
    public static boolean isParent(File parent, File child)
        throws IOException
    {
        try {
            // startsWith is lexical and unnormalized, so a relative child never matches an
            // absolute parent.
            Path parentPath = parent.toPath();
            return child.toPath().startsWith(parentPath);
        } catch (InvalidPathException e) {
            try {
                File parentFile = parent.getCanonicalFile();
                File childFile = child.getCanonicalFile();

                // Climbs from the canonical child until it reaches the canonical parent; running
                // out of parents means the parent is not an ancestor.
                while (!childFile.equals(parentFile)) {
                    File childParent = childFile.getParentFile();

                    if (childParent == null) {
                        return false;
                    }

                    childFile = childParent;
                }

                return true;
            } catch (Exception f) {
                throw new IOException(f.getLocalizedMessage(), f);
            }
        }
    }

    /**
     * For parent /a and child /a/b/c this gives [/a/b, /a/b/c], parent excluded; when parent is
     * not an ancestor, the chain instead starts at the filesystem root.
     */
    public static Collection<File> splitPath(File parent, File child)
        throws IOException
    {
        if (isParent(parent, child)) {
            return performSplitPath(parent, child);
        }

        return performSplitPath(null, child);
    }

    private static Collection<File> performSplitPath(File parent, File childFile)
        throws IOException
    {
        File parentFile;

        if (parent == null) {
            parentFile = null;
        } else {
            parentFile = parent.getCanonicalFile();
        }

        childFile = childFile.getCanonicalFile();

        Deque<File> elements = new ArrayDeque<File>();
        // addFirst reverses the upward walk so the result runs outermost to innermost; with a null
        // parentFile the loop ends only after adding the root.
        while (childFile != null && !childFile.equals(parentFile)) {
            elements.addFirst(childFile);
            childFile = childFile.getParentFile();
        }
        
        return elements;
    }

    public static File addPrefixToFileName(String prefix, File fileToPrefix)
    {
        return new File(fileToPrefix.getParent(), prefix + fileToPrefix.getName());
    }

    /**
     * Inserts _postfix before the last extension: data.tar.gz with v2 becomes data.tar_v2.gz, and
     * a name without a dot becomes name_v2.
     */
    public static File addPostfixToFileName(String postfix, File file)
    {
        String extension = getFileExtension(file);
        return new File(file.getParent(), getNameWithExtensionStripped(file) + "_" + postfix + (extension == null ? "" : extension));
    }

    public static String getNameWithExtensionStripped(File fileToFix)
    {
        String name = fileToFix.getName();
        int index = name.lastIndexOf('.');
        int length = name.length();

        // index > 0 keeps dot-files such as .project whole, since a leading dot is not treated as
        // an extension.
        if ((index > 0) && (index < length)) {
            return name.substring(0, index);
        }

        return name;
    }

    /**
     * Walks canonical parents up to the topmost one, such as / or a drive root; if canonicalising
     * a parent fails, the last canonical file reached is returned.
     */
    public static File getRoot(File file)
        throws IOException
    {
        file = file.getCanonicalFile();
        while (file.getParentFile() != null) {
            final File tmpFile = file.getParentFile();

            try {
                file = tmpFile.getCanonicalFile();
            } catch (IOException exception) {
                break;
            }
        }

        return file;
    }

    /**
     * The file's path relative to originalRoot becomes a child of newRoot; a file outside
     * originalRoot passes its own full path as that child.
     */
    public static File changeRoot(File file, File originalRoot, File newRoot)
        throws IOException
    {
        final String relativePath = getRelativePath(originalRoot, file);
        return new File(newRoot, relativePath);
    }

    public static String getFileExtension(File file)
    {
        return splitName(file.getName()).getExtension();
    }

    public static FileParts splitName(String name)
    {
        final int index = name.lastIndexOf('.');
        final int length = name.length();

        final String extension;
        final String baseName;

        // The split is at the last dot: a.b.c gives name a.b and extension .c, and a. gives name a
        // and extension ".".
        if ((index > 0) && (index < length)) {
            extension = name.substring(index, length);
            baseName = name.substring(0, index);
        } else {
            extension = null;
            baseName = name;
        }

        return new FileParts() {
            @Override
            public String getExtension()
            {
                return extension;
            }

            @Override
            public String getName()
            {
                return baseName;
            }
        };
    }

    /**
     * Starts from the first file's parent and climbs until it is an ancestor of each later file,
     * so /a/b/x.m and /a/c/y.m give /a. A single file gives its parent; an empty collection gives
     * null.
     */
    public static File getCommonRoot(Collection<File> paths)
        throws IOException
    {
        File root = null;
        for (File path : paths) {
            if (root == null) {
                root = path.getParentFile();
            } else {
                while (!isParent(root, path)) {
                    root = root.getParentFile();
                }
            }
        }

        return root;
    }

    public static String makeRelativePathCrossPlatform(String relativePath)
    {
        // Where the separator is already a slash this changes nothing; on Windows each backslash
        // becomes a slash.
        return relativePath.replaceAll(SYSTEM_FILE_SEPERATOR, SERIALIZED_FILE_SEPARATOR);
    }

    public static String makeCrossPlatformRelativePathPlatformSpecific(String crossPlatformRelativePath)
    {
        return crossPlatformRelativePath.replaceAll(SERIALIZED_FILE_SEPARATOR, SYSTEM_FILE_SEPERATOR);
    }

    /**
     * Overwrites the file, encoding with the platform default charset.
     */
    public static void writeFile(File file, String data)
        throws IOException
    {
        try (FileWriter fileWriter = new FileWriter(file);
             BufferedWriter writer = new BufferedWriter(fileWriter)) {
            writer.write(data);
        }
    }

    public static String readFile(File file) throws IOException
    {
        try (FileInputStream fileInputStream = new FileInputStream(file);
             FileChannel channel = fileInputStream.getChannel()) {
            // Maps the whole file read-only and decodes it with the default charset, the one
            // writeFile uses; Charset.decode replaces malformed bytes rather than failing.
            final CharBuffer buffer = Charset.defaultCharset().decode(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()));
            return buffer.toString();
        }
    }

    /**
     * Off Windows the file is returned as is. On Windows the returned subclass's compareTo orders
     * by the exact characters of the absolute paths, so A.txt and a.txt in one directory compare
     * as nonzero; equals and hashCode are not overridden.
     */
    public static File createCaseInsensitiveFile(File file)
    {
        if (!PlatformInfo.isWindows()) {
            return file;
        }

        return (file == null) ? null : new File(file.getPath()) {
            @Override
            public int compareTo(File pathname)
            {
                return this.getAbsolutePath().compareTo(pathname.getAbsolutePath());
            }
        };
    }

    /**
     * On Windows the absolute path must also match the canonical one exactly, so a path spelled in
     * a different letter case or holding . or .. segments reports false, as does a failed
     * canonicalisation.
     */
    public static boolean exists(File file)
    {
        if (!PlatformInfo.isWindows()) {
            return file.exists();
        }

        try {
            return file.getCanonicalPath().equals(file.getAbsolutePath()) && file.exists();
        } catch (IOException ignored) {
            return false;
        }
    }
}
