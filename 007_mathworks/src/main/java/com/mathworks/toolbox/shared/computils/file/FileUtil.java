package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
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
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;

public class FileUtil {
    private static final int BUFFER = 2048;
    /**
     * quoteReplacement doubles a backslash separator. The value then works both as a regex
     * matching one separator and as a replacement inserting one.
     */
    private static final String SYSTEM_FILE_SEPARATOR = Matcher.quoteReplacement(File.separator);
    private static final String SERIALIZED_FILE_SEPARATOR = Matcher.quoteReplacement("/");

    private FileUtil() {
    }

    public static File fullFile(String... paths)  {
        return fullFile(Arrays.asList(paths));
    }

    /**
     * Copies a file or directory to another location
     * @param fromFile File to copy from
     * @param toFile File to copy to
     * @throws IOException IOException
     */
    public static void copy(File fromFile, File toFile) throws IOException {
        // For a directory, only the target directory is created. Its contents are not copied.
        if (fromFile.isDirectory()) {
            makeDirIfItDoesNotExist(toFile);
        } else {
            makeParentDirIfItDoesNotExist(toFile); // create the parent folder
            // copy to destination
            try (FileInputStream fr = new FileInputStream(fromFile);
                 BufferedInputStream bis = new BufferedInputStream(fr);
                 FileOutputStream fos = new FileOutputStream(toFile);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)
            ) {
                byte[] data = new byte[BUFFER];
                int count;
                while ((count = bis.read(data, 0, BUFFER)) != -1) {
                    bos.write(data, 0, count);
                }
            }
        }
    }

    public static File addPrefixToFileName(String prefix,File file) {
        return new File(file.getParent(), prefix + file.getName());
    }

    public static File addPostfixToFileName(String postfix,File file) {
        // For example, "a.txt" with postfix "v2" gives "a_v2.txt". The extension keeps its leading
        // dot.
        String extension = FileUtil.getFileExtension(file);
        return new File(file.getParent(), getNameWithExtensionStripped(file) + "_" + postfix + (extension == null ? "" : extension));

    }
    public static File fullFile(File file, String... paths) { 
       Collection<String> filePaths = new ArrayList<>();
        filePaths.add(file.getAbsolutePath());
        for (String path : paths){
            // Null segments are skipped here. The Iterable overload below keeps them.
            if(path != null){
            filePaths.add(path);
            }
        }

        return fullFile(filePaths);
    }


	public static void makeParentDirIfItDoesNotExist(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            makeDirIfItDoesNotExist(parent);
        }
    }

    /**
     * Create a directory (and its parents) if it does not exist, and make it writable for all
     * @param directory The directory to create
     * @throws IOException If the directory cant be created
     */
    public static void makeDirIfItDoesNotExist(File directory) throws IOException {
        // An existing regular file at this path also counts as existing. In that case nothing is
        // created.
        if (directory.exists()) {
            return;
        }
        if (!directory.mkdirs()) {
            throw new IOException(FileResources.getString("exception.directory.cantCreate", directory.getAbsolutePath()));
        }
        FilePermissions.setWriteableForAll(directory);
    }

    /**
     * Checks to see if 2 files are referring to the same underlying file
     * @param file1 Any valid file(can be symbolic links to a file system location)
     * @param file2 Any valid file(can be symbolic links to a file system location)
     */
    public static boolean areFilesTheSame(File file1, File file2) throws IOException {
        return file1.getCanonicalPath().equals(file2.getCanonicalPath());
    }

    public static File fullFile(Iterable<String> parts)   {
        StringBuilder sb = new StringBuilder();
        for(String part : parts){
            // Each part gets a trailing separator, and the last one is removed below. For example,
            // ("a", "b") gives "a/b" on Unix. An empty iterable makes deleteCharAt(-1) throw
            // StringIndexOutOfBoundsException.
            sb.append(part).append(File.separator);
        }
        sb.deleteCharAt(sb.length() - 1);

        return new File(sb.toString());
    }

    public static File fullFile(File file, Iterable<String> paths)   {
        Collection<String> filePaths = new ArrayList<>();
        filePaths.add(file.getAbsolutePath());
        for (String path : paths){
            filePaths.add(path);
        }

        return fullFile(filePaths);
    }

    public static SafeTransformer<File, String> toNames() {
        return new SafeTransformer<File, String>() {
            @Override
            public String transform(File file) {
                return file.getName();
            }
        };
    }

    public static String getRelativePath(URI base, URI other) {
        return base.relativize(other).getPath();
    }

    public static Collection<String> getRelativePaths(final File commonRoot, Collection<File> files) throws IOException {
        return ListTransformer.transform(files, new Transformer<File, String, IOException>() {
            @Override
            public String transform(File input) throws IOException {
                return FileUtil.getRelativePath(commonRoot, input);
            }
        });
    }

    /**
     * @param base File
     * @param other File
     * @return The relative path between base and other. ie the path of other without the prefix of base
     */
    @SuppressWarnings("WeakerAccess")
    public static String getRelativePath(File base, File other) throws IOException {
        return getRelativePath(base.getPath(), other.getPath());
    }

    /**
     * @param basePathString Path
     * @param otherPathString Path
     * @return The relative basePathString between basePathString and otherPathString. ie the path of otherPathString without the prefix of basePathString
     */
    public static String getRelativePath(String basePathString, String otherPathString) throws IOException {
        try {
            Path otherPath = Paths.get(otherPathString);
            Path basePath = Paths.get(basePathString);
            // Path.startsWith compares whole name elements, so "/a/bc" is not under "/a/b". For
            // example, base "/home" and other "/home/user/x" gives "user/x". A path outside the
            // base is returned unchanged.
            if(otherPath.startsWith(basePath)){
                return basePath.relativize(otherPath).toString();
            } else {
                return otherPath.toString();
            }
        } catch (InvalidPathException e) {
            // Wrapped so callers only have to deal with IOException.
            throw new IOException(e);
        }
    }
	
	/**
     * Compute the relative path of one file to another. This assumes that the second file is a child of the first
     * @param from The originating file
     * @param to The file to path to
     * @return String containing the relative path between the two files
     * @throws IOException IOException
     */
    public static String relativize(File from, File to) throws IOException {
        String path;

        try {
            Path fromPath = from.toPath();
            Path toPath = to.toPath();

            // For example, from "/a" to "/a/b/c" gives "b/c". A target that is not below from
            // gives ".." segments.
            Path relative = fromPath.relativize(toPath);
            path = relative.toString();
        } catch (Exception e) {
            path = to.getCanonicalPath();
        }


        return path;
    }

    public static boolean isParent(File parent, File descendant) throws IOException {
        Path parentPath = parent.toPath();
        Path descentdantPath = descendant.toPath();
        // The check works on the path text only, without canonicalising, and a path counts as its
        // own parent.
        return descentdantPath.startsWith(parentPath);
    }

    public static boolean isNonEmptyDirectory(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return false;
        }
        String[] content = folder.list();
        return content != null && content.length != 0;
    }

    /**
     * Given a root and a path which lives underneath that root, for example:
     * ("/home", "/home/user/foo.txt"), this method will return the segments of the descendant path
     * when you start at the parents maximal descendants (Collection with [user, foo.txt])
     *
     * @param root         Ancestor path
     * @param descendant   Descendant path
     * @return {@link Collection} of segments traversing towards a parent starting with the maximal descendant
     * @throws IOException If IO exception occurs during determining the canonical file paths of ancestor and descendant
     */
    public static Collection<File> splitPath(File root, File descendant) throws IOException {
        // isParent is lexical while the split works on canonical files. The root itself is left
        // out of the result and the descendant is included.
        if (isParent(root, descendant)) {
            return performSplitPath(root, descendant);
        } else {
            return performSplitPath(null, descendant);
        }
    }

    private static Collection<File> performSplitPath(File root, File descendant) throws IOException {
        final File ancestorCanonical;
        if (root == null) {
            ancestorCanonical = null; //a null ancestor results in a full top level path being returned
        } else {
            ancestorCanonical = root.getCanonicalFile();
        }
        File childCanonical = descendant.getCanonicalFile();

        Deque<File> result = new ArrayDeque<>();
        while (childCanonical != null && !childCanonical.equals(ancestorCanonical)) {
            // Add to the front so that we get an ordered traversal of where we are
            // eg. descendant = /home/foo
            // for the parent /home the Collection of segments is (foo)
            // for the parent / the Collection of segments is (home, foo)
            result.addFirst(childCanonical);
            childCanonical = childCanonical.getParentFile();
        }
        return result;
    }

    /**
     * Strip the extension from a file name
     * @param file Input file
     * @return Input fiile without the extension
     */
    public static String getNameWithExtensionStripped(File file){
        String path = file.getName();
        // A leading dot, as in ".bashrc", keeps the whole name. For example, "a.b.c" gives "a.b".
        int extensionIndex = path.lastIndexOf('.');
        int pathLength = path.length();
        if (extensionIndex <= 0 || extensionIndex >= pathLength){ //extensionIndex <= 0 to handle the case where the file starts with '.'
            return path;
        }
        else {
            return path.substring(0, extensionIndex);
        }
    }

    /**
     * The root of a file is the canonical path that has no parent (terminating at the file system root for example '/')
     * @param file Input file
     * @return Root of input file
     */
    public static File getRoot(File file) throws IOException {
        file = file.getCanonicalFile();
        while (file.getParentFile() != null) {
            File parent = file.getParentFile();
            try {
                // If a parent cannot be resolved, the walk stops at the last canonical file
                // reached.
                file = parent.getCanonicalFile();
            } catch (IOException e) {
                break;
            }
        }
        return file;
    }

    /**
     * Find the relative path of file to currentRoot and nest under newRoot
     */
    public static File changeRoot(File file, File currentRoot, File newRoot) throws IOException {
        String relativePath = FileUtil.getRelativePath(currentRoot, file);
        return new File(newRoot, relativePath);
    }

    public static String getFileExtension(File file) {
        String extension = splitName(file.getName()).getExtension();
        return extension;
    }

    public static FileParts splitName(String filename) {
        final String extension;
        final String name;
        int extentionIndex = filename.lastIndexOf('.');
        int pathLength = filename.length();
        // The extension keeps its dot, so "a.txt" gives name "a" and extension ".txt". No dot, or
        // only a leading dot, gives a null extension.
        if (extentionIndex <= 0 || extentionIndex >= pathLength){
            //extensionIndex <= 0 to handle the case where the file starts with '.'
            name  = filename;
            extension = null;
        } else {
            extension = filename.substring(extentionIndex, pathLength);
            name = filename.substring(0, extentionIndex);
        }

        return new FileParts() {
            public String getExtension() {
                return extension;
            }

            public String getName() {
                return name;
            }
        };
    }

    public interface FileParts {
        String getExtension();
        String getName();
    }

    public static File getCommonRoot(Collection<File> files) throws IOException {
        // An empty collection, or files with no shared root, give null, and one file gives its
        // parent. Each later file moves the root up until the lexical prefix check passes.
        File commonRoot = null;
        for (File file : files) {
            if (commonRoot == null){
                commonRoot = file.getParentFile();
            }else {
                while(commonRoot != null && !FileUtil.isParent(commonRoot, file)) {
                    commonRoot = commonRoot.getParentFile();
                }
                if (commonRoot == null) {
                    return null;
                }
            }
        }
        return commonRoot;
    }
    
    /**
     * Converts a relative path to a serialized/cross-platform format. These values
     * are used for the keys when serializing them.
     */
    public static String makeRelativePathCrossPlatform(String relativePath) {
        return relativePath.replaceAll(SYSTEM_FILE_SEPARATOR, SERIALIZED_FILE_SEPARATOR);
    }

    /**
     * Converts a cross-platform relative path to a platform-specific format.
     */
    public static String makeCrossPlatformRelativePathPlatformSpecific(String crossPlatformRelativePath) {
        return crossPlatformRelativePath.replaceAll(SERIALIZED_FILE_SEPARATOR, SYSTEM_FILE_SEPARATOR);
    }

    /**
     * Writes to a file
     * @param file The file to write to
     * @param contents The contents of the file
     */
    @SuppressWarnings("SameParameterValue")
    public static void writeFile(File file, String contents) throws IOException {
        // FileWriter uses the platform default charset and replaces any existing content.
        try (FileWriter fileWriter = new FileWriter(file);
             BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
            bufferedWriter.write(contents);
        }
    }
    
    /**
     * Reads the contents of a file
     * @param file The file to read
     */
    public static String readFile(File file) throws IOException {
        // With no charset given, this also reads with the platform default charset, which matches
        // writeFile.
        return FileUtils.readFileToString(file);
    }

    /**
     * @param file file
     * @return Case insensitive copy of the file. When on a Windows platform calls to compare to lexically. On other
     * platforms the original passed in file is returned
     */
    public static File createCaseInsensitiveFile(final File file) {
        // Off Windows, the same instance is returned, including null.
        if (!PlatformInfo.isWindows()) {
            return file;
        }
        return file == null ? null : new File(file.getPath()) {
            public int compareTo(File file) {
                return getAbsolutePath().compareTo(file.getAbsolutePath());
            }
        };
    }
    
    /**
     * Check if a {@link File} exists. This is a replacement for {@link File#exists}
     * and should be used instead of that method. On Unix systems, this just calls
     * {@link File#exists}. On Windows systems, this checks both that {@link File#exists}
     * returns true and that {@link File#getCanonicalPath()} equals
     * {@link File#getAbsolutePath()} (as otherwise Windows will allow different case).
     *
     * @param file The {@link File} to test. Must not be null.
     *
     * @return true if the file exist and false otherwise. An {@link IOException}
     * that arises from a call to {@link File#getCanonicalPath()} will return false.
     */
    public static boolean exists(File file) {
        if (!PlatformInfo.isWindows()) {
            return file.exists();
        }
        try {
            // On Windows, a name whose case differs from the stored name resolves to a different
            // canonical path, so it is reported as missing.
            return file.getCanonicalPath().equals(file.getAbsolutePath()) && file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Method for the purposes of excluding cloud based folders from comparisons
     * @param file The path
     * @return true if any segment of the absolute path names a known cloud folder
     */
    public static boolean isCloudFolder(File file) {

        Collection<String> excludedNames = new HashSet<>(Arrays.asList("OneDrive", "Dropbox", "MATLAB Drive"));
        Collection<String> startWith = Arrays.asList("OneDrive");
        String path = file.getAbsolutePath();
        // Check each segment of the absolute path
        StringTokenizer tokenizer = new StringTokenizer(path, File.separator);
        while (tokenizer.hasMoreTokens()) {
            String pathEntry = tokenizer.nextToken();
            // Each separator-delimited segment must match a listed name exactly, or start with a
            // name from the prefix list.
            if (excludedNames.contains(pathEntry) || startWith.stream().anyMatch(s -> pathEntry.startsWith(s))) {
                return true;
            }
        }
        return false;
    }

}
